package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID, Google's push-token service, which can't be reached here.
 * It hands out this device's push token: one made up when the app first asks, the same for
 * FirebaseMessaging, until a test's own call to {@link #setToken} changes it (as a token refresh
 * would).
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token = "device-" + UUID.randomUUID();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    /** For tests: the token this device holds from now on. */
    public static void setToken(String token) {
        // Firebase's real FirebaseInstanceId has no such setter; its tokens come from Firebase's
        // servers.
        INSTANCE.token = token;
    }
}
