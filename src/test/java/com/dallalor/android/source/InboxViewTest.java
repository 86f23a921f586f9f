/*
 * Robolectric tests of InboxView: each test subscribes to categories through OneSignal tags, opens
 * the inbox with the intent ActionHandler builds for the inbox action, waits for its list and
 * checks the alert texts shown. The first test also taps a row and checks the screen it starts;
 * the second checks that the future-dated New Year alert stays out of a fully subscribed list.
 */
package com.dallalor.android.source;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.onesignal.OneSignal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InboxViewTest {

    private InboxView inbox;

    @Before
    public void setUp() {
        // Runs before each test, so every test starts from a reset OneSignal and the same stored
        // GA id.
        OneSignal.reset();
        // The id is stored before configureGA is called.
        RuntimeEnvironment.getApplication().getSharedPreferences("GDM", Context.MODE_PRIVATE).edit().putString("ga_android_id", "UA-1").apply();
        MainAppDelegate.getInstance().configureGA();
    }

    // Opens the inbox as a button does and returns the alert texts it lists from the served feed
    private List<String> open() {
        Intent intent = new ActionHandler(RuntimeEnvironment.getApplication()).getSingleIntent("action_inbox", "Notifications", "", "", "home", "", "", false);
        inbox = Robolectric.buildActivity(InboxView.class, intent).setup().get();
        ListView list = inbox.findViewById(R.id.inbox_list);
        // The adapter arrives after setup, and reading it earlier would give null and fail on
        // getCount below.
        Wait.until("the inbox list", () -> list.getAdapter() != null);
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are the app's Notification class, not Android's.
            texts.add(((Notification) adapter.getItem(i)).getAlertText());
        }
        return texts;
    }

    @Test
    public void listsSubscribedAlertsNotViewedAndOpensTheStory() {
        OneSignal.sendTag("News", "true");
        OneSignal.sendTag("Sports", "true");
        OneSignal.sendTag("General", "false");
        // This News alert is added on the device, yet the expected list leaves it out.
        MainAppDelegate.getDataSource().createNotifications("News", "11/15/25 07:30 AM", "Council approves new budget", "", "", "", "", "true");

        // List equality checks order too, so the storm alert must come first.
        assertEquals(List.of("Storm closes county schools Thursday", "Final: Lions 21, Bears 14"), open());

        ListView list = inbox.findViewById(R.id.inbox_list);
        list.performItemClick(null, 0, 0);
        // The intent is only recorded by Robolectric, not run, so its extras can be checked.
        Intent story = shadowOf(inbox).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), story.getComponent().getClassName());
        assertEquals("https://www.wdlr.example/story/storm-closes-schools", story.getStringExtra("url"));
    }

    @Test
    public void alertsDatedInTheFutureAreHidden() {
        for (String category : new String[]{"News", "Sports", "General", "Live"}) {
            OneSignal.sendTag(category, "true");
        }
        List<String> texts = open();
        // With all four categories subscribed, exactly five alerts are shown.
        assertEquals(5, texts.size());
        assertEquals(false, texts.contains("Happy New Year from WDLR"));
    }
}
