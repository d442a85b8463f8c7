/*
 * Shows a subscription store screen: it binds to the platform's in-app billing service (package
 * com.android.vending), loads the prices of the subscription products in the background, then lets
 * the user pick one of three tiers and starts the platform purchase flow for it. onCreate wires
 * the views, reads the caller's extras and binds the service. The connection callback runs
 * PriceLoader, and only when it completes are the price texts filled and the tier and buy
 * listeners attached. A purchase result comes back through onActivityResult with request code 0
 * and sets the purchased flag, which goBack and the analytics read. Leaving by back, up or menu
 * goes through openWithDocument, which forwards the document and purchase lists to the next screen
 * and finishes this one.
 */
package talvorix.editors.shared.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.AndroidException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.billing.BillingHelper;
import app.colors.DataUploader;
import app.colors.InstallerChecker;
import app.logging.AnalyticsTracker;
import app.logging.DeviceIdChecker;
import app.logging.ErrorLogger;
import app.model.Project;
import navigation.IntentFactory;
import app.update.BitmapCache;

import com.android.vending.billing.IInAppBillingService;

import androidx.appcompat.app.ActionBar;

import views.ContentView;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.StringIds;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps both the view references and the purchase state in fields, because the inner listener,
 * loader and dialog callbacks all read and write them through the enclosing instance.
 */
