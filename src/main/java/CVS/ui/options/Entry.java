/*
 * Shows a read-only preview table of option quotes, so the configured colors, alignments and font
 * can be seen applied. It has five fixed sample rows across nine columns: two identical groups of
 * quote columns on either side of a strike column. Row counts, column counts and cell values come
 * from the sample arrays rather than the table model. setProperties gives a TableProperties to the
 * table and its highlight colors, and refreshProperties copies the settings into fields. For each
 * cell, EntryCellRenderer asks getCellStyle, which mixes those fields with the highlight state
 * kept by HighlightController; HighlightThread drives that state while highlighting runs.
 */
package CVS.ui.options;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.model.BaseTableModel;
import CVS.Language;
import CVS.ProductConfig;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/*
 * Preview table showing sample option quotes with the configured colors,
 * alignments and font.
 */

class Entry extends JTable {
	/**
	 * Set by the first release call, so later calls return at once.
	 */
	private boolean released;
	private BaseTableModel model;
	/**
	 * Source of every configured value. It stays null until setProperties is called, and while it
	 * is null refreshProperties keeps the defaults set in the constructor.
	 */
	private TableProperties properties;
	private String[][] sampleRows = null;
	private String[] columnHeaders = null;
	/**
	 * One style object is reused for every cell, and getCellStyle overwrites it on each call, so a
	 * caller must read it before asking for the next cell.
	 */
	private TextStyle cellStyle;
	HighlightController highlightController;
	private HighlightColors highlightColors;
	private DefaultTableColumnModel columnModel;
	private String sampleTime;
	
	private Color evenBackground;
	private Color evenText;
	private Color evenPositive;
	private Color evenNegative;
	
	private Color oddBackground;
	private Color oddText;
	private Color oddPositive;
	private Color oddNegative;
	
	private Color strikesDegardeeBackground;
	private Color strikesDegardeeText;
	
	/**
	 * Gives strike backgrounds that vary with a row's distance from the middle row, starting from
	 * the configured strikes background color.
	 */
	private ColorPalette colorPalette;
	private boolean strikesColorCoding;
	private int strikeAlignment;
	
	private Color highlightBackground;
	private Color highlightText;
	private Color highlightLastBackground;
	private Color highlightLastText;
	private Font font;
	/**
	 * Holds a SwingConstants alignment. getCellStyle passes it through the style's font size slot,
	 * and the renderer applies it as horizontal alignment.
	 */
	private int priceAlignment;
	private boolean lastColorCoding;
	
	private EntryCellRenderer renderer;
	private HighlightThread highlightThread;
	
	// CSOFF: ExecutableStatementCount
	public Entry() {
		released = false;
		properties = null;
		cellStyle = new TextStyle();
		// Every time cell shows this same instant, formatted for the current language.
		sampleTime = formatTime("07:19:55");
		// Each row runs ask, last, net change, time, strike, then ask, last, net change, time
		// again, in the same order as columnHeaders below.
		sampleRows = new String[][] { 
				{"1118.75", "1118.5", "2.5", sampleTime, "2000", "1674.75", "1518.5", "1.5", sampleTime },
				{"1118.8", "1118.4", "-4.6", sampleTime, "2500", "1118.8", "1118.4", "-4.6", sampleTime },
				{"1378", "1378", "-9.5", sampleTime, "2800", "1378", "1378", "-9.5", sampleTime },
				{"202.75", "202.25", "-1.1", sampleTime, "3300", "202.75", "202.25", "-5.6", sampleTime },
				{"987.75", "987.75", "8.1", sampleTime, "2900", "987.75", "987.75", "8.1", sampleTime}};

		model = new BaseTableModel();
		setModel(model);
		
		// properties is still null at this point; setProperties later gives the highlight colors
		// their source.
		highlightColors = new HighlightColors(properties);
		highlightController = new HighlightController(model, highlightColors);
		
		evenBackground = Color.WHITE;
		evenText = Color.BLACK;
		evenNegative = Color.RED;
		evenPositive = Color.GREEN;
		
		oddBackground = Color.WHITE;
		oddText = Color.BLACK;
		oddNegative = Color.RED;
		oddPositive = Color.GREEN;
		
		strikesDegardeeBackground = Color.BLACK;
		strikesDegardeeText = Color.ORANGE;
		
		colorPalette = new ColorPalette();
		strikesColorCoding = true;
		strikeAlignment = SwingConstants.CENTER;

		highlightBackground = Color.BLUE;
		highlightText = Color.YELLOW;
		highlightLastBackground = Color.BLUE;
		highlightLastText = Color.YELLOW;
		// The default font is 12-point plain. applyFontSettings scales row height and column width
		// against this 12-point base.
		font = FontFactory.deriveFontBySize(FontFactory
				.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), 12.0F);
		priceAlignment = SwingConstants.CENTER;
		lastColorCoding = false;
		columnHeaders = new String[]
		      { OptionColumn.ASK_COLUMN.getLocalizedName(), OptionColumn.LAST_COLUMN.getLocalizedName(),
		        OptionColumn.NET_CHANGE_COLUMN.getLocalizedName(), OptionColumn.TIMESTAMP_COLUMN.getLocalizedName(),
		        OptionColumn.STRIKE_COLUMN.getLocalizedName(),
		        OptionColumn.ASK_COLUMN.getLocalizedName(), OptionColumn.LAST_COLUMN.getLocalizedName(),
				OptionColumn.NET_CHANGE_COLUMN.getLocalizedName(), OptionColumn.TIMESTAMP_COLUMN.getLocalizedName()};
		renderer = new EntryCellRenderer(this);
		
