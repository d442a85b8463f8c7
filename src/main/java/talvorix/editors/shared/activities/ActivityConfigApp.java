/*
 * Shows the settings screen as a 19-row list and routes each row tap to an inline edit dialog, a
 * storage initialization or a shared selector screen. onCreate reads the purchase lists passed in
 * the launching intent, sets up the action bar and logo, loads the rows, checks the storage state
 * and starts ads. loadMenuItems must run before the storage checks because it is what sets
 * storageMode. Each accepted edit writes through SettingsManager and then calls loadMenuItems
 * again so the rows reread the stored values. Each way of leaving for another screen goes through
 * launchWithExtras, which forwards the option key and both purchase lists and finishes this
 * activity.
 */
package talvorix.editors.shared.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import androidx.appcompat.app.ActionBar;
import app.billing.FeatureEntitlements;
import app.label.LabelManager;
import app.listing.IconTextAdapter;
import app.logging.ErrorLogger;
import app.store.LabelHistoryDatabase;
import app.store.SettingsManager;
import app.update.BitmapCache;

import navigation.IntentFactory;

import java.util.ArrayList;

import views.ContentView;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

public class ActivityConfigApp extends androidx.appcompat.app.AppCompatActivity {

	/**
	 * Bound to a fresh adapter on every loadMenuItems call; setupItemClicks needs it non-null, so
	 * it can only run after the first load in initSettings.
	 */
	private ListView configList;
	/**
	 * Row labels, one per list position; the next three lists hold the value text, icon id and
	 * separator flag for the same position, and all four are cleared and refilled together.
	 */
	private ArrayList<String> labelTexts = new ArrayList<String>();
	private ArrayList<String> valueTexts = new ArrayList<String>();
	private ArrayList<Integer> iconIds = new ArrayList<Integer>();
	private ArrayList<Boolean> switchStates = new ArrayList<Boolean>();
	/**
	 * Created near the end of onCreate; onDestroy calls destroyAds on it inside a try, so a
	 * failure there is logged and does not stop super.onDestroy.
	 */
	private AdLauncher deviceController;
	private ErrorLogger errorLogger;
	/**
	 * Destination intents are built once in initSettings and reused; launchWithExtras puts the
	 * same extra keys on the same Intent object each time, overwriting earlier values.
	 */
	private Intent homeIntent;
	private Intent selectorOptionsIntent;
	private Intent deviceIntent;
	private Intent toolsMenuIntent;
	private Intent configMenuIntent;
	private Intent labelActionIntent;
	private Intent printerIntent;
	/**
	 * Purchase lists read from the launching intent and forwarded unchanged to each next screen;
	 * either is null when the extra was absent.
	 */
	private ArrayList<String> inappPurchases;
	private ArrayList<String> subsPurchases;
	private FeatureEntitlements billingState;
	/**
	 * Sent as passingKey; only row taps set it, so a menu or back navigation sends whatever a row
	 * last set, or null if none did.
	 */
	private String selectedOption;
	/**
	 * Stored systemStorage value, refreshed by each loadMenuItems call; initSettings compares it
	 * with the storage mode strings after the first load.
	 */
	private String storageMode;
	private ImageView logoImage;
	/**
	 * Captured once in initSettings; the row 14 and 15 handlers test this snapshot, not the
	 * current media state.
	 */
	private boolean storageMounted = false;
	private SettingsManager settingsStore;

