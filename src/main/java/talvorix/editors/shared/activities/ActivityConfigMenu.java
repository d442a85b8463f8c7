/*
 * Shows the configuration menu as an eight-row list of four header-and-option pairs, and opens the
 * app, printer, peripheral or automation settings for the tapped option. onCreate creates a
 * billing helper and builds the action bar. createIntents then builds every intent and fills the
 * list, which must happen before setItemClickListener attaches to that list. All navigation goes
 * through launchWithPurchases, which reads current purchases from the billing helper, attaches
 * them together with selectedKey, starts the target and finishes this screen.
 */
package talvorix.editors.shared.activities;

import app.ads.AdLauncher;

import app.listing.IconTextAdapter;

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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.logging.ErrorLogger;

import java.util.ArrayList;

import res.StringIds;

public class ActivityConfigMenu extends AppCompatActivity {
    /**
     * Four parallel lists fed to IconTextAdapter: index i of each describes list row i, so all
     * four must keep the same length and order.
     */
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<String> subtitles = new ArrayList<>();
    private ArrayList<Integer> iconIds = new ArrayList<>();
    private ArrayList<Boolean> enabledFlags = new ArrayList<>();

    private ListView menuList;
    private Intent providerIntent, secondProviderIntent, menuIntent;
    private Intent appIntent, printersIntent, peripheralsIntent, automationIntent;
    private Intent toolsIntent, selectorLabelIntent, accountIntent;

    private ImageView logoView;

    /**
     * Null unless the peripherals row was tapped, which sets "DELETE" just before launching.
     */
    private String selectedKey;

    /**
     * Created in onCreate before any launch can happen; launchWithPurchases queries it on every
     * navigation.
     */
    private app.billing.BillingHelper purchaseHelper;
    private AdLauncher adManager;
    private ErrorLogger errorLogger;

    /***
     * Lanzamiento de un intent con las compras
     *
     */

    private void launchWithPurchases(Intent targetIntent) {
        targetIntent.putExtra("passingKey", selectedKey);

        //Lectura de las compras del buyer,
        //tanto de las inapp como de las Suscripciones
        ArrayList<String> inappPurchases = purchaseHelper.takeInAppItems();
        ArrayList<String> subsPurchases = purchaseHelper.getSubscriptionItems();
        targetIntent.putExtra("passPurchasesInapp", inappPurchases);
        targetIntent.putExtra("passPurchasesSubs", subsPurchases);

        startActivity(targetIntent);
        // The screen finishes after starting the target, so it does not stay beneath it.
        finish();
    }

    /***
     * Configuración de la barra de acción
     * y su titulo personalisado
     *
     */

    private void setupActionBar() {
        // Same action bar setup as the dispenser list screen: the theme must supply an action bar,
        // since there is no null check, and a custom view replaces the title.
        ActionBar helper = getSupportActionBar();
        helper.setDisplayShowHomeEnabled(true);
        helper.setDisplayHomeAsUpEnabled(true);
        helper.setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(res.LayoutIds.actionBarLayout, null);
        helper.setCustomView(customView);

        //Titulo del action bar
        TextView titleText = findViewById(res.IdRes.titleText);
        //Texto y logo
        titleText.setText(getString(StringIds.menuTitle));

        // Kept in a field so loadLogo can replace this resource image with a cached bitmap.
        logoView = findViewById(res.IdRes.logoImage);
        navigation.IntentFactory factory = new navigation.IntentFactory(getApplicationContext());
        int resid = factory.getLogoResource();
        logoView.setImageResource(resid);

        //Configuracion del fondo de la action bar
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(res.ColorRes.actionBarColor));
        helper.setBackgroundDrawable(colorDrawable);

