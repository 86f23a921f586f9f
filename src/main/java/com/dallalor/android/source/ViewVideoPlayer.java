/*
 * Plays one video or livestream in a JW Player view and reports playback to Google Analytics,
 * comScore and Quantcast. onCreate reads the intent extras; when the manufacturer or
 * installer-package check matches, it hands off to another activity through ActionHandler and
 * finishes. Otherwise, for VOD it builds a playlist item with sources, captions and an optional
 * IMA pre-roll and starts playback, while for a livestream it asks SyncbakAPIHelper for the stream
 * URL and waits for buildLivePlayer to receive it. The activity registers itself for player and ad
 * events, and those callbacks feed the comScore session created by createCMObject, the GA progress
 * events in onTime and, for livestreams, a repeating ad-context timer. Lifecycle methods forward
 * to the player view.
 */
package com.dallalor.android.source;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.comscore.Analytics;
import com.comscore.streaming.AdvertisementMetadata;
import com.comscore.streaming.ContentMetadata;
import com.comscore.streaming.StreamingAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.dallalor.android.source.JWPlayer.KeepScreenOnHandler;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.configuration.CaptionsConfig;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.AdCompleteEvent;
import com.longtailvideo.jwplayer.events.AdErrorEvent;
import com.longtailvideo.jwplayer.events.AdPauseEvent;
import com.longtailvideo.jwplayer.events.AdPlayEvent;
import com.longtailvideo.jwplayer.events.AdTimeEvent;
import com.longtailvideo.jwplayer.events.CompleteEvent;
import com.longtailvideo.jwplayer.events.FullscreenEvent;
import com.longtailvideo.jwplayer.events.PauseEvent;
import com.longtailvideo.jwplayer.events.PlayEvent;
import com.longtailvideo.jwplayer.events.SeekEvent;
import com.longtailvideo.jwplayer.events.TimeEvent;
import com.longtailvideo.jwplayer.events.ViewableEvent;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.ads.AdBreak;
import com.longtailvideo.jwplayer.media.ads.AdSource;
import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.media.captions.CaptionType;
import com.longtailvideo.jwplayer.media.playlists.MediaSource;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;
import com.quantcast.measurement.service.QuantcastClient;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Implements every listener interface so that the same instance can be passed to each
 * add...Listener call in onCreate and buildLivePlayer.
 */
