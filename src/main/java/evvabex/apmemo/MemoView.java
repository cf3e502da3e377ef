package evvabex.apmemo;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

/**
 * Hosts exactly one child at a time: a MemoViewGraph for graphics memos (type 0) or the view of a
 * MemoViewText for text memos (type 1). InitView swaps them when the current memo's type changes.
 */
public class MemoView extends ViewGroup
{
    private MemoData mMemoData;              // Container for the data
    private Memo mMemo;                      // Current memo entry
    private MemoOptions mMemoOptions = new MemoOptions();

    private MemoViewGraph mViewGraph;        // View in which graphics memo is shown
    private MemoViewText mViewText;          // View in which text memo is shown

    /**
     * Both stay 0 until the first non-zero size arrives. After that, onSizeChanged keeps them as
     * the full size and ignores the shrink caused by the soft keyboard.
     */
    private int mWidth = 0, mHeight = 0;     // Measured dimensions of this view
    
    private boolean mInitialized = false;    // Data loaded and called Init()

    private boolean mEraser = false;         // Eraser is currently active

    /**
     * Requests made before the data is ready are parked in these fields and replayed by Load. Only
     * the latest OpenMemo request is kept.
     */
    private long mOpenMemoOnLoad = 0;        // We request to open a specific memo before we're initialized
    private boolean mClearAlarmOnLoad = false;
    private boolean mAddOnLoad = false;

    /**
     * Set by RequestCloseSoftKeyboard and consumed at the end of the next onLayout.
     */
    private boolean mRequestCloseKeyboard = false;
    
    //------------------------------------------------------------
    // Pen colors, as ARGB values
    private static final int[] PEN_COLORS = new int[] { 
          0xFF000000,  // Black
          0xFF808080,  // Dark gray
          0xFFC0C0C0,  // Light gray
          0xFFFFFFFF,  // White          
          0xFF800000,  // Dark red
          0xFFFF0000,  // Red
          0xFFFF00FF,  // Purple
          0xFFFFC0C0,  // Pink
          0xFF008080,  // Teal
          0xFF00E000,  // Green
          0xFFFF8000,  // Orange
          0xFFF8FFA0,  // Light yellow
          0xFF000080,  // Dark blue
          0xFF0000FF,  // Blue
          0xFF00FFFF,  // Cyan
          0xFFFFFF00   // Yellow
    };

    //------------------------------------------------------------
    public static int GetColorByIndex(int i)
    {
        // i must be 0..15; any other index throws ArrayIndexOutOfBoundsException.
        return PEN_COLORS[i];
    }

    //------------------------------------------------------------
    public MemoView(Context c)
    {
        super(c);
        apMemoApp.LOG("MemoView(c)");
        Init(c);
    }
    
    //------------------------------------------------------------
    public MemoView(Context c, AttributeSet attrs)
    {
        super(c, attrs);
        apMemoApp.LOG("MemoView(c,attrs)");
        Init(c);
    }

    //------------------------------------------------------------
    protected void Init(Context c)
    {
        apMemoApp.LOG("MemoView.Init");

        // IMPORTANT:
        // We must do this kind of "lazy" initialization because we will receive a call to the onSizeChanged()
        // method sometime soon after we create. So it better to initialize all data before we receive this call.
        
        if (!mInitialized)
        {
            // Both constructors call Init, and the flag keeps the data and the first child view
            // from being created twice. The view starts with the graphics child (type 0).
            mMemoData = new MemoData(apMemoApp.GetDataFileName(c));
            InitView(Memo.MEMO_TYPE_GRAPHIC);
            mInitialized = true;
        }
    }

