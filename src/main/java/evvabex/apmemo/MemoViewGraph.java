package evvabex.apmemo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws into an offscreen bitmap. The stroke in progress lives in mPath and is painted on top
 * until the finger lifts.
 */
public class MemoViewGraph extends View
{
    private Bitmap  mBitmap;
    private Canvas  mCanvas;
    private Path    mPath;
    private Paint   mBitmapPaint;
    private Paint   mPaint;
    private int     mPenWidthMultiplier = 3;   // This will define how thick the pen and eraser actually are (scales with screen resolution, essentially)
    private int     mEraserWidth = mPenWidthMultiplier * 20;
    private int     mBackground = Color.WHITE;
    private boolean mDirty = false;
    
    private float mX, mY;
    private static final float TOUCH_TOLERANCE = 4;
    private static final float TOUCH_MAX_TOLERANCE = 100;  // Crazy fast touches will make it lose some events...
    private boolean mTouchMoved;

    //----------------------------------------------------------------------------------
    public MemoViewGraph(Context c)
    {
        super(c);
        
        apMemoApp.LOG("MemoViewGraph constructor");

        // Above 160 dpi, pens are 3 px per size step and the eraser is 60 px; otherwise 2 px and
        // 40 px. Example: size 2 gives a 6 px stroke at high density.
        mPenWidthMultiplier = (apMemoApp.Get().GetDisplayMetrics().densityDpi > 160 ? 3 : 2);
        mEraserWidth = mPenWidthMultiplier * 20;

        mPath = new Path();
        mBitmapPaint = new Paint();
        mPaint = new Paint();
        
        // Read from the preferences whether user wants antialiased drawing
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(apMemoApp.Get());
        boolean drawAntialiased = settings.getBoolean("pref_draw_antialiased", false);

        mPaint.setAntiAlias(drawAntialiased);
        mPaint.setDither(false);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setXfermode(null);
        mPaint.setAlpha(255);
        
        SetPen(0xFF000000, 2);
    }

    @Override 
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        apMemoApp.LOG("~ ~ MemoViewGraph.onSizeChanged("+w+","+h+","+oldw+","+oldh+"); mBitmap = "+mBitmap);
        // Only the first size change creates the bitmap; later size changes are handled by Clear
        // and DrawBitmap.
        if (mBitmap == null)
        {
            CreateBitmap(getWidth(), getHeight());
            Clear(mBackground);
        }
    }

    void CreateBitmap(int width, int height)
    {
        apMemoApp.LOG("~ ~ MemoViewGraph.CreateBitmap("+width+","+height+")");
        if (mBitmap != null)
        {
            apMemoApp.LOG("- - Recycling old bitmap");
            mBitmap.recycle();
        }
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
    }
    
    public void Clear(int background)
    {
        mBackground = background;

        apMemoApp.LOG("~ ~ MemoViewGraph.Clear; mBitmap = "+mBitmap);
        if (mBitmap != null)
        {
            // Recreate the bitmap if it no longer matches the (non-zero) size of the view
            if ((mBitmap.getWidth() != getWidth() || mBitmap.getHeight() != getHeight()) && getWidth()!=0 && getHeight()!=0)
                CreateBitmap(getWidth(), getHeight());

            mCanvas.drawColor(mBackground);
            invalidate();
            // A cleared canvas counts as a change, so it gets saved.
            mDirty = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (mBitmap != null)
        {
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
            canvas.drawPath(mPath, mPaint);
        }        
    }

    private void TouchStart(float x, float y)
    {
        // Some devices sometimes report bogus, huge coordinates; ignore touches outside the bitmap.
        if (x > mBitmap.getWidth() || y > mBitmap.getHeight()) return;
        
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
        mTouchMoved = false;
    }

    private void TouchMove(float x, float y)
    {
        // Some devices sometimes report bogus, huge coordinates; ignore touches outside the bitmap,
        // and the rest of a stroke whose start was ignored (its path is empty).
        if (x > mBitmap.getWidth() || y > mBitmap.getHeight() || mPath.isEmpty()) return;

        // Moves under 4 px on both axes are skipped until the finger goes further. Jumps of 100 px
        // or more on either axis are dropped.
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if ((dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) && (dx<TOUCH_MAX_TOLERANCE && dy <TOUCH_MAX_TOLERANCE))
        {
            // Curves through the midpoint of each segment for a smoother line. Example: from
            // (10,10) to (20,14) the curve ends at (15,12) with (10,10) as the control point.
            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;
            mDirty = true;
            mTouchMoved = true;
        }
    }

    private void TouchUp()
    {
        // Nothing to commit when the stroke's start was ignored.
        if (mPath.isEmpty()) return;
        // Allow clicking for a dot instead of having to do a long stroke
        // (similar to how real pen on real paper would behave).
        if (mTouchMoved)
            mPath.lineTo(mX, mY);
        else
            mPath.lineTo(mX+1, mY);
        
        // Commit the path to our offscreen
        mCanvas.drawPath(mPath, mPaint);
        // Kill this so we don't double draw
        mPath.reset();
        mDirty = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                TouchStart(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                TouchMove(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                TouchUp();
                invalidate();
                break;
        }
        // Returning true keeps the move and up events of this gesture coming to this view.
        return true;
    }

    public void SetPen(int color, int width)
    {
        // A width of 0 or less selects the eraser width; other widths are scaled by the density
        // multiplier.
        mPaint.setColor(color);
        if (width>0)
            mPaint.setStrokeWidth(mPenWidthMultiplier * width);
        else
            mPaint.setStrokeWidth(mEraserWidth);
    }

    public boolean IsDirty() { return mDirty; }
    public void SetDirty(boolean dirty) { mDirty = dirty; }
   
    public Bitmap GetBitmap() { return mBitmap; }

    public void DrawBitmap(Bitmap bmp)
    {
        apMemoApp.LOG("~ ~ MemoViewGraph.DrawBitmap("+bmp+"); mBitmap = "+mBitmap);
        // The offscreen bitmap takes the loaded bitmap's size, which can differ from the view's.
        if (mBitmap == null || bmp.getWidth() != mBitmap.getWidth() || bmp.getHeight() != mBitmap.getHeight())
            CreateBitmap(bmp.getWidth(), bmp.getHeight());
        mCanvas.drawBitmap(bmp, 0, 0, mBitmapPaint);
        // The content now matches the saved memo, so nothing is pending.
        mDirty = false;
    }
    
    public void SetAntialiasing(boolean enabled)
    {
        if (mPaint != null)
        {
            mPaint.setAntiAlias(enabled);
        }
    }
}
