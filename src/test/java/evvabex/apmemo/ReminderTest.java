/*
 * Drives the app's reminder features under Robolectric and reads the results back through the
 * shadow alarm and notification managers instead of waiting for real time. The helpers write
 * preferences, open the clock button's alarm list, fire the first scheduled alarm and swipe its
 * notification away. Tests chain them: set an alarm, fire it, then click or dismiss the
 * notification and check that the memo's alarm time, the overlay text and the pending alarms are
 * cleared. Preferences are written before Host.start in every test that sets them.
 */
package evvabex.apmemo;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Reminders: the alarm dialogs, the alarm receiver's notification, its click and dismissal, boot restore, settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReminderTest extends AppTest {
    /**
     * Gives the shadow of the system AlarmManager, so tests can list the alarms the app scheduled
     * and fire them at once.
     */
    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) Host.context().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Gives the shadow of the system NotificationManager, so tests can look up a posted
     * notification by its id.
     */
    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) Host.context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Handles only Boolean and String values. Any other type reaches the String cast and throws
     * ClassCastException, and null is not a Boolean, so it goes to putString.
     */
    static void prefs(String key, Object value) {
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(Host.context()).edit();
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value); else e.putString(key, (String) value);
        // commit writes synchronously, so the value is stored before the next line runs.
        e.commit();
    }

    /**
     * Reads the id of the memo currently shown through the app's static memo view.
     */
    static long memoId() {
        return apMemoApp.GetMemoView().GetCurrentMemo().GetId();
    }

    /** Clock button, then item ITEM of the alarm list. */
    static void alarmList(apMemoApp app, int item) {
        Host.click(app, R.id.tool_clock);
        // The clock click must leave an item list as the latest AlertDialog. The tests use item 0
        // to set an alarm, 2 for 15 minutes, 7 for Other... and 8 for Clear.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Host.idle();
    }

    @Test
    public void alarmListSetsRepeatsAndClears() throws Exception {
        // Three repeats with interval "60" must give three alarms 60,000 ms apart, so the interval
        // counts seconds.
        prefs("pref_reminder_repeat_number", "3");
        prefs("pref_reminder_repeat_interval", "60");
        apMemoApp app = Host.start().get();
        // Taken before the click, so the alarm time can be no less than before plus 15 minutes.
        long before = System.currentTimeMillis();
        alarmList(app, 2);   // 15 minutes
        // The latest AlertDialog is still the alarm list, which has nine items, indexes 0 to 8.
        assertEquals(9, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        long at = apMemoApp.GetMemoView().GetCurrentMemo().GetAlarmTime();
        // With before = T, the alarm time must fall in [T + 900000, T + 905000), which allows 5 s
        // for the click to run.
        assertTrue(at - before >= 15 * 60000 && at - before < 15 * 60000 + 5000);
        assertTrue(Host.text(app, R.id.OverlayAlarm).startsWith("["));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(MainScreenTest.contains(app.findViewById(R.id.tool_clock).getDrawableState(), android.R.attr.state_selected));
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
        assertEquals(3, set.size());
        for (int i = 0; i < 3; i++) {
            // Each repeat carries its own data string, "alarm:<memo id>#<i>", so the three pending
            // intents stay distinct.
            assertEquals("alarm:" + memoId() + "#" + i, shadowOf(set.get(i).operation).getSavedIntent().getDataString());
            // Trigger times step by the interval: at, at + 60000 and at + 120000.
            assertEquals(at + i * 60000, set.get(i).triggerAtTime);
        }
        alarmList(app, 8);   // Clear
        // Clear cancels every repeat, not only the first.
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertEquals("", Host.text(app, R.id.OverlayAlarm));
        assertEquals(0, apMemoApp.GetMemoView().GetCurrentMemo().GetAlarmTime());
    }

    @Test
    public void otherOpensDateTimeDialog() throws Exception {
        apMemoApp app = Host.start().get();
        alarmList(app, 7);   // Other...
        Dialog d = ShadowDialog.getLatestDialog();
        // The hour buttons are labelled on a 12-hour clock, so button 13 reads "1p".
        assertEquals("1p", ((Button) d.findViewById(R.id.alarm_hour_13)).getText().toString());
        // The hour and minute are chosen with buttons, and the expected alarm has hour 8 and
        // minute 35.
        d.findViewById(R.id.alarm_hour_08).performClick();
        d.findViewById(R.id.alarm_minute_35).performClick();
        d.findViewById(R.id.alarm_date).performClick();
        Host.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.DatePickerDialog);
        ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2030, 0, 2);
        ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        d.findViewById(R.id.alarm_time).performClick();
        Host.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.TimePickerDialog);
        // The time picker is closed without confirming, so the hour and minute picked with the
        // buttons still stand.
        ShadowDialog.getLatestDialog().dismiss();
        d.findViewById(R.id.alarm_ok).performClick();
        Host.idle();
        // Read in the default time zone, the same one the expected fields are given in.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(apMemoApp.GetMemoView().GetCurrentMemo().GetAlarmTime());
        assertEquals(List.of(2030, 0, 2, 8, 35), List.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    /** Fires the first scheduled alarm and returns the memo's notification. */
    static Notification fire(long id) {
        // get(0) throws IndexOutOfBoundsException when nothing is scheduled, so an alarm must be
        // set first.
        alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
        Host.idle();
        // The notification is looked up by the memo id narrowed to int.
        return notifications().getNotification((int) id);
    }

    @Test
    public void alarmPostsNotificationAsSettingsSay() throws Exception {
        prefs("pref_reminder_vibra", true);
        prefs("pref_reminder_light", true);
        prefs("pref_reminder_ringtone", "content://media/internal/audio/media/7");
        apMemoApp app = Host.start().get();
        Host.select(app, R.string.menu_memo_text);
        // The text is 150 characters, longer than the 100 kept in the notification.
        String text = "x".repeat(150);
        FullEditionTest.editor().setText(text);
        alarmList(app, 0);
        Notification n = fire(memoId());
        assertEquals(R.drawable.icon, n.icon);
        assertEquals("apMemo", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // A long memo text is cut to its first 100 characters, followed by "...".
        assertEquals(text.substring(0, 100) + "...", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The ringtone preference's URI becomes the notification sound as given.
        assertEquals("content://media/internal/audio/media/7", n.sound.toString());
        assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);
        assertTrue((n.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
        // Firing holds a wake lock. Five seconds of main-looper time must see it released.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void notificationClickOpensMemoAndClearsAlarm() throws Exception {
        ActivityController<apMemoApp> c = Host.start();
        long id = memoId();
        alarmList(c.get(), 0);
        Notification n = fire(id);
        // No text is entered here, so the notification shows the reminder_text string instead of
        // memo text.
        assertEquals(c.get().getString(R.string.reminder_text), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // No ringtone preference is set in this test, and the default sound flag is set.
        assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
        // The activity is torn down and Host.reset runs before the click, so the click intent
        // alone must restart the app on the right memo.
        c.pause().stop().destroy();
        Host.reset();
        Intent click = shadowOf(n.contentIntent).getSavedIntent();
        // The click targets evvabex.apmemo.apMemo, the class name the other tests also expect for
        // the app activity.
        assertEquals("evvabex.apmemo.apMemo", click.getComponent().getClassName());
        apMemoApp app = Host.start(click).get();
        assertEquals(id, memoId());
        // Opening through the notification clears the alarm on the memo, on the overlay and in
        // AlarmManager.
        assertEquals(0, apMemoApp.GetMemoView().GetCurrentMemo().GetAlarmTime());
        assertEquals("", Host.text(app, R.id.OverlayAlarm));
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    /** Swipes the notification away: its delete intent goes out, and notification and alarms are gone. */
    static void dismiss(Notification n, long id) throws Exception {
        // send() throws PendingIntent.CanceledException if the intent was cancelled, hence throws
        // Exception.
        n.deleteIntent.send();
        Host.idle();
        assertNull(notifications().getNotification((int) id));
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void dismissClearsAlarmWhetherAppRunsOrNot() throws Exception {
        ActivityController<apMemoApp> c = Host.start();
        apMemoApp app = c.get();
        // Three memos are made: first, id (the one with the alarm) and third.
        long first = memoId();
        Host.later();
        Host.click(app, R.id.tool_new);
        long id = memoId();
        alarmList(app, 0);
        Host.later();
        Host.click(app, R.id.tool_new);
        long third = memoId();
        // Two steps left go back from third to first, so the alarm memo is not the one shown.
        Host.click(app, R.id.tool_left);
        Host.click(app, R.id.tool_left);
        // Dismissed while the first memo is shown: the data stays on the memo shown
        dismiss(fire(id), id);
        // One step right reaches the alarm memo, which the dismissal cleared although another memo
        // was shown.
        Host.click(app, R.id.tool_right);
        assertEquals(id, memoId());
        assertEquals(0, apMemoApp.GetMemoView().GetCurrentMemo().GetAlarmTime());
        Host.click(app, R.id.tool_left);
        // Deleting the first memo must leave id and third in order and remove only first's PNG.
        Host.select(app, R.string.menu_delete);
        Host.answer(android.content.DialogInterface.BUTTON_POSITIVE);
        List<Memo> memos = apMemoApp.GetMemoView().GetMemoData().GetMemos();
        assertEquals(List.of(id, third), List.of(memos.get(0).GetId(), memos.get(1).GetId()));
        assertFalse(new File(Host.dataDir(), first + ".png").exists());
        assertTrue(new File(Host.dataDir(), id + ".png").exists() && new File(Host.dataDir(), third + ".png").exists());

        alarmList(app, 0);
        Notification n = fire(id);
        // This round dismisses with the app destroyed. The cleared alarm must then reach
        // apMemoData.xml on disk.
        c.pause().stop().destroy();
        Host.reset();
        dismiss(n, id);
        String data = Host.read("apMemoData.xml");
        assertTrue(data, data.contains("id=\"" + id + "\" type=\"0\" alarmTime=\"0\""));
    }

    @Test
    public void bootRestoresAlarmsRetryingUntilDataCanBeRead() throws Exception {
        File dir = Host.dataDir();
        long at = System.currentTimeMillis() + 3600000;
        // The boot broadcast comes before any data file exists, so nothing can be scheduled yet.
        Host.context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(Host.context().getPackageName()));
        Host.idle();
        assertEquals(0, alarms().getScheduledAlarms().size());
        // Memo 100 has an alarm one hour ahead, and memo 200 has alarmTime 0 and must not be
        // scheduled.
        Files.writeString(new File(dir, "apMemoData.xml").toPath(), "<apmemo><memos total=\"2\" current=\"0\">"
            + "<memo id=\"100\" type=\"0\" alarmTime=\"" + at + "\"/><memo id=\"200\" type=\"0\" alarmTime=\"0\"/></memos></apmemo>");
        // Ten seconds of main-looper time let a later retry read the file that now exists.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(at, alarms().getScheduledAlarms().get(0).triggerAtTime);
        // The restored alarm carries the same "alarm:<id>#<i>" data as one set in the app, here
        // with repeat index 0.
        assertEquals("alarm:100#0", shadowOf(alarms().getScheduledAlarms().get(0).operation).getSavedIntent().getDataString());
    }

    @Test
    public void settingsScreenListsPreferencesAndSmoothsDrawing() throws Exception {
        apMemoApp app = Host.start().get();
        Host.select(app, R.string.menu_settings);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The Settings activity is built from the intent the menu started.
        android.preference.PreferenceActivity settings = (android.preference.PreferenceActivity) Robolectric.buildActivity(Settings.class, intent).setup().get();
        for (String key : new String[] {"pref_draw_antialiased", "pref_reminder_sound", "pref_reminder_ringtone",
                "pref_reminder_vibra", "pref_reminder_light", "pref_reminder_repeat_number", "pref_reminder_repeat_interval"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        android.preference.CheckBoxPreference smooth = (android.preference.CheckBoxPreference) settings.findPreference("pref_draw_antialiased");
        // Smooth drawing starts unchecked, and one click stores true in the default preferences.
        assertFalse(smooth.isChecked());
        smooth.performClick(settings.getPreferenceScreen());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_draw_antialiased", false));
        // The stroke from (10,10) to (200,60) crosses row 35 near x = 10 + 190 × 25/50 = 105,
        // inside the 200 pixels read.
        Host.stroke(10, 10, 200, 60);
        int[] px = new int[200];
        Host.graph().GetBitmap().getPixels(px, 0, 200, 0, 35, 200, 1);
        boolean blended = false;
        // A pixel other than exactly 0xFF000000 or 0xFFF8FFA0 is a blended edge, which only
        // antialiasing produces.
        for (int p : px) blended |= p != 0xFF000000 && p != 0xFFF8FFA0;
        assertTrue(blended);
    }
}
