// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

public class ParamInt extends Param {
    private final ConstrainsInt constrains;

    /** constrains may be null, meaning any value. */
    public ParamInt(String name, ConstrainsInt constrains, ValueInt defaultVal) {
        super(name, EParamType.INT, defaultVal);
        this.constrains = constrains;
    }

    public ConstrainsInt constrains() {
        return constrains;
    }
}
