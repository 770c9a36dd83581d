/*
 * Builds clipboard content from an options view (calls, strikes and puts side by side) or from the
 * selected cells of one options or strikes table. Each payload is produced twice: once as
 * tab-separated text and once as an HTML table. The constructor picks the first non-null source
 * and decides whether the HTML holds displayed values (from buildTable) or per-cell formulas (from
 * buildOptionsData or buildStrikesData). It computes both strings once, and the Transferable
 * methods only return them. Every conversion method catches any Throwable, reports it through
 * ErrorReporter and returns whatever it had appended so far, so a failure yields partial or empty
 * content rather than an exception.
 */
package CVS.ui.options;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.Objects;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import CVS.OperatingSystem;
import CVS.Provisioning;
import CVS.util.ErrorReporter;
import CVS.quotes.QuoteModel;
import CVS.quotes.PriceConverter;
import CVS.cache.ContractCode;
import CVS.dde.DdePriceServer;
import CVS.excel.ExcelLinker;
import CVS.G.greeks.OptionGreeks;

/**
 * Acts as its own ClipboardOwner. Both payload strings are fixed in the constructor, so later
 * changes to the tables don't alter content that was already copied.
 */
class OptionsClipboardContent implements ClipboardOwner, Transferable {

	/**
	 * stringFlavor serves plainTextData as a String, plainTextFlavor serves the same text as a
	 * byte stream, and htmlFlavor serves htmlData as a String.
	 */
	private DataFlavor stringFlavor = DataFlavor.stringFlavor;
	private DataFlavor plainTextFlavor = DataFlavor.getTextPlainUnicodeFlavor();
	private DataFlavor htmlFlavor = new DataFlavor("text/html;class=java.lang.String", "RTD in HTML");

	/**
	 * Each pair is a price column followed by its size column. When filterSize is true, the
	 * builders insert the size column right after any kept price column. For example, a visible
	 * BID column becomes BID followed by BID_SIZE.
	 */
	OptionColumn[][] columnPairs = new OptionColumn[][] { { OptionColumn.ASK_COLUMN, OptionColumn.ASK_SIZE_COLUMN }, { OptionColumn.BID_COLUMN, OptionColumn.BID_SIZE_COLUMN }, { OptionColumn.LAST_COLUMN, OptionColumn.LAST_SIZE_COLUMN } };
	/**
	 * In the formula builders, cells of these kinds (expiration date and strike) are copied as the
	 * model's displayed value instead of a formula.
	 */
	OptionColumn[] keyColumnTypes = new OptionColumn[] { OptionColumn.EXPIRATION_DATE_COLUMN, OptionColumn.STRIKE_COLUMN };
	/**
	 * Both payloads stay null when the view and both tables are null, because no branch of the
	 * constructor assigns them.
	 */
	private String plainTextData;
	private String htmlData;

	/**
	 * Sources are tried in order: optionsView first, then optionsTable, then strikesTable. Only
	 * the first non-null source is used, even if several are passed.
	 */
	OptionsClipboardContent(ClipboardCopyAction clipboardCopyAction, OptionsView optionsView, OptionsTable optionsTable, StrikesTable strikesTable) {
		// Fails fast with NullPointerException when no action is given; the action is not used
		// further in this constructor.
		Objects.requireNonNull(clipboardCopyAction);
		boolean hasRtd;
		// live links are only offered on Windows with the RTD feature
		hasRtd = OperatingSystem.detect().equals(OperatingSystem.WINDOWS) && Provisioning.getInstance().hasFeature(4611686018427387906L);

		if (optionsView != null) {
			htmlData = (hasRtd) ? toChainLiveLinksHtml(optionsView) : toChainHtml(optionsView);
			plainTextData = toChainText(optionsView);
		} else if (optionsTable != null) {
			htmlData = (hasRtd) ? toOptionsLiveLinksHtml(optionsTable) : toOptionsHtml(optionsTable);
			plainTextData = toOptionsTableText(optionsTable);

		} else if (strikesTable != null) {
			htmlData = (hasRtd) ? toStrikesLiveLinksHtml(strikesTable) : toStrikesHtml(strikesTable);
			plainTextData = toStrikesTableText(strikesTable);
		}
	}

	/**
	 * Returns a grid whose row 0 holds header strings and whose rows 1..n hold model values. A
	 * null rows argument means every model row, and a null cols argument means every column.
	 * Returns null after reporting when anything throws.
	 */
	private Object[][] buildTable(TableModel tableModel, int[] rows, int[] cols, TableColumnModel colModel) {
		try {
			// create a filtered columns array
			OptionColumn type;
			int filteredCols = 0;
			// Indexed by each column's model index. A kept column stores its view index c, and a
			// dropped column stores -1 until the array is compacted below.
			int[] columns = new int[colModel.getColumnCount()];
			for (int c = 0; c < colModel.getColumnCount(); c++) {
				TableColumn modelCol = colModel.getColumn(c);
				type = null;
				// A column's kind comes from a StrikeColumn's kind or, for other columns, from an
				// ItemRef header's parent. A column with neither stays null and is dropped.
				if (modelCol instanceof StrikeColumn) {
					StrikeColumn modelCol2 = (StrikeColumn) modelCol;
					type = modelCol2.getKind();
				} else {
					Object headerValue = modelCol.getHeaderValue();
					if (headerValue instanceof ItemRef) {
						type = ((ItemRef) headerValue).getParent();
					}
				}
				int colIndex = modelCol.getModelIndex();
				// Dropped here: order-entry columns, volatility-minichart columns, columns with no
				// kind, and columns outside the selection when cols is given.
				if ((type == OptionColumn.ORDER_ENTRY_COLUMN) || (type == OptionColumn.VOLATILITY_MINICHART_COLUMN) || (type == null) || !containsColumn(c, cols)) {
					filteredCols++;
					columns[colIndex] = -1;
				} else {
					columns[colIndex] = c;
				}
			}

			// compact the array
			if (filteredCols > 0) {
				int[] columns2 = new int[columns.length - filteredCols];
				int aux = 0;
				for (int c = 0; c < columns.length; c++) {
					if (columns[c] != -1) {
						columns2[aux++] = columns[c];
					}
				}
				columns = columns2;
			}

			int rowCount;
			if (rows != null) {
				rowCount = rows.length;
			} else {
				rowCount = tableModel.getRowCount();
			}

			// header + rows
			Object[][] data = new Object[rowCount + 1][columns.length];

			TableColumn modelCol;
			for (int c = 0; c < columns.length; c++) {
				// The stored entries are view indices, so the header is read from colModel. The
				// same index is then passed to tableModel.getValueAt for the cells below.
				modelCol = colModel.getColumn(columns[c]);
				data[0][c] = modelCol.getHeaderValue().toString();
			}

			for (int r = 0; r < rowCount; r++) {
				// rows holds the table's selected row indices; when rows is null, rows
				// 0..rowCount-1 are copied in order.
				int modelRow = (rows != null) ? rows[r] : r;
				for (int c = 0; c < columns.length; c++) {
					data[r + 1][c] = tableModel.getValueAt(modelRow, columns[c]);
				}
			}
			return data;
		} catch (Throwable th) {
			ErrorReporter.report(th, getClass(), "create table for a table");
		}
		return null;
	}

