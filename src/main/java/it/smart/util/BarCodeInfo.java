/*
 * Holds a display name and a barcode value that grow by appending. Merging adds each new name
 * after an HTML line break and joins values with no separator; size and emptiness count only the
 * value.
 */
package it.smart.util;

import org.apache.commons.lang.StringUtils;

public class BarCodeInfo {
	private String name = "";
	private String barCodeValue = "";

	public String getValue() {
		return barCodeValue;
	}

	public void setValue(String barCodeValue) {
		this.barCodeValue = barCodeValue;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// Blank names are ignored, so the name keeps its previous value, initially "".
		if (StringUtils.isNotBlank(name))
			this.name = name;
	}

	public void addBarCodeInfo(BarCodeInfo b) {
		// Starting from the empty name, merging "B" gives "<br/>B"; from "A" it gives "A<br/>B".
		name += "<br/>" + b.getName();
		barCodeValue += b.getValue();
	}

	public void add(String _name, String _value) {
		name += "<br/>" + _name;
		barCodeValue += _value;
	}

	public int getSize() {
		return barCodeValue.length();
	}

	public String toString() {
		return name + ", " + barCodeValue;
	}

	public boolean isEmpty() {
		return (barCodeValue.length() == 0);
	}
}
