// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** Positions by index. */
public interface IPositionsSet {
    int positionsNr();
    IPosition positionAt(int index);
}
