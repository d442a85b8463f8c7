/*
 * Lists sixteen printer slots read from a printer database and opens the properties screen for a
 * tapped slot when the user's purchases unlock it. onCreate reads the purchase lists, turns them
 * into an entitlement object, builds the intents, then loads and formats the slot lists and
 * attaches them to the list view before binding the item listener. refreshPrinterList fills the
 * displayed subtitles and also sets unlockedPrinterCount, which the click handler compares against
 * slot positions. Every navigation, including back and the options menu, goes through
 * startPrinterIntent, which attaches the printer extras and purchase lists and then finishes this
 * activity.
 */
package talvorix.editors.shared.activities;

import app.ads.AdBannerView;
import app.ads.AdLauncher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import navigation.IntentFactory;

import app.logging.ErrorLogger;

import app.store.PrinterDatabase;

import app.listing.TitleSubtitleAdapter;

import app.update.BitmapCache;

import app.billing.FeatureEntitlements;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

import java.util.ArrayList;

public class ActivityConfigPrinterList extends AppCompatActivity {

    private ListView printerListView;
    /**
     * Titles and subtitles for each slot. refreshPrinterList replaces both lists rather than
     * refilling them, and the adapter is built from the replacement lists.
     */
    private ArrayList<String> printerNames = new ArrayList<>();
    private ArrayList<String> printerStatuses = new ArrayList<>();

    private Intent configMenuIntent;
    private Intent printerPropertiesIntent;
    private Intent firstHelperIntent;
    private Intent toolsMenuIntent;
    private Intent configMenuShortcutIntent;
    private Intent selectorLabelActionIntent;
    private Intent secondHelperIntent;

    private ImageView logoImageView;

    /**
     * Slot number as a decimal string from 1 to 16. The item listener sets it just before
     * startPrinterIntent adds the prefix.
     */
    private String printerNumber;

    /**
     * Highest unlocked tier. It stays 1 when no purchase tier is active, which leaves only the
     * first slot open; refreshPrinterList raises it to 3, 5, 10 or 16.
     */
    private int unlockedPrinterCount = 1;
    private PrinterDatabase printerDataSource;

    /**
     * Built in onCreate from both purchase lists. refreshPrinterList reads it, so it must be set
     * before initIntents runs.
     */
    private FeatureEntitlements slotUnlockState;
    private ArrayList<String> inappPurchases;
    private ArrayList<String> subsPurchases;

    private ErrorLogger errorLogger;

    /**
     * Each call prefixes "Printer" to the current value, so printerNumber must be reassigned
     * before every call. Back and menu navigation also pass through here, carrying whatever value
     * was last stored; before any slot is chosen that is null, sent without the prefix.
     */
    private void startPrinterIntent(Intent intent) {
        if (printerNumber != null) printerNumber = "Printer" + printerNumber;
        // The container tag and selection mode are the same for every destination, including the
        // menu and helper screens, not only the properties screen.
        intent.putExtra("passingContainer", "PRINTERS");
        intent.putExtra("passingPrinterNumber", printerNumber);
        // The key for the selection mode comes from a string resource, while its value is a fixed
        // literal.
        intent.putExtra(getString(StringIds.selectionModeKey), "normalSelection");
        intent.putExtra("passPurchasesInapp", inappPurchases);
        intent.putExtra("passPurchasesSubs", subsPurchases);
        startActivity(intent);
        finish();
    }

