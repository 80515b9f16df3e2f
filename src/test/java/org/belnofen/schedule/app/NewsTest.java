/*
 * Checks the home screen's news list against a feed the test writes. Each test writes an RSS file
 * at feed/index.xml, which the stub site serves for /feed/, starts the site and launches home
 * through Screens, which waits until the pull-to-refresh spinner stops. Tests then read the shown
 * texts, tap an item, or rewrite the feed and pull to refresh, using the same helpers.
 */
package org.belnofen.schedule.app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.support.v4.widget.SwipeRefreshLayout;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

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
public class NewsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Path feed;
    private SiteServer site;

    @Before
    public void serveFeed() throws Exception {
        // newFolder creates the feed folder, which must exist before the file is written into it.
        feed = folder.newFolder("feed").toPath().resolve("index.xml");
        writeFeed("Registration is open");
        site = new SiteServer(folder.getRoot().toPath());
    }

    @After
    public void stopSite() {
        site.close();
    }

    /**
     * Writes two items: the first, with the given title, has a publication date and the second has
     * none, so only one date line is shown. Each call replaces the whole file.
     */
    private void writeFeed(String firstTitle) throws Exception {
        Files.write(feed, ("<rss version=\"2.0\"><channel><title>News</title>"
                + "<item><post-id>2</post-id><title>" + firstTitle + "</title>"
                + "<link>http://www.convention.example/registration/</link>"
                + "<pubDate>Mon, 02 Jan 2017 18:30:00 +0000</pubDate>"
                + "<description>Badges are on sale.</description></item>"
                + "<item><post-id>1</post-id><title>Guests announced</title>"
                + "<link>http://www.convention.example/guests/</link>"
                + "<description>Meet the artists.</description></item>"
                + "</channel></rss>").getBytes(UTF_8));
    }

    private Activity launchHome() throws Exception {
        return Screens.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
    }

    @Test
    public void homeListsEachItemWithItsDateWhenItHasOne() throws Exception {
        Activity home = launchHome();

        // Texts run top to bottom: the screen title, then for each item its title, its date in
        // LocalDateTime's text form when it has one, and its description.
        assertEquals(Arrays.asList("Convention", "Registration is open", "2017-01-02T18:30:00.000",
                "Badges are on sale.", "Guests announced", "Meet the artists."), Screens.shownTexts(home));
        assertNotNull("WebCache installs the response cache", HttpResponseCache.getInstalled());
    }

    @Test
    public void tappingAnItemOpensItsLink() throws Exception {
        Activity home = launchHome();

        // Tapping the second item's title must open that item's own link, not the first one's.
        Screens.tap(home, "Guests announced");

        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("http://www.convention.example/guests/"), link.getData());
    }

    @Test
    public void pullToRefreshLoadsTheFeedAgain() throws Exception {
        Activity home = launchHome();
        // The file changes after the first load, so only a fresh fetch can show the new title.
        writeFeed("Registration closes Friday");

        Screens.pullToRefresh(home);

        // Index 1 is the first item's title, directly after the screen title.
        assertEquals("Registration closes Friday", Screens.shownTexts(home).get(1));
    }

    @Test
    public void refreshEndsWhenTheSiteIsGone() throws Exception {
        Activity home = launchHome();
        // With the server stopped, the refresh's request cannot connect.
        site.close();

        Screens.pullToRefresh(home);

        // Robolectric leaves URLs to the JDK, whose connections Android's response cache can't
        // store, so there is no cached copy to fall back on here; the refresh still ends.
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.refresh_view)).isRefreshing());
    }
}
