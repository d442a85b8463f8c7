/*
 * Shows the add-printer screen: a custom action bar with title and logo, three buttons, a banner
 * with ads, and the shared main menu. onCreate builds it in a fixed order: the action bar comes
 * first because it sets the preview image that loadPreview later fills, then views and intents,
 * then listeners, then their binding. Buttons, menu items and Back all navigate through
 * launchWithAbout, which tags the target with an "about" origin, starts it and finishes this
 * activity. onDestroy releases the ads that onCreate started.
 */
package talvorix.editors.shared.activities;

import android.app.Dialog;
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
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import app.logging.AnalyticsTracker;
import app.logging.ErrorLogger;
import app.update.BitmapCache;

import navigation.IntentFactory;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import res.Colors;
import res.Drawables;
import res.ViewIds;
import res.LayoutIds;
import res.Menus;
import res.StringIds;

public class ActivityAddPrinter extends AppCompatActivity {

    /**
     * Navigation targets built once in initViews; menu items and buttons only read them, so they
     * are null until onCreate has run initViews.
     */
    private Intent toolsIntent, configIntent, selectorIntent, printerIntent, homeIntent,  informIntent;
    private Button primaryButton, secondaryButton, tertiaryButton;
    private ImageView previewImage;
    /**
     * Created in createListeners and attached in bindClickListeners; the primary one opens the
     * help dialog and the other two open the inform-printer screen.
     */
    private View.OnClickListener primaryClickListener, secondaryClickListener,backClickListener;
    private AdLauncher loader;
    private ErrorLogger errorLogger;

    /**
     * Must run after initViews, which finds the buttons, and after createListeners, or a null
     * listener would be set. The tertiary button gets the listener that logs an event before
     * leaving, and the secondary button gets the one that leaves without logging.
     */
    private void bindClickListeners() {
        primaryButton.setOnClickListener(primaryClickListener);
        tertiaryButton.setOnClickListener(secondaryClickListener);
        secondaryButton.setOnClickListener(backClickListener);
       
    }

    /**
     * Finishing right after the start removes this screen from the back stack, so Back on the
     * target does not return here.
     */
    private void launchWithAbout(Intent intent) {
        intent.putExtra(getString(StringIds.originKey), "about");
        startActivity(intent);
        finish();
    }

