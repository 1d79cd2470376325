// Stand-in for Firebase InstanceIdResult: the token of this app install.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
