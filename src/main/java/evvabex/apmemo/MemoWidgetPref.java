package evvabex.apmemo;

//------------------------------------------------------------
public class MemoWidgetPref        // Record that stores per-widget settings
{
    private long mId;              // - Memo id this widget is showing
    private String mFileName;      // - Thumbnail file name for this memo
    private int mColor;            // - Color of ink to use for this memo
    private int mBackground;       // - Background color of this memo
    private boolean mIsText;       // - Text or graphics memo

 // ---------------------------------------------------------------------
    public MemoWidgetPref()
    {
        // The defaults describe a graphics memo with an empty file name.
        mId = 0;
        mFileName = "";
        mColor = 0;
        mBackground = 0;
        mIsText = false;
    }
    
    // ---------------------------------------------------------------------
    public MemoWidgetPref(long newId, String newFileName, int newColor, int newBackground)
    {
        mId = newId;
        SetFileName(newFileName);
        mColor = newColor;
        mBackground = newBackground;
    }

    public void SetFileName(String newFileName)
    {
        mFileName = newFileName;
        // Text when the name is longer than 4 characters and its last three letters are "txt" in
        // any case. Example: "a.txt" is text, ".txt" is not. newFileName must not be null.
        mIsText = (mFileName.length()>4 && mFileName.substring(mFileName.length()-3).equalsIgnoreCase("txt"));
    }
    
    public long Id() { return mId; }
    public String FileName() { return mFileName; }
    public int Color() { return mColor; }
    public int Background() { return mBackground; }
    public boolean IsText() { return mIsText; }
}
