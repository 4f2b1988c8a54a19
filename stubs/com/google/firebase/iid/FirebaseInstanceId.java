/*
 * Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), whose client needs Google
 * Play services and Google's servers. It hands this install one token when first asked and keeps it.
 */
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * Never null here, unlike Firebase, where it can be null before registration.
     */
    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
