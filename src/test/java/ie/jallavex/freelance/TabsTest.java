package ie.jallavex.freelance;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TabsTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    private static void dump(TabActivity tabs, String what) {
        FloatingActionMenu menu = tabs.findViewById(R.id.fab);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < menu.getChildCount(); i++) {
            View v = menu.getChildAt(i);
            sb.append(v.getClass().getSimpleName()).append(" vis=").append(v.getVisibility());
            if (v instanceof FloatingActionButton) sb.append(" label=").append(((FloatingActionButton) v).getLabelText());
            sb.append("; ");
        }
        System.out.println(what + " hidden=" + menu.isMenuButtonHidden() + " open=" + menu.isOpened() + " children: " + sb);
        StringBuilder fr = new StringBuilder();
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) fr.append(f.getClass().getSimpleName()).append(f.isResumed() ? "(R) " : " ");
        System.out.println(what + " fragments: " + fr);
    }

    private static void tapTab(TabActivity tabs, int i) {
        TabLayout tl = tabs.findViewById(R.id.tabs);
        ((ViewGroup) tl.getChildAt(0)).getChildAt(i).performClick();
        Host.waitFor("tab", () -> true);
    }

    @Test
    public void exploreCrew() throws Exception {
        TabActivity tabs = Host.signIn("crew@example.com", "password1");
        TabLayout tl = tabs.findViewById(R.id.tabs);
        for (int i = 0; i < tl.getTabCount(); i++) System.out.println("tab " + i + ": " + tl.getTabAt(i).getText());
        dump(tabs, "p0");
        for (int p = 1; p < tl.getTabCount(); p++) {
            tapTab(tabs, p);
            dump(tabs, "p" + p);
        }
        Host.screenshot(tabs, "x-crew-profile");
        FloatingActionMenu menu = tabs.findViewById(R.id.fab);
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        Host.waitFor("open", () -> true);
        dump(tabs, "opened");
        Host.screenshot(tabs, "x-crew-fab");
        for (int i = 0; i < menu.getChildCount(); i++) {
            View v = menu.getChildAt(i);
            if (v instanceof FloatingActionButton && "Edit User".equals(((FloatingActionButton) v).getLabelText())) v.performClick();
        }
        Host.waitFor("edit", () -> true);
        dump(tabs, "after edit");
        Host.screenshot(tabs, "x-crew-edit");
        // network
        Intent lost = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        RuntimeEnvironment.getApplication().sendBroadcast(lost);
        Host.waitFor("toast", () -> true);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void explorePro() throws Exception {
        TabActivity tabs = Host.signIn("pro@example.com", "password1");
        TabLayout tl = tabs.findViewById(R.id.tabs);
        for (int i = 0; i < tl.getTabCount(); i++) System.out.println("pro tab " + i + ": " + tl.getTabAt(i).getText());
        tapTab(tabs, 3);
        dump(tabs, "pro3");
        Host.screenshot(tabs, "x-pro3");
        FloatingActionMenu menu = tabs.findViewById(R.id.fab);
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        Host.waitFor("open", () -> true);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View v = menu.getChildAt(i);
            if (v instanceof FloatingActionButton && "Create Call".equals(((FloatingActionButton) v).getLabelText())) v.performClick();
        }
        Host.waitFor("create", () -> true);
        dump(tabs, "after create");
        Host.screenshot(tabs, "x-pro-create");
        System.out.println("PRO CREATE:\n" + Host.screenText(tabs));
    }

    private static View menuButton(FloatingActionMenu menu) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            View v = menu.getChildAt(i);
            if (v instanceof FloatingActionButton && ((FloatingActionButton) v).getLabelText() == null) return v;
        }
        return null;
    }

    private static void setAccessLevel(String email, String level) throws Exception {
        Object server = Host.startServer();
        java.lang.reflect.Field f = server.getClass().getDeclaredField("users");
        f.setAccessible(true);
        for (Object u : (java.util.List<?>) f.get(server)) {
            java.lang.reflect.Field e = u.getClass().getDeclaredField("email");
            e.setAccessible(true);
            if (email.equals(e.get(u))) {
                java.lang.reflect.Field a = u.getClass().getDeclaredField("accessLevel");
                a.setAccessible(true);
                a.set(u, level);
            }
        }
    }

    @Test
    public void exploreMenuAndPro() throws Exception {
        TabActivity tabs = Host.signIn("crew@example.com", "password1");
        tapTab(tabs, 3);
        FloatingActionMenu menu = tabs.findViewById(R.id.fab);
        menuButton(menu).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        dump(tabs, "opened");
        System.out.println("OPENED:\n" + Host.screenText(tabs));
        Host.screenshot(tabs, "x-crew-fab");
        setAccessLevel("crew@example.com", "full");
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(tabs);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(tabs);
        TabLayout tl = tabs.findViewById(R.id.tabs);
        Host.waitFor("pro", () -> tl.getTabCount() == 5);
        for (int i = 0; i < tl.getTabCount(); i++) System.out.println("upgraded tab " + i + ": " + tl.getTabAt(i).getText());
        dump(tabs, "upgraded");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Host.waitFor("x", () -> true);
        Host.screenshot(tabs, "x-upgraded");
        tapTab(tabs, 4);
        dump(tabs, "upgraded4");
        tapTab(tabs, 3);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        dump(tabs, "upgraded3");
        Host.screenshot(tabs, "x-upgraded3");
    }

    @Test
    public void exploreNoSector() throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(Host.startServer().apiUrl() + "register").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write("{\"name\":\"Nia New\",\"email\":\"nia@example.com\",\"password\":\"password2\"}".getBytes());
        System.out.println("register: " + c.getResponseCode());
        TabActivity tabs = Host.signIn("nia@example.com", "password2");
        Host.waitFor("sectors", () -> Host.screenText(tabs).contains("Theatre"));
        dump(tabs, "nosector");
        System.out.println("NOSECTOR:\n" + Host.screenText(tabs));
        Host.screenshot(tabs, "x-nosector");
    }
}
