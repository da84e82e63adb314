package com.jaldeza.voicerecorder.model;

import java.io.Serializable;

/**
 * Describes one recording file. Since it is Serializable, any field added must also be
 * serializable. All current fields are String or boolean.
 */
public class RecordingSettings implements Serializable {

	public String title;
	public String fileName;
	public String modifiedTime;
	public String directory;
	public String label;
	public String fileExtension;
	public String status;
	public String description;
	public String note;
	public String recordingTime;
	/**
	 * A per-instance flag that starts false and is not part of any stored column here.
	 */
	public boolean selected = false;
	
	public void setTitle(String title) {
		this.title = title;
	}	

	public void setSelected(boolean selected) {
		this.selected = selected;
	}	
	
	public boolean isSelected() {
		return selected;
	}
	
	public String getTitle() {
		return title;
	}	
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public void setRecordingTime(String recordingTime) {
		this.recordingTime = recordingTime;
	}	
	
	public String getRecordingTime() {
		return recordingTime;
	}
	
	public void setModifiedTime(String modifiedTime) {
		this.modifiedTime = modifiedTime;
	}
	
	public String getModifiedTime() {
		return modifiedTime;
	}
	
	public void setDirectory(String directory) {
		this.directory = directory;
	}
	
	public String getDirectory() {
		return directory;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}	
	
	public String getLabel() {
		return label;
	}	
	
	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}	
	
	public String getFileExtension() {
		return fileExtension;
	}	
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}	
	
}
