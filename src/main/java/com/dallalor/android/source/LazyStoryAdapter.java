/*
 * Binds a list of NewsArticle items into a RecyclerView as news cards, plus one footer row, the
 * item titled "OutbrainFooter", that hosts a view supplied by the caller. getItemViewType maps
 * that title to type 2, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills it, marking native ads and breaking stories. Tapping a story card logs an analytics event
 * when that card is the native ad. It then opens the slide pager at that position, passing the
 * adzone and container given to the constructor.
 */
package com.dallalor.android.source;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.analytics.HitBuilders;
import com.dallalor.android.source.Arc.ScreenSlideArcActivity;

import java.util.List;

public class LazyStoryAdapter extends RecyclerView.Adapter<LazyStoryAdapter.LazyViewHolder> {

    private List<NewsArticle> data;
    private Context context;

    private boolean outbrainFooterLoaded =false;
    private View footerView;
    private String adzone;
    private String container;

    public LazyStoryAdapter(List<NewsArticle> data, Context context, View outbrainView, String adzone, String container) {
        this.data = data;
        this.context = context;

        // May be null, in which case the footer row stays empty.
        this.footerView =outbrainView;
        this.adzone = adzone;
        this.container = container;
    }

    /**
     * A common base so that one adapter can return both kinds of holder.
     */
    static class LazyViewHolder extends RecyclerView.ViewHolder {
       LazyViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class ViewHolderStory extends LazyViewHolder{
         CardView card;
         TextView title;
         TextView date;
       ImageView thumb_image;
       ImageView breaking_banner;
         ImageView playIcon;
         ImageView slideIcon;
       ViewHolderStory(View v) {
            super(v);
            card = v.findViewById(R.id.card_view);
            title = v.findViewById(R.id.title);
            date = v.findViewById(R.id.date);
            thumb_image = v.findViewById(R.id.list_image);
            breaking_banner = v.findViewById(R.id.breaking_banner);
            playIcon = v.findViewById(R.id.play_icon);
            slideIcon = v.findViewById(R.id.slide_icon);
        }
    }

    static class ViewHolderOutbrainFooter extends LazyViewHolder{

        LinearLayout outbrainViewFooter;

        ViewHolderOutbrainFooter (View v) {
            super(v);
            outbrainViewFooter = v.findViewById(R.id.outbrain_view_footer);

        }
    }



    @NonNull
    @Override
    public LazyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LazyViewHolder viewholder = null;
        View v;

        // Type 2 is the footer row; every other type gets a news card.
        if (viewType == 2) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_outbrain_footer, parent, false);
            viewholder = new ViewHolderOutbrainFooter(v);
        }
        else {

            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_view_news, parent, false);
            viewholder = new ViewHolderStory(v);
        }

        return viewholder;
    }

    @Override
    public void onBindViewHolder(@NonNull LazyViewHolder holder, int position) {
        final NewsArticle item = data.get(position);
        switch (item.getTitle()) {

            case "OutbrainFooter":
                // The flag is set even when footerView is null, so the view is added at most once
                // and never retried; a view can have only one parent.
                if (!outbrainFooterLoaded) {
                    outbrainFooterLoaded = true;
                    if (footerView != null){
                        ((ViewHolderOutbrainFooter)holder).outbrainViewFooter.addView(footerView);
                    }
                }
                break;

            default:

                ViewHolderStory story = (ViewHolderStory) holder;
                // Holders are recycled, so both icons start hidden and at most one is shown again
                // below, with video taking precedence.
                story.playIcon.setVisibility(View.GONE);
                story.slideIcon.setVisibility(View.GONE);
                String date = item.getDate();

                // Native ads get a light blue card and the text "Sponsored" in place of their
                // date.
                if (item.checkNativeAd()) {
                    story.card.setCardBackgroundColor(Color.rgb(225, 250, 255));
                    date = "Sponsored";
                } else {
                    story.card.setCardBackgroundColor(Color.WHITE);
                }
                // The banner view is checked for null, so a card layout without it still binds.
                if (item.checkBreakingStatus() && story.breaking_banner != null) {
                    story.breaking_banner.setVisibility(View.VISIBLE);
                } else if (story.breaking_banner != null) {
                    story.breaking_banner.setVisibility(View.GONE);
                }
                if (item.checkVideo()) {
                    story.playIcon.setVisibility(View.VISIBLE);
                } else if (item.checkSlideShow()) {
                    story.slideIcon.setVisibility(View.VISIBLE);
                }
                // Titles are parsed as HTML, so markup is rendered and entities are decoded.
                story.title.setText(Html.fromHtml(item.getTitle()));
                story.date.setText(date);
                // A blank thumbnail URL falls back to the default image; otherwise Glide loads it
                // with that image as its placeholder.
                if (!item.getThumbnail().trim().equals("")) {
                    Glide.with(context).load(item.getThumbnail()).apply(new RequestOptions().placeholder(R.drawable.default_thumb)).into(story.thumb_image);
                } else {
                    story.thumb_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.default_thumb));
                }

                // The lambda captures the bind-time position and uses it both for the ad check and
                // as the pager's start page.
                holder.itemView.setOnClickListener(view -> {
                    //Tracking for the native ad
                    String label = "";
                    int index = 0;
                    int nativeAdIndex = -1;
                    // Scans the whole list on each tap, and if several items are native ads, the
                    // last one's ID and index win. With a native ad at index 3, for example, only
                    // a tap on row 3 sends the event, labelled with that ad's story ID.
                    for (NewsArticle article : data) {
                        if (article.checkNativeAd()) {
                            label = article.getStoryID();
                            nativeAdIndex = index;
                        }
                        index++;
                    }
                    if (position == nativeAdIndex) {
                        MainAppDelegate.getGaTracker().send(new HitBuilders.EventBuilder().setCategory("native_ad").setAction("viewed").setLabel(label).setValue(0).build());
                    }
                    // The pager receives the start position rather than the list, along with the
                    // container, title and adzone.
                    if (!data.get(position).getTitle().equals("OutbrainFooter")) {

                        Intent intent = new Intent(context, ScreenSlideArcActivity.class);
                        intent.putExtra("startPage", position);
                        intent.putExtra("container", container);
                        intent.putExtra("title", data.get(position).getTitle());
                        intent.putExtra("adzone", adzone);
                        context.startActivity(intent);
                    }
                });
        }



    }

    @Override
    public int getItemViewType(int position) {
        NewsArticle c = data.get(position);

        // The row type depends on the title text alone, so an article titled exactly
        // "OutbrainFooter" becomes the footer row.
        switch (c.getTitle()) {
            case "OutbrainFooter":
                return 2;

            default:
                return 0;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (data == null) ? 0 : data.size();
    }

}
