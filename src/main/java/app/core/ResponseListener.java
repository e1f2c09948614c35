package app.core;

/**
 * Receives a server reply: the decoded body, or with error true a network failure's message.
 */
public interface ResponseListener {
    void onResponse(String response, boolean error);
}