	/**
	 * Adds the option key and both purchase lists, starts the target and finishes this activity,
	 * so the settings screen does not stay behind the next one. Row taps, menu items, back and up
	 * all leave through here, which keeps the purchase lists passing from screen to screen.
	 */
	private void launchWithExtras(Intent targetIntent) {
		targetIntent.putExtra("passingKey", selectedOption);
		targetIntent.putExtra("passPurchasesInapp", inappPurchases);
		targetIntent.putExtra("passPurchasesSubs", subsPurchases);
		startActivity(targetIntent);
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 1 is the one requestStoragePermissions uses. An empty grantResults array,
		// as when the request is interrupted, counts as a refusal here, as does a refused first
		// permission.
		if (requestCode == 1) {
			if (grantResults.length <= 0
					|| grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				// Falls back to internal storage before reloading, so the reloaded storage row
				// shows the new value; the dialog only informs, and its OK just closes it.
				settingsStore.storeSetting("systemStorage",
						getString(StringIds.storageInternal), "Storage");
				loadMenuItems();
				AlertDialog.Builder initializationMessage = new AlertDialog.Builder(
						ActivityConfigApp.this);
				initializationMessage.setTitle(getString(StringIds.dialogTitle));
				initializationMessage.setView(new ContentView(
						ActivityConfigApp.this, getApplicationContext(),
						getResources().getString(StringIds.messagePermissionDenied),
						Drawables.iconStorageNotice).getView());
				initializationMessage.setPositiveButton(
						StringIds.buttonOk, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				initializationMessage.show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		finishToHome();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		errorLogger = new ErrorLogger(getApplicationContext());
		setContentView(LayoutIds.activityConfigApp);
		// Purchase lists must be read before FeatureEntitlements is built from them, and
		// billingState must exist before initSettings checks cloud printing.
		readPurchaseExtras();
		billingState = new FeatureEntitlements(
				getApplicationContext(), subsPurchases, inappPurchases);
		// setupToolbar assigns logoImage, which loadLogo may later replace; initSettings creates
		// configList through loadMenuItems, which setupItemClicks then needs.
		setupToolbar();
		initSettings();
		setupItemClicks();
		loadLogo();
		LinearLayout adContainer = findViewById(IdRes.adContainer);
        AdBannerView bannerAdLoader = new AdBannerView(getApplicationContext());
        bannerAdLoader.addBanner(adContainer, null);
		// Ads are set up last, once the list and its click handling are ready; deviceController is
		// released in onDestroy.
		deviceController = new AdLauncher(
				ActivityConfigApp.this, getApplicationContext());
		deviceController.startAds();
	}

	private void setupToolbar() {
		ActionBar appBar = getSupportActionBar();
		// Every action bar call is guarded because getSupportActionBar returns null when the theme
		// provides no action bar.
		if (appBar != null) {
			appBar.setDisplayHomeAsUpEnabled(true);
			appBar.setDisplayShowCustomEnabled(true);
			appBar.setDisplayShowTitleEnabled(false);
		}
		// The custom bar layout is inflated with no parent and attached through setCustomView; the
		// built-in title is hidden so only the custom title text shows.
		LayoutInflater appBarInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View appBarContent = null;
		if (appBarInflater != null) {
			appBarContent = appBarInflater.inflate(LayoutIds.actionBarCustom, null);
		}
		if (appBar != null) {
			appBar.setCustomView(appBarContent);
		}
		TextView pageTitle = findViewById(IdRes.actionBarTitle);
		pageTitle.setText(getString(StringIds.configAppTitle));
		logoImage = findViewById(IdRes.actionBarLogo);
		IntentFactory intentFactory = new IntentFactory(getApplicationContext());
		// IntentFactory supplies the default logo resource; loadLogo may swap in a cached bitmap
		// afterward.
		logoImage.setImageResource(intentFactory.getLogoResource());
		if (appBar != null) {
			appBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarBackground)));
		}
	    Drawable homeIcon = getResources().getDrawable(Drawables.homeIndicator);
	    // MULTIPLY tints the up arrow by multiplying each color channel with the bar icon color,
	    // so white pixels take that color exactly and black pixels stay black.
	    homeIcon.setColorFilter(getResources().getColor(ColorRes.actionBarIcon), PorterDuff.Mode.MULTIPLY);
	    if (appBar != null) {
	    	appBar.setHomeAsUpIndicator(homeIcon);
	    }
	}

