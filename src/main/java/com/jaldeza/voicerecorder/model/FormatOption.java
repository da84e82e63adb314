/*
 * Pairs a display title with a type string, both defaulting to their own field names until set.
 */
package com.jaldeza.voicerecorder.model;

public class FormatOption {

	public String title = "title";
	public String type = "type";
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
