/*
 * Shows recipes as swipeable ViewPager2 pages, choosing the recipe list from the launching
 * intent's extras. The list comes from a lookup by id in the local data source, from all stored
 * recipes, or from a DownloadNotificationTask that fetches and stores a story before calling
 * setupPager. setupPager builds the adapter over the shared values list. Its page callback keeps
 * the share fields, the share intent, analytics screen views and the ad refresh in step with the
 * visible recipe. The static sharedPrefs must be assigned in onCreate before any download task
 * runs, because the task reads the domain prefix from it.
 */
package com.dallalor.android.source;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.dallalor.android.source.OutbrainGridView.OutbrainSingletonResponse;
import com.quantcast.measurement.service.QuantcastClient;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeSlideActivity extends BaseActivity{

	private Context context;
	/**
	 * Page count reported by the adapter; only the all-recipes path replaces it with the list
	 * size, so id-based loads show exactly one page.
	 */
	private int NUM_PAGES = 1;
	/**
	 * Static so the static DownloadNotificationTask can read "domainPrefix" without holding the
	 * activity.
	 */
	private static SharedPreferences sharedPrefs;

	ShareActionProvider mShareActionProvider;
	/**
	 * Current recipe's id, title and link, read by createShareIntent; seeded from startPage and
	 * replaced on each page selection.
	 */
	String shareID = "", shareTitle = "", shareURL = "";

	List<Recipe> values;

	int startPage;
	String title, action;

	String container;
	RelativeLayout adview;
	private AdManagerAdView adView;
	String wnszNum;

	private String singleStoryID;

	/**
	 * Read by DownloadNotificationTask on its worker thread; a download is skipped if the activity
	 * is paused when the task starts.
	 */
	boolean paused = false;
	boolean isAmazonDevice = false;
	boolean fromAmazonStore = false;
	/**
	 * RID of the last recipe reported to analytics, so repeated selections of the same recipe send
	 * only one screen view.
	 */
	String idString = "";
	private String trackerString = "";
	/**
	 * True until the first settled onPageScrolled forwards to onPageSelected, so the starting page
	 * gets tracked and an ad load once.
	 */
	private Boolean firstPage;
	RelativeLayout mainContainer;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.activity_recipe_slide, frameLayout);

		this.context = this;

		mainContainer = findViewById(R.id.main_container);

		//Quantcast is only used outside Amazon devices and Amazon store installs
		isAmazonDevice = android.os.Build.MANUFACTURER.equalsIgnoreCase("amazon");
		String storeName = getPackageManager().getInstallerPackageName(getPackageName());
		// getInstallerPackageName can return null when the installer is unknown, hence the null
		// check before comparing.
		fromAmazonStore = (storeName != null && storeName.equalsIgnoreCase("com.amazon.venezia"));

		String sid = "";

		Bundle extras = getIntent().getExtras();
		if (null != extras) {
			startPage = extras.getInt("startPage", 0);
			title = extras.getString("title");
			action = extras.getString("action");
			container = extras.getString("container");
			setContainer(container);
			trackerString = extras.getString("trackerString", "");
			wnszNum = extras.getString("adzone");
			if (extras.containsKey("sid"))
				sid = extras.getString("sid");
			singleStoryID = "";
			if (extras.containsKey("singleStoryID"))
				singleStoryID = extras.getString("singleStoryID");
		}

		// Assigned here, before any DownloadNotificationTask is started below, since the task
		// reads this static field.
		sharedPrefs = getSharedPreferences("GDM", MODE_PRIVATE);

		adview = findViewById(R.id.adview);
		AdViewHelper adViewHelper = new AdViewHelper();
		// The ad view exists before setupPager runs, because every onPageSelected calls
		// adView.loadAd.
		adView = adViewHelper.setupAdView(adview, wnszNum, this, this, false, "");

		// A non-empty sid with saved "true" is downloaded, and any other non-empty sid is read
		// locally. Otherwise a non-empty singleStoryID is downloaded, and failing that all recipes
		// are shown, the only case with more than one page.
		if (sid != null) {
			if (!sid.equals("")) {
				// extras is non-null here, because a non-empty sid can only have come from the
				// extras.
				String isSaved = extras.getString("saved", "false");
				if (isSaved.equals("true")) {
						new DownloadNotificationTask(RecipeSlideActivity.this).execute(sid);
				} else {
					values = MainAppDelegate.getDataSource().getRecipeById(sid);
					setupPager();
				}
			} else if (!singleStoryID.equals("")) {
					// The story fetched for singleStoryID is deleted from the data source again in
					// onDestroy.
					new DownloadNotificationTask(RecipeSlideActivity.this).execute(singleStoryID);
			} else {
				values = MainAppDelegate.getDataSource().getAllRecipes();
				NUM_PAGES = values.size();
				setupPager();
			}
		}
	}

    @Override
    protected void onRestart() {
        super.onRestart();
        //drop any cached Outbrain response
        if(OutbrainSingletonResponse.Instance().getResponse()!=null)
            OutbrainSingletonResponse.Instance().setResponse(null);
    }

	/**
	 * Requires values to be set. An empty list only shows a toast and leaves no adapter on the
	 * pager.
	 */
	public void setupPager()
	{
		if(values.size()>0) {
			shareID = values.get(startPage).getRID();
			shareTitle = values.get(startPage).getTitle();
			shareURL = values.get(startPage).getLink();
			// Instantiate a ViewPager and a PagerAdapter
			ViewPager2 mPager = findViewById(R.id.pager);
			RecipeSlidePagerAdapter mPagerAdapter = new RecipeSlidePagerAdapter(this);
			mPager.setCurrentItem(startPage);
			mPager.setAdapter(mPagerAdapter);
			mPager.setCurrentItem(startPage);

			firstPage = true;
			mPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

				@Override
				public void onPageScrollStateChanged(int state) {
					//drop any cached Outbrain response when swiping between pages
					OutbrainSingletonResponse.Instance().setResponse(null);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					if(firstPage && positionOffset == 0 && positionOffsetPixels == 0){
						onPageSelected(position);
						firstPage=false;
					}
				}

				@Override
				public void onPageSelected(int position) {
					// A position past the list end leaves no share link, with "ERROR" as the
					// title.
					if (values.size() > position) {
						if (!idString.equals(values.get(position).getRID())) {
							idString = values.get(position).getRID();
							// For example, trackerString "Food", title "Pie" and RID "12" give
							// "Food/Pie (recipe_12)".
							String trackingString = trackerString + "/" + values.get(position).getTitle() + " (recipe_" + values.get(position).getRID() + ")";
							Log.e("HERE", trackingString);
							//track our screen view
							MainAppDelegate.getGaTracker().setScreenName(trackingString);

							//send our view hit data
							MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
						}

						shareID = values.get(position).getRID();
						shareTitle = values.get(position).getTitle();
						shareURL = values.get(position).getLink();
						// The provider stays null until onCreateOptionsMenu runs, which then
						// builds the intent from these same fields.
						if (mShareActionProvider != null) {
							mShareActionProvider.setShareIntent(createShareIntent());
						}
					} else {
						shareID = "";
						shareTitle = "ERROR";
						shareURL = "";
					}
					// Runs on every selection, including a reselected recipe that was not tracked
					// again.
					adView.loadAd(new AdManagerAdRequest.Builder().build());
				}
			});
		} else {
			Toast.makeText(this, "The recipe you requested could not be loaded", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.story, menu);

		// Locate MenuItem with ShareActionProvider
		MenuItem item = menu.findItem(R.id.menu_share);

		// Fetch and store ShareActionProvider
		mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
		// Uses whichever share fields are current when the menu is created; later swipes replace
		// the intent from onPageSelected.
		mShareActionProvider.setShareIntent(createShareIntent());

		return true;
	}

	// Call to update the share intent
	public Intent createShareIntent() {
		// Sends the title as subject and the link as body text, typed text/plain.
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareURL);
		shareIntent.setType("text/plain");

		return shareIntent;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_settings) {
			Intent settings_Intent = new Intent(this, SettingsActivity.class);
			startActivityForResult(settings_Intent, 1);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class RecipeSlidePagerAdapter extends FragmentStateAdapter {
	    RecipeSlidePagerAdapter(FragmentActivity fa){
			super(fa);
		}

		@Override
		public Fragment createFragment(int position) {
			// Return a new fragment instance in createFragment(int).
			return RecipePageFragment.create(position, values, context, container, wnszNum, sharedPrefs, trackerString);
		}

		@Override
		public int getItemCount() {
			return NUM_PAGES;
		}
	}

	@Override
	protected void onPause() {
		// Stops ad refresh and marks the activity paused before the framework pause, so a task
		// started now skips its download.
		adView.pause();
		paused = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
		paused = false;
	}

	@Override
	public void onDestroy() {

		adView.removeAllViews();
		adView.destroy();
        //drop any cached Outbrain response
        if(OutbrainSingletonResponse.Instance().getResponse()!=null)
		    OutbrainSingletonResponse.Instance().setResponse(null);
		// The story was only stored to show this screen, so it is removed once the activity ends.
		if (!singleStoryID.equals(""))
			MainAppDelegate.getDataSource().deleteStoryByID(singleStoryID);
		super.onDestroy();
	}

	// Keeps the recipes of a recipes.recipe[] feed with their slides and videos
	static void saveRecipes(JSONObject json) throws JSONException {
		// Expects a "recipes" object holding a "recipe" array. getString throws JSONException for
		// any missing key, and items already passed to createRecipe before the failure stay
		// stored.
		JSONObject container = json.getJSONObject("recipes");
		JSONArray items = container.getJSONArray("recipe");
		int itemLen = items.length();
		for (int i = 0; i < itemLen; i++) {
			JSONObject jo = items.getJSONObject(i);

			MainAppDelegate.getDataSource().createRecipe(jo.getString("author"), jo.getString("date"),
					jo.getString("directions"), jo.getString("hasSlideShow"),
					jo.getString("hasVideos"), jo.getString("image"),
					jo.getString("ingredients"), jo.getString("link"),
					"", jo.getString("placement"), jo.getString("recipeid"),
					jo.getString("summary"), jo.getString("thumbnail"),
					jo.getString("title"));

			// Flags are compared as the string "true", and the "slideshow" array is read only when
			// the flag is set.
			if (jo.getString("hasSlideShow").equals("true")) {
				JSONArray slideshowItems = jo.getJSONArray("slideshow");
				int slideshowItemsLen = slideshowItems.length();
				for (int j = 0; j < slideshowItemsLen; j++) {
					JSONObject slideshowJO = slideshowItems.getJSONObject(j);
					MainAppDelegate.getDataSource().addSlideImage(jo.getString("recipeid"), slideshowJO.getString("url"),
							slideshowJO.getString("caption"));
				}
			}

			if (jo.getString("hasVideos").equals("true")) {
				JSONArray videoItems = jo.getJSONArray("video");
				int videoItemsLen = videoItems.length();
				for (int q = 0; q < videoItemsLen; q++) {
					JSONObject videoJO = videoItems.getJSONObject(q);

					// A non-empty vast_url is stored in the category slot instead. For example,
					// category "news" with vast_url "v1" stores "v1".
					String category = videoJO.getString("category");
					String vastUrl = videoJO.getString("vast_url");
					if (!vastUrl.equals(""))
						category = videoJO.getString("vast_url");

					MainAppDelegate.getDataSource().addVideo(jo.getString("recipeid"),
							videoJO.getString("id"),
							videoJO.getString("title"),
							videoJO.getString("duration"),
							videoJO.getString("hd_url"),
							videoJO.getString("sd_url"),
							videoJO.getString("caption_url"),
							category,
							videoJO.getString("publish_date"));
				}
			}
		}
	}

	/**
	 * Downloads one story by id on a worker thread and saves it through saveRecipes. Then, on the
	 * main thread, it loads that id from the data source into the activity and builds the pager.
	 */
	public static class DownloadNotificationTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Weak so a pending download does not keep a destroyed activity alive; both steps check
		 * for null.
		 */
		private WeakReference<RecipeSlideActivity> activityReference;
		private String storyID;

		DownloadNotificationTask(RecipeSlideActivity context) {
			activityReference = new WeakReference<>(context);
		}

		@Override
		protected Boolean doInBackground(String... urls) {
			// Only the first argument is used; it is kept for onPostExecute's lookup.
			storyID = urls[0];
			JSONParser JP = new JSONParser();
			JSONObject json;
			String apiPath = "/templates/json_recipe_story?sid="+ storyID;

			// For id 42 the URL is the stored domain prefix followed by
			// "/templates/json_recipe_story?sid=42".
			String url = sharedPrefs.getString("domainPrefix", "") + apiPath;

			RecipeSlideActivity activity = activityReference.get();
			if (activity != null && !activity.paused) {
				if (MainAppDelegate.getDataSource() != null) {
					try {
						json = JP.parseJSON(url);
						if (json != null) {
							saveRecipes(json);
							return true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			RecipeSlideActivity activity = activityReference.get();
			if (activity == null)
				return;
			// The result flag is not checked; the lookup runs either way, and setupPager shows a
			// toast if nothing is stored under that id.
			activity.values = MainAppDelegate.getDataSource().getRecipeById(storyID);
			activity.setupPager();
		}

	}

    @Override
    public void onStart() {
        super.onStart();

        //send a screen view
        MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());

        // The same two checks guard activityStop in onStop, so start and stop calls stay paired.
        if (!isAmazonDevice && !fromAmazonStore) {//use quantcast
            String[] labels = new String[1];
            labels[0] = "Stations."+getString(R.string.call_letters);
            QuantcastClient.activityStart(this, getString(R.string.quantcast_api_key), null, labels);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!isAmazonDevice && !fromAmazonStore) //use quantcast
            QuantcastClient.activityStop();
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
