// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** What changed on the chart. */
public enum EChartUpdate {
    BAR_ADDED, BAR_UPDATED, BAR_REMOVED
}
