/*
 * Stores the merged timeline labels as three index-aligned lists of level code, position and text,
 * exposed for reading through ColumnLookup. widthOf returns the stored position. Every method is
 * synchronized so that the lists stay in step.
 */
package CVS.chart;

import CVS.collections.IntList;
import CVS.collections.ObjectList;

class TimelineEntryList extends Lifecycle implements ColumnLookup {
    private IntList typeIds;
    private IntList offsets;
    private ObjectList texts;

    public TimelineEntryList() {
        typeIds = new IntList();
        offsets = new IntList();
        texts = new ObjectList();
    }

    @Override
    public void markDone() {
        // Nothing is released while isStarted reports true.
        if (isStarted()) {
            return;
        }
        typeIds.close();
        offsets.close();
        texts.release();
        super.markDone();
    }

    public synchronized void add(byte typeId, int offset, String text) {
        typeIds.add(typeId);
        this.offsets.add(offset);
        texts.add(text);
    }

    @Override
    public synchronized int columnCount() {
        return texts.size();
    }

    @Override
    public synchronized byte typeOf(int index) {
        // Level codes are stored as ints and narrowed back to byte here.
        return (byte) typeIds.get(index);
    }

    @Override
    public synchronized int widthOf(int index) {
        return offsets.get(index);
    }

    @Override
    public synchronized String nameOf(int index) {
        return (String) texts.get(index);
    }

    /**
     * Empties all three lists together; TimelineLayoutManager does this before each merge.
     */
    public synchronized void clearEntries() {
        typeIds.clear();
        offsets.clear();
        texts.clear();
    }
}
