package evvabex.apmemo;

import android.util.Xml;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.LinkedList;
import java.util.ListIterator;

import org.xmlpull.v1.XmlSerializer;

/**
 * Class MemoData
 *
 * Holds all user`s memos.
 */

public class MemoData {

    /**
     * List order is display order, and mCurrent indexes into it.
     */
    private LinkedList<Memo> mMemos = new LinkedList<Memo>();   // список для хранения мемо
    /**
     * GetCurrentMemo, Insert and Load clamp this to 0..size-1. It can be -1 after DeleteCurrent
     * empties the list.
     */
    private int mCurrent = 0;                                   // текущий мемо
    private String mDataFileName;                                // имя файла данных
    private boolean mDirty = false;                             // флаг изменений

    // конструктор
    MemoData(String fileName) {
        mDataFileName = fileName;
    }

    // получить директорию данных
    String GetDataDir() {
        // The data directory is the parent of the data file. getParent returns null for a bare
        // file name.
        File f = new File(mDataFileName);
        return f.getParent();
    }

    // получить имя файла данных
    String GetDataFileName() {
        return mDataFileName;
    }

    // получить общее число мемо в списке
    int GetTotal() {
        return mMemos.size();
    }

    // получить номер (индекс) текущего мемо
    int GetCurrent() {
        return mCurrent;
    }

    // установить флаг изменений
    void SetDirty(boolean bValue) {
        mDirty = bValue;
    }

    // получить флаг изменений
    boolean IsDirty() {
        return mDirty;
    }

    void SetCurrent(int i) {
        if (mCurrent > mMemos.size() - 1) {
            apMemoApp.LOG("MemoData.SetCurrent: Warning! Index is too big!");
            mCurrent = mMemos.size() - 1;
        }
        if (mCurrent < 0) {
            apMemoApp.LOG("MemoData.SetCurrent: Warning! Index is below 0!");
            mCurrent = 0;
        }
        mCurrent = i;
        // The list is marked dirty even when the index does not change.
        mDirty = true;
    }

    // получить структуру для текущего мемо
    Memo GetCurrentMemo() {
        // Returns null for an empty list. Otherwise it first clamps mCurrent into range, which
        // also changes what GetCurrent returns.
        Memo result;
        if (mMemos.size() == 0) {
            result = null;
        } else {
            if (mCurrent > mMemos.size() - 1) {
                mCurrent = mMemos.size() - 1;
            }
            if (mCurrent < 0) {
                mCurrent = 0;
            }
            result = mMemos.get(mCurrent);
        }
        return result;
    }

    Memo GetMemo(int index) {
        Memo result = null;
        // An out-of-range index yields null instead of an exception.
        if ((index >= 0) && (index < mMemos.size())) {
            result = mMemos.get(index);
        }
        return result;
    }

    // добавить мемо в список
    void Add(Memo memo) {
        mMemos.add(memo);
        mDirty = true;
    }

    // вставить мемо в список
    void Insert(Memo memo) {
        // Inserts before the current memo. For example, with 5 memos and mCurrent 2, the new memo
        // takes index 2 and the old current moves to 3. On an empty list it becomes index 0.
        if (mCurrent > mMemos.size() - 1) {
            mCurrent = mMemos.size() - 1;
        }
        if (mCurrent < 0) {
            mCurrent = 0;
        }
        mMemos.add(mCurrent, memo);
        mDirty = true;
    }

    // чтение списка из файла
    boolean Load(MemoOptions memoOptions) {
        boolean result = true;

        // Список мемо
        mMemos.clear();

        // The list was cleared above because the parser appends through Add. A parse that fails
        // partway leaves the memos read so far.
        try {

            // создаем парсер для чтения файла
            MemoParser parser = new MemoParser(mDataFileName);

            // читаем из файла список мемо
            parser.parse(this, memoOptions);

            // проверяем текущий мемо на корректность
            if (mCurrent > mMemos.size() - 1) {
                mCurrent = mMemos.size() - 1;
            }
            if (mCurrent < 0) {
                mCurrent = 0;
            }
            // Add and SetCurrent set the dirty flag during parsing, so it is reset here.
            mDirty = false;                             // сбрасываем флаг изменений в списке мемо
            // A valid file with no memos also returns false.
            result = (mMemos.size() > 0);               // устанавливаем флаг удачи в случае, если список не пуст

        } catch (Exception e) {
            apMemoApp.LOG(e.toString());
            e.printStackTrace();
            result = false;                             // в случае ошибки устанавливаем флаг неудачи
        }
        return result;
    }

