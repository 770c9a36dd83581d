// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

import java.awt.Color;

/** What an algo draws on the chart. */
public interface IPresentation {
    ILabelsBox labelsBox();
    void show(String name, Color color, IBar bar, EBarSide side);
    void show(String name, Color color, IBar bar, double y);
}
