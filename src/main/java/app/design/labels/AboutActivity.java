/*
 * Builds the about screen: it reads purchase lists from the launching intent, sets up a custom
 * action bar, fills the info text and wires four buttons. The settings and purchases buttons, the
 * menu, Back and Up all navigate through launchWithPurchases. That method forwards the purchase
 * lists with an origin marker and finishes this screen. The two remaining buttons open URLs from
 * string resources and leave this screen running.
 */
package app.design.labels;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.logging.AnalyticsTracker;
import navigation.IntentFactory;

import java.util.ArrayList;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

public class AboutActivity extends AppCompatActivity {

    /**
     * Click handlers are created in createListeners and attached in bindClickListeners; they stay
     * null until then.
     */
    private View.OnClickListener openSettingsListener;
    private View.OnClickListener openPurchasesListener;
    private View.OnClickListener openLinkListener;
    private View.OnClickListener openContactListener;
    private TextView infoText;
    /**
     * The target intents are built once in initViews and reused, so each launch puts extras into
     * the same object and repeated launches overwrite the same keys.
     */
    private Intent mainIntent;
    private Intent aboutIntent;
    private Intent navigationIntent;
    private Intent settingsIntent;
    private Intent purchasesIntent;
    private Button firstButton;
    private Button secondButton;
    private Button thirdButton;
    private Button fourthButton;
    /**
     * Purchase lists taken from the launching intent and handed on to every screen this one
     * starts.
     */
    private ArrayList<String> purchasesInapp;
    private ArrayList<String> purchasesSubs;

    /**
     * Needs initViews, which assigns the buttons, and createListeners, which creates the handlers,
     * to have run first.
     */
    private void bindClickListeners() {
        firstButton.setOnClickListener(openSettingsListener);
        secondButton.setOnClickListener(openPurchasesListener);
        thirdButton.setOnClickListener(openLinkListener);
        fourthButton.setOnClickListener(openContactListener);
    }

    /**
     * The origin value "about" is what the settings and purchase list screens check to send their
     * Back action here. Both purchase lists are attached, the target is started and this screen is
     * finished, which removes it from the back stack.
     */
    private void launchWithPurchases(Intent intent) {
        intent.putExtra(getString(StringIds.EXTRA_ORIGIN), "about");
        intent.putExtra("passPurchasesInapp", purchasesInapp);
        intent.putExtra("passPurchasesSubs", purchasesSubs);
        startActivity(intent);
        finish();
    }

    private void setupToolbar() {
        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        // The custom bar layout is inflated without a parent and handed to the action bar; the
        // title and icon views are then looked up through the activity.
        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View mCustomView = mInflater.inflate(LayoutIds.ACTION_BAR, null);
        ab.setCustomView(mCustomView);
        TextView actionBarTitle = findViewById(IdRes.TITLE);
        actionBarTitle.setText(getString(StringIds.ABOUT_TITLE));
        ImageView headerImage = findViewById(IdRes.ICON);
        IntentFactory im = new IntentFactory(getApplicationContext());
        headerImage.setImageResource(im.getLogoResource());
        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.ACTION_BAR_COLOR)));
        Drawable drawable = getResources().getDrawable(Drawables.HOME_ICON);
        drawable.setColorFilter(getResources().getColor(ColorRes.ICON_TINT), PorterDuff.Mode.MULTIPLY);
        ab.setHomeAsUpIndicator(drawable);
    }

    private void initViews() {
        mainIntent = new Intent(this, MainActivity.class);
        aboutIntent = new Intent(this, AboutActivity.class);
        navigationIntent = new Intent(this, ColorSettingsActivity.class);
        settingsIntent = new Intent(this, SettingsListActivity.class);
        purchasesIntent = new Intent(this, PurchaseListActivity.class);
        firstButton = findViewById(IdRes.FIRST_BUTTON);
        secondButton = findViewById(IdRes.SECOND_BUTTON);
        thirdButton = findViewById(IdRes.THIRD_BUTTON);
        fourthButton = findViewById(IdRes.FOURTH_BUTTON);
        infoText = findViewById(IdRes.INFO_TEXT);
        infoText.setText(getString(StringIds.ABOUT_PART_1) + getString(StringIds.ABOUT_SEPARATOR) + getString(StringIds.ABOUT_PART_2) + getString(StringIds.ABOUT_SEPARATOR) + getString(StringIds.ABOUT_PART_3) + getString(StringIds.ABOUT_SEPARATOR) + getString(StringIds.ABOUT_PART_4) + getString(StringIds.ABOUT_SEPARATOR) + getString(StringIds.ABOUT_PART_5) + "\r\n© Jane Doe 2021 jane@doe.example");
        // Reports this screen view with the local class name and the screen-name string; the
        // remaining arguments are null or false.
        new AnalyticsTracker(getApplicationContext()).trackScreen(null, getLocalClassName(), getString(StringIds.SCREEN_NAME), null, null, false);
    }

    /**
     * The two navigating handlers go through launchWithPurchases and so close this screen. The two
     * link handlers start a view intent for a URL string resource and keep this screen open.
     */
    private void createListeners() {
        openPurchasesListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchWithPurchases(purchasesIntent);
            }
        };
        openSettingsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchWithPurchases(settingsIntent);
            }
        };
        openLinkListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(StringIds.LINK_URL);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        };
        openContactListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(StringIds.CONTACT_URL);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        };
    }

    private void readPurchases() {
        // getSerializableExtra returns null when the key is absent, so either list may be null;
        // the cast to ArrayList is unchecked.
        purchasesInapp = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesInapp");
        purchasesSubs = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesSubs");
    }

    /**
     * Returns to the main screen, still carrying the purchase lists and the origin marker; Back
     * and the toolbar Up button both use it.
     */
    public void goBack() {
        launchWithPurchases(mainIntent);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: layout before any view lookup, purchases before they can be forwarded,
        // and buttons and handlers before they are bound.
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.ABOUT);
        readPurchases();
        setupToolbar();
        initViews();
        createListeners();
        bindClickListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuRes.MAIN_MENU, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Intent intent;

        int id = item.getItemId();
        // Main, About and Colors pick a target and share the launch at the end. Close and Up
        // return early, and unknown ids go to the superclass.
        if (id == IdRes.ITEM_MAIN) {
            intent = mainIntent;
        } else if (id == IdRes.ITEM_ABOUT) {
            intent = aboutIntent;
        } else if (id == IdRes.ITEM_COLORS) {
            intent = navigationIntent;
        } else if (id == IdRes.ITEM_CLOSE) {
            finish();
            return true;
        } else if (id == android.R.id.home) {
            goBack();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
        launchWithPurchases(intent);
        return true;
    }

}
