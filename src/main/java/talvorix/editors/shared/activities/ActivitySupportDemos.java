/*
 * Shows a fixed list of demo videos under one header row and opens a video player screen for the
 * tapped row. onCreate builds the toolbar, reads the purchase lists handed in by the caller,
 * prepares the target intents and the list, wires the row click, swaps in a cached logo and starts
 * ads. Every move away goes through launchWithExtras, which forwards the purchase lists, the
 * chosen video and its title, then finishes this screen. Because of that, back and Up are routed
 * explicitly to the support menu rather than to the default back stack.
 */
package talvorix.editors.shared.activities;

import app.ads.AdLauncher;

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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.logging.AnalyticsTracker;
import app.logging.ErrorLogger;
import app.listing.IconTextAdapter;
import app.update.BitmapCache;

import navigation.IntentFactory;

import java.util.ArrayList;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

public class ActivitySupportDemos extends androidx.appcompat.app.AppCompatActivity {

	/**
	 * Target for back and Up navigation, built in setupIntents.
	 */
	private Intent supportMenuIntent;
	/**
	 * Video title and id are set by the row click just before launchWithExtras copies them into
	 * the player intent.
	 */
	private String videoTitle;
	private String videoId;

	/**
	 * The five lists below are parallel: row n of the list view reads element n of each. Every
	 * list must therefore keep the same length (twelve) and the same order.
	 */
	private ArrayList<String> titles = new ArrayList<String>();
	private ArrayList<String> subtitles = new ArrayList<String>();
	private ArrayList<String> videoIds = new ArrayList<String>();
	private ArrayList<Integer> iconIds = new ArrayList<Integer>();
	private ArrayList<Boolean> flags = new ArrayList<Boolean>();
	private ListView listView;

	private Intent videoIntent;

	private Intent purchasesIntent, toolsMenuIntent, configMenuIntent;
	private Intent labelActionIntent;
	private ErrorLogger errorLogger;
	private ImageView logoImage;
	private String passingKey;
	/**
	 * Received from the caller in readExtras and passed on unchanged to every screen this one
	 * opens.
	 */
	private ArrayList<String> purchasesInapp;
	private ArrayList<String> purchasesSubs;
	private AdLauncher presenter;
	private Intent accountIntent;

	//----------------------------------------------------------------------------------------------------
	//START ON CREATE SEQUENCE
	//----------------------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_list);
		this.errorLogger = new ErrorLogger(getApplicationContext());
		// setupToolbar must run before loadLogo, which draws into the logoImage found here.
		setupToolbar();
		// readExtras runs before any navigation is possible, so the purchase lists are ready to
		// forward.
		readExtras();
		// setupIntents also fills the list and sets listView, which setupItemClick uses next, so
		// this order must hold.
		setupIntents();

