/*
 * Runs the label printing screen. It takes the label document, printer and selection state from
 * the launching intent and the AppConfigDatabase, builds its views and listeners in onCreate, and
 * hands the document to PrintJob when the user prints, singly, as a sample or in batches over
 * customer, product or provider keys. Bluetooth LE printers take their own path: the activity
 * binds ActivityBluetoothLE, polls until it connects, writes the resolved data to a characteristic
 * and shows a ten-second countdown. The menu entries and selection rows leave through
 * launchWithState, which saves copies, printer and label name and forwards the shared selection
 * fields as extras before finishing this activity. A Timer polls PrintProgress twice a second to
 * mirror the job status into the progress views.
 */
package talvorix.editors.shared.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.AdBannerView;
import app.ads.AdLauncher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import app.billing.FeatureEntitlements;

import app.colors.DatabaseInitializer;
import app.colors.InstallerChecker;
import app.colors.RatingPrompt;

import navigation.IntentFactory;

import app.label.ConnectivityChecker;
import app.label.LabelExportActivity;
import app.label.LabelManager;
import app.label.LabelTemplateActivity;

import app.label2.RecordEditorActivity;

import app.logging.AnalyticsTracker;
import app.logging.DeviceIdChecker;
import app.logging.ErrorLogger;
import app.logging.OrientationPolicy;

import app.model.Project;

import app.printer.PrintJob;
import app.printer.PrintProgress;

import app.printer2.PrinterSettings;
import app.printer2.PrinterSettings2;
import app.printer2.PrinterSetupHelper;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

import app.scan.ScanIntegrator;
import app.scan.ScanResult;

import app.store.AppConfigDatabase;
import app.store.CustomerDatabaseHelper;
import app.store.PrinterDatabase;
import app.store.ProductDbHelper;
import app.store.ProviderDbHelper;
import app.store.SettingsManager;
import app.store.ValuesDbHelper;

import app.update.BitmapCache;

import views.ContentView;
import views.HintPopup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Deprecated platform calls such as Resources.getDrawable, Resources.getColor and onBackPressed
 * are used throughout the class, so deprecation warnings are suppressed once here for all of them.
 */
@SuppressWarnings("deprecation")
public class ActivityPrintLabels extends AppCompatActivity implements Serializable {

	/**
	 * Every view field is looked up once in initViews; updateUi and the listeners assume that
	 * lookup ran, so an exception part way through initViews leaves later fields null.
	 */
	private ImageButton productsButton, customersButton, providersButton, editLabelButton, printButton, saveButton, cameraButton;
	private Button refreshButton, sampleButton, resetButton;
	/**
	 * Item button N shows list name N-1 from getListNames, as set by updateUi, so at most eight
	 * lists can be shown and picked from this screen.
	 */
	private Button itemButton1, itemButton2, itemButton3, itemButton4, itemButton5, itemButton6, itemButton7, itemButton8;
	/**
	 * Custom button N shows key name N-1 from getKeyNames together with its stored value; the
	 * matching customN listener reads the same index back as the table name.
	 */
	private Button customButton1, customButton2, customButton3, customButton4, customButton5, customButton6, customButton7, customButton8;
	/**
	 * Field button N shows field name N-1 and its value on two lines; at most six fields are
	 * offered for direct text entry.
	 */
	private Button fieldButton1, fieldButton2, fieldButton3, fieldButton4, fieldButton5, fieldButton6;
	private TextView productsCountView, customersCountView, providersCountView;
	private TextView itemValueView1,itemValueView2,itemValueView3,itemValueView4,itemValueView5,itemValueView6,itemValueView7,itemValueView8;
	private TextView customValueView1,customValueView2,customValueView3,customValueView4,customValueView5,customValueView6,customValueView7,
			customValueView8;
	private TextView labelNameView, printerNameView, copiesView, progressTitleView, progressMessageView, sampleLabelView,
			warningView, scanStatusView, countdownView;
	/**
	 * These listeners are built in createListeners and attached in bindClickListeners, which must
	 * run second; several are shared between a button and the row around it so either can be
	 * tapped.
	 */
	private OnClickListener productsListener, customersListener, providersListener, printListener, cameraListener,
			editLabelListener, saveListener;
	private OnClickListener item1Listener, item2Listener, item3Listener, item4Listener, item5Listener, item6Listener,
			item7Listener, item8Listener;
	private OnClickListener custom1Listener, custom2Listener, custom3Listener, custom4Listener, custom5Listener,
			custom6Listener, custom7Listener, custom8Listener;
	private OnClickListener field1Listener, field2Listener, field3Listener, field4Listener, field5Listener, field6Listener;
	/**
	 * Selection state that launchWithState forwards as extras to the next screen; the data source
	 * listeners set databaseKey and tableName just before launching the SQL selector, and
	 * returnToCaller reads originKey to choose where to go back to.
	 */
	private String selectionKey, printerName, databaseKey, keyListValue, listValue, printerNumber, tableName, originKey;
	/**
	 * Read from the passingAskForInputs extra; setupRecordEditor shows inputs only when it equals
	 * 1, so the default 0 and any other number hide them.
	 */
	private int askForInputs= 0;
	/**
	 * Seconds left in the Bluetooth LE countdown; countdownTask shows and decrements it once a
	 * second, and printLabels sets it back to 10 after each direct write.
	 */
	private int countdownSeconds = 10;
	private boolean readAndPrint = false;
	/**
	 * True until the first direct Bluetooth LE write of this activity; printLabels passes it to
	 * setMtuPending and clears it immediately, so only that first write passes true.
	 */
	private boolean firstSend = true;
	/**
	 * Gates the Bluetooth LE paths in printLabels, showScanDialog and the three batch printers; it
	 * starts true and the shown code never changes it.
	 */
	private boolean bluetoothEnabled = true;
	/**
	 * Set from the printer settings' footer value in initViews just before binding the service,
	 * and passed to connect in onServiceConnected and when printLabels finds no connection.
	 */
	private String bluetoothAddress;
	/**
	 * These five flags are set in initViews when the document holds an element kind the
	 * entitlements do not allow; any true flag produces one combined warning dialog listing each
	 * restricted kind.
	 */
	private boolean warnImagePrint = false;
	private boolean warnLinear = false;
	private boolean warnCodes2D = false;
	private boolean warnTexts = false;
	private boolean warnGs1 = false;
	/**
	 * True while the sample is printed: setupRecordEditor then builds the editor on loadedDocument
	 * with every element kind allowed, and printLabels prints loadedDocument and clears the flag
	 * afterwards.
	 */
	private boolean sampleMode = false;
	/**
	 * Read from the passGrid extra and forwarded unchanged by launchWithState; nothing on this
	 * screen reads it otherwise.
	 */
	private boolean passGrid = false;
	/**
	 * Set in initViews when the ConfigS2 setting equals the yes string; only then does printLabels
	 * inspect the job's ready state and error text after posting it.
	 */
	private boolean warnOnNotReady = false;

	/**
	 * The scan builder and dialog are created by showScanDialog, the countdown pair by
	 * showCountdownDialog; each call replaces the previous instances.
	 */
	private AlertDialog.Builder scanDialogBuilder, countdownDialogBuilder;
	private AlertDialog scanAlertDialog, countdownDialog;
	private LinearLayout printersRow, copiesRow, peripheralsRow, dataSourceSection, listSection, listSectionFooter, itemGroup5,
			customSection, customBody, customGroup5, productsRow, customersRow, providersRow, mainSection, previewSection,
			cameraRowView, editLabelRow, printerPropertiesRow, progressContainer;
	private LinearLayout customRow1, customRow2, customRow3, customRow4, customRow5, customRow6, customRow7, customRow8;
	private LinearLayout itemRow1, itemRow2, itemRow3, itemRow4, itemRow5, itemRow6, itemRow7, itemRow8;
	private LinearLayout fieldsHeader, fieldButtonRow1, fieldGroup3, fieldGroup5;
	private ImageView logoView, progressIconView, previewView;
	/**
	 * mHandler drives the 200 ms Bluetooth connection poll and countdownHandler the one-second
	 * countdown; both are created with the activity, so their posted runnables run on the main
	 * thread and may touch views.
	 */
	private Handler mHandler = new Handler();
	private Handler countdownHandler = new Handler();
	/**
	 * Set from DatabaseInitializer in initViews or by the accept button of the terms dialog; while
	 * false, printLabels shows the terms dialog again instead of printing.
	 */
	private boolean termsAccepted = false;
	/**
	 * Set by updateUi only when a connection is available; the peripherals row ignores taps while
	 * it is false.
	 */
	private boolean onlineAccess = false;
	/**
	 * document is the label that normal prints, navigation and batch printing use; loadedDocument
	 * is the serialized deep copy taken in onCreate and is what sample prints and the sample
	 * editor use.
	 */
	private Project document, loadedDocument;
	private ErrorLogger errorLogger;
	private AppConfigDatabase db;
	private DatabaseInitializer dbInit = null;
	private PrinterSettings printerSettings;
	private PrinterDatabase printerDatabase;
	private FeatureEntitlements entitlements;
	private AdLauncher adTool;
	private PrintProgress printProgress;
	private Timer timer;
	/**
	 * Holds the bound ActivityBluetoothLE service: set in onServiceConnected, set to null in
	 * onServiceDisconnected, and null until the first binding completes.
	 */
	private ActivityBluetoothLE bluetoothServiceClass;
	/**
	 * Target intents built once in initViews; launchWithState adds the shared extras to whichever
	 * one is used and starts it.
	 */
	private Intent homeActivity, toolsActivity, labelActionActivity, configActivity, purchasesActivity, labelDesignActivity,
			selectorDataActivity, llPrintersActivity, bluetoothConfigActivity, sqlActivity,
			filesActivity, labelPropertiesActivity;
	private RecordEditorActivity re;
	/**
	 * Purchase lists read from the intent, passed to FeatureEntitlements in onCreate and forwarded
	 * unchanged to every screen launched through launchWithState.
	 */
	private ArrayList<String> purchasesSubs, purchasesInapp;

