/*
 * Account hub screen with four links: log in, register, log out and open the profile. Link taps
 * and menu items leave through launchWithPurchases, which forwards the purchase lists received at
 * launch and finishes this activity. Logging out clears the stored account locally before
 * returning home. The profile link opens the profile only when the stored display name differs
 * from the default account name.
 */
package talvorix.editors.shared.activities;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import app.logging.AccountStore;
import app.logging.ErrorLogger;
import navigation.IntentFactory;
import app.update.BitmapCache;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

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
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ActivityAccSel extends androidx.appcompat.app.AppCompatActivity
{
	private TextView loginLink;
	private TextView registerLink;
	private TextView logoutLink;
	private TextView profileLink;
	private ImageView profileImage;
    private ImageView headerImage;
	
	private OnClickListener profileListener;
	private OnClickListener loginListener;
	private OnClickListener logoutListener;
	private OnClickListener profileClickListener;
	
	private Intent purchaseIntent;
	private Intent toolsIntent;
	private Intent configIntent;
	private Intent selectorIntent;
	private Intent accountIntent;
	private Intent registerIntent;
	private Intent loginIntent;
	private Intent profileIntent;
	
	private ArrayList<String> inappPurchases;
	private ArrayList<String> subsPurchases;

	private ErrorLogger logger;
	private AdLauncher adController;
	
	/**
	 * The login link is wired to profileListener, which opens the login screen, and the register
	 * link to loginListener, which opens registration.
	 */
	private void setClickListeners(){
		loginLink.setOnClickListener(profileListener);
		registerLink.setOnClickListener(loginListener);
		logoutLink.setOnClickListener(logoutListener);
		profileLink.setOnClickListener(profileClickListener);
	}
	
	/**
	 * Finishing right after starting the target keeps this screen off the back stack.
	 */
	private void launchWithPurchases(Intent targetIntent){
		// Add purchases and return address
		targetIntent.putExtra(getString(StringIds.extra_return_key), "about");
        targetIntent.putExtra("passPurchasesInapp", inappPurchases);
        targetIntent.putExtra("passPurchasesSubs", subsPurchases);
        startActivity(targetIntent);
        finish();
	}
	
	/**
	 * Swaps the title for an inflated custom view; profileImage is found inside it, which is why
	 * it is assigned here rather than in initViews.
	 */
	private void setupActionBar() {
		androidx.appcompat.app.ActionBar actionBarHelper = getSupportActionBar();
        actionBarHelper.setDisplayHomeAsUpEnabled(true);
        actionBarHelper.setDisplayShowCustomEnabled(true);
        actionBarHelper.setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(LayoutIds.action_bar_custom, null);
        actionBarHelper.setCustomView(customView);
        TextView actionBarTitle = (TextView) findViewById(IdRes.action_bar_title);
        actionBarTitle.setText(getString(StringIds.title_account));
        profileImage = (ImageView) findViewById(IdRes.action_bar_image);
        IntentFactory intentFactory = new IntentFactory(getApplicationContext());
        profileImage.setImageResource(intentFactory.getLogoResource());
        actionBarHelper.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.action_bar_background)));
        Drawable wrappedDrawable = getResources().getDrawable(Drawables.home_indicator);
        wrappedDrawable.setColorFilter(getResources().getColor(ColorRes.action_bar_tint), PorterDuff.Mode.MULTIPLY);
        actionBarHelper.setHomeAsUpIndicator(wrappedDrawable);
    }
	
	private void initViews() {
		purchaseIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
		toolsIntent = new Intent(this, ActivityToolsMenu.class);
		configIntent = new Intent(this, ActivityConfigMenu.class);
		selectorIntent = new Intent(this, ActivitySelectorLabelAction.class);
		accountIntent = new IntentFactory(getApplicationContext()).getAccountIntent();
		registerIntent = new Intent(this, ActivityAccReg.class);
		loginIntent = new Intent(this, ActivityAccLg.class);
		profileIntent = new Intent(this, ActivityAccProfile.class);
		loginLink = (TextView) findViewById(IdRes.sel_login);
		registerLink = (TextView) findViewById(IdRes.sel_register);
		logoutLink = (TextView) findViewById(IdRes.sel_logout);
		profileLink = (TextView) findViewById(IdRes.sel_profile);
		headerImage = (ImageView) findViewById(IdRes.sel_header_image);
		// The logo serves as a placeholder until loadAvatar replaces it with a cached avatar.
		headerImage.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());
	}
	
	private void createListeners(){
		profileListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				launchWithPurchases(loginIntent);
			}};
		loginListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				launchWithPurchases(registerIntent);
			}};
		logoutListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The stored fields are read before clearing; the account is removed only locally,
				// then a toast is shown and the user is sent home.
				AccountStore accountStore = new AccountStore(getApplicationContext());
		        accountStore.readAccountFields();
		        accountStore.clearAccount();
				Toast.makeText(getApplicationContext(), getString(StringIds.msg_logged_out), Toast.LENGTH_LONG).show();
				goBack();
			}};
		profileClickListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				AccountStore accountStore = new AccountStore(getApplicationContext());
		        String avatarName = accountStore.getDisplayName();
		        // Equal to the default name means no account is saved, so a toast is shown and the
		        // screen stays put.
		        if(avatarName.equals(getString(StringIds.defaultAccountName))){
		        	//Account does not exist
		        	Toast.makeText(getApplicationContext(), getString(StringIds.msg_no_account), Toast.LENGTH_LONG).show();
		        }else{
					launchWithPurchases(profileIntent);
		        }
			}};
	}
	
	/**
	 * Shows the cached avatar in both the action bar and the header when checkStatus passes and a
	 * secondary file loads; otherwise the secondary slot is reset or the logo stays.
	 */
	private void loadAvatar() {
		try{
        	BitmapCache imageManager = new BitmapCache(getApplicationContext());
        	if(imageManager.checkStatus()){
        		if(imageManager.hasSecondaryFile()){
        			try{
   		        		Bitmap tempResultPng = imageManager.loadSecondaryBitmap();
   		        		if(tempResultPng != null){
   		        			profileImage.setImageBitmap(tempResultPng);
   			        		headerImage.setImageBitmap(tempResultPng);
   		        		}
    		    	} catch (Exception e) {
    		    		// The anonymous Object's enclosing method is loadAvatar, so that method
    		    		// name is logged as the tag.
    		    		logger.logError(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
    		    		e.printStackTrace();
    		    	}
        		}else{imageManager.resetSecondary();}
        	}
	    } catch (Exception e) {
	    	logger.logError(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * The unchecked casts assume ArrayList<String> values under these keys; missing extras leave
	 * the fields null.
	 */
	private void readPurchasesExtra() {
        inappPurchases = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesInapp");
        subsPurchases = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesSubs");
    }
	
	/**
	 * Used by logout and back to leave for the home intent with the purchase lists attached.
	 */
	public void goBack(){
		launchWithPurchases(purchaseIntent);
	}

    @Override
    public void onBackPressed()
    {
    	// Back goes to the home intent rather than the previous screen.
    	goBack();
    	return;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before any setup step that can fail and log.
		logger = new ErrorLogger(getApplicationContext());
		setContentView(LayoutIds.activity_acc_sel);
		readPurchasesExtra();
		setupActionBar();
		initViews();
		createListeners();
		setClickListeners();
		// Runs after setupActionBar and initViews so that both image views exist.
		loadAvatar();
		//Ads
    	AdBannerView adBanner = new AdBannerView(getApplicationContext());
    	adBanner.addBanner((LinearLayout) findViewById(IdRes.ad_container), null);
    	//Start ASync ads
        adController = new AdLauncher(this, getApplicationContext());
    	adController.startAds();
	}

	// create the top overflow menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuRes.overflow, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    protected void onDestroy() {
         // A failure while stopping ads is logged, so super.onDestroy still runs.
         try {
            // Notify the controller.
            adController.destroyAds(); 
         } catch (Exception e) {
        	 logger.logError(getClass().getSimpleName(), getString(StringIds.log_tag_destroy), e.getMessage());
         }
         super.onDestroy();
     }

	//top overflow menu button actions
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each navigation item leaves through launchWithPurchases; exit only finishes, and unknown
		// items go to the superclass.
		int itemId = item.getItemId();
		if (itemId == IdRes.menu_home) {
			launchWithPurchases(purchaseIntent);
			return true;
		} else if (itemId == IdRes.menu_selector) {
			launchWithPurchases(selectorIntent);
			return true;
		} else if (itemId == IdRes.menu_tools) {
			launchWithPurchases(toolsIntent);
			return true;
		} else if (itemId == IdRes.menu_account) {
			launchWithPurchases(accountIntent);
			return true;
		} else if (itemId == IdRes.menu_config) {
			launchWithPurchases(configIntent);
			return true;
		} else if (itemId == IdRes.menu_exit) {
			finish();
			return true;
		} else if (itemId == android.R.id.home) {
			// app icon in action bar clicked; go home
			launchWithPurchases(purchaseIntent);
            return true;
		} else {
	        return super.onOptionsItemSelected(item);
		}
	}
}
