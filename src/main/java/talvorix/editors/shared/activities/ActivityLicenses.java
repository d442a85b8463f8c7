/*
 * Lists six license entries in a ListView built by DetailAdapter from five lists filled in step,
 * and offers the shared menu for moving to other screens. onCreate sets the layout, builds the
 * toolbar and reads the caller extra. It then fills the list and records a screen view before
 * trying the cached logo. Back and up both go through goBack, which returns to the store when a
 * caller value was passed and to home otherwise.
 */
package talvorix.editors.shared.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import navigation.IntentFactory;
import app.listing.DetailAdapter;
import app.logging.AnalyticsTracker;
import app.logging.ErrorLogger;
import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import app.update.BitmapCache;

import java.util.ArrayList;

public class ActivityLicenses extends AppCompatActivity {
    private ImageView logoView;

    /**
     * Filled in step by populateList, so index i of titles, subtitles, iconIds, checkedStates and
     * itemKeys describes one entry, six entries each.
     */
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<String> subtitles = new ArrayList<>();
    private ArrayList<Integer> iconIds = new ArrayList<>();
    private ArrayList<Boolean> checkedStates = new ArrayList<>();
    private ArrayList<String> itemKeys = new ArrayList<>();

    private ListView listView;
    private Intent homeIntent;
    private Intent selectorIntent;
    private Intent toolsIntent;
    private Intent storeIntent;
    private Intent settingsIntent;
    /**
     * Caller value read from the launching intent; null when the extra is missing, which makes
     * goBack return home.
     */
    private String passedKey;

    /**
     * Starts the target without adding extras and finishes this screen so it does not remain under
     * the next one.
     */
    private void launchAndFinish(Intent intent) {
        startActivity(intent);
        finish();
    }

