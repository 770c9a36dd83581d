// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

import qst.trading.params.ValueIndicator;

/** Makes indicators for an algo. */
public interface IIndicatorsAPI {
    String[] available();
    IIndicator create(String name);
    IIndicator create(ValueIndicator value);
    ValueIndicator valueFor(IIndicator indicator);
}
