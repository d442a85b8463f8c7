/*
 * Shows a functions menu: a list of seven options split by header rows, plus action-bar menu
 * items, each leading to another screen. onCreate builds the action bar and reads purchase lists
 * passed in by the launching intent. It then fills four parallel row lists, wires the click
 * listener, and loads a cached logo and ads. Navigation to other screens goes through
 * vaiParaIntent, which puts passingKey and fresh purchase lists on the target intent before
 * leaving. The storage option checks for a standard subscription, explains the need, asks for
 * storage permissions and, once they are granted, runs a label import from
 * onRequestPermissionsResult.
 */
package talvorix.editors.shared.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import app.billing.BillingHelper;
import app.billing.FeatureEntitlements;
import androidx.core.content.ContextCompat;
import app.update.BitmapCache;
import app.label.LabelManager;
import app.listing.IconTextAdapter;
import app.logging.AnalyticsTracker;
import app.logging.ErrorLogger;
import app.logging.MenuActivity;
import navigation.IntentFactory;
import app.store.SettingsManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;

import views.ContentView;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

import app.scan.ScanIntegrator;
import app.scan.ScanResult;

public class ActivityFunctionsMenu extends AppCompatActivity 
{
	/**
	 * Target of the back key, the up arrow and the Home menu item; vaiParaIntent recognises this
	 * exact object and sends it through adHelper instead of finishing the screen.
	 */
	private Intent homeIntent;
    private Intent chavesIntent;
    private MenuActivity menuActivity;
	private ErrorLogger errorReporter;
    private Intent onlineReprintIntent;
    private Intent databaseEditorIntent;
    private Intent listEditorIntent;
    private Intent toolsIntent;
    /**
     * Stores settings; used here only to record a denied storage permission in
     * onRequestPermissionsResult.
     */
    private SettingsManager logger;
    private Intent configIntent;
    private Intent labelSelectorIntent;
    private Intent extraIntent;
    /**
     * Created last in onCreate; vaiParaIntent needs it for the home intent, and onDestroy releases
     * its ads.
     */
    private AdLauncher adHelper;
    /**
     * optionTitles, optionSubtitles, optionIcons and activatedIcons are parallel: entry i of each
     * describes list row i. All four must keep the same length and order, and the click positions
     * in setListeners index these same rows.
     */
    private ArrayList<String> optionTitles = new ArrayList<String>();
    private ArrayList<String> optionSubtitles = new ArrayList<String>();
    private ArrayList<Integer> optionIcons = new ArrayList<Integer>();
    private ArrayList<Boolean> activatedIcons = new ArrayList<Boolean>();
    private ListView optionListView;
    private ImageView storeImage;
    private Intent subscriptionsIntent;
    private Intent automationIntent;
    private Intent printTemplatesIntent;
    private BillingHelper purchasesManager;
    /**
     * Label of the last chosen option, copied into every outgoing intent under "passingKey"; only
     * the options that assign it change it.
     */
    private String passingKey = "";
    /**
     * Raw lists read from the launching intent by readPurchasesFromIntent; a missing extra leaves
     * them null. They are used only to build purchaseHelper.
     */
    private ArrayList inappPurchases;
    private ArrayList subscriptionPurchases;
    /**
     * Built from the two lists above; the storage option asks it whether a standard subscription
     * is active.
     */
    private FeatureEntitlements purchaseHelper;


