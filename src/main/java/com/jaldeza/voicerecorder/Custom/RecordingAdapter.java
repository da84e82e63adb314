/*
 * Binds recording rows and handles each row's popup actions: edit, play, remove and share. Play
 * and remove go to RecordingsActivity, and share sends the file through a chooser. Edit opens a
 * dialog whose form is filled by loadLabels and submitted by saveRecording. The dialog, label
 * list, title-to-id map and settings are fields overwritten on each edit, so saveRecording and the
 * cancel button act on the dialog most recently opened.
 */
package com.jaldeza.voicerecorder.Custom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaldeza.voicerecorder.R;
import com.jaldeza.voicerecorder.RecordingsActivity;
import com.jaldeza.voicerecorder.database.LabelQueries;
import com.jaldeza.voicerecorder.database.RecordingQueries;
import com.jaldeza.voicerecorder.database.SettingsDao;
import com.jaldeza.voicerecorder.model.CommonColumns;
import com.jaldeza.voicerecorder.model.RecordingSettings;
import com.jaldeza.voicerecorder.model.SettingsColumns;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordingAdapter extends ArrayAdapter<RecordingSettings> 
{
	private Context context;
	private List<RecordingSettings> recordings;
	private LayoutInflater inflater;
	RecordingsActivity activity;
	
	/**
	 * Maps each shown label title to its id, so that the spinner's selected text can be turned
	 * back into an id on save. Each loadLabels call rebuilds it.
	 */
	HashMap<String, String> labelIds;
	ArrayList<CommonColumns> labels;
	SettingsColumns settings;
	/**
	 * The open edit dialog, shared by showEditDialog, its cancel button and saveRecording.
	 */
	MaterialDialog dialog;
	/**
	 * Passed back to the activity on reload, so the filtered list is kept.
	 */
	private String searchQuery = "";
	
	public RecordingAdapter(Context parContext, int resource, List<RecordingSettings> objects, String parSearchQuery, RecordingsActivity activity)
	{
		super(parContext, R.layout.recording_row, objects);
		
		this.context = parContext;
		this.recordings = objects;
		this.searchQuery = parSearchQuery;
		this.activity = activity;
		
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private class RecordingViewHolder
	{
		TextView title;
		TextView label;
		TextView dateTime;
		TextView size;
		TextView duration;
		ImageView menuButton;
		Button voiceImage;
	}	
	
	/**
	 * Opens the update form for one row. The save-as-default checkbox is hidden, and the
	 * recording's id is the key passed to the update.
	 */
	private void showEditDialog(final int position)
	{
		// Not cancelable, so the dialog closes only through cancel or a valid save.
		dialog = new MaterialDialog.Builder(activity.getActivity())
        .title("Update Recording") 
        .cancelable(false)
        .customView(R.layout.save_recording_form, true)
        .build();	

		dialog.show();
		
		View view = dialog.getCustomView();
		final EditText titleEdit = (EditText) view.findViewById(R.id.editTextRecordingTitle);
		TextView labelTitle = (TextView) view.findViewById(R.id.textViewLabelTitle);
		final Spinner spinner = (Spinner) view.findViewById(R.id.spinnerLabels);
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkboxSaveAsDefaultTitle);
		Button cancel = (Button) view.findViewById(R.id.buttonCancelRecording);
		Button save = (Button) view.findViewById(R.id.buttonSaveRecording);
		
		checkBox.setVisibility(View.GONE);

		// The title field starts with the file name.
		titleEdit.setText(recordings.get(position).getFileName());
		
		// The label id preselects the spinner.
		loadLabels(spinner, labelTitle, recordings.get(position).getLabelId());
		
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				resetForm(titleEdit, spinner, checkBox);
				
				dialog.dismiss();				
			}
		});
		
		save.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				// The id is read at click time from recordings, at the position captured when the
				// dialog opened.
				saveRecording(titleEdit, spinner, checkBox, recordings.get(position).getId());				
			}
		});		
	}
	
	private void resetForm(EditText parTitleEditText, Spinner parSpinner, CheckBox parCheckBox)
	{
		parTitleEditText.setText("");
		
		// Selecting index 0 restores the placeholder; the null check skips a spinner that has no
		// items.
		if (parSpinner.getItemAtPosition(0) != null)
			parSpinner.setSelection(0);
		
		parCheckBox.setChecked(false);
		
	}
	
	private void saveRecording(EditText parTitleEditText, Spinner parSpinner, CheckBox parCheckBox, String parRecordingId)
	{
		String title = parTitleEditText.getText().toString().trim();
		
		// Checks run in order on the trimmed title: empty, under 3 characters, then
		// RecordingQueries.recordingTitleConflicts with this recording's id. "  ab " becomes "ab"
		// and fails the length check.
		if (title.isEmpty()) 
		{
			parTitleEditText.setError("Required!");
		}
		else if (title.length() < 3)
		{
			parTitleEditText.setError("Recording title must contain at least 3 characters!");
		}
		else if (RecordingQueries.recordingTitleConflicts(context, title, parRecordingId))
		{
			Toast.makeText(context, "Recording title already exist. Please enter different title!", Toast.LENGTH_SHORT).show();
		}
		else
		{
			boolean result;
			String labelId = "";
			
			// A hidden spinner (labels off) or the placeholder leaves labelId empty, and that
			// empty id is passed to the update.
			if (parSpinner.getVisibility() == View.VISIBLE)
			{
				String label = parSpinner.getSelectedItem().toString();
				
				if (!label.equalsIgnoreCase("Select Label"))
				{
					// Looked up by the shown title; if two labels share a title, the map holds the
					// id of the later one.
					labelId = labelIds.get(label);
				}
			}
			
			// With an empty recording id nothing is written, but the form still resets and closes.
			if (!parRecordingId.isEmpty())
			{
				result = RecordingQueries.updateRecording(context, labelId, title, parRecordingId);
				
				if (result)
				{
					Toast.makeText(context, "Recording has been updated successfully!", Toast.LENGTH_SHORT).show();
				}
			}
			
			resetForm(parTitleEditText, parSpinner, parCheckBox);
			
			// The list reloads and the dialog closes even when the update returned false; only the
			// success toast depends on the result.
			activity.loadRecordings(searchQuery);
			
			dialog.dismiss();
		}
	}
	
	private void loadLabels(Spinner parSpinner, TextView parTitleTextView, String parCurrentLabel)
	{
		ArrayList<String> list = null;
		ArrayAdapter<String> adapter = null;
		String selectedLabel = "";
		labelIds = new HashMap<String, String>();
		
		// allowLabels "1" turns on the label spinner. Otherwise the spinner and its heading are
		// hidden and no list is built.
		settings = SettingsDao.loadJoinedSettings(activity.getActivity().getApplicationContext());
		
		labels = LabelQueries.getLabels(activity.getActivity().getApplicationContext(), "active", parCurrentLabel);
		
		if (settings.getAllowLabels().equalsIgnoreCase("1"))
		{
			list = new ArrayList<String>();
			// The placeholder at index 0, which saveRecording treats as no label.
			list.add("Select Label");
			for (CommonColumns label : labels) 
			{
				list.add(label.getLabelTitleColumn());
				labelIds.put(label.getLabelTitleColumn(), label.getIdColumn());
				
				// Each label's id is compared with the current label id to find the title to
				// preselect.
				if (parCurrentLabel.equalsIgnoreCase(label.getIdColumn()))
					selectedLabel = label.getLabelTitleColumn();
			}
			
			adapter = new ArrayAdapter<String>(activity.getActivity(), android.R.layout.simple_spinner_dropdown_item, list);
			
			parSpinner.setAdapter(adapter);
			
			// adapter.getPosition returns the first matching title, and the placeholder shifts
			// every label by one. With labels A and B and current B, position 2 is selected.
			if (selectedLabel != null && !selectedLabel.isEmpty())
			{
				int spinnerPosition = adapter.getPosition(selectedLabel);
				parSpinner.setSelection(spinnerPosition);
			}
			
			parSpinner.setVisibility(View.VISIBLE);
			parTitleTextView.setVisibility(View.VISIBLE);
		}
		else
		{
			parSpinner.setVisibility(View.GONE);
			parTitleTextView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Nothing is shared when fileExtension is null or empty.
	 */
	private void shareRecording(RecordingSettings parRecording)
	{
		// The path is wrapped as a file URI and sent with ACTION_SEND for any type, with read and
		// write grant flags on the intent.
		File file = new File(parRecording.getFilePath());
		
		Uri uri = Uri.fromFile(file);
				
		if (uri != null && parRecording.fileExtension != null && !parRecording.fileExtension.isEmpty())
		{
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("*/*");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			activity.getActivity().startActivity(Intent.createChooser(intent, "Share Audio File"));
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final RecordingViewHolder holder;			
		
		if (null == convertView)
		{
			holder = new RecordingViewHolder();
			convertView = inflater.inflate(R.layout.recording_row, parent, false);
			
			holder.title = (TextView) convertView.findViewById(R.id.textViewRecordingTitle);
			holder.label = (TextView) convertView.findViewById(R.id.textViewRecordingLabel);
			holder.dateTime = (TextView) convertView.findViewById(R.id.textViewRecordingDateTime);
			holder.size = (TextView) convertView.findViewById(R.id.textViewRecordingSize);
			holder.duration = (TextView) convertView.findViewById(R.id.textViewRecordingDuration);
			holder.menuButton = (ImageView) convertView.findViewById(R.id.imageViewRecordingMenu);
			holder.voiceImage = (Button) convertView.findViewById(R.id.buttonVoiceImage);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (RecordingViewHolder) convertView.getTag();
		}
		
		holder.title.setText(recordings.get(position).getFileName());
			
		holder.dateTime.setText(recordings.get(position).getModifiedDate());
		holder.size.setText(recordings.get(position).getFileSize());
		holder.duration.setText(recordings.get(position).getDuration());
		
		// A non-blank label id is resolved to its title with a lookup on every bind.
		if (!recordings.get(position).getLabelId().trim().isEmpty())
		{
			String labelTitle = LabelQueries.getLabelTitle(context, recordings.get(position).getLabelId().trim());
			holder.label.setText(labelTitle);
			holder.label.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.label.setVisibility(View.GONE);
		}
		
		// A selected recording gets the active background and text colour; the others get the
		// plain style.
		if (recordings.get(position).isSelected())
		{
			holder.voiceImage.setBackgroundResource(R.drawable.voice_float_icon_layout_active);
			holder.voiceImage.setTextColor(ContextCompat.getColor(context, R.color.screen_line_color));
		}
		else
		{
			holder.voiceImage.setBackgroundResource(R.drawable.voice_float_icon_layout);
			holder.voiceImage.setTextColor(ContextCompat.getColor(context, R.color.sub_title_text));
		}
		
		// Set on every bind because recycled rows change position. Menu items are matched by
		// title, as in the label list.
		holder.menuButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				PopupMenu popupMenu = new PopupMenu(context, v);
				MenuInflater menuInflater = popupMenu.getMenuInflater();
				menuInflater.inflate(R.menu.recording_menu, popupMenu.getMenu());
		
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() 
				{
					@Override
					public boolean onMenuItemClick(MenuItem item) 
					{
						if (item.getTitle().toString().equalsIgnoreCase("Edit"))
						{
							showEditDialog(position);
						}
						else if (item.getTitle().toString().equalsIgnoreCase("Play"))
						{
							// The position goes with the recording, so the activity knows which
							// row is playing.
							activity.playRecordingAt(recordings.get(position), position);														
						}
						else if (item.getTitle().toString().equalsIgnoreCase("Remove"))
						{
							activity.confirmDelete(recordings.get(position));						
						}
						else if (item.getTitle().toString().equalsIgnoreCase("Share"))
						{
							shareRecording(recordings.get(position));
						}
						
						return true;
					}
				});
		
				popupMenu.show();
			}
		});
		
		return convertView;
	}
}
