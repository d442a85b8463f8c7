/*
 * Edits five rows of a barcode element's item table, each row holding a code, a type label, a key
 * label and a result, all backed by one ItemTable in gs1Properties. onCreate reads the passed
 * extras, looks up the views and fills them from the barcode element's table, or builds a new
 * table from the views' own text when none was passed, and then wires the click listeners. A row
 * click either opens an input dialog that writes into the table and redraws that row, or hands
 * over to another screen through launchNext. launchNext first rebuilds the table with
 * collectValues, packs the shared fields as extras and finishes this screen. The key extra records
 * which step to resume, and restoreSelection reads it on arrival to reopen the matching chooser or
 * dialog.
 */
package talvorix.editors.shared.activities;

import app.ads.AdBannerView;
import app.ads.AdLauncher;

import app.logging.ErrorLogger;

import app.model.AiTable;
import app.model.Ean128Element;
import app.model.ItemTable;
import app.model.LabelBuilder;
import app.model.Project;

import navigation.IntentFactory;

import app.update.BitmapCache;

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
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Rows are numbered 1 to 5 in view, listener and method names but 0 to 4 as ItemTable indexes, so
 * row 3 reads and writes table index 2; slot 5 of the arrays lies beyond the rows and is set only
 * by collectValues.
 */
public class ActivityPropertiesGS1 extends AppCompatActivity {

	// ===== Views =====
	private TextView resultView1,	resultView2,	resultView3,	resultView4,	resultView5;	
	/**
	 * A row's selector view and its code view share one listener, so a click on either opens the
	 * options descriptions screen for that row.
	 */
	private TextView selectorView1, selectorView2,	selectorView3,	selectorView4,	selectorView5;
	/**
	 * valueView shows the row's code (ItemTable.getCode) and is the text each result dialog gives
	 * AiTable, while resultView shows the row's value or its LabelBuilder segment.
	 */
	private TextView valueView1,	valueView2,		valueView3,		valueView4,		valueView5;
	private TextView typeButton1,	typeButton2,	typeButton3,	typeButton4,	typeButton5;
	/**
	 * handleTypeN compares typeLabel text for an exact match against the translated variable_type
	 * strings, so a label holding anything else, including the placeholder, makes a key click do
	 * nothing.
	 */
	private TextView typeLabel1,	typeLabel2,		typeLabel3,		typeLabel4,		typeLabel5;
	private TextView keyButton1,	keyButton2,		keyButton3,		keyButton4,		keyButton5;
	/**
	 * keyLabel shows the row's unit (ItemTable.getUnit) and is sent on as keyValue when a counter,
	 * date offset, field link or database screen is started for that row.
	 */
	private TextView keyLabel1,		keyLabel2,		keyLabel3,		keyLabel4,		keyLabel5;
	
	/**
	 * Clear buttons only blank the row's views; they do not call into the table.
	 */
	private Button clearButton1,	clearButton2,	clearButton3,	clearButton4,	clearButton5;
	/**
	 * Save only rebuilds the table in memory and keeps this screen open.
	 */
	private Button saveButton;
	
	// ===== Listeners =====
	private OnClickListener resultListener1;
	/**
	 * Each group of five is created in createClickListeners, which must run before
	 * bindClickHandlers, otherwise the views receive null listeners and ignore clicks.
	 */
	private OnClickListener resultListener2;
	private OnClickListener resultListener3;
	private OnClickListener resultListener4;
	private OnClickListener resultListener5;
	private OnClickListener selectorListener1;
	private OnClickListener selectorListener2;
	private OnClickListener selectorListener3;
	private OnClickListener selectorListener4;
	private OnClickListener selectorListener5;
	private OnClickListener typeListener1;
	private OnClickListener typeListener2;
	private OnClickListener typeListener3;
	private OnClickListener typeListener4;
	private OnClickListener typeListener5;
	private OnClickListener clearListener1;
	private OnClickListener clearListener2;
	private OnClickListener clearListener3;
	private OnClickListener clearListener4;
	private OnClickListener clearListener5;
	private OnClickListener typeHandlerListener1;
	private OnClickListener typeHandlerListener2;
	private OnClickListener typeHandlerListener3;
	private OnClickListener typeHandlerListener4;
	private OnClickListener typeHandlerListener5;
	private OnClickListener saveListener;
	
	// ===== Intents =====
	private Intent fieldPropertiesIntent;
	/**
	 * Built once in bindViews and reused; launchNext adds the same set of extras to whichever of
	 * these intents it is given.
	 */
	private Intent selectorOptionsIntent;
	private Intent variableCounterIntent;
	private Intent variableFieldLinkIntent;
	/**
	 * Home and extra-menu intents come from IntentFactory rather than a fixed activity class.
	 */
	private Intent variableDatabaseIntent;
	private Intent variableDateOffsetIntent;
	private Intent mainMenuIntent;
	private Intent toolsMenuIntent;
	private Intent configMenuIntent;
	private Intent labelActionIntent;
	private Intent otherMenuIntent;
	private Intent optionsDescriptionsIntent;
	
	/**
	 * Set in setActionBar and later replaced by loadLogo when a cached bitmap exists, so
	 * setActionBar must run before loadLogo.
	 */
	private ImageView logoView;
	
	// ===== Domain model =====
	private Ean128Element barcodeData;
	/**
	 * Table being edited: taken from barcodeData in bindViews when a barcode element was passed,
	 * built from the views otherwise, and replaced by a new instance on each collectValues.
	 */
	private ItemTable gs1Properties;
	/**
	 * Handed to every LabelBuilder so segments can depend on the document, and forwarded unchanged
	 * to the next screen.
	 */
	private Project document;
	
	// ===== State flags =====
	private boolean changesHappened = false;
	
	// ===== Navigation / metadata =====
	private String origin = null;
	/**
	 * Names the step to resume when this screen is shown again and tells the next screen which row
	 * and setting it serves; it is set just before each launchNext.
	 */
	private String key = null;
	/**
	 * Holds a row origin such as GS1PropertiesIA2 and is sent under several extra names in
	 * launchNext.
	 */
	private String counterOrigin;
	/**
	 * Not read from the incoming intent; it is set from the row's key label only just before a
	 * variable screen is launched.
	 */
	private String keyValue;
	
	// ===== Arrays for building the GS1 properties =====
	private String[] valueArray = new String[6];
	/**
	 * Length 6: slots 0 to 4 follow the five rows and slot 5 gets "-" in collectValues, whereas
	 * the fresh-table branch of bindViews fills only slots 0 to 4.
	 */
	private String[] typeArray = new String[6];
	private String[] keyArray = new String[6];
	/**
	 * In collectValues this array is filled from the table's values, not from the result views.
	 */
	private String[] resultArray = new String[6];
	
	// ===== Ads =====
	private AdLauncher adController;
	
	// ===== Error logging =====
	private ErrorLogger errorLogger;
	
