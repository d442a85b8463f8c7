/*
 * Presents a fixed menu of five print options, two list rows per option, and opens the matching
 * screen when an option row is tapped. onCreate creates the error logger and billing helper,
 * builds the action bar, intents and list, attaches the click handler, loads a cached logo and
 * starts ads, which onDestroy tears down. Each screen change passes through launchPrint.
 * launchPrint marks this menu as the origin, adds the current purchase lists from BillingHelper
 * and finishes this activity.
 */
package talvorix.editors.shared.activities;

import app.ads.AdBannerView;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.logging.ErrorLogger;
import app.billing.BillingHelper;
import app.store.SettingsManager;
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

public class ActivityPrintMenu extends AppCompatActivity {
	private Intent printLabelsIntent;
	private Intent printDocumentsIntent;
	private Intent printTemplatesIntent;
	private Intent onlineReprintIntent;
	private Intent homeIntent;
	private Intent toolsIntent;
	private Intent configIntent;
	private Intent selectorIntent;
	private Intent shopIntent;

	private AdLauncher adBanner;
	private ImageView logoImage;
    private ListView listView;

	private String selectedTitle;
	private ArrayList<String> titles = new ArrayList<String>();
	private ArrayList<String> labels = new ArrayList<String>();
	private ArrayList<Integer> iconIds = new ArrayList<Integer>();
	private ArrayList<Boolean> enabledFlags = new ArrayList<Boolean>();
	
	private ErrorLogger logger;
	private BillingHelper purchaseManager;
	
	/**
	 * Sent as the readAndPrint extra by launchPrint. Only the last list option sets it to true,
	 * and nothing resets it afterwards.
	 */
	private boolean printMode = false;

    /**
     * Purchase lists are fetched from the billing helper at each launch rather than stored. That
     * is why purchaseManager must be created in onCreate before any navigation can happen.
     */
    private void launchPrint(Intent targetIntent) {
        targetIntent.putExtra("readAndPrint", printMode);
        targetIntent.putExtra("passingKey", "originPrintMenu");
        ArrayList<String> inApp = purchaseManager.takeInAppItems();
        ArrayList<String> subs = purchaseManager.getSubscriptionItems();
        targetIntent.putExtra("passPurchasesInapp", inApp);
        targetIntent.putExtra("passPurchasesSubs", subs);
        startActivity(targetIntent);
        finish();
    }
	
