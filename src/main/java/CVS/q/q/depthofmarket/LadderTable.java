/*
 * Shows a small preview ladder of four columns and five fixed sample rows, styled from a
 * DomSettings so that depth-of-market appearance preferences can be seen. The table registers
 * itself as a listener on those settings. onLoad and onLoadField then rebuild fonts, set the grid
 * color or schedule a repaint through TableRefreshTask, and release is the only method that
 * removes the listener. Cell values come from the rows array through the overridden getValueAt,
 * not from the model. LadderCellRenderer asks getCellStyle for each cell's colors and font.
 */
package CVS.q.q.depthofmarket;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.font.FontSettings;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.model.BaseTableModel;
import CVS.i18n.Messages;
import CVS.ladder.view.LadderStyle;
import CVS.ladder.view.MarketDepthPreferences;
import CVS.ladder.view.SettingsListener;
import CVS.util.SwingUtils;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

class LadderTable extends JTable implements SettingsListener {

    /**
     * Makes release remove the listener only once.
     */
    private boolean released;
    private DomSettings settings;
    /**
     * Holds only the column headers; TableRefreshTask fires its data-changed event to make the
     * table repaint.
     */
    BaseTableModel model;
    /**
     * One style object is reused for every cell, and each getCellStyle call overwrites it, so a
     * caller must read it before asking for the next cell.
     */
    private LadderStyle cellStyle;

    /**
     * This order fixes the column indices (0 bid size, 1 bid, 2 ask, 3 ask size) and matches each
     * row array below.
     */
    private String[] columnNames = new String[] {

        Messages.getMessage("TableHeaders", "id_bid_size"),
        Messages.getMessage("TableHeaders", "id_bid"),
        Messages.getMessage("TableHeaders", "id_ask"),
        Messages.getMessage("TableHeaders", "id_ask_size")
    };

    /**
     * These are sample values, not live data; row 0 shows the same price on both sides.
     */
    private String[][] rows = new String[][] {

        new String[] { "4", "106^5", "106^5", "1"},
        new String[] { "10", "106^4", "106^6", "2"},
        new String[] { "15", "106^3", "106^7", "6"},
        new String[] { "2", "106^2", "106^8", "23"},
        new String[] { "34", "106^1", "106^9", "10"}
    };

    /**
     * Row drawn with the last-price colors; with 0, the top sample row gets them.
     */
    private int lastPriceRow = 0;

    private Font baseFont;
    private Font boldFont;

    private LadderCellRenderer cellRenderer;

    public LadderTable(DomSettings aSettings) {

        settings = aSettings;
        settings.addListener(this);

        cellStyle = new LadderStyle();

        // Headers are added before column auto-creation is turned off, and getColumn below looks
        // each one up by its header text.
        model = new LadderTableModel(this);
        setModel(model);

        cellRenderer = new LadderCellRenderer(this);

        for (int i = 0; i < columnNames.length; i++)
            model.addColumn(columnNames[i]);
        setAutoCreateColumnsFromModel(false);

        // Init column layout - by default all columns have equal
        // - non-resizable - sizes
        for (int i = 0; i < columnNames.length; i++) {
            getColumn(columnNames[i]).setResizable(false);
        }
        // With every column non-resizable and AUTO_RESIZE_ALL_COLUMNS set, the columns share the
        // table width.
        setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        setRowSelectionAllowed(false);
        setColumnSelectionAllowed(false);
        getTableHeader().setReorderingAllowed(false);

        setGridColor(settings.getColor("table grid color"));
        updateFonts();

        released = false;

        // Replaces the header font that updateFonts has just set, so the header stays plain until
        // the next font update.
        getTableHeader().setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }

    public void release() {

        if (released)
            return;

        released = true;
        settings.removeListener(this);
        // getCellStyle and updateFonts dereference settings, so they throw NullPointerException
        // after this.
        settings = null;
    }

