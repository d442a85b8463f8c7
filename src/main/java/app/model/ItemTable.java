/*
 * Stores up to six items as four parallel arrays indexed by position, holding a code, a label, a
 * unit and a value for each. The class is Serializable but the context is transient, so a
 * deserialized table has a null context and initDefaults would then throw.
 */
package app.model;

import android.content.Context;

import java.io.Serializable;

import res.StringIds;

public class ItemTable implements Serializable{
	private String[] codes = new String[6];
	private String[] labels = new String[6];
	private String[] units = new String[6];
	private String[] values = new String[6];
	private transient Context context;
	
	public ItemTable(Context context){
		this.context = context;
	}
	
	/**
	 * Keeps the given arrays themselves, so later changes by either side are shared, and the
	 * lengths of those arrays set the valid positions instead of six.
	 */
	public ItemTable(Context context,String[] codes,String[] labels,String[] units,String[] values){
		this.context = context;
		this.codes = codes;
		this.labels = labels;
		this.units = units;
		this.values = values;
	}
	
	/**
	 * Fills position 0 only. Positions 1 to 5 stay null, which LabelBuilder treats as an unset
	 * segment.
	 */
	public ItemTable initDefaults(){
		codes[0] = "00";
		

		labels[0] = context.getResources().getString(StringIds.defaultLabel);
		
		units[0] = context.getResources().getString(StringIds.notDefined);
		
		values[0] = "000000000000000000";
		
		return this;
	}
	
	public String getValue(int position){
		return values[position];
	}
	
	public String getCode(int position){
		return codes[position];
	}
	
	public String getUnit(int position){
		return units[position];
	}
	
	public String getLabel(int position){
		return labels[position];
	}

	public void setValues(String[] values) {
		this.values = values;
	}
	
	public void setValue(int position,String value){
		values[position] = value;
	}

	public void setCodes(String[] codes) {
		this.codes = codes;
	}
	
	public void setCode(int position,String code) {
		codes[position] = code;
	}

	public void setUnits(String[] units) {
		this.units = units;
	}
	
	public void setUnit(int position,String unit) {
		units[position] = unit;
	}
	
	public void setLabels(String[] labels) {
		this.labels = labels;
	}
	
	public void setLabel(int position,String label) {
		labels[position] = label;
	}

	// Members under the names the export and variable screens use.
	public String getApplicationIdentifier(int position){return codes[position];}
	/**
	 * getValueType reads labels, getValueKey and setDataSource use units, and getData reads
	 * values.
	 */
	public String getValueType(int position){return labels[position];}
	public String getValueKey(int position){return units[position];}
	public String getData(int position){return values[position];}
	public void setDataSource(int position,String key){units[position] = key;}
}
