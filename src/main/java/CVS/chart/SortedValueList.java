/*
 * Holds label entries as two index-aligned lists, positions and texts, in the order they were
 * added. Every reader and mutator is synchronized, so both lists always change together.
 */
package CVS.chart;

import CVS.collections.IntList;
import CVS.collections.ObjectList;

class SortedValueList extends Lifecycle {
    private IntList positions;
    private ObjectList texts;

    public SortedValueList() {
        positions = new IntList();
        texts = new ObjectList();
    }

    @Override
    public void markDone() {
        // Nothing is released while isStarted reports true.
        if (isStarted()) {
            return;
        }
        positions.close();
        texts.release();
        super.markDone();
    }

    public synchronized void add(int position, String text) {
        positions.add(position);
        texts.add(text);
    }

    // removes the entry stored at the given position
    public synchronized void insertSorted(int position, String text) {
        // indexOf finds the first entry with this position, so when positions repeat, the earliest
        // such entry is removed from both lists.
        int index = positions.indexOf(position);
        positions.removeRange(index, 1);
        texts.removeRange(index, 1);
    }

    public synchronized int count() {
        return texts.size();
    }

    public synchronized int positionAt(int index) {
        return positions.get(index);
    }

    public synchronized String textAt(int index) {
        return (String) texts.get(index);
    }

    public synchronized void clearEntries() {
        positions.clear();
        texts.clear();
    }
}
