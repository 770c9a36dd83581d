// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

public class ParamDate extends Param {
    private final ConstrainsDate constrains;

    /** constrains may be null, meaning any value. */
    public ParamDate(String name, ConstrainsDate constrains, ValueDate defaultVal) {
        super(name, EParamType.DATE, defaultVal);
        this.constrains = constrains;
    }

    public ConstrainsDate constrains() {
        return constrains;
    }
}
