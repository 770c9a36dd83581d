// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** Sizes and counts a quote carries. */
public enum EQuoteValue {
    ASK_SIZE, BID_SIZE, LAST_SIZE, VOLUME, OPEN_INTEREST
}
