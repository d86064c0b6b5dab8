/*
 * Stand-in for the old GCM client's GCMRegistrar, which is not served: no registration is ever
 * recorded as sent to a server, so callers register through GoogleCloudMessaging.
 */
package com.google.android.gcm;

import android.content.Context;

public class GCMRegistrar {

    public static boolean isRegisteredOnServer(Context context) {
        return false;
    }
}
