/*
 * Shows a fixed list of video tutorials grouped under section headers and sends the user either to
 * a player screen or to other menus. onCreate builds the toolbar, reads the purchase lists from
 * the launching intent, creates the target intents, fills four parallel lists that feed one
 * IconTextAdapter, and wires list clicks. Every navigation goes through passExtra, which attaches
 * the current video id and title, the source tag "videotutorials" and the purchase lists, starts
 * the target and finishes this screen. Back and the home arrow both lead to the support menu
 * instead of simply closing.
 */
package talvorix.editors.shared.activities;

import app.ads.AdLauncher;
import app.listing.IconTextAdapter;
import app.logging.ErrorLogger;
import app.update.BitmapCache;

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
import android.widget.ListView;
import android.widget.TextView;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

import java.util.ArrayList;

public class ActivityVideotutorials extends androidx.appcompat.app.AppCompatActivity	{
	//app features handler
	private AdLauncher adLauncher;
	/**
	 * Created first in onCreate so that onDestroy can log a failure to release ads.
	 */
	private ErrorLogger errorLogger;
	
	//utilities
	private Intent playerIntent;
	private Intent supportIntent;
	private Intent selectorLabelIntent;
	private Intent toolsIntent;
	private Intent configIntent;
	private Intent accountIntent;
	private Intent purchaseIntent;
	
	/**
	 * Set only by a list tap just before the player is launched; when a menu item navigates
	 * instead, this and videoTitle are still null and go out as null extras.
	 */
	private String videoId; //youtube video id
	private String videoTitle;
	
	/**
	 * Assigned in setupToolbar with the default logo; loadLogo may later replace its image, so
	 * setupToolbar has to run first.
	 */
	private ImageView logoImage;
	
	//android list items
	private ArrayList<String> titles = new ArrayList<String>();
	/**
	 * Together with titles above, icons and isTitle, these are parallel lists read by index: entry
	 * i of each describes list row i, so all four must keep the same length (25) and order.
	 */
	private ArrayList<String> subtitles = new ArrayList<String>();
	private ArrayList<Integer> icons = new ArrayList<Integer>();
	private ArrayList<Boolean> isTitle = new ArrayList<Boolean>();
	private ListView tutorialList;

	/**
	 * Purchase lists received from the launching intent and forwarded as they are by passExtra;
	 * either may be null if the sender did not include it.
	 */
	private ArrayList<String> purchasesInapp;
	private ArrayList<String> purchasesSubs;

	/**
	 * Each handled menu id maps to one prepared intent that passExtra launches, after which this
	 * screen finishes; exit only finishes, the up/home arrow opens the support menu, and unknown
	 * ids go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		Intent currentIntent;
		
		if (item.getItemId() == IdRes.action_purchase) {
			currentIntent = purchaseIntent;
			passExtra(currentIntent);
			return true;
		}

		if (item.getItemId() == IdRes.action_selector_code) {
			currentIntent = selectorLabelIntent;
			passExtra(currentIntent);
			return true;
		}

		if (item.getItemId() == IdRes.action_tools) {
			currentIntent = toolsIntent;
			passExtra(currentIntent);
			return true;
		}

		if (item.getItemId() == IdRes.action_config) {
			currentIntent = configIntent;
			passExtra(currentIntent);
			return true;
		}

		if (item.getItemId() == IdRes.action_account) {
			currentIntent = accountIntent;
			passExtra(currentIntent);
			return true;
		}
		
		if (item.getItemId() == IdRes.action_exit) {
			finish();
			return true;
		}
		
		if (item.getItemId() == android.R.id.home) {
			openSupportMenu();
			return true;
		}

		return super.onOptionsItemSelected(item);
		
	}	


	public void openSupportMenu() {
		passExtra(supportIntent);
	}
	

	/**
	 * Back goes to the support menu rather than the previous screen, and because passExtra
	 * finishes this activity, it does not stay on the stack.
	 */
	@Override
	public void onBackPressed() {
		openSupportMenu();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_videotutorials);
		
		// Order matters: the logger exists before anything can fail, setupToolbar assigns
		// logoImage used by loadLogo, readPurchaseExtras fills the lists passExtra forwards, and
		// setupIntents creates tutorialList through populateLists, which setupItemClicks needs.
		errorLogger = new ErrorLogger(getApplicationContext());
		setupToolbar();
		readPurchaseExtras();
		setupIntents();
		setupItemClicks();
		loadLogo();		
		
