/*
 * Holds a fixed list of application identifier codes with matching localized descriptions, plus
 * the length limits and check settings for the one code last passed to setAi. Only setAi changes
 * the per-code fields. The getters just read what the most recent call left, so setAi must run
 * before getMinLength, getMaxLength, isFixed, isVariableLength, usesModuleCheck or getModule mean
 * anything for a code. LabelBuilder creates one table per build and calls setAi for each item in
 * turn. It then reads the getters to decide how to pad the value and whether to append a check
 * digit.
 */
package app.model;

import android.content.Context;

import java.util.ArrayList;

import res.StringIds;

public class AiTable {
	/**
	 * Filled only by getAiCodes, in the same order that getDescriptions adds their descriptions.
	 */
	private ArrayList<String> aiCodes = new ArrayList<String>();
	/**
	 * Starts at 1 from the constructor. maxLength has no initializer and stays 0 until setAi meets
	 * a code that has a branch.
	 */
	private int minLength;
	private int maxLength;
	private String currentAi;
	/**
	 * isFixedLength and isVariable are set separately in each branch. For "23" and "30" both end
	 * up false, so a caller cannot read one as the opposite of the other.
	 */
	private boolean isVariable = false;
	private boolean isFixedLength = false;
	private ArrayList<String> descriptions = new ArrayList<String>();
	private Context context;
	/**
	 * module is written only by the branches that set usesModule to true, so after a code without
	 * a check it still holds the last value. Read it only when usesModuleCheck returns true.
	 */
	private boolean usesModule = false;
	private String module;
	
	/**
	 * The context is kept for the string resource lookups in getDescriptions and setAi, and must
	 * be non-null for those calls.
	 */
	public AiTable(Context context) {
		minLength = 1;
		this.context = context;
	}
	
	public String getModule(){
		return module;
	}

	/**
	 * Appends to the field list and returns that same list instance, so changes made by the caller
	 * show up in the table. On a fresh instance, index i here and index i in getDescriptions name
	 * the same code; for example, index 13 is "241" in both.
	 */
	public ArrayList<String> getAiCodes() {
		
		aiCodes.add("00");//Número identificador
		aiCodes.add("01");//Número GTIN
		aiCodes.add("02");//GTIN item contido
		aiCodes.add("10");//Número de Lote
		aiCodes.add("11");//Data de produção
		aiCodes.add("12");//Data de Vencimento
		aiCodes.add("13");//Data de empacotamento
		aiCodes.add("15");//Data de Validade Mínima
		aiCodes.add("17");//Data de validade
		aiCodes.add("20");//Variante do produto
		aiCodes.add("21");//Número de série
		aiCodes.add("22");//Dados do Produto do Consumidor ou Identificador Secundário
		aiCodes.add("23");//Número de lote (obsoleto)
		aiCodes.add("241");//Identificação Adicional
		aiCodes.add("250");//Identificador secundário
		aiCodes.add("251");//Referencia do item de origem
		aiCodes.add("30");//Quantidade por itens
		aiCodes.add("3100");//Peso do item
		aiCodes.add("3101");//Peso do item
		aiCodes.add("3102");//Peso do item
		aiCodes.add("3103");//Peso do item
		aiCodes.add("3104");//Peso do item
		aiCodes.add("3105");//Peso do item
		aiCodes.add("3106");//Peso do item
		aiCodes.add("90");//Informação específica dos aplicativos	
		
		return aiCodes;
	}
	
	public int getMinLength(){
		return minLength;
	}
	
	public int getMaxLength(){
		return maxLength;
	}
	
	public String getAi(){
		return currentAi;
	}
	
	/**
	 * Wraps the current code in parentheses for the human-readable text, so "01" gives "(01)".
	 * Before any setAi, string concatenation of the null field gives "(null)".
	 */
	public String getFormattedAi(){
		return "(" + currentAi + ")";
	}
	
	/**
	 * Looks up one string resource per code, in the order used by getAiCodes, and returns the
	 * field list itself.
	 */
	public ArrayList<String> getDescriptions(){
		descriptions.add(context.getResources().getString(StringIds.aiDescription00));
		descriptions.add(context.getResources().getString(StringIds.aiDescription01));
		descriptions.add(context.getResources().getString(StringIds.aiDescription02));
		descriptions.add(context.getResources().getString(StringIds.aiDescription10));
		descriptions.add(context.getResources().getString(StringIds.aiDescription11));
		descriptions.add(context.getResources().getString(StringIds.aiDescription12));
		descriptions.add(context.getResources().getString(StringIds.aiDescription13));
		descriptions.add(context.getResources().getString(StringIds.aiDescription15));
		descriptions.add(context.getResources().getString(StringIds.aiDescription17));
		descriptions.add(context.getResources().getString(StringIds.aiDescription20));
		descriptions.add(context.getResources().getString(StringIds.aiDescription21));
		descriptions.add(context.getResources().getString(StringIds.aiDescription22));
		descriptions.add(context.getResources().getString(StringIds.aiDescription23));
		descriptions.add(context.getResources().getString(StringIds.aiDescription241));
		descriptions.add(context.getResources().getString(StringIds.aiDescription250));
		descriptions.add(context.getResources().getString(StringIds.aiDescription251));
		descriptions.add(context.getResources().getString(StringIds.aiDescription30));
		descriptions.add(context.getResources().getString(StringIds.aiDescription3100));
		descriptions.add(context.getResources().getString(StringIds.aiDescription3101));
		descriptions.add(context.getResources().getString(StringIds.aiDescription3102));
		descriptions.add(context.getResources().getString(StringIds.aiDescription3103));
		descriptions.add(context.getResources().getString(StringIds.aiDescription3104));
		descriptions.add(context.getResources().getString(StringIds.aiDescription3105));
		descriptions.add(context.getResources().getString(StringIds.aiDescription3106));
		descriptions.add(context.getResources().getString(StringIds.aiDescription90));

		return descriptions;
	}
	
