// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

public class ParamDouble extends Param {
    private final ConstrainsDouble constrains;

    /** constrains may be null, meaning any value. */
    public ParamDouble(String name, ConstrainsDouble constrains, ValueDouble defaultVal) {
        super(name, EParamType.DOUBLE, defaultVal);
        this.constrains = constrains;
    }

    public ConstrainsDouble constrains() {
        return constrains;
    }
}
