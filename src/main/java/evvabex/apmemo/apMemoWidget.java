/*
 * Renders each configured home-screen memo widget, either as the memo's text or as a downsampled
 * image of its file, and makes a tap on it open apMemoWidgetView for that widget. onUpdate stores
 * the context, manager and ids in instance fields so that CallUpdate, and later the delayed
 * WidgetUpdater, can rerun the same pass. CallUpdate and the static UpdateAll both read each
 * widget's stored preference, drop preferences with an empty file name and call updateAppWidget;
 * only CallUpdate schedules retries when a load fails. LoadBitmap and LoadText are also used by
 * the full-screen viewer.
 */
package evvabex.apmemo;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileInputStream;

public class apMemoWidget extends AppWidgetProvider {
	private AppWidgetManager mAppWidgetManager;
	private Context mContext;
	/**
	 * Set by onUpdate and read by every later CallUpdate, including the delayed retries, so a
	 * retry redraws the same widgets.
	 */
	private int[] mWidgetIds;			// array of all widget id's
	private static apMemoWidget mThis = null;
	
	// retry widget update
	private int mUpdateRetryCount = 0;
	/**
	 * Together with the count reset in onUpdate, one update pass triggers at most 3 delayed
	 * reruns, 10 s apart, so it gives up after about 30 s.
	 */
	private final int MAX_UPDATE_RETRIES = 3;
	private final int UPDATE_RETRY_TIMEOUT = 10 * 1000;		// in milliseconds
	private Handler mUpdaterHandler;
	private WidgetUpdater mWidgetUpdater;
    
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        LOG("apMemoWidget.onUpdate");
        // Resetting here gives each system update a fresh set of retries, even if an earlier pass
        // used them all.
        mUpdateRetryCount = 0;
        mContext = context;
        mAppWidgetManager = appWidgetManager;
        mWidgetIds = appWidgetIds;
        CallUpdate();

	}

	/**
	 * Redraws the widgets in mWidgetIds. A widget whose file could not be loaded marks the pass
	 * for a later retry, while a widget with no stored file has its preference keys removed.
	 */
	private void CallUpdate(){
        boolean bHaveMoreWorkDoLater = false; 
        LOG("apMemoWidget.CallUpdate");
        if (mContext == null){
        	LOG("--- mContext is null");
        	return;
        }
		// Perform this loop procedure for each App Widget that belongs to this provider
		final int N = mWidgetIds.length;
		for (int i=0; i < N; i++) {
			int appWidgetId = mWidgetIds[i];
		    MemoWidgetPref memoPref = apMemoWidgetConfigure.LoadMemoPref(mContext, appWidgetId);
		    if (memoPref.FileName() != ""){
		    	// One failed widget is enough to rerun the whole pass, so widgets that already
		    	// succeeded are redrawn again too.
		    	if (updateAppWidget(mContext, mAppWidgetManager, appWidgetId, memoPref) == false){
		            bHaveMoreWorkDoLater = true;
			    }
		    }
		    else{
		    	LOG("--- Empty file name for widgetId " + appWidgetId + " - remove this invalid pref");
		    	apMemoWidgetConfigure.deleteMemoPref(mContext, appWidgetId);
		    }
		}
		if (bHaveMoreWorkDoLater){
		    // Retry the failed updates later
			LOG("--- Need another update!");
			if (mUpdateRetryCount < MAX_UPDATE_RETRIES){
				mUpdateRetryCount++;
				if (mWidgetUpdater == null)
					mWidgetUpdater = new WidgetUpdater();
	            if (mUpdaterHandler == null)
	            	mUpdaterHandler = new Handler();
		        // Removing any pending run first keeps at most one retry queued, so several
		        // failures in a row do not stack up runs.
		        mUpdaterHandler.removeCallbacks(mWidgetUpdater);
		        mUpdaterHandler.postDelayed(mWidgetUpdater, UPDATE_RETRY_TIMEOUT);
			}
		}
	}
	
    /**
     * Redraws every widget of this provider once, looking the ids up itself so it needs no
     * onUpdate state. Failures are only logged and never retried, and the result is always true.
     */
    public static boolean UpdateAll(Context context){
        LOG("apMemoWidget.UpdateAll");
		ComponentName thisWidget = new ComponentName(context, apMemoWidget.class); 
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    	int[] widgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
    	
		// Perform this loop procedure for each App Widget that belongs to this provider
		final int N = widgetIds.length;
		for (int i=0; i < N; i++) {
			int appWidgetId = widgetIds[i];
		    MemoWidgetPref memoPref = apMemoWidgetConfigure.LoadMemoPref(context, appWidgetId);
		    if (memoPref.FileName() != ""){
		    	if (updateAppWidget(context, appWidgetManager, appWidgetId, memoPref) == false){
		            LOG("--- Could not update widgetId " + appWidgetId);
		    	}
		    }
		    else{
		    	LOG("--- Empty file name for widgetId " + appWidgetId + " - remove this invalid pref");
		    	apMemoWidgetConfigure.deleteMemoPref(context, appWidgetId);
		    }
		}
	    
	    return true;
	}

	
    /**
     * Builds the RemoteViews for one widget from its preference and pushes them even when loading
     * failed, so the tap action is still installed. Returns false when the text or bitmap could
     * not be loaded or any exception is thrown, which CallUpdate treats as a reason to retry.
     */
    static boolean updateAppWidget(Context context, AppWidgetManager appWidgetManager, 
    		int widgetId, MemoWidgetPref memoPref) {
        LOG("apMemoWidget.updateAppWidget(widgetId=" + widgetId + ", memo = (file:" + memoPref.FileName() + ", color:" + memoPref.Color() + ", background:" + memoPref.Background() + ")" );
    	try{
            boolean bUpdated = true;
    		RemoteViews views;
    		Bitmap bitmap;
    		int widgetResId;
        	
    		if (memoPref.IsText()){
   				views = new RemoteViews(context.getPackageName(), R.layout.widget_text);
    			widgetResId = R.id.memoText;
    			String text = LoadText(memoPref.FileName());
    			// The widget then shows empty text but is still reported as not updated.
    			if (text == null){	// Loading is cancelled or unsuccessful
    				bUpdated = false;
    				text = "";
    			}
    			views.setTextViewText(widgetResId, text);
        		// The colour setters are applied only from API level 8 on; below that the layout's
        		// own colours stay.
        		if (Build.VERSION.SDK_INT >= 8){
            		views.setInt(widgetResId, "setBackgroundColor", memoPref.Background());
            		views.setInt(widgetResId, "setTextColor", memoPref.Color());
               	}
    		}
    		else{
    			views = new RemoteViews(context.getPackageName(), R.layout.widget);
    			widgetResId = R.id.memoThumb;
    			// A sample size of 4 decodes a quarter of the width and of the height, so an
    			// 800x600 image becomes a 200x150 thumbnail.
    			bitmap = LoadBitmap(memoPref.FileName(), 4);
    			if (bitmap != null){
                    LOG("apMemoWidget.updateAppWidget: Setting widget bitmap");
        			views.setImageViewBitmap(widgetResId, bitmap);
    			}
    			else{
                    LOG("apMemoWidget.updateAppWidget: Cannot load bitmap");
    				bUpdated = false;
    			}
    		}
    		

			Intent intent = new Intent(context, apMemoWidgetView.class);
		    // For widget 42 this builds widget:42, and apMemoWidgetView parses 42 back from the
		    // scheme-specific part. Because the data differs per widget, the PendingIntents of
		    // different widgets are kept apart despite the shared request code 0.
		    Uri data = Uri.fromParts("widget", "" + widgetId, null);
		    intent.setData(data);
		    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, 0);
    		LOG("setOnClickPendingIntent(" + pendingIntent.toString() + ")");
			views.setOnClickPendingIntent(widgetResId, pendingIntent);

			appWidgetManager.updateAppWidget(widgetId, views);
	 		
			return bUpdated;
    	}
    	catch (Exception e){
    		LOG("apMemoWidget.updateAppWidget error: " + e.toString());
    		e.printStackTrace();
    		return false;
    	}
    }

    /**
     * Posted by CallUpdate after a failed pass; reruns it with the fields this instance still
     * holds.
     */
    private final class WidgetUpdater implements Runnable {
    	public void run() {
        	CallUpdate();
    	}
  	};

	public static Bitmap LoadBitmap(String fileName, int iSampleSize){
        LOG("LoadBitmap(\"" + fileName + "\")");
        // Names shorter than 2 characters, the empty name included, are not decoded and give null.
        if (fileName.length() < 2)
        	return null;
    	BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
    	bmpFactoryOptions.inSampleSize = iSampleSize; // If set to a value > 1, requests the decoder to subsample the original image
    	bmpFactoryOptions.inTempStorage = new byte[16 * 1024];
    	return BitmapFactory.decodeFile(fileName, bmpFactoryOptions);
	}
	
	public static Bitmap LoadBitmap(String fileName){
		return LoadBitmap(fileName, 1);
	}

	/**
	 * Returns the whole file decoded with the platform default charset, or null for a name shorter
	 * than 2 characters or when opening or reading throws.
	 */
	public static String LoadText(String fileName){
		String text = null;
		LOG("LoadText(\"" + fileName + "\")");
        if (fileName.length() < 2)
        	return text;
        File file = new File(fileName);
        // The stream is closed on leaving the try, also when reading fails.
      	try (FileInputStream fis = new FileInputStream(file)) {
	            // The buffer is sized from the file length so that the content is taken in a
	            // single read call.
	            byte[] b = new byte[(int)file.length()];
	            fis.read(b);
	            text = new String(b);
	    	} catch (Exception e) {
				LOG("apMemoWidget.LoadText error: " + e.toString());
	    	}
	    	LOG("LoadText returns \"" + (text != null? (text.length() > 10? text.substring(0, 10) + "...": text): "<null>") + "\")");
		return text;		
	}

	public static void LOG(String str){
		return;
	}
	
}
