/*
 * Stand-in for the GCM client's GoogleCloudMessaging, which is not served in a form that sits
 * beside support 28.0.0: register() answers a registration id made on the device, one per app
 * install, without any network.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final SharedPreferences store;

    private GoogleCloudMessaging(Context context) {
        store = context.getApplicationContext().getSharedPreferences("gcm-stand-in", Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public synchronized String register(String... senderIds) throws IOException {
        String id = store.getString("registration_id", "");
        if (id.isEmpty()) {
            id = "gcm-" + UUID.randomUUID();
            store.edit().putString("registration_id", id).commit();
        }
        return id;
    }
}
