package evvabex.apmemo;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

/**
 * Restores memo alarms after a device reboot and clears a memo alarm
 * when the clear-alert action is received.
 */

public class NotificationReceiver extends BroadcastReceiver {

	private Context mContext;
	
	// retry logics for restoring alarms
	private int mRestoreRetryCount = 0; 
	private final int MAX_RESTORE_RETRIES = 3;
	private final int RESTORE_RETRY_TIMEOUT = 10*1000; // 10 secs
	private Handler mRestoreHandler;
	private RestoreRunner mRestoreRunner;

	/**
	 * Posted on mRestoreHandler so that RestoreAlarms runs again after a failed load.
	 */
	private final class RestoreRunner implements Runnable {

		public void run() {
			RestoreAlarms();
		}
	}
	
	public NotificationReceiver() {
        super();
    }

	///////////////////////////////////////////////////////////////////////////
    @Override
    public void onReceive(Context context, Intent intent) {
    
    	apMemoApp.LOG("+ + + NotificationReceiver");
        
        if (intent == null) 
        	return;

        // RestoreAlarms reads the context from this field, including when it is rerun later from
        // the handler.
        mContext = context;
        String action = intent.getAction();
        
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
        	// This is called on device reboot
        	RestoreAlarms();
        }
        else
        if (apMemoApp.ACTION_ALERT_CLEAR.equals(action)) {
        	
        	// Stays 0 when the intent carries no data URI.
        	long alarmId = 0; 
        	
            Uri data = intent.getData();
            if (data != null) {
            	String alarmIdStr = data.getSchemeSpecificPart();
                // A scheme-specific part that is not a number throws NumberFormatException here.
                alarmId = Long.parseLong(alarmIdStr);
            }
        	
            // clear alam notification
            NotificationManager nm =
            	(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification ids are ints, so the memo id is truncated; 4294967297 becomes 1.
            nm.cancel((int) alarmId);
            apMemoApp.LOG("- - - NotificationReceiver - cancel notification for memo "+alarmId);
            
            // clear alam for the memo
            if (apMemoApp.Get()==null || apMemoApp.GetMemoView()==null) {
    			// apMemo is not running
            	// load MemoData from file and reset memo.alarmTime
            	apMemoApp.LOG("- - - apMemo is not running, resetting MemoData explicitly");
            	MemoData md = new MemoData( apMemoApp.GetDataFileName(context) );
    			MemoOptions mo = new MemoOptions();
    			if (md.Load(mo)) {
    				// find the memo for alarmId and set memo.alarm=0
    				if (md.FindMemo(alarmId)) {
    					// FindMemo makes the found memo current, which GetCurrentMemo relies on.
    					md.GetCurrentMemo().SetAlarmTime(0);
    					md.SetDirty(true);
    					md.Save(mo);
    				}
    				else {
    					// ok, at least let's cancel alarm
					apMemoApp.LOG("! ! ! Memo not found");
    				}
				}
				else {
    					// ok, at least let's cancel alarm
					apMemoApp.LOG("! ! ! MemoData not loaded");
				}
    			// The alarm is cleared even when the data failed to load or the memo was not
    			// found.
    			apMemoApp.ClearAlarm(context, alarmId);
            }
            else {
            	apMemoApp.LOG("- - - apMemo is running, calling MemoView.ClearAlarm()");
            	MemoData md = apMemoApp.GetMemoView().GetMemoData();
            	// Nothing is cleared when the memo is not in the view's data.
            	if ( md != null && md.FindMemo(alarmId) ) {
            		apMemoApp.GetMemoView().ClearAlarm();
            		// ClearAlarm worked on the data's current memo; it goes back to the one shown.
            		md.FindMemo(apMemoApp.GetMemoView().GetCurrentMemo().GetId());
            	}
            }
        }
    }
    
    // restore all alarms for the memo set
    private void RestoreAlarms() {
    
    	apMemoApp.LOG( "+++ apMemo.NotificationReceiver.RestoreAlarms. Attempt #"+(mRestoreRetryCount+1) );
     	
    	// Without a context no retry can work, so any pending retry is dropped.
    	if (mContext == null) {
    		apMemoApp.LOG("!!! RestoreAlarms: mContext is null");
    		if (mRestoreHandler != null && mRestoreRunner != null)
    			mRestoreHandler.removeCallbacks(mRestoreRunner);
    		return;
    	}
    	MemoData md = new MemoData( apMemoApp.GetDataFileName(mContext) );
		MemoOptions mo = new MemoOptions();
		// The first attempt plus at most 3 retries, 10 seconds apart, gives up after about 30
		// seconds.
		if (md.Load(mo) == false) {
			// let's retry it again after timeout
			if (mRestoreRetryCount < MAX_RESTORE_RETRIES) {
				apMemoApp.LOG( "!!! RestoreAlarms: MemoData not loaded - will retry" );
				mRestoreRetryCount ++;
				if (mRestoreRunner == null) mRestoreRunner = new RestoreRunner();
				// The Handler binds to the looper of the thread it is created on.
				if (mRestoreHandler == null) mRestoreHandler = new Handler();
				// Keeps only one pending retry.
				mRestoreHandler.removeCallbacks(mRestoreRunner);
				mRestoreHandler.postDelayed(mRestoreRunner, RESTORE_RETRY_TIMEOUT);
			}
			else {
				apMemoApp.LOG( "!!! RestoreAlarms: MemoData not loaded. Tried "+mRestoreRetryCount+" times - giving up");
			}
			return;
		}
		
		// loop through memos and schedule alarms
		for (Memo m : md.GetMemos()) {
			long alarm = m.GetAlarmTime();
			apMemoApp.LOG( "... RestoreAlarms: memo #"+m.GetId() );
			// An alarm time of 0 means no alarm, which matches SetAlarmTime(0) in the clear
			// action.
			if (alarm != 0) {
				apMemoApp.LOG("--> ScheduleAlarm");
				apMemoApp.ScheduleAlarm(mContext, m, alarm); 
			}
		}
    }
    
}
