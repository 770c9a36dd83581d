package CVS.blotter;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.model.TableSettings;
import CVS.contract.Contract;
import CVS.contract.TimeBasis;
import CVS.quotes.QuoteModel;
import CVS.text.CellGrid;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class TradeTable extends SortableTable implements CellGrid {
	TradeBlotterModel tradeModel = null;
	private ValueHighlightRenderer textRenderer;
	private BlotterCellRenderer iconRenderer;

	private ConfigChangeListener prefsListener;
	private boolean updating;
	private boolean released = false;

	BlotterSettings2 preferences;
	
	/**
	 * Build a trade table bound to the given data source.
	 * @param trades the data source
	 * @param prefs the table preferences
	 */
	public TradeTable(TradeBlotterModel trades, BlotterSettings2 prefs) {
		// preferences is still null while the superclass constructor runs. setRowHeight guards
		// against this, and getFont falls back.
		super(trades, true);
		textRenderer = new ValueHighlightRenderer(this, this);
		iconRenderer = new BlotterCellRenderer(this);

		this.preferences = prefs;

		tradeModel = trades;
		prefsListener = new ConfigChangeListener(this);
		preferences.addListener(prefsListener);

		// Inter cell spacing must hold a Boolean, or this cast fails.
		setSpacing(((Boolean)(prefs.getValue("Inter cell spacing"))).booleanValue());
		
		getFont();
		
		updating = false;
		setColumnModel(trades.getColumnModel());
		setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		setRowSelectionAllowed(false);
		// Selection works per cell, not per row. The header height is fixed at 25 pixels and its
		// columns cannot be reordered.
		setCellSelectionEnabled(true);
		getTableHeader().setReorderingAllowed(false);
		getTableHeader().setMinimumSize(new Dimension(40, 25));
		getTableHeader().setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
		getTableHeader().setPreferredSize(new Dimension(200, 25));
		addMouseListener(new CellPressListener(this));
	}
	
	@Override
	public void dispose(){
		if(!released){
			released = true;
			try{
				// Failures during release are caught, and the listener removal is skipped when
				// release throws.
				tradeModel.release();
				preferences.removeListener(prefsListener);
			}catch(Exception ex){
				
			}
			
		}
	}
	
	/**
	 * Update the contents.
	 * @param flag refreshing now
	 */
	public void setUpdating(boolean flag) {
		updating = flag;
	}

	/**
	 * Returns if columns are being rebuilt.
	 * @return true if updating
	 */
	public boolean isUpdating() {
		return updating;
	}

	/**
	 * Apply the current preferences: row height, header font, alignment and grid color.
	 */
	public synchronized void buildSortMenu() {
		// With the setRowHeight override, font 12 and row insets 2 give a row height of 19. The
		// header then gets 19 + 3 - 2 = 20.
		setRowHeight(getFont().getSize() + 5);
		getTableHeader().setFont(getFont());

		getTableHeader().setPreferredSize(
				new Dimension(getWidth(), getRowHeight() + 3 - preferences.getRowInsets()));

		int align = preferences.getAlignment("Lines_Alignment");
		textRenderer.setHorizontalAlignment(align);

		try {
			setGridColor(preferences.getColor("Table grid color"));
		}
		catch (Throwable t) {
			// A bad grid color is reported but does not stop the repaint.
			ErrorReporter.report(t, getClass(), "TB - update grid color");
		}

		repaint();
	}

	/**
	 * Returns the font from the preferences, or 12 point Arial if that fails.
	 * @return the font
	 */
	@Override
	public Font getFont() {
		// Any failure, including null preferences or wrong value types, gives 12 point plain
		// Arial.
		try{
			Integer fSize = (Integer)preferences.getValue("Font Size");
			Font f = FontFactory.getDefaultFontByStyle(((Boolean) preferences.getValue("Bold")).booleanValue() ? FontStyle.STYLE_BOLD : FontStyle.STYLE_PLAIN);
			return FontFactory.deriveFontBySize(f, fSize.intValue());
		}catch(Throwable t){
			return FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, 12f, FontStyle.STYLE_PLAIN);
		}
	}

	/**
	 * Returns the renderer for the cell: the icon renderer for the "Icon" column, else the text renderer.
	 */
	public DefaultTableCellRenderer rendererFor(int row, int col) {
		// The renderer is chosen by the column identifier, not by its position.
		if (tradeModel.getColumnModel().getColumn(col).getIdentifier().toString().equals("Icon")) {
			return iconRenderer;
		}
		return textRenderer;
	}
	
	/**
	 * Apply/disable inter-cell spacing.
	 * @param enabled use wide gaps between cells
	 */
	final void setSpacing(boolean enabled) {
		setIntercellSpacing(enabled ? new Dimension(1, 1) : new Dimension(0, 0));
	}
	/**
	 * Applies saved column widths and order to the blotter's columns.
	 * @param columns the saved column settings
	 */
	public void setColumns(TableSettings columns) {
		if (tradeModel != null) {
			tradeModel.getColumnModel().loadSettings(columns);
		}
	}
	/**
	 * Refresh the time of the quotes.
	 * @param basis the new time basis
	 */
	public void updateRows(TimeBasis basis) {
		if (tradeModel != null) {
			tradeModel.setPriceFormat(basis);
		}
	}
	/**
	 * Ignore the header click if the clicked identifier belongs to a column of this table.
	 * @param e the clicked header cell
	 */
	@Override
	protected void handleHeaderClick(MouseEvent e) {
		// Only identifiers not found among this table's columns reach the superclass handler.
		String ident = getColumnIdentifier(columnModel.getColumnIndexAtX(e.getX()));
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			if (ident.equals(columnModel.getColumn(i).getIdentifier())) {
				return;
			}
		}
		super.handleHeaderClick(e);
	}

	/** {@inheritDoc} */
	@Override
	public void setRowHeight(int h) {
		// Row insets are added to every height set, so callers pass only the content height.
		int extra = 0;
		if (preferences != null) {
			extra = preferences.getRowInsets();
		}
		super.setRowHeight(h + extra);
	}


	/** {@inheritDoc} */
	@Override
	public char getChar(int row, int col) {
		// Returns a space when there is no row or position.
		char c = ' ';
		TradeRow row1 = tradeModel.getTrade(row);
		if (row1 != null) {
			QuoteModel q = row1.getPosition();
			if (q != null) {
				c = q.getFormatChar();
			}
		}
		return c;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isOccupied(int row, int col) {
		if (tradeModel == null) {
			return false;
		}
		TableColumn column = tradeModel.getColumn(col);
		if (column == null) {
			return false;
		}
		boolean variableCell = false;
		try {
			String s = column.getIdentifier().toString();
			// Only Net Change and Last Trade cells with a non-null value count as occupied.
			variableCell = s.equals("Net Change") || s.equals("Last Trade");
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Trade Blotter Table - Check if price rendering is enabled for cell");
		}
		boolean visibleText = false;
		if (variableCell) {
			visibleText = tradeModel.getValueAt(row, col) != null;
		}
		boolean renderQuote = variableCell && visibleText;
		return renderQuote;
	}

	/** {@inheritDoc} */
	@Override
	public Contract getCell(int row, int col) {
		TradeRow row1 = tradeModel.getTrade(row);
		if (row1 != null) {
			QuoteModel q = row1.getPosition();
			if (q != null) {
				// Returns the underlying contract of the row's position, or null.
				return q.getUnderlying();
			}
		}
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		return rendererFor(row, column);
	}
}
