/*
 * Shows three peripheral categories and sends the user on to the list screen for whichever one is
 * tapped. onCreate sets things up in a fixed order: it reads the purchase lists from the launching
 * intent, builds the custom action bar, looks up views and prebuilds the target intents, creates
 * and binds the click listeners, swaps in a cached logo and then starts the ads. Every outgoing
 * navigation goes through launchWithExtras. That method forwards the chosen category title and
 * both purchase lists, then finishes this activity, so the screen never stays in the back stack.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import navigation.IntentFactory;

import app.logging.ErrorLogger;

import app.update.BitmapCache;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

import java.util.ArrayList;

public class ActivityConfigPeripherals extends AppCompatActivity {

    private LinearLayout applicatorsLayout;
    private LinearLayout cuttersLayout;
    private LinearLayout dispensersLayout;

    private ImageView logoImageView;

    private ImageButton applicatorsButton;
    private ImageButton cuttersButton;
    private ImageButton dispensersButton;

    /**
     * Title string of the tapped category, sent to the next screen under "passingKey". Each
     * listener sets it just before launching, and returnToMenu resets it to an empty string.
     */
    private String passingValue;

    private View.OnClickListener cuttersClickListener;
    private View.OnClickListener applicatorsClickListener;
    private View.OnClickListener dispensersClickListener;

    private Intent applicatorsListIntent;
    private Intent cuttersListIntent;
    private Intent dispensersListIntent;
    private Intent configMenuIntent;

    /**
     * Taken from the launching intent and forwarded unchanged on every navigation. Both are null
     * when the launching intent carried no such extras.
     */
    private ArrayList<String> inappPurchases;
    private ArrayList<String> subsPurchases;

    private Intent firstHelperIntent;
    private Intent toolsMenuIntent;
    private Intent configMenuShortcutIntent;
    private Intent selectorLabelActionIntent;
    private Intent secondHelperIntent;

    private ErrorLogger errorLogger;

    /**
     * Each category reacts the same way whether its icon button or its surrounding row is tapped.
     * The listener fields are only filled by createClickListeners, so this must run after it.
     */
    private void bindClickListeners() {
        cuttersButton.setOnClickListener(cuttersClickListener);
        cuttersLayout.setOnClickListener(cuttersClickListener);
        applicatorsButton.setOnClickListener(applicatorsClickListener);
        applicatorsLayout.setOnClickListener(applicatorsClickListener);
        dispensersButton.setOnClickListener(dispensersClickListener);
        dispensersLayout.setOnClickListener(dispensersClickListener);
    }

    /**
     * Shared exit path: the destination receives the current passingValue and both purchase lists.
     * finish() then closes this screen, so pressing back on the destination does not return here.
     */
    private void launchWithExtras(Intent intent) {
        intent.putExtra("passingKey", passingValue);
        intent.putExtra("passPurchasesInapp", inappPurchases);
        intent.putExtra("passPurchasesSubs", subsPurchases);
        startActivity(intent);
        finish();
    }

    /**
     * Replaces the default title with an inflated custom layout. The title and logo views belong
     * to that layout, so they can only be found after setCustomView has attached it. The back
     * arrow is tinted by multiplying its colours with the icon tint.
     */
    private void setupActionBar() {
        ActionBar actionBarHelper = getSupportActionBar();
        actionBarHelper.setDisplayHomeAsUpEnabled(true);
        actionBarHelper.setDisplayShowCustomEnabled(true);
        actionBarHelper.setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        actionBarHelper.setCustomView(inflater.inflate(LayoutIds.actionBarLayout, null));
        TextView titleTextView = (TextView) findViewById(IdRes.titleText);
        titleTextView.setText(getString(StringIds.headerTitle));
        logoImageView = (ImageView) findViewById(IdRes.logoImage);
        IntentFactory intentFactory = new IntentFactory(getApplicationContext());
        logoImageView.setImageResource(intentFactory.getLogoResource());
        actionBarHelper.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarColor)));
        Drawable deepDrawable = getResources().getDrawable(Drawables.backIcon);
        deepDrawable.setColorFilter(getResources().getColor(ColorRes.iconTint), PorterDuff.Mode.MULTIPLY);
        actionBarHelper.setHomeAsUpIndicator(deepDrawable);
    }

    /**
     * Only caches views and prebuilds intents; nothing is started here. The menu and shortcut
     * entries target the same activity but are separate Intent objects, so extras written onto one
     * do not appear on the other.
     */
    private void initViewsAndIntents() {
        cuttersButton = (ImageButton) findViewById(IdRes.cuttersButtonId);
        applicatorsButton = (ImageButton) findViewById(IdRes.applicatorsButtonId);
        dispensersButton = (ImageButton) findViewById(IdRes.dispensersButtonId);
        configMenuIntent = new Intent(this, ActivityConfigMenu.class);
        applicatorsListIntent = new Intent(this, ActivityConfigApplicatorsList.class);
        dispensersListIntent = new Intent(this, ActivityConfigDispensersList.class);
        cuttersListIntent = new Intent(this, ActivityConfigCuttersList.class);
        firstHelperIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
        toolsMenuIntent = new Intent(this, ActivityToolsMenu.class);
        configMenuShortcutIntent = new Intent(this, ActivityConfigMenu.class);
        selectorLabelActionIntent = new Intent(this, ActivitySelectorLabelAction.class);
        secondHelperIntent = new IntentFactory(getApplicationContext()).getHelpIntent();
        applicatorsLayout = (LinearLayout) findViewById(IdRes.applicatorsLayoutId);
        cuttersLayout = (LinearLayout) findViewById(IdRes.cuttersLayoutId);
        dispensersLayout = (LinearLayout) findViewById(IdRes.dispensersLayoutId);
    }

    /**
     * Each listener stores its category's title before launching, because launchWithExtras reads
     * passingValue at call time. For example, tapping the cutters row sends the cutters title to
     * the cutters list screen.
     */
    private void createClickListeners() {
        cuttersClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passingValue = getResources().getString(StringIds.cuttersTitle);
                launchWithExtras(cuttersListIntent);
            }
        };
        applicatorsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passingValue = getResources().getString(StringIds.applicatorsTitle);
                launchWithExtras(applicatorsListIntent);
            }
        };
        dispensersClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passingValue = getResources().getString(StringIds.dispensersTitle);
                launchWithExtras(dispensersListIntent);
            }
        };
    }

    /**
     * Replaces the logo set in setupActionBar with a cached bitmap when the cache reports a usable
     * state and a secondary file exists. A null bitmap leaves the default logo in place. If the
     * state is usable but no file exists, the secondary entry is reset and the default stays.
     * Failures in the bitmap load are only printed; anything else is logged with this class and
     * method name.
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
     * Unchecked casts: whatever was stored under these keys is treated as a list of strings.
     */
    private void readPurchaseExtras() {
        inappPurchases = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesInapp");
        subsPurchases = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesSubs");
    }

    /**
     * Clears the category title so the menu screen receives an empty passingKey rather than the
     * last chosen category.
     */
    public void returnToMenu() {
        passingValue = "";
        launchWithExtras(configMenuIntent);
    }

    /**
     * Back leads to the configuration menu through the same path as the up arrow, instead of
     * simply closing this screen.
     */
    @Override
    public void onBackPressed() {
        returnToMenu();
    }

    private AdLauncher adController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        errorLogger = new ErrorLogger(getApplicationContext());
        setContentView(LayoutIds.peripheralsLayout);
        readPurchaseExtras();
        setupActionBar();
        // Views and intents must exist before the listeners are created and bound. setupActionBar
        // must come before loadLogo because it assigns logoImageView.
        initViewsAndIntents();
        createClickListeners();
        bindClickListeners();
        loadLogo();
        // The banner is placed in its container before the ad launcher starts.
        AdBannerView bannerView = new AdBannerView(getApplicationContext());
        LinearLayout bannerContainer = (LinearLayout) findViewById(IdRes.bannerContainer);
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
        // An exception from releasing ads is logged rather than thrown, so super.onDestroy still
        // runs.
        try {
            adController.destroyAds();
        } catch (Exception e) {
            errorLogger.logError(this.getClass().getSimpleName(), getString(StringIds.errorMessage), e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Navigation items pick one of the prebuilt intents and fall through to launchWithExtras,
        // carrying whatever passingValue was last stored. Close and up return early, and unknown
        // ids go to the superclass.
        int itemId = item.getItemId();
        Intent targetIntent;
        if (itemId == IdRes.menuFirstHelper) {
            targetIntent = firstHelperIntent;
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
        launchWithExtras(targetIntent);
        return true;
    }
}
