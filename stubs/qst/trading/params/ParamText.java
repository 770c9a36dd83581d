// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

public class ParamText extends Param {
    private final ConstrainsText constrains;

    /** constrains may be null, meaning any value. */
    public ParamText(String name, ConstrainsText constrains, ValueText defaultVal) {
        super(name, EParamType.TEXT, defaultVal);
        this.constrains = constrains;
    }

    public ConstrainsText constrains() {
        return constrains;
    }
}
