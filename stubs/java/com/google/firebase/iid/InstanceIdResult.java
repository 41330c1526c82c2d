// Stand-in for Firebase Instance ID (Google's cloud can't be reached here): the token of an instance.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
