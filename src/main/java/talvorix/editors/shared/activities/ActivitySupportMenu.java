/*
 * Shows the support menu as a list of five entries, each under its own header row, and routes each
 * tap to its screen; the setup entry opens a dialog of shortcuts instead. onCreate reads the
 * purchase lists handed in, builds the toolbar, prepares every target intent and the list, wires
 * the row clicks, swaps in a cached logo and starts ads. All navigation goes through
 * launchWithExtras, which forwards the purchase lists and finishes this screen. Back and Up lead
 * to the purchase screen supplied by IntentFactory. Row taps record an analytics event before
 * acting.
 */
package talvorix.editors.shared.activities;

import app.ads.AdLauncher;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.logging.AnalyticsTracker;
import app.logging.ErrorLogger;
import app.listing.IconTextAdapter;
import app.update.BitmapCache;

import navigation.IntentFactory;

import java.util.ArrayList;

import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;
import res.StyleRes;
import res.ColorRes;
import res.Drawables;

public class ActivitySupportMenu extends androidx.appcompat.app.AppCompatActivity {

	/**
	 * Intents for list rows and dialog buttons, all created in setupIntents before any click can
	 * use them.
	 */
	private Intent supportIntent;
	private Intent accSelIntent;
	private Intent propertiesIntent;
	private Intent documentIntent;
	private Intent videoTutorialsIntent;
	private Intent demosIntent;
	private Intent printLabelsIntent;
	private Intent improvementIntent;
	
	/**
	 * Parallel lists: row n reads element n of each, so all four must stay at ten entries in the
	 * same order.
	 */
	private ArrayList<String> titles = new ArrayList<String>();
	private ArrayList<String> subtitles = new ArrayList<String>();
	private ArrayList<Integer> iconIds = new ArrayList<Integer>();
	private ArrayList<Boolean> flags = new ArrayList<Boolean>();
	private ListView listView;
	
	/**
	 * labelActionIntent opens ActivityConfigMenu, configMenuIntentMain opens
	 * ActivitySelectorLabelAction, and configMenuIntent holds the account intent; see setupIntents
	 * and onOptionsItemSelected.
	 */
	private Intent purchasesIntent, toolsMenuIntent, subscriptionsIntent, labelActionIntent;
	private Intent configMenuIntent;
	private Intent configMenuIntentMain;
	private ErrorLogger errorLogger;
	private ImageView logoImage;
	/**
	 * Received in readExtras and forwarded unchanged by launchWithExtras to every screen this one
	 * opens.
	 */
	private ArrayList<String> purchasesInapp;
	private ArrayList<String> purchasesSubs;
	private AdLauncher presenter;
	