	/**
	 * Emits exactly columns.length tab-terminated cells, with the title in cell columns.length /
	 * 2. For length 5, two empty cells come first, then the title, then two more, so the title
	 * lands in the third of five cells above that block.
	 */
	private void appendTextTitle(String title, Object[] columns, StringBuffer buffer) {
		int center = columns.length / 2;
		for (int c = 0; c < center; c++) {
			buffer.append('\t');
		}
		buffer.append(title);
		buffer.append('\t');
		int limit = columns.length - 1 - center;
		for (int c = 0; c < limit; c++) {
			buffer.append('\t');
		}
	}

	/**
	 * Every cell is followed by a tab, including the last one. A null cell would be written by
	 * StringBuffer as the text "null".
	 */
	private void appendTextRow(Object[] row, StringBuffer buffer) {
		for (int c = 0; c < row.length; c++) {
			buffer.append(row[c]);
			buffer.append('\t');
		}
	}

	/**
	 * A null cell still gets its tab, which keeps later columns aligned under their headers.
	 */
	private void appendTextRowSkipNulls(Object[] row, StringBuffer buffer) {
		for (int c = 0; c < row.length; c++) {
			Object column = row[c];
			if (column != null) {
				buffer.append(column);
			}
			buffer.append('\t');
		}
	}

	/**
	 * Writes a summary header line and the underlying's values, then two blank lines. After that
	 * it writes a title line, a header line and data lines, with the calls, strikes and puts
	 * blocks laid out across each line.
	 */
	private String toChainText(OptionsView optionsView) {
		StringBuffer ret = new StringBuffer();
		try {
			// title
			ret.append("Underlying");
			ret.append('\t');

			ret.append("Last");
			ret.append('\t');

			ret.append("Month");
			ret.append('\t');

			ret.append("Time");
			ret.append('\t');

			ret.append('\n');

			// getUnderlying is dereferenced without a check, so a null quote throws and ends the
			// text at the summary header line.
			QuoteModel quote = optionsView.getUnderlying();
			ret.append(quote.getUnderlying().toString());
			ret.append('\t');

			ret.append(PriceConverter.formatQuotePrice("ls", quote));
			ret.append('\t');

			ret.append(optionsView.getViewTitle());
			ret.append('\t');

			ret.append(quote.getFormattedTimestamp("lsts"));
			ret.append('\t');

			// The first newline ends the summary row; the next two leave two empty lines before
			// the chain.
			ret.append('\n');
			ret.append('\n');
			ret.append('\n');

			// first builds the data to copy, but respect the column visibility settings
			// then convert the data into text or html
			Object[][] calls = null;
			Object[][] puts = null;

			// A hidden side leaves its grid null, and each block below is skipped when its grid is
			// null.
			if (optionsView.isShowCalls()) {

				OptionsTableModel tableModel = optionsView.getCallsModel();
				calls = buildTable(tableModel, null, null, tableModel.getColumnModel());
			}

			if (optionsView.isShowPuts()) {

				OptionsTableModel tableModel = optionsView.getPutsModel();
				puts = buildTable(tableModel, null, null, tableModel.getColumnModel());
			}

			StrikesTableModel strikesTableModel = optionsView.getStrikesModel();
			Object[][] strikes = buildTable(strikesTableModel, null, null, strikesTableModel.getColumnModel());

			// I assume that the three tables have the same height.
			// titles
			if (calls != null) {
				// This extra tab is the empty title cell above the '|' separator cell that the
				// header and data lines place between calls and strikes.
				appendTextTitle("CALLS", calls[0], ret);
				ret.append('\t');
			}

			if (strikes != null) {
				appendTextTitle("", strikes[0], ret);
			}

			if (puts != null) {
				ret.append('\t');
				appendTextTitle("PUTS", puts[0], ret);
			}

			ret.append('\n');

			// headers
			if (calls != null) {
				// The '|' goes in its own tab-terminated cell, marking the boundary between the
				// calls block and the strikes block.
				appendTextRow(calls[0], ret);
				ret.append('|');
				ret.append('\t');
			}

			if (strikes != null) {
				appendTextRow(strikes[0], ret);
			}

			if (puts != null) {
				ret.append('|');
				ret.append('\t');
				appendTextRow(puts[0], ret);
			}

			ret.append('\n');

			// Data rows are counted from the strikes grid minus its header row, and calls[r] and
			// puts[r] are read with the same r. A null strikes grid therefore writes no data rows,
			// even when calls or puts exist.
			int rowCount = (strikes == null || strikes.length == 0) ? 0 : strikes.length - 1;
			// rows
			for (int r = 1; r <= rowCount; r++) {
				if (calls != null) {
					appendTextRowSkipNulls(calls[r], ret);
					ret.append('|');
					ret.append('\t');
				}

				if (strikes != null) {
					appendTextRowSkipNulls(strikes[r], ret);
				}

				if (puts != null) {
					ret.append('|');
					ret.append('\t');
					appendTextRowSkipNulls(puts[r], ret);
				}
				ret.append('\n');
			}

		} catch (Throwable th) {
			ErrorReporter.report(th, getClass(), "create text clipboard content");
		}
		return ret.toString();
	}

