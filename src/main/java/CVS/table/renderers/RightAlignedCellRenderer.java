/*
 * Right-aligns every cell by fixing the horizontal alignment, and otherwise renders like
 * BaseCellRenderer.
 */
package CVS.table.renderers;

public class RightAlignedCellRenderer extends BaseCellRenderer {

    @Override public int getHorizontalAlignment() {
        return RIGHT;
    }
}
