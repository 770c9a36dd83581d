// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

/** A price with the text it is shown as; without a text, the number is shown. */
public class ValuePrice extends Value {
    private final double value;
    private final String text;

    public ValuePrice(double value, String text) {
        super(EParamType.PRICE);
        this.value = value;
        this.text = text;
    }

    public double value() {
        return value;
    }

    @Override
    protected Object content() {
        return value;
    }

    @Override
    public String toString() {
        return text != null ? text : String.valueOf(value);
    }
}
