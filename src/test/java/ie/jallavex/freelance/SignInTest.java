/*
 * Robolectric tests that drive the login screen through Host helpers. Each case launches
 * LoginActivity, fills the email and password fields, and taps a button. It then reads the outcome
 * from the field errors, the latest dialog or toast, the intent the activity started, the User
 * singleton and APIManager's cookie store. launch keeps the activity and both fields in instance
 * fields, so tap, the field checks and assertNothingSent work only after launch has run in the
 * same case. One case swaps the static APIManager.cookieStore and puts the running jar back in a
 * finally block, so later cases see the same jar whether it passed or failed.
 */
package ie.jallavex.freelance;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ie.jallavex.freelance.SDK.Managers.APIManager;
import ie.jallavex.freelance.SDK.Managers.CookieManager.ClearableCookieJar;
import ie.jallavex.freelance.SDK.Managers.CookieManager.PersistentCookieJar;
import ie.jallavex.freelance.SDK.Managers.CookieManager.cache.SetCookieCache;
import ie.jallavex.freelance.SDK.Managers.CookieManager.persistence.CookiePersistor;
import ie.jallavex.freelance.SDK.Models.User;

import java.lang.reflect.Field;
import java.util.Collections;

import androidx.test.platform.app.InstrumentationRegistry;
import okhttp3.Cookie;
import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in and forgot password, from the launcher (LoginActivity) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private LoginActivity login;
    private EditText email;
    private EditText password;

    @Before
    public void setUp() throws Exception {
        // Runs before every test method, so each case starts from what Host.reset restores rather
        // than from the previous case's sign-in or dialogs.
        Host.reset();
    }

    private void launch(String emailText, String passwordText) {
        // The cast throws ClassCastException if Host.launch hands back any activity other than
        // LoginActivity.
        login = (LoginActivity) Host.launch();
        email = login.findViewById(R.id.login_email_edit_text);
        password = login.findViewById(R.id.login_password_edit_text);
        // Text is set before any tap, so a case can pass empty strings to reach the required-field
        // errors.
        email.setText(emailText);
        password.setText(passwordText);
    }

    private void tap(int button) {
        // Clicks through the view's own listener, the same path a user tap takes.
        login.findViewById(button).performClick();
    }

    private static String dialogMessage() {
        // Polls until ShadowDialog has a latest dialog, so the message is read only once a dialog
        // exists; Host.alertMessage then reads its text.
        Host.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null);
        return Host.alertMessage();
    }

    /** Marked fields send nothing: no progress, no answer, the form stays. */
    private void assertNothingSent() {
        // Checked first and without waiting: a progress bar that is still GONE right after the tap
        // is the first sign that no request began.
        assertEquals(View.GONE, login.findViewById(R.id.login_progress_bar).getVisibility());
        // The condition is already true, so this gives Host.waitFor one pass over pending work
        // before the dialog check below, which catches an answer that would arrive late.
        Host.waitFor("idle", () -> true);
        assertNull(ShadowDialog.getLatestDialog());
        // The form must stay open; a finishing activity would mean the app moved on.
        assertFalse(login.isFinishing());
    }

    @Test
    public void signInOpensTheTabsAndKeepsTheSession() {
        // Uses the seeded crew account with its seeded password, so the stub server accepts the
        // login.
        TabActivity tabs = Host.signIn("crew@example.com", "password1");
        assertEquals("Chris Crew", User.getInstance().getName());
        assertTrue(APIManager.hasCookie());
        // Checked with startsWith because the screen text goes on past the four tab titles a crew
        // user gets; the pro account has a fifth, Create a Call.
        assertTrue(Host.screenText(tabs).startsWith("Freelance\nNew Calls\nUsers\nMy Calls\nProfile\n"));
    }

    @Test
    public void emptyOrInvalidFieldsAreMarkedAndNothingIsSent() {
        launch("", "");
        // Both fields empty: each must show the required error, and nothing may be sent.
        tap(R.id.login_sign_in_button);
        assertEquals("This field is required", email.getError().toString());
        assertEquals("This field is required", password.getError().toString());
        assertNothingSent();

        // Same activity, new values: the errors must now read invalid and too short instead of
        // required, so each tap validates both fields again.
        email.setText("crew@example");
        password.setText("pass");
        tap(R.id.login_sign_in_button);
        assertEquals("This email address is invalid", email.getError().toString());
        assertEquals("This password is too short", password.getError().toString());
        assertNothingSent();
    }

    @Test
    public void wrongPasswordShowsTheErrorAlertAndStaysOnTheForm() {
        // password2 is not the seeded password1, so the stub server refuses the login and the app
        // must show its error alert.
        launch("crew@example.com", "password2");
        tap(R.id.login_sign_in_button);
        assertEquals("Sign in failed. Please check your email and password.", dialogMessage());
        assertFalse(login.isFinishing());
        // A refused attempt must leave no valid user behind.
        assertFalse(User.getInstance().isValid());
    }

    /** A restarted app: the cookie jar rebuilt from what it stored, the user read back from storage. */
    @Test
    public void storedSessionAndUserSkipTheFormOnTheNextStart() throws Exception {
        // Signs in first, so the jar's persistor holds the session cookie that the rebuilt jar
        // reads back.
        Host.signIn("pro@example.com", "password1");
        // Both private fields are opened by reflection: persistor to reuse the stored cookies,
        // _user to drop the in-memory user.
        Field persistor = PersistentCookieJar.class.getDeclaredField("persistor");
        persistor.setAccessible(true);
        Field cachedUser = User.class.getDeclaredField("_user");
        cachedUser.setAccessible(true);
        // Kept so the finally block can restore it, since every later case shares the static
        // cookieStore.
        ClearableCookieJar running = APIManager.cookieStore;
        try {
            // A fresh SetCookieCache over the same persistor: only what was persisted survives, as
            // after a process restart.
            APIManager.cookieStore = new PersistentCookieJar(new SetCookieCache(), (CookiePersistor) persistor.get(running));
            // A static field, so the receiver passed is null; the next launch finds no cached user
            // in memory.
            cachedUser.set(null, null);
            Activity again = Host.launch();
            // With the stored session the launcher finishes at once and starts TabActivity instead
            // of showing the form.
            assertTrue(again.isFinishing());
            assertEquals(TabActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        } finally {
            APIManager.cookieStore = running;
        }
    }

    /**
     * The session cookie runs out while the tabs are open: the refresh on resume is refused, the
     * error path logs out, and the login screen tells the user the session ended.
     */
    @Test
    public void lostSessionEndsOnTheLoginScreenWithTheNotice() {
        TabActivity tabs = Host.signIn("crew@example.com", "password1");
        // The API base URL comes from a system property, so the replacement cookie targets the
        // same host the app calls.
        HttpUrl api = HttpUrl.parse(System.getProperty("freelance.api.url"));
        // Max-Age=0 makes the new sails.sid cookie already expired, replacing the live one;
        // without a live session cookie the stub server answers 403 to any request that needs a
        // session.
        APIManager.cookieStore.saveFromResponse(api, Collections.singletonList(Cookie.parse(api, "sails.sid=old; Path=/; Max-Age=0")));
        // Pause comes first so the resume is a real transition and the resume-time refresh runs.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(tabs);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(tabs);
        Host.waitFor("logout", tabs::isFinishing);

        // The intent the tabs started on logout; it must carry HardAuthFailed=true.
        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("HardAuthFailed", false));
        assertFalse(User.getInstance().isValid());
        // A new LoginActivity is built from that same intent, so it receives the extra exactly as
        // the app sent it.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("Your session has ended. Please sign in again.", dialogMessage());
        assertTrue(Host.screenText(again).contains("Sign in"));
    }

    @Test
    public void forgotPasswordSendsTheTypedEmail() {
        // Password left empty: forgot password uses only the email field.
        launch("crew@example.com", "");
        tap(R.id.login_forgot_password_button);
        // Waits until some toast exists before comparing its text.
        Host.waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Password reset email sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordChecksTheEmailAndTellsOfAFailure() {
        // An address with no @, so the email check fails before any request; the password error
        // stays null because this button does not validate the password.
        launch("crew.example.com", "");
        tap(R.id.login_forgot_password_button);
        assertEquals("This email address is invalid", email.getError().toString());
        assertNull(password.getError());
        assertNothingSent();

        // A well-formed address that no seeded user has: the stub server answers 404, so the app
        // must show the failure dialog and no toast.
        email.setText("nobody@example.com");
        tap(R.id.login_forgot_password_button);
        assertEquals("Failed to reset the password", dialogMessage());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
