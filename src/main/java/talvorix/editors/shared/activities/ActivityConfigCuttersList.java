/*
 * Shows up to sixteen saved cutters as buttons and routes each button, menu item and back action
 * to another screen. onCreate reads the purchase lists from the incoming intent, styles the action
 * bar, builds the target intents and labels the buttons from CutterDatabase, binds the listeners,
 * swaps in a cached logo and starts the ads. Every navigation path goes through launchCutter,
 * which attaches the cutter number, an origin tag and both purchase lists, then finishes this
 * activity. The shared cutterNumber field is set by a button click just before launchCutter reads
 * it.
 */
package talvorix.editors.shared.activities;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import navigation.IntentFactory;
import app.logging.ErrorLogger;
import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;
import app.store.CutterDatabase;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import app.update.BitmapCache;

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

public class ActivityConfigCuttersList extends AppCompatActivity {

	/**
	 * Holds the clicked button's number as a bare string such as "7"; stays null when navigation
	 * comes from the menu or back action.
	 */
	private String cutterNumber;
	private AdLauncher adLauncher;
	private ErrorLogger errorLogger;
	private ImageView logoView;
	private Button cutterButton1, cutterButton2, cutterButton3, cutterButton4,
			cutterButton5, cutterButton6, cutterButton7, cutterButton8, cutterButton9,
			cutterButton10, cutterButton11, cutterButton12, cutterButton13,
			cutterButton14, cutterButton15, cutterButton16;

	private Intent providerIntent, propertiesIntent, peripheralsIntent, configMenuIntent,
			labelActionIntent, toolsMenuIntent, subscriptionsIntent;

	/**
	 * Purchase lists received from the starting intent and forwarded unchanged to whichever
	 * activity is launched next; either can be null if the extra was absent.
	 */
	private ArrayList<String> purchasesInapp, purchasesSubs;

	/* LAUNCHES THE CUTTER WITH THE SELECTED INTENT */
	private void launchCutter(Intent intent) {

		// PASS THIS CUTTER NUMBER TO THE PROPERTIES ACTIVITY
		if (this.cutterNumber != null) this.cutterNumber = "Cutter" + this.cutterNumber;
		// For button 3 the extra becomes "Cutter3"; on menu or back paths cutterNumber is still
		// null, so null is put as the extra.
		intent.putExtra("passingCutterNumber", this.cutterNumber);

		// PASS ORIGIN TO PROPERTIES ACTIVITY
		intent.putExtra("passingOrigin", "normalSelection");

		// PASS PURCHASES TO PROPERTIES ACTIVITY
		intent.putExtra("passPurchasesInapp", this.purchasesInapp);
		// The intents are long-lived fields built in populateButtons, so these extras are written
		// onto the same Intent object each time it is reused.
		intent.putExtra("passPurchasesSubs", this.purchasesSubs);

		// START SELECTED ACTIVITY
		this.startActivity(intent);
		// Finishing here means this list is not left on the back stack; returning requires the
		// target to start it again.
		finish();
	}

