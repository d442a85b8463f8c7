/*
 * Shows a menu of four variable-list actions: open the variable list, pick a file to edit, pick a
 * file to delete, and sync lists with a server. onCreate reads the purchase lists and origin from
 * the launching intent and builds the entitlement checker from them. It then sets up the action
 * bar, views, intents and listeners in an order where each step uses fields the earlier ones
 * filled. Every move to another screen goes through launchActivity, which forwards the list
 * action, title and purchase lists and finishes this screen. Sync needs a standard subscription
 * and reports the server result as toasts.
 */
package talvorix.editors.shared.activities;

import android.annotation.SuppressLint;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import app.billing.FeatureEntitlements;
import navigation.IntentFactory;
import app.logging.ErrorLogger;
import app.printer.ServerSyncTask;
import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;
import app.store.AppConfigDatabase;
import app.update.BitmapCache;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class ActivityListEditorMenu extends AppCompatActivity {

    /**
     * Created in onCreate and used by onDestroy to record ad teardown failures.
     */
    private ErrorLogger errorLogger;
    /**
     * Holds the running server sync so the worker thread can block on its result.
     */
    private AsyncTask<String, String, String> syncTask;

    // Views
    private LinearLayout variableListLayout;
    private LinearLayout editLayout;
    private LinearLayout deleteLayout;
    private LinearLayout syncLayout;
    /**
     * Built by createListeners and attached by bindClickListeners; a button and its surrounding
     * row share one listener, so tapping either does the same thing.
     */
    private View.OnClickListener variableListListener;
    private View.OnClickListener editListListener;
    private View.OnClickListener deleteListListener;
    private View.OnClickListener syncListListener;
    private ImageButton variableListButton;
    private ImageButton editButton;
    private ImageButton deleteButton;
    private ImageButton syncButton;

    // Variables
    private AppConfigDatabase storagePrefs;

    // Others
    private FeatureEntitlements purchaseManager;
    /**
     * Set only by the edit and delete listeners; it stays null until one of them runs, so opening
     * the variable list first forwards a null passingKey.
     */
    private String listAction;
    private String passingTitle = "";
    /**
     * Read from the launching intent; decides where back navigation goes.
     */
    private String origin;
    private ImageView headerImage;
    /**
     * Written by the sync worker thread and read on the UI thread; it starts as "" and keeps its
     * last value between syncs.
     */
    private String syncResult = "";

    // Intents
    private Intent variableListIntent;
    private Intent selectorFilesIntent;
    private Intent subscriptionsIntent;
    private Intent functionsIntent;
    private Intent homeIntent;
    private Intent toolsIntent;
    private Intent configIntent;
    private Intent labelIntent;
    private Intent storeIntent;

    // Purchases
    private ArrayList<String> purchasesSubs;
    private ArrayList<String> purchasesInapp;

    // Advertisement
    private AdLauncher adBanner;

    /**
     * Must run after initViews has found the views and createListeners has built the listeners;
     * before that, the view fields are still null.
     */
    private void bindClickListeners() {
        // Binds a click listener to the button and layout
        variableListButton.setOnClickListener(variableListListener);
        variableListLayout.setOnClickListener(variableListListener);
        editButton.setOnClickListener(editListListener);
        editLayout.setOnClickListener(editListListener);
        deleteButton.setOnClickListener(deleteListListener);
        deleteLayout.setOnClickListener(deleteListListener);
        syncButton.setOnClickListener(syncListListener);
        syncLayout.setOnClickListener(syncListListener);
    }

    /**
     * Extras are written into the shared intent field, so values from an earlier call are
     * replaced. Finishing here keeps this menu off the back stack, which is why back navigation
     * must relaunch a screen explicitly.
     */
    private void launchActivity(final Intent mIntent) {
        // Start the next activity and pass to it the necessary data
        mIntent.putExtra("passingKey", listAction);
        mIntent.putExtra("passingTitle", passingTitle);
        mIntent.putExtra("passPurchasesInapp", purchasesInapp);
        mIntent.putExtra("passPurchasesSubs", purchasesSubs);
        startActivity(mIntent);
        this.finish();
    }

    /**
     * Replaces the action bar title with an inflated layout that holds a title and a logo, and
     * tints the up arrow.
     */
    @SuppressLint("InflateParams")
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();

        // ActionBar setups
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // Create view and modifies some values
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutIds.actionBarLayout, null);
        actionBar.setCustomView(view);
        // findViewById can only reach these views after setCustomView has attached the inflated
        // layout to the window.
        TextView toolbarNameTextView = (TextView) findViewById(IdRes.toolbarTitle);
        toolbarNameTextView.setText(getString(StringIds.listEditorTitle));
        headerImage = (ImageView) findViewById(IdRes.toolbarImage);
        // The default logo; loadHeaderImage may replace it later with a cached bitmap.
        headerImage.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());

        // Set background color
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarBackground)));

        // Set custom icon
        Drawable upArrow = getResources().getDrawable(Drawables.backArrow);
        // MULTIPLY tints the arrow drawable with the action bar icon color.
        upArrow.setColorFilter(getResources().getColor(ColorRes.actionBarIcon), PorterDuff.Mode.MULTIPLY);
        actionBar.setHomeAsUpIndicator(upArrow);
    }

    private void initViews() {
        // Create intents to open screens
        new Intent(this, ActivityToolsMenu.class);
        variableListIntent = new Intent(this, ActivityVariableList.class);
        selectorFilesIntent = new Intent(this, ActivitySelectorFiles.class);
        // Home and store targets come from IntentFactory rather than fixed classes, so they can
        // differ per build.
        homeIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
        toolsIntent = new Intent(this, ActivityToolsMenu.class);
        configIntent = new Intent(this, ActivityConfigMenu.class);
        labelIntent = new Intent(this, ActivitySelectorLabelAction.class);
        storeIntent = new IntentFactory(getApplicationContext()).getStoreIntent();
        subscriptionsIntent = new Intent(this, ActivityStoreSubscriptions.class);
        functionsIntent = new Intent(this, ActivityFunctionsMenu.class);

        // Get buttons and layouts by it's id
        variableListButton = (ImageButton) findViewById(IdRes.variableListButton);
        editButton = (ImageButton) findViewById(IdRes.editListButton);
        deleteButton = (ImageButton) findViewById(IdRes.deleteListButton);
        syncButton = (ImageButton) findViewById(IdRes.syncListButton);
        variableListLayout = (LinearLayout) findViewById(IdRes.variableListLayout);
        editLayout = (LinearLayout) findViewById(IdRes.editListLayout);
        deleteLayout = (LinearLayout) findViewById(IdRes.deleteListLayout);
        syncLayout = (LinearLayout) findViewById(IdRes.syncListLayout);

        // Load config files
        storagePrefs = new AppConfigDatabase(getApplicationContext());

        // Hide synchronize list if supposed to
        if (storagePrefs.getSetting("Storage").equals(getResources().getString(StringIds.localStorage))
                || storagePrefs.getSetting("Storage").equals(getResources().getString(StringIds.deviceStorage))) {
            syncLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Listeners read fields such as listAction and passingTitle when clicked, not when created, so
     * the values in effect at click time are the ones forwarded.
     */
    private void createListeners() {
        syncListListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder;

                // Without a standard subscription, the dialog offers the subscriptions screen
                // instead of syncing.
                if (!purchaseManager.getStandardSubscription()) {
                    builder = new AlertDialog.Builder(ActivityListEditorMenu.this);
                    builder.setTitle(StringIds.subscriptionRequired);
                    builder.setPositiveButton(StringIds.dialogAccept, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            launchActivity(subscriptionsIntent);
                        }
                    });
                    builder.setNegativeButton(StringIds.dialogCancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                } else {
                    builder = new AlertDialog.Builder(ActivityListEditorMenu.this);
                    builder.setTitle(StringIds.syncListsTitle);
                    TextView aux = new TextView(ActivityListEditorMenu.this);
                    aux.setText(StringIds.syncListsMessage);
                    builder.setView(aux);
                    builder.setPositiveButton(StringIds.dialogAccept, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Call the server to sync the files
                            ServerSyncTask asyncServerSync = new ServerSyncTask(getApplicationContext(), "LISTS", null, null);
                            syncTask = asyncServerSync.execute();
                            // The result is awaited on a worker thread and shown on the UI thread.
                            new Thread(new Runnable() { public void run() {
                            // get blocks until the task ends, which is why it runs off the UI
                            // thread. On interruption or failure, syncResult keeps its previous
                            // value, "" on a first sync, and that leads to the failure toast.
                            try {
                                syncResult = syncTask.get();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            }
                            // Toasts must be shown from the UI thread, so the result is handed
                            // back with runOnUiThread; a null result shows nothing.
                            runOnUiThread(new Runnable() { public void run() {
                            // Show messages depending on the result
                            if (syncResult == null) return;
                            // Only the exact string "SUCCEED" counts as success; any other text,
                            // including "", reports failure.
                            if (syncResult.equals("SUCCEED")) {
                                Toast.makeText(getApplicationContext(), getString(StringIds.syncSucceeded), Toast.LENGTH_LONG).show();
                                Toast.makeText(getApplicationContext(), getString(StringIds.syncSucceeded), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), getString(StringIds.syncFailed), Toast.LENGTH_LONG).show();
                                Toast.makeText(getApplicationContext(), getString(StringIds.syncFailed), Toast.LENGTH_LONG).show();
                            }
                            }});
                            }}).start();
                        }
                    });
                    builder.setNegativeButton(StringIds.dialogCancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                }

                // Both branches leave a configured builder, so a single show covers either dialog.
                builder.show();
            }
        };

        // Opens the list directly, forwarding whatever listAction and passingTitle currently hold.
        variableListListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(variableListIntent);
            }
        };

        editListListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file selector receives this title and the "editVariableList" key, which tell
                // it what the chosen file is for.
                passingTitle = getResources().getString(StringIds.editListTitle);
                listAction = "editVariableList";
                launchActivity(selectorFilesIntent);
            }
        };

        deleteListListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listAction = "deleteVariableList";
                passingTitle = getResources().getString(StringIds.deleteListTitle);
                launchActivity(selectorFilesIntent);
            }
        };
    }

    /**
     * Shows a cached secondary bitmap over the logo when the cache status check passes and a
     * secondary file exists. If the status passes but no secondary file exists, the secondary
     * state is reset instead. A failure while loading is only printed; failures elsewhere are
     * logged.
     */
    private void loadHeaderImage() {
        // Sets the header image or logo
        BitmapCache bitmapCache;
        Bitmap bmp;

        try {
            // Load local bitmap
            bitmapCache = new BitmapCache(getApplicationContext());
            if (bitmapCache.checkStatus()) {
                // Load Image
                if (bitmapCache.hasSecondaryFile()) { // If there is a secondary file
                    try {
                        bmp = bitmapCache.loadSecondaryBitmap();
                        if (bmp != null) {
                            // If the image could be loaded, show it
                            headerImage.setImageBitmap(bmp);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    bitmapCache.resetSecondary();
                }
            }
        } catch (Exception e) {
            // Some error logs
            ErrorLogger errorLogger = new ErrorLogger(getApplicationContext());
            // The anonymous Object's enclosing method is this one, so the logged method name is
            // "loadHeaderImage".
            errorLogger.logError(getClass().getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Missing extras yield null lists and a null origin; the null lists are passed on to
     * FeatureEntitlements and to every launched screen.
     */
    private void readIntentExtras() {
        // Get all data from the last activity
        purchasesInapp = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesInapp");
        purchasesSubs = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesSubs");
        origin = getIntent().getStringExtra(getString(StringIds.originKey));
    }

    public void handleBackNavigation() {
        // Only an origin equal to the home origin string returns home; a null or other origin goes
        // to the functions menu.
        if (origin != null && origin.equals(getString(StringIds.originHome))) {
            launchActivity(homeIntent);
            this.finish();
        } else {
            launchActivity(functionsIntent);
        }
    }

    @Override
    public void onBackPressed() {
        handleBackNavigation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById in the setup steps below.
        setContentView(LayoutIds.activityListEditorMenu);

        errorLogger = new ErrorLogger(getApplicationContext());
        readIntentExtras();
        // Needs the purchase lists, so it must come after readIntentExtras.
        purchaseManager = new FeatureEntitlements(getApplicationContext(), purchasesSubs, purchasesInapp);
        setupActionBar();
        initViews();
        createListeners();
        bindClickListeners();
        // Runs after setupActionBar, which assigns headerImage.
        loadHeaderImage();

        AdBannerView bannerView = new AdBannerView(getApplicationContext());
        // A null second argument is passed along with the ad container layout.
        bannerView.addBanner((LinearLayout) findViewById(IdRes.adContainer), null);

        // Kept in a field so onDestroy can tear the ads down.
        adBanner = new AdLauncher(this, getApplicationContext());
        adBanner.startAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.mainMenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * An exception from ad teardown is logged under the onDestroy name string
     * and not rethrown.
     */
    @Override
    protected void onDestroy() {
        try {
            adBanner.destroyAds();
        } catch (Exception e) {
            // Some error logs
            errorLogger.logError(getClass().getSimpleName(),
                    getString(StringIds.onDestroyName), e.getMessage());
        }
        // Runs whether or not ad teardown threw.
        super.onDestroy();
    }

    /**
     * Each menu id maps to an intent prepared in initViews and opened through launchActivity. For
     * example, menuTools selects toolsIntent, which gets the extras and finishes this screen. Exit
     * finishes without opening anything, the up arrow follows the same rule as the back key, and
     * unknown ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent selectedIntent;
        int itemId = item.getItemId();
        if (itemId == IdRes.menuHome) {
            selectedIntent = homeIntent;
        } else if (itemId == IdRes.menuLabel) {
            selectedIntent = labelIntent;
        } else if (itemId == IdRes.menuTools) {
            selectedIntent = toolsIntent;
        } else if (itemId == IdRes.menuStore) {
            selectedIntent = storeIntent;
        } else if (itemId == IdRes.menuConfig) {
            selectedIntent = configIntent;
        } else if (itemId == IdRes.menuExit) {
            this.finish();
            return true;
        } else if (itemId == android.R.id.home) {
            handleBackNavigation();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

        // Open the selected screen
        launchActivity(selectedIntent);
        return true;
    }
}
