// Stand-in for the Outbrain SDK (not served): a recommendations request holding the page URL and widget id.
package com.fentario.OBSDK.FetchRecommendations;

public class OBRequest {

    private String url;
    private String widgetId;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWidgetId(String widgetId) {
        this.widgetId = widgetId;
    }
}
