/*
 * Shows a list of ways to create a label and sends the chosen one to another screen. onCreate
 * builds the action bar, the intents and the fourteen-row list, attaches the click handler, reads
 * the purchase lists passed in by the previous screen, and starts the ads. Every navigation goes
 * through launchWithExtras, which forwards selectedKey, origin and both purchase lists and then
 * finishes this screen. The subscription-gated last row adds a chain of dialogs and a storage
 * permission request, and a LabelManager import runs once permission is granted.
 */
package talvorix.editors.shared.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import app.billing.BillingHelper;
import app.billing.FeatureEntitlements;
import app.update.BitmapCache;
import app.label.ConnectivityChecker;
import app.label.LabelManager;
import app.listing.IconTextAdapter;
import app.logging.AnalyticsTracker;
import app.logging.ErrorLogger;
import app.store.AppConfigDatabase;
import app.store.SettingsManager;

import navigation.IntentFactory;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import views.ContentView;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

import java.util.ArrayList;

/**
 * Shared state is read by launchWithExtras: list clicks set selectedKey and origin just before a
 * launch, and the purchase lists come from the intent that started this screen.
 */
public class ActivitySelectorLabelAction extends AppCompatActivity {

    // intents
    private Intent labelsIntent, filesIntent, homeIntent, toolsIntent, configIntent, labelSelectorIntent, subscriptionsIntent, storeIntent;

    private ErrorLogger errorLogger;
    /**
     * Used only in the permission-denied branch of onRequestPermissionsResult, to store a setting.
     */
    private SettingsManager eventLogger;
    private AppConfigDatabase preferences;
    private ImageView logoView;
    /**
     * Started at the end of onCreate and released in onDestroy.
     */
    private AdLauncher bannerAd;
    /**
     * Built from the two purchase lists after readPurchaseExtras; row 13 asks it whether the
     * subscription is active.
     */
    private FeatureEntitlements purchaseRegistry;
    /**
     * The four lists are parallel. populateItems fills each with 14 entries, so index i of every
     * list describes list row i: even rows are headers (flag true) and odd rows are actions.
     */
    private ArrayList<String> labelTitles = new ArrayList<>();
    private ArrayList<String> labelSubtitles = new ArrayList<>();
    private ArrayList<Integer> labelIcons = new ArrayList<>();
    private ArrayList<Boolean> labelFlags = new ArrayList<>();
    /**
     * Sent to the next screen as "passingKey"; it stays null until one of rows 3 to 11 sets it.
     */
    private String selectedKey;
    /**
     * Sent as "passingOrigin"; only row 1 sets it, to "createNewLabel".
     */
    private String origin;
    /**
     * Starts true and is cleared by initIntents when the "Storage" config equals storage_disabled;
     * while it is false, taps on rows 5 and 7 do nothing.
     */
    private boolean storageEnabled = true;
    /**
     * Raw lists read from the starting intent and put unchanged on every outgoing intent, so they
     * travel from screen to screen.
     */
    private ArrayList inappPurchases, subsPurchases;
    private ListView labelList;

    /**
     * Shared by the back key and the up arrow.
     */
    public void goHome() {
        launchWithExtras(homeIntent);
    }

    @Override
    public void onBackPressed() {
        // Back opens the home intent instead of returning to the previous activity;
        // launchWithExtras then finishes this screen.
        goHome();
    }

    /**
     * Adds the same four extras to any target, so the next screen sees the current key, origin and
     * purchases; fields that are still null are put as null. finish() removes this screen from the
     * back stack after the launch.
     */
    private void launchWithExtras(Intent target) {
        target.putExtra("passingKey", selectedKey);
        target.putExtra("passingOrigin", origin);
        target.putExtra("passPurchasesInapp", inappPurchases);
        target.putExtra("passPurchasesSubs", subsPurchases);

        startActivity(target);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupToolbar and populateItems look up views by id.
        setContentView(LayoutIds.activity_selector_label_action);

        errorLogger = new ErrorLogger(getApplicationContext());
        new BillingHelper(getApplicationContext());

        // The order matters. setupToolbar assigns logoView, which loadLogoImage uses. initIntents
        // runs populateItems, which assigns labelList, which setupItemClicks needs.
        // readPurchaseExtras must run before FeatureEntitlements is built from the lists.
        setupToolbar();
        initIntents();
        setupItemClicks();
        readPurchaseExtras();

        purchaseRegistry = new FeatureEntitlements(getApplicationContext(), subsPurchases, inappPurchases);
        loadLogoImage();

        new AdBannerView(getApplicationContext()).addBanner((LinearLayout) findViewById(IdRes.banner_container), null);

        bannerAd = new AdLauncher(this, getApplicationContext());
        bannerAd.startAds();
    }

