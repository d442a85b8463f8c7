/*
 * Lists sixteen applicators as buttons, labelling each with the custom name kept in
 * ApplicatorDatabase, and sends the user to the next screen while this one closes. onCreate builds
 * the screen in a fixed order: it reads the purchase lists from the launching intent, sets up the
 * action bar, finds the buttons and target intents, attaches click handlers, then shows the status
 * image and ads. Applicator buttons, the back key, the up arrow and most menu items all go through
 * startApplicatorIntent. That method forwards the chosen applicator id, both purchase lists and an
 * origin tag, then finishes this activity. The applicatorNumber field carries the choice from a
 * click handler into that call.
 */
package talvorix.editors.shared.activities;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import app.logging.ErrorLogger;
import app.store.ApplicatorDatabase;
import app.update.BitmapCache;

import navigation.IntentFactory;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ActivityConfigApplicatorsList extends AppCompatActivity {
    private Button applicatorButton1;
    private Button applicatorButton2;
    private Button applicatorButton3;
    private Button applicatorButton4;
    private Button applicatorButton5;
    private Button applicatorButton6;
    private Button applicatorButton7;
    private Button applicatorButton8;
    private Button applicatorButton9;
    private Button applicatorButton10;
    private Button applicatorButton11;
    private Button applicatorButton12;
    private Button applicatorButton13;
    private Button applicatorButton14;
    private Button applicatorButton15;
    private Button applicatorButton16;
    /**
     * Built once in setupApplicatorButtons and reused on every navigation, so the extras put on
     * one stay on that same Intent object.
     */
    private Intent peripheralsIntent;
    private Intent propertiesIntent;
    private Intent homeIntent;
    private Intent toolsIntent;
    private Intent configIntent;
    private Intent labelActionIntent;
    private Intent helpIntent;
    /**
     * Null until a button is tapped; a click handler stores the bare digits and
     * startApplicatorIntent turns them into the "ApplicatorN" form in place.
     */
    private String applicatorNumber;
    /**
     * Both purchase lists come from the launching intent and are passed unchanged to whichever
     * screen opens next; either may be null.
     */
    private ArrayList<String> purchasesInapp;
    private ArrayList<String> purchasesSubs;
    /**
     * Set in setupToolbar and read later by loadStatusImage, so setupToolbar must run first.
     */
    private ImageView statusImage;
    private ErrorLogger logger;
    private AdLauncher presenter;

    /**
     * When a button set the number, it becomes "Applicator" plus the digits (tapping button 7
     * gives "Applicator7"), the same form as the internal ids matched in setupApplicatorButtons.
     * If no button was tapped the field stays null and a null extra is sent. finish() removes this
     * screen from the back stack, so the user cannot return to it with the back key.
     */
    private void startApplicatorIntent(Intent intent) {
        if (applicatorNumber != null) applicatorNumber = "Applicator" + applicatorNumber;
        intent.putExtra("passingApplicatorNumber", applicatorNumber);
        intent.putExtra("passPurchasesInapp", purchasesInapp);
        intent.putExtra("passPurchasesSubs", purchasesSubs);
        // The same origin tag is sent on every path, including menu and back navigation.
        intent.putExtra("passingOrigin", "normalSelection");
        startActivity(intent);
        finish();
    }

    /**
     * Suppresses the lint warning for inflating a layout with a null parent; the action bar
     * becomes the view's parent through setCustomView.
     */
    @SuppressLint("InflateParams")
    private void setupToolbar() {
        ActionBar actionBar = getSupportActionBar();
        // Turns on the custom view and up arrow and hides the default title, so only the inflated
        // layout's title and image appear.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mCustomView = inflater.inflate(LayoutIds.actionBarCustom, null);
        actionBar.setCustomView(mCustomView);

        // The custom view is attached to the action bar, so its children are found through the activity
        TextView mTitleView = findViewById(IdRes.actionBarTitle);
        mTitleView.setText(getString(StringIds.configApplicatorsTitle));
        statusImage = findViewById(IdRes.actionBarImage);
        // The logo from IntentFactory is the default image; loadStatusImage may replace it with a
        // stored bitmap.
        statusImage.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarBackground)));
        Drawable upArrow = getResources().getDrawable(Drawables.homeIndicator);
        // MULTIPLY tints the up-arrow drawable with the action bar icon colour before it is
        // installed as the home indicator.
        upArrow.setColorFilter(getResources().getColor(ColorRes.actionBarIcon), PorterDuff.Mode.MULTIPLY);
        actionBar.setHomeAsUpIndicator(upArrow);
    }

    /**
     * Must run before setupClickListeners, because it assigns both the button fields and
     * propertiesIntent, which the listeners use.
     */
    private void setupApplicatorButtons() {
        ArrayList<String> userGivenNames = new ArrayList<>(), internalIds = new ArrayList<>();
        // Back, up and the peripherals path all use this intent, and the properties intent serves
        // all sixteen buttons.
        peripheralsIntent = new Intent(this, ActivityConfigPeripherals.class);
        propertiesIntent = new Intent(this, ActivityPropertiesApplicator.class);
        homeIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
        toolsIntent = new Intent(this, ActivityToolsMenu.class);
        configIntent = new Intent(this, ActivityConfigMenu.class);
        labelActionIntent = new Intent(this, ActivitySelectorLabelAction.class);
        helpIntent = new IntentFactory(getApplicationContext()).getHelpIntent();

        applicatorButton1 = findViewById(IdRes.applicator1);
        applicatorButton2 = findViewById(IdRes.applicator2);
        applicatorButton3 = findViewById(IdRes.applicator3);
        applicatorButton4 = findViewById(IdRes.applicator4);
        applicatorButton5 = findViewById(IdRes.applicator5);
        applicatorButton6 = findViewById(IdRes.applicator6);
        applicatorButton7 = findViewById(IdRes.applicator7);
        applicatorButton8 = findViewById(IdRes.applicator8);
        applicatorButton9 = findViewById(IdRes.applicator9);
        applicatorButton10 = findViewById(IdRes.applicator10);
        applicatorButton11 = findViewById(IdRes.applicator11);
        applicatorButton12 = findViewById(IdRes.applicator12);
        applicatorButton13 = findViewById(IdRes.applicator13);
        applicatorButton14 = findViewById(IdRes.applicator14);
        applicatorButton15 = findViewById(IdRes.applicator15);
        applicatorButton16 = findViewById(IdRes.applicator16);

        // Two parallel lists, names and internal ids; the starting empty lists are replaced by
        // what the database returns.
        ApplicatorDatabase db = new ApplicatorDatabase(getApplicationContext());
        userGivenNames = db.getNames();
        internalIds = db.getInternalIds();

        // Show the stored names on the buttons; "-" marks an applicator without a custom name
        if (userGivenNames.size() < 1) return;
        // Reached only with at least one stored name; none leaves every button on its layout
        // label. Both lists are read by the same index, so internalIds must be at least as long as
        // userGivenNames. Each id matches at most one button, and ids outside Applicator1 to
        // Applicator16 change nothing.
        for (int i = 0; i < userGivenNames.size(); i++) {
            // With names ["-", "Feeder"] and ids ["Applicator1", "Applicator2"], button 1 keeps
            // its layout text and button 2 shows "Feeder".
            if (userGivenNames.get(i).equals("-")) continue;
            if (internalIds.get(i).equals("Applicator1")) applicatorButton1.setText(userGivenNames.get(i));
            if (internalIds.get(i).equals("Applicator2")) applicatorButton2.setText(userGivenNames.get(i));
            if (internalIds.get(i).equals("Applicator3")) applicatorButton3.setText(userGivenNames.get(i));
            if (internalIds.get(i).equals("Applicator4")) applicatorButton4.setText(userGivenNames.get(i));
            if (internalIds.get(i).equals("Applicator5")) applicatorButton5.setText(userGivenNames.get(i));
            if (internalIds.get(i).equals("Applicator6")) applicatorButton6.setText(userGivenNames.get(i));
            if (internalIds.get(i).equals("Applicator7")) applicatorButton7.setText(userGivenNames.get(i));
            if (internalIds.get(i).equals("Applicator8")) applicatorButton8.setText(userGivenNames.get(i));
            if (internalIds.get(i).equals("Applicator9")) applicatorButton9.setText(userGivenNames.get(i));
            if (internalIds.get(i).equals("Applicator10")) applicatorButton10.setText(userGivenNames.get(i));
            if (internalIds.get(i).equals("Applicator11")) applicatorButton11.setText(userGivenNames.get(i));
            if (internalIds.get(i).equals("Applicator12")) applicatorButton12.setText(userGivenNames.get(i));
            if (internalIds.get(i).equals("Applicator13")) applicatorButton13.setText(userGivenNames.get(i));
            if (internalIds.get(i).equals("Applicator14")) applicatorButton14.setText(userGivenNames.get(i));
            if (internalIds.get(i).equals("Applicator15")) applicatorButton15.setText(userGivenNames.get(i));
            if (internalIds.get(i).equals("Applicator16")) applicatorButton16.setText(userGivenNames.get(i));
        }
    }

    private void setupClickListeners() {
        // All sixteen handlers do the same two steps with their own digits: store the number, then
        // open the properties screen for it. Button n always sends "Applicatorn", even if it shows
        // a custom name.
        applicatorButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applicatorNumber = "1";
                startApplicatorIntent(propertiesIntent);
            }
        });
        applicatorButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applicatorNumber = "2";
                startApplicatorIntent(propertiesIntent);
            }
        });
        applicatorButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applicatorNumber = "3";
                startApplicatorIntent(propertiesIntent);
            }
        });
        applicatorButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applicatorNumber = "4";
                startApplicatorIntent(propertiesIntent);
            }
        });
        applicatorButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applicatorNumber = "5";
                startApplicatorIntent(propertiesIntent);
            }
        });
        applicatorButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applicatorNumber = "6";
                startApplicatorIntent(propertiesIntent);
            }
        });
        applicatorButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applicatorNumber = "7";
                startApplicatorIntent(propertiesIntent);
            }
        });
        applicatorButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applicatorNumber = "8";
                startApplicatorIntent(propertiesIntent);
            }
        });
        applicatorButton9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applicatorNumber = "9";
                startApplicatorIntent(propertiesIntent);
            }
        });
        applicatorButton10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applicatorNumber = "10";
                startApplicatorIntent(propertiesIntent);
            }
        });
        applicatorButton11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applicatorNumber = "11";
                startApplicatorIntent(propertiesIntent);
            }
        });
        applicatorButton12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applicatorNumber = "12";
                startApplicatorIntent(propertiesIntent);
            }
        });
        applicatorButton13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applicatorNumber = "13";
                startApplicatorIntent(propertiesIntent);
            }
        });
        applicatorButton14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applicatorNumber = "14";
                startApplicatorIntent(propertiesIntent);
            }
        });
        applicatorButton15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applicatorNumber = "15";
                startApplicatorIntent(propertiesIntent);
            }
        });
        applicatorButton16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applicatorNumber = "16";
                startApplicatorIntent(propertiesIntent);
            }
        });
    }

    /**
     * Runs after setupToolbar so statusImage is set, and after logger is created in onCreate so
     * the catch blocks can log. If checkStatus is false the logo stays. With a secondary file, its
     * bitmap replaces the logo only when it loads as non-null; without one, the secondary state is
     * reset.
     */
    private void loadStatusImage() {
        try {
            BitmapCache imageSaver = new BitmapCache(getApplicationContext());
            if (!imageSaver.checkStatus()) return;
            if (imageSaver.hasSecondaryFile()) {
                try {
                    Bitmap directory = imageSaver.loadSecondaryBitmap();
                    if (directory != null) statusImage.setImageBitmap(directory);
                } catch (Exception e) {
                    // The anonymous class lets getEnclosingMethod give the name "loadStatusImage"
                    // for the log entry without writing it as a literal.
                    logger.logError(getClass().getSimpleName(), new Object() {
                    }.getClass().getEnclosingMethod().getName(), e.getMessage());
                    e.printStackTrace();
                }
            } else imageSaver.resetSecondary();
        } catch (Exception e) {
            // Catches failures outside the inner block, such as from building the cache or from
            // checkStatus, so the activity still finishes starting up.
            logger.logError(getClass().getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), e.getMessage());
            e.printStackTrace();
        }
    }

    private void loadPurchases() {
        // getSerializableExtra gives null when the extra is missing, so both fields may be null;
        // the casts are unchecked and expect ArrayList<String>.
        purchasesInapp = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesInapp");
        purchasesSubs = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesSubs");
    }

    /**
     * Reached from the back key and the up arrow; it goes to the peripherals screen instead of the
     * previous activity.
     */
    public void openPeripherals() {
        startApplicatorIntent(peripheralsIntent);
    }

    @Override
    public void onBackPressed() {openPeripherals();}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // logger is created before any step whose catch block uses it.
        super.onCreate(savedInstanceState);
        logger = new ErrorLogger(getApplicationContext());
        setContentView(LayoutIds.activityConfigApplicatorsList);
        // Purchases are read first so the lists are in place before any click can call
        // startApplicatorIntent.
        loadPurchases();
        setupToolbar();
        setupApplicatorButtons();
        setupClickListeners();
        loadStatusImage();
        new AdBannerView(getApplicationContext()).addBanner((LinearLayout) findViewById(IdRes.adContainer), null);
        // presenter is kept in a field because onDestroy needs it to release the ads.
        presenter = new AdLauncher(this, getApplicationContext());
        presenter.startAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The items are handled in onOptionsItemSelected, which must know each id inflated here.
        inflater.inflate(MenuRes.mainMenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Any exception from releasing ads, including one thrown because presenter was never set,
        // is logged rather than thrown, so super.onDestroy() still runs.
        try {
            presenter.destroyAds();
        } catch (Exception e) {
            logger.logError(getClass().getSimpleName(), getString(StringIds.onDestroyName), e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch either assigns intent or returns, so intent is always set when the call
        // below runs.
        int itemId = item.getItemId();
        Intent intent;

        if (itemId == IdRes.menuHome) intent = homeIntent;
        else if (itemId == IdRes.menuLabelAction) intent = labelActionIntent;
        else if (itemId == IdRes.menuTools) intent = toolsIntent;
        else if (itemId == IdRes.menuHelp) intent = helpIntent;
        else if (itemId == IdRes.menuConfig) intent = configIntent;
        else if (itemId == IdRes.menuExit) { finish(); return true; }
        else if (itemId == android.R.id.home) { openPeripherals(); return true; }
        else return super.onOptionsItemSelected(item);

        // Menu targets get the same extras as button clicks; the applicator number is null unless
        // a button was tapped first.
        startApplicatorIntent(intent);
        return true;
    }
}
