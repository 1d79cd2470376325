// Stand-in for Google Play services tasks.OnSuccessListener: called on the main thread when a Task succeeds.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