    //------------------------------------------------------------
    public boolean IsReady()
    {
        // False until Load has produced at least one memo and a current entry. AddNewMemo and
        // OpenMemo defer their work while this is false.
        return (mInitialized && mMemoData.GetTotal()>0 && mMemo!=null);
    }

    
    //------------------------------------------------------------
    @Override 
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // This seems to be the only way to monitor size change in the Android layout system -- let's ignore w=0, h=0 and capture
        // the first real size we get. The size should inevitably change after this as part of the layout, and we want to remember
        // this *real* size.
        
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are skipped. Example: with 480x800 stored, a shrink to 480x500 matches
        // neither branch below and is ignored. A later 480x800 keeps the stored size, and rotation
        // to 800x480 changes both and is stored. A change in width alone is never stored.
        if (w!=0 && h!=0)
        {
            // Keyboard
            InputMethodManager imm = (InputMethodManager)apMemoApp.Get().getSystemService(Context.INPUT_METHOD_SERVICE);
            apMemoApp.LOG("MemoView.onSizeChanged("+w+","+h+","+oldw+","+oldh+"); keyboard is "+(imm.isActive() ? "visible" : "hidden"));

            // When keyboard appears, the Handset is resized, but not the MemoView (?), so we get
            // called here only when it disappears; in this case, the width stays the same, but height
            // changes. Unless the device is rotated of course, in which case both change. So that's
            // why we special case the following code.
            
            if ((mWidth==w) && (mHeight<h))           // Width stays the same but height changed - probably keyboard was closed
                mHeight = h;
            else if ((mWidth!=w) && (mHeight!=h))     // Both width and height changed (but only after initialization) - we must have rotated
            {
                mWidth = w;
                mHeight = h;
            }
            
            apMemoApp.LOG("MemoView size = "+mWidth+","+mHeight);
        }
    }

    //------------------------------------------------------------
    public int GetRealWidth()
    {
        // Before the first size is stored, this falls back to the current layout width.
        return (mWidth > 0) ? mWidth : getWidth();
    }

    //------------------------------------------------------------
    public int GetRealHeight()
    {
        return (mHeight > 0) ? mHeight : getHeight();
    }

    //------------------------------------------------------------
    public MemoData GetMemoData()
    {
        return mMemoData;
    }
    
    //------------------------------------------------------------
    public void SetMemoData(MemoData memoData)
    {
        apMemoApp.LOG("MemoView.SetMemoData");
        mMemoData = memoData;
        LoadCurrent();
    }
    
    //------------------------------------------------------------
    public MemoOptions GetMemoOptions()
    {
        return mMemoOptions;
    }
    
    //------------------------------------------------------------
    public void SetMemoOptions(MemoOptions memoOptions)
    {
        mMemoOptions = memoOptions;
    }
    
    //------------------------------------------------------------
    public int GetCurrentMemoType()
    {
        return (mMemo != null ? mMemo.GetType() : Memo.MEMO_TYPE_GRAPHIC);
    }
    
    //------------------------------------------------------------
    public Memo GetCurrentMemo()
    {
        return mMemo;
    }
    
    //------------------------------------------------------------
    public void Clear()
    {
        apMemoApp.LOG("MemoView.Clear");
        // Requires a current memo, because its background is read even when only one child exists.
        if (mViewGraph != null) mViewGraph.Clear(mMemo.GetBackground());
        if (mViewText != null) mViewText.Clear(mMemo.GetBackground());
    }

    //------------------------------------------------------------
    public void Save()
    {
        apMemoApp.LOG("MemoView.Save");
        SaveCurrent();
    }

    //------------------------------------------------------------
    // Initial load - used only at the beginning
    public void Load()
    {
        apMemoApp.LOG("MemoView.Load");

        if (LoadData() == true) // There was data for us
        {
            // The pending memo is opened only when it is found. Otherwise the pending id and alarm
            // flag stay set, and the current memo from the data file is shown.
            if (mOpenMemoOnLoad != 0 && mMemoData.FindMemo(mOpenMemoOnLoad))
            {
                mMemo = mMemoData.GetCurrentMemo();
                if (mClearAlarmOnLoad) 
                    ClearAlarm();   // Only clear alarm if user opened memo by clicking on it in notification bar
                mOpenMemoOnLoad = 0;
                mClearAlarmOnLoad = false;
            }

            LoadCurrent();
        }
        else    // There was no data
        {
            // Create first memo

            mMemo = new Memo(mMemoOptions.PenColor, mMemoOptions.Background);
            // With no saved data, a first memo is built from the current options so the list is
            // not empty after Load.
            mMemoData.Add(mMemo);
            Clear();
            apMemoApp.Get().SetPenButtonColor(mMemoOptions.PenColor);
        }

        // Add memo if it was requested before we finished loading        
        if (mAddOnLoad)
        {
            // Reset first; AddNewMemo sets it again if the view is still not ready.
            mAddOnLoad = false;
            AddNewMemo();
        }
    }

    //------------------------------------------------------------
    private void SaveCurrent()
    {
        apMemoApp.LOG("MemoView.SaveCurrent");
        
        // Any exception is logged and swallowed, so navigation and deletion go on even when saving
        // fails.
        try
        {
            // The index data is written only when marked dirty; memo content is written separately
            // below, per type.
            if (mMemoData.IsDirty())
                SaveData();
            if (mMemo != null)
            {
                switch(mMemo.GetType())
                {
                    case Memo.MEMO_TYPE_GRAPHIC:
                        if (mViewGraph != null && mViewGraph.IsDirty())
                        {
                            mMemo.Save(mViewGraph.GetBitmap());
                            // Only the graphics flag is reset here; the text view's dirty flag is
                            // not reset.
                            mViewGraph.SetDirty(false);
                        }
                        break;
                    case Memo.MEMO_TYPE_TEXT:
                        if (mViewText != null && mViewText.IsDirty())
                        {
                            mMemo.SetText(mViewText.GetText());
                            mMemo.Save();
                        }
                        break;
                }
            }
        }
        catch (Exception e)
        {
            apMemoApp.LOG("apMemoView.SaveCurrent: Exception while saving: " + e.toString());
            e.printStackTrace();
        }
    }

    //------------------------------------------------------------
    // Load current memo
    private void LoadCurrent()
    {
        apMemoApp.LOG("MemoView.LoadCurrent");

        // Eraser mode is turned off before another memo is loaded.
        if (IsEraserEnabled()) apMemoApp.Get().EnableEraser(false);

        mMemo = mMemoData.GetCurrentMemo();
        mMemo.Load();
        // The child view for the memo's type must exist before content is pushed into it below.
        InitView(mMemo.GetType());

        switch(mMemo.GetType())
        {
            case Memo.MEMO_TYPE_GRAPHIC:
            {
                if (mMemo.GetBitmap() != null)
                {
                    if (mViewGraph != null)
                    {
                        mViewGraph.DrawBitmap(mMemo.GetBitmap());
                        // The memo's bitmap is no longer needed once copied into the view's own
                        // bitmap.
                        mMemo.RecycleBitmap();
                    }
                }
                else
                {
                    apMemoApp.LOG("Memo.Load() returned an empty bitmap!");
                    // A memo without a stored bitmap starts blank in its background color.
                    Clear();
                }
                if (mViewGraph != null)
                    mViewGraph.SetPen(MemoView.GetColorByIndex(mMemoOptions.PenColor), mMemoOptions.PenSize);
                break;
            }
            case Memo.MEMO_TYPE_TEXT:
            {
                if (mViewText != null)
                {
                    mViewText.SetMemo(mMemo.GetText(), mMemo.GetColor(), mMemo.GetBackground());
                }
                break;
            }
        }

        // The options follow the shown memo, so later pen changes and eraser toggles start from
        // its color and background.
        mMemoOptions.PenColor = mMemo.GetColor();
        mMemoOptions.Background = mMemo.GetBackground();

        // Update buttons to reflect memo's current pen and alarm state
        apMemoApp.Get().SetPenButtonColor(mMemo.GetColor());
        apMemoApp.Get().UpdateClockButton(mMemo.GetAlarmTime() != 0);

        // If this memo has an alarm planned, make sure time is shown
        if (mMemo.GetAlarmTime() != 0)
            apMemoApp.Get().ShowAlarmTime(mMemo.GetAlarmTime());

        invalidate();
        // Runs last: with the eraser off it re-applies pen color and size through SetPenColor,
        // which also marks the data dirty.
        UpdateEraser();
    }

    //------------------------------------------------------------
    private void SaveData()
    {
        apMemoApp.LOG("MemoView.SaveData");
        mMemoData.Save(mMemoOptions);
    }

    //------------------------------------------------------------
    private boolean LoadData()
    {
        apMemoApp.LOG("MemoView.LoadData");
        return mMemoData.Load(mMemoOptions);
    }
    
    //------------------------------------------------------------
    public void AddNewMemo()
    {
        // Not ready yet, so Load adds the memo once loading finishes.
        if (!IsReady())
        {
           mAddOnLoad = true;
        }
        else
        {
            NewMemo(true); 
            // Points the current index at the memo just appended.
            mMemoData.SetCurrent(mMemoData.GetTotal() - 1);
        }
    }

    //------------------------------------------------------------
    public void InsertNewMemo()
    {
        NewMemo(false);
    }

    //------------------------------------------------------------
    private void NewMemo(boolean appendToEnd)
    {
        apMemoApp.LOG("MemoView.NewMemo");
        // The outgoing memo is saved before mMemo is replaced.
        SaveCurrent();
        // A new memo takes the type of the current one, or graphics when there is none.
        int memoType = (mMemo != null ? mMemo.GetType() : Memo.MEMO_TYPE_GRAPHIC);
        mMemo = new Memo(memoType, mMemoOptions.PenColor, mMemoOptions.Background);
       
        if (appendToEnd)
            mMemoData.Add(mMemo);
        else
            mMemoData.Insert(mMemo);

        InitView(mMemo.GetType());
        // Clear marks the graphics view dirty once its bitmap exists, so an empty new memo is
        // still saved.
        Clear();
        apMemoApp.Get().UpdateClockButton(false);

        if (memoType == Memo.MEMO_TYPE_TEXT)
            OpenKeyboard();
    }
    
    //------------------------------------------------------------
    public void DeleteMemo()
    {
        apMemoApp.LOG("MemoView.DeleteMemo");

        try
        {
            // The alarm is cleared first because ClearAlarm works on the data's current memo,
            // which DeleteCurrent removes.
            ClearAlarm();
            mMemo.Delete();
            mMemo = null;
            
            mMemoData.DeleteCurrent();
            SaveData();
            // When the deleted memo was the last one, a fresh memo is appended and made current.
            // mMemo is null at that point, so the save inside NewMemo writes no memo content.
            if (mMemoData.GetTotal() > 0 && mMemoData.GetCurrent() >= 0)
            {
                LoadCurrent();
            }
            else 
            {
                if (mViewGraph != null) mViewGraph.SetDirty(false);
                    NewMemo(true);
                mMemoData.SetCurrent(0);
            }
        }
        catch (Exception e)
        {
            apMemoApp.LOG("Cannot delete the memo! "+e.toString());
            e.printStackTrace();
        }
    }
    
    //------------------------------------------------------------
    public boolean PrevMemo()
    {
        SaveCurrent();
        // Saves even at the first memo, then returns false without moving.
        if (mMemoData.GetCurrent() > 0)
        {
            mMemoData.SetCurrent(mMemoData.GetCurrent() - 1);
            LoadCurrent();
            return true;
        }
        return false;
    }

    //------------------------------------------------------------
    public boolean NextMemo()
    {
        SaveCurrent();
        // Saves even at the last memo, then returns false without moving.
        if (mMemoData.GetCurrent() < mMemoData.GetTotal() - 1)
        {
            mMemoData.SetCurrent(mMemoData.GetCurrent() + 1);
            LoadCurrent();
            return true;
        }
        return false;
    }
    
    //------------------------------------------------------------
    public void SetPenSize(int penSize)
    {
        apMemoApp.LOG("MemoView.SetPenSize");
        mMemoOptions.PenSize = penSize;
        // Re-applies the color so the new width reaches the views; this also turns the eraser off.
        SetPenColor(mMemoOptions.PenColor);
    }

    //------------------------------------------------------------
    public void SetPenColor(int penColor)
    {
        apMemoApp.LOG("MemoView.SetPenColor");
        mEraser = false;
        mMemoOptions.PenColor = penColor;
        if (mMemo != null) mMemo.SetColor(mMemoOptions.PenColor);
        if (mViewGraph != null) mViewGraph.SetPen(MemoView.GetColorByIndex(mMemoOptions.PenColor), mMemoOptions.PenSize);
        if (mViewText != null) mViewText.SetColor(MemoView.GetColorByIndex(mMemoOptions.PenColor));

        mMemoData.SetDirty(true);
    }
    

    //------------------------------------------------------------
    // Styles 0..15 select a pen color, styles 16..23 select pen sizes 1..8
    public void SetPenStyle(int style)
    {
        apMemoApp.LOG("MemoView.SetPenStyle");
        // Style 16 gives size 1 and style 23 gives size 8; 24 and above are ignored.
        if (style < 16)
            SetPenColor(style); 
        else if (style < 24)
            SetPenSize(style - 15);
    }

    //------------------------------------------------------------
    public void ClearWithColor(int colorIndex)
    {
        apMemoApp.LOG("MemoView.ClearWithColor "+colorIndex);

        // Here the palette index becomes an ARGB value, which is what Memo and the child views
        // take as background. PenColor stays an index.
        mMemoOptions.Background = MemoView.GetColorByIndex(colorIndex);
        mMemo.SetBackground(mMemoOptions.Background);
        Clear();
        // The eraser paints in the background color, so its pen is refreshed after the background
        // changes.
        UpdateEraser();
    }

    
    //------------------------------------------------------------
    public void ToggleEraser()
    {
        mEraser = !mEraser;
        UpdateEraser();
    }
    
    //------------------------------------------------------------
    public boolean IsEraserEnabled()
    {
        return mEraser;
    }

    //------------------------------------------------------------
    public void EnableEraser(boolean enable)
    {
        mEraser = enable;
        UpdateEraser();
    }

    //------------------------------------------------------------
    public void UpdateEraser()
    {
        apMemoApp.LOG("MemoView.UpdateEraser");
        if (mEraser)
        {
            // A width of 0 makes MemoViewGraph.SetPen use its eraser width.
            if (mViewGraph != null && mMemo != null)
                mViewGraph.SetPen(mMemo.GetBackground(), 0);
        }
        else
            SetPenColor(mMemoOptions.PenColor);         // Will set the proper color and pen thickness
    }

    //------------------------------------------------------------
    public void SetAntialiasing(boolean enabled)
    {
        if (mViewGraph != null)
            mViewGraph.SetAntialiasing(enabled);
    }

    //------------------------------------------------------------
    public void GotoMemo(int memoIndex)
    {
        apMemoApp.LOG("MemoView.GotoMemo "+memoIndex);
        SaveCurrent();
        // An out-of-range index still saves the current memo but stays on it.
        if (memoIndex >= 0 && memoIndex < mMemoData.GetTotal())
        {
            mMemoData.SetCurrent(memoIndex);
            LoadCurrent();
        }
    }

    
    //------------------------------------------------------------
    public void OpenMemo(long memoId, boolean clickFromNotification)
    {
        apMemoApp.LOG("MemoView.OpenMemo: " + memoId);

        if (IsReady())
        {
            // The shown memo's edits are saved before another memo replaces it, as in GotoMemo.
            SaveCurrent();
            if (mMemoData.FindMemo(memoId))
            {
                if (clickFromNotification) ClearAlarm();   // Only clear alarm if user opened memo by clicking on it in notification bar
                LoadCurrent();
            }
        }
        else
        {
            // Kept until Load; a later call overwrites an earlier one.
            mOpenMemoOnLoad = memoId;
            mClearAlarmOnLoad = clickFromNotification;
        }
    }

    //------------------------------------------------------------
    public void ClearAlarm()
    {
        apMemoApp.LOG("MemoView.ClearAlarm");
        // Does nothing when there are no memos. It acts on the data's current memo, which differs
        // from mMemo right after FindMemo in OpenMemo.
        if (mMemoData.GetTotal() != 0)
        {
            mMemoData.GetCurrentMemo().SetAlarmTime(0);
            mMemoData.SetDirty(true);
            apMemoApp.Get().ClearAlarm(mMemoData.GetCurrentMemo().GetId()); 
            // Writes the dirty index along with the current memo's unsaved content.
            Save();
        }
    }
    
    //------------------------------------------------------------
    public int ToggleMemoType()
    {
        apMemoApp.LOG("MemoView.ToggleMemoType");

        // Returns 0, the graphics type, when there is no memo.
        if (mMemo == null)
        {
            return Memo.MEMO_TYPE_GRAPHIC;
        }
        
        // Content is saved under the old type before the toggle.
        Save();
        mMemo.ToggleMemoType();

        // Reflect changes on the local variables, which point to other
        // objects (Views).
        
        LoadCurrent();
        mMemoData.SetDirty(true);
        invalidate();
        return mMemo.GetType();
    }
    
    //------------------------------------------------------------
    private void InitView(int memoType)
    {
        // Types other than 0 and 1 leave the children unchanged.
        apMemoApp.LOG("MemoView.InitView: " + memoType);

        // Initialize the appropriate View
        switch(memoType)
        {
            case Memo.MEMO_TYPE_GRAPHIC:
            {
                // Remove text view if any
                if (mViewText != null)
                {
                    // The keyboard is hidden while the text view is still attached, since a
                    // detached view has no window token.
                    CloseSoftKeyboard();
                    removeView(mViewText.GetView());
                }
                mViewText = null;
                
                // Add graphics view
                if (mViewGraph == null)
                {
                    // An existing graphics view is kept, so its bitmap is reused.
                    mViewGraph = new MemoViewGraph(apMemoApp.Get());
                    addView(mViewGraph);
                }
                
                break;
            }
            case Memo.MEMO_TYPE_TEXT:
            {
                // Remove graphics view if any
                if (mViewGraph != null)
                {
                    removeView(mViewGraph);
                }
                mViewGraph = null;
                
                // Add text view
                if (mViewText == null)
                {
                    mViewText = new MemoViewText(apMemoApp.Get());
                    addView(mViewText.GetView());
                }
                
                break;
            }
        }
    }
    
    //------------------------------------------------------------
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        apMemoApp.LOG("MemoView.onLayout("+(changed ? "changed" : "not changed")+","+l+","+t+","+r+","+b+")");
        
        int count = super.getChildCount();
        for (int i = 0; i < count; i++) 
        {
            View child = super.getChildAt(i);
            if (child.getVisibility() != GONE) 
            {
                int childLeft = getPaddingLeft();
                int childTop = getPaddingTop();
                
                apMemoApp.LOG("Child: "+child.toString());
                apMemoApp.LOG("- calling child.layout("+childLeft+","+childTop+","+(r-l)+","+(b-t)+")...");
                
                // Make sure graphics view remains bigger than the original
                if (child == mViewGraph)
                {
                    // Example: with 480x800 stored and the keyboard leaving 480x500, the graphics
                    // view is still laid out at 480x800, so its bitmap is not cut. After a
                    // rotation the width differs and the given height is used.
                    int w = r-l, h = b-t;
                    if (w == mWidth && h < mHeight) h = mHeight;
                    mViewGraph.layout(0, 0, w, h);
                }
                else
                    child.layout(childLeft, childTop, r-l, b-t);
            }
        }

        if (mRequestCloseKeyboard)
        {
            CloseSoftKeyboard();
            mRequestCloseKeyboard = false;
        }
    }

    //------------------------------------------------------------
    public void CloseSoftKeyboard()
    {
        if (mViewText != null)
        {
            apMemoApp.LOG("MemoView.CloseSoftKeyboard");
            InputMethodManager imm = (InputMethodManager)apMemoApp.Get().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mViewText.GetView().getWindowToken(),0);
        }
    }
    
    //------------------------------------------------------------
    public void RequestCloseSoftKeyboard()
    {
        mRequestCloseKeyboard = true;
    }
    
    //------------------------------------------------------------
    public void OpenKeyboard()
    {
        if (mViewText != null)
        {
            Configuration c = apMemoApp.Get().getResources().getConfiguration();

            apMemoApp.LOG("Configuration:"+c.toString());
            apMemoApp.LOG("- keyboard = "+c.keyboard);
            apMemoApp.LOG("- keyboardHidden = "+c.keyboardHidden);
            apMemoApp.LOG("- hardKeyboardHidden = "+c.hardKeyboardHidden);
            
            // Only force the soft keyboard when no hardware keyboard is available
            if (c.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES)
            {
                InputMethodManager imm = (InputMethodManager)apMemoApp.Get().getSystemService(Context.INPUT_METHOD_SERVICE);

                apMemoApp.LOG("Showing keyboard");
                // SHOW_FORCED keeps the keyboard open until it is explicitly hidden, for example
                // by CloseSoftKeyboard.
                imm.showSoftInput(mViewText.GetView(),InputMethodManager.SHOW_FORCED);
            }
        }
    }
    
    //-------------------------------------------------------------------------
    public static int GetLineColorForBackground(int backgroundColor)
    {
        // Example: white (255,255,255) gives (207,207,207); a dark (32,32,32) gives (96,96,96).
        return GetDarkerLighterColorForBackground(backgroundColor,64,48);
    }
    
    //-------------------------------------------------------------------------
    public static int GetTextColorForBackground(int backgroundColor)
    {
        // Example: white gives (127,127,127); black gives (128,128,128).
        return GetDarkerLighterColorForBackground(backgroundColor,128,128);
    }
    
    //-------------------------------------------------------------------------
    public static int GetDarkerLighterColorForBackground(int backgroundColor, int delta1, int delta2)
    {
        int r = Color.red(backgroundColor), g = Color.green(backgroundColor), b = Color.blue(backgroundColor);
        // A background counts as dark when its components sum to 128 or less. The first test is
        // contained in the second, since three values under 13 sum to at most 36.
        if (r < 13 && g < 13 && b < 13 || r + g + b <= 128)
        {
            // For black'ish backgrounds, return a light gray line -- but don't let these color component
            // go above 255 (and we should really use proper boundary constants instead of 255) - Java won't
            // tell us anything if it overflows, it just makes it wrap around to negative then...
            r = Math.min(255, r+delta1);
            g = Math.min(255, g+delta1);
            b = Math.min(255, b+delta1);
            // Color.rgb yields an opaque color, so the background's alpha is dropped.
            return Color.rgb(r,g,b);
        }
        else    // For non-black backgrounds, return a dark gray line
        {
            r = Math.max(0, r-delta2);
            g = Math.max(0, g-delta2);
            b = Math.max(0, b-delta2);
            return Color.rgb(r,g,b);
        }
    }
}
