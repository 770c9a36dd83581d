/*
 * Wraps a Security as a ComContract carrying a non-negative count: negative amounts are clamped to
 * zero, and the one-argument constructor starts at zero.
 */
package CVS.contract;

public class CountedWrapper extends ComContract implements Countable {
    private int count;

    public CountedWrapper(Security security) {
        super(security);
        this.count = 0;
        // resetCache runs only after count is assigned.
        resetCache();
    }

    public CountedWrapper(Security security, int amount) {
        super(security);
        this.count = Math.max(amount, 0);
        resetCache();
    }

    public int count() {
        return this.count;
    }

}
