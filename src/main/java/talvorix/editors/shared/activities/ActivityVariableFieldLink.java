/*
 * Runs a screen for editing five rows of link settings, each with four values: the first is picked
 * on a descriptions selector screen, the second on an options selector screen, and the third and
 * fourth are typed as numbers in dialogs. All state arrives as intent extras, and the rows are
 * held in a TextCutLinks built from the document and the incoming serialized key, then copied into
 * the views. Every way out goes through launchWithExtras, which copies the views back,
 * re-serializes the rows and forwards every extra before finishing. onCreate must read the extras
 * before building the views and model, and create the listeners before binding them.
 */
package talvorix.editors.shared.activities;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import app.logging.ErrorLogger;
import app.model.BadgeElement;
import app.model.BarcodeField;
import app.model.CodabarElement;
import app.model.Project;
import app.model.Ean128Element;
import app.model.Element;
import app.model.ItemTable;
import app.model.ImageElement;
import app.model.ItemBase;
import app.model.DetailedItem;
import app.model.StickerElement;
import app.pricing.TextCutLinks;
import app.update.BitmapCache;

import navigation.IntentFactory;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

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
import android.text.InputType;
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

/**
 * Row n, from 1 to 5, is made of the view pairs linkLabeln/linkValuen, trimLabeln/trimValuen,
 * thirdLabeln/thirdValuen and fourthLabeln/fourthValuen. In textCutLinks the same row sits at
 * index n - 1, under the first, second, third and fourth field accessors.
 */
public class ActivityVariableFieldLink extends AppCompatActivity {

	/**
	 * Each label and value view pair shares one listener, so a tap on either view opens the same
	 * editor for that cell. The value views only show text; textCutLinks keeps the rows, and
	 * saveFieldValues is the only step that copies view text back into it.
	 */
	private TextView linkLabel1;
	private TextView linkValue1;
	private TextView linkLabel2;
	private TextView linkValue2;
	private TextView linkLabel3;
	private TextView linkValue3;
	private TextView linkLabel4;
	private TextView linkValue4;
	private TextView linkLabel5;
	private TextView linkValue5;
	private TextView trimLabel1;
	private TextView trimValue1;
	private TextView trimLabel2;
	private TextView trimValue2;
	private TextView trimLabel3;
	private TextView trimValue3;
	private TextView trimLabel4;
	private TextView trimValue4;
	private TextView trimLabel5;
	private TextView trimValue5;
	private TextView thirdLabel1;
	private TextView thirdValue1;
	private TextView thirdLabel2;
	private TextView thirdValue2;
	private TextView thirdLabel3;
	private TextView thirdValue3;
	private TextView thirdLabel4;
	private TextView thirdValue4;
	private TextView thirdLabel5;
	private TextView thirdValue5;
	private TextView fourthLabel1;
	private TextView fourthValue1;
	private TextView fourthLabel2;
	private TextView fourthValue2;
	private TextView fourthLabel3;
	private TextView fourthValue3;
	private TextView fourthLabel4;
	private TextView fourthValue4;
	private TextView fourthLabel5;
	private TextView fourthValue5;
	private Button saveButton;
	/**
	 * The link and trim listeners leave for a selector screen. The third and fourth listeners open
	 * an in-place number dialog. saveListener stores the result and returns to the originating
	 * editor.
	 */
	private OnClickListener linkListener1, linkListener2, linkListener3, linkListener4, linkListener5, trimListener1, trimListener2, trimListener3, trimListener4, trimListener5, thirdListener1, thirdListener2, thirdListener3, thirdListener4, thirdListener5, fourthListener1, fourthListener2, fourthListener3, fourthListener4, fourthListener5, saveListener;
	/**
	 * All are built once in initViewsAndIntents and are used only as targets for launchWithExtras,
	 * so each one carries the same set of extras.
	 */
	private Intent gs1PropertiesIntent, selectorOptionsIntent, selectorOptionsDescriptionsIntent, textPropertiesIntent, datamatrixBarcodeIntent, standardBarcodeIntent, itf14BarcodeIntent, codabarBarcodeIntent, qrBarcodeIntent, pdf417BarcodeIntent, menuIntentA, toolsMenuIntent, configMenuIntent, labelActionIntent, menuIntentB, paragraphPropertiesIntent;
	/**
	 * Set only by the link and trim listeners, for example to "variableFieldTrim4", and forwarded
	 * as passingKey. It is not read from the extras, so on save or menu hand-offs it is still
	 * null.
	 */
	private String selectedKey;
	/**
	 * The serialized form of all rows. It arrives as passingLinkKey, seeds textCutLinks, and is
	 * rebuilt by textCutLinks.serialize before every hand-off and before it is stored on the
	 * originating field.
	 */
	private String linkKey;
	/**
	 * The value picked on the descriptions selector, read from passingLinkField. It is null when
	 * the screen is not reopened with that extra, and then no row is changed.
	 */
	private String linkField;
	/**
	 * Like linkField, but read from passingLinkTrim, and it goes into the second column of the
	 * chosen row.
	 */
	private String linkTrim;
	/**
	 * Names the editor that opened this screen. saveAndReturn compares it with fixed strings to
	 * choose which object receives the key and which editor opens next.
	 */
	private String linkOrigin;
	/**
	 * A one-based row number kept as a string, "1" to "5". It is parsed and reduced by one to get
	 * the textCutLinks index.
	 */
	private String changeInsertion;
	/**
	 * The model behind the twenty value views. Values typed in dialogs reach it only when
	 * saveFieldValues runs.
	 */
	private TextCutLinks textCutLinks;
	/**
	 * From here on, the objects are carried through from the incoming extras and forwarded
	 * unchanged, except the one that saveAndReturn picks by linkOrigin to receive linkKey.
	 */
	private Project document;
	private ItemTable gs1Properties;
	private Ean128Element gs1128Barcode;
	private Element standardBarcode;
	private BarcodeField itf14Barcode;
	private CodabarElement codabarBarcode;
	private BadgeElement qrBarcode;
	private ImageElement datamatrixBarcode;
	private StickerElement pdf417Barcode;
	private ItemBase textField;
	private DetailedItem paragraphField;
	/**
	 * Read from the extras and forwarded as is. Nothing in this screen sets it.
	 */
	private boolean changesHappened = false;
	/**
	 * Defaults to false when the extra is absent, and is forwarded untouched.
	 */
	private boolean passGrid = false;
	private ImageView logoView;
	private AdLauncher adLauncher;
	private ErrorLogger errorLogger;
	
