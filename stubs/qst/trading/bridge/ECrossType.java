// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** The direction of a cross. */
public enum ECrossType {
    FROM_ABOVE, FROM_BELLOW
}
