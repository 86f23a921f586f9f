/*
 * Builds a navigation drawer as an expandable list, with one group per container from
 * MainAppDelegate's data source and one child per button in it, and carries out the button a user
 * picks. getView builds the shared items list, adds a Home group when needed, and wires the
 * adapter and the click listeners. performBtnClick either starts a background PDF download with a
 * progress notification, returns to MainActivity, or hands the button to ActionHandler. getView
 * must run before the adapter draws anything, because it sets sharedPrefs, which getGroupView
 * reads. performBtnClick sets mBuilder and mNotifyManager before starting DownloadFile, whose
 * callbacks reach both fields through a weak reference.
 */
package com.dallalor.android.source;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NavigationSlide extends AnimatedExpandableListView{
	/**
	 * Built anew by each getView call. The group click listener uses it to check, expand and
	 * collapse groups.
	 */
	private AnimatedExpandableListView listView;
	/**
	 * Group model rebuilt by each getView call. The adapter holds this same list, and both click
	 * listeners look up entries in it by position.
	 */
	private List<GroupItem> items;
	private Context context;
	private SharedPreferences sharedPrefs;
	/**
	 * Builder for the most recent PDF download notification, used again by DownloadFile to post
	 * progress and the final state. Every download posts under notification id 0, so a new
	 * download replaces the builder and notification of an earlier one.
	 */
	private NotificationCompat.Builder mBuilder;
	private NotificationManager mNotifyManager;

	/**
	 * One drawer row per container, or the added Home entry, holding that container's buttons in
	 * data source order.
	 */
	private static class GroupItem {
		String title;
		List<ChildItem> items = new ArrayList<ChildItem>();
	}
	/**
	 * One button under a group; title is the text shown and data is the button run on click.
	 */
	private static class ChildItem {
		ButtonSetup data;
		String title;
	}

	public NavigationSlide(Context c) {
		super(c);
		context = c;
	}
	
	/**
	 * cName is the name of the current container, and "home" gets special handling. Example:
	 * containers [A, B, C] with cName "B" give matchingContainer 1, then Home is prepended to make
	 * [Home, A, B, C], and the index moves to 2, which still points at B.
	 */
	public LinearLayout getView(String cName){
		sharedPrefs = context.getSharedPreferences("GDM", Context.MODE_PRIVATE);
		LinearLayout menuLayout = new LinearLayout(context);
		menuLayout.setOrientation(LinearLayout.HORIZONTAL);
		menuLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		items = new ArrayList<GroupItem>();
		// Index of cName within containers, left at 0 when no container matches it.
		int matchingContainer = 0;
		int i = 0;
		int count=0;
		List<String> containers = MainAppDelegate.getDataSource().getAllContainers();
		for (i = 0; i < containers.size(); i++) {
            GroupItem item = new GroupItem();
            item.title = containers.get(i);
            // When names repeat, the last matching container wins.
            if(containers.get(i).equals(cName)){matchingContainer=i;}

            List<ButtonSetup> containerButtons = MainAppDelegate.getDataSource().getButtonsForContainer(containers.get(i));
            for (int j = 0; j < containerButtons.size(); j++) {
                ChildItem child = new ChildItem();
                child.title = containerButtons.get(j).getTitle();
                child.data = containerButtons.get(j);
                item.items.add(child);
            }
            // Ends equal to containers.size(); it is compared with the stored count below.
            count++;
            items.add(item);
        }

		//If the container count in the database doesn't match the saved count, then recreate the app
		if(count!=sharedPrefs.getInt("masterContainerCount", 0)){
			// The stored "masterContainerCount" defaults to 0, so if that key was never written,
			// any non-empty container list triggers a relaunch. The cast needs context to be an
			// Activity. Execution goes on after finish(), and the view is still built and
			// returned.
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			if (launchIntent != null) {
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(launchIntent);
			}
			((Activity) context).finish();
		}

		//Add a Home entry at the top unless we are on the home screen with containers present
		if(!cName.equals("home") || items.size()<1){
			GroupItem item = new GroupItem();
	        item.title = "Home";
	        ButtonSetup setup = new ButtonSetup();
	        setup.setTitle("Home");
	        setup.setAction("action_return_home");
	        setup.setData("");
	        setup.setExtra("");
	        setup.setAdZone("");
	        setup.setContainer("");
			ChildItem child = new ChildItem();
			child.title = "Home";
			child.data = setup;
			item.items.add(child);
            // Inserting at index 0 shifts every container one place down, so matchingContainer is
            // moved up by one to keep pointing at the same group.
            items.add(0,item);
            if(items.size()>matchingContainer){
            	matchingContainer++;
			}
		}

		// The adapter gets the same list reference, so positions in the listeners and in the
		// adapter always agree.
		NavListAdapter adapter = new NavListAdapter(context);
		adapter.setData(items);
		listView = new AnimatedExpandableListView(context);
		listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		listView.setBackgroundColor(Color.WHITE);
		ColorDrawable dividerColor = new ColorDrawable(Color.BLACK);
	    listView.setDivider(dividerColor);
	    listView.setDividerHeight(1);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(new OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Returning false leaves ExpandableListView's default child click handling in
				// place.
				performBtnClick(items.get(groupPosition).items.get(childPosition).data);
				return false;
			}
		});

		//If a group is pressed, perform the click of the first object in it or expand it
		listView.setGroupIndicator(null);
		// When the expandNavBar preference is true, getGroupView expands each group with more than
		// one button as it is drawn. No group listener is set in that case, so group clicks fall
		// back to the default behaviour.
		if(!sharedPrefs.getBoolean("expandNavBar", false)) {
			//Expand the active group by default
			if (items.size() == 1 && cName.equals("home")) {
				// With only a Home group on the home screen, index 0 is the only valid group.
				matchingContainer = 0;
			}
			// Auto-expands the current container only off the home screen and only when it has
			// more than one button, since single-button groups act as direct links.
			if (items.get(matchingContainer).items.size() > 1 && !cName.equals("home")) {
				listView.expandGroup(matchingContainer);
			}
			listView.setOnGroupClickListener(new OnGroupClickListener() {
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					if (items.get(groupPosition).items.size() == 1) {
						// A group with a single button runs it directly instead of expanding.
						performBtnClick(items.get(groupPosition).items.get(0).data);
					} else {
						// Drawables are looked up by name at runtime. getIdentifier returns 0 when
						// no such drawable exists.
						int identifier = getResources().getIdentifier("ic_action_expand", "drawable", context.getPackageName());
						int identifierCollapse = getResources().getIdentifier("ic_action_collapse", "drawable", context.getPackageName());
						ImageView image = v.findViewById(R.id.list_indicator);
						if (listView.isGroupExpanded(groupPosition)) {
							listView.collapseGroupWithAnimation(groupPosition);
							image.setImageDrawable(ContextCompat.getDrawable(context, identifier));
						} else {
							listView.expandGroupWithAnimation(groupPosition);
							image.setImageDrawable(ContextCompat.getDrawable(context, identifierCollapse));
							// Accordion behaviour: expanding one group collapses every other group
							// that is expanded.
							for (int i = 0; i < items.size(); i++) {
								if (i != groupPosition) {
									if (listView.isGroupExpanded(i)) {
										listView.collapseGroupWithAnimation(i);
										if (items.get(i).items.size() > 1) {
											image.setImageDrawable(ContextCompat.getDrawable(context, identifier));
										}
									}
								}
							}
						}
					}

					// Returning true consumes the click, so the list does not toggle the group a
					// second time on its own.
					return true;
				}
			});
		}

		menuLayout.addView(listView);
		return menuLayout;
	}

	public void performBtnClick(ButtonSetup btn){
		// Any data containing ".pdf" anywhere is treated as a download, and this check comes
		// before the action. Example: data "a/b/report.pdf" splits on "/" and its last part,
		// "report.pdf", becomes the displayed name.
		if(btn.getData().contains(".pdf")){
			String[] parts = btn.getData().split("/");
			Toast.makeText(context, "Downloading "+parts[parts.length-1]+"...", Toast.LENGTH_SHORT).show();
			mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Uses the notification channel id "ID".
			mBuilder = new NotificationCompat.Builder(context, "ID");
			mBuilder.setContentTitle("Downloading "+parts[parts.length-1]+"...").setContentText("Download in progress").setSmallIcon(R.drawable.ic_launcher);
			// Id 0 is the notification that DownloadFile later updates with progress and the
			// result.
			mNotifyManager.notify(0, mBuilder.build());
			// The task keeps only a weak reference to this view and reads mBuilder and
			// mNotifyManager from it.
			new DownloadFile(this).execute(btn.getData());
		}
		else if(btn.getAction().equals("action_return_home")){
			Intent myIntent = new Intent(context, MainActivity.class);
			// CLEAR_TOP brings an existing MainActivity forward and clears the activities above
			// it.
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(myIntent);
		}
		else{
			ActionHandler ah = new ActionHandler(context);
    		// ActionHandler turns the button into an Intent. An "openExternal" extra equal to the
    		// string "true" sends that intent's "url" extra to an external ACTION_VIEW handler
    		// instead. When the intent has no extras, no activity is started here.
    		Intent i = ah.getAction(btn, "");
			Bundle extras = i.getExtras();
			if(extras!=null) {
				if (extras.containsKey("openExternal")){
					if(Objects.equals(extras.getString("openExternal"), "true")){
						String url = extras.getString("url");
						Intent extBrowser = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						context.startActivity(extBrowser);
					}
					else{
						context.startActivity(i);
					}
				}
				else {
					context.startActivity(i);
				}
			}
			// The current activity is finished unless its class name ends in ".MainActivity", in
			// which case only its options menu is closed.
			Activity curAct = ((Activity) context);
			//Don't close the activity if we're opening from the main screen
			if(!curAct.getClass().getName().endsWith(".MainActivity")){curAct.finish();}
			else{((MainActivity) curAct).closeOptionsMenu();}
		}
	}
	
	/**
	 * Renders the GroupItem list and picks icons by comparing each button's action string. Child
	 * rows use the navigation_list_item layout and group rows use navigation_list_group_item.
	 */
	private class NavListAdapter extends AnimatedExpandableListAdapter {
		private LayoutInflater inflater;
		private List<GroupItem> items;
		
		NavListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
	
		/**
		 * Stores the caller's list itself, so changes made to it later show up here.
		 */
		public void setData(List<GroupItem> items) {
			this.items = items;
		}

		@Override
		public ChildItem getChild(int groupPosition, int childPosition) {
			return items.get(groupPosition).items.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Positions serve as ids, and hasStableIds reports them as stable.
			return childPosition;
		}

		@Override
		public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder holder;
			ChildItem item = getChild(groupPosition, childPosition);
			if (convertView == null) {
				holder = new ChildHolder();
				convertView = inflater.inflate(R.layout.navigation_list_item, parent, false);
				holder.title = convertView.findViewById(R.id.textTitle);
				holder.icon = convertView.findViewById(R.id.itemIcon);
				convertView.setTag(holder);
			} else {
				holder = (ChildHolder) convertView.getTag();
			}
	
			holder.title.setText(item.title);
			// Reset to VISIBLE on every bind, because a recycled row may have been hidden by the
			// default branch below.
			holder.icon.setVisibility(View.VISIBLE);

			// Maps each action to an icon, and several actions share one, such as the four weather
			// actions. Any action not listed hides the icon.
			switch (item.data.getAction()) {
				case "action_get_url":
					int identifier = getResources().getIdentifier("ic_icon_externalsource", "drawable", context.getPackageName());
					holder.icon.setImageDrawable(ContextCompat.getDrawable(context, identifier));
					break;
				case "action_get_map":
					int identifier2 = getResources().getIdentifier("ic_icon_maps", "drawable", context.getPackageName());
					holder.icon.setImageDrawable(ContextCompat.getDrawable(context, identifier2));
					break;
				case "action_live_stream":
					int identifier3 = getResources().getIdentifier("ic_icon_livestream", "drawable", context.getPackageName());
					holder.icon.setImageDrawable(ContextCompat.getDrawable(context, identifier3));
					break;
				case "action_daily_forecast":
				case "action_hourly_forecast":
				case "action_weather_currents":
				case "action_weather_currents_only":
					int identifier4 = getResources().getIdentifier("ic_icon_weather", "drawable", context.getPackageName());
					holder.icon.setImageDrawable(ContextCompat.getDrawable(context, identifier4));
					break;
				case "action_recipes":
					int identifier5 = getResources().getIdentifier("ic_icon_recipes", "drawable", context.getPackageName());
					holder.icon.setImageDrawable(ContextCompat.getDrawable(context, identifier5));
					break;
				case "action_sports_list":
					int identifier6 = getResources().getIdentifier("ic_icon_sportsscores", "drawable", context.getPackageName());
					holder.icon.setImageDrawable(ContextCompat.getDrawable(context, identifier6));
					break;
				case "action_video_gallery":
				case "action_vod_player":
					int identifier7 = getResources().getIdentifier("ic_icon_video", "drawable", context.getPackageName());
					holder.icon.setImageDrawable(ContextCompat.getDrawable(context, identifier7));
					break;
				case "action_weather_radar":
					int identifier8 = getResources().getIdentifier("ic_icon_radar", "drawable", context.getPackageName());
					holder.icon.setImageDrawable(ContextCompat.getDrawable(context, identifier8));
					break;
				case "action_community_calendar":
				case "action_community_today":
					int identifier9 = getResources().getIdentifier("ic_icon_calendar", "drawable", context.getPackageName());
					holder.icon.setImageDrawable(ContextCompat.getDrawable(context, identifier9));
					break;
				case "action_image_gallery":
				case "action_image_gallery_full":
				case "action_slide_show":
					int identifier10 = getResources().getIdentifier("ic_icon_imagegallery", "drawable", context.getPackageName());
					holder.icon.setImageDrawable(ContextCompat.getDrawable(context, identifier10));
					break;
				case "action_headlines":
				case "action_pwa_headlines":
					int identifier11 = getResources().getIdentifier("ic_icon_news", "drawable", context.getPackageName());
					holder.icon.setImageDrawable(ContextCompat.getDrawable(context, identifier11));
					break;
				default:
					holder.icon.setVisibility(View.GONE);
					break;
			}

			return convertView;
		}
	
		@Override
		public int getRealChildrenCount(int groupPosition) {
			return items.get(groupPosition).items.size();
		}
	
		@Override
		public GroupItem getGroup(int groupPosition) {
			return items.get(groupPosition);
		}
	
		@Override
		public int getGroupCount() {
			return items.size();
		}
	
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
	
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupHolder holder;
			GroupItem item = getGroup(groupPosition);
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = inflater.inflate(R.layout.navigation_list_group_item, parent, false);
				holder.title = convertView.findViewById(R.id.textTitle);
				holder.indicator = convertView.findViewById(R.id.list_indicator);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
	
			holder.title.setText(item.title);

			// A single-button group shows that button's action icon in the indicator slot,
			// matching its direct-link click behaviour.
			if(item.items.size() == 1) {
				holder.indicator.setVisibility(View.VISIBLE);
				switch (item.items.get(0).data.getAction()) {
					case "action_get_url":
						int identifier = getResources().getIdentifier("ic_icon_externalsource", "drawable", context.getPackageName());
						holder.indicator.setImageDrawable(ContextCompat.getDrawable(context, identifier));
						break;
					case "action_get_map":
						int identifier2 = getResources().getIdentifier("ic_icon_maps", "drawable", context.getPackageName());
						holder.indicator.setImageDrawable(ContextCompat.getDrawable(context, identifier2));
						break;
					case "action_live_stream":
						int identifier3 = getResources().getIdentifier("ic_icon_livestream", "drawable", context.getPackageName());
						holder.indicator.setImageDrawable(ContextCompat.getDrawable(context, identifier3));
						break;
					case "action_daily_forecast":
					case "action_hourly_forecast":
					case "action_weather_currents":
					case "action_weather_currents_only":
						int identifier4 = getResources().getIdentifier("ic_icon_weather", "drawable", context.getPackageName());
						holder.indicator.setImageDrawable(ContextCompat.getDrawable(context, identifier4));
						break;
					case "action_recipes":
						int identifier5 = getResources().getIdentifier("ic_icon_recipes", "drawable", context.getPackageName());
						holder.indicator.setImageDrawable(ContextCompat.getDrawable(context, identifier5));
						break;
					case "action_sports_list":
						int identifier6 = getResources().getIdentifier("ic_icon_sportsscores", "drawable", context.getPackageName());
						holder.indicator.setImageDrawable(ContextCompat.getDrawable(context, identifier6));
						break;
					case "action_video_gallery":
					case "action_vod_player":
						int identifier7 = getResources().getIdentifier("ic_icon_video", "drawable", context.getPackageName());
						holder.indicator.setImageDrawable(ContextCompat.getDrawable(context, identifier7));
						break;
					case "action_weather_radar":
						int identifier8 = getResources().getIdentifier("ic_icon_radar", "drawable", context.getPackageName());
						holder.indicator.setImageDrawable(ContextCompat.getDrawable(context, identifier8));
						break;
					case "action_community_calendar":
					case "action_community_today":
						int identifier9 = getResources().getIdentifier("ic_icon_calendar", "drawable", context.getPackageName());
						holder.indicator.setImageDrawable(ContextCompat.getDrawable(context, identifier9));
						break;
					case "action_image_gallery":
					case "action_image_gallery_full":
					case "action_slide_show":
						int identifier10 = getResources().getIdentifier("ic_icon_imagegallery", "drawable", context.getPackageName());
						holder.indicator.setImageDrawable(ContextCompat.getDrawable(context, identifier10));
						break;
					case "action_headlines":
					case "action_pwa_headlines":
						int identifier11 = getResources().getIdentifier("ic_icon_news", "drawable", context.getPackageName());
						holder.indicator.setImageDrawable(ContextCompat.getDrawable(context, identifier11));
						break;
					default:
						holder.indicator.setVisibility(View.GONE);
						break;
				}
			}
			else{
				// With expandNavBar on, the indicator is hidden and the group is expanded as it is
				// drawn. This relies on parent being an AnimatedExpandableListView.
				if (sharedPrefs.getBoolean("expandNavBar", false)) {
					holder.indicator.setVisibility(View.GONE);
					((AnimatedExpandableListView) parent).expandGroup(groupPosition);
				} else {
					holder.indicator.setVisibility(View.VISIBLE);

					int identifier = getResources().getIdentifier("ic_action_expand", "drawable", context.getPackageName());
					int identifierCollapse = getResources().getIdentifier("ic_action_collapse", "drawable", context.getPackageName());
					// isExpanded chooses the collapse icon for open groups and the expand icon for
					// closed ones.
					if (isExpanded) {
						holder.indicator.setImageDrawable(ContextCompat.getDrawable(context, identifierCollapse));
					} else {
						holder.indicator.setImageDrawable(ContextCompat.getDrawable(context, identifier));
					}
				}
			}
			return convertView;
		}
	
		@Override
		public boolean hasStableIds() {
			return true;
		}
	
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	
	/**
	 * Caches a group row's views in its tag.
	 */
	private static class GroupHolder {
		TextView title;
		ImageView indicator;
	}
	
	/**
	 * Caches a child row's views in its tag.
	 */
	private static class ChildHolder {
		TextView title;
		ImageView icon;
	}

	/**
	 * Downloads the file at the first URL argument on a background thread. It reports progress as
	 * a whole percent and returns whether the file was saved and the notification tap intent was
	 * set.
	 */
	static class DownloadFile extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Every callback checks get() for null and stops early once the view has been collected.
		 */
		private WeakReference<NavigationSlide> activityReference;

		// only retain a weak reference to the navigation slide
		DownloadFile(NavigationSlide context) {
			activityReference = new WeakReference<>(context);
		}

		@Override
		protected Boolean doInBackground(String... sUrl) {
			HttpURLConnection connection = null;
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				URL url = new URL(sUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				connection.setDoOutput(false);
				connection.connect();

				// used to report a 0-100% progress
				int fileLength = connection.getContentLength();

				// download the file
				String[] parts = sUrl[0].split("/");
				// Saved under the last "/" segment of the URL in the public Downloads directory,
				// replacing any file with the same name.
				File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+parts[parts.length-1]);
				fos = new FileOutputStream(file);
				is = connection.getInputStream();

				byte[] buffer = new byte[1024];
				int len1;
				long total = 0;
				int counter = 0;
				while ((len1 = is.read(buffer)) != -1) {
					total += len1;
					counter++;
					// Progress is published every 100 reads and only when the server gave a
					// length; getContentLength returns -1 when the length is unknown. Example:
					// 51200 of 102400 bytes gives 51200*100/102400 = 50. The multiplication is
					// done on the long total, so large files do not overflow before the division.
					if(counter%100==0 && fileLength > 0) {
						publishProgress((int) (total * 100 / fileLength));
					}
					fos.write(buffer, 0, len1);
				}
				fos.close();
				is.close();

				// If the view is gone, false is returned even though the file was fully written.
				if (activityReference.get() == null) return false;
				Uri path = Uri.fromFile(file);
				Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
				pdfOpenintent.setDataAndType(path, "application/pdf");
				pdfOpenintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Tapping the notification opens the saved file as application/pdf.
				PendingIntent pending = PendingIntent.getActivity(activityReference.get().context, 0, pdfOpenintent, PendingIntent.FLAG_IMMUTABLE);
				activityReference.get().mBuilder.setContentIntent(pending);

				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				// Runs on both the success and the IOException paths, closing both streams and
				// disconnecting.
				try {
					if (fos != null) fos.close();
					if (is != null) is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (connection != null) connection.disconnect();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			if (activityReference.get() == null) return;
			//Update the progress bar
			activityReference.get().mBuilder.setProgress(100, progress[0], false);
			// Posting again under id 0 updates the same notification in place.
			activityReference.get().mNotifyManager.notify(0, activityReference.get().mBuilder.build());
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(Boolean result) {
			if (activityReference.get() == null) return;
			// we pass the result of doInBackground
			if (result) {
				// setProgress(0, 0, false) removes the progress bar from the notification.
				activityReference.get().mBuilder.setContentText("Download complete").setProgress(0, 0, false);
			} else {
				activityReference.get().mBuilder.setContentText("Error downloading file").setProgress(0, 0, false);
			}
			Notification notification = activityReference.get().mBuilder.build();
			// These flags replace any set by the builder: the notification is dismissed when
			// tapped and sounds only on its first post.
			notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
			activityReference.get().mNotifyManager.notify(0, notification);
		}
	}
}
