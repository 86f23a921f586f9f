/*
 * Hosts a JavaScript-enabled WebView running the web player and exposes three bridges to its
 * script. Events go through PlayerEventForwarder to the dispatcher, license results come back to
 * this view through LicenseBridge, and safe-region reports come through SafeRegionBridge. load,
 * play, stop and fullscreen go straight to WebPlayerScript. setup is held back until notifyReady
 * marks the script ready, and then the stored config is applied. The view keeps its own state by
 * listening on the same dispatcher the app uses. A failed license check is sent out as a setup
 * error through that dispatcher as well.
 */
package com.longtailvideo.jwplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.longtailvideo.jwplayer.common.R;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.PlayerCallbacks;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.core.WebPlayerScript;
import com.longtailvideo.jwplayer.core.dispatch.LicenseBridge;
import com.longtailvideo.jwplayer.core.dispatch.PlayerEventDispatcher;
import com.longtailvideo.jwplayer.core.dispatch.PlayerEventForwarder;
import com.longtailvideo.jwplayer.core.dispatch.SafeRegionBridge;
import com.longtailvideo.jwplayer.core.dispatch.UrlIntentOpener;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.events.listeners.WindowOpenHandler;
import com.longtailvideo.jwplayer.license.LicenseInfo;
import com.longtailvideo.jwplayer.license.validation.LicenseEdition;
import com.longtailvideo.jwplayer.license.validation.LicenseFeature;
import com.longtailvideo.jwplayer.license.validation.LicenseValidator;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import org.json.JSONObject;

/**
 * The player: a WebView running the web player, whose script reports through the bridges added
 * to it; app listeners are registered on the view's one PlayerEventDispatcher.
 */
public class JWPlayerView extends FrameLayout implements LicenseBridge.LicenseListener, PlayerCallbacks {
    // The names the web player's script calls the bridges by
    static final String EVENTS_INTERFACE = "SDKEvents";
    /**
     * These names must match what the script calls; a renamed constant cuts that channel with no
     * error on the Java side.
     */
    static final String LICENSE_INTERFACE = "SDKLicense";
    static final String SAFE_REGION_INTERFACE = "SDKSafeRegion";

    /**
     * Main-thread handler: bridge callbacks post onto it, so fields and the script are used on the
     * UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One dispatcher serves both the view's own state listeners and the app's listeners, so both
     * see the same events.
     */
    private final PlayerEventDispatcher dispatcher = new PlayerEventDispatcher();
    private final WebView webView;
    private final WindowOpenHandler windowOpenHandler;
    private final WebPlayerScript script;
    /**
     * Null until setup is called; kept so notifyReady can apply it if the script becomes ready
     * later.
     */
    private PlayerConfig config;
    /**
     * Set to true only inside the task that notifyReady posts.
     */
    private boolean scriptReady;
    /**
     * Starts IDLE and changes only through the listeners added in the constructor.
     */
    private PlayerState state = PlayerState.IDLE;
    private boolean fullscreen;

    public JWPlayerView(Context context, PlayerConfig config) {
        // Runs the full construction first, then setup. If the script is not ready yet, the config
        // is only stored.
        this(context, (AttributeSet) null);
        setup(config);
    }

