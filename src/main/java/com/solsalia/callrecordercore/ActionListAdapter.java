package com.solsalia.callrecordercore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.with.recordercalling.R;

import java.util.ArrayList;

/**
 * One row per action: the label and the icon with the same index in the two parallel lists.
 */
public class ActionListAdapter extends BaseAdapter {
    private final Context context;
    private final int rowLayout;
    private ArrayList<String> labels;
    private ArrayList<Integer> icons;

    public ActionListAdapter(Context context, int rowLayout, ArrayList<String> labels, ArrayList<Integer> icons) {
        this.context = context;
        this.rowLayout = rowLayout;
        setItems(labels, icons);
    }

    public void setItems(ArrayList<String> labels, ArrayList<Integer> icons) {
        this.labels = labels;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public String getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(rowLayout, parent, false);
        ((TextView) row.findViewById(R.id.title)).setText(labels.get(position));
        ((ImageView) row.findViewById(R.id.icon)).setImageResource(icons.get(position));
        return row;
    }
}
