package CVS.positions.monitor;

import CVS.order.columns.TableColumn2;
import CVS.deviations.table.OrderTableModel;
import CVS.util.ErrorReporter;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.Objects;

/**
 * Clipboard content bean
 * 
 */
class ClipboardContent implements ClipboardOwner, Transferable{
	//data flavor
	private DataFlavor stringFlavor;
	private DataFlavor plainTextFlavor;
	private DataFlavor htmlFlavor;
	
	//data - plain text / HTML text
	private String plainText;
	private String htmlText;
	
	//columns
	private TableColumn2[] columns;
	final ClipboardCopier owner;
	
	/**
	 * Builds both text forms at construction, so the clipboard holds a snapshot of the table taken
	 * at copy time. The columns must be resolved first because both builders read them.
	 */
	ClipboardContent(ClipboardCopier owner, String filter, OrderTableModel table, int[] columnIndexes){
		Objects.requireNonNull(owner);
		this.owner = owner;
		stringFlavor = DataFlavor.stringFlavor;
		plainTextFlavor = DataFlavor.getTextPlainUnicodeFlavor();
		// Custom HTML flavor with String as its representation class, so getTransferData can
		// return htmlText directly.
		htmlFlavor = new DataFlavor("text/html;class=java.lang.String", "HTML");
		//resolve the selected columns
		columns = resolveColumns();
		
		//build the HTML data
		htmlText = buildHtmlText(filter, table, columnIndexes);
		
		//build the plainText data
		plainText = buildPlainText(filter, table, columnIndexes);
	}
	
	/**
	 * Tab-separated text: a "Filter" line, the filter value, a blank line when the filter is
	 * non-empty, a header row, then one line per row. The entries of columnIndexes are used as row
	 * indexes. When that array is null or empty, every row is copied.
	 */
	private String buildPlainText(String filter, OrderTableModel table, int[] columnIndexes){
		StringBuffer buff = new StringBuffer();
		try{
			//build the filter part
			buff.append("Filter");
			buff.append('\n');
			buff.append(filter);
			buff.append('\n');
			// A null filter makes this throw. The catch below then returns whatever was built so
			// far.
			if(!filter.equals("")){
				buff.append('\n');
			}
			
			//build the header
			for(int i=0; columns != null && i<columns.length; i++){
				// The tab is put before every column but the first, so lines have no trailing tab.
				if(i > 0){
					buff.append('\t');
				}
				TableColumn2 column = columns[i];
				// A null column gives an empty header and empty data cells, which keeps the tab
				// layout aligned.
				String header = "";
				if(column != null){
					header = column.getHeader();
				}
				buff.append(header);
			}
			buff.append('\n');
			
			//build the data
			if(columnIndexes != null && columnIndexes.length > 0){
				for(int r=0; r<columnIndexes.length; r++){
					for(int i=0; columns != null && i<columns.length; i++){
						if(i > 0){
							buff.append('\t');
						}
						Object value = null;
						TableColumn2 column = columns[i];
						if(column != null){
							value = table.getValue(columnIndexes[r], column);
						}
						// Null values are written as empty cells.
						if(value != null){
							buff.append(value);
						}
					}
					buff.append('\n');
				}
			}else{
				for(int r=0; r<table.getRowCount(); r++){
					for(int i=0; columns != null && i<columns.length; i++){
						if(i > 0){
							buff.append('\t');
						}
						Object value = null;
						TableColumn2 column = columns[i];
						if(column != null){
							value = table.getValue(r, column);
						}
						if(value != null){
							buff.append(value);
						}
					}
					buff.append('\n');
				}
			}
		}catch(Throwable t){
			// On failure the partial text built so far is still returned.
			ErrorReporter.report(t, getClass(), "create text clipboard content");
		}
		return buff.toString();
	}
	
