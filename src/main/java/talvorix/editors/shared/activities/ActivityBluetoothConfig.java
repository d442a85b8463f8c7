/*
 * The activity lists the phone's paired Bluetooth devices and runs discovery scans that list newly
 * found devices by name. A paired entry is connected at once through BluetoothPrintThread, while a
 * found entry must be selected and then confirmed on the connect area to start pairing. onCreate
 * reads the printer settings and routing extras, builds views, listeners and bindings in that
 * order, then asks for location permission, and a grant starts the scan. Two Handlers run
 * repeating 500 ms runnables: one blinks the device name and scan icon during a scan, the other
 * pulses the connect icon while it polls the bond state. When the device is bonded, or the user
 * leaves with back or home, finishWithResult stores the device name as the printer footer and
 * launchWithExtras forwards the shared state to the screen chosen by origin. The flags bonded,
 * stopped and finishing stop further input and repeated launches.
 */
package talvorix.editors.shared.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.AdLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import app.billing.BillingHelper;
import app.bluetooth.BluetoothPrintThread;
import navigation.IntentFactory;
import app.logging.AnalyticsTracker;
import app.logging.ErrorLogger;
import app.printer2.PrinterSettings;
import app.printer2.PrinterSetupHelper;
import app.store.PrinterDatabase;
import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;
import app.update.BitmapCache;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lets the user discover, select and pair a bluetooth printer. When done, it
 * returns to the originating activity passing the printer configuration as
 * extras.
 */
public class ActivityBluetoothConfig extends AppCompatActivity implements Serializable {

	/**
	 * Navigation targets built in initViews; each is handed to launchWithExtras, which attaches
	 * the shared extras before starting it.
	 */
	private Intent printerIntent;
	private Intent propertiesIntent;
	private Intent printLabelsIntent;
	private Intent configIntent;
	private Intent toolsIntent;
	private Intent configMenuIntent;
	private Intent labelActionIntent;
	private Intent homeIntent;

	/**
	 * selectedDeviceName holds the tapped list text; origin comes from the passingOrigin extra and
	 * picks the return screen in finishWithResult.
	 */
	private String selectedDeviceName = "";
	private String origin = "";

	/**
	 * These lists are the backing stores of foundAdapter and bondedAdapter, so adapter add and
	 * clear calls change them too. foundNames stays index-aligned with foundDevices, so a list
	 * position selects the matching device.
	 */
	private List<String> foundNames = new ArrayList<String>();
	private List<String> bondedNames = new ArrayList<String>();

	private ImageView logoView;

	private ArrayAdapter<String> foundAdapter;
	private ArrayAdapter<String> bondedAdapter;

	private ImageButton scanButton;
	private ImageButton connectButton;

	private Button helpButton;
	private Button actionButton;

	private TextView deviceNameText;
	private TextView deviceLabel;

	private LinearLayout scanLayout;
	private LinearLayout detailsLayout;

	private ListView foundDevicesList;
	private ListView bondedDevicesList;

	private TextView scanStatusText;
	private TextView foundCountText;
	private TextView bondedCountText;

	private View.OnClickListener connectListener;
	private View.OnClickListener scanListener;
	private View.OnClickListener helpListener;
	private View.OnClickListener backListener;

