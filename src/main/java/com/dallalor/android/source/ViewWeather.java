/*
 * Displays current conditions, hourly and daily strips, radar, video, stats and imagery for each
 * saved location, paged with previous/next buttons. When stored weather is under two minutes old
 * it draws from the stored rows; otherwise DownloadWeatherTask refetches every location's feed
 * into the data source. Finished tasks hand over to GetRadar, which geocodes the zip into coords
 * and then calls showWeatherView for the first full draw or updateMapLocaiton later, while paging
 * redraws through updateWeatherViewsForLocation. The static tasks share sharedPrefs and the
 * pageNum, initLoaded, isRefreshing and paused flags with the activity; with isAmazonDevice or
 * fromAmazonStore set, GetRadar is skipped and drawing happens directly.
 */
package com.dallalor.android.source;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dallalor.android.source.JWPlayer.KeepScreenOnHandler;
import com.longtailvideo.jwplayer.JWPlayerSupportFragment;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.AdErrorEvent;
import com.longtailvideo.jwplayer.events.TimeEvent;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.ads.AdBreak;
import com.longtailvideo.jwplayer.media.ads.AdSource;
import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.media.playlists.MediaSource;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;
import com.quantcast.measurement.service.QuantcastClient;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the sun/moon segmented buttons. It inflates its layout into the
 * base activity's frameLayout, so every findViewById here searches that inflated tree.
 */
