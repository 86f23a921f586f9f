package com.dallalor.android.source;

import android.content.ContentValues;

// A video attached to a story or recipe (a row of the data source's videos table)
public class Video {
    private final ContentValues row;

    Video(ContentValues row) {
        this.row = row;
    }

    public String getTitle() { return row.getAsString("title"); }
    public String getVideoID() { return row.getAsString("video_id"); }
    public String getHdURL() { return row.getAsString("hd_url"); }
    public String getSdURL() { return row.getAsString("sd_url"); }
    public String getCaptionURL() { return row.getAsString("caption_url"); }
    public String getCategory() { return row.getAsString("category"); }
    public String getDuration() { return row.getAsString("duration"); }
    public String getPublishDate() { return row.getAsString("publish_date"); }
}
