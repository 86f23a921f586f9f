/*
 * An immutable holder of one alert's fields, all set once by the constructor and read through
 * getters.
 */
package com.dallalor.android.source;

// One push alert of the inbox, as stored from the station's push history feed
public class Notification {
    private final String alertCategory;
    private final String alertDate;
    private final String alertText;
    private final String storyID;
    private final String storyTitle;
    private final String appModule;
    /**
     * Kept as text rather than a boolean; nothing here interprets it.
     */
    private final String viewed;

    /**
     * The arguments are stored as given, so callers must pass the seven strings in this exact
     * order; none is checked for null.
     */
    public Notification(String alertCategory, String alertDate, String alertText, String storyID, String storyTitle, String appModule, String viewed) {
        this.alertCategory = alertCategory;
        this.alertDate = alertDate;
        this.alertText = alertText;
        this.storyID = storyID;
        this.storyTitle = storyTitle;
        this.appModule = appModule;
        this.viewed = viewed;
    }

    public String getAlertCategory() { return alertCategory; }
    public String getAlertDate() { return alertDate; }
    public String getAlertText() { return alertText; }
    public String getStoryID() { return storyID; }
    public String getStoryTitle() { return storyTitle; }
    public String getAppModule() { return appModule; }
    public String getViewed() { return viewed; }
}
