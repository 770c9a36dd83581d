// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

public class ParamCurrency extends Param {
    private final ConstrainsCurrency constrains;

    /** constrains may be null, meaning any value. */
    public ParamCurrency(String name, ConstrainsCurrency constrains, ValueCurrency defaultVal) {
        super(name, EParamType.CURRENCY, defaultVal);
        this.constrains = constrains;
    }

    public ConstrainsCurrency constrains() {
        return constrains;
    }
}
