/*
 * Mutable serializable pairing of one char and one double; set replaces both together, so the two
 * fields never come from different calls.
 */
package CVS.contract;

import java.io.Serializable;

public class CharDoublePair implements Serializable {
    private char symbol;
    private double value;

    public CharDoublePair(char symbol, double value) {
        this.symbol = symbol;
        this.value = value;
    }

    public char getSymbol() {
        return symbol;
    }

    public double getValue() {
        return value;
    }

    public void set(char symbol, double value) {
        this.symbol = symbol;
        this.value = value;
    }
}
