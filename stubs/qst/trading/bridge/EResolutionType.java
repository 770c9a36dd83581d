// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** Unit of a chart resolution. */
public enum EResolutionType {
    MINUTELY, DAILY, WEEKLY, MONTHLY, QUARTERLY, YEARLY
}
