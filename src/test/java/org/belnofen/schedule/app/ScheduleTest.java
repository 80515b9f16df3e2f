/*
 * Checks the schedule screens against a JSON file the test writes: pre-con-events.json at the
 * served folder's root, which the stub site sends as JSON. The list must hide past events and
 * group the rest under month and day headings in time order. Tapping a row opens the details in a
 * new screen, or beside the list on a wide screen, and pull-to-refresh reads the file again.
 */
package org.belnofen.schedule.app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;

import org.belnofen.schedule.R;
import org.belnofen.schedule.Screens;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The tenth of next month is always in the future, and the eleventh always falls in the same
     * month, so every future event sits under one month heading.
     */
    private final LocalDate day = LocalDate.now().plusMonths(1).withDayOfMonth(10);
    private Path schedule;
    private SiteServer site;

    @Before
    public void serveSchedule() throws Exception {
        schedule = folder.getRoot().toPath().resolve("pre-con-events.json");
        writeSchedule("");
        site = new SiteServer(folder.getRoot().toPath());
    }

    @After
    public void stopSite() {
        site.close();
    }

    /**
     * moreEvents is inserted just before the closing bracket, so it must begin with a comma, as in
     * the refresh test.
     */
    private void writeSchedule(String moreEvents) throws Exception {
        // Event 1 is yesterday, so it must be hidden. Games at 21:00 is listed before Karaoke at
        // 19:30 on the same day to check the sorting.
        Files.write(schedule, ("[" + event(1, "Yesterday", LocalDate.now().minusDays(1) + "T10:00")
                + "," + event(2, "Games", day + "T21:00")
                + "," + event(3, "Karaoke", day + "T19:30")
                + "," + event(4, "Workshop", day.plusDays(1) + "T13:00") + moreEvents + "]").getBytes(UTF_8));
    }

    /**
     * Titles go into the JSON unescaped, so they must not contain quotes or backslashes; each
     * description is "About " followed by the title.
     */
    private static String event(int id, String title, String start) {
        return "{\"id\": " + id + ", \"title\": \"" + title + "\", \"description\": \"About " + title
                + "\", \"start\": \"" + start + "\"}";
    }

    private Activity launchSchedule() throws Exception {
        return Screens.launch(new Intent(RuntimeEnvironment.getApplication(), EventListActivity.class));
    }

    @Test
    public void listsMonthDayAndEventRowsInOrderWithoutPastEvents() throws Exception {
        Activity list = launchSchedule();

        String month = day.monthOfYear().getAsText(Locale.US) + " " + day.getYear();
        // The rows are: the screen title, the month heading, day "10", then each event's 12-hour
        // time and title, with Karaoke at 19:30 before Games at 21:00, then day "11" with
        // Workshop. Yesterday does not appear.
        assertEquals(Arrays.asList("Schedule", month, "10", "7:30 PM", "Karaoke", "9:00 PM", "Games",
                "11", "1:00 PM", "Workshop"), Screens.shownTexts(list));
    }

    @Test
    public void tappingAnEventOpensItsDetails() throws Exception {
        Activity list = launchSchedule();

        // On the default screen size, the tap starts EventDetailActivity instead of showing the
        // details in place.
        Screens.tap(list, "Games");

        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Arrays.asList("Event", "Games", "9:00 PM", "About Games"),
                Screens.shownTexts(Screens.launch(detail)));
    }

    /**
     * The w1024dp-h768dp qualifier picks a list layout that contains event_detail_container, so
     * the details open inside it.
     */
    @Test
    @Config(qualifiers = "w1024dp-h768dp")
    public void onALargeScreenTheDetailsShowBesideTheList() throws Exception {
        Activity list = launchSchedule();

        Screens.tap(list, "Workshop");

        // No activity is started; the detail fragment fills the container in the list's own
        // screen.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertTrue(Screens.shownTexts(list).containsAll(Arrays.asList("Workshop", "1:00 PM", "About Workshop")));
        assertTrue(list.findViewById(R.id.event_detail_container).findViewById(R.id.desc_text).isShown());
    }

    @Test
    public void pullToRefreshLoadsTheScheduleAgain() throws Exception {
        Activity list = launchSchedule();
        // Event 5 is added after the first load, on the day after the tenth, so only a reload can
        // show it.
        writeSchedule("," + event(5, "Closing", day.plusDays(1) + "T23:00"));

        Screens.pullToRefresh(list);

        assertTrue(Screens.shownTexts(list).contains("Closing"));
    }
}