	/**
	 * When this is true, LabelBuilder left-pads the item value with zeros and cuts it to a fixed
	 * width. The width is getMinLength when usesModuleCheck is true, and getMaxLength otherwise.
	 */
	public boolean isFixed(){
		return isFixedLength;
	}
	
	public boolean isVariableLength() {
		return isVariable;
	}
	
	/**
	 * When true, LabelBuilder passes the padded value and getModule to CheckDigitCalculator and
	 * appends its result after the padded digits.
	 */
	public boolean usesModuleCheck() {
		return usesModule;
	}
	
	/**
	 * Each branch is a separate if. An AI with no branch only changes currentAi
	 * and keeps every other setting from the previous call.
	 */
	public void setAi(String ai) {
		// Assigned before any comparison, so an unknown code is still reported by getAi and
		// getFormattedAi.
		currentAi = ai;
		
		// Codes with a check keep minLength one below maxLength: LabelBuilder pads "00" values to
		// 17 digits, and a one-character check result brings them to 18. Because ai.equals is the
		// first call, a null ai throws NullPointerException here.
		if(ai.equals("00")){
			isFixedLength = true;
			minLength = 17;
			maxLength = 18;
			isVariable = false;
			
			@SuppressWarnings("unused")
			String name = context.getResources().getString(StringIds.aiDescription00);
			
			usesModule = true;
			module = "MOD0";
		} 
		
		// "01" and "02" follow the same pattern: 13 padded digits plus one check character gives
		// 14.
		if(ai.equals("01")){
			isFixedLength = true;
			minLength = 13;
			maxLength = 14;
			isVariable = false;
			
			@SuppressWarnings("unused")
			String name = context.getResources().getString(StringIds.aiDescription01);
			
			usesModule = true;
			module = "MOD0";
		} 
		
		if(ai.equals("02")){
			isFixedLength = true;
			minLength = 13;
			maxLength = 14;
			isVariable = false;
			
			@SuppressWarnings("unused")
			String name = context.getResources().getString(StringIds.aiDescription02);
			
			usesModule = true;
			module = "MOD0";
		} 
		
		// Variable-length codes get minLength 1 and a maximum, but LabelBuilder reads the limits
		// only for fixed codes. It appends these values as given, without padding or cutting.
		if(ai.equals("10")){
			isFixedLength = false;
			minLength = 1;
			maxLength = 20;
			isVariable = true;
			
			@SuppressWarnings("unused")
			String name = context.getResources().getString(StringIds.aiDescription10);
			
			usesModule = false;
		} 
		
		
		
		// Six-digit fields run from here through "17". With usesModule false, LabelBuilder pads or
		// cuts to maxLength 6, so "2401" becomes "002401" and "12345678" keeps its last six
		// digits, "345678".
		if(ai.equals("11")){
			isFixedLength = true;
			minLength = 6;
			maxLength = 6;
			isVariable = false;
			
			@SuppressWarnings("unused")
			String name = context.getResources().getString(StringIds.aiDescription11);
			
			usesModule = false;
		} 
		
		if(ai.equals("12")){
			isFixedLength = true;
			minLength = 6;
			maxLength = 6;
			isVariable = false;
			
			@SuppressWarnings("unused")
			String name = context.getResources().getString(StringIds.aiDescription12);
			
			usesModule = false;
		} 
		
		if(ai.equals("13")){
			isFixedLength = true;
			minLength = 6;
			maxLength = 6;
			isVariable = false;
			
			@SuppressWarnings("unused")
			String name = context.getResources().getString(StringIds.aiDescription13);
			
			usesModule = false;
		} 
		
		if(ai.equals("15")){
			isFixedLength = true;
			minLength = 6;
			maxLength = 6;
			isVariable = false;
			
			@SuppressWarnings("unused")
			String name = context.getResources().getString(StringIds.aiDescription15);
			
			usesModule = false;
		} 
		
		if(ai.equals("17")){
			isFixedLength = true;
			minLength = 6;
			maxLength = 6;
			isVariable = false;
			
			@SuppressWarnings("unused")
			String name = context.getResources().getString(StringIds.aiDescription17);
			
			usesModule = false;
		} 
		
		// Width 2 without check, so a value "7" is written as "07".
		if(ai.equals("20")){
			isFixedLength = true;
			minLength = 2;
			maxLength = 2;
			isVariable = false;
			
			@SuppressWarnings("unused")
			String name = context.getResources().getString(StringIds.aiDescription20);
			
			usesModule = false;
		} 
			
		if(ai.equals("21")){
			isFixedLength = false;
			minLength = 1;
			maxLength = 20;
			isVariable = true;
			
			@SuppressWarnings("unused")
			String name = context.getResources().getString(StringIds.aiDescription21);
			
			usesModule = false;
		} 
		
		if(ai.equals("22")){
			isFixedLength = false;
			minLength = 1;
			maxLength = 29;
			isVariable = true;
			
			@SuppressWarnings("unused")
			String name = context.getResources().getString(StringIds.aiDescription22);
			
			usesModule = false;
		} 
		
		if(ai.equals("23")){
			isFixedLength = false;
			minLength = 1;
			maxLength = 19;
			isVariable = false;
			
			@SuppressWarnings("unused")
			String name = context.getResources().getString(StringIds.aiDescription23);
			
			usesModule = false;
		} 
		
		if(ai.equals("241")){
			isFixedLength = false;
			minLength = 1;
			maxLength = 30;
			isVariable = true;
			
			@SuppressWarnings("unused")
			String name = context.getResources().getString(StringIds.aiDescription241);
			
			usesModule = false;
		} 
		
		if(ai.equals("250")){
			isFixedLength = false;
			minLength = 1;
			maxLength = 30;
			isVariable = true;
			
			@SuppressWarnings("unused")
			String name = context.getResources().getString(StringIds.aiDescription250);
			
			usesModule = false;
		} 
		
		
		
		if(ai.equals("251")){
			isFixedLength = false;
			minLength = 1;
			maxLength = 30;
			isVariable = true;
			
			@SuppressWarnings("unused")
			String name = context.getResources().getString(StringIds.aiDescription251);
			
			usesModule = false;
		} 
		
		// Not fixed, so LabelBuilder appends the value unpadded even though maxLength is 8.
		if(ai.equals("30")){
			isFixedLength = false;
			minLength = 1;
			maxLength = 8;
			isVariable = false;
			
			@SuppressWarnings("unused")
			String name = context.getResources().getString(StringIds.aiDescription30);
			
			usesModule = false;
		} 
		
		// The 3100 to 3106 branches are identical six-digit fixed fields without a check, so the
		// last digit of these codes makes no difference here.
		if(ai.equals("3100")){
			isFixedLength = true;
			minLength = 6;
			maxLength = 6;
			isVariable = false;
			
			@SuppressWarnings("unused")
			String name = context.getResources().getString(StringIds.aiDescription3100);
			
			usesModule = false;
		} 
		
		if(ai.equals("3101")){
			isFixedLength = true;
			minLength = 6;
			maxLength = 6;
			isVariable = false;
			
			@SuppressWarnings("unused")
			String name = context.getResources().getString(StringIds.aiDescription3101);
			
			usesModule = false;
		} 
		
		if(ai.equals("3102")){
			isFixedLength = true;
			minLength = 6;
			maxLength = 6;
			isVariable = false;
			
			@SuppressWarnings("unused")
			String name = context.getResources().getString(StringIds.aiDescription3102);
			
			usesModule = false;
		} 
		
		if(ai.equals("3103")){
			isFixedLength = true;
			minLength = 6;
			maxLength = 6;
			isVariable = false;
			
			@SuppressWarnings("unused")
			String name = context.getResources().getString(StringIds.aiDescription3103);
			
			usesModule = false;
		} 
		
		if(ai.equals("3104")){
			isFixedLength = true;
			minLength = 6;
			maxLength = 6;
			isVariable = false;
			
			@SuppressWarnings("unused")
			String name = context.getResources().getString(StringIds.aiDescription3104);
			
			usesModule = false;
		} 
		
		if(ai.equals("3105")){
			isFixedLength = true;
			minLength = 6;
			maxLength = 6;
			isVariable = false;
			
			@SuppressWarnings("unused")
			String name = context.getResources().getString(StringIds.aiDescription3105);
			
			usesModule = false;
		} 
		
		if(ai.equals("3106")){
			isFixedLength = true;
			minLength = 6;
			maxLength = 6;
			isVariable = false;
			
			@SuppressWarnings("unused")
			String name = context.getResources().getString(StringIds.aiDescription3106);
			
			usesModule = false;
		} 
		
		
		if(ai.equals("90")){
			isFixedLength = false;
			minLength = 1;
			maxLength = 30;
			isVariable = true;
			
			@SuppressWarnings("unused")
			String name = context.getResources().getString(StringIds.aiDescription90);
			
			usesModule = false;
		} 
	}
}
