package CVS.blotter;

import CVS.OperatingSystem;
import CVS.Provisioning;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractNames;
import CVS.excel.ExcelLinker;
import CVS.util.ErrorReporter;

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

/**
 * ClipboardTransferable.java
 * 
 * Purpose: Contains the code necessary to copy data from the trade blotter to the clipboard
 * Description: Data is offered as plain text (tab delimited) and as HTML.
 * 				Columns whose header is a single blank are not copied.
 */
class ClipboardTransferable implements ClipboardOwner, Transferable
{
	private DataFlavor stringFlavor;
	private DataFlavor textPlainFlavor;
	private DataFlavor htmlFlavor;
	private String plainText;
	private String htmlText;

	/**
	 * Default Constructor
	 * @param copier the owning copier
	 * @param table the table model to copy from
	 * @param rows the selected rows
	 * @param columns the selected columns
	 * @param data the contracts used for linked data
	 */
	ClipboardTransferable(ClipboardCopier copier, TradeBlotterModel table, int[] rows, int[] columns, ObjectListView data)
	{
		boolean windowsFI;
		
		// The copier is checked for null but not otherwise used.
		Objects.requireNonNull(copier);
		this.stringFlavor = DataFlavor.stringFlavor;
		this.textPlainFlavor = DataFlavor.getTextPlainUnicodeFlavor();
		// HTML is offered as a String, matching the htmlText value returned by getTransferData.
		this.htmlFlavor = new DataFlavor("text/html;class=java.lang.String", "RTD in HTML");
		this.plainText = buildPlainText(table, rows, columns);
		// On Windows with this feature provisioned, the HTML holds one row of linked cell formulas
		// per contract in data and the selected rows are ignored; otherwise it holds the cell
		// values of the selected rows.
		windowsFI = OperatingSystem.detect().equals(OperatingSystem.WINDOWS) && Provisioning.getInstance().hasFeature(4611686018427387906L);
		if(windowsFI)
			this.htmlText = buildHtmlLinks(table, columns, data);
		else
			this.htmlText = buildHtmlText(table, rows, columns);
	}
	
	
    /**
     * The tab delimited representation of the table
     */
	private String buildPlainText(TradeBlotterModel table,int[] rows, int[] columns)
	{
		StringBuffer S;
		int[] modelIndexes; // Map the column model index to the view index (actual column displayed)
		int modelIndex;
		TableColumnModel colModel;
		boolean headers;
		
		S = new StringBuffer();
		try
		{
			// Get the column model and find mappings to view column positions
			colModel = table.getColumnDefs();
			modelIndexes = new int[colModel.getColumnCount()];
			// columns holds view positions; a null or empty array means all columns.
			if(columns != null && columns.length != 0)
			{	
				// Initialize maps
				for(int i=0; i<modelIndexes.length; i++) modelIndexes[i] = -1;
				
				// Map the model index to the view location for those columns in columns[] (array of view positions)
				for(int i=0; i<columns.length; i++)
				{
					int col = columns[i];
					TableColumn column = colModel.getColumn(col);
					// Columns headed by a single blank stay unmapped so they are not copied.
					if(column.getHeaderValue().toString().equals(" "))
						modelIndexes[column.getModelIndex()] = -1; 
					else
						modelIndexes[column.getModelIndex()] = col;	
				}
				
				// Rebuild array
				headers = false; for(int i=0; i<columns.length; i++) if(colModel.getColumn(columns[i]).getHeaderValue().toString().equals(" ")) headers = true;
				// The array shrinks by one when a blank-headed column is selected, e.g. view
				// columns 0, 2 and 5 with column 5 headed " " give two entries.
				int[] newArray = new int[(headers == true ? columns.length -1 : columns.length)];
				int p = 0;
				// Walking by model index puts the output in model order, not selection order:
				// selecting view columns 3 then 0, with view and model order the same, yields 0
				// then 3.
				for(int i=0; i<modelIndexes.length; i++)
				{
					if(modelIndexes[i] != -1)
						newArray[p++] = modelIndexes[i];
				}
				modelIndexes = newArray;
			}
			else // allow all
			{
				// With no column selection every column is kept in model order, and a blank-headed
				// column keeps -1, leaving an empty header field.
				for(int i=0; i<colModel.getColumnCount(); i++)
				{
					TableColumn column = colModel.getColumn(i);
					if(column.getHeaderValue().toString().equals(" "))
						modelIndexes[column.getModelIndex()] = -1; 
					else
						modelIndexes[column.getModelIndex()] = i;	
				}
			}

			// Generate a row of column names
			for(int i=0; i<modelIndexes.length; i++)
			{
				// Fields are separated by tabs with none trailing, and each line ends with a
				// newline.
				if (i > 0) 
				    S.append("\t");
				modelIndex = modelIndexes[i];
				if(modelIndex >= 0)
					S.append(colModel.getColumn(modelIndex).getHeaderValue());
			}
			S.append("\n");

			// Generate a row for each selected table row
			Object obj;
			// With no row selection every table row is copied.
			if(rows != null && rows.length != 0)
			{
				for(int i=0; i<rows.length; i++)
				{
					for(int j=0; j<modelIndexes.length; j++)
					{
						obj = table.getValueAt(rows[i],modelIndexes[j]);	
						if (j > 0) 
						    S.append('\t');
						if(obj != null)
							S.append(obj);
					}
					S.append('\n');
				}
			}
			else
			{
				int rowCount = table.getRowCount();
				for(int i=0; i<rowCount; i++)
				{
					for(int j=0; j<modelIndexes.length; j++)
					{
						modelIndex = modelIndexes[j];
						// In this path negative and blank-headed entries are skipped together with
						// their tab.
						if (modelIndex >= 0 && !colModel.getColumn(modelIndexes[j]).getHeaderValue().toString().equals(" ")){
							obj = table.getValueAt(i,modelIndex);	
							if (j > 0) 
							    S.append('\t');
							if(obj != null)
								S.append(obj);
						}
					}
					S.append('\n');
				}
			}
		} 
		catch (Throwable T) 
		{	
			// On any failure the error is reported and the text built so far is returned.
			ErrorReporter.report(T, getClass(),"create plain text clipboard content");
		}
		return (S.toString());
	}
	
