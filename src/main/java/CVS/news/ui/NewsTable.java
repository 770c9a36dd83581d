/*
 * Table of news headlines with a headline column and a timestamp column, backed by a
 * NewsTableModel built from a NewsGroupIndex. getCellRenderer picks one of three shared
 * PinnedCellRenderer styles for each row: even, odd, or hot story when the article is enabled. It
 * then sets a bold or plain font and the pin state from controller.newsGroups. A click left of the
 * pin icon width in column 0 toggles that article's flag instead of editing. Colours and column
 * widths are read from, and widths written back to, the PrintSettings store.
 */
package CVS.news.ui;

import CVS.i18n.Messages;
import CVS.quotes.AbstractDataset;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
* Displays a news list
*/
class NewsTable extends JTable {

	private HeaderColumnModel columnModel;
	protected NewsTableModel tableModel;
	/**
	 * Each style is shared by many cells, so getCellRenderer resets its font and pin on every
	 * call.
	 */
	private PinnedCellRenderer evenRowStyle, oddRowStyle, hotStoryStyle;
	/**
	 * Derived once, from whichever style is used first, then reused for all three styles.
	 */
	private Font plainFont, boldFont;
	protected PrintSettings settings;
	private NewsMouseHandler mouseHandler;
	final NewsSearchPanel2 controller;

	/**
	 * @param ctrl -
	 * @param model
	 * @param settings
	 * @param columnModel
	 */
	public NewsTable(final NewsSearchPanel2 ctrl, NewsGroupIndex model, PrintSettings settings, HeaderColumnModel columnModel) {
		super();
		this.controller = Objects.requireNonNull(ctrl);
		this.columnModel = columnModel;
		// This column model is shared with the other tables in the tabbed pane.
		setColumnModel(columnModel);
		getTableHeader().setReorderingAllowed(false);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Must be set before setModel, which rebuilds the columns from the stored widths.
		this.settings = settings;
		tableModel = createModel(model);
		setModel(tableModel);
		mouseHandler = new NewsMouseHandler(this);
		this.addMouseListener(mouseHandler);

		evenRowStyle = new PinnedCellRenderer();
		evenRowStyle.setHeadlinePinned(true);
		oddRowStyle = new PinnedCellRenderer();
		oddRowStyle.setHeadlinePinned(true);
		hotStoryStyle = new PinnedCellRenderer();
		hotStoryStyle.setHeadlinePinned(true);

		applyColors();
	}

	/**
	 * Cleanup
	 */
	public void release() {
		evenRowStyle.dispose();
		oddRowStyle.dispose();
		hotStoryStyle.dispose();
		this.removeMouseListener(mouseHandler);
		tableModel.clearRows();
		// Clears the column model that the other tables also use.
		columnModel.clear();
	}

	/**
	 * @param prefs
	 * @return NewsTableModel
	 */
	protected NewsTableModel createModel(NewsGroupIndex prefs) {
		return new NewsTableModel(controller, prefs);
	}

	/**
	 * @see JTable#getCellRenderer(int, int)
	 */
	@Override
	public TableCellRenderer getCellRenderer(int row, int col) {
		// getArticle counts from the end of the sorted list, so row 0 is its last element.
		AbstractDataset ds = tableModel.getArticle(row);
		PinnedCellRenderer style = null;
		if (row % 2 == 1)
			style = oddRowStyle;
		else
			style = evenRowStyle;
		// The hot-story style replaces the even or odd style.
		if (tableModel.getArticle(row).isEnabled())
			style = hotStoryStyle;
		// Columns are matched by their localized header text.
		if (getColumnName(col).equals(Messages.getMessage("News", "Headline"))) {
			if (boldFont == null)
				boldFont = FontFactory.deriveFontByStyle(style.getCellFont(), FontStyle.STYLE_BOLD);
			style.setCellFont(boldFont);
		} else {
			if (plainFont == null)
				plainFont = FontFactory.deriveFontByStyle(style.getCellFont(), FontStyle.STYLE_PLAIN);
			style.setCellFont(plainFont);
		}
		if (getColumnName(col).contentEquals(Messages.getMessage("News", "Headline")) && ds != null)
			style.setPinned(controller.newsGroups.getFlag(ds.getLabel()));
		return style;
	}