	/**
	 * Intent filter to define the found items
	 */
	private IntentFilter discoveryFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);

	/**
	 * Filled by the discovery receiver in the same order as foundNames.
	 */
	private ArrayList<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();

	private BluetoothAdapter bluetoothAdapter;
	private BluetoothDevice selectedDevice;

	/**
	 * Both handlers are created when the activity object is constructed, so their runnables run on
	 * the main thread's looper.
	 */
	private Handler blinkHandler = new Handler();
	private Handler scanHandler = new Handler();

	/**
	 * blinkCount's parity picks the scan icon frame; colorStep walks the connect pulse through
	 * steps 0 to 14; labelColor hands the pulse colour to the UI runnable.
	 */
	private long blinkCount = 0;
	private int colorStep;
	private int labelColor = 0;

	/**
	 * bonded is set once the selected device reports BOND_BONDED and then blocks scan, connect,
	 * list taps and back; finishing stops finishWithResult from launching a second screen.
	 */
	private boolean bonded = false;
	private boolean finishing = false;

	/**
	 * To identify if the activity was stopped
	 */
	boolean stopped = false;

	/**
	 * printer arrives serialized in the passingPrinter extra and carries the chosen device name as
	 * its footer; printerNumber and containerName are only passed through.
	 */
	private PrinterSettings printer;
	private String printerNumber;
	private String containerName;
	private ColorFilter colorFilter;

	private ErrorLogger logger;
	private AdLauncher eventTracker;
	private BillingHelper purchaseStore;
	/**
	 * Overwritten in initViews and again in launchWithExtras, so the values sent always come from
	 * the last read.
	 */
	private ArrayList<String> inappPurchases;
	private ArrayList<String> subsPurchases;

	/**
	 * Forwards the shared state to the given screen and then finishes this one, so this activity
	 * never stays on the back stack after a launch. A footer equal to the no-device text is
	 * cleared first so that text never reaches the next screen as a device name.
	 */
	private void launchWithExtras(Intent intent) {
		if (printer.getFooter().equals(getString(StringIds.noDeviceName))) {
			printer.setFooter("");
		}
		intent.putExtra("passingOrigin", origin);
		// passingKey is fixed to BACK for every launch from here.
		intent.putExtra("passingKey", "BACK");
		intent.putExtra("passingPrinter", printer);
		intent.putExtra("passingContainer", containerName);
		// readAndPrint is copied through from the incoming intent and defaults to false when the
		// extra is absent.
		intent.putExtra("readAndPrint", getIntent().getBooleanExtra("readAndPrint", false));
		intent.putExtra("passingPrinterNumber", printerNumber);
		inappPurchases = purchaseStore.takeInAppItems();
		subsPurchases = purchaseStore.getSubscriptionItems();
		intent.putExtra("passPurchasesInapp", inappPurchases);
		intent.putExtra("passPurchasesSubs", subsPurchases);
		startActivity(intent);
		finish();
	}

	/**
	 * Blink the device name
	 */
	private Runnable blinkRunnable = new Runnable() {
		@Override
		public void run() {
			// Once finishWithResult sets stopped, the next tick ends the loop instead of
			// rescheduling.
			if (stopped) {
				blinkHandler.removeCallbacks(blinkRunnable);
				return;
			}
			// While the name shows the no-device text it stays visible; any real name toggles
			// visibility each tick, which makes it blink.
			if (deviceNameText.getText().equals(
					getString(StringIds.noDeviceName))) {
				deviceNameText.setVisibility(View.VISIBLE);
			} else {
				if (deviceNameText.getVisibility() == View.VISIBLE) {
					deviceNameText.setVisibility(View.INVISIBLE);
				} else {
					deviceNameText.setVisibility(View.VISIBLE);
				}
			}
			// blinkCount is incremented before the test, so the first tick (1) shows scanIconAlt,
			// the second (2) scanIcon, and so on.
			blinkCount++;
			if ((blinkCount % 2) == 0) {
				scanButton.setImageDrawable(getResources().getDrawable(
						Drawables.scanIcon));
			} else {
				scanButton.setImageDrawable(getResources().getDrawable(
						Drawables.scanIconAlt));
			}
			// Reschedules itself every 500 ms until stopScan, toggleScan or finishWithResult
			// removes it.
			try {
				blinkHandler.postDelayed(this, 500);
			} catch (NullPointerException e) {
				logger.logError(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());

				e.printStackTrace();
				Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Display a color change on the "connect" icon
	 */
	private Runnable colorRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				if (stopped) {
					scanHandler.removeCallbacks(colorRunnable);
					return;
				}
				PorterDuff.Mode modeSetting;
				int colorFilterFill = Color.WHITE;

				// This local shadows the field; steps without a case keep the default label
				// colour.
				int labelColor = getResources().getColor(ColorRes.labelDefault);
				// Steps 1 to 7 ramp the label and icon tint from dark grey to white at step 4 and
				// back, using SRC_IN so the icon takes the solid colour. Steps 0 and 8 to 13 use
				// DARKEN with white as a rest phase. Step 14 sets colorStep to -1 and falls
				// through, and the increment at the end returns it to 0, so one cycle is 15 ticks,
				// about 7.5 s.
				switch (colorStep) {
				case 1:
				case 7:
					labelColor = Color.DKGRAY;
					colorFilterFill = Color.DKGRAY;
					modeSetting = PorterDuff.Mode.SRC_IN;
					break;
				case 2:
				case 6:
					labelColor = Color.GRAY;
					colorFilterFill = Color.GRAY;
					modeSetting = PorterDuff.Mode.SRC_IN;
					break;
				case 3:
				case 5:
					labelColor = Color.LTGRAY;
					colorFilterFill = Color.LTGRAY;
					modeSetting = PorterDuff.Mode.SRC_IN;
					break;
				case 4:
					labelColor = Color.WHITE;
					modeSetting = PorterDuff.Mode.SRC_IN;
					break;
				case 14:
					colorStep = -1;
				default:
					modeSetting = PorterDuff.Mode.DARKEN;
				}
				colorFilter = new PorterDuffColorFilter(colorFilterFill,
						modeSetting);
				// Copied to the field because the UI runnable below reads the field, not this
				// local.
				ActivityBluetoothConfig.this.labelColor = labelColor;
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						connectButton.setColorFilter(colorFilter);
						deviceLabel.setTextColor(ActivityBluetoothConfig.this.labelColor);

					}});
				// Each tick also polls the bond state. On BOND_BONDED it locks the screen, shows
				// the name, stops the pulse and returns through finishWithResult; otherwise it
				// polls again in 500 ms. A null selectedDevice throws into the outer catch, so the
				// loop ends without rescheduling.
				if (selectedDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
					bonded = true;
					deviceNameText.setText(selectedDevice.getName());
					scanHandler.removeCallbacks(colorRunnable);
					Toast.makeText(getApplicationContext(),
							getString(StringIds.deviceBonded),
							Toast.LENGTH_LONG).show();
					finishWithResult();
				} else {
					try {
						scanHandler.postDelayed(this, 500);
					} catch (NullPointerException e) {
						logger.logError(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
						e.printStackTrace();
					}
				}
				// Advances after every tick, including the one that finds the device bonded.
				colorStep++;
			} catch (NullPointerException e) {
				logger.logError(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
				e.printStackTrace();
			}
		}
	};

	/**
	 * Task that register the found device and adds it to the list
	 */
	private final BroadcastReceiver deviceFoundReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only ACTION_FOUND is registered, so other actions are ignored here.
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				try {
					// Devices without a name are skipped, and only the first device with a given
					// name is kept, so two printers that share a name appear once. The device and
					// its name are added together to keep the two lists aligned.
					if ((device.getName() != null) && !foundNames.contains(device.getName())) {
						foundDevices.add(device);
						foundNames.add(device.getName());
						foundAdapter.notifyDataSetChanged();
						foundCountText.setText(Integer.toString(foundAdapter
								.getCount()));
					}
				} catch (NullPointerException e) {
					logger.logError(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());

					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * getSupportActionBar() may return null, so each action-bar call is guarded separately.
	 */
	private void setupToolbar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		}

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because it becomes the action bar's custom view.
		View titleBar = (inflater != null) ? inflater.inflate(LayoutIds.actionBarTitle, null) : null;
		if (actionBar != null) {
			actionBar.setCustomView(titleBar);
		}

		TextView title = (TextView) findViewById(IdRes.titleText);
		title.setText(getString(StringIds.bluetooth_title));

		logoView = (ImageView) findViewById(IdRes.titleLogo);
		// This factory logo can be replaced later by the cached bitmap in loadLogo.
		int logo = new IntentFactory(getApplicationContext()).getLogoResource();
		logoView.setImageResource(logo);

		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(
					getResources().getColor(ColorRes.actionBarBackground)));
		}

		Drawable homeIcon = getResources().getDrawable(
				Drawables.homeIndicator);
		// MULTIPLY tints the up arrow with the action-bar tint colour.
		homeIcon.setColorFilter(getResources().getColor(ColorRes.actionBarTint),
				PorterDuff.Mode.MULTIPLY);
		if (actionBar != null) {
			actionBar.setHomeAsUpIndicator(homeIcon);
		}
	}

	private void initViews() {
		// This local BillingHelper is separate from purchaseStore; its lists are replaced in
		// launchWithExtras.
		BillingHelper billingHelper = new BillingHelper(getApplicationContext());
		inappPurchases = billingHelper.takeInAppItems();
		subsPurchases = billingHelper.getSubscriptionItems();
		printerIntent = new IntentFactory(getApplicationContext()).getPrinterIntent();
		toolsIntent = new Intent(this, ActivityToolsMenu.class);
		configMenuIntent = new Intent(this, ActivityConfigMenu.class);
		labelActionIntent = new Intent(this, ActivitySelectorLabelAction.class);
		homeIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
		propertiesIntent = new Intent(this, ActivityPropertiesPrinter.class);
		printLabelsIntent = new Intent(this, ActivityPrintLabels.class);
		// configIntent targets this same activity, so the back button reopens a fresh copy with
		// the current extras.
		configIntent = new Intent(this, ActivityBluetoothConfig.class);
		scanLayout = (LinearLayout) findViewById(IdRes.bluetoothLayout);
		scanLayout = (LinearLayout) findViewById(IdRes.scanLayout);
		detailsLayout = (LinearLayout) findViewById(IdRes.deviceLayout);
		scanButton = (ImageButton) findViewById(IdRes.scanButton);
		connectButton = (ImageButton) findViewById(IdRes.connectButton);
		helpButton = (Button) findViewById(IdRes.helpButton);
		actionButton = (Button) findViewById(IdRes.backButton);
		deviceLabel = (TextView) findViewById(IdRes.deviceLabel);
		scanStatusText = (TextView) findViewById(IdRes.scanStatus);
		deviceNameText = (TextView) findViewById(IdRes.deviceName);
		foundCountText = (TextView) findViewById(IdRes.foundCount);
		bondedCountText = (TextView) findViewById(IdRes.bondedCount);
		foundDevicesList = (ListView) findViewById(IdRes.foundList);
		bondedDevicesList = (ListView) findViewById(IdRes.bondedList);
		// getDefaultAdapter returns null on devices without Bluetooth; the dialog then ends the
		// process on accept, and the rest of setup is skipped, leaving foundAdapter and
		// bondedAdapter null.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(StringIds.dialogTitle))
					.setMessage(getResources().getString(StringIds.bluetoothUnavailable))
					.setPositiveButton(
							getResources().getString(StringIds.accept),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									System.exit(0);
								}
							}).setIcon(android.R.drawable.ic_dialog_alert)
					.show();
		}
		if (bluetoothAdapter != null) {
			// Asks the user to turn Bluetooth on, with request code 1.
			if (!bluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, 1);
			}
			foundAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, foundNames);
			foundDevicesList.setAdapter(foundAdapter);
			bondedAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, bondedNames);
			bondedDevicesList.setAdapter(bondedAdapter);
			// Passing null lists every currently paired device instead of one name.
			loadBondedDevices(null);
			// The device details stay hidden until a found device is tapped.
			detailsLayout.setVisibility(View.GONE);
			new AnalyticsTracker(this.getApplicationContext()).trackScreen(printer,
					this.getLocalClassName(), getString(StringIds.analyticsScreen),
					null, null, false);
		}
	}

	private void setupListeners() {
		backListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reopens this screen through configIntent, carrying the current extras.
				launchWithExtras(configIntent);
			}
		};
		connectListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bonded) {
					return;
				}
				// The hint is shown before the checks below, so it appears even when nothing can
				// be paired.
				Toast.makeText(getApplicationContext(),
						getString(StringIds.connectHint),
						Toast.LENGTH_LONG).show();
				if (null == selectedDevice) {
					Toast.makeText(getApplicationContext(),
							getString(StringIds.noDeviceSelected),
							Toast.LENGTH_LONG).show();
					return;
				}
				// Devices with no name, or whose name equals the invalid-device text, cannot be
				// paired from here.
				if (null == selectedDevice.getName()) {
					return;
				}
				if (selectedDevice.getName().equals(
						getString(StringIds.invalidDeviceName))) {
					return;
				}
				scanButton.setImageDrawable(getResources().getDrawable(
						Drawables.scanIconBusy));
				// Restarts the pulse from step 0; it runs on the main thread after this handler
				// returns.
				colorStep = 0;
				scanHandler.postDelayed(colorRunnable, 0);
				// Pairing starts only when the label still reads the selection text for this
				// device, as set by the found-list tap. The label then changes to the bonding
				// text, so a second tap takes the else branch, which resets the label to the bare
				// prefix and cancels the queued pulse; after that the device must be tapped again
				// in the list.
				if (deviceLabel.getText().toString().equals(
						getResources().getString(StringIds.selectedDevicePrefix)
								+ " " + selectedDevice.getName())) {
					// Scanning is stopped before bonding starts, so discovery is not left running
					// during pairing.
					stopScan();
					startBonding();
					deviceLabel.setText(getString(StringIds.bondingDevicePrefix)
							+ " " + selectedDevice.getName());
				} else {
					deviceLabel.setText(getString(StringIds.selectedDevicePrefix));
					scanHandler.removeCallbacks(colorRunnable);
				}
			}
		};
		scanListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleScan();
			}
		};
		helpListener = new HelpDialogClickListener(this, this);

		foundDevicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (bonded) {
					return;
				}
				// position indexes foundDevices directly, which relies on foundNames and
				// foundDevices staying aligned.
				detailsLayout.setVisibility(View.VISIBLE);
				selectedDeviceName = foundDevicesList.getItemAtPosition(
						position).toString();
				deviceLabel.setText(getString(StringIds.selectedDevicePrefix)
						+ " " + selectedDeviceName);
				selectedDevice = foundDevices.get(position);
				// A found device that is already paired is unpaired first, so pairing starts again
				// from the connect area.
				if (selectedDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
					removeBond(selectedDevice);
					deviceNameText.setText(selectedDevice.getName());
				}
			}
		});

		bondedDevicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (bonded) {
					return;
				}
				// A paired entry skips the bonding flow: the name becomes the printer footer and
				// BluetoothPrintThread connects to it, returning the updated settings. Nothing
				// happens past the name when no printer extra was passed.
				deviceNameText.setText(bondedDevicesList.getItemAtPosition(
						position).toString());
				if (printer != null) {
					printer.setFooter(deviceNameText.getText().toString());
					BluetoothPrintThread thread = new BluetoothPrintThread(
							getApplicationContext(), printer, "", true,
							ActivityBluetoothConfig.this);
					thread.connectBondedPrinter();
					printer = thread.getPrinter();
				}
			}
		});
	}

	private void loadLogo() {
		try {
		BitmapCache bitmapCache = new BitmapCache(this.getApplicationContext());
		// The cached bitmap is shown only when the cache reports a ready status and has a
		// secondary file; with no secondary file it is reset instead. Any failure is logged and
		// the logo from setupToolbar stays.
		if (bitmapCache.checkStatus()) {
			if (bitmapCache.hasSecondaryFile()) {
				try {
					Bitmap bmp = bitmapCache.loadSecondaryBitmap();
					if (null != bmp) {
						logoView.setImageBitmap(bmp);
					}
				} catch (Exception e) {
					logger.logError(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
					e.printStackTrace();
				}
			} else {
				bitmapCache.resetSecondary();
			}
		}
		} catch (Exception e) {
			logger.logError(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
			e.printStackTrace();
		}
	}

	private void stopScan() {
		// Acts only while the status reads as running, so calling it while idle (as onPause may)
		// does not unregister a receiver that was never registered, which would throw.
		if (scanStatusText.getText().toString()
				.equals(getResources().getString(StringIds.scanRunning))) {
			try {
				blinkHandler.removeCallbacks(blinkRunnable);
				blinkCount = 0;
				scanStatusText.setText(getString(StringIds.scanIdle));
			} catch (NullPointerException e) {
				logger.logError(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());

				e.printStackTrace();
			}
			try {
				// Each teardown step has its own catch, so one failure does not skip the others.
				unregisterReceiver(deviceFoundReceiver);
			} catch (NullPointerException e) {
				logger.logError(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());

				e.printStackTrace();
			}
			try {
				bluetoothAdapter.cancelDiscovery();
			} catch (NullPointerException e) {
				logger.logError(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());

				e.printStackTrace();
			}
			scanButton.setImageDrawable(getResources().getDrawable(
					Drawables.scanIcon));
		}
	}

	/**
	 * A non-null name appends only that entry; null appends every paired device. Existing entries
	 * are never cleared, so the count shown is the adapter's total, for example 3 after loading
	 * three paired devices into an empty list.
	 */
	private void loadBondedDevices(String deviceName) {
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter
				.getBondedDevices();
		if (deviceName != null) {
			bondedAdapter.add(deviceName);
		} else if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				bondedAdapter.add(device.getName());
			}
		}
		bondedCountText.setText(Integer.toString(bondedAdapter.getCount()));
		bondedAdapter.notifyDataSetChanged();
	}

	private void startBonding() {
		// The thread only launches BondDeviceTask, whose doInBackground calls createBond off the
		// UI thread; any exception from execute is only printed.
		Thread thread = (new Thread() {

			@Override
			public void run() {
				try {
					new BondDeviceTask(selectedDevice).execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Missing extras leave these fields null.
	 */
	private void readIntentExtras() {
		origin = getIntent().getStringExtra("passingOrigin");
		printerNumber = getIntent().getStringExtra("passingPrinterNumber");
		containerName = getIntent().getStringExtra("passingContainer");
		printer = (PrinterSettings) getIntent().getSerializableExtra(
				"passingPrinter");
	}

	private void toggleScan() {
		if (bonded) {
			return;
		}
		// When the status shows the idle text, the found list is emptied and a new scan starts.
		// foundAdapter.clear empties foundNames as well, because the list backs the adapter.
		if (scanStatusText.getText().toString()
				.equals(getResources().getString(StringIds.scanIdle))) {
			try {
				blinkHandler.removeCallbacks(blinkRunnable);
				foundNames.clear();
				foundAdapter.clear();
				foundAdapter.notifyDataSetChanged();
				startScan();
			} catch (NullPointerException e) {
				logger.logError(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
				e.printStackTrace();
			}
		} else {
			// Any other status queues a blink and calls stopScan, which removes that blink again
			// only when the status reads as running.
			try {
				blinkHandler.postDelayed(blinkRunnable, 0);
				stopScan();
			} catch (NullPointerException e) {
				logger.logError(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
				e.printStackTrace();
			}
		}
	}

	private void checkLocationPermission() {
		// From Android 6 on, discovery results need location permission, so the scan starts from
		// onRequestPermissionsResult; older versions toggle at once.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
					1);
		} else {
			toggleScan();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		switch (requestCode) {
		case 1: {
			// An empty grantResults array, as when the request is cancelled, counts as a denial.
			if ((grantResults.length > 0)
					&& (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				toggleScan();
			} else {
				Toast.makeText(getApplicationContext(),
						getString(StringIds.permissionDenied),
						Toast.LENGTH_LONG).show();
			}
		}
		}
	}

	private void startScan() {
		try {
			// The status is set to the running text first, so stopScan and toggleScan later
			// recognise an active scan. The receiver is registered before discovery starts so
			// early ACTION_FOUND broadcasts are not missed.
			blinkHandler.postDelayed(blinkRunnable, 0);
			scanStatusText.setText(getString(StringIds.scanRunning));
			foundNames.clear();
			foundDevices.clear();
			registerReceiver(deviceFoundReceiver, discoveryFilter);
			bluetoothAdapter.startDiscovery();
		} catch (NullPointerException e) {
			logger.logError(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());

			e.printStackTrace();
		}
	}

	private void removeBond(BluetoothDevice btDevice) {
		try {
			// Calls BluetoothDevice's non-public removeBond method by reflection, with no
			// arguments; any failure is logged and shown as a toast.
			Method m = btDevice.getClass().getMethod("removeBond",
					(Class[]) null);
			m.invoke(btDevice, (Object[]) null);
		} catch (Exception e) {
			logger.logError(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Binds click listeners to the buttons.
	 */
	private void bindClickListeners() {
		scanLayout.setOnClickListener(scanListener);
		scanButton.setOnClickListener(scanListener);
		detailsLayout.setOnClickListener(connectListener);
		connectButton.setOnClickListener(connectListener);
		helpButton.setOnClickListener(helpListener);
		actionButton.setOnClickListener(backListener);
	}

	/**
	 * Sets stopped so both runnables end on their next tick, in addition to removing any queued
	 * runs. When a real device name is shown, it becomes the printer footer and PrinterSetupHelper
	 * applies the preset for that name.
	 */
	public void finishWithResult() {
		stopped = true;
		blinkHandler.removeCallbacks(blinkRunnable);
		scanHandler.removeCallbacks(colorRunnable);
		String footer = deviceNameText.getText().toString();
		if (!footer.equals(getResources().getString(StringIds.noDeviceName))) {
			printer.setFooter(footer);
			new PrinterSetupHelper(getApplicationContext(), null, null, null).applyPrinterPreset(footer, printer);
		}
		// The origin value propertiesPrinter returns to printer properties, printLabels to label
		// printing, and any other value to the printer screen. finishing is set only after the
		// switch, so the first call launches and later calls do nothing.
		switch (origin) {
		default:
			if (!finishing) {
				launchWithExtras(printerIntent);
			}
			break;
		case "propertiesPrinter":
			if (!finishing) {
				launchWithExtras(propertiesIntent);
			}
			break;
		case "printLabels":
			if (!finishing) {
				launchWithExtras(printLabelsIntent);
			}
			break;
		}
		finishing = true;
	}

	@Override
	public void onBackPressed() {
		// Back is ignored once bonded, because finishWithResult has already run from the pulse.
		if (bonded) {
			return;
		}
		finishWithResult();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// logger and purchaseStore are created first because later steps log and launch.
		// setupToolbar must run before loadLogo since it assigns logoView. readIntentExtras must
		// run before initViews because its analytics call reads printer. initViews must run before
		// the listener steps, which use its views.
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activityBluetoothConfig);
		logger = new ErrorLogger(this.getApplicationContext());
		purchaseStore = new BillingHelper(getApplicationContext());
		setupToolbar();
		readIntentExtras();
		this.initViews();
		this.setupListeners();
		this.bindClickListeners();
		checkLocationPermission();
		loadLogo();
		eventTracker = new AdLauncher(this, this.getApplicationContext());
		eventTracker.startAds();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MenuRes.mainMenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Ad and billing teardown share one catch, so a failure in destroyAds skips unbind; it is
		// logged.
		try {
			eventTracker.destroyAds();
			purchaseStore.unbind();
		} catch (Exception e) {
			logger.logError(this.getClass().getSimpleName(), getString(StringIds.destroyLogTag), e.getMessage());
		}
		super.onDestroy();
	}

	@SuppressLint("NonConstantResourceId")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == IdRes.menuPrinter) {
			launchWithExtras(printerIntent);
			return true;
		}
		if (id == IdRes.menuLabelAction) {
			launchWithExtras(labelActionIntent);
			return true;
		}
		if (id == IdRes.menuTools) {
			launchWithExtras(toolsIntent);
			return true;
		}
		if (id == IdRes.menuHome) {
			launchWithExtras(homeIntent);
			return true;
		}
		if (id == IdRes.menuConfig) {
			launchWithExtras(configMenuIntent);
			return true;
		}
		// Exit finishes without forwarding any extras; the up arrow takes the same path as back
		// but without the bonded check.
		if (id == IdRes.menuExit) {
			this.finish();
			return true;
		}
		if (id == android.R.id.home) {
			finishWithResult();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// Stops any running scan, which unregisters the receiver and cancels discovery, and stops
		// the connect pulse while the screen is hidden.
		super.onPause();
		stopScan();
		scanHandler.removeCallbacks(colorRunnable);
	}

	/**
	 * Starts pairing with the given device through BluetoothDevice.createBond, called by
	 * reflection.
	 */
	class BondDeviceTask extends AsyncTask<Integer, Integer, Boolean> {

		private BluetoothDevice device;

		BondDeviceTask(BluetoothDevice device) {
			this.device = device;
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			Boolean result = null;
			Class<?> cl = null;
			try {
				cl = Class.forName("android.bluetooth.BluetoothDevice");
			} catch (ClassNotFoundException e) {
				logger.logError(BondDeviceTask.class.getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
				e.printStackTrace();
			}
			Method m = null;
			try {
				m = cl.getMethod("createBond");
			} catch (NoSuchMethodException e) {
				logger.logError(BondDeviceTask.class.getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
				e.printStackTrace();
			}
			try {
				// createBond returns true when pairing has begun, not when it has finished;
				// completion is detected by the bond-state polling in colorRunnable.
				result = (Boolean) m.invoke(device);
			} catch (IllegalAccessException e) {
				logger.logError(BondDeviceTask.class.getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				logger.logError(BondDeviceTask.class.getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				logger.logError(BondDeviceTask.class.getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
				e.printStackTrace();
			}
			try {
				// A null result unboxes into the NullPointerException caught below, whose message
				// is shown in a toast on the UI thread.
				if (result) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Widgets are touched only through runOnUiThread because this runs on
							// a background thread. The found list is emptied and the device's name
							// is added to the paired list.
							deviceNameText.setText(selectedDevice.getName());
							foundAdapter.clear();
							bondedAdapter.add(selectedDevice.getName());
							bondedAdapter.notifyDataSetChanged();
							foundAdapter.notifyDataSetChanged();
						}
					});
					System.out.println("BOUNDED!");
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				final String message = e.getMessage();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
					}
				});
			}
			return result;
		}
	}
}
