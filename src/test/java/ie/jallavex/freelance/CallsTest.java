/*
 * Robolectric tests that sign in through Host and work the call screens with taps, scrolls and
 * pull gestures, then compare the visible text and drawables with what the stub server holds. Each
 * test first calls Host.reset, and some tests change the server's data through Host.send or
 * postCalls before reading the screen, so the screen can fall out of step with the server.
 * Expected dates are counted in days from today in UTC and formatted with a US locale. The private
 * helpers find a fragment or MyCalls page in the activity's fragment manager, simulate a
 * pull-to-refresh, and post calls as the pro user.
 */
package ie.jallavex.freelance;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ie.jallavex.freelance.Call.CallDetail;
import ie.jallavex.freelance.MyCalls.MyCalls;
import ie.jallavex.freelance.Profile.UserDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** New calls, call detail for a crew member, my calls, against the stub server's seed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CallsTest {

    /**
     * Template for one posted call, with only the description changing; %d takes the loop index,
     * so the descriptions read Extra 0, Extra 1 and so on, and a test can find its own rows.
     */
    private static final String CALL_JSON = "{\"production\":1,\"role\":6,\"description\":\"Extra %d\",\"location\":\"Cork\","
            + "\"startDate\":\"2099-01-01T09:00:00.000Z\",\"endDate\":\"2099-01-02T09:00:00.000Z\"}";

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @Test
    public void newCallsShowsOthersCalls() {
        TabActivity tabs = Host.signIn("crew@example.com", "password1");
        RecyclerView list = tabs.findViewById(R.id.upcoming_calls_recycler_view);
        // The crew user starts with four calls in the upcoming list; every later assertion in this
        // test relies on that count.
        Host.waitFor("the new calls", () -> list.getAdapter().getItemCount() == 4);

        String row = Host.text(Host.row(list, 0));
        // Row 0's call starts two days from today. The US locale keeps month names such as Mar
        // fixed, whatever the locale of the machine running the tests.
        String start = LocalDate.now(ZoneOffset.UTC).plusDays(2).format(DateTimeFormatter.ofPattern("MMM dd", Locale.US));
        assertEquals("Production Assistant\nfor City of Glass\nProduction Assistant\nRunner for the whole shoot.\nDublin\n"
                + start + "\n", row);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAtTheRowsLoadedThenStops() throws Exception {
        // Adds 26 calls to the 4 already there, making 30: a full first page of 25 and a second
        // page of only 5.
        postCalls(Host.login("pro@example.com"), 26);
        TabActivity tabs = Host.signIn("crew@example.com", "password1");
        RecyclerView list = tabs.findViewById(R.id.upcoming_calls_recycler_view);
        Host.waitFor("the first page", () -> list.getAdapter().getItemCount() == 25);
        // Waits until rows are laid out, because a scroll on a list with no attached children
        // cannot reach the end.
        Host.waitFor("the rows", () -> list.getChildCount() > 0);

        // A scroll far past the content lands on the last row, and that is what should trigger the
        // request for the next page.
        list.scrollBy(0, 100000);
        Host.waitFor("the second page", () -> list.getAdapter().getItemCount() == 30);
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < 30; i++) {
            ids.add(((ie.jallavex.freelance.Upcoming.UpcomingCallsAdapter) list.getAdapter()).getCall(i).getCallId());
        }
        // A set of ids of size 30 across 30 rows shows that the second page neither repeats calls
        // from the first page nor skips any.
        assertEquals("no call twice, none left out", 30, ids.size());

        // A short page (5) ends the paging: scrolling again asks for nothing more.
        postCalls(Host.login("pro@example.com"), 1);
        // Scrolling up a little and then to the end again makes a fresh scroll to the bottom, so
        // the list gets a second chance to ask for more.
        list.scrollBy(0, -200);
        list.scrollBy(0, 100000);
        // Gives any request time to go out; the count must stay at 30 even though a 31st call now
        // exists on the server.
        Thread.sleep(500);
        Host.waitFor("idle", () -> true);
        assertEquals(30, list.getAdapter().getItemCount());
    }

    @Test
    public void pullToRefreshAndTheEmptyStatesReloadLoadThePageAgain() throws Exception {
        TabActivity tabs = Host.signIn("crew@example.com", "password1");
        RecyclerView list = tabs.findViewById(R.id.upcoming_calls_recycler_view);
        View empty = tabs.findViewById(R.id.upcoming_calls_empty_state);
        Host.waitFor("the new calls", () -> list.getAdapter().getItemCount() == 4);
        assertEquals(View.GONE, empty.getVisibility());

        // Deletes all four starting calls as the pro user, so the crew user's next load comes back
        // empty.
        String cookie = Host.login("pro@example.com");
        for (int id = 1; id <= 4; id++) {
            Host.send("call/" + id, "DELETE", "", cookie);
        }
        pullToRefresh(tabs.findViewById(R.id.upcoming_calls_refresh));
        // The refresh has to reach the server again; the empty state shows only if the reload sees
        // that all four calls are gone.
        Host.waitFor("the empty state", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("There are no new calls right now\nTap to reload\n", Host.text(empty));

        // Posts one call whose description is Extra 0. Tapping the empty state's reload text
        // should bring the list back with just that row.
        postCalls(cookie, 1);
        tabs.findViewById(R.id.upcoming_calls_reload_calls_text_view).performClick();
        Host.waitFor("the new call", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, empty.getVisibility());
        assertTrue(Host.text(Host.row(list, 0)).contains("Extra 0"));
    }

    @Test
    public void applyThenUnapplyOnABusyStartDayAndOpenTheOwner() {
        TabActivity tabs = Host.signIn("crew@example.com", "password1");
        CallDetail detail = openCall(tabs, 0);
        View screen = detail.getView();
        // Start two days out and end twelve days out, a 10-day span that the detail shows as 1
        // week.
        String start = LocalDate.now(ZoneOffset.UTC).plusDays(2).format(DateTimeFormatter.ofPattern("MMM dd", Locale.US));
        String end = LocalDate.now(ZoneOffset.UTC).plusDays(12).format(DateTimeFormatter.ofPattern("MMM dd", Locale.US));
        assertEquals("Paula Producer\nProduction Assistant\nProduction Assistant\nOn behalf of \nHarbour Lights Pictures\n"
                + "For \nCity of Glass\nFilm & TV\n" + start + " - " + end + " @ Dublin for 1 week\n"
                + "Runner for the whole shoot.\nYou are not available on this day\nApply\n", Host.text(screen));
        ImageView tick = screen.findViewById(R.id.call_detail_tick_image_view);
        // getCreatedFromResId reports which drawable resource the image came from: the warning
        // symbol goes with a start day on which the user is busy.
        assertEquals(R.drawable.warning_symbol, shadowOf(tick.getDrawable()).getCreatedFromResId());

        // The same action button applies on the first tap and, once its label reads Unapply,
        // withdraws on the second.
        screen.findViewById(R.id.call_detail_action_button).performClick();
        Host.waitFor("the thank-you", () -> ShadowDialog.getLatestDialog() != null);
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        assertEquals("Thanks! We\u2019ve sent your response to the company", 
                ((TextView) thanks.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        thanks.dismiss();
        // After the thank-you dialog closes, the detail reflects the application: the text changes
        // and the image switches to the tick.
        assertTrue(Host.text(screen).endsWith("You have applied to this call\nUnapply\n"));
        assertEquals(R.drawable.tick, shadowOf(tick.getDrawable()).getCreatedFromResId());

        screen.findViewById(R.id.call_detail_action_button).performClick();
        Host.waitFor("unapplied", () -> Host.text(screen).endsWith("You are not available on this day\nApply\n"));
        assertEquals(R.drawable.warning_symbol, shadowOf(tick.getDrawable()).getCreatedFromResId());

        // Tapping the poster's image opens that user's profile as a new UserDetail fragment on top
        // of the call.
        screen.findViewById(R.id.call_detail_image_view).performClick();
        Host.waitFor("the owner's profile", () -> top(tabs, UserDetail.class) != null);
        View profile = top(tabs, UserDetail.class).getView();
        Host.waitFor("the profile", () -> Host.text(profile).contains("pro@example.com"));
        assertTrue(Host.text(profile).contains("Paula Producer"));
    }

    @Test
    public void availabilityFollowsTheBusyDaysAndAnEarlierApplication() throws Exception {
        // Busy on the same day of the year as row 2's start, a year later: the call's day stays free.
        LocalDate start = LocalDate.now(ZoneOffset.UTC).plusDays(10);
        // Marks one day busy for the crew user through the API, using their own session cookie.
        // LocalDate.ofYearDay throws for day 366 in a year that is not a leap year, so the day of
        // the year is capped at 365; for example, a start on day 366 of a leap year maps to day
        // 365 of the following year.
        String crew = Host.login("crew@example.com");
        Host.send("appUser/2/updatecalendar", "PUT", "{\"days\":[\"" + LocalDate.ofYearDay(start.getYear() + 1, Math.min(start.getDayOfYear(), 365)) + "\"]}", crew);
        TabActivity tabs = Host.signIn("crew@example.com", "password1");
        // Row 2 starts in 10 days (the crew user is busy in 1, 2 and 9 days); row 3 is the call applied to in the seed.
        CallDetail companyCall = openCall(tabs, 2);
        // The first argument to assertTrue prints the whole screen text when the check fails.
        String free = Host.text(companyCall.getView());
        assertTrue(free, free.endsWith("Second camera for the main unit.\nYou are available on this day\nApply\n"));
        // That call is a company's and hides its production and company: neither line, and no owner's profile.
        assertFalse(free, free.contains("On behalf of") || free.contains("The Long Tide"));
        // Counting fragments before and after the tap shows that a company's call opens no profile
        // when its image is tapped.
        int fragments = tabs.getSupportFragmentManager().getFragments().size();
        companyCall.getView().findViewById(R.id.call_detail_image_view).performClick();
        Host.waitFor("the tap", () -> true);
        assertEquals(fragments, tabs.getSupportFragmentManager().getFragments().size());
        // Pops the detail to go back to the list before opening row 3.
        tabs.getSupportFragmentManager().popBackStackImmediate();
        String applied = Host.text(openCall(tabs, 3).getView());
        assertTrue(applied, applied.endsWith("Boom and mixing on location.\nYou have applied to this call\nUnapply\n"));
    }

    @Test
    public void aCallGoneSinceTheListLoadedOffersRetry() throws Exception {
        TabActivity tabs = Host.signIn("crew@example.com", "password1");
        RecyclerView list = tabs.findViewById(R.id.upcoming_calls_recycler_view);
        Host.waitFor("the new calls", () -> list.getAdapter().getItemCount() == 4);
        // The list still holds the deleted call at row 0, so tapping that row asks the server for
        // a call it no longer has.
        Host.send("call/4", "DELETE", "", Host.login("pro@example.com"));

        Host.tapRow(list, 0);
        Host.waitFor("the error", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Failed to get call information", Host.alertMessage());
        TextView title = top(tabs, CallDetail.class).getView().findViewById(R.id.call_detail_title_text_view);
        // After the failed fetch the detail fragment stays open with an empty title; it is not
        // filled from the list's copy of the call.
        assertEquals("", title.getText().toString());
    }

    @Test
    public void myCallsListsTheCallsAppliedToAndOpensThem() {
        TabActivity tabs = Host.signIn("crew@example.com", "password1");
        ((ViewPager) tabs.findViewById(R.id.container)).setCurrentItem(2);
        // For the crew user, page 2 holds the MyCalls fragments. The applied-to list is the one
        // whose createdCalls argument is false.
        MyCalls applied = myCalls(tabs, false);
        RecyclerView list = applied.getView().findViewById(R.id.my_calls_recycler_view);
        Host.waitFor("the calls applied to", () -> list.getAdapter().getItemCount() == 1);
        assertTrue(Host.text(Host.row(list, 0)).startsWith("Sound Recordist\nfor The Long Tide\n"));
        // Both MyCalls pages use the same layout, so the empty state of the applied-to list is
        // also found by created_calls_empty_state.
        assertEquals(View.GONE, applied.getView().findViewById(R.id.created_calls_empty_state).getVisibility());

        Host.tapRow(list, 0);
        View screen = top(tabs, CallDetail.class).getView();
        Host.waitFor("the call", () -> Host.text(screen).endsWith("You have applied to this call\nUnapply\n"));
    }

    @Test
    public void aProUsersCreatedListAndBothEmptyStates() throws Exception {
        TabActivity tabs = Host.signIn("pro@example.com", "password1");
        ((ViewPager) tabs.findViewById(R.id.container)).setCurrentItem(3);
        // For the pro user, page 3 holds two MyCalls pages, told apart by their createdCalls
        // argument: one for calls applied to and one for calls created.
        MyCalls applied = myCalls(tabs, false);
        MyCalls created = myCalls(tabs, true);
        RecyclerView createdList = created.getView().findViewById(R.id.my_calls_recycler_view);
        Host.waitFor("the created calls", () -> createdList.getAdapter().getItemCount() == 4);
        // The pro user created all four starting calls; the last row is the one the crew user
        // applied to.
        assertTrue(Host.text(Host.row(createdList, 3)).startsWith("Sound Recordist\nfor The Long Tide\n"));

        View appliedEmpty = applied.getView().findViewById(R.id.created_calls_empty_state);
        Host.waitFor("no calls applied to", () -> appliedEmpty.getVisibility() == View.VISIBLE);
        assertEquals("No calls yet\nCalls you apply to will show up here.\n", Host.text(appliedEmpty));
        // Each empty state has its own picture: no_calls here and social for the created list.
        assertEquals(R.drawable.no_calls, emptyImage(applied));

        String cookie = Host.login("pro@example.com");
        for (int id = 1; id <= 4; id++) {
            Host.send("call/" + id, "DELETE", "", cookie);
        }
        // Deletes all four created calls and then refreshes, so the created list also falls into
        // its empty state.
        pullToRefresh(created.getView().findViewById(R.id.my_calls_refresh));
        View createdEmpty = created.getView().findViewById(R.id.created_calls_empty_state);
        Host.waitFor("no calls created", () -> createdEmpty.getVisibility() == View.VISIBLE);
        assertEquals("No calls created yet\nCalls you create will show up here. Use the button below to create a call.\n",
                Host.text(createdEmpty));
        assertEquals(R.drawable.social, emptyImage(created));
    }

    // --- the user's gestures and the screen ---

    private static CallDetail openCall(TabActivity tabs, int position) {
        // Waits until the list has a row at that position, taps it, and then waits for the
        // detail's title to fill, which means the call has been fetched.
        RecyclerView list = tabs.findViewById(R.id.upcoming_calls_recycler_view);
        Host.waitFor("the new calls", () -> list.getAdapter().getItemCount() > position);
        Host.tapRow(list, position);
        CallDetail detail = top(tabs, CallDetail.class);
        TextView title = detail.getView().findViewById(R.id.call_detail_title_text_view);
        Host.waitFor("the call", () -> title.getText().length() > 0);
        return detail;
    }

    /**
     * A finger pulling the list down past the trigger distance. Robolectric ends the spinner's
     * animation without telling the view, so the end the device would report is passed on here.
     */
    private static void pullToRefresh(SwipeRefreshLayout layout) {
        // The drag runs down the middle of the layout, starting 10px from its top.
        float x = layout.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Moves in 20px steps from y 30 to 690, which is 34 move events. Each event's time grows
        // with y, so the drag reads as one continuous gesture ending at 700.
        for (int y = 30; y <= 700; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, 700, 0));
        // Fails right away if the gesture did not start a refresh, before the spinner's animation
        // is ended by hand.
        assertTrue("the spinner shows", layout.isRefreshing());
        Host.waitFor("the spinner", () -> true);
        ReflectionHelpers.callInstanceMethod(layout.getChildAt(1), "onAnimationEnd");
    }

    /**
     * Walks every fragment and keeps the last one of the given type, which is the newest in the
     * manager's order. Fails the test when none is found.
     */
    private static <T extends Fragment> T top(TabActivity tabs, Class<T> type) {
        T found = null;
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                found = type.cast(f);
            }
        }
        assertNotNull(type.getSimpleName() + " shown", found);
        return found;
    }

    /**
     * Picks a MyCalls page by its createdCalls argument. It throws AssertionError rather than
     * returning null, so a missing page fails with a clear message.
     */
    private static MyCalls myCalls(TabActivity tabs, boolean createdCalls) {
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyCalls && f.getArguments().getBoolean("createdCalls") == createdCalls) {
                return (MyCalls) f;
            }
        }
        throw new AssertionError("no MyCalls page, created " + createdCalls);
    }

    /**
     * Returns the resource id the empty state's image was created from, so the test can compare it
     * with an R.drawable value.
     */
    private static int emptyImage(MyCalls page) {
        ImageView image = page.getView().findViewById(R.id.created_calls_image_view);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    // --- the pro user, elsewhere, through the stub server's API ---

    private static void postCalls(String cookie, int n) throws Exception {
        // Posts n calls, described Extra 0 to Extra n-1, through the v2/calls endpoint with the
        // given session cookie.
        for (int i = 0; i < n; i++) {
            Host.send("v2/calls", "POST", String.format(Locale.US, CALL_JSON, i), cookie);
        }
    }
}
