package talvorix.editors.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talvorix.editors.shared.activities.ScreenTests.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import app.label.LabelManager;
import app.label.SampleLabelBuilder;
import app.store.AppConfigDatabase;
import app.store.PrinterDatabase;
import app.store.ProductDbHelper;
import app.store.SettingsManager;
import app.store.ValuesDbHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import res.IdRes;
import res.StringIds;
import stubs.http.WebServicesServer;
import stubs.printer.LabelPrinterServer;
import talvorix.editors.shared.shared_services.AutomationPDFService;

/** The print screens, printing to the label-printer stand-in as the user would. */
@RunWith(RobolectricTestRunner.class)
public class PrintScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        // First start as the launcher does it (the settings store is seeded), with the terms accepted.
        termsAccepted(ScreenTests.device());
    }

    /** Makes the default printer slot a Zebra named "Zebra" on the stand-in, as the printer screen would. */
    private void zebraSlot(int port) {
        PrinterDatabase printers = new PrinterDatabase(app);
        printers.getPrinterNames();
        String id = printers.getInternalIdByName(printers.getDefaultName());
        printers.updateValue(id, "Name", "Zebra");
        printers.updateValue(id, "Company", "Zebra");
        printers.updateValue(id, "Model", "Zebra GK420t");
        printers.updateValue(id, "Communication", app.getString(StringIds.connection_network));
        printers.updateValue(id, "Port", "127.0.0.1");
        printers.updateValue(id, "PortSettings", Integer.toString(port));
    }

    private Intent paid(Class<?> screen, String type, String sku) {
        return ScreenTests.paid(app, type, sku).setClass(app, screen);
    }

    /** The sample price label for the screen, to print on the printer named under the key. */
    private Intent sampleTo(Class<?> screen, String printerKey) {
        return new Intent(app, screen).putExtra("passingDocument", new SampleLabelBuilder(app, "SamplePrice").build()).putExtra(printerKey, "Zebra");
    }

    private static String waitFor(LabelPrinterServer printer, String end) throws InterruptedException {
        for (int i = 0; i < 400 && !printer.getReceivedText().contains(end); i++) {
            idle();
            Thread.sleep(20);
        }
        return printer.getReceivedText();
    }

    @Test(timeout = 20000)
    public void printLabelsSendsTheLabelWithItsCopiesToTheNetworkPrinter() throws Exception {
        try (LabelPrinterServer printer = new LabelPrinterServer(0)) {
            zebraSlot(printer.getPort());
            Intent intent = sampleTo(ActivityPrintLabels.class, "passingPrinterName");
            ActivityPrintLabels screen = Robolectric.buildActivity(ActivityPrintLabels.class, intent).setup().get();
            ((TextView) screen.findViewById(IdRes.copies)).setText("2");
            screen.findViewById(IdRes.printButton).performClick();
            String received = waitFor(printer, "^XZ");
            assertTrue(received, received.startsWith("^XA") && received.contains("^PQ2,0,1,Y"));
        }
    }

    /** Writes a .prn template where the local storage keeps them. */
    private void template(String name, String body) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppConfigDatabase config = new AppConfigDatabase(app);
        config.getConfig("Storage");
        config.setConfig("Storage", app.getString(StringIds.storageLocal));
        // LabelManager fixes the folder when its class loads, which may be in an earlier test.
        Field folder = LabelManager.class.getDeclaredField("templatesDir");
        folder.setAccessible(true);
        File dir = new File((String) folder.get(null));
        dir.mkdirs();
        Files.write(new File(dir, name + ".prn").toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    @Test(timeout = 20000)
    public void pcTemplateIsFilledAndSentRawAndIsRefusedWithoutThePurchase() throws Exception {
        template("Shipping", "^XA\n^FO50,50^FD[[Product]]^FS\n^FO50,90^FD[[Lot]]^FS\n^XZ\n");
        try (LabelPrinterServer printer = new LabelPrinterServer(0)) {
            zebraSlot(printer.getPort());
            Intent unpaid = new Intent(app, ActivityPrintPCTemplates.class).putExtra("Template Label", "Shipping").putExtra("selectTemplatesPrinter", "Zebra");
            Robolectric.buildActivity(ActivityPrintPCTemplates.class, unpaid).setup().get().findViewById(IdRes.printButton).performClick();
            assertEquals(app.getString(StringIds.subscriptionRequiredTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

            Intent intent = paid(ActivityPrintPCTemplates.class, "subs", "subscription_professional").putExtra("Template Label", "Shipping").putExtra("selectTemplatesPrinter", "Zebra");
            ActivityPrintPCTemplates screen = Robolectric.buildActivity(ActivityPrintPCTemplates.class, intent).setup().get();
            assertEquals("Product", text(screen, IdRes.slotButton1));
            assertEquals("Lot", text(screen, IdRes.slotButton2));
            screen.findViewById(IdRes.slotButton1).performClick();
            answer("Green tea");
            screen.findViewById(IdRes.printButton).performClick();
            String received = waitFor(printer, "^XZ");
            assertTrue(received, received.startsWith("^XA\r\n^FO50,50^FDGreen tea^FS\r\n^FO50,90^FD ^FS\r\n^XZ\r\n"));
        }
    }

    @Test(timeout = 20000)
    public void onlineReprintDownloadsTheCommandsFillsThemAndPrints() throws Exception {
        WebServicesServer web = startWebServices(app.getString(StringIds.online_reprint_sample_url));
        try (LabelPrinterServer printer = new LabelPrinterServer(0)) {
            zebraSlot(printer.getPort());
            Intent intent = paid(ActivityOnlineReprint.class, "subs", "subscription_professional").putExtra("selectTemplatesPrinter", "Zebra");
            ActivityOnlineReprint screen = Robolectric.buildActivity(ActivityOnlineReprint.class, intent).setup().get();
            screen.findViewById(IdRes.sample_button).performClick();
            screen.findViewById(IdRes.refresh_button).performClick();
            for (int i = 0; i < 200 && !text(screen, IdRes.template_button_1).equals("Price"); i++) {
                Thread.sleep(20);
                idle();
            }
            assertEquals("Product", text(screen, IdRes.template_button_0));
            screen.findViewById(IdRes.template_button_0).performClick();
            answer("Green tea");
            screen.findViewById(IdRes.template_button_1).performClick();
            answer("5");
            screen.findViewById(IdRes.reload_button).performClick();
            String received = waitFor(printer, "^XZ");
            assertTrue(received, received.contains("^FDGreen tea^FS") && received.contains("^FD5^FS"));
        } finally {
            web.stop();
        }
    }

    /**
     * Robolectric has no native PdfRenderer, so the document printed here is a design, the other kind the screen takes.
     * The printer is picked on the option list, and the design comes back with the pick.
     */
    @Test(timeout = 20000)
    public void printDocumentsPrintsTheDesignOnThePickedPrinter() throws Exception {
        try (LabelPrinterServer printer = new LabelPrinterServer(0)) {
            zebraSlot(printer.getPort());
            Intent intent = new Intent(app, ActivityPrintDocuments.class).putExtra("passingDocument", new SampleLabelBuilder(app, "SamplePrice").build());
            ActivityPrintDocuments screen = Robolectric.buildActivity(ActivityPrintDocuments.class, intent).setup().get();
            screen.findViewById(IdRes.documentPrinterLayout).performClick();
            ActivitySelectorOptions picker = start(ActivitySelectorOptions.class, next(screen));
            clickRow(picker.findViewById(IdRes.options_list), "Zebra");
            screen = start(ActivityPrintDocuments.class, next(picker));
            assertEquals("Zebra", text(screen, IdRes.documentPrinterText));
            screen.findViewById(IdRes.printDocumentButton).performClick();
            String received = waitFor(printer, "^XZ");
            assertTrue(received, received.startsWith("^XA") && received.contains("^PQ1,0,1,Y"));
            assertEquals(app.getString(StringIds.printingStarted), text(screen, IdRes.statusText));
        }
    }

    @Test
    public void selectorSqlReturnsThePickedProductToThePrintScreen() {
        ProductDbHelper products = new ProductDbHelper(app);
        products.createProductsTable();
        products.insertProduct("Green tea", "a", "b", "c", "d", "e", "8412345678905");
        Intent fromPrint = new Intent(app, ActivitySelectorSQL.class)
                .putExtra("passingDocument", new SampleLabelBuilder(app, "SampleFish").build())
                .putExtra("passingDatabaseKey", "DatabaseProduct").putExtra("passingTable", "Products");
        ActivitySelectorSQL selector = Robolectric.buildActivity(ActivitySelectorSQL.class, fromPrint).setup().get();
        ListView rows = selector.findViewById(IdRes.sqlRowList);
        shadowOf(rows).populateItems();
        shadowOf(rows).performItemClick(rows.getAdapter().getCount() - 1);

        assertEquals("Green tea", new ValuesDbHelper(app).getValue("Products"));
        Intent back = shadowOf(selector).getNextStartedActivity();
        assertEquals(ActivityPrintLabels.class.getName(), back.getComponent().getClassName());
        ActivityPrintLabels print = Robolectric.buildActivity(ActivityPrintLabels.class, back).setup().get();
        assertEquals("Green tea", text(print, IdRes.productsCount));
    }

    @Test
    public void automationSettingsAreSavedAndPickedUpByTheAutomationScreen() {
        String folder = new File(app.getFilesDir(), "hot").getAbsolutePath() + File.separator;
        // The user opens the settings screen, picks the folder in the file browser and comes back with it.
        Robolectric.buildActivity(ActivityConfigAutomation.class).setup();
        Intent fromBrowser = new Intent(app, ActivityConfigAutomation.class).putExtra("passingFile", folder);
        ActivityConfigAutomation config = Robolectric.buildActivity(ActivityConfigAutomation.class, fromBrowser).setup().get();
        ListView options = config.findViewById(IdRes.list_options_menu);
        shadowOf(options).populateItems();
        shadowOf(options).performItemClick(7);
        answer("Lot 7");
        SettingsManager settings = new SettingsManager(app);
        assertEquals(folder, settings.getSetting(app.getString(StringIds.setting_document)));
        assertEquals("Lot 7", settings.getSetting(app.getString(StringIds.setting_label)));
        assertEquals(ActivityConfigAutomation.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());

        Intent intent = paid(ActivityAutomation.class, "subs", "subscription_standard")
                .putExtra("selectDocumentsLabelRotation", "90").putExtra(app.getString(StringIds.originKey), "x");
        ActivityAutomation automation = Robolectric.buildActivity(ActivityAutomation.class, intent).setup().get();
        assertEquals(folder, text(automation, IdRes.filePathText));
        assertEquals("90", settings.getSetting("documentLabelRotation"));
        Intent service;
        do {
            service = shadowOf(automation).getNextStartedService();
            assertNotNull(service);
        } while (service.getComponent() == null);
        assertEquals(AutomationPDFService.class.getName(), service.getComponent().getClassName());
    }}
