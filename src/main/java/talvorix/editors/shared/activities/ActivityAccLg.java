/*
 * Shows a sign-in screen that reads a user name and password, checks both with FilenameSanitizer,
 * and posts them as a form-encoded body to a URL from resources on a background AsyncTask. The
 * login click starts a two-second status timer before launching the task. The task writes the
 * shared statusMessage field at each step, so if the request is still running on the timer's third
 * tick, that stage is logged. The response text decides the result message; on the success marker,
 * the parsed user code and the credentials are saved through AccountStore and the screen returns
 * to account selection. Every navigation goes through openActivityAndFinish, which cancels the
 * timer and forwards the purchase lists received in the launching intent.
 */
package talvorix.editors.shared.activities;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import app.colors.FilenameSanitizer;
import app.logging.AccountStore;
import app.logging.ErrorLogger;
import navigation.IntentFactory;
import res.R;
import app.update.BitmapCache;
import app.update.NotificationHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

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
import java.util.Timer;
import java.util.TimerTask;

public class ActivityAccLg extends androidx.appcompat.app.AppCompatActivity {

	/**
	 * Navigation targets built once in initViews; each is handed to openActivityAndFinish, which
	 * adds the origin and purchase extras before starting it.
	 */
	private Intent mainIntent;
	private Intent accountRegIntent;
	private Intent accountSelIntent;
	private Intent toolsMenuIntent;
	private Intent configMenuIntent;
	private Intent selectorIntent;
	private Intent actionIntent;

	/**
	 * Timer for one login attempt. It is cancelled on its third tick, before a new attempt
	 * replaces it, on navigation, or in onDestroy.
	 */
	private Timer statusTimer;

	/**
	 * Credentials copied from the inputs when the login button is pressed; the background task
	 * builds the POST body from these fields, not from the EditTexts.
	 */
	private String password;
	private String userName;
	private EditText userNameInput;
	private EditText passwordInput;
	/**
	 * resultMessage is the toast text onPostExecute shows when the request did not fail.
	 * statusMessage names the last stage reached; it is written from both the UI and background
	 * threads and read by the timer when it logs.
	 */
	private String resultMessage;
	private String statusMessage;
	/**
	 * Counts timer callbacks on the UI thread; reset to zero each time the timer starts.
	 */
	private int statusTicks;
	private ImageView headerAvatarView;
	private ImageView avatarView;
	private TextView websiteLink;
	private TextView accountLink;
	private AppCompatButton registerButton;
	/**
	 * Set once the background task reaches onPostExecute; while it is false, the timer's third
	 * tick logs the stage the login has reached.
	 */
	private boolean taskFinished;

	private AdLauncher lifecycleTracker;
	/**
	 * accountCreated is set only when the response carries the success marker. requestFailed marks
	 * every exception path in doInBackground, and onPostExecute checks it first, so a failure
	 * shows the generic request-failed toast instead of resultMessage.
	 */
	private boolean accountCreated;
	private boolean requestFailed;
	private ErrorLogger logger;

	/**
	 * Purchase lists passed in by the previous screen and forwarded unchanged to every screen this
	 * one opens.
	 */
	private ArrayList<String> purchasedInapp;
	private ArrayList<String> purchasedSubs;

	private View.OnClickListener registerClickListener;
	private View.OnClickListener accountClickListener;
	private View.OnClickListener websiteClickListener;

	/**
	 * Created while the activity is constructed on the main thread, so timer ticks posted through
	 * it run on the main thread, where views and fields are read.
	 */
	private final Handler uiHandler = new Handler();

	private void bindClickListeners() {
		websiteLink.setOnClickListener(websiteClickListener);
		accountLink.setOnClickListener(accountClickListener);
		registerButton.setOnClickListener(registerClickListener);
	}

	/**
	 * Cancels the status timer so no tick fires after this screen closes. It then tags the intent
	 * with an origin extra and both purchase lists, starts it, and finishes this activity.
	 */
	private void openActivityAndFinish(Intent targetIntent) {
		if (statusTimer != null) {
			statusTimer.cancel();
		}

		targetIntent.putExtra(getString(R.string.extra_origin_key), "about");
		targetIntent.putExtra("passPurchasesInapp", purchasedInapp);
		targetIntent.putExtra("passPurchasesSubs", purchasedSubs);

		startActivity(targetIntent);
		finish();
	}

