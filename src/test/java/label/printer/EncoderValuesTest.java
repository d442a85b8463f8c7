package label.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talvorix.editors.shared.activities.ScreenTests.*;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.label.SampleLabelBuilder;
import app.printer2.PrinterSettings;
import app.store.AppConfigDatabase;
import app.store.PrinterDatabase;
import res.R;
import talvorix.editors.shared.activities.ActivityConfigApp;
import talvorix.editors.shared.activities.ActivitySelectorOptions;

/**
 * The values that the settings screens store and the samples carry, as the encoders and print
 * threads compare and send them.
 */
@RunWith(RobolectricTestRunner.class)
public class EncoderValuesTest {

    private static PrinterSettings printer(String brand, String model) {
        return new PrinterSettings("1", "Printer1", brand, model, "Direct thermal", "3", "10", "0", "0", "0",
                "-", "Network", "127.0.0.1", "9100");
    }

    /** Picks the option on the app settings row through the options screen, as a user does. */
    private static void choose(Application app, int row, int option) {
        ActivityConfigApp config = start(ActivityConfigApp.class, null);
        shadowOf((ListView) config.findViewById(R.id.configList)).performItemClick(row);
        idle();
        Activity selector = start(ActivitySelectorOptions.class, next(config));
        ListView options = selector.findViewById(R.id.options_list);
        shadowOf(options).performItemClick(indexOf(options, app.getString(option)));
        idle();
    }

    /**
     * The Bluetooth status row stores the value both Bluetooth print threads compare (so a
     * reconnect asks a Zebra for ~HI), and the feed-button row's "No" makes a Zebra mobile printer's
     * configuration ignore the feed key.
     */
    @Test(timeout = 30000)
    public void settingsRowsStoreWhatThePrintCodeCompares() {
        Application app = device();
        termsAccepted(app);
        new PrinterDatabase(app).getPrinterNames();
        choose(app, 18, R.string.option_yes);
        String status = new AppConfigDatabase(app).getConfig("ConfigS2");
        assertEquals(app.getString(R.string.configEnabled), status);
        assertEquals(app.getString(R.string.config_enabled_value), status);

        choose(app, 11, R.string.option_no);
        String out = new ZplLabelBuilder2(printer("Zebra", "Zebra QLn420"), new SampleLabelBuilder(app, "SamplePrice").build(), "1", app, true).getOutput();
        assertTrue(out, out.contains("ON-FEED IGNORE\r\n"));
    }

    /** A vertical line goes to TSPL as a bar as thick as the line and as tall as its length. */
    @Test
    public void tsplDrawsAVerticalLineUpright() {
        Application app = device();
        String out = new LabelBuilder2(printer("TSC", "TSC TTP-244 Pro"), new SampleLabelBuilder(app, "SampleSeafood").build(), "1", app, false).getOutput();
        assertTrue(out, out.contains("BAR 491,383,2,128\r\n"));
    }
}
