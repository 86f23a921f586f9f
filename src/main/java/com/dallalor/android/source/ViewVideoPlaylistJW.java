/*
 * Loads a video playlist from a JSON feed and shows it in a RecyclerView with ad layouts and a
 * recommendations footer, opening the player for a tapped video. onCreate reads the launch extras,
 * sets up the banner ad, column count and padding, swipe refresh and the recommendations fetch,
 * then starts a DownloadVideosTask. The task parses the feed off the main thread; onPostExecute
 * replaces videoItemArray and calls showList, which appends the footer marker item, builds a new
 * adapter and installs a grid layout manager whose span rules follow the columns value. A swipe
 * runs the same task again, and the banner ad is paused, resumed and destroyed with the activity.
 */
package com.dallalor.android.source;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.dallalor.android.source.OutbrainGridView.OutbrainPopulateGridView;
import com.fentario.OBSDK.Entities.OBRecommendationsResponse;
import com.fentario.OBSDK.FetchRecommendations.OBRequest;
import com.fentario.OBSDK.FetchRecommendations.RecommendationsListener;
import com.fentario.OBSDK.Outbrain;
import com.quantcast.measurement.service.QuantcastClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewVideoPlaylistJW extends BaseActivity {
	RecyclerView list = null;
	RelativeLayout mainContainer;
	LinearLayout subContainer;
    RelativeLayout adview;
	private AdManagerAdView adView;
    /**
     * Kept so swipe refresh can re-request the same feed.
     */
    String playlistURL = "";
    String title = "";
    String action = "";
    String headlinesPath = "";
    String container = "";
    /**
     * Ad zone handed to the banner helper here and forwarded to the player.
     */
    String wnszNum;
    /**
     * Filled asynchronously by the recommendations callback; the same layout is handed to each new
     * adapter.
     */
    LinearLayout outbrainLinearLayout;
    boolean isAmazonDevice = false;
	boolean fromAmazonStore = false;
    LazyVideoAdapter adapter = null;
    /**
     * The adapter's data; besides videos it holds an "OutbrainFooter" marker row, which taps and
     * span sizing treat specially by title.
     */
    List<VideoItem> videoItemArray = new ArrayList<VideoItem>();
    /**
     * 1 or 2; set in onCreate and read by the span lookup in showList.
     */
    int columns = 1;
    private String trackerString = "";
    private SwipeRefreshLayout swipeRefreshLayout;
	
	/**
	 * Plain holder filled by the download task: the HD and SD URLs are the embed URLs of the
	 * highest and lowest mp4 rates, and category holds the program unless a vast_url overrides it.
	 */
	public class VideoItem {
		public String title;
		public String thumbnail;
		public String duration;
        public String video_url_hd;
        public String video_url_sd;
        public String caption_url;
		public String category;
		public String upload_id;
        public String publish_date;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set up content view
		LayoutInflater inflater = getLayoutInflater();
		inflater.inflate(R.layout.listview_news, frameLayout);
		mainContainer = findViewById(R.id.main_container);
		subContainer = findViewById(R.id.sub_container);
		final String manufacturer = android.os.Build.MANUFACTURER;
		isAmazonDevice = manufacturer.equalsIgnoreCase("amazon");
		final PackageManager pm = getPackageManager();
		final String installerPackageName = pm.getInstallerPackageName(getPackageName());
		if (installerPackageName != null && installerPackageName.equalsIgnoreCase("com.amazon.venezia")) {
			fromAmazonStore = true;
		}

		Bundle extras = getIntent().getExtras();
		title = extras.getString("title");
		action = extras.getString("action");
        wnszNum = extras.getString("adzone");
		headlinesPath = extras.getString("path");
		container = extras.getString("container");
        setContainer(container);
        trackerString = extras.getString("trackerString", "");

		playlistURL = extras.getString("playlist");

		// With a supplied prefix the screen name is "prefix/title", otherwise "container/title";
		// the result is also forwarded to the player.
		if (!trackerString.equals("")) {
            trackerString = trackerString + "/" + title;
            MainAppDelegate.getGaTracker().setScreenName(trackerString);
        } else {
            trackerString = container + "/" + title;
            MainAppDelegate.getGaTracker().setScreenName(trackerString);
        }

        adview = findViewById(R.id.adview);
        AdViewHelper helper = new AdViewHelper();
        // The returned view is the one paused, resumed and destroyed by this activity's lifecycle
        // methods.
        adView = helper.setupAdView(adview, wnszNum, this, this, false, "");

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        list = findViewById(R.id.recycler_view);
        // Temporary manager; showList replaces it with a grid manager once data arrives.
        LinearLayoutManager layoutManager = new LinearLayoutManager(ViewVideoPlaylistJW.this);
        list.setLayoutManager(layoutManager);
        list.setHasFixedSize(true);

        int currentOrientation = getResources().getConfiguration().orientation;
        columns = 1;

        swipeRefreshLayout = findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContentFromSwipe();
            }
        });

        // Phones in portrait keep 1 column and 10 px padding; tablets or landscape get 2 columns
        // and side padding of widthPixels/8, so 1600 px wide gives 1600/4 = 400, then 200 px each
        // side.
        int padding = 10;
        if (getString(R.string.device_type).equals("tablet") || currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            columns = 2;
            int width = metrics.widthPixels/4;
            padding = width/2;
        }
        list.setPadding(padding,10,padding,10);

        // Created before the fetch so the adapter can hold it; views added later by the callback
        // appear inside it.
        outbrainLinearLayout = new LinearLayout(getBaseContext());
        LayoutParams obparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        outbrainLinearLayout.setOrientation(LinearLayout.VERTICAL);
        outbrainLinearLayout.setBackgroundColor(Color.WHITE);
        outbrainLinearLayout.setLayoutParams(obparams);

        OBRequest request = new OBRequest();
        SharedPreferences outbrainPref = getSharedPreferences("GDM", Context.MODE_PRIVATE);
        request.setUrl(outbrainPref.getString("domainPrefix", ""));
        request.setWidgetId(getResources().getString(R.string.outbrain_sdk_sectionfront));


        Outbrain.fetchRecommendations(request, new RecommendationsListener() {
            @Override
            public void onOutbrainRecommendationsSuccess(OBRecommendationsResponse obRecommendationsResponse) {
                // At least 4 recommendations are needed to build the grid; with fewer the footer
                // layout stays empty.
                if (obRecommendationsResponse.getAll().size() >= 4 ){
                    View widgetView = new OutbrainPopulateGridView().populateGridView(ViewVideoPlaylistJW.this, obRecommendationsResponse);
                    outbrainLinearLayout.addView(widgetView);
                }
            }

            @Override
            public void onOutbrainRecommendationsFailure(Exception e) {
                // On failure only a log line is written and the footer stays empty.
                Log.e("HERE ViewVideoPlaylistJ", "Outbrain failed to load. Exception: " + e.toString());

            }
        });

        DownloadVideosTask task = new DownloadVideosTask();
		task.execute(playlistURL);
	}

	/**
	 * position indexes videoItemArray; the "title" extra appends the upload id, so title "News"
	 * with id "42" becomes "News(video_42)".
	 */
	public void showVideoOnClick(int position) {
		VideoItem selectedItem = videoItemArray.get(position);
		Intent intent = new Intent(this, ViewVideoPlayer.class);
		intent.putExtra("container", container);
		intent.putExtra("title", selectedItem.title + "(video_" + selectedItem.upload_id + ")");
		intent.putExtra("adzone", wnszNum);
		intent.putExtra("duration", selectedItem.duration);
		intent.putExtra("video_title", selectedItem.title);
		intent.putExtra("video_url_hd", selectedItem.video_url_hd);
		intent.putExtra("video_url_sd", selectedItem.video_url_sd);
		intent.putExtra("caption_url", selectedItem.caption_url);
		intent.putExtra("upload_id", selectedItem.upload_id);
		intent.putExtra("trackerString", trackerString);
		intent.putExtra("category", selectedItem.category);
        intent.putExtra("fromViewPlaylist", "true");
        intent.putExtra("publish_date", selectedItem.publish_date);
		startActivity(intent);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("refresh", 0);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Called after every download, once videoItemArray has been cleared and refilled, so each
	 * showing holds exactly one footer marker at the end.
	 */
	private void showList() {
		VideoItem outbrainFooter = new VideoItem();
		outbrainFooter.title = "OutbrainFooter";
		videoItemArray.add(outbrainFooter);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// A second ad layout, using the "adzone_prefix" preference, given to the adapter alongside
		// the footer.
		RelativeLayout yieldLayout = new RelativeLayout(this);
		yieldLayout.setBackgroundColor(Color.WHITE);
		yieldLayout.setLayoutParams(params);
		yieldLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		SharedPreferences app_preferences = getSharedPreferences("GDM", Context.MODE_PRIVATE);
		String yieldZone = app_preferences.getString("adzone_prefix", "");
		AdViewHelper helper = new AdViewHelper();
		helper.setupAdView(yieldLayout, yieldZone, this, this, false, "");

		// The tap listener is added on the first showing only (a refresh shows the list again)
		boolean firstShow = adapter == null;
		// The Outbrain view leaves the row of the list shown before, for the new adapter's
		if (outbrainLinearLayout.getParent() != null)
			((ViewGroup) outbrainLinearLayout.getParent()).removeView(outbrainLinearLayout);
		adapter = new LazyVideoAdapter(videoItemArray, this, yieldLayout, outbrainLinearLayout);

        list.setAdapter(adapter);

        if (firstShow) {
            list.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                @Override public void onItemClick(View view, int position) {
                    VideoItem selectedItem = videoItemArray.get(position);
                    // Taps on the footer marker row are ignored; every other row opens the player.
                    if (!selectedItem.title.equals("OutbrainFooter"))
                    	showVideoOnClick(position);
                }
            }));
        }

        // With 2 columns, the "YieldMo" and "OutbrainFooter" rows take both spans and videos one,
        // so videos pair up side by side above a full-width footer.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, columns);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (columns == 1)
                    return 1;

                // Ad and footer rows span the full width
                VideoItem item = videoItemArray.get(position);
                if(item.title.equals("YieldMo") || item.title.equals("OutbrainFooter")){
                    return 2;
                }
                return 1;
            }
        });

        list.setLayoutManager(mLayoutManager);

        // Hides the loading view, shows the content and stops any swipe spinner, both on first
        // load and after refresh.
        findViewById(R.id.loadingView).setVisibility(View.GONE);
        subContainer.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * A new task each time, since an AsyncTask instance can be executed only once.
     */
    private void refreshContentFromSwipe() {
        DownloadVideosTask task = new DownloadVideosTask();
        task.execute(playlistURL);
    }

	public class DownloadVideosTask extends AsyncTask<String, Void, Boolean > {
		// The feed's videos; they replace the shown list on the main thread
		List<VideoItem> items = new ArrayList<VideoItem>();

		@Override
		protected Boolean doInBackground(String... data) {
			// The single parameter is the playlist URL.
			String url = data[0];
		    JSONParser parser = new JSONParser();
	        try {
	        	JSONObject result = parser.parseJSONGet(url);
	        	// A null result or a JSONException returns false, but onPostExecute still replaces
	        	// the list with whatever was parsed, so a failed load shows only the footer and a
	        	// partial parse shows the videos read before the error.
	        	if (result != null) {
	        		JSONArray JSONVideos = result.getJSONArray("videos");
					for (int i=0; i < JSONVideos.length(); i++) {
						VideoItem thisItem = new VideoItem();
						JSONObject video = JSONVideos.getJSONObject(i);
						// Only videos whose state is "Ingested" or "Done" are kept.
						if (!video.getString("video_state").equals("Ingested") &&
							!video.getString("video_state").equals("Done"))
							continue;
					    // Get the caption url before moving on
				        JSONArray captions = video.getJSONArray("captions");
				        // The last VTT caption wins; with none, caption_url stays null.
				        for (int j=0; j < captions.length(); j++) {
				        	JSONObject caption = captions.getJSONObject(j);
				        	if (caption.getString("format").equals("VTT"))
				    			thisItem.caption_url = caption.getString("url");
				        }
				        
						thisItem.title = video.getString("title");
						thisItem.duration = video.getString("duration");
                        thisItem.publish_date = video.getString("publish_date");
				        JSONArray transcode_jobs = video.getJSONArray("transcode_jobs");
				        // kbps 0 marks that no mp4 transcode has been seen yet for this video.
				        int kbps = 0;
				        int sdKbps = 0;
				        for (int j=0; j < transcode_jobs.length(); j++) {
				        	JSONObject transcode = transcode_jobs.getJSONObject(j);
				        	// For mp4 rates 800, 2000 and 400: 800 sets both URLs, 2000 beats 800
				        	// and becomes HD, 400 is below 800 and becomes SD.
				        	if (transcode.getString("format").contains("mp4")) {
				    			if (kbps == 0) {
				    				// This is the first time through the loop
				    				kbps = Integer.parseInt(transcode.getString("kbps"));
				    				sdKbps = kbps;
				    				thisItem.video_url_hd = transcode.getString("embed_url");
				    				thisItem.video_url_sd = transcode.getString("embed_url");
				    			} else {
				    				// HD is the highest rate so far, SD the lowest
				    				int rate = Integer.parseInt(transcode.getString("kbps"));
				    				if (rate > kbps) {
				    					kbps = rate;
				    					thisItem.video_url_hd = transcode.getString("embed_url");
				    				} else if (rate < sdKbps) {
				    					sdKbps = rate;
					        			thisItem.video_url_sd = transcode.getString("embed_url");
				    				}
				    			}
				        	}
				        }
				        thisItem.thumbnail = video.getString("thumbnail_url");
				        thisItem.upload_id = video.getString("upload_id");
						thisItem.category = video.getString("program");
						// A non-empty vast_url replaces the program as the category passed to the
						// player.
						if (!video.getString("vast_url").equals(""))
							thisItem.category = video.getString("vast_url");
						items.add(thisItem);
					}
					return true;
	        	}
	        } catch (JSONException e) {
	        	e.printStackTrace();
	        }
		    return false;
	  }

	  @Override
	  protected void onPostExecute(Boolean result) {
	    // The task's result flag is not consulted; the list is always replaced with the parsed
	    // items and shown.
	    videoItemArray.clear();
	    videoItemArray.addAll(items);
	    showList();
	  }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.basic, menu);
	    return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		int menuId = item.getItemId();
		 // Opens settings with request code 1.
		 if (menuId == R.id.menu_settings) {
			startActivityForResult(new Intent(this, SettingsActivity.class), 1);
			return true;
		}
		else{
			return super.onOptionsItemSelected(item);
		}
    }
	
	@Override
	protected void onPause() {
	    // Pausing and resuming the banner with the activity follows the ad SDK's lifecycle calls.
	    adView.pause();
	    super.onPause();
	}
	@Override
	protected void onResume() {
	    super.onResume();
	    adView.resume();
	    // A screen view is sent on every resume, under the screen name set in onCreate.
	    MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	public void onDestroy() {
		// Child views are removed before destroying the ad view.
		adView.removeAllViews();
		adView.destroy();
		super.onDestroy();
	}
	@Override
	public void onStart() {
	   super.onStart();
	   // Same condition as onStop, so every activityStart is paired with an activityStop.
	   if (isAmazonDevice == false && fromAmazonStore == false) {
		   String[] quantcastTags = {"Stations." + getString(R.string.call_letters)};
		   QuantcastClient.activityStart(this, getString(R.string.quantcast_api_key), null, quantcastTags);
	   }
	}

	@Override
	public void onStop() {
	   super.onStop();
	   if (isAmazonDevice == false && fromAmazonStore == false)	   
		   QuantcastClient.activityStop();
	}
}
