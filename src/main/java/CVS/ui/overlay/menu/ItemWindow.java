/*
 * Scroll window over a list of ListItem objects. It shows up to seven rows and keeps the offset of
 * the first one inside the range zero to total minus visible. ScrollThumb reads the total, visible
 * count and offset from it to size the thumb, and writes the offset back while the thumb is
 * dragged.
 */
package CVS.ui.overlay.menu;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

class ItemWindow extends LifecycleObject {

    private ObjectList items = new ObjectList();
    private int visibleCount;
    private int offset;

    public ItemWindow() {
    }

    @Override
    public void release() {
        if(isReleased2()) {
            return;
        }
        items.release();
        super.release();
    }

    /**
     * Items are appended to those already held, so calling this twice grows the list, and the
     * visible count is then recomputed.
     */
    public void setItems(ObjectListView list) {
        items.addAll(list);
        // at most seven rows are visible at once
        visibleCount = Math.min(items.size(), 7);
    }

    /**
     * Returns true only if clamping leaves a different offset; for example, with 10 items and 7
     * visible the maximum is 3, so scrollBy(5) from 0 moves to 3 and returns true, while
     * scrollBy(1) at 3 returns false.
     */
    public boolean scrollBy(int i) {
        boolean changed = false;
        int o = clampOffset(offset + i);
        if(offset != o) {
            offset = o;
            changed = true;
        }
        return changed;
    }

    public int getVisibleCount() {
        return visibleCount;
    }

    public int getItemTotal() {
        return items.size();
    }

    /**
     * The index counts from the first visible row, and callers keep it below the visible count.
     */
    public ListItem getItemAt(int i) {
        return (ListItem) items.get(offset + i);
    }

    public void resetOffset() {
        offset = 0;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int i) {
        offset = clampOffset(i);
    }

    /**
     * The maximum is items.size() minus visibleCount, which is zero when everything fits, so any
     * request then clamps to 0.
     */
    private int clampOffset(int i) {
        int min = 0;
        int max = items.size() - visibleCount;
        if(i > max) {
            i = max;
        }
        if(i < min) {
            i = min;
        }
        return i;
    }
}
