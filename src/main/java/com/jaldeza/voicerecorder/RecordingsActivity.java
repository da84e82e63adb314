/*
 * Lists saved recordings and plays them through one MediaPlayer that is kept and reused while the
 * fragment lives. loadRecordings fills a RecordingAdapter from RecordingQueries, and a row click,
 * the next or previous button, or playRecordingAt sets currentIndex, calls playRecording and marks
 * that row through selectItem. After each start, a Runnable on progressHandler refreshes the time
 * labels and the 0–100 seek bar every 100 ms until the player is released, and dragging the bar
 * halts those updates and seeks. The options menu adds a search box that reloads the list with a
 * query, plus a settings entry, while lifecycle and visibility callbacks pause playback and toggle
 * an ad banner.
 */
package com.jaldeza.voicerecorder;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jaldeza.voicerecorder.Custom.RecordingAdapter;
import com.jaldeza.voicerecorder.database.RecordingQueries;
import com.jaldeza.voicerecorder.model.RecordingSettings;
import com.jaldeza.voicerecorder.util.RecorderUtils;
import com.jaldeza.voicerecorder.util.AppStrings;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as its own completion and seek-bar listener; onCreateView attaches it to the player and the
 * bar.
 */
public class RecordingsActivity extends Fragment implements MediaPlayer.OnCompletionListener
        , SeekBar.OnSeekBarChangeListener{

    /**
     * The bound view fields are null until ButterKnife.bind runs in onCreateView.
     */
    @Bind(R.id.listViewRecording)
    ListView listViewRecording;
    @Bind(R.id.textViewEmptyList)
    TextView textViewEmptyList;
    @Bind(R.id.linearLayoutPlayingRecording)
    LinearLayout linearLayoutPlayingRecording;
    @Bind(R.id.textViewPlayingRecordingCurrentTime)
    TextView textViewPlayingRecordingCurrentTime;
    @Bind(R.id.textViewPlayingRecordingEndTime)
    TextView textViewPlayingRecordingEndTime;
    @Bind(R.id.seekBarRecording)
    SeekBar mSeekBar;
    @Bind(R.id.textViewPlayingRecordingTitle)
    TextView textViewPlayingRecordingTitle;

    @Bind(R.id.buttonPlay)
    ImageButton buttonPlay;
    @Bind(R.id.buttonPause)
    ImageButton buttonPause;
    @Bind(R.id.buttonPrevious)
    ImageButton buttonPrevious;
    @Bind(R.id.buttonNext)
    ImageButton buttonNext;

    /**
     * A Handler built with no arguments posts to the looper of the thread that created the
     * fragment, which is where progressRunnable touches the views.
     */
    private Handler progressHandler = new Handler();
    /**
     * Holds the last submitted search text so a delete can reload the same filtered list;
     * collapsing search or becoming visible resets it to empty.
     */
    private String searchQuery = "";
    private MediaPlayer mediaPlayer;
    /**
     * Position in recordingAdapter of the recording last started, used by next and previous to
     * step from.
     */
    private int currentIndex;
    private AdapterView selectedView;

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Once onDestroy sets mediaPlayer to null, this check stops the runnable from posting
            // itself again, ending the update loop.
            if(mediaPlayer != null) {
                long totalDuration = mediaPlayer.getDuration();
                long currentDuration = mediaPlayer.getCurrentPosition();
                textViewPlayingRecordingEndTime.setText(RecorderUtils.formatDuration(totalDuration));
                textViewPlayingRecordingCurrentTime.setText(RecorderUtils.formatDuration(currentDuration));
                // getPercent gives whole numbers, so the thumb moves in whole steps between 0 and
                // 100.
                int progress = RecorderUtils.getPercent(currentDuration, totalDuration);
                mSeekBar.setProgress(progress);
                // Re-posts itself, so one call to scheduleProgressUpdate keeps the labels and bar
                // refreshing every 100 ms.
                progressHandler.postDelayed(this, 100);
            }
        }

    };
    private AdView adView;
    RecordingAdapter recordingAdapter;

    Context appContext;


    public RecordingsActivity() {
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recordings_tab, container,false);
        // The application context is stored for database queries, the adapter and toasts used
        // after the view is built.
        appContext = getActivity().getApplicationContext();
        ButterKnife.bind(this, view);
        // The fragment can outlive its view, so a new view keeps the same player.
        if(mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        // The listeners are set on every onCreateView because a new view brings a new seek bar,
        // and the player may be the one kept from before.
        mediaPlayer.setOnCompletionListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
        // The full list is loaded first so the button handlers find recordingAdapter set when rows
        // exist.
        loadRecordings("");
        initPlayButton();
        initPauseButton();
        initNextButton();
        initPreviousButton();
        // Ad Setup
        adView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        //check network connectivity
        if(RecorderUtils.isNetworkConnected(getActivity()
                .getApplicationContext())) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
        return view;
    }

    private void initPreviousButton(){
        buttonPrevious.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // A reload, such as a search or a delete, can leave fewer rows than the index.
                currentIndex = Math.min(currentIndex, recordingAdapter.getCount());
                if(currentIndex > 0){
                    // Example with three rows: index 2 plays row 1 and becomes 1; index 0 wraps to
                    // row 2.
                    playRecording(recordingAdapter.getItem(currentIndex - 1));
                    currentIndex = currentIndex -1;
                }else{
                    playRecording(recordingAdapter.getItem(recordingAdapter.getCount() - 1));
                    currentIndex =  (recordingAdapter.getCount() - 1);
                }
                // Starting a recording swaps the visible control to pause, matching the playing
                // state.
                buttonPlay.setVisibility(View.GONE);
                buttonPause.setVisibility(View.VISIBLE);
                selectItem(currentIndex);
            }
        });
    }

    private void initNextButton(){
        buttonNext.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Example with three rows: index 1 plays row 2; index 2 is the last, so it wraps
                // to row 0.
                if(currentIndex < recordingAdapter.getCount() - 1){
                    playRecording(recordingAdapter.getItem(currentIndex + 1));
                    currentIndex  = (currentIndex + 1);
                }else{
                    playRecording(recordingAdapter.getItem(0));
                    currentIndex = 0;
                }
                buttonPlay.setVisibility(View.GONE);
                buttonPause.setVisibility(View.VISIBLE);
                selectItem(currentIndex);
            }
        });
    }

    private void initPauseButton(){
        buttonPause.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Pausing is done only while playing, so the button swap never runs when nothing
                // is playing.
                if(mediaPlayer != null && mediaPlayer.isPlaying()){
                    mediaPlayer.pause();
                    buttonPlay.setVisibility(View.VISIBLE);
                    buttonPause.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initPlayButton(){
        buttonPlay.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(mediaPlayer != null){
                    // Resumes from the paused position, since pause does not reset the player.
                    mediaPlayer.start();
                    buttonPlay.setVisibility(View.GONE);
                    buttonPause.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().invalidateOptionsMenu();
        // Registers the fragment for menu callbacks so onCreateOptionsMenu and
        // onOptionsItemSelected are called.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates through the activity's inflater rather than the one passed in, then wires
        // search on the action_search item.
        getActivity().getMenuInflater().inflate(R.menu.main, menu);
            SearchView searchView = (SearchView)MenuItemCompat
                    .getActionView(menu.findItem(R.id.action_search));
            SearchManager searchManager =
                    (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            // Searchable info from the host activity's component lets the SearchView issue that
            // activity's search configuration.
            searchView.setSearchableInfo(searchManager.
                    getSearchableInfo(getActivity().getComponentName()));
            MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_search),
                    new MenuItemCompat.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            return true;
                        }

                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            // Closing the search box clears the filter and shows every recording
                            // again.
                            searchQuery = "";
                            loadRecordings("");
                            return true;
                        }
                    });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // The trimmed query is kept in searchQuery so later reloads, such as after a
                    // delete, keep the same filter.
                    searchQuery = query.trim();
                    loadRecordings(searchQuery);
                    // Returning false lets the SearchView carry out its default submit action as
                    // well as the reload above.
                    return false;

                }
                @Override
                public boolean onQueryTextChange(String s) {
                    // Typing alone does not filter; the list changes only on submit.
                    return false;

                }
            });
            searchView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                }

            });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_setting) {
            startActivity(new Intent(getActivity(),SettingActivity.class));
        }
        // The settings item opens SettingActivity, and every item is still passed to the
        // superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Each time the page becomes visible the filter is dropped and the full list is shown.
            searchQuery = "";
            // The pager can call this before onCreateView, which then loads the list itself.
            if(listViewRecording != null) {
                loadRecordings("");
            }
            // The ad banner is shown only when the network is connected, checked again on each
            // return to view.
            if(adView != null) {
                if(RecorderUtils.isNetworkConnected(getActivity()
                        .getApplicationContext())) {
                    adView.setVisibility(View.VISIBLE);
                } else {
                    adView.setVisibility(View.GONE);
                }
            }
        } else {
            // Leaving the page pauses playback and shows the play button, so resuming continues
            // from the same point.
            if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                buttonPlay.setVisibility(View.VISIBLE);
                buttonPause.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void onDestroy() {
        if(adView != null) {
            // Releases the ad and player here rather than in a view callback, because the player
            // is meant to survive view recreation.
            adView.destroy();
        }
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Nulling the player ends the progress loop and makes later null checks skip playback
            // work.
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if(adView != null) {
            // Playback and the ad pause together when the fragment leaves the foreground; onResume
            // resumes only the ad.
            adView.pause();
        }
        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            buttonPlay.setVisibility(View.VISIBLE);
            buttonPause.setVisibility(View.GONE);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adView != null) {
            // Network state may have changed while paused, so the banner's visibility is checked
            // again.
            adView.resume();
            //check network connectivity
            if(RecorderUtils.isNetworkConnected(getActivity()
                    .getApplicationContext())) {
                adView.setVisibility(View.VISIBLE);
            } else {
                adView.setVisibility(View.GONE);
            }
        }
    }

    public void loadRecordings(String query){
        // The query is passed straight to RecordingQueries; the empty string is used for the full
        // list.
        ArrayList<RecordingSettings> recordingSettingsList = RecordingQueries.getRecordings(appContext, query);
        if(recordingSettingsList.size() > 0){
            // A new adapter is built only when there are rows; with none, recordingAdapter keeps
            // its previous value and only the views change.
            recordingAdapter = new RecordingAdapter(appContext, R.layout.recording_row,recordingSettingsList, query, this);
            listViewRecording.setAdapter(recordingAdapter);
            recordingAdapter.notifyDataSetChanged();
            listViewRecording.setVisibility(View.VISIBLE);
            textViewEmptyList.setVisibility(View.GONE);
        }else{
            listViewRecording.setVisibility(View.GONE);
            // With no rows the player panel is hidden too, since nothing in the list could be
            // playing.
            linearLayoutPlayingRecording.setVisibility(View.GONE);
            textViewEmptyList.setVisibility(View.VISIBLE);
        }
        // The click listener is reattached on every load; it reads the row from the list's current
        // adapter by the clicked position.
        listViewRecording.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                selectedView = parent;
                RecordingSettings recordingSettings = (RecordingSettings) parent.getAdapter().getItem(position);
                playRecordingAt(recordingSettings, position);
            }
        });
    }

    public void playRecordingAt(RecordingSettings recordingSettings, int position){
        // currentIndex is set before playing so next and previous step from the clicked row.
        currentIndex = position;
        playRecording(recordingSettings);
        buttonPlay.setVisibility(View.GONE);
        buttonPause.setVisibility(View.VISIBLE);
        // The player panel becomes visible here, after it may have been hidden by an empty list or
        // a delete.
        linearLayoutPlayingRecording.setVisibility(View.VISIBLE);
        selectItem(position);
    }

    /**
     * reset() comes first because the player is reused, and setDataSource is accepted only from
     * the idle state. prepare() blocks until the file is ready. confirmDelete deletes the file
     * through the same path. Any failure leaves the title
     * and seek bar unchanged and shows a toast.
     */
    public void playRecording(RecordingSettings recordingSettings){
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(recordingSettings.getFilePath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            textViewPlayingRecordingTitle.setText(recordingSettings.getFileName());
            // Progress is reset and the range fixed at 0–100 to match the percentages that
            // progressRunnable writes.
            mSeekBar.setProgress(0);
            mSeekBar.setMax(100);
            // Starts the refresh loop after the player is running, so the first tick reads a valid
            // duration and position.
            scheduleProgressUpdate();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            Toast.makeText(appContext, AppStrings.errorMessage, Toast.LENGTH_SHORT).show();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            Toast.makeText(appContext, AppStrings.errorMessage, Toast.LENGTH_SHORT).show();
        } catch (IOException ex) {
            ex.printStackTrace();
            Toast.makeText(appContext, AppStrings.errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp){
        // Only the buttons change on completion; the player is kept, so play can restart the same
        // recording.
        buttonPlay.setVisibility(View.VISIBLE);
        buttonPause.setVisibility(View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the refresh loop while the user drags, so the runnable does not move the thumb
        // under the finger.
        progressHandler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        progressHandler.removeCallbacks(progressRunnable);
        // The thumb's 0–100 progress and the track duration are converted by getPortionMillis into
        // the position passed to seekTo.
        mediaPlayer.seekTo(RecorderUtils.getPortionMillis(seekBar.getProgress(), mediaPlayer.getDuration()));
        // Restarts the loop that onStartTrackingTouch stopped.
        scheduleProgressUpdate();
    }

    public void scheduleProgressUpdate(){
        progressHandler.postDelayed(progressRunnable, 100);
    }

    private void selectItem(int position){
        // Every row is cleared first so exactly one recording, the one at position, stays marked
        // as selected.
        for (int idx=0; idx < recordingAdapter.getCount(); idx++) {
            recordingAdapter.getItem(idx).setSelected(false);
        }
        recordingAdapter.getItem(position).setSelected(true);
        // notifyDataSetChanged redraws the rows so the new selection shows.
        recordingAdapter.notifyDataSetChanged();
    }

    public void confirmDelete(final RecordingSettings recordingSettings){
        // The dialog cannot be cancelled by touching outside it, so it closes only through Yes or
        // No.
        new MaterialDialog.Builder(getActivity())
                .title("Remove Recording")
                .content("Do you really want to remove this recording?")
                .cancelable(false)
                .positiveText("Yes")
                .negativeText("No"
                        )
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // A blank id is ignored. The database row is removed by id, and the
                        // file is removed only if that deletion reports success.
                        if(!recordingSettings.getId().trim().isEmpty()){
                            if(RecordingQueries.deleteRecording(appContext, recordingSettings.getId())) {
                                RecorderUtils.deleteFile(recordingSettings.getFilePath());//Remove the recording file from system
                                Toast.makeText(appContext, "Recording has been removed successfully!", Toast.LENGTH_SHORT).show();
                                // Reloads with the saved searchQuery so the list keeps the current
                                // filter after the row goes.
                                loadRecordings(searchQuery);
                                // The panel is hidden and playback stopped only when the shown
                                // title matches the deleted file's name, ignoring case and
                                // surrounding spaces.
                                if(textViewPlayingRecordingTitle.getText().toString().trim().equalsIgnoreCase(recordingSettings.getFileName())){
                                    linearLayoutPlayingRecording.setVisibility(View.GONE);
                                    mediaPlayer.stop();
                                }
                            }
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                    }
                }).show();
    }

}
