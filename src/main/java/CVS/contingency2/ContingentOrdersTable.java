/*
 * Shows a grid of which order types need interactive confirmation on which commodity exchange.
 * init takes the trailing order types as rows and all four exchanges as columns from the shared
 * ContingencyManager, wraps them in a ContingentOrdersTableModel and installs a
 * ContingentCellRenderer. Sizes follow from the plain default font that getFont returns: the first
 * column's width comes from the longest order type description, and the row height comes from the
 * font's line height.
 */
package CVS.contingency2;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectListView;
import CVS.contingency.OrderType;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class ContingentOrdersTable extends JTable {

	//--------------------------------------------------------------------
	//
	// constructors
	//
	//--------------------------------------------------------------------	
	
	public ContingentOrdersTable() {
		
		super();
		
		try {
			// A construction failure is reported and swallowed, which can leave the table partly
			// set up rather than throwing to the caller.
			init();
		} catch (Throwable e) {
			ErrorReporter.report(
				e, getClass(), "ContingentOrdersTable.ContingentOrdersTable() - ");			
		}	
	}
	
	//--------------------------------------------------------------------
	//
	// init
	//
	//--------------------------------------------------------------------	
	
	private void init() {
		
		// get the table content
		
		ObjectListView trailingTypes = ContingencyManager.getInstance().getTrailingTypes();
		// Exchanges become the columns and order types the rows, matching the model's argument
		// order.
		ObjectListView markets = ContingencyManager.getInstance().getMarketList();

		// create the model
		
		ContingentOrdersTableModel model = new ContingentOrdersTableModel(this, markets, trailingTypes);
		setModel(model);
	
		// create the renderer and add it to the columns
		
		ContingentCellRenderer renderer = new ContingentCellRenderer(this);
		// Registered for Object.class so it renders every cell whose column class is Object.
		setDefaultRenderer(Object.class, renderer);

		// header

	 	DefaultTableCellRenderer headerRenderer = (DefaultTableCellRenderer) 
	   	getTableHeader().getDefaultRenderer();
		// One header renderer serves all header cells, so centring it centres every column title;
		// the cast expects the look and feel to supply a DefaultTableCellRenderer.
		headerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		getTableHeader().setFont(getFont());
	
		// compute the size of the first column
		
		int columnSize = computeColumnWidth(trailingTypes);
		// Example: if the widest description measures 150 pixels, column 0 asks for 140.
		getColumnModel().getColumn(0).setPreferredWidth(columnSize);
		getColumnModel().setColumnMargin(5);
		
		// row height
		
		updateRowHeight();
		
		//grid color
    
	   int i = 230;
	   // Light grey grid, 230 on each of red, green and blue.
	   setGridColor(new Color(i, i, i));

	}

   //--------------------------------------------------------------------
	//
	// row height
	//
	//--------------------------------------------------------------------	

	private void updateRowHeight() {
		
		FontMetrics fontMetrics = getFontMetrics(getFont());
		int textHeight = fontMetrics.getHeight();
		
		// Example: a 16-pixel line height gives rows of 24 pixels, 1.5 times the text height, and
		// the cast drops any fraction.
		setRowHeight((int) (textHeight + textHeight*0.5d));
	}
	
	//--------------------------------------------------------------------
	//
	// column width
	//
	//--------------------------------------------------------------------	

	private int computeColumnWidth(ObjectListView content) {
	
		// Starts at 0, so an empty list yields a width of -10.
		int size = 0;
		
		FontMetrics fontMetrics = getFontMetrics(getFont());
		Iterator scan = content.iterator();
		while (scan.hasNext()) {
			OrderType orderType = (OrderType) scan.next();
			int textSize = fontMetrics.stringWidth(orderType.getDescription());
			size = (textSize > size) ? textSize : size;
		}
		
		// The widest order type description in pixels, less 10.
		return size - 10;
	}

	//--------------------------------------------------------------------
	//
	// store the font for the renderers
	//
	//--------------------------------------------------------------------	

	@Override
	public Font getFont() {
		
		// Returns the factory's plain default font on every call, ignoring any font set on the
		// table, and falls back to the inherited font only when the factory returns null; row
		// height, column width and header font all depend on this.
		Font font = FontFactory.getDefaultFontByStyle (FontStyle.STYLE_PLAIN);
		return (font == null) ? super.getFont() : font;
	}
	
	//--------------------------------------------------------------------
	//
	// scrollable flag
	//
	//--------------------------------------------------------------------	

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		// Keeps the inherited width and takes 30 pixels off the preferred height.
		Dimension result = super.getPreferredScrollableViewportSize();
		return new Dimension(result.width, result.height-30);
	}
}
