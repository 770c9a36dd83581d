// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** Which orders a set holds: all of the account, the algo's with or without those of past runs. */
public enum EOrdersSet {
    ALL_IN_ACCOUNT, ALGO_INCLUDE_HISTORY, ALGO_EXCLUDE_HISTORY
}