	/**
	 * Load colors from preferences
	 */
	public void applyColors() {
		PropertyContainer c = settings.getStore();
		Enumeration enumer = c.propertyNames();
		while (enumer.hasMoreElements()) {
			String key = (String) enumer.nextElement();
			Property p = c.getProperty(key);
			// Keys not listed here are ignored.
			if (key.equals("even row bg"))
				evenRowStyle.setBackground((Color) p.getValue());
			else if (key.equals("even row fg"))
				evenRowStyle.setForeground((Color) p.getValue());
			else if (key.equals("odd row bg"))
				oddRowStyle.setBackground((Color) p.getValue());
			else if (key.equals("odd row fg"))
				oddRowStyle.setForeground((Color) p.getValue());
			else if (key.equals("hot story bg"))
				hotStoryStyle.setBackground((Color) p.getValue());
			else if (key.equals("hot story fg"))
				hotStoryStyle.setForeground((Color) p.getValue());
		}
		columnModel.setup();
	}

	/**
	 * @see JTable#editCellAt(int, int, EventObject)
	 */
	@Override
	public boolean editCellAt(int row, int col, EventObject ev) {
		// Column 0 is always editable, so only headline clicks get past this check.
		if (!isCellEditable(row, col)) return false;
		if (!(ev instanceof MouseEvent)) return false;
		final MouseEvent mev = (MouseEvent) ev;
		int iconWidth = PinnedCellRenderer.pinIconWidth();
		// x is in table coordinates and column 0 starts at 0, so only the headline cell's pin area
		// toggles.
		if (mev.getX() < iconWidth) {
			NewsTableModel model = (NewsTableModel) getModel();
			AbstractDataset ds = model.getArticle(row);
			if (ds != null) {
				boolean isPinned = controller.newsGroups.getFlag(ds.getLabel());
				controller.newsGroups.setFlag(ds.getLabel(), !isPinned);
				// The comparator gets the new flags, but rows are not sorted again here.
				model.sortOrder.setReadState(controller.newsGroups.getFlags());
			}
		}
		// Always false, so no editor ever opens.
		return false;
	}

	/**
	 * @see JTable#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int row, int col) {
		if (col == 0) return true;
		return super.isCellEditable(row, col);
	}

	/**
	 * Add a category
	 * @param catName - category name
	 */
	public void addGroup(String catName) {
		tableModel.addGroup(catName);
	}

	/**
	 * @see JTable#columnMarginChanged(ChangeEvent)
	 */
	@Override
	public void columnMarginChanged(ChangeEvent e) {
		super.columnMarginChanged(e);
		// Skips calls made before the table is on screen, so widths set during setup are not
		// written back.
		if (!isShowing()) return;
		PropertyContainer p = settings.getStore();
		int v0 = getTableHeader().getColumnModel().getColumn(0).getPreferredWidth();
		Property prop = p.getProperty("col width hd search");
		// Writes only when the width changed.
		if (((Integer) prop.getValue()).intValue() != v0) prop.setValue(Integer.valueOf(v0));
		int v1 = getTableHeader().getColumnModel().getColumn(1).getPreferredWidth();
		prop = p.getProperty("col width ts search");
		if (((Integer) prop.getValue()).intValue() != v1) prop.setValue(Integer.valueOf(v1));
	}

	/**
	 * @see JTable#createDefaultColumnsFromModel()
	 */
	@Override
	public void createDefaultColumnsFromModel() {
		TableColumnModel tcm = getColumnModel();
		// Removes the columns from the shared column model as well.
		while (tcm.getColumnCount() > 0)
			tcm.removeColumn(tcm.getColumn(0));
		TableColumn tc = new TableColumn();
		tc = null;
		int width = 320;
		// settings is null when JTable's own constructor builds the columns, so the fixed widths
		// 320 and 50 apply then.
		if (settings != null) {
			PropertyContainer p = settings.getStore();
			int v0 = ((Integer) p.getProperty("col width hd search").getValue()).intValue();
			tc = new TableColumn(0, v0);
		} else tc = new TableColumn(0, width);
		addColumn(tc);
		if (settings != null) {
			PropertyContainer p = settings.getStore();
			int v1 = ((Integer) p.getProperty("col width ts search").getValue()).intValue();
			tc = new TableColumn(1, v1);
		} else tc = new TableColumn(1, 50);
		addColumn(tc);
	}

	/**
	 * @return NewsTableModel
	 */
	public NewsTableModel getTableModel() {
		return tableModel;
	}

	/**
	 * @return <code>true</code> if the mouse is over the pin icon area of the cell
	 */
	final boolean isMouseInEdge() {
		// getMousePosition is null when the pointer is outside, and that case returns false.
		final Point p = this.getMousePosition();
		double x = 0;
		if (p != null) x = p.getX();
		return (x > 0 && x < PinnedCellRenderer.pinIconWidth());
	}

}
