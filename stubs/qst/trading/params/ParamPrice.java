// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

public class ParamPrice extends Param {
    private final ConstrainsPrice constrains;

    /** constrains may be null, meaning any value. */
    public ParamPrice(String name, ConstrainsPrice constrains, ValuePrice defaultVal) {
        super(name, EParamType.PRICE, defaultVal);
        this.constrains = constrains;
    }

    public ConstrainsPrice constrains() {
        return constrains;
    }
}
