package CVS.A.unregister;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

class BatchSender extends LifecycleObject {
    private int[] limits;
    private int[] counts;
    private String[] names;
    private ObjectList queue;

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        queue.release();
        super.release();
    }

    /**
     * Emits each name whose count is below its limit, once per call. Limits {2,1} for [a,b] give
     * [a,b], then [a], then a restart [a,b].
     */
    public String[] drainNames() {
        int i;
        for (i = 0; i < counts.length; i++) {
            if (counts[i] < limits[i]) {
                queue.add(names[i]);
                counts[i]++;
            }
        }
        boolean hasData = queue.size() != 0;
        // Once every name has reached its limit, start a new round
        if (!hasData) {
            for (i = 0; i < limits.length; i++) {
                // Names with a zero or negative limit are left out of the restart as well.
                if (limits[i] <= 0) {
                    continue;
                }
                queue.add(names[i]);
                counts[i] = 0;
            }
        }
        String[] snapshot = new String[queue.size()];
        for (i = 0; i < queue.size(); i++) {
            snapshot[i] = (String) queue.get(i);
        }
        // The queue is cleared so that the next call builds a fresh batch.
        queue.clear();
        return snapshot;
    }
}
