/*
 * A mutable holder for a price code, value and bounds, plus a button style. Each setter returns
 * this so calls can be chained, and nothing here checks value against min or max.
 */
package CVS.contract;

import CVS.ComponentsV2.editors.ButtonStyle;
import CVS.ComponentsV2.editors.DefaultButtonStyle;

public class ValueBuilder {
    private char type;
    private double value;
    private double min;
    private double max;
    private ButtonStyle formatter;

    public ValueBuilder() {
        this.type = ' ';
        this.value = 0.0;
        // Defaults span the whole finite double range, so an unset bound never restricts anything.
        this.min = -Double.MAX_VALUE;
        this.max = Double.MAX_VALUE;
        this.formatter = null;
    }

    public char getType() {
        return this.type;
    }

    public ValueBuilder setType(char type) {
        this.type = type;
        return this;
    }

    public double getValue() {
        return this.value;
    }

    public ValueBuilder setValue(double value) {
        this.value = value;
        return this;
    }

    public double getMin() {
        return this.min;
    }

    public ValueBuilder setMin(double min) {
        this.min = min;
        return this;
    }

    public double getMax() {
        return this.max;
    }

    public ValueBuilder setMax(double max) {
        this.max = max;
        return this;
    }

    /**
     * A DefaultButtonStyle is created on first use and then kept.
     */
    public ButtonStyle getFormatter() {
        if (this.formatter == null) {
            this.formatter = (new DefaultButtonStyle());
        }
        return this.formatter;
    }

    /**
     * Passing null makes the next getFormatter create a fresh default again.
     */
    public ValueBuilder setFormatter(ButtonStyle formatter) {
        this.formatter = formatter;
        return this;
    }

}
