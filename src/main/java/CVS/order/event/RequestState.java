/*
 * Stages of a request, from sent to fully answered.
 */
package CVS.order.event;

public enum RequestState {
    REQUEST_SENT,
    RESPONSE_PARTIALLY_RECEIVED,
    RESPONSE_RECEIVED
}
