/*
 * Hit-tests a small box to the right of each row's index number in an interactive ItemList.
 * Hovering over that box on a row whose entry is partially fillable shows the list's hover tip
 * just below it. Pressing there toggles the entry's selected flag, and any press on a row repaints
 * the list. Both handlers work out the same box from the width of the entry's index text in the
 * default bold font.
 */
package CVS.M.pages;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.SwingUtilities;

class ItemMouseHandler extends MouseAdapter {
    final ItemList list;

    ItemMouseHandler(ItemList list) {
        super();
        Objects.requireNonNull(list);
        this.list = list;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        Point pt = e.getPoint();
        // locationToIndex returns the nearest row even below the last one, so the check against
        // the cell's bottom edge hides the tip in the empty area under the rows.
        int index = this.list.locationToIndex(pt);
        Rectangle bounds = this.list.getCellBounds(index, index);
        if (bounds == null) {
            this.list.tooltip.hide();
        } else if (bounds.y + bounds.height < e.getY()) {
            this.list.tooltip.hide();
        } else {
            if (index != -1) {
                int localX = e.getX() - (int)bounds.getX();
                int localY = e.getY() - (int)bounds.getY();
                ListItem item = this.list.getItemModel().getEntry(index);
                // The entry's own index number sets the text width, not the row number, so longer
                // numbers push the box to the right.
                String itemFileIndex = item.getIndex() + "";
                Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
                int textWidth = this.list.getFontMetrics(font).stringWidth(itemFileIndex);
                // Example: index text 12 px wide gives checkBoxLeft 17, so localX must be 23 to
                // 36. For a 20 px row, localY must be 1 to 19.
                int checkBoxLeft = 5 + textWidth;
                int factor = 10;
                if (localX > checkBoxLeft + factor / 2 && localX < checkBoxLeft + 2 * factor && localY > bounds.height / 2 - factor && localY < bounds.height / 2 + factor && item.isPartiallyFillable()) {
                    // The tip point is 5 px right of checkBoxLeft and 5 px below the row's middle.
                    // It is converted in place from list coordinates to screen coordinates before
                    // it is passed to show.
                    Point localPt = new Point(checkBoxLeft + factor / 2 + bounds.x, bounds.height / 2 + factor / 2 + bounds.y);
                    SwingUtilities.convertPointToScreen(localPt, this.list);
                    this.list.tooltip.show(localPt);
                    return;
                }
            }

            this.list.tooltip.hide();
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        Point pt = e.getPoint();
        int index = this.list.locationToIndex(pt);
        Rectangle bounds = this.list.getCellBounds(index, index);
        if (bounds == null) {
            // A press outside any row returns without repainting.
            return;
        }

        if (bounds.y + bounds.height < e.getY()) {
            return;
        }

        if (index != -1) {
            int localX = e.getX() - (int)bounds.getX();
            int localY = e.getY() - (int)bounds.getY();
            ListItem item = this.list.getItemModel().getEntry(index);
            String itemFileIndex = item.getIndex() + "";
            Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
            int textWidth = this.list.getFontMetrics(font).stringWidth(itemFileIndex);
            int checkBoxLeft = 5 + textWidth;
            int factor = 10;
            if (localX > checkBoxLeft + factor / 2 && localX < checkBoxLeft + 2 * factor && localY > bounds.height / 2 - factor && localY < bounds.height / 2 + factor && item.isPartiallyFillable()) {
                // Only partially fillable entries toggle. A press anywhere else on a row still
                // repaints the list.
                item.setSelected(!item.isSelected());
            }

            this.list.repaint();
        }
    }
}
