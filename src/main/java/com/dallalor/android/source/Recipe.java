/*
 * Wraps one recipes-table row held as ContentValues and reads each field by its column name when a
 * getter is called. Nothing is parsed or cached, so each getter returns whatever string the row
 * holds, or null for a missing column.
 */
package com.dallalor.android.source;

import android.content.ContentValues;

// A recipe as kept in the data source's recipes table; the check* flags are "true" when set
public class Recipe {
    private final ContentValues row;

    Recipe(ContentValues row) {
        this.row = row;
    }

    public String getRID() { return row.getAsString("recipeid"); }
    public String getTitle() { return row.getAsString("title"); }
    public String getLink() { return row.getAsString("link"); }
    public String getImage() { return row.getAsString("image"); }
    public String getThumbnail() { return row.getAsString("thumbnail"); }
    public String getAuthor() { return row.getAsString("author"); }
    public String getDate() { return row.getAsString("date"); }
    public String getIngredients() { return row.getAsString("ingredients"); }
    public String getDirections() { return row.getAsString("directions"); }

    /**
     * Only the exact string "true" counts. A missing column, "TRUE" or "1" all give false, and the
     * literal on the left keeps a null value from throwing.
     */
    public boolean checkVideo() { return "true".equals(row.getAsString("hasVideos")); }
    public boolean checkSlideShow() { return "true".equals(row.getAsString("hasSlideShow")); }
}
