/*
 * Holds a row of label elements for the overlay, lays them out left to right with their bottoms
 * aligned, and forwards painting and mouse events to each of them. Adding an item recomputes the
 * whole layout, while moving the container shifts every item by the same offset. The container's
 * bounds start at zero width and a height of 15 and are kept here, while each item keeps its own
 * bounds. The mouse methods OR the items' results and return true if any item did.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Objects;

class ItemContainer extends LifecycleObject {
    public ItemContainer(final InfoOverlay parent, final byte align) {
        super();

        Objects.requireNonNull(parent);
        items = new ObjectList(1);

        // The alignment is only stored and handed back through getAlignment; the layout does not
        // use it.
        alignment = align;
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        items.release();
        super.release();
    }

    public byte getAlignment() {
        return alignment;
    }

    public void addItem(final LabelElement element) {
        items.add(element);
        layoutItems();
    }

    public int getItemCount() {
        return items.size();
    }

    public LabelElement getItem(final int index) {
        return (LabelElement) items.get(index);
    }

    public synchronized void setLocation(final int x, final int y) {
        // Shifting by the delta rather than running the layout again keeps each item's offset
        // within the row; moving from (10,20) to (30,25) moves every item right 20 and down 5.
        int dx = x - bounds.x;
        int dy = y - bounds.y;

        bounds.setLocation(x, y);

        for (int i = 0; i < items.size(); ++i) {
            LabelElement element = (LabelElement) items.get(i);

            if (element != null) {
                element.setLocation(element.getX() + dx, element.getY() + dy);
            }
        }
    }

    public int getX() {
        return bounds.x;
    }

    public int getY() {
        return bounds.y;
    }

    public int getWidth() {
        return bounds.width;
    }

    public int getHeight() {
        return bounds.height;
    }

    private synchronized void layoutItems() {
        // Width is the sum of the item widths plus 5 between neighbours, and height is the tallest
        // item but at least 15; items of 40x12 and 30x18 give a 75x18 row.
        int width = 0;
        int height = 15;
        int spacing = 5;
        int minHeight = 15;
        LabelElement element;

        for (int i = 0; i < items.size(); i++) {
            element = (LabelElement) items.get(i);
            if (element != null) {
                height = Math.max(element.getHeight(), height);

                if (i > 0) {
                    width += spacing;
                }

                width += element.getWidth();
            }
        }

        if (height < minHeight) {
            height = minHeight;
        }

        bounds.setSize(width, height);

        int x = bounds.x;

        for (int i = 0; i < items.size(); i++) {
            element = (LabelElement) items.get(i);
            if (element != null) {
                // Items are bottom-aligned: in the 40x12 and 30x18 example the first sits 6 pixels
                // below the row top at x, and the second sits at the top at x + 45.
                element.setLocation(x, bounds.y + height - element.getHeight());
                x += element.getWidth() + spacing;
            }
        }
    }

    public void paintItems(final Graphics g, final InteractionMode paintMode) {
        for (int i = 0; i < items.size(); i++) {
            LabelElement element = (LabelElement) items.get(i);
            if (element != null) {
                element.paint(g, paintMode);
            }
        }
    }

    public boolean hasSelectable() {
        boolean result = false;
        LabelElement elem;

        for (int i = 0; i < items.size(); ++i) {
            elem = (LabelElement) items.get(i);

            if (elem != null) {
                result = elem.isSelectable() || result;
            }
        }

        return result;
    }

    public boolean hasHoverable() {
        boolean result = false;
        LabelElement elem;

        for (int i = 0; i < items.size(); ++i) {
            elem = (LabelElement) items.get(i);

            if (elem != null) {
                // Calls mouseExited on every item, so hover-tracking items such as clickable areas
                // drop their hover state; because the call is left of ||, no item is skipped once
                // another returns true.
                result = elem.mouseExited() || result;
            }
        }

        return result;
    }

    public boolean hoverAt(final int x, final int y) {
        boolean result = false;
        LabelElement elem;

        for (int i = 0; i < items.size(); ++i) {
            elem = (LabelElement) items.get(i);

            if (elem != null) {
                result = elem.mouseMoved(x, y) || result;
            }
        }

        return result;
    }

    public boolean clickAt(final int x, final int y) {
        boolean result = false;
        LabelElement elem;

        for (int i = 0; i < items.size(); ++i) {
            elem = (LabelElement) items.get(i);

            if (elem != null) {
                result = elem.mouseClicked(x, y) || result;
            }
        }

        return result;
    }

    public boolean pressAt(final int x, final int y) {
        boolean result = false;
        LabelElement elem;

        for (int i = 0; i < items.size(); ++i) {
            elem = (LabelElement) items.get(i);

            if (elem != null) {
                result = elem.pressAt(x, y) || result;
            }
        }

        return result;
    }

    private Rectangle bounds = new Rectangle(0, 0, 0, 15);
    private ObjectList items;
    private byte alignment;
}
