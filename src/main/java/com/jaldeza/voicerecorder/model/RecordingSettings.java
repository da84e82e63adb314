/*
 * Carries one recording's details as plain strings, plus a selection flag. It implements
 * Serializable and every field is a String or boolean, so the whole object serializes with default
 * Java serialization. quality and createdDate have setters but no getters, so readers use the
 * public fields.
 */
package com.jaldeza.voicerecorder.model;

import java.io.Serializable;

public class RecordingSettings implements Serializable {

	public String id;
	public String fileName;
	public String fileSize;
	public String duration;
	public String filePath;
	public String fileExtension;
	public String quality;
	public String modifiedDate;
	public String createdDate;
	public String labelId;
	/**
	 * Starts false for each new instance.
	 */
	public boolean selected = false;
	
	public void setId(String id) {
		this.id = id;
	}	

	public void setSelected(boolean selected) {
		this.selected = selected;
	}	
	
	public boolean isSelected() {
		return selected;
	}
	
	public String getId() {
		return id;
	}	
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public void setLabelId(String labelId) {
		this.labelId = labelId;
	}	
	
	public String getLabelId() {
		return labelId;
	}
	
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
	
	public String getFileSize() {
		return fileSize;
	}
	
	public void setDuration(String duration) {
		this.duration = duration;
	}
	
	public String getDuration() {
		return duration;
	}
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}	
	
	public String getFilePath() {
		return filePath;
	}	
	
	/**
	 * RecorderUtils appends this directly to the file name with no separator, so for a file named
	 * take1.mp4 it must be ".mp4".
	 */
	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}	
	
	public String getFileExtension() {
		return fileExtension;
	}	
	
	public void setQuality(String quality) {
		this.quality = quality;
	}
	
	public String getModifiedDate() {
		return modifiedDate;
	}
	
	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
	
	public void setModifiedDate(String modifiedDate) {
		this.modifiedDate = modifiedDate;
	}	
	
}
