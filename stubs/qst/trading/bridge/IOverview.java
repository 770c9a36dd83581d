// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** Counts of the orders and positions of an algo run. */
public interface IOverview {
    int nrBuys();
    int nrSells();
    long qtyTotalLongs();
    long qtyTotalShorts();
    long qtyWorkingBuys();
    long qtyWorkingSells();
}
