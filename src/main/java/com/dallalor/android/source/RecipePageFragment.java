/*
 * Builds one swipeable page for a single recipe: a header image with an optional play overlay, the
 * title, the author and date, the ingredients and directions as HTML, and an optional slide-show
 * link. The static factory writes the recipe list, container, adzone, preferences and tracker
 * string into static fields that every page shares, and only the page index travels in the
 * fragment arguments. onCreate reads that index, and onCreateView reads the statics to build views
 * into the inflated container. Taps on the play icon or the slide-show row open other screens,
 * passing the tracker data along. requestOB fetches recommendations through a listener, and
 * buildOB appends a grid and keeps the response both in this fragment and in a shared singleton,
 * which onConfigurationChanged republishes and onDestroy clears.
 */
package com.dallalor.android.source;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dallalor.android.source.OutbrainGridView.OutbrainPopulateGridView;
import com.dallalor.android.source.OutbrainGridView.OutbrainSingletonResponse;
import com.fentario.OBSDK.Entities.OBRecommendationsResponse;
import com.fentario.OBSDK.FetchRecommendations.OBRequest;
import com.fentario.OBSDK.FetchRecommendations.RecommendationsListener;
import com.fentario.OBSDK.Outbrain;

import java.util.ArrayList;
import java.util.List;

public class RecipePageFragment extends Fragment
{
	/**
	 * Argument key under which create stores the page index and onCreate reads it back.
	 */
	private static final String ARG_PAGE = "page";
	/**
	 * Index into values for the recipe this page shows; every values.get call depends on it being
	 * in range.
	 */
	private int pageNum;
	private Context context;
	private LinearLayout contentLayout;
	/**
	 * Last recommendations response for this page, kept so onConfigurationChanged can hand it back
	 * to the shared singleton.
	 */
	private OBRecommendationsResponse obResponse;

	/**
	 * These statics are shared by all pages, and each create call overwrites them for every page.
	 * If the fragment is rebuilt without create running, they stay null, which onCreateView
	 * detects through sharedPrefs.
	 */
	private static List<Recipe> values;
	private static String activeContainer;
	private static String wnszNum;
	private static SharedPreferences sharedPrefs;
	private static String pagePath; // tracker string passed on to the opened screens
	private Activity mActivity;

	/**
	 * Only pageNum is stored in the arguments; the list, container, adzone, preferences and
	 * tracker string go into the static fields, so the last call wins for all pages.
	 */
	public static Fragment create(int pageNum, List<Recipe> vals, Context context, String activeCont, String adzone, SharedPreferences sp, String trackerString) 
	{
		Fragment fragment = new RecipePageFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNum);
		fragment.setArguments(args);
		
