/*
 * distribute fills one count per slot, and each nextCount call hands out the next slot's count in
 * a cycle. Over one full cycle of size calls, the counts add up to the requested ticks. release
 * empties the table, so nextCount then returns 0.
 */
package CVS.chart;

/**
 * Spreads a number of ticks per second evenly over a fixed number of timer slots.
 */
class RateDistributor extends CVS.LifecycleObject {
    
    private final int size;
    private int index;
    private int[] counts;
    
    public RateDistributor(int size) {
        this.size = size;
        this.index = 0;
        counts = new int[size];
    }
    
    @Override
    public synchronized void release() {
        if (isReleased2()) return;
        
        counts = null;
        super.release();
    }
    
    public int getSize() {
        return size;
    }
    
    public synchronized void distribute(int ticks) {
        if (isReleased2()) return;
        
        index = 0;
        // Each slot gets the base share t, and the remainder r is spread by giving one extra to
        // exactly r slots, interleaved by comparing how far each group has progressed. Example
        // with size 25 and ticks 60: t is 2 and r is 10, so ten slots hold 3 and fifteen hold 2,
        // totalling 60.
        int t = size == 0 ? 0 : ticks / size;
        int r = ticks - t * size;
        int[] hits = new int[size];
        if (r > 0) {
            int h2 = size - r;
            int c1 = 0;
            int c2 = 0;
            
            for (int i = 0; i < size; i++) {
                if (c1 == r) {
                    hits[i] = 0;
                } else if (c2 == h2) {
                    hits[i] = 1;
                } else {
                    double g1 = 1d * (c1 + 1) / r;
                    double g2 = 1d * (c2 + 1) / h2;
                    
                    if (Double.compare(g1, g2) <= 0) {
                        hits[i] = 1;
                        c1++;
                    } else {
                        hits[i] = 0;
                        c2++;
                    }
                }
            }
        }
        
        for (int i = 0; i < size; i++) {
            counts[i] = t + hits[i];
        }
    }
    
    public synchronized int nextCount() {
        if (counts == null) return 0;
        
        // The index is advanced before reading, so the first call after distribute returns slot 1
        // and slot 0 comes last in each cycle.
        index++;
        if (index == counts.length) {
            index = 0;
        }
        
        return index < counts.length ? counts[index] : 0;
    }
    
}
