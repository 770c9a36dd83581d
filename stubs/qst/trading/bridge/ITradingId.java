// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** Identifies one run of an algo. */
public interface ITradingId {
    String id();
    int index();
    String name();
    String group();
}
