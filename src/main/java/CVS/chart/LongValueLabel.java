/*
 * Holds a long value and renders it lazily as text, rebuilding the string only after the value
 * changes.
 */
package CVS.chart;

class LongValueLabel extends TextHolder {

    private long value;
    private String text;

    /**
     * Creates an instance of LongValueLabel
     */
    public LongValueLabel(String label) {
        super(label);
        // Starting at -1 makes the setValue(0) call below differ from the stored value, so the
        // text is cleared and later rendered as "0".
        this.value = -1;
        setValue(0);
    }

    public void setValue(long dvalue) {
        if (this.value == dvalue) {
            return;
        }

        this.value = dvalue;

        this.text = null;
    }

    public String getText() {
        updateText();

        return text;
    }

    private void updateText() {
        if (text == null) {
            text = String.valueOf(value);
        }
    }

}