	/**
	 * Replaces the default title with a custom view inflated from actionbar_acc. The findViewById
	 * calls for the title and avatar rely on setCustomView having attached that view first. The up
	 * arrow is tinted with the action bar text colour using MULTIPLY.
	 */
	private void setupActionBar() {
		androidx.appcompat.app.ActionBar actionBarHelper = getSupportActionBar();

		actionBarHelper.setDisplayHomeAsUpEnabled(true);
		actionBarHelper.setDisplayShowCustomEnabled(true);
		actionBarHelper.setDisplayShowTitleEnabled(false);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		actionBarHelper.setCustomView(inflater.inflate(R.layout.actionbar_acc, null));

		TextView titleView = (TextView) findViewById(R.id.actionbar_title_acc);
		titleView.setText(getString(R.string.acc_lg_title));

		avatarView = (ImageView) findViewById(R.id.actionbar_avatar);
		avatarView.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());

		actionBarHelper.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_color)));
		Drawable upArrow = getResources().getDrawable(R.drawable.ic_home_indicator);
		upArrow.setColorFilter(getResources().getColor(R.color.actionbar_text_color), PorterDuff.Mode.MULTIPLY);
		actionBarHelper.setHomeAsUpIndicator(upArrow);
	}

	/**
	 * Builds the navigation intents and looks up the form views, so it needs setContentView to
	 * have run. Both avatar views start with the logo resource, which loadAvatar may later
	 * replace.
	 */
	private void initViews() {
		mainIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
		toolsMenuIntent = new Intent(this, ActivityToolsMenu.class);
		configMenuIntent = new Intent(this, ActivityConfigMenu.class);
		selectorIntent = new Intent(this, ActivitySelectorLabelAction.class);
		actionIntent = new IntentFactory(getApplicationContext()).getExtraIntent();
		accountRegIntent = new Intent(this, ActivityAccReg.class);
		accountSelIntent = new Intent(this, ActivityAccSel.class);

		registerButton = (AppCompatButton) findViewById(R.id.acc_button_reg);
		accountLink = (TextView) findViewById(R.id.acc_link_account);
		userNameInput = (EditText) findViewById(R.id.acc_user_name);
		passwordInput = (EditText) findViewById(R.id.acc_user_password);
		websiteLink = (TextView) findViewById(R.id.acc_link_website);
		headerAvatarView = (ImageView) findViewById(R.id.acc_avatar);

		logger = new ErrorLogger(getApplicationContext());

		headerAvatarView.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());
	}

	/**
	 * Only creates the listener objects; bindClickListeners attaches them, so it must run
	 * afterwards or the views would receive null listeners.
	 */
	private void createListeners() {
		registerClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel a previous attempt's timer so only one timer posts ticks at a time;
				// startStatusTimer also resets the tick count.
				if (statusTimer != null) {
					statusTimer.cancel();
				}

				startStatusTimer();
				FilenameSanitizer sanitizer = new FilenameSanitizer();
				String illegalCharsString = sanitizer.getReservedChars();

				statusMessage = getString(R.string.status_login_started);
				userName = userNameInput.getText().toString();
				password = passwordInput.getText().toString();

				// The password is checked before the user name. Only the password message lists
				// the reserved characters. Either failure returns before the task starts.
				if (!sanitizer.isSafeName(password)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.msg_invalid_chars_prefix) + illegalCharsString + getString(R.string.msg_invalid_password),
							Toast.LENGTH_LONG).show();
					return;
				}

				if (!sanitizer.isSafeName(userName)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.msg_invalid_chars_prefix) + getString(R.string.msg_invalid_user_name),
							Toast.LENGTH_LONG).show();
					return;
				}

				// Start from the failure message so any response path that sets no other result
				// still reports failure.
				resultMessage = getString(R.string.msg_login_failed);
				statusMessage = getString(R.string.status_inputs_read);

				// The network work runs off the UI thread in CreateAccountTask, which reads the
				// userName and password stored above.
				new CreateAccountTask().execute();
			}
		};

		accountClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// The account link opens the registration screen and closes this one.
				openActivityAndFinish(accountRegIntent);
			}
		};

		websiteClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				String url = getString(R.string.url_website);

				// Opens the site in whatever app handles ACTION_VIEW for that URL.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		};
	}

	/**
	 * Schedules a TimerTask every 2000 ms starting immediately. Each tick only posts to uiHandler,
	 * so the counter and views are touched on the main thread. Ticks arrive at 0, 2000 and 4000 ms
	 * with statusTicks at 0, 1 and 2. On the third tick the timer is cancelled and, if the task
	 * has not finished, the current stage and typed user name are logged.
	 */
	private void startStatusTimer() {
		try {
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							// On the third tick, log the current stage if the request has not finished yet
							if (statusTicks == 2) {
								statusTimer.cancel();

								if (!taskFinished) {
									// The anonymous Object's enclosing method supplies the name of
									// the surrounding run method for the log entry.
									logger.logError(getClass().getSimpleName(),
											new Object() {
											}.getClass().getEnclosingMethod().getName(),
											getString(R.string.log_tag_login) + " " + statusMessage + " " + userNameInput.getText().toString());
								}
							}

							statusTicks++;
						}
					});
				}
			};

			// Reset the counter before scheduling, because the first tick fires with zero delay.
			statusTicks = 0;
			statusTimer = new Timer();
			statusTimer.scheduleAtFixedRate(task, 0, 2000);
		} catch (Exception e) {
			logger.logError(getClass().getSimpleName(),
					new Object() {
					}.getClass().getEnclosingMethod().getName(), e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Shows a cached bitmap in both the action bar and header avatar views when BitmapCache
	 * reports a usable status and a secondary file exists. When the status is usable but there is
	 * no secondary file, both cached entries are reset. Any exception is logged and the logo set
	 * earlier stays in place. Needs both image views, so it runs after setupActionBar and
	 * initViews.
	 */
	private void loadAvatar() {
		try {
			BitmapCache cache = new BitmapCache(getApplicationContext());
			if (cache.checkStatus()) {
				if (cache.hasSecondaryFile()) {
					try {
						Bitmap avatarBitmap = cache.loadSecondaryBitmap();
						if (avatarBitmap != null) {
							avatarView.setImageBitmap(avatarBitmap);
							headerAvatarView.setImageBitmap(avatarBitmap);
						}
					} catch (Exception e) {
						e.printStackTrace();
						logger.logError(getClass().getSimpleName(),
								getString(R.string.status_inputs_read), e.getMessage());
					}
				} else {
					cache.resetPrimary();
					cache.resetSecondary();
				}
			}
		} catch (Exception e) {
			logger.logError(getClass().getSimpleName(),
					getString(R.string.status_login_started), e.getMessage());
			e.printStackTrace();
		}
	}

	private void readPurchaseExtras() {
		// The extras are read as Serializable and cast to ArrayList<String>; when the launching
		// intent lacks them, the fields stay null and null is forwarded.
		purchasedInapp = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesInapp");
		purchasedSubs = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesSubs");
	}

	@Override
	public void onBackPressed() {
		// Back opens the account selection screen through openActivityAndFinish rather than
		// returning to the previous stack entry.
		goBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acc_lg);

		// Order matters: the layout comes first, then the action bar that provides avatarView,
		// then the views, then listeners before binding, and the avatar load last once both image
		// views exist.
		readPurchaseExtras();
		setupActionBar();
		initViews();
		createListeners();
		bindClickListeners();
		loadAvatar();

		// A banner is added to the adsLayout container and the ad launcher is started; onDestroy
		// tears it down.
		AdBannerView adBannerView = new AdBannerView(getApplicationContext());
		LinearLayout googleAdsLayout = (LinearLayout) findViewById(R.id.adsLayout);
		adBannerView.addBanner(googleAdsLayout, null);
		lifecycleTracker = new AdLauncher(this, getApplicationContext());
		lifecycleTracker.startAds();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_acc, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancel the timer so no further ticks post to a destroyed activity. Ad teardown errors
		// are logged so super.onDestroy still runs.
		if (statusTimer != null) {
			statusTimer.cancel();
		}
		try {
			lifecycleTracker.destroyAds();
		} catch (Exception e) {
			logger.logError(getClass().getSimpleName(),
					getString(R.string.status_destroy), e.getMessage());
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Navigation items pick a target intent and share one exit through openActivityAndFinish.
		// Exit finishes without opening anything, home acts like back, and unknown ids fall
		// through to the superclass.
		int itemId = item.getItemId();
		Intent targetIntent;
		if (itemId == R.id.action_main) {
			targetIntent = mainIntent;
		} else if (itemId == R.id.action_selector) {
			targetIntent = selectorIntent;
		} else if (itemId == R.id.action_tools) {
			targetIntent = toolsMenuIntent;
		} else if (itemId == R.id.action_actions) {
			targetIntent = actionIntent;
		} else if (itemId == R.id.action_config) {
			targetIntent = configMenuIntent;
		} else if (itemId == R.id.action_exit) {
			finish();
			return true;
		} else if (itemId == android.R.id.home) {
			goBack();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}

		openActivityAndFinish(targetIntent);
		return true;
	}

	public void goBack() {
		openActivityAndFinish(accountSelIntent);
	}

	/**
	 * Performs the login request on a background thread and leaves its outcome in activity fields.
	 * Each step updates statusMessage. Every failure logs, sets requestFailed and returns early,
	 * disconnecting once a connection exists.
	 */
	private class CreateAccountTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(final Void... arg0) {
			statusMessage = getString(R.string.status_task_started);
			requestFailed = false;
			byte[] postData;

			try {
				// The body is name=value pairs joined by &. The key strings are used as they
				// stand, and only the user name and password values are URL-encoded with the
				// resource charset; for example, a user name "a b" is sent as a+b.
				String charsetName = getString(R.string.charset_name);
				String postParameters = getString(R.string.post_action_key) + getString(R.string.post_action_value) + "&";
				postParameters = postParameters + getString(R.string.post_user_key) + URLEncoder.encode(userName, charsetName) + "&";
				postParameters = postParameters + getString(R.string.post_password_key) + URLEncoder.encode(password, charsetName);
				postData = postParameters.getBytes(charsetName);
			} catch (UnsupportedEncodingException e) {
				logger.logError(getString(R.string.log_tag_login),
						getString(R.string.status_login_started), e.getMessage());
				requestFailed = true;

				e.printStackTrace();
				return null;
			}

			statusMessage = getString(R.string.status_data_encoded);
			// The length header is taken from the encoded byte count rather than the string
			// length, so multi-byte characters are counted in bytes.
			int postDataLength = postData.length;
			URL url;

			try {
				url = new URL(getString(R.string.url_login));
			} catch (MalformedURLException e) {
				logger.logError(getString(R.string.log_tag_login),
						getString(R.string.status_inputs_read), e.getMessage());
				requestFailed = true;

				e.printStackTrace();
				return null;
			}

			HttpURLConnection connection;

			try {
				connection = (HttpURLConnection) url.openConnection();
			} catch (IOException e) {
				logger.logError(getString(R.string.log_tag_login),
						getString(R.string.status_task_started), e.getMessage());
				requestFailed = true;

				e.printStackTrace();
				return null;
			}

			statusMessage = getString(R.string.status_connection_opened);
			connection.setDoOutput(true);
			// Redirects are not followed, so a redirect reply is read as the response itself.
			connection.setInstanceFollowRedirects(false);

			try {
				connection.setRequestMethod(getString(R.string.http_method));
			} catch (ProtocolException e) {
				logger.logError(getString(R.string.log_tag_login),
						getString(R.string.status_data_encoded), e.getMessage());
				requestFailed = true;
				connection.disconnect();

				e.printStackTrace();
				return null;
			}

			statusMessage = getString(R.string.status_method_set);
			connection.setRequestProperty(getString(R.string.header_first_key),
					getString(R.string.header_first_value));
			connection.setRequestProperty(getString(R.string.header_second_key),
					getString(R.string.header_second_value));
			connection.setRequestProperty(getString(R.string.header_third_key),
					getString(R.string.header_third_value));
			connection.setRequestProperty(getString(R.string.header_fourth_key),
					getString(R.string.header_fourth_value));
			connection.setRequestProperty(getString(R.string.header_length_key), Integer.toString(postDataLength));
			// Caching is turned off so each attempt reaches the server.
			connection.setUseCaches(false);
			DataOutputStream outputStream;

			try {
				outputStream = new DataOutputStream(connection.getOutputStream());
			} catch (IOException e) {
				logger.logError(getString(R.string.log_tag_login),
						getString(R.string.status_connection_opened), e.getMessage());
				requestFailed = true;
				connection.disconnect();

				e.printStackTrace();
				return null;
			}

			statusMessage = getString(R.string.status_stream_opened);

			try {
				outputStream.write(postData);
				// Closing the stream finishes the body before the response is requested.
				outputStream.close();
			} catch (IOException e) {
				logger.logError(getString(R.string.log_tag_login),
						getString(R.string.status_method_set), e.getMessage());
				requestFailed = true;
				connection.disconnect();

				e.printStackTrace();
				return null;
			}

			BufferedInputStream inputStream;
			try {
				// getInputStream throws for HTTP error statuses as well as for network failures.
				// This path also shows a connection-error toast, posted to the UI thread because
				// doInBackground runs elsewhere.
				inputStream = new BufferedInputStream(connection.getInputStream());
			} catch (IOException e) {
				logger.logError(getString(R.string.log_tag_login),
						getString(R.string.status_stream_opened),
						e.getMessage() + getString(R.string.log_separator) + getString(R.string.msg_connection_error));

				try {
					runOnUiThread(() -> Toast.makeText(getApplicationContext(), getString(R.string.msg_connection_error), Toast.LENGTH_LONG).show());
				} catch (Exception toastException) {
					logger.logError(getString(R.string.log_tag_toast), getString(R.string.status_parsing_response), e.getMessage());
				}

				requestFailed = true;
				connection.disconnect();
				e.printStackTrace();
				return null;
			}

			statusMessage = getString(R.string.status_response_opened);
			BufferedReader buffreader = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			StringBuilder responseBuilder = new StringBuilder();
			try {
				while ((line = buffreader.readLine()) != null) {
					// Every line, the last included, gets a trailing newline, so a non-empty
					// response ends with one.
					responseBuilder.append(line).append('\n');
				}
				buffreader.close();
			} catch (IOException e) {
				logger.logError(getString(R.string.log_tag_login),
						getString(R.string.status_response_opened), e.getMessage());
				requestFailed = true;
				connection.disconnect();

				e.printStackTrace();
				return null;
			}

			statusMessage = getString(R.string.status_response_read);
			connection.disconnect();
			String response = responseBuilder.toString();
			// Reset before parsing so only this response can mark success; the store's fields are
			// loaded before saveAccount may run.
			accountCreated = false;
			AccountStore accountStore = new AccountStore(getApplicationContext());
			accountStore.readAccountFields();
			String searchUserCode = getString(R.string.response_user_code_key);
			statusMessage = getString(R.string.status_parsing_response);

			// Responses of 12 characters or fewer count as failures without parsing.
			if (response.length() > 12) {
				// The user code follows the key and ends two characters before the end of the response
				int codeIndex = response.indexOf(searchUserCode);
				String userCodeText = response.substring(codeIndex + 5, response.length() - 2);

				// The success marker is checked before the rejection marker, so a response
				// containing both counts as success.
				if (response.contains(getString(R.string.response_success_marker))) {
					resultMessage = getString(R.string.msg_login_success) + " " + userCodeText + "\r\n" + getString(R.string.msg_login_success_hint);
					// Stores the parsed code together with the credentials that were sent.
					accountStore.saveAccount(userCodeText, userName, password);
					accountCreated = true;
				} else if (response.contains(getString(R.string.response_rejected_marker))) {
					logger.logError(getString(R.string.log_tag_login),
							getString(R.string.status_response_read),
							getString(R.string.msg_login_rejected) + getString(R.string.log_separator) + userName);
					resultMessage = getString(R.string.msg_login_rejected);
				} else {
					resultMessage = getString(R.string.msg_login_failed);
				}
			} else {
				resultMessage = getString(R.string.msg_login_failed);
			}

			statusMessage = getString(R.string.status_task_done);
			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {
			super.onPostExecute(unused);

			taskFinished = true;
			statusMessage = getString(R.string.status_result_shown);

			if (!requestFailed) {
				Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_LONG).show();
				if (accountCreated) {
					loadAvatar();
					NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
					notificationHelper.refresh();
					goBack();
				}
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.msg_request_failed), Toast.LENGTH_LONG).show();
			}
		}
	}
}
