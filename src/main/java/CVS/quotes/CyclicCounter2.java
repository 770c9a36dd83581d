package CVS.quotes;

import CVS.LifecycleObject;

class CyclicCounter2 extends LifecycleObject {
    private int limit;
    private int current;

    @Override
    public void release() {
        if (isReleased2())
            return;
        super.release();
    }

    /**
     * Returns the current value and advances it, wrapping to -limit once it
     * passes limit.
     */
    public int next() {
        // Returns the value before advancing. With limit 2 the sequence is 0, 1, 2, -2, -1, 0, and
        // so on; with limit 0 it always returns 0.
        int tempCurrent = current;
        current++;
        if (current > limit)
            current = -limit;
        return tempCurrent;
    }
}