    public void Save(MemoOptions memoOptions) {

        XmlSerializer serializer = Xml.newSerializer();
        // Объект для записи в файл данных
        // (closed on leaving the try, also when writing fails)
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(mDataFileName))) {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "apmemo");

                // Настройки
                serializer.startTag("", "options");
                    serializer.attribute("", "penSize", "" + memoOptions.PenSize);
                    serializer.attribute("", "penColor", "" + memoOptions.PenColor);
                    serializer.attribute("", "background", "" + memoOptions.Background);
                serializer.endTag("", "options");

                serializer.startTag("", "memos");
                    serializer.attribute("", "total", String.valueOf(mMemos.size()));
                    serializer.attribute("", "current", "" + mCurrent);
                    // Type and pen colour are written only for the full version. When reading,
                    // missing values default to graphic and colour index 0.
                    if (apMemoApp.IsFullVersion()) {

                        // --------------------- для платной версии
                        // время, цвета, тип...
                        for (Memo m : mMemos) {
                            serializer.startTag("", "memo");
                                serializer.attribute("", "id", "" + m.GetId());
                                serializer.attribute("", "type", "" + m.GetType());
                                serializer.attribute("", "alarmTime", "" + m.GetAlarmTime());
                                serializer.attribute("", "color", "" + m.GetColor());
                                serializer.attribute("", "background", "" + m.GetBackground());
                            serializer.endTag("", "memo");
                        }
                    } else {

                        // --------------------- для бесплатной версии
                        // время, цвет фона
                        for (Memo m : mMemos) {
                            serializer.startTag("", "memo");
                                serializer.attribute("", "id", "" + m.GetId());
                                serializer.attribute("", "alarmTime", "" + m.GetAlarmTime());
                                serializer.attribute("", "background", "" + m.GetBackground());
                            serializer.endTag("", "memo");
                        }
                    }
                serializer.endTag("", "memos");

            serializer.endTag("", "apmemo");
            serializer.endDocument();
            mDirty = false;                             // мемо сохранены, сбрасываем флаг изменения списка
        } catch (Exception e) {
            apMemoApp.LOG(e.toString());
            // Failures propagate as an unchecked exception, and mDirty stays set.
            throw new RuntimeException(e);
        }
    }

    // удаление текущего мемо
    public void DeleteCurrent() {
        if ((mCurrent >= 0) && (mCurrent < mMemos.size())) {
            mMemos.remove(mCurrent);
        }
        // Removing the last item moves the current index back by one. Emptying the list leaves it
        // at -1.
        if (mCurrent > mMemos.size() - 1) {
            mCurrent = mMemos.size() - 1;
        }
        mDirty = true;
    }

    // Поиск мемо с заданным ID
    public boolean FindMemo(long id) {
        apMemoApp.LOG("MemoData.FindMemo: " + id);
        ListIterator<Memo> i = mMemos.listIterator(0);
        int j = 0;
        boolean result = false;
        while (i.hasNext()) {
            Memo m = i.next();
            if (m.GetId() == id) {
                apMemoApp.LOG("MemoData.FindMemo: Found memo # " + j);
                // SetCurrent also marks the list dirty. j is the memo's position in the list.
                SetCurrent(j);
                result = true;
                break;
            }
            j++;
        }
        if(!result) apMemoApp.LOG("MemoData.FindMemo: Not found");
        return result;
    }

    public LinkedList<Memo> GetMemos() {
        return mMemos;
    }
}