	/**
	 * Copies only the selected rows and columns of the options table. The loop starts at 1, so the
	 * header row from buildTable is not written.
	 */
	private String toOptionsTableText(OptionsTable optionsTable) {
		StringBuffer ret = new StringBuffer();
		try {

			OptionsTableModel tableModel = (OptionsTableModel) optionsTable.getModel();
			Object[][] data = buildTable(tableModel, optionsTable.getSelectedRows(), optionsTable.getSelectedColumns(), tableModel.getColumnModel());

			// buildTable returns null after reporting a failure, which leaves the text empty.
			if (data != null) {
				int rowCount = data.length - 1;
				// rows
				for (int r = 1; r <= rowCount; r++) {
					appendTextRowSkipNulls(data[r], ret);
					ret.append('\n');
				}
			}

		} catch (Throwable th) {
			ErrorReporter.report(th, getClass(), "create text clipboard content");
		}
		return ret.toString();
	}

	/**
	 * Mirrors toOptionsTableText for a strikes table: selected cells only, with no header line.
	 */
	private String toStrikesTableText(StrikesTable strikesTable) {
		StringBuffer ret = new StringBuffer();
		try {

			StrikesTableModel tableModel = (StrikesTableModel) strikesTable.getModel();
			Object[][] data = buildTable(tableModel, strikesTable.getSelectedRows(), strikesTable.getSelectedColumns(), tableModel.getColumnModel());

			if (data != null) {
				int rowCount = data.length - 1;
				// rows
				for (int r = 1; r <= rowCount; r++) {
					appendTextRowSkipNulls(data[r], ret);
					ret.append('\n');
				}
			}

		} catch (Throwable th) {
			ErrorReporter.report(th, getClass(), "create text clipboard content");
		}
		return ret.toString();
	}

	/**
	 * Emits n cells for n columns: center blanks, the title, then n - 1 - center blanks. Example:
	 * n = 4 gives two blanks, the title in the third cell, then one blank.
	 */
	private void appendHtmlTitle(String title, Object[] columns, StringBuffer buffer) {
		int center = columns.length / 2;
		for (int c = 0; c < center; c++) {
			buffer.append("<th> </th>");
		}
		buffer.append("<th>");
		buffer.append(title);
		buffer.append("</th>");
		int limit = columns.length - 1 - center;
		for (int c = 0; c < limit; c++) {
			buffer.append("<th> </th>");
		}
	}

	// the gray background is also part of title
	private void appendHtmlHeaderRow(Object[] row, StringBuffer buffer) {
		for (int c = 0; c < row.length; c++) {
			buffer.append("<th bgcolor=\"#C0C0C0\">");
			buffer.append(row[c]);
			buffer.append("</th>");
		}
	}

	/**
	 * Writes td cells only; the caller supplies any row markup. Null cells become empty td
	 * elements, so columns stay aligned.
	 */
	private void appendHtmlDataRow(Object[] row, StringBuffer buffer) {
		for (int c = 0; c < row.length; c++) {
			Object column = row[c];
			buffer.append("<td>");
			if (column != null) {
				buffer.append(column);
			}
			buffer.append("</td>");
		}
	}

	/**
	 * When isStrikesTable is true, the middle cell (index row.length >> 1) is written as th
	 * instead of td. For example, a 5-cell row has its third cell as th. When the flag is false,
	 * center is -1 and no cell is promoted.
	 */
	private void appendHtmlRow(Object[] row, StringBuffer buffer, boolean isStrikesTable) {
		int center = (isStrikesTable) ? row.length >> 1 : -1;
		for (int c = 0; c < row.length; c++) {
			Object column = row[c];
			buffer.append(c == center ? "<th>" : "<td>");
			if (column != null) {
				buffer.append(column);
			}
			buffer.append(c == center ? "</th>" : "</td>");
		}
	}

