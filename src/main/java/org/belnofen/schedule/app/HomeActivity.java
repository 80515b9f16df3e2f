/*
 * Shows a list of news items that XmlClient parses from an XML feed with RssParser; LoadAsync
 * loads them in the background. The first load may come from the cache, a swipe-to-refresh asks
 * for a fresh copy, and a failed forced read falls back to the cache. Each result replaces
 * cachedNews and the adapter's data, and tapping a row opens that item's link in another app.
 */
package org.belnofen.schedule.app;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;

import org.belnofen.schedule.R;
import org.belnofen.schedule.app.helpers.BaseActivity;
import org.belnofen.schedule.app.helpers.WebCache;
import org.belnofen.schedule.data.NewsDto;
import org.belnofen.schedule.data.xml.RssParser;
import org.belnofen.schedule.data.xml.XmlClient;

public class HomeActivity extends BaseActivity {

    /**
     * Static and shared by every instance; it is pointed at the external cache directory in
     * onCreate and released through its onDestroy.
     */
    private static final WebCache cacheHelper = new WebCache();

    /**
     * An instance field, so each new activity starts with an empty list until its first load
     * completes.
     */
    private NewsDto cachedNews = new NewsDto();
    private SimpleItemRecyclerViewAdapter adapter;

    @Override
    public Integer getMenuItemId() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        View recyclerView = findViewById(R.id.news_list);
        assert recyclerView != null;
        // The adapter must exist before LoadAsync starts, because onPostExecute calls
        // adapter.updateNews.
        setupRecyclerView((RecyclerView) recyclerView);
        cacheHelper.onCreate(getExternalCacheDir());

        final SwipeRefreshLayout refreshLayout = findViewById(R.id.refresh_view);

        // Swipe-to-refresh forces a network read; on failure doInBackground tries the cached copy.
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        try {
                            new LoadAsync()
                                    .forceRefresh()
                                    .execute(new URL("http://www.convention.example/feed/"));
                        } catch (MalformedURLException ex) {
                            Log.e(getClass().getCanonicalName(), "Error in 'onRefresh'", ex);
                        }
                    }
                }
        );

        // The first load allows the cache, so a stored copy can be shown without a network read.
        try {
            new LoadAsync()
                    .forceRefresh(false)
                    .execute(new URL("http://www.convention.example/feed/"));
        } catch (MalformedURLException ex) {
            Log.e(getClass().getCanonicalName(), "Error in 'onCreate'", ex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cacheHelper.onDestroy();
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        adapter = new SimpleItemRecyclerViewAdapter(cachedNews);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Same contract as the schedule loader: set noCache with forceRefresh before execute; only
     * url[0] is read.
     */
    private class LoadAsync extends AsyncTask<URL, Integer, NewsDto> {

        private boolean noCache = false;

        public LoadAsync forceRefresh(boolean forced) {
            noCache = forced;
            return this;
        }

        public LoadAsync forceRefresh(){
            return forceRefresh(true);
        }
        @Override
        protected NewsDto doInBackground(URL... url) {
            XmlClient<NewsDto> parser = new XmlClient<>(new RssParser());
            NewsDto result;
            try {
                result = parser.readUrl(url[0], noCache);
            } catch (Exception ex) {
                Log.e(getClass().getCanonicalName(), "Error in 'doInBackground'", ex);
                // An empty NewsDto is the result when both reads fail, so the list is emptied
                // rather than given null.
                result = new NewsDto();

                if (noCache) {
                    // Fall back to the cached copy when a forced refresh fails
                    try {
                        result = parser.readUrl(url[0], false);
                    } catch (Exception ex2) {
                        Log.e(getClass().getCanonicalName(), "Error in 'doInBackground'", ex2);
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            final SwipeRefreshLayout refreshLayout = findViewById(R.id.refresh_view);

            refreshLayout.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(NewsDto news) {
            // getItemCount reads cachedNews rather than the adapter's news field, so this
            // assignment is what changes the row count that updateNews reports.
            cachedNews = news;
            adapter.updateNews(news);

            final SwipeRefreshLayout refreshLayout = findViewById(R.id.refresh_view);

            refreshLayout.setRefreshing(false);
        }
    }

    public class SimpleItemRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleItemRecyclerViewAdapter.NewsViewHolder> {

        private NewsDto news;

        SimpleItemRecyclerViewAdapter(NewsDto news) {
            this.news = news;
        }

        @Override
        public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_content, parent, false);
            return new NewsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final NewsViewHolder holder, final int position) {
            NewsDto.NewsItemDto item = this.news.get(position);

            // Titles and descriptions may contain HTML markup, so they are rendered through
            // Html.fromHtml instead of being shown as raw text.
            holder.title.setText(Html.fromHtml(item.title));

            // Holders are recycled, so VISIBLE must be set again here for rows that have a date
            // after a dateless row hid the view.
            if(item.pubDate != null) {
                holder.pub_date.setText(item.pubDate.toString());
                holder.pub_date.setVisibility(View.VISIBLE);
            } else
                holder.pub_date.setVisibility(View.GONE);

            holder.desc.setText(Html.fromHtml(item.desc));

            // The parsed link is kept on the holder so that onClick can open the item this holder
            // is bound to at that moment.
            holder.clickUri = Uri.parse(item.link);
        }

        public void updateNews(NewsDto newNews) {
            news = newNews;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Counts the outer cachedNews list, which onPostExecute sets to the same object passed
            // to updateNews.
            return HomeActivity.this.cachedNews.size();
        }

        public class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView title;
            TextView pub_date;
            TextView desc;

            /**
             * Stays null until the first bind, and onClick ignores taps while it is null.
             */
            Uri clickUri = null;

            public NewsViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.title_text);
                pub_date = view.findViewById(R.id.pub_date_text);
                desc = view.findViewById(R.id.desc_text);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if(clickUri != null) {
                    // ACTION_VIEW hands the link to whichever installed app handles that kind of
                    // URI, such as a browser.
                    startActivity(new Intent(Intent.ACTION_VIEW, clickUri));
                }
            }
        }
    }
}