	/**
	 * Uses the same action bar setup as the news screen, with the print menu title. logoImage is
	 * assigned here and later read by loadLogo.
	 */
	@SuppressLint("InflateParams")
	private void setupActionBar() {
        ActionBar actionBarHelper = getSupportActionBar();
        if (null != actionBarHelper) {
            actionBarHelper.setDisplayHomeAsUpEnabled(true);
            actionBarHelper.setDisplayShowCustomEnabled(true);
            actionBarHelper.setDisplayShowTitleEnabled(false);
        }

		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View v = li.inflate(LayoutIds.action_bar_logo_title, null);
        if (null != actionBarHelper) {
            actionBarHelper.setCustomView(v);
        }
		TextView title = (TextView) findViewById(IdRes.action_bar_title);
		title.setText(getString(StringIds.print_menu_title));
		logoImage = (ImageView) findViewById(IdRes.logoImage);
        IntentFactory intentFactory = new IntentFactory(getApplicationContext());
        logoImage.setImageResource(intentFactory.getLogoResource());

        if (null != actionBarHelper) {
            actionBarHelper.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.ab_menu)));
        }

		Drawable icon = getResources().getDrawable(Drawables.ic_action_back);
		icon.setColorFilter(getResources().getColor(ColorRes.extended_menu_icon), PorterDuff.Mode.MULTIPLY);
        if (null != actionBarHelper) {
            actionBarHelper.setIcon(icon);
        }

	}
	
	/**
	 * Creates the navigation targets and then builds the list, so listView is set once this method
	 * returns.
	 */
	private void initIntents() {
		new SettingsManager(getApplicationContext());
        IntentFactory intentFactory = new IntentFactory(getApplicationContext());
        homeIntent = intentFactory.getHomeIntent();
		printLabelsIntent = new Intent(this, ActivityPrintLabels.class);
		toolsIntent = new Intent(this, ActivityToolsMenu.class);
		configIntent = new Intent(this, ActivityConfigMenu.class);
		selectorIntent = new Intent(this, ActivitySelectorLabelAction.class);
		shopIntent = new IntentFactory(getApplicationContext()).getStoreIntent();
		printDocumentsIntent = new Intent(this, ActivityPrintDocuments.class);
		printTemplatesIntent = new Intent(this, ActivityPrintPCTemplates.class);
		onlineReprintIntent = new Intent(this, ActivityOnlineReprint.class);
		loadMenuItems();
	}
	
	/**
	 * Builds ten rows, two per option, in four parallel lists for IconTextAdapter. Row 2k holds
	 * the headline text and option k's name, and row 2k+1 holds that name and its summary; rows 6
	 * and 7 belong to online reprint, for example. Even rows are flagged true and odd rows false.
	 */
	private void loadMenuItems() {
        String textHeadLine = getString(StringIds.list_headline);

        titles.clear();
        titles.add(textHeadLine);
        titles.add(getString(StringIds.print_labels));
        titles.add(textHeadLine);
        titles.add(getString(StringIds.print_documents));
        titles.add(textHeadLine);
        titles.add(getString(StringIds.print_templates));
        titles.add(textHeadLine);
        titles.add(getString(StringIds.online_reprint));
        titles.add(textHeadLine);
        titles.add(getString(StringIds.read_and_print));

        labels.clear();
        labels.add(getString(StringIds.print_labels));
        labels.add(getString(StringIds.print_labels_summary));
        labels.add(getString(StringIds.print_documents));
        labels.add(getString(StringIds.print_documents_summary));
        labels.add(getString(StringIds.print_templates));
        labels.add(getString(StringIds.print_templates_summary));
        labels.add(getString(StringIds.online_reprint));
        labels.add(getString(StringIds.online_reprint_summary));
        labels.add(getString(StringIds.read_and_print));
        labels.add(getString(StringIds.read_and_print_summary));

        iconIds.clear();
        iconIds.add(Drawables.ic_info);
        iconIds.add(Drawables.ic_labels);
        iconIds.add(Drawables.ic_info);
        iconIds.add(Drawables.ic_printer);
        iconIds.add(Drawables.ic_info);
        iconIds.add(Drawables.ic_picture);
        iconIds.add(Drawables.ic_info);
        iconIds.add(Drawables.ic_online_reprint);
        iconIds.add(Drawables.ic_info);
        iconIds.add(Drawables.ic_electricpencil);

        enabledFlags.clear();
        enabledFlags.add(true);
        enabledFlags.add(false);
        enabledFlags.add(true);
        enabledFlags.add(false);
        enabledFlags.add(true);
        enabledFlags.add(false);
        enabledFlags.add(true);
        enabledFlags.add(false);
        enabledFlags.add(true);
        enabledFlags.add(false);

		IconTextAdapter adapter = new IconTextAdapter(this, titles, labels, iconIds, enabledFlags);
		listView = (ListView) findViewById(IdRes.id_list_view);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Only the odd rows respond, each opening its option: 1 labels, 3 documents, 5 templates, 7
	 * online reprint. Row 9 opens labels again but sets printMode first, so that screen receives
	 * readAndPrint as true. Taps on even rows do nothing.
	 */
	private void setItemClickListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(position == 1){
                    selectedTitle = getResources().getString(StringIds.print_labels);
                    launchPrint(printLabelsIntent);
                }
                if(position == 3){
                    launchPrint(printDocumentsIntent);
                }
                if(position == 5){
                    selectedTitle = getResources().getString(StringIds.print_labels);
                    launchPrint(printTemplatesIntent);
                }
                if(position == 7){
                    selectedTitle = getResources().getString(StringIds.online_reprint);
                    launchPrint(onlineReprintIntent);
                }
                if(position == 9){
                    selectedTitle = getResources().getString(StringIds.print_labels);
                    printMode = true;
                    launchPrint(printLabelsIntent);
                }

			}
		});
	}
	
	/**
	 * Applies the same cached-logo rules as the news screen. The secondary bitmap replaces the
	 * default logo when the cache reports both files, resetSecondary runs when only the main file
	 * is present, and outer failures are logged with the method name.
	 */
	private void loadLogo(){
		try{
            BitmapCache logoCache = new BitmapCache(getApplicationContext());

            boolean hasMainFile = logoCache.checkStatus();

            if(hasMainFile){
                if(logoCache.hasSecondaryFile()) {
                    try{
                        Bitmap bmpSecondary = logoCache.loadSecondaryBitmap();
                        if(bmpSecondary != null){
                            logoImage.setImageBitmap(bmpSecondary);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }else{
                    logoCache.resetSecondary();
                }
            }
		}catch(Exception ex){
            ErrorLogger errorLogger = new ErrorLogger(getApplicationContext());
            // the anonymous class reports the name of the method it is declared in
            errorLogger.logError(this.getClass().getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), ex.getMessage());
			ex.printStackTrace();
		}
	}

	public void goHome() {
		launchPrint(homeIntent);
	}

	@Override
	public void onBackPressed() {
		// Back is redirected to the home screen through launchPrint, which also finishes this
		// activity.
		goHome();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setItemClickListener must follow initIntents, which assigns listView. The banner is
		// inserted into the main layout and the ad launcher is started last.
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_main);
		logger = new ErrorLogger(getApplicationContext());
		purchaseManager = new BillingHelper(getApplicationContext());
		setupActionBar();
		initIntents();
		setItemClickListener();
		loadLogo();
		AdBannerView adBannerView = new AdBannerView(getApplicationContext());
		adBannerView.addBanner((LinearLayout) findViewById(IdRes.id_view_main), null);
		adBanner = new AdLauncher(this, getApplicationContext());
		adBanner.startAds();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuRes.activity_independent, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// An ad teardown failure is logged instead of propagating, so the superclass onDestroy
		// still runs.
		try{
			adBanner.destroyAds();
		}catch(Exception ex){
			logger.logError(this.getClass().getSimpleName(), getString(StringIds.on_destroy_label), ex.getMessage());
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Uses the same dispatch as the news screen, except that the chosen intent goes through
		// launchPrint.
		int itemId = item.getItemId();
        Intent targetIntent;

		if (itemId == IdRes.action_go_home) {
            targetIntent = homeIntent;
		} else if (itemId == IdRes.action_go_selector) {
            targetIntent = selectorIntent;
		} else if (itemId == IdRes.action_go_tools) {
            targetIntent = toolsIntent;
		} else if (itemId == IdRes.action_go_shop) {
            targetIntent = shopIntent;
		} else if (itemId == IdRes.action_go_settings) {
            targetIntent = configIntent;
		} else if (itemId == IdRes.action_exit) {
            finish();
            return true;
        } else if (itemId == android.R.id.home) {
            goHome();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

        launchPrint(targetIntent);
        return true;
	}
}
