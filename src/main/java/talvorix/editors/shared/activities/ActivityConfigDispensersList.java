/*
 * Shows sixteen dispenser buttons, labels them with names stored in DispenserListDatabase, and
 * opens the dispenser properties screen for the tapped one. onCreate reads the purchase lists
 * passed in and builds the action bar. loadDispenserLabels then creates every navigation intent
 * and binds the buttons, and only after that can setupClickListeners wire them, so that order must
 * hold. Every outgoing navigation goes through launchWithDispenser, which attaches the dispenser
 * id, an origin tag and the received purchase lists, starts the target and finishes this screen.
 * Back and the home arrow both lead to the peripherals screen.
 */
package talvorix.editors.shared.activities;

import app.ads.AdLauncher;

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
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.logging.ErrorLogger;

import app.store.DispenserListDatabase;

import java.util.ArrayList;

import res.StringIds;

public class ActivityConfigDispensersList extends AppCompatActivity {
    /**
     * Holds the bare number ("1" to "16") that a button listener sets, until launchWithDispenser
     * rewrites it to the "DispenserN" form. It is null for menu and back navigation, because a
     * button tap finishes the screen.
     */
    private String dispenserNumber;
    /**
     * Created once in loadDispenserLabels and reused by the button listeners, the back handler and
     * the options menu; each intent gets its extras only at launch time.
     */
    private Intent peripheralsIntent, propertiesIntent;

    private Intent providerIntent, toolsIntent, configMenuIntent,
            selectorLabelIntent, accountIntent;

    private ImageView logoView;

    /**
     * Bound by id in loadDispenserLabels; button N shows the name stored under id "DispenserN" and
     * sends "N" when tapped.
     */
    private Button dispenserButton1, dispenserButton2, dispenserButton3, dispenserButton4,
            dispenserButton5, dispenserButton6, dispenserButton7, dispenserButton8,
            dispenserButton9, dispenserButton10, dispenserButton11, dispenserButton12,
            dispenserButton13, dispenserButton14, dispenserButton15, dispenserButton16;

    /**
     * Read from this screen's own launch extras by readPurchases and forwarded unchanged to
     * whichever screen opens next; either list can be null when its extra was not supplied.
     */
    private ArrayList<String> inappPurchases, subsPurchases;

    private AdLauncher adManager;
    private ErrorLogger errorLogger;


    /**
     * Common exit path: every target receives the same four extras, so the next screen gets the
     * purchase lists this screen was given. finish then closes this screen so it does not remain
     * beneath the new one.
     */
    private void launchWithDispenser(Intent targetIntent)
    {
        // The null check keeps a missing number as null instead of producing "Dispensernull". A
        // tap on button 7 turns "7" into "Dispenser7". The field is rewritten in place and the
        // screen finishes right after, so the prefix is applied once per launch.
        if (dispenserNumber != null) dispenserNumber = "Dispenser" + dispenserNumber;
        targetIntent.putExtra("passingDispenserNumber", dispenserNumber);
        targetIntent.putExtra("passingOrigin", "normalSelection");
        targetIntent.putExtra("passPurchasesInapp", inappPurchases);
        targetIntent.putExtra("passPurchasesSubs", subsPurchases);

        startActivity(targetIntent);
        finish();
    }

    /***
     * Configuración de la barra de acción
     * y su titulo personalisado
     *
     */

    @SuppressLint("InflateParams")
    private void setupActionBar()
    {
        // The theme must supply an action bar, since the result is used without a null check; the
        // calls below replace the default title with a custom view that carries a title and a
        // logo.
        ActionBar helper = getSupportActionBar();
        helper.setDisplayShowHomeEnabled(true);
        helper.setDisplayHomeAsUpEnabled(true);
        helper.setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null parent is passed because the view is handed to the action bar afterwards, which
        // is why the method suppresses the InflateParams lint warning.
        View customView = inflater.inflate(res.LayoutIds.actionBarLayout,null);
        helper.setCustomView(customView);

        //Titulo del action bar
        TextView titleText = findViewById(res.IdRes.titleText);
        //Texto y logo
        titleText.setText(getString(StringIds.dispensersTitle));
        // Kept as a field because loadLogo later swaps this default resource image for a cached
        // bitmap when one exists.
        logoView = findViewById(res.IdRes.logoImage);
        navigation.IntentFactory factory = new navigation.IntentFactory(getApplicationContext());
        int resid = factory.getLogoResource();
        logoView.setImageResource(resid);

        //Configuracion del fondo de la action bar
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(res.ColorRes.actionBarColor));
        helper.setBackgroundDrawable(colorDrawable);

