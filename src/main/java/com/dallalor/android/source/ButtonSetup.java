/*
 * Holds one button's fields as plain strings. Each field starts as an empty string, so a getter
 * never returns null unless a setter was handed null, and no setter checks or changes its value.
 */
package com.dallalor.android.source;

// One button of the home screen or of a navigation container, as stored from the setup file
public class ButtonSetup {
    private String title = "";
    private String action = "";
    private String data = "";
    private String extra = "";
    private String adZone = "";
    private String container = "";

    /**
     * MainActivity reads the title for each home button's label and passes the whole object to
     * NavigationSlide.performBtnClick.
     */
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
    public String getAdZone() { return adZone; }
    public void setAdZone(String adZone) { this.adZone = adZone; }
    public String getContainer() { return container; }
    public void setContainer(String container) { this.container = container; }
}
