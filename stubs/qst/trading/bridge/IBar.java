// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

import java.util.Date;

/** A price bar of the chart. */
public interface IBar {
    int index();
    double open();
    double close();
    double high();
    double low();
    Date timestamp();
    long volume();
    double value(IIndicator indicator);
    double value(IIndicator indicator, String lineId);
}
