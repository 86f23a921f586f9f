package com.dallalor.android.source;

// A document listed under a story (title and address)
public class Document {
    private final String title;
    private final String url;

    Document(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() { return title; }
    public String getURL() { return url; }
}
