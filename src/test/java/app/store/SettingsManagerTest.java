package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {

    @Test
    public void termsAreAcceptedOnlyAfterAcceptTerms() {
        SettingsManager settings = new SettingsManager(RuntimeEnvironment.getApplication());
        settings.initialize();
        assertFalse(settings.areTermsAccepted());
        settings.acceptTerms();
        assertTrue(settings.areTermsAccepted());
    }

    @Test
    public void failedUpdateFallsBackToAnInsertInColumnOrder() {
        AppConfigHelper helper = new AppConfigHelper(RuntimeEnvironment.getApplication());
        helper.insertDefaults();
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("CREATE TRIGGER noUpdate BEFORE UPDATE ON appConfigNew BEGIN SELECT RAISE(ABORT, 'locked'); END");
        helper.updateValue("termsAccepted", "Yes2001");
        Cursor c = helper.getReadableDatabase().rawQuery(
                "select count(*) from appConfigNew where dbKey=? and dbValue=?", new String[]{"termsAccepted", "Yes2001"});
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
    }
}
