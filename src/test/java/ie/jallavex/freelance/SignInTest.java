package ie.jallavex.freelance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ie.jallavex.freelance.SDK.Models.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @Test
    public void signInOpensTheTabs() {
        TabActivity tabs = Host.signIn("crew@example.com", "password1");
        assertEquals("crew@example.com", User.getInstance().getEmail());
        assertTrue(Host.screenText(tabs).contains("New Calls"));
    }
}