    public JWPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        // The web player is script, so nothing plays without JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Links the player opens (ad click-throughs, shared links) go to the browser
        windowOpenHandler = new UrlIntentOpener(context);
        // Every navigation is intercepted. Returning true keeps the WebView on the player page and
        // hands the URL to the opener instead.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                windowOpenHandler.openWindow(url);
                return true;
            }
        });

        // Built with the main handler and the dispatcher, which are what it needs to pass script
        // events on.
        PlayerEventForwarder forwarder = new PlayerEventForwarder(handler, dispatcher);
        LicenseBridge licenseBridge = new LicenseBridge(context);
        // Listeners are set before the bridges are exposed, so no callback can arrive with no
        // listener.
        licenseBridge.listener = this;
        SafeRegionBridge safeRegionBridge = new SafeRegionBridge(handler);
        safeRegionBridge.listener = this;
        // A WebView applies JavaScript interfaces on its next page load, so all three are added
        // before the script is started.
        webView.addJavascriptInterface(forwarder, EVENTS_INTERFACE);
        webView.addJavascriptInterface(licenseBridge, LICENSE_INTERFACE);
        webView.addJavascriptInterface(safeRegionBridge, SAFE_REGION_INTERFACE);

        // The player's state follows its events
        dispatcher.addListener((VideoPlayerEvents.OnIdleListener) event -> state = PlayerState.IDLE);
        dispatcher.addListener((VideoPlayerEvents.OnBufferListener) event -> state = PlayerState.BUFFERING);
        dispatcher.addListener((VideoPlayerEvents.OnPlayListener) event -> state = PlayerState.PLAYING);
        dispatcher.addListener((VideoPlayerEvents.OnPauseListener) event -> state = PlayerState.PAUSED);
        dispatcher.addListener((VideoPlayerEvents.OnCompleteListener) event -> state = PlayerState.COMPLETE);
        dispatcher.addListener((VideoPlayerEvents.OnErrorListener) event -> state = PlayerState.ERROR);
        // Setup errors count as ERROR too, including the one checkLicense sends out.
        dispatcher.addListener((VideoPlayerEvents.OnSetupErrorListener) event -> state = PlayerState.ERROR);

        // Built and started last, so every bridge and state listener is already in place when the
        // script runs.
        script = new WebPlayerScript(forwarder, licenseBridge);
        script.start();
    }

    // Sets the player up once the script is ready (at once if it already is)
    public void setup(PlayerConfig config) {
        // Stored first so that notifyReady, if it comes later, can apply it. Before readiness, the
        // latest config given wins.
        this.config = config;
        if (scriptReady) {
            script.setup(config);
        }
    }

    /**
     * Unlike setup, these calls are not held back until the script is ready; they go to the script
     * at once.
     */
    public void load(PlaylistItem item) {
        script.load(item);
    }

    public void play() {
        script.play();
    }

    public void stop() {
        script.stop();
    }

    public PlayerState getState() {
        // Reflects the last event received, so right after play() it can still report the previous
        // state until the script's event arrives.
        return state;
    }

    public boolean getFullscreen() {
        return fullscreen;
    }

    // allowRotation: the player may turn the screen to landscape for fullscreen (and free it after)
    public void setFullscreen(boolean state, boolean allowRotation) {
        // A repeat call with the current value does nothing, including no orientation change and
        // no call to the script.
        if (state == fullscreen) {
            return;
        }
        fullscreen = state;
        // Only an Activity can change orientation. With another context, or with rotation not
        // allowed, only the script is told. Leaving fullscreen sets UNSPECIFIED, which frees the
        // orientation again.
        if (allowRotation && getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(state
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        script.setFullscreen(state);
    }

    // The WebView only needs resuming and pausing; start and stop leave it as it is
    public void onStart() {
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    public void onStop() {
    }

    public void onDestroy() {
        // Call last: a destroyed WebView cannot be used again.
        webView.destroy();
    }

    // LicenseBridge calls come on the script's thread

    @Override
    public void notifyReady() {
        // Posted so the flag and setup happen on the main thread. With no config yet, setup runs
        // later, when setup() is called.
        handler.post(() -> {
            scriptReady = true;
            if (config != null) {
                script.setup(config);
            }
        });
    }

    @Override
    public void onLicense(LicenseInfo license) {
        // Only the edition is used, and the check runs on the main thread.
        handler.post(() -> checkLicense(license.getEdition()));
    }

    // Setup needs an edition that allows it and every feature the config uses
    private void checkLicense(LicenseEdition edition) {
        // Starts from the SETUP feature, then adds each feature the config requires.
        boolean allowed = LicenseValidator.checkFeature(getContext(), LicenseFeature.SETUP, edition);
        for (LicenseFeature feature : LicenseValidator.getRequiredFeatures(config)) {
            // checkFeature comes before "&& allowed", so it still runs for every feature after one
            // fails. For example, if SETUP passes and one feature fails, allowed ends false and
            // one setup error is sent.
            allowed = LicenseValidator.checkFeature(getContext(), feature, edition) && allowed;
        }
        if (!allowed) {
            // The edition fills the placeholder in the string resource.
            String message = getContext().getString(R.string.license_edition_not_valid_for_player, edition);
            // JSONObject.quote escapes the message, so quotes inside it keep the JSON valid.
            // Listeners and the view's own state (ERROR) both see it.
            dispatcher.onSetupError("{\"message\":" + JSONObject.quote(message) + "}");
        }
    }

    // Nothing native is laid over the video here, so the region the controls leave free is not needed
    @Override
    public void handleSafeRegion(String json) {
    }

    // Listeners, kept by the dispatcher

    public void addOnPlayListener(VideoPlayerEvents.OnPlayListener listener) { dispatcher.addListener(listener); }
    /**
     * Each adder only registers with the dispatcher; none can be removed through this view.
     */
    public void addOnPauseListener(VideoPlayerEvents.OnPauseListener listener) { dispatcher.addListener(listener); }
    public void addOnErrorListener(VideoPlayerEvents.OnErrorListener listener) { dispatcher.addListener(listener); }
    public void addOnSeekListener(VideoPlayerEvents.OnSeekListener listener) { dispatcher.addListener(listener); }
    public void addOnTimeListener(VideoPlayerEvents.OnTimeListener listener) { dispatcher.addListener(listener); }
    public void addOnFullscreenListener(VideoPlayerEvents.OnFullscreenListener listener) { dispatcher.addListener(listener); }
    public void addOnAdCompleteListener(AdvertisingEvents.OnAdCompleteListener listener) { dispatcher.addListener(listener); }
    public void addOnAdSkippedListener(AdvertisingEvents.OnAdSkippedListener listener) { dispatcher.addListener(listener); }
    public void addOnAdErrorListener(AdvertisingEvents.OnAdErrorListener listener) { dispatcher.addListener(listener); }
    public void addOnAdTimeListener(AdvertisingEvents.OnAdTimeListener listener) { dispatcher.addListener(listener); }
    public void addOnAdPauseListener(AdvertisingEvents.OnAdPauseListener listener) { dispatcher.addListener(listener); }
    public void addOnAdPlayListener(AdvertisingEvents.OnAdPlayListener listener) { dispatcher.addListener(listener); }
    public void addOnCompleteListener(VideoPlayerEvents.OnCompleteListener listener) { dispatcher.addListener(listener); }
    public void addOnViewableListener(VideoPlayerEvents.OnViewableListener listener) { dispatcher.addListener(listener); }
}
