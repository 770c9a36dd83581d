/*
 * Keeps a lazily created list of SeriesSample entries sorted by ascending quantity(), which holds
 * each sample's timestamp, and exposes them as DomSide levels. upsertSample and findSample rely on
 * that order and on timestamps being distinct and non-negative, so entry i never has a timestamp
 * below i; that bound lets both searches start no further right than index timestamp. New samples
 * are built with the shared context, and release clears and drops the list before the base release
 * runs.
 */
package CVS.dom;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import java.util.Objects;

class SampleCache extends LifecycleObject implements DomSide {
    /**
     * Required non-null and passed to every SeriesSample this cache creates, copies included.
     */
    final DomBook2 context;
    /**
     * Stays null until the first upsertSample, or a copyFrom from a cache that has a list; readers
     * treat null as empty.
     */
    private ObjectList samples = null;

    public SampleCache(DomBook2 context) {
        super();
        Objects.requireNonNull(context);
        this.context = context;
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        clearSamples();
        if (samples != null) {
            samples.release();
            samples = null;
        }
        super.release();
    }

    public void clearSamples() {
        var list = samples;
        if (list != null) list.clear();
    }

    @Override
    public int size() {
        var list = samples;
        return list == null ? 0 : list.size();
    }

    @Override
    public DomLevel levelAt(int index) {
        var list = samples;
        // Returns null when no list exists; bounds on index are left to ObjectList.get.
        return list == null ? null : (DomLevel)list.get(index);
    }

    public DomLevel findSample(int timestamp) {
        if (timestamp < 0) return null;
        var list = samples;
        if (list != null) {
            int first = 0;
            // Example: with timestamps [0, 3, 7], searching 3 sets last = min(3, 2) = 2, probes
            // index 1 and returns that entry.
            int last = Math.min(timestamp, list.size() - 1);
            while (first <= last) {
                int p = (first + last) >> 1;
                var s = (SeriesSample)list.get(p);
                if (s == null) return null;
                int t = s.quantity();
                if (t == timestamp) return s;
                if (t < timestamp) {
                    first = p + 1;
                } else {
                    last = p - 1;
                }
            }
        }
        return null;
    }

    public SeriesSample upsertSample(int timestamp, double close, long volume) {
        if (timestamp < 0) return null;
        if (samples == null) {
            var sample = new SeriesSample(context, timestamp);
            sample.setPrice(close);
            sample.setVolume(volume);
            samples = new ObjectList(1);
            samples.add(sample);
            return sample;
        }
        var oldSample = (SeriesSample)findSample(timestamp);
        if (oldSample != null) {
            oldSample.setPrice(close);
            oldSample.setVolume(volume);
            return oldSample;
        }
        var newSample = new SeriesSample(context, timestamp);
        newSample.setPrice(close);
        newSample.setVolume(volume);
        // Scans left from the same upper bound to the first smaller timestamp and inserts after
        // it; e.g. [2, 5, 9] with 6 starts at index 2, passes 9, stops at 5 and inserts at index
        // 2, giving [2, 5, 6, 9].
        int p = Math.min(timestamp, samples.size() - 1);
        for (; p >= 0; p--) {
            var s = (SeriesSample)samples.get(p);
            if (s.quantity() < timestamp) {
                samples.insert(newSample, p + 1);
                return newSample;
            }
        }
        // Reached when every timestamp in range is larger, so the new sample becomes the first
        // entry.
        samples.insert(newSample, 0);
        return newSample;
    }

    public void removeLast() {
        if (samples != null && samples.size() > 0) {
            samples.removeRange(samples.size() - 1, 1);
        }
    }

    public void copyFrom(SampleCache x) {
        if (x == null || x == this) return;
        if (samples != null) samples.clear();
        if (x.samples != null) {
            if (samples == null) samples = new ObjectList(x.size());
            for (var sample : (Iterable<SeriesSample>) x.samples) {
                var copy = new SeriesSample(context, sample.quantity());
                copy.setPrice(sample.price());
                // timestamp() returns the volume field, so this copies the source's volume.
                copy.setVolume(sample.timestamp());
                samples.add(copy);
            }
        }
    }

    public void removeAt(int index) {
        // Negative or out-of-range indexes, or a missing list, are ignored.
        if (index == -1 || index < 0) return;
        if (samples == null) return;
        if (samples.size() <= index) return;
        samples.removeRange(index, samples.size());
    }
}
