/*
 * Tests the full edition's main screen and graphic memos by driving the app the way a user does,
 * through Host and the real views. Each test starts from the static state that AppTest resets.
 * Host.later is called before each new memo so its id differs from the last one. Pixels are read
 * from the graphic view's bitmap through Bitmap1 to check drawing, erasing and clearing. Restarts
 * are done by destroying the activity, resetting, and starting again. This checks what was saved
 * to the data folder, not what was still held in memory.
 */
package evvabex.apmemo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and graphic memos, full edition, driven through the real buttons, keys, menu and dialogs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest extends AppTest {
    private static void key(apMemoApp a, int code) {
        // Only the key-down event is sent; that alone has to trigger the action.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        Host.idle();
    }

    private static String page(apMemoApp a) {
        return Host.text(a, R.id.OverlayPage);
    }

    @Test
    public void noSdCardShowsAlertAndOkCloses() throws Exception {
        // A plain file where the card should be: no folder can be made in it
        ShadowEnvironment.setExternalStorageDirectory(File.createTempFile("sdcard", "").toPath());
        apMemoApp app = Host.start().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_no_sdcard), shadowOf(alert).getMessage());
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.isFinishing());
        // The failed start must not write a .nomedia file in the working folder either.
        assertFalse(new File(".nomedia").exists());
    }

    // (No "Lite" in this test's name: it is part of the storage path, and GetDataDir looks for it there.)
    @Test
    public void fullEditionTakesOverFreeEditionFolder() throws Exception {
        File lite = new File(android.os.Environment.getExternalStorageDirectory(), "apMemoLite");
        lite.mkdirs();
        // A lite data file with two memos is placed in the lite folder before the first start.
        java.nio.file.Files.writeString(new File(lite, "apMemoData.xml").toPath(),
            "<apmemo><options penSize=\"2\" penColor=\"0\" background=\"-1\"/><memos total=\"2\" current=\"1\">"
            + "<memo id=\"100\" alarmTime=\"0\" background=\"-1\"/><memo id=\"200\" alarmTime=\"0\" background=\"-1\"/></memos></apmemo>");
        apMemoApp app = Host.start().get();
        // The full edition moves the lite folder's data into its own folder, apMemo, leaving no
        // lite folder behind.
        assertFalse(lite.exists());
        assertEquals("apMemo", Host.dataDir().getName());
        // Both memos arrive, so the page count is 2.
        assertEquals("2/2", page(app));
    }

    @Test
    public void drawingIsSavedAndShownAfterRestart() throws Exception {
        ActivityController<apMemoApp> c = Host.start();
        Host.later();
        Host.click(c.get(), R.id.tool_new);
        Host.click(c.get(), R.id.tool_pen);
        // Position 5 is red among the pen colours.
        Host.pick(5);   // red
        Host.stroke(20, 50, 120, 50);
        // Equal start and end points are a tap, which must still leave a dot.
        Host.stroke(60, 150, 60, 150);
        assertEquals(Color.RED, new Bitmap1().at(70, 50));
        assertEquals(Color.RED, new Bitmap1().at(60, 150));
        // (70,100) lies between the line at y 50 and the dot at y 150, so it must keep the
        // background colour.
        assertNotEquals(Color.RED, new Bitmap1().at(70, 100));
        c.pause().stop().destroy();
        long id = apMemoApp.GetMemoView().GetCurrentMemo().GetId();
        assertTrue(new File(Host.dataDir(), id + ".png").exists());
        assertTrue(new File(Host.dataDir(), "apMemoData.xml").exists());

        Host.reset();
        apMemoApp app = Host.start().get();
        assertEquals("2/2", page(app));
        assertEquals(id, apMemoApp.GetMemoView().GetCurrentMemo().GetId());
        // The pen colour is restored from the saved options, not only the drawing.
        assertEquals(5, apMemoApp.GetMemoView().GetMemoOptions().PenColor);
        assertEquals(Color.RED, new Bitmap1().at(70, 50));
        assertEquals(Color.RED, new Bitmap1().at(60, 150));

        // A tap below the drawing draws nothing, not a line from the corner.
        Host.stroke(60, 150, 60, 150);
        int below = Host.graph().GetBitmap().getHeight() + 10;
        Host.stroke(10, below, 10, below);
        // (30,75) is the midpoint between (0,0) and the last tap at (60,150), so it would be red
        // if the tap below the bitmap drew a line from the corner.
        assertNotEquals(Color.RED, new Bitmap1().at(30, 75));
    }

    /** Reads the memo's drawing. */
    static class Bitmap1 {
        /**
         * Takes the graphic view's bitmap when it is built, so each new Bitmap1 reads the memo as
         * it is shown at that moment.
         */
        android.graphics.Bitmap b = Host.graph().GetBitmap();
        int at(int x, int y) { return b.getPixel(x, y); }
    }

    @Test
    public void rotationKeepsMemosWithoutReload() throws Exception {
        ActivityController<apMemoApp> c = Host.start();
        Host.later();
        Host.click(c.get(), R.id.tool_new);
        MemoData data = apMemoApp.GetMemoView().GetMemoData();
        c.recreate();
        Host.idle();
        // After recreate, the same MemoData object is still in use, so the memos were kept in
        // memory rather than reloaded.
        assertSame(data, apMemoApp.GetMemoView().GetMemoData());
        // apMemoApp.Get is used here because recreate replaced the activity instance.
        assertEquals("2/2", page(apMemoApp.Get()));
    }

    @Test
    public void newInsertAndDeleteMemos() throws Exception {
        apMemoApp app = Host.start().get();
        long first = apMemoApp.GetMemoView().GetCurrentMemo().GetId();
        Host.later();
        Host.click(app, R.id.tool_new);
        assertEquals("2/2", page(app));
        Host.later();
        Host.select(app, R.string.menu_insert);
        // Insert puts the new memo at the current place and moves the old second memo to 3, so the
        // page reads 2/3.
        assertEquals("2/3", page(app));
        long inserted = apMemoApp.GetMemoView().GetCurrentMemo().GetId();
        // The stroke gives the inserted memo a PNG file, whose removal is checked after the
        // delete.
        Host.stroke(10, 10, 90, 90);
        Host.click(app, R.id.tool_delete);
        Host.answer(DialogInterface.BUTTON_NEGATIVE);
        // Answering No in the delete dialog leaves everything as it was.
        assertEquals("2/3", page(app));
        Host.select(app, R.string.menu_delete);
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, apMemoApp.GetMemoView().GetMemoData().GetTotal());
        assertFalse(new File(Host.dataDir(), inserted + ".png").exists());

        Host.click(app, R.id.tool_left);
        assertEquals(first, apMemoApp.GetMemoView().GetCurrentMemo().GetId());
        Host.click(app, R.id.tool_delete);
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        Host.click(app, R.id.tool_delete);
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1/1", page(app));
        // Deleting the last remaining memo puts a new one in its place, so the page count never
        // drops to 0.
        assertNotEquals(first, apMemoApp.GetMemoView().GetCurrentMemo().GetId());
    }

    @Test
    public void arrowsAndDpadMoveAndHideAtEnds() throws Exception {
        apMemoApp app = Host.start().get();
        Host.later();
        Host.click(app, R.id.tool_new);
        Host.later();
        Host.click(app, R.id.tool_new);
        // At the last memo the right arrow is hidden, and at the first the left arrow.
        assertEquals(View.INVISIBLE, app.findViewById(R.id.tool_right).getVisibility());
        Host.click(app, R.id.tool_left);
        assertEquals("2/3", page(app));
        key(app, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("1/3", page(app));
        assertEquals(View.INVISIBLE, app.findViewById(R.id.tool_left).getVisibility());
        assertEquals(View.VISIBLE, app.findViewById(R.id.tool_right).getVisibility());
        key(app, KeyEvent.KEYCODE_DPAD_DOWN);
        // DPAD_DOWN and then one right tap take 1/3 to 3/3, so the down key also moves one memo
        // forward.
        Host.click(app, R.id.tool_right);
        assertEquals("3/3", page(app));
    }

    @Test
    public void penDialogColoursSizesAndEraser() throws Exception {
        apMemoApp app = Host.start().get();
        Host.click(app, R.id.tool_pen);
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        // Graphic memos get all 24 cells: 16 colours followed by 8 sizes.
        assertEquals(24, grid.getAdapter().getCount());
        Host.pick(5);   // red
        // The pen button's icon follows the chosen colour: colour 5 shows tool_pen05.
        assertEquals(R.drawable.tool_pen05, shadowOf(((android.widget.ImageButton) app.findViewById(R.id.tool_pen)).getDrawable()).getCreatedFromResId());
        Host.click(app, R.id.tool_pen);
        // Position 23 is the last size cell (16 + 7), size 8.
        Host.pick(23);  // size 8
        Host.stroke(20, 50, 120, 50);
        assertEquals(Color.RED, new Bitmap1().at(70, 50));
        // A pixel 6 rows below the stroke's centre line is still red, so size 8 draws a wide line.
        assertEquals(Color.RED, new Bitmap1().at(70, 56));

        Host.click(app, R.id.tool_eraser);
        assertTrue(apMemoApp.GetMemoView().IsEraserEnabled());
        assertTrue(contains(app.findViewById(R.id.tool_eraser).getDrawableState(), android.R.attr.state_pressed));
        Host.stroke(20, 50, 120, 50);
        // The eraser paints with the memo's background colour, which erases the red line.
        assertEquals(apMemoApp.GetMemoView().GetCurrentMemo().GetBackground(), new Bitmap1().at(70, 50));
        Host.click(app, R.id.tool_pen);
        // Choosing the pen button turns the eraser off and clears its pressed look.
        assertFalse(apMemoApp.GetMemoView().IsEraserEnabled());
        assertFalse(contains(app.findViewById(R.id.tool_eraser).getDrawableState(), android.R.attr.state_pressed));
    }

    static boolean contains(int[] states, int state) {
        for (int s : states) if (s == state) return true;
        return false;
    }

    @Test
    public void thumbnailsJumpToMemo() throws Exception {
        apMemoApp app = Host.start().get();
        Host.later();
        Host.click(app, R.id.tool_new);
        Host.click(app, R.id.tool_thumbs);
        // The thumbnails grid has one cell per memo.
        assertEquals(2, ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview)).getAdapter().getCount());
        Host.pick(0);
        assertEquals("1/2", page(app));
        key(app, KeyEvent.KEYCODE_DPAD_CENTER);
        // DPAD_CENTER opens the thumbnails dialog again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Host.pick(1);
        assertEquals("2/2", page(app));
    }

    @Test
    public void clearWithColourRecoloursOverlays() throws Exception {
        apMemoApp app = Host.start().get();
        Host.stroke(20, 50, 120, 50);
        Host.select(app, R.string.menu_clear);
        // The clear dialog offers only the 16 colours.
        assertEquals(16, ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview)).getAdapter().getCount());
        Host.pick(0);   // black
        // Clearing wipes the drawing, so the old stroke's pixel now shows the new black
        // background.
        assertEquals(Color.BLACK, new Bitmap1().at(70, 50));
        assertEquals(Color.BLACK, apMemoApp.GetMemoView().GetCurrentMemo().GetBackground());
        // On a black background the page overlay is drawn in mid-grey.
        assertEquals(Color.rgb(128, 128, 128), ((android.widget.TextView) app.findViewById(R.id.OverlayPage)).getCurrentTextColor());
    }

    @Test
    public void addIntentOpensNewMemoOnceAndOpenIntentOpensMemo() throws Exception {
        ActivityController<apMemoApp> c = Host.start();
        long first = apMemoApp.GetMemoView().GetCurrentMemo().GetId();
        c.pause().stop().destroy();
        Host.reset();
        Host.later();
        // The add action makes a new memo on top of the one saved by the first run.
        c = Host.start(Host.launchIntent(apMemoApp.ACTION_MEMO_ADD, null));
        assertEquals("2/2", page(c.get()));
        c.recreate();
        Host.idle();
        // Recreating the activity keeps the same intent, yet no second memo is added.
        assertEquals("2/2", page(apMemoApp.Get()));

        Host.stroke(20, 50, 120, 50);   // not saved yet when the open intent comes
        // Opening memo:first switches to the first memo and saves the unsaved stroke on the way.
        c.get().onNewIntent(Host.launchIntent(apMemoApp.ACTION_MEMO_OPEN, "memo:" + first));
        assertEquals("1/2", page(apMemoApp.Get()));
        Host.click(apMemoApp.Get(), R.id.tool_right);
        // The stroke is still there on returning, drawn in the default black pen.
        assertEquals(Color.BLACK, new Bitmap1().at(70, 50));
    }

    @Test
    public void aboutShowsNameVersionAndWebsiteButton() throws Exception {
        apMemoApp app = Host.start().get();
        Host.select(app, R.string.menu_about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("apMemo", shadowOf(about).getTitle());
        // The message starts with the version from the manifest.
        assertTrue(shadowOf(about).getMessage().toString().startsWith("Version 1.6"));
        assertEquals(app.getString(R.string.dialog_website_button), about.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        // The website button starts an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }
}
