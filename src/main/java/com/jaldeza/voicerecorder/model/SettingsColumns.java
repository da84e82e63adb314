/*
 * Holds one settings row as strings, filled by SettingsDao's two loaders. recordBitrate is a
 * String here even though SettingsDao.setRecordBitrate writes an int. pauseRecordingOnCall is
 * filled from the hold_recording_on_call column.
 */
package com.jaldeza.voicerecorder.model;

public class SettingsColumns {

	public String recordFormat;
	public String recordQuality;	
	public String recordBitrate;	
	public String fileLocation;
	public String defaultText;
	public String allowLabels;
	public String pauseRecordingOnCall;
	
	/**
	 * Each field starts as a column-name string, so a field the loader never sets, as on an empty
	 * table, reads back as that name rather than null. The default "pause_recording_on_call"
	 * differs from the column it is later loaded from.
	 */
	public SettingsColumns() {
		this.recordFormat = "record_format";
		this.recordQuality = "record_quality";	
		this.recordBitrate = "record_bitrate";	
		this.fileLocation = "file_location";
		this.defaultText = "default_text";
		this.allowLabels = "allow_labels";
		this.pauseRecordingOnCall = "pause_recording_on_call";
	}
	
	public String getPauseRecordingOnCall() {
		return pauseRecordingOnCall;
	}
	
	public void setPauseRecordingOnCall(String pauseRecordingOnCall) {
		this.pauseRecordingOnCall = pauseRecordingOnCall;
	}
	
	public String getRecordBitrate() {
		return recordBitrate;
	}
	
	public void setRecordBitrate(String recordBitrate) {
		this.recordBitrate = recordBitrate;
	}	
	
	public String getRecordFormat() {
		return recordFormat;
	}
	public void setRecordFormat(String recordFormat) {
		this.recordFormat = recordFormat;
	}

	public String getRecordQuality() {
		return recordQuality;
	}

	public void setRecordQuality(String recordQuality) {
		this.recordQuality = recordQuality;
	}
	
	public String getFileLocation() {
		return fileLocation;
	}
	
	public void setFileLocation(String fileLocation) {
		this.fileLocation = fileLocation;
	}	
	

	public String getDefaultText() {
		return defaultText;
	}
	
	public void setDefaultText(String defaultText) {
		this.defaultText = defaultText;
	}
	
	public String getAllowLabels() {
		return allowLabels;
	}
	
	public void setAllowLabels(String allowLabels) {
		this.allowLabels = allowLabels;
	}
}
