/*
 * Builds one swipeable story page from a static list of articles that every instance shares.
 * onCreateView stacks the header image and caption, title, byline, article body (split around an
 * ad), sidebar, embedded iframe, slideshow web view, and map and comments rows into one container
 * layout. create must run first, because it fills the static fields that every page then reads by
 * its own page index. Tapping the header image swaps the activity's pager for a zoomable
 * full-screen viewer, and that state survives rotation. Inline article images load through
 * getDrawable and LoadImage, while requestOB and buildOB append a recommendations grid and keep
 * the response in a shared holder.
 */
package com.dallalor.android.source;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dallalor.android.source.OutbrainGridView.OutbrainPopulateGridView;
import com.dallalor.android.source.OutbrainGridView.OutbrainSingletonResponse;
import com.fentario.OBSDK.Entities.OBRecommendationsResponse;
import com.fentario.OBSDK.FetchRecommendations.OBRequest;
import com.fentario.OBSDK.FetchRecommendations.RecommendationsListener;
import com.fentario.OBSDK.Outbrain;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements Html.ImageGetter so that Html.fromHtml calls back into getDrawable for each image tag
 * it meets while parsing the first article piece.
 */
public class StoryPageFragment extends Fragment implements Html.ImageGetter {

	/**
	 * Bundle key under which create stores the page index that onCreate reads back into pageNum.
	 */
	private static final String ARG_PAGE = "page";

	/**
	 * Shared by every page instance and written only by create. Each instance indexes it with
	 * pageNum, so the list must still hold that index whenever a view is rebuilt.
	 */
	private static List<NewsArticle> values;
	private static String activeContainer, wnszNum, pagePath;
	/**
	 * Stays null if create has not run in this process, and onCreateView then finishes the
	 * activity instead of building the page.
	 */
	private static SharedPreferences sharedPrefs;
	/**
	 * Both fields hold the hosting activity; onCreateView refreshes them because the retained
	 * instance can outlive the activity it was created in.
	 */
	private Context context;
	private Activity mActivity;
    /**
     * Index into values for this page; it stays 0 when the fragment has no arguments.
     */
    private int pageNum;
    /**
     * Parent that receives every view built in onCreateView, and later the grid and footer added
     * by buildOB.
     */
    private LinearLayout contentLayout;
    /**
     * Header image URL chosen in onCreateView (the article image, else its thumbnail) and loaded
     * again at full size by showImageFullscreen.
     */
    private String imgUrl;
	/**
	 * First article piece; it stays null when that piece is blank, and LoadImage re-sets its text
	 * once an inline image arrives.
	 */
	private TextView articleTextView;
    /**
     * True while the full-screen viewer is open; it is saved in onSaveInstanceState and restored
     * in onCreateView so the viewer reopens after rotation.
     */
    private boolean fullscreenFlag = false;
    /**
     * Computed each time the view is built and read when the play overlay is tapped, to choose the
     * in-page web player.
     */
    private boolean isAmazonDevice;
    private boolean fromAmazonStore;

    /**
     * Last successful recommendations response for this page, handed back to the shared holder on
     * configuration changes.
     */
    private OBRecommendationsResponse obResponse;

	/**
	 * Holds the whole matched tag text of links marked nativeLink, not just their URLs, so
	 * shouldInteractWithUrl tests membership with contains.
	 */
	private ArrayList<String> nativeLinkArray = new ArrayList<>();