	//----------------------------------------------------------------------------------------------------
	//START ON CREATE SEQUENCE
	//----------------------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.errorLogger = new ErrorLogger(getApplicationContext());
		setContentView(LayoutIds.activity_list);
		// readExtras runs before anything can navigate, so the purchase lists are ready to
		// forward.
		readExtras();
		setupToolbar();
		// setupIntents fills the list and sets listView, which setupItemClick needs next.
		// setupToolbar must precede loadLogo, which draws into logoImage.
		setupIntents();
		setupItemClick();
		loadLogo();
		presenter = new AdLauncher(this, getApplicationContext());
		presenter.startAds();

	}
	
	/**
	 * Suppresses the lint warning for inflating the bar layout with a null root, as done below.
	 */
	@SuppressLint("InflateParams")
	private void setupToolbar(){

		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		if(actionBar!=null){
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		}

		// ActionBar with a custom view
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		@SuppressLint("InflateParams")
		View customActionBarView = mInflater.inflate(LayoutIds.action_bar_custom, null);
		if(actionBar!=null) {
			actionBar.setCustomView(customActionBarView);
		}

		((TextView) findViewById (IdRes.action_bar_title)).setText(getString(StringIds.support_menu_title));
		// Looked up after the custom bar view is attached. loadLogo may later replace this default
		// image.
		logoImage = (ImageView) findViewById(IdRes.action_bar_logo);
        int defLogoId= new IntentFactory(getApplicationContext()).getLogoResource();
        logoImage.setImageResource(defLogoId);

		if(actionBar!=null){
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.action_bar_background)));
		}

		Drawable upArrow = getResources().getDrawable(Drawables.ic_up_arrow);
		// MULTIPLY tints the arrow by multiplying each channel by the icon colour, so white parts
		// take that colour.
		upArrow.setColorFilter(getResources().getColor(ColorRes.action_bar_icon), PorterDuff.Mode.MULTIPLY);

		if(actionBar!=null){
			actionBar.setHomeAsUpIndicator(upArrow);
		}
	}
	
	private void setupIntents(){
		
		// This intent also serves as the back target in navigateBack and as the target of the
		// purchases menu item.
		purchasesIntent = new IntentFactory(getApplicationContext()).getPurchaseIntent();

		supportIntent = new Intent(this,ActivitySupport.class);

		toolsMenuIntent = new Intent(this,ActivityToolsMenu.class);

		// Opens ActivityConfigMenu and is used by the menu_config item.
		labelActionIntent = new Intent(this, ActivityConfigMenu.class);

		// Opens ActivitySelectorLabelAction and is used by the menu_label_action item.
		configMenuIntentMain = new Intent(this, ActivitySelectorLabelAction.class);

		// Account intent from IntentFactory, used by the menu_account item.
		configMenuIntent = new IntentFactory(getApplicationContext()).getAccountIntent();

		videoTutorialsIntent = new Intent(this,ActivityVideotutorials.class);

		demosIntent = new Intent(this,ActivitySupportDemos.class);
		
		improvementIntent = new Intent(this,ActivityInformImprovement.class);

		accSelIntent = new Intent(this,ActivityAccSel.class);

		documentIntent = new Intent(this,LabelsActivityDocumentProperties.class);

		printLabelsIntent = new Intent(this,ActivityPrintLabels.class);

		subscriptionsIntent = new Intent(this,ActivityStoreSubscriptions.class);

		propertiesIntent = new Intent(this,ActivityPropertiesPrinter.class);

		// The list is filled after the intents, so every row target exists once the clicks are
		// wired.
		populateLists();

		AnalyticsTracker logger = new AnalyticsTracker(getApplicationContext());
		logger.trackEvent(null, this.getLocalClassName(), getString(StringIds.event_screen_open), null, null, false);
	}

	private void populateLists() {
		
		//Titles
		String blank = getString(StringIds.list_header);

		// Even positions are header rows: the title is the list_header string, the subtitle holds
		// the section name, the icon is ic_header and the flag is true. Odd positions are the
		// tappable entries.
		titles.clear();
		titles.add(blank);
		titles.add (getString(StringIds.support_setup));
		titles.add(blank);
		titles.add (getString(StringIds.support_videos));
		titles.add(blank);
		titles.add (getString(StringIds.support_contact));
		titles.add(blank);
		titles.add (getString(StringIds.support_demos));
		titles.add(blank);
		titles.add (getString(StringIds.support_improvement));

		//Subtitles
		subtitles.clear();
		// Each header row's subtitle repeats the section name, and each entry row gets its summary
		// text.
		subtitles.add (getString(StringIds.support_setup));
		subtitles.add (getString(StringIds.support_setup_summary));
		subtitles.add (getString(StringIds.support_videos));
		subtitles.add (getString(StringIds.support_videos_summary));
		subtitles.add (getString(StringIds.support_contact));
		subtitles.add (getString(StringIds.support_contact_summary));
		subtitles.add (getString(StringIds.support_demos));
		subtitles.add (getString(StringIds.support_demos_summary));
		subtitles.add (getString(StringIds.support_improvement));
		subtitles.add (getString(StringIds.support_improvement_summary));

		//Icons
		iconIds.clear();
		iconIds.add(Drawables.ic_header);
		iconIds.add(Drawables.ic_settings);
		iconIds.add(Drawables.ic_header);
		iconIds.add(Drawables.ic_video);
		iconIds.add(Drawables.ic_header);
		iconIds.add(Drawables.ic_contact);
		iconIds.add(Drawables.ic_header);
		iconIds.add(Drawables.ic_video);
		iconIds.add(Drawables.ic_header);
		iconIds.add(Drawables.ic_improvement);
		
		//Flags
		flags.clear();
		// true marks the header rows at even indices, matching the ic_header icons.
		flags.add(true);
		flags.add(false);
		flags.add(true);
		flags.add(false);
		flags.add(true);
		flags.add(false);
		flags.add(true);
		flags.add(false);
		flags.add(true);
		flags.add(false);
		
		//Custom array adapter
		IconTextAdapter selectorAdapter = new IconTextAdapter( this, this.titles, this.subtitles, this.iconIds, this.flags);

		//Setting listView
		this.listView = (ListView) findViewById(IdRes.list_view);
		this.listView.setAdapter(selectorAdapter);
	}
	
	private void setupItemClick() {
		
		this.listView.setOnItemClickListener (new AdapterView.OnItemClickListener(){

			// Only odd positions act; header rows at 0, 2, 4, 6 and 8 match no branch and do
			// nothing. For example, tapping position 7 logs the demos event and opens
			// ActivitySupportDemos, finishing this screen. Position 1 opens the dialog instead and
			// leaves this screen open.
			public void onItemClick (AdapterView<?> parentClass, View view, int position, long id) {
				
				if (position == 1){
					AnalyticsTracker logger = new AnalyticsTracker(getApplicationContext());
					logger.trackEvent(null, ActivitySupportMenu.this.getLocalClassName(), getString(StringIds.event_setup_clicked), null, null, false);
					showSelectorDialog();
				}
				
				if (position == 3){
					AnalyticsTracker logger = new AnalyticsTracker(getApplicationContext());
					logger.trackEvent(null, ActivitySupportMenu.this.getLocalClassName(), getString(StringIds.event_videos_clicked), null, null, false);
					launchWithExtras(videoTutorialsIntent);
				}

				if (position == 5){
					AnalyticsTracker logger = new AnalyticsTracker(getApplicationContext());
					logger.trackEvent(null, ActivitySupportMenu.this.getLocalClassName(), getString(StringIds.event_contact_clicked), null, null, false);
					launchWithExtras(supportIntent);
				}
				
				if (position == 7){
					AnalyticsTracker logger = new AnalyticsTracker(getApplicationContext());
					logger.trackEvent(null, ActivitySupportMenu.this.getLocalClassName(), getString(StringIds.event_demos_clicked), null, null, false);
					launchWithExtras(demosIntent);
				}
				
				if (position == 9){
					AnalyticsTracker logger = new AnalyticsTracker(getApplicationContext());
					logger.trackEvent(null, ActivitySupportMenu.this.getLocalClassName(), getString(StringIds.event_improvement_clicked), null, null, false);
					launchWithExtras(improvementIntent);
				}
			}
		});
	}
	
	//Dialog with shortcuts to the account, printer, document, printing and subscription screens
	private void showSelectorDialog() {
		
		// Full-screen dialog in dialog_theme. Swipe to dismiss is requested before setContentView,
		// since window features must be requested before content is set.
		final Dialog printerSelectorDialog = new Dialog(ActivitySupportMenu.this, StyleRes.dialog_theme);
		printerSelectorDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		printerSelectorDialog.requestWindowFeature(Window.FEATURE_SWIPE_TO_DISMISS);
		printerSelectorDialog.setContentView(LayoutIds.dialog_support_options);
		
		// Six buttons from the dialog layout: the first five open screens and the last only
		// closes.
		Button bpu1 = (Button) printerSelectorDialog.findViewById(IdRes.button_account);
		Button bpu2 = (Button) printerSelectorDialog.findViewById(IdRes.button_printer_properties);
		Button bpu3 = (Button) printerSelectorDialog.findViewById(IdRes.button_document_properties);
		Button bpu4 = (Button) printerSelectorDialog.findViewById(IdRes.button_print_labels);
		Button bpu5 = (Button) printerSelectorDialog.findViewById(IdRes.button_subscriptions);
		Button bpu6 = (Button) printerSelectorDialog.findViewById(IdRes.button_close);
		
		bpu1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each shortcut dismisses the dialog first, so it is closed before
				// launchWithExtras finishes this activity.
				printerSelectorDialog.dismiss();
				launchWithExtras(accSelIntent);
			}
		});
		
		bpu2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				printerSelectorDialog.dismiss();
				launchWithExtras(propertiesIntent);
			}
		});
		
		bpu3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				printerSelectorDialog.dismiss();
				launchWithExtras(documentIntent);
			}
		});
		
		bpu4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				printerSelectorDialog.dismiss();
				launchWithExtras(printLabelsIntent);
			}
		});
		
		// Shown before the last two listeners are set. They are still attached within this same
		// call, before any tap on the dialog is handled.
		printerSelectorDialog.show();
		
		bpu5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				printerSelectorDialog.dismiss();
				launchWithExtras(subscriptionsIntent);
			}
		});
		
		bpu6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Close only dismisses the dialog, and this screen stays open.
				printerSelectorDialog.dismiss();
			}
		});
	}

	/**
	 * Replaces the default logo with a cached secondary bitmap when the cache reports ready status
	 * and a secondary file exists; otherwise, with ready status, it resets the secondary entry. A
	 * bitmap load failure only prints a trace, while other failures are logged.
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
			// The anonymous Object's enclosing method resolves to loadLogo, naming this method in
			// the log entry.
			new ErrorLogger(getApplicationContext()).logError(this.getClass().getSimpleName(), new Object() {
			}.getClass().getEnclosingMethod().getName(), e.getMessage());
			e.printStackTrace();
		}

	}

	private void readExtras() {

		Intent receivedIntent = getIntent();

		// These are unchecked casts, so the caller must store ArrayList<String> under these keys.
		// A missing key yields null, which is forwarded unchanged.
		purchasesInapp = (ArrayList<String>) receivedIntent.getSerializableExtra("passPurchasesInapp");
		purchasesSubs = (ArrayList<String>) receivedIntent.getSerializableExtra("passPurchasesSubs");

	}

	/**
	 * Adds only the purchase lists, then starts the target and finishes this screen; unlike the
	 * demos screen, it sends no other extras.
	 */
	private void launchWithExtras(Intent intent) {
		
		intent.putExtra("passPurchasesInapp",purchasesInapp);
		intent.putExtra("passPurchasesSubs",purchasesSubs);

		startActivity(intent);
		finish();
	}

	/**
	 * Back and Up lead to the purchase screen from IntentFactory, carrying the purchase lists.
	 */
	public void navigateBack() {

		launchWithExtras(purchasesIntent);

	}

	@Override
	public void onBackPressed() {
		// Routes back through navigateBack, so the purchase screen opens instead of the default
		// close.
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

    	
    	
  	    // Home and exit return early, and unknown ids go to the superclass. The other items pick
  	    // an intent and fall through to the shared launch.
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
				auxIntent = this.configMenuIntentMain;
    			break;
    		// Respond to the action bar's config button
		    case IdRes.menu_config:
				auxIntent = labelActionIntent;
    			break;
    		// Respond to the action bar's Tools button
		    case IdRes.menu_tools:
				auxIntent = toolsMenuIntent;
    			break;
    		// Respond to the action bar's Account selection button
		    case IdRes.menu_account:
				auxIntent = configMenuIntent;
    			break;
    	 	// Respond to the action bar's Exit button
		    case IdRes.menu_exit:
				// Exit finishes this screen without opening another.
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
