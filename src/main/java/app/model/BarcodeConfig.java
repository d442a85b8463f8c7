/*
 * Derives display and check settings from a barcode type name by comparing it against localized
 * string resources, once, in the constructor. digitTypes is a run of separate if statements, so
 * only the branch whose resource text equals type changes the fields. A type that matches none
 * keeps the field defaults: digitCount 1, every flag false, and checkMode, prefix and suffix null.
 * The getters only read those fields, and the second group of getters returns the same fields
 * under other names.
 */
package app.model;

import android.content.Context;

import java.util.ArrayList;

import res.StringIds;

public class BarcodeConfig {
	private String type;
	private boolean variableLength = false;
	private int digitCount = 1;
	/**
	 * Holds the resource text of the check scheme, taken from the same resources that
	 * CheckDigitCalculator.compute compares its type against, so it can be passed on as that
	 * class's type argument.
	 */
	private String checkMode;
	private boolean needsPadding = false;
	private boolean allowsDigits = false;
	private boolean prefixed = false;
	private boolean bracketed = false;
	private boolean enabled = false;
	private boolean flagged = false;
	private String prefix = null;
	private String suffix = null;
	private Context context;

	/**
	 * type and context must be non-null, because digitTypes calls type.equals and
	 * context.getResources for every branch.
	 */
	public BarcodeConfig(String type,Context context){
		new ArrayList<String>();
		this.context = context;
		this.type = type;
		
		// Must run after type and context are assigned, since every branch reads both.
		digitTypes();
	}
	
	private void digitTypes(){
		// The resource string is fetched again for each branch, so every construction makes
		// thirteen lookups whether or not an earlier branch matched.
		if(type.equals(context.getResources().getString(StringIds.barcodeTwelveDigits))) {
			digitCount = 12;
			variableLength = false;
			needsPadding = true;
			bracketed = true;
			enabled = true;
			
			checkMode = context.getResources().getString(StringIds.checkMod10);
		}
		if(type.equals(context.getResources().getString(StringIds.barcodeSevenDigits))) {
			digitCount = 7;
			variableLength = false;
			needsPadding = true;
			bracketed = true;
			enabled = true;
			
			checkMode = context.getResources().getString(StringIds.checkMod10);
		}
		// Same as the twelve-digit and seven-digit branches, except that needsPadding stays false.
		if(type.equals(context.getResources().getString(StringIds.barcodeThirteenDigits))) {
			digitCount = 13;
			variableLength = false;
			needsPadding = false;
			bracketed = true;
			enabled = true;

			checkMode = context.getResources().getString(StringIds.checkMod10);
		}
		if(type.equals(context.getResources().getString(StringIds.barcodeMod43First))) {
			digitCount = 1;
			variableLength = true;
			needsPadding = false;
			bracketed = false;
			// The two mod 43 types wrap the data in "*" on both sides. They are the only branches
			// that set prefixed and allowsDigits.
			prefix = "*";
			suffix = "*";
			prefixed = true;
			allowsDigits = true;
			enabled = true;

			checkMode = context.getResources().getString(StringIds.checkMod43);
		}
		if(type.equals(context.getResources().getString(StringIds.barcodeMod43Second))) {
			digitCount = 1;
			variableLength = true;
			needsPadding = false;
			bracketed = false;
			prefix = "*";
			suffix = "*";
			prefixed = true;
			allowsDigits = true;
			enabled = true;
			
			checkMode = context.getResources().getString(StringIds.checkMod43);
		}
		
		// Sets no checkMode, so getCheckMode returns null for this type.
		if(type.equals(context.getResources().getString(StringIds.barcodeWithoutCheck))) {
			digitCount = 1;
			variableLength = false;
			needsPadding = false;
			bracketed = false;
			prefixed = false;
			allowsDigits = false;
			enabled = false;

		}
		if(type.equals(context.getResources().getString(StringIds.barcodeMod103First))) {
			digitCount = 1;
			variableLength = true;
			needsPadding = true;
			bracketed = false;
			prefixed = false;
			allowsDigits = false;
			enabled = false;
			// The three mod 103 types are the only branches that set flagged, which isMatrix also
			// reports.
			flagged = true;

			checkMode = context.getResources().getString(StringIds.checkMod103);
		}
		if(type.equals(context.getResources().getString(StringIds.barcodeMod103Second))) {
			digitCount = 1;
			variableLength = true;
			needsPadding = true;
			bracketed = false;
			prefixed = false;
			allowsDigits = false;
			enabled = false;
			flagged = true;

			checkMode = context.getResources().getString(StringIds.checkMod103);
		}
		if(type.equals(context.getResources().getString(StringIds.barcodeMod103Third))) {
			digitCount = 1;
			variableLength = true;
			needsPadding = true;
			bracketed = false;
			prefixed = false;
			allowsDigits = false;
			enabled = false;
			flagged = true;

			checkMode = context.getResources().getString(StringIds.checkMod103);
		}
		// Differs from the other variable-length mod 10 types only in setting needsPadding to
		// true.
		if(type.equals(context.getResources().getString(StringIds.barcodePaddedMod10))) {
			digitCount = 1;
			variableLength = true;
			needsPadding = true;
			bracketed = false;
			prefixed = false;
			allowsDigits = false;
			enabled = false;
			flagged = false;
			
			checkMode = context.getResources().getString(StringIds.checkMod10);
		}
		if(type.equals(context.getResources().getString(StringIds.barcodeMod10Third))) {
			digitCount = 1;
			variableLength = true;
			needsPadding = false;
			bracketed = false;
			prefixed = false;
			allowsDigits = false;
			enabled = false;
			flagged = false;

			checkMode = context.getResources().getString(StringIds.checkMod10);
		}
		if(type.equals(context.getResources().getString(StringIds.barcodeMod10First))) {
			digitCount = 1;
			variableLength = true;
			needsPadding = false;
			bracketed = false;
			prefixed = false;
			allowsDigits = false;
			enabled = false;
			flagged = false;

			checkMode = context.getResources().getString(StringIds.checkMod10);
		}
		if(type.equals(context.getResources().getString(StringIds.barcodeMod10Second))) {
			digitCount = 1;
			variableLength = true;
			needsPadding = false;
			bracketed = false;
			prefixed = false;
			allowsDigits = false;
			enabled = false;
			flagged = false;

			checkMode = context.getResources().getString(StringIds.checkMod10);
		}
	}
	
	public boolean isVariableLength(){return variableLength;}
	public String getCheckMode(){return checkMode;}
	public String getPrefix(){return prefix;}
	public String getSuffix(){return suffix;}
	public boolean isFlagged(){return flagged;}
	public int getDigitCount(){return digitCount;}
	public boolean isBracketed(){return bracketed;}
	public boolean isEnabled(){return enabled;}
	public boolean needsPadding(){return needsPadding;}
	public boolean allowsDigits(){return allowsDigits;}
	public boolean isPrefixed(){return prefixed;}

	// Members under the names the property screen uses.
	public boolean isAlphanumeric(){return variableLength;}
	/**
	 * These aliases return fields that the getters above also return, so changing a branch in
	 * digitTypes changes both names. For example, usesCheckDigit equals isEnabled, getDataLength
	 * equals getDigitCount and isMatrix equals isFlagged.
	 */
	public boolean usesCheckDigit(){return enabled;}
	public boolean supportsDigitDisplay(){return bracketed;}
	public boolean hasFixedDigitDisplay(){return needsPadding;}
	public boolean isMatrix(){return flagged;}
	public int getDataLength(){return digitCount;}
}
