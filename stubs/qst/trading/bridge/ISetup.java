// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

import qst.trading.params.ParamsSet;
import qst.trading.params.ValuesSet;

/** The setup of an algo run. */
public interface ISetup {
    IInstrument instrument();
    Resolution resolution();
    IAccount account();
    ParamsSet setupParams();
    ValuesSet setupValues();
    ValuesSet algoValues();
}
