/*
 * Pairs a display title with a string value, both defaulting to their own field names ("title",
 * "value") until set.
 */
package com.jaldeza.voicerecorder.model;

public class QualityOption {
	
	public String title = "title";
	public String value = "value";
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
}
