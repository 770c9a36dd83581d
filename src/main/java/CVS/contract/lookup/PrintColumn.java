package CVS.contract.lookup;

import CVS.collections.ObjectList;

import java.awt.Graphics;

/**
 * Lays rows onto a growing list of two-column sheets, filling the last sheet before starting
 * another.
 */
class PrintColumn {

    // The list of sheets. Each sheet has two columns.
    private ObjectList rows;

    // The printable height of the sheet.
    private int height;

    // The printable width of the sheet.
    private int width;

    // the width of a column (with gutter).
    private int halfWidth;

    // the graphics context for this PageLayout.
    private Graphics graphics;

    // The owner object
    final SymbolPrintable owner;

    /**
     * Class constructor.
     *
     * @param owner The owner object.
     * @param height The height available on one sheet.
     * @param width The width available on one sheet.
     * @param graphics The graphics context.
     */
    public PrintColumn(SymbolPrintable owner, int height, int width,
            Graphics graphics) {

        // Setup instance reference
        this.owner = owner;

        // Init properties
        this.rows = new ObjectList(1);
        this.height = height;
        this.width = width;
        // Column width is half the sheet minus 1; e.g. 500 gives 249, the same as PrintSheet's
        // columns.
        this.halfWidth = width / 2 - 1; // 2 columns per sheet
        this.graphics = graphics;
    }

    /**
     * Frees resources used by this object.
     */
    public void clear() {
        for (int i = 0; i < rows.size(); i++) {
            ((PrintSheet) rows.get(i)).clear();
        }
        rows.release();
    }

    /**
     * Adds a group title, preceded by a separator.
     *
     * @param text The group title.
     */
    public void addHeader(String text) {
        TitleLine title = new TitleLine(owner, halfWidth, text, graphics);
        // Goes through addWithSeparator, so a separator precedes the title unless it starts an
        // empty column.
        findSheetFor(title).addWithSeparator(title);
    }

    /**
     * Add a Symbol to the paginated layout.
     *
     * @param symbol The symbol string to add.
     * @param description The description string.
     * @param pad The number of pixels that the symbol part should be padded with.
     */
    public void addSymbol(String symbol, String description, int pad) {
        // Calculate the size of the given symbol; the pad value is the size of
        // the longest symbol.
        int size = graphics.getFontMetrics().stringWidth(symbol);
        // The symbol field is at least as wide as the symbol itself, so a symbol wider than the
        // pad keeps its full width.
        if (size > pad) {
            pad = size;
        }

        // Create the Symbol
        WrappedDashLine line = new WrappedDashLine(owner, halfWidth, pad,
                symbol, description, graphics);

        findSheetFor(line).add(line);
    }

    /**
     * Get a PrintSheet for a given index.
     *
     * @param index
     * @return a PrintSheet
     */
    public PrintSheet getSheet(int index) {
        return (PrintSheet) rows.get(index);
    }

    /**
     * Get the sheet count.
     *
     * @return the sheet count.
     */
    public int getSheetCount() {
        return rows.size();
    }

    /**
     * Finds the available sheet that has space for the given row.
     *
     * @param row The row that should be added to the sheet.
     * @return The sheet.
     */
    private PrintSheet findSheetFor(PrintRow row) {

        PrintSheet result = (PrintSheet) rows.last();

        // Start a new sheet when there is none or the last one is full.
        if (rows.size() == 0 || !result.canFit(row)) {
            // A new sheet starts when the last sheet's right column has no room for the row.
            this.rows.add(new PrintSheet(owner, height, width, graphics));
            result = (PrintSheet) rows.last();
        }

        return result;
    }
}