	// ===== Serialized extras =====
	private ArrayList<String> purchasesInapp;
	/**
	 * Purchase lists are not used here, only received in readIntentExtras and passed on in
	 * launchNext.
	 */
	private ArrayList<String> purchasesSubs;
	
	
	/**
	 * Binds view‑level click handlers to the UI elements.
	 * 
	 * Assigns the listeners created in
	 * {@link #createClickListeners()}.
	 */
	private void bindClickHandlers() {
		
		// Save and clear buttons each have one listener; in every row, pairs of views (selector
		// and code, type button and label, key button and label) share a listener so both members
		// of a pair act the same.
		saveButton.setOnClickListener(saveListener);
		
		clearButton1.setOnClickListener(clearListener1);
		clearButton2.setOnClickListener(clearListener2);
		clearButton3.setOnClickListener(clearListener3);
		clearButton4.setOnClickListener(clearListener4);
		clearButton5.setOnClickListener(clearListener5);
		
		// Row 1 wiring; the blocks for rows 2 to 5 repeat it with their own listeners.
		selectorView1.setOnClickListener(selectorListener1);
		valueView1.setOnClickListener(selectorListener1);
		resultView1.setOnClickListener(resultListener1);
		typeButton1.setOnClickListener(typeListener1);
		typeLabel1.setOnClickListener(typeListener1);
		keyButton1.setOnClickListener(typeHandlerListener1);
		keyLabel1.setOnClickListener(typeHandlerListener1);
		
		selectorView2.setOnClickListener(selectorListener2);
		valueView2.setOnClickListener(selectorListener2);
		resultView2.setOnClickListener(resultListener2);
		typeButton2.setOnClickListener(typeListener2);
		typeLabel2.setOnClickListener(typeListener2);
		keyButton2.setOnClickListener(typeHandlerListener2);
		keyLabel2.setOnClickListener(typeHandlerListener2);
		
		selectorView3.setOnClickListener(selectorListener3);
		valueView3.setOnClickListener(selectorListener3);
		resultView3.setOnClickListener(resultListener3);
		typeButton3.setOnClickListener(typeListener3);
		typeLabel3.setOnClickListener(typeListener3);
		keyButton3.setOnClickListener(typeHandlerListener3);
		keyLabel3.setOnClickListener(typeHandlerListener3);
		
		selectorView4.setOnClickListener(selectorListener4);
		valueView4.setOnClickListener(selectorListener4);
		resultView4.setOnClickListener(resultListener4);
		typeButton4.setOnClickListener(typeListener4);
		typeLabel4.setOnClickListener(typeListener4);
		keyButton4.setOnClickListener(typeHandlerListener4);
		keyLabel4.setOnClickListener(typeHandlerListener4);
		
		selectorView5.setOnClickListener(selectorListener5);
		valueView5.setOnClickListener(selectorListener5);
		resultView5.setOnClickListener(resultListener5);
		typeButton5.setOnClickListener(typeListener5);
		typeLabel5.setOnClickListener(typeListener5);
		keyButton5.setOnClickListener(typeHandlerListener5);
		keyLabel5.setOnClickListener(typeHandlerListener5);
	}
	
	
	/**
	 * Puts a default translated string into labels that read "null".
	 *
	 * This method sets the type, key, result and code fields to a default
	 * text when the TextView content is null or equals "null".
	 */
	private void fillEmptyLabels() {
		
		// One translated placeholder serves all four kinds of view, so a placeholder left in a
		// code, type or key view is later collected as that row's text.
		String typeText = getString(StringIds.empty_value);
		
		// A TextView's text is replaced only when it reads exactly "null"; an empty view keeps its
		// empty text.
		if(typeLabel1.getText().toString() == null || typeLabel1.getText().toString().equals("null"))
			typeLabel1.setText(typeText);
		
		if(typeLabel2.getText().toString() == null || typeLabel2.getText().toString().equals("null"))
			typeLabel2.setText(typeText);
		
		if(typeLabel3.getText().toString() == null || typeLabel3.getText().toString().equals("null"))
			typeLabel3.setText(typeText);
		
		if(typeLabel4.getText().toString() == null || typeLabel4.getText().toString().equals("null"))
			typeLabel4.setText(typeText);
		
		if(typeLabel5.getText().toString() == null || typeLabel5.getText().toString().equals("null"))
			typeLabel5.setText(typeText);
		
		if(keyLabel1.getText().toString() == null || keyLabel1.getText().toString().equals("null"))
			keyLabel1.setText(typeText);
		
		if(keyLabel2.getText().toString() == null || keyLabel2.getText().toString().equals("null"))
			keyLabel2.setText(typeText);
		
		if(keyLabel3.getText().toString() == null || keyLabel3.getText().toString().equals("null"))
			keyLabel3.setText(typeText);
		
		if(keyLabel4.getText().toString() == null || keyLabel4.getText().toString().equals("null"))
			keyLabel4.setText(typeText);
		
		if(keyLabel5.getText().toString() == null || keyLabel5.getText().toString().equals("null"))
			keyLabel5.setText(typeText);
		
		// Result placeholders set here are overwritten at the end of bindViews by the LabelBuilder
		// segments, so only the code, type and key views keep them.
		if(resultView1.getText().toString() == null || resultView1.getText().toString().equals("null"))
			resultView1.setText(typeText);
		
		if(resultView2.getText().toString() == null || resultView2.getText().toString().equals("null"))
			resultView2.setText(typeText);
		
		if(resultView3.getText().toString() == null || resultView3.getText().toString().equals("null"))
			resultView3.setText(typeText);
		
		if(resultView4.getText().toString() == null || resultView4.getText().toString().equals("null"))
			resultView4.setText(typeText);
		
		if(resultView5.getText().toString() == null || resultView5.getText().toString().equals("null"))
			resultView5.setText(typeText);
		
		// Code views are checked last; the order does not matter because each view is tested on
		// its own text.
		if(valueView1.getText().toString() == null || valueView1.getText().toString().equals("null"))
			valueView1.setText(typeText);
		
		if(valueView2.getText().toString() == null || valueView2.getText().toString().equals("null"))
			valueView2.setText(typeText);
		
		if(valueView3.getText().toString() == null || valueView3.getText().toString().equals("null"))
			valueView3.setText(typeText);
		
		if(valueView4.getText().toString() == null || valueView4.getText().toString().equals("null"))
			valueView4.setText(typeText);
		
		if(valueView5.getText().toString() == null || valueView5.getText().toString().equals("null"))
			valueView5.setText(typeText);
	}
	    
	    
	/**
	 * Value dialog for row 1: the row's code picks the keyboard, and on OK the raw entry becomes
	 * table value 0 and resultView1 is redrawn from LabelBuilder segment 0; unlike rows 2 to 5, no
	 * zero padding is applied.
	 */
	private void showResultDialog1() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
        // A new AiTable per dialog, set from the code shown when the dialog is built; changing the
        // code later does not affect a dialog that is already open.
        final AiTable aiTable = 
        		new AiTable(getApplicationContext());
        aiTable.setAi(valueView1.getText().toString());
        
        // Only isVariableLength is used here, and only to choose the keyboard.
        boolean variable = aiTable.isVariableLength();

		alert.setTitle(StringIds.enter_value_title);
		
		// Variable-length codes get a text keyboard; every other code gets a numeric keyboard.
		if (variable)		
			input.setInputType(InputType.TYPE_CLASS_TEXT);
		else
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		alert.setView(input);

		alert.setPositiveButton(StringIds.dialog_ok, new DialogInterface.OnClickListener() {	
			public void onClick(DialogInterface dialog, int whichButton) {

				// The table is updated before LabelBuilder is built so that the new segment
				// includes the entry; Cancel changes neither the table nor the view.
				gs1Properties.setValue(0,input.getText().toString());
				
				LabelBuilder labelBuilder = new LabelBuilder(gs1Properties, getApplicationContext(), document);
				// The result view shows the built segment, not the raw entry, while the table
				// keeps the raw entry as value 0.
				resultView1.setText(labelBuilder.getSegment(0));
			}
		});

		// Cancel only closes the dialog.
		alert.setNegativeButton(StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		alert.show();
	}
	
	
	/**
	 * Row 2 value dialog: same keyboard choice as row 1, but on OK fixed-length codes are
	 * left-padded with zeros, the view shows the text directly without LabelBuilder, and that
	 * shown text becomes table value 1.
	 */
	private void showResultDialog2() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
        final AiTable aiTable = 
        		new AiTable(getApplicationContext());
        aiTable.setAi(valueView2.getText().toString());
        
        // The flag sets only the keyboard; padding is decided separately by isFixed when OK is
        // pressed.
        boolean review = aiTable.isVariableLength();

		alert.setTitle(StringIds.enter_value_title);
		
		if (review)		
			input.setInputType(InputType.TYPE_CLASS_TEXT);
		else
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		alert.setView(input);

		alert.setPositiveButton(StringIds.dialog_ok, new DialogInterface.OnClickListener() {	
			public void onClick(DialogInterface dialog, int whichButton) {

				// The text shown in the row is also stored in the ItemTable, which collectValues
				// carries over.
				if (aiTable.isFixed()){
					// getMinLength() zeros are prefixed and the last getMinLength() characters are
					// kept: with min 6, "123" gives "000000123" and substring(3, 9) = "000123";
					// "12345678" gives substring(8, 14) = "345678", which drops the leading
					// characters; an empty entry gives "000000".
					String padding = "";
			        //set leading zeros if fixed
				    for(int i=0;i<aiTable.getMinLength();i++){
				    	padding += "0";
				    }
				    // The concatenation is rebuilt three times; each copy yields the same string
				    // because the input cannot change inside the click.
				    resultView2.setText(
				    		(padding+input.getText().toString()).substring(
				    				(padding+input.getText().toString()).length()-aiTable.getMinLength()
				    				,(padding+input.getText().toString()).length()));
				    }
				    else{
				    
				resultView2.setText(input.getText().toString());
				    }
				// Read back from the view, so the stored value is the padded text whenever padding
				// was applied.
				gs1Properties.setValue(1, resultView2.getText().toString());
			}
		});

