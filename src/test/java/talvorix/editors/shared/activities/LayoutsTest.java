package talvorix.editors.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talvorix.editors.shared.activities.ScreenTests.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import app.design.labels.MainActivity;
import app.label.LabelManager;
import app.store.AppConfigDatabase;
import app.store.PrinterDatabase;
import app.store.SettingsManager;

import java.io.File;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileSystem;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import res.R;

/** Layouts and menus that broke jobs, tried from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    private final Application app = device();

    /** The launcher, its terms accepted (on the first start) as a new user does. */
    private LabelsActivityMain home() {
        LabelsActivityMain home = start(LabelsActivityMain.class, null);
        if (!new SettingsManager(app).areTermsAccepted()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.accept_button).performClick();
        }
        return home;
    }

    /** Home, "Open label", then a row of the label actions: the screen that row opens. */
    private Activity labelAction(int row) {
        LabelsActivityMain home = home();
        home.findViewById(R.id.open_file_button).performClick();
        Activity actions = open(next(home));
        shadowOf((ListView) actions.findViewById(R.id.label_action_list)).performItemClick(row);
        return open(next(actions));
    }

    /** A new label from the start: its properties, then Next into the designer. */
    private ActivityDocumentDesign designer() {
        Activity properties = labelAction(1);
        properties.findViewById(R.id.nextButton).performClick();
        answer(null);
        return (ActivityDocumentDesign) open(next(properties));
    }

    /** The one saved label's name. */
    private String savedName() {
        return new LabelManager(app, "LABEL", null, null, null).listNames().get(0);
    }

    private File labelFile(String name) {
        return new File(app.getFilesDir(), "Labels" + File.separator + name);
    }

    /**
     * On an install from anywhere (the fallback banner) and from the store (the network's banner),
     * the designer's canvas has a size, Save writes the label's picture, share sends it and a copy
     * carries it.
     */
    @Test(timeout = 60000)
    public void designerDrawsSavesSharesAndCopiesThePictureOnEveryInstall() throws Exception {
        for (String installer : new String[] {null, app.getString(R.string.trusted_installer_one)}) {
            app.getPackageManager().setInstallerPackageName(app.getPackageName(), installer);
            ActivityDocumentDesign design = designer();
            View canvas = design.findViewById(R.id.canvasFrame);
            assertTrue(installer + ": canvas " + canvas.getWidth() + "x" + canvas.getHeight(), canvas.getWidth() > 0 && canvas.getHeight() > 0);

            design.findViewById(R.id.saveButton).performClick();
            File picture = labelFile(savedName() + ".png");
            assertTrue(installer + ": picture saved", picture.length() > 0);

            ((ListView) design.findViewById(R.id.drawerList)).performItemClick(null, 10, 10);
            Intent chooser = next(design);
            Uri shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals(installer + ": shared picture", picture.getName(), shared.getLastPathSegment());

            Activity files = labelAction(9);
            clickRow((ListView) files.findViewById(R.id.fileList), savedName());
            answer("Copy");
            assertEquals(app.getString(R.string.labelCopied), ShadowToast.getTextOfLatestToast());
            assertTrue(installer + ": copy carries the picture", labelFile("Copy.png").length() > 0);
            new LabelManager(app, "LABEL", "Copy", null, null).deleteLabel();
            new LabelManager(app, "LABEL", savedName(), null, null).deleteLabel();
        }
    }

    /** A label saved in the designer reaches the FTP storage with its picture, and no failure is shown. */
    @Test(timeout = 60000)
    public void designerSavesToFtpWithoutAnError() throws Exception {
        FileSystem remote = new UnixFakeFileSystem();
        remote.add(new DirectoryEntry("/"));
        FakeFtpServer server = new FakeFtpServer() {
            {
                // the app connects to port 21 (it has no port setting); another run may hold it a while
                serverSocketFactory = port -> {
                    for (int i = 0; ; i++) {
                        try {
                            return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
                        } catch (BindException e) {
                            if (i == 300) throw e;
                            sleep(100);
                        }
                    }
                };
            }
        };
        server.setServerControlPort(21);
        server.addUserAccount(new UserAccount("labels", "secret", "/"));
        server.setFileSystem(remote);
        server.start();
        try {
            home();
            AppConfigDatabase settings = new AppConfigDatabase(app);
            settings.setConfig("Storage", app.getString(R.string.storageFtp));
            settings.setConfig("FTPAddress", "127.0.0.1");
            settings.setConfig("FTPUsername", "labels");
            settings.setConfig("FTPPassword", "secret");

            designer().findViewById(R.id.saveButton).performClick();
            String picture = "/" + savedName() + ".png";
            waitFor(() -> remote.exists(picture));
            idle();
            assertTrue(remote.exists("/" + savedName() + ".blf"));
            assertFalse(app.getString(R.string.uploadFailed).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.stop();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Each row of the label properties holds its value and can be tapped (the banner leaves them room). */
    @Test(timeout = 60000)
    public void documentPropertiesRowsHoldTheirValues() {
        Activity properties = labelAction(1);
        int[][] rows = {{R.id.nameRow, R.id.nameView}, {R.id.widthRow, R.id.widthView}, {R.id.heightRow, R.id.heightView},
                {R.id.columnsRow, R.id.columnsView}, {R.id.colorRow, R.id.colorView}, {R.id.infoRow, R.id.infoButton},
                {R.id.rotationRow, 0}, {R.id.exportRow, 0}, {R.id.updateRow, 0}};
        for (int[] row : rows) {
            View rowView = properties.findViewById(row[0]);
            assertTrue(properties.getResources().getResourceEntryName(row[0]), rowView.getHeight() > 0);
            if (row[1] != 0) {
                assertSame(rowView, properties.findViewById(row[1]).getParent());
            }
        }
        properties.findViewById(R.id.nameRow).performClick();
        assertEquals(app.getString(R.string.name), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** The printer setup wizard, from the home's drawer: a network address, a company, a model, then Save. */
    @Test(timeout = 60000)
    public void printerSetupWizardReachesItsEnd() {
        LabelsActivityMain home = home();
        shadowOf((ListView) home.findViewById(R.id.menu_list)).performItemClick(11);
        Activity printer = open(next(home));
        printer.findViewById(R.id.properties_setup).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_row_1).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_row_3).performClick();
        idle();
        Dialog address = ShadowDialog.getLatestDialog();
        int[] parts = {R.id.address_part_1, R.id.address_part_2, R.id.address_part_3, R.id.address_part_4};
        String[] typed = {"10", "0", "0", "7"};
        for (int i = 0; i < 4; i++) {
            ((EditText) address.findViewById(parts[i])).setText(typed[i]);
        }
        address.findViewById(R.id.address_button_2).performClick();
        idle();
        for (int step = 0; step < 2; step++) { // the company, then the model
            Dialog list = ShadowDialog.getLatestDialog();
            ListView items = list.findViewById(R.id.list_items);
            assertTrue(items.getCount() > 0);
            shadowOf(items).populateItems();
            shadowOf(items).performItemClick(0);
            list.findViewById(R.id.list_button_2).performClick();
            idle();
        }
        Button save = ShadowDialog.getLatestDialog().findViewById(R.id.summary_button_3);
        assertEquals(app.getString(R.string.save), save.getText().toString());
        save.performClick();
        idle();
        assertEquals("10.0.0.7", new PrinterDatabase(app).getDefaultPrinter().getFooter());
    }

    /** The screens that inflate the menus which were empty: each item is handled by its screen. */
    @Test(timeout = 60000)
    public void menusHoldTheItemsTheirScreensHandle() {
        Class<?>[] screens = {ActivityFunctionsMenu.class, ActivityDatabaseEditorMenu.class, ActivityNewsWS.class, ActivityPrintMenu.class,
                ActivityConfigApp.class, ActivityConfigAutomation.class, ActivityAccLg.class, ActivityBuyPrintheads.class,
                ActivityBuySpareparts.class, ActivityAccProfile.class, ActivityAccReg.class, ActivityAccSel.class, ActivityPrintLabels.class};
        for (Class<?> type : screens) {
            Activity screen = start(type.asSubclass(Activity.class), null);
            Menu menu = shadowOf(screen).getOptionsMenu();
            assertTrue(type.getSimpleName(), menu.size() >= 6);
            for (int i = 0; i < menu.size(); i++) {
                assertTrue(type.getSimpleName() + " " + menu.getItem(i).getTitle(), screen.onOptionsItemSelected(menu.getItem(i)));
            }
        }
        // a menu that several screens share also holds each one's own items
        Object[][] shared = {{ActivityConfigPrinterList.class, R.id.menuSecondHelper, ActivitySupportMenu.class},
                {ActivityConfigMenu.class, R.id.accountItem, ActivityAccSel.class}, {ActivityOnlineReprint.class, R.id.menu_print, ActivityPrintMenu.class},
                {ActivityDatabaseEditorProduct.class, R.id.menuHelper, ActivitySupportMenu.class}};
        for (Object[] row : shared) {
            Activity screen = start(((Class<?>) row[0]).asSubclass(Activity.class), null);
            MenuItem item = shadowOf(screen).getOptionsMenu().findItem((Integer) row[1]);
            assertNotNull(row[0] + " menu", item);
            assertTrue(screen.onOptionsItemSelected(item));
            assertEquals(((Class<?>) row[2]).getName(), next(screen).getComponent().getClassName());
        }
    }

    /** The home, the smaller home, news and the print menu each show only their own views. */
    @Test(timeout = 60000)
    public void eachHomeAndListScreenShowsOnlyItsOwnViews() {
        int[] homeTiles = {R.id.create_label_tile, R.id.choose_file_tile, R.id.config_tile, R.id.scan_tile, R.id.subscription_tile,
                R.id.purchase_status_text, R.id.account_text};
        int[] smallerHomeViews = {R.id.action_button, R.id.info_text, R.id.documents_list, R.id.labels_list};
        int[] listViews = {R.id.id_list_view, R.id.id_view_main};

        LabelsActivityMain home = home();
        assertNotNull(home.findViewById(R.id.create_label_tile));
        assertNone(home, smallerHomeViews, listViews);

        MainActivity smaller = start(MainActivity.class, null);
        assertNotNull(smaller.findViewById(R.id.action_button));
        assertNone(smaller, homeTiles, listViews);

        for (Class<? extends Activity> type : java.util.List.of(ActivityNewsWS.class, ActivityPrintMenu.class)) {
            Activity screen = start(type, null);
            assertNotNull(screen.findViewById(R.id.id_list_view));
            assertNone(screen, homeTiles, smallerHomeViews);
        }
    }

    private static void assertNone(Activity screen, int[]... others) {
        for (int[] ids : others) {
            for (int id : ids) {
                assertNull(screen.getClass().getSimpleName() + " shows " + screen.getResources().getResourceEntryName(id), screen.findViewById(id));
            }
        }
    }
}
