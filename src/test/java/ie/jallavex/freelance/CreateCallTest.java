/*
 * Robolectric tests that sign in as the pro user and work the created-calls list: the create form
 * opened from the menu, the owner's call detail with its applicants row and applicants list,
 * editing, deleting, and a rotation with the form open. Dates are picked as days from today in
 * UTC, then compared in dd/MM/yy on the form and MMM dd on lists and details. Other users and
 * server-side deletes go through Host.send, so a test can leave the screen out of step with the
 * server and check the error path. Most steps that change the screen are followed by
 * Host.advance(700) before the view tree is read.
 */
package ie.jallavex.freelance;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;


import ie.jallavex.freelance.MyCalls.MyCalls;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Creating a call from the FAB, and the owner's call: edit, delete, applicants. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CreateCallTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @Test
    public void createCallFromTheFab() {
        TabActivity tabs = openCreateForm();
        String shown = top(tabs);
        // The form opens on the first production with its description and location. Its dates are
        // 10 and 52 days out, and 42 days reads as 6 weeks.
        assertTrue(shown, shown.contains("The Long Tide\n") && shown.contains("A coastal drama shot over six weeks.\nLocation\nGalway")
                && shown.contains(day(10) + "\n" + day(52) + "\n6 weeks"));

        ((Spinner) tabs.findViewById(R.id.create_call_select_production_spinner)).setSelection(1);
        // Choosing the second production replaces the description, location and both dates with
        // its own: 5 to 12 days out, a 7-day span shown as 1 week.
        Host.advance(700);
        assertTrue(top(tabs).contains("A short thriller, night shoots.\nLocation\nDublin\nStart date\nEnd date\n" + day(5) + "\n" + day(12) + "\n1 week"));
        pickDate(tabs, R.id.create_call_date_edit_text_view, 6);
        pickDate(tabs, R.id.create_call_end_date_edit_text_view, 41);
        // 6 to 41 days out is 35 days, shown as 5 weeks.
        assertTrue(top(tabs).contains(day(6) + "\n" + day(41) + "\n5 weeks"));

        tabs.findViewById(R.id.create_call_button).performClick();
        // With no role picked yet, creating is refused with the fill-in message, and the form
        // stays open.
        Host.advance(700);
        assertEquals("Please fill in all the fields.", Host.alertMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // Picking a single skill as the role makes the form show how many users the call would
        // reach.
        Dialog tags = openTagDialog(tabs);
        chip(tags, "Gaffer").performClick();
        tags.findViewById(R.id.tag_selection_done_button).performClick();
        Host.waitFor("the reach", () -> tabs.findViewById(R.id.create_call_tag_count_view).isShown());
        assertTrue(top(tabs).contains("Role\nGaffer\nyou will reach 1 users\n"));

        tabs.findViewById(R.id.create_call_button).performClick();
        // The create button leaving the view tree means the form has closed; the created list then
        // has a fifth row.
        Host.waitFor("the form to close", () -> tabs.findViewById(R.id.create_call_button) == null);
        RecyclerView list = createdList(tabs);
        assertEquals(5, list.getAdapter().getItemCount());
        // Scrolls the new row into view first, because findViewHolderForAdapterPosition returns
        // null for rows that are not laid out.
        list.scrollToPosition(4);
        Host.advance(700);
        // A list row shows only the start date, 6 days out, in MMM dd form.
        assertEquals("Gaffer\nfor City of Glass\nGaffer\nA short thriller, night shoots.\nDublin\n" + monthDay(6) + "\n",
                Host.text(list.findViewHolderForAdapterPosition(4).itemView));
    }

    @Test
    public void ownCallEditApplicantsDelete() {
        TabActivity tabs = openCreatedCalls();
        RecyclerView list = createdList(tabs);
        openDetail(tabs, list, 3);
        String detail = top(tabs);
        // Row 3's call runs 10 to 52 days out in Galway. For the owner, the detail ends with
        // Applicants, Edit Call and Delete Call instead of an apply button.
        assertTrue(detail, detail.startsWith("Sound Recordist\nSound Recordist\nOn behalf of \nHarbour Lights Pictures\nFor \nThe Long Tide\nFilm & TV\n"
                + monthDay(10) + " - " + monthDay(52) + " @ Galway for 6 weeks\nBoom and mixing on location.\nApplicants\nEdit Call\nDelete Call"));
        ViewGroup applicantsRow = tabs.findViewById(R.id.call_detail_applicants_linear_layout);
        // The applicants row holds one photo per applicant plus the template view and the +N
        // label: 2 applicants + 2.
        assertEquals(2 + 2, applicantsRow.getChildCount());

        applicantsRow.performClick();
        RecyclerView applicants = waitForList(tabs, R.id.call_applicants_recycler_view);
        // The applicants list shows each applicant's name, bio and skills; tapping the second
        // applicant opens that user's profile.
        assertTrue(top(tabs).startsWith("Applicants\nChris Crew\nCamera operator and gaffer.\nCamera Operator\nGaffer\nSam Sound\n"));
        Host.tapRow(applicants, 1);
        Host.advance(700);
        Host.waitFor("the profile", () -> top(tabs).startsWith("Sam Sound\nFilm & TV\nsam@example.com"));
        // Two back presses close the profile and then the applicants list, returning to the call
        // detail.
        tabs.onBackPressed();
        tabs.onBackPressed();
        Host.advance(700);

        tabs.findViewById(R.id.call_detail_edit_button).performClick();
        // When editing, the spinner holds only the call's own production and is disabled, so an
        // edit cannot move the call to another production.
        Host.waitFor("the edit form", () -> tabs.findViewById(R.id.create_call_select_production_spinner) != null
                && ((Spinner) tabs.findViewById(R.id.create_call_select_production_spinner)).getCount() == 1);
        Host.advance(700);
        String form = top(tabs);
        assertTrue(form, form.startsWith("Create a Call\nSound Recordist\nProduction\nThe Long Tide\nRole\nDescription\nBoom and mixing on location.\nLocation\nGalway\n"));
        assertTrue(form.endsWith("6 weeks\nSave\n"));
        assertFalse(tabs.findViewById(R.id.create_call_select_production_spinner).isEnabled());
        ((TextView) tabs.findViewById(R.id.create_call_description_edit_text_view)).setText("Boom op for the night shoots.");
        // Moves the end to 24 days out: 10 to 24 is 14 days, shown as 2 weeks.
        pickDate(tabs, R.id.create_call_end_date_edit_text_view, 24);
        tabs.findViewById(R.id.create_call_button).performClick();
        Host.waitFor("the saved call", () -> tabs.findViewById(R.id.create_call_button) == null);
        assertTrue(top(tabs).contains(monthDay(10) + " - " + monthDay(24) + " @ Galway for 2 weeks\nBoom op for the night shoots.\n"));
        // The edited call fills the applicants row anew, not on top of the earlier photos.
        assertEquals(2 + 2, applicantsRow.getChildCount());
        tabs.onBackPressed();
        Host.advance(700);
        // Going back to the list shows that row 3 picked up the edited description.
        assertTrue(Host.text(list.findViewHolderForAdapterPosition(3).itemView).contains("Boom op for the night shoots."));

        openDetail(tabs, list, 3);
        tabs.findViewById(R.id.call_detail_delete_button).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Doing this will delete and cancel the call. Are you sure you want to do this?", Host.alertMessage());
        // Cancelling the confirmation keeps both the call and its detail screen.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.advance(700);
        assertTrue(tabs.findViewById(R.id.call_detail_delete_button).isShown());
        tabs.findViewById(R.id.call_detail_delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the delete drops the list from 4 to 3 rows, shows a toast, and closes the
        // detail.
        Host.waitFor("the delete", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("Call Deleted.", ShadowToast.getTextOfLatestToast());
        Host.advance(700);
        assertEquals(null, tabs.findViewById(R.id.call_detail_delete_button));
    }

    /** Rules of the create form: the length label, one role only, no empty description. */
    @Test
    public void createFormRules() {
        TabActivity tabs = openCreateForm();
        // Each pair is an end date in days from today and the label expected with the default
        // start 10 days out: same day shows 1 day, 5 days apart shows 5 days, 13 days shows 1
        // week, and 15 days shows 2 weeks.
        String[][] lengths = {{"10", "1 day"}, {"15", "5 days"}, {"23", "1 week"}, {"25", "2 weeks"}};
        for (String[] length : lengths) {
            pickDate(tabs, R.id.create_call_end_date_edit_text_view, Integer.parseInt(length[0]));
            assertEquals(length[1], ((TextView) tabs.findViewById(R.id.create_call_weeks_text_view)).getText().toString());
        }

        Dialog tags = openTagDialog(tabs);
        chip(tags, "Gaffer").performClick();
        // A second skill tapped in the same dialog is not added: the form keeps Gaffer as its only
        // role.
        chip(tags, "Camera Operator").performClick();
        tags.findViewById(R.id.tag_selection_done_button).performClick();
        Host.waitFor("the reach", () -> tabs.findViewById(R.id.create_call_tag_count_view).isShown());
        assertTrue(top(tabs).contains("Role\nGaffer\nyou will reach 1 users\nDescription"));

        ((TextView) tabs.findViewById(R.id.create_call_description_edit_text_view)).setText("");
        // An empty description is refused too, and nothing is created: the list still has the four
        // starting calls.
        tabs.findViewById(R.id.create_call_button).performClick();
        Host.advance(700);
        assertEquals("Please fill in all the fields.", Host.alertMessage());
        assertEquals(4, createdList(tabs).getAdapter().getItemCount());
    }

    /** The applicants row shows what fits and "+N" for the rest; the list loads them 25 at a time. */
    @Test
    public void applicantsRowAndPagedList() throws IOException {
        // Registers 26 new users who all apply to call 2, giving it 28 applicants together with
        // the 2 already there.
        for (int i = 0; i < 26; i++) {
            applyAs("applicant" + i, 2);
        }
        TabActivity tabs = openCreatedCalls();
        openDetail(tabs, createdList(tabs), 3);
        ViewGroup row = tabs.findViewById(R.id.call_detail_applicants_linear_layout);
        // 360dp / (40dp + 30) = 5 fit; 5 + 1 photos, the template and "+N": 28 - 6 = 22
        assertEquals(6 + 2, row.getChildCount());
        assertEquals("+22", ((TextView) tabs.findViewById(R.id.call_detail_more_applicant_count_text_view)).getText().toString());

        row.performClick();
        RecyclerView applicants = waitForList(tabs, R.id.call_applicants_recycler_view);
        // The list loads 25 applicants first; scrolling to the end fetches the remaining 3.
        assertEquals(25, applicants.getAdapter().getItemCount());
        applicants.scrollBy(0, 100000);
        Host.waitFor("the next page", () -> applicants.getAdapter().getItemCount() == 28);
        applicants.scrollToPosition(27);
        Host.advance(700);
        // Position 27 is the last user registered, applicant25, after the two starting applicants
        // and applicant0 to applicant24.
        assertTrue(Host.text(applicants.findViewHolderForAdapterPosition(27).itemView).startsWith("applicant25 Test"));
    }

    /** A rotation with the form open restores it (the saved call carries both dates), and the productions arriving again keep the user's entries. */
    @Test
    public void createFormSurvivesRotation() {
        TabActivity tabs = openCreateForm();
        ((TextView) tabs.findViewById(R.id.create_call_description_edit_text_view)).setText("Night shoots only.");
        pickDate(tabs, R.id.create_call_end_date_edit_text_view, 24);
        // Host.recreate returns the new activity, and every later lookup goes through it rather
        // than the old one.
        TabActivity again = Host.recreate(tabs);
        // The productions load again after the rotation; the entries made before it must not be
        // overwritten by that reload.
        Host.waitFor("the productions", () -> ((Spinner) again.findViewById(R.id.create_call_select_production_spinner)).getCount() == 2);
        Host.advance(700);
        assertNotNull(again.findViewById(R.id.create_call_button));
        // The description and the end date (24 days out) survive the rotation, and the start keeps
        // its default of 10 days out, giving 2 weeks.
        assertTrue(top(again), top(again).contains("Night shoots only.\nLocation\nGalway\nStart date\nEnd date\n" + day(10) + "\n" + day(24) + "\n2 weeks"));
    }

    /** Saving or deleting a call the server no longer has shows the error and keeps the screen and the row. */
    @Test
    public void editAndDeleteOfAGoneCallShowTheError() throws IOException {
        TabActivity tabs = openCreatedCalls();
        RecyclerView list = createdList(tabs);
        openDetail(tabs, list, 0);
        // Row 0 is call 4. Deleting it on the server after its detail has opened makes the save
        // and the delete below fail.
        Host.send("call/4", "DELETE", "", Host.login("pro@example.com"));

        tabs.findViewById(R.id.call_detail_edit_button).performClick();
        Host.waitFor("the edit form", () -> tabs.findViewById(R.id.create_call_button) != null);
        tabs.findViewById(R.id.create_call_button).performClick();
        // A failed save shows the generic error and leaves the edit form open.
        Host.waitFor("the error", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Something went wrong. Please try again.", Host.alertMessage());
        ShadowDialog.getLatestDialog().dismiss();
        assertNotNull(tabs.findViewById(R.id.create_call_button));
        tabs.onBackPressed();
        Host.advance(700);

        tabs.findViewById(R.id.call_detail_delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor("the error", () -> "Something went wrong. Please try again.".equals(Host.alertMessage()));
        // A failed delete keeps the row in the list and the detail on screen.
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(tabs.findViewById(R.id.call_detail_delete_button).isShown());
    }

    // --- what the user does

    private static TabActivity openCreatedCalls() {
        // Tab 3 holds the pro user's calls; the wait makes sure the created list has rows laid
        // out.
        TabActivity tabs = Host.signIn("pro@example.com", "password1");
        Host.tapTab(tabs, 3);
        Host.waitFor("the created calls", () -> createdList(tabs).getChildCount() > 0);
        return tabs;
    }

    private static TabActivity openCreateForm() {
        TabActivity tabs = openCreatedCalls();
        // Opens the form from the menu and waits until the spinner lists both productions, which
        // means they have loaded.
        Host.tapMenuItem(tabs, "Create Call");
        Host.waitFor("the productions", () -> tabs.findViewById(R.id.create_call_select_production_spinner) != null
                && ((Spinner) tabs.findViewById(R.id.create_call_select_production_spinner)).getCount() == 2);
        Host.advance(700);
        return tabs;
    }

    private static void openDetail(TabActivity tabs, RecyclerView list, int row) {
        Host.tapRow(list, row);
        Host.advance(700);
        // The edit button is shown only once the call has loaded and the viewer is its owner; the
        // test waits for it to be visible.
        Host.waitFor("the call", () -> tabs.findViewById(R.id.call_detail_edit_button) != null
                && tabs.findViewById(R.id.call_detail_edit_button).isShown());
        Host.advance(700);
    }

    private static Dialog openTagDialog(TabActivity tabs) {
        // Remembers the latest dialog so the wait can tell the tag dialog apart from any dialog
        // shown before it.
        Dialog before = ShadowDialog.getLatestDialog();
        tabs.findViewById(R.id.create_call_tags_container).performClick();
        Host.waitFor("the skills", () -> ShadowDialog.getLatestDialog() != before
                && Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Gaffer") != null);
        return ShadowDialog.getLatestDialog();
    }

    private static View chip(Dialog dialog, String name) {
        // The clickable chip is the parent of the view whose text is the skill name.
        return (View) Host.find(dialog.getWindow().getDecorView(), name).getParent();
    }

    /** Opens the date picker behind the label and picks the day that many days from today. */
    private static void pickDate(TabActivity tabs, int label, int days) {
        tabs.findViewById(label).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate date = LocalDate.now(ZoneOffset.UTC).plusDays(days);
        // DatePickerDialog.updateDate counts months from 0, while getMonthValue counts from 1,
        // hence the minus one.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.advance(700);
    }

    // --- what the screen shows

    private static RecyclerView createdList(TabActivity tabs) {
        // Returns the recycler view of the MyCalls page whose createdCalls argument is true, or
        // null when no such page is attached.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyCalls && f.getArguments().getBoolean("createdCalls")) {
                return f.getView().findViewById(R.id.my_calls_recycler_view);
            }
        }
        return null;
    }

    private static RecyclerView waitForList(TabActivity tabs, int id) {
        // The list counts as ready once it exists and has at least one child laid out.
        Host.waitFor("the list", () -> tabs.findViewById(id) != null && ((RecyclerView) tabs.findViewById(id)).getChildCount() > 0);
        return tabs.findViewById(id);
    }

    /** The visible text of the topmost screen (the last view added over the activity's content). */
    private static String top(TabActivity tabs) {
        ViewGroup content = tabs.findViewById(android.R.id.content);
        return Host.text(content.getChildAt(content.getChildCount() - 1));
    }

    /** A seed date (days from today, 09:00 UTC) as the form shows it. */
    private static String day(int days) {
        // Formats with SimpleDateFormat in dd/MM/yy, matching what the form shows.
        return new SimpleDateFormat("dd/MM/yy", Locale.US).format(seedDate(days));
    }

    private static String monthDay(int days) {
        // The month-and-day form used by list rows and the call detail.
        return new SimpleDateFormat("MMM dd", Locale.US).format(seedDate(days));
    }

    private static Date seedDate(int days) {
        return Date.from(LocalDate.now(ZoneOffset.UTC).plusDays(days).atTime(9, 0).toInstant(ZoneOffset.UTC));
    }

    // --- other users, through the API

    /** Registers a new user who applies to the call. */
    private static void applyAs(String name, int callId) throws IOException {
        String body = "{\"name\":\"" + name + " Test\",\"email\":\"" + name + "@example.com\",\"password\":\"password1\"}";
        // Registration returns the session in Set-Cookie. The text before the first semicolon is
        // the name=value pair without its attributes, and that pair is what authorizes the apply
        // request.
        String cookie = Host.send("register", "POST", body, null).getHeaderField("Set-Cookie").split(";")[0];
        Host.send("call/" + callId + "/apply", "PUT", "", cookie);
    }
}
