package com.branerix.android.eam.common.struct;

import java.util.ArrayList;
import java.util.Arrays;

/** A page of rows from the server: the field names and a String[] per row. */
public class GridData {
	public String[] fieldName;
	/** Null when the server failed. */
	public ArrayList<String[]> fieldValues;
	public boolean moreData;

	public String getFieldAsString(String field, int row) {
		return fieldValues.get(row)[Arrays.asList(fieldName).indexOf(field)];
	}

	public void updateRowInGrid(String[] row, int index) {
		fieldValues.set(index, row);
	}

	public void addRowToGridAtLocation(String[] row, int index) {
		fieldValues.add(index, row);
	}

	public void deleteRowInGridAtLocation(int index) {
		fieldValues.remove(index);
	}
}