    /**
     * Builds the same custom action bar as the peripherals screen, but each action bar call is
     * skipped when the activity has no support action bar.
     */
    private void setupActionBar() {
        ActionBar actionBarHelper = getSupportActionBar();
        if (actionBarHelper != null) {
            actionBarHelper.setDisplayHomeAsUpEnabled(true);
            actionBarHelper.setDisplayShowCustomEnabled(true);
            actionBarHelper.setDisplayShowTitleEnabled(false);
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View actionBarView = inflater != null ? inflater.inflate(LayoutIds.actionBarLayout, null) : null;
        if (actionBarHelper != null) {
            actionBarHelper.setCustomView(actionBarView);
        }
        TextView titleTextView = (TextView) findViewById(IdRes.titleText);
        titleTextView.setText(getString(StringIds.printerHeaderTitle));
        logoImageView = (ImageView) findViewById(IdRes.logoImage);
        IntentFactory intentFactory = new IntentFactory(getApplicationContext());
        logoImageView.setImageResource(intentFactory.getLogoResource());
        if (actionBarHelper != null) {
            actionBarHelper.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarColor)));
        }
        Drawable deepDrawable = getResources().getDrawable(Drawables.backIcon);
        deepDrawable.setColorFilter(getResources().getColor(ColorRes.iconTint), PorterDuff.Mode.MULTIPLY);
        if (actionBarHelper != null) {
            actionBarHelper.setHomeAsUpIndicator(deepDrawable);
        }
    }

    /**
     * Besides building the target intents, this loads the slot data and attaches it to the list,
     * so the order matters. The database must exist before refreshPrinterList, and the lists must
     * be refreshed before setupListView hands them to the adapter.
     */
    private void initIntents() {
        configMenuIntent = new Intent(this, ActivityConfigMenu.class);
        firstHelperIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
        toolsMenuIntent = new Intent(this, ActivityToolsMenu.class);
        configMenuShortcutIntent = new Intent(this, ActivityConfigMenu.class);
        selectorLabelActionIntent = new Intent(this, ActivitySelectorLabelAction.class);
        secondHelperIntent = new IntentFactory(getApplicationContext()).getHelpIntent();
        printerPropertiesIntent = new Intent(this, ActivityPropertiesPrinter.class);
        printerDataSource = new PrinterDatabase(getApplicationContext());
        refreshPrinterList();
        setupListView();
    }

    /**
     * The adapter keeps the list objects refreshPrinterList assigned, so showing a later refresh
     * would need a new adapter.
     */
    private void setupListView() {
        TitleSubtitleAdapter adapter = new TitleSubtitleAdapter(this, printerNames, printerStatuses);
        printerListView = (ListView) findViewById(IdRes.printerListId);
        printerListView.setAdapter(adapter);
    }

    /**
     * Needs printerListView from setupListView. The slot number shown to the user is the position
     * plus one.
     */
    private void setupItemClickListener() {
        printerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first slot opens regardless of purchases.
                if (position == 0) {
                    printerNumber = "1";
                    startPrinterIntent(printerPropertiesIntent);
                }
                // Each later position is gated by the tier that covers it: positions 1 to 2 need
                // more than 1, 3 to 4 more than 3, 5 to 9 more than 5, and 10 to 15 more than 10.
                // Otherwise a no-access toast appears and nothing opens. For example, with
                // unlockedPrinterCount 5, tapping position 4 opens slot 5, while position 5 shows
                // the toast.
                if (position == 1) {
                    if (unlockedPrinterCount > 1) {
                        printerNumber = "2";
                        startPrinterIntent(printerPropertiesIntent);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(StringIds.noAccessMessage), Toast.LENGTH_LONG).show();
                    }
                }
                if (position == 2) {
                    if (unlockedPrinterCount > 1) {
                        printerNumber = "3";
                        startPrinterIntent(printerPropertiesIntent);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(StringIds.noAccessMessage), Toast.LENGTH_LONG).show();
                    }
                }
                if (position == 3) {
                    if (unlockedPrinterCount > 3) {
                        printerNumber = "4";
                        startPrinterIntent(printerPropertiesIntent);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(StringIds.noAccessMessage), Toast.LENGTH_LONG).show();
                    }
                }
                if (position == 4) {
                    if (unlockedPrinterCount > 3) {
                        printerNumber = "5";
                        startPrinterIntent(printerPropertiesIntent);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(StringIds.noAccessMessage), Toast.LENGTH_LONG).show();
                    }
                }
                if (position == 5) {
                    if (unlockedPrinterCount > 5) {
                        printerNumber = "6";
                        startPrinterIntent(printerPropertiesIntent);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(StringIds.noAccessMessage), Toast.LENGTH_LONG).show();
                    }
                }
                if (position == 6) {
                    if (unlockedPrinterCount > 5) {
                        printerNumber = "7";
                        startPrinterIntent(printerPropertiesIntent);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(StringIds.noAccessMessage), Toast.LENGTH_LONG).show();
                    }
                }
                if (position == 7) {
                    if (unlockedPrinterCount > 5) {
                        printerNumber = "8";
                        startPrinterIntent(printerPropertiesIntent);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(StringIds.noAccessMessage), Toast.LENGTH_LONG).show();
                    }
                }
                if (position == 8) {
                    if (unlockedPrinterCount > 5) {
                        printerNumber = "9";
                        startPrinterIntent(printerPropertiesIntent);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(StringIds.noAccessMessage), Toast.LENGTH_LONG).show();
                    }
                }
                if (position == 9) {
                    if (unlockedPrinterCount > 5) {
                        printerNumber = "10";
                        startPrinterIntent(printerPropertiesIntent);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(StringIds.noAccessMessage), Toast.LENGTH_LONG).show();
                    }
                }
                if (position == 10) {
                    if (unlockedPrinterCount > 10) {
                        printerNumber = "11";
                        startPrinterIntent(printerPropertiesIntent);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(StringIds.noAccessMessage), Toast.LENGTH_LONG).show();
                    }
                }
                if (position == 11) {
                    if (unlockedPrinterCount > 10) {
                        printerNumber = "12";
                        startPrinterIntent(printerPropertiesIntent);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(StringIds.noAccessMessage), Toast.LENGTH_LONG).show();
                    }
                }
                if (position == 12) {
                    if (unlockedPrinterCount > 10) {
                        printerNumber = "13";
                        startPrinterIntent(printerPropertiesIntent);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(StringIds.noAccessMessage), Toast.LENGTH_LONG).show();
                    }
                }
                if (position == 13) {
                    if (unlockedPrinterCount > 10) {
                        printerNumber = "14";
                        startPrinterIntent(printerPropertiesIntent);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(StringIds.noAccessMessage), Toast.LENGTH_LONG).show();
                    }
                }
                if (position == 14) {
                    if (unlockedPrinterCount > 10) {
                        printerNumber = "15";
                        startPrinterIntent(printerPropertiesIntent);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(StringIds.noAccessMessage), Toast.LENGTH_LONG).show();
                    }
                }
                // Positions beyond 15 match no branch, so tapping them does nothing.
                if (position == 15) {
                    if (unlockedPrinterCount > 10) {
                        printerNumber = "16";
                        startPrinterIntent(printerPropertiesIntent);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(StringIds.noAccessMessage), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Needs logoImageView from setupActionBar. A usable cache with a secondary file supplies the
     * logo bitmap; a usable cache without one has its secondary entry reset. Other errors are
     * logged with the class and method name.
     */
    private void loadLogo() {
        try {
            BitmapCache bitmapCache = new BitmapCache(getApplicationContext());
            if (bitmapCache.checkStatus()) {
                if (bitmapCache.hasSecondaryFile()) {
                    try {
                        Bitmap logoBitmap = bitmapCache.loadSecondaryBitmap();
                        if (logoBitmap != null) {
                            logoImageView.setImageBitmap(logoBitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    bitmapCache.resetSecondary();
                }
            }
        } catch (Exception e) {
            ErrorLogger logger = new ErrorLogger(getApplicationContext());
            String className = this.getClass().getSimpleName();
            // Anonymous class used to obtain the name of this method
            String methodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            logger.logError(className, methodName, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Requires every database list to hold at least sixteen entries, since indices 0 to 15 are
     * read and written directly. It also requires slotUnlockState to be set already.
     */
    private void refreshPrinterList() {
        printerNames.clear();
        printerNames = printerDataSource.getPrinterNames();
        printerStatuses.clear();
        printerStatuses = printerDataSource.getInternalIds();
        ArrayList<String> printerModels = printerDataSource.getModels();
        ArrayList<String> printerConnections = printerDataSource.getCommunications();
        ArrayList<String> printerPorts = printerDataSource.getPorts();
        String displayPlaceholder = getString(StringIds.placeholderText);
        // Slots not covered by a purchase show the placeholder; otherwise raise the unlocked count
        if (!slotUnlockState.getThreePrinters()) {
            printerStatuses.set(2, displayPlaceholder);
            printerStatuses.set(1, displayPlaceholder);
        } else {
            unlockedPrinterCount = 3;
        }
        // Tiers are checked from smallest to largest, and each active one overwrites the count, so
        // the largest active tier wins. For example, with the three and five tiers active and the
        // ten and sixteen tiers not, the count ends at 5 and statuses 5 to 15 hold the
        // placeholder.
        if (!slotUnlockState.getFivePrinters()) {
            printerStatuses.set(4, displayPlaceholder);
            printerStatuses.set(3, displayPlaceholder);
        } else {
            unlockedPrinterCount = 5;
        }
        if (!slotUnlockState.getTenPrinters()) {
            printerStatuses.set(9, displayPlaceholder);
            printerStatuses.set(8, displayPlaceholder);
            printerStatuses.set(7, displayPlaceholder);
            printerStatuses.set(6, displayPlaceholder);
            printerStatuses.set(5, displayPlaceholder);
        } else {
            unlockedPrinterCount = 10;
        }
        if (!slotUnlockState.getSixteenPrinters()) {
            printerStatuses.set(15, displayPlaceholder);
            printerStatuses.set(14, displayPlaceholder);
            printerStatuses.set(13, displayPlaceholder);
            printerStatuses.set(12, displayPlaceholder);
            printerStatuses.set(11, displayPlaceholder);
            printerStatuses.set(10, displayPlaceholder);
        } else {
            unlockedPrinterCount = 16;
        }
        // An unused slot, whose stored name equals the empty-slot label, gets a generated name:
        // the slot label followed by its number, e.g. 1 for index 0. A used slot gets a subtitle
        // joining model, connection and port, separated by that same label. This runs after the
        // placeholders, so a used slot's subtitle is rebuilt even when its tier is locked.
        for (int i = 0; i < 16; i++) {
            String slotName = printerNames.get(i);
            if (slotName.equals(getString(StringIds.emptySlotLabel))) {
                printerNames.set(i, getString(StringIds.printerSlotLabel) + " " + (i + 1));
            } else {
                printerStatuses.set(i, printerModels.get(i) + " " + getString(StringIds.emptySlotLabel) + " " + printerConnections.get(i) + " " + getString(StringIds.emptySlotLabel) + " " + printerPorts.get(i));
            }
        }
        // Drops anything past index 15, walking down from the end so earlier indices stay valid.
        // The status list is trimmed in step, so it must be at least as long as the name list.
        for (int i = printerNames.size() - 1; i > 15; i--) {
            printerNames.remove(i);
            printerStatuses.remove(i);
        }
    }

    /**
     * Both extras are cast unchecked and are null when absent; FeatureEntitlements receives them
     * as they are.
     */
    private void readPurchaseExtras() {
        inappPurchases = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesInapp");
        subsPurchases = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesSubs");
    }

    /**
     * Reuses startPrinterIntent, so the menu screen also receives the printer container, slot and
     * selection extras.
     */
    public void returnToMenu() {
        startPrinterIntent(configMenuIntent);
    }

    @Override
    public void onBackPressed() {
        // Back leads to the configuration menu instead of simply closing this screen.
        returnToMenu();
    }

    private AdLauncher adController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        errorLogger = new ErrorLogger(getApplicationContext());
        setContentView(LayoutIds.printerListLayout);
        readPurchaseExtras();
        // Must come before initIntents, whose refreshPrinterList reads the entitlements.
        this.slotUnlockState = new FeatureEntitlements(getApplicationContext(), subsPurchases, inappPurchases);
        setupActionBar();
        initIntents();
        // Runs after initIntents because the listener attaches to the list view that setupListView
        // looked up.
        setupItemClickListener();
        loadLogo();
        AdBannerView bannerView = new AdBannerView(getApplicationContext());
        LinearLayout bannerContainer = (LinearLayout) findViewById(IdRes.bannerContainer);
        // The banner is placed in its container before the ad launcher starts.
        bannerView.addBanner(bannerContainer, null);
        adController = new AdLauncher(this, getApplicationContext());
        adController.startAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuRes.mainMenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // A failure while releasing ads is logged with the class name and a generic error message,
        // so super.onDestroy is still reached.
        try {
            adController.destroyAds();
        } catch (Exception e) {
            errorLogger.logError(this.getClass().getSimpleName(), getString(StringIds.errorMessage), e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Navigation items select a prebuilt intent and share the startPrinterIntent call below.
        // Close finishes directly, up behaves like back, and other ids go to the superclass.
        int itemId = item.getItemId();
        Intent targetIntent;
        if (itemId == IdRes.menuFirstHelper) {
            targetIntent = this.firstHelperIntent;
        } else if (itemId == IdRes.menuSelectorLabel) {
            targetIntent = selectorLabelActionIntent;
        } else if (itemId == IdRes.menuToolsMenu) {
            targetIntent = toolsMenuIntent;
        } else if (itemId == IdRes.menuSecondHelper) {
            targetIntent = secondHelperIntent;
        } else if (itemId == IdRes.menuConfigShortcut) {
            targetIntent = configMenuShortcutIntent;
        } else if (itemId == IdRes.menuClose) {
            finish();
            return true;
        } else if (itemId == android.R.id.home) {
            returnToMenu();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
        // These destinations also receive the printer extras, with printerNumber prefixed again if
        // it already holds a value.
        startPrinterIntent(targetIntent);
        return true;
    }
}
