/*
 * Keeps an ordered run of samples whose Sample objects are reused: clear resets them and the count
 * without dropping them, and add then overwrites them from index 0, creating a new one only when
 * the list gives no Sample at that position.
 */
package CVS.K.a.data;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.K.algo.PriceField;

/**
*  Stores Samples of a single price field.
*/
public class SampleSeries extends LifecycleObject {
    private ObjectList samples = new ObjectList();
    /**
     * Number of valid samples; entries at or past count may be stale leftovers kept for reuse.
     */
    private int count = 0;


    public SampleSeries(PriceField field) {
    }


    public void release() {
        if (isReleased2())
            return;

        samples.release();

        super.release();
    }


    public void clear() {
        for (int i = 0; i < samples.size(); i++) {
            Sample s = (Sample)samples.get(i);
            s.value = Double.NaN;
            s.time = 0;
            s.volume = 0;
        }
        count = 0;
    }


    public void add(double value, long time, long volume) {
        Sample s = (Sample)samples.get(count);
        if (s == null) {
            s = new Sample(this);
            samples.add(s);
        }

        s.value = value;
        s.time = time;
        s.volume = volume;

        count ++;
    }


    public int getCount() {
        return count;
    }


    public double getValue(int index) {
        // Indexes at or beyond count read as empty, giving NaN here and 0 for time and volume,
        // even when a stale Sample is still held there.
        Sample s = index < count ? (Sample)samples.get(index) : null;
        return s == null ? Double.NaN : s.value;
    }


    public long getTime(int index) {
        Sample s = index < count ? (Sample)samples.get(index) : null;
        return s == null ? 0 : s.time;
    }


    public long getVolume(int index) {
        Sample s = index < count ? (Sample)samples.get(index) : null;
        return s == null ? 0 : s.volume;
    }
}