public class ViewVideoPlayer extends BaseActivity implements VideoPlayerEvents.OnFullscreenListener,
		VideoPlayerEvents.OnTimeListener,
		VideoPlayerEvents.OnPlayListener,
		VideoPlayerEvents.OnCompleteListener,
		VideoPlayerEvents.OnPauseListener,
		VideoPlayerEvents.OnSeekListener,
		VideoPlayerEvents.OnViewableListener,
		AdvertisingEvents.OnAdPlayListener,
		AdvertisingEvents.OnAdCompleteListener,
		AdvertisingEvents.OnAdPauseListener,
		AdvertisingEvents.OnAdErrorListener,
		AdvertisingEvents.OnAdTimeListener {

	private Context context;
	private ViewVideoPlayer mActivity;
	private Bundle extras;
	private SharedPreferences sharedPrefs;
	private JWPlayerView mPlayerView;
	/**
	 * Whole-second positions used by onTime to send a GA event for every 15 seconds of advance
	 * from where counting began; both stay 0 until onTime seeds them.
	 */
	private int playbackStartingPosition, lastPlaybackPosition;
	/**
	 * Seconds counter that onTime moves by at most one per event, seeded from the first reported
	 * position.
	 */
	private int secondsCounter;
	/**
	 * Duration of the current ad in whole seconds, written by onAdTime and read by onAdPlay; it is
	 * 0 until the first ad time event.
	 */
	private int adDurationForComscore;
	/**
	 * Each GA progress milestone is sent at most once per activity instance, because nothing
	 * resets these flags.
	 */
	private boolean trackedStart = false;
	private boolean trackedQuarter = false;
	private boolean trackedHalf = false;
	private boolean trackedThird = false;
	private boolean trackedComplete = false;
	private boolean appInForeground = true;
	/**
	 * Both are set once in onCreate; either one being true routes the screen to ActionHandler and
	 * also skips the Quantcast session in onPlay.
	 */
	private boolean isAmazonDevice = false;
	private boolean fromAmazonStore = false;
	/**
	 * Controls the comScore labels and media type, the GA action names, the ad-context timers and
	 * whether onCreate builds the VOD player.
	 */
	private boolean isLivestream = false;
	private String title;
	private String uploadID;
	private String trackerString;
	/**
	 * Starts empty so the VOD source comparison has a value when no HD extra is given; for
	 * livestreams buildLivePlayer replaces it with the fetched URL.
	 */
	private String vidUrlHD = "";
	private String network = "";
	private CoordinatorLayout mCoordinatorLayout;
	/**
	 * Static, so one StreamingAnalytics object outlives each activity instance; createCMObject
	 * reuses it and opens a new playback session on every creation.
	 */
	private static StreamingAnalytics comscoreStreamingAnalytics;
	/**
	 * Built by createCMObject and attached as custom labels to the content metadata in onPlay.
	 */
	private HashMap<String, String> comscoreLabels;
	/**
	 * Stays null unless the screen is a livestream; the ad-context runnables call it, so the
	 * timers are started only when isLivestream is true.
	 */
	private SyncbakAPIHelper syncbakAPIHelper = null;
	/**
	 * The handler field is what stops the repeating runnable: stopAdContextTimers removes the
	 * pending callback and nulls the handler, so a run in progress does not post itself again.
	 */
	public Handler mAdContextHandler;
	private Runnable mAdContextRunnable;
	/**
	 * A one-shot delayed ad-context call, cancelled the same way as the repeating timer.
	 */
	public Handler manualAdContextHandler;
	private Runnable manualAdContextRunnable;

	/**
	 * Requires intent extras: requireNonNull throws if the activity is launched without any.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_video_player);
		// Because get() is called right away, context ends up as a plain reference to this
		// activity.
		context = new WeakReference<Context>(this).get();
		mActivity = this;

		// Create this in the view (always)
		mPlayerView = findViewById(R.id.playerView);
		mCoordinatorLayout = findViewById(R.id.activity_jwplayerview);
		new KeepScreenOnHandler(mPlayerView, getWindow());

		// The device is matched by manufacturer name and the install source by installer package
		// name; a null installer counts as no match.
		isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");
		String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		fromAmazonStore = (installerPackageName != null && installerPackageName.equalsIgnoreCase("com.amazon.venezia"));

		extras = Objects.requireNonNull(getIntent().getExtras());
		title = extras.getString("title", "");
		container = extras.getString("container");
		trackerString = extras.getString("trackerString", "");
		network = extras.getString("channelAffiliation", "");

		// Livestream: fetch the stream URL; the player is built once it arrives.
		isLivestream = false;
		// The extra must be the string "true"; a missing key or any other value keeps VOD mode.
		// The URL request starts before the device check below, so it is issued on both paths.
		if (extras.containsKey("is_livestream")) {
			if (extras.getString("is_livestream", "false").equals("true")) {
				isLivestream = true;
				syncbakAPIHelper = new SyncbakAPIHelper(context, network);
				syncbakAPIHelper.startGetStreamURLForNetwork();
			}
		}

		// This path never builds a player: it starts the ActionHandler intent with a URL made from
		// the stored domainPrefix plus "/livestream" (prefix P gives "P/livestream") and finishes,
		// so this activity does not stay on the back stack.
		if(isAmazonDevice || fromAmazonStore){
			ActionHandler actionHandler = new ActionHandler(context);
			sharedPrefs = getSharedPreferences("GDM", Context.MODE_PRIVATE);
			// This local shadows the field, so the field keeps its empty default on this path.
			String vidUrlHD = sharedPrefs.getString("domainPrefix", "") + "/livestream";
			startActivity(actionHandler.getSingleIntent("action_get_url", extras.getString("title", "Unknown Video"),
					vidUrlHD, "false", container, extras.getString("adzone", "homepage"),
					extras.getString("trackerString", ""), false));
			finish();
		} else {
			// Get shared preferences
			sharedPrefs = getSharedPreferences("GDM", Context.MODE_PRIVATE);
			// Copies the system HTTP user agent onto the first WebView child of the player view,
			// if any; the break means later WebViews are left unchanged.
			String userAgent = System.getProperty("http.agent");
			for (int i = 0; i < mPlayerView.getChildCount(); i++) {
				View childView = mPlayerView.getChildAt(i);
				if (childView instanceof WebView) {
					((WebView) childView).getSettings().setUserAgentString(userAgent);
					break;
				}
			}

			if ( extras.containsKey("video_url_hd") ) {
				vidUrlHD = extras.getString("video_url_hd");
			}

			// A "video_title" extra overrides the "title" extra read above.
			if ( extras.containsKey("video_title") ) {
				title = extras.getString("video_title");
			}

			if ( extras.containsKey("upload_id") ) {
				uploadID = extras.getString("upload_id");
			}

			String adUrlHD = "";
			String captionUrl = "";
			String vastUrl = "";

			// Runs after title and uploadID are read and after isLivestream is set, because the
			// comScore labels copy those values at this point.
			comscoreStreamingAnalytics = createCMObject();

			// Only VOD is set up here; the livestream player is built in buildLivePlayer.
			if(!isLivestream) { // VOD
				// The "video_url_sd" extra becomes a second, alternative media source.
				if(extras.containsKey("video_url_sd")){
					adUrlHD = extras.getString("video_url_sd");
				}

				if(extras.containsKey("caption_url")){
					if(extras.getString("caption_url") != null){
						captionUrl = extras.getString("caption_url");
					}
				}

				// The "category" extra carries the VAST tag URL for the pre-roll.
				if( extras.containsKey("category") ) {
					vastUrl = extras.getString("category");
				}

				// Add cache buster to the VAST url
				Random r = new Random();
				// nextInt(888888) gives 0 to 888887, so the cache buster ranges from 111111 to
				// 999998 and always has six digits; every "[timestamp]" occurrence in the URL is
				// replaced with it.
				int timestampID = r.nextInt(888888) + 111111;
				// requireNonNull throws if the "category" key is present but holds null.
				if(!Objects.requireNonNull(vastUrl).equals("")){
					vastUrl = vastUrl.replace("[timestamp]", Integer.toString(timestampID));
				}

				List<MediaSource> sources = new ArrayList<>();
				MediaSource source1 = new MediaSource.Builder()
						.file(vidUrlHD)
						.build();
				sources.add(source1);

				MediaSource source2 = new MediaSource.Builder()
						.file(adUrlHD)
						.build();
				// The SD source is added only when it is non-empty and differs from the HD URL;
				// the same URL in both extras gives a single source.
				if(!Objects.requireNonNull(adUrlHD).equals("") && !Objects.requireNonNull(vidUrlHD).equals(adUrlHD)){
					sources.add(source2);
				}

				List<Caption> tracks = new ArrayList<>();
				if(!Objects.requireNonNull(captionUrl).equals("")){
					Caption captionTrack = new Caption.Builder()
							.file(captionUrl)
							.kind(CaptionType.CAPTIONS)
							.isdefault(false)
							.build();
					tracks.add(captionTrack);
				}

				// Smaller caption font in portrait mode
				CaptionsConfig.Builder captionsBuilder = new CaptionsConfig.Builder();
				// Font size is chosen once at creation, so rotating later keeps the size picked
				// here; landscape uses the builder's default.
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
					captionsBuilder.fontSize(8);
				}

				PlaylistItem playlistItem;
				LinkedList<AdBreak> adSchedule = new LinkedList<>();
				// With a VAST URL, a single IMA pre-roll break is scheduled, and the fixed media
				// id is set only in this branch.
				if (!vastUrl.equals("")) {
					adSchedule.add(new AdBreak("pre", AdSource.IMA, vastUrl));
					playlistItem = new PlaylistItem.Builder()
							.sources(sources)
							.adSchedule(adSchedule)
							.tracks(tracks)
							.mediaId("9u9u90sd")
							.build();
				} else {
					playlistItem = new PlaylistItem.Builder()
							.sources(sources)
							.tracks(tracks)
							.build();
				}

				List<PlaylistItem> playlist = new ArrayList<>();
				playlist.add(playlistItem);

				PlayerConfig config = new PlayerConfig.Builder()
						.playlist(playlist)
						.captionsConfig(captionsBuilder.build())
						.autostart(true)
						.build();

				// Listeners are registered before setup(config) so that events from the
				// autostarted playback reach this activity.
				mPlayerView.addOnFullscreenListener(this);
				mPlayerView.addOnTimeListener(this);
				mPlayerView.addOnPlayListener(this);
				mPlayerView.addOnSeekListener(this);
				mPlayerView.addOnPauseListener(this);
				mPlayerView.addOnCompleteListener(this);
				mPlayerView.setKeepScreenOn(true);
				mPlayerView.addOnAdPlayListener(this);
				mPlayerView.addOnAdTimeListener(this);
				mPlayerView.addOnAdCompleteListener(this);
				mPlayerView.addOnAdPauseListener(this);
				mPlayerView.addOnAdErrorListener(this);
				mPlayerView.addOnViewableListener(this);
				mPlayerView.setup(config);
				mPlayerView.play();
			}
		}
	}

	@Override
	public void onStart(){
		super.onStart();
		if (mPlayerView != null) {
			mPlayerView.onStart();
		}
	}

	@Override
	protected void onResume(){
		// Let JW Player know that the app has returned from the background
		if (mPlayerView != null) {
			mPlayerView.onResume();
		}

		// For Google Analytics
		if(!trackerString.equals("")){
			trackerString = trackerString + "/" + title;
			MainAppDelegate.getGaTracker().setScreenName(trackerString);
		} else {
			trackerString = container + "/" + title;
			MainAppDelegate.getGaTracker().setScreenName(trackerString);
		}
		MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());

		// super.onResume runs last, after the player and GA calls.
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Let JW Player know that the app is going to the background
		if (mPlayerView != null) {
			// A playing video is stopped, not only paused, before the view is told the app is
			// going to the background.
			if(mPlayerView.getState() == PlayerState.PLAYING)
				mPlayerView.stop();
			mPlayerView.onPause();
		}
		// onResume builds the path again from the tracker the screen was opened with
		trackerString = extras.getString("trackerString", "");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen ends the comScore playback session.
		if (comscoreStreamingAnalytics != null) {
			comscoreStreamingAnalytics.notifyEnd();
		}
		if (mPlayerView != null) {
			mPlayerView.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPlayerView != null) {
			mPlayerView.onDestroy();
		}
		if (isLivestream) {
			stopAdContextTimers();
		}
		if (comscoreStreamingAnalytics != null) {
			Log.e("HERE", comscoreStreamingAnalytics.getPlaybackSessionId());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while fullscreen only leaves fullscreen; super is not called, so that press goes no
		// further and a later press reaches finish().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mPlayerView.getFullscreen()) {
				mPlayerView.setFullscreen(false, true);
				return false;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	// Need to handle screen orientation changes for JW Player
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Fullscreen follows orientation: landscape enters it, while portrait or any other
		// orientation leaves it.
		if (mPlayerView != null) {
			mPlayerView.setFullscreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE, true);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onFullscreen(FullscreenEvent event) {

		// The action bar is hidden in fullscreen and shown again on exit; nothing happens if the
		// activity has no action bar.
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			if (event.getFullscreen()){
				bar.hide();
			} else {
				bar.show();
			}
		}

		//You also need to make sure the CoordinatorLayout doesn't fit the system windows when the player enters fullscreen mode:
		mCoordinatorLayout.setFitsSystemWindows(!event.getFullscreen());
	}

	@Override
	public void onPlay(PlayEvent playEvent) {
		// The repeating ad-context timer starts at most once per play cycle; a pause or completion
		// nulls the handler, so the next play starts it again.
		if (isLivestream) {
			if (mAdContextHandler == null ) {
				startAdContextTimer();
			}
		}
		// Comscore
		if (comscoreStreamingAnalytics != null) {
			ContentMetadata.Builder contentMetaData =
					new ContentMetadata.Builder()
							.customLabels(comscoreLabels);
			// The media type is picked by isLivestream, and live content is reported with a length
			// of 0.
			int vcm = isLivestream ? 113 : 111;
			if (isLivestream) {
				contentMetaData.length(0L); // 0= livestream
			}
			comscoreStreamingAnalytics.setMetadata(contentMetaData
					.mediaType(vcm)
					.build());
			comscoreStreamingAnalytics.notifyPlay();
		}

		// Start quantcast session
		if (!isAmazonDevice && !fromAmazonStore) {
			String callLetters = getString(R.string.call_letters);
			String[] labels = {"Stations." + callLetters};
			QuantcastClient.activityStart(context, getString(R.string.quantcast_api_key), null, labels);
		}

		//If coming from view:playlist
		if(!extras.getString("fromViewPlaylist","").equals("")){
			//Long click for share option
			for (int i = 0; i < mPlayerView.getChildCount(); i++) {
				View childView = mPlayerView.getChildAt(i);
				childView.setLongClickable(true);
				childView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						createShareIntent();
						return false;
					}
				});
			}
		}
	}

	@Override
	public void onTime(TimeEvent timeEvent) {
		double playerPositionSeconds = timeEvent.getPosition();
		// The first event seeds the counter from the whole-second position. After that, each event
		// whose whole-second position differs from the counter advances it by one, e.g. 3.2 gives
		// 3, 3.9 changes nothing and 4.1 gives 4.
		if (secondsCounter == 0) {
			secondsCounter = (int) playerPositionSeconds;
		}
		if (secondsCounter != (int) playerPositionSeconds) {
			secondsCounter++;
			Log.d("Video Playback", String.format("Position: %d", secondsCounter));
		}

		// While the starting position is 0, both markers keep being re-seeded from the counter, so
		// counting begins at the first nonzero second.
		if (playbackStartingPosition == 0) {
			playbackStartingPosition = lastPlaybackPosition = secondsCounter;
		}

		if (secondsCounter != lastPlaybackPosition) {
			lastPlaybackPosition = secondsCounter;
			// Fires when the advance since the start is a multiple of 15, e.g. a start at 3 sends
			// events at 18, 33 and 48, each with value 15.
			if ((lastPlaybackPosition - playbackStartingPosition) % 15 == 0) {
				MainAppDelegate.getGaTracker().send(new HitBuilders.EventBuilder()
						.setCategory("video_progress")
						.setAction("video_duration")
						.setLabel(title + "_" + uploadID)
						.setValue(15)
						.build());
				Log.d("Video Playback", "Position: 15 seconds since last tracking event");
			}
		}

		// Determine what percentage through the video we're at and send updates for GA
		if (timeEvent.getDuration() > -1) {
			if (timeEvent.getPosition() > 0) {
				double playbackPercent = (float) timeEvent.getPosition() / (float) timeEvent.getDuration();
				if (playbackPercent < .05 && !trackedStart) {
					//Start
					trackedStart = true;
					MainAppDelegate.getGaTracker().send(new HitBuilders.EventBuilder()
							.setCategory("video_progress")
							.setAction("video_start")
							.setLabel(title + "_" + uploadID)
							.setValue(0)
							.build());
				} else if (playbackPercent >= .25 && playbackPercent < .50 && !trackedQuarter) {
					//1st Quarter
					trackedQuarter = true;
					MainAppDelegate.getGaTracker().send(new HitBuilders.EventBuilder()
							.setCategory("video_progress")
							.setAction("video_progress_25")
							.setLabel(title + "_" + uploadID)
							.setValue(25)
							.build());
				} else if (playbackPercent >= .50 && playbackPercent < .75 && !trackedHalf) {
					//Half
					trackedHalf = true;
					MainAppDelegate.getGaTracker().send(new HitBuilders.EventBuilder()
							.setCategory("video_progress")
							.setAction("video_progress_50")
							.setLabel(title + "_" + uploadID)
							.setValue(50)
							.build());
				} else if (playbackPercent >= .75 && playbackPercent < .99 && !trackedThird) {
					//3rd Quarter
					trackedThird = true;
					MainAppDelegate.getGaTracker().send(new HitBuilders.EventBuilder()
							.setCategory("video_progress")
							.setAction("video_progress_75")
							.setLabel(title + "_" + uploadID)
							.setValue(75)
							.build());
				} else if (playbackPercent >= .99 && !trackedComplete) {
					//100% Complete
					trackedComplete = true;
					MainAppDelegate.getGaTracker().send(new HitBuilders.EventBuilder()
							.setCategory("video_progress")
							.setAction("video_complete")
							.setLabel(title + "_" + uploadID)
							.setValue(100)
							.build());
				}
			} else {
				// At position 0 with a known duration, the start event's action depends on
				// isLivestream.
				if (!trackedStart) {
					//Track as Start if position is zero
					trackedStart = true;
					if (isLivestream) {
						MainAppDelegate.getGaTracker().send(new HitBuilders.EventBuilder()
								.setCategory("video_progress")
								.setAction("video_livestream")
								.setLabel(title + "_" + uploadID)
								.setValue(0)
								.build());
					} else {
						MainAppDelegate.getGaTracker().send(new HitBuilders.EventBuilder()
								.setCategory("video_progress")
								.setAction("video_start")
								.setLabel(title + "_" + uploadID)
								.setValue(0)
								.build());
					}
				}
			}
		} else {
			// A duration of -1 always sends the livestream action, whatever isLivestream says.
			if (!trackedStart) {
				//Track as Start if duration is -1
				trackedStart = true;
				MainAppDelegate.getGaTracker().send(new HitBuilders.EventBuilder()
						.setCategory("video_progress")
						.setAction("video_livestream")
						.setLabel(title + "_" + uploadID)
						.setValue(0)
						.build());
			}
		}
	}

	@Override
	public void onSeek(SeekEvent seekEvent) {
		// Only the start of a seek is reported here.
		if (comscoreStreamingAnalytics!=null) {
			comscoreStreamingAnalytics.notifySeekStart();
		}
	}

	@Override
	public void onPause(PauseEvent pauseEvent) {
		// Comscore
		if (comscoreStreamingAnalytics != null) {
			comscoreStreamingAnalytics.notifyPause();
		}

		// Pausing a livestream cancels both ad-context calls; onPlay restarts the repeating one
		// because the handler is now null.
		if (isLivestream) {
			stopAdContextTimers();
		}
	}

	@Override
	public void onComplete(CompleteEvent completeEvent) {
		// Since video complete here, remove any running ad context calls - null handles
		if (isLivestream) {
			stopAdContextTimers();
		}
		// Completing the content closes the player screen.
		finish();
	}

	@Override
	public void onAdComplete(AdCompleteEvent adCompleteEvent) {

		// Comscore
		if (comscoreStreamingAnalytics != null) {
			// The ad's comScore session is ended here; the next onPlay sets content metadata and
			// reports play again.
			comscoreStreamingAnalytics.notifyEnd();
		}
	}

	@Override
	public void onAdPause(AdPauseEvent adPauseEvent) {
		if (comscoreStreamingAnalytics != null) {
			comscoreStreamingAnalytics.notifyPause();
		}
	}

	@Override
	public void onAdPlay(AdPlayEvent adPlayEvent) {
		if (comscoreStreamingAnalytics != null) {
			HashMap<String, String> customLabels = new HashMap<>();
			// A positive ad length is reported in milliseconds, e.g. 30 becomes "30000"; otherwise
			// the raw value is sent, e.g. "0" before any ad time event.
			if (adDurationForComscore > 0) {
				customLabels.put("ns_st_cl", String.valueOf(TimeUnit.SECONDS.toMillis(adDurationForComscore)));
			} else {
				customLabels.put("ns_st_cl", String.valueOf(adDurationForComscore));
			}
			AdvertisementMetadata.Builder advertisementMetaData = new AdvertisementMetadata.Builder()
					.customLabels(customLabels);

			// The ad media type depends on isLivestream.
			int vcm = 211;
			if (isLivestream) {
				vcm = 221;
			}
			comscoreStreamingAnalytics.setMetadata(advertisementMetaData
					.mediaType(vcm)
					.build());
			comscoreStreamingAnalytics.notifyPlay();
		}
	}

	@Override
	public void onAdTime(AdTimeEvent adTimeEvent) {
		// The cast drops fractions, e.g. 15.7 seconds is stored as 15.
		adDurationForComscore = (int) adTimeEvent.getDuration();
	}

	@Override
	public void onAdError(AdErrorEvent adErrorEvent) {
		Log.e("HERE ViewVideoPlayer", "onAdError -- Tag: "
				+ (!adErrorEvent.getTag().isEmpty() ? adErrorEvent.getTag() : "")
				+ " ERROR: "
				+ (!adErrorEvent.getMessage().isEmpty() ? adErrorEvent.getMessage() : ""));
	}

	public void createShareIntent(){
		// Fire off implicit intent for share
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);

		// The share link is domainPrefix plus "/video?vid=" plus the upload id, e.g. prefix P and
		// id 42 give "P/video?vid=42"; if no upload id was given, string concatenation writes
		// "null".
		String vidUrl = sharedPrefs.getString("domainPrefix", "") + "/video?vid=" + uploadID;

		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, vidUrl);
		intent.setType("text/plain");
		startActivity(intent);
	}

	// Comscore Video analytics implementation
	private StreamingAnalytics createCMObject() {
		// The static instance is created once and reused, but each call opens a new playback
		// session on it.
		if (null == comscoreStreamingAnalytics) {
			comscoreStreamingAnalytics = new StreamingAnalytics();
		}

		// Start a new playback session
		comscoreStreamingAnalytics.createPlaybackSession();

		// The current date is the fallback air date, used for livestreams and whenever the publish
		// date fails to parse.
		Date today = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("EE, d LLLL yyyy HH:mm:ss Z", Locale.US);
		SimpleDateFormat sdfAlt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

		if (extras != null) {
			String publishDate;
			if (extras.containsKey("publish_date")) {
				publishDate = extras.getString("publish_date");
			} else {
				publishDate = "";
			}

			String duration;
			if (extras.containsKey("duration")) {
				duration = extras.getString("duration");
			} else {
				duration = "0";
			}
			String videoAirDate = "";
			String comscoreVCM = "";

			if (!isLivestream) {
				// The VOD duration extra is whole seconds and is turned into milliseconds, e.g.
				// "90" becomes "90000" and a missing key gives "0"; a non-numeric value makes
				// parseInt throw.
				duration = String.valueOf(Integer.parseInt(Objects.requireNonNull(duration)) * 1000); // duration in milliseconds is required by comscore.
				try {
					// The publish date must match the weekday, day, full month, year, time and
					// zone-offset pattern; an empty or differently shaped value fails and keeps
					// the current date. Either way it is reformatted as yyyy-MM-dd.
					today = sdf.parse(publishDate);
				} catch (ParseException pe) {
					pe.printStackTrace();
				}
				videoAirDate = sdfAlt.format(today);
				comscoreVCM = "vod";
			} else {
				videoAirDate = sdfAlt.format(today);
				comscoreVCM = "live";
			}

			// A new map replaces the previous labels on every call; title and uploadID are copied
			// as they stand at this point.
			comscoreLabels = new HashMap<>();

			comscoreLabels.put("ns_st_ci", uploadID); //Clip ID
			comscoreLabels.put("ns_st_cl", duration); //Length of the clip in milliseconds or zero for live
			comscoreLabels.put("ns_st_pu", "Example Media Group"); //Program provider
			comscoreLabels.put("ns_st_pr", title); //Program name
			comscoreLabels.put("ns_st_ep", title); //Episode name
			comscoreLabels.put("ns_st_sn", "*null"); //Season number
			comscoreLabels.put("ns_st_en", "*null"); //Episode number
			comscoreLabels.put("ns_st_ge", "News"); //Genre
			comscoreLabels.put("ns_st_ia", "0"); //Is advertisement
			comscoreLabels.put("ns_st_ddt", videoAirDate); //Digital air date
			comscoreLabels.put("ns_st_tdt", "*null"); //TV air date
			comscoreLabels.put("ns_st_st", getString(R.string.call_letters)); //TV network station
			comscoreLabels.put("ns_st_ce", "0"); //TV closed caption
			comscoreLabels.put("c2", "YOUR_COMSCORE_CLIENT_ID"); //Comscore client ID
			comscoreLabels.put("c3", getString(R.string.call_letters)); //Publisher
			comscoreLabels.put("c4", comscoreVCM); //Vod, live or custom string
			comscoreLabels.put("c6", "*null"); //genre, format or custom string
			comscoreLabels.put("ns_st_sta", network); // Station API Callsign

			// The same labels that are later attached to the content metadata are also sent as a
			// view event.
			Analytics.notifyViewEvent(comscoreLabels);
		}

		return comscoreStreamingAnalytics;
	}

	/**
	 * Receives the livestream URL and builds the player for it, because onCreate skips player
	 * setup for livestreams. An empty URL shows the retry dialog instead. Listeners are registered
	 * here since onCreate did not register them on this path.
	 */
	void buildLivePlayer(String vidUrlHD) {
		this.vidUrlHD = vidUrlHD;
		if ( !vidUrlHD.isEmpty() ) { // vidUrlHD
			Log.e("Info 8", "URL Player uses: " + this.vidUrlHD);
			if (extras.containsKey("video_title")) {
				title = extras.getString("video_title");
			}
			List<MediaSource> sources = new ArrayList<>();
			//TODO check to see what type of file we have.. m3u8, RTMP, etc
			MediaSource source1 = new MediaSource(this.vidUrlHD);
			sources.add(source1);

			// Set up for live stream ad
			// Grab the vast url
			String vastUrl = sharedPrefs.getString("vast_url_live", "");

			// Add cache buster to the VAST url
			Random r = new Random();
			int timestampID = r.nextInt(888888) + 111111;
			if (!vastUrl.equals("")) {
				vastUrl = vastUrl.replace("[timestamp]", Integer.toString(timestampID));
			}
			PlaylistItem playlistItem = new PlaylistItem.Builder()
					.sources(sources)
					.build();
			// The ad schedule is attached after the item is built, and only when a VAST URL is
			// stored.
			if(!vastUrl.equals("")){
				// add ad to playlist
				AdBreak ima_ad = new AdBreak("pre", AdSource.IMA, vastUrl);
				LinkedList<AdBreak> al_ads_live = new LinkedList<>();
				al_ads_live.add(ima_ad);
				playlistItem.setAdSchedule(al_ads_live);
			}

			mPlayerView.addOnFullscreenListener(this);
			mPlayerView.addOnTimeListener(this);
			mPlayerView.addOnPlayListener(this);
			mPlayerView.addOnSeekListener(this);
			mPlayerView.addOnPauseListener(this);
			mPlayerView.addOnCompleteListener(this);
			mPlayerView.setKeepScreenOn(true);
			mPlayerView.addOnAdPlayListener(this);
			mPlayerView.addOnAdTimeListener(this);
			mPlayerView.addOnAdCompleteListener(this);
			mPlayerView.addOnAdPauseListener(this);
			mPlayerView.addOnAdErrorListener(this);
			mPlayerView.addOnViewableListener(this);
			// The item is passed to load() and played, whereas the VOD path uses setup() with a
			// full config.
			mPlayerView.load(playlistItem);
			mPlayerView.play();
		} else {
			showErrorDialog();
		}
	}

	/**
	 * Schedules one ad-context call 5 seconds after the given position, in milliseconds, with the
	 * fraction dropped before multiplying, e.g. 12.6 becomes 17.6, then 17, giving a 17000 ms
	 * delay.
	 */
	public void manualAdContextCall(float playerPosition) {
		manualAdContextHandler = null;
		manualAdContextHandler = new Handler(Looper.getMainLooper());
		int timeDifference = 5;
		playerPosition += timeDifference;
		manualAdContextRunnable = new Runnable() {
			@Override
			public void run() {
				// The null check lets stopAdContextTimers cancel a call that is already queued.
				if (manualAdContextHandler != null) {
					syncbakAPIHelper.startSendAdContext();
				}
			}
		};
		manualAdContextHandler.postDelayed(manualAdContextRunnable, (int) playerPosition * 1000); // time in milliseconds
	}

	public void startAdContextTimer() {
		mAdContextHandler = null;

		// Ten minutes is 600000 ms. The first call happens one interval after play, not right
		// away, and each run reschedules itself while the handler is non-null.
		int interval = 10 * 60 * 1000;
		mAdContextHandler = new Handler(Looper.getMainLooper());
		mAdContextRunnable = () -> {
			syncbakAPIHelper.startSendAdContext();
			if (mAdContextHandler != null) {
				mAdContextHandler.postDelayed(mAdContextRunnable, interval);
			}
		};
		mAdContextHandler.postDelayed(mAdContextRunnable, interval);
	}

	/**
	 * Safe to call when neither timer was started, because each handler is checked for null before
	 * its callbacks are removed.
	 */
	public void stopAdContextTimers() {
		// Remove any previous callbacks tied to mAdContextRunnable or manualAdContextRunnable
		if (mAdContextHandler != null) { mAdContextHandler.removeCallbacks(mAdContextRunnable); }
		if (manualAdContextHandler != null) { manualAdContextHandler.removeCallbacks(manualAdContextRunnable); }

		// Set to null so that the areas where we create the manualAdContext or mAdContext
		// do not continue to fire.
		mAdContextHandler = null;
		manualAdContextHandler = null;
	}

	// OnViewable callback
	@Override
	public void onViewable(ViewableEvent viewableEvent) {
		// Losing viewability pauses the comScore session; regaining it only updates the flag, and
		// play is reported again only through onPlay.
		if (viewableEvent.getViewability()) {
			appInForeground = true;
		} else {
			appInForeground = false;

			//Pause the Comscore player
			if (comscoreStreamingAnalytics != null) {
				comscoreStreamingAnalytics.notifyPause();
			}
		}
	}

	/**
	 * Posting to the main looper lets this method run from any thread, and the dialog is skipped
	 * if the activity is finishing or destroyed. Retry relaunches this activity with the same
	 * extras and closes the current one.
	 */
	private void showErrorDialog(){
		// Show an error dialog offering a retry
		new Handler(Looper.getMainLooper()).post(() -> {
			if (mActivity != null && !(mActivity.isFinishing()) && !(mActivity.isDestroyed())) {
				new AlertDialog.Builder(mActivity)
						.setMessage("There was a problem showing the live video. Please check your network connection and try again. " +
								"If problem continues please contact the station's help desk.\n\n" +
								"Error message: buildLivePlayer - Error Code: 140 - Response Code: There was an issue finding the live stream URL.")
						.setPositiveButton("Retry", (dialog, which) -> {
							Bundle extras= mActivity.getIntent().getExtras();
							Intent returnHome = new Intent(mActivity, ViewVideoPlayer.class);
							returnHome.putExtras(Objects.requireNonNull(extras));
							mActivity.startActivity(returnHome);
							mActivity.finish();
						})
						.setNegativeButton("Go Back", (dialog, which) -> mActivity.finish())
						.setTitle("Issue with Live Video")
						.show();
			}
		});
	}

}