	/**
	 * Adds extras to the given intent and leaves this screen. The intents are fields built once in
	 * initVariables, so extras stay on them across clicks, and putExtra with an existing key
	 * replaces the old value. Purchase lists are fetched fresh from purchasesManager on each call
	 * rather than reusing inappPurchases and subscriptionPurchases.
	 */
	private void vaiParaIntent( Intent ocultaIntent)
	{
		ocultaIntent.putExtra("readAndPrint", true);
		ocultaIntent.putExtra("passingKey", passingKey);
        ArrayList<String> purchasesInapp = purchasesManager.takeInAppItems();
        ArrayList<String> purchasesSubs = purchasesManager.getSubscriptionItems();
        ocultaIntent.putExtra("passPurchasesInapp", purchasesInapp);
        ocultaIntent.putExtra("passPurchasesSubs", purchasesSubs);

        // Only the homeIntent object takes the ad path, and this activity is not finished there.
        // Any other target is started directly and this screen is finished; for example, tapping
        // row 3 starts ActivityOnlineReprint and closes the menu.
        if(ocultaIntent.equals(homeIntent)) adHelper.launchIntent(ocultaIntent );
        else {
            startActivity(ocultaIntent);
            finish();
        }
	}

	/**
	 * Replaces the default title with a custom layout that holds a title and a logo image. Each
	 * use of bar is null-guarded, and the findViewById lookups below find views inside the custom
	 * view once setCustomView has attached it.
	 */
	@SuppressLint("InflateParams")
	private void defineActionBar()
	{
        ActionBar bar = getSupportActionBar();

        if (bar!= null)
        {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowCustomEnabled(true);
            bar.setDisplayShowTitleEnabled(false);
        }

        LayoutInflater mInflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View mCustomView = mInflater.inflate(LayoutIds.actionBar,null);

        if (bar != null) bar.setCustomView(mCustomView);

        TextView mTitleTextView = (TextView)findViewById(IdRes.actionBarTitle);
        mTitleTextView.setText(getString(StringIds.functionsTitle));

        // storeImage gets the default logo here, and loadLogoImage may later swap in a cached
        // bitmap, so this method must run before it.
        storeImage = (ImageView) findViewById(IdRes.actionBarImage);
        storeImage.setImageResource ( new IntentFactory(getApplicationContext()).getLogoResource() );

        if(bar != null) bar.setBackgroundDrawable( new ColorDrawable( getResources().getColor(ColorRes.actionBarBackground) ) );
        // The up-arrow drawable is tinted by multiplying its pixels with the tint colour before it
        // becomes the home indicator.
        Drawable drawable  = getResources().getDrawable(Drawables.homeIndicator);
        drawable.setColorFilter(getResources().getColor(ColorRes.homeIndicatorTint), PorterDuff.Mode.MULTIPLY);
        if (bar != null) bar.setHomeAsUpIndicator(drawable);
	}
	
