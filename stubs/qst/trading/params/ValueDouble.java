// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

public class ValueDouble extends Value {
    private final double value;

    public ValueDouble(double value) {
        super(EParamType.DOUBLE);
        this.value = value;
    }

    public double value() {
        return value;
    }

    @Override
    protected Object content() {
        return value;
    }
}
