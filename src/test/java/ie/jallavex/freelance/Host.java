package ie.jallavex.freelance;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import ie.jallavex.freelance.SDK.Managers.APIManager;
import ie.jallavex.freelance.SDK.Models.Device;
import ie.jallavex.freelance.SDK.Models.User;
import ie.jallavex.freelance.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the device does around the app under Robolectric: the stub server as the API and S3, the main
 * looper idled while answers arrive, started services run, the screen read as text.
 */
public final class Host {

    private static StubServer server;

    private Host() {
    }

    /**
     * Starts the stub server once and points the app's settings at it. Each Robolectric sandbox
     * (one per graphics mode) has its own Host and server, so the settings are set on every call.
     */
    public static synchronized StubServer startServer() {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("freelance.api.url", server.apiUrl());
        System.setProperty("freelance.s3.endpoint", server.s3Endpoint());
        return server;
    }

    /**
     * A fresh start for each test: the server back to its seed, and what the app keeps in statics
     * across Robolectric's tests (the cookie jar, the stored user and device, the local broadcast
     * receivers of earlier tests' screens) emptied.
     */
    public static void reset() throws ReflectiveOperationException {
        startServer().reset();
        APIManager.cookieStore.clear();
        User.deleteUser();
        Field device = Device.class.getDeclaredField("_device");
        device.setAccessible(true);
        device.set(null, null);
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    /** Starts the app as the device's launcher does: the manifest's MAIN/LAUNCHER activity. */
    public static Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        try {
            Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, main).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Signs in from the launcher screen as a user would and returns the activity it opened
     * (TabActivity), created, started and resumed.
     */
    public static TabActivity signIn(String email, String password) {
        Activity login = launch();
        ((EditText) login.findViewById(R.id.login_email_edit_text)).setText(email);
        ((EditText) login.findViewById(R.id.login_password_edit_text)).setText(password);
        login.findViewById(R.id.login_sign_in_button).performClick();
        waitFor("sign-in", login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class, next).setup().get();
        waitFor("the tabs", () -> true);
        return tabs;
    }

    /**
     * Idles the main looper until the condition holds; fails after 10 s. While it waits, the clock
     * moves a frame at a time, so layout passes scheduled after an answer arrived run too.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Turns the device: the activity is recreated from its saved state; returns the new one, resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        activity.recreate();
        waitFor("the recreated activity", () -> true);
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (a.getClass() == activity.getClass()) {
                return (T) a;
            }
        }
        throw new AssertionError("no new " + activity.getClass().getSimpleName());
    }

    /** Idles the main looper with the clock running that long, so pager scrolls, animations and delayed posts run. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        waitFor("answers", () -> true);
    }

    /** Taps a tab of TabActivity's tab bar and lets the pager and the menu's animation run out. */
    public static void tapTab(Activity tabs, int index) {
        TabLayout tabLayout = tabs.findViewById(R.id.tabs);
        ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(index).performClick();
        advance(1000);
    }

    /** Opens TabActivity's floating menu with its round button and taps the item with that label. */
    public static void tapMenuItem(Activity tabs, String label) {
        FloatingActionMenu menu = tabs.findViewById(R.id.fab);
        View item = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof FloatingActionButton) {
                String text = ((FloatingActionButton) child).getLabelText();
                if (text == null && !menu.isOpened()) {
                    child.performClick();
                    advance(1000);
                } else if (label.equals(text)) {
                    item = child;
                }
            }
        }
        if (!menu.isOpened() || item == null || !screenText(tabs).contains(label + "\n")) {
            throw new AssertionError("no menu item " + label);
        }
        item.performClick();
        advance(1000);
    }

    /** The message of the dialog shown last. */
    public static String alertMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Another device signs in to the stub server; returns its session cookie. */
    public static String login(String email) throws IOException {
        String body = "{\"email\":\"" + email + "\",\"password\":\"password1\"}";
        return send("login", "POST", body, null).getHeaderField("Set-Cookie").split(";")[0];
    }

    /** One request to the stub server's API as that session (null: none); fails unless it succeeds. */
    public static HttpURLConnection send(String path, String method, String body, String cookie) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(startServer().apiUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (!body.isEmpty()) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() >= 300) {
            throw new AssertionError(method + " " + path + " -> " + c.getResponseCode());
        }
        return c;
    }

    /** A photo in the app's cache, as the gallery would hand one over. */
    public static File photo(Context context) throws IOException {
        File png = new File(context.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** Runs the services the app started, as the device would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }
    }

    /** Draws the activity's window into target/NAME.png (needs @GraphicsMode(NATIVE)); returns its path. */
    public static String screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png.getAbsolutePath();
    }

    /** The visible text of an activity's window, one view a line (hints of empty fields in brackets). */
    public static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out, true);
        return out.toString();
    }

    /** The visible text under a view, one text view a line. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out, false);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out, boolean hints) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                out.append(text.getText()).append('\n');
            } else if (hints && view instanceof EditText && text.getHint() != null) {
                out.append('[').append(text.getHint()).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out, hints);
            }
        }
    }

    /** The first text view under root showing exactly this text, or null. */
    public static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A list's row, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger's tap on a list row: down and up on its middle (the lists take touches, not clicks). */
    public static void tapRow(RecyclerView list, int position) {
        View row = row(list, position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitFor("the tap", () -> true);
    }
}
