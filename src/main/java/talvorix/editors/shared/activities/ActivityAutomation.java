/*
 * Runs the automation screen. It shows label height, width, type, rotation, scale, file path and
 * status from saved settings, and lets the user edit them. For a standard subscriber it starts a
 * background PDF service and polls settings every second to show a counter and status. Incoming
 * extras are read before the layout is built, because the purchase lists feed the entitlement
 * check and the selectDocuments values override saved ones. Navigation goes through
 * launchWithExtras, which stops the timer and the service and forwards the option key, origin and
 * purchase lists before finishing; onDestroy repeats that cleanup and also drops queued UI updates
 * and the ads.
 */
package talvorix.editors.shared.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import talvorix.editors.shared.shared_services.AutomationPDFService;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import app.billing.BillingHelper;
import app.billing.FeatureEntitlements;
import app.colors.InstallerChecker;
import app.logging.ErrorLogger;
import app.printer.PrintProgress;
import app.store.SettingsManager;
import app.update.BitmapCache;

import navigation.IntentFactory;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import views.ContentView;
import dialogs.TextInputDialog;

import res.Colors;
import res.Drawables;
import res.ViewIds;
import res.LayoutIds;
import res.Menus;
import res.StringIds;

public class ActivityAutomation extends AppCompatActivity  {

    /**
     * Built in initViews, except automationServiceIntent, which onCreate creates just before it
     * may start the service; both stop sites check it for null because it is unset until then.
     */
    private Intent configIntent, toolsIntent, selectorIntent, printerIntent, homeIntent, functionsIntent, selfIntent, optionsIntent, automationServiceIntent;
    private View.OnClickListener configListener, scaleListener, labelTypeListener, rotationListener, widthListener,heightListener;
    private BillingHelper purchaseStore;
    private ImageView previewImage;
    private FeatureEntitlements listAdapter;
    /**
     * Raw lists taken from the incoming extras; each is null when the starting intent carried
     * none, and both are passed as they are to FeatureEntitlements.
     */
    private ArrayList purchasesInapp, purchasesSubs;
    private TextView heightView,widthView,labelTypeView,rotationView,scaleView,typeValueView,statusView, counterView;
    private LinearLayout widthLayout, heightLayout, scaleLayout, rotationLayout, labelTypeLayout;
    /**
     * labelRotation, labelType and labelScale come from extras and, when present, override saved
     * settings. optionKey is forwarded as "passingKey" and overwritten by the option rows. origin
     * decides where goBack leads, and filePath holds the last-read path chosen by platform.
     */
    private String  labelRotation, labelType, optionKey, labelScale, origin, filePath;
    private SettingsManager settings;
    private AdLauncher loader;
    private ErrorLogger errorLogger;
    /**
     * Created only for a standard subscription, so it stays null otherwise and every cancel checks
     * for null first.
     */
    private Timer refreshTimer;
    private ImageButton configButton;
    /**
     * A Handler built without a looper argument binds to the thread that constructs the activity,
     * the main thread, so runnables posted to it from the timer thread may touch views.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Counts consecutive one-second ticks during which a non-empty counter is shown; it is only
     * read and written inside runnables run by uiHandler.
     */
    int tickCount = 0;


    /**
     * Must run after initViews found the layouts and button and after createListeners built the
     * listeners.
     */
    private void bindClickListeners() {
        rotationLayout.setOnClickListener(rotationListener);
        scaleLayout.setOnClickListener(scaleListener);
        widthLayout.setOnClickListener(widthListener);
        labelTypeLayout.setOnClickListener(labelTypeListener);
        heightLayout.setOnClickListener(heightListener);
        configButton.setOnClickListener(configListener);
    }

