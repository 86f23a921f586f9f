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
            // --- video ---
            case "action_video_gallery":
                // data: the playlist feed (the setup button's tempdata)
                intent = new Intent(context, ViewVideoPlaylistJW.class);
                intent.putExtra("path", data);
                intent.putExtra("playlist", data);
                break;
            case "action_vod_player":
            case "action_external_video":
                // data: the video's file
                intent = new Intent(context, ViewVideoPlayer.class);
                intent.putExtra("video_url_hd", data);
                break;
            case "action_live_stream":
                // data: the channel (the setup button's id)
                intent = new Intent(context, ViewVideoPlayer.class);
                intent.putExtra("is_livestream", "true");
                intent.putExtra("channelAffiliation", data);
                break;
            // --- news ---
            case "action_arc_headlines":
            case "action_headlines":
            case "action_pwa_headlines":
                // data: the section's Arc feed URL (the setup file's tempdata for Arc buttons)
                intent = new Intent(context, com.dallalor.android.source.Arc.ViewArcHeadlines.class);
                intent.putExtra("path", data);
                break;
            // --- recipes ---
            case "action_recipes":
                intent = new Intent(context, ViewRecipes.class);
                intent.putExtra("path", data);
                break;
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
