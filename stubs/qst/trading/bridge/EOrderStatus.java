// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** State of an order. */
public enum EOrderStatus {
    NEW_ORDER, PENDING_NEW, PARTIALLY_FILLED, FILLED, PENDING_REPLACE, REPLACING, PENDING_CANCEL, CANCELED, EXPIRED
}
