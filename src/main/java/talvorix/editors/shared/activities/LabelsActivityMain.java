/*
 * Main menu screen of a label editor: it builds one Intent per target screen, wires tiles,
 * buttons, a side drawer and a recent-labels strip to those intents, and sends every navigation
 * through launchWithExtras. That method cancels the timers, holds navigation until the terms are
 * accepted, attaches the shared fields (passingKey, selectDocumentType, passingDocument,
 * shareRequested and the purchase lists) as extras, then finishes this screen. onCreate fixes the
 * order: helpers first, then bindViews, the preview image, createClickListeners before
 * bindClickListeners, the optional auto-launch countdown, data initialization with the terms
 * check, and the recent labels last. A background task waits for in-app purchase data and then can
 * hide the status tile.
 */
package talvorix.editors.shared.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import app.ads.MoPubAdController;
import app.billing.BillingHelper;
import app.billing.FeatureEntitlements;
import widgets.DrawerAdapter;
import widgets.DrawerItem;
import widgets.ChangelogDialog;
import widgets.SelectableAdapter;
import navigation.IntentFactory;
import app.label.LabelManager;
import app.label.LabelTemplateActivity;
import app.logging.AccountStore;
import app.logging.AnalyticsTracker;
import app.logging.DeviceIdChecker;
import app.logging.ErrorLogger;
import app.logging.MenuActivity;
import app.logging.OrientationPolicy;
import app.model.Project;
import res.Drawables;
import res.R;
import app.scan.ScanIntegrator;
import app.scan.ScanResult;
import app.colors.DatabaseInitializer;
import app.colors.InstallerChecker;
import app.colors.ReportSender;
import app.colors.VersionChecker;
import app.store.AppConfigDatabase;
import app.store.LabelHistoryDatabase;
import app.store.PrinterDatabase;
import app.store.SettingsManager;
import app.update.BitmapCache;
import app.update.NotificationHelper;

