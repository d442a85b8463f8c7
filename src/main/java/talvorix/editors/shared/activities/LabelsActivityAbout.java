/*
 * An About screen: onCreate loads the layout, reads the purchase lists passed in by the caller,
 * styles the action bar, builds the navigation intents and attaches click listeners to the buttons
 * and the logo. The terms, privacy and logo taps open web pages with ACTION_VIEW and leave this
 * screen open. Licences, the options menu, Back and Up all go through launchActivity, which
 * forwards the purchase lists, tags the caller as "about" and finishes this screen. The calls in
 * onCreate depend on their order, because listeners use views and intents created by earlier
 * steps.
 */
package talvorix.editors.shared.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.logging.AnalyticsTracker;

import navigation.IntentFactory;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

public class LabelsActivityAbout extends AppCompatActivity {



	private Intent mainIntent;
	private Intent licensesIntent;
	private Intent toolsIntent;
	private Intent configIntent;
	private Intent selectorIntent;
	private Intent extraIntent;
	/**
	 * Read from the incoming intent and passed on unchanged by launchActivity; each is null when
	 * the caller supplied no such extra.
	 */
	private ArrayList<String> purchasedInapp;
	private ArrayList<String> purchasedSubs;

	private Button termsButton;
	private View.OnClickListener termsClickListener;

	private Button licensesButton;
	private View.OnClickListener licensesClickListener;

	private Button privacyButton;
	private View.OnClickListener privacyClickListener;

	private ImageView logoImage;
	private View.OnClickListener validationClickListener;

	private TextView aboutText;

	private void setListeners() {
		licensesButton.setOnClickListener(licensesClickListener);
		privacyButton.setOnClickListener(privacyClickListener);
		termsButton.setOnClickListener(termsClickListener);
		logoImage.setOnClickListener(validationClickListener);
	}

	/**
	 * Every screen reached from here gets the caller tag plus both purchase lists, so they carry
	 * on through the navigation chain. finish() after startActivity removes this screen from the
	 * back stack, so leaving the next screen does not return here. The intent fields are reused,
	 * so a repeated launch simply overwrites the same three extras.
	 */
	private void launchActivity(Intent activity){
		activity.putExtra(getString(StringIds.extraCallerKey), "about");
		activity.putExtra("passPurchasesInapp", purchasedInapp);
		activity.putExtra("passPurchasesSubs", purchasedSubs);
		startActivity(activity);
		finish();
	}


	private void setupToolbar(){
		// getSupportActionBar returns null when the theme has no action bar, and the calls below
		// would then throw.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// add the custom view to the action bar
	    actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    actionBar.setCustomView(inflator.inflate(LayoutIds.actionBarCustom, null));
		((TextView) findViewById(IdRes.actionBarTitle)).setText(getString(StringIds.aboutTitle));
		((ImageView) findViewById(IdRes.actionBarLogo)).setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());
	    actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarBackground)));
	    
	    // MULTIPLY multiplies each colour channel of the icon by the tint, so white areas take the
	    // tint colour and black areas stay black.
	    Drawable icon = getResources().getDrawable(Drawables.actionBarIcon);
	    icon.setColorFilter(getResources().getColor(ColorRes.actionBarIconTint), PorterDuff.Mode.MULTIPLY);
		actionBar.setIcon(icon);
	}

	/**
	 * Must run before createListeners and before any menu tap, since both read the intents built
	 * here; an intent still null at that point would make launchActivity throw.
	 */
	private void initViews(){

		mainIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
		toolsIntent = new Intent(this, ActivityToolsMenu.class);
		configIntent = new Intent(this, ActivityConfigMenu.class);
		selectorIntent = new Intent(this, ActivitySelectorLabelAction.class);
		extraIntent = new IntentFactory(getApplicationContext()).getExtraIntent();
		licensesIntent = new Intent(this, ActivityLicenses.class);

		licensesButton = (Button)findViewById(IdRes.buttonLicenses);
		privacyButton = (Button)findViewById(IdRes.buttonPrivacy);
		termsButton = (Button)findViewById(IdRes.buttonTerms);
		aboutText = (TextView)findViewById(IdRes.aboutText);
		aboutText.setText(
				getString(StringIds.aboutPart1) + " " + getString(StringIds.aboutPart2)
						+ " " + getString(StringIds.aboutPart3)
						+ " " + getString(StringIds.aboutPart4)
						+ " " + getString(StringIds.aboutPart5)
						+ "\r\n\u00a9 Sam Rivera 2017-21 sam@label-editor.example");

		logoImage = (ImageView)findViewById(IdRes.aboutLogo);

		new AnalyticsTracker(getApplicationContext()).trackScreen(null
				, this.getLocalClassName()
				, getString(StringIds.aboutScreenName)
				, null, null, false);
	}

	/**
	 * Only builds the listeners; setListeners attaches them afterwards, so swapping the two calls
	 * in onCreate would leave the buttons with null listeners that do nothing.
	 */
	private void createListeners(){

		licensesClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchActivity(licensesIntent);
			}
		};

		privacyClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://label-editor.example/privacy"));
				startActivity(intent);
			}
		};

		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://en.wikipedia.org/wiki/Kingdom_of_Galicia"));
				startActivity(intent);
			}
		};

		// If no installed app handles ACTION_VIEW for this URI, startActivity throws
		// ActivityNotFoundException.
		validationClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://www.label-editor.example/tools/ZebraValidation.pdf"));
				startActivity(intent);
			}
		};

		termsClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://www.label-editor.example/terms"));
				startActivity(intent);
			}
		};
	}


	/**
	 * Unchecked casts; a missing extra yields null, and launchActivity forwards that null as is.
	 */
	private void readExtras(){
		purchasedInapp = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesInapp");
		purchasedSubs = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesSubs");
	}

	public void goBack(){
		launchActivity(mainIntent);
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activityAbout);
		readExtras();
		setupToolbar();
		initViews();
		createListeners();
		setListeners();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuRes.mainMenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent launchIntent;
		if (item.getItemId() == IdRes.menuHome) {
			launchIntent = mainIntent;
		}else if (item.getItemId() == IdRes.menuLabelAction) {
			launchIntent = selectorIntent;
		}else if (item.getItemId() == IdRes.menuTools) {
			launchIntent = toolsIntent;
		}else if (item.getItemId() == IdRes.menuExtra) {
			launchIntent = extraIntent;
		}else if (item.getItemId() == IdRes.menuConfig) {
			launchIntent = configIntent;
		}else if(item.getItemId() == IdRes.menuExit){
			finish();
			return true;
		}else if(item.getItemId() == android.R.id.home){
			goBack();
			return true;
		}else{
			return super.onOptionsItemSelected(item);
		}
		launchActivity(launchIntent);
		return true;
	}

}
