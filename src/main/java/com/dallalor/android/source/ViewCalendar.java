/*
 * Shows a calendar picker covering today through three months ahead, with days that have community
 * events highlighted. onCreate reads the intent extras, sets the analytics screen name and ad, and
 * starts DownloadEventsTask. That task fetches a JSON event list for path and replaces the stored
 * events inside one database transaction, then setupCalendar builds the picker from everything
 * stored. Tapping a highlighted day opens that day's event screen through ActionHandler. The
 * paused flag is shared between the lifecycle methods and the task: the task skips its work while
 * paused, and onResume runs it again if the calendar was never shown.
 */
package com.dallalor.android.source;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.quantcast.measurement.service.QuantcastClient;
import com.squareup.timessquare.CalendarPickerView;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewCalendar extends BaseActivity {
    RelativeLayout adview;
    /**
     * path is sent as the calendar query parameter and passed on to the day screen.
     */
    String path, title, action, container, wnszNum;
    RelativeLayout mainContainer;
    private AdManagerAdView adView;
    boolean paused = false;
    boolean isAmazonDevice = false, fromAmazonStore = false;
    /**
     * Starts as "" so that the check in onCreate still works when there are no extras.
     */
    private String trackerString = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.view_calendar, frameLayout);
        mainContainer = findViewById(R.id.main_container);

        isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");
        String installer = getPackageManager()
                .getInstallerPackageName(getPackageName());
        fromAmazonStore = installer != null && installer.equalsIgnoreCase("com.amazon.venezia");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title");
            action = extras.getString("action");
            wnszNum = extras.getString("adzone");

            container = extras.getString("container");
            setContainer(container);
            trackerString = extras.getString("trackerString", "");

            path = extras.getString("path");
        }

        // A trackerString extra of "Events" with title "Calendar" gives the screen name
        // "Events/Calendar"; without it, the container name is used as the prefix.
        if (!trackerString.equals("")) {
            trackerString = trackerString + "/" + title;
            MainAppDelegate.getGaTracker().setScreenName(trackerString);
        } else {
            trackerString = container + "/" + title;
            MainAppDelegate.getGaTracker().setScreenName(trackerString);
        }

        Log.e("HERE", trackerString);

        adview = findViewById(R.id.adview);
        AdViewHelper adViewHelper = new AdViewHelper();
        adView = adViewHelper.setupAdView(adview, wnszNum, this, this, false, "");

        new DownloadEventsTask(this).execute();
    }

    /**
     * Holds the activity weakly; setupCalendar runs afterwards whether or not the download
     * succeeded, so a failed download still shows the events stored earlier.
     */
    public static class DownloadEventsTask extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<ViewCalendar> activityReference;

        DownloadEventsTask(ViewCalendar context) {
            activityReference = new WeakReference<>(context);
        }

        protected Boolean doInBackground(Void... args) {
            if (activityReference.get() == null) return false;
            JSONParser jsonParser = new JSONParser();
            JSONObject json;
            SharedPreferences settings = activityReference.get().getSharedPreferences("GDM", MODE_PRIVATE);
            String domainPrefix = settings.getString("domainPrefix", "");
            // While paused or with no data source, no request is made and false is returned.
            if (!activityReference.get().paused && MainAppDelegate.getDataSource() != null) {
                try {
                    String callURL = domainPrefix + "/templates/json_calendar_list?path=" + activityReference.get().path;
                    json = jsonParser.parseJSON(callURL);
                    if (json != null) {
                        // the stored events are replaced only by a whole new list
                        MainAppDelegate.getDataSource().getWritableDatabase().beginTransaction();
                        MainAppDelegate.getDataSource().deleteAllEvents();
                        // The expected shape is events.event as an array of objects with title,
                        // url, location, summary, info, time and date; any missing key throws
                        // JSONException, and the transaction then ends without success, which
                        // rolls back the delete and keeps the old events.
                        JSONObject events = json.getJSONObject("events");
                        JSONArray event = events.getJSONArray("event");
                        for (int i = 0; i < event.length(); i++) {
                            JSONObject e = event.getJSONObject(i);
                            MainAppDelegate.getDataSource().createEvent(e.getString("title"), e.getString("url"), e.getString("location"),
                                    e.getString("summary"), e.getString("info"), e.getString("time"), e.getString("date"));
                        }
                        // Marked successful before returning, so the endTransaction in finally
                        // commits the new list.
                        MainAppDelegate.getDataSource().getWritableDatabase().setTransactionSuccessful();
                        return true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block runs on return and on exceptions, but a transaction exists
                    // only when json was non-null.
                    if (MainAppDelegate.getDataSource().getWritableDatabase().inTransaction()) {
                        MainAppDelegate.getDataSource().getWritableDatabase().endTransaction();
                    }
                }
            }
            return false;
        }

        protected void onPostExecute(Boolean success) {
            if (activityReference.get() == null) return;
            // When paused, nothing is built here; onResume sees the loading view still visible and
            // downloads again.
            if (!activityReference.get().paused) {
                activityReference.get().setupCalendar();
            }
        }
    }

    private void setupCalendar() {
        final Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.MONTH, 3);

        List<Event> eventList = MainAppDelegate.getDataSource().getAllEvents();
        final List<String> eventDates = new ArrayList<>();
        List<Date> dates = new ArrayList<>();

        for (int i = 0; i < eventList.size(); i++) {
            // Event dates must be in MM/dd/yyyy form; an unparseable date is logged and that event
            // is skipped.
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
            try {
                Date date = formatter.parse(eventList.get(i).getDate());
                // Formatting and then parsing today cuts it to midnight, so events dated today are
                // kept, while earlier days or days past the three-month end are skipped.
                if (date.before(formatter.parse(formatter.format(new Date()))) || date.after(endDate.getTime())) continue;
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Parsed dates all fall at midnight, so several events on one day give a single
                // highlighted date.
                if (!dates.contains(calendar.getTime())) {
                    dates.add(calendar.getTime());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < dates.size(); i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dates.get(i));
            // The key is the day of the year followed by the year, e.g. day 45 gives "45" followed
            // by the four-digit year; onDateSelected builds the same key to test a tapped day.
            eventDates.add(calendar.get(Calendar.DAY_OF_YEAR) + "" + calendar.get(Calendar.YEAR));
        }

        CalendarPickerView calendar = findViewById(R.id.calendar_view);
        // The picker runs from today to the end date, with today selected and the event days
        // highlighted.
        calendar.init(new Date(), endDate.getTime()).withSelectedDate(new Date()).withHighlightedDates(dates);
        calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                String eventDate = calendar.get(Calendar.DAY_OF_YEAR) + "" + calendar.get(Calendar.YEAR);
                if (eventDates.contains(eventDate)) {
                    // Calendar.MONTH counts from zero, hence the +1; day 5 of month index 2 gives
                    // "5/3/" followed by the year.
                    String formattedDate = calendar.get(Calendar.DATE) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
                    ActionHandler actionHandler = new ActionHandler(ViewCalendar.this);
                    Intent intent = actionHandler.getSingleIntent("action_community_today", formattedDate, path, null, container, wnszNum, trackerString, false);
                    // The tapped day is also passed as epoch milliseconds.
                    intent.putExtra("date", date.getTime());
                    startActivity(intent);
                }
            }

            @Override
            public void onDateUnselected(Date date) {
            }
        });
        // Hiding the loading view marks the calendar as shown, which is what onResume checks.
        findViewById(R.id.loadingView).setVisibility(View.GONE);
        LinearLayout sub_container = findViewById(R.id.sub_container);
        sub_container.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.basic, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_settings) {
            Intent settings = new Intent(this, SettingsActivity.class);
            startActivityForResult(settings, 1);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        adView.pause();
        // Tells a running DownloadEventsTask to skip both its download and the calendar setup.
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
        // a calendar not set up while the screen was away is loaded again and shown now
        boolean notShown = paused && findViewById(R.id.loadingView).getVisibility() == View.VISIBLE;
        paused = false;
        if (notShown) {
            new DownloadEventsTask(this).execute();
        }
    }

    @Override
    public void onDestroy() {
        adView.removeAllViews();
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends a screen view on every start, using the screen name set in onCreate.
        MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
        if (!isAmazonDevice && !fromAmazonStore) {
            String[] categories = {"Stations." + getString(R.string.call_letters)};
            QuantcastClient.activityStart(this, getString(R.string.quantcast_api_key), null, categories);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!isAmazonDevice && !fromAmazonStore) {
            QuantcastClient.activityStop();
        }
    }
}
