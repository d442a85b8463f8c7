/*
 * Maps printer brand names to the font names offered for them and maps font names to printer font
 * codes. getFontsForPrinter sizes an array by testing the brand against a chain of names, then
 * fills it with the three Android default fonts followed by the brand's own list, so the counts
 * added in the sizing chain must match the fill loops. getBrandFonts returns a brand's list alone,
 * and getFontCode turns a chosen name into a code string. getFontsForPrinter stores the Context
 * and creates the ErrorLogger that getBrandFonts also uses for error logging, so it has to run
 * first.
 */
package app.font;

import android.content.Context;

import app.logging.ErrorLogger;

import res.StringIds;

public class PrinterFontList {
	/**
	 * Assigned only in getFontsForPrinter; getBrandFonts reads it in its catch block but never
	 * sets it.
	 */
	private ErrorLogger dialogHelper;
	/**
	 * Stored by getFontsForPrinter so error titles and messages can be resolved from string
	 * resources.
	 */
	private Context context;
	/**
	 * Three slots refilled in place by getDefaultFonts; that same array object is returned to
	 * every caller.
	 */
	private final String[] defaultFonts = new String[3];
	
	//Default Fonts
	public PrinterFontList(){
		// Fills defaultFonts so the array holds names before any caller reads it.
		getDefaultFonts();
	}


	/**
	 * Each brand getter builds a new array per call, so a caller may alter the result without
	 * affecting later calls.
	 */
	private String[] getArgoxFonts(){
		return new String[] {"Argox internal font", "Argox reversed font"};
	}
	
	private String[] getCabFonts(){
		// Keep the trailing space in the first name, because getFontCode matches it exactly to
		// return code 3.
		return new String[] {"Swiss 721 ","Swiss 721 bold", "Monospace 821"};
	}
	
	private String[] getDatamaxFonts(){
		return new String[] {"Datamax Font 9"};		
	}
	
	private String[] getGodexFonts(){
		return new String[] {"Godex True Type Font"};
	}
		
	private String[] getHoneywellFonts(){
		// Same seven names as getIntermecFonts; the sizing chain in getFontsForPrinter adds 7 for
		// each of these brands.
		return new String[] {"Monospace 821 BT", "Monospace 821 Bold BT", "OCR-A BT", "OCR-B 10 Pitch BT", "Swiss 721 BT", 
				"Swiss 721 Bold BT", "Swiss 721 Bold Condensed BT"};		
	}

	private String[] getIntermecFonts(){
		return new String[] {"Monospace 821 BT", "Monospace 821 Bold BT", "OCR-A BT", "OCR-B 10 Pitch BT", "Swiss 721 BT", 
				"Swiss 721 Bold BT", "Swiss 721 Bold Condensed BT"};		
	}
	
	private String[] getSatoFonts(){
		// Two entries, matching the +2 and the loop bound used for Sato in getFontsForPrinter.
		String[] satoFonts = new String[2];
		satoFonts[0]="Sato Helvetica B.Prop. Spacing";
		satoFonts[1]="Sato Helvetica B.Fixed Spacing";
		return satoFonts;		
	}
	
	private String[] getTecFonts(){
		// Fourteen names; the +14 and loop bound for Tec in getFontsForPrinter depend on this
		// count.
		return new String[] {"TEC Helvetica Italic", "TEC Times Roman Regular", "TEC Times Roman Bold", "TEC Times Roman Italic", 
				"TEC Presentation Bold", "TEC Letter Gothic", "TEC Prestige Elite", "TEC Prestige Elite Bold", 
				"TEC Courier", "TEC Courier Bold", "TEC OCR A", "TEC OCR B", "TEC Helvetica bold", "TEC Helvetica bold prop."};		
	}
	
	private String[] getCarlValentinFonts(){
		// None of these six names appears in getFontCode, so each maps to "?".
		return new String[] {"Baskerville", "Brush Script", "Helvetica Bold", "Helvetica Roman", "Monospace 821", "Swiss Light"};		
	}
	
	private String[] getZebraFonts(){
		// A single name shared by the long list of brands in getFontsForPrinter and getBrandFonts
		// and by NVS Electronics.
		return new String[] {"Zebra Font 0"};		
	}
	
