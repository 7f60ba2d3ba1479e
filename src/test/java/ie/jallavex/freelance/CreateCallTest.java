package ie.jallavex.freelance;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CreateCallTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    static String top(TabActivity tabs) {
        ViewGroup content = tabs.findViewById(android.R.id.content);
        return text(content.getChildAt(content.getChildCount() - 1));
    }

    static String text(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    static void tapRow(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        settle();
    }

    static TabActivity openCreated() {
        TabActivity tabs = Host.signIn("pro@example.com", "password1");
        TabLayout tabLayout = tabs.findViewById(R.id.tabs);
        ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(3).performClick();
        settle();
        return tabs;
    }

    static RecyclerView createdList(TabActivity tabs) {
        android.support.v4.view.ViewPager pager = tabs.findViewById(R.id.container);
        for (android.support.v4.app.Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof ie.jallavex.freelance.MyCalls.MyCalls && f.getArguments().getBoolean("createdCalls")) {
                return f.getView().findViewById(R.id.my_calls_recycler_view);
            }
        }
        return null;
    }

    @Test
    public void exploreOwn() throws Exception {
        TabActivity tabs = openCreated();
        RecyclerView list = createdList(tabs);
        Host.waitFor("rows", () -> list.getChildCount() > 0);
        System.out.println("ROWS " + list.getAdapter().getItemCount());
        tapRow(list, 3);
        Host.waitFor("detail", () -> tabs.findViewById(R.id.call_detail_edit_button) != null && tabs.findViewById(R.id.call_detail_edit_button).isShown());
        settle();
        System.out.println("DETAIL:\n" + top(tabs));
        Host.screenshot(tabs, "j10-detail");
        tabs.findViewById(R.id.call_detail_edit_button).performClick();
        settle();
        Host.waitFor("edit", () -> tabs.findViewById(R.id.create_call_button) != null);
        settle();
        System.out.println("EDIT:\n" + top(tabs));
        Host.screenshot(tabs, "j10-edit");
        ((TextView) tabs.findViewById(R.id.create_call_description_edit_text_view)).setText("Boom op, two weeks of nights.");
        tabs.findViewById(R.id.create_call_button).performClick();
        settle();
        Host.waitFor("saved", () -> tabs.findViewById(R.id.create_call_button) == null);
        settle();
        System.out.println("DETAIL2:\n" + top(tabs));
        Host.screenshot(tabs, "j10-detail2");
        tabs.onBackPressed();
        settle();
        System.out.println("ROW3: " + text(list.findViewHolderForAdapterPosition(3).itemView));
        tapRow(list, 3);
        Host.waitFor("detail", () -> tabs.findViewById(R.id.call_detail_delete_button) != null && tabs.findViewById(R.id.call_detail_delete_button).isShown());
        tabs.findViewById(R.id.call_detail_delete_button).performClick();
        settle();
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("ASK: " + text(ask.getWindow().getDecorView()));
        Host.screenshot(tabs, "j10-ask");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Host.waitFor("deleted", () -> list.getAdapter().getItemCount() == 3);
        System.out.println("TOAST: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        System.out.println("AFTER DELETE:\n" + top(tabs));
    }

    @Test
    public void explore() throws Exception {
        TabActivity tabs = Host.signIn("pro@example.com", "password1");
        TabLayout tabLayout = tabs.findViewById(R.id.tabs);
        ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(3).performClick();
        settle();
        System.out.println("TAB3:\n" + Host.screenText(tabs));
        Host.screenshot(tabs, "j9-tab3");
        FloatingActionMenu menu = tabs.findViewById(R.id.fab);
        FloatingActionButton create = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            View c = menu.getChildAt(i);
            if (c instanceof FloatingActionButton && ((FloatingActionButton) c).getLabelText() == null) c.performClick();
            if (c instanceof FloatingActionButton && "Create Call".equals(((FloatingActionButton) c).getLabelText())) create = (FloatingActionButton) c;
        }
        settle();
        Host.screenshot(tabs, "j9-fab");
        create.performClick();
        settle();
        Host.waitFor("spinner", () -> tabs.findViewById(R.id.create_call_select_production_spinner) != null
                && ((android.widget.Spinner) tabs.findViewById(R.id.create_call_select_production_spinner)).getCount() > 0);
        settle();
        Host.screenshot(tabs, "j9-create");
        android.widget.Spinner spinner = tabs.findViewById(R.id.create_call_select_production_spinner);
        spinner.setSelection(1);
        settle();
        System.out.println("AFTER SPINNER:\n" + top(tabs));
        tabs.findViewById(R.id.create_call_end_date_edit_text_view).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2027, 0, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        System.out.println("AFTER DATE:\n" + top(tabs));
        try {
            tabs.recreate();
            settle();
            System.out.println("RESTORE OK " + tabs.isDestroyed());
        } catch (Throwable t) { t.printStackTrace(System.out); }
        if (true) return;
        tabs.findViewById(R.id.create_call_button).performClick();
        settle();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("ALERT: " + ((TextView) d.findViewById(android.R.id.message)).getText());
        d.dismiss();
        tabs.findViewById(R.id.create_call_tags_container).performClick();
        settle();
        Host.waitFor("tags", () -> ShadowDialog.getLatestDialog() != d && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Gaffer") != null);
        android.app.Dialog tagDialog = ShadowDialog.getLatestDialog();
        ((View) find(tagDialog.getWindow().getDecorView(), "Gaffer").getParent()).performClick();
        settle();
        Host.screenshot(tagDialog.getOwnerActivity() == null ? tabs : tabs, "j9-tags-under");
        System.out.println("TAG DIALOG:\n" + text(tagDialog.getWindow().getDecorView()));
        tagDialog.findViewById(R.id.tag_selection_done_button).performClick();
        settle();
        Host.waitFor("count", () -> tabs.findViewById(R.id.create_call_tag_count_view).getVisibility() == View.VISIBLE);
        System.out.println("AFTER TAG:\n" + top(tabs));
        Host.screenshot(tabs, "j9-tagged");
        tabs.findViewById(R.id.create_call_button).performClick();
        settle();
        Host.waitFor("created", () -> tabs.findViewById(R.id.create_call_button) == null);
        settle();
        System.out.println("LIST:\n" + top(tabs));
        Host.screenshot(tabs, "j9-list");
    }
}
