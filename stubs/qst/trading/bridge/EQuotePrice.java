// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** Prices a quote carries. */
public enum EQuotePrice {
    ASK, BID, LAST, HIGH, LOW, SETTLEMENT
}
