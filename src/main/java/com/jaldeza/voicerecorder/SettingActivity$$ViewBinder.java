/*
 * Wires the views of the settings screen into the matching fields of a SettingActivity and later
 * releases them. bind looks up each of the sixteen views by resource id in the given source, casts
 * it to the field's declared type and assigns it, and unbind sets the same sixteen fields back to
 * null. ButterKnife.bind in the activity's onCreate reaches this class, so binding must happen
 * after the layout is set, and the field names here must stay in step with the activity's @Bind
 * fields.
 */
package com.jaldeza.voicerecorder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * Generic over T so the same binder serves SettingActivity and any subclass. It writes the
 * target's package-private fields directly, which only works because it sits in the same package.
 */
public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is whatever holds the views, here the activity itself, and finder decides how to search
   * it. Each pair of steps runs findRequiredView, which throws with the quoted field name when the
   * id is absent, then castView to the field's type. A layout lacking any of these ids therefore
   * aborts binding at that field and leaves every later field unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textViewRecordFormat, "field 'textViewRecordFormat'");
    target.textViewRecordFormat = finder.castView(view, R.id.textViewRecordFormat, "field 'textViewRecordFormat'");
    view = finder.findRequiredView(source, R.id.textViewRecordQuality, "field 'textViewRecordQuality'");
    target.textViewRecordQuality = finder.castView(view, R.id.textViewRecordQuality, "field 'textViewRecordQuality'");
    view = finder.findRequiredView(source, R.id.textViewRecordBitrate, "field 'textViewRecordBitrate'");
    target.textViewRecordBitrate = finder.castView(view, R.id.textViewRecordBitrate, "field 'textViewRecordBitrate'");
    view = finder.findRequiredView(source, R.id.textViewStorageLocation, "field 'textViewStorageLocation'");
    target.textViewStorageLocation = finder.castView(view, R.id.textViewStorageLocation, "field 'textViewStorageLocation'");
    view = finder.findRequiredView(source, R.id.textViewDefaultTitle, "field 'textViewDefaultTitle'");
    target.textViewDefaultTitle = finder.castView(view, R.id.textViewDefaultTitle, "field 'textViewDefaultTitle'");
    view = finder.findRequiredView(source, R.id.textViewAppVersion, "field 'textViewAppVersion'");
    target.textViewAppVersion = finder.castView(view, R.id.textViewAppVersion, "field 'textViewAppVersion'");
    view = finder.findRequiredView(source, R.id.linearLayoutManageLabel, "field 'linearLayoutManageLabel'");
    target.linearLayoutManageLabel = finder.castView(view, R.id.linearLayoutManageLabel, "field 'linearLayoutManageLabel'");
    view = finder.findRequiredView(source, R.id.linearLayoutRecordFormat, "field 'linearLayoutRecordFormat'");
    target.linearLayoutRecordFormat = finder.castView(view, R.id.linearLayoutRecordFormat, "field 'linearLayoutRecordFormat'");
    view = finder.findRequiredView(source, R.id.linearLayoutRecordQuality, "field 'linearLayoutRecordQuality'");
    target.linearLayoutRecordQuality = finder.castView(view, R.id.linearLayoutRecordQuality, "field 'linearLayoutRecordQuality'");
    view = finder.findRequiredView(source, R.id.linearLayoutRecordBitrate, "field 'linearLayoutRecordBitrate'");
    target.linearLayoutRecordBitrate = finder.castView(view, R.id.linearLayoutRecordBitrate, "field 'linearLayoutRecordBitrate'");
    view = finder.findRequiredView(source, R.id.linearLayoutDefaultTitle, "field 'linearLayoutDefaultTitle'");
    target.linearLayoutDefaultTitle = finder.castView(view, R.id.linearLayoutDefaultTitle, "field 'linearLayoutDefaultTitle'");
    view = finder.findRequiredView(source, R.id.linearLayoutStorageLocation, "field 'linearLayoutStorageLocation'");
    target.linearLayoutStorageLocation = finder.castView(view, R.id.linearLayoutStorageLocation, "field 'linearLayoutStorageLocation'");
    view = finder.findRequiredView(source, R.id.linearLayoutShareThisApp, "field 'linearLayoutShareThisApp'");
    target.linearLayoutShareThisApp = finder.castView(view, R.id.linearLayoutShareThisApp, "field 'linearLayoutShareThisApp'");
    view = finder.findRequiredView(source, R.id.linearLayoutRateThisApp, "field 'linearLayoutRateThisApp'");
    target.linearLayoutRateThisApp = finder.castView(view, R.id.linearLayoutRateThisApp, "field 'linearLayoutRateThisApp'");
    view = finder.findRequiredView(source, R.id.switchAllowLabels, "field 'switchAllowLabels'");
    target.switchAllowLabels = finder.castView(view, R.id.switchAllowLabels, "field 'switchAllowLabels'");
    // The id and the field both use the lowercase 'on' in PauseRecordingonCall, and both spellings
    // must keep matching exactly.
    view = finder.findRequiredView(source, R.id.switchPauseRecordingonCall, "field 'switchPauseRecordingonCall'");
    target.switchPauseRecordingonCall = finder.castView(view, R.id.switchPauseRecordingonCall, "field 'switchPauseRecordingonCall'");
  }

  /**
   * Clears every field that bind assigned, so the activity no longer holds references to the
   * views. After this the fields are null and must not be touched.
   */
  @Override public void unbind(T target) {
    target.textViewRecordFormat = null;
    target.textViewRecordQuality = null;
    target.textViewRecordBitrate = null;
    target.textViewStorageLocation = null;
    target.textViewDefaultTitle = null;
    target.textViewAppVersion = null;
    target.linearLayoutManageLabel = null;
    target.linearLayoutRecordFormat = null;
    target.linearLayoutRecordQuality = null;
    target.linearLayoutRecordBitrate = null;
    target.linearLayoutDefaultTitle = null;
    target.linearLayoutStorageLocation = null;
    target.linearLayoutShareThisApp = null;
    target.linearLayoutRateThisApp = null;
    target.switchAllowLabels = null;
    target.switchPauseRecordingonCall = null;
  }
}
