/*
 * Keeps an ordered list of ItemContainer rows that hold text, link and action elements, each
 * created with the owning InfoOverlay. Every add method puts its element in the last row, creating
 * a row with alignment 0 if there is none. Each add then reruns updateLayout, which sizes bounds
 * to the widest row and the stacked row heights and places the rows inside bounds. move shifts
 * bounds and every row together, and the hit tests ask every row in turn.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.util.UrlBuilder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 *     The underlying data structure of InfoOverlay, which is used to actually
 *     paint the individual rows/cells/etc regardless of what those cells
 *     actually contains.
 */
class InfoBoxContainer
extends LifecycleObject
{
    /**
     * Passed to every row and element created here.
     */
    final InfoOverlay owner;


    private ObjectList items =
        new ObjectList(1);

    /**
     * Location set by move; size set only by updateLayout.
     */
    private Rectangle  bounds =
        new Rectangle();




    public InfoBoxContainer (InfoOverlay owner) {
        super();
        this.owner = owner;
    }


    @Override
    public void release() {
        if (isReleased2())
          return;

        // Elements and rows are released before the list that holds them.
        clearItems();
        items.release();

        super.release();
    }


    /**
     * Rows keep their place relative to bounds: moving from (10,10) to (15,8) gives dx=5 and
     * dy=-2, and every row shifts by that amount.
     */
    public synchronized void move (int x, int y) {
        int        dx = x - bounds.x;
        int        dy = y - bounds.y;
        ItemContainer item;

        bounds.setLocation (x, y);

        for (int i = 0; i < items.size(); i ++) {
            item = (ItemContainer) items.get (i);

            if (item != null) {
                item.setLocation (item.getX() + dx, item.getY() + dy);
            }
        }
    }


    public int getWidth() {
        return bounds.width;
    }


    public int getHeight() {
        return bounds.height;
    }


    /**
     * Runs in two passes. The first sets width to the widest row and height to the row heights
     * plus a 2-pixel gap between rows, so rows 12, 14 and 12 high give 12+2+14+2+12=42. The second
     * places the rows top-down from bounds.y.
     */
    private synchronized void updateLayout() {
        int                loffset;
        int                yOffset = 0;
        int                maxWidth = 0;
        int                defaultGap = 2;
        ItemContainer item;

        for (int i = 0; i < items.size(); i ++) {
            item = (ItemContainer) items.get (i);

            if (item != null) {
                maxWidth = Math.max (item.getWidth(), maxWidth);

                if (i > 0) yOffset += defaultGap;

                yOffset += item.getHeight();
            }
        }

        bounds.setSize (maxWidth, yOffset);

        loffset = bounds.y;

        for (int i = 0; i < items.size(); i ++) {
            item = (ItemContainer) items.get (i);

            if (item != null) {
                // yOffset is reused here as the row's x. With maxWidth 100 and a row 60 wide,
                // alignment 0 gives bounds.x+20 and 1 gives bounds.x+40, while any other alignment
                // stays at bounds.x.
                yOffset = bounds.x;

                // alignment 0 centers the row, 1 aligns it to the right
                if (item.getAlignment() == 0)  {
                    yOffset += (maxWidth - item.getWidth()) >> 1;
                } else if (item.getAlignment() == 1) {
                    yOffset += maxWidth - item.getWidth();
                }

                item.setLocation (yOffset, loffset);

                // The next row starts below this one plus the same gap used for the height.
                loffset += item.getHeight() + defaultGap;
            }
        }
    }


    public void paint (Graphics graphics, InteractionMode mode) {
        ItemContainer area;

        for (int i = 0; i < items.size(); i ++) {
            area = (ItemContainer) items.get (i);

            if (area != null) {
                area.paintItems (graphics, mode);
            }
        }
    }


    public void clearItems() {
        ItemContainer item;
        LabelElement ment;

        // Releases each row's elements and then the row. It then empties the list and lays out
        // again, which shrinks bounds to 0x0.
        for (int i = 0; i < items.size(); i ++) {
            item = (ItemContainer) items.get (i);

            if (item != null) {
                for (int j = 0; j < item.getItemCount(); j ++) {
                    ment = null;

                    if (item.getItem (j) != null) {
                        ment = item.getItem (j);
                    }

                    if (item != null
                                && ment != null) {
                      ment.release();
                    }
                }

                item.release();
            }
        }

        items.clear();
        updateLayout();
    }


    public void addText (String text, Font fot, Color color) {
        // The element joins the last row; call addRow first to begin a new line.
        currentRow().addItem (new LabelElement (owner, text, fot, color));
        updateLayout();
    }


    public void addLink (String text, UrlBuilder builder, Font fot, Color color) {
        currentRow().addItem (new InfoBoxLink (owner, text, builder, fot, color));
        updateLayout();
    }


    public void addIconText (String label, String name, StringActionListener listener, Font fot, Color color) {
        currentRow().addItem (new ActionArea (owner, label, name, listener, fot, color));
        updateLayout();
    }


    /**
     * The new empty row becomes the target of the add calls that follow.
     */
    public void addRow (byte aligment) {
        items.add (new ItemContainer (owner, aligment));
        updateLayout();
    }


    private ItemContainer currentRow() {
        ItemContainer row = (ItemContainer) items.last();

        // An empty list has no last row, so a row with alignment 0 is created.
        if (row == null) {
            row = new ItemContainer (owner, (byte) 0);
            items.add (row);
        }

        return row;
    }


    public boolean isAnyActive() {
        boolean    retV = false;
        ItemContainer item;

        for (int i = 0; i < items.size(); i ++) {
            item = (ItemContainer) items.get (i);

            if (item != null) {
                // Each row is asked even after one returns true, because the row's call comes
                // before the OR; the other three queries below work the same way.
                retV = item.hasSelectable() || retV;
            }
        }

        return retV;
    }


    public boolean isAnyToggled() {
        boolean    retV = false;
        ItemContainer area;

        for (int i = 0; i < items.size(); i ++) {
            area = (ItemContainer) items.get (i);

            if (area != null) {
                retV = area.hasHoverable() || retV;
            }
        }

        return retV;
    }


    /**
     * True if any row's hoverAt returned true for this point.
     */
    public boolean hitTest (int x, int y) {
        boolean    retV = false;
        ItemContainer area;

        for (int i = 0; i < items.size(); i ++) {
            area = (ItemContainer) items.get (i);

            if (area != null) {
                retV = area.hoverAt (x, y) || retV;
            }
        }

        return retV;
    }


    public boolean isOnIcon (int x, int y) {
        boolean    retV = false;
        ItemContainer area;

        for (int i = 0; i < items.size(); i ++) {
            area = (ItemContainer) items.get (i);

            if (area != null) {
                retV = area.clickAt (x, y) || retV;
            }
        }

        return retV;
    }


    public boolean isOnSelector (int x, int y) {
        boolean    retV = false;
        ItemContainer area;

        for (int i = 0; i < items.size(); i ++) {
            area = (ItemContainer) items.get (i);

            if (area != null) {
                retV = area.pressAt (x, y) || retV;
            }
        }

        return retV;
    }
}
