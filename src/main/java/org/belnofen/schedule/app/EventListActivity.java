/*
 * Shows the event schedule as one scrolling list of month headers, day headers and event rows,
 * loaded from a JSON schedule in the background by LoadAsync. On start the load may be served from
 * the cache; a swipe-to-refresh asks for a fresh copy and falls back to the cached one if that
 * fails. Each finished load is stored in the static cachedSchedule and pushed into the adapter,
 * which rebuilds every row. Tapping an event row highlights it and shows its details, either in a
 * side pane when the layout has one or in a separate activity, passing the row position as
 * "line_id".
 */
package org.belnofen.schedule.app;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.belnofen.schedule.R;
import org.belnofen.schedule.app.helpers.BaseActivity;
import org.belnofen.schedule.app.helpers.WebCache;
import org.belnofen.schedule.data.ScheduleDto;
import org.belnofen.schedule.data.json.JsonClient;
import org.belnofen.schedule.data.json.ScheduleParser;

/**
 * An activity representing a list of events. This activity
 * has different presentations for handset and tablet-size devices. On
 * handsets, the activity presents a list of items, which when touched,
 * lead to a {@link EventDetailActivity} representing
 * item details. On tablets, the activity presents the list of items and
 * item details side-by-side using two vertical panes.
 */
public class EventListActivity extends BaseActivity {

    /**
     * Static, so one helper is shared by every instance of this activity; each onCreate points it
     * at the external cache directory and each onDestroy calls its onDestroy.
     */
    private static final WebCache cacheHelper = new WebCache();

    /**
     * Static, so the last loaded schedule outlives a single activity instance; it starts empty, so
     * the list has zero rows until the first load completes.
     */
    static ScheduleDto cachedSchedule = new ScheduleDto();
    private boolean mTwoPane;
    private SimpleItemRecyclerViewAdapter adapter;

    @Override
    public Integer getMenuItemId() {
        return R.id.main_menu_schedule;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);

        if (findViewById(R.id.event_detail_container) != null) {
            // The detail container view will be present only in the
            // large-screen layouts.
            // If this view is present, then the
            // activity should be in two-pane mode.
            mTwoPane = true;
        }

        View recyclerView = findViewById(R.id.event_list);
        assert recyclerView != null;
        // Must run before any LoadAsync is started, because onPostExecute calls
        // adapter.updateSchedule and the adapter field is null until here.
        setupRecyclerView((RecyclerView) recyclerView);
        cacheHelper.onCreate(getExternalCacheDir());

        final SwipeRefreshLayout refreshLayout = findViewById(R.id.refresh_view);