	/* SETS THE ACTIONBAR */
	@SuppressLint("InflateParams")
	private void setupActionBar() {
		// Assumes the theme provides a support action bar; the calls below would throw on null.
		ActionBar actionBar = getSupportActionBar();

		// SETS THE VISIBILITY OF THE ACTION BAR ITEMS
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		// FORMATS THE BACKGROUND
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because the action bar, not a layout root, becomes its
		// container in setCustomView.
		View v = inflater.inflate(LayoutIds.actionbar, null);
		actionBar.setCustomView(v);

		// SETS THE ACTIONBAR TEXT
		TextView textView = (TextView) findViewById(IdRes.actionbar_title);
		// The title and logo views are found through the activity only because the custom view was
		// attached to the action bar on the line above.
		textView.setText(getString(StringIds.cutters_list_title));
		logoView = (ImageView) findViewById(IdRes.actionbar_logo);
		// This resource logo is the default; loadLogo may later replace it with a cached bitmap,
		// so logoView must be assigned here first.
		int logo = new IntentFactory(getApplicationContext()).getLogoResource();
		logoView.setImageResource(logo);

		// CHANGES THE ACTIONBAR COLORS
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				ColorRes.actionbar_background)));
		Drawable upArrow = getResources().getDrawable(Drawables.up_arrow);
		// MULTIPLY tints the arrow's pixels by the icon colour, keeping its transparency.
		upArrow.setColorFilter(getResources().getColor(ColorRes.actionbar_icon),
				PorterDuff.Mode.MULTIPLY);
		actionBar.setHomeAsUpIndicator(upArrow);
	}

	/* SETS THE BUTTON TEXT WHEN CUTTER IS ALREADY CREATED */
	private void populateButtons() {
		ArrayList<String> purchasesInapp = new ArrayList<>();
		ArrayList<String> purchasesSubs = new ArrayList<>();

		// PREPARE INTENTS
		this.peripheralsIntent = new Intent(this, ActivityConfigPeripherals.class);
		this.propertiesIntent = new Intent(this, ActivityPropertiesCutter.class);
		// Home and store destinations come from IntentFactory rather than fixed classes, unlike
		// the other targets.
		this.providerIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
		this.toolsMenuIntent = new Intent(this, ActivityToolsMenu.class);
		this.configMenuIntent = new Intent(this, ActivityConfigMenu.class);
		this.labelActionIntent = new Intent(this, ActivitySelectorLabelAction.class);
		this.subscriptionsIntent = new IntentFactory(getApplicationContext()).getStoreIntent();

		// GETS THE BUTTONS
		this.cutterButton1 = (Button) findViewById(IdRes.button_cutter_1);
		this.cutterButton2 = (Button) findViewById(IdRes.button_cutter_2);
		this.cutterButton3 = (Button) findViewById(IdRes.button_cutter_3);
		this.cutterButton4 = (Button) findViewById(IdRes.button_cutter_4);
		this.cutterButton5 = (Button) findViewById(IdRes.button_cutter_5);
		this.cutterButton6 = (Button) findViewById(IdRes.button_cutter_6);
		this.cutterButton7 = (Button) findViewById(IdRes.button_cutter_7);
		this.cutterButton8 = (Button) findViewById(IdRes.button_cutter_8);
		this.cutterButton9 = (Button) findViewById(IdRes.button_cutter_9);

		this.cutterButton10 = (Button) findViewById(IdRes.button_cutter_10);
		this.cutterButton11 = (Button) findViewById(IdRes.button_cutter_11);
		this.cutterButton12 = (Button) findViewById(IdRes.button_cutter_12);
		this.cutterButton13 = (Button) findViewById(IdRes.button_cutter_13);
		this.cutterButton14 = (Button) findViewById(IdRes.button_cutter_14);
		this.cutterButton15 = (Button) findViewById(IdRes.button_cutter_15);
		this.cutterButton16 = (Button) findViewById(IdRes.button_cutter_16);

		// GETS CUTTER LIST
		CutterDatabase cutterDatabase = new CutterDatabase(getApplicationContext());
		// Names are positional: index i of this list maps to button i+1.
		ArrayList<String> cutterList = cutterDatabase.getCutterNames();
		// The database is closed right after reading, as only the name list is needed.
		cutterDatabase.close();

		// With no saved cutters every button keeps the text from its layout.
		if (cutterList.size() < 1) {
			return;
		}

		for (int i = 0; i < cutterList.size(); i++) {
			// A "-" entry marks an empty slot, so that button keeps its layout text.
			if (cutterList.get(i).equals("-"))
				continue;

			// Example: names ["Alpha","-","Gamma"] label button 1 "Alpha", leave button 2
			// unchanged and label button 3 "Gamma"; entries past index 15 match no branch and are
			// ignored.
			if (i == 0)
				this.cutterButton1.setText(cutterList.get(i));
			if (i == 1)
				this.cutterButton2.setText(cutterList.get(i));
			if (i == 2)
				this.cutterButton3.setText(cutterList.get(i));
			if (i == 3)
				this.cutterButton4.setText(cutterList.get(i));
			if (i == 4)
				this.cutterButton5.setText(cutterList.get(i));
			if (i == 5)
				this.cutterButton6.setText(cutterList.get(i));
			if (i == 6)
				this.cutterButton7.setText(cutterList.get(i));
			if (i == 7)
				this.cutterButton8.setText(cutterList.get(i));
			if (i == 8)
				this.cutterButton9.setText(cutterList.get(i));

			if (i == 9)
				this.cutterButton10.setText(cutterList.get(i));
			if (i == 10)
				this.cutterButton11.setText(cutterList.get(i));
			if (i == 11)
				this.cutterButton12.setText(cutterList.get(i));
			if (i == 12)
				this.cutterButton13.setText(cutterList.get(i));
			if (i == 13)
				this.cutterButton14.setText(cutterList.get(i));
			if (i == 14)
				this.cutterButton15.setText(cutterList.get(i));
			if (i == 15)
				this.cutterButton16.setText(cutterList.get(i));
		}
	}

	/* BINDS THE CLICK LISTENERS */
	private void bindClickListeners() {
		// Each button sets only its own number and opens the properties screen; the "Cutter"
		// prefix is added in launchCutter.
		this.cutterButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cutterNumber = "1";
				launchCutter(propertiesIntent);
			}
		});

		this.cutterButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cutterNumber = "2";
				launchCutter(propertiesIntent);
			}
		});

		this.cutterButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cutterNumber = "3";
				launchCutter(propertiesIntent);
			}
		});

		this.cutterButton4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cutterNumber = "4";
				launchCutter(propertiesIntent);
			}
		});

		this.cutterButton5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cutterNumber = "5";
				launchCutter(propertiesIntent);
			}
		});

		this.cutterButton6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cutterNumber = "6";
				launchCutter(propertiesIntent);
			}
		});

		this.cutterButton7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cutterNumber = "7";
				launchCutter(propertiesIntent);
			}
		});

		this.cutterButton8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cutterNumber = "8";
				launchCutter(propertiesIntent);
			}
		});

		this.cutterButton9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cutterNumber = "9";
				launchCutter(propertiesIntent);
			}
		});

		this.cutterButton10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cutterNumber = "10";
				launchCutter(propertiesIntent);
			}
		});

		this.cutterButton11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cutterNumber = "11";
				launchCutter(propertiesIntent);
			}
		});

		this.cutterButton12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cutterNumber = "12";
				launchCutter(propertiesIntent);
			}
		});

		this.cutterButton13.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cutterNumber = "13";
				launchCutter(propertiesIntent);
			}
		});

		this.cutterButton14.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cutterNumber = "14";
				launchCutter(propertiesIntent);
			}
		});

		this.cutterButton15.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cutterNumber = "15";
				launchCutter(propertiesIntent);
			}
		});

		this.cutterButton16.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cutterNumber = "16";
				launchCutter(propertiesIntent);
			}
		});
	}

	/* LOADS THE SAVED LOGO BITMAP */
	private void loadLogo() {
		// Must run after setupActionBar, since it writes into logoView assigned there.
		try {
			BitmapCache bitmapCache = new BitmapCache(getApplicationContext());
			// When checkStatus is false nothing changes and the resource logo stays.
			if (bitmapCache.checkStatus()) {

				if (bitmapCache.hasSecondaryFile()) {
					try {
						Bitmap savedBitmap = bitmapCache.loadSecondaryBitmap();
						// A null bitmap leaves the resource logo in place rather than blanking the
						// view.
						if (savedBitmap != null) {
							this.logoView.setImageBitmap(savedBitmap);
						}
					} catch (Exception e) {
						// Load failures are only printed here, so the outer logger is not reached
						// for them.
						e.printStackTrace();
					} // try/catch
				}

				else {
					// CREATE THE CACHE
					bitmapCache.resetSecondary();

				}
			} // checkStatus
		} // try

		catch (Exception e) {
			// The anonymous object's enclosing method yields the name "loadLogo" for the log entry
			// without a hard-coded string.
			ErrorLogger errorLogger = new ErrorLogger(
					getApplicationContext());
			errorLogger.logError(this.getClass().getSimpleName(),
					new Object() {
					}.getClass().getEnclosingMethod().getName(),
					e.getMessage());
			e.printStackTrace();
		}

	} // loadLogo

	/* READS THE EXTRAS FROM THE INTENT */
	@SuppressWarnings("unchecked")
	private void readIntentExtras() {

		// Unchecked casts: the sender must have put these extras as serializable string lists,
		// otherwise iteration later fails with ClassCastException.
		this.purchasesInapp = (ArrayList<String>) getIntent()
				.getSerializableExtra("passPurchasesInapp");
		this.purchasesSubs = (ArrayList<String>) getIntent()
				.getSerializableExtra("passPurchasesSubs");
	}

	/**
	 * Back leads to the peripherals screen with the usual extras, and this activity finishes
	 * instead of popping the stack.
	 */
	public void goBack() {
		this.launchCutter(peripheralsIntent);
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour, so the system back press and the action bar up
		// arrow behave alike.
		this.goBack();
	}

	/* ON CREATE ACTIVITY */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.errorLogger = new ErrorLogger(getApplicationContext());
		// The layout must be set before setupActionBar and populateButtons look up views in it.
		setContentView(LayoutIds.activity_config_cutters_list);

		// READ INTENT
		readIntentExtras();
		// FORMAT ACTIONBAR
		setupActionBar();
		// SET BUTTON TEXTS
		populateButtons();
		// BIND CLICK LISTENERS
		bindClickListeners();
		// LOAD LOGO
		loadLogo();

		// ADS
		AdBannerView adBannerView = new AdBannerView(getApplicationContext());

		// Add the banner
		adBannerView.addBanner(
				(LinearLayout) findViewById(IdRes.ad_container), null);

		// The AdLauncher receives the activity and is kept in a field so onDestroy can release its
		// ads.
		adLauncher = new AdLauncher(this, getApplicationContext());
		adLauncher.startAds();

	}

	/* CALLED WHEN OPTIONS MENU LOAD */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuRes.main_menu, menu);
		// Returning the superclass result keeps the inflated main_menu shown.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		try {
			// Failures while releasing ads are logged instead of thrown, so super.onDestroy below
			// still runs.
			this.adLauncher.destroyAds();
		} catch (Exception e) {
			this.errorLogger.logError(this.getClass()
					.getSimpleName(), getString(StringIds.on_destroy),
					e.getMessage());
		}
		super.onDestroy();
	}

	/* MENU */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent;
		// Ids are compared with if/else instead of switch, as resource ids are not treated as
		// constants here.
		int itemId = item.getItemId();

		// Handle item selection
		if (itemId == IdRes.menu_provider) {
			intent = this.providerIntent;
			// Menu targets pass through launchCutter too, so they receive the purchase lists, the
			// "normalSelection" origin and whatever cutterNumber currently holds.
			launchCutter(intent);
			return true;
		} else if (itemId == IdRes.menu_label_action) {
			intent = this.labelActionIntent;
			launchCutter(intent);
			return true;

		} else if (itemId == IdRes.menu_tools) {
			intent = this.toolsMenuIntent;
			launchCutter(intent);
			return true;

		} else if (itemId == IdRes.menu_subscriptions) {
			intent = this.subscriptionsIntent;
			launchCutter(intent);
			return true;

		} else if (itemId == IdRes.menu_config) {
			intent = this.configMenuIntent;
			launchCutter(intent);
			return true;

		} else if (itemId == IdRes.menu_exit) {
			// Exit closes only this activity, without launching any target or passing extras.
			finish();
			return true;
		} else if (itemId == android.R.id.home) {
			// The action bar up arrow reaches the same peripherals path as the back button.
			goBack();

			return true;
		} else {
			// Unknown ids fall through to the default handling, which reports them unhandled.
			return super.onOptionsItemSelected(item);
		}
	}

}