	public String[] getFontsForPrinter(String brand, Context ct){
		this.context = ct;
		dialogHelper = new ErrorLogger(ct);
		try{
			// Starts at 3 for the default fonts and each matching brand adds its list length, e.g.
			// Tec gives 3 + 14 = 17 slots; a brand matching none of the checks gets only the three
			// defaults.
			int indexCounter = 3;
			if(brand.equals("Argox"))
				indexCounter = indexCounter + 2;
			if(brand.equals("Cab"))
				indexCounter = indexCounter + 3;
			if(brand.equals("Carl Valentin"))
				indexCounter = indexCounter + 6;
			if(brand.equals("Datamax"))
				indexCounter =indexCounter + 1;			
			// Datamax and Datamax O'Neil both add 1 and are both filled from getDatamaxFonts
			// below.
			if(brand.equals("Datamax O'Neil"))
				indexCounter = indexCounter + 1;
			if(brand.equals("Godex"))
				indexCounter = indexCounter + 1;
			if(brand.equals("Honeywell"))
				indexCounter = indexCounter + 7;
			if(brand.equals("Intermec"))
				indexCounter = indexCounter + 7;
			if (brand.equals("Sato"))
				indexCounter = indexCounter + 2;
			if(brand.equals("Tec"))
				indexCounter = indexCounter + 14;
			// These fourteen brands each add one slot for the single Zebra font.
			if (brand.equals("Zebra") || brand.equals("BeePrt") || brand.equals("Brother") || brand.equals("Bixolon") || brand.equals("Novexx")
					|| brand.equals("Epson") || brand.equals("TSC") || brand.equals("Dascom") || brand.equals("XPrinter") || brand.equals("VSC")
					|| brand.equals("GPrinter") || brand.equals("Milestone") || brand.equals("4Barcode") || brand.equals("K Comer"))
				indexCounter = indexCounter + 1;
			if(brand.equals("NVS Electronics"))
				indexCounter = indexCounter + 1;
			
			// Allocated with the computed size, so the write position below must never pass
			// indexCounter slots.
			String[] fontsToShow = new String[indexCounter];
			// Reused as the write position for filling the array.
			indexCounter = 0;
			
			//Default Fonts
			for(int i=0;i<3;i++){
				// Each pass calls getDefaultFonts, which rewrites the shared defaultFonts array
				// before the element is read.
				fontsToShow[indexCounter] = getDefaultFonts()[i];
				indexCounter++;			
			}
			if(brand.equals("Argox")){
				for(int i=0;i<2;i++){
					fontsToShow[indexCounter] = getArgoxFonts()[i];
					indexCounter++;			
				}
			}
			if(brand.equals("Cab")){
				for(int i=0;i<3;i++){
					fontsToShow[indexCounter] = getCabFonts()[i];
					indexCounter++;			
				}
			}
			if(brand.equals("Carl Valentin")){
				for(int i=0;i<6;i++){
					fontsToShow[indexCounter] = getCarlValentinFonts()[i];
					indexCounter++;			
				}
			}
			// Both Datamax names share one list, matching the +1 each received in the sizing
			// chain.
			if(brand.equals("Datamax") || brand.equals("Datamax O'Neil")){
				for(int i=0;i<1;i++){
					fontsToShow[indexCounter] = getDatamaxFonts()[i];
					indexCounter++;			
				}
			}
			if(brand.equals("Godex")){
				for(int i=0;i<1;i++){
					fontsToShow[indexCounter] = getGodexFonts()[i];
					indexCounter++;			
				}
			}
			if(brand.equals("Honeywell")){
				for(int i=0;i<7;i++){
					fontsToShow[indexCounter] = getHoneywellFonts()[i];
					indexCounter++;			
				}
			}
			if(brand.equals("Intermec")){
				for(int i=0;i<7;i++){
					fontsToShow[indexCounter] = getIntermecFonts()[i];
					indexCounter++;			
				}
			}
			if (brand.equals("Sato")){
				for(int i=0;i<2;i++){
					fontsToShow[indexCounter] = getSatoFonts()[i];
					indexCounter++;			
				}
			}
			if(brand.equals("Tec")){
				for(int i=0;i<14;i++){
					fontsToShow[indexCounter] = getTecFonts()[i];
					indexCounter++;			
				}
			}
			// Must list exactly the same brands as the sizing check above, or the array size and
			// the number of writes would differ.
			if(brand.equals("Zebra") || brand.equals("BeePrt") || brand.equals("Brother") || brand.equals("Bixolon") || brand.equals("Novexx") || brand.equals("Epson")
					|| brand.equals("TSC") || brand.equals("Dascom") || brand.equals("XPrinter") || brand.equals("VSC")
					|| brand.equals("GPrinter") || brand.equals("Milestone") || brand.equals("4Barcode") || brand.equals("K Comer")){
				for(int i=0;i<1;i++){
					fontsToShow[indexCounter] = getZebraFonts()[i];
					indexCounter++;			
				}
			}
			// NVS Electronics is checked separately but also receives the Zebra font.
			if(brand.equals("NVS Electronics")){
				for(int i=0;i<1;i++){
					fontsToShow[indexCounter] = getZebraFonts()[i];
					indexCounter++;			
				}
			}
			
			
			
			
			// On success the first three entries are the defaults, followed by the brand's own
			// fonts in their getter order.
			return fontsToShow;
		}catch(Exception e){
			// A null brand throws NullPointerException at the first equals and lands here, as
			// would an index beyond the array; the error is logged and null returned.
			dialogHelper.logError(context.getString(StringIds.errorTitle), context.getString(StringIds.fontListError), e.getMessage());
			e.printStackTrace();			
			return null;
		}
	}
	