		values = vals;
		activeContainer = activeCont;
		wnszNum = adzone;
		sharedPrefs = sp;
		pagePath = trackerString;
		
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null) 
		{
		    pageNum = getArguments().getInt(ARG_PAGE);
		}
		
		// getActivity can be null before attachment; onCreateView assigns both fields again in any
		// case.
		if (this.getActivity() != null)
		{
			context = this.getActivity();
			mActivity = this.getActivity();
		}
		
		// The instance, including obResponse, is kept across activity recreation, while
		// onCreateView still runs again to rebuild the views.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// the retained fragment outlives a rotated activity: use the one now showing it
		context = this.getActivity();
		mActivity = this.getActivity();
		// A null sharedPrefs means create has not filled the statics in this process, so the page
		// cannot be built; the activity is closed and no view is returned.
		if (sharedPrefs == null) 
		{
			mActivity.finish();
			return null;
		}
		
		// inflate a layout from XML
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_page, container, false);
		contentLayout = rootView.findViewById(R.id.container);
		
		// custom layout
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Base body size in sp, adjusted by the font_size preference: "small" gives 12, "large"
		// gives 22, and any other value keeps 16.
		float font_size = 16;
		float text_size;
		
		// check the settings for text size
		String text_size_setting = sharedPrefs.getString("font_size", "normal");
		
		if (text_size_setting.equals("small"))
			text_size = font_size - 4;
		else if (text_size_setting.equals("large"))
			text_size = font_size + 6;
		else
			text_size = font_size;
	
	    	// add padding in landscape mode
	    	int b_top = 0;
	    	int b_left = 0;
	    	int padding_landscape = 48;

	    	
	    	// In landscape the image gets 36 px of top padding, text gets 192 px of side padding
	    	// instead of 48, and the image is inset by a quarter of the screen width on each side;
	    	// on a 1920 px wide screen that is 480 px per side, leaving the middle half for the
	    	// image.
	    	if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
	    	{
	    		b_top = 12 * 3;
	    		padding_landscape = 16 * 12;
	    		
	    		Display display = mActivity.getWindowManager().getDefaultDisplay(); 
	        	DisplayMetrics outMetrics = new DisplayMetrics (); 
	        	display.getMetrics(outMetrics);
	    	       
	    	       b_left = outMetrics.widthPixels / 4;

	    	}
		

		// get the player images
		String thumb_link_string = values.get(pageNum).getImage();
		
		// An empty image link falls back to the thumbnail; if both are empty, no image container
		// is added at all.
		if(thumb_link_string.equals(""))
			thumb_link_string = values.get(pageNum).getThumbnail();
		
		if(!thumb_link_string.equals(""))
		{
			// video container
			RelativeLayout vid_container = new RelativeLayout(context);
			vid_container.setLayoutParams(layoutParams);
			vid_container.setPadding(b_left, b_top, b_left, 0);
			vid_container.setTag("1");
			
			ResizableImageView video_image = new ResizableImageView(context);
			video_image.setLayoutParams(layoutParams);
			vid_container.addView(video_image);
			
			// load the image with a placeholder
			Glide.with(this).load(thumb_link_string).apply(new RequestOptions().placeholder(R.drawable.default_thumb)).into(video_image);
		
			if(values.get(pageNum).checkVideo())
			{
				float scale = context.getResources().getDisplayMetrics().density;
				// Converts 44 dp to pixels, rounded to nearest; at density 2.0 that is 44 * 2 +
				// 0.5 = 88.5, truncated to 88.
				int px = (int) (44 * scale + 0.5f);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(px, px);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, vid_container.getId());
				
				ImageView video_graphic = new ImageView(context);
				video_graphic.setLayoutParams(params);
				video_graphic.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.play_overlay));
				video_graphic.setContentDescription("Play Video");
				video_graphic.setAlpha((float) 0.8);

				// add the little play icon to the image
				vid_container.addView(video_graphic);
			
				video_graphic.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) 
					{
						// set up some local variables for the intent
						List<Video> vids;
						
						// get the videos for this recipe
						vids = MainAppDelegate.getDataSource().getVideo(values.get(pageNum).getRID());
						
						// open up a video view
						if(vids.get(0).getTitle().equals("external")) // external video
						{
							ActionHandler actionHandler = new ActionHandler(context);
							String title = values.get(pageNum).getTitle() + "/External Video (video_" + vids.get(0).getVideoID() + "_recipe";
							Intent i = actionHandler.getSingleIntent("action_external_video", title, vids.get(0).getVideoID(), "", activeContainer, wnszNum, pagePath, false);
							RecipePageFragment.this.startActivity(i);
						}
						else // non-external video
						{
							int num_videos = vids.size();
							
							
							// With more than one video, a dialog lists their titles in list order,
							// so the chosen item index selects the matching entry in vids.
							if(num_videos > 1)
							{
								List<CharSequence> video_titles = new ArrayList<CharSequence>();
								
								for(int i=0; i<num_videos; i++)
									video_titles.add(vids.get(i).getTitle());
								
								final CharSequence[] items = video_titles.toArray(new CharSequence[video_titles.size()]);
								
								// The dialog is only built while the activity is still running and
								// a context exists; otherwise the tap does nothing.
								if (!mActivity.isFinishing() && context != null) 
								{
									AlertDialog.Builder builder = new AlertDialog.Builder(context);
									builder.setTitle("Select a Video");
									builder.setItems(items, new DialogInterface.OnClickListener() {
									    public void onClick(DialogInterface dialog, int item) 
									    {
											Intent intent = new Intent(context, ViewVideoPlayer.class);
											intent.putExtra("container", activeContainer);
											// The player title is "<recipe title>/<video title>
											// (video_<id>_recipe)", which is the same form used
											// for the single-video case.
											intent.putExtra("title", values.get(pageNum).getTitle() + "/" + vids.get(item).getTitle() + " (video_" + vids.get(item).getVideoID() + "_recipe)");
											intent.putExtra("adzone", wnszNum);
											intent.putExtra("video_url_hd", vids.get(item).getHdURL());
											intent.putExtra("video_url_sd", vids.get(item).getSdURL());
											intent.putExtra("caption_url", vids.get(item).getCaptionURL());
											intent.putExtra("upload_id", vids.get(item).getVideoID());
											intent.putExtra("category", vids.get(item).getCategory());
											intent.putExtra("duration", vids.get(item).getDuration());
											intent.putExtra("publish_date", vids.get(item).getPublishDate());
											intent.putExtra("trackerString", pagePath);
											
											RecipePageFragment.this.startActivity(intent);
									    }
									});
									AlertDialog alert = builder.create();
									alert.show();
								}
							}
							else
							{
								// A list of zero or one videos takes this path and opens the
								// player directly with the first entry, using the same extras as
								// the dialog branch.
								Intent intent = new Intent(context, ViewVideoPlayer.class);
								intent.putExtra("container", activeContainer);
								intent.putExtra("title", values.get(pageNum).getTitle() + "/" + vids.get(0).getTitle() + " (video_" + vids.get(0).getVideoID() + "_recipe)");
								intent.putExtra("adzone", wnszNum);
								intent.putExtra("video_url_hd", vids.get(0).getHdURL());
								intent.putExtra("video_url_sd", vids.get(0).getSdURL());
								intent.putExtra("caption_url", vids.get(0).getCaptionURL());
								intent.putExtra("upload_id", vids.get(0).getVideoID());
								intent.putExtra("category", vids.get(0).getCategory());
								intent.putExtra("duration", vids.get(0).getDuration());
								intent.putExtra("publish_date", vids.get(0).getPublishDate());
								intent.putExtra("trackerString", pagePath);
								
								RecipePageFragment.this.startActivity(intent);
							}
						}
					}
				});
			}
			
			// add it to the main container
			contentLayout.addView(vid_container);
		}
		
		// title text
		TextView title_text = new TextView(context);
		int title_padding = 36;
		
		title_text.setLayoutParams(layoutParams);
		// The title goes through Html.fromHtml, so any markup or entities in it are rendered
		// instead of shown raw.
		title_text.setText(Html.fromHtml(values.get(pageNum).getTitle())); // title
		title_text.setTypeface(null, Typeface.BOLD);
		title_text.setTextSize(22);
		title_text.setPadding(padding_landscape, title_padding, padding_landscape, title_padding);
		contentLayout.addView(title_text);
		
		// horizontal rule
		RelativeLayout.LayoutParams divider_layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		// Both divider params are MATCH_PARENT wide and 1 px high: one sizes the padded wrapper,
		// the other the grey line inside it.
		RelativeLayout.LayoutParams divider_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);

		// horizontal rule
		LinearLayout line = new LinearLayout(context);
		line.setLayoutParams(divider_layoutparams);
		line.setPadding(padding_landscape, 0, padding_landscape, 0);
		
		View ruler = new View(context);
		ruler.setLayoutParams(divider_params);
		ruler.setBackgroundColor(Color.DKGRAY);
		
		line.addView(ruler);
		
		// add to layout
		contentLayout.addView(line);
		
		// author spannable string builder
		String author_date_var = values.get(pageNum).getAuthor().replace("[","");
		author_date_var = author_date_var.replace("]","");
		
		TextView author_date_text = new TextView(context);
		author_date_text.setLayoutParams(layoutParams);
		// The date is appended in grey after the author, and this row uses a third of the title
		// padding, 12 px, above and below.
		author_date_text.setText(Html.fromHtml(author_date_var + " <font color='#a2a2a2'>" + values.get(pageNum).getDate() + "</font>"), TextView.BufferType.SPANNABLE);
		author_date_text.setTextSize(14);
		author_date_text.setPadding(padding_landscape, title_padding/3, padding_landscape, title_padding/3);
		contentLayout.addView(author_date_text);

		// horizontal rule
		LinearLayout line_2 = new LinearLayout(context);
		// The same divider params object is reused for the second rule, so both rules get
		// identical sizing.
		line_2.setLayoutParams(divider_layoutparams);
		line_2.setPadding(padding_landscape, 0, padding_landscape, 0);
		
		View ruler_2 = new View(context);
		ruler_2.setLayoutParams(divider_params);
		ruler_2.setBackgroundColor(Color.DKGRAY);
		line_2.addView(ruler_2);
		
		// add to layout
		contentLayout.addView(line_2);
		
		// slide show
		String embed_string = "";
		// A recipe with a slide show appends the split markup; otherwise two line breaks are used
		// as the trailing filler.
		if(values.get(pageNum).checkSlideShow())
			embed_string += "<div class=\"gdm_split\"></div><div id=\"gdm_slide_show\"></div>";
		
		if(embed_string.equals(""))
			embed_string = "<br /><br />";
		
		// content
		String content_string = "<b>Ingredients</b><p>" + values.get(pageNum).getIngredients() + "</p><b>Directions</b><p>" + values.get(pageNum).getDirections() + "</p>";
		
		// combine the content string and the slide show string
		String together = content_string + embed_string;
		// Encoded angle brackets and quotes are turned back into characters so that Html.fromHtml
		// treats escaped markup in the ingredients and directions as real tags; other entities are
		// left for fromHtml.
		together = together.replace("&lt;", "<");
		together = together.replace("&gt;", ">");
		together = together.replace("&quot;", "\"");
		
		// now split these items
		String[] pieces = together.split("<div id=\"gdm_split\"></div>");
		int num_pieces = pieces.length;
		
		// 0 is the body of the text
		if(pieces[0].trim().length() > 0)
		{
			TextView body_text_main = new TextView(context);
			body_text_main.setLayoutParams(layoutParams);
			body_text_main.setPadding(padding_landscape, title_padding, padding_landscape, title_padding); // 36
			body_text_main.setText(Html.fromHtml(pieces[0]));
			// LinkMovementMethod makes links in the rendered HTML respond to taps.
			body_text_main.setMovementMethod(LinkMovementMethod.getInstance());
			body_text_main.setTextSize(text_size);
			
			// add it to the linear layout
			contentLayout.addView(body_text_main);
		}
		
		// 1 is the content after the split
		if(num_pieces > 1)
		{
			TextView body_text_more = new TextView(context);
			body_text_more.setLayoutParams(layoutParams);
			body_text_more.setPadding(padding_landscape, title_padding, padding_landscape, title_padding); // 36
			body_text_more.setText(Html.fromHtml(pieces[1]));
			body_text_more.setMovementMethod(LinkMovementMethod.getInstance());
			body_text_more.setTextSize(text_size);
			
			// add it to the linear layout
			contentLayout.addView(body_text_more);
		}
		
		// show the slide show text view
		if(values.get(pageNum).checkSlideShow())
		{
			LinearLayout slide_show_container = new LinearLayout(context);
			slide_show_container.setLayoutParams(layoutParams);
			slide_show_container.setGravity(Gravity.CENTER_VERTICAL);
			slide_show_container.setOrientation(LinearLayout.HORIZONTAL);		
			slide_show_container.setPadding(padding_landscape, title_padding, padding_landscape, title_padding);
			slide_show_container.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					ActionHandler actionHandler = new ActionHandler(context);
					String title = "Slide Show (slideshow_" + values.get(pageNum).getRID() + ")";
					Intent i = actionHandler.getSingleIntent("action_slide_show", title, values.get(pageNum).getRID(), values.get(pageNum).getTitle(), activeContainer, wnszNum, pagePath+"/"+values.get(pageNum).getTitle(), false);
					RecipePageFragment.this.startActivity(i);
				}
			});
			
			// image
			LinearLayout.LayoutParams icon_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			ImageView slide_icon = new ImageView(context);
			slide_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.slide_icon));
			slide_icon.setLayoutParams(icon_params);
			slide_icon.setPadding(0, 0, title_padding, 0);
			
			slide_show_container.addView(slide_icon);
			
			// text label
			TextView slide_show_text = new TextView(context);
			slide_show_text.setLayoutParams(icon_params);
			slide_show_text.setText("View Slide Show");
			slide_show_text.setTextSize(20);
			slide_show_text.setTypeface(null, Typeface.BOLD);
			
			slide_show_container.addView(slide_show_text);
			
			// add it to the linearLayout
			contentLayout.addView(slide_show_container);
		}
				
		return rootView;
	}
	
	/**
	 * A retained fragment sees configuration changes, so the saved response is put back into the
	 * singleton for views that read it when they are rebuilt; nothing happens if no response has
	 * arrived.
	 */
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		if(obResponse != null)
		{
			OutbrainSingletonResponse.Instance().setResponse(obResponse);
		}
	}
	
	@Override
	public void onDestroy ()
	{
		super.onDestroy();

		// clear the shared Outbrain response
		if(OutbrainSingletonResponse.Instance().getResponse() != null)
			OutbrainSingletonResponse.Instance().setResponse(null);
	}
	
	/**
	 * Requests recommendations for the recipe's link, using the widget id from resources; success
	 * stores the response and builds the grid, and failure is only logged, so the page stays
	 * without a grid.
	 */
	void requestOB()
	{
		OBRequest request = new OBRequest();
	    request.setUrl(values.get(pageNum).getLink());
	    request.setWidgetId(getResources().getString(R.string.outbrain_sdk_article));
			    
	    Outbrain.fetchRecommendations(request, new RecommendationsListener() 
	    {
	    
	        public void onOutbrainRecommendationsSuccess(final OBRecommendationsResponse response) 
	        {
	        	obResponse = response; // save the response here so we can pass it on re-creation of view
	            buildOB(response);
	        }
	    
	        public void onOutbrainRecommendationsFailure(Exception error) 
	        {
	            Log.e("HERE StoryPageFragment", "Outbrain failed to load. Exception: " + error.toString());
	        }
		});
	}
	
	void buildOB(OBRecommendationsResponse response)
	{
		// Fewer than six recommendations, or no activity, ends the call before anything is added
		// or saved.
		if(response.getAll().size() < 6 || mActivity == null)
            return;
		
		OutbrainPopulateGridView gridView = new OutbrainPopulateGridView();
		
		// populateGridView is called once to test for a null result and again to get the view that
		// is added, so the grid is built twice.
		if(gridView.populateGridView(mActivity, response) != null)
		{
			// add the grid only if it is not already there
			if(contentLayout.findViewById(R.id.outbrain_gridview) == null)
			contentLayout.addView(gridView.populateGridView(mActivity, response));
		}
		
		// save the response for future load in other pages
		OutbrainSingletonResponse.Instance().setResponse(response);
		// The response is stored in the singleton and here even if no grid view was produced.
		obResponse = response;

	}
}
