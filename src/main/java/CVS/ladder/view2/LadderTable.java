/*
 * Shows four fixed rows of sample cell text under three localized headers, served by the table's
 * own row, column and value getters, while the LadderTableModel only holds the columns and marks
 * cells read-only. One shared renderer asks getCellStyle for each cell's colors and font. As a
 * SettingsListener the table reloads fonts, row height and grid color on changes and queues a
 * TableRefreshTask for other fields; dispose detaches it from the settings.
 */
package CVS.ladder.view2;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.model.BaseTableModel;
import CVS.i18n.Messages;
import CVS.ladder.view.LadderStyle;
import CVS.ladder.view.MarketDepthPreferences;
import CVS.ladder.view.SettingsListener;
import CVS.util.SwingUtils;

import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Sample price ladder table that previews the configured colors and fonts
 */
class LadderTable extends JTable implements SettingsListener {

	/**
	 * Set once by dispose; while it is true, setSettings moves no listener.
	 */
	private boolean disposed;
	private LadderPreferences settings;
	/**
	 * Package access lets TableRefreshTask fire a data change on it.
	 */
	BaseTableModel model;
	/**
	 * One style object is filled in and returned by every getCellStyle call, so callers must read
	 * its values before the next call.
	 */
	private LadderStyle cellStyle;
	private String[] columnNames = {Messages.getMessage("TableHeaders", "id_bid_size"),
									Messages.getMessage("TableHeaders", "id_bid_ask"),
									Messages.getMessage("TableHeaders", "id_ask_size")};
									
	/**
	 * Four rows of bid size, price and ask size; empty strings mark sides without a size.
	 */
	@SuppressWarnings("nls")
	private String[][] cellData = {{"","105^9","1145"},
									{"","105^8","465"},
									{"1170","105^7",""},
									{"1230","105^6",""}};
									
	/**
	 * Row index within cellData of the bold last price cell.
	 */
	private int lastPriceRow = 2;
	
	private Font font;
	private Font boldFont;
	private LadderCellRenderer cellRenderer;
	
	public LadderTable(LadderPreferences settings) {
		super();
		// Save settings
		this.settings = settings;
		this.settings.addListener(this);
		this.cellStyle = new LadderStyle();
		
		// The model must be in place before columns are added to it below.
		this.model = new LadderTableModel(this);
		setModel(this.model);
		
		this.cellRenderer = new LadderCellRenderer(this);

		for (int i=0; i < this.columnNames.length; i++) {
			this.model.addColumn(this.columnNames[i]);
		}

		// The columns already exist from the addColumn calls; turning automatic creation off keeps
		// them, with their resize flags, if the model later fires a structure change.
		setAutoCreateColumnsFromModel(false);
		
		for (int i = 0; i < this.columnNames.length; i++) {
			// getColumn finds each column by its identifier, which is the header name passed to
			// addColumn.
			getColumn(this.columnNames[i]).setResizable(false);
		}
		
		setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		setRowSelectionAllowed(false);
		setColumnSelectionAllowed(false);
		getTableHeader().setReorderingAllowed(false);
		getTableHeader().setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

		// Update grid color
		setGridColor(settings.getColor("table grid color"));
		// Update fonts
		updateFonts();

		this.disposed = false;		
	}	
	
	/**
	 * Only the first call detaches from the settings; settings is then null, which setRowHeight
	 * tolerates.
	 */
	public void dispose() {
		if (this.disposed)
			return;

		this.disposed = true;
		
		// Release settings
		this.settings.removeListener(this);
		this.settings = null;		
	}
	