import com.facebook.ads.AudienceNetworkAds;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LabelsActivityMain extends Activity implements Serializable, SelectableAdapter.Listener {

    // Document passing key
    private String passingKey = null;
    /**
     * Set by the design and template listeners and sent as the "selectDocumentType" extra so the
     * documents screen knows which kind to list.
     */
    private String selectDocumentType = null;

    // Action selection
    private boolean shareRequested;

    // If menu is available
    private boolean menuEnabled = true;

    // Count down timer
    private int countdownSeconds = 10;
    /**
     * Created only in startCountdown; listeners and exit paths check it for null first because it
     * stays null when the countdown is switched off.
     */
    private Timer countdownTimer;
    /**
     * Cancelled together with the countdown in launchWithExtras so no timer task outlives this
     * screen.
     */
    private Timer refreshTimer;
    /**
     * Created during construction on the main thread, so the countdown task can post UI updates to
     * the main looper through it.
     */
    private final Handler mainHandler = new Handler();

    // Passing document
    private Project passingDocument;

    // Helpers
    private BillingHelper purchaseManager;
    /**
     * Created early in onCreate because nearly every catch block in this class reports through it.
     */
    private ErrorLogger errorLogger;
    private VersionChecker rateAppHelper;
    /**
     * Assigned in onCreate after the listeners exist; the terms accept button calls clearCache on
     * it.
     */
    private DatabaseInitializer billingManager = null;
    /**
     * Gate checked by launchWithExtras; it becomes true when the stored data is already configured
     * or when the user accepts the terms dialog.
     */
    private boolean termsAccepted = false;
    /**
     * Stays null until PurchaseWaitTask finishes or the no-premium tile is tapped; updateMainMenu
     * reads it when no earlier status applies.
     */
    private FeatureEntitlements premiumStatus;
    private LabelTemplateActivity documentHelper;
    private AdLauncher adsController;
    private MenuActivity appInfo;
    private SelectableAdapter recentAdapter;
    /**
     * Keeps the same entries in the same order as the list given to the recent adapter, so an
     * adapter position indexes it directly.
     */
    private ArrayList<String> recentLabelNames = new ArrayList<>();
    /**
     * Set in bindViews from the stored "Storage" config; loadRecentLabels reads it, so bindViews
     * has to run first.
     */
    private boolean storageRestricted = false;

    // Intents
    private Intent selectorFilesIntent, selectorActionIntent, configMenuIntent, storeIntent, documentDesignIntent, printLabelsIntent, propertiesPrinterIntent, printDocumentsIntent, aboutIntent, databaseEditorIntent, listEditorIntent, configAppIntent, functionsIntent, fallbackIntent, automationIntent, accIntent, documentPropertiesIntent;

    // Creating the layout elements
    private LinearLayout createLabelTile, chooseFileTile, configTile, countdownPanel, labelDesignTile, functionsTile, scanTile,
            importTile, cloudTile, purchaseTile, subscriptionTile, recentSlot1Tile, recentSlot2Tile, recentSlot3Tile,
            recentSlot4Tile, recentSlot5Tile, recentSlot6Tile, templateTile, storageBanner, unlockedPanel;
    private TextView accountText, countdownText, purchaseStatusText, recentLabel1, recentLabel2, recentLabel3, recentLabel4, recentLabel5, recentLabel6, productNameText,
            modeToggleText;
    private ImageButton menuButton, newLabelButton, openFileButton, configButton, functionsButton,
            cameraButton, shareButton, labelDesignButton, subscriptionButton, cloudButton, templateButton;
    private Button dismissButton;
    private ImageView previewImage;
    private DrawerLayout drawerLayout;
    private ListView menuList;

    // Click listeners
    private View.OnClickListener dismissClickListener, scanClickListener, subscriptionClickListener, newLabelClickListener, openFileClickListener, configClickListener,
            functionsClickListener, recentClickListener1, recentClickListener2, recentClickListener3, recentClickListener4, recentClickListener5, recentClickListener6,
            accountClickListener, shareClickListener, cloudClickListener, designClickListener, templateClickListener;

    // Creating the full click action listener
    private void bindClickListeners() {
        // Must run after createClickListeners, which assigns the listener fields; before that they
        // are null and the views would get no click handler. cloudClickListener is the one
        // exception and comes from bindViews.
        try {
            // Click to listeners
            subscriptionTile.setOnClickListener(subscriptionClickListener);
            subscriptionButton.setOnClickListener(subscriptionClickListener);
            createLabelTile.setOnClickListener(newLabelClickListener);
            newLabelButton.setOnClickListener(newLabelClickListener);
            chooseFileTile.setOnClickListener(openFileClickListener);
            openFileButton.setOnClickListener(openFileClickListener);
            configTile.setOnClickListener(configClickListener);
            configButton.setOnClickListener(configClickListener);
            recentSlot1Tile.setOnClickListener(recentClickListener1);
            recentSlot2Tile.setOnClickListener(recentClickListener2);
            recentSlot3Tile.setOnClickListener(recentClickListener3);
            recentSlot4Tile.setOnClickListener(recentClickListener4);
            recentSlot5Tile.setOnClickListener(recentClickListener5);
            recentSlot6Tile.setOnClickListener(recentClickListener6);
            functionsTile.setOnClickListener(functionsClickListener);
            functionsButton.setOnClickListener(functionsClickListener);
            accountText.setOnClickListener(accountClickListener);
            scanTile.setOnClickListener(scanClickListener);
            cameraButton.setOnClickListener(scanClickListener);
            importTile.setOnClickListener(shareClickListener);
            shareButton.setOnClickListener(shareClickListener);
            cloudTile.setOnClickListener(cloudClickListener);
            cloudButton.setOnClickListener(cloudClickListener);
            labelDesignTile.setOnClickListener(designClickListener);
            labelDesignButton.setOnClickListener(designClickListener);
            templateTile.setOnClickListener(templateClickListener);
            templateButton.setOnClickListener(templateClickListener);
            dismissButton.setOnClickListener(dismissClickListener);
        } catch (Exception e) {
            // The anonymous Object's enclosing method is this method, so the log entry carries its
            // name without a hard-coded string.
            errorLogger.logError(getClass().getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), e.getMessage());
            e.printStackTrace();
        }
    }

    // Passing automatically the action
    private void launchWithExtras(Intent targetIntent) {

        // Stop countdown if running
        if (countdownTimer != null) {
            // Cancelling first means a countdown tick can't start a second launch while this one
            // runs or while the terms dialog is open.
            countdownTimer.cancel();
        }

        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        // Show the terms if they are not accepted yet
        if (!termsAccepted) {
            // Navigation stops here until the terms are accepted; accepting only closes the
            // dialog, so the user has to tap the action again, and the countdown stays cancelled.
            showTermsDialog();
            return;
        }

        // Passing extras
        targetIntent.putExtra("passingKey", passingKey);
        // Tells the target screen that it was opened from the main menu.
        targetIntent.putExtra(getString(R.string.extra_origin_key), "originMainMenu");
        targetIntent.putExtra("selectDocumentType", selectDocumentType);
        targetIntent.putExtra("passingDocument", passingDocument);
        targetIntent.putExtra(getString(R.string.extra_share_key), shareRequested);

        // Both purchase lists go along so the next screen has the purchase state without querying
        // billing again.
        ArrayList<String> passingPurchaseListInapp = purchaseManager.takeInAppItems();
        ArrayList<String> passingPurchaseListSubs = purchaseManager.getSubscriptionItems();
        targetIntent.putExtra("passPurchasesInapp", passingPurchaseListInapp);
        targetIntent.putExtra("passPurchasesSubs", passingPurchaseListSubs);
        // finish() below removes the main menu from the back stack, so pressing Back on the target
        // screen doesn't return here.
        startActivity(targetIntent);
        finish();
    }

    // Countdown timer
    private void startCountdown() {

        try {
            // If both settings are enabled, show the countdown panel
            SettingsManager settings = new SettingsManager(getApplicationContext());
            // Both the countdown setting and the automation setting must hold the enabled value;
            // if either lookup throws, the catch logs it and no countdown starts.
            if (settings.getSetting(getString(R.string.countdown_setting_key)).equals(getString(R.string.setting_enabled_value)) && settings.getSetting(getString(R.string.automation_setting_key)).equals(getString(R.string.setting_enabled_value))) {

                countdownPanel.setVisibility(View.VISIBLE);

                // The task runs on the Timer's background thread, so it posts each tick to
                // mainHandler; view changes and startActivity then happen on the main thread.
                TimerTask countdownTask = new TimerTask() {
                    @Override
                    public void run() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // With a start of 10 the first tick, at 0 ms, shows "10", later
                                // ticks show 9 down to 1, and the eleventh tick, about 10 seconds
                                // in, sees 0 and launches the automation screen.
                                if (countdownSeconds == 0) {
                                    countdownTimer.cancel();
                                    launchWithExtras(automationIntent);
                                } else {
                                    countdownText.setText(Integer.toString(countdownSeconds));
                                    countdownSeconds--;
                                }
                            }
                        });
                    }
                };
                countdownTimer = new Timer();
                // Zero delay and a 1000 ms period, so the first value shows at once and one second
                // passes between values.
                countdownTimer.scheduleAtFixedRate(countdownTask, 0, 1000);
            }
        } catch (Exception e) {
            errorLogger.logError(getClass().getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), e.getMessage());
            e.printStackTrace();
        }
    }

    // Initial bind views
    @SuppressLint({"CutPasteId", "SetTextI18n"})
    private void bindViews() {

        // Intents
        selectorFilesIntent = new Intent(this, ActivitySelectorFiles.class);
        selectorActionIntent = new Intent(this, ActivitySelectorLabelAction.class);
        configMenuIntent = new Intent(this, ActivityConfigMenu.class);
        printLabelsIntent = new Intent(this, ActivityPrintLabels.class);
        propertiesPrinterIntent = new Intent(this, ActivityPropertiesPrinter.class);
        aboutIntent = new Intent(this, LabelsActivityAbout.class);
        databaseEditorIntent = new Intent(this, ActivityDatabaseEditorMenu.class);
        listEditorIntent = new Intent(this, ActivityListEditorMenu.class);
        configAppIntent = new Intent(this, ActivityConfigApp.class);
        // The store and home intents come from IntentFactory, not from explicit activity classes,
        // so their targets are set there.
        storeIntent = new IntentFactory(getApplicationContext()).getStoreIntent();
        documentDesignIntent = new Intent(this, ActivityDocumentDesign.class);
        functionsIntent = new Intent(this, ActivityFunctionsMenu.class);
        accIntent = new Intent(this, ActivityAccSel.class);
        documentPropertiesIntent = new Intent(this, LabelsActivityDocumentProperties.class);
        new Intent(this, ActivityLicenseStatus.class);
        printDocumentsIntent = new Intent(this, ActivityPrintDocuments.class);

        // Fallback intent
        IntentFactory intentFactory = new IntentFactory(getApplicationContext());
        // Used when camera permission is refused in onRequestPermissionsResult.
        fallbackIntent = intentFactory.getHomeIntent();
        new Intent(this, ActivitySelectorFiles.class);

        // Automation intent
        automationIntent = new Intent(this, ActivityAutomation.class);

        // Creating the layout elements
        createLabelTile = (LinearLayout) findViewById(R.id.create_label_tile);
        chooseFileTile = (LinearLayout) findViewById(R.id.choose_file_tile);
        configTile = (LinearLayout) findViewById(R.id.config_tile);
        LinearLayout buttonsBarLayout = (LinearLayout) findViewById(R.id.buttons_bar);
        LinearLayout labelDesignLayout = (LinearLayout) findViewById(R.id.label_design_layout);
        recentSlot1Tile = (LinearLayout) findViewById(R.id.recent_slot_1);
        recentSlot2Tile = (LinearLayout) findViewById(R.id.recent_slot_2);
        recentSlot3Tile = (LinearLayout) findViewById(R.id.recent_slot_3);
        recentSlot4Tile = (LinearLayout) findViewById(R.id.recent_slot_4);
        recentSlot5Tile = (LinearLayout) findViewById(R.id.recent_slot_5);
        recentSlot6Tile = (LinearLayout) findViewById(R.id.recent_slot_6);
        functionsTile = (LinearLayout) findViewById(R.id.functions_tile);
        subscriptionTile = (LinearLayout) findViewById(R.id.subscription_tile);
        purchaseTile = (LinearLayout) findViewById(R.id.purchase_tile);
        scanTile = (LinearLayout) findViewById(R.id.scan_tile);
        importTile = (LinearLayout) findViewById(R.id.import_tile);
        cloudTile = (LinearLayout) findViewById(R.id.cloud_tile);
        labelDesignTile = (LinearLayout) findViewById(R.id.label_design_tile);
        templateTile = (LinearLayout) findViewById(R.id.template_tile);
        countdownPanel = (LinearLayout) findViewById(R.id.countdown_panel);
        LinearLayout mainPanel = (LinearLayout) findViewById(R.id.main_panel);
        storageBanner = (LinearLayout) findViewById(R.id.storage_banner);
        unlockedPanel = (LinearLayout) findViewById(R.id.unlocked_panel);

        purchaseStatusText = (TextView) findViewById(R.id.purchase_status_text);
        recentLabel1 = (TextView) findViewById(R.id.recent_label_1);
        recentLabel2 = (TextView) findViewById(R.id.recent_label_2);
        recentLabel3 = (TextView) findViewById(R.id.recent_label_3);
        recentLabel4 = (TextView) findViewById(R.id.recent_label_4);
        recentLabel5 = (TextView) findViewById(R.id.recent_label_5);
        recentLabel6 = (TextView) findViewById(R.id.recent_label_6);
        accountText = (TextView) findViewById(R.id.account_text);
        modeToggleText = (TextView) findViewById(R.id.mode_toggle_text);
        productNameText = (TextView) findViewById(R.id.product_name_text);
        TextView productVersionText = (TextView) findViewById(R.id.product_version_text);
        countdownText = (TextView) findViewById(R.id.countdown_text);
        TextView captionText1 = (TextView) findViewById(R.id.caption_text_1);
        TextView captionText2 = (TextView) findViewById(R.id.caption_text_2);
        TextView captionText3 = (TextView) findViewById(R.id.caption_text_3);
        TextView captionText4 = (TextView) findViewById(R.id.caption_text_4);
        TextView captionText5 = (TextView) findViewById(R.id.caption_text_5);
        TextView captionText6 = (TextView) findViewById(R.id.caption_text_6);
        TextView captionText7 = (TextView) findViewById(R.id.caption_text_7);
        TextView captionText8 = (TextView) findViewById(R.id.caption_text_8);
        TextView captionText9 = (TextView) findViewById(R.id.caption_text_9);
        TextView productNameLabel = (TextView) findViewById(R.id.product_name_text);
        TextView captionText10 = (TextView) findViewById(R.id.caption_text_10);

        ImageView topImageLabelFile = (ImageView) findViewById(R.id.top_image_label_file);
        ImageView topImageFilesLegacy = (ImageView) findViewById(R.id.top_image_files_legacy);
        ImageView topImageSettings = (ImageView) findViewById(R.id.top_image_settings);
        ImageView topImageSubscriptions = (ImageView) findViewById(R.id.top_image_subscriptions);
        ImageView topImageReport = (ImageView) findViewById(R.id.top_image_report);
        ImageView topImageCloud = (ImageView) findViewById(R.id.top_image_cloud);

        menuButton = (ImageButton) findViewById(R.id.menu_button);
        newLabelButton = (ImageButton) findViewById(R.id.new_label_button);
        openFileButton = (ImageButton) findViewById(R.id.open_file_button);
        labelDesignButton = (ImageButton) findViewById(R.id.label_design_button);
        templateButton = (ImageButton) findViewById(R.id.template_button);
        cameraButton = (ImageButton) findViewById(R.id.camera_button);
        shareButton = (ImageButton) findViewById(R.id.share_button);
        functionsButton = (ImageButton) findViewById(R.id.functions_button);
        configButton = (ImageButton) findViewById(R.id.config_button);
        subscriptionButton = (ImageButton) findViewById(R.id.subscription_button);
        cloudButton = (ImageButton) findViewById(R.id.cloud_button);
        dismissButton = (Button) findViewById(R.id.dismiss_button);
        menuList = (ListView) findViewById(R.id.menu_list);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        previewImage = (ImageView) findViewById(R.id.preview_image);

        // The account name shown at the top comes from the stored account info; tapping it opens
        // the account screen.
        AccountStore storedInfo = new AccountStore(getApplicationContext());
        accountText.setText(storedInfo.getDisplayName());

        // Configuring the drawer menu
        // Preparing the list data
        try {

            // Drawer positions are fixed by the order of these adds and must match the switch in
            // the drawer item listener: 0 is the header item, 1, 5 and 10 are section titles, and
            // 2 to 4, 6 to 9 and 11 to 15 are actions. Adding or moving an item shifts every later
            // case.
            List<DrawerItem> dataList = new ArrayList<>();

            dataList.add(new DrawerItem(true));
            dataList.add(new DrawerItem(getResources().getString(R.string.menu_section_labels)));
            dataList.add(new DrawerItem(getResources().getString(R.string.menu_new_label), Drawables.menu_new_label));
            dataList.add(new DrawerItem(getResources().getString(R.string.menu_open_label), Drawables.menu_open_label));
            dataList.add(new DrawerItem(getResources().getString(R.string.menu_files), Drawables.menu_files));
            dataList.add(new DrawerItem(getResources().getString(R.string.menu_section_tools)));
            dataList.add(new DrawerItem(getResources().getString(R.string.menu_print_label), Drawables.menu_print_label));
            dataList.add(new DrawerItem(getResources().getString(R.string.menu_scan), Drawables.menu_scan));
            dataList.add(new DrawerItem(getResources().getString(R.string.menu_database_editor), Drawables.menu_database_editor));
            dataList.add(new DrawerItem(getResources().getString(R.string.menu_list_editor), Drawables.menu_list_editor));
            dataList.add(new DrawerItem(getString(R.string.menu_section_settings)));
            dataList.add(new DrawerItem(getResources().getString(R.string.menu_printer_properties), Drawables.menu_printer_properties));
            dataList.add(new DrawerItem(getResources().getString(R.string.menu_app_settings), Drawables.menu_app_settings));
            dataList.add(new DrawerItem(getResources().getString(R.string.menu_store), Drawables.menu_store));
            dataList.add(new DrawerItem(getResources().getString(R.string.menu_about), Drawables.menu_about));
            dataList.add(new DrawerItem(getResources().getString(R.string.menu_exit), Drawables.menu_exit));


            // Preparing the list adapter
            DrawerAdapter adapter = new DrawerAdapter(this, R.layout.drawer_list_item, dataList);
            menuList.setAdapter(adapter);
        } catch (NullPointerException npe) {
            // If building the drawer hits a null, the error is logged and the drawer list is
            // hidden, while the rest of the screen still binds.
            errorLogger.logError(getClass().getSimpleName(), getString(R.string.error_drawer_menu), npe.getMessage());
            menuList.setVisibility(View.GONE);
            npe.printStackTrace();
        }

        // Menu tile title, click listener and icon from the helper
        productNameText.setText(appInfo.getCurrentTitle());
        cloudClickListener = appInfo.getCurrentListener();
        cloudButton.setImageDrawable(appInfo.getCurrentIcon());

        productVersionText.setText("Version " + rateAppHelper.getVersionName());

        // Any exception while choosing the status tile is logged here, so the rest of bindViews,
        // including the storage check, still runs.
        try {
            updateMainMenu();
        } catch (Exception exception) {
            errorLogger.logError(getClass().getSimpleName(), getString(R.string.error_main_menu_update), exception.getMessage());
            exception.printStackTrace();
        }
        // Starts waiting for purchase data in the background; its result can hide the status tile
        // later, after updateMainMenu has already set it.
        new PurchaseWaitTask().execute();

        // Check restriction to storage
        AppConfigDatabase dbConfig = new AppConfigDatabase(getApplicationContext());
        // When the stored "Storage" config equals the restricted value, the storage banner is
        // swapped for the unlocked panel and the recent-label loading skips every entry.
        if (dbConfig.getConfig("Storage").equals(getResources().getString(R.string.storage_restricted_value))) {
            storageRestricted = true;
            storageBanner.setVisibility(View.GONE);
            unlockedPanel.setVisibility(View.VISIBLE);
        }
    }

    // Click listeners (explicit)
    private void createClickListeners() {

        // Stops the auto-launch countdown and hides its panel; if the countdown never started, the
        // null timer throws and the catch only logs it.
        dismissClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    countdownTimer.cancel();
                    countdownPanel.setVisibility(View.GONE);
                } catch (Exception exception) {
                    // Here the enclosing method found is onClick, since the anonymous Object sits
                    // inside the listener.
                    errorLogger.logError(getClass().getSimpleName(), new Object() {
                    }.getClass().getEnclosingMethod().getName(), exception.getMessage());
                    exception.printStackTrace();
                }
            }
        };

        // Only asks for camera permission; the scanner itself starts in onRequestPermissionsResult
        // once permission is granted.
        scanClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!menuEnabled) {
                    Toast.makeText(getApplicationContext(), getString(R.string.menu_disabled_message), Toast.LENGTH_LONG).show();
                    return;
                }
                requestCameraPermission();
            }
        };

        subscriptionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!menuEnabled) {
                    Toast.makeText(getApplicationContext(), getString(R.string.menu_disabled_message), Toast.LENGTH_LONG).show();
                    return;
                }

                // Notifications are switched on before the store opens if they are currently off.
                NotificationHelper notifier = new NotificationHelper(getApplicationContext());
                if (!notifier.isEnabled()) notifier.enable();

                launchWithExtras(storeIntent);
            }
        };

        newLabelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!menuEnabled) {
                    Toast.makeText(getApplicationContext(), getString(R.string.menu_disabled_message), Toast.LENGTH_LONG).show();
                    return;
                }
                launchWithExtras(printLabelsIntent);
            }
        };

        shareClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!menuEnabled) {
                    Toast.makeText(getApplicationContext(), getString(R.string.menu_disabled_message), Toast.LENGTH_LONG).show();
                    return;
                }

                // Marks this navigation as a share; launchWithExtras sends the flag to the
                // print-labels screen under the share extra key.
                shareRequested = true;
                AnalyticsTracker analytics = new AnalyticsTracker(getApplicationContext());
                analytics.track(null, getLocalClassName(), getString(R.string.event_share), null, null, false);

                launchWithExtras(printLabelsIntent);
            }
        };

        designClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!menuEnabled) {
                    Toast.makeText(getApplicationContext(), getString(R.string.menu_disabled_message), Toast.LENGTH_LONG).show();
                    return;
                }
                // Both the design and the template tile open the same documents screen and differ
                // only in the document type they set.
                selectDocumentType = getString(R.string.document_type_design);
                launchWithExtras(printDocumentsIntent);
            }
        };

        templateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!menuEnabled) {
                    Toast.makeText(getApplicationContext(), getString(R.string.menu_disabled_message), Toast.LENGTH_LONG).show();
                    return;
                }
                selectDocumentType = getString(R.string.document_type_template);
                launchWithExtras(printDocumentsIntent);
            }
        };

        openFileClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!menuEnabled) {
                    Toast.makeText(getApplicationContext(), getString(R.string.menu_disabled_message), Toast.LENGTH_LONG).show();
                    return;
                }
                launchWithExtras(selectorActionIntent);
            }
        };

        // Switches the text between the print and design mode strings; the recent-label listeners
        // and onItemClick compare this text to decide which screen to open.
        modeToggleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (modeToggleText.getText().toString().equals(getResources().getString(R.string.mode_print))) {
                    modeToggleText.setText(getString(R.string.mode_design));
                } else {
                    modeToggleText.setText(getString(R.string.mode_print));
                }
            }
        });

        // This is the one menu tile still usable when menuEnabled is false; it then opens printer
        // properties in place of the config menu.
        configClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!menuEnabled) {
                    launchWithExtras(propertiesPrinterIntent);
                } else {
                    launchWithExtras(configMenuIntent);
                }
            }
        };

        functionsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!menuEnabled) {
                    Toast.makeText(getApplicationContext(), getString(R.string.menu_disabled_message), Toast.LENGTH_LONG).show();
                    return;
                }
                launchWithExtras(functionsIntent);
            }
        };

        // Each recent-slot listener loads the label named in its TextView. In print mode it sets
        // the print key and opens the print screen with the document; in design mode it keeps the
        // loader in documentHelper and opens the design screen. Slots 1 to 3 also send an
        // analytics event with the current mode.
        recentClickListener1 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker analytics = new AnalyticsTracker(getApplicationContext());
                analytics.track(null, getLocalClassName(), getString(R.string.event_recent_label_first), null, modeToggleText.getText().toString(), false);

                if (modeToggleText.getText().toString().equals(getResources().getString(R.string.mode_print))) {
                    passingKey = getString(R.string.key_print_label);
                    LabelTemplateActivity labelTemplate = new LabelTemplateActivity(getApplicationContext(), recentLabel1.getText().toString());
                    passingDocument = labelTemplate.getDocument();
                    launchWithExtras(printLabelsIntent);
                } else {
                    documentHelper = new LabelTemplateActivity(getApplicationContext(), recentLabel1.getText().toString());
                    passingDocument = documentHelper.getDocument();
                    launchWithExtras(documentDesignIntent);
                }
            }
        };

        recentClickListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker analytics = new AnalyticsTracker(getApplicationContext());
                analytics.track(null, getLocalClassName(), getString(R.string.event_recent_label_second), null, modeToggleText.getText().toString(), false);

                if (modeToggleText.getText().toString().equals(getResources().getString(R.string.mode_print))) {
                    passingKey = getString(R.string.key_print_label);
                    LabelTemplateActivity labelTemplate = new LabelTemplateActivity(getApplicationContext(), recentLabel2.getText().toString());
                    passingDocument = labelTemplate.getDocument();
                    launchWithExtras(printLabelsIntent);
                } else {
                    documentHelper = new LabelTemplateActivity(getApplicationContext(), recentLabel2.getText().toString());
                    passingDocument = documentHelper.getDocument();
                    launchWithExtras(documentDesignIntent);
                }
            }
        };

        recentClickListener3 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker analytics = new AnalyticsTracker(getApplicationContext());
                analytics.track(null, getLocalClassName(), getString(R.string.event_recent_label_third), null, modeToggleText.getText().toString(), false);

                if (modeToggleText.getText().toString().equals(getResources().getString(R.string.mode_print))) {
                    passingKey = getString(R.string.key_print_label);
                    LabelTemplateActivity labelTemplate = new LabelTemplateActivity(getApplicationContext(), recentLabel3.getText().toString());
                    passingDocument = labelTemplate.getDocument();
                    launchWithExtras(printLabelsIntent);
                } else {
                    documentHelper = new LabelTemplateActivity(getApplicationContext(), recentLabel3.getText().toString());
                    passingDocument = documentHelper.getDocument();
                    launchWithExtras(documentDesignIntent);

                }
            }
        };

        // Slots 4 to 6 work like slots 1 to 3 but send no analytics event.
        recentClickListener4 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (modeToggleText.getText().toString().equals(getResources().getString(R.string.mode_print))) {
                    passingKey = getString(R.string.key_print_label);
                    LabelTemplateActivity labelTemplate = new LabelTemplateActivity(getApplicationContext(), recentLabel4.getText().toString());
                    passingDocument = labelTemplate.getDocument();
                    launchWithExtras(printLabelsIntent);
                } else {
                    documentHelper = new LabelTemplateActivity(getApplicationContext(), recentLabel4.getText().toString());
                    passingDocument = documentHelper.getDocument();
                    launchWithExtras(documentDesignIntent);

                }
            }
        };

        recentClickListener5 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (modeToggleText.getText().toString().equals(getResources().getString(R.string.mode_print))) {
                    passingKey = getString(R.string.key_print_label);
                    LabelTemplateActivity labelTemplate = new LabelTemplateActivity(getApplicationContext(), recentLabel5.getText().toString());
                    passingDocument = labelTemplate.getDocument();
                    launchWithExtras(printLabelsIntent);
                } else {
                    documentHelper = new LabelTemplateActivity(getApplicationContext(), recentLabel5.getText().toString());
                    passingDocument = documentHelper.getDocument();
                    launchWithExtras(documentDesignIntent);

                }
            }
        };

        recentClickListener6 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (modeToggleText.getText().toString().equals(getResources().getString(R.string.mode_print))) {
                    passingKey = getString(R.string.key_print_label);
                    LabelTemplateActivity labelTemplate = new LabelTemplateActivity(getApplicationContext(), recentLabel6.getText().toString());
                    passingDocument = labelTemplate.getDocument();
                    launchWithExtras(printLabelsIntent);
                } else {
                    documentHelper = new LabelTemplateActivity(getApplicationContext(), recentLabel6.getText().toString());
                    passingDocument = documentHelper.getDocument();
                    launchWithExtras(documentDesignIntent);

                }
            }
        };

        // Opens the account screen through the same terms-gated path as the other actions.
        accountClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchWithExtras(accIntent);
            }
        };


        // Menu open event
        menuButton.setOnClickListener(new View.OnClickListener() {
            // Gravity.START is passed to openDrawer, and the lint warning about the constant is
            // suppressed; failures are logged and the drawer stays closed.
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                try {
                    drawerLayout.openDrawer(Gravity.START);
                } catch (Exception exception) {
                    errorLogger.logError(getClass().getSimpleName(), getString(R.string.error_open_drawer), exception.getMessage());
                }
            }
        });

        // Menu list event
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener()

        {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id){
                // Cases match the drawer positions built in bindViews, for example position 7 is
                // the scan entry and 15 is exit. Headers and section titles (0, 1, 5, 10) fall to
                // default and do nothing.
                switch (position) {
                    case 2:
                        launchWithExtras(printLabelsIntent);
                        break;
                    case 3:
                        // Open-label and print-label entries both go to the file selector; only
                        // passingKey differs, which tells the selector what to do with the chosen
                        // file.
                        passingKey = getResources().getString(R.string.key_open_label);
                        launchWithExtras(selectorFilesIntent);
                        break;
                    case 4:
                        passingKey = getString(R.string.menu_files);
                        launchWithExtras(selectorActionIntent);
                        break;
                    case 6: {
                        passingKey = getResources().getString(R.string.key_print_label);
                        launchWithExtras(selectorFilesIntent);
                    }
                    break;
                    case 7:
                        // Scan from the drawer starts the scanner directly, without the camera
                        // permission request the scan tile uses.
                        new ScanIntegrator(LabelsActivityMain.this).startScan();
                        break;
                    case 8:
                        launchWithExtras(databaseEditorIntent);
                        break;
                    case 9:
                        launchWithExtras(listEditorIntent);
                        break;
                    case 11:
                        launchWithExtras(propertiesPrinterIntent);
                        break;
                    case 12:
                        launchWithExtras(configAppIntent);
                        break;
                    case 13:
                        launchWithExtras(storeIntent);
                        break;
                    case 14:
                        launchWithExtras(aboutIntent);
                        break;
                    // Exit cancels the countdown before finishing, so its task can't launch the
                    // automation screen afterwards.
                    case 15:
                        if (countdownTimer != null) {
                            countdownTimer.cancel();
                        }
                        finish();
                        break;
                    default:
                        break;
                }
                // Runs after every item, including ones that have already started another screen
                // or finished this one.
                drawerLayout.closeDrawers();
            }
        });
    }

    // Load labels history
    private void loadRecentLabels() {

        // Two lists are filled in step: recentLabels feeds the adapter and recentLabelNames is
        // kept for lookups by position in onItemClick.
        ArrayList<String> recentLabels = new ArrayList<>();
        LabelHistoryDatabase labelHistory = new LabelHistoryDatabase(getApplicationContext());
        ArrayList<String> listRecentLabels = labelHistory.getHistory();

        // Verifying the existence of the recent files to populate the recent labels with valid paths to files
        for (int i = 0; i < listRecentLabels.size(); i++) {
            File file;
            if (listRecentLabels.get(i).equals(getString(R.string.empty_value))) {
                continue;
            }
            if (storageRestricted) {
                continue;
            }
            // The entry is upper-cased and compared with the extension prefix plus the design
            // type, so only entries ending that way count as full file paths.
            if (listRecentLabels.get(i).toUpperCase().endsWith(getString(R.string.document_extension_prefix) + getString(R.string.document_type_design))) {
                file = new File(listRecentLabels.get(i));
            } else {
                // Other entries are label names stored under the app's files directory; for
                // example "Shelf" maps to <filesDir>/Labels/Shelf.blf.
                file = new File(getFilesDir(), "Labels" + File.separator + listRecentLabels.get(i) + ".blf");
            }

            if (file.exists()) {
                // recentLabelNames is a field and is not cleared here, so it stays in step with
                // the adapter only while this runs once per activity instance.
                recentLabelNames.add(listRecentLabels.get(i));
                recentLabels.add(listRecentLabels.get(i));
            }
        }

        // Initializing the RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recent_labels_list);
        recyclerView.setLayoutManager(layoutManager);

        // Initializing the recent labels
        recyclerView = (RecyclerView) findViewById(R.id.recent_labels_list);
        recentAdapter = new SelectableAdapter(LabelsActivityMain.this, recentLabels, null, false);
        // Taps on recent labels come back to this activity's onItemClick(View, int).
        recentAdapter.setListener(LabelsActivityMain.this);
        recyclerView.setAdapter(recentAdapter);
    }

    // Popup with terms and conditions
    private void showTermsDialog() {

        // Plain dialog without a title bar, filled from the terms layout; it is not cancelled
        // automatically when the user accepts.
        final Dialog termsDialog = new Dialog(this);
        termsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        termsDialog.setContentView(R.layout.dialog_terms);

        // Both link texts open their page in whatever app handles ACTION_VIEW for the URL.
        TextView text = (TextView) termsDialog.findViewById(R.id.terms_link);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent urlIntent = new Intent(Intent.ACTION_VIEW);
                urlIntent.setData(Uri.parse("http://www.label-editor.example/terms"));
                startActivity(urlIntent);
            }
        });

        TextView text1 = (TextView) termsDialog.findViewById(R.id.privacy_link);
        text1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent urlIntent = new Intent(Intent.ACTION_VIEW);
                urlIntent.setData(Uri.parse("http://www.label-editor.example/privacy"));
                startActivity(urlIntent);
            }
        });

        Button okButton = (Button) termsDialog.findViewById(R.id.accept_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting clears the billingManager cache and opens the gate in
                // launchWithExtras; billingManager must already be set, which onCreate does before
                // it shows this dialog.
                termsDialog.dismiss();
                billingManager.clearCache();
                termsAccepted = true;

            }
        });
        Button exitButton = (Button) termsDialog.findViewById(R.id.exit_button);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusing the terms logs an analytics event, stops the countdown and closes this
                // screen.
                AnalyticsTracker analytics = new AnalyticsTracker(getApplicationContext());
                analytics.track(null, getLocalClassName(), getString(R.string.event_terms_exit), null, null, false);

                termsDialog.dismiss();
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
                finish();
            }
        });
        termsDialog.show();
    }

    // Preview image set or reset
    private void loadPreviewImage() {
        // The outer try covers creating and checking the cache; the inner try gives bitmap loading
        // and notification handling their own error message.
        try {
            BitmapCache cache = new BitmapCache(getApplicationContext());
            // Nothing changes unless the cache status check passes.
            if (cache.checkStatus()) {
                if (cache.hasPrimaryFile()) {
                    try {
                        Bitmap b = cache.loadPrimaryBitmap();
                        // A null bitmap leaves the current preview image as it is.
                        if (b != null) previewImage.setImageBitmap(b);
                        NotificationHelper notifier = new NotificationHelper(getApplicationContext());
                        // When a notification is pending, the primary cached image is reset after
                        // it has been shown; the notification is dismissed either way.
                        if (notifier.hasPendingNotification()) cache.resetPrimary();
                        notifier.dismissNotification();
                    } catch (Exception exception) {
                        errorLogger.logError(getClass().getSimpleName(), getString(R.string.error_preview_load), exception.getMessage());
                        exception.printStackTrace();
                    }
                } else {
                    // With no primary file, the secondary cache entry is reset.
                    cache.resetSecondary();
                }
            }
        } catch (Exception exception) {
            errorLogger.logError(getClass().getSimpleName(), getString(R.string.error_preview_image), exception.getMessage());
            exception.printStackTrace();
        }
    }

    // Detection of incomplete processes
    private void updateMainMenu() {

        // No account configured
        AccountStore storedInfo = new AccountStore(getApplicationContext());
        // Tracks whether a status has already been chosen. The checks run in priority order:
        // missing account, generic default printer, no label names, no premium feature. Only the
        // first match sets the text and tap action, because each later check needs tile to be
        // false.
        boolean tile = false;
        // An account email equal to the empty marker counts as no account; tapping the tile then
        // opens the account screen.
        if (storedInfo.getAccountEmail().equals(getString(R.string.empty_value))) {
            purchaseStatusText.setText(getString(R.string.status_account_missing));
            purchaseTile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchWithExtras(accIntent);
                }
            });
            tile = true;
        }
        PrinterDatabase printerDb = new PrinterDatabase(getApplicationContext());
        // For example, with an account set and "Generic Printer" as the default model, the tile
        // shows the generic-printer status and a tap opens printer properties.
        if (printerDb.getDefaultModel().equals("Generic Printer") && !tile) {
            purchaseStatusText.setText(getString(R.string.status_generic_printer));
            purchaseTile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchWithExtras(propertiesPrinterIntent);
                }
            });
            tile = true;
        }

        // No Label Name is configured
        if (!tile) {
            LabelManager namesDatabase = new LabelManager(getApplicationContext(), "LABEL", null, null, null);
            // The names list is wrapped in an ArrayAdapter only to read its count; zero names
            // means the tile leads to document properties.
            ArrayList<String> labelNames = namesDatabase.listNames();

            // If there is no Names, show Configuration tile
            ArrayAdapter labelNames_adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, labelNames);
            if (labelNames_adapter.getCount() == 0) {
                tile = true;
                purchaseStatusText.setText(getString(R.string.status_no_label_names));
                purchaseTile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        launchWithExtras(documentPropertiesIntent);
                    }
                });
            }
        }

        // No premium feature owned
        if (!tile && !premiumStatus.hasAnyFeature()) {
            purchaseStatusText.setText(getString(R.string.status_no_premium));
            purchaseTile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap rebuilds the entitlements from the current purchase lists: if any
                    // feature is owned the tile is hidden and a restored message shows, otherwise
                    // the store opens.
                    premiumStatus = new FeatureEntitlements(getApplicationContext(), purchaseManager.getSubscriptionItems(), purchaseManager.takeInAppItems());
                    boolean owned = premiumStatus.hasAnyFeature();
                    if (owned) {
                        purchaseTile.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), getString(R.string.premium_restored_message), Toast.LENGTH_LONG).show();
                    } else {
                        launchWithExtras(storeIntent);
                    }
                }
            });
            tile = true;
        }

        // The tile is shown only when one of the checks above matched.
        if (tile) {
            purchaseTile.setVisibility(View.VISIBLE);

        } else
        purchaseTile.setVisibility(View.GONE);
    }

    // Asynchronous task waiting for 'In-APP items' purchases finish
    @SuppressLint("StaticFieldLeak")
    private class PurchaseWaitTask extends AsyncTask<Void, Void, Void> {
        /**
         * Loops on the background thread until takeInAppItems returns non-null and then returns;
         * it has no timeout.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            while (purchaseManager.takeInAppItems() == null) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread once purchase data exists and replaces premiumStatus with
            // entitlements built from both purchase lists.
            premiumStatus = new FeatureEntitlements(getApplicationContext(), purchaseManager.getSubscriptionItems(), purchaseManager.takeInAppItems());
            boolean restoreMode = premiumStatus.hasAnyFeature();
            // The tile is hidden only when it currently shows the no-premium status, so an
            // account, printer or label-name status stays visible.
            if (restoreMode && purchaseStatusText.getText().toString().equals(getString(R.string.status_no_premium))) {
                purchaseTile.setVisibility(View.GONE);
            }
        }
    }

    private void refreshLicense() {
        // Only makes sure the notification channel exists.
        NotificationHelper notifier = new NotificationHelper(getApplicationContext());
        notifier.ensureChannel();
    }

    // With Android >= 6.0, request camera permission to the user
    private void requestCameraPermission() {
        // Request code 1 must match the case in onRequestPermissionsResult. Below Android 6.0 no
        // request is made and this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    /**
     * Called by the recent-labels adapter; position indexes recentLabelNames, which matches the
     * adapter's list.
     */
    @Override
    public void onItemClick(View view, int position) {
        String labelPath = recentLabelNames.get(position);
        // Entries ending in the design-document extension go to the documents screen no matter
        // what the mode toggle shows.
        if (labelPath.toUpperCase().endsWith(getString(R.string.document_extension_prefix) + getString(R.string.document_type_design))) {
            printDocumentsIntent.putExtra("passingDocument", labelPath);
            launchWithExtras(printDocumentsIntent);
            return;
        }

        // Other entries follow the mode toggle: print mode sets the print key and opens the print
        // screen, design mode opens the design screen, each with the loaded document.
        if (modeToggleText.getText().toString().equals(getResources().getString(R.string.mode_print))) {
            passingKey = getString(R.string.key_print_label);
            passingDocument = new LabelTemplateActivity(getApplicationContext(), labelPath).getDocument();
            launchWithExtras(printLabelsIntent);
        } else {
            documentHelper = new LabelTemplateActivity(getApplicationContext(), labelPath);
            passingDocument = documentHelper.getDocument();
            launchWithExtras(documentDesignIntent);
        }
    }

    // Closing the app when back at main menu
    public void exitApp() {
        // Cancelling the countdown first stops its task from starting the automation screen after
        // this screen has finished.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        finish();
    }

    // The result is Parsed from the Intent after Scanner Activity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // ScanIntegrator decides whether this result belongs to a scan; a null result means it
        // doesn't and nothing happens.
        ScanResult scanResult = ScanIntegrator.parseResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            String contents = scanResult.getContents();
            String formatName = scanResult.getFormatName();
            // With content, two long toasts show the barcode format name and then the content.
            if (contents != null) {
                Toast.makeText(getApplicationContext(), formatName, Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), contents, Toast.LENGTH_LONG).show();
            }
        }
    }

    // Back closes the main menu
    @Override
    public void onBackPressed() {
        // Call application closing function
        exitApp();
    }

    // ON CREATE

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything inside the try runs in a fixed order. The logger must exist before the
        // catches in later helpers use it, purchaseManager and appInfo must exist before bindViews
        // reads them, and createClickListeners must come before bindClickListeners.
        super.onCreate(savedInstanceState);

        try {
            // Inflating the layout
            setContentView(R.layout.activity_labels_main);

            // Helper to control exceptions and errors on runtime instructions
            errorLogger = new ErrorLogger(getApplicationContext());

            // Helper to check if the app version has changed
            rateAppHelper = new VersionChecker(getApplicationContext());

            // Helper to get IN-APP purchase and premium status
            purchaseManager = new BillingHelper(getApplicationContext());

            // Config menu information helper (Icon, click listener, title)
            appInfo = new MenuActivity(getApplicationContext(), null, null, this);

            // Banner
            AdBannerView banner = new AdBannerView(getApplicationContext());
            // The banner is added to the buttons bar layout.
            banner.addBanner((LinearLayout) findViewById(R.id.buttons_bar), null);

            // Initialize ads SDK
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            // Audience Network SDK
            AudienceNetworkAds.initialize(this);

            // Ads controller initialization
            MoPubAdController adsManager = new MoPubAdController(this, getApplicationContext(), purchaseManager, false, false, false);
            // Gets the purchase helper, so the ad setup can see the purchase state.
            adsManager.initSdks();

            // Initializing and starting the ads
            adsController = new AdLauncher(this, getApplicationContext());
            adsController.startAds();


            // Creating the views to add to layouts
            bindViews();

            // License refresh
            refreshLicense();

            // Preview image set and reset
            loadPreviewImage();

            // Creating the click listeners
            createClickListeners();

            // Creating the click action listener
            bindClickListeners();

            // Count Down Timer
            startCountdown();

            // Checking the data status and initializing if it is needed
            billingManager = new DatabaseInitializer(getApplicationContext());
            // Runs after startCountdown; if stored data isn't configured yet, the terms dialog
            // below appears over the countdown panel.
            billingManager.initializeAll();

            // Rating and reporting
            if (billingManager.hasError()) {
                // After an initialization error only the current version is saved; the changelog
                // dialog appears only on a version change without an error.
                rateAppHelper.saveVersion();
            } else if (rateAppHelper.isVersionChanged()) {
                rateAppHelper.saveVersion();
                // Show the 'Rate App' dialog once per version
                new ChangelogDialog(this, rateAppHelper).build().show();
            }

            // Only unconfigured data shows the terms dialog; otherwise navigation is allowed at
            // once.
            if (!billingManager.isConfigured()) {
                showTermsDialog();
            } else {
                termsAccepted = true;
            }
        } catch (RuntimeException e) {
            // Only RuntimeException is caught, and the steps below still run, so the recent labels
            // and later checks happen even after a failed setup.
            e.printStackTrace();
        }

        // Recent labels
        loadRecentLabels();

        // Control screen orientations allowed
        boolean rotation = new OrientationPolicy().isRotationAllowed(getApplicationContext());
        if (!rotation) {
            // When rotation isn't allowed the screen is locked to portrait; otherwise the manifest
            // or system default applies.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Send stored reports
        new ReportSender(getApplicationContext()).sendReports();

        // Check device id
        new DeviceIdChecker(getApplication(), this).checkDevice();

        // Close the application depending on the installer check
        if (new InstallerChecker(getApplicationContext()).isFromStore()) {
            // When the installer check returns true, finishAffinity closes this activity and the
            // ones below it in the task.
            finishAffinity();
        }
    }

    // Stops the ads and disconnects the billing service
    @Override
    protected void onDestroy() {
        // Ads are destroyed and billing is unbound; a failure, for example when onCreate stopped
        // before these were set, is logged and super.onDestroy still runs.
        try {
            adsController.destroyAds();
            purchaseManager.unbind();
        } catch (Exception e) {
            errorLogger.logError(getClass().getSimpleName(), getString(R.string.error_destroy), e.getMessage());
        }
        super.onDestroy();
    }

    // Scanner Intent launch after permissions request to detect Android >= 6.0 limitations
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case 1:

                // An empty result array, which the system can deliver when the request is
                // interrupted, counts as refused.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Launching the Scanner Intent
                    try {
                        // NoSuchMethodError is an Error, not an Exception, so it is caught by
                        // name; the user then gets a toast saying the scanner is unavailable.
                        new ScanIntegrator(this).startScan();
                    } catch (NoSuchMethodError e) {
                        errorLogger.logError(getClass().getSimpleName(), getString(R.string.error_start_scan), e.getMessage());
                        Toast.makeText(getApplicationContext(), getString(R.string.scan_unavailable_message), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Refusal leaves the main menu for the fallback home intent through
                    // launchWithExtras, so it is gated by the terms and finishes this screen.
                    launchWithExtras(fallbackIntent);
                }
                break;
        }
    }
}
