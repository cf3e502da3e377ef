/*
 * Builds the thumbnail cells of a grid of memos, one cell per memo in the given MemoData. The
 * constructor fixes one cell size and padding from the view size, and getView uses them for every
 * cell. Text memos become TextViews that use the memo's colours and text, loaded from the data
 * directory on demand. Graphic memos, and positions with no memo, become center-cropped ImageViews
 * decoded from the memo's file at reduced resolution.
 */
package evvabex.apmemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ThumbsGridAdapter extends BaseAdapter {

	private static final int THUMB_WIDTH 	= 120;
	private static final int THUMB_HEIGHT 	= 150;
	/**
	 * Scratch buffer length handed to BitmapFactory as temporary decode storage.
	 */
	private static final int DECODE_BUFFER_LEN = 16*1024;
	
    private Context mContext;
    private MemoData mMemos;
    private int mPadding = 5; 
    private int mThumbWidth;
    private int mThumbHeight;
    private String mDataDir;

    public ThumbsGridAdapter(Context c, MemoData md, int width, int height) {
    	super();
        mContext = c;
        mMemos = md;
        if (mMemos == null) {
        	apMemoApp.LOG("ThumbsGridAdapter: No memos provided!");
        }
        else {
        	apMemoApp.LOG("ThumbsGridAdapter: Number of memos provided: "+mMemos.GetTotal());
        }
        if ( width == 0 || height == 0 ) {
        	apMemoApp.LOG("ThumbsGridAdapter: view width or height is 0");
        	mThumbWidth = THUMB_WIDTH;
        	mThumbHeight = THUMB_HEIGHT;
        	// Width takes the smaller of the two defaults and height the larger, so the fallback
        	// cell stays 120 x 150.
        	mThumbWidth = mThumbWidth > mThumbHeight ? mThumbHeight : mThumbWidth;
        	mThumbHeight = mThumbWidth > mThumbHeight ? mThumbWidth : mThumbHeight;
        } else {
	        // Example: width 720 and height 1280 give a longest side of 1280, which is over 960,
	        // so lastColumn is 4; the cell is 720/5 = 144 wide and 144*1280/720 = 256 high,
	        // keeping the view's aspect ratio.
	        int maxGridLength = width>height ? width : height;
	        int lastColumn = maxGridLength <= 960 ? 3 : 4;
	        mThumbWidth = width / (lastColumn+1);
	        mThumbHeight = mThumbWidth * height / width; 
        }
        // With the 144 x 256 example, padding is 144/20 = 7.
        mPadding = Math.min(mThumbWidth,mThumbHeight)/20;
        apMemoApp.LOG("ThumbsGridAdapter: thumb size: "+mThumbWidth+" x "+mThumbHeight+"; Padding="+mPadding);
        // Stays null when no memos were given; getView then finds no memo and shows only empty
        // images.
        mDataDir = mMemos != null ? mMemos.GetDataDir() : null;
    }

    public int getCount() {
    	int n = 0;
    	if (mMemos != null) {
    		n = mMemos.GetTotal();
    	}
        return n;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        
        View view = null;
        Memo m = null;
        if (mMemos != null) {
        	m = mMemos.GetMemo(position);
        }
        
        // check if it's a text memo
        if (m != null && m.GetType() != Memo.MEMO_TYPE_GRAPHIC) {
        	TextView tv;
        	// Text and image cells share the same recycled views, so a view is reused only if its
        	// exact class matches the kind needed.
        	if (convertView != null && convertView.getClass().equals(TextView.class)) {
        		tv = (TextView) convertView;
        	} else {
            	tv = new TextView(mContext);
        	}
        	tv.setLayoutParams(new AbsListView.LayoutParams(mThumbWidth, mThumbHeight));
            tv.setPadding(mPadding, mPadding, mPadding, mPadding);
            tv.setBackgroundColor( m.GetBackground() );
        	tv.setTextColor( MemoView.GetColorByIndex(m.GetColor()) );
        	tv.setTextSize(10);
        	// cache text string if not read yet
        	if (m.GetText().length() == 0) {
        		m.Load(mDataDir);
        	}
        	tv.setText(m.GetText());
        	view = tv;
        }        
        else { // graphic memo or there's no memo found at this position
        	ImageView iv;
        	if (convertView != null && convertView.getClass().equals(ImageView.class)) {
        		iv = (ImageView) convertView;
        	} else {
        		iv = new ImageView(mContext);
        	}
        	iv.setLayoutParams(new AbsListView.LayoutParams(mThumbWidth, mThumbHeight));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setPadding(0, 0, 0, 0);
            if (m != null) {
		        // If decoding or the file lookup throws, the exception is printed and the
		        // ImageView is still returned.
		        try {
		            iv.setImageBitmap(loadBitmap(mDataDir + "/" + m.GetFileName()));
		        } catch (Exception e) {
		        	// if load failed, at least show empty image
		        	e.printStackTrace();
		        }
            }
            view = iv;
        }
        return view;
    }

    // decode bitmaps with sample size of 1/4, or 1/6 for 40 or more memos
    private Bitmap loadBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (mMemos != null) {
			// A sample size of 4 decodes at a quarter of the width and height; from 40 memos on, 6
			// keeps total bitmap memory lower.
			options.inSampleSize = getCount() < 40 ? 4 : 6;
		}
    	options.inTempStorage = new byte[DECODE_BUFFER_LEN];
    	return BitmapFactory.decodeFile(path, options);
    }
}