	/**
	 * Rewrites the three Android font names into the shared field on every call and returns that
	 * field itself.
	 */
	public String[] getDefaultFonts(){
		String internal_sans_serif = "Android Sans Serif";
		String internal_serif = "Android Serif";
		String internal_mono_space = "Android Monospace";
		
		defaultFonts[0] = internal_sans_serif;
		defaultFonts[1] = internal_serif;
		defaultFonts[2] = internal_mono_space;
		return defaultFonts;
	}
	
	/**
	 * Every check runs with no early return, so a later match would overwrite an earlier one;
	 * names matching none give "?". E.g. "TEC Courier" gives "Q" and "Monospace 821" gives "596".
	 */
	public String getFontCode(String myFont){
		String myFontInt = "?";
		
		//Zebra
		if(myFont.equals("Zebra Font 0"))
			myFontInt="0";
		if(myFont.equals("Font A"))
			myFontInt="0";
		if(myFont.equals("Font B"))
			myFontInt="0";
		if(myFont.equals("Font D"))
			myFontInt="0";
		if(myFont.equals("Font E"))
			myFontInt="0";
		if(myFont.equals("Font F"))
			myFontInt="0";
		if(myFont.equals("Font G"))
			myFontInt="0";
		if(myFont.equals("Font H"))
			myFontInt="0";
		if(myFont.equals("Font GS"))
			myFontInt="0";
		if(myFont.equals("Font P"))
			myFontInt="0";
		if(myFont.equals("Font Q"))
			myFontInt="0";
		if(myFont.equals("Font R"))
			myFontInt="0";
		if(myFont.equals("Font S"))
			myFontInt="0";
		if(myFont.equals("Font T"))
			myFontInt="0";
		if(myFont.equals("Font U"))
			myFontInt="0";
		if(myFont.equals("Font V"))
			myFontInt="0";
		//Tec
		if(myFont.equals("TEC Helvetica bold"))
			myFontInt="A";
		// Two Tec names share code "B".
		if(myFont.equals("TEC Helvetica bold prop."))
			myFontInt="B";
		if(myFont.equals("TEC Times Roman Regular"))
			myFontInt="B";
		if(myFont.equals("TEC Times Roman Bold"))
			myFontInt="C";
		if(myFont.equals("TEC Times Roman Italic"))
			myFontInt="F";
		if(myFont.equals("TEC Presentation Bold"))
			myFontInt="M";
		if(myFont.equals("TEC Letter Gothic"))
			myFontInt="N";
		if(myFont.equals("TEC Prestige Elite"))
			myFontInt="O";
		if(myFont.equals("TEC Prestige Elite Bold"))
			myFontInt="P";
		if(myFont.equals("TEC Courier"))
			myFontInt="Q";
		if(myFont.equals("TEC Courier Bold"))
			myFontInt="R";
		if(myFont.equals("TEC OCR A"))
			myFontInt="S";
		if(myFont.equals("TEC OCR B"))
			myFontInt="T";
		if(myFont.equals("TEC Helvetica Italic"))
			myFontInt="L";
		//Sato
		if(myFont.equals("Sato Helvetica B.Prop. Spacing"))
			myFontInt="A";
		if(myFont.equals("Sato Helvetica B.Fixed Spacing"))
			myFontInt="B";
		//Cab
		if(myFont.equals("Swiss 721 "))
			myFontInt="3";
		if(myFont.equals("Swiss 721 bold"))
			myFontInt="5";
		if(myFont.equals("Monospace 821"))
			myFontInt="596";
		//Godex
		if(myFont.equals("Godex True Type Font"))
			myFontInt="";
			// Despite its indentation this check is not inside the Godex condition; it runs for
			// every name and maps "0" to "0".
			if(myFont.equals("0"))
				myFontInt="0";
		//Argox
			if(myFont.equals("Argox internal font"))
				myFontInt="3";
			if(myFont.equals("Argox reversed font"))
				myFontInt="5";
		//Datamax
		if(myFont.equals("Datamax Font 0"))
			myFontInt="0";
		if(myFont.equals("Datamax Font 1"))
			myFontInt="1";
		if(myFont.equals("Datamax Font 2"))
			myFontInt="2";
		if(myFont.equals("Datamax Font 3"))
			myFontInt="3";
		if(myFont.equals("Datamax Font 4"))
			myFontInt="4";
		if(myFont.equals("Datamax Font 5"))
			myFontInt="5";
		if(myFont.equals("Datamax Font 6"))
			myFontInt="6";
		if(myFont.equals("Datamax Font 7"))
			myFontInt="7";
		if(myFont.equals("Datamax Font 8"))
			myFontInt="8";
		if(myFont.equals("Datamax Font 9"))
			myFontInt="9";
			
			
		
		
		return myFontInt; 
	}
	
