// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** Where a marker sits on a bar. */
public enum EBarSide {
    ABOVE_BAR, BELOW_BAR
}