	/**
	 * Creates every navigation intent, then fills the four parallel row lists and attaches the
	 * adapter. Each list is cleared first, so a repeated call does not duplicate rows. It must run
	 * after setContentView, because it looks up the ListView, and before setListeners, which uses
	 * optionListView.
	 */
	private void initVariables() 
	{
        logger = new SettingsManager(getApplicationContext());
        homeIntent = (new IntentFactory(getApplicationContext())).getHomeIntent();
        databaseEditorIntent = new Intent(this, ActivityDatabaseEditorMenu.class);

        toolsIntent = new Intent(this, ActivityToolsMenu.class);
        configIntent = new Intent(this, ActivityConfigMenu.class);
        labelSelectorIntent = new Intent(this, ActivitySelectorLabelAction.class);
        extraIntent = (new IntentFactory(getApplicationContext())).getExtraIntent();
        printTemplatesIntent = new Intent(this, ActivityPrintPCTemplates.class);
        onlineReprintIntent = new Intent(this, ActivityOnlineReprint.class);
        listEditorIntent = new Intent(this, ActivityListEditorMenu.class);
        subscriptionsIntent = new Intent(this, ActivityStoreSubscriptions.class);
        automationIntent = new Intent(this, ActivityAutomation.class);
        chavesIntent = new Intent(this, ActivityChaves.class);

        // Even rows are section headers, odd rows are the selectable options
        String header = getString(StringIds.menuSectionHeader);

        optionTitles.clear();
        optionTitles.add( header ) ;
        optionTitles.add(getString(StringIds.chavesTitle));

        optionTitles.add(header );
        optionTitles.add(getString(StringIds.onlineReprintTitle));

        optionTitles.add(header );
        optionTitles.add(getString(StringIds.printTemplatesTitle));

        optionTitles.add(header );
        optionTitles.add(getString(StringIds.storageTitle));

        optionTitles.add(header );
        optionTitles.add(getString(StringIds.automationTitle));

        optionTitles.add(header );
        optionTitles.add(getString(StringIds.databaseEditorTitle));

        optionTitles.add(header );
        optionTitles.add(getString(StringIds.listEditorTitle));

        optionSubtitles.clear();
        // Subtitles pair with titles: at an even index the header row gets the option's title as
        // its subtitle, and at the following odd index the option gets its description.
        optionSubtitles.add( getString(StringIds.chavesTitle) );
        optionSubtitles.add(getString(StringIds.chavesDescription));

        optionSubtitles.add( getString(StringIds.onlineReprintTitle) );
        optionSubtitles.add(getString(StringIds.onlineReprintDescription));

        optionSubtitles.add( getString(StringIds.printTemplatesTitle) );
        optionSubtitles.add(getString(StringIds.printTemplatesDescription));


        optionSubtitles.add( getString(StringIds.storageTitle) );
        optionSubtitles.add(getString(StringIds.storageDescription));

        optionSubtitles.add( getString(StringIds.automationTitle) );
        optionSubtitles.add(getString(StringIds.automationDescription));

        optionSubtitles.add( getString(StringIds.databaseEditorTitle) );
        optionSubtitles.add(getString(StringIds.databaseEditorDescription));

        optionSubtitles.add( getString(StringIds.listEditorTitle) );
        optionSubtitles.add(getString(StringIds.listEditorDescription));

        optionIcons.clear();
        optionIcons.add(Drawables.sectionIcon);
        optionIcons.add(Drawables.chavesIcon);


        optionIcons.add(Drawables.sectionIcon);
        optionIcons.add(Drawables.onlineReprintIcon);

        optionIcons.add(Drawables.sectionIcon);
        optionIcons.add(Drawables.printTemplatesIcon);

        optionIcons.add(Drawables.sectionIcon);
        optionIcons.add(Drawables.storageIcon);

        optionIcons.add(Drawables.sectionIcon);
        optionIcons.add(Drawables.automationIcon);

        optionIcons.add(Drawables.sectionIcon);
        optionIcons.add(Drawables.databaseEditorIcon);

        optionIcons.add(Drawables.sectionIcon);
        optionIcons.add(Drawables.listEditorIcon);

        // true marks the even header rows and false the odd option rows; the adapter receives this
        // pattern as activatedIcons.
        activatedIcons.clear();
        activatedIcons.add(true);
        activatedIcons.add(false);

        activatedIcons.add(true);
        activatedIcons.add(false);

        activatedIcons.add(true);
        activatedIcons.add(false);

        activatedIcons.add(true);
        activatedIcons.add(false);

        activatedIcons.add(true);
        activatedIcons.add(false);

        activatedIcons.add(true);
        activatedIcons.add(false);

        activatedIcons.add(true);
        activatedIcons.add(false);


        IconTextAdapter adapter = new IconTextAdapter(this, optionTitles, optionSubtitles, optionIcons, activatedIcons);
        optionListView = (ListView) findViewById(IdRes.optionList);
        optionListView.setAdapter(adapter);

	}

