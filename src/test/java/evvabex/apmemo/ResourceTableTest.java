/*
 * Reflects over every nested class of R, such as R.string, and checks that each int field's id
 * resolves to an entry of that type and that name.
 */
package evvabex.apmemo;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** Every field of evvabex.apmemo.R names the resource of that name and type in the full edition's table. */
@RunWith(RobolectricTestRunner.class)
public class ResourceTableTest {
    static void assertEveryFieldResolves() throws Exception {
        Resources res = Host.context().getResources();
        int count = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getDeclaredFields()) {
                // The fields are static, so getInt takes null.
                int id = field.getInt(null);
                assertEquals(field.getName(), type.getSimpleName(), res.getResourceTypeName(id));
                assertEquals(field.getName(), res.getResourceEntryName(id));
                count++;
            }
        }
        // The fixed total makes any added or removed resource fail until this count is changed.
        assertEquals(190, count);
    }

    @Test
    public void everyFieldNamesItsResource() throws Exception {
        assertEveryFieldResolves();
    }
}