    /**
     * Cancelling the timer and stopping the service first keeps the polling and the PDF service
     * from running on after the user navigates away.
     */
    private void launchWithExtras(Intent intent) {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
     if (automationServiceIntent != null) {
         stopService(automationServiceIntent);
     }

    // The forwarded purchase lists come from purchaseStore, not from the lists this screen
    // received in its extras.
    final ArrayList<String> inApps = purchaseStore.takeInAppItems();
    final ArrayList<String> subs = purchaseStore.getSubscriptionItems();
        // optionKey is whatever the last tapped option row set, or the incoming "passingKey" value
        // if no row was tapped.
        intent.putExtra("passingKey", optionKey);
        intent.putExtra(getString(StringIds.originKey), getString(StringIds.automationOrigin));
        intent.putExtra("passPurchasesInapp", inApps);
        intent.putExtra("passPurchasesSubs", subs);
        startActivity(intent);
        finish();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(LayoutIds.actionBar, null);
        // setCustomView must come before findViewById, since the title and image live in the
        // custom view.
        actionBar.setCustomView(v);
        TextView titleTxtView = (TextView) findViewById(ViewIds.actionBarTitle);
        titleTxtView.setText(getString(StringIds.automationTitle));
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
        selfIntent = new Intent(this, ActivityAutomation.class);
        selectorIntent = new Intent(this, ActivitySelectorLabelAction.class);
        // Unlike the other targets, the printer screen comes from IntentFactory rather than a
        // fixed class.
        printerIntent=new IntentFactory(this.getApplicationContext()).getPrinterIntent();
        configIntent = new Intent(this, ActivityConfigAutomation.class);
        functionsIntent = new Intent(this, ActivityFunctionsMenu.class);
        listAdapter= new FeatureEntitlements(this.getApplicationContext(), purchasesSubs, purchasesInapp);
        optionsIntent = new Intent(this, ActivitySelectorOptions.class);

        heightView=(TextView)findViewById(ViewIds.labelHeightText);
        widthView=(TextView)findViewById(ViewIds.labelWidthText);
        labelTypeView=(TextView)findViewById(ViewIds.labelTypeText);
        rotationView=(TextView)findViewById(ViewIds.labelRotationText);
        scaleView=(TextView)findViewById(ViewIds.labelScaleText);
        typeValueView=(TextView)findViewById(ViewIds.filePathText);
        statusView=(TextView)findViewById(ViewIds.statusText);
        counterView=(TextView)findViewById(ViewIds.counterText);

        heightLayout=(LinearLayout)findViewById(ViewIds.labelHeightLayout);
        labelTypeLayout=(LinearLayout)findViewById(ViewIds.labelTypeLayout);
        scaleLayout=(LinearLayout)findViewById(ViewIds.labelScaleLayout);
        widthLayout=(LinearLayout)findViewById(ViewIds.labelWidthLayout);
        scaleLayout=(LinearLayout)findViewById(ViewIds.labelScaleLayout);
        rotationLayout=(LinearLayout)findViewById(ViewIds.labelRotationLayout);
        final SettingsManager setters=new SettingsManager(this.getApplicationContext());
        rotationView.setText(setters.getSetting("documentLabelRotation"));
        widthView.setText(setters.getSetting("labelDefaultWidth"));
        heightView.setText(setters.getSetting("labelDefaultHeight"));
        scaleView.setText(setters.getSetting("documentLabelScale"));
        labelTypeView.setText(setters.getSetting(getString(StringIds.labelTypeKey)));
        // The platform setting picks which saved path key is read: the alternate key when it
        // equals the platform value, the standard key otherwise.
        String platform = setters.getSetting(getString(StringIds.platformKey));
        int typeFilePath;
        if (platform.equals(getString(StringIds.platformValue))) {
            typeFilePath = StringIds.alternateFilePathKey;
        }
        else {
            typeFilePath = StringIds.filePathKey;
        }
        String lastReadFilePath=setters.getSetting(getString(typeFilePath));
        filePath=lastReadFilePath;
        typeValueView.setText(filePath);
        statusView.setText(setters.getSetting(getString(StringIds.statusKey)));
        configButton=(ImageButton)findViewById(ViewIds.configButton);

        // Values that arrived in the selectDocuments extras replace the saved ones; a missing
        // extra keeps the saved text.
        if (labelType != null) {
            labelTypeView.setText(labelType);
        }
        if (labelRotation != null) {
            rotationView.setText(labelRotation);
        }
        if (labelScale != null) {
            scaleView.setText(labelScale);
        }
        // Writing the shown values back makes any override from the extras the new saved setting,
        // so it is still in place the next time this screen starts.
        setters.storeSetting("documentLabelRotation", rotationView.getText().toString(), getString(StringIds.settingsCategory));
        setters.storeSetting(getString(StringIds.labelTypeKey), labelTypeView.getText().toString(), getString(StringIds.settingsCategory));
        setters.storeSetting("documentLabelScale", scaleView.getText().toString(), getString(StringIds.settingsCategory));
    }

