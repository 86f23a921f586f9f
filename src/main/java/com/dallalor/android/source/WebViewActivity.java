/*
 * Shows a link passed in the launching intent's extras, either inside an in-app WebView with a
 * banner ad strip and pull-to-refresh, or in a Custom Tab, after which the activity finishes.
 * onCreate reads station settings from the "GDM" shared preferences, sends an analytics screen
 * view for links outside the station domain, and then picks the path by the "openExternal" extra.
 * In the WebView path, the WebViewClient and the nested CustomWebChromeClient each show the ad
 * strip when the current URL contains the station call letters and hide it otherwise; the chrome
 * client also hosts full-screen video in the window's decor view. The lifecycle callbacks pause,
 * resume and destroy the web view and ad view, and start and stop measurement sessions.
 */
package com.dallalor.android.source;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quantcast.measurement.service.QuantcastClient;

import java.lang.reflect.Method;
import java.util.Objects;

public class WebViewActivity extends BaseActivity {
    /**
     * Request code that the settings menu item passes to startActivityForResult and that
     * onActivityResult matches on.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;

    /**
     * Set in onCreate from the manufacturer and installer checks; onStart and onStop skip the
     * measurement session when either flag is true.
     */
    boolean isAmazonDevice = false;
    boolean fromAmazonStore = false;

    private WebView webView;
    private AdManagerAdView adManagerAdView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String title = "";
    private String url = "";
    /**
     * Lets the nested chrome client call setProgress on this activity.
     */
    private final AppCompatActivity activity = this;
    /**
     * Callback that onActivityResult fills with the returned Uri and then clears, so a result is
     * delivered at most once.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Built in onCreate as "<prefix>/<title>" and used as the analytics screen name; onPause
     * clears it.
     */
    private String trackerString = "";

