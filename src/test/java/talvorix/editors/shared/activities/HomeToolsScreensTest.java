package talvorix.editors.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talvorix.editors.shared.activities.ScreenTests.*;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.model.ThumbnailItem;
import app.store.SettingsManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import res.R;

/** The label action hub, the file browser, the scanner, NFC and the about screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeToolsScreensTest {

    private final Application app = device();

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test(timeout = 20000)
    public void labelActionRowsOpenTheFileListWithItsKeysAndGoLabelAsksForTheSubscription() {
        ActivitySelectorLabelAction hub = start(ActivitySelectorLabelAction.class, null);
        shadowOf((ListView) hub.findViewById(R.id.label_action_list)).performItemClick(1);
        Intent create = next(hub);
        assertEquals(LabelsActivityDocumentProperties.class.getName(), create.getComponent().getClassName());
        assertEquals("createNewLabel", create.getStringExtra("passingOrigin"));

        // each row gives the file list a key that the file list acts on
        int[][] rows = {{3, R.string.keyEditLabel}, {5, R.string.keyDeleteLabel}, {7, R.string.keyRenameLabel},
                {9, R.string.keyCopyLabel}, {11, R.string.keySampleLabel}};
        for (int[] row : rows) {
            hub = start(ActivitySelectorLabelAction.class, null);
            shadowOf((ListView) hub.findViewById(R.id.label_action_list)).performItemClick(row[0]);
            Intent files = next(hub);
            assertEquals(ActivitySelectorFiles.class.getName(), files.getComponent().getClassName());
            assertEquals(app.getString(row[1]), files.getStringExtra("passingKey"));
        }

        // GoLabel import needs the PC templates subscription: unpaid, it offers the store
        hub = start(ActivitySelectorLabelAction.class, null);
        shadowOf((ListView) hub.findViewById(R.id.label_action_list)).performItemClick(13);
        AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.subscription_required), shadowOf(gate).getMessage().toString());
        gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ActivityStoreSubscriptions.class.getName(), next(hub).getComponent().getClassName());
    }

    @Test(timeout = 20000)
    public void browserPicksAPdfForPrintingAndAnImageForThePictureAndRemembersTheFolders() throws Exception {
        new app.colors.DatabaseInitializer(app).initializeAll();
        File folder = new File(app.getFilesDir(), "picked");
        new File(folder, "sub").mkdirs();
        for (String name : new String[]{"doc.pdf", "photo.png", "notes.txt"}) {
            assertTrue(new File(folder, name).createNewFile());
        }
        // the print documents screen asks the browser for a PDF; the browser opens a folder in place
        new SettingsManager(app).storeSetting("pathDocuments", app.getFilesDir().getAbsolutePath(), "ConfigS9");
        ActivityPrintDocuments print = start(ActivityPrintDocuments.class, null);
        print.findViewById(R.id.documentFileLayout).performClick();
        Intent browse = next(print);
        ActivityBrowserFiles browser = start(ActivityBrowserFiles.class, browse);
        ListView list = browser.findViewById(R.id.browserFileList);
        shadowOf(list).performItemClick(indexOf(list, folder));
        assertEquals(2, list.getCount()); // the folder "sub" and doc.pdf
        shadowOf(list).performItemClick(indexOf(list, new File(folder, "doc.pdf")));
        Intent back = next(browser);
        assertEquals(ActivityPrintDocuments.class.getName(), back.getComponent().getClassName());
        print = start(ActivityPrintDocuments.class, back);
        assertEquals(new File(folder, "doc.pdf").getAbsolutePath(), ((TextView) print.findViewById(R.id.documentFileText)).getText().toString());
        // the next visit starts in the same folder
        browser = start(ActivityBrowserFiles.class, browse);
        assertEquals(folder.getAbsolutePath(), ((TextView) browser.findViewById(R.id.browserCurrentPath)).getText().toString());

        // the picture editor asks for an image; images keep their own folder
        new SettingsManager(app).storeSetting("pathImages", app.getFilesDir().getAbsolutePath(), "ConfigS8");
        Intent image = new Intent().putExtra("passingKey", app.getString(R.string.key_browsePicture))
                .putExtra(app.getString(R.string.key_formForm), app.getString(R.string.key_formOther))
                .putExtra("passingPicture", new ThumbnailItem(app));
        browser = start(ActivityBrowserFiles.class, image);
        list = browser.findViewById(R.id.browserFileList);
        shadowOf(list).performItemClick(indexOf(list, folder));
        assertEquals(2, list.getCount()); // the folder "sub" and photo.png
        shadowOf(list).performItemClick(indexOf(list, new File(folder, "photo.png")));
        Intent picture = next(browser);
        assertEquals(ActivityFieldPropertiesPicture.class.getName(), picture.getComponent().getClassName());
        assertEquals(new File(folder, "photo.png").getAbsolutePath(), ((ThumbnailItem) picture.getSerializableExtra("passingPicture")).getSummary());
        assertEquals(folder.getAbsolutePath(), new SettingsManager(app).getSetting("pathImages"));
        assertEquals(folder.getAbsolutePath(), new SettingsManager(app).getSetting("pathDocuments"));
    }

    @Test(timeout = 20000)
    public void scannerSendsTheScanIntentAndShowsContentsAndFormat() {
        ActivityBarcodeScanner scanner = start(ActivityBarcodeScanner.class, null);
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        scanner.findViewById(R.id.scan_button).performClick();
        scanner.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scan = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());

        shadowOf(scanner).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "4006381333931").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        assertTrue(ShadowToast.showedToast("4006381333931"));
        assertTrue(ShadowToast.showedToast("EAN_13"));
        assertEquals(ActivityToolsMenu.class.getName(), next(scanner).getComponent().getClassName());
    }

    @Test(timeout = 20000)
    public void nfcReadAndWriteOfATagAreRefusedWithoutThePurchases() {
        Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, new int[]{5 /* NfcV */}, new Bundle[]{new Bundle()}, 0L);
        Intent discovered = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);

        ActivityController<ActivityChaves> controller = Robolectric.buildActivity(ActivityChaves.class, new Intent(app, ActivityChaves.class)).setup();
        controller.newIntent(discovered);
        AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shows(shadowOf(gate).getView(), app.getString(R.string.readPurchaseRequired)));
        gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ActivityStoreSubscriptions.class.getName(), next(controller.get()).getComponent().getClassName());

        // write mode is confirmed first, then the tag is refused for want of the data sources pack
        controller = Robolectric.buildActivity(ActivityChaves.class, new Intent(app, ActivityChaves.class)).setup();
        TextView toggle = controller.get().findViewById(R.id.modeToggle);
        toggle.performClick();
        answer(null);
        assertEquals(app.getString(R.string.writeModeLabel), toggle.getText().toString());
        controller.newIntent(discovered);
        assertTrue(shows(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), app.getString(R.string.writePurchaseRequired)));
    }

    @Test(timeout = 20000)
    public void aboutOpensItsLinksAndTheLicences() {
        String[] links = {"http://label-editor.example/privacy", "http://www.label-editor.example/terms",
                "http://www.label-editor.example/tools/ZebraValidation.pdf"};
        int[] ids = {R.id.buttonPrivacy, R.id.buttonTerms, R.id.aboutLogo};
        for (int i = 0; i < ids.length; i++) {
            LabelsActivityAbout about = start(LabelsActivityAbout.class, null);
            about.findViewById(ids[i]).performClick();
            Intent view = next(about);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(links[i], view.getDataString());
        }
        LabelsActivityAbout about = start(LabelsActivityAbout.class, null);
        about.findViewById(R.id.buttonLicenses).performClick();
        Intent licences = next(about);
        assertEquals(ActivityLicenses.class.getName(), licences.getComponent().getClassName());
        ActivityLicenses list = start(ActivityLicenses.class, licences);
        assertEquals(6, ((ListView) list.findViewById(R.id.licensesList)).getCount());
        assertNotNull(start(ActivityTraceability.class, null));
    }
}