    private void createListeners() {
        configListener = new View.OnClickListener() {
            public void onClick(View v) {
                launchWithExtras(configIntent);
            }
        };
        new View.OnClickListener() {
            public void onClick(View v) {

            }
        };
        // Each option row sets optionKey to its own key before leaving, so the key sent as
        // passingKey names the row that was tapped.
        labelTypeListener = new View.OnClickListener() {
            public void onClick(View v) {
                optionKey=getString(StringIds.labelTypeKey);
                launchWithExtras(optionsIntent);
            }
        };
        // Opens a numeric input dialog; the saved height changes only when OK is pressed with a
        // value above 5.
        heightListener = new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(ActivityAutomation.this);
                alert.setTitle(StringIds.labelHeightTitle);
                final TextInputDialog inputDialog=new TextInputDialog(ActivityAutomation.this, getApplicationContext(),Drawables.labelHeightIcon,"",InputType.TYPE_CLASS_NUMBER);
                final View view = inputDialog.getView();
                alert.setView(view);
                alert.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {
                    String preValue = inputDialog.getText();
                    // An empty entry is ignored, and a value of 5 or less is dropped silently. For
                    // example, "5" leaves the field unchanged, while "40" is shown and saved under
                    // "labelDefaultHeight" in the "DefaultLabelHeight" category. The raw text, not
                    // the parsed number, is what gets stored.
                    if (!preValue.equals("")) {
                        double value = Double.parseDouble(preValue);
                        if (value > 5) {
                            heightView.setText(preValue);
                            // settings is assigned later in onCreate, which finishes before any
                            // click can run, so it is set by the time this handler runs.
                            settings.storeSetting("labelDefaultHeight", preValue, "DefaultLabelHeight");
                        }
                    }
                }
                });
                alert.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                alert.show();

            }
        };
        // Same rule as the height dialog: only values above 5 are kept, under "labelDefaultWidth"
        // in the "DefaultLabelWidth" category.
        widthListener = new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(ActivityAutomation.this);
                new EditText(ActivityAutomation.this);
                alert.setTitle(StringIds.labelWidthTitle);
                final TextInputDialog inputDialog=new TextInputDialog(ActivityAutomation.this, getApplicationContext(),Drawables.labelWidthIcon,"",InputType.TYPE_CLASS_NUMBER);
                final View view = inputDialog.getView();
                alert.setView(view);

                alert.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {
                    String preValue = inputDialog.getText();
                    if (!preValue.equals("")) {
                        double value = Double.parseDouble(preValue);
                        if (value> 5) {
                            widthView.setText(preValue);
                            settings.storeSetting("labelDefaultWidth", preValue, "DefaultLabelWidth");
                        }
                    }
                }
                });

                alert.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

                alert.show();
            }

        };

        scaleListener = new View.OnClickListener() {
            public void onClick(View v) {
                optionKey=getString(StringIds.labelScaleKey);
                launchWithExtras(optionsIntent);
            }
        };
       rotationListener = new View.OnClickListener() {
           public void onClick(View v) {
               optionKey=getString(StringIds.labelRotationKey);
               launchWithExtras(optionsIntent);
           }
       };

       new View.OnClickListener() {
           public void onClick(View v) {

           }
       };
    }

    /**
     * With a good cache status, a non-null secondary bitmap replaces the logo that setupActionBar
     * put in previewImage; without that file the secondary slot is reset. Failures go to
     * errorLogger, which onCreate sets before this runs.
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
                        errorLogger.logError(this.getClass().getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), e.getMessage());
                    }
                }
                else{
                    cache.resetSecondary();
                }
            }

        }

        catch (Exception e) {
            errorLogger.logError(this.getClass().getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), e.getMessage());
        }
    }


    /**
     * Runs before setContentView and before FeatureEntitlements is built, because that needs the
     * purchase lists, and before initViews, which reads the label overrides.
     */
    private void readIntentExtras() {
        getIntent().getStringExtra("selectDocumentsPrinter");
        purchasesInapp = (ArrayList) (getIntent().getSerializableExtra("passPurchasesInapp"));
        purchasesSubs = (ArrayList) (getIntent().getSerializableExtra("passPurchasesSubs"));
        getIntent().getStringExtra("passingDocument");
        labelType = getIntent().getStringExtra("selectDocumentsLabelType");
        labelRotation= getIntent().getStringExtra("selectDocumentsLabelRotation");
        labelScale=getIntent().getStringExtra("selectDocumentsLabelScale");
        optionKey = getIntent().getStringExtra("passingKey");
        origin = getIntent().getStringExtra(getString(StringIds.originKey));
    }


    /**
     * Below API 23 storage permissions are granted at install, so nothing is requested. Otherwise
     * read and write are asked for with request code 1, which onRequestPermissionsResult matches.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        final String[] PERMISSIONS_STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        final int REQUEST_EXTERNAL_STORAGE = 1;
        requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
    }

    /**
     * An origin equal to the home origin returns to home; a null or any other origin goes to the
     * functions menu.
     */
    public void goBack(){
        if ((origin != null) && (origin.equals(getString(StringIds.homeOrigin)))) {
            launchWithExtras(homeIntent);
            finish();
        }
        else {
            launchWithExtras(functionsIntent);
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // errorLogger is created first so every later step in onCreate, loadPreview included, can
        // log through it.
        errorLogger = new ErrorLogger(this.getApplicationContext());
        readIntentExtras();
        this.setContentView(LayoutIds.activityAutomation);
        purchaseStore = new BillingHelper(this.getApplicationContext());
        // Entitlements are built from the incoming lists; initViews then rebuilds the same object
        // from the same lists.
        listAdapter= new FeatureEntitlements(this.getApplicationContext(), purchasesSubs, purchasesInapp);
        setupActionBar();
        initViews();
        createListeners();
        bindClickListeners();
        new PrintProgress(getApplicationContext());
        // The installer check only warns with a toast; the screen keeps loading when it fails.
        InstallerChecker installer = new InstallerChecker(this.getApplicationContext());
        boolean verified = installer.checkAndNotify(getClass().getSimpleName(), true);
        if (!verified) {
            Toast.makeText(getApplicationContext(), getString(StringIds.verificationFailed), Toast.LENGTH_LONG).show();
        }
        // Locks the screen to portrait, while still letting the sensor pick either portrait
        // direction.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        loadPreview();
        requestStoragePermission();
        AdBannerView banner = new AdBannerView(this.getApplicationContext());
        LinearLayout bannerView = (LinearLayout) findViewById(ViewIds.bannerContainer);
        banner.addBanner(bannerView, null);
        loader = new AdLauncher(this, this.getApplicationContext());
        loader.startAds();

        // This is the instance the height and width dialogs write through.
        settings = new SettingsManager(this.getApplicationContext());
        File lastReadFile = new File(filePath);
        // The last-read file is created only when it is missing and its folder is writable. An
        // IOException is logged and the screen continues.
        if (!lastReadFile.exists()) {
            try {
                if (lastReadFile.getParentFile() != null && lastReadFile.getParentFile().canWrite()) {
                    lastReadFile.createNewFile();
                }
            }
            catch (IOException e) {
                errorLogger.logError(this.getClass().getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), e.getMessage());
                e.printStackTrace();
            }
        }
        // The service runs only with a standard subscription. Without one, a toast is shown and
        // neither service nor timer starts, so the counter and status keep the values loaded in
        // initViews.
        automationServiceIntent = new Intent(this, AutomationPDFService.class);
        if (listAdapter.getStandardSubscription()) {
            startService(automationServiceIntent);
            // The TimerTask runs on the timer's own thread, so it only posts work to uiHandler and
            // the view updates happen on the main thread.
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A fresh SettingsManager on each tick rereads the stored counter and
                            // status, so the views show their latest saved values.
                            final SettingsManager settings = new SettingsManager(ActivityAutomation.this.getApplicationContext());
                            counterView.setText(settings.getSetting(getString(StringIds.counterKey)));
                            statusView.setText(settings.getSetting(getString(StringIds.statusKey)));
                            String value = settings.getSetting(getString(StringIds.counterKey));
                            // A shown counter value is cleared after ten ticks
                            if (!value.equals("")) {
                                tickCount++;
                                // Example: the counter becomes "7". Ticks 1 to 10 show it, and at
                                // tick 10 it is stored as empty, so from tick 11 the view is blank
                                // and tickCount stays 0. That is about ten seconds at the
                                // one-second rate.
                                if (tickCount == 10) {
                                    tickCount = 0;
                                    settings.storeSetting(getString(StringIds.counterKey), "", getString(StringIds.settingsCategory));
                                }
                            }
                            else {
                                // An empty value resets the count, so a value that appears after
                                // an empty one gets the full ten ticks.
                                tickCount = 0;
                            }
                        }
                    });
                }
            };
            refreshTimer = new Timer();
            // First tick at once, then every 1000 ms at a fixed rate, until launchWithExtras or
            // onDestroy cancels it.
            refreshTimer.scheduleAtFixedRate(timerTask, 0, 1000);
        }
        else {
            Toast.makeText(getApplicationContext(), getString(StringIds.subscriptionRequired), Toast.LENGTH_LONG).show();
        }
     }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(Menus.mainMenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        // Removes runnables the timer already posted, so none of them updates views after the
        // activity is destroyed.
        uiHandler.removeCallbacksAndMessages(null);
        if (automationServiceIntent != null) {
            stopService(automationServiceIntent);
        }
        try {
            loader.destroyAds();
        }
        catch (Exception e) {
            errorLogger.logError(this.getClass().getSimpleName(), this.getString(StringIds.onDestroyName), e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * Each recognised item leaves through launchWithExtras, which also stops the timer and
     * service; Exit only finishes and leaves that cleanup to onDestroy.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == ViewIds.menuHome) {
            launchWithExtras(homeIntent);
            return true;
        }
        else if (id == ViewIds.menuLabelActions) {
            launchWithExtras(selectorIntent);
            return true;
        }
        else if (id == ViewIds.menuTools) {
            launchWithExtras(toolsIntent);
            return true;
        }
        else if (id == ViewIds.menuAddPrinter) {
            launchWithExtras(printerIntent);
            return true;
        }
        else if (id == ViewIds.menuConfig) {
            launchWithExtras(configIntent);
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


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode) {
            // Request code 1 matches requestStoragePermission. A grant does nothing further; a
            // denial or an empty result shows a dialog with the permission message, whose OK only
            // closes it.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                else {

                    AlertDialog.Builder alert = new AlertDialog.Builder(ActivityAutomation.this);
                    alert.setTitle(getString(StringIds.permissionTitle));
                    final ContentView cView=new ContentView(ActivityAutomation.this, getApplicationContext(),getResources().getString(StringIds.permissionMessage),Drawables.permissionIcon);
                    final View view = cView.getView();
                    alert.setView(view);
                    alert.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
                    alert.show();
                }
                return;
            }
        }
    }

}
