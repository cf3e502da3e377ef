/*
 * Drives the full edition through Host to check text memos, share and export. The checks cover
 * switching a memo between graphic and text, with the menu item following along. They also cover
 * saving a text memo's text, colour and background across restarts, sending a PNG or plain text
 * through a chooser, and copying the memo file to a path typed by the user.
 */
package evvabex.apmemo;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Text memos, share and export: the full edition's own jobs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullEditionTest extends AppTest {
    /**
     * Menu.FIRST + 6 is the memo-type item's id; the test finds it by id because its title changes
     * with the type.
     */
    static final int TYPE_ITEM = android.view.Menu.FIRST + 6;   // apMemoApp's MENU_MEMO_TYPE

    static EditText editor() {
        // The memo view's first child is the view for the current memo type: the text editor for
        // type 1, the graphic view for type 0.
        return (EditText) apMemoApp.GetMemoView().getChildAt(0);
    }

    @Test
    public void memoTypeTogglesAndMenuFollows() throws Exception {
        apMemoApp app = Host.start().get();
        RoboMenu menu = Host.menu(app);
        Host.select(app, R.string.menu_memo_text);
        assertEquals(1, apMemoApp.GetMemoView().GetCurrentMemoType());
        assertTrue(apMemoApp.GetMemoView().getChildAt(0) instanceof MemoViewText.LinedEditText);
        // With a text memo showing, the item offers the other type, so its title and icon switch
        // to the graphic entries.
        assertEquals(app.getString(R.string.menu_memo_graphic), menu.findItem(TYPE_ITEM).getTitle());
        assertEquals(R.drawable.menu_memo_graphic, shadowOf(menu.findItem(TYPE_ITEM).getIcon()).getCreatedFromResId());
        Host.select(app, R.string.menu_memo_graphic);
        assertEquals(0, apMemoApp.GetMemoView().GetCurrentMemoType());
        assertTrue(apMemoApp.GetMemoView().getChildAt(0) instanceof MemoViewGraph);
    }

    @Test
    public void textMemoIsSavedAndShownAfterRestart() throws Exception {
        ActivityController<apMemoApp> c = Host.start();
        apMemoApp app = c.get();
        Host.select(app, R.string.menu_memo_text);
        Host.click(app, R.id.tool_pen);
        // For a text memo the pen dialog shows only the 16 colours, because pen sizes don't apply
        // to text.
        assertEquals(16, ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview)).getAdapter().getCount());
        Host.pick(13);  // blue
        assertEquals(0xFF0000FF, editor().getCurrentTextColor());
        editor().setText("Buy milk");
        // Moves the clock on so the memo made by tool_new gets an id of its own.
        Host.later();
        Host.click(app, R.id.tool_new);
        // A new memo takes the type of the memo that was showing.
        assertEquals(1, apMemoApp.GetMemoView().GetCurrentMemoType());
        Host.click(app, R.id.tool_left);
        long id = apMemoApp.GetMemoView().GetCurrentMemo().GetId();
        // Destroying the activity saves the memo, so its files can be read straight after.
        c.pause().stop().destroy();
        assertEquals("Buy milk", Host.read(id + ".txt"));
        String data = Host.read("apMemoData.xml");
        // The data file records type 1 and colour index 13 for this memo, which is what lets the
        // restart restore the text colour.
        assertTrue(data, data.contains("id=\"" + id + "\" type=\"1\" alarmTime=\"0\" color=\"13\""));

        Host.reset();
        c = Host.start();
        assertEquals(id, apMemoApp.GetMemoView().GetCurrentMemo().GetId());
        assertEquals("Buy milk", editor().getText().toString());
        assertEquals(0xFF0000FF, editor().getCurrentTextColor());

        // Clear to cyan: the emptied memo is saved too
        Host.select(c.get(), R.string.menu_clear);
        Host.pick(14);
        c.pause().stop().destroy();
        // The cleared text is written as an empty file, because Clear marks the memo as changed.
        assertEquals("", Host.read(id + ".txt"));
        Host.reset();
        Host.start();
        assertEquals("", editor().getText().toString());
        assertEquals(0xFF00FFFF, apMemoApp.GetMemoView().GetCurrentMemo().GetBackground());
    }

    @Test
    public void shareOffersImageCopyOrText() throws Exception {
        apMemoApp app = Host.start().get();
        Host.stroke(20, 50, 120, 50);
        Host.select(app, R.string.menu_share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        File shared = new File(Host.dataDir(), "apMemoShared.png");
        assertEquals(Uri.fromFile(shared), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // A graphic memo is shared as a PNG copy in the data folder, and the copy must not be
        // empty.
        assertTrue(shared.length() > 0);

        Host.select(app, R.string.menu_memo_text);
        editor().setText("Call Anna");
        Host.select(app, R.string.menu_share);
        send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // A text memo is shared as its text in EXTRA_TEXT, not as a file.
        assertEquals("Call Anna", send.getStringExtra(Intent.EXTRA_TEXT));

        // With activity checking on, no activity answers the share intent, so a toast reports the
        // error instead.
        shadowOf(app.getApplication()).checkActivities(true);
        Host.select(app, R.string.menu_share);
        assertEquals(app.getString(R.string.dialog_share_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportCopiesMemoToTypedPath() throws Exception {
        apMemoApp app = Host.start().get();
        Host.stroke(20, 50, 120, 50);
        Host.select(app, R.string.menu_export);
        EditText name = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.filename_edit);
        String proposed = name.getText().toString();
        // The suggested name sits in external storage and has eight digits, a dash and six digits
        // before .png.
        assertTrue(proposed, proposed.matches(android.os.Environment.getExternalStorageDirectory() + "/apMemo-\\d{8}-\\d{6}\\.png"));
        File target = new File(android.os.Environment.getExternalStorageDirectory(), "mine.png");
        name.setText(target.getPath());
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        File memo = new File(Host.dataDir(), apMemoApp.GetMemoView().GetCurrentMemo().GetFileName());
        // After OK, the typed path holds a byte-for-byte copy of the memo's own file.
        assertArrayEquals(Files.readAllBytes(memo.toPath()), Files.readAllBytes(target.toPath()));
    }
}
