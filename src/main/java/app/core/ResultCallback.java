/*
 * Callback reporting whether an operation succeeded, together with a response message.
 */
package app.core;

public interface ResultCallback {
    void onResult(Boolean successful, String responseMessage);
}
