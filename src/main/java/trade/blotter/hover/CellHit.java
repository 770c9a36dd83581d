/*
 * Plain holder filled by HoverScrollPane.cellAt with the table cell, quote model, entry and screen
 * geometry at a mouse location, then read by the hover and click handlers.
 */
package trade.blotter.hover;

import mimevo.loader.ContractCell;
import app.quote.table.QuoteTableModel;

import java.awt.Point;
import java.awt.Rectangle;

/**
 *	Model cell data at the mouse location.
 *
 */
public class CellHit {
	public int row;
	public int column;
	public Point screenPoint;
	public Point localPoint;
	public Point viewportOrigin;
	public QuoteTableModel model;
	public ContractCell cell;
	public boolean lowerHalf;
	public Rectangle viewRect;
	public Rectangle topLevelBounds;
	public Rectangle cellScreenRect;
}