    /**
     * When the request code matches and a callback is waiting, delivers the returned data Uri, or
     * null when the result was not OK or no intent came back, then drops the callback. Without a
     * pending callback, nothing happens.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }
            Uri result = null;
            if (intent != null && resultCode == RESULT_OK) {
                result = intent.getData();
            }
            //noinspection ConstantConditions
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates into the frame layout supplied by BaseActivity, so the findViewById calls below
        // find the views of view_webview.
        this.getLayoutInflater().inflate(R.layout.view_webview, this.frameLayout);

        this.progressBar = findViewById(R.id.progressBar);
        // The chrome client reports progress from 0 to 100, matching this maximum.
        this.progressBar.setMax(100);

        // A null installer name, as for an app installed outside a store, leaves fromAmazonStore
        // false.
        isAmazonDevice = android.os.Build.MANUFACTURER.equalsIgnoreCase("amazon");
        String installSource = getPackageManager().getInstallerPackageName(getPackageName());
        fromAmazonStore = installSource != null && installSource.equalsIgnoreCase("com.amazon.venezia");

        // All three values default to "" when missing. An empty callLetters makes every contains
        // check below true, so the ad strip would then show for every URL.
        final SharedPreferences sharedPreferences = getSharedPreferences("GDM", Context.MODE_PRIVATE);
        String domain = sharedPreferences.getString("domain", "");
        String domainPrefix = sharedPreferences.getString("domainPrefix", "");
        String callLetters = sharedPreferences.getString("station_callletters", "");

        this.swipeRefreshLayout = findViewById(R.id.refresh_layout);
        // A pull switches the cache mode to the default before reloading, so the reload does not
        // reuse a forced cache setting.
        this.swipeRefreshLayout.setOnRefreshListener(() -> {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.reload();
        });
        // Pull-to-refresh is enabled only while the web view sits at scroll offset 0, so scrolling
        // back up inside a page is not taken as a refresh gesture.
        ViewTreeObserver.OnScrollChangedListener listener = () -> {
            if (webView.getScrollY() == 0) {
                swipeRefreshLayout.setEnabled(true);
            } else {
                swipeRefreshLayout.setEnabled(false);
            }
        };
        this.swipeRefreshLayout.getViewTreeObserver().addOnScrollChangedListener(listener);

        // Everything below runs only when the intent carries extras; with none, nothing loads and
        // the activity stays empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The container starts as "News" and is replaced by the "container" extra only inside
            // the tracking branch.
            setContainer("News");
            this.title = extras.getString("title", "");
            // With no "adzone" extra, the stored default_adzone is used, and "" when that is
            // missing too.
            String adzone = extras.getString("adzone", sharedPreferences.getString("default_adzone", ""));
            this.url = extras.getString("url", "");

            // For tracking
            if (!extras.getBoolean("isAdFlag", false) && !this.url.contains(sharedPreferences.getString("domain", ""))) {
                String contentContainer = extras.getString("container", "");
                if (!contentContainer.isEmpty()) {
                    setContainer(contentContainer);
                }
                this.trackerString = extras.getString("trackerString", "");
                // Trace with title "Weather" and container "News": no trackerString gives
                // "News/Weather"; trackerString "Local" gives "Local/Weather"; trackerString
                // "Local/Weather" already contains the title, so it is replaced by "News/Weather".
                // If the container itself contains the title, the sent value is kept as is, even
                // when empty.
                if (trackerString.equals("") || trackerString.toLowerCase().contains(this.title.toLowerCase())) {
                    // By default, we put the container in front of the title for tracking
                    if (!container.toLowerCase().contains(this.title.toLowerCase())) {
                        trackerString = container + "/" + this.title;
                    }
                    final Tracker tracker = MainAppDelegate.getGaTracker();
                    tracker.setScreenName(trackerString);
                } else {
                    // If a trackerString was sent down, put it in front of the title
                    trackerString = trackerString + "/" + this.title;
                    final Tracker tracker = MainAppDelegate.getGaTracker();
                    tracker.setScreenName(trackerString);
                }
                // Sends one screen-view hit, under the screen name set just above.
                final Tracker t = MainAppDelegate.getGaTracker();
                t.send(new HitBuilders.ScreenViewBuilder().build());
            }

            // Any value other than "true" or "external" takes the in-app WebView path.
            // requireNonNull throws NullPointerException when the extra is missing, so every
            // caller must set "openExternal".
            if (!Objects.requireNonNull(extras.getString("openExternal")).equals("true") && !Objects.requireNonNull(extras.getString("openExternal")).equals("external")) {
                // Puts the first child of the content view on a hardware layer, like the web view
                // itself below.
                ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                if (rootView != null)
                    rootView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
                this.webView = findViewById(R.id.webView);
                this.webView.setWebChromeClient(new CustomWebChromeClient());
                this.webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
                this.webView.setScrollContainer(false);
                // JavaScript and DOM storage are on, file access is off, scripts cannot open
                // windows on their own, and media may play without a user gesture.
                final WebSettings webSettings = this.webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setAllowContentAccess(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setUseWideViewPort(false);
                webSettings.setLoadWithOverviewMode(false);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
                webSettings.setAllowFileAccess(false);
                // webSettings.setAppCacheEnabled(true); (removed from the SDK in API 33; a no-op since)
                webSettings.setLoadsImagesAutomatically(true);
                webSettings.setMediaPlaybackRequiresUserGesture(false);
                // "large" maps to 20, "extra_large" to 25, and any other value, including a
                // missing preference, to 15.
                String fontSize = getSharedPreferences("GDM", Context.MODE_PRIVATE).getString("font_size", "normal");
                switch (fontSize) {
                    case "large": {
                        webSettings.setDefaultFontSize(20);
                        break;
                    }
                    case "extra_large": {
                        webSettings.setDefaultFontSize(25);
                        break;
                    }
                    default: {
                        webSettings.setDefaultFontSize(15);
                        break;
                    }
                }

                // From API 21, setMixedContentMode is called directly. On older releases it is
                // looked up by reflection, and any failure is only logged, leaving the default
                // mode in place.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                } else {
                    try {
                        //noinspection JavaReflectionMemberAccess
                        Method m = WebSettings.class.getMethod("setMixedContentMode", int.class);
                        m.invoke(webSettings, WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                    } catch (Exception e) {
                        Log.e("WebSettings", "Error calling setMixedContentMode: " + e.getMessage(), e);
                    }
                }

                // Create Ad
                final RelativeLayout adview = findViewById(R.id.webview_adview);
                // The returned ad view is the one that onPause, onResume and onDestroy later
                // pause, resume and destroy.
                AdViewHelper adViewHelper = new AdViewHelper();
                this.adManagerAdView = adViewHelper.setupAdView(adview, adzone, this, this, false, url);

                // Sets the ad strip's visibility for the first URL before any page callback runs.
                if (this.url != null) {
                    if (this.url.toLowerCase().contains(callLetters.toLowerCase())) {
                        adview.setVisibility(View.VISIBLE);
                    } else {
                        adview.setVisibility(View.GONE);
                    }
                }

                // The anonymous client captures adview and callLetters, and repeats the same
                // call-letter check when a link is followed, when a page starts and when it
                // finishes.
                this.webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                        if (url.startsWith("mailto:")) {
                            final String address = url.replaceFirst("mailto:", "").trim();
                            final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("plain/text");
                            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{address});
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // no app on this device takes the link: the page stays
                            }
                        } else if (url.startsWith("tel:")) {
                            final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // no app on this device takes the link: the page stays
                            }
                        } else {
                            if (url.toLowerCase().contains(callLetters.toLowerCase())) {
                                adview.setVisibility(View.VISIBLE);
                            } else {
                                adview.setVisibility(View.GONE);
                            }
                            view.loadUrl(url);
                        }
                        return true;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        progressBar.setProgress(0);
                        if (url.toLowerCase().contains(callLetters.toLowerCase())) {
                            adview.setVisibility(View.VISIBLE);
                        } else {
                            adview.setVisibility(View.GONE);
                        }
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @TargetApi(android.os.Build.VERSION_CODES.M)
                    @Override
                    public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
                        super.onReceivedError(view, request, error);
                        Log.e("HERE", "StoryWebViewArcFragment - onReceivedError - error: " + error.toString() + " request: " + request.toString() + " url: " + url);
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        if (url.toLowerCase().contains(callLetters.toLowerCase())) {
                            adview.setVisibility(View.VISIBLE);
                        } else {
                            adview.setVisibility(View.GONE);
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                    }
                });
                if (this.url != null && !this.url.equals("")) {
                    if (extras.containsKey("isImageGallery") && (Objects.requireNonNull(extras.getString("isImageGallery")).equals("true"))) {
                        // Build the gallery url on the station domain
                        if (extras.containsKey("fromStory")) {
                            if (Objects.requireNonNull(extras.getString("fromStory")).equals("true")) {
                                this.url = "http://" + domain + "/templates/App_Slide_Show?sid=" + this.url;
                            }
                        } else {
                            this.url = "http://" + domain + this.url;
                            if (extras.containsKey("showFullScreen") && (Objects.requireNonNull(extras.getString("showFullScreen")).equals("true"))) {
                                this.url = this.url + "&fs=y";
                            }
                        }
                    }
                    this.webView.loadUrl(this.url);
                }
            } else {
                // External videos get the stored domain prefix put in front before the tab opens.
                // The share intent below is built after this step, so it carries the prefixed url.
                if (extras.getString("isExternalVideo", "false").equals("true")) {
                    this.url = domainPrefix + this.url;
                }
                final Intent shareIntent = returnShareIntent();
                final Intent settingsIntent = new Intent(this, SettingsActivity.class);
                // Both share request code 100, yet they remain separate pending intents because
                // their intents differ in action and target component.
                final PendingIntent pendingShareIntent = PendingIntent.getActivity(this, 100, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                final PendingIntent pendingSettingsIntent = PendingIntent.getActivity(this, 100, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                final Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_menu_share);
                // The colour is stored as "r,g,b", and spaces are removed before splitting. The
                // secondary toolbar scales each channel by 0.8 and truncates: "200, 100, 50" gives
                // 160,80,40. Fewer than three parts, or parts that are not numbers, throw.
                String navBarColor = sharedPreferences.getString("nav_color", "255,255,255");
                String[] color = navBarColor.replace(" ", "").split(",");
                int darkColor = Color.rgb((int) (Integer.parseInt(color[0]) * 0.8), (int) (Integer.parseInt(color[1]) * 0.8), (int) (Integer.parseInt(color[2]) * 0.8));
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(Color.rgb(Integer.parseInt(color[0]), Integer.parseInt(color[1]), Integer.parseInt(color[2])));
                builder.setSecondaryToolbarColor(darkColor);
                builder.setShowTitle(true);
                builder.enableUrlBarHiding();
                builder.addDefaultShareMenuItem();
                builder.setActionButton(icon, "Share Link", pendingShareIntent, true);
                builder.addMenuItem("Settings", pendingSettingsIntent);

                CustomTabsIntent intent = builder.build();
                // Finishing right after the launch keeps this empty activity from staying under
                // the tab on the back stack.
                intent.launchUrl(this, Uri.parse(this.url));

                this.finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.webview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // Settings opens SettingsActivity for a result under the request code that
        // onActivityResult checks. Share starts the plain-text share intent. Unknown items go to
        // the superclass.
        final int menuId = menuItem.getItemId();
        //noinspection SimplifiableIfStatement
        if (menuId == R.id.menu_refresh) {
            return true;
        }
        if (menuId == R.id.menu_settings) {
            startActivityForResult(new Intent(this, SettingsActivity.class), FILECHOOSER_RESULTCODE);
            return true;
        }
        if (menuId == R.id.menu_share) {
            startActivity(returnShareIntent());
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        // Pauses the ad and the page before the superclass pause, and clears the tracking strings,
        // including the container inherited from BaseActivity.
        if (this.adManagerAdView != null) {
            this.adManagerAdView.pause();
        }

        if (this.webView != null) {
            this.webView.onPause();
        }

        this.trackerString = "";
        this.container = "";

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.adManagerAdView != null) {
            this.adManagerAdView.resume();
        }

        if (this.webView != null) {
            // resumeTimers acts on JavaScript timers for all WebViews in the process, not only
            // this one.
            this.webView.resumeTimers();
            this.webView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // The ad view's children are removed before it is destroyed, and both views are torn down
        // before the superclass onDestroy.
        if (this.adManagerAdView != null) {
            this.adManagerAdView.removeAllViews();
            this.adManagerAdView.destroy();
        }

        if (this.webView != null) {
            this.webView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The session gets one label, "Stations." plus the call_letters string resource. It pairs
        // with activityStop in onStop under the same condition.
        if (!(isAmazonDevice || fromAmazonStore)) {
            String[] labels = new String[]{"Stations." + this.getString(R.string.call_letters)};
            QuantcastClient.activityStart(this, this.getString(R.string.quantcast_api_key), null, labels);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!(isAmazonDevice || fromAmazonStore)) {
            QuantcastClient.activityStop();
        }
    }

    @Override
    public void onBackPressed() {
        boolean defaultBackAction = true;
        if (webView != null) {
            String currentUrl = webView.getUrl();
            // No page loaded yet: fall back to the default back action
            if (currentUrl != null) {
                String[] components = currentUrl.split("/");

                if (webView.canGoBack() && components.length > 3) {
                    webView.goBack();
                    defaultBackAction = false;
                }
            }
        }

        if (defaultBackAction) {
            super.onBackPressed();
        }
    }

    /**
     * Builds a plain-text send intent with the title as subject and the current url as text. The
     * share menu item and the Custom Tab action button both use it.
     */
    public Intent returnShareIntent() {
        final Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, this.title);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, this.url);
        sharingIntent.setType("text/plain");
        return sharingIntent;
    }

    //----------------------------------------------------------------------------------------------
    //  Embedded class: CustomWebChromeClient
    //----------------------------------------------------------------------------------------------

    protected class CustomWebChromeClient extends WebChromeClient {
        /**
         * mCustomView is non-null while full-screen video is shown. The two ints hold the UI
         * visibility and orientation to restore when it closes.
         */
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // The activity's window progress runs from 0 to 10000, so progress is scaled by 100:
            // 42 becomes 4200. The call letters are re-read from preferences on each call, and a
            // null or empty URL hides the ad strip.
            progressBar.setProgress(progress);
            activity.setProgress(progress * 100);
            String callLetters = getSharedPreferences("GDM", Context.MODE_PRIVATE).getString("station_callletters", "");
            String url = view.getUrl(); // the page now loading, not the one first opened

            RelativeLayout adview = findViewById(R.id.webview_adview);
            if (url != null && !url.isEmpty()) {
                if (url.toLowerCase().contains(callLetters.toLowerCase())) {
                    adview.setVisibility(View.VISIBLE);
                } else {
                    adview.setVisibility(View.GONE);
                }
            } else {
                adview.setVisibility(View.GONE);
            }
        }

        public Bitmap getDefaultVideoPoster() {
            // Falls back to the bundled poster only while a full-screen view is shown; otherwise a
            // missing default yields null.
            Bitmap result = super.getDefaultVideoPoster();

            if (result == null) {
                if (mCustomView == null) {
                    return null;
                }
                return BitmapFactory.decodeResource(getResources(), R.drawable.default_video_poster);
            }
            return result;
        }

        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(this.mCustomView);
            // Restores the saved system UI flags and orientation, then tells WebView the
            // full-screen view is gone so it can return playback to the page.
            this.mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second show request while one is active hides the current view and returns without
            // showing the new one.
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = view;
            this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getRequestedOrientation();
            this.mCustomViewCallback = callback;

            // The video view is added at full size to the decor view, above all activity content,
            // and the immersive flags hide the status and navigation bars until onHideCustomView
            // restores them.
            FrameLayout decor = (FrameLayout) getWindow().getDecorView();
            decor.addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }
}
