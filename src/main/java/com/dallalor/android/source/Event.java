/*
 * A plain holder for one calendar event's text fields, each defaulting to an empty string so
 * getters return "" rather than null until set.
 */
package com.dallalor.android.source;

// A community calendar event from the station's calendar feed (date "MM/dd/yyyy")
public class Event {
    private String title = "";
    private String url = "";
    private String location = "";
    private String summary = "";
    private String info = "";
    /**
     * The time is kept apart from the date, also as unparsed text.
     */
    private String time = "";
    private String date = "";

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    /**
     * The date is kept as the feed's raw text; nothing here parses or validates its format.
     */
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
}
