package ie.jallavex.freelance.GCM;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import ie.jallavex.freelance.SDK.Managers.APIManager;
import ie.jallavex.freelance.SDK.Models.Device;
import ie.jallavex.freelance.SDK.Models.Requests.PushRegisterPayload;

import retrofit2.Response;

/**
 * Started by TabActivity. Gets this device's push token, keeps it in prefs "tokenStore" under
 * "pushToken" (TabActivity.logout sends it), registers the device with the API and stores the
 * returned Device, whose token makes the push switch appear in Settings.
 */
public class GCMRegistrationIntentService extends IntentService {

    private static final String TAG = GCMRegistrationIntentService.class.getSimpleName();
    /**
     * The sender id of the app's push project, the entity the token is issued for.
     */
    private static final String SENDER_ID = "freelance-push";

    public GCMRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this).getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            getSharedPreferences("tokenStore", Context.MODE_PRIVATE).edit().putString("pushToken", token).apply();

            String appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            PushRegisterPayload payload = new PushRegisterPayload(token, Build.MANUFACTURER + " " + Build.MODEL,
                    appVersion, Build.VERSION.RELEASE);

            // This runs on the service's worker thread, so the call is made synchronously.
            Response<Device> response = APIManager.get().registerForPush(payload).execute();
            if (response.code() == 200 && response.body() != null) {
                response.body().saveDevice();
            } else {
                Log.d(TAG, "Push registration refused: " + response.code());
            }
        } catch (Exception e) {
            Log.d(TAG, "Push registration failed", e);
        }
    }
}
