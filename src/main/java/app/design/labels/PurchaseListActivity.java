/*
 * Shows a fixed list of four purchase entries, built from five index-aligned lists handed to
 * DetailAdapter, under the same custom action bar as the other screens. onCreate sets the layout,
 * configures the bar, reads the origin extra, then builds the intents and the list. Back and Up
 * return to the about screen when the origin extra is present and to the main screen otherwise.
 * Menu items start other screens, and every launch finishes this one.
 */
package app.design.labels;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.listing.DetailAdapter;
import app.logging.AnalyticsTracker;
import navigation.IntentFactory;

import java.util.ArrayList;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

public class PurchaseListActivity extends AppCompatActivity {

    /**
     * Parallel lists: index i of each describes one row, so they must be filled to the same length
     * and in the same order.
     */
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<String> subtitles = new ArrayList<>();
    private ArrayList<Integer> iconIds = new ArrayList<>();
    private ArrayList<Boolean> flags = new ArrayList<>();
    private ArrayList<String> descriptions = new ArrayList<>();
    private Intent mainIntent;
    private Intent aboutIntent;
    private Intent navigationIntent;
    /**
     * Origin marker from the launching intent; it is null when the launcher did not supply it,
     * which sends Back to the main screen.
     */
    private String source;
    private ImageView headerImage;
    private ListView listView;

    /**
     * Finishing after the start removes this screen from the back stack; no extras are added to
     * the intent.
     */
    private void launchIntent(Intent intent) {
        startActivity(intent);
        finish();
    }

    @SuppressLint("InflateParams")
    private void setupToolbar() {
        ActionBar ab = getSupportActionBar();
        // getSupportActionBar is null when the theme has no action bar; each bar call is then
        // skipped, while the view lookups below still run.
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }
        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View mCustomView = mInflater.inflate(LayoutIds.ACTION_BAR, null);
        if (ab != null) {
            ab.setCustomView(mCustomView);
        }

        TextView actionBarTitle = findViewById(IdRes.TITLE);
        actionBarTitle.setText(getString(StringIds.HEADER_TITLE));

        headerImage = findViewById(IdRes.ICON);
        IntentFactory im = new IntentFactory(getApplicationContext());
        headerImage.setImageResource(im.getLogoResource());

        if (ab != null) {
            ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.ACTION_BAR_COLOR)));
        }

        Drawable drawable = getResources().getDrawable(Drawables.HOME_ICON);
        // The Up arrow is tinted by multiplying its pixels with the icon tint colour before it is
        // installed.
        drawable.setColorFilter(getResources().getColor(ColorRes.ICON_TINT), PorterDuff.Mode.MULTIPLY);
        if (ab != null) {
            ab.setHomeAsUpIndicator(drawable);
        }
    }

    private void initIntents() {
        mainIntent = new Intent(this, MainActivity.class);
        navigationIntent = new Intent(this, ColorSettingsActivity.class);
        aboutIntent = new Intent(this, AboutActivity.class);
        // The list is built here, after onCreate has set the layout, because building it looks up
        // the list view.
        populateList();
        new AnalyticsTracker(getApplicationContext()).trackScreen(null, getLocalClassName(), getString(StringIds.SCREEN_NAME), null, null, false);
    }

    private void populateList() {
        // Each list is cleared before filling, so a second call rebuilds the four rows instead of
        // appending four more.
        titles.clear();
        titles.add(getString(StringIds.PURCHASE_TITLE_1));
        titles.add(getString(StringIds.PURCHASE_TITLE_2));
        titles.add(getString(StringIds.PURCHASE_TITLE_3));
        titles.add(getString(StringIds.PURCHASE_TITLE_4));
        subtitles.clear();
        subtitles.add(getString(StringIds.PURCHASE_SUBTITLE_1));
        subtitles.add(getString(StringIds.PURCHASE_SUBTITLE_2));
        subtitles.add(getString(StringIds.PURCHASE_SUBTITLE_3));
        subtitles.add(getString(StringIds.PURCHASE_SUBTITLE_4));
        iconIds.clear();
        iconIds.add(Drawables.PURCHASE_ICON_1);
        iconIds.add(Drawables.PURCHASE_ICON_2);
        iconIds.add(Drawables.PURCHASE_ICON_3);
        iconIds.add(Drawables.PURCHASE_ICON_4);
        flags.clear();
        flags.add(false);
        flags.add(false);
        flags.add(false);
        flags.add(false);
        descriptions.clear();
        // Rows 1, 2 and 4 share the first description; row 3 takes the second.
        descriptions.add(getString(StringIds.PURCHASE_DESC_1));
        descriptions.add(getString(StringIds.PURCHASE_DESC_1));
        descriptions.add(getString(StringIds.PURCHASE_DESC_2));
        descriptions.add(getString(StringIds.PURCHASE_DESC_1));
        // The final flag is true here, where the settings list passes false.
        DetailAdapter extendedArrayAdapter = new DetailAdapter(this, titles, subtitles, iconIds, flags, descriptions, true);
        listView = findViewById(IdRes.LIST);
        listView.setAdapter(extendedArrayAdapter);
    }

    // Opened from the about screen: return there, otherwise to the main screen
    private void goBack() {
        // Any non-null value of the extra selects the about screen, not only the "about" that the
        // about screen sets.
        if (source == null)
            launchIntent(mainIntent);
        else
            launchIntent(aboutIntent);
    }

    private void readSource() {
        String extra = getString(StringIds.EXTRA_ORIGIN);
        source = getIntent().getStringExtra(extra);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout comes first because setupToolbar and populateList find views in it; readSource
        // must run before Back or Up can be handled.
        setContentView(LayoutIds.LIST);
        setupToolbar();
        readSource();
        initIntents();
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
        // Same mapping as the about screen, but these launches carry no extras, so targets get
        // neither an origin marker nor purchase lists.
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
        launchIntent(intent);
        return true;
    }

}
