// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** Trading state of an instrument. */
public enum EQuoteStatus {
    TRADING, SUSPENDED, CLOSED, EXPIRED
}
