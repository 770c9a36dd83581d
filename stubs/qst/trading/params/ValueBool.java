// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

public class ValueBool extends Value {
    private final boolean value;

    public ValueBool(boolean value) {
        super(EParamType.BOOL);
        this.value = value;
    }

    public boolean value() {
        return value;
    }

    @Override
    protected Object content() {
        return value;
    }
}
