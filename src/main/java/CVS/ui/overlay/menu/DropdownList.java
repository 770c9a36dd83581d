/*
 * Shows a fixed number of LabelButton rows, one for each visible slot of an ItemWindow built over
 * the owner's items, with a ScrollThumb against the right edge. Scrolling moves the window, and
 * syncItems rebinds each row to the item now in its slot, so the same labels are reused. A press
 * or drag that lands on a row selects that row's item in the owner, which closes the list and
 * resets the scroll through reload. Painting is skipped while the owner's dirty flag, its open
 * state, is clear.
 */
package CVS.ui.overlay.menu;

import CVS.collections.ObjectList;
import CVS.q.c.layout.Region;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

class DropdownList extends Region
{
    /**
     * Source of the direction, the selected item and the open flag.
     */
    private ItemList owner;
    private ItemWindow model;
    private ObjectList<LabelButton> items;
    private ScrollThumb scrollBar;

    DropdownList(final ItemList owner)
    {
        this.owner = owner;
        model = new ItemWindow();
        model.setItems(owner.getOwner());

        scrollBar = new ScrollThumb(model);

        items = new ObjectList<>(7);

        // The number of labels is fixed here from getVisibleCount; later scrolling only changes
        // the item each label shows.
        for(int i = 0; i < model.getVisibleCount(); i++) {
            final ListItem o = model.getItemAt(i);
            final LabelButton label = new LabelButton(o);
            items.add(label);
        }
    }

    @Override
    public void release()
    {
        if(isReleased()) {
            return;
        }
        items.forEach(o -> o.release());
        items.release();
        model.release();
        owner = null;
        super.release();
    }

    @Override
    public void setColors(final Color newFillColor,
                          final Color newOutlineColor,
                          final Color newBorderColor)
    {
        super.setColors(newFillColor, newOutlineColor, newBorderColor);
        scrollBar.setColors(newFillColor, newOutlineColor, newBorderColor);
        items.forEach(o -> o.setColors(newFillColor, newOutlineColor,
                                       newBorderColor));
    }

    @Override
    public void setEnabled(final boolean enabled)
    {
        super.setEnabled(enabled);
        items.forEach(o -> o.setEnabled(enabled));
    }

    @Override
    public void setLocation(final int x, final int y)
    {
        super.setLocation(x, y);

        // Opening upwards shifts the rows down 1 pixel. Example: x = 10, y = 50 and rows 24 tall
        // put the labels at x = 11 and y = 50, 74, 98 downwards, or 51, 75, 99 upwards.
        int currY = y + (owner.isDownwards() ? 0 : 1);

        for(int i = 0; i < items.size(); i++) {
            final LabelButton label = items.get(i);
            label.setLocation(x + 1, currY);
            currY += label.getBounds().height;
        }

        layoutScrollBar();
    }

    @Override
    public void setWidth(final int width)
    {
        super.setWidth(width);

        // Rows are 10 pixels narrower while the scrollbar is enabled, e.g. width 100 gives labels
        // 90 wide; the scrollbar state is read only when this method runs.
        final int scrollbarProtrusion = scrollBar.isEnabled() ? 10 : 0;

        for(int i = 0; i < items.size(); i++) {
            final LabelButton label = items.get(i);
            label.setWidth(width - scrollbarProtrusion);
        }

        layoutScrollBar();
    }

    /**
     * The list height becomes the sum of the label heights, e.g. three labels 24 tall give 72; the
     * width is kept.
     */
    public void resizeItems()
    {
        int y = 0;

        for(int i = 0; i < items.size(); i++) {
            final LabelButton label = items.get(i);
            label.updateSize();
            y += label.getBounds().height;
        }

        setSize(getWidth(), y);
    }

    @Override
    public void paint(final Graphics g)
    {
        if(!owner.isDirty()) {
            return;
        }
        super.paint(g);

        for(int i = 0; i < items.size(); i++) {
            final LabelButton label = items.get(i);
            label.paint(g);
        }

        scrollBar.paint(g);
    }

    @Override
    public boolean releaseAt(final int x, final int y)
    {
        boolean hit = false;

        // Inside the list every label receives the release, and the loop does not stop at the
        // first hit.
        if(contains(x, y)) {
            hit |= scrollBar.releaseAt(x, y);

            for(int i = 0; i < items.size(); i++) {
                final LabelButton label = items.get(i);
                hit |= label.releaseAt(x, y);
            }
        }
        return hit;
    }

