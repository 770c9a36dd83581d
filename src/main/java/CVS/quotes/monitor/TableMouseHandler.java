/*
 * Adapts the panel's quote table for mouse and popup handling: it maps a point to cell hit
 * information, exposes the table as the component, and passes popup display on to the panel.
 */
package CVS.quotes.monitor;

import java.awt.Component;
import java.awt.Point;
import java.util.Objects;

import javax.swing.JPopupMenu;

class TableMouseHandler implements QuoteMonitorHost, CellPopupHost {
	
	final QuoteMonitorPanel owner;
	
	TableMouseHandler(QuoteMonitorPanel owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public CellHitInfo findCellAt(Point pt) {
		// The column comes from the column model by x and the row from the table by point; a point
		// off the table can give -1, which is passed on unchanged.
		int column = this.owner.quoteTable.getColumnModel().getColumnIndexAtX(pt.x);
		int row = this.owner.quoteTable.rowAtPoint(pt);
		QuoteField cuid = this.owner.quoteModel.getColumnKey(column);
		boolean editable = this.owner.quoteTable.isCellEditable(row, column);
		boolean isDrag = this.owner.quoteTable.isDragActive();
		
		return new CellHitInfo(row, column, cuid, editable, isDrag);
	}
	
	@Override
	public Component getComponent() {
		return this.owner.quoteTable;
	}
	
	@Override
	public void showPopupMenu(JPopupMenu popup) {
		this.owner.showPopupMenu(popup);
	}
}
