// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

public class ValueText extends Value {
    private final String value;

    public ValueText(String value) {
        super(EParamType.TEXT);
        this.value = value;
    }

    public String value() {
        return value;
    }

    @Override
    protected Object content() {
        return value;
    }
}
