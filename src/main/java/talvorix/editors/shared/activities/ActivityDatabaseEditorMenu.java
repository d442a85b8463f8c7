/*
 * Shows the database editor's menu screen, a list with one row each for the product, customer and
 * provider editors and for server synchronization. onCreate reads the purchase lists from the
 * starting intent and builds the entitlement checker. It then sets up the action bar, creates the
 * target intents, fills the list, wires the clicks, loads a cached header bitmap and starts ads.
 * Every move to another screen goes through launchWithExtras, which forwards the key and purchase
 * lists and then finishes this activity. The sync row runs a background task only when the data
 * sources pack is owned, and otherwise offers the subscriptions screen.
 */
package talvorix.editors.shared.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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

import app.logging.AnalyticsTracker;
import app.logging.ErrorLogger;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import app.listing.IconTextAdapter;
import app.ads.AdBannerView;
import app.ads.AdLauncher;
import app.billing.FeatureEntitlements;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import app.update.BitmapCache;
import navigation.IntentFactory;
import app.printer.ServerSyncTask;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.MenuIds;
import res.StringIds;
import res.ViewIds;

public class ActivityDatabaseEditorMenu extends AppCompatActivity {

    private ListView menuList;
    private ImageView headerImage;

    private AdLauncher adBanner;
    private ErrorLogger logger;

    /**
     * Built in onCreate from purchasesSubs and purchasesInapp; the sync row asks it whether the
     * data sources pack is owned.
     */
    private FeatureEntitlements purchaseManager;

    /**
     * Sent on as the "passingKey" extra by launchWithExtras.
     */
    private String passmetalcode;
    private String passedAction;

    /**
     * Read from the incoming intent by readIntentExtras and put back as extras on every intent
     * this screen launches, so the purchase state travels from screen to screen.
     */
    private ArrayList<String> purchasesInapp;
    private ArrayList<String> purchasesSubs;

    /**
     * These four lists run in parallel: index i in each one gives the title, description, icon and
     * enabled flag of list row i, so all four must stay the same length and order.
     */
    private ArrayList<String> menuTitles = new ArrayList<String>();
    private ArrayList<String> menuDescriptions = new ArrayList<String>();
    private ArrayList<Integer> menuIcons = new ArrayList<Integer>();
    private ArrayList<Boolean> menuEnabled = new ArrayList<Boolean>();

    /**
     * Written on the UI thread when sync starts and read on a worker thread; customsResult is then
     * written there and read back on the UI thread.
     */
    private AsyncTask<String, String, String> customsTask;
    private String customsResult;

    private Intent toolsIntent;
    private Intent configIntent;
    private Intent storeIntent;
    private Intent homeIntent;
    private Intent labelIntent;
    private Intent productIntent;
    private Intent customerIntent;
    private Intent providerIntent;
    private Intent subscriptionsIntent;
    private Intent functionsIntent;

    /**
     * Adds the key and both purchase lists as extras, starts the target and finishes this
     * activity, so leaving the screen always removes it from the back stack.
     */
    private void launchWithExtras(Intent intent) {
        intent.putExtra("passingKey", passmetalcode);
        intent.putExtra("passPurchasesInapp", purchasesInapp);
        intent.putExtra("passPurchasesSubs", purchasesSubs);
        startActivity(intent);

        finish();
    }

    /**
     * Replaces the standard action bar title with a custom inflated layout, sets its title text
     * and logo, then colours the bar background and tints the up arrow.
     */
    private void setupActionBar() {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customActionBarView = null;

        // The layout is inflated with no parent and becomes the custom view only if the action bar
        // exists.
        if (inflater != null) customActionBarView = inflater.inflate(LayoutIds.action_bar_custom, null);

        if (actionBar != null) actionBar.setCustomView(customActionBarView);

        // These lookups go through the activity, so they find the title and help views only once
        // the custom view is attached; without an action bar they can return null.
        TextView titleView = findViewById(ViewIds.action_bar_title);
        titleView.setText(getString(StringIds.editors_database_database));

        ImageView helpView = findViewById(ViewIds.action_bar_help);
        helpView.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());
        // The logo view doubles as the header image that loadHeaderImage may later overwrite with
        // a cached bitmap.
        headerImage = helpView;

