/*
 * Holds the data sent to register a device for push notifications. The token is fixed at
 * construction, type is always "android" and active starts true; the device name and both versions
 * stay null unless the four-argument constructor sets them.
 */
package ie.jallavex.freelance.SDK.Models.Requests;

public class PushRegisterPayload {
    String deviceName = null;
    String appVersion = null;
    final String type = "android";
    String systemVersion = null;
    final String deviceToken;
    Boolean active = true;

    public PushRegisterPayload(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public PushRegisterPayload(String deviceToken, String deviceName, String appVersion, String systemVersion) {
        this.deviceToken = deviceToken;
        this.deviceName = deviceName;
        this.appVersion = appVersion;
        this.systemVersion = systemVersion;
    }

}
