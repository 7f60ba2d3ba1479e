/*
 * Shows the settings screen: app version, the signed-in email, switches for private account and
 * push notifications, plus logout and a privacy page. onCreateView binds the views, fills them
 * from the cached User and Device, then attaches listeners. Each switch change sends an
 * asynchronous request through APIManager. A non-200 reply or a network failure reverts the switch
 * with its listener detached, so the revert does not send another request. The push controls
 * appear only when the device has a push token.
 */
package ie.jallavex.freelance.Settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ie.jallavex.freelance.Common.Alert;
import ie.jallavex.freelance.R;
import ie.jallavex.freelance.SDK.Managers.APIManager;
import ie.jallavex.freelance.SDK.Models.Device;
import ie.jallavex.freelance.SDK.Models.UpdateUser;
import ie.jallavex.freelance.SDK.Models.User;
import ie.jallavex.freelance.TabActivity;
import ie.jallavex.freelance.UI.AvenirButton;
import ie.jallavex.freelance.UI.AvenirTextView;
import ie.jallavex.freelance.Webview.SimpleWebView;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsFragment extends Fragment {

    /**
     * Takes no arguments; every value shown is read from the cached User and Device in
     * onCreateView.
     */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * These fields are null until ButterKnife.bind runs in onCreateView, and they are filled by
     * the view binder.
     */
    @Bind(R.id.settings_version_text_view)
    AvenirTextView versionTextView;
    @Bind(R.id.settings_signed_in_as_text_view)
    AvenirTextView signedInAsTextView;
    @Bind(R.id.settings_private_account_switch)
    SwitchCompat privateSwitch;
    @Bind(R.id.settings_push_enabled_text_view)
    AvenirTextView pushEnabledTextView;
    @Bind(R.id.settings_push_notifications_switch)
    SwitchCompat pushSwitch;
    @Bind(R.id.settings_logout_textview)
    AvenirTextView logoutTextView;
    @Bind(R.id.settings_push_title)
    AvenirTextView pushSettingsTitle;
    @Bind(R.id.settings_push_linear_layout)
    LinearLayout pushLinearLayout;
    @Bind(R.id.settings_privacy_button)
    AvenirButton privacyButton;

    /**
     * Kept as fields so the failure handlers can detach a listener, reset the switch and then
     * reattach the same listener.
     */
    private CompoundButton.OnCheckedChangeListener privateCheckListener;
    private CompoundButton.OnCheckedChangeListener pushCheckListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Must run before any bound field is used below.
        ButterKnife.bind(this, view);

        // Shows, for example, "Version 1.2. Build 34" from the package's version name and code. If
        // the package cannot be found, the text is left empty.
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            String build = String.valueOf(pInfo.versionCode);
            versionTextView.setText("Version " + version + ". Build " + build);
        } catch (PackageManager.NameNotFoundException e) {
            versionTextView.setText("");
        }


        String email = User.getInstance().getEmail();
        signedInAsTextView.setText("Signed in as: " + email);

        // The initial state is set before the listener is attached, so showing the stored value
        // sends no request.
        privateSwitch.setChecked(User.getInstance().getPrivateAccount());
        privateCheckListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                privateAccountToggled(isChecked);
            }
        };
        privateSwitch.setOnCheckedChangeListener(privateCheckListener);


        logoutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        // Without a device token the push section is hidden and pushCheckListener stays null.
        if (Device.getInstance().deviceToken != null) {
            pushSwitch.setChecked(Device.getInstance().active);
            pushCheckListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    pushToggled(isChecked);
                }
            };
            pushSwitch.setOnCheckedChangeListener(pushCheckListener);
        } else {
            pushLinearLayout.setVisibility(View.GONE);
            pushSettingsTitle.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Adds a web view fragment over the activity content and puts it on the back stack, so Back
     * removes it. The view binder's click listener calls this method.
     */
    @OnClick(R.id.settings_privacy_button)
    void showPrivacyPolicy(){
        FragmentTransaction tx = getFragmentManager().beginTransaction();
        tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        tx.add(android.R.id.content, SimpleWebView.newInstance("https://policy.example/privacy"));
        tx.addToBackStack(null);
        tx.commit();
    }


    /**
     * Saves the new state on the device first, then tells the server. On failure, both the saved
     * device state and the switch are rolled back to the opposite value.
     */
    private void pushToggled(final Boolean isChecked) {
        Device.getInstance().active = isChecked;
        Device.getInstance().saveDevice();
        HashMap<String, Boolean> json = new HashMap<>();
        json.put("pushEnabled", isChecked);
        APIManager.get().updatePushSettings(Device.getInstance().deviceId, json).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any status other than 200 goes through the same rollback path. onFailure never
                // reads its arguments, so passing nulls is harmless.
                if (response.code() != 200) {
                    this.onFailure(null, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Alert.toast("Failed to update push settings");
                Device.getInstance().active = !isChecked;
                Device.getInstance().saveDevice();
                // Detaching first stops setChecked from firing pushToggled again, which would send
                // a request for the reverted value.
                pushSwitch.setOnCheckedChangeListener(null);
                pushSwitch.setChecked(!isChecked);
                pushSwitch.setOnCheckedChangeListener(pushCheckListener);
            }
        });
    }

    /**
     * The server is updated and its answer stored as the cached User, so the switch shows the new
     * state when settings open again. The switch is reverted on failure.
     */
    private void privateAccountToggled(final Boolean isChecked) {
        UpdateUser updateUser = new UpdateUser();
        updateUser.privateAccount = isChecked;
        APIManager.get().updateUser(User.getInstance().getUserId(), updateUser).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // On 200 the returned User is saved, which replaces the cached user and broadcasts
                // "userUpdated". A 200 reply without a body changes nothing locally.
                if (response.code() != 200) {
                    this.onFailure(null, null);
                } else if (response.body() != null) {
                    response.body().saveUser();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Alert.toast("Failed to update setting");
                // Unlike the push switch, no local state changed before the request, so only the
                // switch is reverted. The listener is detached while that happens.
                privateSwitch.setOnCheckedChangeListener(null);
                privateSwitch.setChecked(!isChecked);
                privateSwitch.setOnCheckedChangeListener(privateCheckListener);
            }
        });
    }

    /**
     * The hosting activity must be a TabActivity, otherwise the cast throws. The logout work
     * itself is left to that activity.
     */
    private void logout() {
        TabActivity tabActivity = (TabActivity) getActivity();
        tabActivity.logout(false);
    }

}
