/*
 * Starts the full edition through Host.startAndShow and checks the activity's class and that a
 * .nomedia file exists in the data directory.
 */
package evvabex.apmemo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;

/** The full edition's start: README's start command runs this. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartFullTest {
    @Test
    public void startsOnFirstMemo() throws Exception {
        apMemoApp app = Host.startAndShow("apmemo-start");
        assertEquals("evvabex.apmemo.apMemo", app.getClass().getName());
        assertTrue(new java.io.File(Host.dataDir(), ".nomedia").exists());
    }
}
