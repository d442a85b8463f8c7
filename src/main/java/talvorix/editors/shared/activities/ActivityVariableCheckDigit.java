/*
 * Edits the field and module of a variable check digit for one element of a project. The document,
 * the element objects and the cd strings arrive as intent extras, and a VoucherCode helper built
 * from the document and cdKey shows the current code, serial and result. Tapping the field or
 * module row writes the values into the element picked by cdOrigin and opens a selector screen;
 * incoming cdField and cdModule extras then override the helper's values. Every exit passes the
 * whole state on through launchWithExtras and finishes, and back returns to the origin's
 * properties screen.
 */
package talvorix.editors.shared.activities;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import app.logging.ErrorLogger;
import app.model.BadgeElement;
import app.model.ImageElement;
import app.model.ItemBase;
import app.model.Project;
import app.model.StickerElement;
import app.pricing.VoucherCode;
import app.update.BitmapCache;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import navigation.IntentFactory;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

public class ActivityVariableCheckDigit extends androidx.appcompat.app.AppCompatActivity{
    
    /**
     * Set only from the incoming extra and forwarded unchanged.
     */
    private boolean changesHappened = false;
    /**
     * Like changesHappened, read from the extra (default false) and forwarded as is.
     */
    private boolean passGrid = false;
    private Intent descriptionsIntent, optionsIntent, homeIntent, toolsIntent, configIntent,selectorLabelIntent, helpIntent;
    private Intent textPropertiesIntent, qrPropertiesIntent, datamatrixPropertiesIntent, pdf417PropertiesIntent;
    private LinearLayout fieldLayout, moduleLayout;
    private TextView keyText, valueText, descriptionText;
    /**
     * cdOrigin selects which element is updated and which properties screen back returns to; cdKey
     * is replaced by the helper's payload each time applyChanges runs.
     */
    private String cdOrigin, cdKey, cdField, cdModule, passingKey;
    private Project document;
    /**
     * Only the element matching cdOrigin is written here; the others are only forwarded in
     * launchWithExtras.
     */
    private ItemBase textData;
    private BadgeElement qrData;
    private ImageElement datamatrixData;
    private StickerElement pdf417Data;
    private VoucherCode checkDigitHelper;
    private ImageView logoImage;
    private AdLauncher adManager;
    private ErrorLogger errorLogger;
    private Button saveButton;
    
    
    /**
	 * Connects the click listeners to the screen widgets.
	 */
    private void bindClickListeners(){
		// field
		fieldLayout.setOnClickListener(fieldClickListener);

		// module
		moduleLayout.setOnClickListener(moduleClickListener);
		
		// screen button
		saveButton.setOnClickListener(saveClickListener);
    }
    
    /**
	 * Passes the current state to the target screen and closes this one.
	 */
    private void launchWithExtras(Intent intent){
		intent.putExtra("changesHappened", changesHappened);
    	// All state goes along as extras, including elements not in use, so the next screen can
    	// pass them back.
    	intent.putExtra("passingDocument", document);
    	intent.putExtra("passingCDOrigin", cdOrigin);
    	intent.putExtra("passingKey", passingKey);
    	intent.putExtra("passingCDKey", cdKey);
    	intent.putExtra("passingCDModule", cdModule);
    	intent.putExtra("passingCDField", cdField);
    	
    	intent.putExtra("passingText", textData);
    	intent.putExtra("passingBarcodeQR", qrData);
    	intent.putExtra("passingBarcodeDatamatrix", datamatrixData);
    	intent.putExtra("passingBarcodePDF417", pdf417Data);
    	
		intent.putExtra("passGrid", passGrid);
		
		startActivity(intent);
		// Every navigation finishes this screen, so the next one must rebuild it from these
		// extras.
		finish();
	}
    
    /**
	 * Creates the customized action bar, styles it and loads the brand logo.
	 */
    @SuppressLint("InflateParams")
	private void setupActionBar(){
        androidx.appcompat.app.ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(false);
        
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutIds.actionBar, null);
        bar.setCustomView(view);
        
        TextView title_text = findViewById(IdRes.actionBarTitle);
        title_text.setText(getString(StringIds.titleVariableCheckDigit));

