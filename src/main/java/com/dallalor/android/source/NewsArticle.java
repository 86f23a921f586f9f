/*
 * Wraps one ContentValues row keyed by column name, and every getter goes through get, so an
 * absent or null column reads as "". Only setTitle writes to the row, and the package-private
 * constructor wraps an existing row.
 */
package com.dallalor.android.source;

import android.content.ContentValues;

// A story as kept in the data source's news table; the check* flags are "true" when set
public class NewsArticle {
    private final ContentValues row;

    /**
     * Starts from an empty row, so every getter returns "" and every check method returns false
     * until values are set.
     */
    public NewsArticle() {
        this(new ContentValues());
    }

    NewsArticle(ContentValues row) {
        this.row = row;
    }

    private String get(String column) {
        // getAsString also turns non-string values, such as numbers, into their text.
        String value = row.getAsString(column);
        return value == null ? "" : value;
    }

    public void setTitle(String title) { row.put("title", title); }

    public String getStoryID() { return get("storyid"); }
    public String getTitle() { return get("title"); }
    public String getText() { return get("article"); }
    public String getLink() { return get("link"); }
    public String getSummary() { return get("summary"); }
    public String getDate() { return get("date"); }
    public String getAuthor() { return get("author"); }
    public String getThumbnail() { return get("thumbnail"); }
    public String getImage() { return get("image"); }
    public String getGAddress() { return get("gaddress"); }
    public String getShortCaption() { return get("imageshortcaption"); }
    /**
     * Column names differ in case (sideBar, embeddedHTML) and must match the stored keys exactly.
     */
    public String getSidebar() { return get("sideBar"); }
    public String getEmbeddedHTML() { return get("embeddedHTML"); }

    /**
     * The match is exact and case-sensitive, so "True", "1" or "yes" all count as false.
     */
    public boolean checkVideo() { return get("hasVideos").equals("true"); }
    public boolean checkSlideShow() { return get("hasSlideShow").equals("true"); }
    public boolean checkNativeAd() { return get("isNativeAd").equals("true"); }
    public boolean checkDocs() { return get("hasDocs").equals("true"); }
    public boolean checkLinks() { return get("hasLinks").equals("true"); }
    public boolean checkRelated() { return get("hasRelated").equals("true"); }
    public boolean checkFeatureImages() { return get("hasFeatureImages").equals("true"); }
    public boolean checkShowComments() { return get("showComments").equals("true"); }
    public boolean checkBreakingStatus() { return get("isBreaking").equals("true"); }
}
