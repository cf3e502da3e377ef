/*
 * Points Robolectric at the lite edition's manifest and resources by supplying its own
 * build-system properties in place of the default ones.
 */
package evvabex.apmemo;

import java.io.InputStream;
import java.util.Properties;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/** Runs a test class against the lite edition's manifest and resource table. */
public class LiteTestRunner extends RobolectricTestRunner {
    public LiteTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        Properties properties = new Properties();
        try (InputStream in = LiteTestRunner.class.getClassLoader().getResourceAsStream("lite_test_config.properties")) {
            // The file is read from the test classpath. If it is missing, getResourceAsStream
            // returns null and load throws, which is rethrown here so the runner fails at once.
            properties.load(in);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return properties;
    }
}
