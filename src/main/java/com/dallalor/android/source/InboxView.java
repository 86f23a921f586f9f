/*
 * Shows the stored push alerts as an inbox, refreshing them from a remote JSON feed and filtering
 * them against the device's OneSignal tags before display. onCreate loads the stored list, wires
 * the tap and multi-select handlers and starts DownloadNotificationTask. That task reads the
 * viewed flag of each loaded alert, replaces the stored alerts in one database transaction and
 * then calls getTags. The tags callback stores the tag object and runs showList on the UI thread,
 * which drops unwanted alerts and builds the adapter, so positions in the notifications field
 * match the rows.
 */
package com.dallalor.android.source;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.analytics.HitBuilders;
import com.onesignal.OneSignal;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxView extends BaseActivity {

    /**
     * Alerts behind the list rows; replaced by showList and clearAllNotifications, read by
     * position in the tap handler and read by the download task for viewed flags.
     */
    List<Notification> notifications;
    ListView inboxList;
    /**
     * Created only in showList, so it stays null until the tags callback has run.
     */
    InboxAdapter adapter;
    /**
     * Tag keys are alert categories and a value of "false" hides that category; null until getTags
     * answers, and while null showList filters nothing.
     */
    JSONObject tagsObject;
    /**
     * Screen name sent to analytics and passed to ActionHandler as the tracking label.
     */
    final String trackerString = "Inbox View";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_inbox, frameLayout);
        setContainer("home");

        inboxList = findViewById(R.id.inbox_list);
        // Unfiltered stored alerts, loaded before the download task starts so that it can copy
        // their viewed flags.
        notifications = MainAppDelegate.getDataSource().getAllNotifications();

        inboxList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the notifications field, which is the same list showList hands
                // to the adapter.
                Notification notification = notifications.get(position);
                // An app module takes precedence over a story ID; if both are empty the tap does
                // nothing.
                if(!notification.getAppModule().equals("")){
                    // The module is matched to a configured button by its title; with no match the
                    // tap is ignored.
                    ButtonSetup button = MainAppDelegate.getDataSource().getSingleButtonFromTitle(notification.getAppModule());
                    if(button != null){
                        Intent screen = new ActionHandler(InboxView.this).getSingleIntent(button.getAction(), button.getTitle(), button.getData(), button.getExtra(), "", button.getAdZone(), trackerString, false);
                        startActivity(screen);
                    }
                } else if(!notification.getStoryID().equals("")){
                    SharedPreferences preferences = getSharedPreferences("GDM", MODE_PRIVATE);
                    String adzone = preferences.getString("default_adzone", "");
                    String sid = notification.getStoryID();
                    String title = "";
                    if(!notification.getStoryTitle().equals("")){
                        title = notification.getStoryTitle();
                    }
                    Intent intent;
                    // The flag defaults to true, so without a stored value the story ID is opened
                    // as a URL in the web view; otherwise it opens in the slide pager at its first
                    // page.
                    if(preferences.getBoolean("using_arc_headlines", true)){
                        intent = new Intent(InboxView.this, WebViewActivity.class);
                        intent.putExtra("url", sid);
                        intent.putExtra("title", title);
                        intent.putExtra("openExternal", "false");
                    } else {
                        intent = new Intent(InboxView.this, ScreenSlideActivity.class);
                        intent.putExtra("startPage", 0);
                        intent.putExtra("sid", sid);
                        intent.putExtra("saved", "true");
                        intent.putExtra("container", container);
                        intent.putExtra("title", title);
                        intent.putExtra("adzone", adzone);
                    }
                    startActivity(intent);
                }
            }
        });

        // A long press starts a contextual action mode in which rows can be checked for deletion.
        inboxList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        inboxList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener(){
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The title uses the list's checked count, while the adapter keeps its own
                // selection map, which Delete reads.
                mode.setTitle(inboxList.getCheckedItemCount() + " Selected");
                adapter.toggleSelection(position);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.inbox_delete, menu);
                // The support action bar is hidden while the contextual bar shows and is restored
                // in onDestroyActionMode; requireNonNull throws if the activity has no action bar.
                Objects.requireNonNull(getSupportActionBar()).hide();
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // false tells the framework that the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // The menu item is matched by its title text, not by its ID.
                if(item.getTitle().equals("Delete")){
                    SparseBooleanArray selected = adapter.getmSelectedIds();
                    // Walks the selection from the highest row position down, so removing a row
                    // does not shift the positions of rows still to be removed.
                    for(int i = (selected.size() - 1); i >= 0; i--){
                        if(selected.valueAt(i)){
                            Notification notification = adapter.getItem(selected.keyAt(i));
                            adapter.remove(notification);
                            if(notification != null){
                                // Keyed by alert text, the same key the download task uses to
                                // carry the viewed state across a refresh.
                                MainAppDelegate.getDataSource().updateNotificationViewedStatus(notification.getAlertText());
                            }
                        }
                    }
                    // Ending the mode runs onDestroyActionMode, which clears the adapter's
                    // selection and shows the action bar again.
                    mode.finish();
                    Toast.makeText(InboxView.this, selected.size() + " items deleted.", Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                adapter.removeSelection();
                Objects.requireNonNull(getSupportActionBar()).show();
            }
        });

        // Runs the refresh off the main thread; the list appears only after the task finishes and
        // the tags arrive.
        DownloadNotificationTask task = new DownloadNotificationTask(this);
        task.execute();
    }

    /**
     * Updates every stored alert in the data source and empties both the field and the adapter's
     * list, so no rows show until the next refresh.
     */
    private void clearAllNotifications(){
        MainAppDelegate.getDataSource().updateAllNotificationViewedStatus();
        notifications = new ArrayList<>();
        adapter.clearList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.inbox, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.menu_inbox_clear){
            // Skips the dialog while the activity is closing, because a dialog cannot be shown
            // over a window being torn down; the item is still reported as handled.
            if(!isFinishing() && !isDestroyed()){
                new AlertDialog.Builder(this)
                    .setTitle("Clear Notifications?")
                    .setMessage("Are you sure you want to delete all notifications? This cannot be undone.")
                    .setPositiveButton("Clear",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            clearAllNotifications();
                        }
                    })
                    .setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showList(){
        // Reloads from the data source, so the rows reflect what the download task just stored.
        notifications = MainAppDelegate.getDataSource().getAllNotifications();
        // Iterates backwards so that remove(i) only shifts entries that were already checked.
        for(int i = (notifications.size() - 1); i >= 0; i--){
            if(i < notifications.size()){
                if(notifications.get(i) != null){
                    Notification notification = notifications.get(i);
                    // Without tags no filtering happens and every stored alert is shown, viewed
                    // ones included.
                    if(tagsObject != null){
                        //This removes notifications that are set for a future date, we check tags and then remove from list.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/yy hh:mm a", Locale.getDefault());
                        // A date that fails to parse leaves this null, so the alert skips the
                        // future-date test and is judged by its category alone.
                        Date notificationDate = null;
                        try {
                            notificationDate = dateFormat.parse(notification.getAlertDate());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Date todaysDate = new Date();
                        // compareTo below zero means the alert's date is still ahead of the
                        // current time.
                        if(notificationDate != null && todaysDate.compareTo(notificationDate) < 0){
                            notifications.remove(i);
                        }else {
                            //This removes notifications for invalid categories from the list. We check tags, then remove from list.
                            if(!tagsObject.has(notification.getAlertCategory())){
                                notifications.remove(i);
                            } else {
                                // Viewed is a string flag, and only the exact value "true" hides
                                // the alert.
                                if(notification.getViewed().equals("true")){
                                    notifications.remove(i);
                                } else {
                                    try {
                                        // A category tag set to "false" hides the alert; any other
                                        // value keeps it.
                                        if(tagsObject.getString(notification.getAlertCategory()).equals("false")){
                                            notifications.remove(i);
                                        }
                                    } catch (JSONException e) {
                                        Log.e("HERE (GDM)", "Error thrown in InboxView showList. Error: " + e.getMessage());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // A new adapter is built on every call, which also drops any selection held by the old
        // one.
        adapter = new InboxAdapter(this, notifications);
        inboxList.setAdapter(adapter);
    }

    /**
     * Downloads the alert feed and rewrites the stored alerts, keeping the viewed flags of alerts
     * whose text is unchanged.
     */
    public static class DownloadNotificationTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Weak so that a running task does not keep a closed activity in memory; get() returns
         * null once the activity is collected.
         */
        private WeakReference<InboxView> activityReference;

        DownloadNotificationTask(InboxView context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (activityReference.get() == null) return false;
            JSONParser parser = new JSONParser();
            if (MainAppDelegate.getDataSource() != null) {
                // Maps alert text to its viewed flag from the list loaded in onCreate; alerts with
                // the same text collapse to the flag of the last one.
                HashMap<String, String> savedMap = new HashMap<>();
                for(int i = 0; i< activityReference.get().notifications.size(); i++){
                    savedMap.put(activityReference.get().notifications.get(i).getAlertText(),activityReference.get().notifications.get(i).getViewed());
                }
                try {
                    // The feed file name is built from the call letters string resource in
                    // lowercase.
                    JSONObject object = parser.parseJSON("https://data.newsfeed.example/Push/push_" +
                            activityReference.get().getString(R.string.call_letters).toLowerCase() + ".txt");
                    // A null result leaves the stored alerts untouched and the task returns false.
                    if (object != null) {
                        // the stored alerts (and what was viewed) are replaced only by a whole new list
                        MainAppDelegate.getDataSource().getWritableDatabase().beginTransaction();
                        MainAppDelegate.getDataSource().deleteAllNotifications();
                        JSONArray array = object.getJSONObject("notifications").getJSONArray("notification");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject notification = array.getJSONObject(i);
                            // New alerts start unviewed, but one whose push_message equals a
                            // previously stored alert text keeps its old flag; a stored alert
                            // marked "true" with the same text therefore stays hidden after the
                            // refresh.
                            String viewed = "false";
                            if(savedMap.containsKey(notification.getString("push_message"))){
                                viewed = savedMap.get(notification.getString("push_message"));
                            }
                            // Every field is read with getString, so a missing key throws
                            // JSONException and aborts the whole batch.
                            MainAppDelegate.getDataSource().createNotifications(
                                    notification.getString("push_category"),
                                    notification.getString("push_date"),
                                    notification.getString("push_message"),
                                    notification.getString("push_title"),
                                    notification.getString("sid"),
                                    notification.getString("st"),
                                    notification.getString("mn"),
                                    viewed);
                        }
                        // The transaction is marked successful only after every row is created;
                        // the return still passes through finally, which then commits it.
                        MainAppDelegate.getDataSource().getWritableDatabase().setTransactionSuccessful();
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // endTransaction without setTransactionSuccessful rolls back the writes made
                    // in the transaction on this database; the inTransaction check covers the path
                    // where no transaction was begun.
                    if (MainAppDelegate.getDataSource().getWritableDatabase().inTransaction()) {
                        MainAppDelegate.getDataSource().getWritableDatabase().endTransaction();
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(activityReference.get() != null){
                activityReference.get().getTags();
            }
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    //Analytics
    protected void onResume(){
        super.onResume();
        MainAppDelegate.getGaTracker().setScreenName(trackerString);
        MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    //OneSignal
    public void getTags(){
        // Asks OneSignal for the device's tags; the answer arrives in tagsAvailable.
        OneSignal.getTags(new OneSignal.OSGetTagsHandler() {
            @Override
            public void tagsAvailable(JSONObject tags) {
                // Stored before the post so that showList sees the tags when it runs.
                tagsObject = tags;
                //Called in main thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showList();
                    }
                });
            }
        });
    }

}
