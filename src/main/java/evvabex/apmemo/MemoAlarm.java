package evvabex.apmemo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * Class MemoAlarm
 *
 * The Receiver BroadcastReceiver
 * Receives Alarm events
 * Displays a Notification for the memo reminder
 */

public class MemoAlarm extends BroadcastReceiver {

    private ReleaseWakeLock mReleaseWakeLock = new ReleaseWakeLock();
	/**
	 * new Handler() binds to the looper of the thread that constructs this receiver, so the
	 * delayed release runs on that thread.
	 */
	private Handler mLockHandler = new Handler();
	
	private final class ReleaseWakeLock implements Runnable {
		@Override
		public void run() {
            AlarmWakeLock.ReleaseLock();
		}
	}

    @Override
    public void onReceive(Context context, Intent intent) {

        // Taken first so the device stays awake while the notification is built. The runnable
        // posted at the end releases it.
        AlarmWakeLock.AcquireWakeLock(context);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        boolean reminderSound = prefs.getBoolean("pref_reminder_sound", true);
        boolean reminderVibra = prefs.getBoolean("pref_reminder_vibra", false);
        boolean reminderLight = prefs.getBoolean("pref_reminder_light", false);
        String reminderRingtone = prefs.getString("pref_reminder_ringtone", null);

        long memoId = 0;

        // Extract the memo Uri from the intent
        Uri data = intent.getData();
        // The scheme-specific part of the data Uri is the memo id. For example, "1300000000000"
        // gives id 1300000000000. A non-numeric part throws NumberFormatException. Without data
        // the id stays 0.
        if (data != null) memoId = Long.parseLong(data.getSchemeSpecificPart());

        // Extract the Reminder text from the intent
        String text;
        if (intent.hasExtra("text")) {
            text = intent.getStringExtra("text");
        } else {
            text = context.getString(R.string.reminder_text);
        }

        // Apply a notification
        int icon;
        if (apMemoApp.IsFullVersion(context)) {
            icon = R.drawable.icon;
        } else {
            icon = R.drawable.icon_lite;
        }
        long when = System.currentTimeMillis();
        Notification n = new Notification(icon, context.getString(R.string.app_name), when);

        if (reminderSound) {
            // A chosen ringtone replaces the default sound. An empty or missing preference falls
            // back to DEFAULT_SOUND.
            if (!TextUtils.isEmpty(reminderRingtone)) {
                n.sound = Uri.parse(reminderRingtone);
            } else {
                n.defaults |= Notification.DEFAULT_SOUND;
            }
        }

        if (reminderVibra) {
            n.defaults |= Notification.DEFAULT_VIBRATE;
        }

        if (reminderLight) {
            n.flags |= Notification.FLAG_SHOW_LIGHTS;
            n.ledARGB = Color.YELLOW;
        }

        n.flags |= Notification.FLAG_AUTO_CANCEL;

        // This Intent allows the user to click on the notification to display
        // the current memo.
        String moduleName = context.getString(R.string.module_name);
        Intent clickIntent = new Intent(apMemoApp.ACTION_ALERT_CLICK);
        clickIntent.setClassName(context, "evvabex." + moduleName + ".apMemo");
        // The click and clear intents carry the same data Uri, so whoever receives either one can
        // tell which memo it was for.
        clickIntent.setData(data);

        // Request code 0 is reused for every memo. The PendingIntents still differ per memo
        // because the data Uri takes part in Intent matching.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clickIntent, 0);

        // Set the info for the notification
        n.setLatestEventInfo(context, context.getString(R.string.app_name), text, pendingIntent);

        // This Intent is broadcast when the user clears the notification
        Intent clearIntent = new Intent(apMemoApp.ACTION_ALERT_CLEAR);
        clearIntent.setClassName(context, "evvabex.apmemo.NotificationReceiver");
        clearIntent.setData(data);
        n.deleteIntent = PendingIntent.getBroadcast(context, 0, clearIntent, 0);

        // Trigger the notification, one per memo id
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is narrowed to int, so two memos whose ids agree in the low 32 bits share one
        // notification slot.
        nm.notify((int) memoId, n);

        // Schedule the release of the wake lock *after* we have done the udpate
        mLockHandler.removeCallbacks(mReleaseWakeLock);
        // The release is delayed by 5000 ms so the screen stays on briefly after the notification
        // is posted.
        mLockHandler.postDelayed(mReleaseWakeLock, 5000);

    }

}
