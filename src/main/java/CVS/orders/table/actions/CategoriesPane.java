/*
 * Paints four coloured bands, green, red, blue and yellow, that line up with groups of orders
 * table columns, starting at the calculated bid column. A ColumnsMonitor reports each layout
 * change. Band positions and widths are then recomputed from column offsets, and the pane is
 * resized and repainted.
 */
package CVS.orders.table.actions;

import CVS.ComponentsV2.ComponentPanel;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

class CategoriesPane extends ComponentPanel implements ColumnsListener {

	private ColumnsMonitor columnsMonitor;
	private int calcBidX;
	private int calcBidWidth;
	private int orderAskX;
	private int orderAskWidth;
	private int filledBidX;
	private int filledBidWidth;
	private int bidX;
	private int bidWidth;
	private Color greenColor;
	private Color redColor;
	private Color blueColor;
	private Color yellowColor;

	public CategoriesPane(OrdersTable table) {

		columnsMonitor = new ColumnsMonitor(table, this);

			greenColor = new Color(204, 255, 204); // light green
			redColor = new Color(255, 204, 204); // light red
			blueColor = new Color(200, 227, 255); // light blue
			yellowColor = new Color(255, 255, 204); // light yellow

	}

	@Override
	public void dispose() {
		if (canClose()) {
			return;
		}

		columnsMonitor.release();
		super.dispose();
	}

	@Override
	public void onColumnsChanged() {

		ColumnsMonitor monitor = columnsMonitor;
		if (monitor == null) {
			return;
		}

		try {

			Insets insets = getInsets();
			// positions are relative to the calculated bid column
			int dx = monitor.getColumnOffset("CBD");
			calcBidX = 0;
			orderAskX = monitor.getColumnOffset("OAZ") - dx;
			filledBidX = monitor.getColumnOffset("FBZ") - dx;
			bidX = monitor.getColumnOffset("BD") - dx;

			int totalWidth = monitor.getTotalWidth();
			// Each band runs up to the start of the next one; offsets CBD 500, OAZ 800, FBZ 1100
			// and BD 1400 give bands at 0, 300, 600 and 900, each 300 wide.
			calcBidWidth = orderAskX - calcBidX;
			orderAskWidth = filledBidX - orderAskX;
			filledBidWidth = bidX - filledBidX;
			// The last band stretches to the total column width plus the right inset; with a total
			// of 2000 and no inset it is 2000 - 500 - 900 = 600 wide.
			bidWidth = totalWidth - dx - bidX + insets.right;

			// The pane spans from the calculated bid column to the table's right edge.
			setWidth2(totalWidth - dx + insets.right);
			revalidate();
			repaint();

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "MM - columns changed");
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		try {
			paintCategory(g, greenColor, calcBidX, calcBidWidth);
			paintCategory(g, redColor, orderAskX, orderAskWidth);
			paintCategory(g, blueColor, filledBidX, filledBidWidth);
			paintCategory(g, yellowColor, bidX, bidWidth);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "MM - paint categories pane");
		}
	}

	private void paintCategory(Graphics g, Color color, int x, int width) {
		try {
			g.setColor(color);
			// Each band fills the pane's full height.
			g.fillRect(x, 0, width, getHeight());
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "MM - paint category");
		}
	}

}
