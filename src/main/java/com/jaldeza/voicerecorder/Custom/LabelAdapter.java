/*
 * Binds label rows: each row shows a title, with a colour set by whether the label's status is
 * "1", and a menu button that opens a popup. The popup's second item reads Disable or Enable
 * according to that status. A chosen item is matched by its title and goes either to the
 * activity's edit dialog or to LabelQueries.updateLabelStatus, after which the activity reloads
 * the labels.
 */
package com.jaldeza.voicerecorder.Custom;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jaldeza.voicerecorder.LabelActivity;
import com.jaldeza.voicerecorder.R;
import com.jaldeza.voicerecorder.database.LabelQueries;
import com.jaldeza.voicerecorder.model.CommonColumns;

import java.util.List;

public class LabelAdapter extends ArrayAdapter<CommonColumns> 
{
	private Context context;
	private List<CommonColumns> labels;
	private LayoutInflater inflater;
	private LabelActivity activity;
	
	public LabelAdapter(Context parContext, int resource, List<CommonColumns> objects, LabelActivity parActivity)
	{
		super(parContext, R.layout.label_row, objects);
		
		context = parContext;
		labels = objects;
		activity = parActivity;
		
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	private class LabelViewHolder
	{
		TextView title;
		CheckBox checkBox;
		ImageView menuButton;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final LabelViewHolder holder;	
		
		// Rows are recycled: a new row is inflated and its child views cached in a holder tag
		// once, and a reused row reads the holder back.
		if (null == convertView)
		{
			holder = new LabelViewHolder();
			convertView = inflater.inflate(R.layout.label_row, parent, false);
			
			holder.title = (TextView) convertView.findViewById(R.id.textViewLabelTitle);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBoxLabel);
			holder.menuButton = (ImageView) convertView.findViewById(R.id.imageViewLabelMenu);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (LabelViewHolder) convertView.getTag();
		}
		
		holder.title.setText(labels.get(position).getLabelTitleColumn());
		
		// Status "1", in any case, shows white text; any other value uses the screen font colour.
		if (labels.get(position).getStatusColumn().equalsIgnoreCase("1"))
			holder.title.setTextColor(ContextCompat.getColor(context, R.color.white));
		else
			holder.title.setTextColor(ContextCompat.getColor(context, R.color.screen_font_color));
		
		// The listener is set on every bind because a recycled row may now show a different
		// position.
		holder.menuButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				PopupMenu popupMenu = new PopupMenu(context, view);
				MenuInflater menuInflater = popupMenu.getMenuInflater();
				menuInflater.inflate(R.menu.label_menu, popupMenu.getMenu());
				
				// Index 1 is the second item of label_menu. Its title is rewritten so that the
				// click handler below can match on it.
				MenuItem menuItem = popupMenu.getMenu().getItem(1);
				if (labels.get(position).getStatusColumn().equalsIgnoreCase("1"))
					menuItem.setTitle("Disable");
				else
					menuItem.setTitle("Enable");
		
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() 
				{
					@Override
					public boolean onMenuItemClick(MenuItem item) 
					{
						// Items are matched by title text. A title other than these three does
						// nothing, yet the click is still reported as handled.
						if (item.getTitle().toString().equalsIgnoreCase("Edit"))
						{
							activity.showUpdateDialog(labels.get(position));
						}
						else if (item.getTitle().toString().equalsIgnoreCase("Disable"))
						{
							// Status is written as "0" or "1", and the list reloads only when the
							// update returns true.
							if (LabelQueries.updateLabelStatus(context, "0", labels.get(position).getIdColumn()))
							{
								activity.loadLabels();
							}							
						}
						else if (item.getTitle().toString().equalsIgnoreCase("Enable"))
						{
							if (LabelQueries.updateLabelStatus(context, "1", labels.get(position).getIdColumn()))
							{
								activity.loadLabels();
							}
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
