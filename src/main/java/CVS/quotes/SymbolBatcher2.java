/*
 * Hands out batches of symbols in which symbol i appears up to limits[i] times per round, starting
 * a new round when none has quota left.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

class SymbolBatcher2 extends LifecycleObject {
    private int[] limits;
    private int[] counts;
    private String[] symbols;
    private ObjectList queue;

    public void release() {
        if(this.isReleased2())
            return;
        this.queue.release();
        super.release();
    }

    public String[] drainPending() {
        // Example with limits {2, 0}: counts go {1,0}, then {2,0}. The third call finds nothing
        // eligible, so the refill returns symbol 0 and resets its count to 0. Limits of zero or
        // less are never returned.
        for(int i = 0; i < this.counts.length; i++) {
            if(this.counts[i] < this.limits[i]) {
                this.queue.add(this.symbols[i]);
                this.counts[i]++;
            }
        }

        if(this.queue.size() == 0) {
            for(int i = 0; i < this.limits.length; i++) {
                if(this.limits[i] > 0) {
                    this.queue.add(this.symbols[i]);
                    this.counts[i] = 0;
                }
            }
        }

        String[] result = new String[this.queue.size()];

        for(int i = 0; i < this.queue.size(); i++) {
            result[i] = (String)this.queue.get(i);
        }

        this.queue.clear();
        return result;
    }
}