	/**
	 * The HTML representation of the contracts with linked cell formulas
	 */
	private String buildHtmlLinks(TradeBlotterModel table,int[] columns, ObjectListView data)
	{
		StringBuffer S;
		BlotterColumnModel columnModel;
		TableColumn[] allColumns;
		Contract g;
		TableColumn column;
		String colID;
		
		// Build the table
		S = new StringBuffer();
		try
		{
			// Get a sorted list of columns by model position
			columnModel = table.getColumnDefs();
			allColumns = new TableColumn[columnModel.getColumnCount()];
			// allColumns is indexed by model position, so compacting it lists the selected columns
			// in model order with no gaps.
			if(columns != null &&  columns.length != 0)
			{
				// Map the columns in columns[] to their model positions
				for(int i=0; i<columns.length; i++)
				{
					column = columnModel.getColumn(columns[i]);
					allColumns[column.getModelIndex()] = column;
				}
				
				// Build the target arrays
				TableColumn[] temp = new TableColumn[columns.length];
				int p = 0;
				for(int i=0; i<allColumns.length; i++) 
					if(allColumns[i] != null) 
						temp[p++] = allColumns[i];
				allColumns = temp;
			}
			else // allow all
			{
				for(int i=0; i<columnModel.getColumnCount(); i++)
				{
					column = columnModel.getColumn(i);
					allColumns[column.getModelIndex()] = column;
				}
			}
			
			// Start HTML
			S.append("<html><page><table>");
		
			// Table header
			S.append("<THEAD>");				
			S.append("<tr>");
			for(int i=0; i<allColumns.length; i++) 
			{
				column = allColumns[i];
				if(column.getHeaderValue().toString().equals(" ") == false)
				{
					S.append("<th bgcolor=\"#C0C0C0\">");
					S.append(column.getHeaderValue());
					S.append("</th>");
				}
			}
			S.append("</tr>");				
			S.append("</THEAD>");				
			
			// Table rows
			S.append("<TBODY>");

			// Rows come from the contracts in data, not from the table rows.
			for(int i=0; i<data.size(); i++)
			{
				g = (Contract)data.get(i);
				S.append("<tr>");
				for(int j=0; j<allColumns.length; j++) 
				{
					column = allColumns[j];
					if(column.getHeaderValue().toString().equals(" ") == false)
					{
						S.append("<td>");
						colID = column.getIdentifier().toString();
						// Symbol and Description are literal text; price, size and time columns
						// become ExcelLinker formulas for the contract name; any other identifier
						// gives an empty cell.
						if(colID.equals("Symbol"))
						{
							S.append(g.getName());
						}
						else if(colID.equals("Description"))
						{
							S.append(ContractNames.fullName(g));
						}
						else if(colID.equals("Last Trade"))
						{
							S.append(ExcelLinker.buildCellFormula(g.getName(),"ls"));
						}
						else if(colID.equals("Size"))
						{
							S.append(ExcelLinker.buildCellFormula(g.getName(),"lssz"));
						}
						else if(colID.equals("Timestamp"))
						{
							S.append(ExcelLinker.buildCellFormula(g.getName(),"lsts"));
						}
						else if(colID.equals("Net Change Perc"))
						{
							S.append(ExcelLinker.buildCellFormula(g.getName(),"pnc"));
						}
						else if(colID.equals("Net Change"))
						{
							S.append(ExcelLinker.buildCellFormula(g.getName(),"nc"));
						}
						S.append("</td>");
					}
				}
				S.append("</tr>");
			}
			S.append("</TBODY>");				
			S.append("</table></page></html>");
		} 
		catch (Throwable T) 
		{	
			ErrorReporter.report(T, getClass(),"create link data to clipboard");
		}
		return (S.toString());
	}
    