	/**
	 * Maps list positions to actions. Only the odd positions 1 through 13 are handled, one for
	 * each option, so a tap on an even header row matches no branch and does nothing. Adding or
	 * reordering rows in initVariables means changing these numbers too.
	 */
	private void setListeners()
	{
        optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
    		@Override
        	public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
        	{
        		// Logs an analytics event, sets passingKey, bumps the usage counter, then
        		// navigates. passingKey must be set before vaiParaIntent, because that is when it
        		// is copied into the intent.
        		if(position == 1) // New Chave
				{
                    AnalyticsTracker tracker = new AnalyticsTracker(getApplicationContext());
                    tracker.logEvent(null, getLocalClassName(), getString(StringIds.chavesTitle), null, null, false);

                    passingKey = getResources().getString(StringIds.chavesTitle);
                    menuActivity.incrementCounter(getString(StringIds.chavesCounter));
                    vaiParaIntent( chavesIntent );
				}

        		if(position == 3) // Print Recovery
        		{
                    menuActivity.incrementCounter(getString(StringIds.onlineReprintCounter));
                    passingKey = getResources().getString(StringIds.onlineReprintTitle);
                    vaiParaIntent( onlineReprintIntent );
        		}
     
        		if(position == 5) // Print Page Configurations
        		{
                    menuActivity.incrementCounter(getString(StringIds.printTemplatesCounter));
                    // Unlike the other options, the passing key here comes from a separate string,
                    // not from the option title.
                    passingKey = getResources().getString(StringIds.templatesPassingKey);
                    vaiParaIntent( printTemplatesIntent );
        		}
 
        		if(position == 7) // Storage permission
        		{
                    AnalyticsTracker tracker = new AnalyticsTracker(getApplicationContext());
                    tracker.logEvent(null, getLocalClassName(), getString(StringIds.storageEvent), null, null, false);
                    // Without a standard subscription the user is offered the subscriptions
                    // screen; with one, the storage rationale dialog leads on to the permission
                    // request.
                    if(!purchaseHelper.getStandardSubscription())
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityFunctionsMenu.this);
                        builder.setTitle(StringIds.storageTitle);
                        builder.setMessage(StringIds.subscriptionRequiredMessage);
                        builder.setPositiveButton(StringIds.confirmButton, new DialogInterface.OnClickListener()
                        {
                            public void onClick (DialogInterface dialog, int which) {
                            // Opens ActivityStoreSubscriptions and, as with any target other than
                            // home, finishes this screen.
                            vaiParaIntent(subscriptionsIntent);
                            }
                        });
                        builder.setNegativeButton(StringIds.cancelButton, new DialogInterface.OnClickListener()
                        {
                            public void onClick (DialogInterface dialog, int which){
                            dialog.cancel();
                            }
                        });
                        builder.show();
                    }
                    else
                    {
                        showStorageRationale();
                    }
        		}
        		
        		if ( position == 9 ) // Automation
        		{
                    // Any exception in this block is logged through errorReporter rather than
                    // passed up to the list view.
                    try {
                        AnalyticsTracker tracker = new AnalyticsTracker(getApplicationContext());
                        tracker.logEvent(null, getLocalClassName(), getString(StringIds.automationTitle), null, null, false);

                        // The counter is bumped before the permission check, so it counts taps
                        // even when the dialog appears. passingKey is not set in this branch, so
                        // the automation intent carries whatever the last option set, or its
                        // initial value.
                        menuActivity.incrementCounter(getString(StringIds.automationCounter));

                        // The dialog only informs the user that write access is missing; its
                        // button still opens automation without requesting the permission.
                        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            final Dialog dialog = new Dialog(ActivityFunctionsMenu.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(LayoutIds.permissionDialog);

                            Button dialogButton = (Button) dialog.findViewById(IdRes.dialogButton);

                            TextView dialogTextView = (TextView) dialog.findViewById(IdRes.dialogText);
                            TextView dialogTitleView = (TextView) dialog.findViewById(IdRes.dialogTitle);

                            dialogTitleView.setText(getString(StringIds.permissionDialogTitle));
                            dialogTextView.setText(getString(StringIds.permissionDialogMessage));

                            dialogButton.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v) {
                                    vaiParaIntent(automationIntent);

                                    dialog.dismiss();
                                }
                            });

