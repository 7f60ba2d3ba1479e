/*
 * A headless fragment that holds one connectivity receiver for as long as its activity is resumed,
 * registering it in onResume and removing it in onPause, so connectivity broadcasts only reach it
 * in the foreground and each one that reports no connectivity ends in an Alert toast.
 */
package ie.jallavex.freelance.Common;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Headless fragment that tells the user when the network is lost, while its activity is in the
 * foreground.
 */
public class NetworkHelper extends Fragment {

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra defaults to false, so a broadcast for a network gained or switched shows
            // nothing.
            if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                Alert.toast("No network connection. Check your connection and try again.");
            }
        }
    };

    public static NetworkHelper newInstance() {
        return new NetworkHelper();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration and removal must stay paired: unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onPause() {
        // Removed before super.onPause, while getActivity still returns the activity it was
        // registered with.
        getActivity().unregisterReceiver(connectivityReceiver);
        super.onPause();
    }
}
