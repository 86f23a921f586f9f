package com.dallalor.android.source;

// A link listed under a story (title and address)
public class Link {
    private final String title;
    private final String url;

    /**
     * Made only within this package. Both values are kept as given, null included.
     */
    Link(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() { return title; }
    public String getURL() { return url; }
}
