/*
 * Edits one line element of a project form: its name, dash and gap lengths, orientation,
 * thickness, size, visibility and color. The form arrives through intent extras, optionally with
 * an existing line. The line's values are shown in text views, and dialogs and the options screen
 * change those views. readLineValues copies the views back into the line, and setLineValues either
 * replaces the matching frame in the form or appends the line when it is still marked FLOATING.
 * Every departure through launchWithState packs the form, the line and the carried extras under
 * the same keys that loadExtras reads on arrival.
 */
package talvorix.editors.shared.activities;

import app.ads.AdBannerView;
import app.ads.AdLauncher;

import navigation.IntentFactory;

import app.logging.ErrorLogger;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import app.model.DuplicateNameChecker;
import app.model.Project;
import app.model.SavedItem;

import app.label2.FieldPropertiesActivity;

import app.update.BitmapCache;

import app.colors.ColorParser;
import app.colors.ColorResolver;
import app.colors.DecimalFormatter;

import app.pricing.DateStampBuilder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dialogs.TextInputDialog2;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

import yuku.ambilwarna.AmbilWarnaDialog;

import java.util.ArrayList;

/**
 * Holds the working line and the form for one editing session. The view fields are filled in
 * setupLayout and the listener fields in createListeners, so both must run before
 * setupClickListeners wires them together.
 */
public class ActivityFieldPropertiesLine extends AppCompatActivity
{
	/**
	 * Each property has a label view and a value view, and both open the same dialog. The value
	 * views are the only store of edits until readLineValues copies them into line.
	 */
	private TextView nameLabel, lineOnDashLabel, lineOffDashLabel, orientationLabel, thickLabel, sizeLabel, visibilityLabel, nameText, lineOnDash, lineOffDash, orientationText, thickText, sizeText, visibilityText;
	/**
	 * Destinations are built once in setupLayout. launchWithState treats documentIntent
	 * differently from the rest, and the delete action reuses it.
	 */
	private Intent documentIntent, optionsIntent, appMenuIntent, toolsIntent, configMenuIntent, labelFreeIntent, settingsMenuIntent;
	private View.OnClickListener nameListener, dashListener, gapListener, orientationListener, thicknessListener, sizeListener, applyListener, visibilityListener, optionsListener, colorListener;
	/**
	 * passingKey names the property the options screen should edit and is set just before that
	 * screen is launched. For a new line, the three generated strings hold one identical value.
	 */
	private String passingKey, generatedName, generatedCode, generatedLabel, passingOrigin;	
	private Project form;
	/**
	 * passingLine is the line received from the intent, or null for a new one. line is the object
	 * being edited, and is the same instance as passingLine when one was received.
	 */
	private SavedItem line, passingLine;
	private DateStampBuilder timeStamp;
	private ArrayList<String> purchasesSubs, purchasesInapp;
	private ErrorLogger errorLogger;
	private LinearLayout colorLayout;
	private AdLauncher adsLauncher;
	private TextView colorText;
	/**
	 * Read from the changesHappened extra and written back to it unchanged by launchWithState;
	 * only the delete action sends true instead.
	 */
	private boolean valuesChanged = false;
	/**
	 * Received as passGrid and handed on unchanged by launchWithState.
	 */
	private boolean gridMode = false;
	private ImageView picture;
	private Button applyBtn, optionsBtn;

	/**
	 * Label and value views share one listener per property. This must run after createListeners,
	 * since the listener fields are still null before it.
	 */
	private void setupClickListeners() 
	{
		applyBtn.setOnClickListener(applyListener);
		nameLabel.setOnClickListener(nameListener);
		nameText.setOnClickListener(nameListener);
		sizeLabel.setOnClickListener(sizeListener);
		sizeText.setOnClickListener(sizeListener);
		orientationLabel.setOnClickListener(orientationListener);
		orientationText.setOnClickListener(orientationListener);
		lineOnDashLabel.setOnClickListener(dashListener);
		lineOnDash.setOnClickListener(dashListener);
		lineOffDashLabel.setOnClickListener(gapListener);
		lineOffDash.setOnClickListener(gapListener);
		thickLabel.setOnClickListener(thicknessListener);
		thickText.setOnClickListener(thicknessListener);
		visibilityLabel.setOnClickListener(visibilityListener);
		visibilityText.setOnClickListener(visibilityListener);
		colorLayout.setOnClickListener(colorListener);
		optionsBtn.setOnClickListener(optionsListener);
	}

