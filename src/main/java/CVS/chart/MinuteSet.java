/*
 * Keeps an ascending list of distinct minute-floored times, guarded by locking the list, with
 * lookups for the nearest entry at or below a time and for steps from it.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.LongList;

class MinuteSet extends LifecycleObject {
    private LongList minutes = new LongList(1);

    public MinuteSet() {
    }

    @Override
    public void release() {
        if (isReleased2())
            return;
        minutes.close();
        super.release();
    }

    /**
     * A linear scan inserts before the first larger entry and drops duplicates, so the list stays
     * ascending.
     */
    public void add(long time) {
        long timestamp = toMinute(time);

        synchronized (minutes) {
            for (int i = 0; i < minutes.size(); i++) {
                long key = minutes.get(i);
                if (key >= timestamp) {
                    if (key == timestamp)
                        return;
                    if (key > timestamp) {
                        minutes.insert(timestamp, i);
                        return;
                    }
                }
            }

            minutes.add(timestamp);
        }

    }

    public long floor(long time) {
        long timestamp = toMinute(time);
        synchronized (minutes) {
            for (int i = minutes.size() - 1; i >= 0; i--) {
                long key = minutes.get(i);
                if (key <= timestamp)
                    return key;
            }

            // 0 when no entry is at or before the time.
            return 0;
        }
    }

    public long toMinute(long value) {
        return 60000L * (value / 60000L);
    }

    public long stepBy(long time, int m) {
        long first = floor(time);
        long second = toMinute(time);
        long d = (m * 60000L);
        // Steps from the floor entry in m-minute blocks: floor 09:30, time 10:17:45 and m 15 give
        // 10:15. m must be non-zero because d divides.
        long value = first + ((second - first) / d) * d;
        return value;
    }
}
