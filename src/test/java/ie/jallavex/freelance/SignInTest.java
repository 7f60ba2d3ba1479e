package ie.jallavex.freelance;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ie.jallavex.freelance.SDK.Models.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @Test
    public void signInOpensTheTabs() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email_edit_text)).setText("crew@example.com");
        ((EditText) login.findViewById(R.id.login_password_edit_text)).setText("password1");
        login.findViewById(R.id.login_sign_in_button).performClick();

        Host.waitFor("the tabs", () -> shadowOf(login).getNextStartedActivity() != null || login.isFinishing());
        assertTrue(login.isFinishing());
        assertEquals("crew@example.com", User.getInstance().getEmail());
        System.out.println(Host.screenText(login));
    }
}
