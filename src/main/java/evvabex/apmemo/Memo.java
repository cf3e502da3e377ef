package evvabex.apmemo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Class Memo
 *
 * Holds one memo.
 */
public class Memo {

    public static final int     MEMO_TYPE_GRAPHIC = 0;  // Графический мемо
    public static final int     MEMO_TYPE_TEXT = 1;     // Текстовый мемо
    public static final String  FILE_EXT = ".png";      // Расширение файла для сохранения мемо
    public static final String  FILE_TXT_EXT = ".txt";  // Расширение файла для сохранения мемо

    private static final int DEFAULT_BACKGROUND = 0xFFFFFFFF; // Цвет фона по умолчанию
    private static final int DEFAULT_COLORINDEX = 0;    // Индекс цвета по умолчанию

    private int mType = MEMO_TYPE_GRAPHIC;              // Тип мемо: графический или текстовый. По умолчанию графический.
    /**
     * The id is also the creation time in milliseconds and the base of the file name, so it is
     * never changed after Init.
     */
    private long mId;                                   // Идентификатор мемо. Кроме того, это время создания. Используется как имя файла.
    private long mAlarmTime;                            // Сохраняемое в файле время срабатывания напоминания. 0 - не установлено.
    private int mColor;                                 // Индекс цвета пера
    private int mBackground;                            // Цвет фона
    private String mText;                               // Строка, содержащая текст мемо для текстовых мемо
    private Bitmap mBitmap;                             // Рабочий холст, содержащий графический мемо.

    private Memo() {
        Init(0, MEMO_TYPE_GRAPHIC, 0, DEFAULT_COLORINDEX, DEFAULT_BACKGROUND);
    }

    public Memo(int color, int background) {
        Init(0, MEMO_TYPE_GRAPHIC, 0, color, background);
    }

    public Memo(int type, int color, int background) {
        Init(0, type, 0, color, background);
    }

    public Memo(long id, int type, long alarmTime, int color, int background) {
        Init(id, type, alarmTime, color, background);
    }

    // инициализация
    private void Init(long id, int type, long alarmTime, int color, int background) {
        // An id of 0 means a new memo, so the current time becomes its id. A memo read from the
        // data file without an id attribute also gets a fresh id this way.
        mId = ((id!=0) ? id : System.currentTimeMillis());  // если ID=0, то в качестсе ID устанавливается текущее время
        mType = type;                                       // тип мемо
        mAlarmTime = alarmTime;                             // время срабатывания напоминания
        mColor = color;                                     // индекс цвета пера
        mBackground = background;                           // цвет фона
        mText = "";
        mBitmap = null;                                     // рабочее поле для графических мемо пусто
    }

    // получить тип мемо
    public int GetType() {
        return mType;
    }

    // получить идентификатор мемо
    public long GetId() {
        return mId;
    }

    // получить время создания мемо
    public long GetCreateTime() {
        return mId;
    }

    // получить время напоминания
    public long GetAlarmTime() {
        return mAlarmTime;
    }

    // установить время напоминания
    public void SetAlarmTime(long alarmTime) {
        mAlarmTime = alarmTime;
    }

    // получить индекс цвета
    public int GetColor() {
        return mColor;
    }

    // установить индекс цвета
    public void SetColor(int color) {
        mColor = color;
    }

    // цвет фона
    public int GetBackground() {
        return mBackground;
    }

    // установить цвет фона
    public void SetBackground(int color) {
        mBackground = color;
    }

    // получить имя файла
    public String GetFileName() {
        // For example, id 1300000000000 gives "1300000000000.txt" for a text memo and
        // "1300000000000.png" for a graphic one.
        return mId + ((mType == MEMO_TYPE_GRAPHIC) ? FILE_EXT : FILE_TXT_EXT);
    }

    // получить текст
    public String GetText() {
        return mText;
    }

    // получить рабочее поле
    public Bitmap GetBitmap() {
        return mBitmap;
    }

    // установить текст
    public void SetText(String text) {
        mText = text;
    }

    /**
     * Загрузка данных для мемо
     * @return Флаг удачи
     */
    public boolean Load() {
        // Returns false without loading anything when the application object is not available.
        boolean result = false;
        if (apMemoApp.Get()!=null) {
            result = Load(apMemoApp.Get().GetDataDir());
        }
        return result;
    }

