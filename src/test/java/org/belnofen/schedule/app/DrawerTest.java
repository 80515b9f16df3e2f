/*
 * Checks the navigation drawer shared by the app's screens. Each test serves an empty folder
 * through the stub site, so every request gets a 404 and no test depends on content. Screens are
 * launched through Screens, and the drawer's menu is driven either by tapping or by
 * performIdentifierAction. Started screens are read back from Robolectric's record of started
 * activities, newest first.
 */
package org.belnofen.schedule.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;

import org.belnofen.schedule.R;
import org.belnofen.schedule.Screens;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SiteServer site;

    @Before
    public void serveEmptySite() throws Exception {
        // The constructor also points the JVM's HTTP proxy at this server; the @After method stops
        // it, so each test gets a fresh server.
        site = new SiteServer(folder.getRoot().toPath());
    }

    @After
    public void stopSite() {
        site.close();
    }

    private static Activity launch(Class<? extends Activity> screen) throws Exception {
        return Screens.launch(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    private static Menu drawerMenu(Activity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * Pops the most recently started activity and returns its class name; it throws
     * NullPointerException when nothing was started or the intent names no component.
     */
    private static String nextStartedScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theMenuButtonOpensTheDrawerWhoseItemsStartTheirScreens() throws Exception {
        Activity home = launch(HomeActivity.class);

        // "Navigate up" is the content description of the toolbar's home button, which on this
        // screen opens the drawer.
        Screens.tap(home, "Navigate up");
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        Screens.tap(home, "Schedule");

        assertEquals(EventListActivity.class.getName(), nextStartedScreen(home));
    }

    @Test
    public void hotelsStartsTheHotelsScreenWithItsItemChecked() throws Exception {
        Activity home = launch(HomeActivity.class);

        // performIdentifierAction runs the drawer's item listener the way a tap on Hotels would.
        drawerMenu(home).performIdentifierAction(R.id.main_menu_hotels, 0);

        assertEquals(HotelsActivity.class.getName(), nextStartedScreen(home));
        // A freshly launched hotels screen shows its own item checked, the id that its
        // getMenuItemId returns.
        assertTrue(drawerMenu(launch(HotelsActivity.class)).findItem(R.id.main_menu_hotels).isChecked());
    }

    @Test
    public void theItemOfTheScreenShowingStartsNothing() throws Exception {
        Activity home = launch(HomeActivity.class);
        Activity schedule = launch(EventListActivity.class);
        Activity hotels = launch(HotelsActivity.class);

        // Each screen picks its own item, the one that its getMenuItemId names.
        drawerMenu(home).performIdentifierAction(R.id.main_menu_home, 0);
        drawerMenu(schedule).performIdentifierAction(R.id.main_menu_schedule, 0);
        drawerMenu(hotels).performIdentifierAction(R.id.main_menu_hotels, 0);

        // Choosing the item of the screen already showing starts no new screen.
        assertNull(shadowOf(hotels).getNextStartedActivity());
    }

    @Test
    public void feedbackOffersAMailThenGoesHome() throws Exception {
        Activity hotels = launch(HotelsActivity.class);

        // Feedback starts two activities at once: first home, then the mail chooser.
        drawerMenu(hotels).performIdentifierAction(R.id.main_menu_feedback, 0);

        // Robolectric hands back the latest start first: the chooser, on top of home.
        Intent chooser = shadowOf(hotels).getNextStartedActivity();
        // The second read pops the older start, the home screen.
        assertEquals(HomeActivity.class.getName(), nextStartedScreen(hotels));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:feedback@mail.example"), mail.getData());
        // Only the suffix is checked, so the text before "Feedback" is not pinned by this test.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Feedback"));
    }

    @Test
    public void anIdOutsideTheMenuIsNotHandled() throws Exception {
        Menu menu = drawerMenu(launch(HotelsActivity.class));
        // This adds an item to the live menu with an id that the drawer's handler has no case for.
        menu.add(Menu.NONE, 4242, Menu.NONE, "Elsewhere");

        // performIdentifierAction returns false when the selection is reported as not handled.
        assertFalse(menu.performIdentifierAction(4242, 0));
    }
}
