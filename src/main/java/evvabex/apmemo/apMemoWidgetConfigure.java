/*
 * Lets the user pick which memo a home-screen widget shows, and stores that choice per widget id
 * in one private SharedPreferences file. onCreate reads the widget id from the launch intent,
 * InitView loads the memo list into a thumbnail grid, and a grid click saves the preference,
 * redraws the widget and reports the id back with RESULT_OK. With no memos it starts the main app
 * instead. The static preference helpers are also what apMemoWidget and apMemoWidgetView use to
 * read and clear a widget's memo.
 */
package evvabex.apmemo;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * The configuration screen for the {@link apMemoWidget apMemoWidget} AppWidget.
 */
public class apMemoWidgetConfigure extends Activity {
	/**
	 * Every widget's keys share this file; the key prefix plus the widget id keeps them apart.
	 */
	private static final String PREFS_NAME = "evvabex.apmemo.WidgetProvider";
	private static final String PREF_PREFIX_KEY = "widget_";
	private static final String APMEMODIR = "/sdcard/apMemo";
	private static final int DEFAULT_COLOR = Color.BLACK;
	private static final int DEFAULT_BACKGROUND = 0xfff8ffa0;
	
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private MemoData		mMemoData;
	private ThumbsGridAdapter mThumbsGridAdapter = null;
	private MemoOptions mMemoOptions = new MemoOptions();

	public apMemoWidgetConfigure() {
		super();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	    apMemoWidget.LOG("================================================================");
		apMemoWidget.LOG("apMemoWidgetConfigure.onCreate");

		// Set the result to CANCELED.  This will cause the widget host to cancel
		// out of the widget placement if they press the back button.
		setResult(RESULT_CANCELED);

		// Hide the title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.widget_config);
		
		// Find the widget id from the intent. 
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// Widget hosts pass the id as this extra, and apMemoWidgetView.SelectMemo passes it
			// the same way when the user picks another memo.
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// If they gave us an intent without the widget id, just bail.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
		InitView();
	}
	
	private void InitView(){
		apMemoWidget.LOG("apMemoWidgetConfigure.InitView");
		// Memos are read from the app's data file; GetTotal below decides between showing the grid
		// and handing over to the main app.
		mMemoData = new MemoData(apMemoApp.GetDataFileName(this));
		mMemoData.Load(mMemoOptions);
        // With nothing to pick from, the main app is started instead and the grid is not set up.
        if (mMemoData.GetTotal() < 1){
        	LaunchMain();
        	return;
        }
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		GridView gridView = (GridView) findViewById(R.id.gridview);
        // The adapter is built once with the screen size in pixels and reused if InitView runs
        // again.
        if (mThumbsGridAdapter == null)
	        mThumbsGridAdapter = new ThumbsGridAdapter(this, mMemoData, displaymetrics.widthPixels, displaymetrics.heightPixels);
        gridView.setAdapter(mThumbsGridAdapter);
        gridView.setOnItemClickListener(mOnItemClickListener);
	}
	
	/**
	 * Saves the chosen memo for mAppWidgetId, draws the widget at once and returns RESULT_OK with
	 * that id. A position outside the memo list leaves the result as CANCELED; the screen closes
	 * either way.
	 */
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        	Context context = apMemoWidgetConfigure.this;
			if (position < mMemoData.GetTotal()){
				Memo memo = mMemoData.GetMemo(position);
				// The stored path is the data directory joined to the memo's file name with a
				// slash; the widget and the viewer load that path directly.
				String memoFile = mMemoData.GetDataDir() + "/" + memo.GetFileName();
		    	MemoWidgetPref memoPref = new MemoWidgetPref(memo.GetId(), memoFile, 
			   			MemoView.GetColorByIndex(memo.GetColor()), memo.GetBackground()); 
		    	apMemoWidgetConfigure.SaveMemoPref(context, mAppWidgetId, memoPref);

			    // It is the responsibility of the configuration activity to update the app widget
			    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			    apMemoWidget.updateAppWidget(context, appWidgetManager, mAppWidgetId, memoPref);

			    // Make sure we pass back the original appWidgetId
			    Intent resultValue = new Intent();
			    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			    setResult(RESULT_OK, resultValue);
			}

	        finish();
		}
    };
    
    /**
     * Writes four keys per widget, for id 42 widget_42_id, widget_42_file, widget_42_color and
     * widget_42_background. commit writes them synchronously, so the widget drawn right after
     * reads the new values.
     */
    static void SaveMemoPref(Context context, int appWidgetId, MemoWidgetPref memoPref) {
	    SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		prefs.putLong(PREF_PREFIX_KEY + appWidgetId + "_id", memoPref.Id());
	    prefs.putString(PREF_PREFIX_KEY + appWidgetId + "_file", memoPref.FileName());
	    prefs.putInt(PREF_PREFIX_KEY + appWidgetId + "_color", memoPref.Color());
	    prefs.putInt(PREF_PREFIX_KEY + appWidgetId + "_background", memoPref.Background());
	    prefs.commit();
	}

	/**
	 * Missing keys give id 0, an empty file name, DEFAULT_COLOR and DEFAULT_BACKGROUND. The empty
	 * name is what apMemoWidget treats as unconfigured.
	 */
	static MemoWidgetPref LoadMemoPref(Context context, int appWidgetId) {
	    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		MemoWidgetPref memoPref = new MemoWidgetPref(prefs.getLong(PREF_PREFIX_KEY + appWidgetId + "_id", 0), 
				prefs.getString(PREF_PREFIX_KEY + appWidgetId + "_file", ""), 
				prefs.getInt(PREF_PREFIX_KEY + appWidgetId + "_color", DEFAULT_COLOR), 
				prefs.getInt(PREF_PREFIX_KEY + appWidgetId + "_background", DEFAULT_BACKGROUND));
	    return memoPref;
	}

	static void loadAllMemoPrefs(Context context, ArrayList<Integer> appWidgetIds,
	        ArrayList<String> texts) {
	}

	/**
	 * Removes the same four keys SaveMemoPref writes, so a later LoadMemoPref for this id gets the
	 * defaults and an empty file name.
	 */
	static void deleteMemoPref(Context context, int appWidgetId) {
	    SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
	    prefs.remove(PREF_PREFIX_KEY + appWidgetId + "_id");
	    prefs.remove(PREF_PREFIX_KEY + appWidgetId + "_file");
	    prefs.remove(PREF_PREFIX_KEY + appWidgetId + "_color");
	    prefs.remove(PREF_PREFIX_KEY + appWidgetId + "_background");
	    prefs.commit();
	}

    /**
     * Starts evvabex.<module_name>.apMemo in package evvabex.<module_name>. This screen closes only
     * if the start succeeds.
     */
    private void LaunchMain(){
      	Intent intent = new Intent(Intent.ACTION_MAIN);
    	String moduleName = getString(R.string.module_name);
       	intent.setClassName("evvabex." + moduleName, "evvabex." + moduleName + ".apMemo" );
       	try {
            startActivity(intent);
            finish();
       	}
       	catch (Exception e){
   			apMemoWidget.LOG("Cannot launch apMemo: " + e.toString());
       	}

    }
}
