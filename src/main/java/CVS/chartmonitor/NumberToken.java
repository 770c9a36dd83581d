/*
 * Numeric operand in a rule expression. It prints through PriceCodec when a format char was given,
 * and otherwise through String.valueOf.
 */
package CVS.chartmonitor;

import CVS.contract.PriceCodec;

class NumberToken implements Expression {

    private double value;
    private char format = (char) 32;

    NumberToken(double value) {
        this.value = value;
    }

    NumberToken(double value, char format) {
        this.value = value;
        this.format = format;
    }

    double getValue() {
        return value;
    }

    @Override
    public String toString() {
        // char 32 is the default and means no format.
        if (format != ((char) 32)) {
            return PriceCodec.formatValue(format, value);
        } else {
            return String.valueOf(value);
        }
    }
}
