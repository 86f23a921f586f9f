/*
 * Checks the community calendar screen opened through ActionHandler's action_community_calendar
 * intent. The screen must mark every stored event day from today to three months ahead. A tap on a
 * marked day must start ViewCalendarDay listing that day's events, and a tap on an empty day must
 * start nothing. The class also holds two helpers used by other test classes: stationSettings
 * writes the GDM preferences and the navigation button the local screens need, and
 * leftWhileLoading sends a screen to the background while its download is held back, then returns
 * to it after the download has ended.
 */
package com.dallalor.android.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.squareup.timessquare.CalendarPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalCalendarTest {

    // The station settings the local screens read (the setup file gives them in the app)
    static void stationSettings() {
        // Writes the station's addresses, call letters and GA id to the GDM file;
        // masterContainerCount is set to 1 alongside the one button created below.
        RuntimeEnvironment.getApplication().getSharedPreferences("GDM", Context.MODE_PRIVATE).edit()
                .putString("ga_android_id", "UA-1")
                .putString("domainPrefix", "https://www.wdlr.example")
                .putString("sports_server", "https://sports.wdlr.example/")
                .putString("station_callletters", "wdlr").putInt("masterContainerCount", 1).commit();
        // Called only after the commit above, so the GA id is already stored when it runs.
        MainAppDelegate.getInstance().configureGA();
        // the navigation menu needs the screen's container from the setup file
        MainAppDelegate.getDataSource().createButton("Events", "community", "", "action_community_calendar", "Community", "");
    }

    // Opens the screen and sends the app to the background before its download runs (the app's tasks run
    // one after another: a task held first holds it back); the download ends while away, then the user returns
    static <T extends Activity> ActivityController<T> leftWhileLoading(ActivityController<T> screen) {
        // The latch keeps this first serial-executor task waiting, so the screen's download,
        // queued behind it, cannot start before countDown.
        CountDownLatch hold = new CountDownLatch(1);
        // Set by a task queued after the download; the serial executor runs that task only once
        // the download has ended.
        boolean[] ended = new boolean[1];
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag rather than dropping it.
                Thread.currentThread().interrupt();
            }
        });
        // setup creates the screen and queues its download behind the held task; pause and stop
        // then send it to the background before the download can run.
        screen.setup().pause().stop();
        // Releases the held task, so the download now runs while the screen is stopped.
        hold.countDown();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> ended[0] = true);
        // The marker task finishing shows that the download ended while the screen was away.
        Wait.until("the download's end", () -> ended[0]);
        // Runs what the download posted to the main thread before the screen comes back.
        ShadowLooper.idleMainLooper();
        // The caller then checks that the loaded data is shown after this restart and resume.
        return screen.restart().resume();
    }

    @Before
    public void setUp() {
        stationSettings();
    }

    @Test
    public void servedCalendarMarksEventDaysAndOpensTheTappedDay() throws Exception {
        // Builds the intent the navigation would, from the same values stationSettings gave the
        // Events button.
        Intent open = new ActionHandler(RuntimeEnvironment.getApplication()).getSingleIntent("action_community_calendar", "Events", "community", "", "Community", "", "", false);
        ViewCalendar activity = Robolectric.buildActivity(ViewCalendar.class, open).setup().get();
        // The calendar's container turns visible only after the events are loaded.
        Wait.until("calendar shown", () -> activity.findViewById(R.id.sub_container).getVisibility() == View.VISIBLE);

        // every stored day from today to three months on is marked; the past fair is not
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        // Formatting and then parsing drops the time of day, so today is midnight and an event
        // dated today does not count as before it.
        Date today = format.parse(format.format(new Date()));
        Calendar max = Calendar.getInstance();
        // The bound keeps the current time of day, so an event on the day exactly three months
        // ahead, at midnight, is included and the next day is not.
        max.add(Calendar.MONTH, 3);
        List<Date> expected = new ArrayList<>();
        for (Event event : MainAppDelegate.getDataSource().getAllEvents()) {
            Date day = format.parse(event.getDate());
            // Each day is added once even when several events share it, in the order the events
            // are stored; the highlight list must match that order.
            if (!day.before(today) && !day.after(max.getTime()) && !expected.contains(day)) {
                expected.add(day);
            }
        }
        // Keeps the comparison below from passing with two empty lists.
        assertFalse(expected.isEmpty());
        CalendarPickerView calendar = activity.findViewById(R.id.calendar_view);
        // highlightedCals is private to CalendarPickerView and is read by reflection.
        List<Calendar> marked = ReflectionHelpers.getField(calendar, "highlightedCals");
        List<Date> markedDays = new ArrayList<>();
        for (Calendar c : marked) {
            markedDays.add(c.getTime());
        }
        assertEquals(expected, markedDays);

        // tapping a marked day opens its events page, titled day/month/year
        Date day = expected.get(0);
        // Calls the picker's date listener directly, as a tap on the day would.
        CalendarPickerView.OnDateSelectedListener listener = ReflectionHelpers.getField(calendar, "dateListener");
        listener.onDateSelected(day);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewCalendarDay.class.getName(), next.getComponent().getClassName());
        // The title has no zero padding, so day 5 of month 3 reads 5/3/ followed by the year.
        assertEquals(new SimpleDateFormat("d/M/yyyy", Locale.ENGLISH).format(day), next.getStringExtra("title"));

        ViewCalendarDay dayPage = Robolectric.buildActivity(ViewCalendarDay.class, next).setup().get();
        ListView list = dayPage.findViewById(R.id.events_list);
        int count = 0;
        for (Event event : MainAppDelegate.getDataSource().getAllEvents()) {
            // Counts the events stored with exactly that MM/dd/yyyy date; the day's list must show
            // that many.
            count += event.getDate().equals(format.format(day)) ? 1 : 0;
        }
        assertEquals(count, list.getAdapter().getCount());
        assertEquals(View.GONE, dayPage.findViewById(R.id.no_events_text).getVisibility());
    }

    @Test
    public void aDayThatHasNoEventOpensNothing() {
        Intent open = new ActionHandler(RuntimeEnvironment.getApplication()).getSingleIntent("action_community_calendar", "Events", "community", "", "Community", "", "", false);
        ViewCalendar activity = Robolectric.buildActivity(ViewCalendar.class, open).setup().get();
        Wait.until("calendar shown", () -> activity.findViewById(R.id.sub_container).getVisibility() == View.VISIBLE);
        CalendarPickerView calendar = activity.findViewById(R.id.calendar_view);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, 1);
        // Relies on the served data having no event on the 21st of next month.
        day.set(Calendar.DAY_OF_MONTH, 21);
        ((CalendarPickerView.OnDateSelectedListener) ReflectionHelpers.getField(calendar, "dateListener")).onDateSelected(day.getTime());
        // No activity is started for a day without events.
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    @Test
    public void eventsThatLoadWhileTheAppIsAwayAreShownOnReturn() {
        Intent open = new ActionHandler(RuntimeEnvironment.getApplication()).getSingleIntent("action_community_calendar", "Events", "community", "", "Community", "", "", false);
        ActivityController<ViewCalendar> screen = leftWhileLoading(Robolectric.buildActivity(ViewCalendar.class, open));
        // The calendar must still appear after its download finished while the screen was stopped.
        Wait.until("calendar shown", () -> screen.get().findViewById(R.id.sub_container).getVisibility() == View.VISIBLE);
    }
}
