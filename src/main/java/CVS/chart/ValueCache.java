/*
 * Holds a Hashtable that reset and clear both empty; it exposes no reads.
 */
package CVS.chart;

import java.util.Hashtable;

class ValueCache {
    private Hashtable cache = new Hashtable();

    public void reset() {
        this.clear();
    }

    public void clear() {
        this.cache.clear();
    }
}
