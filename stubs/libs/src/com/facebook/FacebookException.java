// Stand-in for the Facebook SDK FacebookException: an error in a Facebook operation.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