                            dialog.show();

                        } else vaiParaIntent(automationIntent);
                    }
                    catch(Exception e)
                    {
                        errorReporter.logError(getClass().getSimpleName(),
                                getString(StringIds.automationError), e.getMessage());
                    }
        		}
        		
        		if(position == 11) // Database Editor
        		{
                    AnalyticsTracker tracker = new AnalyticsTracker(getApplicationContext());
                    tracker.logEvent(null, getLocalClassName(), getString(StringIds.databaseEditorEvent), null, null, false);

                    passingKey = getResources().getString(StringIds.databaseEditorTitle);
                    menuActivity.incrementCounter(getString(StringIds.databaseEditorCounter));
                    vaiParaIntent( databaseEditorIntent );
        		}

        		if(position == 13) // List Editor
        		{
                    AnalyticsTracker tracker = new AnalyticsTracker(getApplicationContext());
                    tracker.logEvent(null, getLocalClassName(), getString(StringIds.listEditorEvent), null, null, false);

                    passingKey = getResources().getString(StringIds.listEditorTitle);
                    menuActivity.incrementCounter(getString(StringIds.listEditorCounter));
                    vaiParaIntent( listEditorIntent );
        		}
        	}
        });	
	}

    /**
     * Swaps the logo for a cached bitmap when BitmapCache reports a good status and a secondary
     * file exists; with a good status but no file, resetSecondary is called instead. A failure
     * while reading the bitmap is only printed, while other failures are logged, and in both cases
     * the default logo from defineActionBar stays.
     */
    private void loadLogoImage()
    {
        try
        {
            BitmapCache reader = new BitmapCache(getApplicationContext());

            if(reader.checkStatus())
            {
                if(reader.hasSecondaryFile())
                {
                    try
                    {
                        Bitmap myBitmap = reader.loadSecondaryBitmap();
                        if(myBitmap != null)  storeImage.setImageBitmap(myBitmap);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                } else reader.resetSecondary();
            }
        }
        catch (Exception e)
        {
            errorReporter.logError(this.getClass().getSimpleName(), getString(StringIds.logoLoadError), e.getMessage());
        }
    }


    /**
     * Called only from onRequestPermissionsResult once storage access is granted, so the import
     * runs after permission has been given.
     */
    private void runGoLabel()
    {
        LabelManager lm = new LabelManager(getApplicationContext(), "GoLabel", null, null, null);
        lm.importAll();
    }


    /**
     * Explains why storage access is needed; confirming requests the permissions, and cancelling
     * just closes the dialog.
     */
    private void showStorageRationale()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityFunctionsMenu.this);
        builder.setTitle(getString(StringIds.storagePermissionTitle));
        builder.setView(  new ContentView(this, getApplicationContext(), getResources().getString(StringIds.storageRationaleMessage), Drawables.storageRationaleImage).getView() );
        builder.setPositiveButton(StringIds.confirmButton, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {
                requestStoragePermissions();
            }
        });

        builder.setNegativeButton(StringIds.cancelButton, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }


    /**
     * Reads the purchase lists under the same keys that vaiParaIntent writes, so they are passed
     * from screen to screen. This must run before onCreate builds purchaseHelper.
     */
    private void readPurchasesFromIntent()
    {
        Intent intent = getIntent();
        inappPurchases = (ArrayList) intent.getSerializableExtra("passPurchasesInapp");
        subscriptionPurchases = (ArrayList) intent.getSerializableExtra("passPurchasesSubs");
    }


    /**
     * Runtime permission requests exist only from Android M on; below that nothing is requested
     * and no result callback arrives. Request code 1 is the one onRequestPermissionsResult
     * handles.
     */
    private void requestStoragePermissions()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }


    /**
     * Shared by the back key and the up arrow; because homeIntent is passed, vaiParaIntent takes
     * the ad-launcher path.
     */
    public void goHome()
    {
        vaiParaIntent(homeIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		ScanResult scanResult = ScanIntegrator.parseResult(requestCode, resultCode, data);

		// Only a result with non-null contents is shown, as two long toasts: first the barcode
		// format, then the contents.
		if (scanResult != null && scanResult.getContents() != null)
		{
			String formato = scanResult.getFormatName();
			String codigo = scanResult.getContents();
			Toast.makeText(getApplicationContext(), formato, Toast.LENGTH_LONG).show();
			Toast.makeText(getApplicationContext(), codigo, Toast.LENGTH_LONG).show();
		}
	}


	@Override
	public void onBackPressed()
	{
        goHome();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView( LayoutIds.activityFunctionsMenu );
        // Order matters here. errorReporter must exist before loadLogoImage may log, the layout
        // must be set before any findViewById, purchases must be read before purchaseHelper is
        // built, and initVariables must precede setListeners.
        errorReporter = new ErrorLogger(getApplicationContext());
        // Supplies the usage counters that the list clicks increment.
        menuActivity = new MenuActivity(getApplicationContext(), null, null, this);
        purchasesManager = new BillingHelper(getApplicationContext());
		defineActionBar();
        readPurchasesFromIntent();
        purchaseHelper = new FeatureEntitlements(getApplicationContext(), subscriptionPurchases, inappPurchases);
		initVariables();
		setListeners();
        loadLogoImage();
        AdBannerView adBanner = new AdBannerView(getApplicationContext());
        adBanner.addBanner(  (LinearLayout) findViewById(IdRes.adContainer), null);
        // adHelper is created after the listeners are wired, but a tap can only arrive after
        // onCreate returns, so it is ready before any home navigation.
        adHelper = new AdLauncher(this, getApplicationContext());
        adHelper.showAds();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MenuRes.functionsMenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    protected void onDestroy()
    {
        // destroyAds is wrapped so that a failure there is only logged and super.onDestroy still
        // runs.
        try
        {
            adHelper.destroyAds();
        }

        catch (Exception e)
        {
            errorReporter.logError(this.getClass().getSimpleName(), getString(StringIds.destroyError), e.getMessage() );
        }
        super.onDestroy();
    }

	/**
	 * Five items pick a target intent and reach the shared vaiParaIntent call at the end. Exit
	 * finishes without navigating, the up arrow goes home like the back key, and unknown ids go to
	 * the superclass. For example, the Tools item sets callIntent to toolsIntent, so
	 * ActivityToolsMenu starts and this screen finishes.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
        int id = item.getItemId();
    	Intent callIntent;
    	
     	if ( id  == IdRes.menuHome)  callIntent = homeIntent;
        else if ( id == IdRes.menuLabelSelector)   callIntent = labelSelectorIntent;
        else if(id == IdRes.menuTools)  callIntent = toolsIntent;
        else if(id == IdRes.menuExtra)  callIntent = extraIntent;
        else if(id == IdRes.menuConfig)  callIntent = configIntent;
        else if( id  == IdRes.menuExit)
	    {
            finish();
            return true;
        }
        else if(id  == android.R.id.home  )
        {
    		goHome();
    		return true;
        }
        else return super.onOptionsItemSelected(item);

        vaiParaIntent(callIntent);
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only request code 1, sent by requestStoragePermissions, is handled. The outcome depends
        // only on grantResults[0], the read permission, and an empty array counts as denied.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {   runGoLabel(); }
                else
                {
                    // The denial is stored under the "systemStorage" key in the "Storage" group
                    // before the explanation dialog is shown.
                    logger.storeSetting("systemStorage", getString(StringIds.storageDeniedValue), "Storage");

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(StringIds.storagePermissionTitle));
                    builder.setView(new ContentView(this, getApplicationContext(), getResources().getString(StringIds.storageDeniedMessage), Drawables.storageDeniedImage).getView());
                    builder.setPositiveButton(StringIds.okButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            }

            // Case 1 has no break, so it falls into this default, which simply returns.
            default: {return;}
        }
    }
}
