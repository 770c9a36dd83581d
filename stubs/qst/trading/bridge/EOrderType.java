// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** Type of an order. */
public enum EOrderType {
    MARKET, LIMIT, STOP
}
