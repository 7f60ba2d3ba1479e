package ie.jallavex.freelance.Common;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import ie.jallavex.freelance.App;
import ie.jallavex.freelance.SDK.Managers.APIManager;
import ie.jallavex.freelance.TabActivity;

/**
 * The app's error and notice dialogs. Dialogs are skipped when the activity is null, finishing or
 * destroyed, as it is when an answer arrives after the user left the screen.
 */
public class Alert {

    /**
     * Shows a generic error with Retry, which runs retry, and Cancel.
     */
    public static void handleAPIError(Activity activity, Runnable retry) {
        handleAPIError(activity, "Something went wrong. Please try again.", retry);
    }

    /**
     * Shows message with Retry, which runs retry, and Cancel. When the session cookie is gone and
     * the activity is the TabActivity, the user is logged out with the "session ended" notice
     * instead; the activity is finished so later errors from the same screen do nothing.
     */
    public static void handleAPIError(Activity activity, String message, final Runnable retry) {
        if (isGone(activity)) {
            return;
        }
        if (!APIManager.hasCookie() && activity instanceof TabActivity) {
            ((TabActivity) activity).logout(true);
            activity.finish();
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        retry.run();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public static void paginatedErrorMessage(Activity activity) {
        show(activity, "Error", "Could not load the results. Please try again later.");
    }

    public static void incompleteInformation(Activity activity) {
        show(activity, "Incomplete Information", "Please fill in all the fields.");
    }

    public static void toast(String message) {
        Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private static void show(Activity activity, String title, String message) {
        if (isGone(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    private static boolean isGone(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
