/*
 * Connects RecorderActivity's view fields and click handlers to an inflated layout. bind looks up
 * each id in the source through the Finder, casts the view to the field's type and stores it on
 * the target. Five layouts (start, pause, resume, stop and cancel) also get a debouncing click
 * listener that forwards to a method on the target. unbind sets the nine fields back to null so
 * the fragment no longer points at the views.
 */
package com.jaldeza.voicerecorder;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pl.droidsonroids.gif.GifTextView;

public class RecorderActivity$$ViewBinder<T extends RecorderActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an exception when the id is not in the source, so every id bound
    // here must exist in the layout that is passed in. The quoted text only names the member in
    // that error message.
    view = finder.findRequiredView(source, R.id.textViewAvailableSpace, "field 'textViewAvailableSpace'");
    target.textViewAvailableSpace = finder.castView(view, R.id.textViewAvailableSpace, "field 'textViewAvailableSpace'");
    view = finder.findRequiredView(source, R.id.buttonStoragePercentage, "field 'buttonStoragePercentage'");
    target.buttonStoragePercentage = finder.castView(view, R.id.buttonStoragePercentage, "field 'buttonStoragePercentage'");
    view = finder.findRequiredView(source, R.id.chronometerRecordingTimer, "field 'chronometerRecordingTimer'");
    target.chronometerRecordingTimer = finder.castView(view, R.id.chronometerRecordingTimer, "field 'chronometerRecordingTimer'");
    // One lookup serves both the field and the click handler, which is why the description names
    // both.
    view = finder.findRequiredView(source, R.id.linearLayoutStartRecording, "field 'linearLayoutStartRecording' and method 'startVoiceRecording_ButtonClick'");
    target.linearLayoutStartRecording = finder.castView(view, R.id.linearLayoutStartRecording, "field 'linearLayoutStartRecording'");
    // The debouncing listener ignores a click that follows too closely on the previous one, so a
    // quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.startVoiceRecording_ButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.linearLayoutRecordingAction, "field 'linearLayoutRecordingAction'");
    target.linearLayoutRecordingAction = finder.castView(view, R.id.linearLayoutRecordingAction, "field 'linearLayoutRecordingAction'");
    view = finder.findRequiredView(source, R.id.linearLayoutPauseRecording, "field 'linearLayoutPauseRecording' and method 'pauseRecording_ButtonClick'");
    target.linearLayoutPauseRecording = finder.castView(view, R.id.linearLayoutPauseRecording, "field 'linearLayoutPauseRecording'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.pauseRecording_ButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.linearLayoutResumeRecording, "field 'linearLayoutResumeRecording' and method 'resumeRecording_ButtonClick'");
    target.linearLayoutResumeRecording = finder.castView(view, R.id.linearLayoutResumeRecording, "field 'linearLayoutResumeRecording'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.resumeRecording_ButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.gifTextViewAudioRecordingImage, "field 'gifTextViewAudioRecordingImage'");
    target.gifTextViewAudioRecordingImage = finder.castView(view, R.id.gifTextViewAudioRecordingImage, "field 'gifTextViewAudioRecordingImage'");
    view = finder.findRequiredView(source, R.id.cardViewStorageView, "field 'cardViewStorageView'");
    target.cardViewStorageView = finder.castView(view, R.id.cardViewStorageView, "field 'cardViewStorageView'");
    // The stop and cancel layouts have no field on the target. Only their click listeners are
    // attached, so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.linearLayoutStopRecording, "method 'stopRecording_ButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.stopRecording_ButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.linearLayoutCancelRecording, "method 'cancelRecording_ButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.cancelRecording_ButtonClick();
      }
    });
  }

  /**
   * Only the fields are cleared. The listeners set in bind are left on the views and still
   * reference target.
   */
  @Override public void unbind(T target) {
    target.textViewAvailableSpace = null;
    target.buttonStoragePercentage = null;
    target.chronometerRecordingTimer = null;
    target.linearLayoutStartRecording = null;
    target.linearLayoutRecordingAction = null;
    target.linearLayoutPauseRecording = null;
    target.linearLayoutResumeRecording = null;
    target.gifTextViewAudioRecordingImage = null;
    target.cardViewStorageView = null;
  }
}
