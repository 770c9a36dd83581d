// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

public class ValueColor extends Value {
    private final java.awt.Color value;

    public ValueColor(java.awt.Color value) {
        super(EParamType.COLOR);
        this.value = value;
    }

    public java.awt.Color value() {
        return value;
    }

    @Override
    protected Object content() {
        return value;
    }
}