	/**
	 * HTML table holding the filter header and value, then the column headers, then one row per
	 * table row. Rows are selected the same way as in buildPlainText.
	 */
	private String buildHtmlText(String filter, OrderTableModel table, int[] columnIndexes){
		StringBuffer buff = new StringBuffer();
		try{
			//build the filter part
			buff.append("<html><page><table>");
			buff.append("<THEAD>");
			buff.append("<tr>");
			buff.append("<th bgcolor=\"#C0C0C0\">Filter</th>");
			buff.append("</tr>");
			buff.append("</THEAD>");
			buff.append("<TBODY>");
			buff.append("<tr>");
			buff.append("<td>");
			buff.append(filter);
			buff.append("</td>");
			buff.append("</tr>");
			buff.append("</TBODY>");
			
			//build the header
			buff.append("<THEAD>");
			buff.append("<tr>");
			for(int i=0; columns != null && i<columns.length; i++){
				TableColumn2 column = columns[i];
				String header = "";
				if(column != null){
					header = columns[i].getHeader();
				}
				buff.append("<th bgcolor=\"#C0C0C0\">");
				buff.append(header);
				buff.append("</th>");
			}
			buff.append("</tr>");
			buff.append("</THEAD>");
			
			//build the data
			if(columnIndexes != null && columnIndexes.length > 0){
				buff.append("<TBODY>");
				for(int r=0; r<columnIndexes.length; r++){
					buff.append("<tr>");
					for(int i=0; columns != null && i<columns.length; i++){
						buff.append("<td>");
						Object value = null;
						TableColumn2 column = columns[i];
						if(column != null){
							value = table.getValue(columnIndexes[r], column);
						}
						if(value != null){
							buff.append(value);
						}
						buff.append("</td>");
					}
					buff.append("</tr>");
				}
			}else{
				buff.append("<TBODY>");
				for(int r=0; r<table.getRowCount(); r++){
					buff.append("<tr>");
					for(int i=0; columns != null && i<columns.length; i++){
						buff.append("<td>");
						TableColumn2 column = columns[i];
						Object value = null;
						if(column != null){
							value = table.getValue(r, column);
						}
						if(value != null){
							buff.append(value);
						}
						buff.append("</td>");
					}
					buff.append("</tr>");
				}
			}
			// Closes the body opened in either branch above.
			buff.append("</TBODY>");
			buff.append("</table></page></html>");
		}catch(Throwable t){
			// On failure the partial HTML built so far is returned.
			ErrorReporter.report(t, getClass(), "create html clipboard content");
		}
		return buff.toString();
	}
	
	/**
	 * Maps each table column title to a settings column. The first title with no match gets the
	 * grouping column; later unmatched titles stay null and produce empty cells. Example: titles
	 * Group, Qty and X with only Qty known give grouping, Qty, null.
	 */
	private TableColumn2[] resolveColumns(){
		Object foo_O = null;
		int[] colIndexes = new int[owner.table.getColumnCount()];
		TableColumn2[] result = new TableColumn2[colIndexes.length];
		boolean addedGroupColumn = false;
		
		for(int i=0; i<colIndexes.length; i++){
			String columnTitle = owner.table.getTable().getColumnName(i);
			TableColumn2 column = owner.columnMapper.getColumnByTitle(columnTitle);
			if(column == null && !addedGroupColumn){
				TableColumn2 dummy = owner.columnMapper.groupingColumn;
				addedGroupColumn = true;
				result[i] = dummy;
			}else{
				result[i] = column;
			}
		}
		return result;
	}
	
	/**
	 * Returns an array of DataFlavor objects indicating the flavors the data 
	 * can be provided in.
	 * @return an array of data flavors in which this data can be transferred
	 */
	@Override
	public DataFlavor[] getTransferDataFlavors() {
		// The plain String flavor is listed first.
		DataFlavor[] result = {
				stringFlavor,
				this.plainTextFlavor,
				this.htmlFlavor };
		return result;
	}

	/**
	 * Returns whether or not the specified data flavor is supported for
	 * this object.
	 * @param flavor the requested flavor for the data
	 * @return boolean indicating whether or not the data flavor is supported
	 */
	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// DataFlavor.equals compares the MIME type and the representation class.
		return(flavor.equals(stringFlavor)
			|| flavor.equals(plainTextFlavor)
			|| flavor.equals(htmlFlavor));
	}

   /**
	* Returns an object which represents the data to be transferred.  The class
	* of the object returned is defined by the representation class of the flavor.
	* 
	* @param flavor the requested flavor for the data
	* @see DataFlavor#getRepresentationClass
	* @exception UnsupportedFlavorException if the requested data flavor is
	*              not supported.
	*/
   @Override
   public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if(flavor.equals(stringFlavor)) {
			return plainText;
		}
		if(flavor.equals(plainTextFlavor)) {
			// The unicode plain text flavor is delivered as an InputStream over the plain text.
			return new ByteArrayInputStream(plainText.getBytes(Charset.forName(plainTextFlavor.getParameter("charset"))));
		}
		if(flavor.equals(htmlFlavor)) {
			return htmlText;
		}
		// We would have returned the object before if the flavor had matched
		// But since it didn't we must throw an exception
		throw new UnsupportedFlavorException(flavor);
	}

   /**
    * Drops the clipboard data once the ownership is lost.
    */
	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
		// Clears only when the lost contents is this object.
		if(contents == this){
			plainText = null;
			htmlText = null;
		}
    }
	
}
