/*
 * Gives each screen that extends it a shared toolbar and navigation drawer. After the subclass has
 * built its views, onPostCreate makes the toolbar the action bar with a menu icon. It also checks
 * the drawer item that the subclass names through getMenuItemId and attaches a MenuClickHandler.
 * The toolbar's home button opens the drawer. Picking a drawer item closes the drawer and starts
 * the matching screen unless that screen is the current one, while feedback opens an email chooser
 * above the home screen.
 */
package org.belnofen.schedule.app.helpers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import org.belnofen.schedule.R;
import org.belnofen.schedule.app.EventListActivity;
import org.belnofen.schedule.app.HomeActivity;
import org.belnofen.schedule.app.HotelsActivity;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs after the subclass's onCreate, so its content view, and with it the toolbar and drawer,
     * can already be found here.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Skipped when the subclass has already set an action bar. Otherwise the layout's toolbar
        // becomes the action bar, and its up button shows the menu icon so that it can open the
        // drawer.
        if(getSupportActionBar() == null){
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(getTitle());
            }
        }

        NavigationView navigationView = findViewById(R.id.nav_view);
        if(navigationView != null) {
            MenuItem menuItem = null;
            // Null means no drawer item is checked; an id with no matching item in the drawer menu
            // is ignored in the same way.
            Integer id = getMenuItemId();
            if(id != null){
                menuItem = navigationView.getMenu().findItem(id);
                if(menuItem != null){
                    menuItem.setChecked(true);
                }
            }
            navigationView.setNavigationItemSelectedListener(new MenuClickHandler(menuItem));
        }
    }

    /**
     * Returns the drawer menu id of the item for this screen, or null when no item should be
     * checked.
     */
    public abstract Integer getMenuItemId();

    /**
     * Tracks the checked drawer item itself and unchecks the previous one on each pick, starting
     * from the item checked in onPostCreate.
     */
    private class MenuClickHandler implements NavigationView.OnNavigationItemSelectedListener {

        MenuItem previous = null;

        public MenuClickHandler(MenuItem previous){
            this.previous = previous;
        }

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            if(previous != null){
                previous.setChecked(false);
            }
            item.setChecked(true);
            previous = item;
            // The drawer is closed before any screen starts, and it is looked up each time because
            // a layout may have none.
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if(drawer != null){
                drawer.closeDrawers();
            }

            // Schedule, hotels and feedback return early. Home falls through to start the home
            // screen. A screen that is already showing is never started again.
            switch (item.getItemId()) {
                case R.id.main_menu_home:
                    break;
                case R.id.main_menu_schedule:
                    if(!(BaseActivity.this instanceof EventListActivity)){
                        startActivity(new Intent(BaseActivity.this, EventListActivity.class));
                    }
                    return true;
                case R.id.main_menu_hotels:
                    if(!(BaseActivity.this instanceof HotelsActivity)){
                        startActivity(new Intent(BaseActivity.this, HotelsActivity.class));
                    }
                    return true;
                case R.id.main_menu_feedback:
                    // Home starts first, so that the chooser shows on top of it and isn't covered
                    if(!(BaseActivity.this instanceof HomeActivity)){
                        startActivity(new Intent(BaseActivity.this, HomeActivity.class));
                    }
                    // Build the intent
                    Intent sendToIntent = new Intent(Intent.ACTION_SENDTO);
                    sendToIntent.setData(Uri.parse("mailto:feedback@mail.example"));
                    sendToIntent.putExtra(Intent.EXTRA_SUBJECT, "Banzai App Feedback");
                    sendToIntent.putExtra(Intent.EXTRA_TEXT, "What would you like to say?");
                    // If no app can take the chooser, the error is only logged and the home screen
                    // stays.
                    try {
                        startActivity(Intent.createChooser(sendToIntent, "Send feedback using..."));
                    } catch (ActivityNotFoundException e) {
                        Log.e(getClass().getCanonicalName(), "Error in 'onNavigationItemSelected'", e);
                    }
                    return true;
                // Ids other than the four handled here return false, after the item has already
                // been checked.
                default:
                    return false;
            }

            if(!(BaseActivity.this instanceof HomeActivity)){
                startActivity(new Intent(BaseActivity.this, HomeActivity.class));
            }
            return true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Returning true shows the inflated header menu in the toolbar.
        inflater.inflate(R.menu.header_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without a drawer in the layout, every item, the home button included, goes to the
        // default handling.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if(drawer != null){
            switch (item.getItemId()) {
                case android.R.id.home:
                    drawer.openDrawer(Gravity.START);
                    return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
