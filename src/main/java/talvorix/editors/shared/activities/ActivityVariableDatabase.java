/*
 * Lets the user pick the database table, column and default value that feed a label field, then
 * writes the result into the field that opened this screen. onCreate reads the fields, document
 * and payload from the launching intent, rebuilds a DbSource from that payload and applies any
 * value handed back for the table, column or default entry. It then shows the three values in the
 * row labels. Tapping the table or column row passes all state to the selector screen and
 * finishes. Confirming or going back syncs the labels into the DbSource, stores its payload in the
 * element named by databaseOrigin and opens that element's editor.
 */
package talvorix.editors.shared.activities;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import app.logging.ErrorLogger;
import app.model.BadgeElement;
import app.model.BarcodeField;
import app.model.CodabarElement;
import app.model.DetailedItem;
import app.model.Ean128Element;
import app.model.Element;
import app.model.ImageElement;
import app.model.ItemBase;
import app.model.ItemTable;
import app.model.Project;
import app.model.StickerElement;
import app.pricing.DbSource;
import app.update.BitmapCache;
import navigation.IntentFactory;
import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class ActivityVariableDatabase extends AppCompatActivity {
	/**
	 * changesHappened comes only from the incoming intent and is forwarded unchanged by
	 * openEditor; gridEnabled is likewise read in readExtras and forwarded as passGrid.
	 */
	private boolean changesHappened = false, gridEnabled = false;
	/**
	 * key names the entry being edited, databaseKey holds the serialized DbSource payload,
	 * databaseValue is the value delivered for key, and databaseOrigin selects which element
	 * receives the payload in saveAndNavigate.
	 */
	private String key, databaseKey, databaseValue, databaseOrigin;
	
	/**
	 * Built once in initViews and reused, so each navigation carries whatever extras openEditor
	 * last put on the shared intent object.
	 */
	private Intent homeIntent, labelActionIntent, toolsMenuIntent, configMenuIntent,
	standardBarcodeFieldIntent, itf14FieldIntent, codabarFieldIntent, qrFieldIntent, datamatrixFieldIntent,
	textFieldIntent, paragraphFieldIntent, gs1PropertiesIntent, pdf417FieldIntent, aboutIntent, selectorOptionsIntent;
	private TextView tableTextView, columnTextView, defaultTextView;
	private LinearLayout tableOptionLayout, columnOptionLayout, defaultOptionLayout;
	private Button confirmButton;
	private ErrorLogger errorLogger;
	private ItemTable gs1Properties;
	private AdLauncher adManager;
	private ImageView previewImage;
	private View.OnClickListener tableClickListener, columnClickListener, defaultClickListener, confirmClickListener;
	/**
	 * The element fields below are taken from the incoming intent and all handed on by openEditor;
	 * only the one matching databaseOrigin gets the new payload.
	 */
	private Element barcodeStandardField;
	private BarcodeField barcodeITF14Field;
	private CodabarElement barcodeCodabarField;
	private BadgeElement barcodeQRField;
	private ImageElement barcodeDatamatrixField;
	private StickerElement barcodePDF417Field;
	private Ean128Element barcodeGS1128Field;
	private ItemBase textField;
	private DetailedItem paragraphField;
	private Project documentData;
	/**
	 * Holds table, column and default; the three TextViews are the displayed copy and are pushed
	 * back into it before every toPayload call.
	 */
	private DbSource databaseHelper;
	
	private void openEditor(Intent editorIntent) {
		// Syncing first makes the payload computed below reflect the labels as shown, not as they
		// were at start.
		syncFieldsToDatabase();
		// A null key becomes an empty string so the equals checks below cannot throw.
		if (key == null) key = "";
		// A key naming one of these data-source or GS1 variable-type entries is replaced with an
		// empty string. Any other key, such as the table or column key set by the click listeners,
		// passes through to the next screen unchanged.
		if (key.equals("textDataSource")) key = "";
		if (key.equals("paragraphDataSource")) key = "";
		if (key.equals("barcodeCodabarDataSource")) key = "";
		if (key.equals("barcodeDatamatrixDataSource")) key = "";
		if (key.equals("barcodeITF14DataSource")) key = "";
		if (key.equals("barcodePDF417DataSource")) key = "";
		if (key.equals("barcodeQRDataSource")) key = "";
		if (key.equals("barcodeDataSource")) key = "";
		if (key.equals("GS1IA1VarType")) key = "";
		if (key.equals("GS1IA2VarType")) key = "";
		if (key.equals("GS1IA3VarType")) key = "";
		if (key.equals("GS1IA4VarType")) key = "";
		if (key.equals("GS1IA5VarType")) key = "";
		databaseKey = databaseHelper.toPayload();

		editorIntent.putExtra("changesHappened", changesHappened);

		editorIntent.putExtra("passingBarcode", barcodeStandardField);
		editorIntent.putExtra("passingBarcodeITF14", barcodeITF14Field);
		editorIntent.putExtra("passingBarcodeCodabar", barcodeCodabarField);
		editorIntent.putExtra("passingBarcodeQR", barcodeQRField);
		editorIntent.putExtra("passingBarcodeDatamatrix", barcodeDatamatrixField);
		editorIntent.putExtra("passingBarcodePDF417", barcodePDF417Field);
		editorIntent.putExtra("passingText", textField);
		editorIntent.putExtra("passingParagraph", paragraphField);
		editorIntent.putExtra("passingBarcodeGS1128", barcodeGS1128Field);
		editorIntent.putExtra("passingDocument", documentData);
		editorIntent.putExtra("passingGS1Properties", gs1Properties);
		
		// The same payload is sent under two extra names.
		editorIntent.putExtra("passingDatabaseKey", databaseKey);
		editorIntent.putExtra("passingKeyList", databaseKey);
		editorIntent.putExtra("passingDatabaseOrigin", databaseOrigin);
		
		editorIntent.putExtra("passingKey", key);

		editorIntent.putExtra("passGrid", gridEnabled);
		
		startActivity(editorIntent);
		// Finishing removes this screen from the back stack, so the next activity sees only the
		// state carried in the extras.
		finish();
	}

	private void bindClickListeners() {
		columnOptionLayout.setOnClickListener(columnClickListener);
		tableOptionLayout.setOnClickListener(tableClickListener);
		defaultOptionLayout.setOnClickListener(defaultClickListener);
		confirmButton.setOnClickListener(confirmClickListener);
	}

	@SuppressLint("InflateParams")
	private void setupActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		final int actionBarColor = getResources().getColor(ColorRes.actionBarBackground);
		
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		actionBar.setCustomView(inflater.inflate(LayoutIds.customActionBarContent, null));
		TextView headerText = (TextView) findViewById(IdRes.customActionBarText);
		headerText.setText(this.getString(StringIds.activityTitleEditVariableSource));
		previewImage = (ImageView) findViewById(IdRes.customActionBarImage);
		// The preview starts with the app logo; loadPreviewImage may later replace it with a
		// cached bitmap, which needs previewImage assigned here first.
		previewImage.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());
		actionBar.setBackgroundDrawable(new ColorDrawable(actionBarColor));
		Drawable oddDrawable = getResources().getDrawable(Drawables.actionBarBackIcon);
		// The back arrow is tinted by multiplying its pixels with the divider colour.
		oddDrawable.setColorFilter(getResources().getColor(ColorRes.actionBarDivider), PorterDuff.Mode.MULTIPLY);
		actionBar.setHomeAsUpIndicator(oddDrawable);
	}

	private void initViews() {
		gs1PropertiesIntent = new Intent(this, ActivityPropertiesGS1.class);
		selectorOptionsIntent = new Intent(this, ActivitySelectorOptions.class);
		textFieldIntent = new Intent(this, ActivityFieldPropertiesText.class);
		standardBarcodeFieldIntent = new Intent(this, ActivityFieldPropertiesBarcodeStandard.class);
		itf14FieldIntent = new Intent(this, ActivityFieldPropertiesBarcodeITF14.class);
		codabarFieldIntent = new Intent(this, ActivityFieldPropertiesBarcodeCodabar.class);
		qrFieldIntent = new Intent(this, ActivityFieldPropertiesBarcodeQR.class);
		datamatrixFieldIntent = new Intent(this, ActivityFieldPropertiesBarcodeDatamatrix.class);
		pdf417FieldIntent = new Intent(this, ActivityFieldPropertiesBarcodePDF417.class);
		homeIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
		toolsMenuIntent = new Intent(this, ActivityToolsMenu.class);
		configMenuIntent = new Intent(this, ActivityConfigMenu.class);
		labelActionIntent = new Intent(this, ActivitySelectorLabelAction.class);
		aboutIntent = new IntentFactory(getApplicationContext()).getAboutIntent();
		paragraphFieldIntent = new Intent(this, ActivityFieldPropertiesParagraph.class);
		tableOptionLayout = (LinearLayout) findViewById(IdRes.variableDatabaseTableOption);
		columnOptionLayout = (LinearLayout) findViewById(IdRes.variableDatabaseColumnOption);
		defaultOptionLayout = (LinearLayout) findViewById(IdRes.variableDatabaseDefaultOption);
		tableTextView = (TextView) findViewById(IdRes.variableDatabaseTable);
		columnTextView = (TextView) findViewById(IdRes.variableDatabaseColumn);
		defaultTextView = (TextView) findViewById(IdRes.variableDatabaseDefault);
		confirmButton = (Button) findViewById(IdRes.variableDatabaseButton);
		// The helper is rebuilt from the payload read in readExtras, which is why readExtras must
		// run before initViews.
		databaseHelper = new DbSource(getApplicationContext(), databaseKey);

		// Only the entry named by key is overridden. For example, key "variableDatabaseColumn"
		// with databaseValue "price" sets the primary field to "price", while the table and
		// default keep their payload values.
		if (key!=null) {
			if (key.equals("variableDatabaseTable")) databaseHelper.setSourceType(databaseValue);
			if (key.equals("variableDatabaseColumn")) databaseHelper.setPrimaryField(databaseValue);
			if (key.equals("variableDatabaseDefault")) databaseHelper.setSecondaryField(databaseValue);
		}

		tableTextView.setText(databaseHelper.getSourceType());
		columnTextView.setText(databaseHelper.getPrimaryField());
		
		// The lookup may throw for a table or column that yields no record. The column label then
		// keeps the chosen column, which is synced into the payload below. The default label
		// keeps its previous text.
		try {
			defaultTextView.setText(databaseHelper.lookupValue());
		} catch (RuntimeException e) {
			Toast.makeText(getApplicationContext(), getString(StringIds.noRegisterFound), Toast.LENGTH_LONG).show();
		}
		
		// After the labels are filled, syncing and reserializing keep databaseKey in step with
		// what the screen shows.
		syncFieldsToDatabase();
		databaseKey = databaseHelper.toPayload();
	}

	private void createClickListeners() {
		tableClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// The key tells the selector screen which entry to offer; it is not in
				// openEditor's clearing list, so it is forwarded as passingKey.
				key = "variableDatabaseTable";
				openEditor(selectorOptionsIntent);
			}
		};

		columnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				key = "variableDatabaseColumn";
				openEditor(selectorOptionsIntent);
			}
		};

		defaultClickListener = new View.OnClickListener() {
			public void onClick(View v) {
			}
		};
		
		confirmClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Confirm shares the save path with back navigation.
				saveAndNavigate();
			}
		};
	}
	
	private void loadPreviewImage() {
		try {
			
			BitmapCache fileChecker = new BitmapCache(getApplicationContext());
			// A bitmap is loaded only when the cache reports a usable status and a secondary file
			// exists; with a usable status but no file, the secondary entry is reset instead.
			if (fileChecker.checkStatus()) {
				if (fileChecker.hasSecondaryFile()) {
					try {
						Bitmap bitmap = fileChecker.loadSecondaryBitmap();
						if (bitmap != null) previewImage.setImageBitmap(bitmap);
					} catch (Exception e1) {
						e1.printStackTrace();
					}	
				}
				else fileChecker.resetSecondary();
			}
		} catch (Exception e) {
			ErrorLogger logger = new ErrorLogger(getApplicationContext());
			// The anonymous class's enclosing method resolves to this method's own name, giving
			// the log entry its location.
			logger.logError(this.getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
			e.printStackTrace();
		}
	}

	private void readExtras() {
		// Falls back to the field's current value, false, when the extra is absent.
		changesHappened = this.getIntent().getBooleanExtra("changesHappened", changesHappened);
		documentData = (Project) getIntent().getSerializableExtra("passingDocument");
		barcodeGS1128Field = (Ean128Element) getIntent().getSerializableExtra("passingBarcodeGS1128");
		gs1Properties = (ItemTable) getIntent().getSerializableExtra("passingGS1Properties");
		databaseKey = getIntent().getStringExtra("passingDatabaseKey");
		databaseOrigin = getIntent().getStringExtra("passingDatabaseOrigin");
		databaseValue = getIntent().getStringExtra("passingDatabaseValue");
		key = this.getIntent().getStringExtra("passingKey");
		textField = (ItemBase) getIntent().getSerializableExtra("passingText");
		paragraphField = (DetailedItem) getIntent().getSerializableExtra("passingParagraph");
		barcodeStandardField = (Element) getIntent().getSerializableExtra("passingBarcode");
		barcodeITF14Field = (BarcodeField) getIntent().getSerializableExtra("passingBarcodeITF14");
		barcodeCodabarField = (CodabarElement) getIntent().getSerializableExtra("passingBarcodeCodabar");
		barcodeQRField = (BadgeElement) getIntent().getSerializableExtra("passingBarcodeQR");
		barcodeDatamatrixField = (ImageElement) getIntent().getSerializableExtra("passingBarcodeDatamatrix");
		barcodePDF417Field = (StickerElement) getIntent().getSerializableExtra("passingBarcodePDF417");
		gridEnabled = this.getIntent().getBooleanExtra("passGrid", false);
	}

	/**
	 * The payload is recomputed first so the element receives the labels' current values. The
	 * origin strings are distinct literals, so at most one branch runs. With an origin that
	 * matches none, nothing is written and no activity is opened.
	 */
	private void saveAndNavigate() {
		syncFieldsToDatabase();
		databaseKey = databaseHelper.toPayload();
		
		// The five GS1 origins map IA1 to IA5 onto data-source slots 0 to 4; for example
		// "GS1PropertiesIA3" writes slot 2. The updated properties are then set on the GS1-128
		// element before its editor opens.
		if (databaseOrigin.equals("GS1PropertiesIA1")) {
			gs1Properties.setDataSource(0, databaseKey);
			barcodeGS1128Field.setGS1Properties(gs1Properties);
			openEditor(gs1PropertiesIntent);
		}
		if (databaseOrigin.equals("GS1PropertiesIA2")) {
			gs1Properties.setDataSource(1, databaseKey);
			barcodeGS1128Field.setGS1Properties(gs1Properties);
			openEditor(gs1PropertiesIntent);
		}
		if (databaseOrigin.equals("GS1PropertiesIA3")) {
			gs1Properties.setDataSource(2, databaseKey);
			barcodeGS1128Field.setGS1Properties(gs1Properties);
			openEditor(gs1PropertiesIntent);
		}
		if (databaseOrigin.equals("GS1PropertiesIA4")) {
			gs1Properties.setDataSource(3, databaseKey);
			barcodeGS1128Field.setGS1Properties(gs1Properties);
			openEditor(gs1PropertiesIntent);
		}
		if (databaseOrigin.equals("GS1PropertiesIA5")) {
			gs1Properties.setDataSource(4, databaseKey);
			barcodeGS1128Field.setGS1Properties(gs1Properties);
			openEditor(gs1PropertiesIntent);
		}
		// Text and paragraph fields store the payload through setExtra, the QR field through
		// setDataSource, and the other barcode fields through setDataKey.
		if (databaseOrigin.equals("textField")) {
			textField.setExtra(databaseKey);
			openEditor(textFieldIntent);
		}
		if (databaseOrigin.equals("paragraphField")) {
			paragraphField.setExtra(databaseKey);
			openEditor(paragraphFieldIntent);
		}
		if (databaseOrigin.equals("standardBarcodeField")) {
			barcodeStandardField.setDataKey(databaseKey);
			openEditor(standardBarcodeFieldIntent);
		}
		if (databaseOrigin.equals("ITF14BarcodeField")) {
			barcodeITF14Field.setDataKey(databaseKey);
			openEditor(itf14FieldIntent);
		}
		if (databaseOrigin.equals("codabarBarcodeField")) {
			barcodeCodabarField.setDataKey(databaseKey);
			openEditor(codabarFieldIntent);
		}
		if (databaseOrigin.equals("QRField")) {
			barcodeQRField.setDataSource(databaseKey);
			openEditor(qrFieldIntent);
		}
		if (databaseOrigin.equals("datamatrixField")) {
			barcodeDatamatrixField.setDataKey(databaseKey);
			openEditor(datamatrixFieldIntent);
		}
		if (databaseOrigin.equals("PDF417Field")) {
			barcodePDF417Field.setDataKey(databaseKey);
			openEditor(pdf417FieldIntent);
		}
	}

	private void syncFieldsToDatabase() {
		// Label text becomes the helper's source type, primary field and secondary field, in that
		// order.
		databaseHelper.setSourceType(tableTextView.getText().toString());
		databaseHelper.setPrimaryField(columnTextView.getText().toString());
		databaseHelper.setSecondaryField(defaultTextView.getText().toString());
	}

	public void goBack() {
		saveAndNavigate();
	}

	@Override
	public void onBackPressed() {
		// Back does not call the superclass, so leaving this screen by back always goes through
		// saveAndNavigate and its openEditor call.
		goBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: the content view must exist before views are found, and readExtras
		// must fill key, databaseKey and databaseValue before initViews reads them. Listeners must
		// be created before they are bound, and the action bar setup must assign previewImage
		// before loadPreviewImage uses it.
		setContentView(LayoutIds.activityFieldPropertiesVariableDatabase);
		errorLogger = new ErrorLogger(this.getApplicationContext());
		setupActionBar();
		readExtras();

		initViews();
		createClickListeners();
		bindClickListeners();
		loadPreviewImage();
		AdBannerView bannerHelper = new AdBannerView(getApplicationContext());
		bannerHelper.addBanner((LinearLayout) findViewById(IdRes.bannerHolder), null);
		// The launcher is kept in a field because onDestroy must release its ads.
		adManager = new AdLauncher(this, getApplicationContext());
		adManager.startAds();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuRes.optionMainActivity, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		// A failure while releasing ads is logged, and super.onDestroy still runs.
		try {
			adManager.destroyAds();
		} catch (Exception e) {
			errorLogger.logError(this.getClass().getSimpleName(), this.getString(StringIds.onDestroy), e.getMessage());	
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent nextIntent;
		int itemId = item.getItemId();
		// Home, label action, tools, about and config all leave through openEditor, which forwards
		// the current state and finishes this screen.
		if (itemId == IdRes.menuOpenHome) {
			nextIntent = homeIntent;
		} else if (itemId == IdRes.menuDefineActionLabel) {
			nextIntent = labelActionIntent;
		} else if (itemId == IdRes.menuFileTools) {
			nextIntent = toolsMenuIntent;
		} else if (itemId == IdRes.menuAbout) {
			nextIntent = aboutIntent;
		} else {
			if (itemId == IdRes.menuConfig) {
				nextIntent = configMenuIntent;
			} else if (itemId == IdRes.menuClose) {
				// Close finishes without saving, so the selection is not written to any element.
				finish();
				return true;
			} else {
				if (itemId == android.R.id.home) {
					// The action-bar up arrow saves through the same path as the back button.
					goBack();
					return true;
				}
				return super.onOptionsItemSelected(item);
			}
		}
		openEditor(nextIntent);
		return true;
	}
}
