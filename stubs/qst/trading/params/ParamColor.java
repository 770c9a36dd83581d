// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

public class ParamColor extends Param {
    public ParamColor(String name, ValueColor defaultVal) {
        super(name, EParamType.COLOR, defaultVal);
    }
}
