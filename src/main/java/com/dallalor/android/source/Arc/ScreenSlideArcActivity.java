/*
 * Reads the start page, title, container and ad zone from the launching Intent, loads every kept
 * news article from the data source, and pages through them with one WebView per page. The
 * banner's content URL is the link of the story opened first. The ad view's pause, resume and
 * destroy follow the activity's lifecycle, and they are skipped when the start page is out of
 * range, because onCreate then returns before the ad is made.
 */
package com.dallalor.android.source.Arc;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.dallalor.android.source.AdViewHelper;
import com.dallalor.android.source.BaseActivity;
import com.dallalor.android.source.CustomViewPager;
import com.dallalor.android.source.MainAppDelegate;
import com.dallalor.android.source.NewsArticle;
import com.dallalor.android.source.R;

import java.util.List;

// The pager over the Arc stories of the headlines list: each page shows the story's app page
// (the link ViewArcHeadlines stored: domainPrefix/app/<url>?outputType=apps)
public class ScreenSlideArcActivity extends BaseActivity {

    private AdManagerAdView adView;
    List<NewsArticle> values;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This needs frameLayout, which BaseActivity's onCreate sets, so it must come after the
        // super call.
        getLayoutInflater().inflate(R.layout.activity_screen_slide, frameLayout);

        Bundle extras = getIntent().getExtras();
        // With no startPage extra, the pager opens on the first story.
        int startPage = extras.getInt("startPage", 0);
        setTitle(extras.getString("title"));
        setContainer(extras.getString("container"));

        values = MainAppDelegate.getDataSource().getAllNews();
        // A start page past the list would make values.get throw: with 5 stories the valid pages
        // are 0 to 4, so startPage 5 shows the toast and leaves the screen with no ad and no pager
        // adapter.
        if (values.size() <= startPage) {
            Toast.makeText(this, "The story you requested could not be loaded", Toast.LENGTH_LONG).show();
            return;
        }

        RelativeLayout adview = findViewById(R.id.adview);
        // false asks for the 320x50 banner.
        adView = new AdViewHelper().setupAdView(adview, extras.getString("adzone"), this, this, false, values.get(startPage).getLink());

        CustomViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return values.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Each page gets its own WebView, and the plain WebViewClient keeps links loading
                // inside that view rather than in a browser.
                WebView web = new WebView(ScreenSlideArcActivity.this);
                web.getSettings().setJavaScriptEnabled(true);
                web.setWebViewClient(new WebViewClient());
                web.loadUrl(values.get(position).getLink());
                container.addView(web);
                return web;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // The WebView is destroyed once it is removed, freeing each page's web content as
                // the pager drops pages from its window.
                container.removeView((View) object);
                ((WebView) object).destroy();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        // This runs after the adapter is set, so the pager opens on the tapped story rather than
        // the first.
        pager.setCurrentItem(startPage);
    }

    @Override
    protected void onPause() {
        // adView is still null when onCreate returned early for a start page out of range.
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
    }

    @Override
    public void onDestroy() {
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }
}
