// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

public class ValueLong extends Value {
    private final long value;

    public ValueLong(long value) {
        super(EParamType.LONG);
        this.value = value;
    }

    public long value() {
        return value;
    }

    @Override
    protected Object content() {
        return value;
    }
}
