// Stand-in for Google Play services' GoogleCloudMessaging (a host program on the phone): the instance id scope.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
