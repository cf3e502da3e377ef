package evvabex.apmemo;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.FileInputStream;

import org.xml.sax.Attributes;

public class MemoParser {

    private FileInputStream mInputStream;

    // конструктор
    public MemoParser(String fileName) {
        super();

        try {
            // A missing or unreadable file fails here, wrapped in a RuntimeException.
            mInputStream = new FileInputStream(fileName);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Callbacks fire in document order: options first, then memos with its current index, then
     * each memo, which is appended through MemoData.Add.
     */
    public void parse(final MemoData memos, final MemoOptions memoOptions) {
        RootElement root = new RootElement("apmemo");   // корневой тег
        Element itemOptions = root.getChild("options"); // тег с настроечными данными

        // обработчик для тега <options>
        itemOptions.setStartElementListener(new StartElementListener() {
            public void start(Attributes a) {
                // Unknown attributes are ignored. A non-numeric value throws
                // NumberFormatException, which reaches the caller wrapped in a RuntimeException.
                if (a != null) {
                    for (int i = 0; i < a.getLength(); i++) {
                        if (a.getLocalName(i).equals("penSize")) {
                            memoOptions.PenSize = Integer.parseInt(a.getValue(i));
                        } else if (a.getLocalName(i).equals("penColor")) {
                            memoOptions.PenColor = Integer.parseInt(a.getValue(i));
                        } else if (a.getLocalName(i).equals("background")) {
                            memoOptions.Background = Integer.parseInt(a.getValue(i));
                        }
                    }
                }
            }
        });

        // обработчик для тега <memos>
        Element itemMemos = root.getChild("memos");     // тегом ниже в дереве является <memos>
        itemMemos.setStartElementListener(new StartElementListener() {
            public void start(Attributes a) {
                if (a != null) {
                    for (int i = 0; i < a.getLength(); i++) {
                        if (a.getLocalName(i).equals("current")) {
                            // This runs before any memo is added, so the list is still empty.
                            // MemoData.Load clamps the index afterwards.
                            memos.SetCurrent(Integer.parseInt(a.getValue(i)));
                        }
                    }
                }
            }
        });

        // обработчик для тега <memo>
        Element itemMemo = itemMemos.getChild("memo");          // тегом ниже в дереве является <memo>
        itemMemo.setStartElementListener(new StartElementListener() {
            public void start(Attributes a) {

                // These are the defaults for attributes the free version does not write: type 0 is
                // graphic, colour index 0 and a white background. A missing id of 0 makes the Memo take
                // the current time as its id.
                long createdTime = 0;
                int type = Memo.MEMO_TYPE_GRAPHIC;
                long alarmTime = 0;
                int color = 0;
                int background = 0xFFFFFFFF;

                if (a != null) {
                    for (int i = 0; i < a.getLength(); i++) {
                        if (a.getLocalName(i).equals("id")) {
                            createdTime = Long.parseLong(a.getValue(i));
                        } else if (a.getLocalName(i).equals("type")) {
                            type = Integer.parseInt(a.getValue(i));
                        } else if (a.getLocalName(i).equals("alarmTime")) {
                            alarmTime = Long.parseLong(a.getValue(i));
                        } else if (a.getLocalName(i).equals("color")) {
                            color = Integer.parseInt(a.getValue(i));
                        } else if (a.getLocalName(i).equals("background")) {
                            background = Integer.parseInt(a.getValue(i));
                        }
                    }
                    memos.Add(new Memo(createdTime, type, alarmTime, color, background));
                }
            }
        });

        // The stream is closed after parsing, also when parsing fails.
        try (FileInputStream in = mInputStream) {
            // Input is decoded as UTF-8, the encoding MemoData.Save declares.
            Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
