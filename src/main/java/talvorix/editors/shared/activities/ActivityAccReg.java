/*
 * Registers a new account. The form's name, email, password and confirmation are checked on the UI
 * thread, then the inner AsyncTask posts them as URL-encoded pairs to a server address taken from
 * string resources and reads the reply body. The background step leaves its outcome in the
 * statusMessage, registered and hasError fields. onPostExecute reads those fields on the UI thread
 * to pick a toast and to decide whether to leave. Every exit, whether by link, back button or
 * menu, goes through launchWithPurchases, which forwards the two purchase lists received at launch
 * and finishes this activity.
 */
package talvorix.editors.shared.activities;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import app.colors.FilenameSanitizer;
import app.logging.AccountStore;
import app.logging.AnalyticsTracker;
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ActivityAccReg extends androidx.appcompat.app.AppCompatActivity {

	/**
	 * Copied from the inputs by the submit listener before validation; the background task encodes
	 * them and, on success, passes them to the account store.
	 */
	private String userName;
	private String userEmail;
	private String userPassword;
	
	/**
	 * Written in doInBackground and shown by onPostExecute only when hasError stays false.
	 */
	private String statusMessage;
	/**
	 * Reset to false for each parsed reply and set true only on the success marker, which makes
	 * onPostExecute return home.
	 */
	private boolean registered;
	/**
	 * Set true by every exception path in the request, so onPostExecute shows the generic
	 * request-error toast instead of statusMessage.
	 */
	boolean hasError;
	
	private EditText nameInput;
	private TextView loginLink;
	private EditText emailInput;
	private EditText passwordInput;
	private EditText confirmInput;
	/**
	 * Assigned in setupActionBar from the custom action bar view, not in initViews; loadAvatar may
	 * later replace its logo with the cached avatar.
	 */
	private ImageView profileImage;
    private ImageView headerImage;
	
	private Button submitButton;
	
	private OnClickListener loginListener;
	private OnClickListener submitListener;
	
	/**
	 * Built once in initViews; purchaseIntent and accountIntent come from IntentFactory, the rest
	 * name activity classes directly.
	 */
	private Intent purchaseIntent;
	private Intent toolsIntent;
	private Intent configIntent;
	private Intent selectorIntent;
	private Intent accountIntent;
	private Intent loginIntent;
	
	/**
	 * Read from the launching intent in readPurchasesExtra and passed on to each screen opened
	 * from here; null when the launching intent lacked these extras.
	 */
	private ArrayList<String> inappPurchases;
	private ArrayList<String> subsPurchases;

	private ErrorLogger logger;
	private AdLauncher adController;
	
	/**
	 * Needs the views from initViews and the listener objects from createListeners, which onCreate
	 * runs just before this.
	 */
	private void setClickListeners(){
		submitButton.setOnClickListener(submitListener);
		loginLink.setOnClickListener(loginListener);
	}
	
	/**
	 * Finishing right after starting the target keeps this screen off the back stack, so each
	 * navigation replaces it.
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
	 * Swaps the default title for an inflated custom view; findViewById then finds the title and
	 * image inside that view, which is why profileImage is assigned here. The up indicator is
	 * tinted by multiplying its pixels with the tint colour.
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
        actionBarTitle.setText(getString(StringIds.title_register));
        profileImage = (ImageView) findViewById(IdRes.action_bar_image);
        IntentFactory intentFactory = new IntentFactory(getApplicationContext());
        profileImage.setImageResource(intentFactory.getLogoResource());
        actionBarHelper.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.action_bar_background)));
        Drawable wrappedDrawable = getResources().getDrawable(Drawables.home_indicator);
        wrappedDrawable.setColorFilter(getResources().getColor(ColorRes.action_bar_tint), PorterDuff.Mode.MULTIPLY);
        actionBarHelper.setHomeAsUpIndicator(wrappedDrawable);
    }
	
	/**
	 * Binds the form widgets from the layout set in onCreate and records one screen view with the
	 * tracker each time the activity is created.
	 */
	private void initViews() {
		purchaseIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
		toolsIntent = new Intent(this, ActivityToolsMenu.class);
		configIntent = new Intent(this, ActivityConfigMenu.class);
		selectorIntent = new Intent(this, ActivitySelectorLabelAction.class);
		accountIntent = new IntentFactory(getApplicationContext()).getAccountIntent();
		loginIntent = new Intent(this, ActivityAccLg.class);
		loginLink = (TextView) findViewById(IdRes.reg_login_link);
		submitButton = (Button) findViewById(IdRes.reg_submit);
		nameInput = (EditText) findViewById(IdRes.reg_name);
		emailInput = (EditText) findViewById(IdRes.reg_email);
		passwordInput = (EditText) findViewById(IdRes.reg_password);
		confirmInput = (EditText) findViewById(IdRes.reg_confirm);
		headerImage = (ImageView) findViewById(IdRes.reg_header_image);
		// Log the activity to tracking system
        AnalyticsTracker analyticsTracker = new AnalyticsTracker(getApplicationContext());
        analyticsTracker.trackScreen(null, getLocalClassName(), getString(StringIds.tracking_label_register), null, null, false);
	}
	
	private void createListeners(){
		loginListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				launchWithPurchases(loginIntent);
			}};
			
		submitListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The fields are filled before validateForm because it checks userName and
				// userEmail through these fields, while it reads the name length and the password
				// from the inputs directly.
				userName = nameInput.getText().toString();
				userEmail = emailInput.getText().toString();
				userPassword = passwordInput.getText().toString();
				if(validateForm()){
					// A fresh task is created per tap because an AsyncTask instance can be
					// executed only once.
					new RegisterTask().execute();
				}
			}};
	}
	
	/**
	 * Runs the network request off the UI thread and communicates with the activity only through
	 * its fields, which onPostExecute reads after doInBackground returns.
	 */
	private class RegisterTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params) {
			// On API levels below 19 the task returns at once and sends no request.
			if(Build.VERSION.SDK_INT < 19)
	    		return null;
			
			// Cleared at the start so an error from an earlier attempt does not carry over to this
			// one.
			hasError=false;
			
			// Create request
			String urlParameters;
			byte[] postData;
			try {
				String charset = getString(StringIds.request_charset);
				// Builds key/value pairs joined by '&', with each key resource placed directly
				// before its value and each value URL-encoded in the configured charset. For
				// example, a name of "Ann Lee" is sent as "Ann+Lee". The action pair comes first
				// and the password last, with no trailing '&'.
				urlParameters = getString(StringIds.param_action) + getString(StringIds.action_register) + "&";
				urlParameters += getString(StringIds.param_user_name) + URLEncoder.encode(userName, charset) + "&";
				urlParameters += getString(StringIds.param_email) + URLEncoder.encode(userEmail, charset) + "&";
				urlParameters += getString(StringIds.param_password) + URLEncoder.encode(userPassword, charset);
				postData = urlParameters.getBytes(charset);
			} catch (UnsupportedEncodingException e) {
				logger.logError(getString(StringIds.log_tag_register_task), getString(StringIds.log_tag_convert), e.getMessage());
				hasError=true;
				e.printStackTrace();
				return null;
			}
			// The byte count of the encoded body, not the string length, is what the length header
			// reports.
			int postDataLength = postData.length;
			// Open connection
			URL url;
			HttpURLConnection conn;
			try {
				url = new URL(getString(StringIds.url_register));
			} catch (MalformedURLException e) {
				logger.logError(getString(StringIds.log_tag_register_task), getString(StringIds.log_tag_setup), e.getMessage());
				hasError=true;
				e.printStackTrace();
				return null;
			}
			try {
				conn = (HttpURLConnection) url.openConnection();
			} catch (IOException e) {
				logger.logError(getString(StringIds.log_tag_register_task), getString(StringIds.log_tag_open_connection), e.getMessage());
				hasError=true;
				e.printStackTrace();
				return null;
			}
			conn.setDoOutput(true);
			// Redirect replies are not followed automatically.
			conn.setInstanceFollowRedirects(false);
			try {
				conn.setRequestMethod(getString(StringIds.request_method));
			} catch (ProtocolException e) {
				logger.logError(getString(StringIds.log_tag_register_task), getString(StringIds.log_tag_request_method), e.getMessage());
				hasError=true;
				e.printStackTrace();
				return null;
			}
			conn.setRequestProperty(getString(StringIds.header_first_name), getString(StringIds.header_first_value));
			conn.setRequestProperty(getString(StringIds.header_second_name), getString(StringIds.header_second_value));
			conn.setRequestProperty(getString(StringIds.header_third_name), getString(StringIds.header_third_value));
			conn.setRequestProperty(getString(StringIds.header_fourth_name), getString(StringIds.header_fourth_value));
			// The declared length equals postData's byte count exactly, since the same array is
			// written below.
			conn.setRequestProperty(getString(StringIds.header_content_length), Integer.toString( postDataLength ));
			conn.setUseCaches(false);
			DataOutputStream wr;
			try {
				wr = new DataOutputStream(conn.getOutputStream());
			} catch (IOException e) {
				logger.logError(getString(StringIds.log_tag_register_task), getString(StringIds.log_tag_output_stream), e.getMessage());
				hasError=true;
				e.printStackTrace();
				// From here on, each failure path disconnects before returning.
				conn.disconnect();
				return null;
			}
			try {
				wr.write( postData );
				wr.close();
			} catch (IOException e) {
				logger.logError(getString(StringIds.log_tag_register_task), getString(StringIds.log_tag_write), e.getMessage());
				hasError=true;
				e.printStackTrace();
				conn.disconnect();
				return null;
			}
			// Read response
			BufferedInputStream in;
			try {
				in = new BufferedInputStream(conn.getInputStream());
			} catch (IOException e) {
				// Error status replies also fail here. The cause is logged, the server-unreachable
				// toast is posted from the UI thread, and onPostExecute then adds the generic
				// error toast as well.
				logger.logError(getString(StringIds.log_tag_register_task), getString(StringIds.log_tag_input_stream), e.getMessage() + getString(StringIds.text_none) + getString(StringIds.msg_server_unreachable));
				try{
					runOnUiThread(() -> Toast.makeText(getApplicationContext(), getString(StringIds.msg_server_unreachable), Toast.LENGTH_LONG).show());
				}catch(Exception toastE){
					logger.logError(getString(StringIds.log_tag_register_task), getString(StringIds.log_tag_toast), e.getMessage());
				}
				hasError=true;
				e.printStackTrace();
				conn.disconnect();
				return null;
			}
			// Read response body in sequence
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder stringBuilder = new StringBuilder();
			String line;
			try {
				while ((line = reader.readLine()) != null)
				{
				    stringBuilder.append(line).append('\n');
				}
				reader.close();
			} catch (IOException e) {
				logger.logError(getString(StringIds.log_tag_register_task), getString(StringIds.log_tag_read_response), e.getMessage());
				hasError=true;
				e.printStackTrace();
				return null;
			} finally {
				// Runs whether reading succeeds or fails, so the connection is always released
				// after the read attempt.
				conn.disconnect();
			}
			// Check response
			String phpResponse = stringBuilder.toString();
			registered = false;
			AccountStore accountStore = new AccountStore(getApplicationContext());
	        accountStore.readAccountFields();
			// Replies of 13 characters or fewer count as failure without checking any marker.
			// Longer replies are tested for success, then failure, then refused, and the first
			// match wins, so a reply holding both success and failure markers counts as success.
			if(phpResponse.length() > 13){
				if(phpResponse.contains(getString(StringIds.response_success))){
					statusMessage = getString(StringIds.msg_welcome) + " " + userName + " :)\r\n\r\n" + getString(StringIds.msg_registered);
					// Only this branch saves the credentials and sets registered, which makes
					// onPostExecute leave the screen.
					accountStore.saveAccount(userName, userEmail, userPassword);
					registered = true;
				}else if(phpResponse.contains(getString(StringIds.response_failure))){
					statusMessage = getString(StringIds.msg_register_failed);
				}else if(phpResponse.contains(getString(StringIds.response_refused))){
					statusMessage = getString(StringIds.msg_register_refused);
				}else{
					statusMessage = getString(StringIds.msg_register_failed);
				}
			}else{
				statusMessage = getString(StringIds.msg_register_failed);
			}
			
	        return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			// Runs on the UI thread after doInBackground, so the fields it wrote are visible here.
			if(!hasError){
				Toast.makeText(getApplicationContext(), statusMessage, Toast.LENGTH_LONG).show();
				if(registered)
					goBack();
			}else{
				Toast.makeText(getApplicationContext(), getString(StringIds.msg_request_error), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Shows the cached avatar in both the action bar and the header when one can be loaded;
	 * otherwise the logo stays.
	 */
	private void loadAvatar() {
		try{
        	BitmapCache imageManager = new BitmapCache(getApplicationContext());
        	// Nothing loads unless checkStatus passes; when there is no secondary file, the
        	// secondary slot is reset instead of loading.
        	if(imageManager.checkStatus()){
        		if(imageManager.hasSecondaryFile()){
        			try{
   		        		Bitmap tempResultPng = imageManager.loadSecondaryBitmap();
   		        		if(tempResultPng != null){
   		        			profileImage.setImageBitmap(tempResultPng);
   			        		headerImage.setImageBitmap(tempResultPng);
   		        		}
    		    	} catch (Exception e) {
    		    		// Load failures are logged under the convert tag, and other cache failures
    		    		// under the setup tag; neither one stops onCreate.
    		    		logger.logError(getClass().getSimpleName(), getString(StringIds.log_tag_convert), e.getMessage());
    		    		e.printStackTrace();
    		    	}
        		}else{imageManager.resetSecondary();}
        	}
	    } catch (Exception e) {
	    	logger.logError(getClass().getSimpleName(), getString(StringIds.log_tag_setup), e.getMessage());
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * The unchecked casts assume the launcher stored ArrayList<String> values under these keys.
	 */
	private void readPurchasesExtra() {
        inappPurchases = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesInapp");
        subsPurchases = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesSubs");
    }
	
	/**
	 * Checks rules in a fixed order and toasts only the first one that fails: name at least 3
	 * characters, email matching the platform pattern, password 8 to 20 characters, confirmation
	 * equal, then password, name and email each passing the sanitizer. For example, a 7-character
	 * password is rejected for its length even if the confirmation also differs.
	 */
	private boolean validateForm(){
		boolean result;
    	FilenameSanitizer fs = new FilenameSanitizer();
		String invalidChars = fs.getInvalidChars();
		String pass = passwordInput.getText().toString();
		String messageText;
		if(nameInput.getText().length() < 3){
			messageText = getString(StringIds.msg_name_too_short);
			Toast.makeText(getApplicationContext(), messageText, Toast.LENGTH_LONG).show();
			result = false;
		}else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(emailInput.getText()).matches()) {
			messageText = getString(StringIds.msg_invalid_email);
			Toast.makeText(getApplicationContext(), messageText, Toast.LENGTH_LONG).show();
			result = false;
		}else if(pass.length() < 8 || pass.length() > 20){
			messageText = getString(StringIds.msg_password_length);
			Toast.makeText(getApplicationContext(), messageText, Toast.LENGTH_LONG).show();
			result = false;
		}else if (!pass.equals(confirmInput.getText().toString())) {
			messageText = getString(StringIds.msg_password_mismatch);
			Toast.makeText(getApplicationContext(), messageText, Toast.LENGTH_LONG).show();
			result = false;
		}else if(!fs.isSafeName(pass)){
			messageText = getString(StringIds.msg_forbidden_chars) + invalidChars + " " + getString(StringIds.label_password);
			Toast.makeText(getApplicationContext(), messageText, Toast.LENGTH_LONG).show();
			result = false;
		}else if(!fs.isSafeName(userName)){
			messageText = getString(StringIds.msg_forbidden_chars) + invalidChars + " " + getString(StringIds.label_user_name);
			Toast.makeText(getApplicationContext(), messageText, Toast.LENGTH_LONG).show();
			result = false;
		}else if(!fs.isSafeName(userEmail)){
			messageText = getString(StringIds.msg_forbidden_chars) + invalidChars + " " + getString(StringIds.label_email);
			Toast.makeText(getApplicationContext(), messageText, Toast.LENGTH_LONG).show();
			result = false;
		}else{
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Called on back and after a successful registration; it leaves for the home intent with the
	 * purchase lists attached.
	 */
	public void goBack(){
		launchWithPurchases(purchaseIntent);
	}

    @Override
    public void onBackPressed()
    {
    	// Back leads to the home intent rather than the previous screen, so the purchase lists are
    	// still forwarded.
    	goBack();
    	return;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created first because every later setup step that fails logs through it.
		logger = new ErrorLogger(getApplicationContext());
		// The layout must be set before setupActionBar and initViews look up their views.
		setContentView(LayoutIds.activity_acc_reg);
		// Purchase lists are read before any listener or menu item can forward them.
		readPurchasesExtra();
		setupActionBar();
		initViews();
		createListeners();
		setClickListeners();
		// Runs after setupActionBar and initViews so that both profileImage and headerImage exist.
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
		// Each navigation item leaves through launchWithPurchases; up and home both lead to
		// purchaseIntent, and unknown items go to the superclass.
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
			// Exit finishes without starting another screen, so no purchase lists are forwarded.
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
