/*
 * Supplies the image cells for the pen, text-colour and clear dialogs' grid, one drawable per
 * position. The colour drawables come first and the size drawables last. Turning on colours-only
 * shortens the count to 16, which hides just the sizes while every colour position stays the same.
 */
package evvabex.apmemo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Grid of the pen, text colour and clear dialogs. Positions 0-15 are the pen colours in
 * MemoView's order and 16-23 the pen sizes 1-8, as MemoView.SetPenStyle reads them.
 */
public class PenColorGridAdapter extends BaseAdapter {

	private static final int COLOR_COUNT = 16;
	/**
	 * Indexed directly by grid position, so this order is the mapping that callers decode.
	 */
	private static final int ITEMS[] = {
		R.drawable.color01, R.drawable.color02, R.drawable.color03, R.drawable.color04,
		R.drawable.color05, R.drawable.color06, R.drawable.color07, R.drawable.color08,
		R.drawable.color09, R.drawable.color10, R.drawable.color11, R.drawable.color12,
		R.drawable.color13, R.drawable.color14, R.drawable.color15, R.drawable.color16,
		R.drawable.size1, R.drawable.size2, R.drawable.size3, R.drawable.size4,
		R.drawable.size5, R.drawable.size6, R.drawable.size7, R.drawable.size8,
	};

	private Context mContext;
	private boolean mColorsOnly = false;

	public PenColorGridAdapter(Context c) {
		super();
		mContext = c;
	}

	// Leaves the colours only, for text memos and the clear dialog
	public void SetColorsOnly(boolean colorsOnly) {
		mColorsOnly = colorsOnly;
		// Makes an attached grid ask for the count again and rebuild its cells.
		notifyDataSetChanged();
	}

	public int getCount() {
		// Cutting the count at COLOR_COUNT works only because all sizes follow the 16 colours in
		// ITEMS.
		return mColorsOnly ? COLOR_COUNT : ITEMS.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		// The id equals the position, so a click's id can be read as the ITEMS index.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		// Reuses a recycled cell when it is an ImageView and only swaps its image.
		if (convertView instanceof ImageView) {
			iv = (ImageView) convertView;
		} else {
			iv = new ImageView(mContext);
		}
		iv.setImageResource(ITEMS[position]);
		return iv;
	}
}
