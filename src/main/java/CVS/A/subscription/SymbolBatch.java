/*
 * Builds each batch from the symbols whose count is still under their limit, counting each one
 * used. When none qualifies, the batch is every symbol with a positive limit, and those counts go
 * back to zero.
 */
package CVS.A.subscription;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

class SymbolBatch extends LifecycleObject {

    //
    // #region Data Members
    //

    private int[] limits;
    private int[] counts;
    private String[] symbols;
    private ObjectList pending;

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
        pending.release();
        super.release();
    }

    public String[] nextBatch() {
        for(int i = 0; i < counts.length; i++) {
            if(counts[i] < limits[i]) {
                pending.add(symbols[i]);
                counts[i]++;
            }
        }
        // Example with limits {2, 1} and counts {0, 0}: calls return [s0, s1], then [s0], then,
        // with both quotas used, [s0, s1] with counts reset to {0, 0}.
        if(pending.size()==0) {
            for(int i = 0; i< limits.length; i++) {
                if(limits[i] > 0) {
                    pending.add(symbols[i]);
                    counts[i] = 0;
                }
            }
        }

        String[] result = new String[pending.size()];
        for(int i = 0; i < pending.size(); i++) {
            result[i] = (String)  pending.get(i);
        }
        // pending is only scratch space and is emptied before each return, so no call leaks
        // symbols into the next.
        pending.clear();

        return result;
    }

    //
    // Public API
    // #endregion
    //
}
