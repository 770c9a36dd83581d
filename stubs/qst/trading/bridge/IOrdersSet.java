// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** Orders by index. */
public interface IOrdersSet {
    int ordersNr();
    IOrder orderAt(int index);
}
