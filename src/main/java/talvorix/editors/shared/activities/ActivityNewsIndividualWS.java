/*
 * Shows one news item whose title, content and image address arrive as intent extras. onCreate
 * reads the extras and sets up the action bar, then fills the row lists and starts downloading the
 * image in the background. When the download ends, the list view gets an adapter over two rows
 * built from those lists. launchActivity forwards the purchase lists and finishes this screen, and
 * both back and up return to the news list screen.
 */
package talvorix.editors.shared.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import navigation.IntentFactory;
import app.listing.BitmapAdapter;
import app.logging.AnalyticsTracker;
import app.logging.ErrorLogger;
import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;
import app.update.BitmapCache;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class ActivityNewsIndividualWS extends AppCompatActivity {

    // News views
    private ImageView headerImage;

    // Local variables
    private String newsTitle;
    private String newsContent;
    private String imageUrl;

    // Lists
    private ArrayList<String> listTitles = new ArrayList<>();
    private ArrayList<String> listSubtitles = new ArrayList<>();
    private ArrayList<Bitmap> listImages = new ArrayList<>();
    private ArrayList<Boolean> listChecked = new ArrayList<>();

    // Intents
    private Intent newsIntent;
    private Intent homeIntent;
    private Intent toolsIntent;
    private Intent configIntent;
    private Intent labelIntent;
    private Intent storeIntent;

    // In App Purchases
    private ArrayList<String> purchasesSubs;
    private ArrayList<String> purchasesInapp;

    /**
     * Forwards only the purchase lists, then finishes so this screen isn't left on the back stack.
     */
    private void launchActivity(final Intent mIntent) {
        // Start the next activity and pass to it the necessary data
        mIntent.putExtra("passPurchasesInapp", purchasesInapp);
        mIntent.putExtra("passPurchasesSubs", purchasesSubs);
        startActivity(mIntent);
        this.finish();
    }

    /**
     * Every action bar call is guarded, so with no action bar only the toolbar title and logo
     * views are set.
     */
    @SuppressLint("InflateParams")
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();

        // ActionBar setups
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Create view and modifies some values
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutIds.actionBarLayout, null);
        if (actionBar != null) {
            actionBar.setCustomView(view);
        }
        TextView toolbarNameTextView = (TextView) findViewById(IdRes.toolbarTitle);
        toolbarNameTextView.setText(getString(StringIds.newsTitle));
        headerImage = (ImageView) findViewById(IdRes.toolbarImage);
        headerImage.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());

        // Set background color
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarBackground)));
        }

        // Set custom icon
        Drawable upArrow = getResources().getDrawable(Drawables.backArrow);
        upArrow.setColorFilter(getResources().getColor(ColorRes.actionBarIcon), PorterDuff.Mode.MULTIPLY);
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(upArrow);
        }
    }

    /**
     * Besides building the navigation intents, this fills the row lists, starts the image download
     * and records a news-view analytics event.
     */
    private void initIntents() {
        // Create intents to open screens
        homeIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
        toolsIntent = new Intent(this, ActivityToolsMenu.class);
        configIntent = new Intent(this, ActivityConfigMenu.class);
        labelIntent = new Intent(this, ActivitySelectorLabelAction.class);
        storeIntent = new IntentFactory(getApplicationContext()).getStoreIntent();
        newsIntent = new Intent(this, ActivityNewsWS.class);

        // Set list values
        fillLists();
        LoadImageTask task = new LoadImageTask();
        task.execute(imageUrl);

        AnalyticsTracker tracker = new AnalyticsTracker(getApplicationContext());
        tracker.trackEvent(null, getLocalClassName(), getString(StringIds.analyticsNewsView), null, null, false);
    }

    /**
     * Builds two rows: row 0 pairs the header text with the news title and is checked; row 1 pairs
     * the news title with its content and is unchecked.
     */
    private void fillLists() {
        String titleString = getString(StringIds.newsHeader);
        listTitles.clear();
        listTitles.add(titleString);
        listTitles.add(newsTitle);
        listSubtitles.clear();
        listSubtitles.add(newsTitle);
        listSubtitles.add(newsContent);
        // Images are cleared but not added here; onPostExecute supplies one per row.
        listImages.clear();
        listChecked.clear();
        listChecked.add(true);
        listChecked.add(false);
    }

    /**
     * Same cached-bitmap logic as the list editor menu: a secondary bitmap replaces the logo when
     * present, otherwise the secondary state is reset.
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
            errorLogger.logError(getClass().getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Missing extras yield null values; a null image address makes the download fail and produce a
     * null bitmap.
     */
    private void readIntentExtras() {
        // Read all passing data from intent
        newsTitle = getIntent().getStringExtra("passTitle");
        newsContent = getIntent().getStringExtra("passContent");
        imageUrl = getIntent().getStringExtra("passImage");
        purchasesInapp = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesInapp");
        purchasesSubs = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesSubs");
    }

    /**
     * Back always returns to the news list, whatever screen opened this one.
     */
    public void handleBackNavigation() {
        launchActivity(newsIntent);
    }

    @Override
    public void onBackPressed() {
        handleBackNavigation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityNewsIndividual);

        readIntentExtras();
        setupActionBar();
        initIntents();
        // Runs after setupActionBar, which assigns headerImage; it doesn't wait for the news image
        // download.
        loadHeaderImage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.mainMenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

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

    // Load an image from an URL
    private class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first argument is used.
            String urlDisplay = urls[0];
            Bitmap mIcon11;

            // try-with-resources closes the stream; a bad address, a network error or a null
            // address all end in the catch and produce a null bitmap.
            try (InputStream in = new URL(urlDisplay).openStream()) {
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
                mIcon11 = null;
            }

            return mIcon11;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Set the data on the listview
            listImages.add(result);
            listImages.add(result);
            // The adapter is created only here, so the list stays empty until the download ends.
            BitmapAdapter customListAdapter = new BitmapAdapter(ActivityNewsIndividualWS.this, listTitles, listSubtitles, listImages, listChecked);
            ListView listView = (ListView) findViewById(IdRes.newsList);
            listView.setAdapter(customListAdapter);
        }
    }
}
