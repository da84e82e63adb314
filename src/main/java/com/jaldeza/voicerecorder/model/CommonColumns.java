/*
 * Holds column names shared across tables, preset in the constructor to "_id", "label_title",
 * "status", "created_date" and "modified_date". Only the id, label title and status names have
 * accessors; the two date names are read through the public fields, which any caller can also
 * overwrite.
 */
package com.jaldeza.voicerecorder.model;

public class CommonColumns {

	public String idColumn;
	public String labelTitleColumn;
	public String statusColumn;
	public String createdDateColumn;
	public String modifiedDateColumn;
	
	public CommonColumns(){
		idColumn = "_id";
		labelTitleColumn = "label_title";
		statusColumn = "status";
		createdDateColumn = "created_date";
		modifiedDateColumn = "modified_date";
	}
	public String getIdColumn() {
		return idColumn;
	}
	public void setIdColumn(String idColumn) {
		this.idColumn = idColumn;
	}
	public String getLabelTitleColumn() {
		return labelTitleColumn;
	}
	public void setLabelTitleColumn(String labelTitleColumn) {
		this.labelTitleColumn = labelTitleColumn;
	}
	public String getStatusColumn() {
		return statusColumn;
	}
	public void setStatusColumn(String statusColumn) {
		this.statusColumn = statusColumn;
	}
}