		alert.setNegativeButton(StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		alert.show();			
	}
	
	
	/**
	 * Row 3 copy of showResultDialog2, padding in the same way and storing table value 2.
	 */
	private void showResultDialog3() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
        final AiTable aiTable = 
        		new AiTable(getApplicationContext());
        aiTable.setAi(valueView3.getText().toString());
        
        boolean review = aiTable.isVariableLength();

		alert.setTitle(StringIds.enter_value_title);
		
		if (review)		
			input.setInputType(InputType.TYPE_CLASS_TEXT);
		else
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		alert.setView(input);

		alert.setPositiveButton(StringIds.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// Same padding rule as row 2: min 4 and entry "7" give "0007".
				if (aiTable.isFixed()){
					String padding = "";
			        //set leading zeros if fixed
				    for(int i=0;i<aiTable.getMinLength();i++){
				    	padding += "0";
				    }
				    resultView3.setText(
				    		(padding+input.getText().toString()).substring(
				    				(padding+input.getText().toString()).length()-aiTable.getMinLength()
				    				,(padding+input.getText().toString()).length()));
				    }
				    else{
				    
				resultView3.setText(input.getText().toString());
				    }
				// Value index 2 belongs to row 3.
				gs1Properties.setValue(2, resultView3.getText().toString());
			}
		});

		alert.setNegativeButton(StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		alert.show();
	}
	
	
	/**
	 * Row 4 copy of showResultDialog2, storing table value 3.
	 */
	private void showResultDialog4() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
        final AiTable aiTable = 
        		new AiTable(getApplicationContext());
        aiTable.setAi(valueView4.getText().toString());
        
        boolean review = aiTable.isVariableLength();

		alert.setTitle(StringIds.enter_value_title);
		
		if (review)		
			input.setInputType(InputType.TYPE_CLASS_TEXT);
		else
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		alert.setView(input);

		alert.setPositiveButton(StringIds.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				if (aiTable.isFixed()){
					String padding = "";
			        //set leading zeros if fixed
				    for(int i=0;i<aiTable.getMinLength();i++){
				    	padding += "0";
				    }
				    resultView4.setText(
				    		(padding+input.getText().toString()).substring(
				    				(padding+input.getText().toString()).length()-aiTable.getMinLength()
				    				,(padding+input.getText().toString()).length()));
				    }
				    else{
				    
				resultView4.setText(input.getText().toString());
				    }
				// Value index 3 belongs to row 4.
				gs1Properties.setValue(3, resultView4.getText().toString());
			}
		});

		alert.setNegativeButton(StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		alert.show();
	}
	
	
	/**
	 * Row 5 copy of showResultDialog2, storing table value 4.
	 */
	private void showResultDialog5() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
        final AiTable aiTable = 
        		new AiTable(getApplicationContext());
        aiTable.setAi(valueView5.getText().toString());
        
        boolean review = aiTable.isVariableLength();

		alert.setTitle(StringIds.enter_value_title);
		
		if (review)		
			input.setInputType(InputType.TYPE_CLASS_TEXT);
		else
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		alert.setView(input);

		alert.setPositiveButton(StringIds.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				if (aiTable.isFixed()){
					String padding = "";
			        //set leading zeros if fixed
				    for(int i=0;i<aiTable.getMinLength();i++){
				    	padding += "0";
				    }
				    resultView5.setText(
				    		(padding+input.getText().toString()).substring(
				    				(padding+input.getText().toString()).length()-aiTable.getMinLength()
				    				,(padding+input.getText().toString()).length()));
				    }
				    else{
				    
				resultView5.setText(input.getText().toString());
				    }
				// Value index 4 belongs to row 5.
				gs1Properties.setValue(4, resultView5.getText().toString());
			}
		});

		alert.setNegativeButton(StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		alert.show();
	}
	
	
	/**
	 * Opens the variable type selector for IA1.
	 */
	private void chooseType1() {
		// When this screen is later opened with passingKey GS1IA1VarType, restoreSelection calls
		// handleType1 for row 1.
		key = "GS1IA1VarType";
		launchNext(selectorOptionsIntent);
	}
	
	
	/**
	 * Opens the variable type selector for IA2.
	 */
	private void chooseType2() {
		// Row 2 counterpart; a returning GS1IA2VarType key leads to handleType2.
		key = "GS1IA2VarType";
		launchNext(selectorOptionsIntent);
	}
	
	
	/**
	 * Opens the variable type selector for IA3.
	 */
	private void chooseType3() {
		// Row 3 counterpart; a returning GS1IA3VarType key leads to handleType3.
		key = "GS1IA3VarType";
		launchNext(selectorOptionsIntent);
	}
	
	
	/**
	 * Opens the variable type selector for IA4.
	 */
	private void chooseType4() {
		// Row 4 counterpart; a returning GS1IA4VarType key leads to handleType4.
		key = "GS1IA4VarType";
		launchNext(selectorOptionsIntent);
	}
	
	
	/**
	 * Opens the variable type selector for IA5.
	 */
	private void chooseType5() {
		// Row 5 counterpart; a returning GS1IA5VarType key leads to handleType5.
		key = "GS1IA5VarType";
		launchNext(selectorOptionsIntent);
	}
	
	/**
	 * Launches the next Activity.
	 */
	private void launchNext(Intent intent) {
	    // Runs first so the extras carry a table rebuilt from the current views, and so
	    // barcodeData already holds that table when it is serialized.
	    collectValues();

	    // Fields are written at the moment of the call, so key, counterOrigin and keyValue must
	    // already be set for the target row.
	    intent.putExtra("changesHappened", changesHappened);
	    intent.putExtra("passingBarcodeGS1128", barcodeData);
	    intent.putExtra("passingGS1Properties", gs1Properties);
	    intent.putExtra("passingDocument", document);
	    intent.putExtra("passingOrigin", origin);
	    intent.putExtra("passingVariableOrigin", counterOrigin);
	    // counterOrigin goes out under four names and keyValue under four, so each of these extras
	    // holds the same value whichever screen the intent starts.
	    intent.putExtra("passingCounterOrigin", counterOrigin);
	    intent.putExtra("passingDatabaseOrigin", counterOrigin);
	    intent.putExtra("passingDatabaseKey", keyValue);
	    intent.putExtra("passingCounterKey", keyValue);
	    intent.putExtra("passingKey", key);
	    intent.putExtra("passingLinkKey", keyValue);
	    intent.putExtra("passingVariableDate", keyValue);
	    intent.putExtra("passingLinkOrigin", counterOrigin);
	    // The purchase lists are forwarded as received, so they are null if they were never passed
	    // in.
	    intent.putExtra("passPurchasesInapp", purchasesInapp);
	    intent.putExtra("passPurchasesSubs", purchasesSubs);

	    // The Intent object is reused across calls, so extras from an earlier launch stay on it
	    // unless they are overwritten here.
	    startActivity(intent);
	    // Finishing here means returning to this screen creates a new instance that rebuilds
	    // everything from the extras it receives.
	    finish();
	}
	
	
	/**
	 * Handles type chooser for IA1.
	 */
	private void handleType1() {

	    // The row's type label is compared in turn with each translated type string using separate
	    // ifs, and the matching string picks the action; a label matching none does nothing.
	    Resources resources = getResources();

	    // Manual type: open the value dialog.
	    if (typeLabel1.getText().toString().equals(
	            resources.getString(StringIds.variable_type_manual))) {
	        showResultDialog1();
	    }

	    // Key type: a free-text dialog whose entry is stored as the row's unit rather than its
	    // value.
	    if (typeLabel1.getText().toString().equals(
	            resources.getString(StringIds.variable_type_key))) {

	        AlertDialog.Builder alert = new AlertDialog.Builder(this);
	        EditText input = new EditText(this);

	        alert.setTitle(StringIds.enter_value_title);
	        input.setInputType(InputType.TYPE_CLASS_TEXT);
	        alert.setView(input);

	        alert.setPositiveButton(StringIds.dialog_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {

	                // setUnit writes into the current table; the text also goes to keyLabel1, and
	                // collectValues later takes the unit from that view.
	                gs1Properties.setUnit(0, input.getText().toString());

	                LabelBuilder builder = new LabelBuilder(
	                        gs1Properties, getApplicationContext(), document);

	                // Redrawn after setUnit so the segment reflects the new key.
	                resultView1.setText(builder.getSegment(0));
	                keyLabel1.setText(input.getText().toString());
	            }
	        });

	        alert.setNegativeButton(StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.cancel();
	            }
	        });

	        alert.show();
	    }

	    // Counter, date offset, field link and database types all send row 1's key label as
	    // keyValue with origin GS1PropertiesIA1 and key GS1IA1VarKey; they differ only in the
	    // screen started.
	    if (typeLabel1.getText().toString().equals(
	            resources.getString(StringIds.variable_type_counter))) {

	        key = "GS1IA1VarKey";
	        counterOrigin = "GS1PropertiesIA1";
	        keyValue = keyLabel1.getText().toString();

	        // launchNext finishes this screen, so nothing after this branch is visible to the
	        // user.
	        launchNext(variableCounterIntent);
	    }

	    if (typeLabel1.getText().toString().equals(
	            resources.getString(StringIds.variable_type_date_time))) {

	        // Date/time reuses the options selector with a row-specific key; counterOrigin and
	        // keyValue keep whatever values they already held.
	        key = "variableDateTimeIA1";
	        launchNext(selectorOptionsIntent);
	    }

	    if (typeLabel1.getText().toString().equals(
	            resources.getString(StringIds.variable_type_date_offset))) {

	        // Same hand-over as the counter branch, opening the date offset screen.
	        key = "GS1IA1VarKey";
	        counterOrigin = "GS1PropertiesIA1";
	        keyValue = keyLabel1.getText().toString();

	        launchNext(variableDateOffsetIntent);
	    }

	    if (typeLabel1.getText().toString().equals(
	            resources.getString(StringIds.variable_type_field_link))) {

	        // Same hand-over, opening the field link screen.
	        key = "GS1IA1VarKey";
	        counterOrigin = "GS1PropertiesIA1";
	        keyValue = keyLabel1.getText().toString();

	        launchNext(variableFieldLinkIntent);
	    }

	    if (typeLabel1.getText().toString().equals(
	            resources.getString(StringIds.variable_type_database))) {

	        // Same hand-over, opening the database screen.
	        key = "GS1IA1VarKey";
	        counterOrigin = "GS1PropertiesIA1";
	        keyValue = keyLabel1.getText().toString();

	        launchNext(variableDatabaseIntent);
	    }
	}
	
	
	/**
	 * Handles type chooser for IA2.
	 */
	private void handleType2() {

	    // Row 2 version of handleType1, using table index 1, origin GS1PropertiesIA2 and keys
	    // ending in IA2.
	    Resources resources = getResources();

	    if (typeLabel2.getText().toString().equals(
	            resources.getString(StringIds.variable_type_manual))) {
	        // This dialog pads fixed-length codes, which row 1's does not.
	        showResultDialog2();
	    }

	    // The key dialog stores unit 1 and redraws the result from LabelBuilder, even though row
	    // 2's manual dialog does not use LabelBuilder.
	    if (typeLabel2.getText().toString().equals(
	            resources.getString(StringIds.variable_type_key))) {

	        AlertDialog.Builder alert = new AlertDialog.Builder(this);
	        EditText input = new EditText(this);

	        alert.setTitle(StringIds.enter_value_title);
	        input.setInputType(InputType.TYPE_CLASS_TEXT);
	        alert.setView(input);

	        alert.setPositiveButton(StringIds.dialog_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {

	                gs1Properties.setUnit(1, input.getText().toString());

	                LabelBuilder builder = new LabelBuilder(
	                        gs1Properties, getApplicationContext(), document);

	                resultView2.setText(builder.getSegment(1));
	                keyLabel2.setText(input.getText().toString());
	            }
	        });

	        alert.setNegativeButton(StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.cancel();
	            }
	        });

	        alert.show();
	    }

	    if (typeLabel2.getText().toString().equals(
	            resources.getString(StringIds.variable_type_counter))) {

	        // Here counterOrigin is assigned before key; the order has no effect because both are
	        // read only in launchNext.
	        counterOrigin = "GS1PropertiesIA2";
	        key = "GS1IA2VarKey";
	        keyValue = keyLabel2.getText().toString();

	        launchNext(variableCounterIntent);
	    }

	    if (typeLabel2.getText().toString().equals(
	            resources.getString(StringIds.variable_type_date_time))) {

	        // Row-specific date/time key, variableDateTimeIA2.
	        key = "variableDateTimeIA2";
	        launchNext(selectorOptionsIntent);
	    }

	    if (typeLabel2.getText().toString().equals(
	            resources.getString(StringIds.variable_type_date_offset))) {

	        key = "GS1IA2VarKey";
	        counterOrigin = "GS1PropertiesIA2";
	        keyValue = keyLabel2.getText().toString();

	        launchNext(variableDateOffsetIntent);
	    }

	    if (typeLabel2.getText().toString().equals(
	            resources.getString(StringIds.variable_type_field_link))) {

	        key = "GS1IA2VarKey";
	        counterOrigin = "GS1PropertiesIA2";
	        keyValue = keyLabel2.getText().toString();

	        launchNext(variableFieldLinkIntent);
	    }

	    if (typeLabel2.getText().toString().equals(
	            resources.getString(StringIds.variable_type_database))) {

	        key = "GS1IA2VarKey";
	        counterOrigin = "GS1PropertiesIA2";
	        keyValue = keyLabel2.getText().toString();

	        launchNext(variableDatabaseIntent);
	    }
	}
	
	
	/**
	 * Handles type chooser for IA3.
	 */
	private void handleType3() {

	    // Row 3 version of handleType1, using table index 2, origin GS1PropertiesIA3 and keys
	    // ending in IA3.
	    Resources resources = getResources();

	    if (typeLabel3.getText().toString().equals(
	            resources.getString(StringIds.variable_type_manual))) {
	        showResultDialog3();
	    }

	    if (typeLabel3.getText().toString().equals(
	            resources.getString(StringIds.variable_type_key))) {

	        AlertDialog.Builder alert = new AlertDialog.Builder(this);
	        EditText input = new EditText(this);

	        alert.setTitle(StringIds.enter_value_title);
	        input.setInputType(InputType.TYPE_CLASS_TEXT);
	        alert.setView(input);

	        alert.setPositiveButton(StringIds.dialog_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {

	                gs1Properties.setUnit(2, input.getText().toString());

	                LabelBuilder builder = new LabelBuilder(
	                        gs1Properties, getApplicationContext(), document);

	                resultView3.setText(builder.getSegment(2));
	                keyLabel3.setText(input.getText().toString());
	            }
	        });

	        alert.setNegativeButton(StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.cancel();
	            }
	        });

	        alert.show();
	    }

	    if (typeLabel3.getText().toString().equals(
	            resources.getString(StringIds.variable_type_counter))) {

	        counterOrigin = "GS1PropertiesIA3";
	        key = "GS1IA3VarKey";
	        keyValue = keyLabel3.getText().toString();

	        launchNext(variableCounterIntent);
	    }

	    if (typeLabel3.getText().toString().equals(
	            resources.getString(StringIds.variable_type_date_time))) {

	        // Date/time key variableDateTimeIA3.
	        key = "variableDateTimeIA3";
	        launchNext(selectorOptionsIntent);
	    }

	    if (typeLabel3.getText().toString().equals(
	            resources.getString(StringIds.variable_type_date_offset))) {

	        key = "GS1IA3VarKey";
	        counterOrigin = "GS1PropertiesIA3";
	        keyValue = keyLabel3.getText().toString();

	        launchNext(variableDateOffsetIntent);
	    }

	    if (typeLabel3.getText().toString().equals(
	            resources.getString(StringIds.variable_type_field_link))) {

	        key = "GS1IA3VarKey";
	        counterOrigin = "GS1PropertiesIA3";
	        keyValue = keyLabel3.getText().toString();

	        launchNext(variableFieldLinkIntent);
	    }

	    if (typeLabel3.getText().toString().equals(
	            resources.getString(StringIds.variable_type_database))) {

	        key = "GS1IA3VarKey";
	        counterOrigin = "GS1PropertiesIA3";
	        keyValue = keyLabel3.getText().toString();

	        launchNext(variableDatabaseIntent);
	    }
	}
	
	
	/**
	 * Handles type chooser for IA4.
	 */
	private void handleType4() {

	    // Row 4 version of handleType1, using table index 3, origin GS1PropertiesIA4 and keys
	    // ending in IA4.
	    Resources resources = getResources();

	    if (typeLabel4.getText().toString().equals(
	            resources.getString(StringIds.variable_type_manual))) {
	        showResultDialog4();
	    }

	    if (typeLabel4.getText().toString().equals(
	            resources.getString(StringIds.variable_type_key))) {

	        AlertDialog.Builder alert = new AlertDialog.Builder(this);
	        EditText input = new EditText(this);

	        alert.setTitle(StringIds.enter_value_title);
	        input.setInputType(InputType.TYPE_CLASS_TEXT);
	        alert.setView(input);

	        alert.setPositiveButton(StringIds.dialog_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {

	                gs1Properties.setUnit(3, input.getText().toString());

	                LabelBuilder builder = new LabelBuilder(
	                        gs1Properties, getApplicationContext(), document);

	                resultView4.setText(builder.getSegment(3));
	                keyLabel4.setText(input.getText().toString());
	            }
	        });

	        alert.setNegativeButton(StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.cancel();
	            }
	        });

	        alert.show();
	    }

	    if (typeLabel4.getText().toString().equals(
	            resources.getString(StringIds.variable_type_counter))) {

	        key = "GS1IA4VarKey";
	        counterOrigin = "GS1PropertiesIA4";
	        keyValue = keyLabel4.getText().toString();

	        launchNext(variableCounterIntent);
	    }

	    if (typeLabel4.getText().toString().equals(
	            resources.getString(StringIds.variable_type_date_time))) {

	        key = "variableDateTimeIA4";
	        launchNext(selectorOptionsIntent);
	    }

	    if (typeLabel4.getText().toString().equals(
	            resources.getString(StringIds.variable_type_date_offset))) {

	        key = "GS1IA4VarKey";
	        counterOrigin = "GS1PropertiesIA4";
	        keyValue = keyLabel4.getText().toString();

	        launchNext(variableDateOffsetIntent);
	    }

	    if (typeLabel4.getText().toString().equals(
	            resources.getString(StringIds.variable_type_field_link))) {

	        key = "GS1IA4VarKey";
	        counterOrigin = "GS1PropertiesIA4";
	        keyValue = keyLabel4.getText().toString();

	        launchNext(variableFieldLinkIntent);
	    }

	    if (typeLabel4.getText().toString().equals(
	            resources.getString(StringIds.variable_type_database))) {

	        key = "GS1IA4VarKey";
	        counterOrigin = "GS1PropertiesIA4";
	        keyValue = keyLabel4.getText().toString();

	        launchNext(variableDatabaseIntent);
	    }
	}
	
	
	/**
	 * Handles type chooser for IA5.
	 */
	private void handleType5() {

	    // Row 5 version of handleType1, using table index 4, origin GS1PropertiesIA5 and keys
	    // ending in IA5.
	    Resources resources = getResources();

	    if (typeLabel5.getText().toString().equals(
	            resources.getString(StringIds.variable_type_manual))) {
	        showResultDialog5();
	    }

	    if (typeLabel5.getText().toString().equals(
	            resources.getString(StringIds.variable_type_key))) {

	        AlertDialog.Builder alert = new AlertDialog.Builder(this);
	        EditText input = new EditText(this);

	        alert.setTitle(StringIds.enter_value_title);
	        input.setInputType(InputType.TYPE_CLASS_TEXT);
	        alert.setView(input);

	        alert.setPositiveButton(StringIds.dialog_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {

	                gs1Properties.setUnit(4, input.getText().toString());

	                LabelBuilder builder = new LabelBuilder(
	                        gs1Properties, getApplicationContext(), document);

	                resultView5.setText(builder.getSegment(4));
	                keyLabel5.setText(input.getText().toString());
	            }
	        });

	        alert.setNegativeButton(StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.cancel();
	            }
	        });

	        alert.show();
	    }

	    if (typeLabel5.getText().toString().equals(
	            resources.getString(StringIds.variable_type_counter))) {

	        key = "GS1IA5VarKey";
	        counterOrigin = "GS1PropertiesIA5";
	        keyValue = keyLabel5.getText().toString();

	        launchNext(variableCounterIntent);
	    }

	    if (typeLabel5.getText().toString().equals(
	            resources.getString(StringIds.variable_type_date_time))) {

	        key = "variableDateTimeIA5";
	        launchNext(selectorOptionsIntent);
	    }

	    if (typeLabel5.getText().toString().equals(
	            resources.getString(StringIds.variable_type_date_offset))) {

	        key = "GS1IA5VarKey";
	        counterOrigin = "GS1PropertiesIA5";
	        keyValue = keyLabel5.getText().toString();

	        launchNext(variableDateOffsetIntent);
	    }

	    if (typeLabel5.getText().toString().equals(
	            resources.getString(StringIds.variable_type_field_link))) {

	        key = "GS1IA5VarKey";
	        counterOrigin = "GS1PropertiesIA5";
	        keyValue = keyLabel5.getText().toString();

	        launchNext(variableFieldLinkIntent);
	    }

	    if (typeLabel5.getText().toString().equals(
	            resources.getString(StringIds.variable_type_database))) {

	        key = "GS1IA5VarKey";
	        counterOrigin = "GS1PropertiesIA5";
	        keyValue = keyLabel5.getText().toString();

	        launchNext(variableDatabaseIntent);
	    }
	}
	
	
	@SuppressLint("InflateParams")
	private void setActionBar() {
		
		// Needs a theme that supplies an action bar, because the result is used without a null
		// check.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);						// app icon	
		actionBar.setDisplayShowTitleEnabled(false);					// custom title
		
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated with a null parent, which is the case the InflateParams suppression
		// covers; setCustomView then attaches it.
		View actionBarView = inflator.inflate(LayoutIds.action_bar_custom, null);
		actionBar.setCustomView(actionBarView);
		// The title and logo can be found through the activity only after setCustomView has
		// attached the inflated view, so these lookups must stay after it.
		TextView titleTxtView = (TextView) findViewById(IdRes.action_bar_title);
		titleTxtView.setText(getString(StringIds.title_gs1_properties));
		
		logoView = (ImageView) findViewById(IdRes.action_bar_logo);
		// Default logo from IntentFactory; loadLogo may later replace it with a cached bitmap.
		logoView.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());
		
		// getColor and getDrawable are the Resources forms without a theme argument.
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.action_bar_background)));

		Drawable upArrow = getResources().getDrawable(Drawables.up_arrow);
		// A MULTIPLY filter tints the up arrow toward the action bar icon colour.
		upArrow.setColorFilter(
				getResources().getColor(ColorRes.action_bar_icon), 
				PorterDuff.Mode.MULTIPLY);
		
		actionBar.setHomeAsUpIndicator(upArrow);
	}
	
		                                 
	/**
	 * Builds every intent, looks up all views, fills the rows from the barcode element's table or
	 * from a new table made from the views' layout text, and ends by resuming any pending step.
	 */
	private void bindViews() {
		
		// Target of leaveScreen when a barcode element exists.
		fieldPropertiesIntent = new Intent(ActivityPropertiesGS1.this, ActivityFieldPropertiesBarcodeGS1128.class);
		selectorOptionsIntent = new Intent(ActivityPropertiesGS1.this, 
				ActivitySelectorOptions.class);
		variableCounterIntent = new Intent(ActivityPropertiesGS1.this, 
				ActivityVariableCounter.class);
		variableFieldLinkIntent = new Intent(ActivityPropertiesGS1.this, 
				ActivityVariableFieldLink.class);
		variableDatabaseIntent = new Intent(ActivityPropertiesGS1.this, 
				ActivityVariableDatabase.class);
		variableDateOffsetIntent = new Intent(ActivityPropertiesGS1.this, 
				ActivityVariableDateOffset.class);
		// Home and extra intents are built by IntentFactory, so their targets are decided there.
		mainMenuIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
		toolsMenuIntent = new Intent(ActivityPropertiesGS1.this, 
				ActivityToolsMenu.class);
		configMenuIntent = new Intent(ActivityPropertiesGS1.this, 
				ActivityConfigMenu.class);
		labelActionIntent = new Intent(ActivityPropertiesGS1.this, 
				ActivitySelectorLabelAction.class);
		otherMenuIntent = new IntentFactory(getApplicationContext()).getExtraIntent();
		optionsDescriptionsIntent = new Intent(
				ActivityPropertiesGS1.this, ActivitySelectorOptionsDescriptions.class);
		
		// All views must be looked up before the row filling below, which writes to them.
		saveButton = (Button) findViewById(IdRes.button_save);
		
		clearButton1 = (Button) findViewById(IdRes.button_clear_1);
		clearButton2 = (Button) findViewById(IdRes.button_clear_2);
		clearButton3 = (Button) findViewById(IdRes.button_clear_3);
		clearButton4 = (Button) findViewById(IdRes.button_clear_4);
		clearButton5 = (Button) findViewById(IdRes.button_clear_5);
		
		selectorView1 = (TextView) findViewById(IdRes.ai_selector_1);
		valueView1 = (TextView) findViewById(IdRes.ai_code_1);
		resultView1 = (TextView) findViewById(IdRes.ai_value_1);	
		typeButton1 = (TextView) findViewById(IdRes.type_button_1);
		typeLabel1 = (TextView) findViewById(IdRes.type_label_1);
		keyButton1 = (TextView) findViewById(IdRes.key_button_1);
		keyLabel1 = (TextView) findViewById(IdRes.key_label_1);
        
        selectorView2 = (TextView) findViewById(IdRes.ai_selector_2);
        valueView2 = (TextView) findViewById(IdRes.ai_code_2);
        resultView2 = (TextView) findViewById(IdRes.ai_value_2);
        typeButton2 = (TextView) findViewById(IdRes.type_button_2);
        typeLabel2 = (TextView) findViewById(IdRes.type_label_2);
        keyButton2 = (TextView) findViewById(IdRes.key_button_2);
        keyLabel2 = (TextView) findViewById(IdRes.key_label_2);
        
        selectorView3 = (TextView) findViewById(IdRes.ai_selector_3);
        valueView3 = (TextView) findViewById(IdRes.ai_code_3);
        resultView3 = (TextView) findViewById(IdRes.ai_value_3);
        typeButton3 = (TextView) findViewById(IdRes.type_button_3);
        typeLabel3 = (TextView) findViewById(IdRes.type_label_3);
        keyButton3 = (TextView) findViewById(IdRes.key_button_3);
        keyLabel3 = (TextView) findViewById(IdRes.key_label_3);
        
        selectorView4 = (TextView) findViewById(IdRes.ai_selector_4);
        valueView4 = (TextView) findViewById(IdRes.ai_code_4);
        resultView4 = (TextView) findViewById(IdRes.ai_value_4);
        typeButton4 = (TextView) findViewById(IdRes.type_button_4);
        typeLabel4 = (TextView) findViewById(IdRes.type_label_4);
        keyButton4 = (TextView) findViewById(IdRes.key_button_4);
        keyLabel4 = (TextView) findViewById(IdRes.key_label_4);
        
        selectorView5 = (TextView) findViewById(IdRes.ai_selector_5);
        valueView5 = (TextView) findViewById(IdRes.ai_code_5);
        resultView5 = (TextView) findViewById(IdRes.ai_value_5);
        typeButton5 = (TextView) findViewById(IdRes.type_button_5);
        typeLabel5 = (TextView) findViewById(IdRes.type_label_5);
        keyButton5 = (TextView) findViewById(IdRes.key_button_5);
        keyLabel5 = (TextView) findViewById(IdRes.key_label_5);
	
		//Prepare and set the segment labels keeping in mind that properties may have been 
		// passed empty.
		if(barcodeData != null){
			// gs1Properties is never read from the extras, so a table is present here only when
			// barcodeData supplies one.
			gs1Properties = barcodeData.getGs1Properties();	
		}	
		
		// Codes go to the code views, labels to the type labels, units to the key labels and
		// values to the result views.
		if(gs1Properties != null){
    		valueView1.setText(gs1Properties.getCode(0));
        	valueView2.setText(gs1Properties.getCode(1));
        	valueView3.setText(gs1Properties.getCode(2));
        	valueView4.setText(gs1Properties.getCode(3));
        	valueView5.setText(gs1Properties.getCode(4));
        	
        	// The labels must hold the translated type strings for handleTypeN to match them
        	// later.
        	typeLabel1.setText(gs1Properties.getLabel(0));
        	typeLabel2.setText(gs1Properties.getLabel(1));
        	typeLabel3.setText(gs1Properties.getLabel(2));
        	typeLabel4.setText(gs1Properties.getLabel(3));
        	typeLabel5.setText(gs1Properties.getLabel(4));
        	
        	keyLabel1.setText(gs1Properties.getUnit(0));
        	keyLabel2.setText(gs1Properties.getUnit(1));
        	keyLabel3.setText(gs1Properties.getUnit(2));
        	keyLabel4.setText(gs1Properties.getUnit(3));
        	keyLabel5.setText(gs1Properties.getUnit(4));
        	
        	// Overwritten below by LabelBuilder segments; this value is shown only if a later step
        	// fails.
        	resultView1.setText(gs1Properties.getValue(0));
        	resultView2.setText(gs1Properties.getValue(1));
        	resultView3.setText(gs1Properties.getValue(2));
        	resultView4.setText(gs1Properties.getValue(3));
        	resultView5.setText(gs1Properties.getValue(4));
    	}
    	else{
    		//Manually fill arrays for properties creation.
    		valueArray[0] = valueView1.getText().toString();
    		// With no table, the rows are taken from whatever text the layout gives the views.
    		valueArray[1] = valueView2.getText().toString();
    		valueArray[2] = valueView3.getText().toString();
    		valueArray[3] = valueView4.getText().toString();
    		valueArray[4] = valueView5.getText().toString();
    		
    		typeArray[0] = typeLabel1.getText().toString(); 
    		typeArray[1] = typeLabel2.getText().toString();
    		typeArray[2] = typeLabel3.getText().toString();
    		typeArray[3] = typeLabel4.getText().toString();
    		typeArray[4] = typeLabel5.getText().toString();
    		
    		keyArray[0] = keyLabel1.getText().toString();
    		keyArray[1] = keyLabel2.getText().toString();
    		keyArray[2] = keyLabel3.getText().toString();
    		keyArray[3] = keyLabel4.getText().toString();
    		keyArray[4] = keyLabel5.getText().toString();

    		resultArray[0] = resultView1.getText().toString();
    		resultArray[1] = resultView2.getText().toString();
    		resultArray[2] = resultView3.getText().toString();
    		resultArray[3] = resultView4.getText().toString();
    		resultArray[4] = resultView5.getText().toString();

    		// The constructor and the four setters receive the same arrays, so the table holds
    		// exactly what the views showed.
    		gs1Properties = new ItemTable(getApplicationContext(), valueArray, typeArray, keyArray, resultArray);
    		gs1Properties.setValues(resultArray);
			gs1Properties.setCodes(valueArray);
			gs1Properties.setUnits(keyArray);
			gs1Properties.setLabels(typeArray);
    	}
		
		// Runs on both paths, before the segments are drawn.
		fillEmptyLabels();
		
		// Result views show built segments instead of raw values; the raw values stay in the table
		// for collectValues.
		LabelBuilder labelBuilder = new LabelBuilder(gs1Properties, getApplicationContext(), document);
        resultView1.setText(labelBuilder.getSegment(0));
        resultView2.setText(labelBuilder.getSegment(1));
        resultView3.setText(labelBuilder.getSegment(2));
        resultView4.setText(labelBuilder.getSegment(3));
        resultView5.setText(labelBuilder.getSegment(4));
        
		// Must run last, because it may open a dialog or call launchNext, which needs the views
		// and table ready; it runs before the listeners are created, which a launch does not need.
		restoreSelection();
	}
	
	
	/**
	 * Each listener only forwards to a row method, so all state it touches is read from fields at
	 * click time.
	 */
	private void createClickListeners() {


	    // Result dialog listeners (click on resultViewX to edit value)
	    resultListener1 = new OnClickListener() {
	        public void onClick(View v) {
	            showResultDialog1();
	        }
	    };

	    resultListener2 = new OnClickListener() {
	        public void onClick(View v) {
	            showResultDialog2();
	        }
	    };

	    resultListener3 = new OnClickListener() {
	        public void onClick(View v) {
	            showResultDialog3();
	        }
	    };

	    resultListener4 = new OnClickListener() {
	        public void onClick(View v) {
	            showResultDialog4();
	        }
	    };

	    resultListener5 = new OnClickListener() {
	        public void onClick(View v) {
	            showResultDialog5();
	        }
	    };


	    // ============================================================
	    // SELECTOR LISTENERS — IA1 … IA5
	    // ============================================================

	    selectorListener1 = new OnClickListener() {
	        public void onClick(View v) {
	            // With key GS1IA1, restoreSelection opens row 1's type selector if the
	            // descriptions screen passes that key back.
	            key = "GS1IA1";
	            launchNext(optionsDescriptionsIntent);
	        }
	    };

	    selectorListener2 = new OnClickListener() {
	        public void onClick(View v) {
	            key = "GS1IA2";
	            launchNext(optionsDescriptionsIntent);
	        }
	    };

	    selectorListener3 = new OnClickListener() {
	        public void onClick(View v) {
	            key = "GS1IA3";
	            launchNext(optionsDescriptionsIntent);
	        }
	    };

	    selectorListener4 = new OnClickListener() {
	        public void onClick(View v) {
	            key = "GS1IA4";
	            launchNext(optionsDescriptionsIntent);
	        }
	    };

	    selectorListener5 = new OnClickListener() {
	        public void onClick(View v) {
	            key = "GS1IA5";
	            launchNext(optionsDescriptionsIntent);
	        }
	    };


	    // ============================================================
	    // TYPE SELECTOR LISTENERS — IA1 … IA5
	    // ============================================================

	    typeListener1 = new OnClickListener() {
	        public void onClick(View v) {
	            // Type button and type label both lead here, opening the type selector for row 1.
	            chooseType1();
	        }
	    };

	    typeListener2 = new OnClickListener() {
	        public void onClick(View v) {
	            chooseType2();
	        }
	    };

	    typeListener3 = new OnClickListener() {
	        public void onClick(View v) {
	            chooseType3();
	        }
	    };

	    typeListener4 = new OnClickListener() {
	        public void onClick(View v) {
	            chooseType4();
	        }
	    };

	    typeListener5 = new OnClickListener() {
	        public void onClick(View v) {
	            chooseType5();
	        }
	    };


	    // ============================================================
	    // CLEAR BUTTONS — IA1 … IA5
	    // ============================================================

	    clearListener1 = new OnClickListener() {
	        // Only the four views are blanked; the table still holds the row's old value, and
	        // because collectValues reads values from the table, that value survives the next
	        // collectValues while code, type and key become empty.
	        public void onClick(View v) {
	            valueView1.setText("");
	            typeLabel1.setText("");
	            keyLabel1.setText("");
	            resultView1.setText("");
	        }
	    };

	    // Row 2 clear; it likewise leaves table value 1 in place.
	    clearListener2 = new OnClickListener() {
	        public void onClick(View v) {
	            valueView2.setText("");
	            typeLabel2.setText("");
	            keyLabel2.setText("");
	            resultView2.setText("");
	        }
	    };

	    clearListener3 = new OnClickListener() {
	        public void onClick(View v) {
	            valueView3.setText("");
	            typeLabel3.setText("");
	            keyLabel3.setText("");
	            resultView3.setText("");
	        }
	    };

	    clearListener4 = new OnClickListener() {
	        public void onClick(View v) {
	            valueView4.setText("");
	            typeLabel4.setText("");
	            keyLabel4.setText("");
	            resultView4.setText("");
	        }
	    };

	    clearListener5 = new OnClickListener() {
	        public void onClick(View v) {
	            valueView5.setText("");
	            typeLabel5.setText("");
	            keyLabel5.setText("");
	            resultView5.setText("");
	        }
	    };


	    // ============================================================
	    // TYPE HANDLER LISTENERS — IA1 … IA5
	    // ============================================================

	    typeHandlerListener1 = new OnClickListener() {
	        public void onClick(View v) {
	            // Key button and key label both lead here, and the row's type label decides the
	            // action.
	            handleType1();
	        }
	    };

	    typeHandlerListener2 = new OnClickListener() {
	        public void onClick(View v) {
	            handleType2();
	        }
	    };

	    typeHandlerListener3 = new OnClickListener() {
	        public void onClick(View v) {
	            handleType3();
	        }
	    };

	    typeHandlerListener4 = new OnClickListener() {
	        public void onClick(View v) {
	            handleType4();
	        }
	    };

	    typeHandlerListener5 = new OnClickListener() {
	        public void onClick(View v) {
	            handleType5();
	        }
	    };


	    // ============================================================
	    // SAVE BUTTON
	    // ============================================================

	    saveListener = new OnClickListener() {
	        public void onClick(View v) {
	            // Saving only rebuilds the table and updates the barcode element; it neither
	            // navigates nor writes anything elsewhere.
	            saveChanges();
	        }
	    };
	}
	
	
	/**
	 * Replaces the action bar logo with a cached bitmap when the cache reports a usable state and
	 * holds a secondary file; otherwise it resets the secondary entry.
	 */
	private void loadLogo(){
		
		// Cache failures must not stop onCreate, so every exception here is caught and logged.
		try {
			BitmapCache bitmapCache = new BitmapCache(
					getApplicationContext());
			// When checkStatus reports false, nothing is changed and the default logo stays.
			if(bitmapCache.checkStatus()){
				if(bitmapCache.hasSecondaryFile())
				{
					try {
						Bitmap bitmap = 
								bitmapCache.loadSecondaryBitmap();
						// A null bitmap keeps the default logo.
						if(bitmap != null)						
							logoView.setImageBitmap(bitmap);	
						}
						catch (Exception imageDecodeException) {
							// A decode failure only prints the trace and does not reach the outer
							// ErrorLogger.
							imageDecodeException.printStackTrace();
					}
				}
				else
					bitmapCache.resetSecondary();
			}
		} 
		catch (Exception e) {
			// A new local ErrorLogger is made here instead of using the field.
			ErrorLogger errorLogger = new ErrorLogger(getApplicationContext());
			String currentClassName = getClass().getSimpleName();
			// The anonymous class is declared inside loadLogo, so getEnclosingMethod returns
			// loadLogo and supplies the method name at runtime.
			String currentMethodName = 
					new Object(){}.getClass()
					.getEnclosingMethod().getName();
			errorLogger.logError(currentClassName, currentMethodName, e.getMessage());
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Restores the previously selected type and result dialog if user
	 * returns from sub‑menus (e.g., IA handlers).
	 */
	private void restoreSelection() {
		
		// Manual-type label used to decide whether the value dialog may reopen.
		String chooseLabel = getString(StringIds.variable_type_manual);
		
		// A null key, as on a first opening without passingKey, resumes nothing.
		if(key != null)
		{
    		// A bare row key opens that row's type selector at once; chooseType sets key to the
    		// VarType form, which the checks below also test.
    		if (key.equals("GS1IA1")) chooseType1();
    		if (key.equals("GS1IA2")) chooseType2();
    		if (key.equals("GS1IA3")) chooseType3();
    		if (key.equals("GS1IA4")) chooseType4();
    		if (key.equals("GS1IA5")) chooseType5();
		
			// A VarType key acts on that row's current type label, opening a dialog or launching
			// the next screen.
			if (key.equals("GS1IA1VarType")) handleType1();
			if (key.equals("GS1IA2VarType")) handleType2();
			if (key.equals("GS1IA3VarType")) handleType3();
			if (key.equals("GS1IA4VarType")) handleType4();
			if (key.equals("GS1IA5VarType")) handleType5();
		
			// A varKeyNChanged key reopens the row's value dialog only while its type label is
			// still the manual type.
			if (key.equals("varKey1Changed") && 
	    			typeLabel1.getText().toString().equals(chooseLabel))
						showResultDialog1();
			if (key.equals("varKey2Changed") && 
	    			typeLabel2.getText().toString().equals(chooseLabel))
						showResultDialog2();
			if (key.equals("varKey3Changed") && 
	    			typeLabel3.getText().toString().equals(chooseLabel))
						showResultDialog3();
			if (key.equals("varKey4Changed") && 
	    			typeLabel4.getText().toString().equals(chooseLabel))
						showResultDialog4();
			if (key.equals("varKey5Changed") && 
	    			typeLabel5.getText().toString().equals(chooseLabel))
						showResultDialog5();
		}
	}


	private void readIntentExtras() {
		// Falls back to the field's current value, which is false on a new instance.
		changesHappened = getIntent().getBooleanExtra("changesHappened", changesHappened);
		document = (Project) getIntent().getSerializableExtra("passingDocument");
		barcodeData = (Ean128Element) getIntent().getSerializableExtra("passingBarcodeGS1128");
		// Origin is forwarded only; nothing in this screen branches on it.
		origin = getIntent().getStringExtra("passingOrigin");
		// The caller's key drives restoreSelection; counterOrigin is read, but keyValue is not.
		key = getIntent().getStringExtra("passingKey");
		counterOrigin = getIntent().getStringExtra("passingCounterOrigin");
		// Unchecked casts; an absent extra leaves the list null, and it is forwarded as null.
		purchasesInapp= (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesInapp");
		purchasesSubs = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesSubs");	
	}
	
	
	/**
	 * Called when user presses the save button.
	 *
	 * This method simply collects current field values, producing a new
	 * ItemTable object containing all GS1 IA data.
	 */
	private void saveChanges() {
		
		// Rebuilds the table and, when a barcode element exists, stores the table in it.
		collectValues();
	}
	
	
	/**
	 * Collects all visible values from the UI and populates
	 * the internal arrays + the ItemTable object used to 
	 * build the Ean128Element.
	 *
	 * This method is called on save and before launching nested
	 * activities to persist user input.
	 */
	private void collectValues() {
		
		// Codes, types and keys are read from the views, so placeholder or empty text is collected
		// as it stands.
		valueArray[0] = valueView1.getText().toString();
		valueArray[1] = valueView2.getText().toString();
		valueArray[2] = valueView3.getText().toString();
		valueArray[3] = valueView4.getText().toString();
		valueArray[4] = valueView5.getText().toString();
		// Slot 5 gets a "-" filler in every array.
		valueArray[5] = "-";
		
		typeArray[0] = typeLabel1.getText().toString(); 
		typeArray[1] = typeLabel2.getText().toString();
		typeArray[2] = typeLabel3.getText().toString();
		typeArray[3] = typeLabel4.getText().toString();
		typeArray[4] = typeLabel5.getText().toString();
		typeArray[5] = "-";
		
		keyArray[0] = keyLabel1.getText().toString();
		keyArray[1] = keyLabel2.getText().toString();
		keyArray[2] = keyLabel3.getText().toString();
		keyArray[3] = keyLabel4.getText().toString();
		keyArray[4] = keyLabel5.getText().toString();
		keyArray[5] = "-";

		// Values come from the current table, not from the result views, so a cleared result view
		// does not clear the value.
		resultArray[0] = gs1Properties.getValue(0);
		resultArray[1] = gs1Properties.getValue(1);
		resultArray[2] = gs1Properties.getValue(2);
		resultArray[3] = gs1Properties.getValue(3);
		resultArray[4] = gs1Properties.getValue(4);
		resultArray[5] = "-";

		// A new ItemTable replaces the previous one on every call. The values are the old table's,
		// as the row dialogs' setValue left them (without the check digit that the result views
		// show); a key dialog's setUnit lives on only as the text it put into the key view.
		gs1Properties = new ItemTable(getApplicationContext(), valueArray, typeArray, keyArray, resultArray);		
		// With no barcode element, the new table exists only in this activity and in any extras
		// sent later.
		if(barcodeData != null){
			barcodeData.setGs1Properties(gs1Properties);
		}
	}
	
	
	// ===== Leave screen =====
	/**
	 * Collects values and returns to previous screen.
	 * 
	 * Before leaving, the method stores the latest user input in the
	 * barcode element, if there is one, and returns to its field properties.
	 */
	public void leaveScreen(){

		// Runs before the branch so that the barcode element holds the rebuilt table even when the
		// screen only finishes.
		collectValues();
		
		// With a barcode element the screen moves to field properties carrying the updated
		// element; without one it just closes.
		if(barcodeData != null){		
			launchNext(fieldPropertiesIntent);	
			// launchNext has already called finish before this line runs.
			finish();
		}

		// Reached on both paths; with no barcode element this is the only exit.
		finish();
	}
	
	
	@Override
    public void onBackPressed() {
    	// Back goes through leaveScreen rather than the default handling, so edits reach the
    	// barcode element before leaving.
    	leaveScreen();
    }
	
	
	@Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Created first because onDestroy relies on it to log ad cleanup errors.
        errorLogger = new ErrorLogger(getApplicationContext());

        // Layout and action bar must exist before bindViews and loadLogo look up views.
        setContentView(LayoutIds.activity_properties_gs1);
        setActionBar();

        // Read extras (document, barcode, origin, key, purchases)
        readIntentExtras();

        // Bind all UI views/buttons/labels
        bindViews();

        // Create listeners
        createClickListeners();
        // Listeners are bound after createClickListeners has built them; bindViews has already run
        // restoreSelection by this point.
        bindClickHandlers();

        // Load logo image
        loadLogo();

        // Ads
        new AdBannerView(getApplicationContext()).addBanner((LinearLayout) findViewById(IdRes.ad_container), null);
        // Kept in a field so onDestroy can stop the ads.
        adController = new AdLauncher(this, getApplicationContext());
        adController.startAds();
    }

	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items from editor_menu are handled in onOptionsItemSelected.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuRes.editor_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }
	
	
	@Override
	protected void onDestroy() {
		
		try{
			// An exception from ad cleanup is logged and super.onDestroy still runs after it.
			adController.destroyAds();
		}
		catch(Exception e){
			String currentClassName = 
					getClass().getSimpleName();
			
			// The method name comes from a string resource here, not from reflection as in
			// loadLogo.
			String currentMethodName = 
					getString(StringIds.on_destroy);
			
			errorLogger.logError(currentClassName, currentMethodName, e.getMessage());
		}
		super.onDestroy();
	}
	
	
	/**
	 * Handles menu selection and opens corresponding confirmation dialogs.
	 * 
	 * - the positive option navigates to the selected screen
	 * - the negative option simply closes the dialog
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home and fallback branches return early without assigning these three; every other
        // branch sets all three before the shared show at the end.
        final AlertDialog.Builder builder;
        int cancelTextId;
        DialogInterface.OnClickListener cancelListener;

        // Item ids are compared with if-else rather than switch.
        int id = item.getItemId();

        if (id == IdRes.menu_main) {
            builder = new AlertDialog.Builder(this);

            builder.setTitle(StringIds.confirm_leave_title);
            builder.setPositiveButton(StringIds.confirm_positive, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming leaves through launchNext, so current edits are collected and
                    // forwarded with the extras.
                    launchNext(mainMenuIntent);
                }
            });

            cancelTextId = StringIds.confirm_negative;
            cancelListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
        } 
        else if (id == IdRes.menu_label_action) {
            builder = new AlertDialog.Builder(this);

            builder.setTitle(StringIds.confirm_leave_title);
            builder.setPositiveButton(StringIds.confirm_positive, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    launchNext(labelActionIntent);
                }
            });

            cancelTextId = StringIds.confirm_negative;
            cancelListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
        } 
        else if (id == IdRes.menu_tools) {
            builder = new AlertDialog.Builder(this);

            builder.setTitle(StringIds.confirm_leave_title);
            builder.setPositiveButton(StringIds.confirm_positive, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    launchNext(toolsMenuIntent);
                }
            });

            cancelTextId = StringIds.confirm_negative;
            cancelListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
        } 
        else if (id == IdRes.menu_other) {
            builder = new AlertDialog.Builder(this);

            builder.setTitle(StringIds.confirm_leave_title);
            builder.setPositiveButton(StringIds.confirm_positive, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    launchNext(otherMenuIntent);
                }
            });

            cancelTextId = StringIds.confirm_negative;
            cancelListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
        } 
        else if (id == IdRes.menu_config) {
            builder = new AlertDialog.Builder(this);

            builder.setTitle(StringIds.confirm_leave_title);
            builder.setPositiveButton(StringIds.confirm_positive, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    launchNext(configMenuIntent);
                }
            });

            cancelTextId = StringIds.confirm_negative;
            cancelListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
        } 
        else if (android.R.id.home == id) {
            // Up button on the action bar: same as back
            leaveScreen();

            return true;
        } 
        else {
        	// Exit asks for confirmation, then only finishes this screen, without collecting
        	// values or starting another screen.
        	if (id == IdRes.menu_exit) {
	            builder = new AlertDialog.Builder(this);
	
	            builder.setTitle(StringIds.confirm_leave_title);
	            builder.setPositiveButton(StringIds.confirm_positive, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    finish();
	                }
	            });
	
	            cancelTextId = StringIds.confirm_negative;
	            cancelListener = new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.cancel();
	                }
	            };
	        	}
	        	else {
	                // Unknown items get the default handling and no dialog.
	                return super.onOptionsItemSelected(item);
		        }
        	}
        
        // Shared ending: every confirmation dialog gets a negative button that only cancels.
        builder.setNegativeButton(cancelTextId, cancelListener);
        // The dialog is shown and true is returned at once; the choice is acted on later in the
        // button listeners.
        builder.show();

        return true;
    }
}
