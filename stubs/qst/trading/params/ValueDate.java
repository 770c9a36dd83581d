// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

public class ValueDate extends Value {
    private final java.util.Date value;

    public ValueDate(java.util.Date value) {
        super(EParamType.DATE);
        this.value = value;
    }

    public java.util.Date value() {
        return value;
    }

    @Override
    protected Object content() {
        return value;
    }
}
