/*
 * Shows a tools list with three launchable tools (barcode scanner, database editor, list editor),
 * each under a header row, and routes every exit through launchActivity. launchActivity attaches
 * the forwarded key and the billing helper's purchase lists, then finishes this screen. onCreate
 * builds the action bar, intents, list and click handling in that order, since the list must exist
 * before its listener is attached. The scanner row first asks for camera permission, starts a scan
 * once it is granted, and shows the scan result as toasts. After a scan or a denial the screen
 * relaunches itself.
 */
package talvorix.editors.shared.activities;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import app.billing.BillingHelper;
import app.listing.IconTextAdapter;
import app.logging.AnalyticsTracker;
import app.logging.ErrorLogger;
import app.update.BitmapCache;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import navigation.IntentFactory;

import java.util.ArrayList;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

/**
 * Tools menu screen that hosts the barcode scanner and editor launchers.
 */
public class ActivityToolsMenu extends androidx.appcompat.app.AppCompatActivity{
    
    /**
     * Built once in createIntents; toolsIntent targets this same class, so launching it restarts
     * the screen instead of opening a new one.
     */
    private Intent mainIntent, configIntent, helpIntent, selectorLabelIntent, databaseEditorIntent, listEditorIntent, toolsIntent;
    private ErrorLogger errorLogger;
    private BillingHelper purchaseStore;
    private ImageView logoImage;
    private ListView menuList;
    /**
     * The four lists below go to the adapter together and must stay equal in length and aligned by
     * position, because the click handler treats positions 1, 3 and 5 as the tools.
     */
    private ArrayList<String> labelNames = new ArrayList<String>();
    private ArrayList<String> labelDescriptions = new ArrayList<String>();
    private ArrayList<Integer> labelIcons = new ArrayList<Integer>();
    private ArrayList<Boolean> labelEnabled = new ArrayList<Boolean>();
    private AdLauncher adManager;
    /**
     * Forwarded with every launch; it starts empty and is only changed by the editor rows just
     * before they launch.
     */
    private String passingKey = "";
    
    /**
     * Routes the user to a tool screen while preserving purchase context.
     *
     * @param intent target screen.
     */
    private void launchActivity(Intent intent) {
		intent.putExtra("readAndPrint", true);
		intent.putExtra("passingKey", passingKey);
		
		// Purchase lists are read from the billing helper on each launch, not stored, so the
		// target always gets the helper's current lists.
		ArrayList<String> purchasesInapp = purchaseStore.takeInAppItems();
		ArrayList<String> purchasesSubs = purchaseStore.getSubscriptionItems();
        
    	intent.putExtra("passPurchasesInapp", purchasesInapp);
    	intent.putExtra("passPurchasesSubs", purchasesSubs);
		
        startActivity(intent);
        // Each navigation finishes this screen, so coming back to it means relaunching it through
        // an intent, as toolsIntent does.
        finish();
    }
    
    /**
	 * Creates the customized action bar, styles it and loads the brand logo.
	 */
    @SuppressLint("InflateParams")
	private void setupActionBar(){
        androidx.appcompat.app.ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(false);
        
        // The custom bar layout is inflated without a parent and given to the action bar; the
        // title and logo lookups come after setCustomView, so findViewById can reach its views
        // through the activity.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutIds.actionBar, null);
        bar.setCustomView(view);
        
        TextView title_text = findViewById(IdRes.actionBarTitle);
        title_text.setText(getString(StringIds.titleToolsMenu));

        logoImage = findViewById(IdRes.actionBarLogo);
        // Default logo from the factory; loadLogoImage may later replace it with a stored bitmap.
        logoImage.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());
        