	/**
	 * Picks colors by precedence: the last price cell, then the bid/ask column when Fill gaps is
	 * on, then non-empty size cells, then alternating rows. For example, row 2 of the bid/ask
	 * column gets the last price colors in bold; row 0 there, with Fill gaps on, gets odd ladder
	 * step colors because it lies above the last price row; row 3 of the ask size column is empty,
	 * so it falls through to the row colors.
	 */
	public LadderStyle getCellStyle(int row, int column) {
		// Zero-based row 1 is the second row shown, so odd indexes take the even row colors below.
		boolean oddRow = ((row % 2) == 1);
		Object cellValue = getValueAt(row, column);
		// Set font style
		this.cellStyle.setFont(this.font);
			
		// The flags test this column's header against each localized title.
		boolean column1 = (this.columnNames[column] == Messages.getMessage("TableHeaders", "id_bid_ask"));
		boolean column3 = (this.columnNames[column] == Messages.getMessage("TableHeaders", "id_ask_size"));
		boolean column4 = (this.columnNames[column] == Messages.getMessage("TableHeaders", "id_bid_size"));
			
		// The plain font was set first, so only this cell ends up bold even though the style
		// object is reused.
		if(row == this.lastPriceRow && column1){
			this.cellStyle.setBackground(settings.getColor("last price cell bg color"));	
			this.cellStyle.setForeground(settings.getColor("last price cell fg color"));
			this.cellStyle.setFont(this.boldFont);
				
		} else if((this.settings.getBoolean("Fill gaps in Bid/Ask") && column1)){
			if(row < this.lastPriceRow){
				this.cellStyle.setBackground(settings.getColor("odd ladder step bg color"));
				this.cellStyle.setForeground(settings.getColor("odd ladder step fg color"));
			} else {
				this.cellStyle.setBackground(settings.getColor("even ladder step bg color"));
				this.cellStyle.setForeground(settings.getColor("even ladder step fg color"));
			}
			
		}else if(cellValue != null && !cellValue.equals("") && (column3 || column4)){
			if(column4){
				this.cellStyle.setBackground(settings.getColor("bid size bg color"));	
				this.cellStyle.setForeground(settings.getColor("bid size fg color"));
			
			} else {
				this.cellStyle.setBackground(settings.getColor("ask size bg color"));	
				this.cellStyle.setForeground(settings.getColor("ask size fg color"));
			}
			
		} else {
			if (oddRow) {
				this.cellStyle.setBackground(settings.getColor("even row bg color"));
				this.cellStyle.setForeground(settings.getColor("even row fg color"));
			} else {
				this.cellStyle.setBackground(settings.getColor("odd row bg color"));
				this.cellStyle.setForeground(settings.getColor("odd row fg color"));
			}
		}
		return this.cellStyle;
	}
	
	/**
	 * The row count comes from cellData rather than the model, so the preview always has four
	 * rows.
	 */
	@Override
	public int getRowCount() {
		if (this.cellData == null) {
			return 0;
		}
		return this.cellData.length;
	}

	@Override
	public int getColumnCount() {
		if (this.columnNames == null) {
			return 0;
		}
		return this.columnNames.length;
	}

	/**
	 * Indexes outside cellData or the headers yield null instead of an exception.
	 */
	@Override
	public Object getValueAt(int row, int column) {
		if (this.columnNames == null || this.cellData == null) {
			return null;
		}		
		if (row < 0 || column < 0 || row >= this.cellData.length || column >= this.columnNames.length) {
			return null;
		}		
		return this.cellData[row][column];
	}	

	/**
	 * Every cell uses the same renderer, whatever its column.
	 */
	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		return this.cellRenderer;
	}
	
	/** Reloads the selected settings */
	@Override
	public void onLoad(MarketDepthPreferences settings) {
		refresh();
		updateFonts();
	}

	/** Reloads the selected settings */
	@Override
	public void onLoadField(MarketDepthPreferences settings, String field) {
		// Update row height
		if (field == "font size")	// Identity comparison is intended
			updateFonts();
		else if (field == "table grid color") { // Identity comparison is intended
			// Update table grid color
			setGridColor(settings.getColor("table grid color"));
		} else {
			// Any other field reloads the fonts and queues a model refresh on the event thread.
			refresh();
		}
	}

	
	/**
	 * Update font size
	 */
	private void updateFonts() {
		// Make a plain font out of the default one
		this.font = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), this.settings.getFontSize());
		// Make a bold font out of it
		this.boldFont = FontFactory.deriveFontByStyle(this.font, FontStyle.STYLE_BOLD);
		// Update row height
		setRowHeight(this.settings.getFontSize() + 5);
		// Update table header font
		JTableHeader tableHeader = getTableHeader();
		// getTableHeader can return null, so the header is checked before its font is set.
		if (tableHeader != null)
			tableHeader.setFont(this.font);
	}
	
	/**
	 * Update on font change
	 */
	void refresh() {
		// Update fonts
		updateFonts();
		// Refresh model on EDT
		SwingUtils.invokeLater(new TableRefreshTask(this));
	}

	/**
	 * Set row height
	 */
	@Override
	public void setRowHeight(int rowHeight) {
		// Read additional insets
		int additionalInsets = 0;
		// settings is null before the constructor assigns it and after dispose, so insets count
		// only while settings exist. For example, font size 12 with 2 inset pixels gives 12 + 5 =
		// 17 from updateFonts, then 19 here.
		if (this.settings != null) additionalInsets = this.settings.getRowInsets();
		// Set row height
		super.setRowHeight(rowHeight + additionalInsets);
	}

	/** Sets the settings */
	public void setSettings(LadderPreferences settings) {
		// The listener moves from the previous settings to the new ones while not disposed.
		if (!this.disposed && this.settings != null)
			this.settings.removeListener(this);
		this.settings = settings;
		if (!this.disposed && this.settings != null)
			this.settings.addListener(this);
	}

}
