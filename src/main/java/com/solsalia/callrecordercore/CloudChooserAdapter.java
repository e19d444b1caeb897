package com.solsalia.callrecordercore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.with.recordercalling.R;

/**
 * The rows of the cloud chooser: the service's name in the TextView textViewResourceId, its icon to the left.
 */
public class CloudChooserAdapter extends ArrayAdapter<String> {
	private final int textViewResourceId;
	private final Integer[] iconResIds;

	public CloudChooserAdapter(Context context, int textViewResourceId, String[] items, Integer[] iconResIds) {
		super(context, R.layout.cloud_chooser_row, textViewResourceId, items);
		this.textViewResourceId = textViewResourceId;
		this.iconResIds = iconResIds;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView textView = view.findViewById(textViewResourceId);
		textView.setCompoundDrawablesWithIntrinsicBounds(iconResIds[position], 0, 0, 0);
		return view;
	}
}
