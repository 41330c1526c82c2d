// Stand-in for Firebase Cloud Messaging (Google's cloud can't be reached here): the token is always
// made on the device (see FirebaseInstanceId), so auto-init has nothing to switch.
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void setAutoInitEnabled(boolean enable) {
    }
}