	/**
	 * Must run after createClickListeners. Before that the listener fields are still null, and
	 * binding null leaves the views with no click action.
	 */
	private void bindClickListeners() {
		thirdLabel1.setOnClickListener(thirdListener1);
		thirdValue1.setOnClickListener(thirdListener1);
		thirdLabel2.setOnClickListener(thirdListener2);
		thirdValue2.setOnClickListener(thirdListener2);
		thirdLabel3.setOnClickListener(thirdListener3);
		thirdValue3.setOnClickListener(thirdListener3);
		thirdLabel4.setOnClickListener(thirdListener4);
		thirdValue4.setOnClickListener(thirdListener4);
		thirdLabel5.setOnClickListener(thirdListener5);
		thirdValue5.setOnClickListener(thirdListener5);
		fourthLabel1.setOnClickListener(fourthListener1);
		fourthValue1.setOnClickListener(fourthListener1);
		fourthLabel2.setOnClickListener(fourthListener2);
		fourthValue2.setOnClickListener(fourthListener2);
		fourthLabel3.setOnClickListener(fourthListener3);
		fourthValue3.setOnClickListener(fourthListener3);
		fourthLabel4.setOnClickListener(fourthListener4);
		fourthValue4.setOnClickListener(fourthListener4);
		fourthLabel5.setOnClickListener(fourthListener5);
		fourthValue5.setOnClickListener(fourthListener5);
		saveButton.setOnClickListener(saveListener);
		linkLabel1.setOnClickListener(linkListener1);
		linkValue1.setOnClickListener(linkListener1);
		linkLabel2.setOnClickListener(linkListener2);
		linkValue2.setOnClickListener(linkListener2);
		linkLabel3.setOnClickListener(linkListener3);
		linkValue3.setOnClickListener(linkListener3);
		linkLabel4.setOnClickListener(linkListener4);
		linkValue4.setOnClickListener(linkListener4);
		linkLabel5.setOnClickListener(linkListener5);
		linkValue5.setOnClickListener(linkListener5);
		trimLabel1.setOnClickListener(trimListener1);
		trimValue1.setOnClickListener(trimListener1);
		trimLabel2.setOnClickListener(trimListener2);
		trimValue2.setOnClickListener(trimListener2);
		trimLabel3.setOnClickListener(trimListener3);
		trimValue3.setOnClickListener(trimListener3);
		trimLabel4.setOnClickListener(trimListener4);
		trimValue4.setOnClickListener(trimListener4);
		trimLabel5.setOnClickListener(trimListener5);
		trimValue5.setOnClickListener(trimListener5);
	}
	
	// Hands the whole editing state on to the next screen and closes this one.
	private void launchWithExtras(Intent intent) {
		// Serialized again here so the next screen gets the rows as they now stand in
		// textCutLinks. Text shown in the views is first copied in by saveFieldValues.
		saveFieldValues();
		// launchWithExtras serializes on its own, so callers that already serialized get the same
		// result again. Menu hand-offs rely on this step to keep typed values.
		linkKey = textCutLinks.serialize();
		// These extra names match the ones readIntentExtras reads, so a screen that forwards them
		// back restores this state. passingLinkField and passingLinkTrim are not put here.
		intent.putExtra("changesHappened", changesHappened);
		intent.putExtra("passingBarcode", standardBarcode);
		intent.putExtra("passingBarcodeITF14", itf14Barcode);
		intent.putExtra("passingBarcodeCodabar", codabarBarcode);
		intent.putExtra("passingBarcodeGS1128", gs1128Barcode);
		intent.putExtra("passingBarcodeQR", qrBarcode);
		intent.putExtra("passingBarcodeDatamatrix", datamatrixBarcode);
		intent.putExtra("passingBarcodePDF417", pdf417Barcode);
		intent.putExtra("passingDocument", document);
		intent.putExtra("passingGS1Properties", gs1Properties);
		intent.putExtra("passingLinkKey", linkKey);
		intent.putExtra("passingLinkOrigin", linkOrigin);
		intent.putExtra("passingKey", selectedKey);
		intent.putExtra("passingChangeInsertion", changeInsertion);
		intent.putExtra("passingText", textField);
		intent.putExtra("passingParagraph", paragraphField);
		intent.putExtra("passGrid", passGrid);
		// finish() removes this screen, so from here on the forwarded extras are the only copy of
		// the edited rows.
		startActivity(intent);
		finish();
	}
	