    /**
     * Загрузка данных для мемо из указанной директории
     * @param dataDir Директория
     * @return Флаг удачи
     */
    public boolean Load(String dataDir) {
        boolean result = false;
        // Frees any previous bitmap first, so reloading never keeps the old one in memory.
        RecycleBitmap();
        try {
            String fileName = mId + ((mType == MEMO_TYPE_GRAPHIC) ? FILE_EXT : FILE_TXT_EXT);   // добываем полное имя файла мемо
            File f = new File(dataDir, fileName);                                               // создаем объект файла
            // A missing file is not an error: the memo keeps an empty text or a null bitmap, and
            // true is returned.
            if (f.exists()) {
                if (mType == MEMO_TYPE_GRAPHIC) {                                               // если файл графического мемо существует, загружаем его
                    // decodeFile returns null for a file it cannot decode, and that still counts
                    // as a successful load.
                    mBitmap =  BitmapFactory.decodeFile(f.getPath());
                } else {
                    // The file is closed on leaving this try, also when reading fails.
                    try (FileInputStream textFile = new FileInputStream(f)) {   // открываем текстовый файл мемо
                        // The whole file is read into one buffer sized from its length. The text is
                        // decoded with the platform default charset, the same one Save encodes with.
                        byte[] buffer = new byte[(int )f.length()];
                        textFile.read(buffer);
                        mText = new String(buffer);
                    }
                }
            }
            result = true;                                                      // загрузка мемо прошла успешно
        } catch (Exception ex) {
            apMemoApp.LOG("Memo.Load: Exception: " + ex.toString());
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Сохранение мемо
     * @param bmp Сохраняемый мемо в виде Bitmap. Только для графических мемо
     * @return Флаг удачи
     */
    public boolean Save(Bitmap bmp) {
        // The caller's bitmap is only borrowed. The field is cleared afterwards without recycling
        // it, so the caller still owns it.
        mBitmap = bmp;                                                          // скопировать bmp в рабочее поле мемо
        boolean result = Save();                                                // сохранить в файл
        mBitmap = null;                                                         // очистить рабочее поле мемо
        return result;
    }

    /**
     * Сохранение мемо в директории данных приложения.
     * @return Флаг удачи
     */
    public boolean Save() {
        boolean result = false;
        if (apMemoApp.Get()!=null) {
            result = Save(apMemoApp.Get().GetDataDir());
        }
        return result;
    }

    /**
     * Сохранение мемо в указанной директории.
     * @param dataDir Имя директории
     * @return Флаг удачи
     */
    public boolean Save(String dataDir) {
        boolean result = false;
        try {
            File dir = new File(dataDir);

            // если директория не существует, создаем ее
            if (!dir.exists()) {
                // mkdir creates only the last directory level. If it fails, opening the file below
                // throws and Save returns false.
                dir.mkdir();
            }

            // создаем полное имя файла
            String fileName = mId + ((mType == MEMO_TYPE_GRAPHIC) ? FILE_EXT : FILE_TXT_EXT);
            // The file is closed on leaving this try, also when writing fails.
            try (FileOutputStream mFileOutputStream = new FileOutputStream(dir.toString() + "/" + fileName)) {
                // A graphic memo needs a bitmap here, from Save(Bitmap) or a prior Load. A null bitmap
                // throws, which is caught, and false is returned.
                if (mType == MEMO_TYPE_GRAPHIC) {
                    // сохраняем графический мемо в файле
                    mBitmap.compress(Bitmap.CompressFormat.PNG, 100, mFileOutputStream);
                } else {
                    // сохраняем текстовый мемо в файле
                    byte[] buffer = mText.getBytes();
                    mFileOutputStream.write(buffer);
                }
            }

            result = true;
        } catch (Exception ex) {
            apMemoApp.LOG("Memo.Save: Exception: " + ex.toString());
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Удаление файла с мемо.
     * @return Флаг удачи
     */
    public boolean Delete() {
        boolean result = false;
        if (apMemoApp.Get()!=null) {
            result = Delete(apMemoApp.Get().GetDataDir());
        }
        return result;
    }

    public boolean Delete(String dataDir) {
        boolean result = false;
        try {
            RecycleBitmap();
            // Both extensions are tried because the type may have been toggled since the file was
            // written. The result is true if either file was removed.
            String defaultFileName = mId + FILE_EXT;    // файл с расширением по умолчанию
            String altFileName = mId + FILE_TXT_EXT;    // файл с альтернативным расширением
            File fDef = new File(dataDir, defaultFileName); // объект для быстрой проверки наличия файла
            File fAlt = new File(dataDir, altFileName);     // объект для быстрой проверки наличия файла
            boolean bDef = fDef.delete();                   // если существует файл с расширением по умолчанию, то удаляем его
            boolean bAlt = fAlt.delete();                   // если существует файл с альтернативным расширением, то удаляем его
            result = (bDef || bAlt);
            if (!result) apMemoApp.LOG("Could not delete " + mId + ".*");
        } catch (Exception e) {
            apMemoApp.LOG("Memo.Delete: Exception: " + e.toString());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * "Утилизация" рабочего поля мемо. Используется для высвобождения памяти.
     */
    public void RecycleBitmap() {
        if (mBitmap != null) {
            apMemoApp.LOG("Memo.Recycle: recycling old bitmap");
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * Меняет тип текущего мемо
     * @return Новый тип мемо
     */
    public int ToggleMemoType() {
        // Only the type changes. A file saved under the old extension stays until Delete, which
        // removes both.
        if (mType == MEMO_TYPE_GRAPHIC) {
            mType = MEMO_TYPE_TEXT;
        } else {
            mType = MEMO_TYPE_GRAPHIC;
        }
        return mType;
    }

    /**
     * Получение MIME-типа для мемо
     * @return Возвращает MIME-тип.
     * image/png для графических мемо, text/plain для остальных.
     */
    public String GetMimeType() {
        return ((mType == MEMO_TYPE_GRAPHIC) ? "image/png" : "text/plain");
    }
}
