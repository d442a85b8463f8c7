package talvorix.editors.shared.activities;

import android.annotation.SuppressLint;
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import app.billing.BillingHelper;
import app.update.BitmapCache;
import app.ads.AdNetworkResolver;
import navigation.IntentFactory;
import app.printer2.ConnectionCredentials;
import app.printer2.DeviceDetails;
import app.printer2.PrinterSettings;
import app.printer2.SettingEntry;
import app.font.FontProfile;
import listing.ListingProvider;
import app.logging.ErrorLogger;
import app.model.BadgeElement;
import app.model.BarcodeField;
import app.model.CodabarElement;
import app.model.ConfigItem;
import app.model.DetailedItem;
import app.model.DrawElement;
import app.model.Ean128Element;
import app.model.Element;
import app.model.ImageElement;
import app.model.ItemBase;
import app.model.ItemTable;
import app.model.LayoutItem;
import app.model.Project;
import app.model.SavedItem;
import app.model.StickerElement;
import app.model.ThumbnailItem;
import res.R;
import app.store.SettingsManager;
import support.SupportDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity that shows a list of options and returns the selected one to the calling activity
 */
public class ActivitySelectorOptions extends androidx.appcompat.app.AppCompatActivity {

	/**
	 * This is assigned in initOptionsList, and setListClickListener and the click handler read it.
	 */
	private ListView listView;

	private String currentKey, cdOrigin, cdKey, cdModule, container, printerNumber, printerDefault, cutterNumber,
			dispenserNumber, applicatorNumber;
	private String variableDate, variableOrigin, dateField, dateFormat;
	private String keyList, counterKey, counterDirection, counterRefillment, counterOrigin, selectedOption, listValue;
	private String linkKey, linkOrigin, linkTrim, changeInsertion;
	private String origin, action, title, printerName;
	private String databaseOrigin, databaseKey, databaseValue;
	private String templatesPrinter, documentsPrinter, documentType, documentsLabelType, documentsLabelRotation,
			documentsLabelScale;
	private SupportDetails supportData;
	private SavedItem lineProperties;
	private Project documentProperties;
	private ItemBase textProperties;
	private DrawElement ellipseProperties;
	private DetailedItem paragraphProperties;
	private LayoutItem rectangleProperties;
	private ThumbnailItem pictureProperties;
	private ConnectionCredentials dispenserSettings;
	private SettingEntry applicatorSettings;
	private Element barcodeSettings;
	private BarcodeField barcodeITF14Settings;
	private CodabarElement barcodeCodabarSettings;
	private Ean128Element barcodeGS1128Settings;
	private BadgeElement barcodeQRSettings;
	private ImageElement barcodeDatamatrixSettings;
	private StickerElement barcodePDF417Settings;
	private ItemTable gs1Properties;
	private ConfigItem designSettings;
	private DeviceDetails cutterSettings;
	private PrinterSettings printerSettings;
	private ListingProvider labelProvider;
	/**
	 * These intents are built in initOptionsList. Until then they are null, and passing one to
	 * launchWithState throws.
	 */
	private Intent selectorIntent, textIntent, paragraphIntent, barcodeStandardIntent, itf14Intent, codabarIntent,
			documentDesignIntent, gs1128Intent, barcodeQRIntent, barcodeDatamatrixIntent, barcodePDF417Intent,
			gs1Intent, printerIntent, pictureIntent, lineIntent, documentPropertiesIntent;
	private Intent dispenserIntent, applicatorIntent, automationIntent, cutterIntent, rectangleIntent, dateOffsetIntent;
	private Intent defaultMenuIntent, toolsMenuIntent, printMenuIntent, configMenuIntent, labelActionIntent;
	private Intent ellipseIntent, counterIntent, databaseIntent, fieldLinkIntent, checkDigitIntent;
	private Intent printLabelsIntent, onlineReprintIntent, buyLabelsIntent, buyRibbonIntent, configAppIntent;
	private Intent configAutomationIntent, printTemplatesIntent, printDocumentsIntent;
	private Intent supportIntent;

	private BillingHelper purchaseManager;
	private AdLauncher adController;
	private ImageView logoImage;
	private TextView titleView;
	private ErrorLogger errorLogger;
	/**
	 * After initOptionsList this is the adapter's backing list, with null entries removed.
	 */
	private List<String> listItems;

	/**
	 * Both flags are false unless the incoming intent sets them.
	 */
	private boolean readAndPrint, passGrid = false;
	/**
	 * changesHappened is read from the incoming intent, with its own value as the default, and
	 * forwarded as it is. This selector never sets or clears it.
	 */
	private boolean changesHappened = false;

	/**
	 * Method to go directly to indicated activity, reading all the extras passed before
	 * 
	 * @param destinatedActivity with the activity who needs the extras
	 */
	private void launchWithState(Intent destinatedActivity) {
		// All the state this activity holds is written to the target, whether or not this screen
		// changed it. That way the editor screen gets back the element being edited together with
		// the context it came with. Fields never read in readIntentExtras are forwarded as null
		// unless a click in this instance set them. These include action, title, printer name,
		// link trim, counter direction and refillment, date format and field, list value, and the
		// template and document selections.
		destinatedActivity.putExtra("changesHappened", changesHappened);
		destinatedActivity.putExtra("passingLinkKey", linkKey);
		destinatedActivity.putExtra("passingLinkOrigin", linkOrigin);
		destinatedActivity.putExtra("passingLinkTrim", linkTrim);
		destinatedActivity.putExtra("passingAction", action);
		destinatedActivity.putExtra("passingPrinterName", printerName);
		destinatedActivity.putExtra("passingTitle", title);
		destinatedActivity.putExtra("passingKeyList", keyList);
		destinatedActivity.putExtra("passingCounterKey", counterKey);
		destinatedActivity.putExtra("passingCounterDirection", counterDirection);
		destinatedActivity.putExtra("passingCounterOrigin", counterOrigin);
		destinatedActivity.putExtra("passingCounterRefillment", counterRefillment);
		// This extra name is a resource string. The same string is used as the selector key
		// checked in goBackByKey and in the last click branch.
		destinatedActivity.putExtra(getString(R.string.key_counter_option), selectedOption);
		destinatedActivity.putExtra("passingCutter", cutterSettings);
		destinatedActivity.putExtra("passingDatabaseOrigin", databaseOrigin);
		destinatedActivity.putExtra("passingDatabaseKey", databaseKey);
		destinatedActivity.putExtra("passingDatabaseValue", databaseValue);
		destinatedActivity.putExtra("passingPrinter", printerSettings);
		destinatedActivity.putExtra("passingDispenser", dispenserSettings);
		destinatedActivity.putExtra("passingApplicator", applicatorSettings);
		destinatedActivity.putExtra("passingKey", currentKey);
		destinatedActivity.putExtra("passingContainer", container);
		destinatedActivity.putExtra("passingBarcode", barcodeSettings);
		destinatedActivity.putExtra("passingBarcodeITF14", barcodeITF14Settings);
		destinatedActivity.putExtra("passingBarcodeCodabar", barcodeCodabarSettings);
		destinatedActivity.putExtra("passingBarcodeGS1128", barcodeGS1128Settings);
		destinatedActivity.putExtra("passingBarcodeQR", barcodeQRSettings);
		destinatedActivity.putExtra("passingBarcodeDatamatrix", barcodeDatamatrixSettings);
		destinatedActivity.putExtra("passingBarcodePDF417", barcodePDF417Settings);
		destinatedActivity.putExtra("passingGS1Properties", gs1Properties);
		destinatedActivity.putExtra("passingLine", lineProperties);
		destinatedActivity.putExtra("passingEllipse", ellipseProperties);
		destinatedActivity.putExtra("passingRectangle", rectangleProperties);
		destinatedActivity.putExtra("passingPicture", pictureProperties);
		destinatedActivity.putExtra("passingText", textProperties);
		destinatedActivity.putExtra("passingParagraph", paragraphProperties);
		destinatedActivity.putExtra("passingDocument", documentProperties);
		destinatedActivity.putExtra("passingDesignSettings", designSettings);
		destinatedActivity.putExtra("passingChangeInsertion", changeInsertion);
		destinatedActivity.putExtra("passingCDOrigin", cdOrigin);
		destinatedActivity.putExtra("passingCDKey", cdKey);
		destinatedActivity.putExtra("passingCDModule", cdModule);
		destinatedActivity.putExtra("passingVariableDate", variableDate);
		destinatedActivity.putExtra("passingVariableOrigin", variableOrigin);
		destinatedActivity.putExtra("passingDateFormat", dateFormat);
		destinatedActivity.putExtra("passingDateField", dateField);
		destinatedActivity.putExtra("passingListValue", listValue);
		destinatedActivity.putExtra("passingPrinterNumber", printerNumber);
		destinatedActivity.putExtra("passingCutterNumber", cutterNumber);
		destinatedActivity.putExtra("passingDispenserNumber", dispenserNumber);
		destinatedActivity.putExtra("passingApplicatorNumber", applicatorNumber);
		destinatedActivity.putExtra("passingPrinterDefault", printerDefault);
		destinatedActivity.putExtra("passingOrigin", origin);
		destinatedActivity.putExtra("readAndPrint", readAndPrint);
		destinatedActivity.putExtra("passingSupport", supportData);
		destinatedActivity.putExtra("selectTemplatesPrinter", templatesPrinter);
		destinatedActivity.putExtra("Template Label", getIntent().getStringExtra("Template Label"));
		destinatedActivity.putExtra("selectDocumentsPrinter", documentsPrinter);
		destinatedActivity.putExtra("selectDocumentType", documentType);
		destinatedActivity.putExtra("selectDocumentsLabelType", documentsLabelType);
		destinatedActivity.putExtra("selectDocumentsLabelRotation", documentsLabelRotation);
		destinatedActivity.putExtra("selectDocumentsLabelScale", documentsLabelScale);
		destinatedActivity.putExtra("passGrid", passGrid);
		// Update of purchases
		ArrayList<String> inAppList = purchaseManager.takeInAppItems();
		ArrayList<String> subsList = purchaseManager.getSubscriptionItems();
		destinatedActivity.putExtra("passPurchasesInapp", inAppList);
		destinatedActivity.putExtra("passPurchasesSubs", subsList);
		// Launch the activity
		startActivity(destinatedActivity);
		// The selector always finishes after a launch. Reopening itself through selectorIntent
		// never stacks two selectors, and back from the target does not return here.
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back does not call the superclass, so goBackByKey replaces the default finish. For a key
		// that matches no branch, back does nothing and the activity stays open.
		goBackByKey();
	}

