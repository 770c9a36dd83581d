// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

public class ParamLong extends Param {
    private final ConstrainsLong constrains;

    /** constrains may be null, meaning any value. */
    public ParamLong(String name, ConstrainsLong constrains, ValueLong defaultVal) {
        super(name, EParamType.LONG, defaultVal);
        this.constrains = constrains;
    }

    public ConstrainsLong constrains() {
        return constrains;
    }
}