	/**
	 * Only the page number travels in the fragment arguments. Every other parameter overwrites a
	 * static field, so the latest call sets the list, container, zone, preferences and tracker
	 * path for all live pages.
	 */
	public static Fragment create(int pageNumber, List<NewsArticle> stories, String container, String zone, SharedPreferences prefs, String trackerString) {
		Fragment fragment = new StoryPageFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		fragment.setArguments(args);
		values = stories;
    	activeContainer = container;
    	wnszNum = zone;
    	sharedPrefs = prefs;
    	pagePath = trackerString;

		return fragment;
	}

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Save whether the image is shown fullscreen
        savedInstanceState.putBoolean("fullscreenFlag", fullscreenFlag);
    }

	/**
	 * Reads the page index from the arguments set by create; without arguments pageNum keeps its
	 * default of 0.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageNum = getArguments().getInt(ARG_PAGE);
        }
		context = getActivity();
		mActivity = getActivity();

		// prevents onDestroy from being called on rotate
		setRetainInstance(true);
    }

	/**
	 * Builds the whole page top to bottom; the order of the addView calls is the on-screen order
	 * inside the vertical container.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// the retained fragment outlives a rotated activity: use the one now showing it
		context = getActivity();
		mActivity = getActivity();
		// When the shared preferences are null, this closes the Activity
		// to avoid any crashes from further processing.
		if (sharedPrefs == null){
			mActivity.finish();
			return null;
		}

		// Device and installer checks are taken once here and read later by the play overlay; a
		// null installer name counts as not installed from the store.
		isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");
		if (getContext() != null) {
			String installerPackageName = getContext().getPackageManager().getInstallerPackageName(getContext().getPackageName());
			fromAmazonStore = installerPackageName != null && installerPackageName.equalsIgnoreCase("com.amazon.venezia");
		}

		// attachToRoot is false because the pager, not this call, attaches the page view.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_page, container, false);
		contentLayout = rootView.findViewById(R.id.container);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Body text defaults to 16sp for "normal" or any unrecognised preference value; "small"
		// gives 12 and "large" gives 22.
		float textFontSize = 18 - 2;
		String sizePref = sharedPrefs.getString("font_size", "normal");
		if (sizePref.equals("small")){
			textFontSize = 12;
		}else if (sizePref.equals("large")){
			textFontSize = 22;
		}

		// Side padding is 48px in portrait. In landscape, a 2400px-wide screen gives imgPad 2400/4
		// = 600 on each side, so the image spans the middle 1200px, while text padding rises to
		// 192.
		int padding = 48,imgPad = 0,imgTopPad = 0,articleMargin = 0;
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Display display = mActivity.getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			imgPad = metrics.widthPixels/4;
			articleMargin = 192;
			padding = 192;
			imgTopPad = 36;
		}

		// Falls back to the thumbnail when there is no full image. When both are empty, the image
		// block and the caption are both skipped, because the caption is only shown under an
		// image.
		imgUrl = values.get(pageNum).getImage();
		String caption = values.get(pageNum).getShortCaption();
		if (imgUrl.equals("")) {
			imgUrl = values.get(pageNum).getThumbnail();
		}
		if (!imgUrl.equals("")) {
			RelativeLayout imgCon = new RelativeLayout(context);
			imgCon.setLayoutParams(params);
			imgCon.setPadding(imgPad, imgTopPad, imgPad, 0);
			imgCon.setTag("1");
			ResizableImageView img = new ResizableImageView(context);
			img.setLayoutParams(params);
			imgCon.addView(img);
			// Loading is tied to this fragment's lifecycle, and the default thumbnail shows until
			// the image arrives.
			Glide.with(this)
					.load(imgUrl)
					.apply(new RequestOptions().placeholder(R.drawable.default_thumb))
					.into(img);
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is set before opening the viewer so that a rotation while it is
					// open restores it.
					fullscreenFlag = true;
					showImageFullscreen();
				}
			});
			// The play overlay is added only for articles flagged as having video; it sits on top
			// of the image in the same RelativeLayout.
			if (values.get(pageNum).checkVideo()){
				// Converts 44dp to pixels with rounding: at density 3.0, 44*3 + 0.5 = 132.5, which
				// truncates to 132px.
				int size = (int) (44*context.getResources().getDisplayMetrics().density + 0.5f);
				RelativeLayout.LayoutParams sizeLyt = new RelativeLayout.LayoutParams(size, size);
				sizeLyt.addRule(RelativeLayout.CENTER_IN_PARENT, imgCon.getId());
				ImageView overlay = new ImageView(context);
				overlay.setLayoutParams(sizeLyt);
				overlay.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.play_overlay));
				overlay.setContentDescription("Play Video");
				overlay.setAlpha(.8f);
				imgCon.addView(overlay);
				overlay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Videos are looked up by story ID at tap time. Every branch reads index
						// 0, so at least one video is expected for a flagged story.
						List<Video> videos = MainAppDelegate.getDataSource().getVideo(values.get(pageNum).getStoryID());
						// A first video titled "external" routes to the external-video action,
						// passing the video ID rather than a stream URL.
						if (videos.get(0).getTitle().equals("external")){
							ActionHandler action = new ActionHandler(context);
							Intent intent = action.getSingleIntent("action_external_video", values.get(pageNum).getTitle()+"/External Video (video_"+videos.get(0).getVideoID()+"_story)", videos.get(0).getVideoID(), "", activeContainer, wnszNum, pagePath, false);
							startActivity(intent);
						} else {
							// For Amazon devices or installs from the Amazon store, show video in a webview
							if (isAmazonDevice || fromAmazonStore) {
								// The web player is stacked over the image inside the same
								// container; the image is made INVISIBLE, not GONE, so the
								// container keeps its size.
								LinearLayout.LayoutParams videoParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
								WebView web = new WebView(context);
								web.setLayoutParams(videoParam);
								web.getSettings().setJavaScriptEnabled(true);
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
									web.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
								}
								// Null URLs become empty strings. Both are then URL-encoded so
								// they can be passed as the vid and caption query parameters of
								// the player template.
								String hdURL = ( videos.get(0).getHdURL() != null ) ? videos.get(0).getHdURL() : "";
								String captionURL = ( videos.get(0).getCaptionURL() != null ) ? videos.get(0).getCaptionURL() : "";
								try {
									hdURL = URLEncoder.encode(hdURL, "UTF-8");
									captionURL = URLEncoder.encode(captionURL, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								imgCon.addView(web);
								img.setVisibility(View.INVISIBLE);
								web.loadUrl(sharedPrefs.getString("domainPrefix", "") + "/templates/html5_video_player?vid=" + hdURL + "&caption=" + captionURL);
							} else {
								// More than one video opens a chooser dialog; exactly one launches
								// the player directly with the same extras.
								if (videos.size() > 1) {
									List<String> videoTitles = new ArrayList<>();
									for (int vCounter = 0; vCounter < videos.size(); vCounter++) {
										videoTitles.add(videos.get(vCounter).getTitle());
									}
									final CharSequence[] vTitles = videoTitles.toArray(new CharSequence[0]);
									ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(Objects.requireNonNull(getActivity()), R.layout.video_list_row, vTitles);
									// Switches to the larger row layout when the user's font scale
									// is above 1.
									if (getResources().getConfiguration().fontScale > 1){
										adapter = new ArrayAdapter<>(getActivity(), R.layout.video_list_row_lg, vTitles);
									}
									// Showing a dialog on a finishing or destroyed activity would
									// fail, so the tap is ignored in that case.
									if ((getActivity() == null) || getActivity().isFinishing() || getActivity().isDestroyed()) {
										//Activity is finishing/destroying. Do not show dialog.
									} else {
										AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
										ad.setTitle("Select a Video");
										// The -1 means no row starts selected. which indexes
										// videos directly because vTitles was built in the same
										// order.
										ad.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												Intent intent = new Intent(context, ViewVideoPlayer.class);
												intent.putExtra("container", activeContainer);
												// The title extra has the form "Story title/Video
												// title (video_ID_story)", combining the story and
												// video titles and the video ID.
												intent.putExtra("title", values.get(pageNum).getTitle() + "/" + videos.get(which).getTitle() + " (video_" + videos.get(which).getVideoID() + "_story)");
												intent.putExtra("adzone", wnszNum);
												intent.putExtra("video_title", videos.get(which).getTitle());
												intent.putExtra("video_url_hd", videos.get(which).getHdURL());
												intent.putExtra("video_url_sd", videos.get(which).getSdURL());
												intent.putExtra("caption_url", videos.get(which).getCaptionURL());
												intent.putExtra("upload_id", videos.get(which).getVideoID());
												intent.putExtra("category", videos.get(which).getCategory());
												intent.putExtra("duration", videos.get(which).getDuration());
												intent.putExtra("publish_date", videos.get(which).getPublishDate());
												intent.putExtra("trackerString", pagePath);
												startActivity(intent);

											}
										});
										ad.create().show();
									}
								} else {
									Intent intent = new Intent(context, ViewVideoPlayer.class);
									intent.putExtra("container", activeContainer);
									intent.putExtra("title", values.get(pageNum).getTitle() + "/" + videos.get(0).getTitle() + " (video_" + videos.get(0).getVideoID() + "_story)");
									intent.putExtra("adzone", wnszNum);
									intent.putExtra("video_title", videos.get(0).getTitle());
									intent.putExtra("video_url_hd", videos.get(0).getHdURL());
									intent.putExtra("video_url_sd", videos.get(0).getSdURL());
									intent.putExtra("caption_url", videos.get(0).getCaptionURL());
									intent.putExtra("upload_id", videos.get(0).getVideoID());
									intent.putExtra("category", videos.get(0).getCategory());
									intent.putExtra("duration", videos.get(0).getDuration());
									intent.putExtra("publish_date", videos.get(0).getPublishDate());
									intent.putExtra("trackerString", pagePath);
									startActivity(intent);
								}
							}
						}
					}
				});
			}
			contentLayout.addView(imgCon);
			// The grey caption follows the image container and uses the same side padding as the
			// text below it.
			if (!caption.equals("")) {
				TextView txt = new TextView(context);
				RelativeLayout.LayoutParams relParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				txt.setTextColor(Color.parseColor("#a2a2a2"));
				txt.setText(caption);
				txt.setPadding(padding, 12, padding, 0);
				relParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, imgCon.getId());
				txt.setLayoutParams(relParam);
				contentLayout.addView(txt);
			}
		}

		// The title is parsed with Html.fromHtml so that entities and simple markup in headlines
		// render correctly.
		TextView txt = new TextView(context);
		txt.setLayoutParams(params);
		txt.setText(Html.fromHtml(values.get(pageNum).getTitle()));
		txt.setTypeface(null, Typeface.BOLD);
		txt.setTextSize(22);
		txt.setPadding(padding, 36, padding, 36);
		contentLayout.addView(txt);

		// Each divider is a one-pixel-high row with a dark gray child; both dividers reuse these
		// two LayoutParams objects.
		RelativeLayout.LayoutParams rowLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				1);
		RelativeLayout.LayoutParams viewLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				1);
		LinearLayout row = new LinearLayout(context);
		row.setLayoutParams(rowLP);
		row.setPadding(padding, 0, padding, 0);
		View divider = new View(context);
		divider.setLayoutParams(viewLP);
		divider.setBackgroundColor(Color.DKGRAY);
		row.addView(divider);
		contentLayout.addView(row);

		// Native-ad articles show "Sponsored" instead of the author. Otherwise square brackets are
		// stripped, so "[Staff]" becomes "Staff".
		String byline = values.get(pageNum).getAuthor();
		if (values.get(pageNum).checkNativeAd()){
			byline = "Sponsored";
		}else {
			byline = byline.replace("[", "").replace("]", "");
		}
		txt = new TextView(context);
		txt.setLayoutParams(params);
		// The date is appended in grey through a font tag that Html.fromHtml turns into a color
		// span.
		txt.setText(Html.fromHtml(byline+" <font color='#a2a2a2'>"+values.get(pageNum).getDate()+"</font>"), BufferType.SPANNABLE);
		txt.setTextSize(14);
		txt.setPadding(padding, 12, padding, 12);
		contentLayout.addView(txt);

		row = new LinearLayout(context);
		row.setLayoutParams(rowLP);
		row.setPadding(padding, 0, padding, 0);
		divider = new View(context);
		divider.setLayoutParams(viewLP);
		divider.setBackgroundColor(Color.DKGRAY);
		row.addView(divider);
		contentLayout.addView(row);

		// Extra HTML appended after the body carries slideshow and map markers plus anchor lists
		// of related documents, links and stories, each shown only when its list is non-empty.
		String extraHTML = "";
		if (values.get(pageNum).checkSlideShow()) {
			extraHTML += "<div class=\"gdm_split\"></div><div id=\"gdm_slide_show\"></div>";
		}
		if (!values.get(pageNum).getGAddress().equals("")) {
			extraHTML += "<div class=\"gdm_split\"></div><div id=\"gdm_map\"></div>";
		}
		if (values.get(pageNum).checkDocs()){
			List<Document> docs = MainAppDelegate.getDataSource().getDocuments(values.get(pageNum).getStoryID());
			if (docs.size() > 0){
				extraHTML += "<h3>Related Documents</h3><p>";
				for (int dC=0; dC<docs.size(); dC++){
					extraHTML += "<a href=\""+docs.get(dC).getURL()+"\">"+docs.get(dC).getTitle()+"</a><br />";
				}
				extraHTML += "</p>";
			}
		}
		if (values.get(pageNum).checkLinks()){
			List<Link> links = MainAppDelegate.getDataSource().getLinks(values.get(pageNum).getStoryID());
			if (links.size() > 0){
				extraHTML += "<h3>Related Links</h3><p>";
				for (int lC=0; lC<links.size(); lC++){
					extraHTML += "<a href=\""+links.get(lC).getURL()+"\">"+links.get(lC).getTitle()+"</a><br />";
				}
				extraHTML += "</p>";
			}
		}
		if (values.get(pageNum).checkRelated()){
			List<RelatedStory> stories = MainAppDelegate.getDataSource().getRelatedStories(values.get(pageNum).getStoryID());
			if (stories.size() > 0){
				extraHTML += "<h3>Related Stories</h3><p>";
				for (int rC=0; rC<stories.size(); rC++){
					extraHTML += "<a href=\""+stories.get(rC).getURL()+"\">"+stories.get(rC).getTitle()+"</a><br />";
				}
				extraHTML += "</p>";
			}
		}
		// With no extras, two line breaks give the body some bottom spacing.
		if (extraHTML.equals("")) {
			extraHTML = "<br /><br />";
		}
		String html = values.get(pageNum).getText()+extraHTML;
		// Only these three entities are unescaped, turning escaped markup in the stored text into
		// real tags before parsing; other entities are left for Html.fromHtml.
		html = html.replace("&lt;", "<");
		html = html.replace("&gt;", ">");
        html = html.replace("&quot;", "\"");
		
		LinearLayout.LayoutParams layoutMargin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutMargin.setMargins(articleMargin, 0, articleMargin, 0);

		// The split marker here uses id="gdm_split", whereas the extra HTML adds
		// class="gdm_split", so only markers inside the article text split it. Only the first two
		// pieces are rendered below.
		String articleSplits[] = html.split("<div id=\"gdm_split\"></div>");
		int splitCount = articleSplits.length;

		// The first piece is parsed with this fragment as the ImageGetter, so its images load
		// asynchronously. When the piece is blank, no view is added and articleTextView stays
		// null.
		if (articleSplits[0].trim().length() > 0){
            articleTextView = new TextView(context);
            articleTextView.setLayoutParams(params);
            articleTextView.setPadding(padding, 36, padding, 36);
            Spanned articlehtml = Html.fromHtml(articleSplits[0],this,null);
            // Replaces the parsed URL spans with ClickableSpans that track native-ad clicks before
            // opening the browser.
            SpannableStringBuilder ssb = makeLinkClickable(articlehtml);
            articleTextView.setText(ssb);
            articleTextView.setMovementMethod(LinkMovementMethod.getInstance());
            articleTextView.setTextSize(textFontSize);
			contentLayout.addView(articleTextView);
		}

		// The sidebar gets its own light grey box with margins, and the same three entities are
		// unescaped before parsing.
		if (!values.get(pageNum).getSidebar().equals("")){
			LinearLayout.LayoutParams sidebarParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			sidebarParam.setMargins(padding, 36, padding, 36);
			html = values.get(pageNum).getSidebar();
			html = html.replace("&lt;", "<");
			html = html.replace("&gt;", ">");
            html = html.replace("&quot;", "\"");
			TextView sidebarText = new TextView(context);
			sidebarText.setLayoutParams(sidebarParam);
			sidebarText.setPadding(36, 36, 36, 36);
            sidebarText.setText(Html.fromHtml(html));
            sidebarText.setMovementMethod(LinkMovementMethod.getInstance());
			sidebarText.setBackgroundColor(0xFFF5F5F5);
			sidebarText.setTextSize(textFontSize);
			contentLayout.addView(sidebarText);
		}

		// An ad is inserted between the two pieces only when a split marker exists and the story
		// is not itself a native ad.
		if (splitCount > 1 && !values.get(pageNum).checkNativeAd()) {
			RelativeLayout adLay = new RelativeLayout(context);
			layoutMargin.setMargins(0, 0, 0, 0);
			adLay.setBackgroundColor(Color.WHITE);
			adLay.setLayoutParams(layoutMargin);
			adLay.setPadding(padding, 0, padding, 0);
			String adzone = sharedPrefs.getString("adzone_prefix", "");
			AdViewHelper ah = new AdViewHelper();
			String linkUrl = "";
			// The article link is passed to the ad helper only when it is present and non-empty;
			// otherwise it gets an empty string.
			if (values != null) {
				if (values.size() > 0) {
					if (values.get(pageNum).getLink() != null && !values.get(pageNum).getLink().equals("")) {
						linkUrl = values.get(pageNum).getLink();
					}
				}
			}
			ah.setupAdView(adLay, adzone, context, mActivity, false, linkUrl);
			contentLayout.addView(adLay);
		}

		// The second piece is parsed without an ImageGetter, so its images are not fetched the way
		// those in the first piece are.
		if (splitCount > 1) {
			TextView txt2 = new TextView(context);
			txt2.setLayoutParams(params);
			txt2.setPadding(padding, 36, padding, 36);
			txt2.setText(makeLinkClickable(Html.fromHtml(articleSplits[1])));
			txt2.setMovementMethod(LinkMovementMethod.getInstance());
			txt2.setTextSize(textFontSize);
			contentLayout.addView(txt2);
		}

		if (!values.get(pageNum).getEmbeddedHTML().equals("")) {
			// Html.fromHtml(...).toString() decodes the escaped embed markup into literal tag
			// text, so the iframe attributes can be found by plain string search.
			String embedded = Html.fromHtml(values.get(pageNum).getEmbeddedHTML()).toString();
			if (embedded.contains("iframe")) {
				int findSize = embedded.indexOf("width=\"");
				int findHeight = embedded.indexOf("height=\"");
				if (findSize > -1 && findHeight > -1) {
					// For width="560" height="315", sizeStart lands on the 5 and findHeight on the
					// 3. The next quote after each start ends the value, giving "560" and "315".
					int sizeStart = findSize + 7;
					findHeight = findHeight + 8;
					int sizeEnd = embedded.indexOf("\"", (sizeStart + 1));
					String width = embedded.substring(sizeStart, sizeEnd);
					int heightEnd = embedded.indexOf("\"", (findHeight + 1));
					String height = embedded.substring(findHeight, heightEnd);
					DisplayMetrics metrics = new DisplayMetrics();
					mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
					// Despite its name, this holds the screen width in dp: 1080px at density 2.625
					// gives about 411.4.
					float density = metrics.widthPixels/getResources().getDisplayMetrics().density;
					if (width.contains("%")) {
						// A percentage width is turned into dp: "100%" becomes round(100 * 0.01 *
						// 411.4) = "411".
						int tempWidth = Integer.parseInt(width.replace("%", ""));
						width = String.valueOf(Math.round((tempWidth * .01f) * density));
					}
					float percentHeight = Integer.parseInt(height);
					// Scales the height to keep the aspect ratio at screen width: 315 * 411.4 /
					// 560 is about 231.4.
					percentHeight = ( percentHeight * density) / Integer.parseInt(width);
					// String.replace rewrites every occurrence of the width text, and then of the
					// height text, anywhere in the markup, not only inside the attributes.
					embedded = embedded.replace(width, Float.toString(density));
					embedded = embedded.replace(height, Float.toString(percentHeight));
					LinearLayout.LayoutParams embedParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// Wrapping the markup in a page with zero body margin lets the iframe fill the
					// web view's width.
					embedded = "<html><head><title>Embed</title><style type=\"text/css\">body { margin:0px; }</style></head><body>"+embedded+"</body></html>";
					WebView wv = new WebView(context);
					wv.setLayoutParams(embedParam);
					wv.setPadding(padding, 36, padding, 36);
					wv.getSettings().setJavaScriptEnabled(true);
					// Once loading finishes, the layout params are reset to wrap_content so the
					// view measures itself against the loaded content.
					wv.setWebViewClient(new WebViewClient() {
						@Override
						public void onPageFinished(WebView view, String url){
							view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						}
					});
					contentLayout.addView(wv);
					wv.loadDataWithBaseURL("", embedded, "text/html", "UTF-8", null);
				}
			}
		}

		// The slideshow template is loaded by story ID for articles with feature images or a
		// slideshow.
		if (values.get(pageNum).checkFeatureImages() || values.get(pageNum).checkSlideShow()) {
				LinearLayout.LayoutParams slideParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				WebView web = new WebView(context);
				web.setLayoutParams(slideParam);
				web.setPadding(padding, 36, padding, 36);
				web.getSettings().setJavaScriptEnabled(true);
                // After a tap, the parent is asked not to intercept touches, so later swipes reach
                // the slideshow instead of paging the story.
                web.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                });
				web.setWebViewClient(new WebViewClient() {
					public void onPageFinished(WebView view, String url){
						// The height is set to 16:9 of the measured width using integer math
						// before the cast: 1080 * 9 / 16 = 607.
						double getWidth16_9 = view.getWidth() * 9 / 16;
						int webViewHeight = (int) getWidth16_9;
						ViewGroup.LayoutParams vg = view.getLayoutParams();
						vg.height = webViewHeight;
						view.setLayoutParams(vg);
					}
				});
				contentLayout.addView(web);
				web.loadUrl(sharedPrefs.getString("domainPrefix", "") + "/templates/App_Slide_Show?sid="+values.get(pageNum).getStoryID()+"&v=2");
		}

		// A tappable "View Map" row is added when the story has an address.
		if (!values.get(pageNum).getGAddress().equals("")) {
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setLayoutParams(params);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setPadding(padding, 36, padding, 36);
			linearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// The device and installer checks are recomputed at tap time. Those devices
					// get the map web template by story ID; all others get the native map action
					// with the raw address.
					boolean isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");
					String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
					boolean fromAmazonStore = installerPackageName != null && installerPackageName.equalsIgnoreCase("com.amazon.venezia");;

					if (isAmazonDevice || fromAmazonStore) {
						String mapURL = sharedPrefs.getString("domainPrefix", "") + "/templates/respSubStoryMapApps?storyid="+values.get(pageNum).getStoryID();
						ActionHandler action = new ActionHandler(context);
						Intent intent = action.getSingleIntent("action_get_url", "Map (map_" + values.get(pageNum).getStoryID() + ")", mapURL, "false", activeContainer, wnszNum, pagePath+"/"+values.get(pageNum).getTitle(), false);
						startActivity(intent);
					} else {
						ActionHandler action = new ActionHandler(context);
						Intent intent = action.getSingleIntent("action_get_map", "Map (map_" + values.get(pageNum).getStoryID() + ")", values.get(pageNum).getGAddress(), "", activeContainer, wnszNum, pagePath+"/"+values.get(pageNum).getTitle(), false);
						startActivity(intent);
					}
				}
			});
			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ImageView img = new ImageView(context);
			img.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.map_icon));
			img.setLayoutParams(itemParams);
			img.setPadding(0, 0, 36, 0);
			linearLayout.addView(img);
			TextView txt3 = new TextView(context);
			txt3.setLayoutParams(itemParams);
			txt3.setText("View Map");
			txt3.setTextSize(20);
			txt3.setTypeface(null, Typeface.BOLD);
			linearLayout.addView(txt3);
			contentLayout.addView(linearLayout);
		}

		// A "View Comments" row opens the comments template for this story ID through the URL
		// action, passing "external" as its option.
		if (values.get(pageNum).checkShowComments()){
			LinearLayout LL = new LinearLayout(context);
			LL.setLayoutParams(params);
			LL.setGravity(Gravity.CENTER_VERTICAL);
			LL.setOrientation(LinearLayout.HORIZONTAL);
			LL.setPadding(padding, 36, padding, 36);
			LL.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String domainPrefix = sharedPrefs.getString("domainPrefix", "");
					ActionHandler action = new ActionHandler(context);
					Intent i = action.getSingleIntent("action_get_url", "Comments (comments_"+values.get(pageNum).getStoryID()+")", domainPrefix + "/templates/disqusCommentsDisplay?sid=" + values.get(pageNum).getStoryID(), "external", activeContainer, wnszNum, pagePath+"/"+values.get(pageNum).getTitle(), false);
					startActivity(i);
				}
			});
			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ImageView img = new ImageView(context);
			img.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.comment_icon));
			img.setLayoutParams(itemParams);
			img.setPadding(0, 0, 36, 0);
			LL.addView(img);
			TextView txt3 = new TextView(context);
			txt3.setLayoutParams(itemParams);
			txt3.setText("View Comments");
			txt3.setTextSize(20);
			txt3.setTypeface(null, Typeface.BOLD);
			LL.addView(txt3);
			contentLayout.addView(LL);
		}

        // If there's a savedInstanceState (like after rotating) then do this
        if (savedInstanceState != null) {
            fullscreenFlag = savedInstanceState.getBoolean("fullscreenFlag");
        }

        // If the fullscreen flag is true, then call the fullscreen method
        if (fullscreenFlag) {
            showImageFullscreen();
        }

		// Collect the native ad links of the article
		String nativeArticle = Html.fromHtml(values.get(pageNum).getText()).toString();
		// The two alternatives cover a class attribute containing nativeLink that appears either
		// before or after href. Each whole match, not just the captured URL, is stored.
		Pattern pattern = Pattern.compile("class=\"[^\"]*nativeLink[^\"]*\"[^>]*href=\"([^\"]*)\"[^>]*|href=\"([^\"]*)\"[^>]*class=\"[^\"]*nativeLink[^\"]*\"[^>]*");

		Matcher matcher = pattern.matcher(nativeArticle);
		while (matcher.find()){
			if (!matcher.group().isEmpty() && (matcher.group().contains("nativeLink"))){
				nativeLinkArray.add(matcher.group());
			}
		}

		return rootView;
	}

    /**
     * Relies on the activity layout containing the pager, touchviewholder and fullscreen_view ids;
     * it hides the pager and reuses the activity-level viewer rather than a view of this page.
     */
    private void showImageFullscreen() {
        final ViewPager pager = mActivity.findViewById(R.id.pager);
        final RelativeLayout touchviewholder = mActivity.findViewById(R.id.touchviewholder);
        final TouchImageView tiv = mActivity.findViewById(R.id.fullscreen_view);
		// A long press offers to share the story. Returning false leaves the event unconsumed.
		tiv.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				createShareIntent();
				return false;
			}
		});

        // Hide the pager and show the fullscreen image
        pager.setVisibility(View.GONE);
        touchviewholder.setVisibility(View.VISIBLE);

        // Set the imageview to the image of the article
		Glide.with(this)
				.asBitmap()
                .load(imgUrl)
                .apply(new RequestOptions().fitCenter())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Start just below full zoom
                        tiv.setZoom(0.99f);

                        // Zoom is set just before the bitmap is assigned, inside Glide's callback,
                        // once the fit-centred bitmap is ready.
                        tiv.setImageBitmap(resource);
                    }
                });

        // Create the close button
        ImageView closeBtn = new ImageView(context);
        closeBtn.setImageResource(R.drawable.ic_dialog_close_dark);
        closeBtn.setContentDescription("Close");

        // Place it near the top right corner
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int paddingBetweenTopMargin = 30;
        int closeButtonOffset = 150;
        closeBtn.setPadding(screenWidth - closeButtonOffset, paddingBetweenTopMargin, 0, 0);

        // Now add a click listener to the button to pop out of the fullscreen mode
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses the swap and clears the flag so that a later rotation does not reopen
                // the viewer.
                touchviewholder.setVisibility(View.GONE);
                pager.setVisibility(View.VISIBLE);
                fullscreenFlag = false;
                touchviewholder.removeView(closeBtn);
            }
        });

        // And now add the button to the screen
        touchviewholder.addView(closeBtn);
    }

	/**
	 * Sends the story title as the subject and its link as the text through a plain-text
	 * ACTION_SEND.
	 */
	private void createShareIntent() {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		String title = values.get(pageNum).getTitle();
		String link = values.get(pageNum).getLink();
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		sendIntent.putExtra(Intent.EXTRA_TEXT, link);
		sendIntent.setType("text/plain");
		startActivity(sendIntent);
	}

	/**
	 * Puts this page's last response back into the shared holder so the grid can find it after a
	 * configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Put this page's Outbrain response back into the shared holder
		if(obResponse != null) {
			OutbrainSingletonResponse.Instance().setResponse(obResponse);
		}
	}
	/**
	 * Clears the shared response on any page's destruction, even when another page stored it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clear the shared Outbrain response
		if(OutbrainSingletonResponse.Instance().getResponse() != null){
			OutbrainSingletonResponse.Instance().setResponse(null);
		}
	}
	/**
	 * Called from outside this file. Native-ad stories are skipped; other stories request
	 * recommendations for the article link using the widget ID from resources.
	 */
	void requestOB(){
		if (!values.get(pageNum).checkNativeAd()) {
			OBRequest request = new OBRequest();
			request.setUrl(values.get(pageNum).getLink());
			request.setWidgetId(getResources().getString(R.string.outbrain_sdk_article));

			Outbrain.fetchRecommendations(request, new RecommendationsListener() {
				@Override
				public void onOutbrainRecommendationsSuccess(OBRecommendationsResponse response) {
					// On success the response is stored and rendered. A failure is only logged, so
					// the page simply has no grid.
					obResponse = response;
					buildOB(response);
				}

				@Override
				public void onOutbrainRecommendationsFailure(Exception ex) {
					Log.e("HERE StoryPageFragment", "Outbrain failed to load. Exception: " + ex.toString());
				}
			});
		}
	}
    /**
     * Does nothing unless there are at least six recommendations and an activity is attached.
     */
    void buildOB(OBRecommendationsResponse response) {

	    if(response.getAll().size() >= 6 && mActivity != null) {

            OutbrainPopulateGridView outbrainPopulateGridView = new OutbrainPopulateGridView();
            // populateGridView is called once to check for a view and again to produce the view
            // that is added. The id lookup keeps a second grid from being added on repeated
            // responses.
            if (outbrainPopulateGridView.populateGridView(mActivity, response) != null) {
                if (contentLayout.findViewById(R.id.outbrain_gridview) == null) {
                    contentLayout.addView(outbrainPopulateGridView.populateGridView(mActivity, response));
                }
            }

            // Passing contentLayout as the root attaches the footer directly to the page.
            mActivity.getLayoutInflater().inflate(R.layout.outbrain_footer, contentLayout);

            OutbrainSingletonResponse.Instance().setResponse(response);
            obResponse = response;
        }
    }

	/**
	 * Copies each URLSpan's range and flags onto a new ClickableSpan and then removes the
	 * original, so a tap runs this handler instead of the default link opening.
	 */
	private SpannableStringBuilder makeLinkClickable(CharSequence text){
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);
		int end = text.length();
		URLSpan[] urls = strBuilder.getSpans(0, end, URLSpan.class);
        for (final URLSpan span : urls) {
            int start = strBuilder.getSpanStart(span);
            int end2 = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            ClickableSpan clickable = new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                    // The native-ad check runs before the browser opens, so the event is sent even
                    // if no app can handle the link.
                    shouldInteractWithUrl(span);
                    // Open the link in a browser, defaulting to http
                    String url = span.getURL();
					if (!url.startsWith("http://") && !url.startsWith("https://")) {
						url = "http://" + url;
					}
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            };

            strBuilder.setSpan(clickable, start, end2, flags);
            strBuilder.removeSpan(span);
        }
		return strBuilder;

	}

	/**
	 * Sends at most one analytics event per tap when the URL appears inside any stored nativeLink
	 * tag text. The event uses category native_ad, action client-click, the story ID as label and
	 * value 0.
	 */
	private void shouldInteractWithUrl(URLSpan span){
    	boolean isClicked = false;

    	if (!nativeLinkArray.isEmpty()){
			for (int i = 0; i < nativeLinkArray.size(); i++){
				if ((nativeLinkArray.get(i)).contains(span.getURL())){
					isClicked = true;
				}
			}
		}

		if (isClicked){
			Tracker aTracker = MainAppDelegate.getGaTracker();
			aTracker.send(new HitBuilders.EventBuilder()
					.setCategory("native_ad")
					.setAction("client-click")
					.setLabel(values.get(pageNum).getStoryID())
					.setValue(0)
					.build());

		}
	}

	@SuppressWarnings("deprecation")
	@Override // From ImageGetter interface, handles retrieving images for Html.fromHtml
	public Drawable getDrawable(String source) {
		LevelListDrawable d = new LevelListDrawable();
		Drawable empty = getResources().getDrawable(R.drawable.ic_launcher);
		d.addLevel(0, 0, empty);
		d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());

		// The fragment is passed so that the task can refresh the article text after the download.
		new LoadImage(this).execute(source, d);

		return d;
	}

	/**
	 * Static, and holding the fragment only through a WeakReference, so a pending download does
	 * not keep a destroyed page in memory.
	 */
	static class LoadImage extends AsyncTask<Object, Void, Bitmap> {

		private LevelListDrawable mDrawable;
		private WeakReference<StoryPageFragment> mStoryFrag;

		LoadImage(StoryPageFragment storyFragment){
			mStoryFrag = new WeakReference<>(storyFragment);
		}

		@Override
		protected Bitmap doInBackground(Object... args) {
			// Arguments arrive in the order execute passes them: the image source string, then the
			// placeholder drawable.
			String source = (String) args[0];
			mDrawable = (LevelListDrawable) args[1];
			// The stream is closed by try-with-resources. A network error returns null, as does
			// data BitmapFactory cannot decode.
			try (InputStream is = new URL(source).openStream()) {
				return BitmapFactory.decodeStream(is);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A null bitmap leaves the launcher placeholder in place.
			if (bitmap != null) {
				@SuppressWarnings("deprecation") BitmapDrawable d = new BitmapDrawable(bitmap);
				mDrawable.addLevel(1, 1, d);
				// Bounds become the bitmap's pixel size, so the image is laid out at its raw
				// dimensions.
				mDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				mDrawable.setLevel(1);

				//refresh textView after retrieving drawable object
				StoryPageFragment fragment = mStoryFrag.get();
				if (fragment == null || fragment.getArticleTextView() == null) {
					return;
				}
				CharSequence t = fragment.getArticleTextView().getText();
				// Setting the same text again makes the TextView lay itself out once more and pick
				// up the drawable's new bounds.
				fragment.getArticleTextView().setText(t);
			}
		}
	}

	/**
	 * Read by LoadImage, which must tolerate null when the first article piece was blank.
	 */
	private TextView getArticleTextView(){
    	return articleTextView;
	}
}
