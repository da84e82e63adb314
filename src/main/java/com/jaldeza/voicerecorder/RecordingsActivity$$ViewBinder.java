/*
 * Looks up eleven views by resource id in the source and stores each, cast to the field's type, in
 * the matching field of a RecordingsActivity target. RecordingsActivity's onCreateView reaches
 * bind through ButterKnife.bind(this, view), and unbind sets the same eleven fields back to null.
 */
package com.jaldeza.voicerecorder;

import android.view.View;

import butterknife.ButterKnife;

public class RecordingsActivity$$ViewBinder<T extends RecordingsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found with findRequiredView, so a layout lacking one of these ids makes binding
   * fail with the quoted field description instead of leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.buttonNext, "field 'buttonNext'");
    target.buttonNext = finder.castView(view, R.id.buttonNext, "field 'buttonNext'");
    view = finder.findRequiredView(source, R.id.buttonPause, "field 'buttonPause'");
    target.buttonPause = finder.castView(view, R.id.buttonPause, "field 'buttonPause'");
    view = finder.findRequiredView(source, R.id.buttonPlay, "field 'buttonPlay'");
    target.buttonPlay = finder.castView(view, R.id.buttonPlay, "field 'buttonPlay'");
    view = finder.findRequiredView(source, R.id.buttonPrevious, "field 'buttonPrevious'");
    target.buttonPrevious = finder.castView(view, R.id.buttonPrevious, "field 'buttonPrevious'");
    view = finder.findRequiredView(source, R.id.linearLayoutPlayingRecording, "field 'linearLayoutPlayingRecording'");
    target.linearLayoutPlayingRecording = finder.castView(view, R.id.linearLayoutPlayingRecording, "field 'linearLayoutPlayingRecording'");
    view = finder.findRequiredView(source, R.id.listViewRecording, "field 'listViewRecording'");
    target.listViewRecording = finder.castView(view, R.id.listViewRecording, "field 'listViewRecording'");
    // The field name mSeekBar differs from its id seekBarRecording, so the description string
    // names the field rather than the id.
    view = finder.findRequiredView(source, R.id.seekBarRecording, "field 'mSeekBar'");
    target.mSeekBar = finder.castView(view, R.id.seekBarRecording, "field 'mSeekBar'");
    view = finder.findRequiredView(source, R.id.textViewEmptyList, "field 'textViewEmptyList'");
    target.textViewEmptyList = finder.castView(view, R.id.textViewEmptyList, "field 'textViewEmptyList'");
    view = finder.findRequiredView(source, R.id.textViewPlayingRecordingCurrentTime, "field 'textViewPlayingRecordingCurrentTime'");
    target.textViewPlayingRecordingCurrentTime = finder.castView(view, R.id.textViewPlayingRecordingCurrentTime, "field 'textViewPlayingRecordingCurrentTime'");
    view = finder.findRequiredView(source, R.id.textViewPlayingRecordingEndTime, "field 'textViewPlayingRecordingEndTime'");
    target.textViewPlayingRecordingEndTime = finder.castView(view, R.id.textViewPlayingRecordingEndTime, "field 'textViewPlayingRecordingEndTime'");
    view = finder.findRequiredView(source, R.id.textViewPlayingRecordingTitle, "field 'textViewPlayingRecordingTitle'");
    target.textViewPlayingRecordingTitle = finder.castView(view, R.id.textViewPlayingRecordingTitle, "field 'textViewPlayingRecordingTitle'");
  }

  /**
   * Clears exactly the fields that bind set, so the target no longer holds references into the old
   * view hierarchy.
   */
  @Override public void unbind(T target) {
    target.buttonNext = null;
    target.buttonPause = null;
    target.buttonPlay = null;
    target.buttonPrevious = null;
    target.linearLayoutPlayingRecording = null;
    target.listViewRecording = null;
    target.mSeekBar = null;
    target.textViewEmptyList = null;
    target.textViewPlayingRecordingCurrentTime = null;
    target.textViewPlayingRecordingEndTime = null;
    target.textViewPlayingRecordingTitle = null;
  }
}
