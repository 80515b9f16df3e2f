/*
 * Builds the detail view of one schedule event: it looks the line up in the list screen's static
 * cached schedule by the "line_id" argument, then fills in the title, the 12-hour time text and
 * the description.
 */
package org.belnofen.schedule.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.belnofen.schedule.R;
import org.belnofen.schedule.data.ScheduleDto;

/**
 * Shows one event of {@link EventListActivity#cachedSchedule}, the line at the "line_id" argument.
 */
public class EventDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.event_detail, container, false);
        // The argument must index an event line, not a month or day heading, or this cast throws;
        // the cached schedule must already hold the list's lines.
        ScheduleDto.EventLine event =
                (ScheduleDto.EventLine) EventListActivity.cachedSchedule.get(getArguments().getInt("line_id"));
        ((TextView) view.findViewById(R.id.title_text)).setText(event.title);
        ((TextView) view.findViewById(R.id.time_text)).setText(event.getTimeText());
        ((TextView) view.findViewById(R.id.desc_text)).setText(event.description);
        return view;
    }
}
