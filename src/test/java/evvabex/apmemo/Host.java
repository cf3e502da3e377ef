/*
 * Starts the app in Robolectric, drives it like a user, and reads back what it shows and saves.
 * reset clears the app's static fields so that each start behaves like a fresh process. start then
 * builds the activity named by the launch intent and runs the main looper until it is idle. The
 * click, select, pick and answer helpers each act on the latest view or dialog and then idle as
 * well. That lets the test assert right after the call. menu keeps one options menu per activity,
 * as the framework does.
 */
package evvabex.apmemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Starts an edition as the home screen does, and reads what its main screen shows. */
public class Host {

    /** The app keeps its state in static fields; each test is a fresh process. */
    public static void reset() throws Exception {
        // Each name must match a declared static field, or getDeclaredField throws
        // NoSuchFieldException and the test fails before it starts.
        for (String name : new String[] {"mThis", "mView", "mOverlayDate", "mOverlayPage", "mOverlayAlarm", "mDataDir"}) {
            setStatic(apMemoApp.class, name, null);
        }
        setStatic(apMemoApp.class, "mSDCardAlertShown", false);
        // The wake-lock holder and its counter are reset too, so a lock left by one test doesn't
        // count in the next.
        setStatic(AlarmWakeLock.class, "mWakeLock", null);
        setStatic(AlarmWakeLock.class, "mLockCounter", 0);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The MAIN/LAUNCHER intent of this edition's manifest, with the action and data given (if any). */
    public static Intent launchIntent(String action, String data) {
        // Using the manifest's launch activity means the same helper starts whichever edition the
        // runner loaded.
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        if (action != null) intent.setAction(action);
        if (data != null) intent.setData(android.net.Uri.parse(data));
        return intent;
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<apMemoApp> start(Intent intent) throws Exception {
        // The activity class comes from the intent's component, so a subclass such as apMemo is
        // built, not apMemoApp itself.
        Class<? extends apMemoApp> start = (Class<? extends apMemoApp>) Class.forName(intent.getComponent().getClassName());
        ActivityController<apMemoApp> controller = (ActivityController<apMemoApp>) Robolectric.buildActivity(start, intent).setup();
        // setup runs the activity up to resumed; idling then runs the tasks it posted, so the
        // screen is complete when start returns.
        idle();
        return controller;
    }

    public static ActivityController<apMemoApp> start() throws Exception {
        return start(launchIntent(null, null));
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    public static File dataDir() {
        return new File(apMemoApp.GetDataDir(context()));
    }

    /** The text of file NAME in the data folder. */
    public static String read(String name) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(new File(dataDir(), name).toPath()));
    }

    /** Lets the clock move on, so that the next memo gets an id of its own. */
    public static void later() {
        // Only the Robolectric clock moves; the test doesn't wait in real time.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(5));
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** What the main screen shows: the three overlays, the memo count and the data folder's files. */
    public static String describe(apMemoApp a) {
        String[] files = dataDir().list();
        Arrays.sort(files);
        return "created: " + text(a, R.id.OverlayDate) + "\npage: " + text(a, R.id.OverlayPage)
            + "\nalarm: " + text(a, R.id.OverlayAlarm) + "\nmemos: " + apMemoApp.GetMemoView().GetMemoData().GetTotal()
            + "\ndata folder " + dataDir() + ": " + Arrays.toString(files);
    }

    /**
     * The activity the cached menu belongs to; a different activity gets a new menu.
     */
    private static Activity menuOwner;
    private static RoboMenu menu;

    /** The options menu as the framework keeps it: created once per activity, prepared at each opening. */
    public static RoboMenu menu(Activity a) {
        if (a != menuOwner) {
            menuOwner = a;
            menu = new RoboMenu(a);
            // onCreateOptionsMenu runs once per activity, and onPrepareOptionsMenu on every call,
            // so titles that depend on state are up to date.
            a.onCreateOptionsMenu(menu);
        }
        a.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Opens the options menu and selects the item with this title. */
    public static void select(Activity a, int title) {
        RoboMenu menu = menu(a);
        for (int i = 0; i < menu.size(); i++) {
            // Items are matched by their shown title, so an item whose title changes with state is
            // found under its current title.
            if (menu.getItem(i).getTitle().equals(a.getString(title))) {
                a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
                idle();
                return;
            }
        }
        // Fails the test when no item has that title, for example a paid item in the lite edition.
        throw new AssertionError("no menu item " + a.getString(title));
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Taps item POS of the grid in the latest dialog. */
    public static void pick(int pos) {
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        // The cell comes from the adapter, and the id passed is the position, as in
        // PenColorGridAdapter.getItemId.
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        idle();
    }

    /** Presses button WHICH (DialogInterface.BUTTON_*) of the latest alert dialog. */
    public static void answer(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    public static MemoViewGraph graph() {
        return (MemoViewGraph) apMemoApp.GetMemoView().getChildAt(0);
    }

    /** A finger stroke from (x0,y0) to (x1,y1) on the memo; a tap when both points are the same. */
    public static void stroke(float x0, float y0, float x1, float y1) {
        View v = apMemoApp.GetMemoView().getChildAt(0);
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            // The ten moves split the way into equal steps: from x 20 to 120, move i lands at 20 +
            // 10 × i, so 30, 40 and so on up to 120.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        // Each event is timed one tick after the last, starting from the same down time t.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The start command: starts the edition, prints its main screen and saves it as target/NAME.png. */
    public static apMemoApp startAndShow(String name) throws Exception {
        reset();
        apMemoApp app = start().get();
        System.out.println(describe(app));
        System.out.println("screen: " + screenshot(app, name));
        // A freshly reset start must show exactly one memo, shown as page 1/1.
        org.junit.Assert.assertEquals("1/1", text(app, R.id.OverlayPage));
        return app;
    }

    /** Draws the activity's window into a PNG under target/. */
    public static File screenshot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        // The window must already be laid out, since a bitmap with zero width or height cannot be
        // created.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file goes under target relative to the working folder, and that folder must exist
        // for the stream to open.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
