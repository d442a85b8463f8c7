package talvorix.editors.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static talvorix.editors.shared.activities.ScreenTests.*;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import app.colors.ReportSender;
import app.design.labels.AboutActivity;
import app.design.labels.MainActivity;
import app.design.labels.PurchaseListActivity;
import app.design.labels.SettingsListActivity;
import app.store.PrinterDatabase;
import app.store.SettingsManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import res.R;
import stubs.http.WebServicesServer;
import talvorix.editors.shared.shared_services.AutomationPDFService;

/** Parts that nothing reached, and slips that gave wrong results. */
@RunWith(RobolectricTestRunner.class)
public class JoinsTest {

    private final Application app = device();

    @Test(timeout = 20000)
    public void theHomeStoreOpensTheStoreMenuWhoseRowsOpenSubscriptionsAndPriceRequests() {
        termsAccepted(app);
        LabelsActivityMain home = start(LabelsActivityMain.class, null);
        shadowOf((ListView) home.findViewById(R.id.menu_list)).performItemClick(13);
        Intent store = next(home);
        assertEquals(ActivityStoreMenu.class.getName(), store.getComponent().getClassName());

        Object[][] rows = {{0, ActivityStoreSubscriptions.class}, {2, ActivityBuyPrinters.class}};
        for (Object[] row : rows) {
            ActivityStoreMenu menu = (ActivityStoreMenu) open(store);
            shadowOf((ListView) menu.findViewById(R.id.list_view)).performItemClick((Integer) row[0]);
            assertEquals(((Class<?>) row[1]).getName(), next(menu).getComponent().getClassName());
        }
    }

    @Test(timeout = 20000)
    public void theSmallerHomeReachesAboutAndFromThereThePurchaseAndSettingsLists() {
        termsAccepted(app);
        MainActivity main = start(MainActivity.class, null);
        shadowOf((ListView) main.findViewById(R.id.drawer_list)).performItemClick(4);
        Intent about = next(main);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

        Object[][] buttons = {{R.id.FIRST_BUTTON, SettingsListActivity.class}, {R.id.SECOND_BUTTON, PurchaseListActivity.class}};
        for (Object[] button : buttons) {
            AboutActivity screen = (AboutActivity) open(about);
            screen.findViewById((Integer) button[0]).performClick();
            assertEquals(((Class<?>) button[1]).getName(), next(screen).getComponent().getClassName());
        }
    }

    @Test(timeout = 30000)
    public void feedbackWithAnAmpersandArrivesWhole() throws Exception {
        termsAccepted(app);
        WebServicesServer server = startWebServices(app.getString(R.string.feedback_url));
        try {
            ActivityInformImprovement form = start(ActivityInformImprovement.class, null);
            ((EditText) form.findViewById(R.id.improvementMessage)).setText("Labels & barcodes: 50% faster");
            form.findViewById(R.id.improvementSendButton).performClick();
            waitFor(() -> !server.getFeedback().isEmpty());
            Map<String, String> received = server.getFeedback().get(0);
            assertEquals("Labels & barcodes: 50% faster", received.get("message"));
        } finally {
            server.stop();
        }
    }

    @Test(timeout = 30000)
    public void reportsThatArriveBeforeAnyScreenReadsTheirSettingsAreKept() throws Exception {
        SettingsManager settings = termsAccepted(app); // the launcher's seeding, before the ads read anything
        WebServicesServer server = startWebServices(app.getString(R.string.report_url));
        try {
            server.putReport(app.getString(R.string.report_type_one), "facebook");
            server.putReport(app.getString(R.string.report_type_three), "mopub");
            new ReportSender(app).sendReports();
            waitFor(() -> "mopub".equals(settings.getSetting(app.getString(R.string.report_type_three))));
            assertEquals("facebook", settings.getSetting(app.getString(R.string.report_type_one)));
        } finally {
            server.stop();
        }
    }

    @Test(timeout = 20000)
    public void theWizardsNoPrinterSavesTheSlotItWasOpenedFrom() {
        termsAccepted(app);
        PrinterDatabase printers = new PrinterDatabase(app);
        printers.getPrinterNames(); // the home screen's first read fills the printer slots
        String first = printers.getPrinterByInternalId("Printer1").getName();
        ActivityPropertiesPrinter properties = start(ActivityPropertiesPrinter.class, new Intent().putExtra("passingPrinterNumber", "Printer2"));
        properties.findViewById(R.id.properties_setup).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_row_2).performClick(); // no printer
        idle();
        assertEquals(app.getString(R.string.no_printer_value), printers.getPrinterByInternalId("Printer2").getName());
        assertEquals(first, printers.getPrinterByInternalId("Printer1").getName());
    }

    /** The browser hands back the tapped document; Auto mode watches its folder, where new PDFs arrive. */
    @Test(timeout = 20000)
    public void autoModeWatchesTheFolderOfTheChosenDocument() throws Exception {
        termsAccepted(app);
        File folder = new File(android.os.Environment.getExternalStorageDirectory(), "hot");
        folder.mkdirs();
        new File(folder, "order.pdf").createNewFile();
        ActivityConfigAutomation config = start(ActivityConfigAutomation.class, null);
        shadowOf((ListView) config.findViewById(R.id.list_options_menu)).performItemClick(6);
        ActivityBrowserFiles browser = start(ActivityBrowserFiles.class, next(config));
        java.util.ArrayDeque<File> path = new java.util.ArrayDeque<>(); // the browser starts at the root: tap down to the document
        for (File step = new File(folder, "order.pdf"); step.getParentFile() != null; step = step.getParentFile()) path.push(step);
        for (File step : path) clickRow((ListView) browser.findViewById(R.id.browserFileList), step);
        config = start(ActivityConfigAutomation.class, next(browser));
        shadowOf((ListView) config.findViewById(R.id.list_options_menu)).performItemClick(1);
        ActivitySelectorOptions selector = start(ActivitySelectorOptions.class, next(config));
        clickRow((ListView) selector.findViewById(R.id.options_list), app.getString(R.string.automationModeAuto));

        AutomationPDFService service = Robolectric.buildService(AutomationPDFService.class).create().get();
        try {
            Field watched = AutomationPDFService.class.getDeclaredField("watchPath");
            watched.setAccessible(true);
            assertEquals(folder.getAbsolutePath() + File.separator, watched.get(service));
        } finally {
            service.onDestroy();
        }
    }

    @Test(timeout = 20000)
    public void aFreshInstallShowsNoLabelError() {
        start(LabelsActivityMain.class, null);
        assertFalse(ShadowToast.showedToast(app.getString(R.string.labelErrorMessage)));
    }
}
