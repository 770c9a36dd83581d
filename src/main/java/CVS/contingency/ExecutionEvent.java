/*
 * Event kinds a contingency can be matched against; VwapAlgo.matches accepts only ORDER_UPDATE.
 */
package CVS.contingency;

public enum ExecutionEvent {
    ORDER_UPDATE, BUSTED_FILL, PRICE_CHANGED;
}
