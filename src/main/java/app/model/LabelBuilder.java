package app.model;

import android.content.Context;
import android.widget.Toast;

import app.logging.ErrorLogger;
import app.pricing.FieldResolver;
import app.printer2.PrinterSettings;
import res.StringIds;
import app.store.PrinterDatabase;

/**
 * Builds the barcode data, plain text and display text from up to six item fields, each preceded
 * by its AI.
 */
public class LabelBuilder {
	private String plainData = "";
	private String barcodeData = "";
	private String separator = ">8"; //fnc1
	private ItemTable items;
	private Context context;
	private Project options;
	private AiTable aiTable;
	private ErrorLogger log;
	private String displayText = "";
	private PrinterSettings settings;
	
	private String[] segments = new String[6];
	
	public LabelBuilder(ItemTable items, Context context,Project options){
		this.items = items;
		this.context = context;
		this.options = options;
		this.log = new ErrorLogger(context);
		this.settings = new PrinterDatabase(context).getDefaultPrinter();
		
		buildSegments();
		
	}

	/**
	 * One AiTable is reused for every field. setAi changes settings only for the AIs it knows, so
	 * any other AI keeps the previous field's lengths.
	 */
	private void buildSegments() {
		
		aiTable = new AiTable(context);
		
		for(int i = 0;i < 6;i++){
			
			// With no items, every pass writes the same zero placeholders, so these strings are
			// assigned, not appended.
			if(items == null){
				barcodeData = "0000000000000000000";
				plainData = "0000000000000000000";
				displayText = "(00)0000000000000000000";
				segments[i] = "000000000000000000";
			}else{
				if((items.getCode(i) == null) || (items.getCode(i).equals("null"))){
					segments[i] = "000000000000000000";
				}else{
				
					// A break leaves the later entries of segments null, so getSegment can return
					// null for them.
					if(items.getCode(i).equals(context.getResources().getString(StringIds.notDefined))){break;} // encerra se o código do campo não foi definido
					
					if(items.getCode(i).equals("") || items.getLabel(i).equals("") || items.getLabel(i).equals(context.getResources().getString(StringIds.notDefined))){break;} // verifica se os campos CODE e DESCRIPTION estão em branco ou se a ETIQ nao foi definida
			
					aiTable.setAi(items.getCode(i));
					
					String value = "";
				
					try {
						 value = new FieldResolver(context,options,items.getLabel(i),items.getUnit(i),items.getValue(i),settings.getModel(),"0").getValue(); // obtém o valor do campo
					}catch(NullPointerException err) {
						// Data already built for earlier fields is kept, and this field and all
						// later ones are skipped.
						log.logError(LabelBuilder.class.getSimpleName(),new Object(){}.getClass().getEnclosingMethod().getName(),err.getMessage());
						Toast.makeText(context, context.getResources().getString(StringIds.fieldValueError), Toast.LENGTH_LONG).show(); 
						return;
					}
					plainData = plainData + aiTable.getAi();
					displayText = displayText + aiTable.getFormattedAi();
					barcodeData = barcodeData + aiTable.getAi();	
				
					if(aiTable.isFixed()){
						// With a check digit, the value is cut to one less than the full length,
						// so appending the digit below restores it. For AI 00 that is 17 digits
						// plus 1.
						int length = aiTable.usesModuleCheck() ? aiTable.getMinLength() : aiTable.getMaxLength();
				
						for(int ii = 0;ii < length;ii++) { // completa o código com o valor 0 até atingir o valor da variável length
							value = "0" + value;
						}
				
						// Example: "123" with length 6 becomes "000000123", then "000123". Longer
						// values keep only their rightmost length characters.
						value = value.substring(value.length() - length, value.length()); // remove os 0 da esquerda mantendo a quantidade de dígitos estabelecida na variável length
					
						// barcodeData, plainData, displayText and segments get the value with its
						// check digit appended.
					
						if(aiTable.usesModuleCheck()){
							CheckDigitCalculator checkCalculator = new CheckDigitCalculator(value,aiTable.getModule(),context);
							
							value = value + checkCalculator.getResult();
						}
						barcodeData = barcodeData + value;
						
					}else{
					
						barcodeData = barcodeData + value;
					}
					
					// The separator follows every field, including the last one.
					barcodeData = barcodeData + separator;
			
					plainData = plainData + value;
					displayText = displayText + value;
				
					segments[i] = value;
			}
		}
	} 
	}
	
	public String getBarcodeData(){
		return barcodeData;
	}
	
	public String getSegment(int position){
		return segments[position];
	}
	
	public String getPlainData(){
		return plainData;
	}
	
	public String getDisplayText(){
		return displayText;
	}

	public String build(){
		return getBarcodeData();
	}
}