public class ActivityStoreSubscriptions extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Project received from the caller under "passingDocument" and passed on unchanged to
     * whichever screen opens next; it is null when the extra is absent.
     */
    private Project document;

    /**
     * Helper whose item lists are forwarded in openWithDocument and which is unbound in onDestroy.
     */
    private BillingHelper purchaseStore;
    private ServiceConnection billingConnection;
    /**
     * Remote billing interface. It is null until onServiceConnected runs and again after
     * onServiceDisconnected, so each call on it sits inside a handler that catches the resulting
     * NullPointerException.
     */
    private IInAppBillingService billingService;
    private ArrayList<String> pendingSkus = new ArrayList<String>();

    private TextView basicPriceText;
    private TextView standardPriceText;
    private TextView professionalPriceText;
    private TextView featuresText;
    /**
     * PriceLoader writes the raw price from the billing reply here on its background thread, and
     * showPrices then rewrites it into display text with the period suffix.
     */
    private String basicPrice;
    private String standardPrice;
    private String professionalPrice;
    private String distributorPrice;
    private String basicFeatures;
    private String standardFeatures;
    private String professionalFeatures;

    private TextView loadingText;
    private LinearLayout pricesLayout;
    /**
     * Set once a buy attempt for tiers 0 to 2 has been made, whether or not the purchase flow
     * started; goBack uses it with purchased to report leaving without buying.
     */
    private boolean subscribed;
    /**
     * Decides which screen goBack returns to; readIntentExtras replaces it with the intent extra,
     * which can make it null.
     */
    private String targetScreen = "";
    /**
     * Becomes true only after onActivityResult parses a successful purchase reply.
     */
    private boolean purchased = false;

    private int selectedTier = 1; // 0:basic, 1:standard, 2:professional, 3:distributor
    private TextView buyButton;
    private ImageView checkImage;
    private LinearLayout basicLayout;
    private LinearLayout standardLayout;
    private LinearLayout professionalLayout;

    private View.OnClickListener basicClickListener;
    private View.OnClickListener standardClickListener;
    private View.OnClickListener professionalClickListener;
    private View.OnClickListener buyClickListener;

    /**
     * Destination intents built once in initViews and reused by goBack and the options menu
     * through openWithDocument.
     */
    private Intent mainIntent;
    private Intent documentDesignIntent;
    private Intent pcTemplatesIntent;
    private Intent toolsMenuIntent;
    private Intent configMenuIntent;
    private Intent labelActionIntent;
    private Intent settingsIntent;
    private Intent licenseIntent;

    private ImageView logoImage;
    /**
     * Set when the user presses OK on the notice from showWelcomeDialog; until then, and without a
     * purchase, back navigation shows the notice instead of leaving.
     */
    private boolean noticeAccepted;
    private ErrorLogger errorLogger;

    /**
     * Builds the three feature lists, normalises the prices and reveals the price panel. It is
     * called from PriceLoader.onPostExecute on the UI thread after the background load, so the
     * price fields written there are visible here.
     */
    private void showPrices() {
        // Each higher tier's list repeats the lower tier's entries interleaved with its own, one
        // bullet per CRLF-terminated line, so a selected tier shows its complete feature set
        // rather than only the additions.
        basicFeatures  = "· " + getString(StringIds.featureBasicFirst) +"\r\n";
               basicFeatures += "· " + getString(StringIds.featureBasicSecond) +"\r\n";
               basicFeatures += "· " + getString(StringIds.featureBasicThird) +"\r\n";
               basicFeatures += "· " + getString(StringIds.featureBasicFourth) +"\r\n";
               basicFeatures += "· " + getString(StringIds.featureBasicLast) +"\r\n";

        standardFeatures  = "· " + getString(StringIds.featureBasicFirst) +"\r\n";
               standardFeatures += "· " + getString(StringIds.featureBasicSecond) +"\r\n";
               standardFeatures += "· " + getString(StringIds.featureStandardFirst) +"\r\n";
               standardFeatures += "· " + getString(StringIds.featureBasicThird) +"\r\n";
               standardFeatures += "· " + getString(StringIds.featureStandardSecond) +"\r\n";
               standardFeatures += "· " + getString(StringIds.featureStandardThird) +"\r\n";
               standardFeatures += "· " + getString(StringIds.featureBasicFourth) +"\r\n";
               standardFeatures += "· " + getString(StringIds.featureStandardFourth) +"\r\n";
               standardFeatures += "· " + getString(StringIds.featureStandardFifth) +"\r\n";
               standardFeatures += "· " + getString(StringIds.featureBasicLast) +"\r\n";

        professionalFeatures  = "· " + getString(StringIds.featureBasicFirst) +"\r\n";
               professionalFeatures += "· " + getString(StringIds.featureBasicSecond) +"\r\n";
               professionalFeatures += "· " + getString(StringIds.featureStandardFirst) +"\r\n";
               professionalFeatures += "· " + getString(StringIds.featureBasicThird) +"\r\n";
               professionalFeatures += "· " + getString(StringIds.featureStandardSecond) +"\r\n";
               professionalFeatures += "· " + getString(StringIds.featureStandardThird) +"\r\n";
               professionalFeatures += "· " + getString(StringIds.featureBasicFourth) +"\r\n";
               professionalFeatures += "· " + getString(StringIds.featureProfessionalFirst) +"\r\n";
               professionalFeatures += "· " + getString(StringIds.featureProfessionalSecond) +"\r\n";
               professionalFeatures += "· " + getString(StringIds.featureProfessionalThird) +"\r\n";
               professionalFeatures += "· " + getString(StringIds.featureProfessionalFourth) +"\r\n";
               professionalFeatures += "· " + getString(StringIds.featureStandardFourth) +"\r\n";
               professionalFeatures += "· " + getString(StringIds.featureProfessionalFifth) +"\r\n";
               professionalFeatures += "· " + getString(StringIds.featureStandardFifth) +"\r\n";
               professionalFeatures += "· " + getString(StringIds.featureProfessionalSixth) +"\r\n";
               professionalFeatures += "· " + getString(StringIds.featureProfessionalLast) +"\r\n";

        pendingSkus.clear();
        // A price the loader never set, or the text "null", becomes "?"; for example, a missing
        // basic price is shown as "? / " followed by the period string.
        if(basicPrice == null || basicPrice.equals("null")) basicPrice = "?";
        if(standardPrice == null || standardPrice.equals("null")) standardPrice = "?";
        if(professionalPrice == null || professionalPrice.equals("null")) professionalPrice = "?";
        if(distributorPrice == null || distributorPrice.equals("null")) distributorPrice = "?";

        // The suffix is appended to the field itself, so afterwards these fields hold display text
        // rather than the raw billing price; the distributor price gets no suffix because it is
        // not displayed.
        basicPrice += " / " + getString(StringIds.pricePerPeriod);
        standardPrice += " / " + getString(StringIds.pricePerPeriod);
        professionalPrice += " / " + getString(StringIds.pricePerPeriod);

        basicPriceText.setText(basicPrice);
        standardPriceText.setText(standardPrice);
        professionalPriceText.setText(professionalPrice);
        // Standard is the tier preselected by selectedTier's initial value 1, so its features are
        // displayed first.
        featuresText.setText(standardFeatures);
        // The loading message gives way to the price panel only now, once prices, even fallback
        // ones, are available.
        loadingText.setVisibility(View.GONE);
        pricesLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Attached only after prices load, so the tier boxes and the buy button do nothing while the
     * loading text is shown.
     */
    private void setupTierClickListeners() {
        // Each tier listener sets selectedTier, shows that tier's feature list, gives only its own
        // box the selected background and swaps the check image; the tier numbers must stay
        // aligned with those BuyClickListener tests.
        standardClickListener = new View.OnClickListener() { @Override public void onClick(View v) {
            selectedTier = 1;
            featuresText.setText(standardFeatures);
            basicLayout.setBackground(getResources().getDrawable(Drawables.rs_store_box_front));
            standardLayout.setBackground(getResources().getDrawable(Drawables.rs_store_box_front_selected));
            professionalLayout.setBackground(getResources().getDrawable(Drawables.rs_store_box_front));
            checkImage.setImageResource(Drawables.rs_check);
        }};

        basicClickListener = new View.OnClickListener() { @Override public void onClick(View v) {
            selectedTier = 0;
            featuresText.setText(basicFeatures);
            basicLayout.setBackground(getResources().getDrawable(Drawables.rs_store_box_front_selected));
            standardLayout.setBackground(getResources().getDrawable(Drawables.rs_store_box_front));
            professionalLayout.setBackground(getResources().getDrawable(Drawables.rs_store_box_front));
            checkImage.setImageResource(Drawables.rs_check_no_fore);
        }};

        professionalClickListener = new View.OnClickListener() { @Override public void onClick(View v) {
            selectedTier = 2;
            featuresText.setText(professionalFeatures);
            basicLayout.setBackground(getResources().getDrawable(Drawables.rs_store_box_front));
            standardLayout.setBackground(getResources().getDrawable(Drawables.rs_store_box_front));
            professionalLayout.setBackground(getResources().getDrawable(Drawables.rs_store_box_front_selected));
            checkImage.setImageResource(Drawables.rs_check_y_fore);
        }};

        buyClickListener = new BuyClickListener();
        
        basicLayout.setOnClickListener(basicClickListener);
        standardLayout.setOnClickListener(standardClickListener);
        professionalLayout.setOnClickListener(professionalClickListener);
        buyButton.setOnClickListener(buyClickListener);
    }

    // Named class so that its name can serve as the log tag
    class BuyClickListener implements View.OnClickListener {
        @Override public void onClick(View v) {
            InstallerChecker checker = new InstallerChecker(getApplicationContext());
            // If the checker reports that the install came from the store, or checkAndNotify
            // returns false, the whole task is closed with finishAffinity and no purchase is
            // started.
            if(checker.isFromStore() || !checker.checkAndNotify(BuyClickListener.class.getSimpleName(), false)) {
                finishAffinity();
                return;
            }
            purchaseStore.getSubscriptionItems();
            // Maps the tier to a subscription product id: 0 basic, 1 standard, 2 professional.
            // Each call passes request code 0, which onActivityResult matches; a failure thrown
            // from startPurchase is logged, and subscribed and the analytics event are still
            // recorded afterwards.
            if(selectedTier == 0) {
                try { startPurchase("subscription_basic", 0); } catch (AndroidException e) { errorLogger.logError(BuyClickListener.class.getSimpleName(), getString(StringIds.errorBuyBasic), e.getMessage()); }
                subscribed = true;
                new AnalyticsTracker(getApplicationContext()).trackEvent(null, getLocalClassName(), getString(StringIds.eventBuyBasic), null, null, false);
            }

            if(selectedTier == 1) {
                try { startPurchase("subscription_standard", 0); } catch (AndroidException e) { errorLogger.logError(BuyClickListener.class.getSimpleName(), getString(StringIds.errorBuyStandard), e.getMessage()); }
                subscribed = true;
                new AnalyticsTracker(getApplicationContext()).trackEvent(null, getLocalClassName(), getString(StringIds.eventBuyStandard), null, null, false);
            }
            
            if(selectedTier == 2) {
                try { startPurchase("subscription_professional", 0); } catch (AndroidException e) { errorLogger.logError(BuyClickListener.class.getSimpleName(), getString(StringIds.errorBuyProfessional), e.getMessage()); }
                subscribed = true;
                new AnalyticsTracker(getApplicationContext()).trackEvent(null, getLocalClassName(), getString(StringIds.eventBuyProfessional), null, null, false);
            }

            // Tier 3 starts no in-app purchase; it shows the distributor message in a dialog whose
            // positive button opens the distributor web page through ACTION_VIEW.
            if(selectedTier == 3) {
                AlertDialog.Builder alert = new AlertDialog.Builder(ActivityStoreSubscriptions.this);
                alert.setTitle(getString(StringIds.distributorTitle));
                alert.setView(new ContentView(ActivityStoreSubscriptions.this, getApplicationContext(), getResources().getString(StringIds.distributorMessage), Drawables.rs_distributor).getView());
                alert.setPositiveButton(StringIds.buttonVisitWebsite, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int whichButton) {
                    Intent showWebsite = new Intent(Intent.ACTION_VIEW);
                    showWebsite.setData(Uri.parse("http://www.vendor.example/distributors"));
                    startActivity(showWebsite);
                }});
                alert.setNegativeButton(StringIds.buttonCancel, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int whichButton) { dialog.cancel(); }});
                alert.show();
            }

        }
    }

    /**
     * The lint warning is suppressed because the custom title view is inflated with no parent; it
     * is handed to the action bar rather than attached here.
     */
    @SuppressLint("InflateParams")
    private void setupActionBar() {
        // Each bar call is guarded because getSupportActionBar returns null when the theme has no
        // action bar.
        ActionBar bar = getSupportActionBar();
        if(bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowCustomEnabled(true);
            bar.setDisplayShowTitleEnabled(false);
        }

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mCustomView = mInflater.inflate(LayoutIds.actionBarCustom, null);
        if(bar != null) bar.setCustomView(mCustomView);
        // Title and logo are looked up through the activity after the custom view is set, so they
        // are found inside that view.
        TextView mTitleTextView = (TextView) findViewById(IdRes.actionBarTitle);
        mTitleTextView.setText(getString(StringIds.storeTitle));

        logoImage = (ImageView) findViewById(IdRes.actionBarLogo);
        // Sets the default logo from IntentFactory; loadLogo may later replace it with a cached
        // bitmap, which is why onCreate calls setupActionBar first.
        logoImage.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());

        if(bar != null) bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarBackground)));
        Drawable upArrow = getResources().getDrawable(Drawables.actionBarUpArrow);
        // MULTIPLY tints the up-arrow drawable with the action bar icon colour.
        upArrow.setColorFilter(getResources().getColor(ColorRes.actionBarIcon), PorterDuff.Mode.MULTIPLY);
        if(bar != null) bar.setHomeAsUpIndicator(upArrow);
    }

    /**
     * Must run after readIntentExtras, since the store-opened analytics event at its end sends the
     * document read there.
     */
    private void initViews() {
        // Intents
        mainIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
        toolsMenuIntent = new Intent(this, ActivityToolsMenu.class);
        configMenuIntent = new Intent(this, ActivityConfigMenu.class);
        labelActionIntent = new Intent(this, ActivitySelectorLabelAction.class);
        settingsIntent = new IntentFactory(getApplicationContext()).getSettingsIntent();
        documentDesignIntent = new Intent(this, ActivityDocumentDesign.class);
        pcTemplatesIntent = new Intent(this, ActivityPrintPCTemplates.class);
        Intent intentStoreDistributor = new Intent(this, ActivityStoreDistributor.class);
        Intent intentStoreCostumers = new Intent(this, ActivityStoreCustomersDist.class);
        Intent intentAccSelect = new Intent(this, ActivityAccSel.class);
        licenseIntent = new Intent(this, ActivityLicenseStatus.class);

        loadingText = (TextView) findViewById(IdRes.storeLoadingText);
        pricesLayout = (LinearLayout) findViewById(IdRes.storePricesLayout);
        basicPriceText = (TextView) findViewById(IdRes.storeBasicPrice);
        standardPriceText = (TextView) findViewById(IdRes.storeStandardPrice);
        professionalPriceText = (TextView) findViewById(IdRes.storeProfessionalPrice);
        featuresText = (TextView) findViewById(IdRes.storeFeaturesText);
        checkImage = (ImageView) findViewById(IdRes.storeCheckImage);
        basicLayout = (LinearLayout) findViewById(IdRes.storeBasicLayout);
        standardLayout = (LinearLayout) findViewById(IdRes.storeStandardLayout);
        professionalLayout = (LinearLayout) findViewById(IdRes.storeProfessionalLayout);
        checkImage = (ImageView) findViewById(IdRes.storeCheckImage);
        buyButton = (TextView) findViewById(IdRes.storeBuyButton);

        // Created here; used by openWithDocument and the buy listener and unbound in onDestroy.
        purchaseStore = new BillingHelper(getApplicationContext());

        // Analytics
        new AnalyticsTracker(getApplicationContext()).trackEvent(null, getLocalClassName(), getString(StringIds.eventStoreOpened), document, null, false);
    }

    /**
     * Must be created before bindService in onCreate, which passes this connection.
     */
    private void createServiceConnection() {
        billingConnection = new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder service) {
                // Price loading starts only from here, so prices appear only after the billing
                // service binds; if binding never succeeds, the loading text stays.
                billingService = IInAppBillingService.Stub.asInterface(service);
                new PriceLoader(getPackageName()).execute();
            }

            @Override public void onServiceDisconnected(ComponentName name) {
                // After this, calls throw NullPointerException on the null service, which
                // startPurchase and PriceLoader catch.
                billingService = null;
            }
        };
    }

    /**
     * Runs after setupActionBar, which assigns logoImage.
     */
    private void loadLogo() {
        try {
            BitmapCache cache = new BitmapCache(getApplicationContext());
            // The cached bitmap replaces the default logo only when the cache status check passes
            // and a secondary file exists; otherwise the secondary entry is reset and the default
            // logo stays.
            if(cache.checkStatus()) {
                if(cache.hasSecondaryFile()) {
                    try {
                        Bitmap logo = cache.loadSecondaryBitmap();
                        if(logo != null) logoImage.setImageBitmap(logo);
                    } catch (Exception e) {
                        // A bitmap load failure is logged and leaves the default logo; the outer
                        // handler covers failures in the cache itself.
                        errorLogger.logError(getClass().getSimpleName(), getString(StringIds.errorLoadLogo), e.getMessage());
                    }
                } else cache.resetSecondary();
            }
        } catch (Exception e) {
            errorLogger.logError(getClass().getSimpleName(), getString(StringIds.errorLogoCache), e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Shared by the back key and the action bar up arrow.
     */
    private void goBack() {
        // The first exit attempt without a purchase shows the notice. Only its OK button sets
        // noticeAccepted, so closing the dialog any other way brings it back on the next attempt.
        if(!noticeAccepted && !purchased) {
            showWelcomeDialog();
            return;
        }

        // Reports leaving without buying only if a buy was attempted and no successful result
        // arrived.
        if(subscribed && !purchased) new AnalyticsTracker(getApplicationContext()).trackEvent(null, getLocalClassName(), getString(StringIds.eventStoreLeftWithoutPurchase), null, null, false);

        // Returns to the home screen by default, "formEditLabels" returns to document design and
        // "pcTemplates" to the PC templates screen; a null targetScreen keeps the default.
        Intent returnTo = mainIntent;
        if(targetScreen != null) {
            if(targetScreen.equals("formEditLabels")) returnTo = documentDesignIntent;
            else if(targetScreen.equals("pcTemplates")) returnTo = pcTemplatesIntent;
        }
        openWithDocument(returnTo);
    }

    /**
     * Runs before initViews. The "passingDocument" key matches the one openWithDocument writes, so
     * the document passes through the store unchanged.
     */
    private void readIntentExtras() {
        targetScreen = getIntent().getStringExtra(getString(StringIds.extraTargetScreen));
        document = (Project) getIntent().getSerializableExtra("passingDocument");
    }

    /**
     * Runs the price query off the UI thread; apart from returning a null Long, the shown code
     * does not use the generic parameters.
     */
    class PriceLoader extends AsyncTask<Integer, Integer, Long> {
        private String packageName;

        PriceLoader(String packageName) {
            this.packageName = packageName;
        }

        @Override protected Long doInBackground(Integer... params) {
            // Asks for all four subscription products in one getSkuDetails request with API
            // version 3 and type "subs".
            ArrayList<String> skuList = new ArrayList<String> ();
            skuList.add("subscription_professional");
            skuList.add("subscription_standard");
            skuList.add("subscription_basic");
            skuList.add("subscription_distributor");

            Bundle querySku = new Bundle();
            querySku.putStringArrayList("ITEM_ID_LIST", skuList);
            Bundle skuDetails;

            try {
                skuDetails = billingService.getSkuDetails(3, packageName, "subs", querySku);
                int response = skuDetails.getInt("RESPONSE_CODE");
                // Prices are taken only when RESPONSE_CODE is 0; any other code leaves the fields
                // untouched, so showPrices shows "?" for them.
                if (response == 0) {
                    ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                    // Each entry is a JSON object whose productId picks the field and whose price
                    // string is stored as given; for example, an entry with productId
                    // "subscription_basic" sets basicPrice.
                    for (String thisResponse : responseList) {
                        JSONObject object = new JSONObject(thisResponse);
                        String sku = object.getString("productId");
                        String price = object.getString("price");
                        if(sku.equals("subscription_basic")) basicPrice = price;
                        if(sku.equals("subscription_standard")) standardPrice = price;
                        if(sku.equals("subscription_professional")) professionalPrice = price;
                        if(sku.equals("subscription_distributor")) distributorPrice = price;
                    }
                }
            } catch (NullPointerException e) {
                // Covers a null billingService or a reply without DETAILS_LIST. In every failure
                // case the prices keep their previous values and onPostExecute still runs.
                errorLogger.logError(PriceLoader.class.getSimpleName(), getString(StringIds.errorSkuDetailsNull), e.getMessage());
            } catch (RemoteException e) {
                errorLogger.logError(PriceLoader.class.getSimpleName(), getString(StringIds.errorSkuDetailsRemote), e.getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
                errorLogger.logError(PriceLoader.class.getSimpleName(), getString(StringIds.errorSkuDetailsJson), e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
            // Runs on the UI thread after doInBackground completes, so it may touch views;
            // showPrices comes before setupTierClickListeners so the tiers become clickable only
            // once their texts are filled in.
            ActivityStoreSubscriptions.this.showPrices();
            setupTierClickListeners();
        }
    }

    /**
     * buttonId becomes the request code of the purchase flow; BuyClickListener passes 0, the only
     * code onActivityResult handles. Each failure below is handled here with a toast and a log
     * entry and returns normally.
     */
    public void startPurchase(String product, int buttonId) throws AndroidException {
        Bundle buyIntentBundle;

        try {
            // Requests a buy intent for the product as a subscription with API version 3.
            buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), product, "subs", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
        } catch (RemoteException e) {
            Toast.makeText(this, getString(StringIds.purchaseError) + " !", Toast.LENGTH_LONG).show();
            errorLogger.logError(getClass().getSimpleName(), getString(StringIds.errorBuyIntentRemote), e.getMessage());
            return;
        } catch (RuntimeException e) {
            // A NullPointerException from an unbound or disconnected service lands here; the extra
            // "!" in the toast sets it apart from the remote failure above.
            Toast.makeText(this, getString(StringIds.purchaseError) + " !!", Toast.LENGTH_LONG).show();
            errorLogger.logError(getClass().getSimpleName(), getString(StringIds.errorBuyIntentRuntime), e.getMessage());
            return;
        }

        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

        int response = buyIntentBundle.getInt("RESPONSE_CODE");

        // Response 0 launches the purchase UI, 7 shows the already-owned message, and any other
        // code shows the generic failure toast.
        if (response == 0) {
            try {
                // Passes an empty fill-in intent and zero flags; the result arrives in
                // onActivityResult with requestCode equal to buttonId.
                startIntentSenderForResult(pendingIntent.getIntentSender(), buttonId, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
            } catch (IntentSender.SendIntentException e) {
                Toast.makeText(this, getString(StringIds.purchaseError) + " !", Toast.LENGTH_LONG).show();
                errorLogger.logError(getClass().getSimpleName(), getString(StringIds.errorSendIntent), e.getMessage());
            }
        } else {
            if(response == 7) Toast.makeText(this, getString(StringIds.purchaseAlreadyOwned), Toast.LENGTH_LONG).show();
            else Toast.makeText(this, getString(StringIds.purchaseFailed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles only request code 0 with RESULT_OK; cancelled or failed flows leave purchased false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            try {
                String purchaseData;
                try {
                    // A null data intent throws here and is reported separately from parse
                    // failures.
                    purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                } catch (NullPointerException e) {
                    Toast.makeText(this, getString(StringIds.purchaseError), Toast.LENGTH_LONG).show();
                    errorLogger.logError(getClass().getSimpleName(), getString(StringIds.errorPurchaseDataMissing), e.getMessage());
                    return;
                }
                // A missing INAPP_PURCHASE_DATA or malformed JSON falls through to the outer
                // catch, which shows the purchase-failed toast.
                JSONObject jo = new JSONObject(purchaseData);

                String sku = jo.getString("productId");

                // The purchase is reported to analytics and the uploader with the product id
                // before purchased is set, so an exception in either skips both the success dialog
                // and the flag.
                new AnalyticsTracker(getApplicationContext()).trackEvent(null, getLocalClassName(), getString(StringIds.eventPurchaseCompleted), null, sku, true);
                new DataUploader(getApplicationContext(), getString(StringIds.purchaseReportType), getString(StringIds.eventPurchaseCompleted), sku, false).send();
                showMessageDialog(getString(StringIds.purchaseSuccessMessage));
                // From here on, goBack skips the notice and the left-without-purchase event.
                purchased = true;
            }
            catch (Exception e) {
                Toast.makeText(this, getString(StringIds.purchaseFailed), Toast.LENGTH_LONG).show();
                errorLogger.logError(getClass().getSimpleName(), getString(StringIds.errorPurchaseResult), e.getMessage());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through goBack so the notice and return-screen rules apply instead of a plain
        // finish.
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: errorLogger before anything that may log, setupActionBar before loadLogo,
        // readIntentExtras before initViews, and the connection before bindService.
        setContentView(LayoutIds.activityStoreSubscriptions);
        errorLogger = new ErrorLogger(getApplicationContext());
        new DeviceIdChecker(getApplication(), this).checkDevice();
        // The same installer check as the buy button closes the task when isFromStore returns
        // true; the rest of this setup still runs in this call.
        if(new InstallerChecker(getApplicationContext()).isFromStore()) finishAffinity();
        setupActionBar();
        readIntentExtras();
        initViews();
        loadLogo();

        createServiceConnection();
        // Binds explicitly to the store package's billing service; BIND_AUTO_CREATE starts it if
        // needed, and onServiceConnected then triggers the price load.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, BIND_AUTO_CREATE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the license status entry with id 12348, which onOptionsItemSelected maps to
        // licenseIntent.
        menu.add(0, 12348, 0, getString(StringIds.menuLicenseStatus));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unbindService throws IllegalArgumentException when the service was never bound. That
            // is caught as a RuntimeException, and purchaseStore.unbind is then skipped because it
            // follows in the same try.
            unbindService(billingConnection);
            purchaseStore.unbind();
        } catch (RuntimeException e) {
            errorLogger.logError(getClass().getSimpleName(), getString(StringIds.errorUnbindService), e.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intentTo = null;

        // Every destination except exit and up goes through openWithDocument, which closes this
        // screen; exit finishes without the notice, while up shares goBack with the back key.
        if(id == 12348) intentTo = licenseIntent;
        else if(id == IdRes.menuHome) intentTo = mainIntent;
        else if(id == IdRes.menuLabelAction) intentTo = labelActionIntent;
        else if(id == IdRes.menuTools) intentTo = toolsMenuIntent;
        else if(id == IdRes.menuSettings) intentTo = settingsIntent;
        else if(id == IdRes.menuConfig) intentTo = configMenuIntent;
        else if(id == IdRes.menuExit) {
            finish();
            return true;
        }
        else if(id == android.R.id.home) {
            goBack();
            return true;
        }
        else return super.onOptionsItemSelected(item);

        openWithDocument(intentTo);
        return true;
    }

    /**
     * Finishes after starting the target so the store does not stay on the back stack; the target
     * receives the container tag, the document and both purchase lists from purchaseStore.
     */
    private void openWithDocument(Intent activityIntent) {
        activityIntent.putExtra("passingContainer", "containerDesign");
        activityIntent.putExtra("passingDocument", document);
        activityIntent.putExtra("passPurchasesInapp", purchaseStore.takeInAppItems());
        activityIntent.putExtra("passPurchasesSubs", purchaseStore.getSubscriptionItems());
        startActivity(activityIntent);
        finish();
    }

    /**
     * Single-button dialog used for the purchase success message; OK only dismisses it.
     */
    private void showMessageDialog(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.dialogMessage);
        TextView text = (TextView) dialog.findViewById(IdRes.dialogMessageText);
        text.setText(message);
        Button dialogButton = (Button) dialog.findViewById(IdRes.dialogOkButton);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { dialog.dismiss(); }
        });
        dialog.show();
    }

    /**
     * Uses the same layout as showMessageDialog, but OK also records that the notice was accepted,
     * so the next goBack leaves.
     */
    private void showWelcomeDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.dialogMessage);
        TextView text = (TextView) dialog.findViewById(IdRes.dialogMessageText);
        text.setText(getString(StringIds.storeNoticeMessage));
        Button dialogButton = (Button) dialog.findViewById(IdRes.dialogOkButton);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeAccepted = true;
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
