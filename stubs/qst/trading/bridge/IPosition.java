// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** A fill or open position as the algo sees it. */
public interface IPosition {
    IInstrument instrument();
    IOrder order();
    double price();
    EPositionSide side();
    long size();
    EPositionType type();
    ESource source();
}