	/**
	 * Packs the whole session into the given intent and leaves this screen for it.
	 */
	private void launchWithState(Intent i) 
	{
		// Editor values are copied into the line before it is packed, so the next screen sees
		// unapplied edits. The stored name is kept, so setLineValues can still find the frame.
		// Only applyAndFinish also writes them into the form via setLineValues.
		String storedName = line.getName();
		readLineValues();
		line.setName(storedName);
		// Apart from passingKey, each key here is one that loadExtras reads, so a value added on
		// only one side is lost when this screen is reopened with these extras.
		i.putExtra("passingOrigin", passingOrigin);
		i.putExtra("changesHappened", valuesChanged);
		i.putExtra("passingLine", line);		
		i.putExtra("passingDocument", form);
		i.putExtra("passingKey", passingKey);
		i.putExtra("passPurchasesInapp", purchasesInapp);
		i.putExtra("passPurchasesSubs", purchasesSubs);		
		i.putExtra("passGrid", gridMode);		
		
		// Only the document screen is opened through the ad launcher. Other destinations are
		// started directly and this activity is finished, so it does not stay beneath them on the
		// back stack.
		if(i.equals(documentIntent)) adsLauncher.launchIntent(i);
		else 
		{
			startActivity(i);
			finish();
		}
	}

