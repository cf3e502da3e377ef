/*
 * Under LiteTestRunner, the same start must yield the lite activity class and a data directory
 * named apMemoLite.
 */
package evvabex.apmemo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;

/** The lite edition's start: README's start command runs this. */
@RunWith(LiteTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLiteTest {
    @Test
    public void startsOnFirstMemo() throws Exception {
        apMemoApp app = Host.startAndShow("apmemolite-start");
        assertEquals("evvabex.apmemolite.apMemo", app.getClass().getName());
        assertEquals("apMemoLite", Host.dataDir().getName());
    }
}