	/**
	 * Writes the same layout as toChainText, as one HTML table. A summary section comes first,
	 * then the titles, then gray header cells, then data rows, with gray spacer cells between the
	 * calls, strikes and puts blocks.
	 */
	private String toChainHtml(OptionsView optionsView) {
		StringBuffer ret = new StringBuffer();
		try {

			// title
			ret.append("<html><page><table>");
			ret.append("<THEAD>");

			// title
			ret.append("<tr>");

			ret.append("<th bgcolor=\"#C0C0C0\">");
			ret.append("Underlying");
			ret.append("</th>");

			ret.append("<th bgcolor=\"#C0C0C0\">");
			ret.append("Last");
			ret.append("</th>");

			ret.append("<th bgcolor=\"#C0C0C0\">");
			ret.append("Month");
			ret.append("</th>");

			ret.append("<th bgcolor=\"#C0C0C0\">");
			ret.append("Time");
			ret.append("</th>");

			ret.append("</tr>");
			ret.append("</THEAD>");

			ret.append("<TBODY>");
			ret.append("<tr>");
			ret.append("<td>");
			QuoteModel quote = optionsView.getUnderlying();
			ret.append(quote.getUnderlying().toString());
			ret.append("</td>");

			ret.append("<td>");
			ret.append(PriceConverter.formatQuotePrice("ls", quote));
			ret.append("</td>");

			ret.append("<td>");
			ret.append(optionsView.getViewTitle());
			ret.append("</td>");

			ret.append("<td>");
			ret.append(quote.getFormattedTimestamp("lsts"));
			ret.append("</td>");
			ret.append("</tr>");

			ret.append("</TBODY>");

			// space between tables
			ret.append("<tr/>");
			ret.append("<tr/>");

			// first builds the data to copy, but respect the column visibility settings
			// then convert the data into text or html
			Object[][] calls = null;
			Object[][] puts = null;

			if (optionsView.isShowCalls()) {

				OptionsTableModel tableModel = optionsView.getCallsModel();
				calls = buildTable(tableModel, null, null, tableModel.getColumnModel());
			}

			if (optionsView.isShowPuts()) {

				OptionsTableModel tableModel = optionsView.getPutsModel();
				puts = buildTable(tableModel, null, null, tableModel.getColumnModel());
			}

			StrikesTableModel strikesTableModel = optionsView.getStrikesModel();
			Object[][] strikes = buildTable(strikesTableModel, null, null, strikesTableModel.getColumnModel());

			// I assume that the three tables have the same height.
			ret.append("<THEAD>");
			// titles
			if (calls != null) {
				appendHtmlTitle("CALLS", calls[0], ret);
				// This blank th sits above the gray spacer cell that the header and data rows
				// place between calls and strikes.
				ret.append("<th> </th>");
			}

			if (strikes != null) {
				appendHtmlTitle(" ", strikes[0], ret);
			}

			if (puts != null) {
				ret.append("<th> </th>");
				appendHtmlTitle("PUTS", puts[0], ret);
			}

			ret.append("<tr/>");

			// headers
			if (calls != null) {
				appendHtmlHeaderRow(calls[0], ret);
				// A gray single-space cell is the HTML counterpart of the '|' separator in the
				// text output.
				ret.append("<td bgcolor=\"#C0C0C0\"> </td>");
			}

			if (strikes != null) {
				appendHtmlHeaderRow(strikes[0], ret);
			}

			if (puts != null) {
				ret.append("<td bgcolor=\"#C0C0C0\"> </td>");
				appendHtmlHeaderRow(puts[0], ret);
			}

			ret.append("<tr/>");

			ret.append("</THEAD>");

			ret.append("<TBODY>");
			// Rows are counted from the strikes grid, as in toChainText, so calls and puts are
			// read with the same row index.
			int rowCount = (strikes == null || strikes.length == 0) ? 0 : strikes.length - 1;
			// rows
			for (int r = 1; r <= rowCount; r++) {
				if (calls != null) {
					appendHtmlDataRow(calls[r], ret);
					ret.append("<td bgcolor=\"#C0C0C0\"> </td>");
				}

				if (strikes != null) {
					// Passing true writes each strikes row's middle cell as a header cell.
					appendHtmlRow(strikes[r], ret, true);
				}

				if (puts != null) {
					ret.append("<td bgcolor=\"#C0C0C0\"> </td>");
					appendHtmlDataRow(puts[r], ret);
				}
				ret.append("<tr/>");
			}

			ret.append("</TBODY>");
			ret.append("</table></page></html>");

		} catch (Throwable th) {
			ErrorReporter.report(th, getClass(), "create html clipboard content");
		}
		return ret.toString();
	}

	/**
	 * Writes only the selected options cells as data rows; the header row of the grid is skipped
	 * because the loop starts at 1.
	 */
	private String toOptionsHtml(OptionsTable optionsTable) {
		StringBuffer ret = new StringBuffer();
		try {

			// title
			ret.append("<html><page><table>");
			OptionsTableModel tableModel = (OptionsTableModel) optionsTable.getModel();
			Object[][] data = buildTable(tableModel, optionsTable.getSelectedRows(), optionsTable.getSelectedColumns(), tableModel.getColumnModel());

			ret.append("<TBODY>");
			if (data != null) {
				int rowCount = data.length - 1;
				// rows
				for (int r = 1; r <= rowCount; r++) {
					appendHtmlDataRow(data[r], ret);
					ret.append("<tr/>");
				}
			}

			ret.append("</TBODY>");
			ret.append("</table></page></html>");

		} catch (Throwable th) {
			ErrorReporter.report(th, getClass(), "create html clipboard content");
		}
		return ret.toString();
	}

	private String toStrikesHtml(StrikesTable strikesTable) {
		StringBuffer ret = new StringBuffer();
		try {

			// title
			ret.append("<html><page><table>");
			StrikesTableModel tableModel = (StrikesTableModel) strikesTable.getModel();
			Object[][] data = buildTable(tableModel, strikesTable.getSelectedRows(), strikesTable.getSelectedColumns(), tableModel.getColumnModel());

			ret.append("<TBODY>");
			if (data != null) {
				int rowCount = data.length - 1;
				// rows
				for (int r = 1; r <= rowCount; r++) {
					// Passing false keeps every cell as td, because a selection has no meaningful
					// middle column.
					appendHtmlRow(data[r], ret, false);
					ret.append("<tr/>");
				}
			}

			ret.append("</TBODY>");
			ret.append("</table></page></html>");

		} catch (Throwable th) {
			ErrorReporter.report(th, getClass(), "create html clipboard content");
		}
		return ret.toString();
	}

