package CVS.alarms;

import CVS.contract.Contract;
import CVS.quotes.QuoteProxy;

/**
 * Keeps a count that can be incremented and decremented.
 */
public class Counter extends QuoteProxy {

    /**
     * Starts at zero and has no bounds. Decrement can go negative, and increment wraps at
     * Integer.MAX_VALUE.
     */
    private int count;

    public Counter(Contract contract) {
        super(contract);
    }

    public void increment() {
        this.count++;
    }

    public void decrement() {
        this.count--;
    }

    /**
     * Returns the current count.
     */
    public int initKeyMappings() {
        return count;
    }
}
