/*
 * Shows one widget's memo full screen when the widget is tapped. The widget id comes from the
 * intent's data URI, and the stored preference decides whether a scrolling text view or an image
 * view is used. A plain tap closes the screen, a long press or the Select menu item reopens
 * apMemoWidgetConfigure for the same widget, and the Launch item opens the memo in the main app by
 * its id.
 */
package evvabex.apmemo;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class apMemoWidgetView extends Activity {
	private static final int MENU_SELECT = 1;
	private static final int MENU_ABOUT = 2;
	private static final int MENU_LAUNCH = 3;

	private Context mContext;
	private int mWidgetId;
	/**
	 * Id stored with the widget's preference, 0 when none was stored; onLaunch passes it to the
	 * main app.
	 */
	private long mMemoId;
	private ImageView mViewImage;
	private TextView mViewText;
	private ScrollView mViewTextMain;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		apMemoWidget.LOG("apMemoWidgetView.onCreate");
        HandleIntent(getIntent());
		
        // The view fields are set only by HandleIntent, so the listeners are attached after it;
        // when the intent carries no data URI the fields stay null and no listener is set.
        if (mViewImage != null){
				mViewImage.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					    finish();
					}
				});
			mViewImage.setOnLongClickListener(mLongClickListener);			
		}
		// The text view itself gets only the long-press listener; the close-on-tap listener sits
		// on the surrounding scroll view.
		if (mViewText != null){
			mViewText.setOnLongClickListener(mLongClickListener);			
		}
		if (mViewTextMain != null){
			apMemoWidget.LOG("- setting click/long-click listeners for the main view");
			mViewTextMain.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				    finish();
				}
			});
			mViewTextMain.setOnLongClickListener(mLongClickListener);
		}
	}

    private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
    	// SelectMemo
        public boolean onLongClick(View v) {
        	SelectMemo();
        	return true;
        }
    };
    
	private void HandleIntent(Intent intent) {
		try {
			String action = intent.getAction();
			apMemoWidget.LOG("apMemoWidgetView.HandleIntent(action:" + action + ")");
	        Uri data = intent.getData();
	        if (data != null) {
	        	// For a URI built as widget:42 the scheme-specific part is 42; a non-numeric part
	        	// throws, and the catch below leaves the screen without content.
	        	mWidgetId = Integer.parseInt(data.getSchemeSpecificPart());		

	        	apMemoWidget.LOG("- mWidgetId = " + mWidgetId);
				MemoWidgetPref memoPref = apMemoWidgetConfigure.LoadMemoPref(this, mWidgetId);

				apMemoWidget.LOG("- memo = file:" + memoPref.FileName() + ", color:" + memoPref.Color() + ", background:" + memoPref.Background());
				mMemoId = memoPref.Id();
                if (memoPref.IsText()){
			        setContentView(R.layout.widget_view_text);
					mViewText = (TextView) findViewById(R.id.memoView);
	            	mViewText.setText(apMemoWidget.LoadText(memoPref.FileName()));			
	            	mViewText.setTextColor(memoPref.Color());			
	            	mViewText.setBackgroundColor(memoPref.Background());			
					mViewTextMain = (ScrollView)findViewById(R.id.mainView);
					if (mViewTextMain != null){
		            	mViewTextMain.setBackgroundColor(memoPref.Background());			
	        		}
                }
                else{
			        setContentView(R.layout.widget_view);
					mViewImage = (ImageView) findViewById(R.id.memoView);
				
					// Full-size decode here, unlike the quarter-size thumbnail shown on the
					// widget.
					mViewImage.setImageBitmap(apMemoWidget.LoadBitmap(memoPref.FileName()));

					LinearLayout layout = (LinearLayout)findViewById(R.id.layout);
					layout.setVerticalGravity(Gravity.CENTER_VERTICAL);
                }
            }
		}
		catch (Exception e){
			apMemoWidget.LOG("apMemoWidgetView.HandleIntent error: " + e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Shortcut keys 1/s, 2/a and 3/l pick Select, About and Launch.
		menu.add(0, MENU_SELECT, 0, R.string.menu_select).setShortcut('1', 's').setIcon(android.R.drawable.ic_menu_slideshow);
		menu.add(0, MENU_ABOUT, 0, R.string.menu_about).setShortcut('2', 'a').setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(0, MENU_LAUNCH, 0, R.string.menu_launch).setShortcut('3', 'l').setIcon(R.drawable.ic_menu_compose);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
		switch (item.getItemId()) {
			case MENU_SELECT:
				onSelect();
				return true;
			case MENU_ABOUT:
				apMemoApp.ShowAboutDialog(this);
				return true;
			case MENU_LAUNCH:
				onLaunch();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void onSelect() {
		SelectMemo();
	}
	private void onLaunch() {
    	// Opens the memo in the main app with data memo:<id>; this screen closes only if the start
    	// succeeds.
    	Intent intent = new Intent(apMemoApp.ACTION_MEMO_OPEN);
    	String moduleName = getString(R.string.module_name);
    	intent.setClassName("evvabex." + moduleName, "evvabex." + moduleName + ".apMemo" );
	    Uri data = Uri.fromParts("memo", "" + mMemoId, null);
	    intent.setData(data); 
		try {
            startActivity(intent);
            finish();
    	}
    	catch (Exception e){
			apMemoWidget.LOG("Cannot launch apMemo: " + e.toString());
    	}
	}
	
	/**
	 * The configure screen is started directly, not for a result, and it saves the new choice and
	 * redraws the widget itself; this viewer closes right away.
	 */
	private void SelectMemo(){
			Intent i = new Intent(mContext, apMemoWidgetConfigure.class);
			i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId);
			startActivity(i);
			finish();
	}

}
