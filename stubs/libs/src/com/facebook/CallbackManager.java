// Stand-in for the Facebook SDK CallbackManager (+ Factory): routes an activity result to the Facebook
// callback registered for its request code (LoginManager registers its login callback here).
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

public interface CallbackManager {

    /** @return true when the result belonged to a registered Facebook request */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Stand-in plumbing: what a registered request does with its result. */
    interface ResultHandler {
        boolean onActivityResult(int resultCode, Intent data);
    }

    /** Stand-in plumbing: registers the handler of a request code. */
    void registerCallback(int requestCode, ResultHandler handler);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                private final SparseArray<ResultHandler> handlers = new SparseArray<>();

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    ResultHandler handler = handlers.get(requestCode);
                    return handler != null && handler.onActivityResult(resultCode, data);
                }

                @Override
                public void registerCallback(int requestCode, ResultHandler handler) {
                    handlers.put(requestCode, handler);
                }
            };
        }

        private Factory() {
        }
    }
}
