/*
 * Robolectric tests of the tab screen after signing in through Host. Each case reads the TabLayout
 * titles, checks whether the floating action menu button is hidden, and counts the resumed
 * fragments of a given class after a menu item is tapped. Page indexes passed to Host.tapTab count
 * from zero, so page 3 is the fourth tab: Profile for a crew user, Create a Call for the pro. One
 * case changes the stub server's in-memory user by reflection, then pauses and resumes the
 * activity so the app refreshes and rebuilds its tabs. Another sends a no-connectivity broadcast
 * and expects a toast.
 */
package ie.jallavex.freelance;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.github.clans.fab.FloatingActionMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ie.jallavex.freelance.MyCalls.CreateCallFragment;
import ie.jallavex.freelance.Profile.Job.CreateJob;
import ie.jallavex.freelance.Profile.UpdateUserFragment;
import ie.jallavex.freelance.SDK.Models.User;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The tabs (TabActivity) after signing in from the launcher, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test method, so each case starts from what Host.reset restores.
        Host.reset();
    }

    private static List<String> tabTitles(TabActivity tabs) {
        TabLayout tabLayout = tabs.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        // Titles are collected in tab order, starting at index 0.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            titles.add(tabLayout.getTabAt(i).getText().toString());
        }
        return titles;
    }

    private static FloatingActionMenu menu(TabActivity tabs) {
        return tabs.findViewById(R.id.fab);
    }

    /** How many screens of that kind are showing: 1 when the menu's broadcast reached one listener. */
    private static int showing(TabActivity tabs, Class<? extends Fragment> screen) {
        int count = 0;
        // Only resumed fragments count, so a fragment that is still held by the manager but no
        // longer showing is left out; a count above 1 would mean the screen opened more than once.
        for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
            // isInstance also matches subclasses of the screen class.
            if (screen.isInstance(fragment) && fragment.isResumed()) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void crewTabsWithTheProfileMenu() {
        TabActivity tabs = Host.signIn("crew@example.com", "password1");
        assertEquals(Arrays.asList("New Calls", "Users", "My Calls", "Profile"), tabTitles(tabs));
        // On the first page, New Calls, the menu button must be hidden.
        assertTrue(menu(tabs).isMenuButtonHidden());

        // Index 3 is Profile for a crew user, the page where the menu button appears.
        Host.tapTab(tabs, 3);
        assertFalse(menu(tabs).isMenuButtonHidden());
        Host.tapMenuItem(tabs, "Edit User");
        assertEquals(1, showing(tabs, UpdateUserFragment.class));
        // Back closes the opened screen; advancing the clock 1000 ms gives the transition time to
        // finish before the next menu tap.
        tabs.onBackPressed();
        Host.advance(1000);

        Host.tapMenuItem(tabs, "Add Previous Role");
        assertEquals(1, showing(tabs, CreateJob.class));
        tabs.onBackPressed();
        Host.advance(1000);

        // Walks back from page 2 to page 0, checking the menu is hidden on each page and not only
        // on the first.
        for (int page = 2; page >= 0; page--) {
            Host.tapTab(tabs, page);
            assertTrue("menu on page " + page, menu(tabs).isMenuButtonHidden());
        }
    }

    @Test
    public void proTabsOfferCreateCallOnPageThree() {
        TabActivity tabs = Host.signIn("pro@example.com", "password1");
        // The pro's extra tab sits at index 3, which moves Profile to index 4.
        assertEquals(Arrays.asList("New Calls", "Users", "My Calls", "Create a Call", "Profile"), tabTitles(tabs));
        Host.tapTab(tabs, 3);
        // On the pro's page 3 the menu offers Create Call; exactly one CreateCallFragment must be
        // resumed afterwards.
        Host.tapMenuItem(tabs, "Create Call");
        assertEquals(1, showing(tabs, CreateCallFragment.class));
    }

    /** The server makes the crew user a pro while the app is in the background. */
    @Test
    public void userRefreshedOnResumeRebuildsTheTabsWhenProStatusChanges() throws Exception {
        TabActivity tabs = Host.signIn("crew@example.com", "password1");
        // A fixed 500 ms wall-clock wait, after which the refresh from the first resume is taken
        // as done; the tab count is read only after it.
        long firstRefreshDone = System.currentTimeMillis() + 500;
        Host.waitFor("the refresh of the first resume", () -> System.currentTimeMillis() > firstRefreshDone);
        assertEquals(4, tabTitles(tabs).size());
        // The server comes back as Object, so its private users list is reached by reflection.
        Object server = Host.startServer();
        Field users = server.getClass().getDeclaredField("users");
        users.setAccessible(true);
        Object crew = ((List<?>) users.get(server)).get(1); // Chris Crew, the seed's second user
        Field accessLevel = crew.getClass().getDeclaredField("accessLevel");
        accessLevel.setAccessible(true);
        // Sets the server-side copy to "full"; after the next refresh the app must report a pro
        // user and show five tabs.
        accessLevel.set(crew, "full");

        // Pause, then resume, to trigger the refresh that picks up the changed access level.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(tabs);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(tabs);
        // Waits for the tab list to grow from four titles to five.
        Host.waitFor("five tabs", () -> tabTitles(tabs).size() == 5);
        assertEquals("Create a Call", tabTitles(tabs).get(3));
        assertTrue(User.getInstance().isProUser());
        // The new Create a Call page must have loaded, showing its empty list.
        Host.waitFor("the empty created list", () -> Host.screenText(tabs).contains("No calls created yet"));

        // The new pro has no productions yet: the role picker waits for one.
        Host.tapTab(tabs, 3);
        Host.tapMenuItem(tabs, "Create Call");
        Host.waitFor("the form", () -> tabs.findViewById(R.id.create_call_tags_container) != null);
        // Fragment count before the tap; an unchanged count afterwards means no picker screen was
        // pushed.
        int shown = tabs.getSupportFragmentManager().getFragments().size();
        tabs.findViewById(R.id.create_call_tags_container).performClick();
        Host.waitFor("the tap", () -> true);
        assertEquals(shown, tabs.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void lostNetworkIsTold() {
        Host.signIn("crew@example.com", "password1");
        // The broadcast reports no connectivity through EXTRA_NO_CONNECTIVITY; the signed-in app
        // must answer with the network toast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        Host.waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No network connection. Check your connection and try again.", ShadowToast.getTextOfLatestToast());
    }
}