    public LadderStyle getCellStyle(int row, int column) {

        Object value;
        boolean odd, bid, ask, askSize, bidSize;

        // odd is true for rows 1 and 3, which take the "even row" colors; rows 0, 2 and 4 take the
        // "odd row" colors.
        odd = (row % 2 == 1);
        value = getValueAt(row, column);

        // set default attributes
        cellStyle.setFont(baseFont);

        ask = bid = false;
        if (columnNames[column] == Messages.getMessage("TableHeaders", "id_bid"))
            bid = true;
        else if (columnNames[column] == Messages.getMessage("TableHeaders", "id_ask"))
            ask = true;

        askSize = bidSize = false;
        if (columnNames[column] == Messages.getMessage("TableHeaders", "id_ask_size"))
            askSize = true;
        if (columnNames[column] == Messages.getMessage("TableHeaders", "id_bid_size"))
            bidSize = true;

        // highlight the last price
        if ((row == lastPriceRow) && (bid || ask)) {
            cellStyle.setBackground(settings.getColor("last price cell bg color"));
            cellStyle.setForeground(settings.getColor("last price cell fg color"));
            cellStyle.setFont(boldFont);
        }

        // highlight non-empty bid or ask sizes
        else if (value != null && !value.equals("") && (bidSize || askSize)) {
            if (bidSize) {
                cellStyle.setBackground(settings.getColor("bid size bg color"));
                cellStyle.setForeground(settings.getColor("bid size fg color"));
            } else {
                cellStyle.setBackground(settings.getColor("ask size bg color"));
                cellStyle.setForeground(settings.getColor("ask size fg color"));
            }
        }

        // format odd and even rows with different colors
        else if (odd) {
            cellStyle.setBackground(settings.getColor("even row bg color"));
            cellStyle.setForeground(settings.getColor("even row fg color"));
        } else {
            cellStyle.setBackground(settings.getColor("odd row bg color"));
            cellStyle.setForeground(settings.getColor("odd row fg color"));
        }

        return cellStyle;
    }

    /**
     * Standard [JTable] table methods
     */
    @Override
    public int getRowCount() {

        // Reads the fixed sample array, so the model's row count plays no part.
        return (rows == null) ? 0 : rows.length;
    }

    @Override
    public int getColumnCount() {

        return (columnNames == null) ? 0 : columnNames.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        if ((columnNames == null) || (rows == null))
            return null;
        // Out-of-range indices return null instead of throwing, and getCellStyle treats null as an
        // empty cell.
        if ((rowIndex < 0) || (columnIndex < 0) || (rowIndex >= rows.length) || (columnIndex >= columnNames.length))
            return null;
        return rows[rowIndex][columnIndex];
    }

    /**
     * Returns the cell renderer.
     */
    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        // One renderer serves every cell; the look of each cell comes from getCellStyle.
        return cellRenderer;
    }

    /**
     * Handle preference change notifications
     */
    @Override
    public void onLoad(MarketDepthPreferences c) {

        // A full reload rebuilds the fonts and schedules a repaint.
        refresh();
        updateFonts();
    }
    
    @Override
    public void onLoadField(MarketDepthPreferences c, String field) {
    	// Font fields rebuild the fonts and row height without scheduling a repaint, and the grid
    	// color is applied directly. Any other field, including an unknown one, triggers refresh.
    	if(field.equals("font size") || field.equals("Font Bold") || field.equals("Override Font Family") ||
    	   field.equals("Override Font Family") || field.equals("Font Family")) {
            updateFonts();
    	}else
    		if(field.equals("table grid color")) {
                setGridColor(c.getColor("table grid color"));
            } else {
                refresh();    		
    		}
    }
    
    private void updateFonts() {

        // possibly create new Font objects here?
        FontSettings fontSettings = settings.getFontSettings();
		baseFont = FontUtils.getEffectiveFont(fontSettings);
		boldFont = FontFactory.deriveFontByStyle(baseFont, FontStyle.STYLE_BOLD);
		// Row height is the font size plus 5, plus the row insets that setRowHeight adds; for
		// example, size 12 with insets 2 gives 19.
		setRowHeight(fontSettings.getSize()+5);
		JTableHeader tableHeader = getTableHeader();
		// A table whose header has been set to null gets no header font.
		if(tableHeader!=null) {
			tableHeader.setFont(baseFont);
		}
    }

    void refresh() {

        updateFonts();
        // The data-changed event is deferred through SwingUtils.invokeLater in a TableRefreshTask
        // instead of being fired here.
        SwingUtils.invokeLater(new TableRefreshTask(this));
    }

    @Override
    public void setRowHeight(int rowHeight) {
        // settings is null while JTable's own constructor runs and after release, and then no
        // insets are added.
        int height = 0;
        if (settings != null) {
            height = settings.getRowInsets();
        }
        super.setRowHeight(rowHeight + height);
    }

    /**
     * Replaces the reference only; the listener stays registered on the previous settings object.
     */
    public void setSettings(DomSettings settings) {
        this.settings = settings;
    }

    public int getPreferredHeight() {
        // Adds the header height, every row and 2 spare pixels; for example, header 20 and five
        // rows of 19 give 20 + 95 + 2 = 117.
        Dimension prefSize = getTableHeader().getPreferredSize();
        int rHeight = prefSize.height;
        int numRows = getRowCount();
        int spaceBuff = 2;
        rHeight += (getRowHeight() * numRows) + spaceBuff;
        return rHeight;
    }
}