        Drawable backIcon = getResources().getDrawable(res.Drawables.backIcon);
        // MULTIPLY multiplies each pixel of the arrow by filterColor, so a white arrow takes
        // exactly that color.
        backIcon.setColorFilter(getResources().getColor(res.ColorRes.filterColor), PorterDuff.Mode.MULTIPLY);
        helper.setHomeAsUpIndicator(backIcon);
    }

    /***
     * Cargar las labels de los dispensadores
     *
     */

    private void loadDispenserLabels()
    {
        // These empty lists are thrown away; both variables are reassigned from the database
        // below.
        ArrayList<String> nameList = new ArrayList<>();
        ArrayList<String> idList = new ArrayList<>();

        peripheralsIntent = new Intent(this, ActivityConfigPeripherals.class);
        propertiesIntent = new Intent(this, ActivityPropertiesDispenser.class);
        // The home and account intents come from IntentFactory rather than fixed activity classes,
        // so their targets depend on that factory.
        providerIntent = new navigation.IntentFactory(getApplicationContext()).getHomeIntent();
        toolsIntent = new Intent(this, ActivityToolsMenu.class);
        configMenuIntent = new Intent(this, ActivityConfigMenu.class);
        selectorLabelIntent = new Intent(this, ActivitySelectorLabelAction.class);
        accountIntent = new navigation.IntentFactory(getApplicationContext()).getAccountIntent();

        dispenserButton1 = findViewById(res.IdRes.dispenserButton1);
        dispenserButton2 = findViewById(res.IdRes.dispenserButton2);
        dispenserButton3 = findViewById(res.IdRes.dispenserButton3);
        dispenserButton4 = findViewById(res.IdRes.dispenserButton4);
        dispenserButton5 = findViewById(res.IdRes.dispenserButton5);
        dispenserButton6 = findViewById(res.IdRes.dispenserButton6);
        dispenserButton7 = findViewById(res.IdRes.dispenserButton7);
        dispenserButton8 = findViewById(res.IdRes.dispenserButton8);
        dispenserButton9 = findViewById(res.IdRes.dispenserButton9);
        dispenserButton10 = findViewById(res.IdRes.dispenserButton10);
        dispenserButton11 = findViewById(res.IdRes.dispenserButton11);
        dispenserButton12 = findViewById(res.IdRes.dispenserButton12);
        dispenserButton13 = findViewById(res.IdRes.dispenserButton13);
        dispenserButton14 = findViewById(res.IdRes.dispenserButton14);
        dispenserButton15 = findViewById(res.IdRes.dispenserButton15);
        dispenserButton16 = findViewById(res.IdRes.dispenserButton16);

        DispenserListDatabase dispenserDatabase = new DispenserListDatabase(getApplicationContext());

        // getNames and getInternalIds are read as parallel lists: index i of each describes the
        // same stored dispenser, so idList must hold at least as many entries as nameList.
        nameList = dispenserDatabase.getNames();
        idList = dispenserDatabase.getInternalIds();

        // This return comes after the intents and all sixteen buttons are assigned, so
        // setupClickListeners still works. With no stored entries, no names are
        // applied and the buttons keep their layout text.
        if(nameList.size() < 1) {
            return;
        }

        for (int i = 0; i < nameList.size(); i++) {

            // A name of "-" marks an entry without a custom label; it is skipped and that button
            // keeps its layout text.
            if (!nameList.get(i).equals("-"))
            {
                // Each entry is compared against all sixteen ids and at most one matches. Example:
                // names ["Bar", "-", "Cafe"] with ids ["Dispenser3", "Dispenser1", "Dispenser12"]
                // set button 3 to "Bar" and button 12 to "Cafe" and leave button 1 unchanged. An
                // id outside Dispenser1..Dispenser16 changes nothing, and if two entries share an
                // id the later name wins.
                if(idList.get(i).equals("Dispenser1"))
                {
                    dispenserButton1.setText(nameList.get(i));
                }
                if(idList.get(i).equals("Dispenser2"))
                {
                    dispenserButton2.setText(nameList.get(i));
                }
                if(idList.get(i).equals("Dispenser3"))
                {
                    dispenserButton3.setText(nameList.get(i));
                }
                if(idList.get(i).equals("Dispenser4"))
                {
                    dispenserButton4.setText(nameList.get(i));
                }
                if(idList.get(i).equals("Dispenser5"))
                {
                    dispenserButton5.setText(nameList.get(i));
                }
                if(idList.get(i).equals("Dispenser6"))
                {
                    dispenserButton6.setText(nameList.get(i));
                }
                if(idList.get(i).equals("Dispenser7"))
                {
                    dispenserButton7.setText(nameList.get(i));
                }
                if(idList.get(i).equals("Dispenser8"))
                {
                    dispenserButton8.setText(nameList.get(i));
                }
                if(idList.get(i).equals("Dispenser9"))
                {
                    dispenserButton9.setText(nameList.get(i));
                }
                if(idList.get(i).equals("Dispenser10"))
                {
                    dispenserButton10.setText(nameList.get(i));
                }
                if(idList.get(i).equals("Dispenser11"))
                {
                    dispenserButton11.setText(nameList.get(i));
                }
                if(idList.get(i).equals("Dispenser12"))
                {
                    dispenserButton12.setText(nameList.get(i));
                }
                if(idList.get(i).equals("Dispenser13"))
                {
                    dispenserButton13.setText(nameList.get(i));
                }
                if(idList.get(i).equals("Dispenser14"))
                {
                    dispenserButton14.setText(nameList.get(i));
                }
                if(idList.get(i).equals("Dispenser15"))
                {
                    dispenserButton15.setText(nameList.get(i));
                }
                if(idList.get(i).equals("Dispenser16"))
                {
                    dispenserButton16.setText(nameList.get(i));
                }
            }
        }
    }


    /**
     * Must run after loadDispenserLabels, which assigns the buttons and propertiesIntent used
     * here. Every button opens the same properties screen; only the number stored in
     * dispenserNumber differs.
     */
    private void setupClickListeners() {
        dispenserButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: tapping button 1 stores "1", which launchWithDispenser sends as
                // "Dispenser1", the same id form that is matched when labels are loaded.
                dispenserNumber = "1";
                launchWithDispenser(propertiesIntent);
            }
        });

        dispenserButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispenserNumber = "2";
                launchWithDispenser(propertiesIntent);
            }
        });

        dispenserButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispenserNumber = "3";
                launchWithDispenser(propertiesIntent);
            }
        });

        dispenserButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispenserNumber = "4";
                launchWithDispenser(propertiesIntent);
            }
        });

        dispenserButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispenserNumber = "5";
                launchWithDispenser(propertiesIntent);
            }
        });

        dispenserButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispenserNumber = "6";
                launchWithDispenser(propertiesIntent);
            }
        });

        dispenserButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispenserNumber = "7";
                launchWithDispenser(propertiesIntent);
            }
        });

        dispenserButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispenserNumber = "8";
                launchWithDispenser(propertiesIntent);
            }
        });

        dispenserButton9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispenserNumber = "9";
                launchWithDispenser(propertiesIntent);
            }
        });

        dispenserButton10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispenserNumber = "10";
                launchWithDispenser(propertiesIntent);
            }
        });

        dispenserButton11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispenserNumber = "11";
                launchWithDispenser(propertiesIntent);
            }
        });

        dispenserButton12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispenserNumber = "12";
                launchWithDispenser(propertiesIntent);
            }
        });

        dispenserButton13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispenserNumber = "13";
                launchWithDispenser(propertiesIntent);
            }
        });

        dispenserButton14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispenserNumber = "14";
                launchWithDispenser(propertiesIntent);
            }
        });

        dispenserButton15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispenserNumber = "15";
                launchWithDispenser(propertiesIntent);
            }
        });

        dispenserButton16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispenserNumber = "16";
                launchWithDispenser(propertiesIntent);
            }
        });
    }

    /***
     * Carga del logo personalizado de la barra de acción
     * si existe
     *
     */

    private void loadLogo()
    {
        // Any failure while checking or reading the cache is logged, and the default logo from
        // setupActionBar stays in place. This must run after setupActionBar, which assigns
        // logoView.
        try{
            app.update.BitmapCache bitmapCache = new app.update.BitmapCache(getApplicationContext());
            Bitmap logoBitmap;

            // A custom logo is considered only when checkStatus returns true; otherwise nothing
            // here changes.
            if(bitmapCache.checkStatus()) {
                if (bitmapCache.hasSecondaryFile()) {
                    try {
                        logoBitmap = bitmapCache.loadSecondaryBitmap();
                        // A null bitmap leaves the resource logo showing. An error while loading
                        // is only printed, not logged.
                        if (logoBitmap != null) {
                            //Cargo icono personalizado
                            logoView.setImageBitmap(logoBitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // When checkStatus passes but no secondary file exists, resetSecondary is
                    // called on the cache.
                    bitmapCache.resetSecondary();
                }
            }
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger(getApplicationContext());
            String errorClassName = this.getClass().getSimpleName();
            // The anonymous class declared inside this method reports it through
            // getEnclosingMethod, so the logged method name is "loadLogo".
            String errorMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String descriptionString = e.getMessage();
            errorLogger.logError(errorClassName, errorMethodName, descriptionString);

            e.printStackTrace();
        }
    }


    /***
     * Leer las compras del comprador que se pasaron por extras
     *
     */

    private void readPurchases() {
        // getSerializableExtra returns null for an absent extra, so a launch without purchase
        // extras leaves these fields null, and that null is forwarded.
        inappPurchases = (ArrayList) getIntent().getSerializableExtra("passPurchasesInapp");
        subsPurchases = (ArrayList) getIntent().getSerializableExtra("passPurchasesSubs");
    }

    public void returnToPeripherals() {
        // Launched with dispenserNumber null, so the peripherals screen gets a null
        // "passingDispenserNumber" along with the purchase lists.
        launchWithDispenser(peripheralsIntent);
    }

    /**
     * Back leads to the peripherals screen with the same extras as any other exit, instead of just
     * closing this screen.
     */
    @Override
    public void onBackPressed() {
        //Vuelvo al menu anterior
        returnToPeripherals();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        errorLogger = new ErrorLogger(getApplicationContext());

        // The layout must be set before any findViewById call in the helpers below.
        setContentView(res.LayoutIds.dispensersLayout);

        // readPurchases comes first so the purchase fields are filled before any listener or menu
        // item can launch another screen.
        readPurchases();
        setupActionBar();
        // loadDispenserLabels must come before setupClickListeners, since it assigns the buttons
        // and intents the listeners use.
        loadDispenserLabels();

        setupClickListeners();

        loadLogo();

        //Banner
        app.ads.AdBannerView bannerView = new app.ads.AdBannerView(getApplicationContext());
        bannerView.addBanner((LinearLayout) findViewById(res.IdRes.bannerContainer), null);

        //Inicializar ads
        adManager = new AdLauncher(this, getApplicationContext());
        adManager.startAds();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(res.MenuRes.optionsMenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        try {
            // Exceptions from destroyAds are caught and logged so that super.onDestroy is still
            // reached; the errorMessage string goes into the logger's method-name slot.
            adManager.destroyAds();
        } catch (Exception e) {
            String activityName = this.getClass().getSimpleName();
            String messageError = getString(StringIds.errorMessage);
            String errorString = e.getMessage();

            errorLogger.logError(activityName, messageError, errorString);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent targetIntent;

        int itemId = item.getItemId();
        // The provider, selector, tools, account and config items each pick a prebuilt intent and
        // share the launch at the end; exit and home return early.
        if (itemId == res.IdRes.providerItem) {
            targetIntent = providerIntent;

        } else if (itemId == res.IdRes.selectorLabelItem) {
            targetIntent = selectorLabelIntent;

        } else if (itemId == res.IdRes.toolsItem) {
            targetIntent = toolsIntent;

        } else if (itemId == res.IdRes.accountItem) {
            targetIntent = accountIntent;

        } else if (itemId == res.IdRes.configMenuItem) {
            targetIntent = configMenuIntent;

        } else if (itemId == res.IdRes.exitItem) {
            // Exit closes only this screen, without starting another one or forwarding extras.
            finish();
            return true;
        } else if (itemId == android.R.id.home) {
            returnToPeripherals();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

        // Menu targets get the same extras as button targets, with a null dispenser id since no
        // button was tapped.
        launchWithDispenser(targetIntent);
        return true;
    }
}
