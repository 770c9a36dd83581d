// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** A table of labels drawn on the chart. */
public interface ILabelsBox {
    void define(int nrRows, int nrCols);
    ILabel headerAt(int index);
    ILabel labelAt(int row, int col);
    int nrRows();
    int nrCols();
}
