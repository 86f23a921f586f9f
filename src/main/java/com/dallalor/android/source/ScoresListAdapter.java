/*
 * Binds each Scores item to a freshly inflated row_sports row: status, date, both team names and
 * scores, and team icons found by name among the drawables. The row shows an arrow beside the
 * leading team, and when the status is "FINAL" that team's name and score are set in bold.
 */
package com.dallalor.android.source;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

public class ScoresListAdapter extends ArrayAdapter<Scores>  {

	/**
	 * Used to get the layout inflater and to look up drawable resources by name.
	 */
	Context context;

	public ScoresListAdapter(Context context, int resourceId, List<Scores> objects) {
		super(context, resourceId, objects);
		this.context = context;
	}
	
	/*private view holder class*/
	private class ViewHolder {
		/**
		 * Built anew on every getView call and never stored on the row, so it only groups the
		 * lookups.
		 */
		TextView statusView, dateView, homeNameView, homeScoreView, awayNameView, awayScoreView;
		ImageView homeIconView, awayIconView;
		ImageView homeIndicator, awayIndicator;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Scores rowItem = getItem(position);
		
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, whatever convertView holds, with no parent passed.
		convertView = mInflater.inflate(R.layout.row_sports, null);
		ViewHolder holder = new ViewHolder();
		
		holder.statusView = convertView.findViewById(R.id.status);
		holder.dateView = convertView.findViewById(R.id.date);
		holder.homeNameView = convertView.findViewById(R.id.t1_name);
		holder.homeScoreView = convertView.findViewById(R.id.t1_score);
		holder.awayNameView = convertView.findViewById(R.id.t2_name);
		holder.awayScoreView = convertView.findViewById(R.id.t2_score);
		holder.homeIconView = convertView.findViewById(R.id.t1_icon);
		holder.awayIconView = convertView.findViewById(R.id.t2_icon);
		holder.homeIndicator = convertView.findViewById(R.id.t1_winner_indicator);
		holder.awayIndicator = convertView.findViewById(R.id.t2_winner_indicator);

		holder.statusView.setText(rowItem.getStatus());
		holder.dateView.setText(rowItem.getDate());
		holder.homeNameView.setText(rowItem.getHomeName());
        holder.homeScoreView.setText(rowItem.getHomeScore());
		holder.awayNameView.setText(rowItem.getAwayName());
        holder.awayScoreView.setText(rowItem.getAwayScore());
		// An empty home icon hides both icons, even when the away icon is set.
		if (rowItem.getHomeIcon().equals("")) {
			holder.homeIconView.setVisibility(View.GONE);
			holder.awayIconView.setVisibility(View.GONE);
		} else {
			//get icons
			String location = "drawable/sports_" + rowItem.getHomeIcon().toLowerCase(Locale.ENGLISH);
			// The icon name is lowercased into a drawable name; "DAL" becomes
			// "drawable/sports_dal". getIdentifier returns 0 when no such drawable exists.
			int resID = context.getResources().getIdentifier(location, null, context.getPackageName());
			holder.homeIconView.setImageResource(resID);
			String alocation = "drawable/sports_" + rowItem.getAwayIcon().toLowerCase(Locale.ENGLISH);
			int aresID = context.getResources().getIdentifier(alocation, null, context.getPackageName());
			holder.awayIconView.setImageResource(aresID);
		}
		// display arrow indicating who is winning
		holder.homeIndicator.setVisibility(View.INVISIBLE);
		holder.awayIndicator.setVisibility(View.INVISIBLE);

		// Indicators and typefaces are reset first, so a tie leaves both arrows hidden and both
		// teams in normal weight.
		holder.homeNameView.setTypeface(null, Typeface.NORMAL);
		holder.homeScoreView.setTypeface(null, Typeface.NORMAL);
		holder.awayNameView.setTypeface(null, Typeface.NORMAL);
		holder.awayScoreView.setTypeface(null, Typeface.NORMAL);
		// Both scores must be numeric strings, or parseInt throws NumberFormatException. For
		// example, home "21" against away "14" shows the home arrow, and a "FINAL" status also
		// bolds the home name and score.
		if (Integer.parseInt(rowItem.getHomeScore()) > Integer.parseInt(rowItem.getAwayScore())) {
			holder.homeIndicator.setVisibility(View.VISIBLE);
			holder.awayIndicator.setVisibility(View.INVISIBLE);
			// if final, bolden winner
			if(rowItem.getStatus().equals("FINAL")) {
				holder.homeNameView.setTypeface(null, Typeface.BOLD);
				holder.homeScoreView.setTypeface(null, Typeface.BOLD);
			}
		} else if (Integer.parseInt(rowItem.getHomeScore()) < Integer.parseInt(rowItem.getAwayScore())) {
			holder.homeIndicator.setVisibility(View.INVISIBLE);
			holder.awayIndicator.setVisibility(View.VISIBLE);
			// if final, bolden winner
			if(rowItem.getStatus().equals("FINAL")) {
				holder.awayNameView.setTypeface(null, Typeface.BOLD);
				holder.awayScoreView.setTypeface(null, Typeface.BOLD);
			}
		}

		return convertView;
	}

}
