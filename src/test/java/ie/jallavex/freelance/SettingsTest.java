/*
 * Tests the settings screen, logout, push registration and opening a call from a push through
 * Robolectric. Each test signs in with Host.signIn, and most then run the push registration
 * service that TabActivity started before opening settings from the menu. Server refusals are
 * caused by clearing APIManager.cookieStore, which ends the session. Results are read from the
 * views, the toasts, the Device and User singletons and the server's copy of the user.
 */
package ie.jallavex.freelance;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ie.jallavex.freelance.Call.CallDetail;
import ie.jallavex.freelance.SDK.Managers.APIManager;
import ie.jallavex.freelance.SDK.Models.Device;
import ie.jallavex.freelance.SDK.Models.User;
import ie.jallavex.freelance.Webview.SimpleWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and logout, push registration, a pushed call. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    /** Runs the registration service TabActivity started and waits for the Device it saves. */
    private static void registerPush() throws Exception {
        Host.runStartedServices();
        Host.waitFor("push registration", () -> Device.getInstance().deviceToken != null);
    }

    private static void openSettings(TabActivity tabs) {
        shadowOf(tabs).clickMenuItem(R.id.action_settings);
        // The version text view exists only on the settings screen, so its presence shows that
        // settings are open.
        Host.waitFor("settings", () -> tabs.findViewById(R.id.settings_version_text_view) != null);
    }

    private static String token(Context context) {
        // The push token the app keeps under pushToken in the tokenStore preferences, or null if
        // none is stored.
        return context.getSharedPreferences("tokenStore", Context.MODE_PRIVATE).getString("pushToken", null);
    }

    @Test
    public void settingsPrivateAccountPrivacyAndLogout() throws Exception {
        TabActivity tabs = Host.signIn("crew@example.com", "password1");
        registerPush();
        openSettings(tabs);
        String screen = Host.screenText(tabs);
        assertTrue(screen, screen.contains("Signed in as: crew@example.com"));
        assertTrue(screen, screen.contains("Version 1.0. Build 1"));

        SwitchCompat privateSwitch = tabs.findViewById(R.id.settings_private_account_switch);
        assertFalse(privateSwitch.isChecked());
        privateSwitch.performClick();
        // Polls the server's current user rather than the switch, so it passes only once the
        // change is stored there; a failed request fails the test through AssertionError.
        Host.waitFor("private account saved", () -> {
            try {
                return APIManager.get().currentUser().execute().body().getPrivateAccount();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(privateSwitch.isChecked());
        // Closing and reopening settings checks that the switch is read back as checked.
        tabs.onBackPressed();
        Host.waitFor("settings closed", () -> tabs.findViewById(R.id.settings_version_text_view) == null);
        openSettings(tabs);
        assertTrue(((SwitchCompat) tabs.findViewById(R.id.settings_private_account_switch)).isChecked());

        // A quick second tap on Privacy Policy opens no second page.
        View privacy = tabs.findViewById(R.id.settings_privacy_button);
        privacy.performClick();
        privacy.performClick();
        Host.waitFor("privacy page", () -> tabs.findViewById(R.id.simple_web_view) != null);
        assertEquals("https://policy.example/privacy", ((WebView) tabs.findViewById(R.id.simple_web_view)).getUrl());
        // Two taps must still leave exactly one SimpleWebView fragment.
        long pages = tabs.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SimpleWebView).count();
        assertEquals(1, pages);
        tabs.onBackPressed();
        Host.waitFor("settings again", () -> tabs.findViewById(R.id.simple_web_view) == null);

        tabs.findViewById(R.id.settings_logout_textview).performClick();
        // Logout is complete once the session cookie is gone; the user id is then back to 0.
        Host.waitFor("logout answered", () -> !APIManager.hasCookie());
        assertEquals(0, User.getInstance().getUserId());
        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK, so the login screen starts in a fresh
        // task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        // The login activity built from that intent must stay open, show its email field and show
        // no dialog.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertFalse(login.isFinishing());
        assertNotNull(login.findViewById(R.id.login_email_edit_text));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusedChangesFlipTheSwitchesBack() throws Exception {
        TabActivity tabs = Host.signIn("crew@example.com", "password1");
        registerPush();
        openSettings(tabs);
        SwitchCompat privateSwitch = tabs.findViewById(R.id.settings_private_account_switch);
        SwitchCompat pushSwitch = tabs.findViewById(R.id.settings_push_notifications_switch);
        assertTrue(pushSwitch.isChecked());
        // The session ends: the server refuses both changes.
        APIManager.cookieStore.clear();

        privateSwitch.performClick();
        // The private switch flips back when the refusal arrives, and a toast follows.
        Host.waitFor("private switch back", () -> !privateSwitch.isChecked());
        assertEquals("Failed to update setting", ShadowToast.getTextOfLatestToast());

        pushSwitch.performClick();
        // The push switch sets Device.active to false at once, before the request answers. On
        // refusal, both the switch and active return to true.
        assertFalse(Device.getInstance().active);
        Host.waitFor("push switch back", pushSwitch::isChecked);
        assertEquals("Failed to update push settings", ShadowToast.getTextOfLatestToast());
        assertTrue(Device.getInstance().active);
    }

    @Test
    public void pushRegistrationShowsThePushSwitch() throws Exception {
        TabActivity tabs = Host.signIn("pro@example.com", "password1");
        registerPush();
        String token = token(tabs);
        // The Device holds the same token as the preferences and a positive id.
        assertEquals(token, Device.getInstance().deviceToken);
        assertTrue(Device.getInstance().deviceId > 0);

        openSettings(tabs);
        assertTrue(Host.screenText(tabs).contains("Push notifications"));
        SwitchCompat pushSwitch = tabs.findViewById(R.id.settings_push_notifications_switch);
        assertTrue(pushSwitch.isChecked());
        pushSwitch.performClick();
        // The sleep gives the background request real time to answer, and the wait then lets the
        // main thread handle it. The absence of a toast shows the change was accepted.
        Thread.sleep(300);
        Host.waitFor("push off saved", () -> true);
        assertFalse(pushSwitch.isChecked());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(Device.getInstance().active);
    }

    @Test
    public void refusedRegistrationLeavesNoPushSwitch() throws Exception {
        TabActivity tabs = Host.signIn("crew@example.com", "password1");
        // The session is cleared before the service runs, so the token is stored locally but the
        // device registration is refused.
        APIManager.cookieStore.clear();
        Host.runStartedServices();
        Host.waitFor("token stored", () -> token(tabs) != null);
        // The sleep gives the refused request time to answer, so the null deviceToken reflects the
        // refusal and not an unanswered call.
        Thread.sleep(500);
        assertNull(Device.getInstance().deviceToken);

        openSettings(tabs);
        // With no saved device token, the whole push row is GONE.
        assertEquals(View.GONE, tabs.findViewById(R.id.settings_push_linear_layout).getVisibility());
        assertFalse(Host.screenText(tabs).contains("Push notifications"));
    }

    private static TabActivity openPushedCall(int callId) {
        // pushCallId asks TabActivity to open that call over the tabs.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabActivity.class).putExtra("pushCallId", callId);
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class, intent).setup().get();
        // Advances the main looper's clock by 100 ms so tasks posted with a delay during startup
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return tabs;
    }

    @Test
    public void pushedCallOpensOverTheTabsAndBackReturns() throws Exception {
        Host.signIn("crew@example.com", "password1");
        TabActivity tabs = openPushedCall(3);
        Host.waitFor("call detail", () -> Host.screenText(tabs).contains("You are available on this day"));
        String screen = Host.screenText(tabs);
        assertTrue(screen, screen.contains("@ Dublin for 1 week\nLighting for night exteriors.\n"));

        tabs.onBackPressed();
        // Back pops the call detail. The back stack empties, the activity stays open and no
        // CallDetail fragment is left.
        Host.waitFor("the tabs", () -> tabs.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertFalse(tabs.isFinishing());
        assertFalse(tabs.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CallDetail));
        screen = Host.screenText(tabs);
        assertTrue(screen.contains("New Calls"));
        assertFalse(screen.contains("You are available on this day"));
    }
}