        // Replacing the default background colour of the action bar

        if (actionBar != null) actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorIds.action_bar_background)));
        // Tinted home-as-up indicator

        Drawable dltDrawable = getResources().getDrawable(DrawableIds.home_indicator);
        // MULTIPLY mixes the icon colour into the drawable's own pixels, tinting the indicator
        // rather than painting over it.
        dltDrawable.setColorFilter(getResources().getColor(ColorIds.action_bar_icon), PorterDuff.Mode.MULTIPLY);
        if (actionBar != null) actionBar.setHomeAsUpIndicator(dltDrawable);
    }

    private void initIntents() {

        new IntentFactory(getApplicationContext()).getHomeIntent();

        // Home and store intents come from IntentFactory; the rest target fixed activity classes.
        homeIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
        toolsIntent = new Intent(this, ActivityToolsMenu.class);
        configIntent = new Intent(this, ActivityConfigMenu.class);
        labelIntent = new Intent(this, ActivitySelectorLabelAction.class);
        storeIntent = new IntentFactory(getApplicationContext()).getStoreIntent();
        productIntent = new Intent(this, ActivityDatabaseEditorProduct.class);
        customerIntent = new Intent(this, ActivityDatabaseEditorCustomer.class);
        providerIntent = new Intent(this, ActivityDatabaseEditorProvider.class);
        subscriptionsIntent = new Intent(this, ActivityStoreSubscriptions.class);
        functionsIntent = new Intent(this, ActivityFunctionsMenu.class);

        // The list is filled here, so menuList is assigned only after initIntents runs, and
        // setupItemClicks depends on that.
        populateMenu();
    }

    /**
     * Rebuilds the four row lists from scratch; clearing first means a second call does not append
     * duplicate rows. It then binds them to the list view through IconTextAdapter.
     */
    private void populateMenu(){
        // Even rows reuse this one title and the header icon with an empty description, so each
        // action row at an odd index follows a header row.
        String menuTitle = getString(StringIds.editors_house_series);

        menuTitles.clear();
        menuTitles.add(menuTitle);
        menuTitles.add(getString(StringIds.editors_database_product));
        menuTitles.add(menuTitle);
        menuTitles.add(getString(StringIds.editors_database_customer));
        menuTitles.add(menuTitle);
        menuTitles.add(getString(StringIds.editors_database_provider));
        menuTitles.add(menuTitle);
        menuTitles.add(getString(StringIds.database_synchronization));

        menuDescriptions.clear();
        menuDescriptions.add("");
        menuDescriptions.add(getString(StringIds.editors_house_show_editor_hint));
        menuDescriptions.add("");
        menuDescriptions.add(getString(StringIds.editors_database_show_customer_hint));
        menuDescriptions.add("");
        menuDescriptions.add(getString(StringIds.editors_database_show_provider_hint));
        menuDescriptions.add("");
        menuDescriptions.add(getString(StringIds.synchronization_description));

        menuIcons.clear();
        menuIcons.add(DrawableIds.ic_header);
        menuIcons.add(DrawableIds.ic_product);
        menuIcons.add(DrawableIds.ic_header);
        menuIcons.add(DrawableIds.offer_b);
        menuIcons.add(DrawableIds.ic_header);
        menuIcons.add(DrawableIds.help_popup);
        menuIcons.add(DrawableIds.ic_header);
        menuIcons.add(DrawableIds.ic_product);

        // The flags alternate true at even indices and false at odd ones (0,2,4,6 true; 1,3,5,7
        // false); what the adapter does with them is up to IconTextAdapter.
        menuEnabled.clear();
        menuEnabled.add(true);
        menuEnabled.add(false);
        menuEnabled.add(true);
        menuEnabled.add(false);
        menuEnabled.add(true);
        menuEnabled.add(false);
        menuEnabled.add(true);
        menuEnabled.add(false);

        IconTextAdapter iconAdapter = new IconTextAdapter(this, menuTitles, menuDescriptions, menuIcons, menuEnabled);

        menuList = (ListView)findViewById(ViewIds.menu_list);
        menuList.setAdapter(iconAdapter);
    }

    // Setting the individual item clicks for the menu options

    private void setupItemClicks(){
        // Only positions 1, 3, 5 and 7 do anything, matching the odd-index rows filled in
        // populateMenu; a click on any even row falls through every check. Each handled click
        // first logs an analytics event named by a string resource.
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int clickPosition, long arg3) {
                if (clickPosition==1){ // Products
                    AnalyticsTracker tracker = new AnalyticsTracker(getApplicationContext());
                    tracker.logEvent(null, getLocalClassName(), getString(StringIds.show_product_editor), null, null, false);
                    launchWithExtras(productIntent);
                }
                if (clickPosition==3){ // Customers
                    AnalyticsTracker tracker = new AnalyticsTracker(getApplicationContext());
                    tracker.logEvent(null, getLocalClassName(), getString(StringIds.show_customer_editor), null, null, false);
                    launchWithExtras(customerIntent);
                }
                if (clickPosition==5){ // Providers
                    AnalyticsTracker tracker = new AnalyticsTracker(getApplicationContext());
                    tracker.logEvent(null, getLocalClassName(), getString(StringIds.show_provider_editor), null, null, false);
                    launchWithExtras(providerIntent);
                }
                if (clickPosition==7){ // Customs
                    AnalyticsTracker tracker = new AnalyticsTracker(getApplicationContext());
                    tracker.logEvent(null, getLocalClassName(), getString(StringIds.show_database_synchronization), null, null, false);

                    // Without the data sources pack, a dialog offers the subscriptions screen;
                    // Cancel just closes it and stays here.
                    if (!purchaseManager.getDataSourcesPack()) {
                        // The user just don't have access to data sources

                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDatabaseEditorMenu.this);

                        builder.setTitle(StringIds.unlock_title);
                        builder.setPositiveButton(StringIds.go, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                launchWithExtras(subscriptionsIntent);
                            }
                        });
                        builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        builder.show();
                    }
                    else {

                        // With the pack, a confirmation dialog shows the synchronization
                        // description, and only Go starts the sync.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDatabaseEditorMenu.this);
                        builder.setTitle(StringIds.database_synchronization);

                        final TextView adsTextView = new TextView(ActivityDatabaseEditorMenu.this);
                        adsTextView.setText(StringIds.synchronization_description);
                        builder.setView(adsTextView);


                        builder.setPositiveButton(StringIds.go, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The task is created with the "CUSTOMS" mode and two null
                                // arguments, and execute returns the running AsyncTask, which is
                                // kept in customsTask.
                                ServerSyncTask task = new ServerSyncTask(getApplicationContext(), "CUSTOMS", null, null);
                                customsTask = task.execute();
                                // The result is awaited on a worker thread and shown on the UI thread.
                                new Thread(new Runnable() { public void run() {
                                try {
                                    // get blocks until the task finishes, which is why it runs on
                                    // this extra thread instead of the UI thread. If it is
                                    // interrupted or the task throws, the field keeps its previous
                                    // value.
                                    customsResult = customsTask.get();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                }
                                // Toasts must be shown on the UI thread, so the result check is
                                // posted back there.
                                runOnUiThread(new Runnable() { public void run() {
                                // A null result shows nothing at all.
                                if (customsResult != null) {

                                    int messageId;
                                    // Only the exact string "SUCCEED" counts as success; any other
                                    // non-null result, such as an error text, shows the failure
                                    // message.
                                    if (customsResult.equals("SUCCEED")) {
                                        messageId = StringIds.notification_succeed;
                                    } else {
                                        messageId = StringIds.notification_failed;
                                    }
                                    Toast.makeText(getApplicationContext(), getString(messageId), Toast.LENGTH_LONG).show();
                                    Toast.makeText(getApplicationContext(), getString(messageId), Toast.LENGTH_LONG).show();

                                }
                                }});
                                }}).start();
                            }
                        });
                        builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    }
                }
            }
        });
    }

    // Shows the cached header image if one is available,
    // otherwise resets the cached one

    private void loadHeaderImage() {

        try {
            BitmapCache manager = new BitmapCache(getApplicationContext());

            // The bitmap is loaded only when BitmapCache reports a usable status and a secondary
            // file exists; if the status is good but the file is missing, the secondary entry is
            // reset and the logo stays.
            if (manager.checkStatus()) {
                if (manager.hasSecondaryFile()) {

                    // A failure in loading alone is only printed, so the logo remains in place;
                    // failures elsewhere reach the outer handler and are logged.
                    try {
                        Bitmap newmap = manager.loadSecondaryBitmap();
                        if (newmap != null) headerImage.setImageBitmap(newmap);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                } else {
                    manager.resetSecondary();
                }
            }
        }
        catch(Exception e){
            ErrorLogger logger = new ErrorLogger(getApplicationContext());
            // The anonymous Object's getEnclosingMethod gives the name of the method it was
            // created in, loadHeaderImage, which is logged as the error location.
            logger.logError(getClass().getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), e.getMessage());
            e.printStackTrace();
        }
    }

    private void readIntentExtras(){
        // These are unchecked casts, and each is null when the extra is absent; the lists are then
        // forwarded as null to later screens.
        purchasesInapp = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesInapp");
        purchasesSubs = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesSubs");

        // The extra's key is itself a string resource; a null action means the screen was reached
        // without one.
        passedAction = getIntent().getStringExtra(getString(StringIds.passing_key_action));
    }

    /**
     * Returns to the home screen only when the action extra equals the goto_home string, and to
     * the functions menu in every other case, including a missing action.
     */
    public void goBack(){
        if (passedAction != null) {
            if (passedAction.equals(getString(StringIds.goto_home))) {
                launchWithExtras(homeIntent);
            }
            else {
                launchWithExtras(functionsIntent);
            }
        }
        else {
            launchWithExtras(functionsIntent);
        }

        finish();
    }

    @Override
    public void onBackPressed(){
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the extras must be read before FeatureEntitlements uses them,
        // setupActionBar sets headerImage before loadHeaderImage, and initIntents assigns menuList
        // before setupItemClicks.
        super.onCreate(savedInstanceState);

        logger = new ErrorLogger(getApplicationContext());

        setContentView(LayoutIds.activity_database_editor_menu);

        // Read the intent extras before anything uses them

        readIntentExtras();

        // Initializes the purchase entitlements

        purchaseManager = new FeatureEntitlements(getApplicationContext(), purchasesSubs, purchasesInapp);

        setupActionBar();

        // Creates the intents for the menu options and fills the menu

        initIntents();

        // Sets all the listener (click) operations for each of the options in the menu

        setupItemClicks();

        // Loads the cached header image

        loadHeaderImage();

        // Initializes the ad banner and the ads for this screen

        AdBannerView repacked = new AdBannerView(getApplicationContext());
        // The banner goes into the ad_container layout, and AdLauncher then starts the screen's
        // ads.
        repacked.addBanner((LinearLayout) findViewById(ViewIds.ad_container), null);

        adBanner = new AdLauncher(this, getApplicationContext());
        adBanner.startAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.menu_abstract_activity, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        try {
            // If onCreate failed before adBanner was set, the resulting exception is caught and
            // logged here, so super.onDestroy still runs.
            adBanner.destroyAds();
        }
        catch(Exception e){
            logger.logError(getClass().getSimpleName(), getString(StringIds.logging_destroying), e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handling the events for all the action bar items

        Intent launching = null;
        int id = item.getItemId();

        // Each recognised item picks an intent to launch. Exit finishes without launching
        // anything, the up arrow behaves like back, and unknown ids go to the superclass.
        if (id == ViewIds.menu_home) launching = homeIntent;
        else if (id == ViewIds.menu_label) launching = labelIntent;
        else if (id == ViewIds.menu_tools) launching = toolsIntent;
        else if (id == ViewIds.menu_store) launching = storeIntent;
        else if (id == ViewIds.menu_config) launching = configIntent;
        else if (id == ViewIds.menu_exit) { finish(); return true; }
        else if (id == android.R.id.home){ goBack(); return true; }
        else return super.onOptionsItemSelected(item);

        // Only the five launch branches reach here, so the chosen intent also carries the key and
        // purchase extras.
        launchWithExtras(launching);
        return true;
    }
}
