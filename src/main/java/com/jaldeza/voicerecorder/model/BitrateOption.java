/*
 * Pairs a display title, which defaults to the literal "title", with an int value that defaults to
 * 0.
 */
package com.jaldeza.voicerecorder.model;

public class BitrateOption {

	public String title = "title";
	public int value ;
	
	public String getTitle() {
		return title;
	}
	
	public void setValue(int value){
		this.value = value;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public int getValue(){
		return value;
	}
}