	/**
	 * Method to implement the back button
	 */
	public void goBackByKey() {
		// Each check is a separate if, not an else chain, and every matching branch calls
		// launchWithState. A null currentKey throws at the first equals, and the catch below logs
		// it.
		try {
			// Pass values to the respective activity
			if (currentKey.equals("GS1IA1") || currentKey.equals("GS1IA1VarType") || currentKey.equals("GS1IA1VarKey")
					|| currentKey.equals("GS1IA2") || currentKey.equals("GS1IA2VarType")
					|| currentKey.equals("GS1IA2VarKey") || currentKey.equals("GS1IA3")
					|| currentKey.equals("GS1IA3VarType") || currentKey.equals("GS1IA3VarKey")) {
				launchWithState(gs1Intent);
				return;
			}
			if (currentKey.equals("GS1IA4") || currentKey.equals("GS1IA4VarType") || currentKey.equals("GS1IA4VarKey")
					|| currentKey.equals("GS1IA5") || currentKey.equals("GS1IA5VarType")
					|| currentKey.equals("GS1IA5VarKey") || currentKey.equals("GS1IA6")
					|| currentKey.equals("GS1IA6VarType") || currentKey.equals("GS1IA6VarKey")) {
				launchWithState(gs1Intent);
				return;
			}
			if (currentKey.equals("GS1FieldLink1") || currentKey.equals("GS1FieldLink2")
					|| currentKey.equals("GS1FieldLink3") || currentKey.equals("GS1FieldLink4")
					|| currentKey.equals("GS1FieldLink5")) {
				launchWithState(gs1Intent);
			}
			if (currentKey.equals("configLabelMode") || currentKey.equals("configBarcodeMode")
					|| currentKey.equals("configTextMode") || currentKey.equals("configLineMode")
					|| currentKey.equals("configStorageMode") || currentKey.equals("printMethodMode")
					|| currentKey.equals("configFontsMode") || currentKey.equals("opticalPerformance")
					|| currentKey.equals("configBtPrinterStatus") || currentKey.equals("configFeedButton")
					|| currentKey.equals(getString(R.string.setting_config_option))) {
				launchWithState(configAppIntent);
			}
			if (currentKey.equals(getString(R.string.key_automation_label_rotation))
					|| currentKey.equals(getString(R.string.key_automation_label_type))
					|| currentKey.equals(getString(R.string.key_automation_label_scale))
					|| currentKey.equals(getString(R.string.key_automation_other))) {
				launchWithState(automationIntent);
			}
			if (currentKey.equals("Shared_DesignDocumentType") || currentKey.equals("Shared_DesignDocumentUpdate")) {
				launchWithState(documentPropertiesIntent);
			}
			if (currentKey.equals("Shared_DesignDocumentRotation")) {
				// Going back from the rotation step returns to the type list, not to the document
				// screen. The key is changed after the type check above has already run, so only
				// the selector is launched.
				currentKey = "Shared_DesignDocumentType";
				launchWithState(selectorIntent);
			}
			if (currentKey.equals("cutterDblCut") || currentKey.equals("cutterMode") || currentKey.equals("cutterActive")) {
				launchWithState(cutterIntent);
			}
			if (currentKey.equals("dispenserMode") || currentKey.equals("dispenserActive")) {
				launchWithState(dispenserIntent);
			}
			if (currentKey.equals("applicatorMode") || currentKey.equals("applicatorActive")) {
				launchWithState(applicatorIntent);
			}
			if (currentKey.equals("printerRibbon") || currentKey.equals("printerPeripheral")
					|| currentKey.equals("printerCompany") || currentKey.equals("printerModel")
					|| currentKey.equals("printerSpeed") || currentKey.equals("printerTemperature")
					|| currentKey.equals("printerCommunication") || currentKey.equals("homePrinter")) {
				launchWithState(printerIntent);
				return;
			}
			if (currentKey.equals("textDataSource") || currentKey.equals("textRotation")
					|| currentKey.equals("textFontFamily") || currentKey.equals("textFontType")
					|| currentKey.equals("textVisibility") || currentKey.equals("textAutoScale")
					|| currentKey.equals("variableDateTime")) {
				launchWithState(textIntent);
			}
			if (currentKey.equals("textLists")) {
				launchWithState(textIntent);
			}
			if (currentKey.equals("paragraphDataSource") || currentKey.equals("paragraphRotation")
					|| currentKey.equals("paragraphFontFamily") || currentKey.equals("paragraphFontType")
					|| currentKey.equals("paragraphVisibility") || currentKey.equals("paragraphAutoScale")) {
				launchWithState(paragraphIntent);
			}
			if (currentKey.equals("paragraphLists") || currentKey.equals("paragraphHorAllig")
					|| currentKey.equals("paragraphVerAllig")) {
				launchWithState(paragraphIntent);
			}
			if (currentKey.equals("barcodeDataSource") || currentKey.equals("barcodeRotation")
					|| currentKey.equals("barcodeVisibility") || currentKey.equals("barcodeMultiplicity")
					|| currentKey.equals("barcodeSmallBar") || currentKey.equals("barcodeBigBar")) {
				launchWithState(barcodeStandardIntent);
			}
			if (currentKey.equals("barcodeFamily") || currentKey.equals("barcodeTextVisible")
					|| currentKey.equals("barcodeShowDigit") || currentKey.equals("variableDateTimeBarcode")) {
				launchWithState(barcodeStandardIntent);
			}
			if (currentKey.equals("itf14BarType") || currentKey.equals("barcodeITF14TextVisible")
					|| currentKey.equals("barcodeITF14DataSource") || currentKey.equals("barcodeITF14ShowDigit")
					|| currentKey.equals("barcodeITF14Visibility") || currentKey.equals("barcodeITF14Rotation")
					|| currentKey.equals("variableDateTimeBarcodeITF14") || currentKey.equals("itf14SmallBar")
					|| currentKey.equals("itf14BigBar")) {
				launchWithState(itf14Intent);
			}
			if (currentKey.equals("codabarPrefix") || currentKey.equals("codabarSuffix")
					|| currentKey.equals("barcodeCodabarTextVisible") || currentKey.equals("barcodeCodabarDataSource")
					|| currentKey.equals("barcodeCodabarShowDigit") || currentKey.equals("barcodeCodabarVisibility")
					|| currentKey.equals("barcodeCodabarRotation") || currentKey.equals("variableDateTimeBarcodeCodabar")
					|| currentKey.equals("codabarSmallBar") || currentKey.equals("codabarBigBar")) {
				launchWithState(codabarIntent);
			}
			if (currentKey.equals("barcodeGS1128TextVisible") || currentKey.equals("barcodeGS1128Visibility")
					|| currentKey.equals("barcodeGS1128Rotation") || currentKey.equals("GS1128Multiplicity")) {
				launchWithState(gs1128Intent);
			}
			if (currentKey.equals("barcodeQRDataSource") || currentKey.equals("barcodeQRDataSourceKey")
					|| currentKey.equals("variableDateTimeQR") || currentKey.equals("QRTextLists")
					|| currentKey.equals("barcodeQRRotation") || currentKey.equals("barcodeQRCodeModel")
					|| currentKey.equals("barcodeQRCharset") || currentKey.equals("barcodeQRMask")
					|| currentKey.equals("barcodeQRErrors") || currentKey.equals("QRVisibility")) {
				launchWithState(barcodeQRIntent);
			}
			if (currentKey.equals("barcodeDatamatrixDataSource") || currentKey.equals("barcodeDatamatrixDataSourceKey")
					|| currentKey.equals("variableDateTimeDatamatrix") || currentKey.equals("datamatrixTextLists")
					|| currentKey.equals("barcodeDatamatrixRotation") || currentKey.equals("barcodeDatamatrixCharset")
					|| currentKey.equals("barcodeDatamatrixErrors") || currentKey.equals("datamatrixVisibility")) {
				launchWithState(barcodeDatamatrixIntent);
			}
			if (currentKey.equals("barcodePDF417DataSource") || currentKey.equals("barcodePDF417DataSourceKey")
					|| currentKey.equals("variableDateTimePDF417") || currentKey.equals("PDF417TextLists")
					|| currentKey.equals("barcodePDF417Rotation") || currentKey.equals("barcodePDF417Style")
					|| currentKey.equals("barcodePDF417Errors") || currentKey.equals("PDF417Visibility")) {
				launchWithState(barcodePDF417Intent);
			}
			if (currentKey.equals("variableDateTimeIA1") || currentKey.equals("variableDateTimeIA2")
					|| currentKey.equals("variableDateTimeIA3") || currentKey.equals("variableDateTimeIA4")
					|| currentKey.equals("variableDateTimeIA5")) {
				launchWithState(gs1Intent);
			}
			if (currentKey.equals("GS1IA1VarType") || currentKey.equals("GS1IA2VarType")
					|| currentKey.equals("GS1IA3VarType") || currentKey.equals("GS1IA4VarType")
					|| currentKey.equals("GS1IA5VarType")) {
				launchWithState(gs1Intent);
			}
			if (currentKey.equals("lineOrientation") || currentKey.equals("lineVisibility")) {
				launchWithState(lineIntent);
			}
			if (currentKey.equals("pictureRotation") || currentKey.equals("pictureVisibility")) {
				launchWithState(pictureIntent);
			}
			if (currentKey.equals("listPrinters")) {
				launchWithState(printLabelsIntent);
			}
			if (currentKey.equals("printerSpeed")) {
				launchWithState(printerIntent);
			}
			// These keys are built by concatenation, in the same way the printerPeripheral click
			// branch builds them.
			if (currentKey.equals("insertPeripheralInPrinter" + getString(R.string.peripheral_first))
					|| currentKey.equals("insertPeripheralInPrinter" + getString(R.string.peripheral_second))
					|| currentKey.equals("insertPeripheralInPrinter" + getString(R.string.peripheral_third))) {
				launchWithState(printerIntent);
			}
			if (currentKey.equals("ellipseRotation") || currentKey.equals("ellipseVisibility")) {
				launchWithState(ellipseIntent);
			}
			if (currentKey.equals("rectangleRotation") || currentKey.equals("rectangleVisibility")) {
				launchWithState(rectangleIntent);
			}
			if (currentKey.equals("variableCounterDirection") || currentKey.equals("variableCounterRefillment")
					|| currentKey.equals(getString(R.string.key_counter_option))) {
				launchWithState(counterIntent);
			}
			if (currentKey.equals("variableFieldLink1") || currentKey.equals("variableFieldLink2")
					|| currentKey.equals("variableFieldLink3") || currentKey.equals("variableFieldLink4")
					|| currentKey.equals("variableFieldLink5")) {
				launchWithState(fieldLinkIntent);
			}
			if (currentKey.equals("variableFieldTrim1") || currentKey.equals("variableFieldTrim2")
					|| currentKey.equals("variableFieldTrim3") || currentKey.equals("variableFieldTrim4")
					|| currentKey.equals("variableFieldTrim5")) {
				launchWithState(fieldLinkIntent);
			}
			if (currentKey.equals("variableDatabaseTable") || currentKey.equals("variableDatabaseColumn")
					|| currentKey.equals("variableDatabaseDefault")) {
				launchWithState(databaseIntent);
			}
			if (currentKey.equals("variableCDModule")) {
				launchWithState(checkDigitIntent);
			}
			if (currentKey.equals("variableDateOffsetFormat") || currentKey.equals("variableDateOffsetField")) {
				launchWithState(dateOffsetIntent);
			}
			if (currentKey.equals("printProducts") || currentKey.equals("printProviders")
					|| currentKey.equals("printCustomers") || currentKey.equals("printList")) {
				launchWithState(printLabelsIntent);
			}
			if (currentKey.equals("supportDetailsConfiguration") || currentKey.equals("supportDetailsMalfunction")
					|| currentKey.equals("supportDetailsEdition") || currentKey.equals("supportDetailsPurchases")
					|| currentKey.equals("supportReason") || currentKey.equals("supportPrinterCompany")
					|| currentKey.equals("supportPrinterModel")) {
				launchWithState(supportIntent);
			}
			if (currentKey.equals("selectTemplatesPrinter")) {
				launchWithState(printTemplatesIntent);
			}
			if (currentKey.equals("selectDocumentsPrinter") || currentKey.equals("selectDocumentType")
					|| currentKey.equals("selectDocumentsLabelType") || currentKey.equals("selectDocumentsLabelRotation")
					|| currentKey.equals("selectDocumentsLabelScale")) {
				launchWithState(printDocumentsIntent);
			}
			if (currentKey.equals("formOnlineReprint")) {
				launchWithState(onlineReprintIntent);
			}
			if (currentKey.equals("buyLabelsLabeltype")) {
				launchWithState(buyLabelsIntent);
			}
			if (currentKey.equals("buyRibbonType")) {
				launchWithState(buyRibbonIntent);
			}
		} catch (Exception e) {
			// Failures are logged and swallowed, and the activity stays open.
			errorLogger.logError(getClass().getSimpleName(), getString(R.string.log_error_back), e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Method onCreate, when the activity starts
	 *
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// super.onCreate and setContentView come first, because setupActionBar and
			// initOptionsList look up views by id.
			super.onCreate(savedInstanceState);
			setContentView(R.layout.selector_layout);

			// Error logger
			errorLogger = new ErrorLogger(getApplicationContext());
			// Inits the library to consume products
			purchaseManager = new BillingHelper(getApplicationContext());

			// Custom action bar
			setupActionBar();

			// Loads the settings and elements
			readIntentExtras();

			// Creates the options list
			initOptionsList();

			// Click listener on the list
			setListClickListener();

			// Logo is replaced with the temp stored image
			loadPreviewImage();

			// Go ads
			AdBannerView adView = new AdBannerView(getApplicationContext());
			adView.addBanner((LinearLayout) findViewById(R.id.ads), null);
			// Launches the ads
			adController = new AdLauncher(this, getApplicationContext());
			// adController is kept because onDestroy releases the ads through it.
			adController.startAds();
		} catch (Exception e) {
			errorLogger.logError(getClass().getSimpleName(), getString(R.string.log_error_create), e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * The custom header is inflated without a parent view, which is what the suppressed lint
	 * warning refers to.
	 */
	@SuppressLint("InflateParams")
	private void setupActionBar() {
		// Library logo on the superior navigation menu
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		// The bar may be null, so each call on it is guarded separately.
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		}
		// Inflate the custom action bar view
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		final View customActionBarView = inflater.inflate(R.layout.custom_logo_layout, null);

		if (actionBar != null) {
			actionBar.setCustomView(customActionBarView);
		}

		// Sets the title of the header
		titleView = (TextView) findViewById(R.id.custom_title);
		// This is a placeholder. initOptionsList replaces it with the provider's title.
		titleView.setText(getString(R.string.title_selector_options));

		// Sets the logo of the header
		logoImage = (ImageView) findViewById(R.id.custom_logo);
		// This is the default logo, which loadPreviewImage may replace with a cached bitmap.
		logoImage.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());

		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
		}
		// Draw backbutton icon
		Drawable backIcon = getResources().getDrawable(R.drawable.back_icon);
		// MULTIPLY tints the icon's own colours with the back-text colour.
		backIcon.setColorFilter(getResources().getColor(R.color.colorBackText), PorterDuff.Mode.MULTIPLY);

		if (actionBar != null) {
			actionBar.setHomeAsUpIndicator(backIcon);
		}
	}

	/*
	 * Method to init the options list, depending of the setting passed by extras
	 */
	private void initOptionsList() {
		try {
			// Intents of the activities to which the selection is returned
			supportIntent = new Intent(ActivitySelectorOptions.this, ActivitySupport.class);
			printLabelsIntent = new Intent(ActivitySelectorOptions.this, ActivityPrintLabels.class);
			configAppIntent = new Intent(ActivitySelectorOptions.this, ActivityConfigApp.class);
			documentPropertiesIntent = new Intent(ActivitySelectorOptions.this, LabelsActivityDocumentProperties.class);
			documentDesignIntent = new Intent(ActivitySelectorOptions.this, ActivityDocumentDesign.class);
			cutterIntent = new Intent(ActivitySelectorOptions.this, ActivityPropertiesCutter.class);
			dispenserIntent = new Intent(ActivitySelectorOptions.this, ActivityPropertiesDispenser.class);
			applicatorIntent = new Intent(ActivitySelectorOptions.this, ActivityPropertiesApplicator.class);
			textIntent = new Intent(ActivitySelectorOptions.this, ActivityFieldPropertiesText.class);
			paragraphIntent = new Intent(ActivitySelectorOptions.this, ActivityFieldPropertiesParagraph.class);
			barcodeStandardIntent = new Intent(ActivitySelectorOptions.this, ActivityFieldPropertiesBarcodeStandard.class);
			itf14Intent = new Intent(ActivitySelectorOptions.this, ActivityFieldPropertiesBarcodeITF14.class);
			codabarIntent = new Intent(ActivitySelectorOptions.this, ActivityFieldPropertiesBarcodeCodabar.class);
			gs1128Intent = new Intent(ActivitySelectorOptions.this, ActivityFieldPropertiesBarcodeGS1128.class);
			barcodeQRIntent = new Intent(ActivitySelectorOptions.this, ActivityFieldPropertiesBarcodeQR.class);
			barcodeDatamatrixIntent = new Intent(ActivitySelectorOptions.this, ActivityFieldPropertiesBarcodeDatamatrix.class);
			barcodePDF417Intent = new Intent(ActivitySelectorOptions.this, ActivityFieldPropertiesBarcodePDF417.class);
			lineIntent = new Intent(ActivitySelectorOptions.this, ActivityFieldPropertiesLine.class);
			ellipseIntent = new Intent(ActivitySelectorOptions.this, ActivityFieldPropertiesEllipse.class);
			rectangleIntent = new Intent(ActivitySelectorOptions.this, ActivityFieldPropertiesRectangle.class);
			pictureIntent = new Intent(ActivitySelectorOptions.this, ActivityFieldPropertiesPicture.class);
			printerIntent = new Intent(ActivitySelectorOptions.this, ActivityPropertiesPrinter.class);
			gs1Intent = new Intent(ActivitySelectorOptions.this, ActivityPropertiesGS1.class);
			// Functional intents
			selectorIntent = new Intent(ActivitySelectorOptions.this, ActivitySelectorOptions.class);
			counterIntent = new Intent(ActivitySelectorOptions.this, ActivityVariableCounter.class);
			fieldLinkIntent = new Intent(ActivitySelectorOptions.this, ActivityVariableFieldLink.class);
			databaseIntent = new Intent(ActivitySelectorOptions.this, ActivityVariableDatabase.class);
			checkDigitIntent = new Intent(ActivitySelectorOptions.this, ActivityVariableCheckDigit.class);
			dateOffsetIntent = new Intent(ActivitySelectorOptions.this, ActivityVariableDateOffset.class);
			// Menu intents
			printMenuIntent = new IntentFactory(getApplicationContext()).getPrintMenuIntent();
			toolsMenuIntent = new Intent(ActivitySelectorOptions.this, ActivityToolsMenu.class);
			configMenuIntent = new Intent(ActivitySelectorOptions.this, ActivityConfigMenu.class);
			labelActionIntent = new Intent(ActivitySelectorOptions.this, ActivitySelectorLabelAction.class);
			defaultMenuIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
			printTemplatesIntent = new Intent(ActivitySelectorOptions.this, ActivityPrintPCTemplates.class);
			onlineReprintIntent = new Intent(ActivitySelectorOptions.this, ActivityOnlineReprint.class);
			printDocumentsIntent = new Intent(ActivitySelectorOptions.this, ActivityPrintDocuments.class);
			configAutomationIntent = new Intent(ActivitySelectorOptions.this, ActivityConfigAutomation.class);
			automationIntent = new Intent(ActivitySelectorOptions.this, ActivityAutomation.class);

			// The options and the title depend on the passed key
			listView = (ListView) findViewById(R.id.options_list);
			// The provider picks the options and the title from the key, the key list and the
			// printer settings, so readIntentExtras must run before this.
			labelProvider = new ListingProvider(currentKey, getApplicationContext(), keyList, null, printerSettings);
			// titleView is assigned in setupActionBar. This overwrites the fixed title set there.
			titleView.setText(labelProvider.getTitle());
			// This replaces any list read from the "passingList" extra.
			listItems = labelProvider.getOptions();
			// Null entries are removed because ArrayAdapter calls toString on each item when it
			// builds a row. removeAll needs a mutable list. An unmodifiable one throws
			// UnsupportedOperationException, which the outer catch logs, and the list is then left
			// without an adapter.
			listItems.removeAll(Collections.singleton(null));
			ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, listItems);
			// A failing setAdapter shows a toast and is logged, but the rest of onCreate still
			// runs.
			try {
				listView.setAdapter(adapter);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), getString(R.string.error_list_adapter), Toast.LENGTH_LONG).show();
				errorLogger.logError(getClass().getSimpleName(), getString(R.string.log_error_adapter), e.getMessage());
			}
		} catch (Exception e) {
			errorLogger.logError(getClass().getSimpleName(), getString(R.string.log_error_init_list), e.getMessage());
			e.printStackTrace();
		}
	}

	/*
	 * Method to set listener for item clicks on the list
	 */
	private void setListClickListener() {
		// This try covers only registering the listener. Exceptions thrown inside onItemClick when
		// it later runs are not caught here. For example, a key whose element extra was absent
		// throws NullPointerException from that element's setter.
		try {
			// List listener for when the user makes selections
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Check options modes
					SettingsManager configManager = new SettingsManager(ActivitySelectorOptions.this.getApplicationContext());
					// Specific options for the connected peripherals
					if (currentKey.equals("GS1FieldLink1")) {
						// The GS1 setting is modified with the new one
						gs1Properties.setUnit(0, (String)listView.getItemAtPosition(position));
						// The content is stored with the Barcode object
						if (barcodeGS1128Settings != null) {
							// The GS1-128 barcode gets the updated properties when it is present.
							// The change then travels in "passingBarcodeGS1128" as well as in
							// "passingGS1Properties".
							barcodeGS1128Settings.setGs1Properties(gs1Properties);
						}
						launchWithState(gs1Intent);
					}
					// The index is the link number minus one: GS1FieldLink1 writes index 0 and
					// GS1FieldLink5 writes index 4.
					if (currentKey.equals("GS1FieldLink2")) {
						// The GS1 setting is modified with the new one
						gs1Properties.setUnit(1, (String)listView.getItemAtPosition(position));
						// The content is stored with the Barcode object
						if (barcodeGS1128Settings != null) {
							barcodeGS1128Settings.setGs1Properties(gs1Properties);
						}
						launchWithState(gs1Intent);
					}
					if (currentKey.equals("GS1FieldLink3")) {
						// The GS1 setting is modified with the new one
						gs1Properties.setUnit(2, (String)listView.getItemAtPosition(position));
						// The content is stored with the Barcode object
						if (barcodeGS1128Settings != null) {
							barcodeGS1128Settings.setGs1Properties(gs1Properties);
						}
						launchWithState(gs1Intent);
					}
					if (currentKey.equals("GS1FieldLink4")) {
						// The GS1 setting is modified with the new one
						gs1Properties.setUnit(3, (String)listView.getItemAtPosition(position));
						// The content is stored with the Barcode object
						if (barcodeGS1128Settings != null) {
							barcodeGS1128Settings.setGs1Properties(gs1Properties);
						}
						launchWithState(gs1Intent);
					}
					if (currentKey.equals("GS1FieldLink5")) {
						// The GS1 setting is modified with the new one
						gs1Properties.setUnit(4, (String)listView.getItemAtPosition(position));
						// The content is stored with the Barcode object
						if (barcodeGS1128Settings != null) {
							barcodeGS1128Settings.setGs1Properties(gs1Properties);
						}
						launchWithState(gs1Intent);
					}
					// The automation selections are written to the config file right away and
					// return to configAutomationIntent. The label type, rotation and scale
					// branches below instead change forwarded fields and return to
					// automationIntent.
					if (currentKey.equals(getString(R.string.key_automation_first))) {
						// The config file is updated
						configManager.storeSetting(getString(R.string.setting_automation_first),
								(String)listView.getItemAtPosition(position),
								getString(R.string.section_automation));
						// Come back to automation config window
						launchWithState(configAutomationIntent);
					}
					if (currentKey.equals(getString(R.string.key_automation_label_type))) {
						// The document printing setting is updated
						documentsLabelType = listView.getItemAtPosition(position).toString();
						// Return to the automation activity
						launchWithState(automationIntent);
					}
					if (currentKey.equals(getString(R.string.key_automation_label_rotation))) {
						// The document printing setting is updated
						documentsLabelRotation = listView.getItemAtPosition(position).toString();
						// Return to the automation activity
						launchWithState(automationIntent);
					}
					if (currentKey.equals(getString(R.string.key_automation_label_scale))) {
						// The document printing setting is updated
						documentsLabelScale = listView.getItemAtPosition(position).toString();
						// Return to the automation activity
						launchWithState(automationIntent);
					}
					if (currentKey.equals(getString(R.string.key_automation_second))) {
						// The config file is updated
						configManager.storeSetting(getString(R.string.setting_automation_second),
								(String)listView.getItemAtPosition(position),
								getString(R.string.section_automation));
						// Come back to automation config window
						launchWithState(configAutomationIntent);
					}
					if (currentKey.equals(getString(R.string.key_automation_third))) {
						// The config file is updated
						configManager.storeSetting(getString(R.string.setting_automation_third),
								(String)listView.getItemAtPosition(position),
								getString(R.string.section_automation));
						// Come back to automation config window
						launchWithState(configAutomationIntent);
					}
					if (currentKey.equals(getString(R.string.setting_automation_fourth))) {
						// The config file is updated
						configManager.storeSetting(getString(R.string.setting_automation_fourth),
								(String)listView.getItemAtPosition(position),
								getString(R.string.section_automation));
						// Come back to automation config window
						launchWithState(configAutomationIntent);
					}
					// These branches write labels, at indexes 0 to 5 for IA1 to IA6. The VarKey
					// branches below write units at the same indexes.
					if (currentKey.equals("GS1IA1VarType")) {
						// The GS1 setting is modified with the new one
						gs1Properties.setLabel(0, (String)listView.getItemAtPosition(position));
						// The content is stored with the Barcode object
						if (barcodeGS1128Settings != null) {
							barcodeGS1128Settings.setGs1Properties(gs1Properties);
						}
						launchWithState(gs1Intent);
					}
					if (currentKey.equals("GS1IA2VarType")) {
						// The GS1 setting is modified with the new one
						gs1Properties.setLabel(1, (String)listView.getItemAtPosition(position));
						// The content is stored with the Barcode object
						if (barcodeGS1128Settings != null) {
							barcodeGS1128Settings.setGs1Properties(gs1Properties);
						}
						launchWithState(gs1Intent);
					}
					if (currentKey.equals("GS1IA3VarType")) {
						// The GS1 setting is modified with the new one
						gs1Properties.setLabel(2, (String)listView.getItemAtPosition(position));
						// The content is stored with the Barcode object
						if (barcodeGS1128Settings != null) {
							barcodeGS1128Settings.setGs1Properties(gs1Properties);
						}
						launchWithState(gs1Intent);
					}
					if (currentKey.equals("GS1IA4VarType")) {
						// The GS1 setting is modified with the new one
						gs1Properties.setLabel(3, (String)listView.getItemAtPosition(position));
						// The content is stored with the Barcode object
						if (barcodeGS1128Settings != null) {
							barcodeGS1128Settings.setGs1Properties(gs1Properties);
						}
						launchWithState(gs1Intent);
					}
					if (currentKey.equals("GS1IA5VarType")) {
						// The GS1 setting is modified with the new one
						gs1Properties.setLabel(4, (String)listView.getItemAtPosition(position));
						// The content is stored with the Barcode object
						if (barcodeGS1128Settings != null) {
							barcodeGS1128Settings.setGs1Properties(gs1Properties);
						}
						launchWithState(gs1Intent);
					}
					if (currentKey.equals("GS1IA6VarType")) {
						// The GS1 setting is modified with the new one
						gs1Properties.setLabel(5, (String)listView.getItemAtPosition(position));
						// The content is stored with the Barcode object
						if (barcodeGS1128Settings != null) {
							barcodeGS1128Settings.setGs1Properties(gs1Properties);
						}
						launchWithState(gs1Intent);
					}
					// The key is replaced before launching, so the GS1 screen receives
					// "varKeyNChanged" with the matching number instead of the original key.
					if (currentKey.equals("GS1IA1VarKey") || currentKey.equals("variableDateTimeIA1")) {
						// The GS1 setting is modified with the new one
						gs1Properties.setUnit(0, (String)listView.getItemAtPosition(position));
						// The content is stored with the Barcode object
						if (barcodeGS1128Settings != null) {
							barcodeGS1128Settings.setGs1Properties(gs1Properties);
						}
						// The key field is changed with another key to indicate the modifications on the IA arguments
						currentKey = "varKey1Changed";
						launchWithState(gs1Intent);
					}
					if (currentKey.equals("GS1IA2VarKey") || currentKey.equals("variableDateTimeIA2")) {
						// The GS1 setting is modified with the new one
						gs1Properties.setUnit(1, (String)listView.getItemAtPosition(position));
						// The content is stored with the Barcode object
						if (barcodeGS1128Settings != null) {
							barcodeGS1128Settings.setGs1Properties(gs1Properties);
						}
						// The key field is changed with another key to indicate the modifications on the IA arguments
						currentKey = "varKey2Changed";
						launchWithState(gs1Intent);
					}
					if (currentKey.equals("GS1IA3VarKey") || currentKey.equals("variableDateTimeIA3")) {
						// The GS1 setting is modified with the new one
						gs1Properties.setUnit(2, (String)listView.getItemAtPosition(position));
						// The content is stored with the Barcode object
						if (barcodeGS1128Settings != null) {
							barcodeGS1128Settings.setGs1Properties(gs1Properties);
						}
						// The key field is changed with another key to indicate the modifications on the IA arguments
						currentKey = "varKey3Changed";
						launchWithState(gs1Intent);
					}
					if (currentKey.equals("GS1IA4VarKey") || currentKey.equals("variableDateTimeIA4")) {
						// The GS1 setting is modified with the new one
						gs1Properties.setUnit(3, (String)listView.getItemAtPosition(position));
						// The content is stored with the Barcode object
						if (barcodeGS1128Settings != null) {
							barcodeGS1128Settings.setGs1Properties(gs1Properties);
						}
						// The key field is changed with another key to indicate the modifications on the IA arguments
						currentKey = "varKey4Changed";
						launchWithState(gs1Intent);
					}
					if (currentKey.equals("GS1IA5VarKey") || currentKey.equals("variableDateTimeIA5")) {
						// The GS1 setting is modified with the new one
						gs1Properties.setUnit(4, (String)listView.getItemAtPosition(position));
						// The content is stored with the Barcode object
						if (barcodeGS1128Settings != null) {
							barcodeGS1128Settings.setGs1Properties(gs1Properties);
						}
						// The key field is changed with another key to indicate the modifications on the IA arguments
						currentKey = "varKey5Changed";
						launchWithState(gs1Intent);
					}
					if (currentKey.equals("GS1IA6VarKey") || currentKey.equals("variableDateTimeIA6")) {
						// The GS1 setting is modified with the new one
						gs1Properties.setUnit(5, (String)listView.getItemAtPosition(position));
						// The content is stored with the Barcode object
						if (barcodeGS1128Settings != null) {
							barcodeGS1128Settings.setGs1Properties(gs1Properties);
						}
						// The key field is changed with another key to indicate the modifications on the IA arguments
						currentKey = "varKey6Changed";
						launchWithState(gs1Intent);
					}
					// Options for the Codabar barcode
					if (currentKey.equals("codabarPrefix")) {
						// The Codabar setting is modified with the new one
						barcodeCodabarSettings.setPrefix((String)listView.getItemAtPosition(position));
						// Comes back to the Codabar intent
						launchWithState(codabarIntent);
					}
					if (currentKey.equals("codabarSuffix")) {
						// The Codabar setting is modified with the new one
						barcodeCodabarSettings.setSuffix((String)listView.getItemAtPosition(position));
						// Comes back to the Codabar intent
						launchWithState(codabarIntent);
					}
					if (currentKey.equals("codabarSmallBar")) {
						// The Codabar setting is modified with the new one
						barcodeCodabarSettings.setSmallBar((String)listView.getItemAtPosition(position));
						// Comes back to the Codabar intent
						launchWithState(codabarIntent);
					}
					if (currentKey.equals("codabarBigBar")) {
						// The Codabar setting is modified with the new one
						barcodeCodabarSettings.setBigBar((String)listView.getItemAtPosition(position));
						// Comes back to the Codabar intent
						launchWithState(codabarIntent);
					}
					if (currentKey.equals("configStorageMode")) {
						// For this storage option a notice is shown to the user
						if (listView.getItemAtPosition(position).equals(getResources().getString(R.string.storage_option_notice))) {
							// The same long toast is queued three times. Toasts play one after
							// another, so the notice stays up about three times as long. The
							// setting is stored whatever option was picked.
							Toast.makeText(getApplicationContext(), getString(R.string.message_storage_notice), Toast.LENGTH_LONG).show();
							Toast.makeText(getApplicationContext(), getString(R.string.message_storage_notice), Toast.LENGTH_LONG).show();
							Toast.makeText(getApplicationContext(), getString(R.string.message_storage_notice), Toast.LENGTH_LONG).show();
						}
						// The config file is updated
						SettingsManager generalAppObject = new SettingsManager(getApplicationContext());
						// Only this branch and the ones below it create their own SettingsManager.
						// The configManager created at the start of the click is used only by the
						// automation branches.
						generalAppObject.storeSetting("systemStorage",
								(String)listView.getItemAtPosition(position),
								"Storage");
						launchWithState(configAppIntent);
					}
					if (currentKey.equals(getString(R.string.setting_config_option))) {
						// The config file is updated
						SettingsManager settings = new SettingsManager(getApplicationContext());
						settings.storeSetting(getString(R.string.setting_config_option),
								(String)listView.getItemAtPosition(position),
								"ConfigS3");
						// Return to general config activity
						launchWithState(configAppIntent);
					}
					if (currentKey.equals("configBtPrinterStatus")) {
						// The config file is updated
						SettingsManager settings = new SettingsManager(getApplicationContext());
						settings.storeSetting("communicationBluetoothGetStatus",
								(String)listView.getItemAtPosition(position),
								"ConfigS2");
						// Return to general config activity
						launchWithState(configAppIntent);
					}
					if (currentKey.equals("configFeedButton")) {
						// The config file is updated
						SettingsManager settings = new SettingsManager(getApplicationContext());
						settings.storeSetting("printerBehaviourZebraFeedButton",
								(String)listView.getItemAtPosition(position),
								"ConfigS3");
						// Return to general config activity
						launchWithState(configAppIntent);
					}
					if (currentKey.equals("configEncryption")) {
						// The config file is updated
						SettingsManager settings = new SettingsManager(getApplicationContext());
						settings.storeSetting("securityLabelEncryption",
								(String)listView.getItemAtPosition(position),
								"Encryption");
						// Return to general config activity
						launchWithState(configAppIntent);
					}
					if (currentKey.equals("configFontsMode")) {
						// The config file is updated
						SettingsManager settings = new SettingsManager(getApplicationContext());
						settings.storeSetting("printingForceFontCommands",
								(String)listView.getItemAtPosition(position),
								"Fonts");
						// Return to general config activity
						launchWithState(configAppIntent);
					}
					if (currentKey.equals("opticalPerformance")) {
						// The config file is updated
						SettingsManager settings = new SettingsManager(getApplicationContext());
						settings.storeSetting("performanceOptical",
								(String)listView.getItemAtPosition(position),
								"OpticalLevel");
						// Return to general config activity
						launchWithState(configAppIntent);
					}
					// Options for the designs
					if (currentKey.equals("Shared_DesignDocumentUpdate")) {
						// The designs setting is modified with the new one
						designSettings.setUpdateMode((String)listView.getItemAtPosition(position));
						// Comes back to the document properties intent
						launchWithState(documentPropertiesIntent);
					}
					// Before the design screen is launched, the key is swapped for "editLabels".
					// No later check in this listener matches that key, so only one launch
					// follows.
					if (currentKey.equals("Shared_DesignDocumentRotation")) {
						// The design setting is modified with the new one
						designSettings.setRotation((String)listView.getItemAtPosition(position));
						// The key is changed before returning to the document design
						currentKey = "editLabels";
						// Comes back to the design intent
						launchWithState(documentDesignIntent);
					}
					if (currentKey.equals("Shared_DesignDocumentType")) {
						// The design setting is modified with the new one
						designSettings.setDocumentType((String)listView.getItemAtPosition(position));
						// Type and rotation are picked in two steps: the key moves on to the
						// rotation step and the selector reopens itself. This branch sits below
						// the rotation check, so the new key does not also fire the rotation
						// branch on the same click. Moved above it, one click would store the
						// choice as a rotation too and launch twice.
						currentKey = "Shared_DesignDocumentRotation";
						// Comes back to the selector options
						launchWithState(selectorIntent);
					}
					if (currentKey.equals("Shared_DesignDocumentTypeFull")) {
						// The design setting is modified with the new one
						designSettings.setDocumentType((String)listView.getItemAtPosition(position));
						// Comes back to the design properties intent
						launchWithState(documentPropertiesIntent);
					}
					if (currentKey.equals("Shared_DesignDocumentRotationFull")) {
						// The design setting is modified with the new one
						designSettings.setRotation((String)listView.getItemAtPosition(position));
						// Comes back to the design properties intent
						launchWithState(documentPropertiesIntent);
					}
					if (currentKey.equals("designLabelRotationFull")) {
						designSettings.setRotation((String)listView.getItemAtPosition(position));
						launchWithState(new Intent(ActivitySelectorOptions.this, app.design.labels.LabelDesignActivity.class));
					}
					// Options for the text fields
					if (currentKey.equals("textDataSource")) {
						// The text setting is modified with the new one
						textProperties.setSize((String)listView.getItemAtPosition(position));
						// Comes back to the Text intent
						launchWithState(textIntent);
					}
					if (currentKey.equals("textRotation")) {
						// The text setting is modified with the new one
						textProperties.setKind(listView.getItemAtPosition(position).toString());
						// Comes back to the Text intent
						launchWithState(textIntent);
					}
					if (currentKey.equals("textFontFamily")) {
						// The text setting is modified with the new one
						textProperties.setDate(listView.getItemAtPosition(position).toString());
						// Popup user depending on the selected font
						FontProfile tempFont = new FontProfile(getApplicationContext(),
								listView.getItemAtPosition(position).toString());

						// The warning needs both an Android font and the resolver reporting the
						// warning platform. The paragraph branch warns for any Android font.
						if (tempFont.getAndroidFont()
								&& new AdNetworkResolver().resolve(getApplicationContext()).equals(
										getString(R.string.font_warning_platform))) {
							Toast.makeText(getApplicationContext(), getString(R.string.message_font_warning), Toast.LENGTH_LONG)
									.show();
						}
						// Font type depending on the font properties
						if (tempFont.getOutline()) {
							textProperties.setSubtitle(getResources().getString(R.string.font_type_outline));
						}
						if (tempFont.getCondensed()) {
							textProperties.setSubtitle(getResources().getString(R.string.font_type_condensed));
						}
						if (tempFont.getStretched()) {
							textProperties.setSubtitle(getResources().getString(R.string.font_type_stretched));
						}
						if (tempFont.getItalic()) {
							textProperties.setSubtitle(getResources().getString(R.string.font_type_italic));
						}
						if (tempFont.getBold()) {
							textProperties.setSubtitle(getResources().getString(R.string.font_type_bold));
						}
						if (tempFont.getScalable()) {
							textProperties.setSubtitle(getResources().getString(R.string.font_type_scalable));
						}
						// Comes back to the Text intent
						launchWithState(textIntent);
					}
					if (currentKey.equals("textFontType")) {
						// The text setting is modified with the new one
						textProperties.setSubtitle(listView.getItemAtPosition(position).toString());
						// Comes back to the Text intent
						launchWithState(textIntent);
					}
					if (currentKey.equals("textVisibility")) {
						// The text setting is modified with the new one
						textProperties.setNote(listView.getItemAtPosition(position).toString());
						// Comes back to the Text intent
						launchWithState(textIntent);
					}
					if (currentKey.equals("textAutoScale")) {
						// The text setting is modified with the new one
						textProperties.setSummary(listView.getItemAtPosition(position).toString());
						// Comes back to the Text intent
						launchWithState(textIntent);
					}
					if (currentKey.equals("variableDateTime")) {
						// The text setting is modified with the new one
						textProperties.setExtra((String)listView.getItemAtPosition(position));
						// Comes back to the Text intent
						launchWithState(textIntent);
					}
					if (currentKey.equals("textLists")) {
						// The text setting is modified with the new one
						textProperties.setExtra((String)listView.getItemAtPosition(position));
						// Comes back to the Text intent
						launchWithState(textIntent);
					}
					// Options for the paragraph fields
					if (currentKey.equals("paragraphDataSource")) {
						// The paragraph setting is modified with the new one
						paragraphProperties.setSize((String)listView.getItemAtPosition(position));
						// Comes back to the Paragraph intent
						launchWithState(paragraphIntent);
					}
					if (currentKey.equals("paragraphRotation")) {
						// The paragraph setting is modified with the new one
						paragraphProperties.setRotation(listView.getItemAtPosition(position).toString());
						// Comes back to the Paragraph intent
						launchWithState(paragraphIntent);
					}
					if (currentKey.equals("paragraphFontFamily")) {
						// The paragraph setting is modified with the new one
						paragraphProperties.setFontFamily(listView.getItemAtPosition(position).toString());
						FontProfile tempFont = new FontProfile(getApplicationContext(),
								listView.getItemAtPosition(position).toString());
						// Popup user depending on the selected font
						if (tempFont.getAndroidFont()) {
							Toast.makeText(getApplicationContext(), getString(R.string.message_font_warning), Toast.LENGTH_LONG).show();
						}
						// Font type depending on the font properties
						if (tempFont.getOutline()) {
							paragraphProperties.setFontType(getResources().getString(R.string.font_type_outline));
						}
						if (tempFont.getCondensed()) {
							paragraphProperties.setFontType(getResources().getString(R.string.font_type_condensed));
						}
						if (tempFont.getStretched()) {
							paragraphProperties.setFontType(getResources().getString(R.string.font_type_stretched));
						}
						if (tempFont.getItalic()) {
							paragraphProperties.setFontType(getResources().getString(R.string.font_type_italic));
						}
						if (tempFont.getBold()) {
							paragraphProperties.setFontType(getResources().getString(R.string.font_type_bold));
						}
						if (tempFont.getScalable()) {
							paragraphProperties.setFontType(getResources().getString(R.string.font_type_scalable));
						}
						// Comes back to the Paragraph intent
						launchWithState(paragraphIntent);
					}
					if (currentKey.equals("paragraphFontType")) {
						// The paragraph setting is modified with the new one
						paragraphProperties.setFontType(listView.getItemAtPosition(position).toString());
						// Comes back to the Paragraph intent
						launchWithState(paragraphIntent);
					}
					if (currentKey.equals("paragraphVisibility")) {
						// The paragraph setting is modified with the new one
						paragraphProperties.setVisibility(listView.getItemAtPosition(position).toString());
						// Comes back to the Paragraph intent
						launchWithState(paragraphIntent);
					}
					if (currentKey.equals("paragraphAutoScale")) {
						// The paragraph setting is modified with the new one
						paragraphProperties.setAutoScale(listView.getItemAtPosition(position).toString());
						// Comes back to the Paragraph intent
						launchWithState(paragraphIntent);
					}
					if (currentKey.equals("paragraphLists")) {
						// The paragraph setting is modified with the new one
						paragraphProperties.setListValue((String)listView.getItemAtPosition(position));
						// Comes back to the Paragraph intent
						launchWithState(paragraphIntent);
					}
					if (currentKey.equals("paragraphHorAllig")) {
						// The paragraph setting is modified with the new one
						paragraphProperties.setHorizontalAlignment((String)listView.getItemAtPosition(position));
						// Comes back to the Paragraph intent
						launchWithState(paragraphIntent);
					}
					if (currentKey.equals("paragraphVerAllig")) {
						// The paragraph setting is modified with the new one
						paragraphProperties.setVerticalAlignment((String)listView.getItemAtPosition(position));
						// Comes back to the Paragraph intent
						launchWithState(paragraphIntent);
					}
					// Options for the standard barcodes
					if (currentKey.equals("barcodeDataSource")) {
						// The Standard Barcode setting is modified with the new one
						barcodeSettings.setSize((String)listView.getItemAtPosition(position));
						// Comes back to the Standard Barcode intent
						launchWithState(barcodeStandardIntent);
					}
					if (currentKey.equals("barcodeFamily")) {
						// The Standard Barcode setting is modified with the new one
						barcodeSettings.setHint((String)listView.getItemAtPosition(position));
						// Comes back to the Standard Barcode intent
						launchWithState(barcodeStandardIntent);
					}
					if (currentKey.equals("barcodeRotation")) {
						// The Standard Barcode setting is modified with the new one
						barcodeSettings.setRotation(listView.getItemAtPosition(position).toString());
						// Comes back to the Standard Barcode intent
						launchWithState(barcodeStandardIntent);
					}
					if (currentKey.equals("barcodeVisibility")) {
						// The Standard Barcode setting is modified with the new one
						barcodeSettings.setVisibility(listView.getItemAtPosition(position).toString());
						// Comes back to the Standard Barcode intent
						launchWithState(barcodeStandardIntent);
					}
					if (currentKey.equals("barcodeShowDigit")) {
						// The Standard Barcode setting is modified with the new one
						barcodeSettings.setTag2(listView.getItemAtPosition(position).toString());
						// Comes back to the Standard Barcode intent
						launchWithState(barcodeStandardIntent);
					}
					if (currentKey.equals("barcodeTextVisible")) {
						// The Standard Barcode setting is modified with the new one
						barcodeSettings.setStyle(listView.getItemAtPosition(position).toString());
						// Comes back to the Standard Barcode intent
						launchWithState(barcodeStandardIntent);
					}
					if (currentKey.equals("variableDateTimeBarcode")) {
						// The Standard Barcode setting is modified with the new one
						barcodeSettings.setVariableValue((String)listView.getItemAtPosition(position));
						// Comes back to the Standard Barcode intent
						launchWithState(barcodeStandardIntent);
					}
					if (currentKey.equals("barcodeMultiplicity")) {
						// The Standard Barcode setting is modified with the new one
						barcodeSettings.setAlignment((String)listView.getItemAtPosition(position));
						// Comes back to the Standard Barcode intent
						launchWithState(barcodeStandardIntent);
					}
					if (currentKey.equals("barcodeSmallBar")) {
						// The Standard Barcode setting is modified with the new one
						barcodeSettings.setFontName((String)listView.getItemAtPosition(position));
						// Comes back to the Standard Barcode intent
						launchWithState(barcodeStandardIntent);
					}
					if (currentKey.equals("barcodeBigBar")) {
						// The Standard Barcode setting is modified with the new one
						barcodeSettings.setColor((String)listView.getItemAtPosition(position));
						// Comes back to the Standard Barcode intent
						launchWithState(barcodeStandardIntent);
					}
					// Options for the ITF-14 barcodes
					if (currentKey.equals("barcodeITF14DataSource")) {
						// The ITF-14 Barcode setting is modified with the new one
						barcodeITF14Settings.setSize((String)listView.getItemAtPosition(position));
						// Comes back to the ITF-14 Barcode intent
						launchWithState(itf14Intent);
					}
					if (currentKey.equals("barcodeITF14Rotation")) {
						// The ITF14 Barcode setting is modified with the new one
						barcodeITF14Settings.setRotation(listView.getItemAtPosition(position).toString());
						// Comes back to the ITF-14 Barcode intent
						launchWithState(itf14Intent);
					}
					if (currentKey.equals("itf14BarType")) {
						// The ITF14 Barcode setting is modified with the new one
						barcodeITF14Settings.setBarType((String)listView.getItemAtPosition(position));
						// Comes back to the ITF-14 Barcode intent
						launchWithState(itf14Intent);
					}
					if (currentKey.equals("barcodeITF14Visibility")) {
						// The ITF14 Barcode setting is modified with the new one
						barcodeITF14Settings.setVisibility(listView.getItemAtPosition(position).toString());
						// Comes back to the ITF-14 Barcode intent
						launchWithState(itf14Intent);
					}
					if (currentKey.equals("barcodeITF14ShowDigit")) {
						// The ITF14 Barcode setting is modified with the new one
						barcodeITF14Settings.setShowDigit(listView.getItemAtPosition(position).toString());
						// Comes back to the ITF-14 Barcode intent
						launchWithState(itf14Intent);
					}
					if (currentKey.equals("barcodeITF14TextVisible")) {
						// The ITF14 Barcode setting is modified with the new one
						barcodeITF14Settings.setTextVisible(listView.getItemAtPosition(position).toString());
						// Comes back to the ITF-14 Barcode intent
						launchWithState(itf14Intent);
					}
					if (currentKey.equals("variableDateTimeBarcodeITF14")) {
						// The ITF14 Barcode setting is modified with the new one
						barcodeITF14Settings.setVariableValue((String)listView.getItemAtPosition(position));
						// Comes back to the ITF-14 Barcode intent
						launchWithState(itf14Intent);
					}
					if (currentKey.equals("itf14SmallBar")) {
						// The ITF14 Barcode setting is modified with the new one
						barcodeITF14Settings.setSmallBar((String)listView.getItemAtPosition(position));
						// Comes back to the ITF-14 Barcode intent
						launchWithState(itf14Intent);
					}
					if (currentKey.equals("itf14BigBar")) {
						// The ITF14 Barcode setting is modified with the new one
						barcodeITF14Settings.setBigBar((String)listView.getItemAtPosition(position));
						// Comes back to the ITF-14 Barcode intent
						launchWithState(itf14Intent);
					}
					// Options for the QR barcodes
					if (currentKey.equals("variableDateTimeQR")) {
						// The QR Barcode setting is modified with the new one
						barcodeQRSettings.setVariableValue((String)listView.getItemAtPosition(position));
						// Comes back to the QR Barcode intent
						launchWithState(barcodeQRIntent);
					}
					if (currentKey.equals("barcodeQRDataSource")) {
						// The QR Barcode setting is modified with the new one
						barcodeQRSettings.setSize((String)listView.getItemAtPosition(position));
						// Comes back to the QR Barcode intent
						launchWithState(barcodeQRIntent);
					}
					if (currentKey.equals("barcodeQRDataSourceKey") || currentKey.equals("QRTextLists")) {
						// The QR Barcode setting is modified with the new one
						barcodeQRSettings.setVariableValue((String)listView.getItemAtPosition(position));
						// Comes back to the QR Barcode intent
						launchWithState(barcodeQRIntent);
					}
					if (currentKey.equals("barcodeQRRotation")) {
						// The QR Barcode setting is modified with the new one
						barcodeQRSettings.setRotation((String)listView.getItemAtPosition(position));
						// Comes back to the QR Barcode intent
						launchWithState(barcodeQRIntent);
					}
					if (currentKey.equals("barcodeQRCodeModel")) {
						// The QR Barcode setting is modified with the new one
						barcodeQRSettings.setCodeModel((String)listView.getItemAtPosition(position));
						// Comes back to the QR Barcode intent
						launchWithState(barcodeQRIntent);
					}
					if (currentKey.equals("barcodeQRCharset")) {
						// The QR Barcode setting is modified with the new one
						barcodeQRSettings.setCharset((String)listView.getItemAtPosition(position));
						// Comes back to the QR Barcode intent
						launchWithState(barcodeQRIntent);
					}
					if (currentKey.equals("barcodeQRMask")) {
						// The QR Barcode setting is modified with the new one
						barcodeQRSettings.setMask((String)listView.getItemAtPosition(position));
						// Comes back to the QR Barcode intent
						launchWithState(barcodeQRIntent);
					}
					if (currentKey.equals("barcodeQRErrors")) {
						// The QR Barcode setting is modified with the new one
						barcodeQRSettings.setErrorLevel((String)listView.getItemAtPosition(position));
						// Comes back to the QR Barcode intent
						launchWithState(barcodeQRIntent);
					}
					if (currentKey.equals("QRVisibility")) {
						// The QR Barcode setting is modified with the new one
						barcodeQRSettings.setVisibility((String)listView.getItemAtPosition(position));
						// Comes back to the QR Barcode intent
						launchWithState(barcodeQRIntent);
					}
					// Options for the Datamatrix barcodes
					if (currentKey.equals("variableDateTimeDatamatrix")) {
						// The Datamatrix Barcode setting is modified with the new one
						barcodeDatamatrixSettings.setVariableValue((String)listView.getItemAtPosition(position));
						// Comes back to the Datamatrix Barcode intent
						launchWithState(barcodeDatamatrixIntent);
					}
					if (currentKey.equals("barcodeDatamatrixDataSource")) {
						// The Datamatrix Barcode setting is modified with the new one
						barcodeDatamatrixSettings.setSize((String)listView.getItemAtPosition(position));
						// Comes back to the Datamatrix Barcode intent
						launchWithState(barcodeDatamatrixIntent);
					}
					if (currentKey.equals("barcodeDatamatrixDataSourceKey")
							|| currentKey.equals("datamatrixTextLists")) {
						// The Datamatrix Barcode setting is modified with the new one
						barcodeDatamatrixSettings.setVariableValue((String)listView.getItemAtPosition(position));
						// Comes back to the Datamatrix Barcode intent
						launchWithState(barcodeDatamatrixIntent);
					}
					if (currentKey.equals("barcodeDatamatrixRotation")) {
						// The Datamatrix Barcode setting is modified with the new one
						barcodeDatamatrixSettings.setRotation((String)listView.getItemAtPosition(position));
						// Comes back to the Datamatrix Barcode intent
						launchWithState(barcodeDatamatrixIntent);
					}
					if (currentKey.equals("barcodeDatamatrixCharset")) {
						// The Datamatrix Barcode setting is modified with the new one
						barcodeDatamatrixSettings.setCaption((String)listView.getItemAtPosition(position));
						// Comes back to the Datamatrix Barcode intent
						launchWithState(barcodeDatamatrixIntent);
					}
					if (currentKey.equals("barcodeDatamatrixErrors")) {
						// The Datamatrix Barcode setting is modified with the new one
						barcodeDatamatrixSettings.setBottomText((String)listView.getItemAtPosition(position));
						// Comes back to the Datamatrix Barcode intent
						launchWithState(barcodeDatamatrixIntent);
					}
					if (currentKey.equals("datamatrixVisibility")) {
						// The Datamatrix Barcode setting is modified with the new one
						barcodeDatamatrixSettings.setVisibility((String)listView.getItemAtPosition(position));
						// Comes back to the Datamatrix Barcode intent
						launchWithState(barcodeDatamatrixIntent);
					}
					// Options for the PDF417 barcodes
					if (currentKey.equals("variableDateTimePDF417")) {
						// The PDF417 Barcode setting is modified with the new one
						barcodePDF417Settings.setVariableValue((String)listView.getItemAtPosition(position));
						// Comes back to the PDF417 Barcode intent
						launchWithState(barcodePDF417Intent);
					}
					if (currentKey.equals("barcodePDF417DataSource")) {
						// The PDF417 Barcode setting is modified with the new one
						barcodePDF417Settings.setSize((String)listView.getItemAtPosition(position));
						// Comes back to the PDF417 Barcode intent
						launchWithState(barcodePDF417Intent);
					}
					if (currentKey.equals("barcodePDF417DataSourceKey")
							|| currentKey.equals("PDF417TextLists")) {
						// The PDF417 Barcode setting is modified with the new one
						barcodePDF417Settings.setVariableValue((String)listView.getItemAtPosition(position));
						// Comes back to the PDF417 Barcode intent
						launchWithState(barcodePDF417Intent);
					}
					if (currentKey.equals("barcodePDF417Rotation")) {
						// The PDF417 Barcode setting is modified with the new one
						barcodePDF417Settings.setRotation((String)listView.getItemAtPosition(position));
						// Comes back to the PDF417 Barcode intent
						launchWithState(barcodePDF417Intent);
					}
					if (currentKey.equals("barcodePDF417Style")) {
						// The PDF417 Barcode setting is modified with the new one
						barcodePDF417Settings.setStyle((String)listView.getItemAtPosition(position));
						// Comes back to the PDF417 Barcode intent
						launchWithState(barcodePDF417Intent);
					}
					if (currentKey.equals("barcodePDF417Errors")) {
						// The PDF417 Barcode setting is modified with the new one
						barcodePDF417Settings.setErrorLevel((String)listView.getItemAtPosition(position));
						// Comes back to the PDF417 Barcode intent
						launchWithState(barcodePDF417Intent);
					}
					if (currentKey.equals("PDF417Visibility")) {
						// The PDF417 Barcode setting is modified with the new one
						barcodePDF417Settings.setVisibility((String)listView.getItemAtPosition(position));
						// Comes back to the PDF417 Barcode intent
						launchWithState(barcodePDF417Intent);
					}
					// Options for the Codabar barcodes
					if (currentKey.equals("barcodeCodabarDataSource")) {
						// The Codabar Barcode setting is modified with the new one
						barcodeCodabarSettings.setSize((String)listView.getItemAtPosition(position));
						// Comes back to the Codabar Barcode intent
						launchWithState(codabarIntent);
					}
					if (currentKey.equals("barcodeCodabarRotation")) {
						// The Codabar Barcode setting is modified with the new one
						barcodeCodabarSettings.setRotation(listView.getItemAtPosition(position).toString());
						// Comes back to the Codabar Barcode intent
						launchWithState(codabarIntent);
					}
					if (currentKey.equals("barcodeCodabarVisibility")) {
						// The Codabar Barcode setting is modified with the new one
						barcodeCodabarSettings.setVisibility(listView.getItemAtPosition(position).toString());
						// Comes back to the Codabar Barcode intent
						launchWithState(codabarIntent);
					}
					if (currentKey.equals("barcodeCodabarShowDigit")) {
						// The Codabar Barcode setting is modified with the new one
						barcodeCodabarSettings.setShowDigit(listView.getItemAtPosition(position).toString());
						// Comes back to the Codabar Barcode intent
						launchWithState(codabarIntent);
					}
					if (currentKey.equals("barcodeCodabarTextVisible")) {
						// The Codabar Barcode setting is modified with the new one
						barcodeCodabarSettings.setTextVisible(listView.getItemAtPosition(position).toString());
						// Comes back to the Codabar Barcode intent
						launchWithState(codabarIntent);
					}
					if (currentKey.equals("variableDateTimeBarcodeCodabar")) {
						// The Codabar Barcode setting is modified with the new one
						barcodeCodabarSettings.setVariableValue((String)listView.getItemAtPosition(position));
						// Comes back to the Codabar Barcode intent
						launchWithState(codabarIntent);
					}
					// Options for the GS1 128 barcodes
					if (currentKey.equals("barcodeGS1128Rotation")) {
						// The GS1128 Barcode setting is modified with the new one
						barcodeGS1128Settings.setRotation(listView.getItemAtPosition(position).toString());
						// Comes back to the GS1128 Barcode intent
						launchWithState(gs1128Intent);
					}
					if (currentKey.equals("barcodeGS1128Visibility")) {
						// The GS1128 Barcode setting is modified with the new one
						barcodeGS1128Settings.setVisibility(listView.getItemAtPosition(position).toString());
						// Comes back to the GS1128 Barcode intent
						launchWithState(gs1128Intent);
					}
					if (currentKey.equals("barcodeGS1128ShowDigit")) {
						// The GS1128 Barcode setting is modified with the new one
						barcodeGS1128Settings.setShowDigit(listView.getItemAtPosition(position).toString());
						// Comes back to the GS1128 Barcode intent
						launchWithState(gs1128Intent);
					}
					if (currentKey.equals("barcodeGS1128TextVisible")) {
						// The GS1128 Barcode setting is modified with the new one
						barcodeGS1128Settings.setTextVisible(listView.getItemAtPosition(position).toString());
						// Comes back to the GS1128 Barcode intent
						launchWithState(gs1128Intent);
					}
					if (currentKey.equals("GS1128Multiplicity")) {
						// The GS1128 Barcode setting is modified with the new one
						barcodeGS1128Settings.setMultiplicity(listView.getItemAtPosition(position).toString());
						// Comes back to the GS1128 Barcode intent
						launchWithState(gs1128Intent);
					}
					// Options for the date and time variables of the GS1 arguments
					if (currentKey.equals("variableDateTimeIA1")) {
						// The GS1 setting is modified with the new one
						gs1Properties.setUnit(0, listView.getItemAtPosition(position).toString());
						// Comes back to the GS1 intent
						launchWithState(gs1Intent);
					}
					if (currentKey.equals("variableDateTimeIA2")) {
						// The GS1 setting is modified with the new one
						gs1Properties.setUnit(1, listView.getItemAtPosition(position).toString());
						// Comes back to the GS1 intent
						launchWithState(gs1Intent);
					}
					if (currentKey.equals("variableDateTimeIA3")) {
						// The GS1 setting is modified with the new one
						gs1Properties.setUnit(3, listView.getItemAtPosition(position).toString());
						// Comes back to the GS1 intent
						launchWithState(gs1Intent);
					}
					if (currentKey.equals("variableDateTimeIA4")) {
						// The GS1 setting is modified with the new one
						gs1Properties.setUnit(4, listView.getItemAtPosition(position).toString());
						// Comes back to the GS1 intent
						launchWithState(gs1Intent);
					}
					if (currentKey.equals("variableDateTimeIA5")) {
						// The GS1 setting is modified with the new one
						gs1Properties.setUnit(5, listView.getItemAtPosition(position).toString());
						// Comes back to the GS1 intent
						launchWithState(gs1Intent);
					}
					// Options for the lines
					if (currentKey.equals("lineOrientation")) {
						// The Line setting is modified with the new one
						lineProperties.setSize((String)listView.getItemAtPosition(position));
						// Comes back to the Line intent
						launchWithState(lineIntent);
					}
					if (currentKey.equals("lineVisibility")) {
						// The Line setting is modified with the new one
						lineProperties.setTag((String)listView.getItemAtPosition(position));
						// Comes back to the Line intent
						launchWithState(lineIntent);
					}
					// Options for the ellipses
					if (currentKey.equals("ellipseRotation")) {
						// The Ellipse setting is modified with the new one
						ellipseProperties.setWidth((String)listView.getItemAtPosition(position));
						// Comes back to the Ellipse intent
						launchWithState(ellipseIntent);
					}
					if (currentKey.equals("ellipseVisibility")) {
						// The Ellipse setting is modified with the new one
						ellipseProperties.setX2((String)listView.getItemAtPosition(position));
						// Comes back to the Ellipse intent
						launchWithState(ellipseIntent);
					}
					// Options for the pictures
					if (currentKey.equals("pictureRotation")) {
						// The Picture setting is modified with the new one
						pictureProperties.setSize((String)listView.getItemAtPosition(position));
						// Comes back to the Picture intent
						launchWithState(pictureIntent);
					}
					if (currentKey.equals("pictureVisibility")) {
						// The Picture setting is modified with the new one
						pictureProperties.setTag((String)listView.getItemAtPosition(position));
						// Comes back to the Picture intent
						launchWithState(pictureIntent);
					}
					// Options for the rectangles
					if (currentKey.equals("rectangleRotation")) {
						// The Rectangle setting is modified with the new one
						rectangleProperties.setSize((String)listView.getItemAtPosition(position));
						// Comes back to the Rectangle intent
						launchWithState(rectangleIntent);
					}
					if (currentKey.equals("rectangleVisibility")) {
						// The Rectangle setting is modified with the new one
						rectangleProperties.setSubtitle((String)listView.getItemAtPosition(position));
						// Comes back to the Rectangle intent
						launchWithState(rectangleIntent);
					}
					// Options for the cutter device
					if (currentKey.equals("cutterDblCut")) {
						// The device setting is stored
						cutterSettings.setManufacturer(listView.getItemAtPosition(position).toString());
						// Return to the cutter intent
						launchWithState(cutterIntent);
					}
					if (currentKey.equals("cutterMode")) {
						// The device setting is stored
						cutterSettings.setSerialNumber(listView.getItemAtPosition(position).toString());
						// Return to the cutter intent
						launchWithState(cutterIntent);
					}
					// Options for the label dispenser configuration
					if (currentKey.equals("dispenserMode")) {
						// The device setting is stored
						dispenserSettings.setUser(listView.getItemAtPosition(position).toString());
						// Return to the dispenser intent
						launchWithState(dispenserIntent);
					}
					// Drop downs hardware configuration for the applicator
					if (currentKey.equals("applicatorMode")) {
						// The device setting is stored
						applicatorSettings.setType(listView.getItemAtPosition(position).toString());
						// Return to the applicator intent
						launchWithState(applicatorIntent);
					}
					// The active flag of a cutter, dispenser or applicator, which the encoders compare
					String active = listView.getItemAtPosition(position).toString();
					if (currentKey.equals("cutterActive")) {
						cutterSettings = new DeviceDetails(active, cutterSettings.getAddress(), cutterSettings.getSerialNumber(), cutterSettings.getFirmware(), cutterSettings.getModel(), cutterSettings.getManufacturer(), cutterSettings.getLabel());
						launchWithState(cutterIntent);
					}
					if (currentKey.equals("dispenserActive")) {
						dispenserSettings = new ConnectionCredentials(dispenserSettings.getHost(), active, dispenserSettings.getUser(), dispenserSettings.getPassword());
						launchWithState(dispenserIntent);
					}
					if (currentKey.equals("applicatorActive")) {
						applicatorSettings = new SettingEntry(applicatorSettings.getKey(), active, applicatorSettings.getType());
						launchWithState(applicatorIntent);
					}
					// Drop downs hardware configuration for the printer
					if (currentKey.equals("insertPeripheralInPrinter" + getString(R.string.peripheral_first))
							|| currentKey.equals("insertPeripheralInPrinter" + getString(R.string.peripheral_second))
							|| currentKey.equals("insertPeripheralInPrinter" + getString(R.string.peripheral_third))) {
						// The printer setting is modified with the new one
						printerSettings.setCopies((String)listView.getItemAtPosition(position));
						// Comes back to the Printer intent
						launchWithState(printerIntent);
					}
					// The chosen name reaches the print labels screen only through
					// "passingPrinterName".
					if (currentKey.equals("listPrinters")) {
						// Selected printer is saved
						printerName = (String)listView.getItemAtPosition(position);
						// Come back to the previous screen
						launchWithState(printLabelsIntent);
					}
					if (currentKey.equals("printerSpeed")) {
						// The device setting is stored
						printerSettings.setDensity((String)listView.getItemAtPosition(position));
						// Return to the printer intent
						launchWithState(printerIntent);
					}
					if (currentKey.equals("printerTemperature")) {
						// The device setting is stored
						printerSettings.setWidth((String)listView.getItemAtPosition(position));
						// Return to the printer intent
						launchWithState(printerIntent);
					}
					if (currentKey.equals("printerRibbon")) {
						// The device setting is stored
						printerSettings.setLanguage(listView.getItemAtPosition(position).toString());
						// Return to the printer intent
						launchWithState(printerIntent);
					}
					// "None" is stored straight away. Any other choice takes an extra step through
					// this selector before anything is written to the printer settings.
					if (currentKey.equals("printerPeripheral")) {
						// For any other option the peripheral insertion list is opened
						if (listView.getItemAtPosition(position).toString().equals(getResources().getString(R.string.peripheral_none))) {
							// The device setting is stored
							printerSettings.setCopies(getResources().getString(R.string.peripheral_none));
							// Return to the printer intent
							launchWithState(printerIntent);
						} else {
							// The new key names the chosen peripheral. For example, choosing P
							// reopens this selector with key "insertPeripheralInPrinterP". The
							// insertion branch above and goBackByKey only recognise it when P
							// equals one of the three peripheral resource strings.
							currentKey = "insertPeripheralInPrinter" + listView.getItemAtPosition(position).toString();
							launchWithState(selectorIntent);
						}
					}
					if (currentKey.equals("printerCompany")) {
						// The device setting is stored
						printerSettings.setModel(listView.getItemAtPosition(position).toString());
						// Return to the printer intent
						launchWithState(printerIntent);
					}
					// Here setModel holds the company, as in the printerCompany branch, and
					// setAddress holds the chosen item, as in the printerModel branch. The company
					// is fixed to the home-printer string.
					if (currentKey.equals("homePrinter")) {
						// The device setting is stored
						printerSettings.setModel(getResources().getString(R.string.home_printer_company));
						printerSettings.setAddress(listView.getItemAtPosition(position).toString());
						// Return to the printer intent
						launchWithState(printerIntent);
					}
					if (currentKey.equals("printerModel")) {
						// The device setting is stored
						printerSettings.setAddress(listView.getItemAtPosition(position).toString());
						// Return to the printer intent
						launchWithState(printerIntent);
					}
					if (currentKey.equals("printerCommunication")) {
						// For these communications a message is shown
						if (listView.getItemAtPosition(position).toString()
								.equals(getResources().getString(R.string.communication_notice_first))
								|| listView.getItemAtPosition(position).toString()
										.equals(getResources().getString(R.string.communication_notice_second))) {
							// The notice does not block the selection. The value is stored in
							// either case.
							Toast.makeText(getApplicationContext(), getString(R.string.message_communication_notice), Toast.LENGTH_LONG)
									.show();
						}
						// The device setting is stored
						printerSettings.setOffset(listView.getItemAtPosition(position).toString());
						// For these communications the default setting is saved
						if (listView.getItemAtPosition(position).toString()
								.equals(getResources().getString(R.string.communication_default_first))
								|| listView.getItemAtPosition(position).toString()
										.equals(getResources().getString(R.string.communication_default_second))) {
							// The footer is reset to the default only for the two default
							// communications. For any other choice it keeps its previous value.
							printerSettings.setFooter(getResources().getString(R.string.value_default));
						}
						// Return to the printer intent
						launchWithState(printerIntent);
					}
					// Options for the counter intent
					if (currentKey.equals("variableCounterDirection")) {
						// Selected value
						counterDirection = listView.getItemAtPosition(position).toString();
						// Return to the counter intent
						launchWithState(counterIntent);
					}
					if (currentKey.equals("variableCounterRefillment")) {
						// Selected value
						counterRefillment = listView.getItemAtPosition(position).toString();
						// Return to the counter intent
						launchWithState(counterIntent);
					}
					// Options for the link field
					if (currentKey.equals("variableFieldTrim1")
							|| currentKey.equals("variableFieldTrim2")
							|| currentKey.equals("variableFieldTrim3")
							|| currentKey.equals("variableFieldTrim4")
							|| currentKey.equals("variableFieldTrim5")) {
						// Selected value
						linkTrim = listView.getItemAtPosition(position).toString();
						// Return to the field link intent
						launchWithState(fieldLinkIntent);
					}
					// Options for the database field
					if (currentKey.equals("variableDatabaseTable")
							|| currentKey.equals("variableDatabaseColumn")
							|| currentKey.equals("variableDatabaseDefault")) {
						// Selected value
						databaseValue = listView.getItemAtPosition(position).toString();
						// Return to the previous screen
						launchWithState(databaseIntent);
					}
					// Options for the check digit field
					if (currentKey.equals("variableCDModule")) {
						// Selected value
						cdModule = listView.getItemAtPosition(position).toString();
						// Return to the previous screen
						launchWithState(checkDigitIntent);
					}
					// Options for setting the time and date offsets
					if (currentKey.equals("variableDateOffsetFormat")) {
						// Selected value
						dateFormat = listView.getItemAtPosition(position).toString();
						// Return to the previous screen
						launchWithState(dateOffsetIntent);
					}
					if (currentKey.equals("variableDateOffsetField")) {
						// Selected value
						dateField = listView.getItemAtPosition(position).toString();
						// Return to the previous screen
						launchWithState(dateOffsetIntent);
					}
					// Options for selecting the product
					if (currentKey.equals("printProducts")) {
						// Selected value
						databaseKey = "DatabaseProduct";
						// The databaseKey set just above records which list the value came from:
						// product, provider or customer.
						databaseValue = listView.getItemAtPosition(position).toString();
						// Return to the print labels intent
						launchWithState(printLabelsIntent);
					}
					// Options for selecting the provider
					if (currentKey.equals("printProviders")) {
						// Selected value
						databaseKey = "DatabaseProvider";
						databaseValue = listView.getItemAtPosition(position).toString();
						// Return to the print labels intent
						launchWithState(printLabelsIntent);
					}
					// Options for selecting the customer
					if (currentKey.equals("printCustomers")) {
						// Selected value
						databaseKey = "DatabaseCustomer";
						databaseValue = listView.getItemAtPosition(position).toString();
						// Return to the print labels intent
						launchWithState(printLabelsIntent);
					}
					// Options for selecting the list value
					if (currentKey.equals("printList")) {
						// Selected value
						listValue = listView.getItemAtPosition(position).toString();
						// Return to the print labels intent
						launchWithState(printLabelsIntent);
					}
					// Options for the support form
					if (currentKey.equals("supportDetailsConfiguration")
							|| currentKey.equals("supportDetailsMalfunction")
							|| currentKey.equals("supportDetailsEdition")
							|| currentKey.equals("supportDetailsPurchases")) {
						// The support setting is stored
						supportData.setDetails(listView.getItemAtPosition(position).toString());
						// Return to the support intent
						launchWithState(supportIntent);
					}
					if (currentKey.equals("supportReason")) {
						// The support setting is stored
						supportData.setReason(listView.getItemAtPosition(position).toString());
						// Return to the support intent
						launchWithState(supportIntent);
					}
					if (currentKey.equals("supportPrinterCompany")) {
						// The support setting is stored
						supportData.setPrinterCompany(listView.getItemAtPosition(position).toString());
						// Choosing a company resets the model to the default value, so a model
						// chosen for the previous company is not carried over.
						supportData.setPrinterModel(getString(R.string.value_default));
						// Return to the support intent
						launchWithState(supportIntent);
					}
					if (currentKey.equals("supportPrinterModel")) {
						// The support setting is stored
						supportData.setPrinterModel(listView.getItemAtPosition(position).toString());
						// Return to the support intent
						launchWithState(supportIntent);
					}
					// Options for selecting the template printer
					if (currentKey.equals("selectTemplatesPrinter")) {
						// Selected value
						templatesPrinter = listView.getItemAtPosition(position).toString();
						// Return to the print templates intent
						launchWithState(printTemplatesIntent);
					}
					// Options for selecting the document printer
					if (currentKey.equals("selectDocumentsPrinter")) {
						// Selected value
						documentsPrinter = listView.getItemAtPosition(position).toString();
						// Return to the print documents intent
						launchWithState(printDocumentsIntent);
					}
					// Options for selecting the document label type
					if (currentKey.equals("selectDocumentsLabelType")) {
						// Selected value
						documentsLabelType = listView.getItemAtPosition(position).toString();
						// Return to the print documents intent
						launchWithState(printDocumentsIntent);
					}
					// Options for selecting the document label rotation
					if (currentKey.equals("selectDocumentsLabelRotation")) {
						// Selected value
						documentsLabelRotation = listView.getItemAtPosition(position).toString();
						// Return to the print documents intent
						launchWithState(printDocumentsIntent);
					}
					// Options for selecting the document label scale
					if (currentKey.equals("selectDocumentsLabelScale")) {
						// Selected value
						documentsLabelScale = listView.getItemAtPosition(position).toString();
						// Return to the print documents intent
						launchWithState(printDocumentsIntent);
					}
					// Options for selecting the document type to print
					if (currentKey.equals("selectDocumentType")) {
						// Selected value
						documentType = listView.getItemAtPosition(position).toString();
						// Return to the print documents intent
						launchWithState(printDocumentsIntent);
					}
					// Options for selecting the format to reprint it
					if (currentKey.equals("formOnlineReprint")) {
						// Selected value
						templatesPrinter = listView.getItemAtPosition(position).toString();
						// Return to the online reprint intent
						launchWithState(onlineReprintIntent);
					}
					// This key is a resource string, the same one launchWithState uses as the
					// extra name for selectedOption.
					if (currentKey.equals(getString(R.string.key_counter_option))) {
						// Selected value
						selectedOption = listView.getItemAtPosition(position).toString();
						// Return to the counter intent
						launchWithState(counterIntent);
					}
				}
			});
		} catch (Exception e) {
			errorLogger.logError(getClass().getSimpleName(), getString(R.string.log_error_click_listener), e.getMessage());
			e.printStackTrace();
		}
	}

	/*
	 * Method to load the preview image on the settings header
	 */
	private void loadPreviewImage() {
		try {
			BitmapCache cacheRecovery = new BitmapCache(getApplicationContext());
			// The logo changes only when the cache reports a usable status. Otherwise the logo
			// from setupActionBar stays.
			if (cacheRecovery.checkStatus()) {
				// Without a secondary file, the secondary entry is reset instead of loaded.
				if (cacheRecovery.hasSecondaryFile()) {
					// If some exception occurs do not print the logo
					try {
						// A failed or null load leaves the default logo in place. The error is
						// printed but not logged.
						Bitmap img = cacheRecovery.loadSecondaryBitmap();
						if (img != null) {
							logoImage.setImageBitmap(img);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Otherwise the secondary file is reset
					cacheRecovery.resetSecondary();
				}
			}
		} catch (Exception e) {
			errorLogger.logError(getClass().getSimpleName(), getString(R.string.log_error_preview_image), e.getMessage());
			e.printStackTrace();
		}
	}

	/*
	 * Method to read the intent extras passed to activate all the config
	 */
	private void readIntentExtras() {
		// Reading information from passed objects
		changesHappened = getIntent().getBooleanExtra("changesHappened", changesHappened);
		// Each cast must match the type the sender put in. A mismatch throws ClassCastException,
		// which the catch in onCreate logs, and the rest of setup is skipped. An absent extra
		// leaves its field null, and only the click branch for that field's keys dereferences it.
		documentProperties = (Project)getIntent().getSerializableExtra("passingDocument");
		textProperties = (ItemBase)getIntent().getSerializableExtra("passingText");
		paragraphProperties = (DetailedItem)getIntent().getSerializableExtra("passingParagraph");
		barcodeSettings = (Element)getIntent().getSerializableExtra("passingBarcode");
		barcodeITF14Settings = (BarcodeField)getIntent().getSerializableExtra("passingBarcodeITF14");
		barcodeCodabarSettings = (CodabarElement)getIntent().getSerializableExtra("passingBarcodeCodabar");
		barcodeGS1128Settings = (Ean128Element)getIntent().getSerializableExtra("passingBarcodeGS1128");
		barcodeQRSettings = (BadgeElement)getIntent().getSerializableExtra("passingBarcodeQR");
		barcodeDatamatrixSettings = (ImageElement)getIntent().getSerializableExtra("passingBarcodeDatamatrix");
		barcodePDF417Settings = (StickerElement)getIntent().getSerializableExtra("passingBarcodePDF417");
		gs1Properties = (ItemTable)getIntent().getSerializableExtra("passingGS1Properties");
		lineProperties = (SavedItem)getIntent().getSerializableExtra("passingLine");
		ellipseProperties = (DrawElement)getIntent().getSerializableExtra("passingEllipse");
		rectangleProperties = (LayoutItem)getIntent().getSerializableExtra("passingRectangle");
		pictureProperties = (ThumbnailItem)getIntent().getSerializableExtra("passingPicture");
		// This key decides the options, the title, the click branch and the back target. Every
		// handler calls equals on it, so it must not be null.
		currentKey = getIntent().getStringExtra("passingKey");
		counterOrigin = getIntent().getStringExtra("passingCounterOrigin");
		selectedOption = getIntent().getStringExtra(getString(R.string.key_counter_option));
		databaseOrigin = getIntent().getStringExtra("passingDatabaseOrigin");
		databaseValue = getIntent().getStringExtra("passingDatabaseValue");
		databaseKey = getIntent().getStringExtra("passingDatabaseKey");
		keyList = getIntent().getStringExtra("passingKeyList");
		counterKey = getIntent().getStringExtra("passingCounterKey");
		cutterSettings = (DeviceDetails)getIntent().getSerializableExtra("passingCutter");
		dispenserSettings = (ConnectionCredentials)getIntent().getSerializableExtra("passingDispenser");
		applicatorSettings = (SettingEntry)getIntent().getSerializableExtra("passingApplicator");
		printerSettings = (PrinterSettings)getIntent().getSerializableExtra("passingPrinter");
		// initOptionsList overwrites this with the provider's options.
		listItems = getIntent().getStringArrayListExtra("passingList");
		designSettings = (ConfigItem)getIntent().getSerializableExtra("passingDesignSettings");
		changeInsertion = getIntent().getStringExtra("passingChangeInsertion");
		linkKey = getIntent().getStringExtra("passingLinkKey");
		linkOrigin = getIntent().getStringExtra("passingLinkOrigin");
		cdOrigin = getIntent().getStringExtra("passingCDOrigin");
		cdKey = getIntent().getStringExtra("passingCDKey");
		cdModule = getIntent().getStringExtra("passingCDModule");
		container = getIntent().getStringExtra("passingContainer");
		printerNumber = getIntent().getStringExtra("passingPrinterNumber");
		printerDefault = getIntent().getStringExtra("passingPrinterDefault");
		cutterNumber = getIntent().getStringExtra("passingCutterNumber");
		dispenserNumber = getIntent().getStringExtra("passingDispenserNumber");
		applicatorNumber = getIntent().getStringExtra("passingApplicatorNumber");
		variableDate = getIntent().getStringExtra("passingVariableDate");
		variableOrigin = getIntent().getStringExtra("passingVariableOrigin");
		origin = getIntent().getStringExtra("passingOrigin");
		// Both booleans are false when the extra is absent.
		readAndPrint = getIntent().getBooleanExtra("readAndPrint", false);
		supportData = (SupportDetails)getIntent().getSerializableExtra("passingSupport");
		passGrid = getIntent().getBooleanExtra("passGrid", false);
	}

	/*
	 * Menu to create the menu from the actionbar
	 *
	 * @param menu image with the menu object
	 *
	 * @return boolean with the completion
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids inflated here are the ones handled in onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.action_bar_buttons, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * Method to select the options on the general ActionBar menu
	 *
	 * @param item with the identification of the menu item executed
	 *
	 * @return boolean variable with the result of the operation
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent menuIntent = null;
		int itemId = item.getItemId();
		// Now opens the correct intent and applies the rest of the procedures
		if (itemId == R.id.menu_print) {
			menuIntent = printMenuIntent;
		} else if (itemId == R.id.menu_action) {
			menuIntent = labelActionIntent;
		} else if (itemId == R.id.menu_tools) {
			menuIntent = toolsMenuIntent;
		} else if (itemId == R.id.menu_default) {
			menuIntent = defaultMenuIntent;
		} else if (itemId == R.id.menu_configuration) {
			menuIntent = configMenuIntent;
		} else if (itemId == R.id.menu_exit) {
			// Exit finishes without forwarding any state, so no editor screen is reopened.
			finish();
			return true;
		} else if (itemId == android.R.id.home) {
			// To replace back functionality
			goBackByKey();
			// This returns true even when goBackByKey matched no key, so the event is consumed
			// either way.
			return true;
		} else {
			// Unknown items go to the superclass without calling launchWithState.
			return super.onOptionsItemSelected(item);
		}
		// Launches the menu intent with passing the settings stored and the selected item
		launchWithState(menuIntent);
		// Every menu target receives the full forwarded state, and this selector finishes.
		return true;
	}

	/*
	 * Method to destroy the activity and clear the allocate memory
	 */
	@Override
	protected void onDestroy() {
		try {
			// Destroys the ads
			if (adController != null) {
				adController.destroyAds();
			}

			// The ads are released before the superclass tears down the activity.
		} catch (Exception e) {
			errorLogger.logError(getClass().getSimpleName(), getString(R.string.log_error_destroy), e.getMessage());
		}
		super.onDestroy();
	}
}
