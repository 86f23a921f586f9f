/*
 * Feeds a RecyclerView from a list of VideoItem, where an item's title picks its row kind.
 * "YieldMo" gets an empty FrameLayout holding the supplied ad view, "OutbrainFooter" gets the
 * footer layout holding the supplied footer view, and every other title gets a video card.
 * getItemViewType maps these to 1, 2 and 0, and onCreateViewHolder and onBindViewHolder branch the
 * same way, so the three must stay in step. The ad view and the footer view are each attached at
 * most once, tracked by two flags.
 */
package com.dallalor.android.source;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

// The video playlist's rows: a card per video, the in-list ad row ("YieldMo") and the Outbrain footer
// ("OutbrainFooter"). Taps are handled by the playlist screen.
public class LazyVideoAdapter extends RecyclerView.Adapter<LazyVideoAdapter.LazyViewHolder> {

    /**
     * This is the list object the caller passed; getItemCount treats a null list as empty.
     */
    private List<ViewVideoPlaylistJW.VideoItem> data;
    private Context context;
    /**
     * Set once the ad view has been added, so a later bind never adds it again; a View can have
     * only one parent.
     */
    private boolean ymLoaded = false;
    private boolean outbrainFooterLoaded = false;
    private View icView;
    private View footerView;

    public LazyVideoAdapter(List<ViewVideoPlaylistJW.VideoItem> data, Context context, View icView, View outbrainView) {
        this.data = data;
        this.context = context;
        this.icView = icView;
        this.footerView = outbrainView;
    }

    static class LazyViewHolder extends RecyclerView.ViewHolder {
        LazyViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class ViewHolderVideo extends LazyViewHolder {
        TextView title;
        TextView date;
        ImageView thumb_image;

        ViewHolderVideo(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            date = v.findViewById(R.id.date);
            thumb_image = v.findViewById(R.id.list_image);
        }
    }

    static class ViewHolderOutbrainFooter extends LazyViewHolder {
        LinearLayout outbrainViewFooter;

        ViewHolderOutbrainFooter(View v) {
            super(v);
            outbrainViewFooter = v.findViewById(R.id.outbrain_view_footer);
        }
    }

    @NonNull
    @Override
    public LazyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 builds the ad container in code, full width and wrapping its content, so the ad
        // view decides its own height.
        if (viewType == 1) {
            FrameLayout adRow = new FrameLayout(parent.getContext());
            adRow.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new LazyViewHolder(adRow);
        }
        if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_outbrain_footer, parent, false);
            return new ViewHolderOutbrainFooter(v);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_video, parent, false);
        return new ViewHolderVideo(v);
    }

    @Override
    public void onBindViewHolder(@NonNull LazyViewHolder holder, int position) {
        // The title dispatch here must match getItemViewType, because the default branch casts the
        // holder to ViewHolderVideo.
        ViewVideoPlaylistJW.VideoItem item = data.get(position);
        switch (item.title) {
            case "YieldMo":
                // Once the flag is set, every later bind skips this step, even a bind to a
                // different holder, which then stays empty.
                if (!ymLoaded && icView != null) {
                    ymLoaded = true;
                    ((ViewGroup) holder.itemView).addView(icView);
                }
                break;

            case "OutbrainFooter":
                if (!outbrainFooterLoaded && footerView != null) {
                    outbrainFooterLoaded = true;
                    ((ViewHolderOutbrainFooter) holder).outbrainViewFooter.addView(footerView);
                }
                break;

            default:
                ViewHolderVideo video = (ViewHolderVideo) holder;
                // Titles may carry HTML entities or tags, which Html.fromHtml renders.
                video.title.setText(Html.fromHtml(item.title));
                video.date.setText(item.publish_date);
                // A null, empty or whitespace-only thumbnail sets the default image directly,
                // replacing any image left from a recycled row; otherwise Glide shows the default
                // image as a placeholder while loading.
                if (item.thumbnail != null && !item.thumbnail.trim().equals("")) {
                    Glide.with(context).load(item.thumbnail).apply(new RequestOptions().placeholder(R.drawable.default_thumb)).into(video.thumb_image);
                } else {
                    video.thumb_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.default_thumb));
                }
        }
    }

    @Override
    public int getItemViewType(int position) {
        switch (data.get(position).title) {
            case "YieldMo":
                return 1;
            case "OutbrainFooter":
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public int getItemCount() {
        return (data == null) ? 0 : data.size();
    }
}