	/**
	 * Replaces the plain title with an inflated custom view. The inflate call with a null parent
	 * is what the suppressed lint check refers to.
	 */
	@SuppressLint("InflateParams")
	private void setupToolbar() {
		// Assumes the theme provides an action bar. getSupportActionBar returns null otherwise,
		// and the calls below would throw.
		ActionBar actionBar = getSupportActionBar();
		
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customNavigationView = inflater.inflate(LayoutIds.action_bar_custom, null);
        actionBar.setCustomView(customNavigationView);
		TextView text = (TextView) findViewById(IdRes.action_bar_title);
        text.setText(this.getString(StringIds.variable_field_link_title));
		// This shows the resource logo first. loadLogo, which runs later in onCreate, may replace
		// it with a cached bitmap, so this method must run before loadLogo.
		logoView = (ImageView) findViewById(IdRes.action_bar_logo);
		logoView.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());

        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.action_bar_background)));
        Drawable icon = getResources().getDrawable(Drawables.home_icon);
        // MULTIPLY tints the home icon by multiplying each of its colour channels by the tint
        // colour.
        icon.setColorFilter(getResources().getColor(ColorRes.action_bar_icon_tint), PorterDuff.Mode.MULTIPLY);
        actionBar.setHomeAsUpIndicator(icon);
	}
	
	/**
	 * Depends on readIntentExtras having run, because document, linkKey, linkField, linkTrim and
	 * changeInsertion all feed the model built here.
	 */
	private void initViewsAndIntents() {
		if (document != null){
			System.out.println("PASSLABEL BIEN 1");
		}
		gs1PropertiesIntent = new Intent(this, ActivityPropertiesGS1.class);
		selectorOptionsIntent = new Intent(this, ActivitySelectorOptions.class);
		selectorOptionsDescriptionsIntent = new Intent(this, ActivitySelectorOptionsDescriptions.class);
		textPropertiesIntent = new Intent(this, ActivityFieldPropertiesText.class);
		paragraphPropertiesIntent = new Intent(this, ActivityFieldPropertiesParagraph.class);
		standardBarcodeIntent = new Intent(this, ActivityFieldPropertiesBarcodeStandard.class);
		itf14BarcodeIntent = new Intent(this, ActivityFieldPropertiesBarcodeITF14.class);
		codabarBarcodeIntent = new Intent(this, ActivityFieldPropertiesBarcodeCodabar.class);
		qrBarcodeIntent = new Intent(this, ActivityFieldPropertiesBarcodeQR.class);
		datamatrixBarcodeIntent = new Intent(this, ActivityFieldPropertiesBarcodeDatamatrix.class);
		pdf417BarcodeIntent = new Intent(this, ActivityFieldPropertiesBarcodePDF417.class);
		// The home and extra destinations come from IntentFactory rather than a fixed class, so
		// their targets are decided there.
		menuIntentA = new IntentFactory(getApplicationContext()).getHomeIntent();
		toolsMenuIntent = new Intent(this, ActivityToolsMenu.class);
		configMenuIntent = new Intent(this, ActivityConfigMenu.class);
		labelActionIntent = new Intent(this, ActivitySelectorLabelAction.class);
		menuIntentB = new IntentFactory(getApplicationContext()).getExtraIntent();

		// Views are looked up row by row; each row has eight views, four label and value pairs.
		linkLabel1 = (TextView) findViewById(IdRes.link_label_1);
		linkValue1 = (TextView) findViewById(IdRes.link_value_1);
		trimLabel1 = (TextView) findViewById(IdRes.trim_label_1);
		trimValue1 = (TextView) findViewById(IdRes.trim_value_1);
		thirdLabel1 = (TextView) findViewById(IdRes.third_label_1);
		thirdValue1 = (TextView) findViewById(IdRes.third_value_1);
		fourthLabel1 = (TextView) findViewById(IdRes.fourth_label_1);
		fourthValue1 = (TextView) findViewById(IdRes.fourth_value_1);
		
		linkLabel2 = (TextView) findViewById(IdRes.link_label_2);
		linkValue2 = (TextView) findViewById(IdRes.link_value_2);
		trimLabel2 = (TextView) findViewById(IdRes.trim_label_2);
		trimValue2 = (TextView) findViewById(IdRes.trim_value_2);
		thirdLabel2 = (TextView) findViewById(IdRes.third_label_2);
		thirdValue2 = (TextView) findViewById(IdRes.third_value_2);
		fourthLabel2 = (TextView) findViewById(IdRes.fourth_label_2);
		fourthValue2 = (TextView) findViewById(IdRes.fourth_value_2);
		
		linkLabel3 = (TextView) findViewById(IdRes.link_label_3);
		linkValue3 = (TextView) findViewById(IdRes.link_value_3);
		trimLabel3 = (TextView) findViewById(IdRes.trim_label_3);
		trimValue3 = (TextView) findViewById(IdRes.trim_value_3);
		thirdLabel3 = (TextView) findViewById(IdRes.third_label_3);
		thirdValue3 = (TextView) findViewById(IdRes.third_value_3);
		fourthLabel3 = (TextView) findViewById(IdRes.fourth_label_3);
		fourthValue3 = (TextView) findViewById(IdRes.fourth_value_3);
		
		linkLabel4 = (TextView) findViewById(IdRes.link_label_4);
		linkValue4 = (TextView) findViewById(IdRes.link_value_4);
		trimLabel4 = (TextView) findViewById(IdRes.trim_label_4);
		trimValue4 = (TextView) findViewById(IdRes.trim_value_4);
		thirdLabel4 = (TextView) findViewById(IdRes.third_label_4);
		thirdValue4 = (TextView) findViewById(IdRes.third_value_4);
		fourthLabel4 = (TextView) findViewById(IdRes.fourth_label_4);
		fourthValue4 = (TextView) findViewById(IdRes.fourth_value_4);
		
		linkLabel5 = (TextView) findViewById(IdRes.link_label_5);
		linkValue5 = (TextView) findViewById(IdRes.link_value_5);
		trimLabel5 = (TextView) findViewById(IdRes.trim_label_5);
		trimValue5 = (TextView) findViewById(IdRes.trim_value_5);
		thirdLabel5 = (TextView) findViewById(IdRes.third_label_5);
		thirdValue5 = (TextView) findViewById(IdRes.third_value_5);
		fourthLabel5 = (TextView) findViewById(IdRes.fourth_label_5);
		fourthValue5 = (TextView) findViewById(IdRes.fourth_value_5);
		
		saveButton = (Button) findViewById(IdRes.save_button);

		// The model is rebuilt from the serialized key on every visit, because each hand-off
		// finishes this screen and only the key survives.
		textCutLinks = new TextCutLinks(document, linkKey, getApplicationContext());

		// A value picked on a selector screen goes into the row that opened it
		if (linkField != null){
			// For example, changeInsertion "3" gives index 2, so row three's first column takes
			// the picked value. This runs before the views are filled, so the pick shows at once.
			// If changeInsertion is null or not a number, Integer.parseInt throws a
			// NumberFormatException.
			textCutLinks.setFirstField((Integer.parseInt(changeInsertion) - 1), linkField);
		}
		if (linkTrim != null){
			textCutLinks.setSecondField((Integer.parseInt(changeInsertion) - 1), linkTrim);
		}
		
		// Fills the views from the model; indices 0 to 4 map to rows 1 to 5.
		linkValue1.setText(textCutLinks.getFirstField(0));
		linkValue2.setText(textCutLinks.getFirstField(1));
		linkValue3.setText(textCutLinks.getFirstField(2));
		linkValue4.setText(textCutLinks.getFirstField(3));
		linkValue5.setText(textCutLinks.getFirstField(4));
		
		trimValue1.setText(textCutLinks.getSecondField(0));
		trimValue2.setText(textCutLinks.getSecondField(1));
		trimValue3.setText(textCutLinks.getSecondField(2));
		trimValue4.setText(textCutLinks.getSecondField(3));
		trimValue5.setText(textCutLinks.getSecondField(4));
		
		thirdValue1.setText(textCutLinks.getThirdField(0));
		thirdValue2.setText(textCutLinks.getThirdField(1));
		thirdValue3.setText(textCutLinks.getThirdField(2));
		thirdValue4.setText(textCutLinks.getThirdField(3));
		thirdValue5.setText(textCutLinks.getThirdField(4));
		
		fourthValue1.setText(textCutLinks.getFourthField(0));
		fourthValue2.setText(textCutLinks.getFourthField(1));
		fourthValue3.setText(textCutLinks.getFourthField(2));
		fourthValue4.setText(textCutLinks.getFourthField(3));
		fourthValue5.setText(textCutLinks.getFourthField(4));
	}
	
	/**
	 * The third and fourth listeners share one pattern: a dialog with a number-only EditText,
	 * whose accept button copies the text into the matching value view only. The link and trim
	 * listeners record which cell is being edited and leave for a selector.
	 */
	private void createClickListeners() {
		
		thirdListener1 = new OnClickListener(){
			public void onClick(View v) {
		        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityVariableFieldLink.this);
		        final EditText e = new EditText(ActivityVariableFieldLink.this);
		        builder.setTitle(StringIds.third_value_dialog_title);
		        // TYPE_CLASS_NUMBER limits the keyboard to digits, but the entry can still be
		        // empty.
		        e.setInputType(InputType.TYPE_CLASS_NUMBER);
		        builder.setView(e);
			       
		        builder.setPositiveButton(StringIds.dialog_accept, new DialogInterface.OnClickListener() {
		        	@Override
			        public void onClick(DialogInterface dialog, int whichButton) {
			            // An empty entry passes this check and clears the shown value. The model
			            // is updated later by saveFieldValues.
			            if(e.getText().toString() != null)
			            	thirdValue1.setText(e.getText().toString());
			        }
		        });
			      
		        builder.setNegativeButton(StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
		        	@Override
			        public void onClick(DialogInterface dialog, int whichButton) {
		        		// Cancelling leaves the value view as it was.
		        		dialog.cancel();
			        }
		        });
		        builder.show();
		    }
		};
		
		// Same dialog as row one, writing into thirdValue2.
		thirdListener2 = new OnClickListener(){
			public void onClick(View v) {
		        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityVariableFieldLink.this);
		        final EditText e = new EditText(ActivityVariableFieldLink.this);
		        builder.setTitle(StringIds.third_value_dialog_title);
		        e.setInputType(InputType.TYPE_CLASS_NUMBER);
		        builder.setView(e);
			       
		        builder.setPositiveButton(StringIds.dialog_accept, new DialogInterface.OnClickListener() {
		        	@Override
			        public void onClick(DialogInterface dialog, int whichButton) {
			            if(e.getText().toString() != null)
			            	thirdValue2.setText(e.getText().toString());
			        }
		        });
			      
		        builder.setNegativeButton(StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
		        	@Override
			        public void onClick(DialogInterface dialog, int whichButton) {
		        		dialog.cancel();
			        }
		        });
		        builder.show();
		    }
		};
		
		// Same dialog, writing into thirdValue3.
		thirdListener3 = new OnClickListener(){
			public void onClick(View v) {
		        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityVariableFieldLink.this);
		        final EditText e = new EditText(ActivityVariableFieldLink.this);
		        builder.setTitle(StringIds.third_value_dialog_title);
		        e.setInputType(InputType.TYPE_CLASS_NUMBER);
		        builder.setView(e);
			       
		        builder.setPositiveButton(StringIds.dialog_accept, new DialogInterface.OnClickListener() {
		        	@Override
			        public void onClick(DialogInterface dialog, int whichButton) {
			            if(e.getText().toString() != null)
			            	thirdValue3.setText(e.getText().toString());
			        }
		        });
			      
		        builder.setNegativeButton(StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
		        	@Override
			        public void onClick(DialogInterface dialog, int whichButton) {
		        		dialog.cancel();
			        }
		        });
		        builder.show();
		    }
		};
		
		// Same dialog, writing into thirdValue4.
		thirdListener4 = new OnClickListener(){
			public void onClick(View v) {
		        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityVariableFieldLink.this);
		        final EditText e = new EditText(ActivityVariableFieldLink.this);
		        builder.setTitle(StringIds.third_value_dialog_title);
		        e.setInputType(InputType.TYPE_CLASS_NUMBER);
		        builder.setView(e);
			       
		        builder.setPositiveButton(StringIds.dialog_accept, new DialogInterface.OnClickListener() {
		        	@Override
			        public void onClick(DialogInterface dialog, int whichButton) {
			            if(e.getText().toString() != null)
			            	thirdValue4.setText(e.getText().toString());
			        }
		        });
			      
		        builder.setNegativeButton(StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
		        	@Override
			        public void onClick(DialogInterface dialog, int whichButton) {
		        		dialog.cancel();
			        }
		        });
		        builder.show();
		    }
		};
		
		// Same dialog, writing into thirdValue5.
		thirdListener5 = new OnClickListener(){
			public void onClick(View v) {
		        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityVariableFieldLink.this);
		        final EditText e = new EditText(ActivityVariableFieldLink.this);
		        builder.setTitle(StringIds.third_value_dialog_title);
		        e.setInputType(InputType.TYPE_CLASS_NUMBER);
		        builder.setView(e);
			       
		        builder.setPositiveButton(StringIds.dialog_accept, new DialogInterface.OnClickListener() {
		        	@Override
			        public void onClick(DialogInterface dialog, int whichButton) {
			            if(e.getText().toString() != null)
			            	thirdValue5.setText(e.getText().toString());
			        }
		        });
			      
		        builder.setNegativeButton(StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
		        	@Override
			        public void onClick(DialogInterface dialog, int whichButton) {
		        		dialog.cancel();
			        }
		        });
		        builder.show();
		    }
		};
		
		// Same flow as the third column, but with the fourth-column title and writing into the
		// fourth value views.
		fourthListener1 = new OnClickListener(){
			public void onClick(View v) {
		        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityVariableFieldLink.this);
		        final EditText e = new EditText(ActivityVariableFieldLink.this);
		        builder.setTitle(StringIds.fourth_value_dialog_title);
		        e.setInputType(InputType.TYPE_CLASS_NUMBER);
		        builder.setView(e);
			       
		        builder.setPositiveButton(StringIds.dialog_accept, new DialogInterface.OnClickListener() {
		        	@Override
			        public void onClick(DialogInterface dialog, int whichButton) {
		        		// Here the text is set with no check, so an empty entry also clears the
		        		// value.
		        		fourthValue1.setText(e.getText().toString());
			        }
		        });
			      
		        builder.setNegativeButton(StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
		        	@Override
			        public void onClick(DialogInterface dialog, int whichButton) {
		        		dialog.cancel();
			        }
		        });
		        builder.show();
		    }
		};
		
		// Fourth column, row two.
		fourthListener2 = new OnClickListener(){
			public void onClick(View v) {
		        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityVariableFieldLink.this);
		        final EditText e = new EditText(ActivityVariableFieldLink.this);
		        builder.setTitle(StringIds.fourth_value_dialog_title);
		        e.setInputType(InputType.TYPE_CLASS_NUMBER);
		        builder.setView(e);
			       
		        builder.setPositiveButton(StringIds.dialog_accept, new DialogInterface.OnClickListener() {
		        	@Override
			        public void onClick(DialogInterface dialog, int whichButton) {
			            if(e.getText().toString() != null)
			            	fourthValue2.setText(e.getText().toString());
			        }
		        });
			      
		        builder.setNegativeButton(StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
		        	@Override
			        public void onClick(DialogInterface dialog, int whichButton) {
		        		dialog.cancel();
			        }
		        });
		        builder.show();
		    }
		};
		
		// Fourth column, row three.
		fourthListener3 = new OnClickListener(){
			public void onClick(View v) {
		        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityVariableFieldLink.this);
		        final EditText e = new EditText(ActivityVariableFieldLink.this);
		        builder.setTitle(StringIds.fourth_value_dialog_title);
		        e.setInputType(InputType.TYPE_CLASS_NUMBER);
		        builder.setView(e);
			       
		        builder.setPositiveButton(StringIds.dialog_accept, new DialogInterface.OnClickListener() {
		        	@Override
			        public void onClick(DialogInterface dialog, int whichButton) {
			            if(e.getText().toString() != null)
			            	fourthValue3.setText(e.getText().toString());
			        }
		        });
		        builder.setNegativeButton(StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
		        	@Override
			        public void onClick(DialogInterface dialog, int whichButton) {
		        		dialog.cancel();
			        }
		        });
		        builder.show();
		    }
		};
		
		// Fourth column, row four.
		fourthListener4 = new OnClickListener(){
			public void onClick(View v) {
		        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityVariableFieldLink.this);
		        final EditText e = new EditText(ActivityVariableFieldLink.this);
		        builder.setTitle(StringIds.fourth_value_dialog_title);
		        e.setInputType(InputType.TYPE_CLASS_NUMBER);
		        builder.setView(e);
			       
		        builder.setPositiveButton(StringIds.dialog_accept, new DialogInterface.OnClickListener() {
		        	@Override
			        public void onClick(DialogInterface dialog, int whichButton) {
			            if(e.getText().toString() != null)
			            	fourthValue4.setText(e.getText().toString());
			        }
		        });
			      
		        builder.setNegativeButton(StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
		        	@Override
			        public void onClick(DialogInterface dialog, int whichButton) {
		        		dialog.cancel();
			        }
		        });
		        builder.show();
		    }
		};
		
		// Fourth column, row five.
		fourthListener5 = new OnClickListener(){
			public void onClick(View v) {
		        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityVariableFieldLink.this);
		        final EditText e = new EditText(ActivityVariableFieldLink.this);
		        builder.setTitle(StringIds.fourth_value_dialog_title);
		        e.setInputType(InputType.TYPE_CLASS_NUMBER);
		        builder.setView(e);
			       
		        builder.setPositiveButton(StringIds.dialog_accept, new DialogInterface.OnClickListener() {
		        	@Override
			        public void onClick(DialogInterface dialog, int whichButton) {
			            if(e.getText().toString() != null)
			            	fourthValue5.setText(e.getText().toString());
			        }
		        });
			      
		        builder.setNegativeButton(StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
		        	@Override
			        public void onClick(DialogInterface dialog, int whichButton) {
		        		dialog.cancel();
			        }
		        });
		        builder.show();
		    }
		};
		
		// Records the cell, for example selectedKey "variableFieldLink1" with row "1", then leaves
		// for the descriptions selector. launchWithExtras first serializes the current rows, so
		// values typed so far survive the trip.
		linkListener1 = new OnClickListener(){
			public void onClick(View v) {
				selectedKey = "variableFieldLink1";
				changeInsertion = "1";
				launchWithExtras(selectorOptionsDescriptionsIntent);}};
		
		// Row two of the first column.
		linkListener2 = new OnClickListener(){
			public void onClick(View v) {
				selectedKey = "variableFieldLink2";
				changeInsertion = "2";
				launchWithExtras(selectorOptionsDescriptionsIntent);}};
		
		// Row three of the first column.
		linkListener3 = new OnClickListener(){
			public void onClick(View v) {
				selectedKey = "variableFieldLink3";
				changeInsertion = "3";
				launchWithExtras(selectorOptionsDescriptionsIntent);}};
		
		// Row four of the first column.
		linkListener4 = new OnClickListener(){
			public void onClick(View v) {
				selectedKey = "variableFieldLink4";
				changeInsertion = "4";
				launchWithExtras(selectorOptionsDescriptionsIntent);}};
				
		// Row five of the first column.
		linkListener5 = new OnClickListener(){
			public void onClick(View v) {
				selectedKey = "variableFieldLink5";
				changeInsertion = "5";
				launchWithExtras(selectorOptionsDescriptionsIntent);}};
		
		// Opens the options selector for the second column of row one. When this screen reopens
		// with passingLinkTrim, initViewsAndIntents writes that value into the row named by
		// passingChangeInsertion.
		trimListener1 = new OnClickListener(){
			public void onClick(View v) {
				selectedKey = "variableFieldTrim1";
				changeInsertion = "1";
				launchWithExtras(selectorOptionsIntent);}};
		
		// Row two of the second column.
		trimListener2 = new OnClickListener(){
			public void onClick(View v) {
				selectedKey = "variableFieldTrim2";
				changeInsertion = "2";
				launchWithExtras(selectorOptionsIntent);}};
		
		// Row three of the second column.
		trimListener3 = new OnClickListener(){
			public void onClick(View v) {
				selectedKey = "variableFieldTrim3";
				changeInsertion = "3";
				launchWithExtras(selectorOptionsIntent);}};
		
		// Row four of the second column.
		trimListener4 = new OnClickListener(){
			public void onClick(View v) {
				selectedKey = "variableFieldTrim4";
				changeInsertion = "4";
				launchWithExtras(selectorOptionsIntent);}};
				
		// Row five of the second column.
		trimListener5 = new OnClickListener(){
			public void onClick(View v) {
				selectedKey = "variableFieldTrim5";
				changeInsertion = "5";
				launchWithExtras(selectorOptionsIntent);}};
		
		// Save takes the same path as the back button and the home button, through saveAndReturn.
		saveListener = new OnClickListener(){
			public void onClick(View view) {
				saveAndReturn();
			}
		};
	}
	
	/**
	 * Swaps the toolbar logo for a cached bitmap when the cache reports a usable status and holds
	 * a secondary file. If the status is usable but there is no file, the secondary entry is
	 * reset. Failures while loading the bitmap are only printed, while failures elsewhere are
	 * logged.
	 */
	private void loadLogo() {	
		try {
			BitmapCache bitmapCache = new BitmapCache(getApplicationContext());
			if (bitmapCache.checkStatus()) {
				if (bitmapCache.hasSecondaryFile()) {
					try {
						Bitmap logoBitmap = bitmapCache.loadSecondaryBitmap();
						if (logoBitmap != null) {
							logoView.setImageBitmap(logoBitmap);
						}
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				} else {
					bitmapCache.resetSecondary();
				}
			}
		} catch (Exception ex) {
			// This local logger shadows the errorLogger field, so this method does not depend on
			// onCreate's logger.
			ErrorLogger errorLogger = new ErrorLogger(getApplicationContext());
			String className = getClass().getSimpleName();
			// The anonymous class's getEnclosingMethod yields this method's name at run time, here
			// "loadLogo".
			String methodName = new Object(){}.getClass().getEnclosingMethod().getName();
			errorLogger.logError(className, methodName, ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Any extra that is missing becomes null, except the two booleans, which fall back to their
	 * defaults.
	 */
	private void readIntentExtras() {
		// The default is the field's current value, false, so a missing extra leaves it false.
		changesHappened = getIntent().getBooleanExtra("changesHappened", changesHappened);
		document = (Project) getIntent().getSerializableExtra("passingDocument");
		gs1128Barcode = (Ean128Element) getIntent().getSerializableExtra("passingBarcodeGS1128");
		gs1Properties = (ItemTable) getIntent().getSerializableExtra("passingGS1Properties");
		linkKey = getIntent().getStringExtra("passingLinkKey");
		linkField = getIntent().getStringExtra("passingLinkField");
		linkTrim = getIntent().getStringExtra("passingLinkTrim");
		linkOrigin = getIntent().getStringExtra("passingLinkOrigin");
		changeInsertion = getIntent().getStringExtra("passingChangeInsertion");
		textField = (ItemBase) getIntent().getSerializableExtra("passingText");
		paragraphField = (DetailedItem) getIntent().getSerializableExtra("passingParagraph");
		standardBarcode = (Element) getIntent().getSerializableExtra("passingBarcode");
		itf14Barcode = (BarcodeField) getIntent().getSerializableExtra("passingBarcodeITF14");
		codabarBarcode = (CodabarElement) getIntent().getSerializableExtra("passingBarcodeCodabar");
		qrBarcode = (BadgeElement) getIntent().getSerializableExtra("passingBarcodeQR");
		datamatrixBarcode = (ImageElement) getIntent().getSerializableExtra("passingBarcodeDatamatrix");
		pdf417Barcode = (StickerElement) getIntent().getSerializableExtra("passingBarcodePDF417");
		passGrid = getIntent().getBooleanExtra("passGrid", false);
	}
	
	// Stores the edited links on the field this screen was opened from and returns to its editor.
	private void saveAndReturn() {
		// The views are copied into the model before serializing; otherwise values typed in the
		// dialogs would be lost from the key.
		saveFieldValues();
		linkKey = textCutLinks.serialize();

		// Assumes linkOrigin is non-null, because equals on null throws. launchWithExtras does not
		// return from this method, so the later comparisons still run, but only one can match
		// since the strings differ. If none match, nothing is stored and the screen stays open.
		if (linkOrigin.equals("GS1PropertiesIA1")){
			// For example, "GS1PropertiesIA3" writes the key into unit index 2. The table is then
			// set back on the barcode, so both forwarded extras carry the new unit.
			gs1Properties.setUnit(0, linkKey);
			gs1128Barcode.setGs1Properties(gs1Properties);
			launchWithExtras(gs1PropertiesIntent);
		}
		if (linkOrigin.equals("GS1PropertiesIA2")){
			gs1Properties.setUnit(1, linkKey);
			gs1128Barcode.setGs1Properties(gs1Properties);
			launchWithExtras(gs1PropertiesIntent);
		}
		if (linkOrigin.equals("GS1PropertiesIA3")){
			gs1Properties.setUnit(2, linkKey);
			gs1128Barcode.setGs1Properties(gs1Properties);
			launchWithExtras(gs1PropertiesIntent);
		}
		if (linkOrigin.equals("GS1PropertiesIA4")){
			gs1Properties.setUnit(3, linkKey);
			gs1128Barcode.setGs1Properties(gs1Properties);
			launchWithExtras(gs1PropertiesIntent);
		}
		if (linkOrigin.equals("GS1PropertiesIA5")){
			gs1Properties.setUnit(4, linkKey);
			gs1128Barcode.setGs1Properties(gs1Properties);
			launchWithExtras(gs1PropertiesIntent);
		}
		
		// Text and paragraph fields keep the key through setExtra, while the barcode kinds below
		// use setLinkKey.
		if (linkOrigin.equals("textField")) {
			textField.setExtra(linkKey);
			launchWithExtras(textPropertiesIntent);
		}
		
		if (linkOrigin.equals("paragraphField")) {
			paragraphField.setExtra(linkKey);
			launchWithExtras(paragraphPropertiesIntent);
		}
		
		// Each barcode kind pairs its own field object with its own properties screen, so the
		// updated object goes back to the editor that owns it.
		if (linkOrigin.equals("standardBarcodeField")) {
			standardBarcode.setLinkKey(linkKey);
			launchWithExtras(standardBarcodeIntent);
		}
		
		if (linkOrigin.equals("ITF14BarcodeField")) {
			itf14Barcode.setLinkKey(linkKey);
			launchWithExtras(itf14BarcodeIntent);
		}
		
		if (linkOrigin.equals("codabarBarcodeField")) {
			codabarBarcode.setLinkKey(linkKey);
			launchWithExtras(codabarBarcodeIntent);
		}
		
		if (linkOrigin.equals("QRField")) {
			qrBarcode.setLinkKey(linkKey);
			launchWithExtras(qrBarcodeIntent);
		}
		
		if (linkOrigin.equals("datamatrixField")) {
			datamatrixBarcode.setLinkKey(linkKey);
			launchWithExtras(datamatrixBarcodeIntent);
		}
		
		if (linkOrigin.equals("PDF417Field")) {
			pdf417Barcode.setLinkKey(linkKey);
			launchWithExtras(pdf417BarcodeIntent);
		}
	}
	
	/**
	 * Copies all twenty value views into the model, column by column. It must run before serialize
	 * at every exit, or values typed in the dialogs since the last hand-off would be dropped.
	 */
	private void saveFieldValues() {
		textCutLinks.setFirstField(0, linkValue1.getText().toString());
		textCutLinks.setFirstField(1, linkValue2.getText().toString());
		textCutLinks.setFirstField(2, linkValue3.getText().toString());
		textCutLinks.setFirstField(3, linkValue4.getText().toString());
		textCutLinks.setFirstField(4, linkValue5.getText().toString());
		
		textCutLinks.setSecondField(0, trimValue1.getText().toString());
		textCutLinks.setSecondField(1, trimValue2.getText().toString());
		textCutLinks.setSecondField(2, trimValue3.getText().toString());
		textCutLinks.setSecondField(3, trimValue4.getText().toString());
		textCutLinks.setSecondField(4, trimValue5.getText().toString()); 
		
		textCutLinks.setThirdField(0, thirdValue1.getText().toString());
		textCutLinks.setThirdField(1, thirdValue2.getText().toString());
		textCutLinks.setThirdField(2, thirdValue3.getText().toString());
		textCutLinks.setThirdField(3, thirdValue4.getText().toString());
		textCutLinks.setThirdField(4, thirdValue5.getText().toString());
		
		textCutLinks.setFourthField(0, fourthValue1.getText().toString());
		textCutLinks.setFourthField(1, fourthValue2.getText().toString());
		textCutLinks.setFourthField(2, fourthValue3.getText().toString());
		textCutLinks.setFourthField(3, fourthValue4.getText().toString());
		textCutLinks.setFourthField(4, fourthValue5.getText().toString());
	}
	
	/**
	 * Serializes and then calls saveAndReturn, which saves the views and serializes again. The key
	 * set here is overwritten by that second result.
	 */
	public void finishWithSave() {
		linkKey = textCutLinks.serialize();
		saveAndReturn();
	}
	
	/**
	 * Back does not just close the screen: it stores the key on the originating field and opens
	 * its editor.
	 */
	@Override
	public void onBackPressed() {
		finishWithSave();
	}
	
	/**
	 * The order matters: the content view must exist before the toolbar and view lookups, the
	 * extras before the model, the listeners before binding, and the toolbar logo before loadLogo.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_variable_field_link);
		errorLogger = new ErrorLogger(getApplicationContext());
		setupToolbar();
		readIntentExtras();
		initViewsAndIntents();
		createClickListeners();
		bindClickListeners();
		loadLogo();
		// The banner is added to the layout's banner container, which must be present in
		// activity_variable_field_link.
		new AdBannerView(getApplicationContext()).addBanner((LinearLayout) findViewById(IdRes.banner_container), null);
		adLauncher = new AdLauncher(this, getApplicationContext());
		adLauncher.startAds();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuRes.variable_field_link_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * A failure while tearing down the ads is logged rather than thrown, so super.onDestroy still
	 * runs.
	 */
	@Override
	protected void onDestroy() {
		try {
			adLauncher.destroyAds();
		} catch (Exception ex) {
			errorLogger.logError(getClass().getSimpleName(), getString(StringIds.on_destroy_method), ex.getMessage());
		}
		super.onDestroy();
	}
	
	/**
	 * Home, shown as the up arrow, saves at once with no prompt, while each menu entry asks for
	 * confirmation first.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AlertDialog.Builder alert;
		int itemId = item.getItemId();
		
		// Every menu destination asks for confirmation first. On yes, the editing state is handed
		// on through launchWithExtras. That path copies the views into textCutLinks but does not
		// write the key onto the originating field.
		if (itemId == IdRes.menu_intent_a) {
			alert = new AlertDialog.Builder(this);
			alert.setTitle(StringIds.leave_confirm_title);
			alert.setPositiveButton(StringIds.confirm_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					launchWithExtras(menuIntentA);
				}
			});
			alert.setNegativeButton(StringIds.confirm_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			alert.show();
			return true;
		} else if (itemId == IdRes.menu_label_action) {
			alert = new AlertDialog.Builder(this);
			alert.setTitle(StringIds.leave_confirm_title);
			alert.setPositiveButton(StringIds.confirm_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					launchWithExtras(labelActionIntent);
				}
			});
			alert.setNegativeButton(StringIds.confirm_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			alert.show();
			return true;
		} else if (itemId == IdRes.menu_tools) {
			alert = new AlertDialog.Builder(this);
			alert.setTitle(StringIds.leave_confirm_title);
			alert.setPositiveButton(StringIds.confirm_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					launchWithExtras(toolsMenuIntent);
				}
			});
			alert.setNegativeButton(StringIds.confirm_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			alert.show();
			return true;
		} else if (itemId == IdRes.menu_intent_b) {
			alert = new AlertDialog.Builder(this);
			alert.setTitle(StringIds.leave_confirm_title);
			alert.setPositiveButton(StringIds.confirm_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					launchWithExtras(menuIntentB);
				}
			});
			alert.setNegativeButton(StringIds.confirm_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			alert.show();
			return true;
		} else if (itemId == IdRes.menu_config) {
			alert = new AlertDialog.Builder(this);
			alert.setTitle(StringIds.leave_confirm_title);
			alert.setPositiveButton(StringIds.confirm_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					launchWithExtras(configMenuIntent);
				}
			});
			alert.setNegativeButton(StringIds.confirm_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			alert.show();
			return true;
		} else if (itemId == IdRes.menu_exit) {
			alert = new AlertDialog.Builder(this);
			alert.setTitle(StringIds.leave_confirm_title);
			alert.setPositiveButton(StringIds.confirm_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			});
			alert.setNegativeButton(StringIds.confirm_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			alert.show();
			return true;
		} else if (itemId == android.R.id.home) {
			finishWithSave();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
}
