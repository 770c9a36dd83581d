// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** An order as the algo sees it. */
public interface IOrder {
    String id();
    IInstrument instrument();
    double price();
    long quantity();
    long filled();
    EOrderSide side();
    EOrderType type();
    ESource source();
    EOrderStatus status();
}