	private void initSettings() {
		settingsStore = new SettingsManager(getApplicationContext());
		IntentFactory intentFactory = new IntentFactory(getApplicationContext());
		// homeIntent and deviceIntent both come from getHomeIntent; back and up use homeIntent,
		// while the main menu entry uses deviceIntent.
		homeIntent = intentFactory.getHomeIntent();
		selectorOptionsIntent = new Intent(ActivityConfigApp.this, ActivitySelectorOptions.class);
		deviceIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
		toolsMenuIntent = new Intent(ActivityConfigApp.this, ActivityToolsMenu.class);
		configMenuIntent = new Intent(ActivityConfigApp.this, ActivityConfigMenu.class);
		labelActionIntent = new Intent(ActivityConfigApp.this, ActivitySelectorLabelAction.class);
    	printerIntent = new IntentFactory(getApplicationContext()).getPrinterIntent();
		// Only MEDIA_MOUNTED counts as usable, so read-only, removed or unmounted media all leave
		// storageMounted false.
		storageMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		// This first load must precede the checks below, since storageMode stays null until
		// loadMenuItems reads it.
		loadMenuItems();
		if (!storageMounted) {
			// External storage selected but not available: a notice is shown and internal storage
			// is stored in its place. show() returns at once, so the setting is written and the
			// rows reloaded while the dialog is still open.
			if (storageMode.equals(getString(StringIds.storageExternal))) {
				AlertDialog.Builder initializationMessage = new AlertDialog.Builder(
						ActivityConfigApp.this);
				initializationMessage.setTitle(getString(StringIds.dialogTitle));
				initializationMessage.setView(new ContentView(
						ActivityConfigApp.this, getApplicationContext(),
						getResources().getString(StringIds.messageExternalStorageMissing),
						Drawables.iconStorageNotice).getView());
				initializationMessage.setPositiveButton(
						StringIds.buttonOk, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				initializationMessage.show();
				settingsStore.storeSetting("systemStorage",
						getString(StringIds.storageInternal), "Storage");
				loadMenuItems();
			}
		} else {
			if (storageMode.equals(getString(StringIds.storageExternal))) {
				// External storage selected and mounted: runtime permissions are requested, and a
				// refusal reaches onRequestPermissionsResult, which applies the same internal
				// fallback.
				requestStoragePermissions();
			}
		}
		// Either locked storage mode needs the cloud printing entitlement, and without it the mode
		// is reset to internal. This test sees storageMode as reread by the latest loadMenuItems
		// call, so after the unmounted fallback above it compares the internal value and shows no
		// second notice.
		if (storageMode.equals(getResources().getString(StringIds.storageLockedMode))
				|| storageMode.equals(getResources().getString(StringIds.storageLockedModeAlt))) {
			if (!billingState.getCloudPrinting()) {
				AlertDialog.Builder initializationMessage = new AlertDialog.Builder(
						ActivityConfigApp.this);
				initializationMessage.setTitle(getString(StringIds.dialogTitle));
				initializationMessage.setView(new ContentView(
						ActivityConfigApp.this, getApplicationContext(),
						getResources().getString(StringIds.messageFeatureLocked),
						Drawables.iconNotice).getView());
				initializationMessage.setPositiveButton(
						StringIds.buttonOk, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				initializationMessage.show();
				settingsStore.storeSetting("systemStorage",
						getString(StringIds.storageInternal), "Storage");
				loadMenuItems();
			}
		}
	}

	/**
	 * Rebuilds all four parallel lists and sets a new adapter. They must keep the same length (19)
	 * and row order, because onItemClick picks actions by raw position. For example, row 7 pairs
	 * labelFtpAddress, the "ftpAddress" value and iconFtpAddress. Inserting a row shifts every
	 * position after it.
	 */
	private void loadMenuItems() {
		// Separator rows all use this one symbol as label, and their value entries carry the
		// section headings.
		String separatorSymbol = getString(StringIds.listSeparator);
		labelTexts.clear();
		labelTexts.add(separatorSymbol);
		labelTexts.add(getString(StringIds.labelDeviceId));
		labelTexts.add(getString(StringIds.labelFontsMode));
		labelTexts.add(getString(StringIds.labelOpticalPerformance));
		labelTexts.add(separatorSymbol);
		labelTexts.add(getString(StringIds.labelStorageMode));
		labelTexts.add(separatorSymbol);
		labelTexts.add(getString(StringIds.labelFtpAddress));
		labelTexts.add(getString(StringIds.labelFtpUsername));
		labelTexts.add(getString(StringIds.labelFtpPassword));
		labelTexts.add(separatorSymbol);
		labelTexts.add(getString(StringIds.labelFeedButton));
		labelTexts.add(separatorSymbol);
		labelTexts.add(getString(StringIds.labelExtraSetting));
		// Rows 14 and 15 are labelled with the same strings that are stored as systemStorage
		// values and compared in initSettings; here they name the initialization actions.
		labelTexts.add(getString(StringIds.storageInternal));
		labelTexts.add(getString(StringIds.storageExternal));
		labelTexts.add(getString(StringIds.labelWincentralIp));
		labelTexts.add(getString(StringIds.labelWincentralPort));
		labelTexts.add(getString(StringIds.connectionBluetooth));
		// storageMode is read here, between filling labels and values, so the storage row and the
		// checks in initSettings use the same reading.
		storageMode = settingsStore.getSetting("systemStorage");
		valueTexts.clear();
		valueTexts.add(getString(StringIds.sectionGeneral));
		valueTexts.add(settingsStore.getSetting("systemID"));
		valueTexts.add(settingsStore.getSetting("printingForceFontCommands"));
		valueTexts.add(settingsStore.getSetting("performanceOptical"));
		valueTexts.add(getString(StringIds.sectionStorage));
		valueTexts.add(storageMode);
		valueTexts.add(getString(StringIds.sectionFtp));
		valueTexts.add(settingsStore.getSetting("ftpAddress"));
		valueTexts.add(settingsStore.getSetting("ftpUsername"));
		valueTexts.add(settingsStore.getSetting("ftpPassword"));
		valueTexts.add("Zebra");
		valueTexts.add(settingsStore.getSetting("printerBehaviourZebraFeedButton"));
		valueTexts.add(getString(StringIds.sectionExtra));
		// Row 13's setting key comes from a string resource, the same string row 13's click passes
		// as the option key.
		valueTexts.add(settingsStore.getSetting(getString(StringIds.extraSettingKey)));
		// Rows 14 and 15 show fixed messages rather than stored settings; tapping them runs the
		// storage initialization instead of editing a value.
		valueTexts.add(getString(StringIds.messageInitInternal));
		valueTexts.add(getString(StringIds.messageInitExternal));
		valueTexts.add(settingsStore.getSetting("wincentralIP"));
		valueTexts.add(settingsStore.getSetting("wincentralPort"));
		valueTexts.add(settingsStore.getSetting("communicationBluetoothGetStatus"));
		iconIds.clear();
		iconIds.add(Drawables.iconSeparator);
		iconIds.add(Drawables.iconDeviceId);
		iconIds.add(Drawables.iconFonts);
		iconIds.add(Drawables.iconOptical);
		iconIds.add(Drawables.iconSeparator);
		iconIds.add(Drawables.iconStorage);
		iconIds.add(Drawables.iconSeparator);
		iconIds.add(Drawables.iconFtpAddress);
		iconIds.add(Drawables.iconFtpUsername);
		iconIds.add(Drawables.iconFtpPassword);
		iconIds.add(Drawables.iconSeparator);
		iconIds.add(Drawables.iconFeedButton);
		iconIds.add(Drawables.iconSeparator);
		iconIds.add(Drawables.iconExtraSetting);
		iconIds.add(Drawables.iconStorage);
		iconIds.add(Drawables.iconStorage);
		iconIds.add(Drawables.iconFtpAddress);
		iconIds.add(Drawables.iconFtpAddress);
		iconIds.add(Drawables.iconBluetooth);
		// true lands at positions 0, 4, 6, 10 and 12, exactly the separator rows; every setting
		// row gets false.
		switchStates.clear();
		switchStates.add(true);
		switchStates.add(false);
		switchStates.add(false);
		switchStates.add(false);
		switchStates.add(true);
		switchStates.add(false);
		switchStates.add(true);
		switchStates.add(false);
		switchStates.add(false);
		switchStates.add(false);
		switchStates.add(true);
		switchStates.add(false);
		switchStates.add(true);
		switchStates.add(false);
		// Adds the false flags for rows 14 to 18, bringing this list to the same 19 entries as the
		// other three.
		for (int i = 0; i < 5; i++) switchStates.add(false);
		// A new adapter is built and set on every reload, which is how stored edits become
		// visible; the four lists passed in are the same objects each time, only cleared and
		// refilled.
		IconTextAdapter menuAdapter = new IconTextAdapter(this, labelTexts,
				valueTexts, iconIds, switchStates);
		configList = findViewById(IdRes.configList);
		configList.setAdapter(menuAdapter);
	}

	private void setupItemClicks() {
		// Positions are raw indexes into the lists from loadMenuItems. The tests are independent
		// ifs, so at most one matches, and the separator rows 0, 4, 6, 10 and 12 match none and do
		// nothing.
		configList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Free-text rows (1, 7, 8, 9, 16, 17) share one pattern. The dialog closes on OK in any
				// case. A rejected value only shows a toast and stores nothing. An accepted value
				// is stored and the list is reloaded so the row shows it.
				if (position == 1) {
					AlertDialog.Builder inputDialog = new AlertDialog.Builder(
							ActivityConfigApp.this);
					final EditText inputField = new EditText(
							ActivityConfigApp.this);
					inputDialog.setTitle(StringIds.labelDeviceId);
					inputField.setInputType(InputType.TYPE_CLASS_TEXT);
					inputDialog.setView(inputField);
					inputDialog.setPositiveButton(
							StringIds.buttonOk,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (inputField.getText().toString()
											.equals("")) {
										Toast.makeText(
												getApplicationContext(),
												getString(StringIds.messageEmptyInput),
												Toast.LENGTH_LONG).show();
									} else {
										settingsStore.storeSetting("systemID",
												inputField.getText().toString(),
												"DeviceID");
										loadMenuItems();
									}
								}
							});
					inputDialog.setNegativeButton(
							StringIds.buttonCancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							});
					inputDialog.show();
				}
				// Rows 2, 3, 5, 11, 13 and 18 all open the shared selector screen; selectedOption
				// names the setting it should edit, and launchWithExtras finishes this screen.
				if (position == 2) {
					selectedOption = "configFontsMode";
					launchWithExtras(selectorOptionsIntent);
				}
				if (position == 3) {
					selectedOption = "opticalPerformance";
					launchWithExtras(selectorOptionsIntent);
				}
				if (position == 5) {
					// Label history is cleared as soon as the row is tapped, before any new
					// storage mode is chosen on the selector screen.
					new LabelHistoryDatabase(getApplicationContext())
							.resetHistory();
					selectedOption = "configStorageMode";
					launchWithExtras(selectorOptionsIntent);
				}
				if (position == 14) {
					// Uses the mount snapshot from initSettings; when unmounted only a notice
					// appears and nothing is initialized.
					if (!storageMounted) {
						AlertDialog.Builder initializationMessage = new AlertDialog.Builder(
								ActivityConfigApp.this);
						initializationMessage.setTitle(getString(StringIds.dialogTitle));
						initializationMessage
								.setView(new ContentView(
										ActivityConfigApp.this,
										getApplicationContext(),
										getResources().getString(
												StringIds.messageStorageNotMounted),
										Drawables.iconStorageNotice).getView());
						initializationMessage.setPositiveButton(
								StringIds.buttonOk,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
						initializationMessage.show();
					} else {
						// When mounted a confirmation dialog opens, and only its OK runs the
						// initialization; Cancel just closes it.
						AlertDialog.Builder initializationDialog = new AlertDialog.Builder(
								ActivityConfigApp.this);
						initializationDialog
								.setView(new ContentView(
										ActivityConfigApp.this,
										getApplicationContext(),
										getString(StringIds.messageInitInternal),
										Drawables.iconStorageNotice).getView());
						initializationDialog.setTitle(StringIds.dialogTitle);
						initializationDialog.setPositiveButton(
								StringIds.buttonOk,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// LabelManager is built with the INITIALIZATION tag and
										// three nulls, and syncStorage receives the internal
										// storage string, the same text that is stored as a
										// systemStorage value.
										LabelManager labelViaFTP = new LabelManager(
												getApplicationContext(),
												"INITIALIZATION", null, null,
												null);
										labelViaFTP
												.syncStorage(getResources()
														.getString(
																StringIds.storageInternal));
										// The done notice is built right after syncStorage
										// returns, as a new dialog opened from this click handler;
										// its builder shadows the outer one of the same name.
										AlertDialog.Builder initializationDialog = new AlertDialog.Builder(
												ActivityConfigApp.this);
										initializationDialog
												.setTitle(getString(StringIds.dialogTitle));
										initializationDialog
												.setView(new ContentView(
														ActivityConfigApp.this,
														getApplicationContext(),
														getResources()
																.getString(
																		StringIds.messageInitDone),
														Drawables.iconNotice)
														.getView());
										initializationDialog
												.setPositiveButton(
														StringIds.buttonOk,
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int id) {
																dialog.cancel();
															}
														});
										initializationDialog.show();
									}
								});
						initializationDialog.setNegativeButton(
								StringIds.buttonCancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});
						initializationDialog.show();
					}
				}
				// Same flow as row 14, except that an unmounted device gets a toast instead of a
				// dialog.
				if (position == 15) {
					if (!storageMounted) {
						Toast.makeText(getApplicationContext(),
								getString(StringIds.messageStorageNotMounted), Toast.LENGTH_LONG)
								.show();
					} else {
						AlertDialog.Builder initializationDialog = new AlertDialog.Builder(
								ActivityConfigApp.this);
						initializationDialog.setView(new ContentView(
								ActivityConfigApp.this,
								getApplicationContext(), getString(StringIds.messageInitExternal),
								Drawables.iconStorageNotice).getView());
						initializationDialog.setTitle(StringIds.dialogTitle);
						initializationDialog.setPositiveButton(
								StringIds.buttonOk,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										LabelManager labelViaFTP = new LabelManager(
												getApplicationContext(),
												"INITIALIZATION", null, null,
												null);
										// Differs from row 14 only in passing the external storage
										// string to syncStorage.
										labelViaFTP.syncStorage(getResources()
												.getString(StringIds.storageExternal));
										AlertDialog.Builder ball = new AlertDialog.Builder(
												ActivityConfigApp.this);
										ball.setTitle(getString(StringIds.dialogTitle));
										ball.setView(new ContentView(
												ActivityConfigApp.this,
												getApplicationContext(),
												getResources().getString(
														StringIds.messageInitDone),
												Drawables.iconNotice).getView());
										ball.setPositiveButton(
												StringIds.buttonOk,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														dialog.cancel();
													}
												});
										ball.show();
									}
								});
						initializationDialog.setNegativeButton(
								StringIds.buttonCancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});
						initializationDialog.show();
					}
				}
				if (position == 16) {
					AlertDialog.Builder inputDialog = new AlertDialog.Builder(
							ActivityConfigApp.this);
					final EditText inputField = new EditText(
							ActivityConfigApp.this);
					inputDialog.setTitle(StringIds.labelWincentralIp);
					inputField.setInputType(InputType.TYPE_CLASS_TEXT);
					inputDialog.setView(inputField);
					inputDialog.setPositiveButton(
							StringIds.buttonOk,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (inputField.getText().toString()
											.equals("")) {
										Toast.makeText(
												getApplicationContext(),
												getString(StringIds.messageEmptyInput),
												Toast.LENGTH_LONG).show();
									} else {
										settingsStore.storeSetting(
												"wincentralIP", inputField
														.getText().toString(),
												"WincentralIP");
										loadMenuItems();
									}
								}
							});
					inputDialog.setNegativeButton(
							StringIds.buttonCancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							});
					inputDialog.show();
				}
				if (position == 17) {
					AlertDialog.Builder inputDialog = new AlertDialog.Builder(
							ActivityConfigApp.this);
					final EditText inputField = new EditText(
							ActivityConfigApp.this);
					inputDialog.setTitle(StringIds.labelWincentralPort);
					// TYPE_CLASS_NUMBER brings up a numeric keyboard, but the entry is still
					// stored as text, and as in the other text rows only an empty entry is
					// refused.
					inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
					inputDialog.setView(inputField);
					inputDialog.setPositiveButton(
							StringIds.buttonOk,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (inputField.getText().toString()
											.equals("")) {
										Toast.makeText(
												getApplicationContext(),
												getString(StringIds.messageEmptyInput),
												Toast.LENGTH_LONG).show();
									} else {
										settingsStore.storeSetting(
												"wincentralPort", inputField
														.getText().toString(),
												"WincentralPort");
										loadMenuItems();
									}
								}
							});
					inputDialog.setNegativeButton(
							StringIds.buttonCancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							});
					inputDialog.show();
				}
				if (position == 7) {
					AlertDialog.Builder inputDialog = new AlertDialog.Builder(
							ActivityConfigApp.this);
					final EditText inputField = new EditText(
							ActivityConfigApp.this);
					inputDialog.setTitle(StringIds.labelFtpAddress);
					inputField.setInputType(InputType.TYPE_CLASS_TEXT);
					inputDialog.setView(inputField);
					inputDialog.setPositiveButton(
							StringIds.buttonOk,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (inputField.getText().toString()
											.equals("")) {
										Toast.makeText(
												getApplicationContext(),
												getString(StringIds.messageEmptyInput),
												Toast.LENGTH_LONG).show();
									} else {
										settingsStore.storeSetting("ftpAddress",
												inputField.getText().toString(),
												"FTPAddress");
										loadMenuItems();
									}
								}
							});
					inputDialog.setNegativeButton(
							StringIds.buttonCancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							});
					inputDialog.show();
				}
				if (position == 8) {
					AlertDialog.Builder inputDialog = new AlertDialog.Builder(
							ActivityConfigApp.this);
					final EditText inputField = new EditText(
							ActivityConfigApp.this);
					inputDialog.setTitle(StringIds.labelFtpUsername);
					inputField.setInputType(InputType.TYPE_CLASS_TEXT);
					inputDialog.setView(inputField);
					inputDialog.setPositiveButton(
							StringIds.buttonOk,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (inputField.getText().toString()
											.equals("")) {
										Toast.makeText(
												getApplicationContext(),
												getString(StringIds.messageEmptyInput),
												Toast.LENGTH_LONG).show();
									} else {
										settingsStore.storeSetting(
												"ftpUsername", inputField
														.getText().toString(),
												"FTPUsername");
										loadMenuItems();
									}
								}
							});
					inputDialog.setNegativeButton(
							StringIds.buttonCancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							});
					inputDialog.show();
				}
				if (position == 9) {
					AlertDialog.Builder inputDialog = new AlertDialog.Builder(
							ActivityConfigApp.this);
					final EditText inputField = new EditText(
							ActivityConfigApp.this);
					inputDialog.setTitle(StringIds.labelFtpPassword);
					inputField.setInputType(InputType.TYPE_CLASS_TEXT);
					inputDialog.setView(inputField);
					inputDialog.setPositiveButton(
							StringIds.buttonOk,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Unlike the other text rows, the refusal here compares the
									// entry with the passwordRejectedValue string resource instead
									// of the empty string; any other entry is stored and shown in
									// row 9 after the reload.
									if (inputField
											.getText()
											.toString()
											.equals(getString(StringIds.passwordRejectedValue))) {
										Toast.makeText(
												getApplicationContext(),
												getString(StringIds.messageEmptyInput),
												Toast.LENGTH_LONG).show();
									} else {
										settingsStore.storeSetting(
												"ftpPassword", inputField
														.getText().toString(),
												"FTPPassword");
										loadMenuItems();
									}
								}
							});
					inputDialog.setNegativeButton(
							StringIds.buttonCancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							});
					inputDialog.show();
				}
				if (position == 18) {
					// Row 18 sits out of order in this chain but, like the other selector rows,
					// only sets the key and leaves.
					selectedOption = "configBtPrinterStatus";
					launchWithExtras(selectorOptionsIntent);
				}
				if (position == 11) {
					selectedOption = "configFeedButton";
					launchWithExtras(selectorOptionsIntent);
				}
				if (position == 13) {
					// The option key is the same resource string loadMenuItems uses to read row
					// 13's stored value, so the selector and the row refer to one setting.
					selectedOption = getString(StringIds.extraSettingKey);
					launchWithExtras(selectorOptionsIntent);
				}
			}
		});
	}

	/**
	 * Replaces the default logo with a cached bitmap when BitmapCache reports a ready state and
	 * has a secondary file; with no secondary file it calls resetSecondary and keeps the default.
	 * A failure while loading the bitmap only prints its stack trace, while any other failure is
	 * also logged, and in both cases the default logo stays.
	 */
	private void loadLogo() {
		try {
			BitmapCache assetManager = new BitmapCache(getApplicationContext());
			if (assetManager.checkStatus()) {
				if (assetManager.hasSecondaryFile()) {
					try {
						Bitmap bitmap = assetManager.loadSecondaryBitmap();
						// A null bitmap leaves the logo from setupToolbar untouched.
						if (bitmap != null) {
							logoImage.setImageBitmap(bitmap);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					assetManager.resetSecondary();
				}
			}
		} catch (Exception e) {
			// The anonymous Object subclass is declared inside loadLogo, so getEnclosingMethod
			// returns loadLogo and that name is logged along with the class name.
			new ErrorLogger(getApplicationContext()).logError(getClass().getSimpleName(), new Object() {}
			.getClass().getEnclosingMethod().getName(), e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		// Inflates the menu whose item ids onOptionsItemSelected maps to destination intents.
		menuInflater.inflate(MenuRes.configAppMenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		try {
			// A failure while tearing down ads is logged, with the method name taken from a string
			// resource, and super.onDestroy still runs afterward.
			deviceController.destroyAds();
		} catch (Exception e) {
			errorLogger.logError(getClass().getSimpleName(),
					getString(StringIds.onDestroyMethodName),
					e.getMessage());
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each destination item picks an intent and falls through to the single launchWithExtras
		// call at the end; exit only finishes, up goes home through finishToHome, and unknown ids
		// go to the superclass.
		int itemId = item.getItemId();
		Intent targetIntent;
		if (itemId == IdRes.menuMain) {
			// Main uses deviceIntent, a home intent built separately from the homeIntent that back
			// and up use.
			targetIntent = deviceIntent;
		} else if (itemId == IdRes.menuLabelAction) {
			targetIntent = labelActionIntent;
		} else if (itemId == IdRes.menuTools) {
			targetIntent = toolsMenuIntent;
		} else if (itemId == IdRes.menuPrinter) {
			targetIntent = printerIntent;
		} else if (itemId == IdRes.menuConfig) {
			targetIntent = configMenuIntent;
		} else if (itemId == IdRes.menuExit) {
			// Exit closes this screen without launching anything, so no extras are forwarded.
			finish();
			return true;
		} else if (itemId == android.R.id.home) {
			finishToHome();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
		launchWithExtras(targetIntent);
		return true;
	}

	/**
	 * Shared by the back button and the action bar up arrow, so both open the home screen with the
	 * current extras; onBackPressed does not call super, so the default back handling never runs.
	 */
	public void finishToHome() {
		launchWithExtras(homeIntent);
	}

	private void requestStoragePermissions() {
		// Runtime permission requests exist only from API 23; on older versions nothing is
		// requested, no result callback follows, and external storage stays selected.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			// Request code 1 ties this call to the check in onRequestPermissionsResult.
			requestPermissions(new String[] {
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
		}
	}

	/**
	 * getSerializableExtra returns null when an extra is missing, so either list can be null; the
	 * casts are unchecked and rely on the sender having put ArrayList<String> values.
	 */
	private void readPurchaseExtras() {
		inappPurchases = (ArrayList<String>) getIntent().getSerializableExtra(
				"passPurchasesInapp");
		subsPurchases = (ArrayList<String>) getIntent().getSerializableExtra(
				"passPurchasesSubs");
	}

}
