package ie.jallavex.freelance;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import ie.jallavex.freelance.Call.CallDetail;
import ie.jallavex.freelance.MyCalls.MyCalls;
import ie.jallavex.freelance.Profile.UserDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CallsTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    static void tapRow(RecyclerView list, int position) {
        Host.waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.waitFor("tap", () -> true);
    }

    static <T extends Fragment> T top(TabActivity tabs, Class<T> type) {
        T found = null;
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) found = type.cast(f);
        }
        return found;
    }

    /** Signs in over HTTP as the pro user and posts n calls of production 1. */
    static void postCalls(int n) throws Exception {
        String api = Host.startServer().apiUrl();
        java.net.HttpURLConnection login = send(api + "login", "POST", "{\"email\":\"pro@example.com\",\"password\":\"password1\"}", null);
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        for (int i = 0; i < n; i++) {
            send(api + "v2/calls", "POST", "{\"production\":1,\"role\":6,\"description\":\"Extra " + i
                    + "\",\"location\":\"Cork\",\"startDate\":\"2099-01-01T09:00:00.000Z\",\"endDate\":\"2099-01-02T09:00:00.000Z\"}", cookie);
        }
    }

    static java.net.HttpURLConnection send(String url, String method, String body, String cookie) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        if (c.getResponseCode() >= 300) throw new AssertionError(method + " " + url + " -> " + c.getResponseCode());
        return c;
    }

    static void pullToRefresh(View layout) {
        float x = layout.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 700; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, 700, 0));
        View c0 = ((android.view.ViewGroup) layout).getChildAt(1);
        System.out.println("AFTERUP anim=" + c0.getAnimation() + " refreshing=" + ((android.support.v4.widget.SwipeRefreshLayout) layout).isRefreshing());
        // The spinner's animation runs as the window draws; its end starts the refresh.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(i == 0 ? 0 : 50));
            Object info = org.robolectric.util.ReflectionHelpers.getField(layout, "mAttachInfo");
            org.robolectric.util.ReflectionHelpers.setField(info, "mDrawingTime", SystemClock.uptimeMillis());
            layout.draw(canvas);
            View circle = ((android.view.ViewGroup) layout).getChildAt(1);
            System.out.println("CIRCLE " + srlListener(layout) + " " + ((android.view.ViewGroup) layout).getChildCount() + " " + circle + " vis=" + circle.getVisibility() + " anim=" + circle.getAnimation() + " t=" + SystemClock.uptimeMillis() + (circle.getAnimation() != null ? " start=" + circle.getAnimation().getStartTime() + " ended=" + circle.getAnimation().hasEnded(): ""));
        }
    }

    static Object srlListener(View l) { return org.robolectric.util.ReflectionHelpers.getField(l, "mListener"); }

    @Test
    public void explorePaging() throws Exception {
        postCalls(26);
        TabActivity tabs = Host.signIn("crew@example.com", "password1");
        RecyclerView list = tabs.findViewById(R.id.upcoming_calls_recycler_view);
        Host.waitFor("calls", () -> list.getAdapter().getItemCount() == 25);
        Host.waitFor("layout", () -> list.getChildCount() > 0);
        list.scrollBy(0, 100000);
        Host.waitFor("page 2", () -> list.getAdapter().getItemCount() == 30);
        list.scrollBy(0, 100000);
        Thread.sleep(300);
        Host.waitFor("x", () -> true);
        System.out.println("COUNT " + list.getAdapter().getItemCount());
        Host.screenshot(tabs, "calls-paged");
        list.scrollToPosition(0);
        Host.waitFor("x", () -> true);
        postCalls(1);
        android.support.v4.widget.SwipeRefreshLayout srl = tabs.findViewById(R.id.upcoming_calls_refresh);
        System.out.println("CANUP " + list.canScrollVertically(-1) + " first=" + ((android.support.v7.widget.LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        pullToRefresh(srl);
        System.out.println("REFRESHING " + srl.isRefreshing());
        Thread.sleep(300);
        Host.waitFor("x", () -> true);
        System.out.println("COUNT2 " + list.getAdapter().getItemCount());
    }
}
