/*
 * Makes memos through the app, then drives the widget provider and its configure and view
 * activities through Robolectric's ShadowAppWidgetManager. twoMemos saves a drawn memo and a text
 * memo by destroying the activity. addWidget creates a widget and picks one of those memos in the
 * configure grid. Tests then read the views the shadow inflated for each widget id, or open
 * apMemoWidgetView with a "widget:<id>" data string.
 */
package evvabex.apmemo;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget: configure, draw, update and open, through the manifest's provider and activities. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest extends AppTest {
    ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        // Set afresh before each test.
        widgets = shadowOf(AppWidgetManager.getInstance(Host.context()));
    }

    /** Two memos, a drawn one and a text one "Milk", saved by leaving the app. */
    static long[] twoMemos() throws Exception {
        ActivityController<apMemoApp> c = Host.start();
        long drawn = apMemoApp.GetMemoView().GetCurrentMemo().GetId();
        // The drawn memo gets one horizontal stroke at y = 50, from x = 20 to x = 120.
        Host.stroke(20, 50, 120, 50);
        Host.later();
        Host.click(c.get(), R.id.tool_new);
        Host.select(c.get(), R.string.menu_memo_text);
        FullEditionTest.editor().setText("Milk");
        long text = apMemoApp.GetMemoView().GetCurrentMemo().GetId();
        c.pause().stop().destroy();
        return new long[] {drawn, text};
    }

    /** Adds a widget and picks memo POS in its configure screen. */
    int addWidget(int pos) {
        // createWidget returns a new widget id bound to apMemoWidget with the widget layout.
        int id = widgets.createWidget(apMemoWidget.class, R.layout.widget);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity screen = Robolectric.buildActivity(apMemoWidgetConfigure.class, configure).setup().get();
        android.widget.GridView grid = (android.widget.GridView) screen.findViewById(R.id.gridview);
        // Exactly two memos must exist, so addWidget needs twoMemos to have run first.
        assertEquals(2, grid.getAdapter().getCount());
        // The position and row id are both pos, so item 0 is the drawn memo and item 1 the text
        // memo.
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        // Configuration ends with RESULT_OK and returns the widget id, which AppWidgetManager
        // needs in order to keep the widget.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        return id;
    }

    @Test
    public void configurePicksMemoAndDrawsWidget() throws Exception {
        twoMemos();
        int id = addWidget(0);
        Bitmap thumb = ((BitmapDrawable) ((ImageView) widgets.getViewFor(id).findViewById(R.id.memoThumb)).getDrawable()).getBitmap();
        // The thumbnail is a quarter of the memo's 320-pixel width, 80 pixels.
        assertEquals(320 / 4, thumb.getWidth());
        int text = addWidget(1);
        TextView view = (TextView) widgets.getViewFor(text).findViewById(R.id.memoText);
        assertEquals("Milk", view.getText().toString());
        // Text is drawn opaque black.
        assertEquals(0xFF000000, view.getCurrentTextColor());

        // Widget id 99 was never created. Backing out of its configure screen must cancel.
        Intent configure = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 99);
        ActivityController<apMemoWidgetConfigure> back = Robolectric.buildActivity(apMemoWidgetConfigure.class, configure).setup();
        back.get().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back.get()).getResultCode());
    }

    @Test
    public void configureWithNoMemosOpensTheApp() throws Exception {
        // No memos were made, so the configure screen has nothing to list. It starts the app and
        // finishes.
        Intent configure = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5);
        Activity screen = Robolectric.buildActivity(apMemoWidgetConfigure.class, configure).setup().get();
        Intent start = shadowOf(screen).getNextStartedActivity();
        assertEquals("evvabex.apmemo.apMemo", start.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingTheAppRedrawsWidgetsAndUnpickedOnesAreDropped() throws Exception {
        twoMemos();
        int id = addWidget(1);
        // This widget is created but never configured.
        int unpicked = widgets.createWidget(apMemoWidget.class, R.layout.widget);
        ActivityController<apMemoApp> c = Host.start();
        Host.click(c.get(), R.id.tool_thumbs);
        // Picks the text memo, item 1, from the thumbnail view.
        Host.pick(1);
        FullEditionTest.editor().setText("Eggs");
        // pause alone is enough to redraw the configured widget with the new text.
        c.pause();
        assertEquals("Eggs", ((TextView) widgets.getViewFor(id).findViewById(R.id.memoText)).getText().toString());
        // The widget that was never configured shows no thumbnail.
        assertNull(((ImageView) widgets.getViewFor(unpicked).findViewById(R.id.memoThumb)).getDrawable());
    }

    @Test
    public void updateRetriesUntilMemoCanBeRead() throws Exception {
        long[] memos = twoMemos();
        int id = addWidget(0);
        File png = new File(Host.dataDir(), memos[0] + ".png");
        File away = new File(Host.dataDir(), "away");
        // With its PNG moved away, the drawn memo cannot be read when the update arrives.
        assertTrue(png.renameTo(away));
        // The shadow inflates the views anew on each update, so a drawable from an earlier draw
        // cannot hide a failed one.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        Host.context().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .setClass(Host.context(), apMemoWidget.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        Host.idle();
        assertNull(((ImageView) widgets.getViewFor(id).findViewById(R.id.memoThumb)).getDrawable());
        assertTrue(away.renameTo(png));
        // Ten seconds of main-looper time let a retry find the restored PNG and draw it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNotNull(((ImageView) widgets.getViewFor(id).findViewById(R.id.memoThumb)).getDrawable());
    }

    @Test
    public void tappingWidgetOpensMemoView() throws Exception {
        long[] memos = twoMemos();
        int id = addWidget(0);
        // Clicking the thumbnail fires the widget's pending intent, which starts an activity from
        // the application with data "widget:<id>".
        widgets.getViewFor(id).findViewById(R.id.memoThumb).performClick();
        Intent open = shadowOf((android.app.Application) Host.context()).getNextStartedActivity();
        assertEquals("widget:" + id, open.getDataString());
        ActivityController<apMemoWidgetView> c = Robolectric.buildActivity(apMemoWidgetView.class, open).setup();
        ImageView image = (ImageView) c.get().findViewById(R.id.memoView);
        // The view activity shows the memo at its full 320-pixel width, not the 80-pixel
        // thumbnail.
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        image.performClick();
        assertTrue(c.get().isFinishing());

        c = Robolectric.buildActivity(apMemoWidgetView.class, open).setup();
        // A long click reopens configuration for the same widget id, so another memo can be
        // picked.
        c.get().findViewById(R.id.memoView).performLongClick();
        Intent select = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(apMemoWidgetConfigure.class.getName(), select.getComponent().getClassName());
        assertEquals(id, select.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        c = Robolectric.buildActivity(apMemoWidgetView.class, open).setup();
        Host.select(c.get(), R.string.menu_about);
        assertEquals("apMemo", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        Host.select(c.get(), R.string.menu_launch);
        Intent launch = shadowOf(c.get()).getNextStartedActivity();
        assertEquals("evvabex.apmemo.apMemo", launch.getComponent().getClassName());
        // Launch opens the app on the widget's memo as "memo:<id>" and finishes the view.
        assertEquals("memo:" + memos[0], launch.getDataString());
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void textWidgetViewShowsText() throws Exception {
        twoMemos();
        int id = addWidget(1);
        // The intent is built by hand with the same "widget:<id>" form the widget click sends.
        Intent open = new Intent(Host.context(), apMemoWidgetView.class).setData(android.net.Uri.parse("widget:" + id));
        Activity view = Robolectric.buildActivity(apMemoWidgetView.class, open).setup().get();
        assertEquals("Milk", ((TextView) view.findViewById(R.id.memoView)).getText().toString());
        // A click on the outer view also finishes the activity.
        view.findViewById(R.id.mainView).performClick();
        assertTrue(view.isFinishing());
    }
}