	/**
	 * Checks setup, terms, label and printer in that order and then prints. Bluetooth LE printers
	 * are tried first: when the service reports a connection and the resolved data plus the suffix
	 * is at most 512 characters, the bytes go straight to the characteristic and the method
	 * returns after starting the countdown. Longer data falls through to the normal PrintJob path;
	 * with no connection it starts a connect, reports the error and also continues to the checks
	 * below. Any other exception ends in the generic printing error and a log entry.
	 */
	private void printLabels() {
		// Refreshes the record editor data (if input) and sends the label through a PrintJob
		try {
			// checkPrinterSetup shows its own prompt and returns true when the printer still needs
			// setup, so nothing else runs and no progress is shown.
			if (checkPrinterSetup()) return;
			if (!termsAccepted) {
				showTermsDialog();
				return;
			}
			// Progress is shown before the checks below, and each early return after this point
			// reports its reason through printProgress.showError in that container.
			printProgress.showProgress(progressContainer);

			if (printerSettings != null) {
				if (printerSettings.getCommunication().equals(getString(StringIds.communicationBluetoothLe))
						&& bluetoothEnabled) {
					// Bluetooth LE printers are served by the bluetooth service, nothing is sent if not connected
					Intent blueToothIntent = new Intent(this,
							ActivityBluetoothLE.class);
					// A binding is requested on every Bluetooth LE print; the connection check on
					// the next line uses the service instance already stored by an earlier
					// binding.
					bindService(blueToothIntent, bluetoothService,
							Context.BIND_AUTO_CREATE);
					if (bluetoothServiceClass.isConnected()) {
						PrintJob printJob = null;
						try {
							// This PrintJob is only used to resolve the data to write; it is never
							// executed on the direct Bluetooth LE path.
							printJob = new PrintJob(printerSettings, document,
									copiesView.getText().toString(),
									getApplicationContext(),
									this, false, null, printProgress);

						} catch (NullPointerException n) {
							printProgress.showError(getString(StringIds.errorPrinting));
							return;
						}

						PrinterSettings2 printerSettings2 = new PrinterSettings2(
								getApplicationContext(), printerSettings.getBrand(),
								printerSettings.getAddress());

						// The fixed suffix is appended after a line break before the size check.
						// Example: 500 characters of resolved data plus the 7-character suffix
						// give 507, which is written directly; 510 characters give 517, exceed 512
						// and fall through to the PrintJob path below.
						String fullMessage = printJob.resolveData()
								+ "\r\n~HQES";
						if (fullMessage.length() <= 512) {

							bluetoothServiceClass.setMtuPending(firstSend);
							firstSend = false;
							// The scanned value is cleared before writing, so countdownTask shows
							// only the plain countdown until getScannedValue returns something
							// after this write.
							bluetoothServiceClass.clearScannedValue();
							bluetoothServiceClass.writeToCharacteristic(
									fullMessage.getBytes(),
									printerSettings2.getServiceId(),
									printerSettings2.getCharacteristicId());
							// showCountdownDialog builds a fresh builder, and the builder itself
							// is shown. countdownTask posted with no delay still runs only on a
							// later pass of the main loop, after countdownSeconds has been reset
							// to 10 on the following lines, so the first display reads 10.
							showCountdownDialog();
							countdownDialogBuilder.show();
							countdownHandler.postDelayed(countdownTask, 0);
							countdownSeconds = 10;

							return;

						}

					} else {
						// Not connected: a new connect to the stored address is started and the
						// failure is reported and tracked, but the method does not return and
						// continues with the normal checks and PrintJob path.
						bluetoothServiceClass.connect(bluetoothAddress);
						printProgress.showError(getString(StringIds.bluetoothNotConnected));

						new AnalyticsTracker(
								getApplicationContext())
								.trackEvent(printerSettings,
										getLocalClassName(),
										getString(StringIds.eventPrintNotConnected),
										document,
										copiesView.getText()
												.toString(), false);

					}
				}
			}

			// The label name text doubles as state: the none selected, offline and select label
			// placeholders all mean there is no usable label, so printing stops with an error and
			// an analytics event.
			if (labelNameView.getText().toString().equals(
					getString(StringIds.noneSelected))
					|| labelNameView.getText().toString().equals(getString(StringIds.offlineLabel))
					|| labelNameView.getText().toString().equals(getString(StringIds.selectLabel))) {

				printProgress.showError(getString(StringIds.errorNoLabel));

				new AnalyticsTracker(getApplicationContext())
						.trackEvent(printerSettings, getLocalClassName(),
								getString(StringIds.eventPrintNoLabel), document, copiesView.getText().toString(), false);
				return;
			} else {

				// With no document yet, it is loaded by the name shown through
				// LabelTemplateActivity; a null result stops printing with a label not found
				// error.
				if (document == null) {
					document = new LabelTemplateActivity(
							getApplicationContext(), labelNameView.getText()
											.toString()).getDocument();
					if (document == null) {
						printProgress.showError(getString(StringIds.errorLabelNotFound));
						return;
					}
				}
			}
			if (printerNameView.getText().toString()
					.equals(getResources().getString(StringIds.noneSelected))) {
				printProgress.showError(getString(StringIds.errorNoPrinter));

				new AnalyticsTracker(getApplicationContext())
						.trackEvent(printerSettings,
								getLocalClassName(),
								getString(StringIds.eventPrintNoPrinter),
								document, copiesView.getText().toString(), false);

				return;
			}
			// A printer counts as configured only with settings, a brand and a model; any null
			// among them stops printing and records originKey printLabelsNoPrinter for the next
			// screen launched.
			if (printerSettings == null
					|| printerSettings.getBrand() == null
					|| printerSettings.getModel() == null
					|| printerNameView
							.getText()
							.toString()
							.equals(getResources().getString(
									StringIds.noneSelected))) {
				printProgress.showError(getString(StringIds.errorPrinterNotConfigured));
				originKey = "printLabelsNoPrinter";
				new AnalyticsTracker(getApplicationContext())
						.trackEvent(printerSettings,
								getLocalClassName(),
								getString(StringIds.eventPrintPrinterNotConfigured),
								document, copiesView.getText().toString(), false);

				return;
			}

			if (!sampleMode) {
				// Update fields and values before sending to print
				re.reloadItems();

			}
				PrintJob printJob = null;
				// Use document or loadedDocument depending on real
				// label or sample
			try {
				if (!sampleMode) {
					printJob = new PrintJob(printerSettings, document,
							copiesView.getText().toString(),
							getApplicationContext(),
							this, false, null, printProgress);
				} else {
					printJob = new PrintJob(printerSettings, loadedDocument,
							copiesView.getText().toString(),
							getApplicationContext(),
							this, false, null, printProgress);
				}

				// The job is copied to a final local so the anonymous Runnable can use it, and
				// execution is posted to a Handler on the current thread's looper rather than
				// called directly.
				final PrintJob finalJob = printJob;
				Handler handler = new Handler();
				handler.post(new Runnable() {

					@Override
					public void run() {
						finalJob.execute();

					}
				});
			} catch (NullPointerException n) {
				printProgress.showError(getString(StringIds.errorPrinting));
				errorLogger.logError(getClass().getSimpleName(), getString(StringIds.logPrintJob), n.getMessage());
				return;
			}
				if (warnOnNotReady && !printJob.isReady()) {   // Printjob has ended and has not sent anything
					// Classic Bluetooth printers report only the printer not ready error, and only
					// as a progress error; any other communication shows the job's error text,
					// whatever it is, in a dialog with an OK button.
					if (printerSettings.getCommunication().equals(
							getResources().getString(StringIds.communicationBluetooth))) {
						if (printJob.getErrorText().equals(
								getResources().getString(StringIds.printerNotReady))) {
							printProgress.showError(getString(StringIds.printerNotReady));
							return;
						}
					} else {
						AlertDialog.Builder dlgAlert = null;
						dlgAlert = new AlertDialog.Builder(this);
						dlgAlert.setTitle(getResources().getString(StringIds.attention));
						TextView textView = new TextView(this);
						textView.setText(printJob.getErrorText());
						dlgAlert.setView(textView);
						dlgAlert.setPositiveButton(StringIds.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.cancel();
									}
								});
						dlgAlert.show();
					}

				}
			new AnalyticsTracker(getApplicationContext())
					.trackEvent(printerSettings, getLocalClassName(),
							getString(StringIds.eventPrint),document,copiesView.getText().toString(), false);


