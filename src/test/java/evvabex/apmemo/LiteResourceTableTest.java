/*
 * Runs the shared resource-table check under LiteTestRunner, so R's fields are checked against the
 * lite edition's resources.
 */
package evvabex.apmemo;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Every field of evvabex.apmemo.R names the resource of that name and type in the lite edition's table. */
@RunWith(LiteTestRunner.class)
public class LiteResourceTableTest {
    @Test
    public void everyFieldNamesItsResource() throws Exception {
        ResourceTableTest.assertEveryFieldResolves();
    }
}
