package CVS.A.unregister;

import CVS.LifecycleObject;

class Counter extends LifecycleObject {
    private int max;
    private int value;

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        super.release();
    }

    // Wraps around to -max after passing max
    public int nextValue() {
        // Returns the value before the increment. For example, max 3 gives 2, 3, -3, -2.
        int current = value++;
        if (value > max) {
            value = -max;
        }
        return current;
    }
}