			// Cleared after every print that reaches this point, so the next print uses document
			// again; the early returns above leave sampleMode set.
			sampleMode = false;
			// At the end, if rating prompts are enabled, check times and
			// available data
			RatingPrompt ratingPrompt = new RatingPrompt(
					getApplicationContext());
			// The rating dialog is shown only when shouldPrompt allows it, after a print that got
			// this far.
			if (ratingPrompt.shouldPrompt()) {
				ratingPrompt.showDialog(this);
			}

		} catch (Exception e) {
			printProgress.showError(getString(StringIds.errorPrinting));
			errorLogger.logError(getClass().getSimpleName(), getString(StringIds.logPrintLabels), e.getMessage());
		}

	}

	/**
	 * Reads state written by the previous screen with the same keys launchWithState uses, plus
	 * passingAskForInputs, passingPrinterName and passingListValue, which launchWithState itself
	 * never writes. Absent extras leave the fields null, false or 0, and initViews treats a null
	 * document or printer name as a cue to fall back on the stored defaults.
	 */
	private void readIntentExtras() {
		// Get extras from intent
		askForInputs = getIntent().getIntExtra("passingAskForInputs", 0);
		printerName = getIntent().getStringExtra("passingPrinterName");
		databaseKey = getIntent().getStringExtra("passingDatabaseKey");
		keyListValue = getIntent().getStringExtra("passingKeyList");
		listValue = getIntent().getStringExtra("passingListValue");
		originKey = getIntent().getStringExtra("passingOrigin");
		// The document arrives serialized in the intent; an absent extra gives null, which
		// initViews handles by loading the label saved under ConfigS1.
		document = (Project) getIntent().getSerializableExtra("passingDocument");
		readAndPrint = getIntent().getBooleanExtra("readAndPrint", false);
		passGrid = getIntent().getBooleanExtra("passGrid", false);
		// Both purchase lists are unchecked casts from Serializable extras; absent extras pass
		// null to FeatureEntitlements.
		purchasesInapp = (ArrayList<String>) getIntent()
				.getSerializableExtra("passPurchasesInapp");
		purchasesSubs = (ArrayList<String>) getIntent()
				.getSerializableExtra("passPurchasesSubs");
	}

	/**
	 * Builds the RecordEditorActivity for the document and resolves data for the selected source.
	 * It must run after entitlements exist and readIntentExtras has set askForInputs, databaseKey,
	 * keyListValue and listValue, and before updateUi, which reads its names and values. The
	 * sample button calls it again with sampleMode set, which replaces the editor with one built
	 * on loadedDocument.
	 */
	private void setupRecordEditor() {
		boolean allowText = entitlements.isTextAllowed();
		boolean allowImages = entitlements.isImagesAllowed();
		boolean allowLinear = entitlements.isLinearAllowed();
		boolean allow2d = entitlements.is2dAllowed();
		boolean allowGs1 = entitlements.isGs1Allowed();

		// In sample mode the local allow flags are also forced to true, so the setSkip calls below
		// receive true as well, not the entitlement values.
		if (sampleMode) {
			allowText = true;
			allowImages = true;
			allowLinear = true;
			allow2d = true;
			allowGs1 = true;
			re = new RecordEditorActivity(loadedDocument, null,
					getApplicationContext(), this, "0", true, true, true, true, true);
		} else {
			re = new RecordEditorActivity(document, null,
					getApplicationContext(), this, "0", allowText, allowImages, allowLinear, allow2d, allowGs1);
		}
		re.setSkipImages(allow2d);
		re.setSkipDrawings(allowGs1);
		re.setSkipNotes(allowImages);
		re.setSkipTexts(allowLinear);
		re.setSkipNames(allowText);
		// Only askForInputs equal to 1 shows inputs; the value comes from the passingAskForInputs
		// extra.
		boolean showInputs = (askForInputs == 1);
		re.applyInputs(showInputs, null, null);
		// databaseKey holds one of four literal keys written by the products, customers, providers
		// and custom listeners; any other value, or null, resolves nothing here.
		if (databaseKey != null) {
			if (databaseKey.equals("DatabaseProduct")) {
				re.resolveProducts();
			}
			if (databaseKey.equals("DatabaseCustomer")) {
				re.resolveCustomers();
			}
			if (databaseKey.equals("DatabaseProvider")) {
				re.resolveProviders();
			}
			if (databaseKey.equals("DatabaseCustom")) {
				re.resolveDataSources();
			}
		}
		// refresh runs only when needsRefresh reports stale data, so an unchanged document is not
		// refreshed twice.
		if (re.needsRefresh()) {
			re.refresh();

		}
		// When hasDates is true, keyListValue and listValue from the intent are passed as the old
		// and new values, renameValues applies them and a second refresh follows.
		if (re.hasDates()) {
			re.setOldValue(keyListValue);
			re.setNewValue(listValue); re.renameValues();
			re.refresh();
		}
	}

	/**
	 * Asks only on Android 6.0 (API 23) and later, with request code 1, which
	 * onRequestPermissionsResult matches to start the scanner; on older versions nothing happens,
	 * so no scan starts from this call.
	 */
	private void requestCameraPermission() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			requestPermissions(new String[] {
					Manifest.permission.CAMERA }, 1);

		}

	}

	/**
	 * Replaces a placeholder printer name, none selected or not available, with the default
	 * printer's name from PrinterDatabase and loads its settings; a real printer name is left
	 * untouched. Failures are logged with the method name and the stack trace is printed.
	 */
	private void refreshPrinter() {

		try {
			if (printerNameView.getText().toString()
					.equals(getString(StringIds.noneSelected))
					|| printerNameView.getText().toString()
							.equals(getString(StringIds.notAvailable))) {

				printerNameView.setText(printerDatabase.getDefaultPrinterName());
				printerSettings = printerDatabase.getDefaultPrinter();

			}

		} catch (Exception e) {
			errorLogger.logError(getClass().getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(), e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Called from refreshProgress after a finished job is cleared. Only when the document's update
	 * property equals the yes string, the copies text is applied as a counter, the document is
	 * rebuilt from the editor and handed with its name to a new LabelExportActivity.
	 */
	private void updateCopies() {
		if (document.getProperties().getUpdate()
				.equals(getResources().getString(StringIds.yes))) {
			re.applyCounter(copiesView.getText().toString());
			document = re.buildProject();
			new LabelExportActivity(
					document, document.getProperties().getName(),
					getApplicationContext(), null);
		}

	}

	/**
	 * Hides the default title and installs a custom inflated view, then sets its title text, the
	 * logo from IntentFactory, the background color and a tinted back arrow.
	 */
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The custom view is inflated without a parent and set on the action bar; the findViewById
		// calls below find its title and icon only after this.
		actionBar.setCustomView(inflater.inflate(LayoutIds.actionBar, null));

		TextView textViewToolBarTitle = (TextView) findViewById(IdRes.actionBarTitle);
		textViewToolBarTitle.setText(getString(StringIds.titlePrintLabels));

		logoView = (ImageView) findViewById(IdRes.actionBarIcon);
		logoView.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());

		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarBackground)));
		Drawable d = getResources().getDrawable(Drawables.iconBack);
		// MULTIPLY tints the back icon with the action bar icon color before it becomes the home
		// as up indicator.
		d.setColorFilter(getResources().getColor(ColorRes.actionBarIcon),
				PorterDuff.Mode.MULTIPLY);
		actionBar.setHomeAsUpIndicator(d);

	}

	/**
	 * Creates the navigation intents, finds every view, checks the terms, restores copies, label
	 * and printer from AppConfigDatabase, warns about restricted element kinds and, for Bluetooth
	 * LE printers, starts the connection. One catch covers the whole body, so an exception only
	 * gets logged and every step after the failing one is skipped.
	 */
	private void initViews() {
		try {
			printerDatabase = new PrinterDatabase(getApplicationContext());
			homeActivity = new IntentFactory(getApplicationContext()).getHomeIntent();
			toolsActivity = new Intent(this, ActivityToolsMenu.class);
			configActivity = new Intent(this, ActivityConfigMenu.class);
			labelActionActivity = new Intent(this,
					ActivitySelectorLabelAction.class);
			purchasesActivity = new IntentFactory(getApplicationContext()).getPurchaseIntent();
			labelDesignActivity = new Intent(this,
					ActivityDocumentDesign.class);
			selectorDataActivity = new Intent(this,
					ActivitySelectorOptions.class);
			filesActivity = new Intent(this, ActivitySelectorFiles.class);
			llPrintersActivity = new Intent(this,
					ActivityPropertiesPrinter.class);
			bluetoothConfigActivity = new Intent(this, ActivityBluetoothConfig.class);
			sqlActivity = new Intent(this, ActivitySelectorSQL.class);
			new Intent(this, ActivityAccSel.class);
			labelPropertiesActivity = new Intent(this, LabelsActivityDocumentProperties.class);

			printButton = (ImageButton) findViewById(IdRes.printButton);
			productsButton = (ImageButton) findViewById(IdRes.productsButton);
			providersButton = (ImageButton) findViewById(IdRes.providersButton);
			customersButton = (ImageButton) findViewById(IdRes.customersButton);
			cameraButton = (ImageButton) findViewById(IdRes.cameraButton);

			itemButton1 = (Button) findViewById(IdRes.itemButton1);
			itemButton2 = (Button) findViewById(IdRes.itemButton2);
			itemButton8 = (Button) findViewById(IdRes.itemButton8);
			itemButton4 = (Button) findViewById(IdRes.itemButton4);
			itemButton3 = (Button) findViewById(IdRes.itemButton3);

			itemButton5 = (Button) findViewById(IdRes.itemButton5);
			itemButton6 = (Button) findViewById(IdRes.itemButton6);
			itemButton7 = (Button) findViewById(IdRes.itemButton7);
			customButton1 = (Button) findViewById(IdRes.customButton1);
			customButton2 = (Button) findViewById(IdRes.customButton2);
			customButton3 = (Button) findViewById(IdRes.customButton3);
			customButton4 = (Button) findViewById(IdRes.customButton4);
			customButton5 = (Button) findViewById(IdRes.customButton5);
			customButton6 = (Button) findViewById(IdRes.customButton6);
			customButton7 = (Button) findViewById(IdRes.customButton7);
			customButton8 = (Button) findViewById(IdRes.customButton8);

			editLabelButton = (ImageButton) findViewById(IdRes.editLabelButton);
			saveButton = (ImageButton) findViewById(IdRes.saveButton);
			refreshButton = (Button) findViewById(IdRes.refreshButton);
			sampleButton = (Button) findViewById(IdRes.sampleButton);

			printersRow = (LinearLayout) findViewById(IdRes.printersRow);
			copiesRow = (LinearLayout) findViewById(IdRes.copiesRow);
			peripheralsRow = (LinearLayout) findViewById(IdRes.peripheralsRow);
			dataSourceSection = (LinearLayout) findViewById(IdRes.dataSourceSection);

			listSection = (LinearLayout) findViewById(IdRes.listSection);
			listSectionFooter = (LinearLayout) findViewById(IdRes.listSectionFooter);
			itemGroup5 = (LinearLayout) findViewById(IdRes.itemGroup5);

			customSection = (LinearLayout) findViewById(IdRes.customSection);
			customBody = (LinearLayout) findViewById(IdRes.customBody);
			customGroup5 = (LinearLayout) findViewById(IdRes.customGroup5);
			productsRow = (LinearLayout) findViewById(IdRes.productsRow);
			customersRow = (LinearLayout) findViewById(IdRes.customersRow);
			providersRow = (LinearLayout) findViewById(IdRes.providersRow);

			mainSection = (LinearLayout) findViewById(IdRes.mainSection);
			previewSection = (LinearLayout) findViewById(IdRes.previewSection);
			cameraRowView = (LinearLayout) findViewById(IdRes.cameraRow);

			labelNameView = (TextView) findViewById(IdRes.labelName);
			printerNameView = (TextView) findViewById(IdRes.printerName);
			copiesView = (TextView) findViewById(IdRes.copies);
			productsCountView = (TextView) findViewById(IdRes.productsCount);
			customersCountView = (TextView) findViewById(IdRes.customersCount);
			providersCountView = (TextView) findViewById(IdRes.providersCount);
			customValueView1 = (TextView) findViewById(IdRes.customValue1);
			customValueView2 = (TextView) findViewById(IdRes.customValue2);
			customValueView3 = (TextView) findViewById(IdRes.customValue3);
			customValueView4 = (TextView) findViewById(IdRes.customValue4);
			customValueView5 = (TextView) findViewById(IdRes.customValue5);
			customValueView6 = (TextView) findViewById(IdRes.customValue6);
			customValueView7 = (TextView) findViewById(IdRes.customValue7);
			customValueView8 = (TextView) findViewById(IdRes.customValue8);
			itemValueView1 = (TextView) findViewById(IdRes.itemValue1);
			itemValueView2 = (TextView) findViewById(IdRes.itemValue2);
			itemValueView3 = (TextView) findViewById(IdRes.itemValue3);
			itemValueView4 = (TextView) findViewById(IdRes.itemValue4);
			itemValueView5 = (TextView) findViewById(IdRes.itemValue5);
			itemValueView6 = (TextView) findViewById(IdRes.itemValue6);
			itemValueView7 = (TextView) findViewById(IdRes.itemValue7);
			itemValueView8 = (TextView) findViewById(IdRes.itemValue8);

			progressTitleView = (TextView) findViewById(IdRes.progressTitle);
			progressMessageView = (TextView) findViewById(IdRes.progressMessage);
			sampleLabelView = (TextView) findViewById(IdRes.sampleLabel);
			warningView = (TextView) findViewById(IdRes.warning);

			customRow1 = (LinearLayout) findViewById(IdRes.customRow1);
			customRow2 = (LinearLayout) findViewById(IdRes.customRow2);
			customRow3 = (LinearLayout) findViewById(IdRes.customRow3);
			customRow4 = (LinearLayout) findViewById(IdRes.customRow4);
			customRow5 = (LinearLayout) findViewById(IdRes.customRow5);
			customRow6 = (LinearLayout) findViewById(IdRes.customRow6);
			customRow7 = (LinearLayout) findViewById(IdRes.customRow7);
			customRow8 = (LinearLayout) findViewById(IdRes.customRow8);

			itemRow1 = (LinearLayout) findViewById(IdRes.itemRow1);
			itemRow2 = (LinearLayout) findViewById(IdRes.itemRow2);
			itemRow3 = (LinearLayout) findViewById(IdRes.itemRow3);
			itemRow4 = (LinearLayout) findViewById(IdRes.itemRow4);
			itemRow5 = (LinearLayout) findViewById(IdRes.itemRow5);
			itemRow6 = (LinearLayout) findViewById(IdRes.itemRow6);
			itemRow7 = (LinearLayout) findViewById(IdRes.itemRow7);
			itemRow8 = (LinearLayout) findViewById(IdRes.itemRow8);

			previewView = (ImageView) findViewById(IdRes.preview);

			fieldsHeader = (LinearLayout) findViewById(IdRes.fieldsHeader);
			fieldButtonRow1 = (LinearLayout) findViewById(IdRes.fieldButtonRow1);
			fieldGroup3 = (LinearLayout) findViewById(IdRes.fieldGroup3);
			fieldGroup5 = (LinearLayout) findViewById(IdRes.fieldGroup5);

			progressContainer = (LinearLayout) findViewById(IdRes.progressContainer);
			editLabelRow = (LinearLayout) findViewById(IdRes.editLabelRow);
			printerPropertiesRow = (LinearLayout) findViewById(IdRes.printerPropertiesRow);

			fieldButton1 = (Button) findViewById(IdRes.fieldButton1);
			fieldButton2 = (Button) findViewById(IdRes.fieldButton2);
			fieldButton3 = (Button) findViewById(IdRes.fieldButton3);
			fieldButton4 = (Button) findViewById(IdRes.fieldButton4);
			fieldButton5 = (Button) findViewById(IdRes.fieldButton5);
			fieldButton6 = (Button) findViewById(IdRes.fieldButton6);
			resetButton = (Button) findViewById(IdRes.resetButton);

			// initialize runs before isTermsAccepted; a RuntimeException in either is printed to
			// standard output and termsAccepted stays false, so printLabels shows the terms dialog
			// on the next attempt.
			dbInit = new DatabaseInitializer(getApplicationContext());
			try {
				dbInit.initialize();
				if (!dbInit.isTermsAccepted()) {
					showTermsDialog();
				} else {
					termsAccepted = true;
				}
			} catch (RuntimeException e) {
				System.out.println(
						"Error initializing system. This is an important error. Check origin");
			}

			db = new AppConfigDatabase(getApplicationContext());
			// warnOnNotReady becomes true only when the ConfigS2 value equals the localized yes
			// string; any other value leaves it false.
			String labelCopies = db.getValue("ConfigS2");
			if (labelCopies.equals(getString(StringIds.yes))) {
				warnOnNotReady = true;
			}
			// Copies start from the value launchWithState saved under DefaultLabelCopies on the
			// previous exit.
			copiesView.setText(db.getValue("DefaultLabelCopies"));
			// A document passed in the intent wins and its name is shown; otherwise the label name
			// saved under ConfigS1 is shown and loaded through LabelTemplateActivity, unless it is
			// the none selected placeholder.
			if (document != null) {

				if (document.getProperties().getName() != null)
					labelNameView.setText(document.getProperties().getName());
			} else {
				String lastLabel = db.getValue("ConfigS1");
				labelNameView.setText(lastLabel);

				if (!labelNameView.getText().toString().equals(getResources().getString(StringIds.noneSelected))) {
				document = new LabelTemplateActivity(getApplicationContext(),
						lastLabel).getDocument();
				}
			}
			// The printer named in the intent wins over the DefaultPrinter value stored by
			// launchWithState.
			if (printerName != null) {
				printerNameView.setText(printerName);
			} else {
				printerNameView.setText(db.getValue("DefaultPrinter"));
			}
			// The printer number is looked up by the displayed name and forwarded later as
			// passingPrinterNumber.
			printerNumber = printerDatabase.getPrinterNumber(printerNameView.getText().toString());
			// The camera button starts hidden; in read and print mode it replaces the print
			// button, and users without full scan rights are told that scans are limited, matching
			// the truncation in onActivityResult.
			cameraButton.setVisibility(View.GONE);
			if (readAndPrint) {
				cameraButton.setVisibility(View.VISIBLE);
				printButton.setVisibility(View.GONE);

				if (!entitlements.isFullScanAllowed()) {
					Toast.makeText(getApplicationContext(),
							getString(StringIds.scanLimited),
							Toast.LENGTH_LONG).show();
				}
			}

			// Each flag needs both a missing entitlement and at least one element of that kind.
			// Example: with isLinearAllowed false, a document holding 2 linear barcodes and no
			// linear fields or lists sets warnLinear, because 2 > 0. For texts, markers and layers
			// are summed before comparing.
			if (document != null) {
				if ((!entitlements.isLinearAllowed()) && (document.getLinearCount() > 0
						|| document.getLinearFieldCount() > 0
						|| document.getLinearListCount() > 0)) {
					warnLinear = true;
				}
				if (!entitlements.is2dAllowed() && (document.get2dCount() > 0
						|| document.get2dFieldCount() > 0
						|| document.get2dListCount() > 0)) {
					warnCodes2D = true;
				}
				if (!entitlements.isTextAllowed() && (document.getMarkerCount() + document.getLayerCount() > 0
						|| document.getTextFieldCount() > 0)) {
					warnTexts = true;
				}

				if ((!entitlements.isGs1Allowed())
						&& (document.getGs1Count() > 0)) {
					warnGs1 = true;
				}
				if ((!entitlements.isImagesAllowed())
						&& (document.getImageCount() > 0)) {
					warnImagePrint = true;
				}
			}
			if (warnLinear || warnCodes2D
					|| warnGs1 || warnTexts || warnImagePrint) {
				AlertDialog.Builder warnText = new AlertDialog.Builder(this);
				warnText.setTitle(getString(StringIds.attention));

				// Lines are appended in the fixed order texts, images, linear, 2D and GS1, each
				// prefixed with a middle dot and ended with CRLF.
				String message = getString(StringIds.warningRestricted)
						+ "\r\n\r\n";
				if (warnTexts) {
					message += "· " + getString(StringIds.warningTexts) + "\r\n";
				}
				if (warnImagePrint) {

					message += "· " + getString(StringIds.warningImages) + "\r\n";

				}
				if (warnLinear) {
					message += "· " + getString(StringIds.warningLinear) + "\r\n";
				}
				if (warnCodes2D) {
					message += "· " + getString(StringIds.warning2d) + "\r\n";
				}
				if (warnGs1) {
					message += "· " + getString(StringIds.warningGs1) + "\r\n";
				}

				ContentView messageView = new ContentView(this,
						getApplicationContext(),
						message,
						Drawables.iconInfo);
				LinearLayout llOptions = messageView
						.getView();

				warnText.setView(llOptions);
				warnText.setPositiveButton(StringIds.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();

							}
						});
				warnText.show();

			}

			// Settings are loaded by the displayed printer name; a null result skips the Bluetooth
			// LE setup below.
			printerSettings = printerDatabase.getPrinter(printerNameView
					.getText().toString());
			if (printerSettings != null) {
				if (printerSettings.getCommunication()
						.equals(getString(StringIds.communicationBluetoothLe))) {
				// The connecting dialog is shown first and the connection poll starts 200 ms
				// later, after the binding below has been requested.
				showScanDialog();
				mHandler.postDelayed(bluetoothServiceWrite, 200);
				// This job exists only to measure the resolved data; sample mode measures
				// loadedDocument instead of document, and a NullPointerException here leaves
				// initViews.
				PrintJob printJob = null;
					try {
						if (!sampleMode) {
							printJob = new PrintJob(printerSettings, document,
									copiesView.getText().toString(),
									getApplicationContext(),
									this, false, null, printProgress);
						} else {

							printJob = new PrintJob(printerSettings, loadedDocument,
									copiesView.getText().toString(),
									getApplicationContext(),
									this, false, null, printProgress);
						}

					} catch (NullPointerException n) {
						return;
					}
				// Bluetooth LE is used only when the resolved data is under 512 characters and the
				// document has no images. Example: 511 characters with no images binds the
				// service; 512 characters, or any image, leads to the dialog offering classic
				// Bluetooth instead.
				if ((printJob.resolveData().length() < 512) && document.getImageCount() == 0) {
					bluetoothAddress = printerSettings.getFooter();
					Intent gattServiceIntent = new Intent(this,
							ActivityBluetoothLE.class);
					bindService(gattServiceIntent,
							bluetoothService, Context.BIND_AUTO_CREATE);
				} else {
					// Offer to switch the printer to the other bluetooth communication
					AlertDialog.Builder dlgAlert = null;
					dlgAlert = new AlertDialog.Builder(this);
					dlgAlert.setTitle(getString(StringIds.attention));
					ContentView contentView
							= new ContentView(this,
							getApplicationContext(),
							getString(StringIds.bluetoothLeNotSupported),
							Drawables.iconBluetooth);
					LinearLayout contentLayout = contentView.getView();
					dlgAlert.setView(contentLayout);
					dlgAlert.setPositiveButton(
							StringIds.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Yes stores classic Bluetooth as the printer's Communication
									// value in PrinterDatabase, then leaves for the Bluetooth
									// configuration screen with originKey printLabels; No only
									// closes the dialog.
									printerSettings.setOffset(getString(StringIds.communicationBluetooth));
									PrinterDatabase pDb = new PrinterDatabase(getApplicationContext());
									pDb.updateValue(printerSettings.getId(), "Communication", getString(StringIds.communicationBluetooth));
									pDb.close();
									originKey = "printLabels";
									launchWithState(bluetoothConfigActivity);
									dialog.cancel();
								}
							});
					dlgAlert.setNegativeButton(
							StringIds.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							});
					dlgAlert.show();
				}

				}
			}
		} catch (Exception e) {
			errorLogger.logError(getClass().getSimpleName(),
					new Object() {}.getClass().getEnclosingMethod().getName(), e.getMessage());
		}

	}

	/**
	 * Builds every click handler. Listeners kept in fields are attached afterwards by
	 * bindClickListeners, while the sample, reset, refresh, printers, peripherals and copies
	 * handlers are attached directly here. Handlers that change screens first set the selection
	 * fields they need, because launchWithState reads those fields when it builds the extras.
	 */
	private void createListeners() {
		// Inside the anonymous listeners this refers to the listener, so the activity is kept in
		// pr for AdLauncher.
		final ActivityPrintLabels pr = this;
		sampleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// sampleMode is set before setupRecordEditor so the editor is rebuilt on
				// loadedDocument with all kinds allowed; printLabels then sends it with the sample
				// copies count. The sample button hides itself and no shown code makes it visible
				// again.
				sampleMode = true;
				setupRecordEditor();
				copiesView.setText(getString(StringIds.sampleCopies));
				sampleButton.setVisibility(View.GONE);
				printLabels();
				AdLauncher ad = new AdLauncher(pr,
						getApplicationContext());
				ad.loadAds(true);
				Toast.makeText(getApplicationContext(), getString(StringIds.sampleMessage),
						Toast.LENGTH_LONG).show();
				sampleLabelView.setVisibility(View.VISIBLE);

				if (!readAndPrint) {
					printButton.setVisibility(View.VISIBLE);
				} else {
					cameraButton.setVisibility(View.VISIBLE);
				}
				new AnalyticsTracker(getApplicationContext())
						.trackEvent(printerSettings, getLocalClassName(),
								getString(StringIds.eventSample),
								document,
								copiesView.getText().toString(), false);

			}

		});

		resetButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reset puts both progress texts back to the idle string and hides the container;
				// it does not touch PrintProgress itself.
				progressTitleView.setText(getString(StringIds.progressIdle));
				progressMessageView.setText(getString(StringIds.progressIdle));
				progressContainer.setVisibility(View.GONE);

			}

		});
		printListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				printLabels();
			}
		};
		editLabelListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;

				// Editing needs a connection: online, the label is reloaded by name and the design
				// screen opens with originKey printLabels; offline, the properties screen opens
				// with originKey createNewLabel.
				final ConnectivityChecker cc = new ConnectivityChecker(
						getApplicationContext());
				final boolean isOnline = cc.isOnline();

				if (isOnline) {
					// Unlike printLabels, only the none selected and select label placeholders are
					// rejected here, since the offline placeholder cannot appear while online.
					if (labelNameView.getText().toString()
							.equals(getResources().getString(StringIds.noneSelected))
							|| labelNameView.getText().toString()
									.equals(getResources().getString(StringIds.selectLabel))) {
						Toast.makeText(getApplicationContext(),
								getString(StringIds.errorNoLabel),
								Toast.LENGTH_LONG).show();
						return;

					}

					LabelTemplateActivity fei = new LabelTemplateActivity(
							getApplicationContext(),
							labelNameView.getText().toString());
					document = fei.getDocument();

					originKey = "printLabels";
					intent = labelDesignActivity;

				} else {
					originKey = "createNewLabel";
					intent = labelPropertiesActivity;

				}
				launchWithState(intent);

			}
		};

		refreshButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same steps as the refresh menu item with id 12345, plus an analytics event,
				// which is recorded only when a refresh actually ran.
				re.applyInputs(true, null, null);
				if (re.needsRefresh()) {
					re.refresh();
					new AnalyticsTracker(getApplicationContext())
							.trackEvent(printerSettings, getLocalClassName(),
									getString(StringIds.eventRefresh), document, copiesView.getText().toString(), false);

				}

			}
		});

		saveListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The printer properties screen opens only for a printer found in PrinterDatabase:
				// the displayed name must not be none selected, and the number lookup must return
				// neither the none selected nor the not available placeholder.
				if (printerNameView
						.getText()
						.toString()
						.equals(getResources().getString(
								StringIds.noneSelected))) {
					Toast.makeText(getApplicationContext(),
							getString(StringIds.errorNoPrinter),
							Toast.LENGTH_LONG).show();
					return;
				} else {

					printerNumber = printerDatabase.getPrinterNumber(printerNameView
							.getText().toString());
					new AnalyticsTracker(getApplicationContext())
					.trackEvent(printerSettings, getLocalClassName(), 
							getString(StringIds.eventPrinterProperties), document, copiesView.getText().toString(), false);

					if ((!printerNumber
							.equals(getResources().getString(
									StringIds.noneSelected)))
							&& (!printerNumber.equals(getResources()
									.getString(StringIds.notAvailable)))) {
						originKey = "printLabels";
						launchWithState(llPrintersActivity);
					} else {
						Toast.makeText(getApplicationContext(),
								getString(StringIds.errorPrinterNotFound),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		};

		productsListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// databaseKey goes out as passingDatabaseKey and tableName as passingTable; when a
				// key comes back in the intent to this screen, setupRecordEditor matches these
				// same literals.
				databaseKey = "DatabaseProduct";

				tableName = "Products";

				new AnalyticsTracker(getApplicationContext())
						.trackEvent(printerSettings, getLocalClassName(), 
								getString(StringIds.eventProducts),document, copiesView.getText().toString(), false);

				launchWithState(sqlActivity);
			}
		};
		customersListener = new OnClickListener() {
			@Override
			public void onClick(View v) {

				databaseKey = "DatabaseCustomer";

				tableName = "Customers";

				new AnalyticsTracker(getApplicationContext())
						.trackEvent(printerSettings, getLocalClassName(),
								getString(StringIds.eventCustomers),
								document,copiesView.getText().toString(), false);

				launchWithState(sqlActivity);
			}
		};
		providersListener = new OnClickListener() {
			@Override
			public void onClick(View v) {

				databaseKey = "DatabaseProvider";
				tableName = "Providers";

				new AnalyticsTracker(getApplicationContext())
				.trackEvent(printerSettings, getLocalClassName(),
						getString(StringIds.eventProviders),
						document, copiesView.getText().toString(), false);

			launchWithState(sqlActivity);
			}
		};
		cameraListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestCameraPermission();
				new AnalyticsTracker(getApplicationContext())
						.trackEvent(printerSettings, getLocalClassName(),
								getString(StringIds.eventCamera),
								document,copiesView.getText().toString(), false);


			}
		};
		item1Listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
			
				// The button's current text, the list name that updateUi put there, becomes
				// keyListValue; all eight item listeners do the same with their own button, and
				// only this first one records an analytics event.
				selectionKey = "printList";
				keyListValue = itemButton1.getText()
						.toString();

				new AnalyticsTracker(getApplicationContext())
				.trackEvent(printerSettings, getLocalClassName(),
						getString(StringIds.eventList),
						document,copiesView.getText().toString(), false);

			launchWithState(selectorDataActivity);
			}
		};
		item2Listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectionKey = "printList";
				keyListValue = itemButton2.getText()
						.toString();
				launchWithState(selectorDataActivity);

			}

		};
		item3Listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectionKey = "printList";
				keyListValue = itemButton3.getText()
						.toString();
				launchWithState(selectorDataActivity);

			}
		};

		item4Listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectionKey = "printList";
				keyListValue = itemButton4.getText()
						.toString();
				launchWithState(selectorDataActivity);

			}
		};

		item5Listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectionKey = "printList";
				keyListValue = itemButton5.getText()
						.toString();
				launchWithState(selectorDataActivity);

			}
		};

		item6Listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectionKey = "printList";
				keyListValue = itemButton6.getText()
						.toString();
				launchWithState(selectorDataActivity);

			}
		};

		item7Listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectionKey = "printList";
				keyListValue = itemButton7.getText()
						.toString();
				launchWithState(selectorDataActivity);

			}
		};

		item8Listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectionKey = "printList";
				keyListValue = itemButton8.getText()
						.toString();
				launchWithState(selectorDataActivity);

			}
		};
		custom1Listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				databaseKey = "DatabaseCustom";
				// Custom listener N uses key name N-1 as the table, the same index order updateUi
				// uses; updateUi makes row N visible only when that index exists in getKeyNames.
				tableName = re.getKeyNames().get(0);
			new AnalyticsTracker(getApplicationContext())
			.trackEvent(printerSettings, getLocalClassName(),
					getString(StringIds.eventCustom),
					document,copiesView.getText().toString(), false);

			launchWithState(sqlActivity);
			}
		};
		custom2Listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				databaseKey = "DatabaseCustom";
				tableName = re.getKeyNames().get(1);
			launchWithState(sqlActivity);
			}
		};
		custom3Listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				databaseKey = "DatabaseCustom";
				tableName = re.getKeyNames().get(2);
			launchWithState(sqlActivity);
				
			}
		};

		custom4Listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				databaseKey = "DatabaseCustom";
				tableName = re.getKeyNames().get(3);
				launchWithState(sqlActivity);
			}
		};
		custom5Listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				databaseKey = "DatabaseCustom";
				tableName = re.getKeyNames().get(4);
			launchWithState(sqlActivity);
			}
		};

		custom6Listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				databaseKey = "DatabaseCustom";
				tableName = re.getKeyNames().get(5);
			launchWithState(sqlActivity);
			}
		};
		custom7Listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				databaseKey = "DatabaseCustom";
				tableName = re.getKeyNames().get(6);
			launchWithState(sqlActivity);
			}
		};
		custom8Listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				databaseKey = "DatabaseCustom";
				tableName = re.getKeyNames().get(7);
			launchWithState(sqlActivity);
			}
		};
		field1Listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Field listener N passes field name N-1 as title and tag, its own button and the
				// index, so the relabelled button keeps the name on its first line; only this
				// first one records an analytics event.
				showFieldInputDialog(re.getFieldNames().get(0), fieldButton1, 0);	
				new AnalyticsTracker(getApplicationContext())
				.trackEvent(printerSettings, getLocalClassName(), 
						getString(StringIds.eventField), document, copiesView.getText().toString(), false);

			}
		};
		field2Listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				showFieldInputDialog(re.getFieldNames().get(1), fieldButton2, 1);	
			}
		};
		field3Listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				showFieldInputDialog(re.getFieldNames().get(2), fieldButton3, 2);	
			}
		};
		field4Listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				showFieldInputDialog(re.getFieldNames().get(3), fieldButton4, 3);	
			}
		};
		field5Listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				showFieldInputDialog(re.getFieldNames().get(4), fieldButton5, 4);	
			}
		};
		field6Listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				showFieldInputDialog(re.getFieldNames().get(5), fieldButton6, 5);	
			}
		};

		printersRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selector screen is opened with selectionKey listPrinters; the chosen
				// printer's name can come back in the passingPrinterName extra read by
				// readIntentExtras.
				selectionKey = "listPrinters";

				new AnalyticsTracker(getApplicationContext())
				.trackEvent(printerSettings, getLocalClassName(), 
						getString(StringIds.eventPrinters), document, copiesView.getText().toString(), false);

		launchWithState(selectorDataActivity);
			}
		});

		peripheralsRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The peripherals row does nothing until updateUi has found a connection and set
				// onlineAccess.
				if (onlineAccess) {

					selectionKey = getResources().getString(StringIds.filesOrigin);

				new AnalyticsTracker(getApplicationContext())
				.trackEvent(printerSettings, getLocalClassName(),
						getString(StringIds.eventFiles),
						document, copiesView.getText().toString(), false);

			launchWithState(filesActivity);
				}
			}
		});

		copiesRow.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// The copies dialog takes numeric input with the decimal flag. An empty entry
				// keeps the old value and shows an error; any other text replaces copiesView as
				// typed, so entering 3 sets the copies to 3.
				AlertDialog.Builder dlgAlert2 = new AlertDialog.Builder(
						ActivityPrintLabels.this);
				final EditText editText = new EditText(ActivityPrintLabels.this);
				dlgAlert2.setTitle(StringIds.numberOfCopies);
				editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
				dlgAlert2.setView(editText);
				dlgAlert2.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (editText.getText().toString().equals("")) {
							Toast.makeText(getApplicationContext(), getString(StringIds.errorEmptyCopies),
									Toast.LENGTH_LONG).show();
						} else {
							copiesView.setText(editText.getText().toString());
						}
					}
				});
				dlgAlert2.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				dlgAlert2.show();

			}

		});

	}

	/**
	 * Must run after createListeners, since before it every listener field is still null. Each
	 * data row shares its button's listener, and the field buttons have no row binding.
	 */
	private void bindClickListeners() {
		productsButton.setOnClickListener(productsListener);
		productsRow.setOnClickListener(productsListener);
		customersButton.setOnClickListener(customersListener);
		customersRow.setOnClickListener(customersListener);
		providersButton.setOnClickListener(providersListener);
		providersRow.setOnClickListener(providersListener);
		printButton.setOnClickListener(printListener);
		cameraButton.setOnClickListener(cameraListener);
		// The row prints directly, or scans first in read and print mode
		if (!readAndPrint) {
			cameraRowView.setOnClickListener(printListener);
		} else {
			cameraRowView.setOnClickListener(cameraListener);
		}
		itemButton1.setOnClickListener(item1Listener);
		itemRow1.setOnClickListener(item1Listener);
		itemButton2.setOnClickListener(item2Listener);
		itemRow2.setOnClickListener(item2Listener);
		itemButton3.setOnClickListener(item3Listener);
		itemRow3.setOnClickListener(item3Listener);
		itemButton4.setOnClickListener(item4Listener);
		itemRow4.setOnClickListener(item4Listener);
		itemButton5.setOnClickListener(item5Listener);
		itemRow5.setOnClickListener(item5Listener);
		itemButton6.setOnClickListener(item6Listener);
		itemRow6.setOnClickListener(item6Listener);
		itemButton7.setOnClickListener(item7Listener);
		itemRow7.setOnClickListener(item7Listener);
		itemButton8.setOnClickListener(item8Listener);
		itemRow8.setOnClickListener(item8Listener);
		customButton1.setOnClickListener(custom1Listener);
		customRow1.setOnClickListener(custom1Listener);
		customButton2.setOnClickListener(custom2Listener);
		customRow2.setOnClickListener(custom2Listener);
		customButton3.setOnClickListener(custom3Listener);
		customRow3.setOnClickListener(custom3Listener);
		customButton4.setOnClickListener(custom4Listener);
		customRow4.setOnClickListener(custom4Listener);
		customButton5.setOnClickListener(custom5Listener);
		customRow5.setOnClickListener(custom5Listener);
		customButton6.setOnClickListener(custom6Listener);
		customRow6.setOnClickListener(custom6Listener);
		customButton7.setOnClickListener(custom7Listener);
		customRow7.setOnClickListener(custom7Listener);
		customButton8.setOnClickListener(custom8Listener);
		customRow8.setOnClickListener(custom8Listener);
		fieldButton1.setOnClickListener(field1Listener);
		fieldButton2.setOnClickListener(field2Listener);
		fieldButton3.setOnClickListener(field3Listener);
		fieldButton4.setOnClickListener(field4Listener);
		fieldButton5.setOnClickListener(field5Listener);
		fieldButton6.setOnClickListener(field6Listener);
		saveButton.setOnClickListener(saveListener);
		printerPropertiesRow.setOnClickListener(saveListener);
		editLabelButton.setOnClickListener(editLabelListener);
		editLabelRow.setOnClickListener(editLabelListener);
	}

	/**
	 * It saves copies, printer name and label name under DefaultLabelCopies, DefaultPrinter and
	 * ConfigS1, which initViews reads on the next visit, then finishes this activity so this
	 * screen is not kept behind the one it starts. passingContainer is always GENERAL.
	 */
	private void launchWithState(Intent intent) {
		// Store the current selection and pass the state to the next activity
		db.setValue("DefaultLabelCopies", copiesView.getText().toString());
		db.setValue("DefaultPrinter", printerNameView.getText().toString());
		db.setValue("ConfigS1", labelNameView.getText().toString());
		intent.putExtra("passingKey", selectionKey);
		intent.putExtra("passingDatabaseKey", databaseKey);
		intent.putExtra("passingKeyList", keyListValue);
		intent.putExtra("passingDocument", document);
		intent.putExtra("passingOrigin", originKey);
		intent.putExtra("passingPrinter", printerSettings);
		intent.putExtra("passingTable", tableName);
		intent.putExtra("passingPrinterNumber", printerNumber);
		intent.putExtra("readAndPrint", readAndPrint);
		intent.putExtra("passingContainer", "GENERAL");
		intent.putExtra("passGrid", passGrid);
		intent.putExtra("passPurchasesInapp", purchasesInapp);
		intent.putExtra("passPurchasesSubs", purchasesSubs);
		startActivity(intent);
		finish();
	}

	/**
	 * Polls from time 0 and then every 500 ms on the Timer's background thread; refreshProgress
	 * moves the view work onto the UI thread, and onDestroy cancels the timer.
	 */
	private void startStatusTimer() {

		try {
			TimerTask doTask = new TimerTask() {
				@Override
				public void run() {
					refreshProgress();

				}
			};
			
			timer = new Timer();
			timer.scheduleAtFixedRate(doTask, 0, 500);
		} catch (Exception e) {
			errorLogger.logError(getClass().getSimpleName(),
					getString(StringIds.logTimer), e.getMessage());
		}

	}

	/**
	 * Shows a title-less dialog with four buttons: terms and privacy open their pages in a browser
	 * through ACTION_VIEW, accept records acceptance through DatabaseInitializer and sets
	 * termsAccepted, and decline closes the dialog and finishes the activity.
	 */
	private void showTermsDialog() {

		final Dialog dlg = new Dialog(this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(LayoutIds.dialogTerms);
		Button btnTerms = (Button) dlg.findViewById(IdRes.buttonTerms);
		btnTerms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse("http://www.labelapp.example/terms"));
				startActivity(browserIntent);

			}
		});
		Button btnPrivacy = (Button) dlg.findViewById(IdRes.buttonPrivacy);
		btnPrivacy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse("http://www.labelapp.example/privacy"));
				startActivity(browserIntent);
				
			}
		});
		Button btnAccept = (Button) dlg.findViewById(IdRes.buttonAccept);
		btnAccept.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				dlg.dismiss();
				dbInit.acceptTerms();
				termsAccepted = true;
			}

		});

		Button btnDecline = (Button) dlg.findViewById(IdRes.buttonDecline);
		btnDecline.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				finish();
			}
		});
		dlg.show();

	}

	// Polls until the bluetooth service is connected, then closes the scan dialog
	private Runnable bluetoothServiceWrite = new Runnable() {
		public void run() {

			// A service that is not bound yet ends the poll here without reposting; otherwise it
			// reposts itself every 200 ms until isConnected turns true.
			if (bluetoothServiceClass == null) {
				return;
			}
			if (bluetoothServiceClass.isConnected()) {

				if (scanDialogBuilder != null) {

					// Once connected, the scan dialog shows the Bluetooth icon and connected text
					// and is dismissed; the checks use scanDialogBuilder, though the views and
					// dialog belong to the latest showScanDialog call.
					progressIconView.setImageDrawable(getResources().getDrawable(Drawables.iconBluetooth));
					scanStatusView.setText(getString(StringIds.bluetoothConnected));
					scanAlertDialog.dismiss();

				}
				mHandler.removeCallbacks(ActivityPrintLabels.this.bluetoothServiceWrite);
				return;
			}
			try {
				mHandler.postDelayed(this, 200);
			} catch (NullPointerException n) {

				n.printStackTrace();
			}
		}
	};

	/**
	 * Builds the connecting dialog and keeps its text and image views in scanStatusView and
	 * progressIconView for bluetoothServiceWrite. The dialog is created and shown, with no cancel
	 * by back or outside touch, only when bluetoothEnabled is true; its Close button goes to
	 * scanDialogListener.
	 */
	private void showScanDialog() {
		scanDialogBuilder = new AlertDialog.Builder(this);
		String message = getResources()
				.getString(StringIds.bluetoothConnecting);
		ContentView contentView = new ContentView(
				this, getApplicationContext(),
				message, Drawables.iconInfo);
		LinearLayout contentLayout = contentView
				.getView();
		scanStatusView = contentView.getTextView();
		progressIconView = contentView.getImageView();
		scanDialogBuilder.setView(contentLayout);
		scanDialogBuilder.setPositiveButton(
				getString(StringIds.close),
				scanDialogListener);

		if (bluetoothEnabled) {
			scanAlertDialog = scanDialogBuilder.create();
			scanAlertDialog
					.setCanceledOnTouchOutside(false);
			scanAlertDialog.setCancelable(false);
			scanDialogBuilder.setCancelable(false);
			scanAlertDialog.show();
		}
	}

	/**
	 * Runs once a second while countdownSeconds is above 0, showing the remaining seconds with any
	 * scanned value above them; at 0 it shows the closed message and disconnects and closes the
	 * GATT connection. Example: started at 10, it shows 10 down to 1 over about nine seconds, and
	 * the eleventh run, at 0, disconnects.
	 */
	private Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			if (countdownSeconds > 0) {
				if (bluetoothServiceClass
						.getScannedValue().equals("")) {
					countdownView.setText(
							getString(StringIds.countdownMessage)
									+ " "
									+ Integer.toString(
											countdownSeconds));
				} else {
					countdownView.setText(
							bluetoothServiceClass
									.getScannedValue()
									+ "\r\n\r\n"
									+ getString(StringIds.countdownMessage)
									+ " "
									+ Integer.toString(
											countdownSeconds));

				}
				// The count drops after it is displayed, so the displayed values run from the
				// start value down to 1, never 0.
				countdownSeconds = countdownSeconds
						- 1;
				countdownHandler.postDelayed(
						this, 1000);
			} else {
				countdownView
						.setText(getString(StringIds.connectionClosed));
				bluetoothServiceClass.disconnect();
				bluetoothServiceClass.closeGatt();
				countdownHandler.removeCallbacks(
						ActivityPrintLabels.this.countdownTask);
			}

		}

	};

	/**
	 * Builds the countdown dialog, whose text view becomes countdownView for countdownTask. Cancel
	 * removes only the pending countdown step and closes the dialog; it does not disconnect the
	 * Bluetooth service.
	 */
	private void showCountdownDialog() {
		countdownDialogBuilder = new AlertDialog.Builder(this);

		String message = getResources()
				.getString(StringIds.countdownMessage);

		ContentView contentView = new ContentView(
				this, getApplicationContext(),
				message, Drawables.iconTimer);

		LinearLayout contentLayout = contentView
				.getView();
		countdownView = contentView.getTextView();
		countdownDialogBuilder.setView(contentLayout);
		countdownDialogBuilder.setPositiveButton(
				getString(StringIds.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int whichButton) {

						countdownHandler.removeCallbacks(
								countdownTask);

						dialog.cancel();

					}
				});

		countdownDialog = countdownDialogBuilder
				.create();
		// printLabels shows countdownDialogBuilder rather than countdownDialog, so setting the
		// builder non-cancelable is what makes the dialog actually on screen refuse back presses.
		countdownDialog.setCancelable(false);
		countdownDialogBuilder.setCancelable(false);
		countdownDialog.setCanceledOnTouchOutside(false);

	}

	/**
	 * onServiceConnected takes the ActivityBluetoothLE instance from its LocalBinder; when
	 * initBluetooth fails the activity finishes, otherwise a service that is not yet connected
	 * connects to bluetoothAddress.
	 */
	private ServiceConnection bluetoothService = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder mbluetoothService) {

			bluetoothServiceClass = ((ActivityBluetoothLE.LocalBinder) mbluetoothService)
					.getService();
			if (!bluetoothServiceClass.initBluetooth()) {

				finish();
			}
			// Connect to the BLE device automatically
			if (!bluetoothServiceClass.isConnected())
				bluetoothServiceClass.connect(bluetoothAddress);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Null marks the lost binding; bluetoothServiceWrite, scanDialogListener and
			// returnToCaller check for it.
			bluetoothServiceClass = null;

		}
	};

	/**
	 * OK passes the tag and the typed text to applyInputs and relabels the button as field name,
	 * newline, typed text. Example: field Weight with 2kg typed shows Weight on the first line and
	 * 2kg on the second. Cancel changes nothing.
	 */
	private void showFieldInputDialog(String tag, Button button, int position) {

		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		final EditText editText = new EditText(this);
		dlgAlert.setTitle(tag);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		dlgAlert.setView(editText);
		dlgAlert.setPositiveButton(StringIds.ok, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						re.applyInputs(false, tag, editText.getText().toString());
						button.setText(re.getFieldNames().get(position) + "\n" + editText.getText().toString());

					}
				});

		dlgAlert.setNegativeButton(StringIds.cancel, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.cancel();

					}
				});

		dlgAlert.show();

	}

	/**
	 * When checkStatus is true and a secondary file exists, its bitmap replaces the action bar
	 * logo, and a null bitmap leaves the logo as is; without the file the secondary entry is reset
	 * instead. Errors are logged and never stop onCreate.
	 */
	private void loadCachedPreview() {
		try {
			BitmapCache cache = new BitmapCache(getApplicationContext());
			if (cache.checkStatus()) {
				if (cache.hasSecondaryFile()) {
					try {
						Bitmap bitmap = cache.loadSecondaryBitmap();
						if (bitmap != null) {
							logoView.setImageBitmap(bitmap);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					cache.resetSecondary();
				}
			}
		} catch (Exception e) {
			errorLogger.logError(getClass().getSimpleName(),
					getString(StringIds.logCachedImage), e.getMessage());
		}
	}

	/**
	 * Copies an object graph by serializing it to a byte array and reading it back, so every
	 * reachable object must be Serializable. A failure prints the stack trace and returns null; a
	 * null argument is written and read back as null, so the result is null too.
	 */
	private static Object deepCopy(Object object) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bais);
			return ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Runs on the UI thread and copies status and message from PrintProgress into the progress
	 * views. Once the job is done, the count rises by one on each tick: at count 0 a hint shows
	 * for 3000 ms, and at count 7, the eighth done tick, about 3.5 s after the first, the
	 * container hides, progress resets and updateCopies runs. Exceptions while posting are
	 * ignored.
	 */
	private void refreshProgress() {
		try {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressTitleView.setText(printProgress.getStatusText());
					progressMessageView.setText(printProgress.getMessage());
					if (printProgress.isDone()) {
						if (printProgress.getCount() > 6) {
							progressContainer.setVisibility(View.GONE);
							printProgress.reset();
							progressTitleView.setText(StringIds.progressIdle);
							updateCopies();
						} else {
							if (printProgress.getCount() == 0) {
								HintPopup tooltip = new HintPopup(getApplicationContext());
								tooltip.show(progressContainer, 3000);

							}
						}
						printProgress.incrementCount();
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true after showing PrinterSetupHelper's prompt when needsSetup reports that the
	 * current printerSettings need setup, and callers stop on true; onCreate calls it last and
	 * ignores the result, so the prompt can appear as soon as the screen opens.
	 */
	private boolean checkPrinterSetup() {
		PrinterSetupHelper psh = new PrinterSetupHelper(getApplicationContext(), progressContainer, printerNameView, null);
		if (psh.needsSetup(printerSettings)) {
			psh.showSetupPrompt(this, printerSettings);
			return true;
		}
		return false;
	}

	/**
	 * Shows sections according to what the editor reports for the document and fills them.
	 * Everything here is only ever made visible, never hidden, so a section stays in its layout
	 * state unless its data exists. Must run after setupRecordEditor.
	 */
	private void updateUi() {
		// Disable unavailable options

		final ConnectivityChecker cc = new ConnectivityChecker(getApplicationContext());
		boolean isOnline = cc.isOnline();
		// Offline, the label name becomes the offline placeholder, which printLabels rejects, so
		// printing is blocked until the screen is rebuilt while online.
		if (!isOnline) {
			warningView.setText(getString(StringIds.offlineWarning));
			labelNameView.setText(getString(StringIds.offlineLabel));
			labelNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

		} else {
			onlineAccess = true;
			if (labelNameView.getText().equals(getString(StringIds.noneSelected))
					|| labelNameView.getText().equals(getString(StringIds.offlineLabel))
					|| labelNameView.getText().equals(getString(StringIds.selectLabel))) {
				labelNameView.setText(getString(StringIds.selectLabel));
				labelNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

			}
		}

		// Show products, providers and customers if available for document
		if (re.hasTypeA() || re.hasTypeC() || re.hasTypeB()) {
			mainSection.setVisibility(View.VISIBLE);
			dataSourceSection.setVisibility(View.VISIBLE);
			ValuesDbHelper vh = new ValuesDbHelper(
					getApplicationContext());
			if (re.hasTypeA()) {
				String pieces = vh.getValue(
						"Products");
				if (pieces != null) {
					productsCountView.setText(pieces);
				}
				productsRow.setVisibility(View.VISIBLE);
			}

			if (re.hasTypeC()) {
				String pieces = vh.getValue(
						"Providers");
				if (pieces != null) {
					providersCountView.setText(pieces);
				}
				providersRow.setVisibility(View.VISIBLE);
			}

			if (re.hasTypeB()) {
				String pieces = vh.getValue(
						"Customers");
				if (pieces != null) {
					customersCountView.setText(pieces);
				}
				customersRow.setVisibility(View.VISIBLE);
			}

		}
		// List index i, from 0 to 7, fills item row i+1 with its name and value; entries past the
		// eighth are not shown. Example: 5 list names show rows 1 to 5, and the fifth also shows
		// itemGroup5.
		if (re.getListNames().size() > 0) {
			mainSection.setVisibility(View.VISIBLE);

			listSection.setVisibility(View.VISIBLE);
			listSectionFooter.setVisibility(View.VISIBLE);
			itemRow1.setVisibility(View.VISIBLE);
			itemButton1.setText(re.getListNames().get(0));
			itemValueView1.setText(re.getListValues().get(0));
			if (re.getListNames().size() > 1) {
				itemRow2.setVisibility(View.VISIBLE);
				itemButton2.setText(re.getListNames().get(1));
				itemValueView2
						.setText(re.getListValues().get(1));
			}
			if (re.getListNames().size() > 2) {
				itemRow3.setVisibility(View.VISIBLE);
				itemButton3.setText(re.getListNames().get(2));
				itemValueView3
						.setText(re.getListValues().get(2));

			}
			if (re.getListNames().size() > 3) {
				itemRow4.setVisibility(View.VISIBLE);
				itemButton4.setText(re.getListNames().get(3));
				itemValueView4
						.setText(re.getListValues().get(3));
			}
			if (re.getListNames().size() > 4) {
				itemGroup5.setVisibility(View.VISIBLE);
				itemRow5.setVisibility(View.VISIBLE);
				itemButton5.setText(re.getListNames().get(4));
				itemValueView5
						.setText(re.getListValues().get(4));
			}
			
			if (re.getListNames().size() > 5) {
				itemRow6.setVisibility(View.VISIBLE);
				itemButton6.setText(re.getListNames().get(5));
				itemValueView6
						.setText(re.getListValues().get(5));
			}
			if (re.getListNames().size() > 6) {
				itemRow7.setVisibility(View.VISIBLE);
				itemButton7.setText(re.getListNames().get(6));
				itemValueView7
						.setText(re.getListValues().get(6));
			}
			if (re.getListNames().size() > 7) {
				itemRow8.setVisibility(View.VISIBLE);
				itemButton8.setText(re.getListNames().get(7));
				itemValueView8
						.setText(re.getListValues().get(7));
			}
		}
		
		// Up to six fields are shown as name plus value; fieldGroup5 appears at 5 or more fields
		// and fieldGroup3 at 3 or more. Each size check is independent, so their descending order
		// does not change the result.
		if (re.getFieldNames().size() > 0) {

			fieldsHeader.setVisibility(View.VISIBLE);
			fieldButtonRow1.setVisibility(View.VISIBLE);

			fieldButton1.setVisibility(View.VISIBLE);
			fieldButton1.setText(re.getFieldNames().get(0) + "\n" + re.getFieldValues().get(0));
			
			if (re.getFieldNames().size() > 5) {
				fieldButton6.setVisibility(View.VISIBLE);
				fieldButton6.setText(re.getFieldNames().get(5) + "\n" + re.getFieldValues().get(5));
			}
			
			if (re.getFieldNames().size() > 4) {
				fieldButton5.setVisibility(View.VISIBLE);
				fieldButton5.setText(re.getFieldNames().get(4) + "\n" + re.getFieldValues().get(4));
				fieldGroup5.setVisibility(View.VISIBLE);
			}
			if (re.getFieldNames().size() > 3) {
				fieldButton4.setVisibility(View.VISIBLE);
				fieldButton4.setText(re.getFieldNames().get(3) + "\n" + re.getFieldValues().get(3));
			}
			if (re.getFieldNames().size() > 2) {
				fieldButton3.setVisibility(View.VISIBLE);
				fieldButton3.setText(re.getFieldNames().get(2) + "\n" + re.getFieldValues().get(2));
				fieldGroup3.setVisibility(View.VISIBLE);

			}
			if (re.getFieldNames().size() > 1) {
				fieldButton2.setVisibility(View.VISIBLE);
				fieldButton2.setText(re.getFieldNames().get(1) + "\n" + re.getFieldValues().get(1));
			}

		}
		
		// Each key button shows the key name and its ValuesDbHelper value, and the value view
		// repeats that value; at most eight keys, with customGroup5 shown from the fifth.
		if (re.getKeyNames().size() > 0) {
			ValuesDbHelper vh = new ValuesDbHelper(
					getApplicationContext());
			mainSection.setVisibility(View.VISIBLE);
			customSection.setVisibility(View.VISIBLE);
			customBody.setVisibility(View.VISIBLE);
			customRow1.setVisibility(View.VISIBLE);
			customButton1.setText(re.getKeyNames().get(0) + "\n" + vh.getValue(re.getKeyNames().get(0)));
			customValueView1.setText(vh.getValue(re.getKeyNames().get(0)));
			
			if (re.getKeyNames().size() > 1) {
				customRow2.setVisibility(View.VISIBLE);
				customButton2.setText(re.getKeyNames().get(1) + "\n" + vh.getValue(re.getKeyNames().get(1)));
				customValueView2.setText(vh.getValue(re.getKeyNames().get(1)));
			}
			
			if (re.getKeyNames().size() > 2) {
				customRow3.setVisibility(View.VISIBLE);
				customButton3.setText(re.getKeyNames().get(2) + "\n" + vh.getValue(re.getKeyNames().get(2)));
				customValueView3.setText(vh.getValue(re.getKeyNames().get(2)));
			}
			
			if (re.getKeyNames().size() > 3) {
				customRow4.setVisibility(View.VISIBLE);
				customButton4.setText(re.getKeyNames().get(3) + "\n" + vh.getValue(re.getKeyNames().get(3)));
				customValueView4.setText(vh.getValue(re.getKeyNames().get(3)));
			}
			
			if (re.getKeyNames().size() > 4) {
				customGroup5.setVisibility(View.VISIBLE);
				customRow5.setVisibility(View.VISIBLE);
				customButton5.setText(re.getKeyNames().get(4) + "\n" + vh.getValue(re.getKeyNames().get(4)));
				customValueView5.setText(vh.getValue(re.getKeyNames().get(4)));
			}
			
			
			if (re.getKeyNames().size() > 5) {
				customRow6.setVisibility(View.VISIBLE);
				customButton6.setText( re.getKeyNames().get(5) + "\n" + vh.getValue(re.getKeyNames().get(5)));
				customValueView6.setText(vh.getValue(re.getKeyNames().get(5)));
			}
			if (re.getKeyNames().size() > 6) {
				customRow7.setVisibility(View.VISIBLE);
				customButton7.setText(re.getKeyNames().get(6) + "\n" + vh.getValue(re.getKeyNames().get(6)));
				customValueView7.setText(vh.getValue(re.getKeyNames().get(6)));
			}
			if (re.getKeyNames().size() > 7) {
				customRow8.setVisibility(View.VISIBLE);
				customButton8.setText(re.getKeyNames().get(7) + "\n" + vh.getValue(re.getKeyNames().get(7)));
				customValueView8.setText(vh.getValue(re.getKeyNames().get(7)));
			}
			
		}

		// When mainSection is still GONE because no source, list, field or key section opened it
		// above, the preview is shown instead, and the thumbnail for the named label is loaded
		// through LabelManager unless the name is the none selected placeholder.
		if (mainSection.getVisibility() == View.GONE) {
			previewSection.setVisibility(View.VISIBLE);
		}
		if (previewSection.getVisibility() == View.VISIBLE
				&& labelNameView.getText().toString() != null
				&& !labelNameView.getText().toString()
						.equals(getResources().getString(StringIds.noneSelected))) {
			LabelManager ldb = new LabelManager(getApplicationContext(), "LABEL",
					labelNameView.getText().toString(), null, null);
			previewView.setImageBitmap(ldb.loadThumbnail(labelNameView.getText().toString()));

		}
	}

	/**
	 * Batch prints one label per customer key after the entitlement check. For each key it stores
	 * the key as the current Customers value, resolves customers, reloads items and executes a
	 * PrintJob on a deep copy of the rebuilt project. The checks sit inside the loop, so an empty
	 * key list prints nothing, Bluetooth LE printers are refused, and any failed check stops the
	 * remaining keys.
	 */
	private void printCustomers() {
		if (!entitlements.isBatchPrintAllowed()) {
			Toast.makeText(getApplicationContext(), getString(StringIds.batchNotAllowed), Toast.LENGTH_LONG).show();
			return;
		}
		new AnalyticsTracker(getApplicationContext())
		.trackEvent(printerSettings, getLocalClassName(), getString(StringIds.eventPrintCustomers),
				document, copiesView.getText().toString(), false);

		CustomerDatabaseHelper ch = new CustomerDatabaseHelper(getApplicationContext());
		ArrayList<String> customers = ch.getKeys();
		for (int count = 0; count < customers.size(); count++) {
			if (printerSettings != null) {
				if (printerSettings.getCommunication().equals(getString(StringIds.communicationBluetoothLe))
						&& bluetoothEnabled) {
					Toast.makeText(getApplicationContext(),
							getString(StringIds.bluetoothLeBatchNotSupported),
							Toast.LENGTH_LONG).show();
					return;
				}
			}
			if (labelNameView.getText().toString().equals(
					getResources().getString(StringIds.noneSelected))) {
				Toast.makeText(getApplicationContext(),
						getString(StringIds.errorNoLabel),
						Toast.LENGTH_LONG).show();
				return;
			} else {

				if (document == null) {
					document = new LabelTemplateActivity(
							getApplicationContext(), labelNameView.getText()
									.toString()).getDocument();
					if (document == null) {
						Toast.makeText(getApplicationContext(),
								getString(StringIds.errorLabelNotFound),
								Toast.LENGTH_LONG).show();
						return;

					}
				}
			}
			if (printerNameView.getText().toString()
					.equals(getResources().getString(StringIds.noneSelected))) {
				Toast.makeText(getApplicationContext(),
						getString(StringIds.errorNoPrinter),
						Toast.LENGTH_LONG).show();

				return;
			}
			if (printerSettings == null
					|| printerSettings.getBrand() == null
					|| printerSettings.getModel() == null
					|| printerNameView.getText().toString()
							.equals(getResources().getString(StringIds.noneSelected))) {
				Toast.makeText(getApplicationContext(),
						getString(StringIds.errorPrinterNotConfigured),
						Toast.LENGTH_LONG).show();
				originKey = "printLabelsNoPrinter";
				// An unconfigured printer leaves for the printer properties screen with originKey
				// printLabelsNoPrinter, which finishes this activity and ends the batch.
				launchWithState(llPrintersActivity);
				
				return;
			}
			ValuesDbHelper vh = new ValuesDbHelper(getApplicationContext());
			vh.setValue("Customers", 
					customers.get(count));
			re.resolveCustomers();
			re.reloadItems();	

				try {
					// Each job gets its own deep copy, so changes made through the editor for the
					// next key do not reach a project already handed to a job.
					new PrintJob(printerSettings,
							(Project) deepCopy(re.buildProject()),
							copiesView.getText().toString(),
							getApplicationContext(),
							this, false, null, printProgress).execute();

				} catch (NullPointerException n) {
					return;
				}
			}
	}

	/**
	 * Same loop as printCustomers, over ProductDbHelper keys, storing each under Products and
	 * calling resolveProducts before building the job.
	 */
	private void printProducts() {

		if (!entitlements.isBatchPrintAllowed()) {
			Toast.makeText(getApplicationContext(), getString(StringIds.batchNotAllowed), Toast.LENGTH_LONG).show();
			return;
		}
		new AnalyticsTracker(getApplicationContext())
		.trackEvent(printerSettings, getLocalClassName(), getString(StringIds.eventPrintProducts),
				document, copiesView.getText().toString(), false);
		ProductDbHelper ph = new ProductDbHelper(getApplicationContext());
		ArrayList<String> products = ph.getKeys();
		for (int count = 0; count < products.size(); count++) {
			if (printerSettings != null) {
				if (printerSettings.getCommunication().equals(getString(StringIds.communicationBluetoothLe))
						&& bluetoothEnabled) {
					Toast.makeText(getApplicationContext(),
							getString(StringIds.bluetoothLeBatchNotSupported),
							Toast.LENGTH_LONG).show();
					return;
				}
			}

			if (labelNameView.getText().toString().equals(
					getResources().getString(StringIds.noneSelected))) {
				Toast.makeText(getApplicationContext(),
						getString(StringIds.errorNoLabel),
						Toast.LENGTH_LONG).show();
				return;
			} else {

				if (document == null) {
					document = new LabelTemplateActivity(
							getApplicationContext(), labelNameView.getText()
									.toString()).getDocument();
					if (document == null) {
						Toast.makeText(getApplicationContext(),
								getString(StringIds.errorLabelNotFound),
								Toast.LENGTH_LONG).show();
						return;

					}
				}
			}
			if (printerNameView.getText().toString()
					.equals(getResources().getString(StringIds.noneSelected))) {
				Toast.makeText(getApplicationContext(),
						getString(StringIds.errorNoPrinter),
						Toast.LENGTH_LONG).show();

				return;
			}
			if (printerSettings == null
					|| printerSettings.getBrand() == null
					|| printerSettings.getModel() == null
					|| printerNameView.getText().toString()
							.equals(getResources().getString(StringIds.noneSelected))) {
				Toast.makeText(getApplicationContext(),
						getString(StringIds.errorPrinterNotConfigured),
						Toast.LENGTH_LONG).show();
				originKey = "printLabelsNoPrinter";
				launchWithState(llPrintersActivity);
				
				return;
			}
			// Update document fields
			ValuesDbHelper vh = new ValuesDbHelper(getApplicationContext());
			vh.setValue("Products", 
					products.get(count));
			re.resolveProducts();
			re.reloadItems();	

				try {
					new PrintJob(printerSettings,
							(Project) deepCopy(re.buildProject()),
							copiesView.getText().toString(),
							getApplicationContext(),
							this, false, null, printProgress).execute();

				} catch (NullPointerException n) {
					return;
				}
		}

	}

	/**
	 * Same loop as printCustomers, over ProviderDbHelper keys, storing each under Providers and
	 * calling resolveProviders before building the job.
	 */
	private void printProviders() {

		if (!entitlements.isBatchPrintAllowed()) {
			Toast.makeText(getApplicationContext(), getString(StringIds.batchNotAllowed), Toast.LENGTH_LONG).show();
			return;
		}
		
		new AnalyticsTracker(getApplicationContext())
		.trackEvent(printerSettings, getLocalClassName(), getString(StringIds.eventPrintProviders),
				document, copiesView.getText().toString(), false);

		ProviderDbHelper ph = new ProviderDbHelper(getApplicationContext());
		ArrayList<String> providers = ph.getKeys();
		for (int count = 0; count < providers.size(); count++) {
			if (printerSettings != null) {
				if (printerSettings.getCommunication().equals(getString(StringIds.communicationBluetoothLe))
						&& bluetoothEnabled) {
					Toast.makeText(getApplicationContext(),
							getString(StringIds.bluetoothLeBatchNotSupported),
							Toast.LENGTH_LONG).show();
					return;
				}
			}

			if (labelNameView.getText().toString().equals(
					getResources().getString(StringIds.noneSelected))) {
				Toast.makeText(getApplicationContext(),
						getString(StringIds.errorNoLabel),
						Toast.LENGTH_LONG).show();
				return;
			} else {

				if (document == null) {
					document = new LabelTemplateActivity(
							getApplicationContext(), labelNameView.getText()
									.toString()).getDocument();
					if (document == null) {
						Toast.makeText(getApplicationContext(),
								getString(StringIds.errorLabelNotFound),
								Toast.LENGTH_LONG).show();
						return;

					}
				}
			}
			if (printerNameView.getText().toString()
					.equals(getResources().getString(StringIds.noneSelected))) {
				Toast.makeText(getApplicationContext(),
						getString(StringIds.errorNoPrinter),
						Toast.LENGTH_LONG).show();

				return;
			}
			if (printerSettings == null
					|| printerSettings.getBrand() == null
					|| printerSettings.getModel() == null
					|| printerNameView.getText().toString()
							.equals(getResources().getString(StringIds.noneSelected))) {
				Toast.makeText(getApplicationContext(),
						getString(StringIds.errorPrinterNotConfigured),
						Toast.LENGTH_LONG).show();
				originKey = "printLabelsNoPrinter";
				launchWithState(llPrintersActivity);
				
				return;
			}

			ValuesDbHelper vh = new ValuesDbHelper(getApplicationContext());
			vh.setValue("Providers", 
					providers.get(count));
			re.resolveProviders();
			re.reloadItems();	

			try {
				new PrintJob(printerSettings,
						(Project) deepCopy(re.buildProject()),
						copiesView.getText().toString(),
						getApplicationContext(),
						this, false, null, printProgress).execute();

			} catch (NullPointerException n) {
				return;
			}

		}

	}

	/**
	 * Handles scanner results: parseResult returns null for results it does not recognise, and
	 * null contents end handling. With full scan rights the content goes to applySourceValue
	 * unchanged; otherwise only the first half plus 000 is used. Example: 12345678 becomes
	 * 1234000, and a one-character or empty scan becomes 000.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		try {
			ScanResult sr = ScanIntegrator.parseResult(requestCode,
					resultCode, intent);
			if (sr != null) {
				if (sr.getContents() == null) {
					return;
				}
				if (entitlements.isFullScanAllowed()) {
					re.applySourceValue(sr.getContents());
				} else {
					String value = "000";
					if (sr.getContents().length() > 1) {
						value = sr.getContents().substring(0,
								sr.getContents().length() / 2) + "000";
					}
					re.applySourceValue(value);

				}

				re.applyInputs(false, null, null);

				if (printerNameView.getText().toString()
						.equals(getResources().getString(StringIds.noneSelected))) {
					Toast.makeText(getApplicationContext(),
							getString(StringIds.errorNoPrinter),
							Toast.LENGTH_LONG).show();

					return;
				}
				if (labelNameView.getText().toString().equals(
						getResources().getString(StringIds.noneSelected))) {
					Toast.makeText(getApplicationContext(),
							getString(StringIds.errorNoLabel),
							Toast.LENGTH_LONG).show();
					return;

				} else {
				// The printer settings are reloaded by name right before printing, and the job
				// uses document, never the sample copy.
				re.reloadItems();
				printerSettings = 
						printerDatabase.getPrinter(printerNameView.getText()
								.toString());

				PrintJob printJob = new PrintJob(printerSettings,
						document,
						copiesView.getText().toString(),
						getApplicationContext(),
						this, false, null, printProgress);

				printJob.execute();

					// After printing, request the next scan if enabled in the settings
					SettingsManager sm = new SettingsManager(getApplicationContext());
					String singleScan = sm.getValue(getString(StringIds.settingScanAgain));
					// Requesting the permission again leads through onRequestPermissionsResult to
					// another scan, and that scan's result comes back here to be printed, forming
					// a scan and print loop while the setting says yes.
					if (singleScan.equals(getString(StringIds.yes))) {
						requestCameraPermission();
					}
				}
			}
		} catch (Exception e) {
			errorLogger.logError(getClass().getSimpleName(),
					getString(StringIds.logActivityResult), e.getMessage());
		}

	}

	/**
	 * Back goes through returnToCaller, which closes a Bluetooth LE connection and leaves for the
	 * design or home screen, instead of the default back behavior.
	 */
	@Override
	public void onBackPressed() {
		returnToCaller();
		finish();
	}

	/**
	 * The order matters: readIntentExtras precedes FeatureEntitlements, which needs the purchase
	 * lists; initViews needs entitlements; loadedDocument is copied after initViews may have
	 * loaded the document and before setupRecordEditor; updateUi needs the editor; the timer
	 * starts once the progress views exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutIds.activityPrintLabels);
		errorLogger = new ErrorLogger(getApplicationContext());
		if (printerSettings == null) {
			PrinterDatabase prDb = new PrinterDatabase(getApplicationContext());
			prDb.getDefaultPrinter();

		}

		printProgress = new PrintProgress(this);
		setupActionBar();
		readIntentExtras();
		entitlements = new FeatureEntitlements(
				getApplicationContext(), purchasesSubs,
				purchasesInapp);
		// Initialize textviews and buttons, initialize labels and printer
		initViews();
		createListeners();
		bindClickListeners();
		// Rotation is locked to portrait only when OrientationPolicy does not allow it; otherwise
		// the manifest or system orientation applies.
		if (!new OrientationPolicy().isRotationAllowed(getApplicationContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		loadedDocument = (Project) deepCopy(document);
		setupRecordEditor();
		
		updateUi();

		loadCachedPreview();
		refreshPrinter();

		startStatusTimer();

		DeviceIdChecker clc = new DeviceIdChecker(getApplication(), this);
		clc.checkDevice();

		InstallerChecker iChe = new InstallerChecker(getApplicationContext());
		// A failed installation check shows a message and calls returnToCaller, which starts
		// another screen and finishes, but onCreate still runs the remaining steps.
		if (!iChe.checkAndNotify(getClass().getSimpleName(), true)) {
			Toast.makeText(getApplicationContext(),
					getString(StringIds.invalidInstallation), Toast.LENGTH_LONG).show();
			returnToCaller();
		}

		AdBannerView abv = new AdBannerView(
				getApplicationContext());
		abv.load((LinearLayout) findViewById(IdRes.adContainer), null);

		adTool = new AdLauncher(this, getApplicationContext());
		adTool.loadAds(false);

		checkPrinterSetup();

	}

	/**
	 * Adds four items with fixed ids, 12345 for refresh and 1, 2 and 3 for the batch prints, which
	 * onOptionsItemSelected matches, ahead of the items from the menu resource.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		menu.add(0, 12345, 0, getString(StringIds.menuRefresh));
		menu.add(0, 1, 0, getString(StringIds.menuPrintCustomers));
		menu.add(0, 2, 0, getString(StringIds.menuPrintProducts));
		menu.add(0, 3, 0, getString(StringIds.menuPrintProviders));

		inflater.inflate(MenuRes.printLabels, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the status timer so no more refreshProgress calls are queued, then releases ads; an
	 * ad failure is logged and destruction still continues.
	 */
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		try {
			adTool.destroyAds();
		} catch (Exception e) {
			errorLogger.logError(getClass().getSimpleName(),
					getString(StringIds.logDestroy), e.getMessage());
		}
		super.onDestroy();
	}

	/**
	 * Ids 1, 2 and 3 ask for confirmation and then batch print customers, products or providers;
	 * 12345 refreshes the editor; resource ids navigate through launchWithState; the home arrow
	 * goes through returnToCaller; unknown ids go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == 1) {
			AlertDialog.Builder dlgAlert;
			dlgAlert = new AlertDialog.Builder(this);

			dlgAlert.setTitle(getString(StringIds.attention));

			ContentView contentView= new ContentView(this, getApplicationContext(),
					getString(StringIds.confirmBatchPrint),
					Drawables.iconInfo);
			LinearLayout contentLayout = contentView.getView();
			dlgAlert.setView(contentLayout);

			dlgAlert.setPositiveButton(StringIds.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							printCustomers();
							dialog.cancel();
						}
					});

			dlgAlert.setNegativeButton(StringIds.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});

			dlgAlert.show();
			return true;
		}
		if (itemId == 2) {
			AlertDialog.Builder dlgAlert;
			dlgAlert = new AlertDialog.Builder(this);

			dlgAlert.setTitle(getString(StringIds.attention));

			ContentView contentView= new ContentView(this, getApplicationContext(),
					getString(StringIds.confirmBatchPrint),
					Drawables.iconInfo);
			LinearLayout contentLayout = contentView.getView();
			dlgAlert.setView(contentLayout);

			dlgAlert.setPositiveButton(StringIds.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							printProducts();
							dialog.cancel();
						}
					});

			dlgAlert.setNegativeButton(StringIds.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});

			dlgAlert.show();
			return true;
		}

		if (itemId == 3) {
			AlertDialog.Builder dlgAlert;
			dlgAlert = new AlertDialog.Builder(this);

			dlgAlert.setTitle(getString(StringIds.attention));

			ContentView contentView= new ContentView(this, getApplicationContext(),
					getString(StringIds.confirmBatchPrint),
					Drawables.iconInfo);

			LinearLayout contentLayout = contentView.getView();
			dlgAlert.setView(contentLayout);

			dlgAlert.setPositiveButton(StringIds.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							printProviders();
							dialog.cancel();
						}
					});

			dlgAlert.setNegativeButton(StringIds.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});

			dlgAlert.show();
			return true;
		}
		

		if (itemId == 12345) {
			re.applyInputs(true, null, null);
			if (re.needsRefresh()) {
				re.refresh();

			}
			return true;
		}
		if (itemId == IdRes.menuHome) {
			launchWithState(homeActivity);
			return true;
		}
		if (itemId == IdRes.menuLabelAction) {
			launchWithState(labelActionActivity);
			return true;
		}
		if (itemId == IdRes.menuTools) {
			launchWithState(toolsActivity);
			return true;
		}
		if (itemId == IdRes.menuPurchases) {
			launchWithState(purchasesActivity);
			return true;
		}
		if (itemId == IdRes.menuConfig) {
			launchWithState(configActivity);
			return true;
		}
		// Exit finishes without the state saving that launchWithState does, so copies, printer and
		// label choices made since the last launch are not stored.
		if (itemId == IdRes.menuExit) {
			finish();
			return true;
		}
		if (itemId == android.R.id.home) {
			returnToCaller();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Request code 1 matches requestCameraPermission. A grant starts a scan through
	 * ScanIntegrator, and a NoSuchMethodError is shown as scanner unavailable; a denial, or an
	 * empty result array, leaves for the tools screen.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {

		final int RC_PERM_CAM = 1;
		switch (requestCode) {
	
		case RC_PERM_CAM: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				try {
					ScanIntegrator scanIntegrator = new ScanIntegrator(this);
					scanIntegrator.startScan();

				} catch (NoSuchMethodError n) {
					Toast.makeText(getApplicationContext(), getString(StringIds.scannerNotAvailable), Toast.LENGTH_LONG).show();
				}

			} else {
				launchWithState(toolsActivity);
			}

		}
		}

	}

	/**
	 * Close button of the scan dialog: it always stops the connection poll, and it shows the print
	 * button only when the service is bound and connected; otherwise the button becomes INVISIBLE,
	 * keeping its layout space.
	 */
	private final DialogInterface.OnClickListener scanDialogListener =
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
									int whichButton) {


					if (bluetoothServiceClass == null) {
						mHandler.removeCallbacks(bluetoothServiceWrite);
						printButton.setVisibility(View.INVISIBLE);

						dialog.cancel();
						return;
					}

					if (bluetoothServiceClass.isConnected()) {
						mHandler.removeCallbacks(bluetoothServiceWrite);
						printButton.setVisibility(View.VISIBLE);

						dialog.dismiss();
					} else {

						mHandler.removeCallbacks(bluetoothServiceWrite);

						printButton.setVisibility(View.INVISIBLE);

						dialog.cancel();

					}
				}
			};

	/**
	 * For Bluetooth LE printers with a bound service it disconnects and closes GATT first.
	 * originKey formEditLabels sends the user back to the design screen, while any other value or
	 * null sends them home; launchWithState saves the state and finishes before the final finish
	 * call.
	 */
	public void returnToCaller() {

		if (printerSettings != null) {
			if (printerSettings.getCommunication().equals(getString(StringIds.communicationBluetoothLe))) {
				if (bluetoothServiceClass != null) {
					bluetoothServiceClass.disconnect();
					bluetoothServiceClass.closeGatt();

				}
			}
		}
		if (originKey != null && originKey.equals("formEditLabels")) {

			launchWithState(labelDesignActivity);

		} else {
			launchWithState(homeActivity);
		}
		finish();

	}

}
