// Stand-in for Fast Android Networking (not served by any registry here); see README.
package com.androidnetworking.error;

/** A failed request: an HTTP error status or an I/O failure, its message saying which. */
public class ANError extends Exception {
    public ANError(String message, Throwable cause) {
        super(message, cause);
    }
}
