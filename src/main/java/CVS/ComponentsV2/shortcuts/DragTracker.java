package CVS.ComponentsV2.shortcuts;

import java.util.Objects;

/**
 * Last pointer position of a drag on an ItemListView, so each drag event scrolls by the travel
 * since the one before.
 */
class DragTracker {
    final ItemListView owner;
    private int lastY;

    DragTracker(ItemListView owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    void update(int x, int y) {
        this.lastY = y;
    }

    int getLastY() {
        return lastY;
    }
}