    /**
     * The HTML representation of the table values
     */
    private String buildHtmlText(TradeBlotterModel table,int[] rows, int[] columns)
	{
		StringBuffer S;
		int[] modelIndexes; // An array of modelIndexes depicting their actual view (columns[]) positions
		TableColumnModel colModel;
		TableColumn column;
		
		// Build the table
		S = new StringBuffer();
		try
		{
			// Map the column model index to the view index (actual column displayed)
			colModel = table.getColumnDefs();
			modelIndexes = new int[colModel.getColumnCount()];
			if(columns != null && columns.length != 0)
			{
				// Initialize
				for(int i=0; i<modelIndexes.length; i++) 
					modelIndexes[i] = -1;
				
				// Map
				for(int i=0; i<columns.length; i++)
				{
					int col = columns[i];
					column = colModel.getColumn(col);
					// The header object itself is compared, so only a String equal to a single
					// blank counts as blank.
					if(column.getHeaderValue().equals(" ") == false)
						modelIndexes[column.getModelIndex()] = col;	
				}
				
				// Rebuild array
				int[] newArray = new int[columns.length];
				int p = 0;
				for(int i=0; i<modelIndexes.length; i++)
					if(modelIndexes[i] != -1)
						newArray[p++] = modelIndexes[i];
				modelIndexes = newArray;
			}
			else // allow all
			{
				for(int i=0; i<colModel.getColumnCount(); i++)
				{
					column = colModel.getColumn(i);
					if(column.getHeaderValue().equals(" ") == false)
						modelIndexes[column.getModelIndex()] = i;	
				}
			}
			
			// Start HTML
			S.append("<html><page><table>");
		
			S.append("<THEAD>");
			
			// Generate a row of column names. 
			S.append("<tr>");
			for(int i=0; i<modelIndexes.length; i++)
			{
				column = colModel.getColumn(modelIndexes[i]);
				S.append("<th bgcolor=\"#C0C0C0\">");
				S.append(column.getHeaderValue());
				S.append("</th>");
			}
			S.append("</tr>");
			S.append("</THEAD>");
			
			S.append("<TBODY>");
			// Generate a row for each selected table row
			Object obj;
			if(rows != null && rows.length != 0)
			{
				for(int i=0; i<rows.length; i++)
				{
					S.append("<tr>");
					for(int j=0; j<modelIndexes.length; j++)
					{
						S.append("<td>");
						obj = table.getValueAt(rows[i], modelIndexes[j]);	
						if(obj != null)
							S.append(obj);
						S.append("</td>");
					}
					S.append("</tr>");
				}
			}
			else // allow all
			{
				int rowCount = table.getRowCount();
				for(int i=0; i<rowCount; i++)
				{
					S.append("<tr>");
					for(int j=0; j<modelIndexes.length; j++)
					{
						S.append("<td>");
						obj = table.getValueAt(i, modelIndexes[j]);	
						if(obj != null)
							S.append(obj);
						S.append("</td>");
					}
					S.append("</tr>");
				}
			}
			S.append("</TBODY>");				
		
			S.append("</table></page></html>");		
		} 
		catch (Throwable T) 
		{	
			// On failure the error is reported and the partial HTML is returned, possibly without
			// closing tags.
			ErrorReporter.report(T, getClass(),"create html data to clipboard");
		}
		return (S.toString());
	}
    
	/**
	 * Gets the data flavors supported
	 */
	@Override
	public DataFlavor[] getTransferDataFlavors() 
	{
		// A new array is returned on each call, so callers cannot change the supported flavors.
		DataFlavor dfs[] = {stringFlavor,textPlainFlavor,htmlFlavor};
		return dfs;
	}

	/**
	 * Tells if a data flavor is supported
	 */
	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) 
	{
		if (flavor.equals(stringFlavor)
		    ||
		    flavor.equals(textPlainFlavor)
		    ||
		    flavor.equals(htmlFlavor)) 
			return true;
		return false;
	}

	/**
	 * Gets the transferred data
	 */
	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		// The Unicode plain text flavor is read through an InputStream, so a new stream is made
		// for each request.
		if (flavor.equals(stringFlavor))
		    return plainText;
		else if(flavor.equals(textPlainFlavor))
		     return new ByteArrayInputStream(plainText.getBytes(Charset.forName(textPlainFlavor.getParameter("charset"))));
		else if (flavor.equals(htmlFlavor)) 
		    return htmlText;
		// Any other flavor is rejected, matching isDataFlavorSupported.
		throw new UnsupportedFlavorException(flavor);
	}

	/**
	 * Implements java.awt.datatransfer.ClipboardOwner.lostOwnership()
	 */
	@Override
	public void lostOwnership(Clipboard clip, Transferable contents) 
	{
	}
}