        // Pull-to-refresh always uses forceRefresh(), which sets noCache to true, so the read
        // bypasses the cache and only falls back to it on failure.
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        try {
                            new LoadAsync()
                                    .forceRefresh()
                                    .execute(new URL("http://convention.example/pre-con-events.json"));
                        } catch (MalformedURLException ex) {
                            Log.e(getClass().getCanonicalName(), "Error in 'onRefresh'", ex);
                        }
                    }
                }
        );

        // The initial load passes noCache false, so readUrl may serve the schedule from the cache;
        // onPreExecute shows the refresh spinner until it finishes.
        try {
            new LoadAsync()
                    .forceRefresh(false)
                    .execute(new URL("http://convention.example/pre-con-events.json"));
        } catch (MalformedURLException ex) {
            Log.e(getClass().getCanonicalName(), "Error in 'onCreate'", ex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cacheHelper.onDestroy();
    }

    private void setupRecyclerView(@NonNull RecyclerView recyclerView) {
        // The adapter starts with whatever cachedSchedule holds, so a schedule loaded by an
        // earlier instance shows at once, before the new load completes.
        adapter = new SimpleItemRecyclerViewAdapter(cachedSchedule, mTwoPane);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Maps each schedule line to one of three view types: 0 for a month header, 1 for a day header
     * and 2 for an event; the same numbers must be used in getItemViewType, onCreateViewHolder and
     * onBindViewHolder.
     */
    public class SimpleItemRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleItemRecyclerViewAdapter.BaseViewHolder> {

        private ScheduleDto schedule;

        private final boolean mTwoPane;

        /**
         * Adapter position of the last tapped event row; NO_POSITION means no row is highlighted.
         */
        private int selected = RecyclerView.NO_POSITION;

        SimpleItemRecyclerViewAdapter(ScheduleDto schedule, boolean twoPane) {
            this.schedule = schedule;
            mTwoPane = twoPane;
        }

        /**
         * Replaces the whole list and rebinds every row; selected keeps its value, so the same
         * position stays highlighted whatever line it now holds.
         */
        public void updateSchedule(ScheduleDto newSchedule) {
            schedule = newSchedule;
            notifyDataSetChanged();
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            BaseViewHolder holder = null;
            View view = null;

            // Any type other than 0 or 1 gets the event layout and holder, the same as type 2.
            switch (viewType){
                case 0:
                    view = inflater.inflate(R.layout.event_list_content_month, parent, false);
                    holder = new MonthViewHolder(view);
                break;
                case 1:
                    view = inflater.inflate(R.layout.event_list_content_day, parent, false);
                    holder = new DayViewHolder(view);
                    break;
                case 2:
                default:
                    view = inflater.inflate(R.layout.event_list_content_event, parent, false);
                    holder = new EventViewHolder(view);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final BaseViewHolder holder, final int position) {
            ScheduleDto.ScheduleLine line = schedule.get(position);

            holder.itemView.setSelected(position == selected);
            holder.itemView.setTag(line);

            // The cast to EventLine depends on getItemViewType returning 2 for every line that is
            // neither Month nor Day, so all such lines must be EventLine instances.
            switch (holder.getItemViewType()){
                case 0:
                case 1:
                    holder.mTitleView.setText(line.toString());
                    break;
                case 2:
                    ScheduleDto.EventLine e = (ScheduleDto.EventLine) line;
                    EventViewHolder evh = (EventViewHolder) holder;
                    evh.mTitleView.setText(e.getTimeText());
                    evh.mContentView.setText(e.title);
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            ScheduleDto.ScheduleLine line = schedule.get(position);

            // For example, a Day line returns 1, which makes onCreateViewHolder inflate the day
            // layout with a DayViewHolder and onBindViewHolder show line.toString() as its title.
            switch (line.scheduleLineType) {
                case Month:
                    return 0;
                case Day:
                    return 1;
                default:
                    return 2;
            }
        }

        @Override
        public int getItemCount() {
            return schedule.size();
        }

        /**
         * Every row layout must contain a title_text view, because all three holders fill
         * mTitleView from it.
         */
        abstract class BaseViewHolder extends RecyclerView.ViewHolder {
            final TextView mTitleView;

            BaseViewHolder(View view) {
                super(view);
                mTitleView = view.findViewById(R.id.title_text);
            }
        }

        class MonthViewHolder extends BaseViewHolder{
            MonthViewHolder(View view) {
                super(view);
            }
        }

        class DayViewHolder extends BaseViewHolder{
            DayViewHolder(View view) {
                super(view);
            }
        }

        /**
         * Only event rows get a click listener; month and day headers ignore taps.
         */
        class EventViewHolder extends BaseViewHolder implements View.OnClickListener{
            final TextView mContentView;

            EventViewHolder(View view) {
                super(view);
                view.setOnClickListener(this);
                mContentView = view.findViewById(R.id.content);
            }

            @Override
            public void onClick(View v) {
                // For example, tapping position 5 while 2 was selected stores 5, and the two
                // notifyItemChanged calls rebind row 2 with setSelected(false) and row 5 with
                // setSelected(true).
                int oldSelected = selected;
                selected = getLayoutPosition();
                notifyItemChanged(oldSelected);
                notifyItemChanged(selected);


                if (mTwoPane) {
                    Bundle arguments = new Bundle();
                    // line_id is the adapter position, which is the index of the line in the
                    // schedule list, not an identifier from the data.
                    arguments.putInt("line_id", selected);

                    EventDetailFragment fragment = new EventDetailFragment();
                    fragment.setArguments(arguments);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.event_detail_container, fragment)
                            .commit();
                } else {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, EventDetailActivity.class);
                    intent.putExtra("line_id", selected);

                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * One-shot background load: call forceRefresh before execute to choose whether the cache may
     * be used. doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on
     * the UI thread and may touch views.
     */
    private class LoadAsync extends AsyncTask<URL, Integer, ScheduleDto> {

        /**
         * Defaults to false, so forceRefresh(false) gives the same behaviour as not calling it.
         */
        private boolean noCache = false;

        public LoadAsync forceRefresh(boolean forced) {
            noCache = forced;
            return this;
        }

        public LoadAsync forceRefresh(){
            return forceRefresh(true);
        }
        @Override
        protected ScheduleDto doInBackground(URL... url) {
            JsonClient<ScheduleDto> parser = new JsonClient<>(new ScheduleParser());
            ScheduleDto result;
            try {
                // Only the first URL passed to execute is read; the second argument tells readUrl
                // whether to skip the cache.
                result = parser.readUrl(url[0], noCache);
            } catch (Exception ex) {
                Log.e(getClass().getCanonicalName(), "Error in 'doInBackground'", ex);
                // If every read fails, the result stays this empty schedule, so onPostExecute
                // always receives a non-null value and the list becomes empty.
                result = new ScheduleDto();

                if (noCache) {
                    // Fall back to the cached copy when a forced refresh fails
                    try {
                        result = parser.readUrl(url[0], false);
                    } catch (IOException ex2) {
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
        protected void onPostExecute(ScheduleDto schedule) {
            // Runs on the UI thread: it stores the result in the static field, then rebuilds the
            // rows and stops the spinner.
            cachedSchedule = schedule;
            adapter.updateSchedule(schedule);

            final SwipeRefreshLayout refreshLayout = findViewById(R.id.refresh_view);

            refreshLayout.setRefreshing(false);
        }
    }
}
