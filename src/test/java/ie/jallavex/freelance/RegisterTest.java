/*
 * Drives the registration flow through Robolectric, from the login screen's Register button or the
 * tabs, as far as the complete screen. openRegister carries an email into the details form, and
 * fill and type set its fields. Each test presses buttons, then polls with Host.waitFor until the
 * screen or User.getInstance() shows the expected state. The photo tests feed a picked image
 * through pickPhoto, run the upload service with Host.runStartedServices and wait on the
 * TransferUtility's record of the upload. The helpers at the end read chips, field errors and tag
 * ids back from the views and the user.
 */
package ie.jallavex.freelance;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ie.jallavex.freelance.Common.S3Utils;
import ie.jallavex.freelance.Register.SelectSectorFragment;
import ie.jallavex.freelance.SDK.Models.Tag;
import ie.jallavex.freelance.SDK.Models.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering with details and an optional photo uploaded to the stub's S3, then sector, 1-3
 * skills and the complete screen, from the launcher's Register button or the tabs of a user without
 * a sector. NATIVE graphics so photos are really decoded and re-encoded by S3Utils.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RegisterTest {

    /**
     * Prefix of the profile photo URLs the app stores. The tests escape its dots for the URL regex
     * and strip it to find the object's path in the stub's S3.
     */
    private static final String S3_HOST = "https://s3-eu-west-1.amazonaws.com";

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @Test
    public void registerWithPhotoOpensTheSectorPicker() throws Exception {
        // The email typed on the login screen must be carried over into the details form.
        LoginActivity login = openRegister("jane@example.com");
        assertEquals("jane@example.com", text(login, R.id.register_detail_email_edit_text));
        // No name is given, so the first Done must stop at the local check and the sector picker
        // must not appear.
        fill(login, "Jane", "0871234567", "secret1");
        login.findViewById(R.id.register_detail_done_button).performClick();
        // The condition is already true, so the wait ends at its first check; it only gives
        // Host.waitFor's own processing a turn before the error is read.
        Host.waitFor("the check", () -> true);
        assertEquals("Please enter full name.", error(login, R.id.register_detail_name_edit_text));
        assertFalse(Host.screenText(login).contains("Which sector"));

        // The gallery hands back a content Uri with no file path: S3Utils copies it to the cache.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Robolectric's content resolver has no gallery, so the content Uri is backed by a stream
        // over a real photo file from Host.photo.
        shadowOf(login.getContentResolver()).registerInputStream(photo, App.getContext().getContentResolver()
                .openInputStream(Uri.fromFile(Host.photo(login))));
        pickPhoto(login, photo);
        type(login, R.id.register_detail_name_edit_text, "Jane Doe");
        login.findViewById(R.id.register_detail_done_button).performClick();
        // The upload has not run yet, so Done is refused with a toast while the progress bar is
        // showing.
        assertEquals("Please wait for the image upload to complete", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.register_detail_progress_bar).getVisibility());

        // Robolectric does not run started services by itself, so the S3 upload only begins here;
        // the test then waits for the transfer utility to record it as COMPLETED.
        Host.runStartedServices();
        waitForUpload(login, TransferState.COMPLETED);
        login.findViewById(R.id.register_detail_done_button).performClick();
        Host.waitFor("the sector picker", () -> Host.screenText(login).contains("Music & Events"));

        User user = User.getInstance();
        assertEquals("Jane Doe", user.getName());
        assertEquals("jane@example.com", user.getEmail());
        // The URL must be S3_HOST, then /freelancefilm/userImages/, then 36 hex digits and dashes
        // (the length of a UUID string), then .jpg. The host's dots are escaped so they match only
        // dots.
        assertTrue(user.getProfilePhoto(), user.getProfilePhoto().matches(S3_HOST.replace(".", "\\.") + "/freelancefilm/userImages/[-0-9a-f]{36}\\.jpg"));
        // isValid stays false until a sector and skills are chosen, as
        // sectorThenSkillsThenComplete shows.
        assertFalse(user.isValid());
        // The object is in the stub's S3 under the photo URL's path, as a JPEG.
        byte[] stored = get(Host.startServer().s3Endpoint() + user.getProfilePhoto().substring(S3_HOST.length()));
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, stored[0]);
        assertEquals((byte) 0xD8, stored[1]);
        String screen = Host.screenText(login);
        // The sectors must come in this order, because other tests tap rows by index: 0 is Film &
        // TV and 1 is Theatre.
        assertTrue(screen, screen.contains("Which sector do you work in?\nFilm & TV\nTheatre\nMusic & Events"));
    }

    @Test
    public void detailsCheckedLocallyThenByTheServer() {
        // An empty login email leaves the form's email empty, so all three fields fail the local
        // check in one press.
        LoginActivity login = openRegister("");
        fill(login, "", "", "abc");
        login.findViewById(R.id.register_detail_done_button).performClick();
        Host.waitFor("the check", () -> true);
        assertEquals("Please enter full name.", error(login, R.id.register_detail_name_edit_text));
        assertEquals("This field is required", error(login, R.id.register_detail_email_edit_text));
        assertEquals("This password is too short", error(login, R.id.register_detail_password_edit_text));

        fill(login, "Jane Doe", "", "secret1");
        type(login, R.id.register_detail_email_edit_text, "jane@example");
        login.findViewById(R.id.register_detail_done_button).performClick();
        Host.waitFor("the check", () -> true);
        // A malformed address fails locally: no dialog opens and the user id stays 0.
        assertEquals("This email address is invalid", error(login, R.id.register_detail_email_edit_text));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, User.getInstance().getUserId());

        // Valid input with an email the server already holds: POST register is refused.
        type(login, R.id.register_detail_email_edit_text, "crew@example.com");
        login.findViewById(R.id.register_detail_done_button).performClick();
        Host.waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null);
        // The refusal shows the generic alert, the user id stays 0 and the flow stays on the
        // details form.
        assertEquals("Something went wrong. Please try again.", Host.alertMessage());
        assertEquals(0, User.getInstance().getUserId());
        assertFalse(Host.screenText(login).contains("Which sector"));
    }

    @Test
    public void failedUploadIsClearedAndNotSent() throws Exception {
        // Saved so the finally block can restore the endpoint for later tests.
        String s3 = System.getProperty("freelance.s3.endpoint");
        int closedPort;
        // Binding port 0 gets a free port from the system. Closing the socket at the end of the
        // try leaves no listener there, so the upload's connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("freelance.s3.endpoint", "http://127.0.0.1:" + closedPort);
        try {
            LoginActivity login = openRegister("jane@example.com");
            fill(login, "Jane Doe", "", "secret1");
            pickPhoto(login, Uri.fromFile(Host.photo(login)));
            Host.runStartedServices();
            // The transfer must reach FAILED; the listener then shows the toast and hides the
            // progress bar.
            waitForUpload(login, TransferState.FAILED);
            Host.waitFor("the failure toast", () -> "Upload Failed, please try again".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.INVISIBLE, login.findViewById(R.id.register_detail_progress_bar).getVisibility());

            // After a failed upload Done goes ahead without waiting, and the user is registered
            // with no profile photo.
            login.findViewById(R.id.register_detail_done_button).performClick();
            Host.waitFor("the sector picker", () -> User.getInstance().getUserId() != 0);
            assertNull(User.getInstance().getProfilePhoto());
        } finally {
            System.setProperty("freelance.s3.endpoint", s3);
        }
    }

    @Test
    public void sectorThenSkillsThenComplete() {
        LoginActivity login = registerWithoutPhoto("jane@example.com");
        RecyclerView sectors = login.findViewById(R.id.select_sector_recycler_view);
        // Row 1 is Theatre in the order Film & TV, Theatre, Music & Events.
        Host.tapRow(sectors, 1);
        Host.waitFor("the theatre skills", () -> chip(login, "Costume Designer") != null);
        assertEquals("One last thing, what do you do?", text(login, R.id.register_tags_title_text_view));
        assertEquals("[Stage Manager, Lighting Designer, Set Builder, Costume Designer]", chipNames(login).toString());

        // With no skill chosen, Next is refused with a toast.
        login.findViewById(R.id.register_tags_next_button).performClick();
        assertEquals("Please select at least one skill", ShadowToast.getTextOfLatestToast());

        SearchView search = login.findViewById(R.id.tag_selection_serach_view);
        // The filter ignores case: DESIGN keeps the two Designer skills, in list order.
        search.setQuery("DESIGN", false);
        Host.waitFor("the filter", () -> true);
        assertEquals("[Lighting Designer, Costume Designer]", chipNames(login).toString());
        // Lighting Designer is chosen while the filter is on, then the query is cleared. The two
        // ids saved below show the choice survives the filter change.
        chip(login, "Lighting Designer").performClick();
        search.setQuery("", false);
        Host.waitFor("the filter", () -> true);
        chip(login, "Stage Manager").performClick();
        login.findViewById(R.id.register_tags_next_button).performClick();
        Host.waitFor("the complete screen", () -> Host.screenText(login).contains("You're all set."));

        User user = User.getInstance();
        assertEquals("Theatre", user.getSector().getName());
        // tagIds sorts the ids, so this holds whatever order the skills were saved in.
        assertEquals("[7, 8]", tagIds(user).toString());
        assertTrue(user.isValid());

        // Done finishes LoginActivity. Its next started intent is built into a TabActivity to
        // check that a user with a sector gets no sector picker.
        login.findViewById(R.id.register_complete_button).performClick();
        assertTrue(login.isFinishing());
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        Host.waitFor("the tabs", () -> true);
        assertTrue(Host.screenText(tabs).contains("New Calls"));
        assertFalse(Host.screenText(tabs).contains("Which sector"));
        assertFalse(tabs.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SelectSectorFragment));
    }

    @Test
    public void tabsOfAUserWithoutSectorAskForItAndTakeAtMostThreeSkills() {
        registerWithoutPhoto("jane@example.com");
        // A turn of the device keeps one picker.
        TabActivity tabs = Host.recreate(Host.signIn("jane@example.com", "secret1"));
        Host.waitFor("the sector picker", () -> Host.screenText(tabs).contains("Which sector do you work in?"));
        // The count must be exactly 1 after recreation, so the picker is not added a second time.
        assertEquals(1, tabs.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SelectSectorFragment).count());
        Host.tapRow(tabs.findViewById(R.id.select_sector_recycler_view), 0);
        Host.waitFor("the film skills", () -> chip(tabs, "Editor") != null);
        // Four skills are tapped but only three ids are saved.
        for (String skill : new String[]{"Gaffer", "Producer", "Editor", "Camera Operator"}) {
            chip(tabs, skill).performClick();
        }
        tabs.findViewById(R.id.register_tags_next_button).performClick();
        Host.waitFor("the complete screen", () -> Host.screenText(tabs).contains("You're all set."));
        assertEquals("[2, 5, 6]", tagIds(User.getInstance()).toString());
        assertEquals("Film & TV", User.getInstance().getSector().getName());
    }

    /** Answers that come after the user left: the registration still leads on to the sectors; skills saved for a screen backed out of open nothing. */
    @Test
    public void answersAfterTheUserLeft() {
        LoginActivity login = openRegister("jane@example.com");
        fill(login, "Jane Doe", "0871234567", "secret1");
        login.findViewById(R.id.register_detail_done_button).performClick();
        // The app goes to the background before the server answers.
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        // Pausing and saving state before the server answers makes the registration reply arrive
        // while the activity is in the background. The flow must still reach the sectors after
        // resume.
        device.callActivityOnPause(login);
        device.callActivityOnSaveInstanceState(login, new Bundle());
        Host.waitFor("the registration", () -> User.getInstance().getUserId() != 0);
        device.callActivityOnResume(login);
        // The list must exist and show all three sector rows.
        Host.waitFor("the sectors", () -> login.findViewById(R.id.select_sector_recycler_view) != null
                && ((RecyclerView) login.findViewById(R.id.select_sector_recycler_view)).getChildCount() == 3);

        Host.tapRow(login.findViewById(R.id.select_sector_recycler_view), 1);
        Host.waitFor("the theatre skills", () -> chip(login, "Set Builder") != null);
        chip(login, "Set Builder").performClick();
        login.findViewById(R.id.register_tags_next_button).performClick();
        // Back is pressed right after Next, before the save answers. The skills are still stored,
        // but the complete screen must not open.
        login.onBackPressed();
        Host.waitFor("the skills saved", () -> User.getInstance().isValid());
        assertFalse(Host.screenText(login).contains("You're all set."));
    }

    /* The user's steps */

    private static LoginActivity openRegister(String email) {
        // The email is typed on the login screen before Register so tests can check it is carried
        // over. The wait ends once the details form's Done button exists.
        LoginActivity login = (LoginActivity) Host.launch();
        type(login, R.id.login_email_edit_text, email);
        login.findViewById(R.id.login_register_button).performClick();
        Host.waitFor("the details screen", () -> login.findViewById(R.id.register_detail_done_button) != null);
        return login;
    }

    /**
     * Registers with no photo and returns once the sector list shows its three rows.
     */
    private static LoginActivity registerWithoutPhoto(String email) {
        LoginActivity login = openRegister(email);
        fill(login, "Jane Doe", "0871234567", "secret1");
        login.findViewById(R.id.register_detail_done_button).performClick();
        Host.waitFor("the sectors", () -> {
            RecyclerView list = login.findViewById(R.id.select_sector_recycler_view);
            return list != null && list.getChildCount() == 3;
        });
        return login;
    }

    /**
     * An empty string leaves a field blank, which the validation tests rely on.
     */
    private static void fill(Activity a, String name, String phone, String password) {
        type(a, R.id.register_detail_name_edit_text, name);
        type(a, R.id.register_detail_phone_edit_text, phone);
        type(a, R.id.register_detail_password_edit_text, password);
    }

    /** Taps the photo button and answers the chooser as the gallery would. */
    private static void pickPhoto(LoginActivity login, Uri photo) {
        login.findViewById(R.id.register_detail_fab).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(login).getNextStartedActivityForResult();
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The result is answered against the chooser intent, which is the one the activity
        // started, with the picked Uri as data.
        shadowOf(login).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
        Host.waitFor("the pick", () -> true);
    }

    private static void waitForUpload(Activity a, TransferState state) {
        // Passes once an upload in the given state appears in the transfer utility's records; the
        // second wait then gives the transfer listener a turn to act on it.
        Host.waitFor("upload " + state, () -> !S3Utils.getTransferUtility(a)
                .getTransfersWithTypeAndState(TransferType.UPLOAD, state).isEmpty());
        Host.waitFor("the listener", () -> true);
    }

    /* Reading the screen */

    private static List<View> chips(Activity a) {
        List<View> chips = new ArrayList<>();
        ViewGroup picker = a.findViewById(R.id.tag_selection_collection_picker);
        // A missing picker yields an empty list, so chip returns null and tests can poll for a
        // chip before the skills screen exists.
        for (int r = 0; picker != null && r < picker.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) picker.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                chips.add(row.getChildAt(i));
            }
        }
        return chips;
    }

    private static List<String> chipNames(Activity a) {
        List<String> names = new ArrayList<>();
        for (View chip : chips(a)) {
            // Each chip's label is its tag_list_tag_view text; names come back row by row, left to
            // right.
            names.add(((TextView) chip.findViewById(R.id.tag_list_tag_view)).getText().toString());
        }
        return names;
    }

    /**
     * Returns the first chip whose label equals the name exactly, or null.
     */
    private static View chip(Activity a, String name) {
        for (View chip : chips(a)) {
            if (((TextView) chip.findViewById(R.id.tag_list_tag_view)).getText().toString().equals(name)) {
                return chip;
            }
        }
        return null;
    }

    private static List<Integer> tagIds(User user) {
        List<Integer> ids = new ArrayList<>();
        for (Tag tag : user.getTags()) {
            ids.add(tag.getTagId());
        }
        // A null comparator means natural order, so [7, 8] compares as a fixed string.
        ids.sort(null);
        return ids;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String error(Activity a, int id) {
        CharSequence error = ((TextView) a.findViewById(id)).getError();
        // null when the field has no error, so assertNull can show that a field passed.
        return error == null ? null : error.toString();
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
