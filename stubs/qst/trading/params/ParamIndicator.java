// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

public class ParamIndicator extends Param {
    private final ConstrainsIndicator constrains;

    /** constrains may be null, meaning any value. */
    public ParamIndicator(String name, ConstrainsIndicator constrains, ValueIndicator defaultVal) {
        super(name, EParamType.INDICATOR, defaultVal);
        this.constrains = constrains;
    }

    public ConstrainsIndicator constrains() {
        return constrains;
    }
}