    @SuppressLint({"InflateParams"})
    private void setupToolbar() {
        ActionBar actionBarHelper = getSupportActionBar();
        if (actionBarHelper != null) {
            actionBarHelper.setDisplayHomeAsUpEnabled(true);
            actionBarHelper.setDisplayShowHomeEnabled(true);
            actionBarHelper.setDisplayShowTitleEnabled(false);
        }
        View customNav = ((LayoutInflater) getSystemService("layout_inflater")).inflate(
                LayoutIds.toolbarCustomView, null);
        if (actionBarHelper != null) {
            actionBarHelper.setCustomView(customNav);
        }
        ((TextView) findViewById(IdRes.toolbarTitle))
                .setText(getString(StringIds.licensesTitle));
        this.logoView = ((ImageView) findViewById(IdRes.toolbarLogo));
        this.logoView.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());
        if (actionBarHelper != null) {
            actionBarHelper.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                    ColorRes.actionBarBackground)));
        }
        Drawable navIcon = getResources().getDrawable(Drawables.homeIndicator);
        navIcon.setColorFilter(getResources().getColor(ColorRes.actionBarIcon),
                PorterDuff.Mode.MULTIPLY);
        if (actionBarHelper != null) {
            actionBarHelper.setHomeAsUpIndicator(navIcon);
        }
    }

    /**
     * Builds the menu targets, fills the list and reports this screen to AnalyticsTracker under
     * the licensesScreen name.
     */
    private void initViews() {
        this.homeIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
        this.toolsIntent = new Intent(this, ActivityToolsMenu.class);
        this.settingsIntent = new Intent(this, ActivityConfigMenu.class);
        this.selectorIntent = new Intent(this, ActivitySelectorLabelAction.class);
        this.storeIntent = new IntentFactory(getApplicationContext()).getStoreIntent();
        populateList();
        new AnalyticsTracker(getApplicationContext()).trackScreen(null, getLocalClassName(), getString(StringIds.licensesScreen), null, null, false);
    }

    /**
     * Each list is cleared before being refilled, so a second call rebuilds the same six entries
     * rather than growing each list to twelve.
     */
    private void populateList() {
        this.titles.clear();
        this.titles.add(getString(StringIds.firstLicenseTitle));
        this.titles.add(getString(StringIds.secondLicenseTitle));
        this.titles.add(getString(StringIds.thirdLicenseTitle));
        this.titles.add(getString(StringIds.fourthLicenseTitle));
        this.titles.add(getString(StringIds.fifthLicenseTitle));
        this.titles.add(getString(StringIds.sixthLicenseTitle));
        this.subtitles.clear();
        this.subtitles.add(getString(StringIds.defaultLicenseSubtitle));
        this.subtitles.add(getString(StringIds.defaultLicenseSubtitle));
        // Only the third entry has its own subtitle; the others share the default one.
        this.subtitles.add(getString(StringIds.thirdLicenseSubtitle));
        this.subtitles.add(getString(StringIds.defaultLicenseSubtitle));
        this.subtitles.add(getString(StringIds.defaultLicenseSubtitle));
        this.subtitles.add(getString(StringIds.defaultLicenseSubtitle));
        this.iconIds.clear();
        this.iconIds.add(Drawables.licenseIcon);
        this.iconIds.add(Drawables.licenseIcon);
        this.iconIds.add(Drawables.licenseIcon);
        this.iconIds.add(Drawables.licenseIcon);
        this.iconIds.add(Drawables.licenseIcon);
        this.iconIds.add(Drawables.licenseIcon);
        this.checkedStates.clear();
        // Every entry starts unchecked.
        this.checkedStates.add(Boolean.FALSE);
        this.checkedStates.add(Boolean.FALSE);
        this.checkedStates.add(Boolean.FALSE);
        this.checkedStates.add(Boolean.FALSE);
        this.checkedStates.add(Boolean.FALSE);
        this.checkedStates.add(Boolean.FALSE);
        this.itemKeys.clear();
        this.itemKeys.add(getString(StringIds.firstLicenseDetail));
        this.itemKeys.add(getString(StringIds.secondLicenseDetail));
        this.itemKeys.add(getString(StringIds.thirdLicenseDetail));
        this.itemKeys.add(getString(StringIds.fourthLicenseDetail));
        this.itemKeys.add(getString(StringIds.fifthLicenseDetail));
        this.itemKeys.add(getString(StringIds.sixthLicenseDetail));
        // The adapter is built from the five filled lists and attached to the list view from the
        // activity layout.
        DetailAdapter adapter = new DetailAdapter(this, this.titles, this.subtitles,
                this.iconIds, this.checkedStates, this.itemKeys, false);
        this.listView = ((ListView) findViewById(IdRes.licensesList));
        this.listView.setAdapter(adapter);
    }

    /**
     * A stored secondary bitmap replaces the default toolbar logo, and a missing one resets the
     * cache entry. Inner failures only print a trace, while outer ones are logged under this
     * method's name.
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

    /**
     * For example, when the screen was opened with the caller extra set, back and up both return
     * to the store; when it was opened without it, they return home.
     */
    private void goBack() {
        launchAndFinish(this.passedKey == null ? this.homeIntent : this.storeIntent);
    }

    /**
     * The extra's key comes from a string resource, so the caller must put its value under the
     * same resource string.
     */
    private void readExtras() {
        this.passedKey = getIntent().getStringExtra(getString(StringIds.callerExtra));
    }

    public void onBackPressed() {
        goBack();
    }

    /**
     * setupToolbar runs before loadLogo because it assigns logoView, and readExtras runs before
     * any back handling needs passedKey.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityLicenses);
        setupToolbar();
        readExtras();
        initViews();
        loadLogo();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.mainMenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The menu's home entry goes straight to homeIntent while the up arrow uses goBack, so only up
     * follows the caller; the config entry opens the config menu.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent destinationIntent;
        int id = item.getItemId();
        if (id == IdRes.menuHome) {
            destinationIntent = this.homeIntent;
        } else if (id == IdRes.menuSelector) {
            destinationIntent = this.selectorIntent;
        } else if (id == IdRes.menuTools) {
            destinationIntent = this.toolsIntent;
        } else if (id == IdRes.menuStore) {
            destinationIntent = this.storeIntent;
        } else if (id == IdRes.menuConfig) {
            destinationIntent = this.settingsIntent;
        } else if (id == IdRes.menuExit) {
            finish();
            return true;
        } else if (id == android.R.id.home) {
            goBack();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
        launchAndFinish(destinationIntent);
        return true;
    }
}
