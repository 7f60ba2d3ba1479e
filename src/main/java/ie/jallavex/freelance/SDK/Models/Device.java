/*
 * Keeps one Device, the record returned by push registration, loaded on first use from the
 * "deviceManagerCache" entry of the private "userStore" preferences. getInstance parses that JSON
 * once and then returns the cached object. saveDevice writes the object back as JSON and makes it
 * the cached instance. Gson reads and writes deviceId under the key "id".
 */
package ie.jallavex.freelance.SDK.Models;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import ie.jallavex.freelance.App;

public class Device {

    public Boolean active = false;

    @SerializedName("id")
    public int deviceId;

    public String deviceToken;

    private static Device _device = null;

    public static Device getInstance() {
        if (_device == null) {
            _device = loadDevice();
            if (_device == null)
                _device = new Device();
        }
        return _device;
    }

    private static Device loadDevice() {
        SharedPreferences prefs = App.getContext().getSharedPreferences("userStore", Context.MODE_PRIVATE);
        // With nothing stored, the "{}" default yields a Device with active false, id 0 and a null
        // token.
        String deviceJSON = prefs.getString("deviceManagerCache", "{}");

        Gson gson = new GsonBuilder().create();

        Device device = gson.fromJson(deviceJSON, Device.class);
        return  device;
    }

    public void saveDevice() {
        Gson gson = new Gson();
        String stringDevice = gson.toJson(this);
        SharedPreferences prefs = App.getContext().getSharedPreferences("userStore", Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        prefs.edit().putString("deviceManagerCache", stringDevice).apply();
        _device = this;
    }
}
