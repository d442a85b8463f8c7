package app.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.label.SampleLabelBuilder;
import app.printer2.PrinterSettings;
import app.simulation.PrintSimulation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import res.StringIds;
import stubs.printer.LabelPrinterServer;

@RunWith(RobolectricTestRunner.class)
public class PrintJobTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private PrinterSettings zebra(int connection, int port) {
        return new PrinterSettings("1", "Printer1", "Zebra", "Zebra GK420t", "DT", "4", "15", "1", "4", "9100", "",
                context.getString(connection), "127.0.0.1", Integer.toString(port));
    }

    private static String waitFor(LabelPrinterServer printer, String end) throws InterruptedException {
        for (int i = 0; i < 100 && !printer.getReceivedText().contains(end); i++) {
            Thread.sleep(30);
        }
        return printer.getReceivedText();
    }

    @Test
    public void labelIsEncodedAndSentToTheNetworkPrinter() throws Exception {
        try (LabelPrinterServer printer = new LabelPrinterServer(0)) {
            PrinterSettings settings = zebra(StringIds.connection_network, printer.getPort());
            new PrintJob(settings, new SampleLabelBuilder(context, "SamplePrice").build(), "2", context, null, false, null)
                    .execute().get();
            String received = waitFor(printer, "^XZ");
            assertTrue(received, received.contains("^XA"));
            assertTrue(received, received.contains("^PQ2"));
            assertTrue(received, received.trim().endsWith("^XZ"));
        }
    }

    @Test
    public void rawJobIsSentAsItIs() throws Exception {
        try (LabelPrinterServer printer = new LabelPrinterServer(0)) {
            String job = "^XA^FO20,20^A0N,30,30^FDHello^FS^XZ";
            new PrintJob(zebra(StringIds.connection_network, printer.getPort()), null, "1", context, null, true, job)
                    .execute().get();
            assertEquals(job + System.lineSeparator(), waitFor(printer, System.lineSeparator()));
        }
    }

    @Test
    public void simulationKeepsTheJob() throws Exception {
        String job = "^XA^FDCafé^FS^XZ";
        new PrintJob(zebra(StringIds.connection_simulation, 9100), null, "1", context, null, true, job).execute().get();
        byte[] written = Files.readAllBytes(new File(context.getFilesDir(), PrintSimulation.FILE_NAME).toPath());
        assertArrayEquals(job.getBytes("UTF-8"), written);
    }
}
