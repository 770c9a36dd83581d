// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** The account an algo trades in. */
public interface IAccount {
    String accountId();
    String firmId();
    EProvider provider();
}
