// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

import qst.trading.params.Param;
import qst.trading.params.ParamsSet;
import qst.trading.params.Value;

/** An indicator with its parameters. */
public interface IIndicator {
    String type();
    ParamsSet params();
    Value getValue(Param param);
    void setValue(Param param, Value value);
}
