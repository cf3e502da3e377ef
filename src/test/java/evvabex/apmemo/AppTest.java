/*
 * Base of the app tests: resets the app's static state before each test.
 */
package evvabex.apmemo;

import org.junit.Before;

/** Each test starts the app as a fresh process would. */
public abstract class AppTest {
    @Before
    public void resetApp() throws Exception {
        Host.reset();
    }
}
