/*
 * Binds Notification items to inbox_list_item rows and tracks the user's selection by position,
 * painting selected rows light grey. The selection lives apart from the list, so callers read
 * getmSelectedIds to act on the chosen rows and then call removeSelection.
 */
package com.dallalor.android.source;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

// The inbox list: each alert's text and date; the items picked for deleting are highlighted
public class InboxAdapter extends ArrayAdapter<Notification> {

    /**
     * Holds only selected positions, each mapped to true; an absent position reads as false.
     */
    private SparseBooleanArray mSelectedIds = new SparseBooleanArray();

    public InboxAdapter(Context context, List<Notification> notifications) {
        super(context, R.layout.inbox_list_item, notifications);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.inbox_list_item, parent, false);
        }
        Notification notification = getItem(position);
        ((TextView) convertView.findViewById(R.id.inbox_message)).setText(notification.getAlertText());
        ((TextView) convertView.findViewById(R.id.inbox_date)).setText(notification.getAlertDate());
        // The background is set on every bind because a recycled row may still carry an earlier
        // row's colour.
        convertView.setBackgroundColor(mSelectedIds.get(position) ? Color.LTGRAY : Color.TRANSPARENT);
        return convertView;
    }

    public void toggleSelection(int position) {
        if (mSelectedIds.get(position)) {
            // Deleting rather than storing false keeps size() equal to the number of selected
            // rows.
            mSelectedIds.delete(position);
        } else {
            mSelectedIds.put(position, true);
        }
        notifyDataSetChanged();
    }

    public void removeSelection() {
        // Replaces the array instead of clearing it, so an array fetched earlier from
        // getmSelectedIds keeps its old contents.
        mSelectedIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public SparseBooleanArray getmSelectedIds() {
        return mSelectedIds;
    }

    public void clearList() {
        clear();
    }
}
