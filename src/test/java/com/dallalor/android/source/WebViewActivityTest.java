/*
 * Robolectric tests for WebViewActivity, opened with the action_get_url intent that ActionHandler
 * builds. The tests check that a station page loads in the WebView with its banner, and that the
 * banner hides after a link leaves the site. They also check that phone and mail links with no app
 * to open them keep the page, and that the "external" extra sends the URL to a Custom Tab and
 * finishes the activity.
 */
package com.dallalor.android.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.browser.customtabs.CustomTabsIntent;
import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Before
    public void setUp() {
        // The call letters and container count are stored before any activity is built, so the
        // screen reads them on creation.
        RuntimeEnvironment.getApplication().getSharedPreferences("GDM", Context.MODE_PRIVATE).edit().putString("station_callletters", "WDLR").putInt("masterContainerCount", 1).apply();
        // Adds the menu button whose URL and container the tests open.
        MainAppDelegate.getDataSource().createButton("Weather Blog", "https://www.wdlr.example/weather-blog", "false", "action_get_url", "News", "");
    }

    /**
     * The extra is passed through to the intent. The tests use "false" for an in-app page and
     * "external" for a Custom Tab.
     */
    private WebViewActivity open(String url, String extra) {
        Intent intent = new ActionHandler(RuntimeEnvironment.getApplication())
                .getSingleIntent("action_get_url", "Weather Blog", url, extra, "News", "/station/wdlr/web", "", false);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void stationPageLoadsInTheWebViewWithTheBanner() {
        WebViewActivity activity = open("https://www.wdlr.example/weather-blog", "false");
        WebView webView = activity.findViewById(R.id.webView);
        // The WebView's shadow records the last URL passed to loadUrl.
        assertEquals("https://www.wdlr.example/weather-blog", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webview_adview).getVisibility());
    }

    // a link followed off the station's site hides the banner, also while the new page loads
    @Test
    public void bannerFollowsThePageALinkOpens() {
        WebViewActivity activity = open("https://www.wdlr.example/weather-blog", "false");
        WebView webView = activity.findViewById(R.id.webView);
        // Calls the activity's own WebViewClient and then its WebChromeClient, as the WebView
        // would for a followed link and a half-loaded page.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.example.org/traffic");
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 50);
        assertEquals(View.GONE, activity.findViewById(R.id.webview_adview).getVisibility());
    }

    // a phone or mail link on a device with no app for it leaves the page open
    @Test
    public void phoneAndMailLinksWithNoAppForThemKeepThePage() {
        WebViewActivity activity = open("https://www.wdlr.example/weather-blog", "false");
        WebView webView = activity.findViewById(R.id.webView);
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, as it does on a device with no matching app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // True means the activity handled the link. The unchanged last URL shows that the WebView
        // did not navigate away.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:5555550100"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:news@wdlr.example"));
        assertEquals("https://www.wdlr.example/weather-blog", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void externalPageOpensInACustomTab() {
        WebViewActivity activity = open("https://www.example.org/traffic", "external");
        // getNextStartedActivity returns the intent the activity started. EXTRA_SESSION is what
        // marks it as a Custom Tabs intent.
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://www.example.org/traffic", tab.getDataString());
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        // The activity finishes itself after handing the page to the tab.
        assertTrue(activity.isFinishing());
    }
}
