// Stand-in for Firebase FirebaseInstanceId: the token of this app install, a random UUID made on first use and
// kept in the app's SharedPreferences, handed out through a Task (listeners called on the main thread).
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "com.google.android.gms.appid";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    private FirebaseInstanceId() {
    }

    public Task<InstanceIdResult> getInstanceId() {
        Task<InstanceIdResult> task = new Task<>();
        Context app = application();
        if (app == null) {
            task.setException(new IllegalStateException("FirebaseApp is not initialized in this process"));
            return task;
        }
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        final String installToken = token;
        task.setResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return installToken;
            }
        });
        return task;
    }

    /** The running application (the real SDK holds it from its start-up provider). */
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