		adLauncher = new AdLauncher(this, getApplicationContext());
		adLauncher.startAds();		
	  
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MenuRes.options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	
	/**
	 * Puts the shared extras on the given intent, launches it, then finishes this activity, so
	 * every navigation replaces this screen. The player screen reads passingVideo, passingTitle,
	 * the source extra and both purchase lists; the source value "videotutorials" is what lets it
	 * send the user back here.
	 */
	private void passExtra(Intent intent) {
		
		intent.putExtra("readAndPrint", true);
		intent.putExtra(getString(StringIds.source_extra), "videotutorials");
		
		intent.putExtra("passingVideo", videoId);
		intent.putExtra("passingTitle", videoTitle);
		
		intent.putExtra("passPurchasesInapp", purchasesInapp);
		intent.putExtra("passPurchasesSubs", purchasesSubs);
		
		startActivity(intent);
		finish();
	}



	
	@Override
	protected void onDestroy() {
		// A failure while releasing ads is logged rather than thrown, so super.onDestroy still
		// runs.
		try	{
			adLauncher.destroyAds();
		}
		
		catch (Exception e)	{
		
			errorLogger.logError(getClass().getSimpleName(), 
							getString(StringIds.on_destroy_method), e.getMessage());
		}
		super.onDestroy();
	}
	
	
	private void setupToolbar()	{
		androidx.appcompat.app.ActionBar helper;
		TextView appTitle;

		// The action bar can be absent, so each use of it is null-guarded; when present, it
		// carries the custom layout that holds the title and logo views looked up below.
		helper = getSupportActionBar(); if (helper != null) {
			helper.setDisplayHomeAsUpEnabled(true);
			helper.setDisplayShowCustomEnabled(true);
			helper.setDisplayShowTitleEnabled(false);
		}

		//custom layout
		LayoutInflater inflator = 
			(LayoutInflater) getSystemService
									(Context.LAYOUT_INFLATER_SERVICE);

		View cl = null;

		if (inflator != null) {
			cl = inflator.inflate(LayoutIds.custom_action_bar,
					null);
		}

		if (helper != null) {
			helper.setCustomView(cl);
		}
		
		//toolbar title
		appTitle = (TextView) findViewById(IdRes.action_bar_title);
		appTitle.setText(getString(StringIds.toolbar_title));
		
		//logo image
		logoImage = (ImageView) findViewById(IdRes.action_bar_logo);		
		logoImage.setImageResource(new navigation.IntentFactory(getApplicationContext()).getLogoResource());
		
		//set custom bg & icons & stuff like that
		if (helper != null) {
			helper.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.action_bar_color)));
		}
		
		Drawable drawable = getResources().getDrawable
							(Drawables.ic_home);

		// MULTIPLY scales each colour channel of the home icon by the tint, so white areas take
		// the tint colour and transparent areas stay transparent.
		drawable.setColorFilter(getResources().getColor(ColorRes.home_icon_tint), PorterDuff.Mode.MULTIPLY);
		
		if (helper != null) {
			helper.setHomeAsUpIndicator(drawable);
		}
	}
	

	/**
	 * Creates the references to app objects that we're going to trigger,
	 * explicitly 
	 * 
	 */
	private void setupIntents()	{
		
		supportIntent = new Intent(this, ActivitySupportMenu.class);
		selectorLabelIntent = new Intent(this, ActivitySelectorOptions.class);
		purchaseIntent = new navigation.IntentFactory(getApplicationContext()).getPurchaseIntent();
		toolsIntent = new Intent(this, ActivityToolsMenu.class);
		configIntent = new Intent(this, ActivityConfigMenu.class);
		selectorLabelIntent = new Intent(this, ActivitySelectorLabelAction.class);
		accountIntent = new navigation.IntentFactory(getApplicationContext()).getAccountIntent();
		playerIntent = new Intent(this, ActivityYoutubePlayer.class); //youtube player
		
		// populateLists runs here, so the list and its adapter exist before setupItemClicks
		// attaches the click listener.
		populateLists();
	}
	
	
	/**
	 * Builds 25 rows: indices 0, 6, 15, 19 and 22 are section headers (empty title, section name
	 * as subtitle, ic_section icon, isTitle true), and every other index is a tutorial with a
	 * title and an empty subtitle. Each tutorial title's string number equals its row index, e.g.
	 * row 7 uses tutorial_title_7, which the click handler relies on.
	 */
	private void populateLists()	{
		
		//titles
		titles.clear();
		titles.add("");
		titles.add(getString(StringIds.tutorial_title_1));
		titles.add(getString(StringIds.tutorial_title_2));
		titles.add(getString(StringIds.tutorial_title_3));
		titles.add(getString(StringIds.tutorial_title_4));
		titles.add(getString(StringIds.tutorial_title_5));
		titles.add("");
		titles.add(getString(StringIds.tutorial_title_7));
		titles.add(getString(StringIds.tutorial_title_8));
		titles.add(getString(StringIds.tutorial_title_9));
		titles.add(getString(StringIds.tutorial_title_10));
		titles.add(getString(StringIds.tutorial_title_11));
		titles.add(getString(StringIds.tutorial_title_12));
		titles.add(getString(StringIds.tutorial_title_13));
		titles.add(getString(StringIds.tutorial_title_14));
		titles.add("");
		titles.add(getString(StringIds.tutorial_title_16));
		titles.add(getString(StringIds.tutorial_title_17));
		titles.add(getString(StringIds.tutorial_title_18));
		titles.add("");
		titles.add(getString(StringIds.tutorial_title_20));
		titles.add(getString(StringIds.tutorial_title_21));
		titles.add("");
		titles.add(getString(StringIds.tutorial_title_23));
		titles.add(getString(StringIds.tutorial_title_24));
		
		//subtitles
		subtitles.clear();
		subtitles.add(getString(StringIds.tutorial_section_1));
		subtitles.add("");
		subtitles.add("");
		subtitles.add("");
		subtitles.add("");
		subtitles.add("");
		subtitles.add(getString(StringIds.tutorial_section_2));
		subtitles.add("");	
		subtitles.add("");	
		subtitles.add("");
		subtitles.add("");
		subtitles.add("");	
		subtitles.add("");
		subtitles.add("");
		subtitles.add("");	
		subtitles.add(getString(StringIds.tutorial_section_3));
		subtitles.add("");
		subtitles.add("");
		subtitles.add("");
		subtitles.add(getString(StringIds.tutorial_section_4));
		subtitles.add("");
		subtitles.add("");
		subtitles.add(getString(StringIds.tutorial_section_5));
		subtitles.add("");
		subtitles.add("");		
		
		//icons
		icons.clear();
		icons.add(Drawables.ic_section);
		icons.add(Drawables.ic_tutorial_item);
		icons.add(Drawables.ic_tutorial_item);
		icons.add(Drawables.ic_tutorial_item);
		icons.add(Drawables.ic_tutorial_item);
		icons.add(Drawables.ic_tutorial_item);
		icons.add(Drawables.ic_section);
		icons.add(Drawables.ic_tutorial_item);
		icons.add(Drawables.ic_tutorial_item);
		icons.add(Drawables.ic_tutorial_item);
		icons.add(Drawables.ic_tutorial_item);
		icons.add(Drawables.ic_tutorial_item);
		icons.add(Drawables.ic_tutorial_item);
		icons.add(Drawables.ic_tutorial_item);
		icons.add(Drawables.ic_tutorial_item);
		icons.add(Drawables.ic_section);
		icons.add(Drawables.ic_tutorial_item);
		icons.add(Drawables.ic_tutorial_item);
		icons.add(Drawables.ic_tutorial_item);
		icons.add(Drawables.ic_section);
		icons.add(Drawables.ic_tutorial_item);
		icons.add(Drawables.ic_tutorial_item);
		icons.add(Drawables.ic_section);
		icons.add(Drawables.ic_tutorial_item);
		icons.add(Drawables.ic_tutorial_item);
		
		//flags
		isTitle.clear();
		isTitle.add(true);
		isTitle.add(false);
		isTitle.add(false);
		isTitle.add(false);
		isTitle.add(false);
		isTitle.add(false);
		isTitle.add(true);
		isTitle.add(false);
		isTitle.add(false);
		isTitle.add(false);
		isTitle.add(false);
		isTitle.add(false);
		isTitle.add(false);
		isTitle.add(false);
		isTitle.add(false);
		isTitle.add(true);
		isTitle.add(false);
		isTitle.add(false);
		isTitle.add(false);
		isTitle.add(true);
		isTitle.add(false);
		isTitle.add(false);
		isTitle.add(true);
		isTitle.add(false);
		isTitle.add(false);
		
		
		IconTextAdapter adapter = new IconTextAdapter
		(
				this, titles, subtitles, icons, isTitle
		);

		tutorialList = (ListView) findViewById(IdRes.tutorial_list);
		tutorialList.setAdapter(adapter);
	}

	
	/**
	 * Maps a row index to a video id and the matching title, then launches the player through
	 * passExtra. Header rows (0, 6, 15, 19, 22) match no branch, so tapping them does nothing. For
	 * example, tapping row 8 sets videoTitle from tutorial_title_8, and the player starts with the
	 * id paired in that branch.
	 */
	private void setupItemClicks()	{
		tutorialList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
				if (position == 1)	{
					videoId = "YEDDVxQBB1Q";
					videoTitle = getString(StringIds.tutorial_title_1);
					passExtra(playerIntent);
				}
				
				if (position == 2)	{
					videoId = "aQN5E-gRdu4";
					videoTitle = getString(StringIds.tutorial_title_2);
					passExtra(playerIntent);
				}
				
				if (position == 3)	{
					videoId = "6lpyMvEF-Fs";
					videoTitle = getString(StringIds.tutorial_title_3);
					passExtra(playerIntent);
				}
				
				if (position == 4)	{
					videoId = "n8KV_DXwFlE";
					videoTitle = getString(StringIds.tutorial_title_4);
					passExtra(playerIntent);
				}
				
				if (position == 5)	{
					videoId = "aB7FInqTGLA";
					videoTitle = getString(StringIds.tutorial_title_5);
					passExtra(playerIntent);
				}
				
				if (position == 7)	{
					videoId = "BPuY8gNO5LI";
					videoTitle = getString(StringIds.tutorial_title_7);
					passExtra(playerIntent);
				}
				
				if (position == 8)	{
					videoId = "R9x1JOXNflE";
					videoTitle = getString(StringIds.tutorial_title_8);
					passExtra(playerIntent);
				}
				
				if (position == 9)	{
					videoId = "tekW1V-ttd0";
					videoTitle = getString(StringIds.tutorial_title_9);
					passExtra(playerIntent);
				}
				
				if (position == 10)	{
					videoId = "d_EyAUIe900";
					videoTitle = getString(StringIds.tutorial_title_10);
					passExtra(playerIntent);
				}
				
				if (position == 11)	{
					videoId = "iRWDldc1orI";
					videoTitle = getString(StringIds.tutorial_title_11);
					passExtra(playerIntent);
				}

				if (position == 12)	{
					videoId = "whLoHAVsC7I";
					videoTitle = getString(StringIds.tutorial_title_12);
					passExtra(playerIntent);
				}
				
				if (position == 13)	{
					videoId = "nFc2yebjuMc";
					videoTitle = getString(StringIds.tutorial_title_13);
					passExtra(playerIntent);
				}
				
				if (position == 14)	{
					videoId = "j74nIYBfKIU";
					videoTitle = getString(StringIds.tutorial_title_14);
					passExtra(playerIntent);
				}
				
				if (position == 16)	{
					videoId = "N639kZjSggI";
					videoTitle = getString(StringIds.tutorial_title_16);
					passExtra(playerIntent);
				}
				
				if (position == 17)	{
					videoId = "zWyAzMpGiyA";
					videoTitle = getString(StringIds.tutorial_title_17);
					passExtra(playerIntent);
				}
				
				if (position == 18)	{
					videoId = "hl_1gC0eHhQ";
					videoTitle = getString(StringIds.tutorial_title_18);
					passExtra(playerIntent);
				}
				
				if (position == 20)	{
					videoId = "-s9PjdhHPqI";
					videoTitle = getString(StringIds.tutorial_title_20);
					passExtra(playerIntent);
				}
				
				if (position == 21)	{
					videoId = "KKHe0N76cyI";
					videoTitle = getString(StringIds.tutorial_title_21);
					passExtra(playerIntent);
				}
				
				if (position == 23)	{
					videoId = "Cn-2wXuevdw";
					videoTitle = getString(StringIds.tutorial_title_23);
					passExtra(playerIntent);
				}
				
				if (position == 24)	{
					videoId = "MoOV3kzGszk";
					videoTitle = getString(StringIds.tutorial_title_24);
					passExtra(playerIntent);
				}
			}
		});
	}

	
	/**
	 * Swaps the default toolbar logo for a cached bitmap when checkStatus returns true and a
	 * secondary file exists; a null bitmap keeps the default. If checkStatus is true but there is
	 * no secondary file, resetSecondary is called. A failure while loading the bitmap is only
	 * printed, while any other failure is logged.
	 */
	private void loadLogo()	{
		
		try	{
			BitmapCache 			storage = new
													BitmapCache(getApplicationContext());
			
			if (storage.checkStatus())	{
				
				if (storage.hasSecondaryFile())	{
					
					try	{
						Bitmap bitmap = storage.loadSecondaryBitmap();
						if (bitmap != null)
							logoImage.setImageBitmap(bitmap);
					}
					
					catch (Exception e)	{
						e.printStackTrace();
					}
				}
				
				else	{
					storage.resetSecondary();
				}
			}
		}
		
		catch (Exception e)	{
			ErrorLogger logger = new ErrorLogger(getApplicationContext());
			// The anonymous class's enclosing method is this one, so the logged method name is
			// "loadLogo" without hard-coding it.
			logger.logError(getClass().getSimpleName(), new Object(){}.getClass().
												getEnclosingMethod().getName(), e.getMessage());
			e.printStackTrace();
		}
	}

	
	/**
	 * The unchecked casts expect ArrayList<String> values; a missing extra yields null, which
	 * passExtra forwards as is.
	 */
	private void readPurchaseExtras()	{
		purchasesInapp = (ArrayList<String>) getIntent().
													getSerializableExtra("passPurchasesInapp");
		purchasesSubs = (ArrayList<String>) getIntent().
													getSerializableExtra("passPurchasesSubs");
	}
	
}
