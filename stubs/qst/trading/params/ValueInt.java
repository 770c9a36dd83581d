// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

public class ValueInt extends Value {
    private final int value;

    public ValueInt(int value) {
        super(EParamType.INT);
        this.value = value;
    }

    public int value() {
        return value;
    }

    @Override
    protected Object content() {
        return value;
    }
}
