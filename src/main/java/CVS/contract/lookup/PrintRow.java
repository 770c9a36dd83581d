package CVS.contract.lookup;

import java.awt.Graphics;
import java.awt.Point;

/**
 * Represents information about a single row on print page; this can either be a Symbol, a (group) title or a separator.
 */
abstract class PrintRow {

    // the position of this row; top left corner of text.
    protected Point position;

    // The width of this PrintRow.
    protected int columnWidth;

    // The total height of the row that's drawn (in points).
    protected int height;

    // What type of row this is.
    protected RowType rowType;

    /**
     * Class constructor.
     *
     * @param builder The owner object.
     */
    PrintRow(SymbolPrintable builder) {
    }

    /**
     * Paint the row to the specified Graphics object.
     */
    public abstract void paint(Graphics pen);

    /**
     * Get the height of this row.
     *
     * @return the height.
     */
    public int getHeight() {
        // Subclasses must set the height in their constructor, because ColumnSection places rows
        // by it.
        return height;
    }

    /**
     * Get the RowType for this row.
     *
     * @return the rowType.
     */
    public RowType getRowType() {
        return rowType;
    }

    /**
     * Set the position of this row.
     *
     * @param point The position.
     */
    public void setPosition(Point point) {
        // The point is stored as given. ColumnSection passes a new Point for each row.
        this.position = point;
    }
}
