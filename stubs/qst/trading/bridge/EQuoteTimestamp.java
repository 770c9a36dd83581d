// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** Times a quote carries. */
public enum EQuoteTimestamp {
    ASK, BID, LAST, UPDATE, EXPIRATION
}
