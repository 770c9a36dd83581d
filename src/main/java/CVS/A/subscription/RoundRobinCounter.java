package CVS.A.subscription;

import CVS.LifecycleObject;

class RoundRobinCounter extends LifecycleObject {

    //
    // #region Data Members
    //

    private int max;
    private int current;

    //
    // Data Members
    // #endregion
    //


    //
    // #region Public API
    //

    @Override
    public void release() {
        if(isReleased2()) {
            return;
        }
        super.release();
    }

    /**
     * Example with max 2: the first call returns 0, then 1, 2, -2, -1, 0, 1, 2, -2, and so on.
     * After the first pass the values cycle through -max to max.
     */
    public int next() {
        int value = current;
        current++;
        if(current > max) {
            current = -max;
        }
        return  value;
    }

    //
    // Public API
    // #endregion
    //
}