	/**
	 * The header layout is inflated without a parent, which the lint suppression covers, and then
	 * becomes the action bar's custom view.
	 */
	@SuppressLint("InflateParams")
	private void setupActionbar() {
	    
    	ActionBar actionBar = getSupportActionBar();    	
    	actionBar.setDisplayHomeAsUpEnabled(true);
    	actionBar.setDisplayShowCustomEnabled(true);
	    actionBar.setDisplayShowTitleEnabled(false);

	    actionBar.setCustomView(((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.actionbar_header, null));   

    	((TextView) findViewById(IdRes.titleActionbar)).setText(getString(StringIds.app_line));

    	// The header's logo image is kept in picture, so loadPicture can later replace it with a
    	// cached bitmap.
    	picture = (ImageView) findViewById(IdRes.currentImage);
		picture.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());
    	
    	actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.ab_transparent)));

    	Drawable upArrow = getResources().getDrawable(Drawables.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(ColorRes.white), PorterDuff.Mode.MULTIPLY);
    	actionBar.setHomeAsUpIndicator(upArrow);
	}

	/**
	 * Builds the destinations and finds all views, then sets up line. An existing line switches
	 * the button to the apply-changes text, while a new line is created from the layout's default
	 * view texts.
	 */
	private void setupLayout() {
		
		documentIntent = new Intent(ActivityFieldPropertiesLine.this, ActivityDocumentDesign.class);
		optionsIntent = new Intent(ActivityFieldPropertiesLine.this, ActivitySelectorOptions.class);
		appMenuIntent = new IntentFactory(getApplicationContext()).getHomeIntent();		
		toolsIntent = new Intent(ActivityFieldPropertiesLine.this, ActivityToolsMenu.class);
		configMenuIntent = new Intent(ActivityFieldPropertiesLine.this, ActivityConfigMenu.class);
		labelFreeIntent = new Intent(ActivityFieldPropertiesLine.this, ActivitySelectorLabelAction.class);		
		settingsMenuIntent = new IntentFactory(getApplicationContext()).getSettingsIntent();		

		nameLabel = (TextView) findViewById(IdRes.nameLabel);
		lineOnDashLabel = (TextView) findViewById(IdRes.lineOnDashLabel);
		lineOffDashLabel = (TextView) findViewById(IdRes.lineOffDashLabel);
		orientationLabel = (TextView) findViewById(IdRes.orientationLabel);
		thickLabel = (TextView) findViewById(IdRes.thickLabel);
		sizeLabel = (TextView) findViewById(IdRes.sizeLabel);
		visibilityLabel = (TextView) findViewById(IdRes.visibilityLabel);

		// EDITOR LAYOUT
		nameText = (TextView) findViewById(IdRes.nameText);
		lineOnDash = (TextView) findViewById(IdRes.lineOnDash);
		lineOffDash = (TextView) findViewById(IdRes.lineOffDash);
		orientationText = (TextView) findViewById(IdRes.orientationText);
		thickText = (TextView) findViewById(IdRes.thickText);
		sizeText = (TextView) findViewById(IdRes.sizeText);
		visibilityText = (TextView) findViewById(IdRes.visibilityText);

		applyBtn = (Button) findViewById(IdRes.applyBtn);
		optionsBtn = (Button) findViewById(IdRes.optionsBtn);

		// EDIT
		if(passingLine != null)
		{				
			line = passingLine;			
			applyBtn.setText(getString(StringIds.applyChanges));
		}
		else
		{
			// A new line gets one generated string, the app_line text followed by a compact time
			// stamp, and uses it as its name, code and path.
			timeStamp = new DateStampBuilder(getApplicationContext());
		    generatedLabel = getString(StringIds.app_line)+timeStamp.formatCompactStamp();
		    generatedName = generatedLabel;
		    generatedCode = generatedName;
			// NEW
			line = new SavedItem(generatedName, generatedCode, nameText.getText().toString(), 
					lineOnDash.getText().toString(), lineOffDash.getText().toString(), 
					orientationText.getText().toString(), sizeText.getText().toString(), 
					thickText.getText().toString(), "FLOATING", visibilityText.getText().toString(), 
					getString(StringIds.default_color));
			line.setPath(generatedName);
			// FLOATING marks a line that is not yet in the form. setLineValues adds such a line
			// once and then marks it SAVED, so a later apply of the same object updates it
			// instead.
			line.setDate("FLOATING");
			applyBtn.setText(getString(StringIds.apply));
		}			

		// The views are refilled from line in both branches. Path goes to name, label to dash,
		// kind to gap, size to orientation, note to thickness, extra to size and tag to
		// visibility. readLineValues uses the same mapping in reverse. Only the four numeric
		// fields pass through DecimalFormatter.
		DecimalFormatter formatter = new DecimalFormatter();
		nameText.setText(line.getPath());
		lineOnDash.setText(formatter.format(line.getLabel()));
		lineOffDash.setText(formatter.format(line.getKind()));
		orientationText.setText(line.getSize());
		thickText.setText(formatter.format(line.getNote()));
		sizeText.setText(formatter.format(line.getExtra()));
		visibilityText.setText(line.getTag());
		colorText = (TextView) findViewById(IdRes.colorText);
		colorLayout = (LinearLayout) findViewById(IdRes.colorLayout);

		// The stored color is normalised with fixHexFormat before display, and the text is drawn
		// in the color it names.
		ColorResolver cp = new ColorResolver(getApplicationContext(), false);
		colorText.setText(cp.fixHexFormat(line.getAuthor()));
		
		int currentColor = cp.getColorFromHex(colorText.getText().toString());
		colorText.setTextColor(currentColor);
	}
	
	/**
	 * Shows a cached secondary bitmap in place of the header logo when the cache reports a usable
	 * state. If no secondary file exists, the secondary entry is reset and the logo stays.
	 */
	private void loadPicture() {
		try
		{
		    BitmapCache bitmapCache = new BitmapCache(getApplicationContext());
	        if(bitmapCache.checkStatus())
	        {	            
	            if(bitmapCache.hasSecondaryFile())
	            {
	                // A failed bitmap load is only printed. The logo stays in place, and the outer
	                // error log is skipped.
	                try {
	                	Bitmap bitmap = bitmapCache.loadSecondaryBitmap();
	                    if(bitmap != null) picture.setImageBitmap(bitmap);
	                }
	                catch(Exception e1) {
	                    e1.printStackTrace();
	                }
	            }
	            else bitmapCache.resetSecondary();
	        }
		}
		catch(Exception e) {
			ErrorLogger logger = new ErrorLogger(getApplicationContext());
			// The anonymous class's enclosing method supplies this method's own name to the log
			// entry.
			logger.logError(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private void loadExtras() {
		passingOrigin = getIntent().getStringExtra("passingOrigin");
		valuesChanged = getIntent().getBooleanExtra("changesHappened", valuesChanged);
		form = (Project) getIntent().getSerializableExtra("passingDocument");
		passingLine = (SavedItem) getIntent().getSerializableExtra("passingLine");
		gridMode = getIntent().getBooleanExtra("passGrid", false);
		purchasesInapp = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesInapp");
	    purchasesSubs = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesSubs");
	}

	/**
	 * Writes the edited values into form; a line with a null date is treated as SAVED.
	 */
	private void setLineValues() 
	{
		if( line.getDate() == null ) line.setDate("SAVED"); 
		// A saved line replaces every frame whose name equals line's name. The values are copied
		// only inside the loop, so with no match neither line nor form is changed here.
		if(!line.getDate().equals("FLOATING"))		
		{	
			// RETRIEVE & UPDATE
			for(int i=0;i < form.getFrameCount();i++) 
			{			
				if(form.getFrame(i).getName().equals(line.getName())) 
				{
					readLineValues();
					form.updateFrame(i, line);
				}		 	
			}
		}
		else 
		{
			// UPDATE & ADD
			readLineValues();
			line.setDate("SAVED");
			form.addFrame(line);
		}		
	}

	// Copies the editor values into the line
	private void readLineValues() 
	{
		// The name view supplies name, title and path alike, so a rename changes all three. Every
		// value is stored as the raw view text, not the formatted number.
		line.setName(nameText.getText().toString());
		line.setTitle(nameText.getText().toString());
		line.setPath(nameText.getText().toString());
		line.setExtra(sizeText.getText().toString());
		line.setSize(orientationText.getText().toString());
		line.setNote(thickText.getText().toString());
		line.setLabel(lineOnDash.getText().toString());
		line.setKind(lineOffDash.getText().toString());
		line.setTag(visibilityText.getText().toString());
		line.setAuthor(colorText.getText().toString());
	}

	public void createListeners()
	{
		// Keeps line's color and the text's draw color in step with any change to colorText,
		// including changes made by the color dialogs. Empty text is skipped, so clearing the
		// field leaves the stored color alone.
		colorText.addTextChangedListener(new TextWatcher(){
			
			@Override
		    public void afterTextChanged(Editable arg0) {}
		    @Override
		    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,  int arg3) {}
		    @Override
		    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		    	if(arg0.length() != 0)
		    	{		    		
		    		line.setAuthor(colorText.getText().toString());
		    		ColorParser cp = new ColorParser(ActivityFieldPropertiesLine.this, false);
		    		colorText.setTextColor(cp.parseColor(colorText.getText().toString()));
		        }
		    }
		});
			
		// Opens a color picker that starts from 0. On OK the picked int is turned into hex for the
		// text and for line, and the text is drawn in that exact int.
		colorListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				final int noColor = 0;
				
				AmbilWarnaDialog cp = new AmbilWarnaDialog(ActivityFieldPropertiesLine.this, noColor, new AmbilWarnaDialog.OnAmbilWarnaListener() 
				{	
	                   public void onOk(AmbilWarnaDialog dialog, int color) 
	                   {
		               		ColorResolver cp = new ColorResolver(ActivityFieldPropertiesLine.this, false);
	                		String hexColor = cp.getHEXFromInt(color);
	                		colorText.setText(hexColor);
	                		line.setAuthor(hexColor);
	                		colorText.setTextColor(color);
	                   }
	                   
	                   public void onCancel(AmbilWarnaDialog dialog) {}
				}
				);
				
              	cp.show();
			}
		};
		
		// Lets the color be typed as text, with colorText given as the dialog's view. The input
		// type is switched to plain text after the dialog is built. Any text that reaches
		// colorText is stored by the watcher above.
		optionsListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				TextInputDialog2 dialog = new TextInputDialog2(ActivityFieldPropertiesLine.this, getApplicationContext(), colorText, null, 6,
						getString(StringIds.colorHintIntro) + getString(StringIds.colorHintSeparator)
						+ getString(StringIds.colorHintExample) + getString(StringIds.colorHintSeparator)
						+ getString(StringIds.colorHintOutro),
						getString(StringIds.colorDialogTitle), getString(StringIds.colorDialogAccept), getString(StringIds.colorDialogDismiss));
				dialog.editText.setInputType(InputType.TYPE_CLASS_TEXT);
				dialog.show();
			}
		};
		
		applyListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				applyAndFinish();
			}
		};
		
		// Orientation and visibility are chosen on the options screen. passingKey tells that
		// screen which property to edit, and the unapplied edits travel with the line.
		orientationListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				passingKey = "lineOrientation";
				launchWithState(optionsIntent);
			}
		};
				
		visibilityListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				passingKey = "lineVisibility";
				launchWithState(optionsIntent);
			}
		};
		
		// Size, thickness, dash and gap share one pattern. Each uses a numeric keyboard that
		// allows decimals and a sign and shows a toast on empty input; otherwise the text is
		// written to the value view as typed. None of them touch line directly.
		sizeListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder alert = new AlertDialog.Builder(ActivityFieldPropertiesLine.this);				
				final EditText input = new EditText(ActivityFieldPropertiesLine.this);
				alert.setTitle(StringIds.propertySize);
				input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				alert.setView(input);
				alert.setPositiveButton(StringIds.dialogOk, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int whichButton) 
					{						
						// Only the empty string is rejected; an entry such as 2.5 or -1 is copied
						// unchanged.
						if(input.getText().toString().equals(""))
						{
							Toast.makeText(getApplicationContext(), getString(StringIds.sizeValueEmpty), Toast.LENGTH_LONG).show();
						}
						else
						{
							sizeText.setText(input.getText().toString());
						}						
					}
				});
				alert.setNegativeButton(StringIds.dialogCancel, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});				
				alert.show();
			}
		};
		
		thicknessListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				AlertDialog.Builder alert = new AlertDialog.Builder(ActivityFieldPropertiesLine.this);
				final EditText input = new EditText(ActivityFieldPropertiesLine.this);
				alert.setTitle(StringIds.propertyThickness);				
				input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				alert.setView(input);
				alert.setPositiveButton(StringIds.dialogOk, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int whichButton) {

						if(input.getText().toString().equals(""))
						{
							Toast.makeText(getApplicationContext(), getString(StringIds.thicknessValueEmpty), Toast.LENGTH_LONG).show();
						}
						else
						{
							thickText.setText(input.getText().toString());
						}
					}
				});
				alert.setNegativeButton(StringIds.dialogCancel, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				alert.show();
			}
		};	
		
		// The proposed name is checked against form first, and it reaches nameText only when
		// showDuplicateWarning returns false.
		nameListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				AlertDialog.Builder alert = new AlertDialog.Builder(ActivityFieldPropertiesLine.this);
				final EditText input = new EditText(ActivityFieldPropertiesLine.this);

				alert.setTitle(StringIds.propertyName);
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				alert.setView(input);

				alert.setPositiveButton(StringIds.dialogOk, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) 
					{
						DuplicateNameChecker nameChecker = new DuplicateNameChecker(form, input.getText().toString(), getApplicationContext());
						
						if(!nameChecker.showDuplicateWarning())
						{
							nameText.setText(input.getText().toString());
						}
					}
				});

				alert.setNegativeButton(StringIds.dialogCancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						dialog.cancel();
					}
				});

				alert.show();
			}
		};		

		// The dash length goes to lineOnDash and from there into line's label.
		dashListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				AlertDialog.Builder alert = new AlertDialog.Builder(ActivityFieldPropertiesLine.this);				
				final EditText input = new EditText(ActivityFieldPropertiesLine.this);
				alert.setTitle(StringIds.propertyDash);
				input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				alert.setView(input);
				alert.setPositiveButton(StringIds.dialogOk, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int whichButton) 
					{						
						if(input.getText().toString().equals(""))
						{
							Toast.makeText(getApplicationContext(), getString(StringIds.dashValueEmpty), Toast.LENGTH_LONG).show();
						}
						else
						{
							lineOnDash.setText(input.getText().toString());
						}						
					}
				});
				alert.setNegativeButton(StringIds.dialogCancel, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});				
				alert.show();
			}
		};
		
		// The gap length goes to lineOffDash and from there into line's kind.
		gapListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				AlertDialog.Builder alert = new AlertDialog.Builder(ActivityFieldPropertiesLine.this);

				final EditText input = new EditText(ActivityFieldPropertiesLine.this);
				alert.setTitle(StringIds.propertyGap);				
				input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				alert.setView(input);
				alert.setPositiveButton(StringIds.dialogOk, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						if(input.getText().toString().equals(""))
						{
							Toast.makeText(getApplicationContext(), getString(StringIds.gapValueEmpty), Toast.LENGTH_LONG).show();
						}
						else
						{
							lineOffDash.setText(input.getText().toString());
						}
					}
				});

				alert.setNegativeButton(StringIds.dialogCancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});

				alert.show();
			}
		};		
	}

	/**
	 * Commits the session. setLineValues writes the views into form first, then launchWithState
	 * carries the updated form to the document screen. The back key and the up arrow both end
	 * here, so leaving by them also applies the edits.
	 */
	public void applyAndFinish() 
	{
		if(passingOrigin != null)
		{
			if(passingOrigin.equals("formAddField"))
			{
				
			}
		}
		
		setLineValues();
		launchWithState(documentIntent);
	}	
	
	/**
	 * Back does not discard edits; it applies them like the apply button.
	 */
	@Override
	public void onBackPressed() 
	{
		applyAndFinish();
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The order of the calls below matters. loadExtras must run before setupLayout, which
		// branches on passingLine, and setupLayout before createListeners, whose watcher attaches
		// to colorText. createListeners must precede setupClickListeners, and setupActionbar,
		// which sets picture, must precede loadPicture.
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutIds.scrollable_layout_line);
		errorLogger = new ErrorLogger(getApplicationContext());		
		AdBannerView adsLayout = new AdBannerView(getApplicationContext());	
	    adsLayout.addBanner((LinearLayout) findViewById(IdRes.linearlayoutLogo), null);
		adsLauncher = new AdLauncher(this, getApplicationContext());
	    adsLauncher.showAds();
	    setupActionbar();		
		loadExtras();
		setupLayout();
		createListeners();
		setupClickListeners();
		loadPicture();
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater mi = getMenuInflater();
		// The delete entry is added in code with id 12345 ahead of the inflated document menu, and
		// onOptionsItemSelected matches that same id.
		menu.add(0, 12345, 0, getString(StringIds.app_delete));
		mi.inflate(MenuRes.document_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}	
	
	@Override
	protected void onDestroy() 
	{
		// A failure while releasing ads is logged and does not stop super.onDestroy from running.
		try 
		{
			adsLauncher.destroyAds();
		} 
		catch (Exception e) { errorLogger.logError(getClass().getSimpleName(), getString(StringIds.logAds), e.getMessage()); }
		super.onDestroy();
	}	
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {    	
    	// Every menu entry asks for confirmation first. Entries that leave through launchWithState
    	// carry unapplied edits inside the line, but they do not write those edits into form.
    	int itemId = item.getItemId();
    	
    	if(itemId == 12345) 
    	{
    		AlertDialog.Builder alert = new AlertDialog.Builder(ActivityFieldPropertiesLine.this);
            alert.setTitle(StringIds.projectDeleteSubtitle);
            alert.setPositiveButton(StringIds.dialogYes, new DialogInterface.OnClickListener() 
            {
    			public void onClick(DialogInterface dialog, int which) 
    			{        				
    				// The form passes through a FieldPropertiesActivity set up with the DELETE
    				// action and line's path, and is read back after resetEditState.
    				FieldPropertiesActivity fieldActivity = new FieldPropertiesActivity(getApplicationContext(), null, null, null, null, "0", "0", null, null);
    				fieldActivity.setDocument(form);
    				fieldActivity.setActionName("DELETE");
    				fieldActivity.setSelectedItemId(line.getPath());
    				fieldActivity.setUnusedValue("LINE");
    				fieldActivity.resetEditState();
    		    	form = fieldActivity.getDocument();    		    	
    		    	
    		    	// This path bypasses launchWithState, so only the form and changesHappened are
    		    	// added, and the line's pending edits are not packed.
    		    	documentIntent.putExtra("passingDocument", form);
    		    	documentIntent.putExtra("changesHappened", true);
    		    	
    		    	startActivity(documentIntent);
    		    	finish();
    			}
    		});
            
            alert.setNegativeButton(StringIds.dialogNo, new DialogInterface.OnClickListener() 
            {
      			public void onClick(DialogInterface dialog, int whichButton) 
      			{
      				// Canceled.
      				dialog.cancel();
      			}
      		});
      
            alert.show();
    	}    	
    	else if(itemId == IdRes.projectMenu)
    	{    		
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(StringIds.dialogGoText);
            alert.setPositiveButton(StringIds.dialogYes, new DialogInterface.OnClickListener() {
    			
    			public void onClick(DialogInterface dialog, int which) 
    			{
    				launchWithState(appMenuIntent);
    			}
    		});
            
            alert.setNegativeButton(StringIds.dialogNo, new DialogInterface.OnClickListener() 
            {
      			public void onClick(DialogInterface dialog, int whichButton) 
      			{
      				dialog.cancel();
      			}
      		});
      
            alert.show();
    	}
    	else if (itemId == IdRes.labelsMenu)
    	{
    		AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(StringIds.dialogGoText);
            alert.setPositiveButton(StringIds.dialogYes, new DialogInterface.OnClickListener() {
    			
    			public void onClick(DialogInterface dialog, int which) 
    			{
    				launchWithState(labelFreeIntent);
    			}
    		});
            
            alert.setNegativeButton(StringIds.dialogNo, new DialogInterface.OnClickListener() 
            {    			
      			public void onClick(DialogInterface dialog, int whichButton) 
      			{
      				dialog.cancel();
      			}
      		});
      
            alert.show();
    	}
    	else if (itemId == IdRes.toolsMenu)
    	{    		
    		AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(StringIds.dialogGoText);
            alert.setPositiveButton(StringIds.dialogYes, new DialogInterface.OnClickListener() {
    			
    			public void onClick(DialogInterface dialog, int which) 
    			{
    				launchWithState(toolsIntent);
    			}
    		});
            
            alert.setNegativeButton(StringIds.dialogNo, new DialogInterface.OnClickListener() 
            {
      			public void onClick(DialogInterface dialog, int whichButton) 
      			{
      				dialog.cancel();
      			}
      		});
      
            alert.show();
    	}
    	else if (itemId == IdRes.othersMenu)
    	{
    		AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(StringIds.dialogGoText);
            alert.setPositiveButton(StringIds.dialogYes, new DialogInterface.OnClickListener() {
    			
    			public void onClick(DialogInterface dialog, int which) 
    			{
    				launchWithState(settingsMenuIntent);
    			}
    		});
            
            alert.setNegativeButton(StringIds.dialogNo, new DialogInterface.OnClickListener() 
            {    			
      			public void onClick(DialogInterface dialog, int whichButton) 
      			{
      				// Canceled.
      				dialog.cancel();
      			}
      		});
      
            alert.show();    		
    	}
    	else if (itemId == IdRes.configMenu)
    	{
    		AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(StringIds.dialogGoText);
            alert.setPositiveButton(StringIds.dialogYes, new DialogInterface.OnClickListener() {
    			
    			public void onClick(DialogInterface dialog, int which) 
    			{
    				launchWithState(configMenuIntent);
    			}
    		});
            
            alert.setNegativeButton(StringIds.dialogNo, new DialogInterface.OnClickListener() 
            {    			
      			public void onClick(DialogInterface dialog, int whichButton) 
      			{
      				dialog.cancel();
      			}
      		});
      
            alert.show();
    	}
    	else if (itemId == IdRes.exitMenu)
    	{
    		AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(StringIds.dialogGoText);
            alert.setPositiveButton(StringIds.dialogYes, new DialogInterface.OnClickListener() {
    			
    			public void onClick(DialogInterface dialog, int which) 
    			{
    				// Exit finishes this screen without applying the edits or passing them on.
    				finish();
    			}
    		});
            
            alert.setNegativeButton(StringIds.dialogNo, new DialogInterface.OnClickListener() 
            {    			
      			public void onClick(DialogInterface dialog, int whichButton) 
      			{
      				dialog.cancel();
      			}
      		});
      
            alert.show();
    	}
    	else if (itemId == android.R.id.home) 
        {
    		// The up arrow applies the edits, the same as the back key.
    		applyAndFinish();
        	return true;
        }
    	else return super.onOptionsItemSelected(item);
    	
        // Reached by every branch except home and the super fallback, and marks the item as
        // handled.
        return true;
    }	
}
