/*
 * Holds event-to-path entries in a raw Vector in insertion order and answers every lookup by a
 * linear scan. Sorting hands the same vector to Sorter with one of four comparators built when the
 * list is created.
 */
package CVS.mapping;

import CVS.ComponentsV2.SortOrder3;
import CVS.util.ObjectComparator;
import CVS.util.Sorter;

import java.util.Vector;

class SoundMappingList {

    private Vector entries = new Vector();
    private ObjectComparator ascendingEventComparator = new EventAscendingComparator(this);
    private ObjectComparator descendingEventComparator = new EventDescendingComparator(this);
    private ObjectComparator ascendingPathComparator = new PathAscendingComparator(this);
    private ObjectComparator descendingPathComparator = new PathDescendingComparator(this);

    public SoundMappingList() {
    }

    public void addMapping(SoundEvent evt, String path) {
        entries.add(new SoundMapping(evt, path));
    }

    /**
     * The index follows the current vector order, which sorting changes; an index out of range
     * throws ArrayIndexOutOfBoundsException.
     */
    public SoundMapping getMapping(int i) {
        return (SoundMapping) entries.elementAt(i);
    }

    public void sortByEvent(SortOrder3 order) {
        // Any order other than ASCENDING, null included, picks the descending comparator.
        Sorter.sort(entries, order == SortOrder3.ASCENDING ? ascendingEventComparator : descendingEventComparator);
    }

    public void sortByPath(SortOrder3 order) {
        Sorter.sort(entries, order == SortOrder3.ASCENDING ? ascendingPathComparator : descendingPathComparator);
    }

    public String getPath(SoundEvent evt) {

        // The cast is needed because the vector is raw; only addMapping adds to it, and it always
        // adds SoundMapping objects.
        for (SoundMapping entry : (Vector<SoundMapping>) entries) {
            // The first matching entry wins; with no match the empty string comes back, which
            // callers read as no sound.
            if (entry.getEvent().equals(evt)) {
                return entry.getPath();
            }
        }

        return "";
    }

    public void setPath(SoundEvent evt, String path) {

        // Unlike getPath, this updates every entry for the event, not just the first.
        for (SoundMapping entry : (Vector<SoundMapping>) entries) {
            if (entry.getEvent().equals(evt)) {
                entry.setPath(path);
            }
        }
    }

    public boolean hasMapping(SoundEvent evt) {

        for (SoundMapping entry : (Vector<SoundMapping>) entries) {
            if (entry.getEvent().equals(evt)) {
                return true;
            }
        }

        return false;
    }

    public int size() {
        return entries.size();
    }

    void clear() {
        entries.clear();
    }
}