        // action bar coloring
		bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarBackground)));
		
		Drawable upArrow = getResources().getDrawable(Drawables.upArrow);
		// MULTIPLY tints the arrow drawable with the icon colour before it becomes the home
		// indicator.
		upArrow.setColorFilter(getResources().getColor(ColorRes.actionBarIcon), PorterDuff.Mode.MULTIPLY);
		bar.setHomeAsUpIndicator(upArrow);
	}
	
	/**
	 * Prepares the target intents used by the tools menu.
	 */
	private void createIntents(){	
		mainIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
		databaseEditorIntent = new Intent(this, ActivityDatabaseEditorMenu.class);
		listEditorIntent = new Intent(this, ActivityListEditorMenu.class);
		toolsIntent = new Intent(this, ActivityToolsMenu.class);
		configIntent = new Intent(this, ActivityConfigMenu.class);
		selectorLabelIntent = new Intent(this, ActivitySelectorLabelAction.class);
		helpIntent = new IntentFactory(getApplicationContext()).getHelpIntent();
		Intent barcodeScannerIntent = new Intent(this, ActivityBarcodeScanner.class);
		
		// main list
		populateMenuList();
    }
    
    /**
	 * Fills the list with the scanner, database editor and list editor actions.
	 */
    private void populateMenuList() {
    	// Even rows are headers that show this shared text as the name, the tool name as the
    	// description and the section icon; odd rows carry the tool's own name, description and
    	// icon.
    	String tools = getString(StringIds.headerTools);
    	
    	// Each list is cleared first, so calling this again rebuilds the rows instead of appending
    	// duplicates.
    	labelNames.clear();
    	labelNames.add(tools);
    	labelNames.add(getString(StringIds.toolBarcodeScanner));
    	labelNames.add(tools);
    	labelNames.add(getString(StringIds.toolDatabaseEditor));
    	labelNames.add(tools);
    	labelNames.add(getString(StringIds.toolListEditor));
    	

    	labelDescriptions.clear();
    	labelDescriptions.add(getString(StringIds.toolBarcodeScanner));
    	labelDescriptions.add(getString(StringIds.descriptionBarcodeScanner));
    	labelDescriptions.add(getString(StringIds.toolDatabaseEditor));
    	labelDescriptions.add(getString(StringIds.descriptionDatabaseEditor));
    	labelDescriptions.add(getString(StringIds.toolListEditor));
    	labelDescriptions.add(getString(StringIds.descriptionListEditor));
    	
		labelIcons.clear();
		labelIcons.add(Drawables.sectionIcon);
		labelIcons.add(Drawables.barcodeScannerIcon);
		labelIcons.add(Drawables.sectionIcon);
		labelIcons.add(Drawables.databaseEditorIcon);
		labelIcons.add(Drawables.sectionIcon);
		labelIcons.add(Drawables.listEditorIcon);
		
		labelEnabled.clear();
    	// Flags alternate: true on header rows, false on tool rows.
    	labelEnabled.add(true);
    	labelEnabled.add(false);
    	labelEnabled.add(true);
    	labelEnabled.add(false);
    	labelEnabled.add(true);
    	labelEnabled.add(false);
    	
		IconTextAdapter adapter = new IconTextAdapter(this, labelNames, labelDescriptions, labelIcons, labelEnabled);  
		// The adapter is built from the four lists filled above, and menuList is assigned from the
		// layout here.
		menuList = findViewById(IdRes.toolsList);
		menuList.setAdapter(adapter);
    }
    
    /**
	 * Chooses the next screen depending on the selected tool row.
	 */
	private void setupItemClicks(){
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		    	// Independent checks on the position; header rows 0, 2 and 4 match none and do
		    	// nothing. The scanner row only requests permission, and the scan itself starts in
		    	// onRequestPermissionsResult.
		    	if(position == 1){
		    		new AnalyticsTracker(getApplicationContext()).trackEvent(null, getLocalClassName(), getString(StringIds.eventBarcodeScanner), null, null, false);
		    		requestCameraPermission();
		    	}
		    	
		    	if(position == 3){
		    		new AnalyticsTracker(getApplicationContext()).trackEvent(null, getLocalClassName(), getString(StringIds.eventDatabaseEditor), null, null, false);
			    	// passingKey is set before launchActivity because launchActivity reads the
			    	// field when it adds the extra.
			    	passingKey = getResources().getString(StringIds.keyDatabaseEditor);
			    	launchActivity(databaseEditorIntent);
		    	}
		    	
		    	if(position == 5){
		    		new AnalyticsTracker(getApplicationContext()).trackEvent(null, getLocalClassName(), getString(StringIds.eventListEditor), null, null, false);
			    	passingKey = getResources().getString(StringIds.keyListEditor);
			    	launchActivity(listEditorIntent);
		    	}
		    }
		});
	}
    
	/**
	 * Shows the stored secondary logo, if there is one.
	 */
	private void loadLogoImage(){
    	try{
			BitmapCache load = new BitmapCache(this.getApplicationContext());
			// When the cache reports a usable status, a stored secondary bitmap replaces the
			// default logo; a null bitmap leaves the default in place.
			if(load.checkStatus()){
				if(load.hasSecondaryFile()){
	    			try{
	    				Bitmap bm = null;
	    				bm = load.loadSecondaryBitmap();
	    				if(bm != null){
	    					logoImage.setImageBitmap(bm);
	    				}
	    			}catch(Exception e){
	    				e.printStackTrace();
	    			}
	    		}else{
	    			// With no secondary file the cache's secondary state is reset, and the default
	    			// logo stays.
	    			load.resetSecondary();
	    		}
	    	}
    	}catch(Exception e){
    		// The anonymous class's enclosing method resolves to this method's name, which is
    		// logged with the class name and message.
    		new ErrorLogger(getApplicationContext()).logError(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
			e.printStackTrace();
    	}
    }
    
    /**
	 * Requests runtime camera permission on Android Marshmallow devices and up.
	 */
	private void requestCameraPermission(){
		// Runtime permission requests exist only from API 23; below that the permission is granted
		// at install, so the result is handled directly.
		if(Build.VERSION.SDK_INT >= 23){
			// Request code 1 must match the case handled in onRequestPermissionsResult.
			this.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
		}else{
			// Calls the callback directly with one granted result, so on these devices the scan
			// starts at once.
			onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
		}
	}
    
    /**
	 * Returns to the home menu with the correct purchase context.
	 */
	public void returnToMain(){
		// Goes through launchActivity so that the purchase extras reach the home screen as well.
		launchActivity(mainIntent);
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	// When the parsed result is non-null and has non-null contents, the format and the
    	// contents are each shown in a long toast. The application context keeps the toasts
    	// visible after this screen finishes.
    	app.scan.ScanResult scanResult = app.scan.ScanIntegrator.parseResult(requestCode, resultCode, intent);
    	if (scanResult != null) {
    		String format = scanResult.getFormatName();
    		String contents = scanResult.getContents();
    		
    		if(contents != null){
    			// handle scan result
        		Toast.makeText(getApplicationContext(), format, Toast.LENGTH_LONG).show();
    			Toast.makeText(getApplicationContext(), contents, Toast.LENGTH_LONG).show();
    		}
    	}
    	
    	// back here
    	launchActivity(toolsIntent);
    }
    
    @Override
    public void onBackPressed() {
    	// Back is replaced by navigation home, which finishes this screen instead of popping the
    	// back stack.
    	returnToMain();
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutIds.activityToolsMenu);
		
		errorLogger = new ErrorLogger(getApplicationContext());
		purchaseStore = new BillingHelper(getApplicationContext());
		
		// init
		setupActionBar();
        // Must follow setupActionBar and precede setupItemClicks, which uses the list view set up
        // inside createIntents.
        createIntents();
        setupItemClicks();
        // Runs after setupActionBar, which assigns logoImage.
        loadLogoImage();
        
		// ad banner
        new AdBannerView(getApplicationContext()).addBanner(findViewById(IdRes.adBannerLayout), null);
		
		adManager = new AdLauncher(this, getApplicationContext());
		// Ads started here are destroyed in onDestroy.
		adManager.startAds();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(MenuRes.mainMenu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override 
    protected void onDestroy() {
    	try{
    		// A failure here is logged through errorLogger, assigned in onCreate, and destroy
    		// still completes through super.onDestroy.
    		adManager.destroyAds();
    	}catch(Exception e){
			this.errorLogger.logError(this.getClass().getSimpleName(), getString(StringIds.methodOnDestroy), e.getMessage());
		}
    	super.onDestroy();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == IdRes.menuHome) {
			launchActivity(mainIntent);
			return true;
		}
		if (id == IdRes.menuSelectorLabel) {
			launchActivity(selectorLabelIntent);
			return true;
		}
		// Relaunches this same screen with fresh extras.
		if(id == IdRes.menuTools){
			launchActivity(toolsIntent);
			return true;
		}
		if (id == IdRes.menuHelp) {
			launchActivity(helpIntent);
			return true;
		}
        if (id == IdRes.menuConfig) {
			launchActivity(configIntent);
			return true;
		}
		if (id == IdRes.menuExit) {
			// Exit only finishes the screen and passes no purchase context.
			finish();
			return true;
		}
		if (id == android.R.id.home) {
			returnToMain();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Granted: start the scanner, and show a message if NoSuchMethodError is thrown.
                // An empty or denied result relaunches this screen. Other request codes are
                // ignored.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            			try{
    			    		// launch barcode scanner
            				app.scan.ScanIntegrator scanIntegrator = new app.scan.ScanIntegrator(this);
    				        scanIntegrator.startScan();
            			}catch(NoSuchMethodError e){
    			    		Toast.makeText(this.getApplicationContext(), getString(StringIds.messageScannerUnavailable), Toast.LENGTH_LONG).show();
            			}
                }else{
                	launchActivity(toolsIntent);
                }
            }
            
        }
    }
}
