/*
 * Wraps a single LinedEditText, inflated from R.layout.text_editor, and tracks whether its text
 * has changed. A TextWatcher marks every edit as dirty. SetMemo and Clear both reload the text
 * through SetText, which then resets the flag. SetBackground keeps the ruled-line colour matched
 * to the background, so the lines stay visible on any memo colour.
 */
package evvabex.apmemo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

/**
 * The view in which MemoView shows a text memo (type 1): an editor on ruled lines, inflated from
 * R.layout.text_editor. IsDirty tells whether the text changed since SetMemo; a cleared text counts
 * as a change, so it gets saved.
 */
public class MemoViewText
{
    /**
     * The only view this class hands out: GetView returns it, and every setter changes it in
     * place.
     */
    private LinedEditText mEditor;
    private boolean mDirty = false;

    //------------------------------------------------------------
    // The editor of text_editor; draws a line under each text line in the line color
    public static class LinedEditText extends EditText
    {
        /**
         * Paints the ruled lines; only its colour changes later, through the outer class's
         * SetBackground.
         */
        private Paint mLinePaint = new Paint();

        public LinedEditText(Context c, AttributeSet attrs)
        {
            super(c, attrs);
            mLinePaint.setStyle(Paint.Style.STROKE);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            // From the first baseline down to the bottom of what is shown
            int bottom = getScrollY() + getHeight();
            for (int y = getLineBounds(0, null) + 2; y < bottom; y += getLineHeight())
                canvas.drawLine(0, y, getWidth(), y, mLinePaint);
            // The lines are drawn before the text so the text lies on top of them.
            super.onDraw(canvas);
        }
    }

    //------------------------------------------------------------
    public MemoViewText(Context c)
    {
        apMemoApp.LOG("MemoViewText constructor");
        // Only the editor is kept from the inflated layout; the cast fails if R.id.editor in
        // text_editor is not a LinedEditText.
        mEditor = (LinedEditText)LayoutInflater.from(c).inflate(R.layout.text_editor, null).findViewById(R.id.editor);
        mEditor.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s)
            {
                // This also fires when setText replaces the text, so SetText has to reset the flag
                // after its own call.
                mDirty = true;
            }
        });
    }

    //------------------------------------------------------------
    public View GetView()
    {
        return mEditor;
    }

    //------------------------------------------------------------
    public void Clear(int background)
    {
        SetText("");
        // Set after SetText, which has just reset the flag, so that an emptied memo still counts
        // as changed.
        mDirty = true;
        SetBackground(background);
    }

    //------------------------------------------------------------
    public boolean IsDirty()
    {
        return mDirty;
    }

    //------------------------------------------------------------
    public String GetText()
    {
        return mEditor.getText().toString();
    }

    //------------------------------------------------------------
    // colorIndex indexes MemoView's pen colors; background is an ARGB value
    public void SetMemo(String text, int colorIndex, int background)
    {
        SetText(text);
        SetColor(MemoView.GetColorByIndex(colorIndex));
        SetBackground(background);
    }

    //------------------------------------------------------------
    public void SetColor(int color)
    {
        mEditor.setTextColor(color);
    }

    //------------------------------------------------------------
    private void SetText(String text)
    {
        mEditor.setText(text);
        // This must come after setText, because the watcher sets the flag to true during that
        // call.
        mDirty = false;     // Only what the user types after this counts
    }

    //------------------------------------------------------------
    private void SetBackground(int background)
    {
        mEditor.setBackgroundColor(background);
        // The line colour is derived from the background, and invalidate redraws the lines in it.
        mEditor.mLinePaint.setColor(MemoView.GetLineColorForBackground(background));
        mEditor.invalidate();
    }
}
