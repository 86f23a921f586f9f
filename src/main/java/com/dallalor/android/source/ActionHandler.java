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
            // --- weather ---
            case "action_weather_radar":
                intent = new Intent(context, ViewAnimatedRadar.class);
                intent.putExtra("zip", data);
                break;
            case "action_edit_locations":
                intent = new Intent(context, ViewEditLocations.class);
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