    @Override
    public boolean pressAt(final int x, final int y)
    {
        final boolean hit = super.pressAt(x, y);

        if(hit) {
            // Only a press inside the list reaches the scrollbar; when the scrollbar takes it, the
            // rows are rebound to the new offset.
            if(scrollBar.pressAt(x, y)) {
                syncItems();
            }
        }
        return hit;
    }

    @Override
    public boolean isHitDrag(final int x, final int y)
    {
        boolean hit = false;

        if(contains(x, y)) {
            // The scrollbar is asked first; otherwise the first label reporting a hit has its item
            // selected, and the search stops there.
            hit |= scrollBar.isHitDrag(x, y);

            if(!hit) {
                for(int i = 0; i < items.size(); i++) {
                    final LabelButton label = items.get(i);
                    hit |= label.isHitDrag(x, y);

                    if(hit) {
                        final ListItem item = label.getItem();
                        selectItem(item);

                        break;
                    }
                }
            }
        }
        return hit;
    }

    @Override
    public boolean isHitRadius(final int x, final int y, final int amount)
    {
        boolean hit = false;
        if(contains(x, y)) {
            if(amount != 0) {
                // Any nonzero amount scrolls exactly one row in its direction, e.g. 3 gives 1 and
                // -5 gives -1.
                final int shift = amount > 0 ? 1 : -1;

                if(scrollBar.contains(x, y)) {
                    // The scrollbar's own result does not change hit.
                    scrollBar.isHitRadius(x, y, amount);
                }

                if(model.scrollBy(shift)) {
                    syncItems();
                    scrollBar.updateThumb();
                }
                // Reports a hit for any nonzero amount inside the list, even when the window could
                // not move; an amount of zero gives false.
                hit = true;
            }
        }
        return hit;
    }

    @Override
    public boolean clickAt(final int x, final int y)
    {
        // The scrollbar is tried without the list's bounds check; the labels are tried only inside
        // the list, and each of them receives the click.
        boolean hit = scrollBar.clickAt(x, y);

        if(hit) {
            syncItems();
        }
        else {
            if(contains(x, y)) {
                for(int i = 0; i < items.size(); i++) {
                    final LabelButton label = items.get(i);
                    hit |= label.clickAt(x, y);
                }
            }
        }

        return hit;
    }

    @Override
    public boolean isHitPress(final int x, final int y)
    {
        boolean hit = false;
        if(contains(x, y)) {
            hit |= scrollBar.isHitPress(x, y);

            if(!hit) {
                for(int i = 0; i < items.size(); i++) {
                    final LabelButton label = items.get(i);
                    hit |= label.isHitPress(x, y);

                    if(hit) {
                        final ListItem item = label.getItem();
                        selectItem(item);

                        break;
                    }
                }
            }
        }
        return hit;
    }

    public void reload()
    {
        // Goes back to the first offset, then updates the thumb and rebinds the rows to match.
        model.resetOffset();
        scrollBar.updateThumb();
        syncItems();
    }

    public void setFont(final Font f)
    {
        items.forEach(o -> o.setFont(f));
    }

    private void syncItems()
    {
        for(int i = 0; i < items.size(); i++) {
            // Label i always shows window slot i.
            final ListItem o = model.getItemAt(i);
            items.get(i).setItem(o);
        }
    }

    private void layoutScrollBar()
    {
        final int yBias = owner.isDownwards() ? 0 : 1;

        final Rectangle b = getBounds();
        // Placed against the right edge with the same 1-pixel upward shift as the rows, then sized
        // 20 wide and as tall as the list.
        scrollBar.setLocation(b.x + b.width - scrollBar.getWidth(),
                              b.y + yBias);

        scrollBar.setSize(20, b.height);
    }

    private void selectItem(final ListItem item)
    {
        // Identity check: choosing the item that is already selected changes nothing and leaves
        // the list open.
        if(owner.getSelectedItem() == item) {
            return;
        }

        owner.setSelectedItem(item);
        // Clearing the flag and disabling the list close it; reload then returns the scroll to the
        // start.
        owner.setDirty(false);
        setEnabled(false);

        reload();
    }
}
