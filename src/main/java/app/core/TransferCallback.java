package app.core;

/**
 * Told how TransferRequest's money-transfer service request ended, with the server's code.
 */
public interface TransferCallback {
    void onTransferResult(Boolean status, String response);
}
