/*
 * Lays out one row of text cells, one for each column of a RowModel, and restyles them when the
 * model notifies it. The constructor places the cells side by side using the model's column widths
 * in text units and registers itself as a model listener. onEvent copies styling from the model
 * into every cell and recomputes cellBounds by scaling bounds with the text metrics. dispose
 * unregisters the listener and releases the cells.
 */
package CVS.quotes.ui;

import CVS.test.InstanceMonitor;
import CVS.ComponentsV2.listener.SimpleListener;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

class RowLayout implements SimpleListener {

private RowModel model;
private Vector cells;
private Rectangle bounds;
private Rectangle cellBounds;
private int gap;
private TextMetrics metrics;


public RowLayout(RowModel mod, TextMetrics tm) {
	this(mod, null, tm);
}

public RowLayout(RowModel mod, RepaintScheduler rs, TextMetrics tm) {
    InstanceMonitor.getInstance().onInstanceCreated(getClass());

	model = mod;
	metrics = tm;
	model.addListener(this);
	cellBounds = new Rectangle();
	gap = 12;
	int currOffset = 0;
	int maxWidth = 0;
	int maxHeight = 0;
	cells = new Vector();
	Vector columns = mod.getColumns();
	for (int i = 0; i < columns.size(); i++) {
		QuotePagesInfo col = (QuotePagesInfo) columns.elementAt(i);
		// The last argument is true only when this object is a DateColumnLayout.
		TextCell cell = CellFactory.create(col, rs, tm, this instanceof DateColumnLayout);
		Rectangle bnd = cell.getBaseBounds();
		// Cells are placed end to end, e.g. widths 8, 9 and 8 give x values of 0, 8 and 17 and a
		// total width of 25; the row height is taken from the last cell.
		bnd.x = currOffset;
		bnd.width = model.getColumnWidth(col);
		currOffset += bnd.width;
		cell.setBaseBounds(bnd);
		cells.addElement(cell);
		maxHeight = cell.getBaseBounds().height;
		maxWidth = currOffset;
	}
	bounds = new Rectangle(0, 0, maxWidth, maxHeight);
}

public void dispose() {
	if (model != null)
		model.removeListener(this);
	model = null;
	metrics = null;
	for (int i = 0; i < cells.size(); i++)
		((TextCell) cells.elementAt(i)).release();
	cells.clear();
}

@Override
protected void finalize() throws Throwable {
    InstanceMonitor.getInstance().onInstanceReleased(getClass());
    super.finalize();
}

void layoutAt(Rectangle bounds) {
	for (int i = 0; i < cells.size(); i++) {
		TextCell cell = (TextCell) cells.elementAt(i);
		Rectangle bnd = cell.getBaseBounds();
		// y is set directly, but x is shifted by bounds.x on every call, so repeated calls add up
		// the offsets.
		bnd.y = bounds.y;
		bnd.x += bounds.x;
		cell.setBaseBounds(bnd);
	}
	this.bounds.setBounds(bounds);
}

Rectangle getBounds() {
	return bounds;
}

Rectangle getCellBounds() {
	return cellBounds;
}

public void paintCells(Graphics g, int width, int height, boolean drawColumnLines, int fullWidth,
					   boolean isHeader) {
	for (int i = 0; i < cells.size(); i++) {
		TextCell cell = (TextCell) cells.elementAt(i);
		// Without column lines every cell is painted; with them, only cells that intersect the
		// clip are painted.
		if (!drawColumnLines)
			cell.paintAt(g, width, height, fullWidth, isHeader);
		else if (cell.getBounds().intersects(g.getClipBounds())) {
			cell.paintAt(g, width, height, fullWidth, isHeader);
		}
	}
}

void setCellText(ColumnType col, String text) {
	TextCell cell = findCell(col);
	if (cell != null)
		cell.setText(text);
}

void applyFormat(BoundsListener bl) {
	for (int i = 0; i < cells.size(); i++) {
		((TextCell) cells.elementAt(i)).setListener(bl);
	}
}

RowModel getModel() {
	return model;
}

Vector getCells() {
	return cells;
}

TextCell findCell(ColumnType col) {
	for (int i = 0; i < cells.size(); i++) {
		TextCell next = (TextCell) cells.elementAt(i);
		// Matches the column type by identity against the owner's getPages result; returns null
		// when no cell matches.
		if (col == next.getOwner().getPages()) {
			return next;
		}
	}
	return null;
}

void setGap(int gap) {
	this.gap = gap;
	for (int i = 0; i < cells.size(); i++) {
		TextCell cell = (TextCell) cells.elementAt(i);
		cell.setHeight(gap);
	}
}

void updateBounds() {
	// Scales the bounds in text units by the metrics, e.g. a width of 25 with a metrics width of 7
	// gives 175.
	cellBounds.setBounds(bounds.x * metrics.getWidth(),
	                     bounds.y * metrics.getHeight(),
	                     bounds.width * metrics.getWidth(),
	                     bounds.height * metrics.getHeight());
}

void adjustOffsets(boolean vertical, int margin, int gutterWidth) {
	if (vertical) {
		for (int i = 0; i < cells.size(); i++) {
			TextCell next = (TextCell) cells.get(i);
			// Only in vertical mode: the first cell moves to cellBounds.x and widens by margin,
			// and each later cell shifts right by margin times (1 + gutterWidth), e.g. margin 2
			// and gutter 3 give 8.
			if (i < 1) {
				next.getBounds().x = getCellBounds().x;
				next.getBounds().width += margin;
			} else {
				next.getBounds().x += (margin + (margin * gutterWidth));
			}
		}
	}
}

@Override
public void onEvent() {
	// Each cell is restyled from the model using its owner column, and cellBounds is refreshed
	// afterwards.
	for (int i = 0; i < cells.size(); i++) {
		TextCell cell = (TextCell) cells.elementAt(i);
		cell.setAlignment(model.getPadding(cell.getOwner()));
		cell.setSelected(model.isBold(cell.getOwner()));
		cell.setBackground(model.getBackground(cell.getOwner()));
		cell.setForeground(model.getForeground(cell.getOwner()));
		cell.setHeight(model.getFontSize(cell.getOwner()));
		cell.setBorderColor(model.getSeparatorColor());
	}
	updateBounds();
}

public boolean contains(int x, int y) {
	return bounds.contains(x, y);
}

}
