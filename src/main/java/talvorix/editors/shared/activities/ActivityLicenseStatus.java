/*
 * Shows the user's license and subscription state and lets them buy a subscription through the
 * Play in-app billing service. onCreate reads the purchase lists handed over by the launching
 * screen, builds the toolbar and views, binds the billing service and syncs the account and
 * license. It then fills the texts from licenseChecker and the subscription list. One button
 * returns home and the other starts a purchase flow that needs the bound service. Every menu or
 * back navigation that opens another screen goes through launchAndFinish, which forwards the
 * purchase lists and finishes this activity.
 */
package talvorix.editors.shared.activities;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.billing.BillingHelper;
import navigation.IntentFactory;
import app.logging.AccountStore;
import app.logging.ErrorLogger;
import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;
import app.store.SettingsManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import app.update.BitmapCache;
import app.update.LicenseSync;
import app.update.NotificationHelper;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class ActivityLicenseStatus extends AppCompatActivity {

    private Button primaryButton;
    private Button secondaryButton;
    private TextView actionText;
    private TextView otherText;
    private TextView productText;
    private TextView endDateText;
    private TextView statusText;
    private TextView infoText;
    private TextView balanceText;

    private ImageView logoView;
    /**
     * Set by the service connection once binding completes and cleared on disconnect; it stays
     * null until then, so a purchase started before the connection arrives fails.
     */
    private IInAppBillingService billingService;

    private NotificationHelper licenseChecker;
    private LinearLayout container;

    /**
     * Subscription product ids passed in by the caller under passPurchasesSubs; null when that
     * extra is absent.
     */
    private ArrayList subscriptions;

    private Intent homeIntent;
    private Intent settingsIntent;
    private Intent toolsIntent;
    private Intent licenseIntent;
    private Intent selectorIntent;
    private Intent storeIntent;
    private String passKey;
    private BillingHelper purchaseStore;
    private ErrorLogger errorLogger;

    private View.OnClickListener primaryClickListener;
    private View.OnClickListener secondaryClickListener;

    /**
     * Forwards passKey and both purchase lists read from purchaseStore to the next screen, then
     * finishes so this screen does not stay beneath it in the back stack.
     */
    private void launchAndFinish(Intent intent) {
        intent.putExtra("passingKey", passKey);
        ArrayList<String> inappPurchases = this.purchaseStore.takeInAppItems();
        ArrayList<String> subsPurchases = this.purchaseStore.getSubscriptionItems();
        intent.putExtra("passPurchasesInapp", inappPurchases);
        intent.putExtra("passPurchasesSubs", subsPurchases);
        startActivity(intent);
        finish();
    }

    /**
     * A paid or expired license takes the first branch. Otherwise the first matching subscription
     * id wins, checked from distributor down to basic, so a list holding both
     * subscription_standard and subscription_basic shows the standard plan. Any exception,
     * including a null subscriptions list, is logged and leaves the texts as far as they were set.
     */
    private void updateLicenseText() {
        try {
            if (this.licenseChecker.isPaid() || this.licenseChecker.isExpired()) {
                this.endDateText.setText(getString(StringIds.licenseActive));
                if (this.licenseChecker.isExpired()) {
                    this.infoText.setText(getString(StringIds.expiredInfo));
                }
                // Runs after the expired check, so when both flags are true infoText ends on
                // activeStatus while balanceText below still shows expiredBalance.
                if (this.licenseChecker.isPaid()) {
                    this.infoText.setText(getString(StringIds.activeStatus));
                }
                this.statusText.setText(this.licenseChecker.getStatus());
                this.productText.setText(getString(StringIds.licenseActive));
                if (this.licenseChecker.isExpired()) {
                    this.balanceText.setText(getString(StringIds.expiredBalance));
                } else {
                    this.balanceText.setText(getString(StringIds.activeStatus));
                }
            } else {
                this.endDateText.setText(getString(StringIds.licenseInactive));
                this.infoText.setText(getString(StringIds.noLicenseInfo));
                this.statusText.setText(getString(StringIds.noSubscription));
                this.productText.setText(getString(StringIds.noSubscription));
                // Reached only without a paid or expired license; if none of the four ids is
                // present, the no-subscription texts set above remain.
                if (this.subscriptions.contains("subscription_distributor")) {
                    this.productText.setText(getString(StringIds.distributorPlan));
                    this.infoText.setText(getString(StringIds.activeStatus));
                    this.statusText.setText(getString(StringIds.subscriptionStatus));
                    // 0 is View.VISIBLE. Only the distributor plan reveals this container, and its
                    // status text is then replaced by the checker's own status.
                    this.container.setVisibility(0);
                    this.statusText.setText(this.licenseChecker.getStatus());
                } else if (this.subscriptions.contains("subscription_professional")) {
                    this.productText.setText(getString(StringIds.professionalPlan));
                    this.infoText.setText(getString(StringIds.activeStatus));
                    this.statusText.setText(getString(StringIds.subscriptionStatus));
                } else if (this.subscriptions.contains("subscription_standard")) {
                    this.productText.setText(getString(StringIds.standardPlan));
                    this.infoText.setText(getString(StringIds.activeStatus));
                    this.statusText.setText(getString(StringIds.subscriptionStatus));
                } else if (this.subscriptions.contains("subscription_basic")) {
                    this.productText.setText(getString(StringIds.basicPlan));
                    this.infoText.setText(getString(StringIds.activeStatus));
                    this.statusText.setText(getString(StringIds.subscriptionStatus));
                }
            }
        } catch (Exception e) {
            this.errorLogger.logError(getLocalClassName(), getString(StringIds.licenseTextError), e.getMessage());
        }
    }

    /**
     * Replaces the default title with an inflated custom view, then looks up its title and logo
     * through the activity, which finds them once setCustomView has attached that view. Assumes
     * the support action bar exists. The logo set here is what loadLogo may later overwrite.
     */
    private void setupToolbar() {
        ActionBar actionBarHelper = getSupportActionBar();
        actionBarHelper.setDisplayHomeAsUpEnabled(true);
        actionBarHelper.setDisplayShowHomeEnabled(true);
        actionBarHelper.setDisplayShowTitleEnabled(false);
        View customNav = ((LayoutInflater) getSystemService("layout_inflater")).inflate(
                LayoutIds.toolbarCustomView, null);
        actionBarHelper.setCustomView(customNav);
        ((TextView) findViewById(IdRes.toolbarTitle))
                .setText(getString(StringIds.licenseStatusTitle));
        this.logoView = ((ImageView) findViewById(IdRes.toolbarLogo));
        this.logoView.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());
        actionBarHelper.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                ColorRes.actionBarBackground)));
        // The up arrow is tinted by multiplying it with the action bar icon color.
        Drawable navIcon = getResources().getDrawable(Drawables.homeIndicator);
        navIcon.setColorFilter(getResources().getColor(ColorRes.actionBarIcon),
                PorterDuff.Mode.MULTIPLY);
        actionBarHelper.setHomeAsUpIndicator(navIcon);
    }

    /**
     * Builds the navigation intents used by the menu and binds the layout views. It must run after
     * setContentView so the lookups find the views, and before setupListeners and
     * updateLicenseText, which use them.
     */
    private void initViews() {
        this.homeIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
        new Intent(this, ActivityConfigApp.class);
        new Intent(this, ActivityConfigPrinterList.class);
        new Intent(this, ActivityConfigPeripherals.class);
        // Same target as homeIntent; the menu's home entry goes here.
        this.settingsIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
        this.toolsIntent = new Intent(this, ActivityToolsMenu.class);
        // Points back at this activity and is used by the menu's config entry.
        this.licenseIntent = new Intent(this, ActivityLicenseStatus.class);
        this.selectorIntent = new Intent(this, ActivitySelectorLabelAction.class);
        this.storeIntent = new IntentFactory(getApplicationContext()).getStoreIntent();
        new Intent(this, ActivityStoreSubscriptions.class);
        new Intent(this, ActivityConfigApp.class);
        this.productText = ((TextView) findViewById(IdRes.licenseProductText));
        this.statusText = ((TextView) findViewById(IdRes.licenseStatusText));
        this.infoText = ((TextView) findViewById(IdRes.licenseInfoText));
        this.endDateText = ((TextView) findViewById(IdRes.licenseEndDateText));
        this.balanceText = ((TextView) findViewById(IdRes.licenseBalanceText));
        this.primaryButton = ((Button) findViewById(IdRes.licensePrimaryButton));
        this.secondaryButton = ((Button) findViewById(IdRes.licenseSecondaryButton));
        this.actionText = ((TextView) findViewById(IdRes.licenseActionText));
        this.otherText = ((TextView) findViewById(IdRes.licenseOtherText));
        this.container = ((LinearLayout) findViewById(IdRes.licenseContainer));
        // Source of the paid, expired and status values shown by updateLicenseText.
        this.licenseChecker = new NotificationHelper(getApplicationContext());
    }

    /**
     * Binding is asynchronous: billingService is filled only when onServiceConnected runs after
     * bindService returns, so it is still null when onCreate finishes.
     */
    private void bindBillingService() {
        ServiceConnection billingConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ActivityLicenseStatus.this.billingService = IInAppBillingService.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                ActivityLicenseStatus.this.billingService = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Binding a service needs an explicit package on current Android, so the intent is limited
        // to the com.android.vending package.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, BIND_AUTO_CREATE);
    }

    /**
     * The primary button returns home; the secondary button starts a distributor subscription
     * purchase with request code 0.
     */
    private void setupListeners() {
        this.primaryClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                ActivityLicenseStatus.this.openHome();
            }
        };
        this.secondaryClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                ActivityLicenseStatus.this.startPurchaseFlow("subscription_distributor", 0);
            }
        };
        new View.OnClickListener() {
            public void onClick(View v) {
                ActivityLicenseStatus.this.statusText.setText(ActivityLicenseStatus.this.getStatusPlaceholder());
                ActivityLicenseStatus.this.actionText.setText(ActivityLicenseStatus.this.licenseChecker.getStatus());
                ActivityLicenseStatus.this.otherText.setText(ActivityLicenseStatus.this.getStatusPlaceholder());
            }
        };
        this.primaryButton.setOnClickListener(this.primaryClickListener);
        this.secondaryButton.setOnClickListener(this.secondaryClickListener);
    }

    /**
     * When the cache reports a ready status and a secondary file exists, that bitmap replaces the
     * default toolbar logo; a missing file resets the secondary entry instead. Inner failures only
     * print a trace, so the default logo stays. Outer failures are logged under this method's
     * name, found through the anonymous class's enclosing method.
     */
    private void loadLogo() {
        try {
            BitmapCache bitmapCache = new BitmapCache(getApplicationContext());
            if (bitmapCache.checkStatus()) {
                if (bitmapCache.hasSecondaryFile()) {
                    try {
                        Bitmap loadedLogo = bitmapCache.loadSecondaryBitmap();
                        if (loadedLogo != null) {
                            this.logoView.setImageBitmap(loadedLogo);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    bitmapCache.resetSecondary();
                }
            }
        } catch (Exception e) {
            ErrorLogger logger = new ErrorLogger(getApplicationContext());
            logger.logError(getClass().getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), e.getMessage());
            e.printStackTrace();
        }
    }

    private String getStatusPlaceholder() {
        return "a";
    }

    /**
     * Must run before updateLicenseText, which reads subscriptions; only the subscription list is
     * kept.
     */
    private void readExtras() {
        ArrayList arrayList = (ArrayList) getIntent().getSerializableExtra("passPurchasesInapp");
        this.subscriptions = ((ArrayList) getIntent().getSerializableExtra("passPurchasesSubs"));
    }

    /**
     * Stores the account email under a key and scope taken from string resources, then asks
     * LicenseSync to sync the license.
     */
    private void reportStatus() {
        String ownerEmail = new AccountStore(getApplicationContext()).getAccountEmail();
        new SettingsManager(getApplicationContext()).storeSetting(getString(StringIds.accountSettingKey), ownerEmail, getString(StringIds.accountSettingScope));
        new LicenseSync(getApplicationContext()).syncLicense();
    }

    /**
     * Asks billing API version 3 for a buy intent for a subscription product with a fixed
     * developer payload, then launches the returned sender; the result comes back with
     * requestCode. A RemoteException and a RuntimeException, such as billingService still being
     * null, each show a toast and return, and the one- or two-mark suffix tells them apart.
     */
    public void startPurchaseFlow(String productId, int requestCode) {
        Bundle purchaseIntent;
        try {
            purchaseIntent = this.billingService.getBuyIntent(3, getPackageName(), productId, "subs", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
        } catch (RemoteException e) {
            Toast.makeText(this, getString(StringIds.purchaseError) + " !", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        } catch (RuntimeException e) {
            Toast.makeText(this, getString(StringIds.purchaseError) + " !!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        }
        PendingIntent pendingIntent = purchaseIntent.getParcelable("BUY_INTENT");
        // RESPONSE_CODE 0 means the returned buy intent can be launched; any other code shows
        // purchaseFailed unless the check below replaces it.
        int responseCode = purchaseIntent.getInt("RESPONSE_CODE");
        if (responseCode == 0) {
            try {
                // The zero flag mask, flag values and extra flags launch the sender unchanged.
                startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
            } catch (IntentSender.SendIntentException e) {
                Toast.makeText(this, getString(StringIds.purchaseError) + " !", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        } else {
            int responseMessage = StringIds.purchaseFailed;
            // Billing response code 7: item already owned
            if (responseCode == 7) {
                responseMessage = StringIds.itemAlreadyOwned;
            }
            Toast.makeText(this, getString(responseMessage), Toast.LENGTH_LONG).show();
        }
    }

    public void openHome() {
        launchAndFinish(this.homeIntent);
    }

    /**
     * Back leaves through launchAndFinish instead of popping the stack, so the home screen
     * receives the purchase lists.
     */
    public void onBackPressed() {
        openHome();
    }

    /**
     * The error logger and purchaseStore are created first because updateLicenseText and
     * launchAndFinish use them. readExtras precedes updateLicenseText, and setupToolbar precedes
     * loadLogo, which needs logoView.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityLicenseStatus);
        this.errorLogger = new ErrorLogger(getApplicationContext());
        this.purchaseStore = new BillingHelper(getApplicationContext());
        readExtras();
        setupToolbar();
        initViews();
        setupListeners();
        loadLogo();
        bindBillingService();
        reportStatus();
        updateLicenseText();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.mainMenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each listed item chooses an intent that is launched with the purchase lists; exit finishes
     * without opening a screen, and unknown ids go to the superclass. For example, menuConfig
     * restarts this same screen with freshly read purchase lists.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent destinationIntent;
        int id = item.getItemId();
        if (id == IdRes.menuHome) {
            destinationIntent = this.settingsIntent;
        } else if (id == IdRes.menuSelector) {
            destinationIntent = this.selectorIntent;
        } else if (id == IdRes.menuTools) {
            destinationIntent = this.toolsIntent;
        } else if (id == IdRes.menuStore) {
            destinationIntent = this.storeIntent;
        } else if (id == IdRes.menuConfig) {
            destinationIntent = this.licenseIntent;
        } else if (id == IdRes.menuExit) {
            finish();
            return true;
        } else if (id == android.R.id.home) {
            openHome();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
        launchAndFinish(destinationIntent);
        return true;
    }
}
