// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** Whether a position entry is a fill or an open position. */
public enum EPositionType {
    OPEN, FILL
}
