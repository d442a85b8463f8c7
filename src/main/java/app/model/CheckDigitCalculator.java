/*
 * Computes a check character for a code string under one of three schemes, chosen by comparing
 * type with localized resource names. The constructor stores its inputs and calls compute at once,
 * so getResult is ready right after construction. A type that matches no scheme leaves result as
 * the empty string. Mod 10 weights digits 3 and 1 from the right, mod 43 sums a table value for
 * each character, and mod 103 sums position-weighted character codes. On a non-digit, the mod 10
 * path logs the error, shows a Toast and leaves result unchanged.
 */
package app.model;

import android.content.Context;
import android.widget.Toast;

import app.logging.ErrorLogger;
import res.StringIds;

public class CheckDigitCalculator {
	private String code;
	/**
	 * Stays "" unless a compute method assigns it. That is what callers see for an unknown type, a
	 * non-digit code under mod 10, or a null code under mod 43.
	 */
	private String result = "";
	private Context context;
	private String type;
	private ErrorLogger log;
	
	public CheckDigitCalculator(String code,String type,Context context) {
		this.code = code;
		this.type = type;
		this.context = context;
		this.log = new ErrorLogger(context);
		
		compute();
	}
	
	/**
	 * Example: in "0000000000123" the odd positions from the right hold 3, 1 and zeros, summing to
	 * 4. The even positions hold 2 and zeros, summing to 2. So the total is 4 × 3 + 2 = 14, its
	 * last digit is 4, and the check is 10 − 4 = 6. An empty code gives 0, then 10, then "0".
	 */
	private void computeMod10() {
		if (null == code){
			result = "";
			return;
		}
		
		int weight = 3;
		int epmValue = 0;
		int erpValue = 0;
		int validationDigitValue = 0;
		
		// The array has a fixed size of 99, so a code longer than 99 characters throws
		// ArrayIndexOutOfBoundsException in the loop below.
		int[] digits = new int[99];
		
		for(int i = code.length()-1;i > -1;i--){
			try{ 
				// Each character is parsed alone, so any non-digit, including a sign or a space,
				// ends the method here with the Toast and without a result.
				digits[i] = Integer.parseInt(code.substring(i, i + 1));
						}catch(NumberFormatException nfe){
							log.logError(CheckDigitCalculator.class.getSimpleName(),new Object(){}.getClass().getEnclosingMethod().getName(),nfe.getMessage());
							Toast.makeText(context, context.getResources().getString(StringIds.invalidDigitError), Toast.LENGTH_LONG).show();
							return;
						}
		}
		
		int oddDigits = 0;
		int evenDigits = 0;
		
		// Starts one left of the rightmost digit and steps by two, covering the second, fourth and
		// later digits from the right. The next loop covers the rightmost digit and every second
		// one after it.
		for(int ii = code.length()-2;ii > -1;ii = ii -2){
		
			evenDigits = evenDigits + digits[ii];
		
		}
		
		for(int iii = code.length()-1;iii > -1;iii = iii -2){
			
			oddDigits = oddDigits + digits[iii];
			
		}
		
		erpValue = (oddDigits * weight) + evenDigits; // pesa os impares (contando da direita) e soma os pares somando o total
		 
		// For the non-negative sums here, this equals erpValue % 10.
		validationDigitValue = Integer.parseInt(Integer.toString(erpValue).substring(Integer.toString(erpValue).length()-1,Integer.toString(erpValue).length())); // captura o ultimo dígito do valor retornado acima
		
		epmValue = 10; // coloca 10 pois se o ultimo digito for 0 o dígito valerá 0 e não 10
		
		validationDigitValue = epmValue - validationDigitValue; // calcula o digito. se o valor for 10 será 10 - 10 = 0
			
		result = Integer.toString(validationDigitValue);
			
		if(result.equals("10")){result = "0";}
	}
	
/**
 * Sums each character's UTF-16 code times its one-based position, but the loop stops before the
 * last character, which adds nothing. The result is the single char whose code is sum % 103, not a
 * digit string: "AB" sums only 'A' as 65 × 1 and gives "A". A null code throws here, and an empty
 * or one-character code gives the char with code 0.
 */
private void computeMod103() {
		
		int sum = 0;
		int n = 0;
		char character;
		char finalCharacter;
		
		for(int i = 0;i< code.length()-1;i++){
			n = i + 1;
			character = code.charAt(i);
			sum = sum + (character * n);
		}
		
		finalCharacter = (char) (sum%103); 
		
		result = Character.toString(finalCharacter);
		
}
	
	/**
	 * A null code only prints a message and leaves result as it was. Example: "AB1" maps to 10 +
	 * 11 + 1 = 22, and 22 % 43 = 22 maps back to "M".
	 */
	private void computeMod43(){
		if (null == code){
			System.out.println("ERRO XERANDO MÓDULO 43");
		}else{
			String strValue;
			String strValueToChar;
			int code300To3009;
			int characterValue = 0;
			for(int i = 0;i < code.length();i++){
				strValue = code.substring(i,i+1); // captura o dígito do código de barras
				strValue = charToValue(strValue); // retorna o valor que corresponde ao dígito ou letra
				
				characterValue = characterValue + Integer.parseInt(strValue); // converte o dígito para integer e soma ao dígito anterior
				
			}
			
			code300To3009 = characterValue % 43;
			
			strValueToChar = valueToChar(Integer.toString(code300To3009)); // transforma o último dígito em letra ou número de acordo com a tabela padrão
			
			result = strValueToChar;
			
		}
		
	}
	
