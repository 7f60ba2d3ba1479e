/*
 * Stand-in for Google Play services' GoogleCloudMessaging (play-services-gcm), which needs the
 * Google Play services app on the device; holds only the token scope the app asks InstanceID for.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