    /**
     * The custom view is inflated without a parent and handed to the action bar, and only then can
     * findViewById reach its title and image, so setCustomView must come before those lookups.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(LayoutIds.actionBar, null);
        actionBar.setCustomView(v);
        TextView titleTxtView = (TextView) findViewById(ViewIds.actionBarTitle);
        titleTxtView.setText(getString(StringIds.addPrinterTitle));
        previewImage=(ImageView)findViewById(ViewIds.actionBarImage);
        previewImage.setImageResource(new IntentFactory(this.getApplicationContext()).getLogoResource());
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(Colors.actionBarBackground)));
        final Drawable upArrow = this.getResources().getDrawable(Drawables.upArrow);
        upArrow.setColorFilter(getResources().getColor(Colors.actionBarTint), PorterDuff.Mode.MULTIPLY);
        actionBar.setHomeAsUpIndicator(upArrow);
    }

    private void initViews() {
        homeIntent = new IntentFactory(this.getApplicationContext()).getHomeIntent();
        toolsIntent = new Intent(this, ActivityToolsMenu.class);
        configIntent = new Intent(this, ActivityConfigMenu.class);
        selectorIntent = new Intent(this, ActivitySelectorLabelAction.class);
        // Points at this same class, so picking the add-printer menu item opens a fresh copy of
        // this screen and finishes the current one.
        printerIntent = new Intent(this, ActivityAddPrinter.class);
        informIntent= new Intent(this, ActivityInformPrinter.class);
        secondaryButton=(Button)findViewById(ViewIds.secondaryButton);
        tertiaryButton=(Button)findViewById(ViewIds.tertiaryButton);
        primaryButton=(Button)findViewById(ViewIds.primaryButton);
        // An open event is sent each time onCreate runs.
        AnalyticsTracker tracker=new AnalyticsTracker(getApplicationContext());
        tracker.trackEvent(null,getLocalClassName(),getString(StringIds.addPrinterOpened),null,null,false);
    }


    /**
     * A new dialog is built on every call; its close button dismisses that same instance, captured
     * as a final local.
     */
    private void showHelpDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.helpDialog);
        Button dialogButton = (Button) dialog.findViewById(ViewIds.dialogCloseButton);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void createListeners() {
        backClickListener=new View.OnClickListener() {
            public void onClick(View v){
                launchWithAbout(informIntent);
            }

        };
        primaryClickListener=new View.OnClickListener() {
            public void onClick(View v){
                AnalyticsTracker tracker=new AnalyticsTracker(getApplicationContext());
                tracker.trackEvent(null,getLocalClassName(),getString(StringIds.helpRequested),null,null,false);
                showHelpDialog();
            }

        };
        secondaryClickListener=new View.OnClickListener() {
            public void onClick(View v){
                AnalyticsTracker tracker=new AnalyticsTracker(getApplicationContext());
                tracker.trackEvent(null,getLocalClassName(),getString(StringIds.informRequested),null,null,false);
                launchWithAbout(informIntent);
            }

        };
    }

    /**
     * When the bitmap cache reports a good status and holds a secondary file, its bitmap replaces
     * the logo that setupActionBar put in previewImage. With a good status but no file, the
     * secondary slot is reset. A null bitmap leaves the logo in place.
     */
    private void loadPreview(){
        try{
            BitmapCache cache=new BitmapCache(this.getApplicationContext());
            if(cache.checkStatus()){
                if(cache.hasSecondaryFile()){
                    try {
                        Bitmap bmp=cache.loadSecondaryBitmap();
                        if(bmp!=null){
                            previewImage.setImageBitmap(bmp);
                        }
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
                else{
                    cache.resetSecondary();
                }
            }

        }

        catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger(this.getApplicationContext());
            // The anonymous class yields the name of its enclosing method, here loadPreview, so
            // the log records where the failure happened.
            errorLogger.logError(this.getClass().getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), e.getMessage());
            e.printStackTrace();
        }
    }




    /**
     * Back and the up arrow both lead here, so leaving this screen that way always opens the home
     * intent.
     */
    public void goBack() {
        launchWithAbout(homeIntent);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.activityAddPrinter);
        errorLogger = new ErrorLogger(this.getApplicationContext());
        setupActionBar();
        initViews();
        createListeners();
        bindClickListeners();
        // Runs after setupActionBar, which assigned previewImage; called earlier, it would work on
        // a null view.
        loadPreview();
        AdBannerView banner = new AdBannerView(this.getApplicationContext());
        LinearLayout bannerView = (LinearLayout) findViewById(ViewIds.bannerContainer);
        banner.addBanner(bannerView, null);
        // Kept in a field so onDestroy can stop the ads started here.
        loader = new AdLauncher(this, this.getApplicationContext());
        loader.startAds();}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(Menus.mainMenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        try {
            // A failure while tearing down ads is logged under the onDestroy name and does not
            // keep super.onDestroy from running.
            loader.destroyAds();
        }
        catch (Exception e) {
            errorLogger.logError(this.getClass().getSimpleName(), this.getString(StringIds.onDestroyName), e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * Each recognised item leaves through launchWithAbout, except Exit, which only finishes;
     * unknown ids fall through to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == ViewIds.menuHome) {
            launchWithAbout(homeIntent);
            return true;
        }
        else if (id == ViewIds.menuLabelActions) {
            launchWithAbout(selectorIntent);
            return true;
        }
        else if (id == ViewIds.menuTools) {
            launchWithAbout(toolsIntent);
            return true;
        }
        else if (id == ViewIds.menuAddPrinter) {
            launchWithAbout(printerIntent);
            return true;
        }
        else if (id == ViewIds.menuConfig) {
            launchWithAbout(configIntent);
            return true;
        }
        else if (id == ViewIds.menuExit) {
            finish();
            return true;
        }
        else if (id == android.R.id.home) {
            goBack();
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
     }
}
