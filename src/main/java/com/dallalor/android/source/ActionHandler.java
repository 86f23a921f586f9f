package com.dallalor.android.source;

import android.content.Context;
import android.content.Intent;

// Turns a button's action code (action_* from the setup file) into the Intent of the screen it opens
public class ActionHandler {

    private final Context context;

    public ActionHandler(Context context) {
        this.context = context;
    }

    public Intent getAction(ButtonSetup button, String trackerString) {
        return getSingleIntent(button.getAction(), button.getTitle(), button.getData(), button.getExtra(), button.getContainer(), button.getAdZone(), trackerString, false);
    }

    public Intent getSingleIntent(String action, String title, String data, String extra, String container, String adzone, String trackerString, boolean isAdFlag) {
        Intent intent;
        switch (action) {
            // --- local: calendar, the calendar's day page, sports scores ---
            case "action_community_calendar":
                intent = new Intent(context, ViewCalendar.class);
                intent.putExtra("path", data);
                break;
            case "action_community_today":
                intent = new Intent(context, ViewCalendarDay.class);
                intent.putExtra("path", data);
                break;
            case "action_sports_list":
                intent = new Intent(context, ViewSports.class);
                intent.putExtra("scoretype", data);
                break;
            default:
                // an action with no screen opens the home screen
                intent = new Intent(context, MainActivity.class);
                break;
        }
        intent.putExtra("title", title);
        intent.putExtra("action", action);
        intent.putExtra("adzone", adzone);
        intent.putExtra("container", container);
        intent.putExtra("trackerString", trackerString);
        intent.putExtra("isAdFlag", isAdFlag);
        return intent;
    }
}
