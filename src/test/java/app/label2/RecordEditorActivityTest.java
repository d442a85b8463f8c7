package app.label2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.label.SampleLabelBuilder;
import app.model.Ean128Element;
import app.model.ItemTable;
import app.model.Project;
import app.store.CustomDatabaseHelper;
import app.store.TableDatabase;
import app.store.ValuesDbHelper;
import res.StringIds;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecordEditorActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private RecordEditorActivity editor(Project label, boolean textBought) {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        return new RecordEditorActivity(label, null, context, screen, "0", textBought, true, true, true, true);
    }

    /** Texts print as typed when bought; otherwise the sample watermark replaces them. */
    @Test
    public void fillsThePromptsAndWatermarksGroupsNotBought() {
        Project bought = new SampleLabelBuilder(context, "SamplePrice").build();
        RecordEditorActivity filler = editor(bought, true);
        filler.applyInputs(false, null, null);
        assertEquals("[Price]", filler.getFieldNames().toString());
        filler.applyInputs(false, "Price", "7");
        assertEquals("7", filler.buildProject().getMarker(3).getLabel());
        assertEquals("Product", filler.buildProject().getMarker(0).getLabel());

        Project demo = new SampleLabelBuilder(context, "SamplePrice").build();
        editor(demo, false).applyInputs(false, "Price", "7");
        assertEquals("Sample", demo.getMarker(3).getLabel());
        assertEquals("Sample", demo.getMarker(0).getLabel());
    }

    /** A GS1-128 row fed from a custom table gets the value of its own column. */
    @Test
    public void fillsAGs1RowFromItsCustomTableColumn() {
        new CustomDatabaseHelper(context).addDatabase("Fruit", "x|name|price");
        new TableDatabase(context, "Fruit", new ArrayList<>(Arrays.asList("x", "name", "price")))
                .insertRow(new ArrayList<>(Arrays.asList("name", "price")), new ArrayList<>(Arrays.asList("apple", "150")));
        ValuesDbHelper chosen = new ValuesDbHelper(context);
        chosen.createValuesTable();
        chosen.insertValue("Fruit", "name", "apple");
        String formula = context.getString(StringIds.formula_kind);
        ItemTable rows = new ItemTable(context, new String[] {"10", "", "", "", "", ""},
                new String[] {formula, "", "", "", "", ""},
                new String[] {"[DBS]|Fruit|price|x|", "", "", "", "", ""}, new String[] {"", "", "", "", "", ""});
        Project label = Designs.page(context);
        label.addLine(new Ean128Element("gs1", "gs1", "gs1", "gs1", "[DBS]|Fruit|name|x|", "(10)1", "GS1 128",
                "0", "5", "5", "1", "3", "10", "2", "-", "-", "-", formula, rows));

        RecordEditorActivity filler = editor(label, true);
        filler.applyInputs(false, null, null);
        filler.resolveDataSources();

        assertEquals("150", label.getLine(0).getTable().getValue(0));
    }
}
