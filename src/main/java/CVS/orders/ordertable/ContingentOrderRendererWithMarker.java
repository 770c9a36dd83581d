/*
 * Same contingent icon rendering as its parent, tagged with ContingentMarker so code can tell
 * these renderers apart by type.
 */
package CVS.orders.ordertable;

import CVS.quotes.monitor.QuoteTable;
import CVS.text.CellGrid;

/**
 * The ContingentOrderRenderer with a marker
 *  
 */
public class ContingentOrderRendererWithMarker extends ContingentOrderRenderer implements ContingentMarker {
	public ContingentOrderRendererWithMarker(QuoteTable orderTable,
			CellGrid cellGrid) {
		super(orderTable, cellGrid);
	}
}