	/**
	 * Returns only the brand's own list, without the defaults; unmatched brands, including NVS
	 * Electronics, get null.
	 */
	public String[] getBrandFonts(String brand){
		try{
			if(brand.equals("Zebra") || brand.equals("BeePrt") || brand.equals("Brother") || brand.equals("Bixolon") || brand.equals("Novexx")
					|| brand.equals("Epson") || brand.equals("TSC") || brand.equals("Dascom") || brand.equals("XPrinter") || brand.equals("VSC")
					|| brand.equals("GPrinter") || brand.equals("Milestone") || brand.equals("4Barcode") || brand.equals("K Comer"))
				return getZebraFonts();
			if(brand.equals("Tec"))
				return getTecFonts();
			if(brand.equals("Sato"))
				return getSatoFonts();
			if(brand.equals("Carl Valentin"))
				return getCarlValentinFonts();
			if(brand.equals("Cab"))
				return getCabFonts();
			if(brand.equals("Godex"))
				return getGodexFonts();
			if(brand.equals("Honeywell"))
				return getHoneywellFonts();
			if(brand.equals("Datamax O'Neil") || brand.equals("Datamax"))
				return getDatamaxFonts();
			if(brand.equals("Argox"))
				return getArgoxFonts();
			if(brand.equals("Intermec"))
				return getIntermecFonts();
		}catch(Exception e){
			// Needs getFontsForPrinter to have run first, since only it assigns dialogHelper and
			// context.
			dialogHelper.logError(context.getString(StringIds.errorTitle), context.getString(StringIds.brandFontsError), e.getMessage());
			e.printStackTrace();
		}
		// Reached both after a logged exception and for brands that match no check.
		return null;
	}
}
