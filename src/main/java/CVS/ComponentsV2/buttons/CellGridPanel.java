/*
 * Draws a grid of byte cells as single pixels, centred inside the button, and switches the pixel
 * colour between dark and light as the pointer enters and leaves. The cells are built lazily by
 * createCells on the first call to getCells, which also records the grid's width and height in
 * gridSize; refresh discards them so they are built again. The static helpers reshape ragged byte
 * arrays into new rectangular arrays that are padded, flipped, transposed or rotated.
 */
package CVS.ComponentsV2.buttons;

import CVS.ComponentsV2.ComponentButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class CellGridPanel extends ComponentButton {

    private Color darkColor = Color.DARK_GRAY;
    private Color lightColor = Color.LIGHT_GRAY;
    /**
     * The current drawing colour; it is one of the two colours below, chosen by onEnter and
     * onExit.
     */
    private Color paintColor = darkColor;
    private Dimension gridSize = new Dimension();
    private byte[][] cells = null;

    public CellGridPanel(String tip) {
	super(tip);
    }

    @Override
    public void dispose() {
	super.dispose();
    }

    public void setColors(Color dark, Color light) {
	// The current colour is matched by reference, so the hover state carries over to the new pair
	// of colours.
	if (paintColor == darkColor) {
	    paintColor = dark;
	} else if (paintColor == lightColor) {
	    paintColor = light;
	}

	darkColor = dark;
	lightColor = light;
    }

    @Override
    public void paintComponent(Graphics g) {

	super.paintComponent(g);

	Graphics2D g2d = (Graphics2D) g;

	g2d.setPaint(paintColor);

	final Dimension gridSize = getGridSize();
	// Subtraction binds tighter than the shift, so this is half the spare space; for example a
	// width of 25 with a grid 7 wide gives 18 >> 1 = 9.
	final int xOrigin = getWidth() - gridSize.width >> 1;
	final int yOrigin = getHeight() - gridSize.height >> 1;
	byte[][] cells = getCells();

	for (int y = 0; y < cells.length; ++y) {
	    for (int x = 0; x < cells[y].length; ++x) {
		// Any nonzero byte is lit, and a line with equal end points plots exactly one pixel.
		if (cells[y][x] != 0) {
		    g2d.drawLine(xOrigin + x, yOrigin + y, xOrigin + x, yOrigin + y);
		}
	    }
	}
    }


    /**
     * Subclasses supply the cells here; rows may differ in length, and a null result is replaced
     * by an empty grid.
     */
    protected byte[][] createCells() {
	return new byte[0][0];
    }


    public byte[][] getCells() {
	if (cells == null) {
	    cells = createCells();
	    if (cells == null) {
		cells = new byte[0][0];
	    }

	    // The grid height is the row count and its width is the longest row, so rows of 3, 5 and 4
	    // cells give a 5 by 3 grid.
	    int maxWidth = 0;
	    int maxHeight = cells.length;
	    for (int row = 0; row < cells.length; ++row) {
		maxWidth = Math.max(maxWidth, cells[row].length);
	    }

	    gridSize.setSize(maxWidth, maxHeight);
	}

	return cells;
    }

    public Dimension getGridSize() {
	// Builds the cells first if needed, because gridSize is only filled in while the cells are
	// built.
	if (cells == null) {
	    cells = getCells();
	}
	return gridSize;
    }

    public void refresh() {
	// Clearing the cache makes getCells call createCells again and recompute gridSize.
	cells = null;
	cells = getCells();
    }

    @Override
    protected void onEnter() {
	paintColor = lightColor;
	repaint();
    }

    @Override
    protected void onExit() {
	paintColor = darkColor;
	repaint();
    }

    public static byte[][] normalize(byte[][] cells) {

	if (cells == null || cells.length == 0) {
	    return cells;
	}

	final int rows = cells.length;
	// cols grows to the longest row; rows of 3, 5 and 4 give a new 3 by 5 array in which the short
	// rows are padded with zeros.
	int cols = cells[0].length;
	boolean normalized = true;

	for (int i = 0; i < rows; ++i) {
	    if (cells[i].length != cols) {
		normalized = false;
		cols = Math.max(cols, cells[i].length);
	    }
	}
	if (normalized) {
	    // An already rectangular array is returned as the same object, not copied.
	    return cells;
	}

	byte[][] normal = new byte[rows][cols];
	for (int i = 0; i < rows; ++i) {
	    for (int j = 0; j < cells[i].length; ++j) {
		normal[i][j] = cells[i][j];
	    }
	}
	return normal;
    }

    public static byte[][] flipVertical(byte[][] cells) {

	if (cells == null || cells.length == 0) {
	    return cells;
	}

	// After normalizing, every row is as long as cells[0], so the loops below stay in bounds.
	cells = normalize(cells);

	int rows = cells.length;
	int cols = cells[0].length;
	byte[][] flipped = new byte[cells.length][cells[0].length];

	for (int x = 0; x < rows; ++x) {
	    for (int y = 0; y < cols; ++y) {
		// Row x moves to row rows - x - 1; with 3 rows, row 0 becomes row 2.
		flipped[rows - x - 1][y] = cells[x][y];
	    }
	}

	return flipped;
    }

    public static byte[][] transpose(byte[][] cells) {
	if (cells == null || cells.length == 0) {
	    return cells;
	}

	cells = normalize(cells);

	int rows = cells.length;
	int cols = cells[0].length;
	byte[][] transposed = new byte[cells[0].length][cells.length];

	for (int x = 0; x < rows; ++x) {
	    for (int y = 0; y < cols; ++y) {
		// Cell (x, y) moves to (y, x), so a 2 by 3 array becomes 3 by 2.
		transposed[y][x] = cells[x][y];
	    }
	}

	return transposed;
    }

    public static byte[][] rotateClockwise(byte[][] cells) {

	if (cells == null || cells.length == 0) {
	    return cells;
	}

	cells = normalize(cells);

	int rows = cells.length;
	int cols = cells[0].length;
	byte[][] rotated = new byte[cells[0].length][cells.length];

	for (int i = 0; i < rows; ++i) {
	    for (int j = 0; j < cols; ++j) {
		// Row i, column j moves to row j, column rows - i - 1; with 2 rows the top-left cell (0,0)
		// lands at (0,1), so the first row becomes the last column.
		rotated[j][rows - i - 1] = cells[i][j];
	    }
	}

	return rotated;
    }

}