        logoImage = findViewById(IdRes.actionBarLogo);
        logoImage.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());
        
        // action bar coloring
		bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarBackground)));
		
		Drawable upArrow = getResources().getDrawable(Drawables.upArrow);
		upArrow.setColorFilter(getResources().getColor(ColorRes.actionBarIcon), PorterDuff.Mode.MULTIPLY);
		bar.setHomeAsUpIndicator(upArrow);
	}
    
    /**
	 * Prepares the intents, view references and check digit helper.
	 */
    private void initialize(){
    	// Selector screens opened by the field and module rows.
    	descriptionsIntent = new Intent(this, ActivitySelectorOptionsDescriptions.class);
		optionsIntent = new Intent(this, ActivitySelectorOptions.class);
		
		// Properties screens; returnToEditor picks one by cdOrigin.
		textPropertiesIntent = new Intent(this, ActivityFieldPropertiesText.class);
		qrPropertiesIntent = new Intent(this, ActivityFieldPropertiesBarcodeQR.class);
		datamatrixPropertiesIntent = new Intent(this, ActivityFieldPropertiesBarcodeDatamatrix.class);
		pdf417PropertiesIntent = new Intent(this, ActivityFieldPropertiesBarcodePDF417.class);
		
		homeIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
		toolsIntent = new Intent(this, ActivityToolsMenu.class);
		configIntent = new Intent(this, ActivityConfigMenu.class);
		selectorLabelIntent = new Intent(this, ActivitySelectorLabelAction.class);
		helpIntent = new IntentFactory(getApplicationContext()).getHelpIntent();
		
		// text fields
		keyText = findViewById(IdRes.cdFieldText);
		valueText = findViewById(IdRes.cdModuleText);
		descriptionText = findViewById(IdRes.cdDescriptionText);
		
    	// items
    	fieldLayout = findViewById(IdRes.cdFieldLayout);
		moduleLayout = findViewById(IdRes.cdModuleLayout);
		
		// screen button
		saveButton = findViewById(IdRes.cdApplyButton);
		
		// helper class
		checkDigitHelper = new VoucherCode(document, cdKey, getApplicationContext());
		
		// Helper values are shown first; non-null extras below override both the text and the
		// helper.
		keyText.setText(checkDigitHelper.getCode());
		valueText.setText(checkDigitHelper.getSerial());
		
		// A cdField passed in replaces the helper's code, so a selection made on the selector
		// screen shows up here.
		if(cdField != null){
			// check field options
			keyText.setText(cdField);
			checkDigitHelper.setCode(cdField);
		}
		if(cdModule != null){
			// check module options
			valueText.setText(cdModule);
			checkDigitHelper.setSerial(cdModule);
		}
		
		// set CDField description
		descriptionText.setText(checkDigitHelper.getResult());
    }
    
    /**
	 * Creates click handlers for visual elements and utility actions.
	 */
    private void createClickListeners(){
    	// field
    	fieldClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The key marks which value the selector screen is choosing; applyChanges runs
				// first so cdKey and the element carry the current selection.
				passingKey = "variableCDField";
				applyChanges();
				launchWithExtras(descriptionsIntent);
			}
		};
		
		// module
		moduleClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passingKey = "variableCDModule";
				applyChanges();
				launchWithExtras(optionsIntent);
			}
		};
		
		// Save applies values but does not leave the screen.
		saveClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyValues();
			}
		};
    }
    
    /**
     * Declared after use, which Java allows for fields; they are assigned in createClickListeners,
     * which must run before bindClickListeners or null listeners would be bound.
     */
    private View.OnClickListener fieldClickListener, moduleClickListener, saveClickListener;
    
    /**
	 * Shows the stored secondary logo, if there is one.
	 */
	private void loadLogoImage(){
    	try{
			BitmapCache load = new BitmapCache(this.getApplicationContext());
			if(load.checkStatus()){
				if(load.hasSecondaryFile()){
	    			try{
	    				Bitmap bm = null;
	    				bm = load.loadSecondaryBitmap();
	    				if(bm != null){
	    					logoImage.setImageBitmap(bm);
	    				}
	    			}catch(Exception e){
	    				e.printStackTrace();
	    			}
	    		}else{
	    			load.resetSecondary();
	    		}
	    	}
    	}catch(Exception e){
    		new ErrorLogger(getApplicationContext()).logError(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
			e.printStackTrace();
    	}
    }
	
    /**
	 * Reads the values passed by the calling screen.
	 */
    private void readIntentExtras(){
    	// Falls back to the current value, false, when the extra is absent; absent strings and
    	// objects below become null.
    	changesHappened = getIntent().getBooleanExtra("changesHappened", changesHappened);
    	document = (Project) getIntent().getSerializableExtra("passingDocument");
    	cdKey = getIntent().getStringExtra("passingCDKey");
    	cdField = getIntent().getStringExtra("passingCDField");
    	cdOrigin = getIntent().getStringExtra("passingCDOrigin");
    	cdModule = getIntent().getStringExtra("passingCDModule");
    	
    	textData = (ItemBase) getIntent().getSerializableExtra("passingText");
    	passingKey = getIntent().getStringExtra("passingKey");
    	qrData = (BadgeElement) getIntent().getSerializableExtra("passingBarcodeQR");
    	datamatrixData = (ImageElement) getIntent().getSerializableExtra("passingBarcodeDatamatrix");
    	pdf417Data = (StickerElement) getIntent().getSerializableExtra("passingBarcodePDF417");
    	
    	passGrid = getIntent().getBooleanExtra("passGrid", false);
    }
    
    /**
	 * Stores the check digit key in the source field.
	 */
    private void applyValues(){
    	// applyChanges already writes the payload and description; the blocks below write the
    	// payload key again for the same origin.
    	applyChanges();
    	
    	// cdOrigin must be non-null, since equals is called on it; a value matching none of the
    	// four leaves every element unchanged.
    	if(cdOrigin.equals("textField")){
    		// set values
        	textData.setExtra(checkDigitHelper.toPayload());
    	}
    	if(cdOrigin.equals("QRField")){
    		// set values
        	qrData.setVariableKey(checkDigitHelper.toPayload());
    	}
    	if(cdOrigin.equals("datamatrixField")){
    		// set values
        	datamatrixData.setVariableKey(checkDigitHelper.toPayload());
    	}
    	if(cdOrigin.equals("PDF417Field")){
    		// set values
        	pdf417Data.setVariableKey(checkDigitHelper.toPayload());
    	}
    }
    
    /**
	 * Saves the newest user selections for the check digit module.
	 */
    private void applyChanges(){
    	// The serial comes from the module text and the code from the field text, so the helper
    	// matches what is on screen.
    	checkDigitHelper.setSerial(valueText.getText().toString());
    	checkDigitHelper.setCode(keyText.getText().toString());
    	// cdKey is refreshed so that launchWithExtras forwards the current payload.
    	cdKey = checkDigitHelper.toPayload();
    	
		if(cdOrigin.equals("textField")){
			// set values
	    	textData.setExtra(checkDigitHelper.toPayload());
	    	// Text elements store the description through setLabel; the barcode elements use
	    	// setVariableDescription.
	    	textData.setLabel(checkDigitHelper.getResult());
		}
		if(cdOrigin.equals("QRField")){
			// set values
			qrData.setVariableKey(checkDigitHelper.toPayload());
			qrData.setVariableDescription(checkDigitHelper.getResult());
		}
		if(cdOrigin.equals("datamatrixField")){
			// set values
			datamatrixData.setVariableKey(checkDigitHelper.toPayload());
			datamatrixData.setVariableDescription(checkDigitHelper.getResult());
		}
		if(cdOrigin.equals("PDF417Field")){
			// set values
			pdf417Data.setVariableKey(checkDigitHelper.toPayload());
			pdf417Data.setVariableDescription(checkDigitHelper.getResult());
		}
    }

    /**
	 * Returns to the properties screen of the source field.
	 */
    public void returnToEditor(){
    	// Values are applied before leaving; if cdOrigin matches none of the four, nothing is
    	// launched and the screen stays open.
    	applyValues();
    	if(cdOrigin.equals("textField"))launchWithExtras(textPropertiesIntent);
    	if(cdOrigin.equals("QRField"))launchWithExtras(qrPropertiesIntent);
    	if(cdOrigin.equals("datamatrixField"))launchWithExtras(datamatrixPropertiesIntent);
    	if(cdOrigin.equals("PDF417Field"))launchWithExtras(pdf417PropertiesIntent);
    }
    
    @Override
    public void onBackPressed() {
    	// Back returns to the origin's properties screen instead of popping the back stack.
    	returnToEditor();
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activityVariableCheckDigit);
		
		errorLogger = new ErrorLogger(getApplicationContext());
		
		// init
		readIntentExtras();
		// readIntentExtras comes first because initialize builds the helper from the document and
		// cdKey it sets.
		setupActionBar();
		initialize();
		// Listeners are created before binding so the widgets get non-null handlers.
		createClickListeners();
		bindClickListeners();
		loadLogoImage();
		
		// ad banner
        new AdBannerView(getApplicationContext()).addBanner(findViewById(IdRes.adBannerLayout), null);
        
        adManager = new AdLauncher(this, getApplicationContext());
		adManager.startAds();
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(MenuRes.mainMenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override 
    protected void onDestroy() {
    	try{
    		adManager.destroyAds();
    	}catch(Exception e){
			// Errors from destroying ads are logged, and super.onDestroy still runs.
			this.errorLogger.logError(this.getClass().getSimpleName(), getString(StringIds.methodOnDestroy), e.getMessage());
		}
    	super.onDestroy();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		AlertDialog.Builder alertDialog;
		
		// Each menu destination asks for confirmation first; Yes forwards the state as last
		// applied through launchWithExtras, No just cancels the dialog.
		if (id == IdRes.menuHome) {
			alertDialog = new AlertDialog.Builder(ActivityVariableCheckDigit.this);
			// The title and buttons are given as string resource ids.
			alertDialog.setTitle(StringIds.dialogConfirmTitle);
			alertDialog.setPositiveButton(StringIds.dialogYes, new DialogInterface.OnClickListener() {   
                public void onClick(DialogInterface dialog,int which) {
                	launchWithExtras(homeIntent);
                }   
            });
			alertDialog.setNegativeButton(StringIds.dialogNo, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
			alertDialog.show();

			return true;
		}
		if (id == IdRes.menuSelectorLabel) {
			alertDialog = new AlertDialog.Builder(ActivityVariableCheckDigit.this);
			alertDialog.setTitle(StringIds.dialogConfirmTitle);
			alertDialog.setPositiveButton(StringIds.dialogYes, new DialogInterface.OnClickListener() {   
                public void onClick(DialogInterface dialog,int which) {
                	launchWithExtras(selectorLabelIntent);
                }   
            });
			alertDialog.setNegativeButton(StringIds.dialogNo, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
			alertDialog.show();
			
			return true;
		}
		if(id == IdRes.menuTools){
			alertDialog = new AlertDialog.Builder(ActivityVariableCheckDigit.this);
			alertDialog.setTitle(StringIds.dialogConfirmTitle);
			alertDialog.setPositiveButton(StringIds.dialogYes, new DialogInterface.OnClickListener() {   
                public void onClick(DialogInterface dialog,int which) {
                	launchWithExtras(toolsIntent);
                }   
            });
			alertDialog.setNegativeButton(StringIds.dialogNo, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
			alertDialog.show();
			
			return true;
		}
		if (id == IdRes.menuHelp) {
			alertDialog = new AlertDialog.Builder(ActivityVariableCheckDigit.this);
			alertDialog.setTitle(StringIds.dialogConfirmTitle);
			alertDialog.setPositiveButton(StringIds.dialogYes, new DialogInterface.OnClickListener() {   
                public void onClick(DialogInterface dialog,int which) {
                	launchWithExtras(helpIntent);
                }   
            });
			alertDialog.setNegativeButton(StringIds.dialogNo, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
			alertDialog.show();
			
			return true;
		}
        if (id == IdRes.menuConfig) {
        	alertDialog = new AlertDialog.Builder(ActivityVariableCheckDigit.this);
			alertDialog.setTitle(StringIds.dialogConfirmTitle);
			alertDialog.setPositiveButton(StringIds.dialogYes, new DialogInterface.OnClickListener() {   
                public void onClick(DialogInterface dialog,int which) {
                	launchWithExtras(configIntent);
                }   
            });
			alertDialog.setNegativeButton(StringIds.dialogNo, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
			alertDialog.show();
			
			return true;
		}
		if (id == IdRes.menuExit) {
			alertDialog = new AlertDialog.Builder(ActivityVariableCheckDigit.this);
			alertDialog.setTitle(StringIds.dialogConfirmTitle);
			alertDialog.setPositiveButton(StringIds.dialogYes, new DialogInterface.OnClickListener() {   
                public void onClick(DialogInterface dialog,int which) {
                	// Exit finishes the screen on Yes without passing any state.
                	finish();
                }   
            });
			alertDialog.setNegativeButton(StringIds.dialogNo, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
			alertDialog.show();
			
			return true;
		}
		if (id == android.R.id.home) {
			// The home arrow skips the dialog and behaves like back, applying values and returning
			// to the properties screen.
			returnToEditor();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
