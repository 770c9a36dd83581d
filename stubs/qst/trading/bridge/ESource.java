// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** Who placed an order: this run of the algo, a past run, or no algo. */
public enum ESource {
    ALGO_THIS_INSTANCE, ALGO_PAST_INSTANCE, NOT_IN_ALGO
}