		setupItemClick();
		loadLogo();
		presenter = new AdLauncher(this, getApplicationContext());
		presenter.startAds();

	}
    
    private void setupToolbar(){

		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		if(actionBar!=null){
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		}

		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		View customActionBarView = null;

		// With no inflater the custom view stays null, and that null is what the bar receives.
		if(mInflater!=null) {
			customActionBarView = mInflater.inflate(LayoutIds.action_bar_custom, null);
		}

		if(actionBar!=null) {
			actionBar.setCustomView (customActionBarView);
		}

		((TextView) findViewById (IdRes.action_bar_title)).setText(getString(StringIds.support_videos));
		// These ids are looked up after the custom bar view has been attached above.
		logoImage = (ImageView) findViewById(IdRes.action_bar_logo);
        int defLogoId= new IntentFactory(getApplicationContext()).getLogoResource();
        // This is the default logo; loadLogo may replace it later in onCreate with a cached
        // bitmap.
        logoImage.setImageResource(defLogoId);

		if(actionBar!=null){
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.action_bar_background)));
		}

		Drawable upArrow = getResources().getDrawable(Drawables.ic_up_arrow);
		// MULTIPLY tints the arrow by multiplying each colour channel by the icon colour, so white
		// parts take that colour exactly.
		upArrow.setColorFilter(getResources().getColor(ColorRes.action_bar_icon), PorterDuff.Mode.MULTIPLY);

		if(actionBar!=null){
			actionBar.setHomeAsUpIndicator(upArrow);
		}
	}

	private void setupIntents(){

		this.supportMenuIntent = new Intent(this,ActivitySupportMenu.class);

		purchasesIntent = new IntentFactory(getApplicationContext()).getPurchaseIntent();

		toolsMenuIntent = new Intent(this, ActivityToolsMenu.class);

		configMenuIntent = new Intent(this, ActivityConfigMenu.class);

		labelActionIntent = new Intent(this,ActivitySelectorLabelAction.class);

		accountIntent = new IntentFactory(getApplicationContext()).getAccountIntent();
		
		//Intent for the video player
		videoIntent = new Intent(this, ActivityYoutubePlayer.class);

		// The list is filled here so that listView exists by the time setupItemClick runs.
		populateLists();

		AnalyticsTracker logger = new AnalyticsTracker(getApplicationContext());
		// Records one screen-open event per creation, keyed by this activity's local class name.
		logger.trackEvent(null, this.getLocalClassName(), getString(StringIds.event_screen_open), null, null, false);
	}

	private void populateLists() {
		
		//Titles
		titles.clear();
		// Index 0 is the header row: its empty title and empty video id pair with the demos_header
		// subtitle and the header icon.
		titles.add("");
		titles.add("Honeywell RP4 (Bluetooth)");
		titles.add("Bixolon SLP-TX420 (Bluetooth)");
		titles.add("Sato PW208NX (Bluetooth)");
		titles.add("Zebra GK420t (Ethernet & USB)");
		titles.add("Honeywell PC42d (Ethernet)");
		titles.add("Carl Valentin VitaII 104/8 (Ethernet & USB)");
		titles.add("Argox CP2140 (RS232)");
		titles.add("CAB A3 203 (Ethernet)");
		titles.add("TEC B472 (RS232)");
		titles.add("SATO CL408e (RS232)");
		titles.add("SATO WS408 (USB)");
		
		//Videos
		videoIds.clear();
		// Video ids line up with titles by index, e.g. row 1 pairs the first printer title with
		// the first id.
		videoIds.add("");
		videoIds.add("c3Lltb6liAI");
		videoIds.add("acJ5Xr6kZaE");
		videoIds.add("HKeGniyPhz4");
		videoIds.add("3QAYDQEM3wE");
		videoIds.add("lF1Y47W6JC0");
		videoIds.add("45lRL-Zk_40");
		videoIds.add("RQuVKQ7ijF0");
		videoIds.add("ACquT09dzb8");
		videoIds.add("X_NXWF4B52A");
		videoIds.add("4zFhTO8vkVs");
		videoIds.add("wQr9sFI6vtA");

		//Subtitles
		subtitles.clear();
		subtitles.add(getString(StringIds.demos_header));
		subtitles.add("");
		subtitles.add("");
		subtitles.add("");
		subtitles.add("");
		subtitles.add("");
		subtitles.add("");
		subtitles.add("");
		subtitles.add("");
		subtitles.add("");
		subtitles.add("");
		subtitles.add("");
		
		//Icons
		iconIds.clear();
		iconIds.add(Drawables.ic_header);
		iconIds.add(Drawables.ic_video);
		iconIds.add(Drawables.ic_demo_primary);
		iconIds.add(Drawables.ic_demo_secondary);
		iconIds.add(Drawables.ic_video);
		iconIds.add(Drawables.ic_video);
		iconIds.add(Drawables.ic_video);
		iconIds.add(Drawables.ic_video);
		iconIds.add(Drawables.ic_video);
		iconIds.add(Drawables.ic_video);
		iconIds.add(Drawables.ic_video);
		iconIds.add(Drawables.ic_video);
		
		//Flags
		flags.clear();
		// Only the header row is flagged true, matching the ic_header icon at index 0.
		flags.add(true);
		flags.add(false);
		flags.add(false);
		flags.add(false);
		flags.add(false);
		flags.add(false);
		flags.add(false);
		flags.add(false);
		flags.add(false);
		flags.add(false);
		flags.add(false);
		flags.add(false);
		
		//Custom array adapter
		IconTextAdapter selectorAdapter = new IconTextAdapter(this, this.titles, this.subtitles, this.iconIds, this.flags);

		//Setting listView
		this.listView = (ListView) findViewById(IdRes.list_view);
		this.listView.setAdapter(selectorAdapter);
	}

	private void setupItemClick() {

		this.listView.setOnItemClickListener (new AdapterView.OnItemClickListener() {
			// position indexes videoIds and titles directly, so tapping the header row at 0 sends
			// an empty id and an empty title to the player. launchWithExtras then finishes this
			// screen.
			public void onItemClick (AdapterView<?> parentClass, View view, int position, long id) {
				
				// Getting the videoID from the list videos
				videoId = videoIds.get(position);
				
				// Getting the video title from the list videos
				videoTitle = titles.get(position);
				
				// Launch the video player
				launchWithExtras(videoIntent);

			}
		});
	}
		
	/**
	 * Replaces the default logo with a cached secondary bitmap when the cache reports ready status
	 * and a secondary file exists. When the status is ready but no file exists, it resets the
	 * secondary entry instead. A failure while loading the bitmap only prints a trace and keeps
	 * the default logo; any other failure is logged.
	 */
	private void loadLogo(){

		try {
			Bitmap loadedLogo;
			final BitmapCache bitmapManager = new BitmapCache(getApplicationContext());
			if (bitmapManager.checkStatus()) {
            	
                if (bitmapManager.hasSecondaryFile()) {
					try {
						loadedLogo = bitmapManager.loadSecondaryBitmap();
						if (loadedLogo != null) {
							logoImage.setImageBitmap(loadedLogo);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
                }else{
					bitmapManager.resetSecondary();
                }
            }
		} catch (Exception e) {
			// The anonymous Object's enclosing method resolves to loadLogo, giving the log entry
			// this method's name.
			new ErrorLogger(getApplicationContext()).logError(this.getClass().getSimpleName(), new Object() {
			}.getClass().getEnclosingMethod().getName(), e.getMessage());
			e.printStackTrace();
		}
	}

	private void readExtras() {

		Intent receivingIntent = getIntent();

		// These are unchecked casts, so the caller must have stored ArrayList<String> under these
		// keys. A missing key yields null, which is forwarded as is.
		purchasesInapp = (ArrayList<String>) receivingIntent.getSerializableExtra("passPurchasesInapp");
		purchasesSubs = (ArrayList<String>) receivingIntent.getSerializableExtra("passPurchasesSubs");

	}

	/**
	 * Attaches the shared extras to the given intent, starts it and finishes this screen. The
	 * field intents are reused, so each call overwrites the previous values for the same keys.
	 */
	private void launchWithExtras(Intent intent) {

		intent.putExtra("readAndPrint", true);
		intent.putExtra("passingKey", passingKey);
		intent.putExtra(getString(StringIds.extra_origin),"videotutorials");
		intent.putExtra("passingVideo", videoId);
		intent.putExtra("passingTitle", videoTitle);
		intent.putExtra("passPurchasesInapp", purchasesInapp);
		intent.putExtra("passPurchasesSubs", purchasesSubs);
		// This uses the same key as the earlier origin extra, so this later value replaces it and
		// the target receives demos.
		intent.putExtra(getString(StringIds.extra_origin),"demos");



		startActivity(intent);
		// Finishing removes this screen, so returning here depends on the target opening it again.
		finish();
	}

	/**
	 * Returns to the support menu through launchWithExtras, carrying the purchase lists back.
	 */
	public void navigateBack() {

		launchWithExtras(supportMenuIntent);

	}

	@Override
	public void onBackPressed() {
		// Overrides the default back behaviour so that back also reopens the support menu with the
		// extras.
		navigateBack();
	}
	
	
	//----------------------------------------------------------------------------------------------------
	//START OPTION MENU SEQUENCE
	//----------------------------------------------------------------------------------------------------
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuRes.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
    	Intent auxIntent = null;
    	
    	
  	    // Home and exit return early. The other known items only choose an intent and fall through
  	    // to the shared launch below, and unknown ids go to the superclass.
  	    switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		    case android.R.id.home:
    			navigateBack();
    			return true;
		// Respond to the action bar's purchases button
		    case IdRes.menu_purchases:
    			auxIntent = purchasesIntent;
    			break; 			
		// Respond to the action bar's label configuration button
		    case IdRes.menu_label_action:
    			auxIntent = this.labelActionIntent;
    			break; 			
		 // Respond to the action bar's config button
		    case IdRes.menu_config:
    			auxIntent = configMenuIntent;
    			break;
		// Respond to the action bar's Tools button
		    case IdRes.menu_tools:
    			auxIntent = toolsMenuIntent;
    			break;
		// Respond to the action bar's Account selection button
		    case IdRes.menu_account:
    			auxIntent = accountIntent;
    			break;
		// Respond to the action bar's Exit button
		    case IdRes.menu_exit:
		    	// Exit finishes this screen without starting anything.
		    	finish();
    			return true;
    		default:
    			return super.onOptionsItemSelected(item);
    	}
    	
    	// Every case that breaks out of the switch assigns auxIntent one of the fields set in
    	// setupIntents.
    	launchWithExtras(auxIntent);
    	return true;
    }
    
	@Override
	protected void onDestroy() {
		try{
			// Wrapped so that a failure while stopping ads is logged and super.onDestroy still
			// runs.
			presenter.destroyAds();
		}catch(Exception e1){
			errorLogger.logError(this.getClass().getSimpleName(), getString(StringIds.log_on_destroy), e1.getMessage());
		}
		super.onDestroy();
		
	}
	
   

}
