package app.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.printer2.PrinterSettings;
import app.store.AppConfigDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import res.StringIds;
import stubs.printer.LabelPrinterServer;

@RunWith(RobolectricTestRunner.class)
public class PrinterStatusCheckerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void statusChecksOn() {
        AppConfigDatabase config = new AppConfigDatabase(context);
        config.createDefaultConfig();
        config.setConfig("ConfigS2", context.getString(StringIds.config_enabled_value));
    }

    private PrinterSettings zebraAt(int port) {
        return new PrinterSettings("1", "Printer1", "Zebra", "Zebra GK420t", "DT", "4", "15", "1", "4", "9100", "",
                context.getString(StringIds.connection_network), "127.0.0.1", Integer.toString(port));
    }

    @Test
    public void zebraHostStatusIsAskedAndParsed() throws Exception {
        try (LabelPrinterServer printer = new LabelPrinterServer(0)) {
            printer.setStatus(false, false, true, false);
            PrinterStatusChecker checker = new PrinterStatusChecker(context, zebraAt(printer.getPort()), "PRINTER_STATUS");
            checker.checkPrinter();
            assertTrue(printer.getReceivedText().startsWith("~HS"));
            assertFalse(checker.isReady());
            assertEquals(context.getString(StringIds.status_flag41_error), checker.getErrorMessage());
        }
    }

    @Test
    public void replyFlagsDecideReadiness() {
        PrinterStatusChecker checker = new PrinterStatusChecker(context, zebraAt(9100), "PRINTER_STATUS");
        String ok = "\u0002030,0,0,1245,000,0,0,0,000,0,0,0\u0003\u0002001,0,0,0,0,2,4,0,00000000,1,000\u0003\u00021234,0\u0003";
        checker.parseStatus(ok);
        assertTrue(checker.isReady());
        checker.parseStatus(ok.replace("001,0,0,0,", "001,0,0,1,"));
        assertFalse(checker.isReady());
        assertEquals(context.getString(StringIds.status_flag43_error), checker.getErrorMessage());
        checker.parseStatus("");
        assertFalse(checker.isReady());
        assertEquals(context.getString(StringIds.printer_no_response), checker.getErrorMessage());
        checker.parseStatus("ERROR"); // what the status wait gives when the printer does not answer
        assertFalse(checker.isReady());
    }
}
