/*
 * Shows the hotels layout as a drawer screen whose drawer marks the hotels item as current, as
 * DrawerTest checks.
 */
package org.belnofen.schedule.app;

import android.os.Bundle;

import org.belnofen.schedule.R;
import org.belnofen.schedule.app.helpers.BaseActivity;

public class HotelsActivity extends BaseActivity {

    @Override
    public Integer getMenuItemId() {
        return R.id.main_menu_hotels;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotels);
    }
}
