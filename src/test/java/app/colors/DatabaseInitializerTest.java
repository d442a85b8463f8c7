package app.colors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.database.Cursor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.store.DispenserListDatabase;
import app.store.LabelHistoryDatabase;
import app.store.LicenseDatabase;
import app.store.PrinterDatabase;
import app.store.ValuesDbHelper;

@RunWith(RobolectricTestRunner.class)
public class DatabaseInitializerTest {

    @Test
    public void startupSeedsEveryStoreOnce() {
        Context context = RuntimeEnvironment.getApplication();
        new DatabaseInitializer(context).initializeAll();
        new DatabaseInitializer(context).initializeAll();

        assertNotNull(new PrinterDatabase(context).getDefaultPrinter());
        assertEquals("1", new LicenseDatabase(context).getLicenseField("Printers"));
        assertEquals("Dispenser1", new DispenserListDatabase(context).getInternalIds().get(0));
        assertEquals(6, new LabelHistoryDatabase(context).getHistory().size());
        Cursor c = new ValuesDbHelper(context).getReadableDatabase()
                .rawQuery("select count(*) from dbValues where databaseTable='Products'", null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
    }
}
