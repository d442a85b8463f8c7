package label.printer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talvorix.editors.shared.activities.ScreenTests.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.label.SampleLabelBuilder;
import app.model.Project;
import app.printer2.PrinterSettings;
import app.store.PrinterDatabase;
import app.store.SettingsManager;
import res.R;
import talvorix.editors.shared.activities.ActivityPropertiesPrinter;
import talvorix.editors.shared.activities.ActivitySelectorOptions;

/**
 * The values the printer screens store and the encoders compare or send are the printer languages'
 * own: a printer slot set up on its properties screen (company, model and ribbon picked from the
 * selector's lists) prints the designer's price sample.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterLanguageValuesTest {

    private Application app;

    @Before
    public void setUp() {
        app = device();
        new SettingsManager(app).acceptTerms();
        new PrinterDatabase(app).getPrinterNames(); // the home screen's first read fills the printer slots
    }

    /** Picks the option on the selector that the properties row opens, and comes back to the row's screen. */
    private ActivityPropertiesPrinter pick(ActivityPropertiesPrinter properties, int row, Object option) {
        shadowOf((ListView) properties.findViewById(R.id.properties_list)).performItemClick(row);
        idle();
        ActivitySelectorOptions selector = start(ActivitySelectorOptions.class, next(properties));
        ListView options = selector.findViewById(R.id.options_list);
        clickRow(options, option instanceof Integer ? options.getItemAtPosition((Integer) option) : option);
        return start(ActivityPropertiesPrinter.class, next(selector));
    }

    /** The first printer slot as its properties screen saves it; ribbon is the position in the ribbon list. */
    private PrinterSettings slot(String company, String model, int ribbon) {
        Intent fromList = new Intent().putExtra("passingPrinterNumber", "Printer1").putExtra("passingContainer", "PRINTERS");
        ActivityPropertiesPrinter properties = start(ActivityPropertiesPrinter.class, fromList);
        properties = pick(properties, 1, company);
        properties = pick(properties, 2, model);
        properties = pick(properties, 3, ribbon);
        properties.findViewById(R.id.properties_save).performClick();
        idle();
        return new PrinterDatabase(app).getPrinterByInternalId("Printer1");
    }

    private Project sample() {
        return new SampleLabelBuilder(app, "SamplePrice").build();
    }

    private static void assertHas(String out, String... parts) {
        for (String part : parts) {
            assertTrue("missing " + part + " in\n" + out, out.contains(part));
        }
    }

    /** TSPL writes the ribbon choice after SET RIBBON: ON for thermal transfer, OFF for direct thermal. */
    @Test(timeout = 30000)
    public void tsplSendsTheRibbonChoiceAsOnOrOff() {
        assertHas(new LabelBuilder2(slot("TSC", "TSC TTP-244 Pro", 1), sample(), "1", app, false).getOutput(), "SET RIBBON ON\r\n");
        assertHas(new LabelBuilder2(slot("TSC", "TSC TTP-244 Pro", 0), sample(), "1", app, false).getOutput(), "SET RIBBON OFF\r\n");
    }

    /** EZPL: the visible EAN-13 of the sample goes out as a BE barcode, and direct thermal as ^AD. */
    @Test(timeout = 30000)
    public void ezplPrintsTheVisibleBarcodeAndTheRibbonMode() {
        String out = new PrintJobBuilder(slot("Godex", "Godex BP500L", 0), sample(), "1", app, false).getOutput();
        assertHas(out, "^AD\r\n", "\r\nBE,", "AT,19,-15,30,43,3,0,d,0,Product");
    }

    /** CPCL: the visible EAN-13 of the sample is printed as a barcode, with its readable text, next to the texts. */
    @Test(timeout = 30000)
    public void cpclPrintsTheVisibleBarcode() {
        String out = new ReceiptBuilder(slot("VSC", "VSC LP-9200UB", 0), sample(), "1", app).getResult();
        assertHas(out, "\r\nBARCODE-TEXT ", "\r\nBARCODE ", " 19 17 Product");
        assertFalse(out, out.contains(app.getString(R.string.defaultValue))); // its zero fields are numbers
    }
}
