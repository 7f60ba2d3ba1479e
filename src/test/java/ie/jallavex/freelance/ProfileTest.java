/*
 * Robolectric tests that drive the app as a user would, against the stub server, through Host.
 * Each test starts from Host.reset, signs in as a seeded account, reaches a screen by tapping
 * tabs, menu items, rows and dialog buttons, and compares the visible text, flattened by text()
 * into '|'-separated strings, with the expected values. After every tap, Host idles the main
 * looper before the screen is read, so answers and layout passes have already run. Role dates are
 * computed from today by span() and month(), so the expected strings follow the current date.
 */
package ie.jallavex.freelance;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import ie.jallavex.freelance.Components.CalendarFragment;
import ie.jallavex.freelance.Components.TagSelectFragment;
import ie.jallavex.freelance.Profile.Job.CreateJob;
import ie.jallavex.freelance.Profile.UpdateUserFragment;
import ie.jallavex.freelance.Profile.UserDetail;
import ie.jallavex.freelance.Register.RegisterCompleteFragment;
import ie.jallavex.freelance.SDK.Models.User;
import ie.jallavex.freelance.Users.UserAdapter;


import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Users and search, profile, edit profile, previous roles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileTest {

    /**
     * Expected text of the users list for the crew account: two rows of name, description and
     * skills. The signed-in user is not among them.
     */
    private static final String OTHERS = "Paula Producer|Producer at Harbour Lights Pictures.|Producer|"
            + "Sam Sound|Location sound.|Sound Recordist|Production Assistant|";

    @Before
    public void setUp() throws Exception {
        // Without this, the cookie, stored user or edits from an earlier test would carry over,
        // and the seeded expectations below would stop matching.
        Host.reset();
    }

    /* Users and search */

    @Test
    public void usersSearchOpensAProfile() throws Exception {
        TabActivity tabs = Host.signIn("crew@example.com", "password1");
        RecyclerView list = usersTab(tabs);
        assertEquals(OTHERS, text(list));

        // "sou" has the three letters a search needs, and the advance of 1000 ms covers the typing
        // delay, so the request goes out.
        search(tabs).setText("sou");
        Host.advance(1000);
        // Waits on the child count as well as the adapter count, because text(list) reads laid-out
        // rows, not adapter data.
        Host.waitFor("results", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("Sam Sound|Location sound.|Sound Recordist|Production Assistant|", text(list));

        Host.tapRow(list, 0);
        assertTrue(top(tabs) instanceof UserDetail);
        View page = top(tabs).getView();
        // The profile loads after the fragment is shown, so its text is polled until the name and
        // sector appear.
        Host.waitFor("profile", () -> text(page).startsWith("Sam Sound|Film & TV|"));
        // VIEW: another user's profile has no availability and no edit buttons on the roles.
        assertEquals("Sam Sound|Film & TV|sam@example.com|+353 1 555 0103|Location sound.|Skills|Sound Recordist|"
                + "Production Assistant|Previous Roles|Sound Recordist|Documentary, Galway|" + span(-300, -280) + "|",
                text(page));
    }

    @Test
    public void searchWaitsOneSecondForThreeLettersAndClosingRestoresTheList() {
        TabActivity tabs = Host.signIn("crew@example.com", "password1");
        RecyclerView list = usersTab(tabs);
        EditText query = search(tabs);
        // "pau" is replaced after 500 ms, before its delay runs out, so it is never searched.
        query.setText("pau");
        Host.advance(500);
        query.setText("sam");
        // 999 ms after "sam" the list is still the full one; one more millisecond makes 1000 and
        // the search fires. The delay is counted from the last change of the text.
        Host.advance(999);
        assertEquals(OTHERS, text(list));
        Host.advance(1);
        Host.waitFor("search", () -> list.getAdapter().getItemCount() == 1);

        // Two letters fall below the minimum, so the full list of two comes back instead of a
        // search.
        query.setText("sa");
        Host.advance(1000);
        Host.waitFor("full list", () -> list.getAdapter().getItemCount() == 2);

        query.setText("paula");
        Host.advance(1000);
        Host.waitFor("search", () -> list.getAdapter().getItemCount() == 1);
        // The close button first clears the text, then closes the search: the full list at once.
        click(tabs.getWindow().getDecorView(), android.support.v7.appcompat.R.id.search_close_btn);
        assertEquals("", query.getText().toString());
        click(tabs.getWindow().getDecorView(), android.support.v7.appcompat.R.id.search_close_btn);
        Host.waitFor("full list", () -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void usersComeInPagesOf25() throws Exception {
        for (int i = 0; i < 28; i++) {
            // No cookie: each new account is registered directly on the server. With the two
            // seeded others this gives 30 users the crew account can see.
            Host.send("register", "POST", "{\"name\":\"Extra " + i + "\",\"email\":\"x" + i + "@example.com\",\"password\":\"password1\"}", null);
        }
        TabActivity tabs = Host.signIn("crew@example.com", "password1");
        RecyclerView list = usersTab(tabs);
        // Only the first page of 25 loads; scrolling far past the end asks for the next page,
        // which brings the count to 30.
        assertEquals(25, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        Host.waitFor("page 2", () -> list.getAdapter().getItemCount() == 30);

        // Search results page the same way: the next page goes below the rows loaded (by name:
        // "Extra 9" sorts last).
        search(tabs).setText("extra");
        Host.advance(1000);
        // "extra" matches all 28 registered names, so the first search page again holds 25.
        Host.waitFor("search", () -> list.getAdapter().getItemCount() == 25);
        // A turn of the device in between keeps the search that the rows came from.
        RecyclerView turned = Host.recreate(tabs).findViewById(R.id.user_selection_recycler_view);
        Host.waitFor("rows", () -> turned.getChildCount() > 0);
        // Scrolling up and then down again makes the recreated list reach its end, which asks for
        // the next search page: 25 + 3 = 28.
        turned.scrollBy(0, -100000);
        turned.scrollBy(0, 100000);
        Host.waitFor("search page 2", () -> turned.getAdapter().getItemCount() == 28);
        assertEquals("Extra 9", ((UserAdapter) turned.getAdapter()).getUser(27).getName());
    }

    /* Profile */

    @Test
    public void ownProfileShowsDetailsAvailabilitySkillsAndRoles() throws Exception {
        TabActivity tabs = Host.signIn("crew@example.com", "password1");
        // Index 3 is the crew account's profile tab. The producer account has one more tab before
        // it, so its profile is at index 4.
        View page = profileTab(tabs, 3);
        assertTrue(text(page).startsWith("Chris Crew|Film & TV|crew@example.com|+353 1 555 0102|https://chriscrew.example|"
                + "Camera operator and gaffer.|Skills|Camera Operator|Gaffer|Availability|"));
        // The email view links with a mailto: URL; the phone view is only checked for having
        // exactly one link.
        assertEquals("mailto:crew@example.com", urls(page, R.id.user_detail_email_text_view)[0].getURL());
        assertEquals(1, urls(page, R.id.user_detail_phone_text_view).length);
        assertEquals("https://chriscrew.example", urls(page, R.id.user_detail_website_text_view)[0].getURL());
        // Latest role first; edit buttons on the signed-in user's own profile.
        assertTrue(text(page).endsWith("Previous Roles|Gaffer|Short film, Cork|" + span(-200, -190) + "|Edit|"
                + "Camera Operator|TV drama, Belfast|" + span(-400, -330) + "|Edit|"));

        // Two-week view: cell i is this week's Monday + i; past days grey, busy days marked.
        LocalDate today = new LocalDate();
        // Joda numbers Monday as 1 and Sunday as 7, so for a Wednesday (3) this subtracts 2 days.
        LocalDate monday = today.minusDays(today.getDayOfWeek() - 1);
        // The seeded busy days of the crew account, relative to today.
        List<LocalDate> busy = Arrays.asList(today.plusDays(1), today.plusDays(2), today.plusDays(9));
        for (int i = 0; i < 14; i++) {
            ViewGroup row = page.findViewById(i < 7 ? R.id.user_detail_calendar_first_row : R.id.user_detail_calendar_second_row);
            // Day cells sit at even child indexes, with other children between them. For example,
            // i = 9 uses the second row, child (9 % 7) * 2 = 4.
            TextView cell = (TextView) row.getChildAt((i % 7) * 2);
            LocalDate day = monday.plusDays(i);
            assertEquals(String.valueOf(day.getDayOfMonth()), cell.getText().toString());
            // A past day is grey even when busy; otherwise the busy drawable wins over the plain
            // one.
            int drawable = day.isBefore(today) ? R.drawable.calendar_day_past
                    : busy.contains(day) ? R.drawable.calendar_day_busy : R.drawable.calendar_day;
            // Each getDrawable call gives a new Drawable object, so backgrounds are compared by
            // constant state rather than by identity.
            assertSame("cell " + i, tabs.getResources().getDrawable(drawable).getConstantState(), cell.getBackground().getConstantState());
        }

        click(page, R.id.user_detail_tag_list);
        Dialog skills = dialogOf(tabs, TagSelectFragment.class);
        // On the profile, the dialog lists only the user's own skills, followed by the button.
        assertEquals("Camera Operator|Gaffer|Done|", text(skills.getWindow().getDecorView()));
        tap(skills, "Done");
        assertFalse(skills.isShowing());

        click(page, R.id.user_detail_two_week_calendar);
        Dialog calendar = dialogOf(tabs, CalendarFragment.class);
        // Viewed from the profile the calendar is read-only: a future day's cell takes no taps.
        assertFalse(dayCell(calendar, today.plusDays(1)).hasOnClickListeners());
        tap(calendar, "Close");
        assertFalse(calendar.isShowing());

        // No photo: tapping the placeholder opens nothing.
        click(page, R.id.user_detail_image_view);
        // The latest dialog is still the calendar closed above, so it not showing means the tap
        // opened nothing new.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /* Edit profile */

    @Test
    public void editProfileSavesFieldsPhotoSkillsAndChangedDays() throws Exception {
        TabActivity tabs = Host.signIn("crew@example.com", "password1");
        View page = profileTab(tabs, 3);
        // Edit User shows only once the floating menu is open; Host.tapMenuItem opens it first.
        Host.tapMenuItem(tabs, "Edit User");
        assertTrue(top(tabs) instanceof UpdateUserFragment);
        View form = top(tabs).getView();
        assertEquals("Edit Profile|Name|Chris Crew|Email|crew@example.com|Phone|+353 1 555 0102|Website|https://chriscrew.example|"
                + "About you|Camera operator and gaffer.|Skills|Camera Operator|Gaffer|Edit your availability|Change your sector|Done|",
                text(form));
        EditText email = form.findViewById(R.id.update_user_email_edit_text);
        EditText name = form.findViewById(R.id.update_user_name_edit_text);
        // No domain suffix, so validation rejects it. The next check empties the name while the
        // email is valid, to reach the name error.
        email.setText("chris@example");
        click(form, R.id.update_user_done_button);
        assertEquals("This email address is invalid", email.getError().toString());
        email.setText("chris@example.ie");
        name.setText("");
        click(form, R.id.update_user_done_button);
        assertEquals("Please Enter a name", name.getError().toString());
        // A failed validation keeps the form open.
        assertTrue(top(tabs) instanceof UpdateUserFragment);
        name.setText("Chris Crewe");
        ((EditText) form.findViewById(R.id.update_user_description_edit_text)).setText("Camera, gaffer, sound.");

        // Photo: picked from the chooser, uploaded to the stub S3 by TransferService.
        File photo = Host.photo(tabs);
        click(form, R.id.update_user_fab);
        ShadowActivity.IntentForResult chooser = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser's result arrives as a file Uri of the PNG that Host.photo wrote to the
        // cache.
        shadowOf(tabs).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The result started an upload service; it runs only when the test runs it here.
        Host.runStartedServices();
        click(form, R.id.update_user_done_button);
        // Done is refused with a toast while the upload is still in progress.
        assertEquals("Please wait for the image upload to complete", ShadowToast.getTextOfLatestToast());
        View bar = form.findViewById(R.id.update_user_progress_bar);
        Host.waitFor("upload", () -> {
            // Each poll moves the clock 200 ms, so the upload's posted progress updates run until
            // the bar is hidden.
            Host.advance(200);
            return bar.getVisibility() != View.VISIBLE;
        });

        // Skills: Sound Recordist joins; a fourth is refused.
        click(form, R.id.update_user_tag_container);
        Dialog skills = dialogOf(tabs, TagSelectFragment.class);
        // The dialog fills its full tag list after opening; "Editor" appearing shows it has
        // loaded.
        Host.waitFor("tags", () -> Host.find(skills.getWindow().getDecorView(), "Editor") != null);
        tap(skills, "Sound Recordist");
        tap(skills, "Editor");
        tap(skills, "Done");
        // The chips end with Sound Recordist followed by the edit control, so Editor was not
        // added.
        assertTrue(text(form).contains("|Skills|Camera Operator|Gaffer|Sound Recordist|Edit"));

        // Busy days: tomorrow freed, a week today marked; a past day cannot change.
        LocalDate today = new LocalDate();
        click(form, R.id.update_user_edit_calendar_text_view);
        Dialog days = dialogOf(tabs, CalendarFragment.class);
        // Tomorrow was seeded busy, so this tap frees it; a week today was free, so that tap marks
        // it busy.
        tap(dayCell(days, today.plusDays(1)));
        tap(dayCell(days, today.plusDays(7)));
        // On the first of the month, yesterday falls in the previous month, whose grid may not be
        // shown, and dayCell would then throw; the tap is skipped.
        if (today.getDayOfMonth() > 1) {
            tap(dayCell(days, today.minusDays(1)));
        }
        tap(days, "Done");

        click(form, R.id.update_user_done_button);
        // Saving pops the form, after which the profile page reloads with the new values.
        Host.waitFor("saved", () -> !(top(tabs) instanceof UpdateUserFragment));
        Host.waitFor("profile", () -> text(page).startsWith("Chris Crewe|"));
        assertTrue(text(page).contains("|chris@example.ie|+353 1 555 0102|https://chriscrew.example|Camera, gaffer, sound.|Skills|"
                + "Camera Operator|Gaffer|Sound Recordist|"));
        // Only the changed days went to updatecalendar, which toggles them: +1 and +7 flip, +2 and +9 stay.
        assertEquals(Arrays.asList(today.plusDays(2), today.plusDays(7), today.plusDays(9)), localDays(User.getInstance().getCalendarDates()));

        String url = User.getInstance().getProfilePhoto();
        // The object name has 36 characters of hex digits and hyphens, the length of a UUID
        // written as text.
        assertTrue(url, url.matches("https://s3-eu-west-1\\.amazonaws\\.com/freelancefilm/userImages/[-0-9a-f]{36}\\.jpg"));
        click(page, R.id.user_detail_image_view);
        // With a photo set, tapping the image now opens a dialog, unlike the same tap at the end
        // of the previous test.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void changeSectorLeadsThroughSectorAndSkills() {
        TabActivity tabs = Host.signIn("crew@example.com", "password1");
        profileTab(tabs, 3);
        Host.tapMenuItem(tabs, "Edit User");
        click(top(tabs).getView(), R.id.update_user_edit_sector_text_view);
        RecyclerView sectors = top(tabs).getView().findViewById(R.id.select_sector_recycler_view);
        // Three sectors are offered; row 1 is Theatre.
        Host.waitFor("sectors", () -> sectors.getChildCount() == 3);
        assertEquals("Which sector do you work in?|Film & TV|Theatre|Music & Events|", text(top(tabs).getView()));
        Host.tapRow(sectors, 1);
        Host.waitFor("skills", () -> Host.find(top(tabs).getView(), "Set Builder") != null);
        // The skill's text view may not take taps itself; tap climbs to the view that does.
        tap(Host.find(top(tabs).getView(), "Set Builder"));
        click(top(tabs).getView(), R.id.register_tags_next_button);
        // Changing sector ends on the registration flow's completion screen, and the stored user
        // now holds the new sector and skill.
        Host.waitFor("complete", () -> top(tabs) instanceof RegisterCompleteFragment);
        assertEquals("Theatre", User.getInstance().getSector().getName());
        assertEquals("Set Builder", User.getInstance().getTags().get(0).getName());
    }

    /* Previous roles */

    @Test
    public void previousRolesAddEditDelete() throws Exception {
        TabActivity tabs = Host.signIn("pro@example.com", "password1");
        // The producer account has a Create a Call tab at index 3, which moves its profile to 4.
        assertEquals("Create a Call", ((TabLayout) tabs.findViewById(R.id.tabs)).getTabAt(3).getText().toString());
        View page = profileTab(tabs, 4);
        RecyclerView roles = page.findViewById(R.id.user_detail_recycler_view);
        Host.tapMenuItem(tabs, "Add Previous Role");
        assertTrue(top(tabs) instanceof CreateJob);
        View form = top(tabs).getView();
        EditText title = form.findViewById(R.id.create_job_title_edit_text);
        click(form, R.id.create_job_save_button);
        // Saving with an empty title only sets an error, and the form stays open.
        assertEquals("This field is required", title.getError().toString());
        title.setText("Script Supervisor");
        ((EditText) form.findViewById(R.id.create_job_description_edit_text)).setText("Series, Wicklow");
        // 630 days back is later than the seeded role's start, which decides the order checked
        // below.
        LocalDate start = new LocalDate().minusDays(630);
        pickDate(form, R.id.create_job_start_date_text_view, start);
        pickDate(form, R.id.create_job_end_date_text_view, start.plusDays(40));
        // The form shows the picked dates as dd/MM/yy; the profile list shows them as MMM yy.
        assertEquals("Previous role|Script Supervisor|Series, Wicklow|" + start.toString("dd/MM/yy") + "|"
                + start.plusDays(40).toString("dd/MM/yy") + "|Add Role|", text(form));
        click(form, R.id.create_job_save_button);
        // Two rows means the new role was saved and the list reloaded.
        Host.waitFor("added", () -> roles.getChildCount() == 2);
        // Joins the list by date: Line Producer started 700 days ago, so the new role comes first.
        assertTrue(text(page).endsWith("|Script Supervisor|Series, Wicklow|" + month(start) + " - " + month(start.plusDays(40))
                + "|Edit|Line Producer|Feature film, Dublin|" + span(-700, -560) + "|Edit|"));

        // Row 1 is now Line Producer. Its edit button opens a dialog: the positive button edits
        // the role, the negative one deletes it (used further down).
        click(roles.findViewHolderForAdapterPosition(1).itemView, R.id.job_item_edit_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor("form", () -> top(tabs) instanceof CreateJob);
        title = top(tabs).getView().findViewById(R.id.create_job_title_edit_text);
        // The edit form is filled from the role chosen.
        assertEquals("Line Producer", title.getText().toString());
        title.setText("Producer");
        click(top(tabs).getView(), R.id.create_job_save_button);
        Host.waitFor("edited", () -> text(page).contains("|Producer|Feature film, Dublin|"));
        // The edit replaced the old title instead of adding a second role.
        assertFalse(text(page).contains("Line Producer"));

        // Row 0 is Script Supervisor, the role added above; the negative button deletes it.
        click(roles.findViewHolderForAdapterPosition(0).itemView, R.id.job_item_edit_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitFor("deleted", () -> roles.getAdapter().getItemCount() == 1);
        // The adapter count drops before the rows are laid out again, so one more idle pass runs
        // before the text is read.
        Host.waitFor("layout", () -> true);
        assertTrue(text(page).endsWith("Previous Roles|Producer|Feature film, Dublin|" + span(-700, -560) + "|Edit|"));
    }

    @Test
    public void aRoleWithoutDatesGoesLastAndWithoutAnEndShowsSince() {
        TabActivity tabs = Host.signIn("crew@example.com", "password1");
        View page = profileTab(tabs, 3);
        Host.tapMenuItem(tabs, "Add Previous Role");
        View form = top(tabs).getView();
        ((EditText) form.findViewById(R.id.create_job_title_edit_text)).setText("Grip");
        click(form, R.id.create_job_save_button);
        Host.waitFor("added", () -> !(top(tabs) instanceof CreateJob));
        Host.waitFor("layout", () -> true);
        // With neither date, the row shows only title and edit control, and it sorts after every
        // dated role.
        assertTrue(text(page).endsWith("|Camera Operator|TV drama, Belfast|" + span(-400, -330) + "|Edit|Grip|Edit|"));

        Host.tapMenuItem(tabs, "Add Previous Role");
        form = top(tabs).getView();
        ((EditText) form.findViewById(R.id.create_job_title_edit_text)).setText("Focus Puller");
        // A start 30 days ago with no end shows "Since" plus the month, and it sorts first because
        // it is the latest.
        LocalDate start = new LocalDate().minusDays(30);
        pickDate(form, R.id.create_job_start_date_text_view, start);
        click(form, R.id.create_job_save_button);
        Host.waitFor("added", () -> !(top(tabs) instanceof CreateJob));
        Host.waitFor("layout", () -> true);
        assertTrue(text(page).contains("Previous Roles|Focus Puller|Since " + month(start) + "|Edit|Gaffer|"));
    }

    /* How a user reaches the screens */

    private static RecyclerView usersTab(TabActivity tabs) {
        Host.tapTab(tabs, 1);
        RecyclerView list = tabs.findViewById(R.id.user_selection_recycler_view);
        // Waits for both data and laid-out rows, since callers read the list's text at once.
        Host.waitFor("users", () -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return list;
    }

    private static View profileTab(TabActivity tabs, int index) {
        Host.tapTab(tabs, index);
        // Relies on the manager listing the pager's pages in tab order, so index picks that tab's
        // page.
        View page = tabs.getSupportFragmentManager().getFragments().get(index).getView();
        // "Previous Roles" appears only once the profile has loaded, for both own and others'
        // profiles.
        Host.waitFor("profile", () -> text(page).contains("Previous Roles"));
        return page;
    }

    private static EditText search(TabActivity tabs) {
        Toolbar toolbar = tabs.findViewById(R.id.toolbar);
        // The search box is the action view of the toolbar's search item. Clicking its search
        // button expands it, after which its inner EditText receives the query.
        View searchView = toolbar.getMenu().findItem(R.id.action_search).getActionView();
        click(searchView, android.support.v7.appcompat.R.id.search_button);
        return searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
    }

    private static void click(View view) {
        view.performClick();
        // A condition that is already true still idles the looper once, so work posted by the
        // click runs before the test reads the screen.
        Host.waitFor("tap", () -> true);
    }

    private static void click(View root, int id) {
        click(root.findViewById(id));
    }

    private static void tap(Dialog dialog, String text) {
        tap(Host.find(dialog.getWindow().getDecorView(), text));
    }

    /** Taps what the user sees: the nearest view that takes the tap, or the view itself. */
    private static void tap(View view) {
        View target = view;
        // Stops at the root, whose parent is not a View, so the loop cannot run past the window.
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        // When no ancestor takes taps, the original view is clicked anyway.
        click(target.hasOnClickListeners() ? target : view);
    }

    private static void pickDate(View form, int id, LocalDate date) {
        click(form, id);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0 while Joda's start at 1; for example, month 3 is passed as
        // 2.
        picker.updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static Dialog dialogOf(TabActivity tabs, Class<?> type) {
        Fragment top = top(tabs);
        // The dialog must be the topmost fragment; the message names whatever is on top instead.
        assertTrue(top.toString(), type.isInstance(top));
        return ((DialogFragment) top).getDialog();
    }

    private static Fragment top(TabActivity tabs) {
        List<Fragment> fragments = tabs.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is taken as the one shown on top, such as a
        // dialog or a pushed screen.
        return fragments.get(fragments.size() - 1);
    }

    /* Reading the screen */

    private static URLSpan[] urls(View page, int id) {
        return ((TextView) page.findViewById(id)).getUrls();
    }

    /** The cell of a day in CalendarFragment's grid: under its month's title. */
    private static View dayCell(Dialog calendar, LocalDate day) {
        ViewGroup months = calendar.findViewById(R.id.calendar_months_linear_layout);
        // Formatted in Locale.US so the month name matches the calendar's titles regardless of the
        // JVM's locale.
        String title = day.toString("MMMM yyyy", Locale.US);
        boolean inMonth = false;
        for (int i = 0; i < months.getChildCount(); i++) {
            View child = months.getChildAt(i);
            if (child instanceof TextView) {
                // Each title sets or clears inMonth, so only the grid right after the matching
                // title is searched. Day numbers repeat across months, so this choice matters.
                inMonth = title.equals(((TextView) child).getText().toString());
            } else if (inMonth && Host.find(child, String.valueOf(day.getDayOfMonth())) != null) {
                return Host.find(child, String.valueOf(day.getDayOfMonth()));
            }
        }
        throw new AssertionError("no cell for " + day);
    }

    /** The visible text under a view, each text followed by '|'. */
    private static String text(View view) {
        // Each line of Host.text becomes a '|' separator, so every expected string ends with '|'.
        return Host.text(view).replace('\n', '|');
    }

    /** A seeded role's dates as JobAdapter shows them ("MMM yy - MMM yy"), in days from today. */
    private static String span(int startInDays, int endInDays) {
        // For example, span(-700, -560) is the month of the day 700 days back and the month of the
        // day 560 days back, joined by " - ".
        return month(new LocalDate().plusDays(startInDays)) + " - " + month(new LocalDate().plusDays(endInDays));
    }

    private static String month(LocalDate day) {
        // Locale.US keeps the month abbreviations independent of the JVM's locale.
        return new SimpleDateFormat("MMM yy", Locale.US).format(day.toDate());
    }

    private static List<LocalDate> localDays(List<Date> dates) {
        LocalDate[] days = new LocalDate[dates.size()];
        for (int i = 0; i < days.length; i++) {
            // Drops the time of day, so the stored dates compare equal to today.plusDays(n).
            days[i] = new LocalDate(dates.get(i));
        }
        return Arrays.asList(days);
    }
}