        Drawable backIcon = getResources().getDrawable(res.Drawables.backIcon);
        backIcon.setColorFilter(getResources().getColor(res.ColorRes.filterColor), PorterDuff.Mode.MULTIPLY);
        helper.setHomeAsUpIndicator(backIcon);
    }

    /***
     * Creación de intents que se utilizan
     * Cargo la Lista de opciones
     *
     */

    private void createIntents() {
        // providerIntent serves back and the home arrow, while secondProviderIntent serves the
        // provider menu item; both come from getHomeIntent as separate instances.
        providerIntent = new navigation.IntentFactory(getApplicationContext()).getHomeIntent();
        Intent hereMenuIntent = new Intent(this, ActivityConfigApp.class);
        printersIntent = new Intent(this, ActivityConfigPrinterList.class);
        peripheralsIntent = new Intent(this, ActivityConfigPeripherals.class);
        secondProviderIntent = new navigation.IntentFactory(getApplicationContext()).getHomeIntent();
        toolsIntent = new Intent(this, ActivityToolsMenu.class);
        menuIntent = new Intent(this, ActivityConfigMenu.class);
        selectorLabelIntent = new Intent(this, ActivitySelectorLabelAction.class);
        accountIntent = new navigation.IntentFactory(getApplicationContext()).getAccountIntent();
        Intent hereStoreIntent = new Intent(this, ActivityStoreSubscriptions.class);

        appIntent = new Intent(this, ActivityConfigApp.class);
        automationIntent = new Intent(this, ActivityConfigAutomation.class);

        // populateMenu also assigns menuList, so createIntents must run before
        // setItemClickListener.
        populateMenu();
    }

    /***
     * Carga del titulo, subtitulo y demas opciones de las
     * opciones del menu
     *
     */

    private void populateMenu() {

        String groupTitle = getString(StringIds.groupTitle);

        // Clearing first keeps repeated calls from appending a second set of rows.
        titles.clear();
        // Rows alternate: even positions 0, 2, 4 and 6 are group headers titled groupTitle, and
        // odd positions 1, 3, 5 and 7 are the options the click listener handles.
        titles.add(groupTitle);
        titles.add(getString(StringIds.appTitle));

        titles.add(groupTitle);
        titles.add(getString(StringIds.printersTitle));

        titles.add(groupTitle);
        titles.add(getString(StringIds.peripheralsTitle));

        titles.add(groupTitle);
        titles.add(getString(StringIds.automationTitle));

        subtitles.clear();
        // On header rows the subtitle holds the option's title; on option rows it holds the
        // option's subtitle. Example: row 2 shows groupTitle over printersTitle, and row 3 shows
        // printersTitle over printersSubtitle.
        subtitles.add(getString(StringIds.appTitle));
        subtitles.add(getString(StringIds.appSubtitle));

        subtitles.add(getString(StringIds.printersTitle));
        subtitles.add(getString(StringIds.printersSubtitle));

        subtitles.add(getString(StringIds.peripheralsTitle));
        subtitles.add(getString(StringIds.peripheralsSubtitle));

        subtitles.add(getString(StringIds.automationTitle));
        subtitles.add(getString(StringIds.automationSubtitle));

        iconIds.clear();
        iconIds.add(res.Drawables.iconGroup);
        iconIds.add(res.Drawables.iconApp);

        iconIds.add(res.Drawables.iconGroup);
        iconIds.add(res.Drawables.iconPrinters);

        iconIds.add(res.Drawables.iconGroup);
        iconIds.add(res.Drawables.iconPeripherals);

        iconIds.add(res.Drawables.iconGroup);
        iconIds.add(res.Drawables.iconAutomation);

        // Headers get true and option rows get false, following the even/odd pattern; how the flag
        // is drawn is up to IconTextAdapter.
        enabledFlags.clear();
        enabledFlags.add(true);
        enabledFlags.add(false);

        enabledFlags.add(true);
        enabledFlags.add(false);

        enabledFlags.add(true);
        enabledFlags.add(false);

        enabledFlags.add(true);
        enabledFlags.add(false);

        IconTextAdapter adapter = new IconTextAdapter(this, titles, subtitles, iconIds, enabledFlags);
        menuList = findViewById(res.IdRes.menuListView);
        menuList.setAdapter(adapter);
    }

    /***
     * Listener de las items del menu seleccionados
     * Operaciones en funcion a los items seleccionados
     *
     */

    private void setItemClickListener() {

        // Only odd positions launch anything; taps on header rows 0, 2, 4 and 6 fail every check
        // below and do nothing.
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 1) {
                    //Opcion Aplicación
                    launchWithPurchases(appIntent);
                }

                if (position == 3) {
                    //Lista de impresoras
                    launchWithPurchases(printersIntent);
                }

                if (position == 5) {
                    //Periféricos
                    selectedKey = "DELETE";
                    launchWithPurchases(peripheralsIntent);
                }

                if (position == 7) {
                    //Ajustes de automatizacion
                    launchWithPurchases(automationIntent);
                }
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
        try{
            app.update.BitmapCache bitmapCache = new app.update.BitmapCache(getApplicationContext());
            Bitmap logoBitmap;

            // The cached bitmap replaces the default logo when checkStatus passes and a secondary
            // file exists. Without that file resetSecondary is called, and any outer failure is
            // logged under the method name "loadLogo".
            if(bitmapCache.checkStatus()) {
                if (bitmapCache.hasSecondaryFile()) {
                    try {
                        logoBitmap = bitmapCache.loadSecondaryBitmap();
                        if (logoBitmap != null) {
                            //Cargo icono personalizado
                            logoView.setImageBitmap(logoBitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    bitmapCache.resetSecondary();
                }
            }
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger(getApplicationContext());
            String errorClassName = this.getClass().getSimpleName();
            String errorMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String descriptionString = e.getMessage();
            errorLogger.logError(errorClassName, errorMethodName, descriptionString);

            e.printStackTrace();
        }
    }

    public void returnToPrevious() {
        // Back and the home arrow both lead to the home intent, carrying fresh purchases and a
        // null key.
        launchWithPurchases(providerIntent);
    }

    @Override
    public void onBackPressed() {
        //Vuelvo al menu anterior
        returnToPrevious();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        errorLogger = new ErrorLogger(getApplicationContext());

        setContentView(res.LayoutIds.menuLayout);

        // Must exist before createIntents and before any launch, since launchWithPurchases reads
        // purchases from it.
        purchaseHelper = new app.billing.BillingHelper(getApplicationContext());

        setupActionBar();
        createIntents();

        setItemClickListener();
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
            // Failures in destroyAds are logged instead of thrown, so super.onDestroy still runs.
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
        if (itemId == res.IdRes.providerItem) {
            // Menu items map to prebuilt intents. Exit finishes without launching, home behaves
            // like back, and unknown items go to the superclass.
            targetIntent = secondProviderIntent;

        } else if (itemId == res.IdRes.selectorLabelItem) {
            targetIntent = selectorLabelIntent;

        } else if (itemId == res.IdRes.toolsItem) {
            targetIntent = toolsIntent;

        } else if (itemId == res.IdRes.accountItem) {
            targetIntent = accountIntent;

        } else if (itemId == res.IdRes.configMenuItem) {
            targetIntent = menuIntent;

        } else if (itemId == res.IdRes.exitItem) {
            finish();
            return true;
        } else if (itemId == android.R.id.home) {
            returnToPrevious();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

        launchWithPurchases(targetIntent);
        return true;
    }
}
