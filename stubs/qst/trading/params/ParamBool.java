// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

public class ParamBool extends Param {
    public ParamBool(String name, ValueBool defaultVal) {
        super(name, EParamType.BOOL, defaultVal);
    }
}
