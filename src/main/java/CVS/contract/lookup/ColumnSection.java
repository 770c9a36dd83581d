package CVS.contract.lookup;

import CVS.collections.ObjectList;

import java.awt.Graphics;
import java.awt.Point;

/**
 * This class represents one of the two columns per sheet. It is responsible of
 * adding PrintRow elements until its column is full.
 */
class ColumnSection {

    // A list of PrintRows to paint for this sheet
    private ObjectList rows;

    // The position where that next row will be inserted.
    private int currentY;

    // The maximum height of the column.
    private int limit;

    // The width of this column.
    private int width;

    // The origin that the start of this column should be drawn at.
    private Point origin;

    // The Graphics context of the sheet of this ColumnSection.
    private Graphics graphics;

    // The owner object
    final PrintSheet sheet;

    /**
     * Class constructor.
     *
     * @param sheet Parent.
     * @param limit Free height.
     * @param width Free width.
     * @param origin Start of the new section.
     * @param graphics New painter context.
     */
    public ColumnSection(PrintSheet sheet, int limit, int width, Point origin,
            Graphics graphics) {

        // Setup instance reference
        this.sheet = sheet;

        // Create instance data
        this.rows = new ObjectList(1);
        // Y positions are relative to the column top.
        this.currentY = 0;
        this.limit = limit;
        this.width = width;
        this.graphics = graphics;
        this.origin = origin;
    }

    /**
     * Frees resources used by this object.
     */
    public void clear() {
        rows.release();
    }

    /**
     * Add a row to the next available place in this column.
     *
     * @param row
     */
    public void add(PrintRow row) {
        place(row);
    }

    /**
     * Add a row to the next available place in this column, preceded by a
     * separator if the column is not empty.
     *
     * @param row
     */
    public void addWithSeparator(PrintRow row) {
        // Add separator?
        if (rows.size() > 0) {
            // Top Separator
            place(new SeparatorRow(sheet.owner, width, graphics));
        }
        // The row itself
        place(row);
    }

    /**
     * Place the PrintRow in the row list.
     *
     * @param row
     */
    private void place(PrintRow row) {
        // Apply the row spacing, to all  lines except the first one.
        if (rows.size() > 0) {
            // Spacing goes between rows, never above the first. Two rows of height 10 end at 22
            // with spacing 2.
            this.currentY += SymbolPrintable.ROW_SPACING;
        }
        // Specify its position
        row.setPosition(new Point(origin.x, currentY));
        // Add to our list of rows.
        rows.add(row);
        // Update our "currentY" position, for the next row to be added.
        this.currentY += row.getHeight();
    }

    /**
     * @param row
     * @return a boolean value determining whether the specified PrintRow object
     *         can fit within this ColumnSection object.
     */
    public boolean canFit(PrintRow row) {

        boolean canFit = true;

        int height = 0;

        // Spacing is not counted here. A title reserves the plain font size on top of its height,
        // and a separator reserves both font sizes.
        switch (row.getRowType()) {

        case Symbol:
            // Simply get the Symbol height
            height = row.getHeight();
            break;

        case Title:
            // Get the title height, and add the font size.
            height = row.getHeight() + sheet.owner.fonts.getFontSize();
            break;

        case Separator:
            // Get the line height, and add the bold and the plain font sizes.
            height = row.getHeight() + sheet.owner.fonts.getBoldFontSize()
                    + sheet.owner.fonts.getFontSize();
            // With small fonts a 3-unit separator needs 3 + 9 + 7 = 19.
            break;

        default:
            break;

        }

        // Since we're done, now check if we're on the 'height' limit
        if (currentY + height > limit) {
            // A row may end exactly at the limit. Only going past it fails.
            canFit = false;
        }
        return canFit;
    }

    /**
     * Paint this column section to the given graphics context.
     *
     * @param graphics
     */
    public void paint(Graphics graphics) {

        // Paint rows
        for (int i = 0; i < rows.size(); i++) {
            ((PrintRow) rows.get(i)).paint(graphics);
        }
    }
}
