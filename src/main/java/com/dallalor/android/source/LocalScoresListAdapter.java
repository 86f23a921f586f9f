/*
 * Fills a scores row layout, chosen by the caller as resource, from one Scores item per position.
 * The layout must contain TextViews with ids status, date, t1_name, t1_score, t2_name and
 * t2_score.
 */
package com.dallalor.android.source;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

// The rows of the local (school) scores: status, date, and the two teams with their scores (no team icons)
public class LocalScoresListAdapter extends ArrayAdapter<Scores> {

    /**
     * Stored so that getView can inflate the caller's layout for each new row.
     */
    private final int resource;

    public LocalScoresListAdapter(Context context, int resource, List<Scores> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Scores rowItem = getItem(position);
        // A recycled row is reused as it is; every field is set again below, so no value from an
        // earlier row remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.status)).setText(rowItem.getStatus());
        ((TextView) convertView.findViewById(R.id.date)).setText(rowItem.getDate());
        ((TextView) convertView.findViewById(R.id.t1_name)).setText(rowItem.getHomeName());
        ((TextView) convertView.findViewById(R.id.t1_score)).setText(rowItem.getHomeScore());
        ((TextView) convertView.findViewById(R.id.t2_name)).setText(rowItem.getAwayName());
        ((TextView) convertView.findViewById(R.id.t2_score)).setText(rowItem.getAwayScore());
        return convertView;
    }
}
