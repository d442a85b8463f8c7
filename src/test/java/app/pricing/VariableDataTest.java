package app.pricing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.model.ItemBase;
import app.model.PaddedValue;
import app.model.Project;
import app.store.ProductDbHelper;

@RunWith(RobolectricTestRunner.class)
public class VariableDataTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private static final String RECORD =
            "[CNT]|00000000000000|99999999999999|+|00000000000001|00000000000001|00000000000042|N|0|4|N|";

    private Project projectWithText(String name, String text) {
        Project project = new Project(null);
        project.addMarker(new ItemBase(name, name, name, "Direct Value", "-", text, "0", "5", "5",
                "Default", "Normal", "4", "2", "YES", "NO", "SAVED", "#000000"));
        return project;
    }

    @Test
    public void expiryDateIsTodayShiftedByTheOffset() {
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_MONTH, 7);
        String value = new FieldResolver(context, null, "Expiry Date", "[DTO]|YYMMDD|Day|7|", "170607", null, "0").getValue();
        assertEquals(new SimpleDateFormat("yyMMdd", Locale.US).format(expected.getTime()), value);
    }

    @Test
    public void databaseFieldIsLookedUpInTheProducts() {
        new ProductDbHelper(context).insertProduct("Cockle", "Cerastoderma edule", "COC", "-", "-", "-", "8400000000017");
        assertEquals("Cerastoderma edule",
                new FieldResolver(context, null, "Database", "[DBS]|Products|Prop1|Cockle|", "Cockle", null, "0").getValue());
    }

    @Test
    public void counterAdvancesByThePrintedQuantity() {
        assertTrue(new CounterRecord(RECORD, "3", context).toRecord().contains("|00000000000045|"));
    }

    @Test
    public void rightCutKeepsTheLastCharacters() {
        Project project = projectWithText("text1", "ABCDEF");
        String none = "!-|None|0|0";
        String links = "[LNK]!text1|Right|0|2" + none + none + none + none + "!";
        assertEquals("DEF", new FieldResolver(context, project, "Linked", links, "", null, "0").getValue());
    }

    @Test
    public void checkDigitOfALinkedFieldAndEanPadding() {
        Project project = projectWithText("text1", "590123412345");
        assertEquals("7", new FieldResolver(context, project, "Check Digit", "[VCD]|text1|MOD0|", "", null, "0").getValue());
        assertEquals("5901234123457", new PaddedValue("EAN 13", "Yes", "590123412345", context, false).formatValue());
    }
}
