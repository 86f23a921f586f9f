/*
 * Binds a list of Recipe items into a RecyclerView as news cards, plus one special row whose title
 * is "OutbrainFooter" that hosts a view passed in by the caller. getItemViewType maps that title
 * to type 2 and every other title to 0, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it. The footer view is attached only on the first bind, tracked by
 * outbrainFooterLoaded.
 */
package com.dallalor.android.source;

import android.content.Context;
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

import java.util.List;

public class LazyRecipeAdapter extends RecyclerView.Adapter<LazyRecipeAdapter.LazyViewHolder> {

    private List<Recipe> data;
    private Context context;
    private boolean ymLoaded =false;
    private boolean outbrainFooterLoaded =false;
    private View icView;
    private View footerView;

    public LazyRecipeAdapter(List<Recipe> data, Context context, View icView, View outbrainView) {
        this.data = data;
        this.context = context;


        this.icView = icView;
        // The footer view is kept and attached to the footer row on its first bind, not inflated
        // here.
        this.footerView = outbrainView;
    }

    //inner class to hold reference for each item
    public class LazyViewHolder extends RecyclerView.ViewHolder {
        public LazyViewHolder(View itemView) {
            super(itemView);

        }

    }

    /**
     * Holds the views of one news card so that binding does not repeat findViewById.
     */
    class ViewHolderStory extends LazyViewHolder{

        public CardView card;
        public TextView title;
        public TextView date;
        public ImageView thumb_image;
        public ImageView breaking_banner;
        public ImageView playIcon;
        public ImageView slideIcon;
        public ViewHolderStory(View v) {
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

    class ViewHolderOutbrainFooter extends LazyViewHolder{

        public LinearLayout outbrainViewFooter;

        public ViewHolderOutbrainFooter (View v) {
            super(v);
            outbrainViewFooter = v.findViewById(R.id.outbrain_view_footer);

        }
    }



    @NonNull
    @Override
    public LazyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LazyViewHolder viewholder = null;


        // Any type other than 2 gets a news card; the two checks exclude each other, so a holder
        // is always created.
        if(viewType != 2) {
            View v;
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_view_news, parent, false);
            viewholder = new ViewHolderStory(v);
        }


        if(viewType == 2){
            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_outbrain_footer, parent, false);
            viewholder = new ViewHolderOutbrainFooter(view);

        }

        return viewholder;
    }

    @Override
    public void onBindViewHolder(@NonNull LazyViewHolder holder, int position) {
        Recipe item = data.get(position);
        switch (item.getTitle()) {

            case "OutbrainFooter":
                // An Android view can have only one parent, so the caller's footer view is added
                // once and later binds leave the row as it is.
                if (!outbrainFooterLoaded) {
                    outbrainFooterLoaded = true;
                    ((ViewHolderOutbrainFooter) holder).outbrainViewFooter.addView(footerView);
                }
                break;

            default:

                // Holders are recycled, so both icons are hidden first and then at most one is
                // shown, with video taking precedence over slideshow.
                ViewHolderStory story = (ViewHolderStory) holder;
                story.playIcon.setVisibility(View.GONE);
                story.slideIcon.setVisibility(View.GONE);
                String date = item.getDate();

                    // Recipe cards always get a white background and no breaking banner.
                    story.card.setCardBackgroundColor(Color.WHITE);
                    story.breaking_banner.setVisibility(View.GONE);


                if (item.checkVideo()) {
                    story.playIcon.setVisibility(View.VISIBLE);
                } else if (item.checkSlideShow()) {
                    story.slideIcon.setVisibility(View.VISIBLE);
                }
                // The title is parsed as HTML, so markup in it is rendered and entities are
                // decoded.
                story.title.setText(Html.fromHtml(item.getTitle()));
                story.date.setText(date);
                // A blank or whitespace-only thumbnail URL shows the default image; otherwise
                // Glide loads the URL into the card with the default image as its placeholder.
                if (!item.getThumbnail().trim().equals("")) {
                    Glide.with(context).load(item.getThumbnail()).apply(new RequestOptions().placeholder(R.drawable.default_thumb)).into(story.thumb_image);
                } else {
                    story.thumb_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.default_thumb));
                }

        }




    }

    @Override
    public int getItemViewType(int position) {
        Recipe c = data.get(position);

        // The row type depends on the title text alone, so a recipe titled exactly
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
