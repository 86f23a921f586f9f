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
            case "action_weather_currents":
            case "action_weather_currents_only":
            case "action_daily_forecast":
            case "action_hourly_forecast":
                intent = new Intent(context, ViewWeather.class);
                intent.putExtra("zip", data);
                break;
            case "action_weather_radar":
                intent = new Intent(context, ViewAnimatedRadar.class);
                intent.putExtra("zip", data);
                break;
            case "action_edit_locations":
                intent = new Intent(context, ViewEditLocations.class);
                break;
            // --- settings, inbox, web pages, submission form ---
            case "action_get_url":
            case "action_get_map":
                // data = the page; extra "true"/"external" opens it in a Custom Tab
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", data);
                intent.putExtra("openExternal", extra);
                break;
            case "action_slide_show":
            case "action_image_gallery":
            case "action_image_gallery_full":
                // slide show: data = story id; galleries: data = a path on the station's domain
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", data);
                intent.putExtra("openExternal", "false");
                intent.putExtra("isImageGallery", "true");
                if (action.equals("action_slide_show")) {
                    intent.putExtra("fromStory", "true");
                } else if (action.equals("action_image_gallery_full")) {
                    intent.putExtra("showFullScreen", "true");
                }
                break;
            case "action_inbox":
                intent = new Intent(context, InboxView.class);
                break;
            case "action_ugc_form":
                // data = the e-mail address(es) the entries go to; extra "community" = an event, else a story
                intent = new Intent(context, ViewUGCForm.class);
                intent.putExtra("data", data);
                intent.putExtra("type", extra);
                break;
            // --- end settings ---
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
