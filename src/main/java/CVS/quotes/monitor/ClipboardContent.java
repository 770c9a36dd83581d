/*
 * Builds two snapshots of chosen quote-table rows and columns when it is created: tab-separated
 * text and an HTML table. It serves them to the system clipboard through the Transferable
 * interface. Column indices are first turned into quote fields, and fields that cannot be copied
 * are dropped. The HTML form can also add size columns and, on Windows or Mac with a provisioned
 * feature, cell formulas in place of price text. A null row and column pair means everything, with
 * a header row; build errors are reported and the text built up to that point is kept.
 */
package CVS.quotes.monitor;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.Objects;

import javax.swing.table.TableColumnModel;

import CVS.OperatingSystem;
import CVS.Provisioning;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.util.ErrorReporter;

/**
 * clipboard content of a table copy, offered as plain text and as HTML.
 */

class ClipboardContent
	implements ClipboardOwner, Transferable
{
	//---------------------------------------------------------------------------------------------------------------
	//	State
	//
	
	private DataFlavor stringFlavor;

	/**
	 * Unicode text/plain flavor; its charset parameter decides how getTransferData encodes the
	 * plain text into bytes.
	 */
	private DataFlavor plainTextFlavor;
	
	/**
	 * The HTML flavor is declared with class String, so requests for it are answered with htmlText
	 * itself.
	 */
	private DataFlavor htmlFlavor;
	
	/**
	 * Tab-separated snapshot, filled once in the constructor and shared by the string and
	 * plain-text flavors.
	 */
	private String plainText;

	private String htmlText;
	

	//---------------------------------------------------------------------------------------------------------------
	//	Life Cycle
	//
	
	ClipboardContent(TableCopyAction action, QuoteTableModel table, int [] rows, int [] columns) {
		// A null action throws NullPointerException before any flavor or text is built; the action
		// is not used after this check.
		Objects.requireNonNull(action);
		this.stringFlavor = DataFlavor.stringFlavor;
		this.plainTextFlavor = DataFlavor.getTextPlainUnicodeFlavor();
		this.htmlFlavor = new DataFlavor("text/html;class=java.lang.String","RTD in HTML");
		// Both forms are built right away from the table's current state, so later table updates
		// do not change what was copied.
		this.plainText = buildPlainText(table, rows, columns);
		this.htmlText = buildHtml(table, rows, columns);
	}
	
	
	//---------------------------------------------------------------------------------------------------------------
	//	Internal
	//
	
	private boolean isCopyableColumn(QuoteField column) {
		// These fields are excluded from every copy, whether the columns were selected or all
		// columns were taken.
		if (column == QuoteField.TICK
			|| column == QuoteField.MINI_CHART
			|| column == QuoteField.PRESSURE
			|| column == QuoteField.ORDER_ENTRY
			|| column == QuoteField.BUY_ORDERS
			|| column == QuoteField.SELL_ORDERS
			|| column == QuoteField.NET_POSITION
			|| column == QuoteField.AUTO_BUY
			|| column == QuoteField.AUTO_SELL)
		{
			return false;
		}
		
		return true;
	}

	/**
	 * 
	 * @param selection the columns to build, or <code>null</code> to indicate all columns
	 * @param useDde <code>true</code> to insert the size columns for DDE
	 */
	private ObjectList buildColumns(QuoteTableModel table, int [] selection, boolean useDde) {
		ObjectList columns = null;
		// An empty selection is treated like null, so every visible column of the column model is
		// taken in model order.
		if (selection == null || selection.length == 0) {
			// all columns
			TableColumnModel model=table.getColumnModel();
			 columns = new ObjectList(model.getColumnCount());
			for (int i=0;i<model.getColumnCount();++i) {
				QuoteField column = table.getColumnKey(i);
				if (isCopyableColumn(column)) {
					columns.add(column);
				}
			}
		} else {
			// selected columns
			columns=new ObjectList(selection.length);
			for (int i=0;i<selection.length;++i) {
				// Selected indices are looked up through the table, so selection order is kept in
				// the output, including repeats.
				QuoteField column = table.getColumnKey(selection[i]);
				if (isCopyableColumn(column)) {
					columns.add(column);
				}
			}
		}
		
		// insert sizes after columns
		boolean isTickerEnabled = table.isTickerEnabled();
		// The has-size flags are read once before the loop, so each ASK, BID or LAST gets its own
		// size column whenever that size was not already present. Example: [BID, ASK] becomes
		// [BID, BID_SIZE, ASK, ASK_SIZE]. The inserted entry is then visited at i+1, but it
		// matches no branch.
		if (useDde && isTickerEnabled) {
			boolean hasAskSize = columns.indexOf(QuoteField.ASK_SIZE) >= 0;
			boolean hasBidSize = columns.indexOf(QuoteField.BID_SIZE) >= 0;
			boolean hasLastSize = columns.indexOf(QuoteField.LAST_SIZE) >= 0;
			
			// iterate over the output columns
			for (int i = 0; i < columns.size(); ++i) {
				QuoteField column = (QuoteField)columns.get(i);
				if (column == QuoteField.ASK) {
					if (!hasAskSize) {
						columns.insert(QuoteField.ASK_SIZE,i+1);
					}
				} else if (column == QuoteField.BID) {
					if (!hasBidSize) {
						columns.insert(QuoteField.BID_SIZE,i+1);
					}
				} else if (column == QuoteField.LAST) {
					if (!hasLastSize) {
						columns.insert(QuoteField.LAST_SIZE,i+1);
					}
				}
			}
		}
		return columns;
	}
	
	/**
	 * 
	 * @param columns to build
	 */
	private void appendRow(QuoteTableModel table, int row, ObjectListView columns, StringBuffer buf) {
		String text;
		// A title row writes only its first cell's value, with no tab separators.
		if (table.isTitleRow(row)) {
			buf.append(table.getValueAt(row,0));
		} else {
			for (int i = 0; i < columns.size(); ++i) {
				QuoteField column = (QuoteField)columns.get(i);
				text = table.getCellText(row,column);
				if (i > 0) {
					buf.append('\t');
				}
				
				// A null cell still keeps its tab separator, so the fields after it stay in their
				// columns.
				if (text != null) {
					buf.append(text);
				}
			}
		}
		buf.append('\n');
	}
	
	/**
	 * creates the content as plain text
	 * 
	 * @param rows the rows to copy
	 * @param columns the columns to copy
	 */
	private String buildPlainText(QuoteTableModel table, int [] rows, int [] columns) {
		StringBuffer buffer = new StringBuffer();
		try {
			// The size columns are never added for plain text, so its fields follow the selection
			// as filtered.
			ObjectList output = buildColumns(table, columns, false);
	
			// The header row is added only when both arrays are null; empty arrays select
			// everything but add no header.
			if (rows == null && columns == null) {
				// include header
				for (int i = 0; i < output.size(); ++i) {
					QuoteField column = (QuoteField)output.get(i);
					buffer.append(column.getHeader());
					buffer.append("\t");
				}
				buffer.append("\n");
			}
			
			// process each row
			if (rows == null || rows.length == 0) {
				int numRows = table.getRowCount();
				for (int row = 0; row < numRows; ++row) {
					appendRow(table,row,output.getView(),buffer);
				}
			} else {
				for (int i = 0; i < rows.length; ++i) {
					appendRow(table,rows[i],output.getView(),buffer);
				}
			}
			output.release();
		} catch (Throwable t) {
			// The buffer is returned as filled up to the failure, so the clipboard may get partial
			// text rather than nothing.
			ErrorReporter.report(t,getClass(),"create plain text clipboard content");
		}
		return buffer.toString();
	}

	/**
	 * appends a row to the given buffer.
	 * 
	 * @param columns to copy
	 * @param useDdeForText <code>true</code> to write DDE formulas instead of the cell text
	 */
	private void appendHtmlRow(QuoteTableModel table, int row, ObjectListView columns, boolean useDdeForText, StringBuffer buf) {		
		buf.append("<tr>");
		if (table.isTitleRow(row)) {
			// category
			buf.append("<th ");
			buf.append("colspan=\"");
			// The colspan equals the number of output columns, so a category heading spans the
			// full width of the data rows below it.
			buf.append(columns.size());
			buf.append("\" align=\"left\">");
			Object category = table.getValueAt(row,0);
			if (category != null) {
				buf.append(category);
			}
			buf.append("</th>");
		} else {
			// contract
			QuoteModel quote = table.getQuote(row);
			if (quote != null) {
				Contract contract = quote.getUnderlying();
				ContractFactory factory = ContractFactory.getInstance();
				// The contract is normalized only when the factory can resolve it; otherwise the
				// quote's underlying contract is used unchanged.
				if (contract != null && factory.canResolve(contract)) {
					Contract normal = factory.normalize(contract);
					if (normal == null || factory.canResolve(normal)) {
						// failed to normalize or already normalized
						contract = null;
					} else {
						contract = normal;
					}
				}
	
				// When no contract remains, the row is written as an empty tr element with no
				// cells.
				if (contract != null) {
					for (int i = 0; i < columns.size(); ++i) {
						buf.append("<td>");
						QuoteField column = (QuoteField)columns.get(i);
						String text = null;
						// Identity columns always show their cell text, even in formula mode, so
						// the copied rows stay readable.
						if (!useDdeForText || column == QuoteField.CONTRACT || column == QuoteField.CONTRACT_DESCRIPTION || column == QuoteField.CONTRACT_MONTH || column == QuoteField.QUOTED_INSTRUMENT || column == QuoteField.SHORT_INSTRUMENT ) {
							text = table.getCellText(row,column);
						} else {
							// The column's lookup code is mapped to a DDE security type and
							// combined with the contract name into a spreadsheet cell formula.
							String secType = CVS.dde.DdePriceServer.mapSecType(column.getLookupCode());
							text = CVS.excel.ExcelLinker.buildCellFormula(contract.getName(),secType);
						}
						if (text != null) {
							buf.append(text);
						}
						buf.append("</td>");
					}
				}
			}
		}
		buf.append("</tr>");
	}


	/**
	 * creates the content as HTML.
	 * 
	 * @param rows the rows to copy
	 * @param columns the columns to copy
	 */
	private String buildHtml(QuoteTableModel table, int [] rows, int [] columns) {
		StringBuffer buffer = new StringBuffer();
		try {
			// Size columns are added only when columns is null; an empty array selects all columns
			// but gets no size columns.
			ObjectList output = buildColumns(table, columns, (columns == null));
	
			buffer.append("<html><page><table>");
			if (rows == null && columns == null) {
				// thead
				buffer.append("<THEAD>");
				buffer.append("<tr>");
				for (int i = 0; i < output.size(); ++i) {
					QuoteField column = (QuoteField)output.get(i);
					buffer.append("<th bgcolor=\"#C0C0C0\">");
					buffer.append(column.getHeader());
					buffer.append("</th>");
				}
				buffer.append("</tr>");
				buffer.append("</THEAD>");
			}

			// tbody
			buffer.append("<TBODY>");
			
			// decorate with dde formula?
			boolean useDdeForText = isHtmlEnabled();
			
			if (rows == null || rows.length == 0) {
				int numRows = table.getRowCount();
				for (int row = 0; row < numRows; ++row) {
					appendHtmlRow(table,row,output.getView(),useDdeForText,buffer);
				}
			} else {
				for (int i = 0; i < rows.length; ++i) {
					appendHtmlRow(table,rows[i],output.getView(),useDdeForText,buffer);
				}
			}
			buffer.append("</TBODY>");
			
			buffer.append("</table></page></html>");
			output.release();
		} catch (Throwable t) {
			ErrorReporter.report(t,getClass(),"create plain text clipboard content");
		}
		return buffer.toString();
	}
	
	
	//---------------------------------------------------------------------------------------------------------------
	//	Properties
	//
	
	/** 
	 * 
	 * @return <code>true</code> to include DDE formulas in HTML.
	 */
	private boolean isHtmlEnabled() {
		// Formulas require one of these two operating systems and, in addition, a provisioned
		// feature.
		boolean isOs = (OperatingSystem.WINDOWS.equals(OperatingSystem.detect()) || OperatingSystem.MAC.equals(OperatingSystem.detect()));
		boolean provisioned = Provisioning.getInstance().hasFeature(4611686018427387906L);
		return isOs && provisioned;
	}


	//---------------------------------------------------------------------------------------------------------------
	//	Transferable
	//
	
	@Override
	public DataFlavor[] getTransferDataFlavors() {
		// A new array is returned on each call, listing the flavors in order: string, plain text,
		// HTML.
		return new DataFlavor [] {stringFlavor,plainTextFlavor,htmlFlavor};
	}

	
	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// Flavors are matched by equals, so an equal flavor built elsewhere is accepted too.
		return flavor.equals(stringFlavor) || flavor.equals(plainTextFlavor) || flavor.equals(htmlFlavor);
	}

	
	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (flavor.equals(stringFlavor)) {
			// The string flavor returns the plain-text snapshot as it is.
			return plainText;
		} else if (flavor.equals(plainTextFlavor)) {
			// The plain-text Unicode flavor is handed out as an InputStream. A new stream is made on
			// each call, so every request reads from the start.
			return new ByteArrayInputStream(plainText.getBytes(Charset.forName(plainTextFlavor.getParameter("charset"))));
		} else if (flavor.equals(htmlFlavor)) {
			return htmlText;
		}

		// Any other flavor is rejected, as the Transferable contract requires.
		throw new UnsupportedFlavorException(flavor);
	}


	
	//---------------------------------------------------------------------------------------------------------------
	//	ClipboardOwner
	//
	
	@Override
	public void lostOwnership(Clipboard clipboard, Transferable transferable) {
	}

}
