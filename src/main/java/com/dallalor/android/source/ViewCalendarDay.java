/*
 * Picks the day's events by comparing each stored event's date string with the chosen day as
 * MM/dd/yyyy text. It keeps a list of Event objects next to the list of display rows, so a tapped
 * position maps back to its event. Each row shows the title, then the time, location and summary.
 * The adzone, trackerString and container extras are passed on to the page that opens.
 */
package com.dallalor.android.source;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

// The events of one day of the community calendar (action_community_today): ViewCalendar passes the
// tapped day as "date" (ms; without it, today) and the day as the title. The events are those
// ViewCalendar stored from the calendar feed in the data source's events table; tapping one opens its page.
public class ViewCalendarDay extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.view_calendar_day, frameLayout);
        // A launch with no extras still works, because every lookup below then falls back to its
        // default.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        final String title = extras.getString("title", "");
        final String adzone = extras.getString("adzone", "");
        final String trackerString = extras.getString("trackerString", "");
        setContainer(extras.getString("container", ""));
        setTitle(title);

        // The device's time zone decides which day a millisecond value falls on. Month and day are
        // zero-padded and the year has four digits, so the text can be compared directly with
        // Event.getDate().
        String day = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(new Date(extras.getLong("date", System.currentTimeMillis())));
        final List<Event> events = new ArrayList<>();
        List<Map<String, String>> rows = new ArrayList<>();
        // With no data source the list stays empty and the no-events text is shown.
        if (MainAppDelegate.getDataSource() != null) {
            for (Event event : MainAppDelegate.getDataSource().getAllEvents()) {
                // The match is exact text, so an event date without zero padding (e.g. "3/5/" plus
                // a year) never matches.
                if (event.getDate().equals(day)) {
                    events.add(event);
                    Map<String, String> row = new HashMap<>();
                    row.put("title", event.getTitle());
                    row.put("detail", event.getTime() + " " + event.getLocation() + "\n" + event.getSummary());
                    rows.add(row);
                }
            }
        }

        ListView list = findViewById(R.id.events_list);
        list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "detail"}, new int[]{android.R.id.text1, android.R.id.text2}));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions line up because a row and its event are appended together in the same
                // loop.
                Event event = events.get(position);
                startActivity(new ActionHandler(ViewCalendarDay.this).getSingleIntent("action_get_url", event.getTitle(), event.getUrl(), "false", container, adzone, trackerString, false));
            }
        });
        findViewById(R.id.no_events_text).setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