		// Each column's model index equals its position and its width starts at 100;
		// applyFontSettings recomputes the width as font size times 100 / 12.
		columnModel = new DefaultTableColumnModel();
		for (int i = 0; i < columnHeaders.length; i++) {
			TableColumn tableColumn = new TableColumn(i, 100);
			tableColumn.setHeaderValue(columnHeaders[i]);
			columnModel.addColumn(tableColumn);
		}
		setColumnModel(columnModel);
	}

	/**
	 * Runs only once: it frees the highlight controller and colors, then drops the properties.
	 * After that, refreshProperties returns at once because properties is null.
	 */
	public void release() {
		if (released) {
			return;
		}
		released = true;
		highlightController.release();
		highlightColors.release();
		properties = null;
	}

	public void setProperties(TableProperties tp) {
		// Stores the properties, points the highlight colors at them and reloads everything at
		// once. Passing null keeps the current field values, because refreshProperties then
		// returns early.
		properties = tp;
		highlightColors.setColorSource(properties);
		refreshProperties();
	}

	public TableProperties getProperties() {
		return properties;
	}

	public void refreshProperties() {
		if (null == properties) {
			return;
		}
		// Reloads every configured color, flag, alignment and the font. A failure is reported and
		// stops the reload at that point, so later fields keep their previous values; the repaint
		// below still runs.
		try {
			evenBackground = properties.getColor("Even_Background");
			evenText = properties.getColor("Even_Text");
			evenNegative = properties.getColor("Even_NC_Negative");
			evenPositive = properties.getColor("Even_NC_Positive");
			
			oddBackground = properties.getColor("Odd_Background");
			oddText = properties.getColor("Odd_Text");
			oddNegative = properties.getColor("Odd_NC_Negative");
			oddPositive = properties.getColor("Odd_NC_Positive");
			
			highlightBackground = properties.getColor("Highlight_Background");
			highlightText = properties.getColor("Highlight_Text");
			// The highlight colors are reinitialized from their source before the controller
			// receives the new highlight pair.
			highlightColors.initColors();
			getHighlightController().updateHighlightColors(highlightBackground, highlightText);
			
			highlightLastBackground = properties.getColor("Highlight_Last_Background");
			highlightLastText = properties.getColor("Highlight_Last_Text");
			getHighlightController().updateLastHighlightColors(highlightLastBackground, highlightLastText);
			
			strikesDegardeeBackground = properties.getColor("Strikes_Degardee_Background");
			strikesDegardeeText = properties.getColor("Strikes_Degardee_Text");
			
			// When strike color coding is on, strike backgrounds are derived from this base color.
			colorPalette.setBaseColor(strikesDegardeeBackground);
			// Grid lines take the even-row background color.
			setGridColor(properties.getColor("Even_Background"));
			strikesColorCoding = properties.getBoolean("Enable_Strikes_Color_Coding");
			strikeAlignment = properties.getAlignment("Alignment_For_Strikes");
			// Header text follows the price alignment; the header's default renderer is cast to
			// JLabel to set it.
			priceAlignment = properties.getAlignment("Alignment_For_Prices");
			((JLabel) getTableHeader().getDefaultRenderer())
						.setHorizontalAlignment(priceAlignment);
			lastColorCoding = properties.getBoolean("NC_Color_For_Last");
						
			applyFontSettings();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "AO - refreshTableProperties");
		}
		repaint();
	}

	/**
	 * Override setRowHeight in order to add the configured inset value.
	 * 
	 * @param rowHeight requested row height
	 */
	@Override
	public void setRowHeight(int rowHeight) {
		// Adds the configured insets value to each requested height; with no properties yet, the
		// height is used as given. Example: a request of 20 with insets 4 gives 24.
		int prop = 0;
		if (properties != null) {
			prop = properties.getInsetsValue();
		}
		super.setRowHeight(rowHeight + prop);
	}

	/**
	 * Starts table highlighting thread.
	 * 
	 * @see HighlightThread
	 */
	public void startHighlighting() {
		// Each call creates and starts a new worker, which keeps looping until stopHighlighting is
		// called.
		highlightThread = new HighlightThread(this);
		highlightThread.startHighlighting();
	}

	/**
	 * Stops highlighting thread.
	 * 
	 * @see HighlightThread
	 */
	public void stopHighlighting() {
		if (highlightThread == null) {
			return;
		}
		// Waits until the worker's loop ends, which can take up to one 500 ms sleep. It then drops
		// the reference, so a second call does nothing.
		highlightThread.stopHighlighting();
		highlightThread = null;
	}

	@Override
	public int getRowCount() {
		// Counts come from the sample arrays; whenever an array is not set, the null checks return
		// an empty result.
		if (sampleRows == null) {
			return 0;
		}
		return sampleRows.length;
	}

	@Override
	public int getColumnCount() {
		if (columnHeaders == null) {
			return 0;
		}
		return columnHeaders.length;
	}

	@Override
	public Object getValueAt(int line, int col) {
		if ((columnHeaders == null) || (sampleRows == null)) {
			return null;
		}
		// Out-of-range coordinates give null rather than an exception, and getCellStyle treats a
		// null value like the regular state.
		if ((line < 0) || (col < 0) || (line >= sampleRows.length) 
				|| (col >= columnHeaders.length)) {
			return null;
		}
		return sampleRows[line][col];
	}

	/**
	 * Returns cell renderer to display a value.
	 * 
	 * @param row for which renderer is displaid
	 * @param column for which renderer is displaid
	 * 
	 * @return default cell renderer
	 * @see EntryCellRenderer
	 */
	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		// One renderer serves every cell, and each cell's look comes from getCellStyle.
		return renderer;
	}

	/**
	 * Returns current cell display style.
	 * 
	 * @param row for which style is retrived
	 * @param column for which style is retrived
	 * @return cell style
	 */
	// CSOFF: BooleanExpressionComplexity
	public TextStyle getCellStyle(int row, int column) {
		// The font size slot holds an alignment: the price alignment by default, replaced by the
		// strike alignment in the strike column. EntryCellRenderer passes this value to
		// setHorizontalAlignment.
		cellStyle.setFontSize(priceAlignment);
		// Row 0 counts as even, so rows 0, 2 and 4 use the even colors.
		boolean even = (row % 2 == 0);
		Object cellValue = getValueAt(row, column);
		byte stateNumber = getHighlightController().getCellState(row, column);
		// state 3 gets the regular, non-highlighted colors
		if ((cellValue == null) || (stateNumber == 3)) {
			if (even) {
				cellStyle.setBackground(evenBackground);
				cellStyle.setForeground(evenText);
			} else {
				cellStyle.setBackground(oddBackground);
				cellStyle.setForeground(oddText);
			}
			String headerVal = columnModel.getColumn(column).getHeaderValue()
					.toString();
			if (headerVal.equals(OptionColumn.STRIKE_COLUMN.toString())) {
				if (strikesColorCoding) {
					// The background depends on distance from the middle row. With five rows, 5 >>
					// 1 is 2, so rows 0 to 4 ask the palette for entries 2, 1, 0, -1 and -2.
					cellStyle.setBackground(colorPalette
							.colorFor((sampleRows.length >> 1) - row));
					cellStyle.setForeground(strikesDegardeeText);
				}
				cellStyle.setFontSize(strikeAlignment);
			} else if ((cellValue != null) && (headerVal.equals(OptionColumn.NET_CHANGE_COLUMN.toString()) 
					|| (headerVal.equals(OptionColumn.LAST_COLUMN.toString()) && (lastColorCoding)))) {
				// Net change is read from the same side of the strike column as this cell. Exactly
				// zero keeps the row's text color, and Double.compare ranks NaN above zero, so an
				// unreadable value takes the positive color. Example: odd row 1 has net change
				// -4.6, which gives oddNegative.
				int nc = Double.compare(getNetChange(row, column), 0.);
				if (nc < 0) {
					if (even) {
						cellStyle.setForeground(evenNegative);
					} else {
						cellStyle.setForeground(oddNegative);
					}
				} else if (nc > 0) {
					if (even) {
						cellStyle.setForeground(evenPositive);
					} else {
						cellStyle.setForeground(oddPositive);
					}
				}
			}
		} else {
			// Highlighted cells start from the row colors, and the highlight replaces them only
			// when the matching highlight option is enabled.
			cellStyle.setBackground(even ? evenBackground : oddBackground);
			cellStyle.setForeground(even ? evenText : oddText);
			if (columnModel.getColumn(column).getHeaderValue().toString().equals(OptionColumn.LAST_COLUMN.toString())) {
				if (properties.isHighlightLastEnabled()) {
					// The Last column uses its own highlight colors, chosen by state number.
					java.awt.Color color = getHighlightController().getLastHighlightColor(stateNumber);
					cellStyle.setBackground(color);
					cellStyle.setForeground(highlightLastText);
				}
			} else {
				if (properties.isHighlightEnabled()) {
					java.awt.Color color = getHighlightController().getHighlightColor(stateNumber);
					cellStyle.setBackground(color);
					cellStyle.setForeground(highlightText);
				}
			}
		}
		cellStyle.setFont(font);
		return cellStyle;
	}

	public HighlightController getHighlightController() {
		return highlightController;
	}

	private void applyFontSettings() {
		// Acts only when the configured font differs from the current one; row height and column
		// widths then scale from a 12-point base. Example: 18 points gives rows of 30, plus insets
		// through setRowHeight, and columns of 150; 12 points gives 20 and 100.
		if (!FontUtils.isFontModified(properties.getViewHelper(), font)) {
			return;
		}
		Font effectiveFont = FontUtils.getEffectiveFont(properties.getViewHelper());
		font = effectiveFont;
		setRowHeight(font.getSize() * 20 / 12);
		int columnWidth = font.getSize() * 100 / 12;
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			TableColumn column = columnModel.getColumn(i);
			column.setPreferredWidth(columnWidth);
			column.setWidth(columnWidth);
		}
		// The header uses the plain style of the same font.
		Font headerFont = FontFactory.deriveFontByStyle(effectiveFont, FontStyle.STYLE_PLAIN);
		getTableHeader().setFont(headerFont);
		// Reinstalls the UI so the new sizes and header font take effect.
		updateUI();
	}

	/**
	 * Tries to find Net_Change value for the specified cell. Returnes NaN if
	 * value
	 * cannot be found.
	 */
	private double getNetChange(int row, int column) {
		// The strike column's position splits the search: cells left of it look in columns 0 to
		// strike - 1, and the rest look after the strike. index starts at 0 and stays there when
		// no net change column is found on that side, so column 0 is read instead. Example: with
		// the strike at 4, column 1 finds index 2 and column 6 finds index 7.
		int index = 0;
		// getColumnIndex matches column identifiers, and a TableColumn with no identifier set
		// reports its header value as its identifier.
		int strikeColumn = columnModel.getColumnIndex(OptionColumn.STRIKE_COLUMN.toString());
		if (column < strikeColumn) {
			for (int i = 0; i < strikeColumn; i++) {
				if (columnModel.getColumn(i).getHeaderValue()
						.equals(OptionColumn.NET_CHANGE_COLUMN.toString())) {
					index = i;
					break;
				}
			}
		} else {
			for (int i = (strikeColumn + 1); i < columnModel.getColumnCount(); i++) {
				if (columnModel.getColumn(i).getHeaderValue()
						.equals(OptionColumn.NET_CHANGE_COLUMN.toString())) {
					index = i;
					break;
				}
			}
		}
		if (index < 0) {
			return Double.NaN;
		}
		Object value = getValueAt(row, index);
		// Any non-number, including a null value, yields NaN.
		try {
			return Double.parseDouble((String) value);
		} catch (Throwable t) {
			return Double.NaN;
		}
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// This is a preview only, so no cell can be edited.
		return false;
	}

	private String formatTime(String pDate) {
		// Parses the sample time with DateTime and formats it in the product language's locale.
		// Japanese uses the FULL time style and drops its last four characters; any other language
		// keeps the whole MEDIUM-style string.
		long millis = (new DateTime(pDate)).getMillis();
		java.lang.String st = "";
		if (ProductConfig.getLanguage().toString().equals(Language.LANGUAGE_JP.toString())) {
			DateFormat df = DateFormat.getTimeInstance(DateFormat.FULL, ProductConfig.getLanguage().getLocale());
			Date date = new Date(millis);
			st = df.format(date).substring(0, df.format(date).length() - 4);
		} else {
			DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, ProductConfig.getLanguage().getLocale());
			Date date = new Date(millis);
			st = df.format(date).substring(0, df.format(date).length());
		}
		return st;
	}

	public int getTotalHeight() {
		// Adds the header height, each row at the applyFontSettings row height, and 5 pixels.
		// Example: at 12 points, the result is the header height + 100 + 5. The insets that
		// setRowHeight adds are not counted.
		int headerHeight = getTableHeader().getPreferredSize().height;
		int rc = getRowCount();
		return headerHeight + (font.getSize() * 20 / 12 * rc) + 5;
	}

	public int getFontSize() {
		return font.getSize();
	}
}
