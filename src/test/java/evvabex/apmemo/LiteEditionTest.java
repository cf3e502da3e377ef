/*
 * Runs against the lite edition under LiteTestRunner to check what it leaves out and what it adds.
 * The lite menu has no paid items. The lite data file has no type or colour attributes. The More
 * item opens the lite info screen, whose buttons start a store or web intent and then close the
 * screen.
 */
package evvabex.apmemo;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The lite edition: its menu, its data file and its info screen. */
@RunWith(LiteTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiteEditionTest extends AppTest {
    @Test
    public void menuLeavesOutPaidItems() throws Exception {
        apMemoApp app = Host.start().get();
        // IsFullVersion reports false under the lite manifest, which decides the rest of these
        // checks.
        assertFalse(apMemoApp.IsFullVersion());
        Menu menu = Host.menu(app);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
        // The order counts: the list must match exactly, with no share, export, clear or memo-type
        // items.
        assertEquals(List.of("Insert", "Delete", "Settings", "About", "More"), titles);
    }

    @Test
    public void dataFileHasNoTypeOrColour() throws Exception {
        // Pausing saves the data file, so it can be read without destroying the activity.
        Host.start().pause();
        String data = Host.read("apMemoData.xml");
        assertTrue(data, data.contains("<memo id="));
        // Lite memos have no type or text colour, so neither attribute is written.
        assertFalse(data, data.contains("type="));
        assertFalse(data, data.contains("color="));
    }

    @Test
    public void moreOpensInfoScreenWithMarketAndWebsite() throws Exception {
        apMemoApp app = Host.start().get();
        Host.select(app, evvabex.apmemo.R.string.menu_more);
        Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals("evvabex.apmemolite.apMemoInfo", info.getComponent().getClassName());
        // The info activity must be declared in the lite manifest, or nothing resolves the intent.
        assertNotNull(app.getPackageManager().resolveActivity(info, 0));

        Activity screen = Robolectric.buildActivity(evvabex.apmemolite.apMemoInfo.class, info).setup().get();
        Host.click(screen, evvabex.apmemolite.R.id.get_apmemo);
        // The store button opens the app's store page with a market: URI and then finishes the
        // screen.
        assertEquals("market://details?id=evvabex.apmemo", shadowOf(screen).getNextStartedActivity().getDataString());
        assertTrue(screen.isFinishing());

        // With activity checking on, no store app resolves the intent; the screen must still
        // finish.
        shadowOf(app.getApplication()).checkActivities(true);
        screen = Robolectric.buildActivity(evvabex.apmemolite.apMemoInfo.class, info).setup().get();
        Host.click(screen, evvabex.apmemolite.R.id.get_apmemo);
        assertTrue(screen.isFinishing());

        shadowOf(app.getApplication()).checkActivities(false);
        screen = Robolectric.buildActivity(evvabex.apmemolite.apMemoInfo.class, info).setup().get();
        Host.click(screen, evvabex.apmemolite.R.id.visit_website);
        // The website button starts an ACTION_VIEW intent and then finishes the screen too.
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(screen.isFinishing());
    }
}
