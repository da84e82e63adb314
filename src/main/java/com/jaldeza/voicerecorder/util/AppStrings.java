/*
 * Shared text constants. logTag is also the name of the folder that RecorderUtils creates for
 * recordings.
 */
package com.jaldeza.voicerecorder.util;

public class AppStrings {
    public static String logTag = "VoiceRecorder";
    public static String successMessage = "Your changes has been saved successfully!";
    public static String errorMessage = "Something went wrong. Please try again!";
}