	/**
	 * At most one comparison can match, since each tests a different string. Any character outside
	 * the 43 listed, such as a lowercase letter, keeps the default "0" and so adds nothing to the
	 * sum.
	 */
	private String charToValue(String character) {
		String value = "0";
		
		value = character.equals("0") ? "0" : value; 
		value = character.equals("1") ? "1" : value;
		value = character.equals("2") ? "2" : value;
		value = character.equals("3") ? "3" : value;
		value = character.equals("4") ? "4" : value;
		value = character.equals("5") ? "5" : value;
		value = character.equals("6") ? "6" : value;
		value = character.equals("7") ? "7" : value;
		value = character.equals("8") ? "8" : value;
		value = character.equals("9") ? "9" : value;
		value = character.equals("A") ? "10" : value;
		value = character.equals("B") ? "11" : value;
		value = character.equals("C") ? "12" : value;
		value = character.equals("D") ? "13" : value;
		value = character.equals("E") ? "14" : value;
		value = character.equals("F") ? "15" : value;
		value = character.equals("G") ? "16" : value;
		value = character.equals("H") ? "17" : value;
		value = character.equals("I") ? "18" : value;
		value = character.equals("J") ? "19" : value;
		value = character.equals("K") ? "20" : value;
		value = character.equals("L") ? "21" : value;
		value = character.equals("M") ? "22" : value;
		value = character.equals("N") ? "23" : value;
		value = character.equals("O") ? "24" : value;
		value = character.equals("P") ? "25" : value;
		value = character.equals("Q") ? "26" : value;
		value = character.equals("R") ? "27" : value;
		value = character.equals("S") ? "28" : value;
		value = character.equals("T") ? "29" : value;
		value = character.equals("U") ? "30" : value;
		value = character.equals("V") ? "31" : value;
		value = character.equals("W") ? "32" : value;
		value = character.equals("X") ? "33" : value;
		value = character.equals("Y") ? "34" : value;
		value = character.equals("Z") ? "35" : value;
		value = character.equals("-") ? "36" : value;
		value = character.equals(".") ? "37" : value;
		value = character.equals(" ") ? "38" : value;
		value = character.equals("$") ? "39" : value;
		value = character.equals("/") ? "40" : value;
		value = character.equals("+") ? "41" : value;
		value = character.equals("%") ? "42" : value;		
		

		return value;
	}
	
	/**
	 * The argument comes from a modulo 43 of a sum of table values, so it lies in 0 to 42 and one
	 * of the lines below matches it.
	 */
	private String valueToChar(String value){
		String character = "0";
		
		character = value.equals("0") ? "0" : character;
		character = value.equals("1") ? "1" : character;
		character = value.equals("2") ? "2" : character;
		character = value.equals("3") ? "3" : character;
		character = value.equals("4") ? "4" : character;
		character = value.equals("5") ? "5" : character;
		character = value.equals("6") ? "6" : character;
		character = value.equals("7") ? "7" : character;
		character = value.equals("8") ? "8" : character;
		character = value.equals("9") ? "9" : character;
		character = value.equals("10") ? "A" : character;
		character = value.equals("11") ? "B" : character;
		character = value.equals("12") ? "C" : character;
		character = value.equals("13") ? "D" : character;
		character = value.equals("14") ? "E" : character;
		character = value.equals("15") ? "F" : character;
		character = value.equals("16") ? "G" : character;
		character = value.equals("17") ? "H" : character;
		character = value.equals("18") ? "I" : character;
		character = value.equals("19") ? "J" : character;
		character = value.equals("20") ? "K" : character;
		character = value.equals("21") ? "L" : character;
		character = value.equals("22") ? "M" : character;
		character = value.equals("23") ? "N" : character;
		character = value.equals("24") ? "O" : character;
		character = value.equals("25") ? "P" : character;
		character = value.equals("26") ? "Q" : character;
		character = value.equals("27") ? "R" : character;
		character = value.equals("28") ? "S" : character;
		character = value.equals("29") ? "T" : character;
		character = value.equals("30") ? "U" : character;
		character = value.equals("31") ? "V" : character;
		character = value.equals("32") ? "W" : character;
		character = value.equals("33") ? "X" : character;
		character = value.equals("34") ? "Y" : character;
		character = value.equals("35") ? "Z" : character;
		character = value.equals("36") ? "-" : character;
		character = value.equals("37") ? "." : character;
		character = value.equals("38") ? " " : character;
		character = value.equals("39") ? "$" : character;
		character = value.equals("40") ? "/" : character;
		character = value.equals("41") ? "+" : character;
		character = value.equals("42") ? "%" : character;

		return character;
	}
	
	/**
	 * Public, so it can run again. Each call re-runs the matching scheme on the stored code and
	 * overwrites result only when that scheme assigns it.
	 */
	public void compute(){
		if (type.equals(context.getResources().getString(StringIds.checkMod10))){computeMod10();}
		
		if (type.equals(context.getResources().getString(StringIds.checkMod43))){computeMod43();}
		
		if(type.equals(context.getResources().getString(StringIds.checkMod103))){computeMod103();}
	}
	
	public String getResult(){return result;}
	public String getCheckDigit(){return result;}
}
