/*
 * Receives UDS notifications: a reset, or one UdsRequest.
 */
package CVS.quotes;

public interface UdsListener {
    void onReset();

    void onRequest(UdsRequest request);
}
