package com.dallalor.android.source;

// A related story listed under a story (title and address)
public class RelatedStory {
    private final String title;
    private final String url;

    RelatedStory(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() { return title; }
    public String getURL() { return url; }
}
