package org.belnofen.schedule.app;

import android.os.Bundle;

import org.belnofen.schedule.R;
import org.belnofen.schedule.app.helpers.BaseActivity;

/**
 * Shows an {@link EventDetailFragment} for the "line_id" extra. Its layout has no drawer, so the
 * home button goes up to the list.
 */
public class EventDetailActivity extends BaseActivity {

    @Override
    public Integer getMenuItemId() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);

        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putInt("line_id", getIntent().getIntExtra("line_id", 0));
            EventDetailFragment fragment = new EventDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.event_detail_container, fragment)
                    .commit();
        }
    }
}
