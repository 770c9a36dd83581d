// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** Side of an order. */
public enum EOrderSide {
    BUY, SELL
}
