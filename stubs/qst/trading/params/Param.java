// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

/** A named, typed parameter with its default value. */
public abstract class Param {
    private final String name;
    private final EParamType type;
    private final Value defaultVal;

    protected Param(String name, EParamType type, Value defaultVal) {
        this.name = name;
        this.type = type;
        this.defaultVal = defaultVal;
    }

    public String name() {
        return name;
    }

    public EParamType type() {
        return type;
    }

    public Value defaultVal() {
        return defaultVal;
    }

    @Override
    public String toString() {
        return name;
    }
}
