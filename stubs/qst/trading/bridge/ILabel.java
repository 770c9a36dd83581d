// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

import java.awt.Color;

import qst.trading.params.Value;

/** A cell of the labels box. */
public interface ILabel {
    void customize(Color color);
    void setValue(Value value);
}
