package ie.jallavex.freelance;

import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    static void openTab(TabActivity tabs, int index) {
        TabLayout tabLayout = tabs.findViewById(R.id.tabs);
        ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(index).performClick();
        Host.waitFor("tab " + index, () -> true);
    }

    static void tapRow(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.waitFor("tap", () -> true);
    }

    static void pressFab(TabActivity tabs, String label) {
        FloatingActionMenu menu = tabs.findViewById(R.id.fab);
        menu.open(false);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof FloatingActionButton && label.equals(((FloatingActionButton) child).getLabelText())) {
                child.performClick();
                Host.waitFor(label, () -> true);
                return;
            }
        }
        throw new AssertionError("no FAB " + label);
    }

    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = withText(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    static void tap(View view) {
        View v = view;
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        (v.hasOnClickListeners() ? v : view).performClick();
        Host.waitFor("tap", () -> true);
    }

    static String text(View root) {
        StringBuilder b = new StringBuilder();
        collect(root, b);
        return b.toString();
    }

    static void collect(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
    }

    static Fragment top(TabActivity tabs) {
        java.util.List<Fragment> f = tabs.getSupportFragmentManager().getFragments();
        return f.get(f.size() - 1);
    }

    @Test
    public void exploreEdit() throws Exception {
        TabActivity tabs = Host.signIn("crew@example.com", "password1");
        openTab(tabs, 3);
        Fragment profile = tabs.getSupportFragmentManager().getFragments().get(3);
        pressFab(tabs, "Edit User");
        Fragment edit = top(tabs);
        View v = edit.getView();
        System.out.println("EDITFORM " + edit + " " + Host.screenText(tabs).length() + " " + text(v));
        Host.screenshot(tabs, "p6-edit");
        EditText email = v.findViewById(R.id.update_user_email_edit_text);
        email.setText("chris@");
        v.findViewById(R.id.update_user_done_button).performClick();
        Host.waitFor("x", () -> true);
        System.out.println("EMAILERR " + email.getError() + " top " + top(tabs));
        email.setText("chris.crew@example.com");
        EditText name = v.findViewById(R.id.update_user_name_edit_text);
        name.setText("");
        v.findViewById(R.id.update_user_done_button).performClick();
        Host.waitFor("x", () -> true);
        System.out.println("NAMEERR " + name.getError() + " top " + top(tabs));
        name.setText("Chris Crewe");
        // photo
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bm.eraseColor(android.graphics.Color.BLUE);
        java.io.File f = new java.io.File(tabs.getCacheDir(), "me.png");
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(f)) { o.write("not an image".getBytes()); }
        v.findViewById(R.id.update_user_fab).performClick();
        Host.waitFor("x", () -> true);
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = org.robolectric.Shadows.shadowOf(tabs).getNextStartedActivityForResult();
        System.out.println("CHOOSER " + chooser.intent + " " + chooser.requestCode);
        org.robolectric.Shadows.shadowOf(tabs).receiveResult(chooser.intent, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(f)));
        Host.waitFor("x", () -> true);
        Host.runStartedServices();
        v.findViewById(R.id.update_user_done_button).performClick();
        Host.waitFor("x", () -> true);
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        android.widget.ProgressBar bar = v.findViewById(R.id.update_user_progress_bar);
        Host.waitFor("upload", () -> { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200)); return bar.getVisibility() != View.VISIBLE; });
        System.out.println("UPLOADED " + bar.getProgress() + " added " + edit.isAdded() + " " + tabs.getSupportFragmentManager().getFragments());
        // skills
        v.findViewById(R.id.update_user_tag_container).performClick();
        Host.waitFor("x", () -> true);
        Dialog d = ShadowDialog.getLatestDialog();
        Dialog dd = d;
        Host.waitFor("tags", () -> withText(dd.getWindow().getDecorView(), "Editor") != null);
        System.out.println("TAGDLG " + text(d.getWindow().getDecorView()) + " added " + edit.isAdded() + " " + tabs.getSupportFragmentManager().getFragments());
        tap(withText(d.getWindow().getDecorView(), "Sound Recordist"));
        tap(withText(d.getWindow().getDecorView(), "Editor"));
        Host.screenshot(tabs, "p6-tags");
        tap(withText(d.getWindow().getDecorView(), "Done"));
        System.out.println("AFTERTAGS " + text(v) + " added " + edit.isAdded() + " " + tabs.getSupportFragmentManager().getFragments());
        // calendar
        v.findViewById(R.id.update_user_edit_calendar_text_view).performClick();
        Host.waitFor("x", () -> true);
        d = ShadowDialog.getLatestDialog();
        System.out.println("CALDLG " + tabs.getSupportFragmentManager().getFragments() + " " + text(d.getWindow().getDecorView()));
        View c18 = withText(d.getWindow().getDecorView(), "18");
        System.out.println("C18 " + c18 + " " + c18.hasOnClickListeners() + " " + c18.getParent());
        tap(withText(d.getWindow().getDecorView(), "18"));
        tap(withText(d.getWindow().getDecorView(), "24"));
        tap(withText(d.getWindow().getDecorView(), "16"));
        tap(withText(d.getWindow().getDecorView(), "Done"));
        v.findViewById(R.id.update_user_done_button).performClick();
        Host.waitFor("saved", () -> !(top(tabs) instanceof ie.jallavex.freelance.Profile.UpdateUserFragment));
        Host.waitFor("x", () -> true);
        System.out.println("AFTERSAVE " + text(profile.getView()) + " cal " + ie.jallavex.freelance.SDK.Models.User.getInstance().getCalendarDates() + " photo " + ie.jallavex.freelance.SDK.Models.User.getInstance().getProfilePhoto());
        Host.screenshot(tabs, "p6-saved");
        profile.getView().findViewById(R.id.user_detail_image_view).performClick();
        Host.waitFor("x", () -> true);
        System.out.println("VIEWER " + ShadowDialog.getLatestDialog());
    }

    @Test
    public void exploreSearch() throws Exception {
        TabActivity tabs = Host.signIn("crew@example.com", "password1");
        openTab(tabs, 1);
        RecyclerView list = tabs.findViewById(R.id.user_selection_recycler_view);
        Host.waitFor("users", () -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        android.support.v7.widget.Toolbar toolbar = tabs.findViewById(R.id.toolbar);
        android.view.MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
        System.out.println("ITEM " + item + " " + item.getActionView());
        android.support.v7.widget.SearchView sv = (android.support.v7.widget.SearchView) item.getActionView();
        sv.findViewById(android.support.v7.appcompat.R.id.search_button).performClick();
        Host.waitFor("x", () -> true);
        EditText q = sv.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        q.setText("sou");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(999));
        System.out.println("AT999 " + list.getAdapter().getItemCount());
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1));
        Host.waitFor("search", () -> list.getAdapter().getItemCount() == 1);
        Host.waitFor("x", () -> true);
        System.out.println("SEARCH " + text(list));
        Host.screenshot(tabs, "p6-search");
        q.setText("so");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        Host.waitFor("full", () -> list.getAdapter().getItemCount() == 2);
        q.setText("pau");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        Host.waitFor("search", () -> list.getAdapter().getItemCount() == 1);
        System.out.println("PAU " + text(list));
        sv.findViewById(android.support.v7.appcompat.R.id.search_close_btn).performClick();
        Host.waitFor("x", () -> true);
        System.out.println("CLOSE1 " + q.getText() + " " + list.getAdapter().getItemCount());
        sv.findViewById(android.support.v7.appcompat.R.id.search_close_btn).performClick();
        Host.waitFor("x", () -> true);
        Host.waitFor("full", () -> list.getAdapter().getItemCount() == 2);
        System.out.println("CLOSE2 " + text(list));
    }

    @Test
    public void explore() throws Exception {
        TabActivity tabs = Host.signIn("crew@example.com", "password1");
        openTab(tabs, 3);
        Host.screenshot(tabs, "p6-profile");
        // skills dialog
        View page = tabs.findViewById(R.id.container);
        System.out.println("FRAGS " + tabs.getSupportFragmentManager().getFragments());
        Fragment profile = tabs.getSupportFragmentManager().getFragments().get(3);
        System.out.println("PROFILE " + profile + " TEXT " + text(profile.getView()));
        profile.getView().findViewById(R.id.user_detail_tag_list).performClick();
        Host.waitFor("dlg", () -> true);
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("SKILLS DIALOG " + d + " " + text(d.getWindow().getDecorView()));
        d.dismiss();
        profile.getView().findViewById(R.id.user_detail_two_week_calendar).performClick();
        Host.waitFor("dlg", () -> true);
        d = ShadowDialog.getLatestDialog();
        System.out.println("CAL DIALOG " + d + " " + text(d.getWindow().getDecorView()));
        d.dismiss();
        Host.waitFor("dlg", () -> true);
        // add job
        pressFab(tabs, "Add Previous Role");
        System.out.println("TOP " + top(tabs) + " " + text(top(tabs).getView()));
        tabs.findViewById(R.id.create_job_save_button).performClick();
        Host.waitFor("x", () -> true);
        System.out.println("ERR " + ((EditText) tabs.findViewById(R.id.create_job_title_edit_text)).getError());
        ((EditText) tabs.findViewById(R.id.create_job_title_edit_text)).setText("Focus Puller");
        ((EditText) tabs.findViewById(R.id.create_job_description_edit_text)).setText("Feature, Wicklow");
        tabs.findViewById(R.id.create_job_start_date_text_view).performClick();
        Host.waitFor("x", () -> true);
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dp.updateDate(2026, 2, 1);
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor("x", () -> true);
        tabs.findViewById(R.id.create_job_end_date_text_view).performClick();
        Host.waitFor("x", () -> true);
        dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dp.updateDate(2026, 3, 15);
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor("x", () -> true);
        Host.screenshot(tabs, "p6-createjob");
        System.out.println("FORM " + text(top(tabs).getView()));
        tabs.findViewById(R.id.create_job_save_button).performClick();
        Host.waitFor("saved", () -> !(top(tabs) instanceof ie.jallavex.freelance.Profile.Job.CreateJob));
        Host.waitFor("x", () -> true);
        System.out.println("AFTER ADD " + text(profile.getView()));
        RecyclerView jobs = profile.getView().findViewById(R.id.user_detail_recycler_view);
        Host.waitFor("rows", () -> jobs.getChildCount() == 3);
        // edit row 1 
        jobs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.job_item_edit_button).performClick();
        Host.waitFor("x", () -> true);
        android.support.v7.app.AlertDialog ad = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("EDITDLG " + text(ad.getWindow().getDecorView()));
        ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor("x", () -> true);
        System.out.println("EDITFORM " + text(top(tabs).getView()));
        EditText title = top(tabs).getView().findViewById(R.id.create_job_title_edit_text);
        title.setText("Gaffer (night unit)");
        top(tabs).getView().findViewById(R.id.create_job_save_button).performClick();
        Host.waitFor("saved", () -> !(top(tabs) instanceof ie.jallavex.freelance.Profile.Job.CreateJob));
        Host.waitFor("x", () -> true);
        System.out.println("AFTER EDIT " + text(profile.getView()));
        jobs.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.job_item_edit_button).performClick();
        Host.waitFor("x", () -> true);
        ad = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ad.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitFor("rows", () -> jobs.getAdapter().getItemCount() == 2);
        Host.waitFor("x", () -> true);
        System.out.println("AFTER DEL " + text(profile.getView()));
        Host.screenshot(tabs, "p6-jobs");
    }
}