	/**
	 * A null selection keeps every column. Otherwise the method does a linear scan of the selected
	 * view indices, and duplicate entries don't change the result.
	 */
	private boolean containsColumn(int col, int[] cols) {
		if (cols == null) {
			return true;
		}
		for (int b = 0; b < cols.length; b++) {
			if (cols[b] == col) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Follows buildTable's filtering, but drops more column kinds and can insert size columns.
	 * Headers come from localized kind names. Every non-key cell becomes a formula built from the
	 * row contract's display name plus tokens derived from settings and priceType.
	 */
	private Object[][] buildOptionsData(OptionsTableModel tableModel, int[] rows, int[] cols, TableColumnModel colModel, TableProperties settings, boolean filterSize, PriceType priceType) {
		try {
			// create a filtered columns array
			int filteredCols = 0;
			int expandSize = 0;
			OptionColumn type;
			int[] columns = new int[colModel.getColumnCount()];
			for (int c = 0; c < colModel.getColumnCount(); c++) {
				TableColumn modelCol = colModel.getColumn(c);
				type = null;
				// Only an ItemRef header gives a kind here, so a StrikeColumn in an options table
				// with another header type is dropped as untyped.
				Object headerValue = modelCol.getHeaderValue();
				if (headerValue instanceof ItemRef) {
					type = ((ItemRef) headerValue).getParent();
				}

				int colIndex = modelCol.getModelIndex();
				// Besides the kinds buildTable drops, these formulas also skip monetary-value,
				// days-to-expiration (both variants), variance and custom-volatility columns.
				if ((type == OptionColumn.ORDER_ENTRY_COLUMN) || (type == OptionColumn.VOLATILITY_MINICHART_COLUMN) || (type == OptionColumn.MONETARY_VALUE_COLUMN) || (type == OptionColumn.NR_OF_DAYS_TO_EXPIRATION_COLUMN) || (type == OptionColumn.NR_OF_DAYS_TO_EXPIRATION_CUSTOM_COLUMN) || (type == OptionColumn.VARIANCE_COLUMN) || (type == OptionColumn.VOLATILITY_CUSTOM_COLUMN)
						|| (type == null) || !containsColumn(c, cols)) {
					filteredCols++;
					columns[colIndex] = -1;
				} else {
					// expandSize counts the kept price columns that will receive an inserted size
					// column; it stays 0 when filterSize is false.
					if (filterSize) {
						for (int c1 = 0; c1 < columnPairs.length; c1++) {
							if (type == columnPairs[c1][0]) {
								expandSize++;
								break;
							}
						}
					}
					columns[colIndex] = c;
				}
			}

			// compact the array
			if (filteredCols > 0) {
				int[] columns2 = new int[columns.length - filteredCols];
				int aux = 0;
				for (int c = 0; c < columns.length; c++) {
					if (columns[c] != -1) {
						columns2[aux++] = columns[c];
					}
				}
				columns = columns2;
			}

			// types runs parallel to columns after compaction. It holds each kept column's kind,
			// which drives the header text and the choice of formula.
			OptionColumn[] types = new OptionColumn[columns.length];

			for (int c = 0; c < columns.length; c++) {
				TableColumn modelCol = colModel.getColumn(columns[c]);
				type = null;
				Object headerValue = modelCol.getHeaderValue();
				if (headerValue instanceof ItemRef) {
					type = ((ItemRef) headerValue).getParent();
				}
				types[c] = type;
			}

			// add the size column right after its price column
			if (expandSize > 0) {
				int[] columns3 = new int[columns.length + expandSize];
				OptionColumn[] types3 = new OptionColumn[types.length + expandSize];

				int aux = 0;
				for (int c = 0; c < types.length; c++) {
					type = types[c];
					columns3[aux] = columns[c];
					types3[aux] = types[c];
					aux++;
					for (int c1 = 0; c1 < columnPairs.length; c1++) {
						if (type == columnPairs[c1][0]) {
							columns3[aux] = -1;
							types3[aux] = columnPairs[c1][1];
							aux++;
							break;
						}
					}
				}
				columns = columns3;
				types = types3;
			}

			int rowCount;
			if (rows != null) {
				rowCount = rows.length;
			} else {
				rowCount = tableModel.getRowCount();
			}

			// header + rows
			Object[][] data = new Object[rowCount + 1][types.length];

			// An inserted slot has no TableColumn, so the header uses the kind's localized name
			// rather than a column header value.
			for (int c = 0; c < types.length; c++) {
				type = types[c];
				data[0][c] = type.getLocalizedName();
			}

			// The greeks model's text, with apostrophes removed, is passed as a formula argument.
			String excelSymbol = settings.getGreeksModel().toString().replace("'", "");
			// Each cast requires the stored property to hold a value of that type. A property of
			// another type, or a missing one, throws; the catch below then reports it and returns
			// null.
			int precision = (Integer) settings.getPropertyStore().getProperty("Volatility_Precision_Greeks").getValue();
			boolean fairValueFormat = (boolean) settings.getPropertyStore().getProperty("Fair_Value_Format_Greeks").getValue();
			boolean bidAskFutures = (boolean) settings.getPropertyStore().getProperty("greeks_bid_ask_futures").getValue();
			boolean bidAskOptions = (boolean) settings.getPropertyStore().getProperty("greeks_bid_ask_options").getValue();
			boolean customGreeks = (boolean) settings.getPropertyStore().getProperty("Custom_Greeks").getValue();
			double rateInt = (double) settings.getPropertyStore().getProperty("Rate_of_interest").getValue();
			// With the default-rate property true, the token "roiIMP" is used; otherwise the rate
			// itself is written as text, so 2.5 becomes "2.5".
			String interestRate = ((boolean) settings.getPropertyStore().getProperty("Default_rate_of_interest").getValue()) ? "roiIMP" : String.valueOf(rateInt);

			// PriceType.CURRENT selects the "LS" tokens and any other price type selects the "ST"
			// tokens. The volatility token is "volUSR" whenever custom greeks are on, regardless
			// of price type.
			String quoteValue = (priceType == PriceType.CURRENT) ? "undLS" : "undST";
			String optionValue = (priceType == PriceType.CURRENT) ? "optLS" : "optST";
			String customVolatility = customGreeks ? "volUSR" : (priceType == PriceType.CURRENT) ? "volIMPLS" : "volIMPST";
			String fairvalue = fairValueFormat ? "fvUND" : "fvDEC";
			for (int r = 0; r < rowCount; r++) {

				// A row with no contract, or no quote for its contract, leaves rowSymbol null.
				// Every cell of that row then stays null and becomes an empty cell in the HTML.
				ContractCode contractCode = tableModel.getStrikeByRow((rows != null) ? rows[r] : r);

				QuoteModel quote = contractCode == null ? null : tableModel.getQuoteByStrike(contractCode);
				String rowSymbol = quote == null ? null : quote.getUnderlying().getDisplayName();

				for (int c = 0; c < types.length; c++) {
					type = types[c];
					Object value = null;
					if (rowSymbol != null) {
						boolean isKek = false;
						for (int b = 0; b < keyColumnTypes.length; b++) {
							if (type == keyColumnTypes[b]) {
								isKek = true;
								break;
							}
						}
						if (isKek) {
							// Key kinds are never inserted size kinds, so columns[c] here is a
							// real view index and never -1.
							value = tableModel.getValueAt((rows != null) ? rows[r] : r, columns[c]);
						} else if (DdePriceServer.isGreekName(type.getShortName())) {

							OptionGreeks greeks = tableModel.getGreeksForSide(contractCode);
							String cellVolatility = customVolatility;
							if (greeks != null) {
								// Custom volatility is scaled by 100, so 0.25 becomes 25.0. With
								// "volUSR", the cell's volatility argument becomes that number as
								// text, "25.0".
								double vol = greeks.getCustomVolatility() * 100;
								if (customVolatility.equalsIgnoreCase("volUSR")) {
									cellVolatility = String.valueOf(vol);
								}
								value = ExcelLinker.buildOptionFormula(rowSymbol, type.getShortName(), excelSymbol, quoteValue, optionValue, cellVolatility, interestRate, precision, fairvalue, vol, rateInt);
							} else {
								// Without greeks, "volUSR" turns into the text "NaN" and NaN is
								// passed as the numeric volatility. Any other volatility token is
								// passed through unchanged.
								if (customVolatility.equalsIgnoreCase("volUSR")) {
									cellVolatility = String.valueOf(Double.NaN);
								}
								value = ExcelLinker.buildOptionFormula(rowSymbol, type.getShortName(), excelSymbol, quoteValue, optionValue, cellVolatility, interestRate, precision, fairvalue, Double.NaN, rateInt);
							}
						} else {
							value = ExcelLinker.buildCellFormula(rowSymbol, DdePriceServer.mapSecType(type.getShortName()));
						}
					}
					data[r + 1][c] = value;
				}
			}
			return data;

		} catch (Throwable th) {
			ErrorReporter.report(th, getClass(), "create data for an options table");
		}
		return null;
	}

	/**
	 * Builds the same kind of formula grid for a strikes table, taking column kinds from
	 * StrikeColumn. For each cell, it picks the call-side or put-side contract symbol according to
	 * where the column sits relative to the strike column.
	 */
	private Object[][] buildStrikesData(StrikesTableModel tableModel, int[] rows, int[] cols, TableColumnModel colModel, TableProperties settings, boolean filterSize) {
		try {
			int filteredCols = 0;
			int expandSize = 0;
			OptionColumn type;
			int[] columns = new int[colModel.getColumnCount()];
			// strikeIndex stays -1 when no strike column exists. Every view index is then greater
			// than it, so every cell takes the sideCall symbol.
			int strikeIndex = -1;
			for (int c = 0; c < colModel.getColumnCount(); c++) {
				TableColumn modelCol = colModel.getColumn(c);
				type = null;
				// Only StrikeColumn instances carry a kind here; any other column is untyped and
				// dropped below.
				if (modelCol instanceof StrikeColumn) {
					StrikeColumn modelCol2 = (StrikeColumn) modelCol;
					type = modelCol2.getKind();
				}
				if (type == OptionColumn.STRIKE_COLUMN) {
					strikeIndex = c;
				}
				int colIndex = modelCol.getModelIndex();
				if ((type == OptionColumn.ORDER_ENTRY_COLUMN) || (type == OptionColumn.VOLATILITY_MINICHART_COLUMN) || (type == OptionColumn.MONETARY_VALUE_COLUMN) || (type == OptionColumn.NR_OF_DAYS_TO_EXPIRATION_COLUMN) || (type == OptionColumn.NR_OF_DAYS_TO_EXPIRATION_CUSTOM_COLUMN) || (type == OptionColumn.VARIANCE_COLUMN) || (type == OptionColumn.VOLATILITY_CUSTOM_COLUMN)
						|| (type == null) || !containsColumn(c, cols)) {
					filteredCols++;
					columns[colIndex] = -1;
				} else {
					if (filterSize) {
						for (int c1 = 0; c1 < columnPairs.length; c1++) {
							if (type == columnPairs[c1][0]) {
								expandSize++;
								break;
							}
						}
					}
					columns[colIndex] = c;
				}
			}
			// compact the array
			if (filteredCols > 0) {
				int[] columns2 = new int[columns.length - filteredCols];
				int aux = 0;
				for (int c = 0; c < columns.length; c++) {
					if (columns[c] != -1) {
						columns2[aux++] = columns[c];
					}
				}
				columns = columns2;
			}

			OptionColumn[] types = new OptionColumn[columns.length];

			for (int c = 0; c < columns.length; c++) {
				TableColumn modelCol = colModel.getColumn(columns[c]);
				type = null;
				if (modelCol instanceof StrikeColumn) {
					StrikeColumn modelCol2 = (StrikeColumn) modelCol;
					type = modelCol2.getKind();
				}
				types[c] = type;
			}

			// add the size column right after its price column
			if (expandSize > 0) {
				int[] columns3 = new int[columns.length + expandSize];
				OptionColumn[] types3 = new OptionColumn[types.length + expandSize];

				int aux = 0;
				for (int c = 0; c < types.length; c++) {
					type = types[c];
					columns3[aux] = columns[c];
					types3[aux] = types[c];
					aux++;
					for (int c1 = 0; c1 < columnPairs.length; c1++) {
						if (type == columnPairs[c1][0]) {
							columns3[aux] = -1;
							types3[aux] = columnPairs[c1][1];
							aux++;
							break;
						}
					}
				}
				columns = columns3;
				types = types3;
			}

			int rowCount;
			if (rows != null) {
				rowCount = rows.length;
			} else {
				rowCount = tableModel.getRowCount();
			}

			// header + rows
			Object[][] data = new Object[rowCount + 1][types.length];

			for (int c = 0; c < types.length; c++) {
				type = types[c];
				data[0][c] = type.getLocalizedName();
			}

			String excelSymbol = settings.getGreeksModel().toString().replace("'", "");
			int precision = (Integer) settings.getPropertyStore().getProperty("Volatility_Precision_Greeks").getValue();
			boolean fairValueFormat = (boolean) settings.getPropertyStore().getProperty("Fair_Value_Format_Greeks").getValue();
			boolean bidAskFutures = (boolean) settings.getPropertyStore().getProperty("greeks_bid_ask_futures").getValue();
			boolean bidAskOptions = (boolean) settings.getPropertyStore().getProperty("greeks_bid_ask_options").getValue();
			boolean customGreeks = (boolean) settings.getPropertyStore().getProperty("Custom_Greeks").getValue();
			double rateInt = (double) settings.getPropertyStore().getProperty("Rate_of_interest").getValue();
			// The price type comes from the strikes model's own config, unlike buildOptionsData,
			// which receives it from the caller.
			PriceType priceType = tableModel.getDataModel().getConfigSource().getGreeksSettings().getPriceType();
			String quoteValue = (priceType == PriceType.CURRENT) ? "undLS" : "undST";
			String optionValue = (priceType == PriceType.CURRENT) ? "optLS" : "optST";
			String customVolatility = customGreeks ? "volUSR" : (priceType == PriceType.CURRENT) ? "volIMPLS" : "volIMPST";
			String interestRate = ((boolean) settings.getPropertyStore().getProperty("Default_rate_of_interest").getValue()) ? "roiIMP" : String.valueOf(rateInt);
			String fairvalue = fairValueFormat ? "fvUND" : "fvDEC";
			for (int r = 0; r < rowCount; r++) {

				int row = (rows != null) ? rows[r] : r;
				// The lookup with false feeds sideCall and the lookup with true feeds sidePut. A
				// missing contract or quote leaves that side's symbol null, so its cells stay
				// empty.
				ContractCode contract = tableModel.getStrikeAt(row);

				QuoteModel quoteCall = contract == null ? null : tableModel.getOrder(contract, false);
				QuoteModel quotePut = contract == null ? null : tableModel.getOrder(contract, true);

				String sideCall = quoteCall == null ? null : quoteCall.getUnderlying().getDisplayName();
				String sidePut = quotePut == null ? null : quotePut.getUnderlying().getDisplayName();

				for (int c = 0; c < types.length; c++) {
					type = types[c];
					// columns right of the strike column belong to the call side
					boolean isCall = ((columns[c] != -1) ? columns[c] : columns[c - 1]) > strikeIndex;
					String rowSymbol = isCall ? sideCall : sidePut;
					Object value = null;
					if (rowSymbol != null) {

						boolean isKek = false;
						for (int b = 0; b < keyColumnTypes.length; b++) {
							if (type == keyColumnTypes[b]) {
								isKek = true;
								break;
							}
						}
						if (isKek) {
							value = tableModel.getValueAt(row, columns[c]);
						} else if (DdePriceServer.isGreekName(type.getShortName())) {
							// The flag is !isCall, so put-side cells request greeks with true and
							// call-side cells with false.
							OptionGreeks greeks = tableModel.getGreeks(contract, !isCall);
							String cellVolatility = customVolatility;
							if (greeks != null) {
								double vol = greeks.getCustomVolatility() * 100;
								if (customVolatility.equalsIgnoreCase("volUSR")) {
									cellVolatility = String.valueOf(vol);
								}
								value = ExcelLinker.buildOptionFormula(rowSymbol, type.getShortName(), excelSymbol, quoteValue, optionValue, cellVolatility, interestRate, precision, fairvalue, vol, rateInt);
							} else {
								if (customVolatility.equalsIgnoreCase("volUSR")) {
									cellVolatility = String.valueOf(Double.NaN);
								}
								value = ExcelLinker.buildOptionFormula(rowSymbol, type.getShortName(), excelSymbol, quoteValue, optionValue, cellVolatility, interestRate, precision, fairvalue, Double.NaN, rateInt);
							}
						} else {
							value = ExcelLinker.buildCellFormula(rowSymbol, DdePriceServer.mapSecType(type.getShortName()));
						}
					}
					data[r + 1][c] = value;
				}
			}
			return data;

		} catch (Throwable th) {
			ErrorReporter.report(th, getClass(), "create data for an options table");
		}
		return null;
	}

	/**
	 * Writes the same layout as toChainHtml, but the underlying's last price and time are cell
	 * formulas rather than formatted values. The three grids come from the formula builders with
	 * size columns inserted, and every row is wrapped in its own tr element.
	 */
	private String toChainLiveLinksHtml(OptionsView optionsView) {
		StringBuffer ret = new StringBuffer();
		try {

			// title
			ret.append("<html><page><table>");
			ret.append("<THEAD>");

			// title
			ret.append("<tr>");

			ret.append("<th bgcolor=\"#C0C0C0\">");
			ret.append("Underlying");
			ret.append("</th>");

			ret.append("<th bgcolor=\"#C0C0C0\">");
			ret.append("Last");
			ret.append("</th>");

			ret.append("<th bgcolor=\"#C0C0C0\">");
			ret.append("Month");
			ret.append("</th>");

			ret.append("<th bgcolor=\"#C0C0C0\">");
			ret.append("Time");
			ret.append("</th>");

			ret.append("</tr>");
			ret.append("</THEAD>");

			ret.append("<TBODY>");
			// on a row
			ret.append("<tr>");
			ret.append("<td>");
			QuoteModel quote = optionsView.getUnderlying();
			ret.append(quote.getUnderlying().toString());
			ret.append("</td>");

			ret.append("<td>");
			// The underlying's text is used both as the shown name and as the formula symbol, with
			// "ls" for the price and "lsts" for the time.
			ret.append(ExcelLinker.buildCellFormula(quote.getUnderlying().toString(), "ls"));
			ret.append("</td>");

			ret.append("<td>");
			ret.append(optionsView.getViewTitle());
			ret.append("</td>");

			ret.append("<td>");
			ret.append(ExcelLinker.buildCellFormula(quote.getUnderlying().toString(), "lsts"));
			ret.append("</td>");
			ret.append("</tr>");

			ret.append("</TBODY>");

			// One settings object feeds the formula tokens for all three grids.
			TableProperties future = optionsView.getSettings().getProperties();

			// This price type is passed to both option grids. The strikes grid reads its own price
			// type from the strikes model's config inside buildStrikesData.
			PriceType priceType = optionsView.getSettings().getConfigSource().getGreeksSettings().getPriceType();
			// first builds the data to copy, but respect the column visibility settings
			// then convert the data into text or html
			Object[][] calls = null;
			Object[][] puts = null;

			if (optionsView.isShowCalls()) {

				OptionsTableModel tableModel = optionsView.getCallsModel();
				calls = buildOptionsData(tableModel, null, null, tableModel.getColumnModel(), future, true, priceType);
			}

			if (optionsView.isShowPuts()) {

				OptionsTableModel tableModel = optionsView.getPutsModel();
				puts = buildOptionsData(tableModel, null, null, tableModel.getColumnModel(), future, true, priceType);
			}

			StrikesTableModel strikesTableModel = optionsView.getStrikesModel();
			Object[][] strikes = buildStrikesData(strikesTableModel, null, null, strikesTableModel.getColumnModel(), future, true);

			// I assume that the three tables have the same height.
			ret.append("<THEAD>");
			ret.append("<tr>");
			// titles
			if (calls != null) {
				appendHtmlTitle("CALLS", calls[0], ret);
				ret.append("<th> </th>");
			}

			if (strikes != null) {
				appendHtmlTitle("", strikes[0], ret);
			}

			if (puts != null) {
				ret.append("<th> </th>");
				appendHtmlTitle("PUTS", puts[0], ret);
			}

			ret.append("</tr>");

			// headers
			ret.append("<tr>");
			if (calls != null) {
				appendHtmlHeaderRow(calls[0], ret);
				ret.append("<td bgcolor=\"#C0C0C0\"> </td>");
			}

			if (strikes != null) {
				appendHtmlHeaderRow(strikes[0], ret);
			}

			if (puts != null) {
				ret.append("<td bgcolor=\"#C0C0C0\"> </td>");
				appendHtmlHeaderRow(puts[0], ret);
			}

			ret.append("</tr>");

			ret.append("</THEAD>");

			ret.append("<TBODY>");
			// Data rows are counted from the strikes grid, so calls[r] and puts[r] must exist for
			// every strikes row.
			int rowCount = (strikes == null || strikes.length == 0) ? 0 : strikes.length - 1;
			// rows
			for (int r = 1; r <= rowCount; r++) {
				// on a row
				ret.append("<tr>");

				if (calls != null) {
					appendHtmlDataRow(calls[r], ret);
					ret.append("<td bgcolor=\"#C0C0C0\"> </td>");
				}

				if (strikes != null) {
					appendHtmlRow(strikes[r], ret, true);
				}

				if (puts != null) {
					ret.append("<td bgcolor=\"#C0C0C0\"> </td>");
					appendHtmlDataRow(puts[r], ret);
				}
				ret.append("</tr>");
			}

			ret.append("</TBODY>");
			ret.append("</table></page></html>");

		} catch (Throwable th) {
			ErrorReporter.report(th, getClass(), "create live links clipboard content");
		}
		return ret.toString();
	}

	/**
	 * Builds formulas only for the selected options cells, without inserting size columns
	 * (filterSize false), and takes the price type from the chain's greeks settings.
	 */
	private String toOptionsLiveLinksHtml(OptionsTable optionsTable) {
		StringBuffer ret = new StringBuffer();
		try {
			// title

			ret.append("<html><page><table>");

			TableProperties future = optionsTable.getSettings();
			OptionsTableModel tableModel = (OptionsTableModel) optionsTable.getModel();

			PriceType priceType = tableModel.getChain().getSettings().getConfigSource().getGreeksSettings().getPriceType();
			// A null result from buildOptionsData leaves just the empty table wrapper.
			Object[][] data = buildOptionsData(tableModel, optionsTable.getSelectedRows(), optionsTable.getSelectedColumns(), tableModel.getColumnModel(), future, false, priceType);

			ret.append("<TBODY>");

			if (data != null) {
				int rowCount = data.length - 1;
				// rows
				for (int r = 1; r <= rowCount; r++) {
					ret.append("<tr>");
					appendHtmlDataRow(data[r], ret);
					ret.append("</tr>");
				}
			}

			ret.append("</TBODY>");
			ret.append("</table></page></html>");

		} catch (Throwable th) {
			ErrorReporter.report(th, getClass(), "create live links clipboard content");
		}
		return ret.toString();
	}

	/**
	 * Builds formulas only for the selected strikes cells, without inserting size columns. Each
	 * cell picks its call or put symbol relative to the strike column.
	 */
	private String toStrikesLiveLinksHtml(StrikesTable strikesTable) {
		StringBuffer ret = new StringBuffer();
		try {

			// title
			ret.append("<html><page><table>");

			TableProperties future = strikesTable.getSettings();
			StrikesTableModel tableModel = (StrikesTableModel) strikesTable.getModel();
			Object[][] data = buildStrikesData(tableModel, strikesTable.getSelectedRows(), strikesTable.getSelectedColumns(), tableModel.getColumnModel(), future, false);

			ret.append("<TBODY>");
			// rows
			if (data != null) {
				int rowCount = data.length - 1;
				for (int r = 1; r <= rowCount; r++) {
					ret.append("<tr>");
					// Passing false writes every cell as td, as in the static strikes export.
					appendHtmlRow(data[r], ret, false);
					ret.append("</tr>");
				}
			}

			ret.append("</TBODY>");
			ret.append("</table></page></html>");

		} catch (Throwable th) {
			ErrorReporter.report(th, getClass(), "create live links clipboard content");
		}
		return ret.toString();
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		// Lists the String flavor first, then the byte-stream text flavor, then HTML.
		return new DataFlavor[] { stringFlavor, plainTextFlavor, htmlFlavor };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// Accepts exactly the three flavors listed by getTransferDataFlavors.
		return flavor.equals(stringFlavor) || flavor.equals(plainTextFlavor) || flavor.equals(htmlFlavor);
	}

	/**
	 * A new stream is made on each call, so every request reads from the start. Unknown flavors
	 * raise UnsupportedFlavorException.
	 */
	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (flavor.equals(stringFlavor)) {
			return plainTextData;
		} else if (flavor.equals(plainTextFlavor)) {
			// The charset is read from the flavor's own MIME parameter, so the bytes use the
			// encoding that this flavor advertises.
			return new ByteArrayInputStream(plainTextData.getBytes(Charset.forName(plainTextFlavor.getParameter("charset"))));
		} else if (flavor.equals(htmlFlavor)) {
			return htmlData;
		}

		throw new UnsupportedFlavorException(flavor);
	}

	/**
	 * Nothing needs releasing: the content strings stay with this object whether or not it still
	 * owns the clipboard.
	 */
	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}
}
