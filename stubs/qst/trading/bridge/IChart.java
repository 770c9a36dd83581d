// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** The chart an algo runs on. */
public interface IChart {
    IInstrument instrument();
    Resolution resolution();
    IBar barAt(int index);
    int nrBars();
    void apply(IIndicator... indicators);
    IIndicator[] indicators();
}