    @SuppressLint("InflateParams")
    private void setupToolbar() {
        ActionBar toolbar = getSupportActionBar();
        toolbar.setDisplayHomeAsUpEnabled(true);
        toolbar.setDisplayShowCustomEnabled(true);
        toolbar.setDisplayShowTitleEnabled(false);

        // Inflated with no parent; once setCustomView attaches it, the logo and title lookups
        // below find it through the activity.
        View customView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.action_bar_custom, null);
        toolbar.setCustomView(customView);

        logoView = findViewById(IdRes.action_bar_logo);
        // Default logo; loadLogoImage may replace it with a cached bitmap.
        logoView.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());

        TextView titleView = findViewById(IdRes.action_bar_title);
        titleView.setText(getString(StringIds.title_label_action));

        toolbar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.action_bar_background)));

        Drawable backIcon = getResources().getDrawable(Drawables.ic_arrow_back);
        // MULTIPLY tints the back arrow with the action bar icon colour before it becomes the up
        // indicator.
        backIcon.setColorFilter(getResources().getColor(ColorRes.action_bar_icon_tint), PorterDuff.Mode.MULTIPLY);
        toolbar.setHomeAsUpIndicator(backIcon);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // destroyAds is guarded so a failure is only logged and super.onDestroy still runs.
        try {
            bannerAd.destroyAds();
        } catch (Exception e) {
            errorLogger.logError(getClass().getSimpleName(), getString(StringIds.on_destroy_name), e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent targetIntent;

        // Each navigation entry only picks a target, and the shared launchWithExtras call at the
        // end starts it. menu_labels points at this same activity, so it restarts this screen with
        // the current extras.
        if (id == IdRes.menu_home) {
            targetIntent = homeIntent;
        } else if (id == IdRes.menu_labels) {
            targetIntent = labelSelectorIntent;
        } else if (id == IdRes.menu_tools) {
            targetIntent = toolsIntent;
        } else if (id == IdRes.menu_store) {
            targetIntent = storeIntent;
        } else if (id == IdRes.menu_config) {
            targetIntent = configIntent;
        } else if (id == IdRes.menu_exit) {
            // Exit finishes this screen without launching another.
            finish();
            return true;
        } else if (id == android.R.id.home) {
            goHome();
            return true;
        } else {
            // Ids not handled here go to the framework.
            return super.onOptionsItemSelected(item);
        }

        launchWithExtras(targetIntent);
        return true;
    }

    private void initIntents() {
        labelsIntent = new Intent(this, LabelsActivityDocumentProperties.class);
        filesIntent = new Intent(this, ActivitySelectorFiles.class);
        // Home and store intents come from IntentFactory; the others target fixed activity
        // classes.
        homeIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
        toolsIntent = new Intent(this, ActivityToolsMenu.class);
        configIntent = new Intent(this, ActivityConfigMenu.class);
        labelSelectorIntent = new Intent(this, ActivitySelectorLabelAction.class);
        storeIntent = new IntentFactory(getApplicationContext()).getStoreIntent();
        subscriptionsIntent = new Intent(this, ActivityStoreSubscriptions.class);

        eventLogger = new SettingsManager(getApplicationContext());

        // Builds the list here, so labelList exists before onCreate calls setupItemClicks.
        populateItems();

        preferences = new AppConfigDatabase(getApplicationContext());
        // The row gating happens here: when this config value matches the storage_disabled string,
        // storageEnabled is set false.
        String storageConfig = preferences.getConfig("Storage");
        if (storageConfig.equals(getResources().getString(StringIds.storage_disabled))) {
            storageEnabled = false;
        }
    }

    private void populateItems() {
        // Worked example for rows 4 and 5. Row 4 has the placeholder title, label_from_xml as
        // subtitle, the header icon and flag true. Row 5 has label_from_xml as title, its summary
        // as subtitle, its own icon and flag false. Each header row therefore shows the name of
        // the action below it.
        String placeholder = getString(StringIds.section_header);

        labelTitles.clear();
        labelTitles.add(placeholder);
        labelTitles.add(getString(StringIds.create_label));
        labelTitles.add(placeholder);
        labelTitles.add(getString(StringIds.label_from_text));
        labelTitles.add(placeholder);
        labelTitles.add(getString(StringIds.label_from_xml));
        labelTitles.add(placeholder);
        labelTitles.add(getString(StringIds.label_from_bitmap));
        labelTitles.add(placeholder);
        labelTitles.add(getString(StringIds.label_from_url));
        labelTitles.add(placeholder);
        labelTitles.add(getString(StringIds.static_label));
        labelTitles.add(placeholder);
        labelTitles.add(getString(StringIds.go_label));

        labelSubtitles.clear();
        labelSubtitles.add(getString(StringIds.create_label));
        labelSubtitles.add(getString(StringIds.create_label_summary));
        labelSubtitles.add(getString(StringIds.label_from_text));
        labelSubtitles.add(getString(StringIds.label_from_text_summary));
        labelSubtitles.add(getString(StringIds.label_from_xml));
        labelSubtitles.add(getString(StringIds.label_from_xml_summary));
        labelSubtitles.add(getString(StringIds.label_from_bitmap));
        labelSubtitles.add(getString(StringIds.label_from_bitmap_summary));
        labelSubtitles.add(getString(StringIds.label_from_url));
        labelSubtitles.add(getString(StringIds.label_from_url_summary));
        labelSubtitles.add(getString(StringIds.static_label));
        labelSubtitles.add(getString(StringIds.static_label_summary));
        labelSubtitles.add(getString(StringIds.go_label));
        labelSubtitles.add(getString(StringIds.go_label_summary));

        labelIcons.clear();
        labelIcons.add(Drawables.ic_section_header);
        labelIcons.add(Drawables.ic_create_label);
        labelIcons.add(Drawables.ic_section_header);
        labelIcons.add(Drawables.ic_label_from_text);
        labelIcons.add(Drawables.ic_section_header);
        labelIcons.add(Drawables.ic_label_from_xml);
        labelIcons.add(Drawables.ic_section_header);
        labelIcons.add(Drawables.ic_label_from_bitmap);
        labelIcons.add(Drawables.ic_section_header);
        labelIcons.add(Drawables.ic_label_from_url);
        labelIcons.add(Drawables.ic_section_header);
        labelIcons.add(Drawables.ic_static_label);
        labelIcons.add(Drawables.ic_section_header);
        labelIcons.add(Drawables.ic_go_label);

        // true marks the even header rows and false marks the action rows; the order must match
        // the other three lists.
        labelFlags.clear();
        labelFlags.add(true);
        labelFlags.add(false);
        labelFlags.add(true);
        labelFlags.add(false);
        labelFlags.add(true);
        labelFlags.add(false);
        labelFlags.add(true);
        labelFlags.add(false);
        labelFlags.add(true);
        labelFlags.add(false);
        labelFlags.add(true);
        labelFlags.add(false);
        labelFlags.add(true);
        labelFlags.add(false);

        // The adapter is built from the four lists, so the positions the click listener receives
        // are indices into them.
        IconTextAdapter adapter = new IconTextAdapter(this, labelTitles, labelSubtitles, labelIcons, labelFlags);
        labelList = findViewById(IdRes.label_action_list);
        labelList.setAdapter(adapter);
    }

    private void setupItemClicks() {
        // Only odd positions act. Taps on even header rows, and on rows 5 and 7 while storage is
        // disabled, match no branch and do nothing. Each branch tests a different position, so at
        // most one runs per tap.
        labelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // create label
                if (position == 1) {
                    origin = "createNewLabel";
                    new AnalyticsTracker(getApplicationContext());
                    launchWithExtras(labelsIntent);
                }

                // Rows 3, 5, 7 and 9 need a connection. Without one, a long toast is shown and the
                // early return leaves selectedKey unchanged and launches nothing.
                if (position == 3) {
                    new AnalyticsTracker(getApplicationContext());
                    ConnectivityChecker connectivityChecker = new ConnectivityChecker(getApplicationContext());
                    if (!connectivityChecker.isConnected()) {
                        Toast.makeText(getApplicationContext(), getString(StringIds.no_connection), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Each file-based row sets its own key before opening the files screen, which
                    // receives it as "passingKey".
                    selectedKey = getResources().getString(StringIds.key_saved_text);

                    launchWithExtras(filesIntent);
                }

                if (position == 5 && storageEnabled) {
                    new AnalyticsTracker(getApplicationContext());
                    ConnectivityChecker connectivityChecker = new ConnectivityChecker(getApplicationContext());
                    if (!connectivityChecker.isConnected()) {
                        Toast.makeText(getApplicationContext(), getString(StringIds.no_connection), Toast.LENGTH_LONG).show();
                        return;
                    }
                    selectedKey = getString(StringIds.label_from_xml);

                    launchWithExtras(filesIntent);
                }

                if (position == 7 && storageEnabled) {
                    new AnalyticsTracker(getApplicationContext());
                    ConnectivityChecker connectivityChecker = new ConnectivityChecker(getApplicationContext());
                    if (!connectivityChecker.isConnected()) {
                        Toast.makeText(getApplicationContext(), getString(StringIds.no_connection), Toast.LENGTH_LONG).show();
                        return;
                    }
                    selectedKey = getString(StringIds.label_from_bitmap);

                    launchWithExtras(filesIntent);
                }

                if (position == 9) {
                    new AnalyticsTracker(getApplicationContext());
                    ConnectivityChecker connectivityChecker = new ConnectivityChecker(getApplicationContext());
                    if (!connectivityChecker.isConnected()) {
                        Toast.makeText(getApplicationContext(), getString(StringIds.no_connection), Toast.LENGTH_LONG).show();
                        return;
                    }
                    selectedKey = getString(StringIds.key_related_url);

                    launchWithExtras(filesIntent);
                }

                // Row 11 opens the files screen without the connectivity check.
                if (position == 11) {
                    new AnalyticsTracker(getApplicationContext());
                    selectedKey = getString(StringIds.static_label);

                    launchWithExtras(filesIntent);
                }

                // requires an active subscription, otherwise offers the store
                if (position == 13) {
                    new AnalyticsTracker(getApplicationContext());

                    // Without the subscription, a dialog offers the subscriptions screen;
                    // subscribers go on to the storage information dialog.
                    if (!purchaseRegistry.getPcTemplatesSub()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySelectorLabelAction.this);
                        builder.setTitle(StringIds.go_label);
                        builder.setMessage(StringIds.subscription_required);
                        builder.setPositiveButton(StringIds.accept, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Accept opens the subscriptions screen with the current extras
                                // and finishes this one.
                                launchWithExtras(subscriptionsIntent);
                            }
                        });
                        builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    } else {
                        showStorageInfoDialog();
                    }
                }
            }
        });
    }

    private void loadLogoImage() {

        try {
            BitmapCache skinManager = new BitmapCache(getApplicationContext());

            // The cached bitmap is used only when checkStatus is true. If no secondary file
            // exists, resetSecondary is called and the default logo stays.
            if (skinManager.checkStatus()) {
                if (skinManager.hasSecondaryFile()) {
                    try {
                        Bitmap loadedImage = skinManager.loadSecondaryBitmap();
                        // A null bitmap leaves the logo set in setupToolbar.
                        if (loadedImage != null) {
                            logoView.setImageBitmap(loadedImage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    skinManager.resetSecondary();
                }
            }
        } catch (Exception e) {
            // Registrar error mas continuar con flujo normal
            ErrorLogger errorLogger = new ErrorLogger(getApplicationContext());
            // The anonymous class's enclosing method resolves to loadLogoImage, so the log entry
            // names this method without a hard-coded string.
            errorLogger.logError(
                this.getClass().getSimpleName(),
                new Object() {
                }.getClass().getEnclosingMethod().getName(),
                e.getMessage()
            );
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the code passed in requestStoragePermissions.
        switch (requestCode) {
            case 1:
                // Only the first result is checked, which follows READ_EXTERNAL_STORAGE in the
                // requested array. An empty result array goes to the denied branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendGoLabelRequest();
                } else {
                    // Records the denial through eventLogger, then shows a dialog that explains
                    // it; OK only closes the dialog.
                    eventLogger.storeSetting("systemStorage", getString(StringIds.storage_denied), "Storage");

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(StringIds.permissions_title));
                    ContentView customViewBuilder = new ContentView(this, getApplicationContext(), getResources().getString(StringIds.storage_permission_denied), Drawables.ic_storage_denied);
                    View customLayout = customViewBuilder.getView();
                    builder.setView(customLayout);
                    builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            default:
                break;
        }
    }

    private void sendGoLabelRequest() {
        // Starts the import for the "GoLabel" row; it runs either after permission is granted or
        // directly on older API levels.
        new LabelManager(getApplicationContext(), "GoLabel", null, null, null).importAll();
    }

    /**
     * Shown to subscribers from row 13 before the permission request. Accept calls
     * requestStoragePermissions and Cancel closes the dialog.
     */
    private void showStorageInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(StringIds.permissions_title));
        ContentView customViewBuilder = new ContentView(this, getApplicationContext(), getResources().getString(StringIds.storage_permission_info), Drawables.ic_storage_request);
        View customLayout = customViewBuilder.getView();
        builder.setView(customLayout);
        builder.setPositiveButton(StringIds.accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                requestStoragePermissions();
            }
        });
        builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @SuppressWarnings("unchecked")
    private void readPurchaseExtras() {
        // getSerializableExtra returns null when the extra is absent, so either list may be null;
        // it is then passed to FeatureEntitlements and forwarded as null.
        inappPurchases = (ArrayList) getIntent().getSerializableExtra("passPurchasesInapp");
        subsPurchases = (ArrayList) getIntent().getSerializableExtra("passPurchasesSubs");
    }

    private void requestStoragePermissions() {
        // Runtime permission requests exist from API 23. Below that, permissions are granted at
        // install, so the import starts at once.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(permissions, 1);
        } else {
            sendGoLabelRequest();
        }
    }
}