public class ViewWeather extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Tag of the radar fragment in the support fragment manager, which lets showWeatherView find
	 * and remove the previous radar before it adds a new one.
	 */
	private static final String FD_MAP_SCREEN_TAG = "fd_map_screen_tag";
	/**
	 * The same object as context once onCreate runs. It owns the hourly and daily detail dialogs
	 * and is checked for finishing or destroyed before any dialog is shown.
	 */
	private Activity mActivity;
	RelativeLayout mainContainer;
	LinearLayout subContainer;
	private AdManagerAdView adView300;
	private AdManagerAdView adView320;
	RelativeLayout adview300;
	RelativeLayout adview320;
	private Context context;
	/**
	 * Count of locations that have current conditions. It starts at 1 and is reset to
	 * currents.size() in showWeatherView, where it decides whether the next button shows.
	 */
	private int NUM_PAGES = 1;
	int locationCount = 1;
	/**
	 * True from onPause until onResume. DownloadWeatherTask skips locations while it is set, the
	 * alert task skips its follow-up step, and showWeatherView skips adding the radar fragment.
	 */
	boolean paused = false;
	/**
	 * Set in onPause and cleared in onResume, so the staleness check in onResume runs only when
	 * returning from the background and not on the first start.
	 */
	boolean sentToBg = false;
	boolean editLocationsSelected = false;
	/**
	 * When this or fromAmazonStore is true, GetRadar, the radar fragment, the JW player and
	 * Quantcast tracking are skipped; a radar WebView and a static play overlay are used instead.
	 */
	boolean isAmazonDevice = false;
	boolean fromAmazonStore = false;
	public boolean isOnSaveInstanceStateCalled = false;
	/**
	 * Saved locations from the data source. Index 0 feeds the first download and the screen name,
	 * and a single default entry is added when the table is empty.
	 */
	List<Locations> locations;
	/**
	 * The currents, daily and hourly lists are parallel and indexed by pageNum; showWeatherView
	 * reloads all three from the data source.
	 */
	List<WXCurrents> currents;
	List<List<WXDaily>> daily;
	List<List<WXHourly>> hourly;
	String defaultZip;
	String title;
	String action;
	String wnszNum;
	String container;
	/**
	 * Written by GetRadar as "zip,latitude,longitude", as an empty string when no geocoder result
	 * carries a postal code, and as null on a geocoder IOException.
	 */
	public String coords;
	/**
	 * Zip of the location on screen. GetRadar geocodes it, and the radar overlay and radar WebView
	 * URL pass it on.
	 */
	public String zip;
	private TextView location;
	private TextView temp;
	private ImageView phaseIcon;
	private TextView summary;
	private TextView feelsLike;
	private LinearLayout hourlyLayout;
	private LinearLayout dailyLayout;
	private RelativeLayout radarContainer;
	private RelativeLayout radarView;
	private TextView humidity;
	private TextView dewpoint;
	private TextView windChill;
	private TextView heatIndex;
	private TextView barometer;
	private TextView uvIndex;
	private TextView visibility;
	private TextView forecastText;
	private LinearLayout statsContainer;
	private LinearLayout videoContainer;
	private FrameLayout videoView;
	private LinearLayout imageryContainer;
	private ImageView currentIcon;
	private LinearLayout sunContainer;
	private LinearLayout moonContainer;
	private TextView sunriseText;
	private TextView sunsetText;
	private TextView daylightText;
	private TextView moonriseText;
	private TextView moonsetText;
	private TextView phaseText;
	private LinearLayout forecastContainer;
	private Fragment mapFragment;
	private FragmentManager mFragmentManager;
	private AnimatedRadarFragment animatedRadarFragment;
	String trackerString;
	private LinearLayout content;
	/**
	 * Each section is drawn only when its list is non-empty; the stats rows are built only before
	 * the first full draw.
	 */
	List<StatsObject> statsArray = new ArrayList<StatsObject>();
	List<ImageryObject> imageryArray = new ArrayList<ImageryObject>();

	private JWPlayerView jwPlayerView;
	private JWPlayerSupportFragment videoFragment;

	/**
	 * Metadata of the optional video. An empty vidID hides the video section; vidCategory holds
	 * the ad tag template in which "[timestamp]" is replaced.
	 */
	String vidID = "", vidTitle = "", vidDuration = "", vidHD = "", vidSD = "", vidThumb = "", vidCaption = "", vidCategory = "", vidPublishDate = "";

	/**
	 * Static so the static nested tasks can read and write the "GDM" preferences without holding
	 * the activity. It is assigned in onCreate, so no task may start before that assignment.
	 */
	private static SharedPreferences sharedPrefs;
	String domain = "";
	String domainPrefix = "";
	boolean useCelsius = false;
	/**
	 * Index of the location on screen, shared by currents, daily, hourly and locations. Refresh
	 * resets it to 0, and the prev/next buttons move it by one.
	 */
	int pageNum = 0;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, since that field runs from 1 for Sunday to 7 for
	 * Saturday.
	 */
	final String[] daysOfWeek = {
		"Sunday",
		"Monday",
		"Tuesday",
		"Wednesday",
		"Thursday",
		"Friday",
		"Saturday"};

	/**
	 * Each video progress event is sent at most once per activity instance; these flags are never
	 * reset.
	 */
	private boolean trackedStart = false;
	private boolean trackedQuarter = false;
	private boolean trackedHalf = false;
	private boolean trackedThird = false;
	private boolean trackedComplete = false;

	/**
	 * False until the first full draw. It routes finished tasks to showWeatherView (false) or to
	 * the lighter update paths (true). It is set in only three places: after both sun times parse
	 * in showWeatherView, in its no-data branch, and by the refresh menu item.
	 */
	private boolean initLoaded = false;
	/**
	 * Set by the refresh menu item so that GetRadar's result also redraws page 0 through
	 * updateWeatherViewsForLocation; every consumer clears it.
	 */
	private boolean isRefreshing = false;

	/**
	 * Builds the screen, reads the intent extras and preferences, loads the locations and starts
	 * either a download or a draw from stored data. The view fields are looked up near the end;
	 * the async paths deliver their results later on the main thread, after this method has
	 * returned.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//activate the layout
		getLayoutInflater().inflate(R.layout.view_weather, frameLayout);
		// The weak reference is resolved at once, so context is simply this activity and mActivity
		// is the same object.
		context = new WeakReference<Context>(this).get();
		if (context != null) {
			mActivity = (Activity) context;
		}
		mainContainer = findViewById(R.id.main_container);
		subContainer = findViewById(R.id.sub_container);
		//we need to check for amazon devices
		isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");
		//check if we installed from amazon
		String amazonInstaller = getPackageManager().getInstallerPackageName(getPackageName());
		// getInstallerPackageName returns null for apps that were side-loaded, so a null result
		// counts as not installed from that store.
		if (amazonInstaller!=null) {
			fromAmazonStore = amazonInstaller.equalsIgnoreCase("com.amazon.venezia");
		} else {
			fromAmazonStore = false;
		}
		mFragmentManager = getSupportFragmentManager();

		// Every extra stays null when the intent carries no extras; onResume later defaults a null
		// or empty container and title to "Weather".
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			title = extras.getString("title");
			action = extras.getString("action");
			wnszNum = extras.getString("adzone");
			container = extras.getString("container");
			trackerString = extras.getString("trackerString","");
			defaultZip = extras.getString("zip");
		}

		setContainer(container);

		//Load shared prefs
		sharedPrefs = this.getSharedPreferences(
			"GDM", Context.MODE_PRIVATE);
		// The local shadows the field, and the field is only ever set to true here, so it keeps
		// its false default when the preference is off.
		boolean useCelsius = sharedPrefs.getBoolean("celsiusEnabled", false);

		if (useCelsius) {
			this.useCelsius = true;
		}

		adview320 = findViewById(R.id.adview320); //banner ad
		AdViewHelper adHelper = new AdViewHelper();
		domainPrefix = sharedPrefs.getString("domainPrefix", "");
		// Both ad slots use the same zone and the domainPrefix + "/weather" path; only the boolean
		// argument and the holder layout differ.
		adView320 = adHelper.setupAdView(adview320, wnszNum, context, mActivity, false, domainPrefix + "/weather");
		adview300 = findViewById(R.id.adview300); //square ad
		adView300 = adHelper.setupAdView(adview300, wnszNum, context, mActivity, true, domainPrefix + "/weather");

		locations = MainAppDelegate.getDataSource().getAllLocations();
		// An empty location table still gets one entry built from the default_zip_code preference,
		// with place ID "0", so locations.get(0) below always exists.
		if (locations.size() < 1) {
			String zipCode = sharedPrefs.getString("default_zip_code", "");
			Locations l = new Locations();
			l.setPlaceID("0");
			l.setName("Default");
			l.setZip(zipCode);
			l.setIsGPS("false");
			locations.add(l);
		}

		zip = locations.get(0).getZip();

		// Stored weather counts as fresh when its timestamp is within 120000 ms (two minutes) of
		// now. Math.abs also treats a timestamp ahead of the clock as fresh. A missing key reads
		// as 0, which is stale.
		long updatedTimestamp = sharedPrefs.getLong("wx_updated_timestamp", 0);
		// Both branches of this preference check run the same steps; the preference only changes
		// behaviour in DownloadWeatherTask.onPostExecute.
		if (sharedPrefs.getBoolean("using_arc_headlines", true)) {
			if (Math.abs(updatedTimestamp - System.currentTimeMillis()) < 120000) {
				if (!isAmazonDevice && !fromAmazonStore) {
					// Fresh data: GetRadar geocodes the zip first, and its onPostExecute draws the
					// screen because initLoaded is still false.
					new GetRadar(this).execute("");
				} else {
					if (!initLoaded) {
						showWeatherView();
					} else {
						isRefreshing = false;
						updateWeatherViewsForLocation(0);
					}
				}
			} else {
				// Stale data: the download task refetches every location and then runs the same
				// GetRadar-or-draw step itself.
				new DownloadWeatherTask(this).execute(locations.get(0).getZip());
			}
		} else {
			if (Math.abs(updatedTimestamp - System.currentTimeMillis()) < 120000) {
				if (!isAmazonDevice && !fromAmazonStore) {
					new GetRadar(this).execute("");
				} else {
					if (!initLoaded) {
						showWeatherView();
					} else {
						isRefreshing = false;
						updateWeatherViewsForLocation(0);
					}
				}
			} else {
				new DownloadWeatherTask(this).execute(locations.get(0).getZip());
			}
		}

		// Clears the stored default action and ID so they are not replayed on a later launch.
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString("pref_default_action", "");
		editor.putString("pref_default_id", "");
		editor.apply();

		content = findViewById(R.id.container);

		//location-aware things
		location = findViewById(R.id.location_text);
		ImageView prev = findViewById(R.id.prev_loc_button);
		// Starts on page 0, which has no previous page.
		prev.setVisibility(View.GONE);
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateWeatherViewsForLocation(-1);
			}
		});
		ImageView next = findViewById(R.id.next_loc_button);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateWeatherViewsForLocation(1);
			}
		});
		// NUM_PAGES is still 1 here unless showWeatherView has already run; showWeatherView and
		// updateWeatherViewsForLocation reset this button's visibility from the loaded data.
		if (NUM_PAGES > 1) {
			next.setVisibility(View.VISIBLE);
		} else {
			next.setVisibility(View.GONE);
		}

		ImageView edit = findViewById(R.id.edit_location_button);
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the location editor through ActionHandler with the ad zone; when the user
				// returns, onResume may refetch if the data has gone stale.
				ActionHandler actionHandler = new ActionHandler(context);
				Intent intent = actionHandler.getSingleIntent(
					"action_edit_locations",
					"Edit Locations",
					"",
					"",
					"",
					wnszNum,
					"",
					false);
				startActivity(intent);
			}
		});

		RelativeLayout severeWeatherBtn = findViewById(R.id.severe_weather_container);
		severeWeatherBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionHandler actionHandler = new ActionHandler(context);
				// Domain values are re-read on each tap, so a preference change after onCreate is
				// picked up without recreating the screen.
				domain = sharedPrefs.getString("domain", "");
				domainPrefix = sharedPrefs.getString("domainPrefix", "");
				// Opens the alerts page with hideNav=yes and appends "/Weather Alert" to the
				// tracker path.
				Intent intent = actionHandler.getSingleIntent(
					"action_get_url",
					"Weather Alert",
					domainPrefix + "/weather/alerts?hideNav=yes",
					"false",
					"",
					wnszNum,
					trackerString + "/Weather Alert",
					false);
				startActivity(intent);
			}
		});

		// weather_alert is written by DownloadWeatherAlertTask; this reads whatever the last run
		// stored, and any non-empty text shows the banner.
		String severeWeather = sharedPrefs.getString("weather_alert", "");
		if (!severeWeather.equals("")) {
			severeWeatherBtn.setVisibility(View.VISIBLE);
		} else {
			severeWeatherBtn.setVisibility(View.GONE);
		}

		//assign all views to their vars
		temp = findViewById(R.id.temp);
		currentIcon = findViewById(R.id.current_icon);
		summary = findViewById(R.id.summary_text);
		feelsLike = findViewById(R.id.feels_like_text);
		hourlyLayout = findViewById(R.id.hourlyContainer);
		dailyLayout = findViewById(R.id.dailyContainer);
		radarContainer = findViewById(R.id.radar_container);
		radarView = findViewById(R.id.radar_view);
		humidity = findViewById(R.id.humidity_value);
		dewpoint = findViewById(R.id.dewpoint_value);
		heatIndex = findViewById(R.id.heat_index_value);
		windChill = findViewById(R.id.wind_chill_value);
		barometer = findViewById(R.id.barometer_value);
		uvIndex = findViewById(R.id.uv_value);
		visibility = findViewById(R.id.visibility_value);
		forecastContainer = findViewById(R.id.forecast_container);
		forecastText = findViewById(R.id.forecast_text);
		statsContainer = findViewById(R.id.stats_container);
		videoContainer = findViewById(R.id.video_container);
		videoView = findViewById(R.id.video_view);
		imageryContainer = findViewById(R.id.imagery_container);
		//sun/moon views
		SegmentedGroup sm = findViewById(R.id.sunMoonButtons);
		RadioButton sunBtn = findViewById(R.id.sunButton);
		sunContainer = findViewById(R.id.sun_container);
		moonContainer = findViewById(R.id.moon_container);
		sunriseText = findViewById(R.id.sunrise_value);
		sunsetText = findViewById(R.id.sunset_value);
		daylightText = findViewById(R.id.daylight_value);
		moonriseText = findViewById(R.id.moonrise_value);
		moonsetText = findViewById(R.id.moonset_value);
		phaseText = findViewById(R.id.phase_value);
		phaseIcon = findViewById(R.id.phase_image);
		// The listener is attached before the sun button is checked, so the initial check runs
		// onCheckedChanged and shows the sun panel while hiding the moon panel.
		sm.setOnCheckedChangeListener(this);
		sunBtn.setChecked(true);
	}

	/**
	 * Moves pageNum by direction (-1, 0 or +1) and redraws conditions, the hourly and daily
	 * strips, stats values and sun/moon data for that location. The radar fragment, video, stats
	 * rows and imagery are left as they are. pageNum must stay within locations, currents, hourly
	 * and daily.
	 */
	private void updateWeatherViewsForLocation(int direction) {
		pageNum += direction;
		// Index out of range throws here; the prev/next buttons are hidden at the ends so taps
		// cannot move past them.
		zip = locations.get(pageNum).getZip();
		// Check for AMAZON
		if (!isAmazonDevice && !fromAmazonStore) {
			// Geocodes the new zip. Since initLoaded is true by now, GetRadar's result goes to
			// updateMapLocaiton, which moves the map and runs showWeatherView again.
			new GetRadar(this).execute("");
		}
		ImageView prev = null;
		ImageView next = null;
		if (findViewById(R.id.prev_loc_button) != null) {
			prev = findViewById(R.id.prev_loc_button);
		}
		if (findViewById(R.id.next_loc_button) != null) {
			next = findViewById(R.id.next_loc_button);
		}

		// Example with three locations: page 0 hides prev and shows next; page 1 shows both; page
		// 2 shows prev and hides next because 2 is not below 3 - 1.
		if (pageNum == 0) {
			if (prev != null) {
				prev.setVisibility(View.GONE);
			}
			if (next != null) {
				next.setVisibility(currents.size() > 1 ? View.VISIBLE : View.GONE);
			}
		} else {
			if (next != null) {
				if (pageNum < currents.size() - 1) {
					next.setVisibility(View.VISIBLE);
				} else {
					next.setVisibility(View.GONE);
				}
			}
			if (prev != null) {
				prev.setVisibility(View.VISIBLE);
			}
		}

		//set background color
		LinearLayout holder = findViewById(R.id.container);
		// The background follows the icon code of the current conditions; see
		// getWeatherBackgroundColor.
		holder.setBackgroundColor(getWeatherBackgroundColor(currents.get(pageNum).get_icon_code()));
		TextView location = findViewById(R.id.location_text);
		TextView temp = findViewById(R.id.temp);
		ImageView currentIcon = findViewById(R.id.current_icon);
		TextView summary = findViewById(R.id.summary_text);
		TextView feelsLike = findViewById(R.id.feels_like_text);
		LinearLayout hourlyLayout = findViewById(R.id.hourlyContainer);
		LinearLayout dailyLayout = findViewById(R.id.dailyContainer);
		TextView humidity = findViewById(R.id.humidity_value);
		TextView dewpoint = findViewById(R.id.dewpoint_value);
		TextView heatIndex = findViewById(R.id.heat_index_value);
		TextView windChill = findViewById(R.id.wind_chill_value);
		TextView barometer = findViewById(R.id.barometer_value);
		TextView uvIndex = findViewById(R.id.uv_value);
		TextView visibility = findViewById(R.id.visibility_value);
		// Wind speed is always shown in MPH, even when Celsius is selected.
		if (currents.get(pageNum) != null) {
			location.setText(currents.get(pageNum).get_location()); //set the city name
			if (useCelsius) {
				temp.setText(currents.get(pageNum).get_temperatureC() + "°C"); //set the temp
				feelsLike.setText("FEELS LIKE " + currents.get(pageNum).get_feels_likeC() + " °C | WIND: " + currents.get(pageNum).get_wind_dir() + " " + currents.get(pageNum).get_wind_speed() + " MPH");
			} else {
				temp.setText(currents.get(pageNum).get_temperature() + "°F"); //set the temp
				feelsLike.setText("FEELS LIKE " + currents.get(pageNum).get_feels_like() + " °F | WIND: " + currents.get(pageNum).get_wind_dir() + " " + currents.get(pageNum).get_wind_speed() + " MPH");
			}

			String currentDrawableName = "drawable/wx1_" + currents.get(pageNum).get_icon_code();
			// getIdentifier returns 0 when no drawable named wx1_<icon code> exists, and
			// getDrawable(0) throws Resources.NotFoundException, so every icon code must have a
			// matching drawable.
			int currentResource = getResources().getIdentifier(currentDrawableName, null, context.getPackageName());
			Drawable currentDrawable = getResources().getDrawable(currentResource);
			currentIcon.setImageDrawable(currentDrawable);

			summary.setText(currents.get(pageNum).get_sky());
		}

		//hourly list items
		hourlyLayout.removeAllViews();
		// Each strip column is a quarter of the row width. A phone 1080 px wide gives 270 px
		// columns; a tablet 1920 px wide in landscape uses a third, 640 px, giving 160 px columns;
		// in portrait a tablet uses half the width.
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			Display display = wm.getDefaultDisplay();
			if (display != null) {
				Point size = new Point();
				display.getSize(size);
				int rowWidth = size.x;
				if (getString(R.string.device_type).equals("tablet")) {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						rowWidth = size.x / 3;
					} else {
						rowWidth = size.x / 2;
					}
				}
				int columnWidth = rowWidth / 4;
				//each hour
				List<WXHourly> hourly = this.hourly.get(pageNum);
				for (int i = 0; i < hourly.size(); i++) {
					// valid_date_local must parse with this pattern; a failed parse leaves date
					// null, and Calendar.setTime then throws.
					SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
					Date date = null;
					try {
						date = dateFormat.parse(hourly.get(i).get_valid_date_local());
					} catch (ParseException e) {
						e.printStackTrace();
					}

					Calendar calendar = GregorianCalendar.getInstance();
					calendar.setTime(date);
					// DAY_OF_WEEK runs from 1 (Sunday) to 7, HOUR from 0 to 11 and HOUR_OF_DAY
					// from 0 to 23.
					int dayInt = calendar.get(Calendar.DAY_OF_WEEK);
					int hr = calendar.get(Calendar.HOUR);
					int hr24 = calendar.get(Calendar.HOUR_OF_DAY);

					// Labels in 12-hour mode: HOUR_OF_DAY 9 gives "9am", 15 gives "3pm" (HOUR is
					// 3), 12 gives "12pm" and 0 gives "12am". In 24-hour mode, 9 gives "0900", 12
					// or later gives e.g. "1500", and 0 gives "0000".
					String timeStamp;
					if (!android.text.format.DateFormat.is24HourFormat(context)) {
						timeStamp = hr + "am";
					} else {
						timeStamp = "0" + hr24 + "00";
					}

					if (hr24 == 12) {
						if (!android.text.format.DateFormat.is24HourFormat(context)) {
							timeStamp = "12pm";
						} else {
							timeStamp = hr24 + "00";
						}
					} else if (hr24 > 11) {
						if (!android.text.format.DateFormat.is24HourFormat(context)) {
							timeStamp = hr + "pm";
						} else {
							timeStamp = hr24 + "00";
						}
					} else if (hr24 < 1) {
						if (!android.text.format.DateFormat.is24HourFormat(context)) {
							timeStamp = "12am";
						} else {
							timeStamp = "0" + hr24 + "00";
						}
					}

					// The "0" prefix also lands on 10 and 11 o'clock in 24-hour mode, because
					// neither is above 11: 11 first becomes "01100" and is rewritten to "1100",
					// and 10 becomes "1000".
					switch (timeStamp) { //fix some numbers
						case "01100":
							timeStamp = "1100";
							break;
						case "01000":
							timeStamp = "1000";
							break;
						case "0pm":
							timeStamp = "12pm";
							break;
					}

					// Final copy of the label for the click listener and the dialog title.
					final String daytimeStamp = timeStamp;

					LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					View weatherListItem = null;
					if (inflater != null) {
						weatherListItem = inflater.inflate(R.layout.weather_list_view, hourlyLayout, false);
					}
					if (weatherListItem != null) {
						TextView datetime = weatherListItem.findViewById(R.id.datetime);
						TextView precipChance = weatherListItem.findViewById(R.id.precip_chance);
						ImageView icon = weatherListItem.findViewById(R.id.icon);
						TextView temperature = weatherListItem.findViewById(R.id.temp);

						datetime.setText(daytimeStamp);
						precipChance.setText(hourly.get(i).get_precip_chance() + "%");
						if (useCelsius) {
							temperature.setText(hourly.get(i).get_tempC() + "°C");
						} else {
							temperature.setText(hourly.get(i).get_temp() + "°F");
						}

						String imgDrawableSd = "drawable/wx1_" + hourly.get(i).get_icon_code();
						int resourceSd = getResources().getIdentifier(imgDrawableSd, null, context.getPackageName());
						Drawable drawableSd = getResources().getDrawable(resourceSd);
						icon.setImageDrawable(drawableSd);


						// Fixed column width with full height, so four hourly items fill one row
						// width and the rest scroll.
						android.view.ViewGroup.MarginLayoutParams marginParams = new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(marginParams);
						weatherListItem.setLayoutParams(layoutParams);

						// Final copy of the loop index for the listener; the listener reads from
						// the local hourly list captured at build time.
						final int i1 = i;
						weatherListItem.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// The Celsius text is built first and replaced by the Fahrenheit
								// text when Celsius is off. Wind stays in mph either way, and the
								// dewpoint shows a bare degree sign.
								String hrMsg = hourly.get(i1).get_sky_long() +
									"\n\nPrecip Chance: " + hourly.get(i1).get_precip_chance() + "%" +
									"\nHumidity: " + hourly.get(i1).get_rh() + "%" +
									"\nWind: " + hourly.get(i1).get_wind_speed_mph() + "mph " + hourly.get(i1).get_wind_dir() +
									"\nHeat Index: " + hourly.get(i1).get_heat_indexC() + "°C" +
									"\nWind Chill: " + hourly.get(i1).get_wind_chillC() + "°C" +
									"\nCloud Coverage: " + hourly.get(i1).get_cloud_coverage() + "%" +
									"\nDewpoint: " + hourly.get(i1).get_dewpointC() + "°" +
									"\nUV Index: " + hourly.get(i1).get_uv_index();

								if (!useCelsius) {
									hrMsg = hourly.get(i1).get_sky_long() +
										"\n\nPrecip Chance: " + hourly.get(i1).get_precip_chance() + "%" +
										"\nHumidity: " + hourly.get(i1).get_rh() + "%" +
										"\nWind: " + hourly.get(i1).get_wind_speed_mph() + "mph " + hourly.get(i1).get_wind_dir() +
										"\nHeat Index: " + hourly.get(i1).get_heat_index() + "°F" +
										"\nWind Chill: " + hourly.get(i1).get_wind_chill() + "°F" +
										"\nCloud Coverage: " + hourly.get(i1).get_cloud_coverage() + "%" +
										"\nDewpoint: " + hourly.get(i1).get_dewpoint() + "°" +
										"\nUV Index: " + hourly.get(i1).get_uv_index();
								}

								// Showing a dialog on a finishing or destroyed activity fails, so
								// the tap is ignored in those states.
								if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
									AlertDialog.Builder confirm = new AlertDialog.Builder(mActivity);
									confirm.setMessage(hrMsg);
									confirm.setNegativeButton("Done", null);
									// Title example: DAY_OF_WEEK 3 and label "3pm" give "Tuesday
									// at 3pm".
									confirm.setTitle(daysOfWeek[dayInt - 1] + " at " + daytimeStamp);
									confirm.setIcon(drawableSd);
									AlertDialog confirmAlert = confirm.create();
									confirmAlert.show();
								}
							}
						});
					}
					hourlyLayout.addView(weatherListItem);
				}

				//daily forecast items
				dailyLayout.removeAllViews();
				// Daily rows come from the same pageNum as the hourly ones, so both lists must
				// hold an entry for every page.
				List<WXDaily> day = daily.get(pageNum);
				String uvIndex1 = "";
				String uvWarn = "";
				String sunrise = "";
				String sunset = "";
				String moonrise = "";
				String moonset = "";
				String moon_phase_text = "";
				String moon_phase = "";
				//each day
				for (int i = 0; i < day.size(); i++) {
					// The first day's row supplies today's UV, sunrise, sunset, moonrise, moonset
					// and moon phase values used below.
					if (i == 0) {
						//save first day as todays information
						uvIndex1 = day.get(i).get_uv_index();
						uvWarn = day.get(i).get_uv_description();
						sunrise = day.get(i).get_sunrise();
						sunset = day.get(i).get_sunset();
						moonrise = day.get(i).get_moonrise();
						moonset = day.get(i).get_moonset();
						moon_phase_text = day.get(i).get_moon_phase_text();
						moon_phase = day.get(i).get_moon_phase();
					}

					LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					View weatherListItem = null;
					if (inflater != null) {
						weatherListItem = inflater.inflate(R.layout.weather_list_view, dailyLayout, false);
					}
					if (weatherListItem != null) {
						TextView datetime = weatherListItem.findViewById(R.id.datetime);
						TextView precipChance = weatherListItem.findViewById(R.id.precip_chance);
						ImageView icon = weatherListItem.findViewById(R.id.icon);
						TextView temperature = weatherListItem.findViewById(R.id.temp);
						LinearLayout highLowContainer = weatherListItem.findViewById(R.id.high_low_container);
						TextView high_temp = weatherListItem.findViewById(R.id.temp_high);
						TextView low_temp = weatherListItem.findViewById(R.id.temp_low);
						temperature.setVisibility(View.GONE);
						highLowContainer.setVisibility(View.VISIBLE);

						// Shortens the day name to three characters, e.g. "Monday" to "Mon"; a
						// name shorter than three characters throws.
						datetime.setText(day.get(i).get_day_name().subSequence(0, 3));
						precipChance.setText(day.get(i).get_precip_chance() + "%");
						if (useCelsius) {
							high_temp.setText(day.get(i).get_temp_highC() + "°C");
							low_temp.setText(day.get(i).get_temp_lowC() + "°C");
						} else {
							high_temp.setText(day.get(i).get_temp_high() + "°F");
							low_temp.setText(day.get(i).get_temp_low() + "°F");
						}

						String imgDrawableSd = "drawable/wx1_" + day.get(i).get_icon_code();
						int resourceSd = getResources().getIdentifier(imgDrawableSd, null, context.getPackageName());
						Drawable drawableSd = getResources().getDrawable(resourceSd);
						icon.setImageDrawable(drawableSd);

						android.view.ViewGroup.MarginLayoutParams marginParams = new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(marginParams);
						weatherListItem.setLayoutParams(layoutParams);

						final int i1 = i;
						weatherListItem.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Phrase fallback: the day phrase (its _C variant when Celsius is
								// on); if that is empty, the night phrase (or its _C variant); if
								// still empty, the short phrase.
								String weather_phrase = day.get(i1).get_phrase_day();
								if (useCelsius) {
									weather_phrase = day.get(i1).get_phrase_dayC();
								}
								if (weather_phrase.equals("")) {
									weather_phrase = day.get(i1).get_phrase_night();
									if (useCelsius) {
										weather_phrase = day.get(i1).get_phrase_nightC();
									}
									if (weather_phrase.equals("")) {
										weather_phrase = day.get(i1).get_short_phrase();
									}
								}
								String dayMsg = weather_phrase +
									"\n\nSunrise: " + day.get(i1).get_sunrise() +
									"\nSunset: " + day.get(i1).get_sunset() +
									"\nPrecip Chance: " + day.get(i1).get_precip_chance() + "%" +
									"\nHumidity: " + day.get(i1).get_rh() + "%" +
									"\nWind: " + day.get(i1).get_wind_speed_mph() + "mph " + day.get(i1).get_wind_dir() +
									"\nClouds: " + day.get(i1).get_cloud_coverage() + "%" +
									"\nUV Index: " + day.get(i1).get_uv_index();

								if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
									AlertDialog.Builder confirm = new AlertDialog.Builder(mActivity);
									confirm.setMessage(dayMsg);
									confirm.setNegativeButton("Done", null);
									confirm.setTitle(day.get(i1).get_day_name());
									confirm.setIcon(drawableSd);
									AlertDialog confirmAlert = confirm.create();
									confirmAlert.show();
								}
							}
						});
						dailyLayout.addView(weatherListItem);
					}
				}

				// Dewpoint, heat index and wind chill come from the current conditions; humidity,
				// pressure and visibility below are printed in fixed units (%, in, mi).
				if (useCelsius) {
					String dpointVal = currents.get(pageNum).get_dewpointC() + "°C";
					String heatVal = currents.get(pageNum).get_heat_indexC() + "°C";
					String windVal = currents.get(pageNum).get_wind_chillC() + "°C";
					dewpoint.setText(dpointVal);
					heatIndex.setText(heatVal);
					windChill.setText(windVal);
				} else {
					String dpointVal = currents.get(pageNum).get_dewpoint() + "°F";
					String heatVal = currents.get(pageNum).get_heat_index() + "°F";
					String windVal = currents.get(pageNum).get_wind_chill() + "°F";
					dewpoint.setText(dpointVal);
					heatIndex.setText(heatVal);
					windChill.setText(windVal);
				}

				String humidityVal = currents.get(pageNum).get_rh() + "%";
				String barometerVal = currents.get(pageNum).get_pressure() + " in";
				// UV shows the description followed by the index, e.g. "High" and "8" give "High
				// 8".
				String uvIndexVal = uvWarn + " " + uvIndex1;
				String visibilityVal = currents.get(pageNum).get_visibility() + "mi";
				humidity.setText(humidityVal);
				barometer.setText(barometerVal);
				uvIndex.setText(uvIndexVal);
				visibility.setText(visibilityVal);

				sunriseText.setText(sunrise);
				sunsetText.setText(sunset);
				moonriseText.setText(moonrise);
				moonsetText.setText(moonset);
				phaseText.setText(moon_phase_text);

				Date sunriseDate = null;
				Date sunsetDate = null;
				// Both times parse onto the same epoch day, so their difference is the daylight
				// length. Sunrise "06:30:00 AM" and sunset "08:15:00 PM" are 49500 s apart, giving
				// 13 hours and 45 minutes, shown as "13:45 HRS". Minutes are not zero-padded, so 5
				// minutes prints "13:5 HRS".
				SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss a", Locale.US);
				try {
					sunriseDate = dateFormat.parse(sunrise);
					sunsetDate = dateFormat.parse(sunset);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// When either time fails to parse, the difference stays 0 and the text reads "0:0
				// HRS".
				long difference = 0;
				if (sunsetDate != null && sunriseDate != null)
					difference = sunsetDate.getTime() - sunriseDate.getTime();
				long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(difference);
				long diffInHours = ((diffInSeconds / 60) / 60);
				long diffInMinutes = ((diffInSeconds / 60) % 60);
				String daylightSum = diffInHours + ":" + diffInMinutes + " HRS";
				daylightText.setText(daylightSum);

				//update moon phase
				String moonDrawableName = "drawable/wx1_moon_" + moon_phase;
				int moonResource = getResources().getIdentifier(moonDrawableName, null, context.getPackageName());
				Drawable moonphaseDrawable = getResources().getDrawable(moonResource);
				phaseIcon.setImageDrawable(moonphaseDrawable);

				//set loader gone
				RelativeLayout loading = findViewById(R.id.loadingView);
				loading.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Full draw of the page at pageNum: reloads the three weather tables, rebuilds both strips,
	 * radar, stats, forecast text, video, imagery and sun/moon data. With no stored conditions it
	 * swaps the content for a no-network message. GetRadar and the direct-draw paths call it while
	 * initLoaded is false, and updateMapLocaiton calls it after that.
	 */
	private void showWeatherView() {
		currents = MainAppDelegate.getDataSource().getWXCurrents();
		daily = MainAppDelegate.getDataSource().getWxDaily();
		hourly = MainAppDelegate.getDataSource().getWxHourly();
		locationCount = 0;
		// The number of pages follows the stored current-conditions rows, one per location whose
		// feed parsed.
		NUM_PAGES = currents.size();
		if (findViewById(R.id.next_loc_button) != null) {
			findViewById(R.id.next_loc_button).setVisibility(pageNum < NUM_PAGES - 1 ? View.VISIBLE : View.GONE);
		}
		if (currents.size()>0) {
			if (findViewById(R.id.location_text) == null) {
				// the no-data view took the page's place: draw the screen anew
				isRefreshing = false;
				// Return keeps the rest of this method away from views that were removed; the
				// recreated activity runs onCreate again and draws from the stored rows.
				recreate();
				return;
			}
			//set background color
			content.setBackgroundColor(getWeatherBackgroundColor(currents.get(pageNum).get_icon_code()));
			// Only this view is null-checked; the other view fields are assumed set by onCreate.
			if (location != null)
                location.setText(currents.get(pageNum).get_location()); //set the city name
			if (useCelsius) {
				temp.setText(currents.get(pageNum).get_temperatureC() + "°C"); //set the temp
				feelsLike.setText("FEELS LIKE " + currents.get(pageNum).get_feels_likeC() + " °C | WIND: " + currents.get(pageNum).get_wind_dir() + " " + currents.get(pageNum).get_wind_speed() + " MPH");
			} else {
				temp.setText(currents.get(pageNum).get_temperature() + "°F"); //set the temp
				feelsLike.setText("FEELS LIKE " + currents.get(pageNum).get_feels_like() + " °F | WIND: " + currents.get(pageNum).get_wind_dir() + " " + currents.get(pageNum).get_wind_speed() + " MPH");
			}

			String currentDrawableName = "drawable/wx1_" + currents.get(pageNum).get_icon_code();
			int currentResource = getResources().getIdentifier(currentDrawableName, null, context.getPackageName());
			Drawable currentDrawable = getResources().getDrawable(currentResource);
			currentIcon.setImageDrawable(currentDrawable);

			summary.setText(currents.get(pageNum).get_sky());

			//hourly list items
			hourlyLayout.removeAllViews();
			dailyLayout.removeAllViews();
			Display display = null;
			WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			if (wm != null) {
				display = wm.getDefaultDisplay();
			}
			// When no display is available, size stays 0 by 0 and every column gets width 0.
			Point size = new Point();
			if (display != null) {
				display.getSize(size);
			}
			int rowWidth = size.x;
			if (getString(R.string.device_type).equals("tablet")) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					rowWidth = size.x / 3;
				} else {
					rowWidth = size.x / 2;
				}
			}
			int columnWidth = rowWidth / 4;
			//each hour
			List<WXHourly> hourly = this.hourly.get(pageNum);
			for (int i = 0; i < hourly.size(); i++) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
				Date date = null;
				try {
					date = dateFormat.parse(hourly.get(i).get_valid_date_local());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				Calendar calendar = GregorianCalendar.getInstance();
				calendar.setTime(date);
				int day = calendar.get(Calendar.DAY_OF_WEEK);
				int hr = calendar.get(Calendar.HOUR);
				int hr24 = calendar.get(Calendar.HOUR_OF_DAY);

				String timeStamp;
				if (!android.text.format.DateFormat.is24HourFormat(context)) {
					timeStamp = hr + "am";
				}else{
					timeStamp = "0" + hr24 + "00";
				}

				if (hr24 == 12) {
					if (!android.text.format.DateFormat.is24HourFormat(context)) {
						timeStamp = "12pm";
					} else {
						timeStamp = hr24 + "00";
					}
				}else if (hr24 > 11) {
					if (!android.text.format.DateFormat.is24HourFormat(context)) {
						timeStamp = hr + "pm";
					} else {
						timeStamp = hr24 + "00";
					}
				}else if (hr24 < 1) {
					if (!android.text.format.DateFormat.is24HourFormat(context)) {
						timeStamp = "12am";
					} else {
						timeStamp = "0" + hr24 + "00";
					}
				}

				switch (timeStamp) { //fix some numbers
					case "01100":
						timeStamp = "1100";
						break;
					case "01000":
						timeStamp = "1000";
						break;
					case "0pm":
						timeStamp = "12pm";
						break;
				}

				final String daytimeStamp = timeStamp;

				LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				View weatherListItem = null;
				if (inflater != null) {
					weatherListItem = inflater.inflate(R.layout.weather_list_view, hourlyLayout, false);
				}
				if (weatherListItem != null) {
					TextView datetime = weatherListItem.findViewById(R.id.datetime);
					TextView precipChance = weatherListItem.findViewById(R.id.precip_chance);
					ImageView icon = weatherListItem.findViewById(R.id.icon);
					TextView temperature = weatherListItem.findViewById(R.id.temp);

					datetime.setText(daytimeStamp);
					precipChance.setText(hourly.get(i).get_precip_chance() + "%");
					if (useCelsius) {
						temperature.setText(hourly.get(i).get_tempC() + "°C");
					} else {
						temperature.setText(hourly.get(i).get_temp() + "°F");
					}

					String imgDrawableSd = "drawable/wx1_" + hourly.get(i).get_icon_code();
					int resourceSd = getResources().getIdentifier(imgDrawableSd, null, context.getPackageName());
					Drawable drawableSd = getResources().getDrawable(resourceSd);
					icon.setImageDrawable(drawableSd);

					android.view.ViewGroup.MarginLayoutParams marginParams = new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(marginParams);
					weatherListItem.setLayoutParams(layoutParams);

					final int i1 = i;
					weatherListItem.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							String hrMsg = hourly.get(i1).get_sky_long() +
								"\n\nPrecip Chance: " + hourly.get(i1).get_precip_chance() + "%" +
								"\nHumidity: " + hourly.get(i1).get_rh() + "%" +
								"\nWind: " + hourly.get(i1).get_wind_speed_mph() + "mph " + hourly.get(i1).get_wind_dir() +
								"\nHeat Index: " + hourly.get(i1).get_heat_indexC() + "°C" +
								"\nWind Chill: " + hourly.get(i1).get_wind_chillC() + "°C" +
								"\nCloud Coverage: " + hourly.get(i1).get_cloud_coverage() + "%" +
								"\nDewpoint: " + hourly.get(i1).get_dewpointC() + "°" +
								"\nUV Index: " + hourly.get(i1).get_uv_index();

							if (!useCelsius) {
								hrMsg = hourly.get(i1).get_sky_long() +
									"\n\nPrecip Chance: " + hourly.get(i1).get_precip_chance() + "%" +
									"\nHumidity: " + hourly.get(i1).get_rh() + "%" +
									"\nWind: " + hourly.get(i1).get_wind_speed_mph() + "mph " + hourly.get(i1).get_wind_dir() +
									"\nHeat Index: " + hourly.get(i1).get_heat_index() + "°F" +
									"\nWind Chill: " + hourly.get(i1).get_wind_chill() + "°F" +
									"\nCloud Coverage: " + hourly.get(i1).get_cloud_coverage() + "%" +
									"\nDewpoint: " + hourly.get(i1).get_dewpoint() + "°" +
									"\nUV Index: " + hourly.get(i1).get_uv_index();
							}

							if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
								AlertDialog.Builder confirm = new AlertDialog.Builder(mActivity);
								confirm.setMessage(hrMsg);
								confirm.setNegativeButton("Done", null);
								confirm.setTitle(daysOfWeek[day - 1] + " at " + daytimeStamp);
								confirm.setIcon(drawableSd);
								AlertDialog confirmAlert = confirm.create();
								confirmAlert.show();
							}
						}
					});
					hourlyLayout.addView(weatherListItem);
				}
			}

			//daily forecast items
			List<WXDaily> day = daily.get(pageNum);
			String uvIndex1 = "";
			String uvWarn = "";
			String sunrise = "";
			String sunset = "";
			String moonrise = "";
			String moonset = "";
			String moon_phase_text = "";
			String moon_phase = "";
			//each day
			for (int i = 0; i < day.size(); i++) {
				if (i == 0) {
					//save first day as todays information
					uvIndex1 = day.get(i).get_uv_index();
					uvWarn = day.get(i).get_uv_description();
					sunrise = day.get(i).get_sunrise();
					sunset = day.get(i).get_sunset();
					moonrise = day.get(i).get_moonrise();
					moonset = day.get(i).get_moonset();
					moon_phase_text = day.get(i).get_moon_phase_text();
					moon_phase = day.get(i).get_moon_phase();
				}
				LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				View weatherListItem = null;
				if (inflater != null) {
					weatherListItem = inflater.inflate(R.layout.weather_list_view, dailyLayout, false);
				}
				if (weatherListItem != null) {
					TextView datetime = weatherListItem.findViewById(R.id.datetime);
					TextView precipChance = weatherListItem.findViewById(R.id.precip_chance);
					ImageView icon = weatherListItem.findViewById(R.id.icon);
					TextView temperature = weatherListItem.findViewById(R.id.temp);
					LinearLayout highLowContainer = weatherListItem.findViewById(R.id.high_low_container);
					TextView high_temp = weatherListItem.findViewById(R.id.temp_high);
					TextView low_temp = weatherListItem.findViewById(R.id.temp_low);
					temperature.setVisibility(View.GONE);
					highLowContainer.setVisibility(View.VISIBLE);

					datetime.setText(day.get(i).get_day_name().subSequence(0, 3));
					precipChance.setText(day.get(i).get_precip_chance() + "%");
					if (useCelsius) {
						high_temp.setText(day.get(i).get_temp_highC() + "°C");
						low_temp.setText(day.get(i).get_temp_lowC() + "°C");
					} else {
						high_temp.setText(day.get(i).get_temp_high() + "°F");
						low_temp.setText(day.get(i).get_temp_low() + "°F");
					}

					String imgDrawableSd = "drawable/wx1_" + day.get(i).get_icon_code();
					int resourceSd = getResources().getIdentifier(imgDrawableSd, null, context.getPackageName());
					Drawable drawableSd = getResources().getDrawable(resourceSd);
					icon.setImageDrawable(drawableSd);

					android.view.ViewGroup.MarginLayoutParams marginParams = new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(marginParams);
					weatherListItem.setLayoutParams(layoutParams);

					final int i1 = i;
					weatherListItem.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							String weather_phrase = day.get(i1).get_phrase_day();
							if (useCelsius) {
								weather_phrase = day.get(i1).get_phrase_dayC();
							}
							if (weather_phrase.equals("")) {
								weather_phrase = day.get(i1).get_phrase_night();
								if (useCelsius) {
									weather_phrase = day.get(i1).get_phrase_nightC();
								}
								if (weather_phrase.equals("")) {
									weather_phrase = day.get(i1).get_short_phrase();
								}
							}
							String dayMsg = weather_phrase +
								"\n\nSunrise: " + day.get(i1).get_sunrise() +
								"\nSunset: " + day.get(i1).get_sunset() +
								"\nPrecip Chance: " + day.get(i1).get_precip_chance() + "%" +
								"\nHumidity: " + day.get(i1).get_rh() + "%" +
								"\nWind: " + day.get(i1).get_wind_speed_mph() + "mph " + day.get(i1).get_wind_dir() +
								"\nClouds: " + day.get(i1).get_cloud_coverage() + "%" +
								"\nUV Index: " + day.get(i1).get_uv_index();

							if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
								AlertDialog.Builder confirm = new AlertDialog.Builder(mActivity);
								confirm.setMessage(dayMsg);
								confirm.setNegativeButton("Done", null);
								confirm.setTitle(day.get(i1).get_day_name());
								confirm.setIcon(drawableSd);
								AlertDialog confirmAlert = confirm.create();
								confirmAlert.show();
							}
						}
					});
					dailyLayout.addView(weatherListItem);
				}
			}

			//radar view image or use the webview
			int radarHeight = radarContainer.getWidth() * 9 / 16;
			ViewGroup.LayoutParams radarParams = radarView.getLayoutParams();
			radarParams.height = radarHeight;
			radarView.setLayoutParams(radarParams);
			// Check for AMAZON
			if (!isAmazonDevice && !fromAmazonStore && !paused) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				// Any radar fragment left under the tag is removed and the removal executed at
				// once, so the new fragment added under the same tag does not sit beside the old
				// one.
				if(getSupportFragmentManager().findFragmentByTag(FD_MAP_SCREEN_TAG) != null) {
					mapFragment = getSupportFragmentManager().findFragmentByTag(FD_MAP_SCREEN_TAG);
					getSupportFragmentManager().beginTransaction().remove(mapFragment).commitAllowingStateLoss();
					getSupportFragmentManager().executePendingTransactions();
				}
				// A new fragment is created on each call, so isAdded() below is false and the add
				// always runs.
				animatedRadarFragment = new AnimatedRadarFragment();
				animatedRadarFragment.isWeatherPage = true;
				mapFragment = animatedRadarFragment;

				if (!mapFragment.isAdded()) {
					FragmentTransaction ft = fragmentManager.beginTransaction();
					// Added to the back stack; onKeyDown pops the whole back stack before
					// finishing so Back does not only remove fragments.
					ft.add(R.id.radar_view, mapFragment, FD_MAP_SCREEN_TAG);
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
					fragmentManager.executePendingTransactions();
				}
			} else {
				// Amazon Wrapper
				LinearLayout.LayoutParams webviewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				webviewParams.height = radarHeight;
				WebView webview = new WebView(context);
				webview.setLayoutParams(webviewParams);
				webview.getSettings().setJavaScriptEnabled(true);
				radarView.addView(webview);

				domain = sharedPrefs.getString("domain", "");
				domainPrefix = sharedPrefs.getString("domainPrefix", "");
				webview.loadUrl(domainPrefix + "/templates/fullscreenInteractiveRadar?appzip=" + zip);
			}
			// A transparent layer with the radar's layout params sits over the radar and catches
			// taps, opening the animated radar action for the current zip.
			RelativeLayout overlay = new RelativeLayout(context);
			overlay.setLayoutParams(radarView.getLayoutParams());
			radarContainer.addView(overlay);
			//set the click listener to open animated radar
			overlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActionHandler actionHandler = new ActionHandler(ViewWeather.this);
					Intent intent = actionHandler.getSingleIntent(
						"action_weather_radar",
						"Animated Radar",
						zip, //send the current zip
						"",
						"",
						wnszNum,
						trackerString,
						false);
					startActivity(intent);
				}
			});

			if (useCelsius) {
				String dpointVal = currents.get(pageNum).get_dewpointC() + "°C";
				String heatVal = currents.get(pageNum).get_heat_indexC() + "°C";
				String windVal = currents.get(pageNum).get_wind_chillC() + "°C";
				dewpoint.setText(dpointVal);
				heatIndex.setText(heatVal);
				windChill.setText(windVal);
			} else {
				String dpointVal = currents.get(pageNum).get_dewpoint() + "°F";
				String heatVal = currents.get(pageNum).get_heat_index() + "°F";
				String windVal = currents.get(pageNum).get_wind_chill() + "°F";
				dewpoint.setText(dpointVal);
				heatIndex.setText(heatVal);
				windChill.setText(windVal);
			}

			String humidityVal = currents.get(pageNum).get_rh() + "%";
			String barometerVal = currents.get(pageNum).get_pressure() + " in";
			String uvIndexVal = uvWarn + " " + uvIndex1;
			String visibilityVal = currents.get(pageNum).get_visibility() + "mi";
			humidity.setText(humidityVal);
			barometer.setText(barometerVal);
			uvIndex.setText(uvIndexVal);
			visibility.setText(visibilityVal);

			// Stat rows are added only before the first full draw, since later calls would append
			// duplicates to statsContainer.
			if (statsArray.size() > 0) { //show if we have stats
				statsContainer.setVisibility(View.VISIBLE);
				if (!initLoaded) {
					for (int i = 0; i < statsArray.size(); i++) {
						LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
						if (inflater != null) {
							View weatherListItem = inflater.inflate(R.layout.weather_text_row_view, dailyLayout, false);
							StatsObject stat = statsArray.get(i);
							ImageView img = weatherListItem.findViewById(R.id.row_img);
							TextView txt1 = weatherListItem.findViewById(R.id.row_label);
							TextView txt2 = weatherListItem.findViewById(R.id.row_value);
							img.setVisibility(View.GONE);
							// Decoding twice: the first pass turns entities into text and the
							// second renders any markup that text contains, e.g.
							// "&lt;b&gt;Hi&lt;/b&gt;" becomes "<b>Hi</b>" and then a bold "Hi".
							String decodedTitle = Html.fromHtml(stat.title).toString();
							String decodedDesc = Html.fromHtml(stat.stat).toString();
							txt1.setText(Html.fromHtml(decodedTitle));
							txt2.setText(Html.fromHtml(decodedDesc));
							statsContainer.addView(weatherListItem);
						}
					}
				}
			} else {
				statsContainer.setVisibility(View.GONE);
			}
			//Show detailed forecast text
			String detailedForecastText = sharedPrefs.getString("detailedForecastText", "");
			if (!detailedForecastText.isEmpty()) {
				forecastContainer.setVisibility(View.VISIBLE);
				forecastText.setVisibility(View.VISIBLE);
				String decodedDesc = Html.fromHtml(detailedForecastText).toString();
				forecastText.setText(Html.fromHtml(decodedDesc));
			} else {
				forecastText.setVisibility(View.GONE);
				forecastContainer.setVisibility(View.GONE);
			}
			if (!vidID.equals("")) {
				videoContainer.setVisibility(View.VISIBLE);
				// The player frame gets a 16:9 height from its current width.
				int videoHeight = videoView.getWidth() * 9 / 16;
				ViewGroup.LayoutParams videoParams = videoView.getLayoutParams();
				videoParams.height = videoHeight;
				videoView.setLayoutParams(videoParams);
				// Check for AMAZON
				if (!isAmazonDevice && !fromAmazonStore) {
					Random rand = new Random();
					// nextInt(888888) + 111111 gives a six-digit value from 111111 to 999998,
					// which replaces "[timestamp]" in the ad tag template.
					int randomNum = rand.nextInt(999999 - 111111) + 111111;
					String adTag = "";
					if (vidCategory != null && !vidCategory.equals("")) {
						adTag = vidCategory.replace("[timestamp]", Integer.toString(randomNum));
					}
					List<MediaSource> sources = new ArrayList<MediaSource>();
					// The HD URL is always the first source; SD is added only when it is non-empty
					// and differs from HD.
					sources.add(new MediaSource(vidHD));
					if (vidHD != null && vidSD != null && !vidSD.equals("") && !vidHD.equals(vidSD)) {
						sources.add(new MediaSource(vidSD));
					}
					List<Caption> tracks = new ArrayList<Caption>();
					if (vidCaption != null && !vidCaption.equals("")) {
						// Caption track is attached but not selected by default.
						Caption c = new Caption(vidCaption);
						c.setDefault(false);
						tracks.add(c);
					}
					// Create a PlaylistItem using the source and tracks created above
					PlaylistItem pi = new PlaylistItem();
					pi.setSources(sources);
					if (!adTag.equals("")) {
						// Create an ima (google) ad
						AdBreak adBreak = new AdBreak("pre", AdSource.IMA, adTag);
						// Create a list of adBreaks and add them to a new PlaylistItem to show up on the JWPlayerView
						List<AdBreak> adschedule = new LinkedList<AdBreak>();
						adschedule.add(adBreak);
						pi.setAdSchedule(adschedule);
					}
					pi.setCaptions(tracks);
					if (vidThumb != null && !vidThumb.equals("")) {
						pi.setImage(vidThumb);
					}
					List<PlaylistItem> playlist = new ArrayList<PlaylistItem>();
					playlist.add(pi);
					// The player config holds a playlist of exactly one item.
					final PlayerConfig config = new PlayerConfig.Builder()
						.playlist(playlist)
						.build();
					videoFragment = JWPlayerSupportFragment.newInstance(config);
					FragmentTransaction videoTransaction = mFragmentManager.beginTransaction();
					// The first draw adds the player fragment; later draws replace whatever sits
					// in video_view with a new player.
					if (!initLoaded) {
						if (!videoFragment.isAdded()) {
							videoTransaction.add(R.id.video_view, videoFragment);
							videoTransaction.addToBackStack(null);
							videoTransaction.commitAllowingStateLoss();
							mFragmentManager.executePendingTransactions();
						}
					} else {
						videoTransaction.replace(R.id.video_view, videoFragment);
						videoTransaction.addToBackStack(null);
						videoTransaction.commitAllowingStateLoss();
						mFragmentManager.executePendingTransactions();
					}
					// The handler is given the player and the window; the returned instance is not
					// kept.
					jwPlayerView = videoFragment.getPlayer();
					@SuppressWarnings("unused")
					KeepScreenOnHandler keepScreenOnHandler = new KeepScreenOnHandler(jwPlayerView, getWindow());
					jwPlayerView.addOnAdErrorListener(new AdvertisingEvents.OnAdErrorListener() {
						@Override
						public void onAdError(AdErrorEvent adErrorEvent) {
							// Ad errors are only logged, with empty text standing in for a missing
							// tag or message.
							Log.e("HERE VVP onAdError", "Tag: " + (!adErrorEvent.getTag().isEmpty() ? adErrorEvent.getTag() : "") + " ERROR: " + (!adErrorEvent.getMessage().isEmpty() ? adErrorEvent.getMessage() : "") + "");
						}
					});
					jwPlayerView.addOnTimeListener(new VideoPlayerEvents.OnTimeListener() {
						@Override
						public void onTime(TimeEvent timeEvent) {
							// A duration of -1 or less is reported once as "video_livestream";
							// with a known duration, position 0 reports "video_start".
							if (timeEvent.getDuration() > -1) {
								if (timeEvent.getPosition() > 0) {
									// Progress is position / duration: duration 200 and position
									// 110 give 0.55, which falls in the 50% band. The bands are
									// below 0.05 for start, [0.25, 0.5) for 25, [0.5, 0.75) for
									// 50, [0.75, 0.99) for 75, and 0.99 or more for complete; each
									// fires only while its flag is unset.
									double percent = (float) timeEvent.getPosition() / (float) timeEvent.getDuration();
									// Update Analytics to track 25%, 50%, 75%, END for VOD
									if (percent < 0.05 && !trackedStart) {
										trackedStart = true;
										// Track with Google Analytics
										Tracker tracker = MainAppDelegate.getGaTracker();
										tracker.send(new HitBuilders.EventBuilder()
											.setCategory("video_progress")
											.setAction("video_start")
											.setLabel(vidTitle + "_" + vidID)
											.setValue(0L)
											.build());
									} else if (percent >= 0.25 && percent < 0.5 && !trackedQuarter) {
										trackedQuarter = true;
										// Track with Google Analytics
										Tracker tracker = MainAppDelegate.getGaTracker();
										tracker.send(new HitBuilders.EventBuilder()
											.setCategory("video_progress")
											.setAction("video_progress_25")
											.setLabel(vidTitle + "_" + vidID)
											.setValue(25L)
											.build());
									} else if (percent >= 0.5 && percent < 0.75 && !trackedHalf) {
										trackedHalf = true;
										// Track with Google Analytics
										Tracker tracker = MainAppDelegate.getGaTracker();
										tracker.send(new HitBuilders.EventBuilder()
											.setCategory("video_progress")
											.setAction("video_progress_50")
											.setLabel(vidTitle + "_" + vidID)
											.setValue(50L)
											.build());
									} else if (percent >= 0.75 && percent < 0.99 && !trackedThird) {
										trackedThird = true;
										// Track with Google Analytics
										Tracker tracker = MainAppDelegate.getGaTracker();
										tracker.send(new HitBuilders.EventBuilder()
											.setCategory("video_progress")
											.setAction("video_progress_75")
											.setLabel(vidTitle + "_" + vidID)
											.setValue(75L)
											.build());
									} else if (percent >= 0.99 && !trackedComplete) {
										trackedComplete = true;
										// Track with Google Analytics
										Tracker tracker = MainAppDelegate.getGaTracker();
										tracker.send(new HitBuilders.EventBuilder()
											.setCategory("video_progress")
											.setAction("video_complete")
											.setLabel(vidTitle + "_" + vidID)
											.setValue(100L)
											.build());
									}
								} else {
									if (!trackedStart) {
										trackedStart = true;
										// Track with Google Analytics
										Tracker tracker = MainAppDelegate.getGaTracker();
										tracker.send(new HitBuilders.EventBuilder()
											.setCategory("video_progress")
											.setAction("video_start")
											.setLabel(vidTitle + "_" + vidID)
											.setValue(0L)
											.build());
									}
								}
							} else {
								if (!trackedStart) {
									trackedStart = true;
									// Track with Google Analytics
									Tracker tracker = MainAppDelegate.getGaTracker();
									tracker.send(new HitBuilders.EventBuilder()
										.setCategory("video_progress")
										.setAction("video_livestream")
										.setLabel(vidTitle + "_" + vidID)
										.setValue(0L)
										.build());
								}
							}
						}
					});
				} else {
					// Without the player, the frame shows a black box with a centered play icon
					// and a spacer layer.
					videoView.setBackgroundColor(Color.BLACK);
					final float scale = context.getResources().getDisplayMetrics().density;
					// 44 dp converted to pixels with rounding, e.g. density 2.0 gives (int) (88 +
					// 0.5) = 88 px.
					int pixels = (int) (44 * scale + 0.5f);
					final RelativeLayout.LayoutParams playButtonParams = new RelativeLayout.LayoutParams(pixels, pixels);
					playButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT, videoView.getId());
					ImageView playButton = new ImageView(context);
					playButton.setLayoutParams(playButtonParams);
					playButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.play_overlay));
					playButton.setAlpha(0.8f);
					videoView.addView(playButton);
					RelativeLayout vidSpacer = new RelativeLayout(context);
					vidSpacer.setLayoutParams(videoView.getLayoutParams());
					videoView.addView(vidSpacer);
				}
			} else {
				videoContainer.setVisibility(View.GONE);
			}
			if (imageryArray.size() > 0) {
				imageryContainer.setVisibility(View.VISIBLE);
				//only build once
				if (imageryContainer.getChildCount() <= 1) {
					LinearLayout.LayoutParams webviewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					WebView webview = new WebView(context);
					webview.setLayoutParams(webviewParams);
					webview.setId(R.id.webview);
					webview.getSettings().setJavaScriptEnabled(true);
					// Mixed content mode exists only from Lollipop on, so older versions keep the
					// default.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
					}
					webview.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// A tap asks the parent not to intercept touches, so the slide show's
							// gestures reach the WebView instead of the scrolling parent.
							v.getParent().requestDisallowInterceptTouchEvent(true);
						}
					});
					webview.setWebViewClient(new WebViewClient() {
						@Override
						public void onPageFinished(WebView view, String url) {
							// Once the page loads, the WebView is resized to 16:9 of its width,
							// replacing the wrap-content height it started with.
							int height = view.getWidth() * 9 / 16;
							ViewGroup.LayoutParams params = view.getLayoutParams();
							params.height = height;
							view.setLayoutParams(params);
						}
					});
					imageryContainer.addView(webview);
					// Loads the app slide show template from the domainPrefix preference read at
					// build time.
					webview.loadUrl(sharedPrefs.getString("domainPrefix", "") + "/templates/App_Slide_Show?wf=y&v=2");
				}
			} else {
				imageryContainer.setVisibility(View.GONE);
			}
			sunriseText.setText(sunrise);
			sunsetText.setText(sunset);
			moonriseText.setText(moonrise);
			moonsetText.setText(moonset);
			phaseText.setText(moon_phase_text);

			Date sunriseDate = null;
			Date sunsetDate = null;
			SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss a", Locale.US);
			try {
				sunriseDate = dateFormat.parse(sunrise);
				sunsetDate = dateFormat.parse(sunset);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Daylight, the moon icon and initLoaded are set only when both sun times parse;
			// otherwise the next task result runs the full draw again.
			if(sunriseDate != null && sunsetDate != null) {
				long difference = sunsetDate.getTime() - sunriseDate.getTime();
				long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(difference);
				long diffInHours = ((diffInSeconds / 60) / 60);
				long diffInMinutes = ((diffInSeconds / 60) % 60);
				String daylightSum = diffInHours + ":" + diffInMinutes + " HRS";
				daylightText.setText(daylightSum);

				//update moon phase
				String moonDrawableName = "drawable/wx1_moon_" + moon_phase;
				int moonResource = getResources().getIdentifier(moonDrawableName, null, context.getPackageName());
				Drawable moonphaseDrawable = getResources().getDrawable(moonResource);
				phaseIcon.setImageDrawable(moonphaseDrawable);
				initLoaded = true;
			}

			//set loader gone
			RelativeLayout loading = findViewById(R.id.loadingView);
			loading.setVisibility(View.GONE);
		} else {
			// No Current Locations Available (UI Response to no storage saved)
			initLoaded = true;
			//set loader gone
			RelativeLayout loading = findViewById(R.id.loadingView);
			loading.setVisibility(View.GONE);
			// Every child of the content container is removed, which also removes the location
			// views the early recreate check looks for.
			content.removeAllViews();
			LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			if (inflater != null) {
				View noNetwork = inflater.inflate(R.layout.view_no_network, content, false);
				TextView noNetworkText = noNetwork.findViewById(R.id.noNetworkText);
				content.addView(noNetwork);
				noNetworkText.setText(getResources().getString(R.string.no_network_weather));
			}
		}
	}

	/**
	 * Only for devices without the store/device flags: moves the radar fragment's map to the new
	 * location and then redraws the whole page, which also replaces the radar fragment.
	 */
	private void updateMapLocaiton() {
		// Check for AMAZON
		if (!isAmazonDevice && !fromAmazonStore) {
			if (animatedRadarFragment != null) {
				animatedRadarFragment.updateLocationOnMap();
			}
			showWeatherView();
		}
	}

	//background color for the given weather icon code
	private int getWeatherBackgroundColor(String iconCode) {
		// Default colour rgb(51, 127, 235) applies to any icon code that no case lists.
		int red = 51;
		int green = 127;
		int blue = 235;
		// Codes are grouped into shared colours; iconCode must not be null, since a string switch
		// on null throws NullPointerException.
		switch (iconCode) {
			case "66":
			case "67":
			case "69":
			case "75":
			case "91":
			case "92":
			case "93":
			case "94":
				red = 52;
				green = 118;
				blue = 212;
				break;
			case "70":
			case "104":
				red = 170;
				green = 171;
				blue = 193;
				break;
			case "74":
			case "77":
			case "79":
			case "80":
			case "81":
			case "83":
			case "88":
				red = 147;
				green = 156;
				blue = 199;
				break;
			case "76":
			case "82":
			case "87":
			case "89":
			case "90":
				red = 81;
				green = 102;
				blue = 212;
				break;
			case "84":
			case "95":
			case "96":
				red = 138;
				green = 140;
				blue = 167;
				break;
			case "97":
			case "115":
				red = 57;
				green = 3;
				blue = 82;
				break;
			case "98":
			case "99":
			case "102":
			case "103":
				red = 74;
				green = 52;
				blue = 85;
				break;
			case "100":
			case "101":
			case "116":
				red = 57;
				green = 56;
				blue = 58;
				break;
			case "105":
			case "106":
			case "107":
			case "111":
			case "112":
				red = 56;
				green = 40;
				blue = 64;
				break;
			case "108":
			case "109":
			case "110":
			case "113":
			case "114":
				red = 111;
				green = 85;
				blue = 123;
				break;
		}
		// Color.rgb packs the components with full alpha.
		return Color.rgb(red, green, blue);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.currents, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				//reload weather
				RelativeLayout loading = findViewById(R.id.loadingView);
				loading.setVisibility(View.VISIBLE);
				initLoaded = true;
				isRefreshing = true;
				pageNum = 0;
				locations.clear();
				// Stored weather is deleted before the download starts; the download task deletes
				// it again at the start of its background work.
				MainAppDelegate.getDataSource().deleteAllWeather();
				MainAppDelegate.getDataSource().deleteAllWeatherDaily();
				MainAppDelegate.getDataSource().deleteAllWeatherHourly();
				// Reloads locations with the same default-entry fallback as onCreate.
				locations = MainAppDelegate.getDataSource().getAllLocations();
				if (locations.size() < 1) {
					String zipCode = sharedPrefs.getString("default_zip_code", "");
					Locations l = new Locations();
					l.setPlaceID("0");
					l.setName("Default");
					l.setZip(zipCode);
					l.setIsGPS("false");
					locations.add(l);
				}
				new DownloadWeatherTask(this).execute(locations.get(0).getZip());
				return true;
			case R.id.menu_change_location:
				// Edit locations
				editLocationsSelected = true;
				// editLocationsSelected is only set here; the editor receives the container name.
				Intent intentLoc = new Intent(context, ViewEditLocations.class);
				intentLoc.putExtra("container", container);
				startActivity(intentLoc);
				return true;
			case R.id.menu_settings:
				// Settings
				startActivityForResult(new Intent(this, SettingsActivity.class), 1);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * True when the stored weather timestamp is two minutes (120000 ms) or more away from now in
	 * either direction; a missing timestamp reads as 0 and returns true.
	 */
	public boolean doesApplicationNeedRefreshed() {
		long currentTime = System.currentTimeMillis();
		if (Math.abs(sharedPrefs.getLong("wx_updated_timestamp", 0) - currentTime) >= 120000) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Pauses both ads, stops a playing video and marks the screen paused and backgrounded. Running
	 * tasks check paused, so downloads started before this skip their remaining locations.
	 */
	@Override
	protected void onPause() {
		adView320.pause();
		adView300.pause();
		paused = true;
		sentToBg = true;
		if (jwPlayerView != null && jwPlayerView.getState() == PlayerState.PLAYING) {
			jwPlayerView.stop();
		}
		if (videoFragment != null) {
			videoFragment.onPause();
		}
		// Cleared so onResume rebuilds the screen name from container and title instead of
		// appending to the previous path.
		trackerString = "";
		super.onPause();
	}


	/**
	 * Resumes ads and the player. After a background trip with stale data it forces a refetch, and
	 * on every resume it sends a GA screen view.
	 */
	@Override
	protected void onResume() {
		adView320.resume();
		adView300.resume();
		paused = false;
		if (videoFragment != null) {
			videoFragment.onResume();
		}
		if (sentToBg) {
			sentToBg = false;
			if (doesApplicationNeedRefreshed()) {
				// Zeroes the weather and news timestamps and resets the news path so other screens
				// also see their data as stale and refetch.
				SharedPreferences.Editor editor = sharedPrefs.edit();
				//set the wx time 0 to force an update
				editor.putLong("wx_updated_timestamp", 0);
				//set the news time 0 to force an update
				editor.putString("news_updated_path", "/");
				editor.putLong("news_updated_timestamp", 0);
				editor.apply();
				RelativeLayout loading = findViewById(R.id.loadingView);
				loading.setVisibility(View.VISIBLE);
				// The locations list is rebuilt from the data source with the default fallback, so
				// locations.get(0) below exists.
				locations.clear();
				locations = null;
				locations = MainAppDelegate.getDataSource().getAllLocations();
				if (locations.size() < 1) {
					String zipCode = sharedPrefs.getString("default_zip_code", "");
					Locations l = new Locations();
					l.setPlaceID("0");
					l.setName("Default");
					l.setZip(zipCode);
					l.setIsGPS("false");
					locations.add(l);
				}
				new DownloadWeatherTask(this).execute(locations.get(0).getZip());
			}
		}
		super.onResume();
		// Missing extras default to "Weather" for both the container and the title.
		if (container == null || container.isEmpty()) {
			container = "Weather";
		}
		if (title == null || title.isEmpty()) {
			title = "Weather";
		}
		// Screen name examples: the intent's tracker "News" gives "News/Weather (<zip>)"; after
		// any pause the tracker is empty, so it becomes "Weather/Weather (<zip>)" when the extras
		// were missing.
		if (!trackerString.equals("")) {
			trackerString = trackerString + "/" + title + " (" + locations.get(0).getZip() + ")";
			// GA Screen Track
			MainAppDelegate.getGaTracker().setScreenName(trackerString);
		} else {
			trackerString = container + "/" + title + " (" + locations.get(0).getZip() + ")";
			// GA Screen Track
			MainAppDelegate.getGaTracker().setScreenName(trackerString);
		}
		// Report the screen view to GA
		MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
	}


	/**
	 * Shows the sun panel for the sun button and the moon panel for the moon button; any other ID
	 * changes nothing.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		//for sun/moon data view
		sunContainer = findViewById(R.id.sun_container);
		moonContainer = findViewById(R.id.moon_container);
		if (checkedId == R.id.sunButton) {
			sunContainer.setVisibility(View.VISIBLE);
			moonContainer.setVisibility(View.GONE);
		} else if (checkedId == R.id.moonButton) {
			sunContainer.setVisibility(View.GONE);
			moonContainer.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Destroys the video fragment and both ads and empties the video holders before the base
	 * teardown; the ad fields must already be set, so onCreate must have run.
	 */
	@Override
	public void onDestroy() {
		if (videoFragment != null) {
			videoFragment.onDestroy();
		}
		adView320.removeAllViews();
		adView320.destroy();
		adView300.removeAllViews();
		adView300.destroy();

		videoContainer.removeAllViews();
		videoContainer = null;
		videoView.removeAllViews();
		videoView = null;
		super.onDestroy();
	}

	/**
	 * Quantcast tracking starts here and stops in onStop, labelled with the station call letters,
	 * only without the store/device flags.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Check for AMAZON
		if (!isAmazonDevice && !fromAmazonStore) {
			String[] labels = {"Stations." + getString(R.string.call_letters)};
			QuantcastClient.activityStart(context, getString(R.string.quantcast_api_key), null, labels );
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Check for AMAZON
		if (!isAmazonDevice && !fromAmazonStore) {
			QuantcastClient.activityStop();
		}
	}

	/**
	 * Back first leaves fullscreen video. Otherwise it pops every back-stack entry (the radar and
	 * player fragments were added with addToBackStack) and finishes the activity. Both cases
	 * return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (jwPlayerView != null && jwPlayerView.getFullscreen()) {
				jwPlayerView.setFullscreen(false, true);
				return false;
			}else {
				mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				finish();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	//inner async task class to get the weather alert from Domain
	public static class DownloadWeatherAlertTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Weak reference so the running task does not keep a finished activity alive; every use
		 * checks get() for null first.
		 */
		private WeakReference<ViewWeather> activityReference;

		DownloadWeatherAlertTask(ViewWeather context) {
			activityReference = new WeakReference<>(context);
		}

		/**
		 * Fetches the severe weather alert text with a GET request and stores it under
		 * weather_alert; it always returns true.
		 */
		@Override
		protected Boolean doInBackground(Void... voids) {

			String param_url = sharedPrefs.getString("domainPrefix", "") + "/templates/appSevereWeatherAlert";
			int random = new Random().nextInt(999);
			String response = "";
			try {
				// A random 0–998 query value makes each request URL differ.
				URL url = new URL(param_url + "?abc=" + random);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setDoOutput(false);
				urlConnection.setRequestMethod("GET");
				urlConnection.setRequestProperty("Accept-Charset", "UTF-8"); //non ASCII
				// Reads time out after 10 seconds and connects after 15; an IOException leaves
				// response empty, which stores an empty alert.
				urlConnection.setReadTimeout(10000);
				urlConnection.setConnectTimeout(15000);
				urlConnection.connect();

				try {
					StringBuilder  sb = new StringBuilder ();
					BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
					BufferedReader reader = new BufferedReader(new InputStreamReader(in));
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
					urlConnection.disconnect();
					response = sb.toString();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			SharedPreferences.Editor editor = sharedPrefs.edit();
			// Responses of five characters or fewer, or any containing "DOCTYPE" (an HTML page),
			// count as no alert and clear the stored value.
			if (response.length() > 5 && !response.contains("DOCTYPE")) {
				editor.putString("weather_alert", response); //save it to shared
			} else {
				editor.putString("weather_alert", "");
			}
			editor.apply();
			return true;
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(Boolean result) {
			if (activityReference.get() == null) return;
			// While paused nothing happens; otherwise the same GetRadar-or-draw dispatch as
			// onCreate runs.
			if (!activityReference.get().paused) {
				// Check for AMAZON
				if (!activityReference.get().isAmazonDevice && !activityReference.get().fromAmazonStore) {
					new GetRadar(activityReference.get()).execute("");
				} else {
					if (!activityReference.get().initLoaded) {
						activityReference.get().showWeatherView();
					}else{
						activityReference.get().isRefreshing = false;
						activityReference.get().updateWeatherViewsForLocation(0);
					}
				}
			}
		}
	}

	//inner async task class to geocode the current zip for the radar map
	static class GetRadar extends AsyncTask<String, String, String> {
		/**
		 * Weak reference to the activity; the geocoder also uses it as its context.
		 */
		private WeakReference<ViewWeather> activityReference;

		GetRadar(ViewWeather context) {
			activityReference = new WeakReference<>(context);
		}

		/**
		 * Geocodes the activity's current zip with up to 10 results. The first result carrying a
		 * postal code gives "zip,latitude,longitude"; none gives an empty string; an IOException
		 * or a gone activity gives null.
		 */
		@Override
		protected String doInBackground(String... params) {
			if (activityReference.get() == null) return null;
			Geocoder coder = new Geocoder(activityReference.get(), Locale.getDefault());
			List<Address> address;
			try {
				address = coder.getFromLocationName(activityReference.get().zip, 10);
				for (Address add : address) {
					if(add.getPostalCode() != null){
						return activityReference.get().zip +","+add.getLatitude()+","+add.getLongitude();
					}
				}
				return "";
			}catch(IOException e) {
				Log.e("HERE","ERROR: "+e.getLocalizedMessage());
				e.printStackTrace();
				return null;
			}
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			if (activityReference.get() == null) return;
			activityReference.get().coords = result;
			// Before the first full draw this draws the page; afterwards it moves the map and
			// redraws, and a pending refresh with non-empty currents also redraws page 0 and
			// clears the flag.
			if (!activityReference.get().initLoaded) {
				activityReference.get().showWeatherView();
			} else {
				activityReference.get().updateMapLocaiton();
				if (activityReference.get().isRefreshing) {
					activityReference.get().isRefreshing = false;
					if (!activityReference.get().currents.isEmpty()) {
						activityReference.get().updateWeatherViewsForLocation(0);
					}
				}
			}
		}
	}

	//inner async task class to download the weather feed for each saved location
	public static class DownloadWeatherTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Weak reference to the activity; a gone activity makes the background step return false
		 * at once.
		 */
		private WeakReference<ViewWeather> activityReference;

		DownloadWeatherTask(ViewWeather context) {
			activityReference = new WeakReference<>(context);
		}

		/**
		 * Deletes all stored weather, then fetches and stores the feed of each saved location in
		 * order. Locations are skipped while paused. A JSONException ends only that location's
		 * parsing, and rows it already wrote stay stored. It returns true whenever the activity
		 * exists at start.
		 */
		protected Boolean doInBackground(String... params) {
			if (activityReference.get() == null) return false;
			//delete all weather from database and get new
			MainAppDelegate.getDataSource().deleteAllWeather();
			MainAppDelegate.getDataSource().deleteAllWeatherDaily();
			MainAppDelegate.getDataSource().deleteAllWeatherHourly();
			for (int i = 0; i < activityReference.get().locations.size(); i++) {
				//zip code of this location
				String fromCity = activityReference.get().locations.get(i).getZip();
				JSONParser jsonParser = new JSONParser();
				JSONObject json;
				// Once paused, the remaining locations are skipped, leaving their tables empty
				// until the next download.
				if (activityReference.get().paused || MainAppDelegate.getDataSource() == null) {
					continue;
				}
				try {
					//parsing JSON
					String baseUrl = sharedPrefs.getString("weather_server", "https://weather.example/");
					json = jsonParser.parseJSON(baseUrl + "wsi_data_feed_json.php?zip=" + fromCity);
					// A null result skips the location without updating the timestamp.
					if (json != null) {
						//turn into json
						JSONObject json_weather = json.getJSONObject("weather");
						JSONArray json_weather_currents = json_weather.getJSONArray("currents");

						// Each current-conditions field is copied only when the key exists and is
						// non-empty; otherwise it stays "", so missing fields never throw here.
						for (int k = 0; k < json_weather_currents.length(); k++) {

							JSONObject json_obj = json_weather_currents.getJSONObject(k);
							String updated = "", location = "", temperature = "", temperature_c = "", dewpoint = "", dewpoint_c = "", rh = "", wind_dir = "";
							String wind_speed = "", wind_deg = "", wind_gusts = "", pressure = "", weather = "", sky = "", icon_code = "";
							String ceiling = "", visibility = "", heat_index = "", heat_index_c = "", wind_chill = "", wind_chill_c = "", feels_like = "", feels_like_c = "";
							String snow_depth = "", six_hour_max = "", twenty_four_hour_max = "", six_hour_min = "", twenty_four_hour_min = "";
							String six_hour_precip = "", twenty_four_hour_precip = "", temp_trend = "";

							if (json_obj.has("updated") && json_obj.getString("updated") != null && !json_obj.getString("updated").isEmpty()) {
								updated = json_obj.getString("updated");
							}
							if (json_obj.has("location") && json_obj.getString("location") != null && !json_obj.getString("location").isEmpty()) {
								location = json_obj.getString("location");
							}
							if (json_obj.has("temperature") && json_obj.getString("temperature") != null && !json_obj.getString("temperature").isEmpty()) {
								temperature = json_obj.getString("temperature");
							}
							if (json_obj.has("temperature_c") && json_obj.getString("temperature_c") != null && !json_obj.getString("temperature_c").isEmpty()) {
								temperature_c = json_obj.getString("temperature_c");
							}
							if (json_obj.has("dewpoint") && json_obj.getString("dewpoint") != null && !json_obj.getString("dewpoint").isEmpty()) {
								dewpoint = json_obj.getString("dewpoint");
							}
							if (json_obj.has("dewpoint_c") && json_obj.getString("dewpoint_c") != null && !json_obj.getString("dewpoint_c").isEmpty()) {
								dewpoint_c = json_obj.getString("dewpoint_c");
							}
							if (json_obj.has("rh") && json_obj.getString("rh") != null && !json_obj.getString("rh").isEmpty()) {
								rh = json_obj.getString("rh");
							}
							if (json_obj.has("wind_dir") && json_obj.getString("wind_dir") != null && !json_obj.getString("wind_dir").isEmpty()) {
								wind_dir = json_obj.getString("wind_dir");
							}
							if (json_obj.has("wind_speed") && json_obj.getString("wind_speed") != null && !json_obj.getString("wind_speed").isEmpty()) {
								wind_speed = json_obj.getString("wind_speed");
							}
							if (json_obj.has("wind_deg") && json_obj.getString("wind_deg") != null && !json_obj.getString("wind_deg").isEmpty()) {
								wind_deg = json_obj.getString("wind_deg");
							}
							if (json_obj.has("wind_gusts") && json_obj.getString("wind_gusts") != null && !json_obj.getString("wind_gusts").isEmpty()) {
								wind_gusts = json_obj.getString("wind_gusts");
							}
							if (json_obj.has("pressure") && json_obj.getString("pressure") != null && !json_obj.getString("pressure").isEmpty()) {
								pressure = json_obj.getString("pressure");
							}
							if (json_obj.has("weather") && json_obj.getString("weather") != null && !json_obj.getString("weather").isEmpty()) {
								weather = json_obj.getString("weather");
							}
							if (json_obj.has("sky") && json_obj.getString("sky") != null && !json_obj.getString("sky").isEmpty()) {
								sky = json_obj.getString("sky");
							}
							if (json_obj.has("icon_code") && json_obj.getString("icon_code") != null && !json_obj.getString("icon_code").isEmpty()) {
								icon_code = json_obj.getString("icon_code");
							}
							if (json_obj.has("ceiling") && json_obj.getString("ceiling") != null && !json_obj.getString("ceiling").isEmpty()) {
								ceiling = json_obj.getString("ceiling");
							}
							if (json_obj.has("visibility") && json_obj.getString("visibility") != null && !json_obj.getString("visibility").isEmpty()) {
								visibility = json_obj.getString("visibility");
							}
							if (json_obj.has("heat_index") && json_obj.getString("heat_index") != null && !json_obj.getString("heat_index").isEmpty()) {
								heat_index = json_obj.getString("heat_index");
							}
							if (json_obj.has("heat_index_c") && json_obj.getString("heat_index_c") != null && !json_obj.getString("heat_index_c").isEmpty()) {
								heat_index_c = json_obj.getString("heat_index_c");
							}
							if (json_obj.has("wind_chill") && json_obj.getString("wind_chill") != null && !json_obj.getString("wind_chill").isEmpty()) {
								wind_chill = json_obj.getString("wind_chill");
							}
							if (json_obj.has("wind_chill_c") && json_obj.getString("wind_chill_c") != null && !json_obj.getString("wind_chill_c").isEmpty()) {
								wind_chill_c = json_obj.getString("wind_chill_c");
							}
							if (json_obj.has("feels_like") && json_obj.getString("feels_like") != null && !json_obj.getString("feels_like").isEmpty()) {
								feels_like = json_obj.getString("feels_like");
							}
							if (json_obj.has("feels_like_c") && json_obj.getString("feels_like_c") != null && !json_obj.getString("feels_like_c").isEmpty()) {
								feels_like_c = json_obj.getString("feels_like_c");
							}
							if (json_obj.has("snow_depth") && json_obj.getString("snow_depth") != null && !json_obj.getString("snow_depth").isEmpty()) {
								snow_depth = json_obj.getString("snow_depth");
							}
							if (json_obj.has("six_hour_max") && json_obj.getString("six_hour_max") != null && !json_obj.getString("six_hour_max").isEmpty()) {
								six_hour_max = json_obj.getString("six_hour_max");
							}
							if (json_obj.has("twenty_four_hour_max") && json_obj.getString("twenty_four_hour_max") != null && !json_obj.getString("twenty_four_hour_max").isEmpty()) {
								twenty_four_hour_max = json_obj.getString("twenty_four_hour_max");
							}
							if (json_obj.has("six_hour_min") && json_obj.getString("six_hour_min") != null && !json_obj.getString("six_hour_min").isEmpty()) {
								six_hour_min = json_obj.getString("six_hour_min");
							}
							if (json_obj.has("twenty_four_hour_min") && json_obj.getString("twenty_four_hour_min") != null && !json_obj.getString("twenty_four_hour_min").isEmpty()) {
								twenty_four_hour_min = json_obj.getString("twenty_four_hour_min");
							}
							if (json_obj.has("six_hour_precip") && json_obj.getString("six_hour_precip") != null && !json_obj.getString("six_hour_precip").isEmpty()) {
								six_hour_precip = json_obj.getString("six_hour_precip");
							}
							if (json_obj.has("twenty_four_hour_precip") && json_obj.getString("twenty_four_hour_precip") != null && !json_obj.getString("twenty_four_hour_precip").isEmpty()) {
								twenty_four_hour_precip = json_obj.getString("twenty_four_hour_precip");
							}
							if (json_obj.has("temp_trend") && json_obj.getString("temp_trend") != null && !json_obj.getString("temp_trend").isEmpty()) {
								temp_trend = json_obj.getString("temp_trend");
							}
							// One current-conditions row per array entry, keyed by the location
							// zip.
							MainAppDelegate.getDataSource().createWeatherCurrents(fromCity, updated, location, temperature, temperature_c, dewpoint, dewpoint_c, rh, wind_dir, wind_speed,
								wind_deg, wind_gusts, pressure, weather, sky, icon_code, ceiling, visibility, heat_index, heat_index_c, wind_chill,
								wind_chill_c, feels_like, feels_like_c, snow_depth, six_hour_max, twenty_four_hour_max, six_hour_min, twenty_four_hour_min, six_hour_precip,
								twenty_four_hour_precip, temp_trend);
						}

						//daily forecasts
						JSONArray json_weather_forecast_daily = json_weather.getJSONArray("forecast_daily");
						// Daily and hourly entries read every key with getString and no has()
						// check, so one missing key throws JSONException and stops this location
						// at that point.
						for (int j = 0; j < json_weather_forecast_daily.length(); j++) {
							JSONObject json_obj = json_weather_forecast_daily.getJSONObject(j);
							JSONArray forecast = json_obj.getJSONArray("forecast");
							String day_name, temp_high, temp_high_c, temp_low, temp_low_c, short_phrase, phrase_day;
							String phrase_night, icon_code, sky_code, sky_text, precip_chance, snow_chance, rh;
							String wind_speed_mph, wind_speed_km, wind_speed_kn, wind_deg, wind_dir, cloud_coverage;
							String uv_index, uv_description, uv_warn, sunrise, sunset, moonrise, moonset, moon_phase;
							String moon_phase_text, sky_code_day, sky_code_night, precip_chance_day, precip_chance_night;
							String icon_code_day, icon_code_night, sky_text_day, sky_text_night;
							String rh_night, wind_speed_mph_night, wind_speed_km_night, wind_speed_kn_night;
							String wind_deg_night, wind_dir_night, phrase_day_c, phrase_night_c, snow_amount_in, snow_amount_cm;
							// Each daily group holds a "forecast" array, and every element becomes
							// one daily row.
							for (int m = 0; m < forecast.length(); m++) {
								JSONObject json_obj2 = forecast.getJSONObject(m);
								day_name = json_obj2.getString("day_name");
								temp_high = json_obj2.getString("temp_high");
								temp_high_c = json_obj2.getString("temp_high_c");
								temp_low = json_obj2.getString("temp_low");
								temp_low_c = json_obj2.getString("temp_low_c");
								short_phrase = json_obj2.getString("short_phrase");
								phrase_day = json_obj2.getString("phrase_day");
								phrase_night = json_obj2.getString("phrase_night");
								icon_code = json_obj2.getString("icon_code");
								sky_code = json_obj2.getString("sky_code");
								sky_text = json_obj2.getString("sky_text");
								precip_chance = json_obj2.getString("precip_chance");
								snow_chance = json_obj2.getString("snow_chance");
								rh = json_obj2.getString("rh");
								wind_speed_mph = json_obj2.getString("wind_speed_mph");
								wind_speed_km = json_obj2.getString("wind_speed_km");
								wind_speed_kn = json_obj2.getString("wind_speed_kn");
								wind_deg = json_obj2.getString("wind_deg");
								wind_dir = json_obj2.getString("wind_dir");
								cloud_coverage = json_obj2.getString("cloud_coverage");
								uv_index = json_obj2.getString("uv_index");
								uv_description = json_obj2.getString("uv_description");
								uv_warn = json_obj2.getString("uv_warn");
								sunrise = json_obj2.getString("sunrise");
								sunset = json_obj2.getString("sunset");
								moonrise = json_obj2.getString("moonrise");
								moonset = json_obj2.getString("moonset");
								moon_phase = json_obj2.getString("moon_phase");
								moon_phase_text = json_obj2.getString("moon_phase_text");
								sky_code_day = json_obj2.getString("sky_code_day");
								sky_code_night = json_obj2.getString("sky_code_night");
								precip_chance_day = json_obj2.getString("precip_chance_day");
								precip_chance_night = json_obj2.getString("precip_chance_night");
								icon_code_day = json_obj2.getString("icon_code_day");
								icon_code_night = json_obj2.getString("icon_code_night");
								sky_text_day = json_obj2.getString("sky_text_day");
								sky_text_night = json_obj2.getString("sky_text_night");
								rh_night = json_obj2.getString("rh_night");
								wind_speed_mph_night = json_obj2.getString("wind_speed_mph_night");
								wind_speed_km_night = json_obj2.getString("wind_speed_km_night");
								wind_speed_kn_night = json_obj2.getString("wind_speed_kn_night");
								wind_deg_night = json_obj2.getString("wind_deg_night");
								wind_dir_night = json_obj2.getString("wind_dir_night");
								phrase_day_c = json_obj2.getString("phrase_day_c");
								phrase_night_c = json_obj2.getString("phrase_night_c");
								snow_amount_in = json_obj2.getString("snow_amount_in");
								snow_amount_cm = json_obj2.getString("snow_amount_cm");
								MainAppDelegate.getDataSource().createWeatherDaily(fromCity, day_name, temp_high, temp_high_c, temp_low, temp_low_c, short_phrase, phrase_day, phrase_night,
									icon_code, sky_code, sky_text, precip_chance, snow_chance, rh, wind_speed_mph, wind_speed_km, wind_speed_kn, wind_deg, wind_dir,
									cloud_coverage, uv_index, uv_description, uv_warn, sunrise, sunset, moonrise, moonset, moon_phase, moon_phase_text, sky_code_day, sky_code_night,
									precip_chance_day, precip_chance_night, icon_code_day, icon_code_night, sky_text_day, sky_text_night, rh_night, wind_speed_mph_night,
									wind_speed_km_night, wind_speed_kn_night, wind_deg_night, wind_dir_night, phrase_day_c, phrase_night_c, snow_amount_in, snow_amount_cm);
							}
						}

						//hourly
						JSONArray json_weather_forecast_hourly = json_weather.getJSONArray("forecast_hourly");
						// Hourly data has the same nested shape: groups, each with a "forecast"
						// array of rows.
						for (int i1 = 0; i1 < json_weather_forecast_hourly.length(); i1++) {
							JSONObject json_obj = json_weather_forecast_hourly.getJSONObject(i1);
							JSONArray forecast = json_obj.getJSONArray("forecast");
							String valid_date_utc, valid_date_local, temp, temp_c, sky_code, sky_code_ext, icon_code, sky_long, sky_medium;
							String sky_short, precip_chance, snow_chance, rh, wind_speed_mph, wind_speed_km, wind_speed_kn, wind_deg, wind_dir;
							String heat_index, heat_index_c, wind_chill, wind_chill_c, visibility_mi, visibility_km, cloud_coverage, dewpoint;
							String dewpoint_c, uv_index, uv_description, uv_warn;
							for (int m = 0; m < forecast.length(); m++) {
								JSONObject json_obj2 = forecast.getJSONObject(m);
								valid_date_utc = json_obj2.getString("valid_date_utc");
								valid_date_local = json_obj2.getString("valid_date_local");
								temp = json_obj2.getString("temp");
								temp_c = json_obj2.getString("temp_c");
								sky_code = json_obj2.getString("sky_code");
								sky_code_ext = json_obj2.getString("sky_code_ext");
								icon_code = json_obj2.getString("icon_code");
								sky_long = json_obj2.getString("sky_long");
								sky_medium = json_obj2.getString("sky_medium");
								sky_short = json_obj2.getString("sky_short");
								precip_chance = json_obj2.getString("precip_chance");
								snow_chance = json_obj2.getString("snow_chance");
								rh = json_obj2.getString("rh");
								wind_speed_mph = json_obj2.getString("wind_speed_mph");
								wind_speed_km = json_obj2.getString("wind_speed_km");
								wind_speed_kn = json_obj2.getString("wind_speed_kn");
								wind_deg = json_obj2.getString("wind_deg");
								wind_dir = json_obj2.getString("wind_dir");
								heat_index = json_obj2.getString("heat_index");
								heat_index_c = json_obj2.getString("heat_index_c");
								wind_chill = json_obj2.getString("wind_chill");
								wind_chill_c = json_obj2.getString("wind_chill_c");
								visibility_mi = json_obj2.getString("visibility_mi");
								visibility_km = json_obj2.getString("visibility_km");
								cloud_coverage = json_obj2.getString("cloud_coverage");
								dewpoint = json_obj2.getString("dewpoint");
								dewpoint_c = json_obj2.getString("dewpoint_c");
								uv_index = json_obj2.getString("uv_index");
								uv_description = json_obj2.getString("uv_description");
								uv_warn = json_obj2.getString("uv_warn");
								MainAppDelegate.getDataSource().createWeatherHourly(fromCity, valid_date_utc, valid_date_local, temp, temp_c, sky_code, sky_code_ext, icon_code, sky_long, sky_medium,
									sky_short, precip_chance, snow_chance, rh, wind_speed_mph, wind_speed_km, wind_speed_kn, wind_deg, wind_dir, heat_index, heat_index_c,
									wind_chill, wind_chill_c, visibility_mi, visibility_km, cloud_coverage, dewpoint, dewpoint_c, uv_index, uv_description, uv_warn);
							}
						}

						// The timestamp is updated after each location that parses fully, so one
						// success marks the whole set fresh for two minutes.
						SharedPreferences.Editor editor = sharedPrefs.edit();
						//set the wx time to now
						editor.putLong("wx_updated_timestamp", System.currentTimeMillis());
						editor.apply();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		/**
		 * Hands over to the next step. With using_arc_headlines on (the default) it runs the
		 * GetRadar-or-draw dispatch; with it off it first fetches the alert, whose task then
		 * dispatches, unless the screen is paused.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (activityReference.get() == null) return;
			super.onPostExecute(result);
			if (sharedPrefs.getBoolean("using_arc_headlines",true)) {
				// Check for AMAZON
				if (!activityReference.get().isAmazonDevice && !activityReference.get().fromAmazonStore) {
					new GetRadar(activityReference.get()).execute("");
				} else {
					if (!activityReference.get().initLoaded) {
						activityReference.get().showWeatherView();
					} else {
						activityReference.get().isRefreshing = false;
						activityReference.get().updateWeatherViewsForLocation(0);
					}
				}
			}else{
				if (!activityReference.get().paused) {
					new DownloadWeatherAlertTask(activityReference.get()).execute();
				}
			}
		}
	}

	// Custom Objects for Views
	static class StatsObject {
		/**
		 * Title and value of a stat row, both stored as HTML and decoded twice in showWeatherView.
		 */
		public String title;
		String stat;
	}

	/**
	 * Title and URL of an imagery item; only the list's size is checked when drawing, and the
	 * slide show WebView loads its own URL.
	 */
	static class ImageryObject {
		public String title;
		public String url;
	}

}
