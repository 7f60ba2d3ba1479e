package ie.jallavex.freelance;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ie.jallavex.freelance.SDK.Managers.APIManager;
import ie.jallavex.freelance.SDK.Models.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @Test
    public void signInOpensTheTabs() throws Exception {
        TabActivity tabs = Host.signIn("crew@example.com", "password1");
        assertEquals("crew@example.com", User.getInstance().getEmail());
        System.out.println("TABS:\n" + Host.screenText(tabs));
        Host.screenshot(tabs, "x-tabs");
        assertTrue(Host.screenText(tabs).contains("New Calls"));
    }

    @Test
    public void explore() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println("LOGIN:\n" + Host.screenText(login));
        EditText email = login.findViewById(R.id.login_email_edit_text);
        EditText pass = login.findViewById(R.id.login_password_edit_text);
        email.setText("crew@example");
        pass.setText("pw");
        login.findViewById(R.id.login_sign_in_button).performClick();
        Host.waitFor("x", () -> true);
        System.out.println("errors: " + email.getError() + " / " + pass.getError());
        Host.screenshot(login, "x-login-errors");
        email.setText("crew@example.com");
        pass.setText("wrongpass");
        login.findViewById(R.id.login_sign_in_button).performClick();
        Host.waitFor("alert", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("alert: " + ((TextView) d.findViewById(android.R.id.message)).getText());
        Host.screenshot(login, "x-login-wrong");
        d.dismiss();
        // forgot password
        email.setText("nobody@example.com");
        login.findViewById(R.id.login_forgot_password_button).performClick();
        Host.waitFor("alert2", () -> ShadowDialog.getLatestDialog() != d);
        AlertDialog d2 = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("alert2: " + ((TextView) d2.findViewById(android.R.id.message)).getText());
        d2.dismiss();
        email.setText("crew@example.com");
        login.findViewById(R.id.login_forgot_password_button).performClick();
        Host.waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exploreRestartAndHardAuth() throws Exception {
        TabActivity tabs = Host.signIn("crew@example.com", "password1");
        System.out.println("hasCookie after sign in: " + APIManager.hasCookie());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println("again finishing: " + again.isFinishing() + " next: " + shadowOf(again).getNextStartedActivity());
        System.out.println("prefs now: " + App.getApplication().getSharedPreferences("cookieStore", 0).getAll());
        APIManager.cookieStore = new ie.jallavex.freelance.SDK.Managers.CookieManager.PersistentCookieJar(new ie.jallavex.freelance.SDK.Managers.CookieManager.cache.SetCookieCache(), new ie.jallavex.freelance.SDK.Managers.CookieManager.persistence.SharedPrefsCookiePersistor(App.getApplication()));
        java.lang.reflect.Field uf = User.class.getDeclaredField("_user");
        uf.setAccessible(true);
        uf.set(null, null);
        System.out.println("restart hasCookie: " + APIManager.hasCookie() + " valid " + User.getInstance().isValid());
        // session gone
        APIManager.cookieStore.clear();
        Robolectric.buildActivity(TabActivity.class).setup();
        tabs = Host.signIn("crew@example.com", "password1");
        APIManager.cookieStore.clear();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(tabs);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(tabs);
        final TabActivity t = tabs;
        Host.waitFor("logout", t::isFinishing);
        Intent next = shadowOf(tabs).getNextStartedActivity();
        System.out.println("next: " + next + " " + next.getExtras());
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        Host.waitFor("x", () -> true);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + ((TextView) d.findViewById(android.R.id.message)).getText());
        Host.screenshot(l, "x-session-ended");
    }
}
