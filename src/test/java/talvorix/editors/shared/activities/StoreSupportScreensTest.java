package talvorix.editors.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talvorix.editors.shared.activities.ScreenTests.*;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.logging.AccountStore;
import app.store.LicenseDatabase;
import com.android.vending.billing.IInAppBillingService;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import res.R;
import stubs.http.WebServicesServer;
import support.SupportDetails;

/** News, store and licences, price requests, support and videos, against the web and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class StoreSupportScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private WebServicesServer server;

    @Before
    public void setUp() throws Exception {
        termsAccepted(device());
        new AccountStore(app).saveAccount("ann", "ann@example.com", "secret123");
        server = startWebServices(app.getString(R.string.url_login));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent clickRow(android.app.Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test(timeout = 20000)
    public void newsListOpensOneItemWithItsImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String imageUrl = "http://127.0.0.1:" + java.net.URI.create(app.getString(R.string.news_url)).getPort() + "/images/news1.png";
        server.serve("/images/news1.png", png.toByteArray());
        Map<String, String> item = new HashMap<>();
        for (String field : new String[] {"newsLink1", "newsLink2", "newsCountry", "newsAppIco"}) item.put(field, "");
        item.put("id", "1");
        item.put("newsTitle", "Spring release");
        item.put("newsSummary", "New printers");
        item.put("newsContent", "Twelve new printer models.");
        item.put("newsDateShown", "2026-03-01");
        item.put("newsImage1", imageUrl);
        server.addNews(item);

        ActivityNewsWS news = Robolectric.buildActivity(ActivityNewsWS.class).setup().get();
        waitFor(() -> ((ListView) news.findViewById(R.id.id_list_view)).getAdapter() != null);
        assertEquals(2, ((ListView) news.findViewById(R.id.id_list_view)).getAdapter().getCount());
        Intent open = clickRow(news, R.id.id_list_view, 1);
        assertEquals(ActivityNewsIndividualWS.class.getName(), open.getComponent().getClassName());
        assertEquals("Spring release", open.getStringExtra("passTitle"));
        assertEquals("Twelve new printer models.", open.getStringExtra("passContent"));

        ActivityNewsIndividualWS single = Robolectric.buildActivity(ActivityNewsIndividualWS.class, open).setup().get();
        ListView rows = single.findViewById(R.id.newsList);
        waitFor(() -> rows.getAdapter() != null);
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("Twelve new printer models.", ((TextView) row.findViewById(R.id.bitmap_subtitle)).getText().toString());
        Bitmap image = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.bitmap_image)).getDrawable()).getBitmap();
        assertEquals(4, image.getWidth());
    }

    @Test(timeout = 20000)
    public void subscriptionsBuyNothingFromTheUnpaidStoreAndOnlyAnOwnedPlanIsOwned() throws Exception {
        ActivityStoreSubscriptions store = Robolectric.buildActivity(ActivityStoreSubscriptions.class).setup().get();
        ActivityStoreSubscriptions unknownInstaller = store;
        waitFor(() -> unknownInstaller.findViewById(R.id.storePricesLayout).getVisibility() == View.VISIBLE);
        store.findViewById(R.id.storeBuyButton).performClick();
        assertTrue("an unknown installer may not buy", store.isFinishing());

        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        billing(app, new IInAppBillingService.Stub());
        store = Robolectric.buildActivity(ActivityStoreSubscriptions.class).setup().get();
        ActivityStoreSubscriptions unpaid = store;
        waitFor(() -> unpaid.findViewById(R.id.storePricesLayout).getVisibility() == View.VISIBLE);
        store.findViewById(R.id.storeBuyButton).performClick();
        assertEquals(app.getString(R.string.purchaseFailed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(store).getNextStartedActivityForResult());

        billing(app, new IInAppBillingService.Stub().addPurchase("subs", "subscription_standard"));
        ActivityStoreSubscriptions owned = Robolectric.buildActivity(ActivityStoreSubscriptions.class).setup().get();
        waitFor(() -> owned.findViewById(R.id.storePricesLayout).getVisibility() == View.VISIBLE);
        owned.findViewById(R.id.storeBuyButton).performClick();
        assertEquals(app.getString(R.string.purchaseAlreadyOwned), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inAppStoreLeavesTheLicenceUnpaidUnlessTheItemIsOwned() {
        LicenseDatabase licences = new LicenseDatabase(app);
        licences.getLicenseField("Printers"); // the first read seeds the unpaid licence row
        billing(app, new IInAppBillingService.Stub());
        ActivityStoreFunctionsInApp store = start(ActivityStoreFunctionsInApp.class, null);
        store.findViewById(R.id.barcodes_linear_button).performClick();
        assertEquals(app.getString(R.string.unknowError), ShadowToast.getTextOfLatestToast());
        assertEquals("NOLinearBarcodes", licences.getLicenseField("BarcodesLinear"));

        billing(app, new IInAppBillingService.Stub().addPurchase("inapp", "barcodes_linear"));
        store = start(ActivityStoreFunctionsInApp.class, null);
        store.findViewById(R.id.barcodes_linear_button).performClick();
        assertEquals(app.getString(R.string.alreadyPurchased), ShadowToast.getTextOfLatestToast());
        assertEquals("LinearBarcodesYES", licences.getLicenseField("BarcodesLinear"));
        assertEquals("NO2DBarcodes", licences.getLicenseField("Barcodes2D"));
    }

    @Test
    public void licenceStatusShowsThePlanAndCannotBuyFromTheUnpaidStore() {
        billing(app, new IInAppBillingService.Stub());
        Intent intent = new Intent(app, ActivityLicenseStatus.class)
                .putExtra("passPurchasesSubs", new ArrayList<>(Arrays.asList("subscription_standard")));
        ActivityLicenseStatus status = start(ActivityLicenseStatus.class, intent);
        assertEquals(app.getString(R.string.licenseInactive), ((TextView) status.findViewById(R.id.licenseEndDateText)).getText().toString());
        assertEquals(app.getString(R.string.standardPlan), ((TextView) status.findViewById(R.id.licenseProductText)).getText().toString());

        status.findViewById(R.id.licenseSecondaryButton).performClick();
        assertEquals(app.getString(R.string.purchaseFailed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(status).getNextStartedActivityForResult());
    }

    /** Taps a form row and types the value into the dialog it opens. */
    private static void enter(android.app.Activity screen, int rowId, String value) {
        screen.findViewById(rowId).performClick();
        answer(value);
    }

    @Test
    public void sparePartsPriceRequestMailsTheThreeValuesAndBackOpensTheStoreMenu() {
        ActivityBuySpareparts form = Robolectric.buildActivity(ActivityBuySpareparts.class).setup().get();
        enter(form, R.id.activityBuySparepartsFirstRow, "Zebra");
        enter(form, R.id.activityBuySparepartsSecondRow, "ZT410");
        enter(form, R.id.activityBuySparepartsThirdRow, "Platen roller");
        form.findViewById(R.id.activityBuySparepartsButtonRequest).performClick();

        Intent chooser = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(app.getString(R.string.activitybuyspartstextalertsecond) + " ZT410\r\n"
                + app.getString(R.string.activitybuyspartstextalertfirst) + " Zebra\r\n"
                + app.getString(R.string.activitybuyspartstextalertthird) + " Platen roller\r\n",
                mail.getStringExtra(Intent.EXTRA_TEXT));

        form.onBackPressed();
        Intent back = shadowOf(form).getNextStartedActivity();
        assertEquals(ActivityStoreMenu.class.getName(), back.getComponent().getClassName());
        ActivityStoreMenu menu = Robolectric.buildActivity(ActivityStoreMenu.class, back).setup().get();
        assertEquals(ActivityBuySpareparts.class.getName(), clickRow(menu, R.id.list_view, 4).getComponent().getClassName());
    }

    @Test(timeout = 20000)
    public void supportFormPicksItsRowsAndPostsTheFormAsFeedback() throws Exception {
        SupportDetails details = new SupportDetails();
        details.setReason(app.getString(R.string.support_reason_malfunction));
        details.setDetails("No print");
        details.setPrinterCompany("Zebra");
        details.setPrinterModel("ZT410");
        details.setSelectedLabel("Price.lbl");
        Intent intent = new Intent(app, ActivitySupport.class).putExtra("passingSupport", details);
        ActivitySupport form = Robolectric.buildActivity(ActivitySupport.class, intent).setup().get();
        assertEquals("ZT410", ((TextView) form.findViewById(R.id.supportModelText)).getText().toString());
        form.findViewById(R.id.supportDetailsText).performClick();
        Intent picker = shadowOf(form).getNextStartedActivity();
        assertEquals(ActivitySelectorOptions.class.getName(), picker.getComponent().getClassName());
        assertEquals("supportDetailsMalfunction", picker.getStringExtra("passingKey"));

        form = Robolectric.buildActivity(ActivitySupport.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.supportMessage)).setText("It stops after one label.");
        form.findViewById(R.id.supportSendButton).performClick();
        waitFor(() -> server.getFeedback().size() == 1);
        Map<String, String> sent = server.getFeedback().get(0);
        assertEquals("ann", sent.get("name"));
        assertEquals("ann@example.com", sent.get("contact"));
        String message = sent.get("message");
        assertTrue(message, message.contains("No print") && message.contains("Zebra ZT410")
                && message.contains("Price.lbl") && message.endsWith("It stops after one label."));
    }

    @Test(timeout = 20000)
    public void improvementFormPostsTheSuggestionAsFeedback() throws Exception {
        ActivityInformImprovement form = Robolectric.buildActivity(ActivityInformImprovement.class).setup().get();
        ((EditText) form.findViewById(R.id.improvementMessage)).setText("Add a dark theme.");
        form.findViewById(R.id.improvementSendButton).performClick();
        waitFor(() -> server.getFeedback().size() == 1);
        assertEquals("ann", server.getFeedback().get(0).get("name"));
        assertEquals("Add a dark theme.", server.getFeedback().get(0).get("message"));
    }

    @Test
    public void demosAndTutorialsPlayTheVideoAndReturnWhereTheyCameFrom() {
        ActivitySupportMenu menu = Robolectric.buildActivity(ActivitySupportMenu.class).setup().get();
        Intent demosIntent = clickRow(menu, R.id.list_view, 7);
        assertEquals(ActivitySupportDemos.class.getName(), demosIntent.getComponent().getClassName());
        ActivitySupportDemos demos = Robolectric.buildActivity(ActivitySupportDemos.class, demosIntent).setup().get();
        Intent play = clickRow(demos, R.id.list_view, 1);
        assertEquals("c3Lltb6liAI", play.getStringExtra("passingVideo"));

        ActivityYoutubePlayer player = Robolectric.buildActivity(ActivityYoutubePlayer.class, play).setup().get();
        assertEquals("Honeywell RP4 (Bluetooth)", ((TextView) player.findViewById(R.id.video_title)).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("SERVICE_MISSING"));
        player.findViewById(R.id.close_button).performClick();
        assertEquals(ActivitySupportDemos.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        ActivityVideotutorials tutorials = Robolectric.buildActivity(ActivityVideotutorials.class).setup().get();
        play = clickRow(tutorials, R.id.tutorial_list, 1);
        assertEquals("YEDDVxQBB1Q", play.getStringExtra("passingVideo"));
        player = Robolectric.buildActivity(ActivityYoutubePlayer.class, play).setup().get();
        player.findViewById(R.id.close_button).performClick();
        assertEquals(ActivityVideotutorials.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }
}
