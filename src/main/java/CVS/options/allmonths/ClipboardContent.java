/*
 * Builds two renderings of a selection from an option-chain grid held by a ClipboardCopier, once
 * at construction, and hands them to the AWT clipboard on request. The tab-separated text is built
 * from the ColumnRow list passed in. The HTML comes from the copier's own cells: on Windows with a
 * provisioning feature enabled it holds spreadsheet link formulas built by ExcelLinker, and
 * otherwise the displayed value text. A null or empty selectedColumns copies the whole grid;
 * otherwise only the selected columns and rows are copied. getTransferData then serves the stored
 * strings, or a byte stream of the text, according to the requested flavor.
 */
package CVS.options.allmonths;

import CVS.OperatingSystem;
import CVS.Provisioning;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.G.greeks.OptionGreeks;
import CVS.G.greeks.PricingModel;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.Security;
import CVS.dde.DdePriceServer;
import CVS.excel.ExcelLinker;
import CVS.quotes.QuoteModel;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.Objects;

/**
 * Holds both renderings as immutable strings, so the clipboard can ask for either flavor any
 * number of times without reading the grid again.
 */
class ClipboardContent implements ClipboardOwner, Transferable
{	
	/**
	 * The three flavors offered, in the order getTransferDataFlavors reports them. getTransferData
	 * compares a requested flavor against these fields by equals.
	 */
	private DataFlavor stringFlavor;
	private DataFlavor textPlainFlavor;
	private DataFlavor htmlFlavor;
	
	/**
	 * Source of the records, headers, cells, selectedRecords and model that the HTML builders and
	 * the row labels read.
	 */
	final ClipboardCopier table;
	
	private String plainText;
	private String htmlText;
	/**
	 * True only when running on Windows and the provisioning feature checked in the constructor is
	 * present. It selects formula-based HTML over value-based HTML.
	 */
	boolean windowsMode;

	public ClipboardContent(final ClipboardCopier gridData, AllMonthsDataModel model, Security selectedSecurity, ObjectListView scope, ObjectList cal,
			ObjectListView strikeScope, ObjectList strikeScopeCal, int[] selectedRows, int[] selectedColumns)
	{
		// Failing here with a NullPointerException keeps the fault visible. Inside the builders
		// every Throwable is caught and turned into partial output.
		this.table = Objects.requireNonNull(gridData);
		this.stringFlavor = DataFlavor.stringFlavor;
		this.textPlainFlavor = DataFlavor.getTextPlainUnicodeFlavor();
		// A custom HTML flavor whose representation class is String, matching the String that
		// getTransferData returns for it.
		this.htmlFlavor = new DataFlavor("text/html;class=java.lang.String", "RTD in HTML");
		this.windowsMode = OperatingSystem.detect().equals(OperatingSystem.WINDOWS)
				&& Provisioning.getInstance().hasFeature(4611686018427387906L);    		
		// buildHtml and buildPlainText both read windowsMode, which is assigned above. Their
		// output reflects whatever the field holds when they run, so the assignment must stay
		// before them to select the HTML variant that is stored.
		this.htmlText = buildHtml(strikeScopeCal, selectedRows, selectedColumns);
		this.plainText = buildPlainText(strikeScopeCal, selectedRows, selectedColumns);	
	}
	
	
	/**
	 * Produces tab-separated lines. The first line starts with every record name, each followed by
	 * a space and a tab, then the column labels. Each later line begins with a Long from
	 * table.selectedRecords, followed by one value per column. ColumnRows act as output columns,
	 * so the grid is transposed: cell m of every ColumnRow lands on output line m.
	 */
	private String buildPlainText(ObjectList strikeScopeCal, final int[] selectedRows, final int[] selectedColumns)
	{
		// Declared outside the try so that the catch can still return whatever was appended before
		// a failure.
		StringBuffer tableText = new StringBuffer();
		try
		{
			final int rowSize = strikeScopeCal.size();
			int columnSize = 0;
			for(Contract name : (Iterable<Contract>) this.table.records) {				
				tableText.append(name.getName()+ " \t");
			}			
			// No column selection means the whole grid is copied, and selectedRows is not
			// consulted.
			if(selectedColumns == null || selectedColumns.length == 0)
			{
				for(OptionColumn column : (Iterable<OptionColumn>) this.table.headers) {
					tableText.append(column.getOptionLabel()+ "\t");
				}
				tableText.append("\n");
				// The widest ColumnRow sets the number of output lines. Shorter ones leave null
				// slots, which print as empty cells.
				for(int row = 0; row < strikeScopeCal.size(); row++)
				{	
					if(columnSize < ((ColumnRow)strikeScopeCal.get(row)).getCells().size())
					{
						columnSize = ((ColumnRow)strikeScopeCal.get(row)).getCells().size();
					}					
				}			
				// Indexed [ColumnRow][cell]. For example, two ColumnRows with 3 and 1 cells give a
				// 2 by 3 array, and the second ColumnRow's slots 1 and 2 stay null.
				final String[][] values = new String[rowSize][columnSize]; 
				for(int column = 0; column < strikeScopeCal.size(); column++)
				{	
					ObjectList cCells = ((ColumnRow)strikeScopeCal.get(column)).getCells();					
					for(int m = 0; m < cCells.size(); m++)
					{
						// A cell without a quote is written as an empty string rather than its
						// value text.
						if(((OptionCell)cCells.get(m)).getQuote()!=null)
						{
							StringBuffer value = new StringBuffer("");
							if(this.windowsMode){
							}
							value.append(((OptionCell)cCells.get(m)).getValueText());
							values[column][m] = value.toString();
						}
						else
						{
							values[column][m] = ""; 
						}
					}
				}				
				// Output line m takes its label from selectedRecords at m, so selectedRecords must
				// hold at least columnSize Long entries or the cast or lookup throws into the
				// catch.
				for(int m = 0; m < columnSize; m++)
				{
					tableText.append(((Long)this.table.selectedRecords.get(m)).toString() + "\t");
					for(int n = 0; n < rowSize; n++)
					{
						tableText.append((values[n][m] == null ? "" : values[n][m]) + "\t");
					}
					tableText.append("\n");					
				}				
			}
			else
			{
				// With columns selected but selectedRows null, only the record-name prefix is
				// returned, without column labels or data.
				if(selectedColumns == null || selectedRows == null) return tableText.toString();	
				else
				{
					for(int column = 0; column < selectedColumns.length; column++)
					{
						tableText.append(((OptionColumn)this.table.headers.get(selectedColumns[column])).getOptionLabel()+ "\t");
					}
					tableText.append("\n");
					// Cell m of a ColumnRow's selected cells fills output row m. The selected
					// cells must therefore come in the same order as selectedRows, and there must
					// be no more of them than selectedRows has entries.
					final String[][] values = new String[selectedColumns.length][selectedRows.length]; 
					for(int column = 0; column < selectedColumns.length; column++)
					{	
						ObjectList cCells = ((ColumnRow)strikeScopeCal.get(selectedColumns[column])).getSelectedCells();					
						for(int m = 0; m < cCells.size(); m++)
						{
							if(((OptionCell)cCells.get(m)).getQuote()!=null)
							{
								StringBuffer value = new StringBuffer("");
								value.append(((OptionCell)cCells.get(m)).getValueText());			
								values[column][m] = value.toString();
							}
							else
							{
								values[column][m] = ""; 
							}
						}
					}
					for(int row = 0; row < selectedRows.length; row++)
					{
						// A row label is found through the selected row index, not the output
						// position. For example, selectedRows {4, 7} labels output rows with
						// selectedRecords entries 4 and 7.
						tableText.append(((Long)this.table.selectedRecords.get(selectedRows[row])).toString() + "\t");
						for(int column = 0; column < selectedColumns.length; column++)
						{
							tableText.append(values[column][row] + "\t");
						}
						tableText.append("\n");					
					}											
				}
			}
			return tableText.toString();      	     
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "create text clipboard content");  
		}		
		return tableText.toString();          
	}
	
	
	/**
	 * Chooses the formula or value variant by windowsMode. Both variants write into the same
	 * buffer, and the buffer's contents are returned, not the variant's own return value.
	 */
	private String buildHtml(ObjectList strikeScopeCal, final int[] selectedRows, final int[] selectedColumns)
	{		
		final StringBuffer tableText = new StringBuffer();
		try
		{			
			if(this.windowsMode)
			{	
				appendStyledHtml(selectedRows, selectedColumns, tableText);    
			}
			else
			{
				appendPlainHtml(selectedRows, selectedColumns, tableText);       
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "create html clipboard content");        	
		}
		return tableText.toString();
	}
	
	
	/**
	 * Writes an HTML table whose data cells hold spreadsheet formulas built by ExcelLinker, found
	 * by matching each option contract's timestamp against the model's quote ids. Output rows
	 * correspond to quote ids. Value columns step through the related chains, two columns for puts
	 * and then two for calls per chain. Keys nc, hg and bd keep both columns of a pair, and every
	 * other key collapses each pair into one column.
	 */
	private String appendStyledHtml(final int[] selectedRows, final int[] selectedColumns, final StringBuffer tableText)
	{		
		// The widest ColumnRow of table.cells fixes the number of output rows, and the count of
		// ColumnRows fixes rowSize.
		int columnSize = 0;
		final int rowSize = this.table.cells.size();
		for(int row = 0; row < this.table.cells.size(); row++)
		{	
			if(columnSize < ((ColumnRow)this.table.cells.get(row)).getCells().size())
			{
				columnSize = ((ColumnRow)this.table.cells.get(row)).getCells().size();
			}					
		}
		tableText.append("<html><page><table>");
		tableText.append("<THEAD>");
		tableText.append("<tr>");
		tableText.append("<th bgcolor=\"#C0C0C0\">");
		// All record names are concatenated into one corner header cell, with no separator.
		for(Contract name : (Iterable<Contract>) this.table.records) 
		{
			tableText.append(name.getName());
		}
		tableText.append("</th>");
		if(selectedColumns == null || selectedColumns.length == 0)
		{			
			// For keys nc, hg and bd each header spans two value columns, matching the pair of
			// formulas written below for those keys.
			if(!this.table.model.getQuoteKey().equals("nc")&&!this.table.model.getQuoteKey().equals("hg")&&!this.table.model.getQuoteKey().equals("bd"))
			{
				for(OptionColumn column : (Iterable<OptionColumn>) this.table.headers) 
				{
					tableText.append("<th bgcolor=\"#C0C0C0\">");
					tableText.append(column.getOptionLabel());
					tableText.append("</th>");
				}	
			}
			else
			{
				for(OptionColumn column : (Iterable<OptionColumn>) this.table.headers) 
				{
					tableText.append("<th colspan= 2"+" bgcolor=\"#C0C0C0\">");
					tableText.append(column.getOptionLabel());
					tableText.append("</th>");
				}
			}
			tableText.append("</tr>");
			tableText.append("</THEAD>");
			tableText.append("<tr>");	
			tableText.append("</tr>");
			tableText.append("<TBODY>");
			
			
			// Indexed [cell row][value column]. A slot left unwritten stays null and is rendered
			// as an empty cell.
			final Object[][] values = new Object[columnSize + 1][rowSize*2];
			
			// Chains are taken from the model's related contracts. The value-column loop assumes
			// it holds at least rowSize*2/4 entries, rounded up.
			ObjectListView scope = this.table.model.getRelatedContracts((Contract) null);
			OptionRowData security = null;
			
			boolean type=false;
			// Walks value columns. For example, column 5 gives chain 5/4 = 1 and 5/2 = 2, which is
			// even, so puts; column 6 gives chain 1 and 6/2 = 3, which is odd, so calls.
			for(int column = 0; column < rowSize*2; column++)
			{
				// each chain spans four value columns: two for puts, then two for calls
				security = (OptionRowData) scope.get(column/4);								    
			    // The pricer's text, with apostrophes removed, is passed to the option formula as
			    // its pricing-model argument.
			    String quoteKeyA = security.getPricer().toString().replace("'","");				
				if(quoteKeyA == null)
					quoteKeyA = PricingModel.BLACK76.toString();
				double rate = security.getRate();
				if(column/2%2 == 0 ) 					
				{
					type=false;					
				}
				else 
				{
					type=true;
				}			
				ObjectListView selectedDerivatives = null;
				for(int row = 0; row < columnSize; row++)
				{
					String value = null;					
					if(security!=null) 
					{
					    if(type)
					    {
						    selectedDerivatives = security.getCalls();
					    }
					    else
					    {
					    	selectedDerivatives = security.getPuts();
					    } 
					}					
					// The quote id for this output row. A null id leaves every slot in the row
					// null, which renders as an empty cell.
					Long quoteId = (Long) this.table.model.getQuoteIds().get(row);					
					if(quoteId!=null)
					{	
						// Scans the whole put or call list for a contract whose timestamp equals
						// the quote id as a double. Double.compare is used, so the match is exact.
						for(int modelQuoteKey1 = 0; modelQuoteKey1 < selectedDerivatives.size(); modelQuoteKey1++)
						{
							Contract derivative = (Contract) selectedDerivatives.get(modelQuoteKey1);
							if(Double.compare(((ContractDetails) derivative).getTimestamp(), quoteId.doubleValue()) == 0)
							{
								QuoteModel quote = this.table.model.getQuote(derivative);	
							
								String quoteFormula = derivative.getName();
								// Greek keys produce an option formula carrying the chain's rate
								// and pricer. The implied volatility is passed as NaN when the
								// model has no greeks for the contract.
								if(DdePriceServer.isGreekName(this.table.model.getQuoteKey()))
								{					
									final OptionGreeks greeks = this.table.model.getOptionQuoteData(derivative);									
									if(greeks != null)
									{											    
										// Custom volatility is scaled to percent. For example,
										// 0.25 is passed as 25.
										final double impliedValue = greeks.getCustomVolatility() * 100d;
										value = ExcelLinker.buildOptionFormula(quoteFormula, this.table.model.getQuoteKey(), quoteKeyA, "undLS", "optLS", "volIMPLS", "" + rate,
												4, "fvUND", impliedValue, rate);
									}
									else
									{
										value = ExcelLinker.buildOptionFormula(quoteFormula, this.table.model.getQuoteKey(), quoteKeyA, "undLS", "optLS", "volIMPLS", "" + rate,
												4, "fvUND", Double.NaN, rate);
									}
								}
								else
								{	
									// For nc, hg and bd the column's parity picks which of two
									// mapped types the cell formula references. The even column is
									// the first of each pair.
									if(this.table.model.getQuoteKey().equals("nc"))
									{										
										if(column%2==0)
										{
											value = ExcelLinker.buildCellFormula(quoteFormula, DdePriceServer.mapSecType("ls"));
										}
										else
										{											
											value = ExcelLinker.buildCellFormula(quoteFormula, DdePriceServer.mapSecType("nc"));
										}
									}
									if(this.table.model.getQuoteKey().equals("hg"))
									{										
										if(column%2==0)
										{
											value = ExcelLinker.buildCellFormula(quoteFormula, DdePriceServer.mapSecType("hg"));
										}
										else
										{											
											value = ExcelLinker.buildCellFormula(quoteFormula, DdePriceServer.mapSecType("lw"));
										}
									}
									if(this.table.model.getQuoteKey().equals("bd"))
									{										
										if(column%2==0)
										{
											value = ExcelLinker.buildCellFormula(quoteFormula, DdePriceServer.mapSecType("bd"));
										}
										else
										{											
											value = ExcelLinker.buildCellFormula(quoteFormula, DdePriceServer.mapSecType("ak"));
										}
									}
									// For ls the formula always references ls, unless the quote's
									// ls value when trading, or st value when not, is NaN, in
									// which case it references ps.
									if(this.table.model.getQuoteKey().equals("ls"))
									{																				
										double tvalue;																			
										
										if(quote.isTrading())
										{
											tvalue=quote.getValueFor("ls");	
											value = ExcelLinker.buildCellFormula(quoteFormula, DdePriceServer.mapSecType("ls"));
										}
										else
										{
											tvalue=quote.getValueFor("st");
											value = ExcelLinker.buildCellFormula(quoteFormula, DdePriceServer.mapSecType("ls"));
										}									
										if(Double.isNaN(tvalue))
										{
                            				value = ExcelLinker.buildCellFormula(quoteFormula, DdePriceServer.mapSecType("ps"));								
										}										
									}								
								}	
							}
							// The slot is written on every scanned contract. Because value is kept
							// across iterations, the slot ends holding the last matched formula,
							// or null if none matched. For single-column keys both columns of a
							// pair write slot column/2, and the odd column's write comes last.
							if(!this.table.model.getQuoteKey().equals("nc")&&!this.table.model.getQuoteKey().equals("hg")&&!this.table.model.getQuoteKey().equals("bd"))
							{				
								values[row][column/2] = value;
							}
							else
							{
								values[row][column] = value;
							}
						}
					}
				}				
			}			
			// Row labels come from selectedRecords by output row. Null slots become empty cells,
			// and the number of value cells follows the same key split as the header.
			for(int row = 0; row < columnSize; row++)
			{
				tableText.append("<tr>");
				tableText.append("<td>");
				tableText.append(((Long)this.table.selectedRecords.get(row)).toString());
				if(!this.table.model.getQuoteKey().equals("nc")&&!this.table.model.getQuoteKey().equals("hg")&&!this.table.model.getQuoteKey().equals("bd"))
				{					
					for(int column = 0; column < rowSize; column++)
					{
						tableText.append("<td>");
						tableText.append(values[row][column] == null ? "" : values[row][column]);
						tableText.append("</td>");
					}
				}
				else
				{
					for(int column = 0; column < rowSize*2; column++)
					{
						tableText.append("<td>");
						tableText.append(values[row][column] == null ? "" : values[row][column]);
						tableText.append("</td>");
					}
				}	 
				tableText.append("</td>");
				tableText.append("</tr>");					
			}
			
		}
		else
		{   
			// With columns selected but selectedRows null, the header row is left open and no body
			// is written.
			if(selectedColumns == null || selectedRows == null) return tableText.toString();
			else
			{
				if(!this.table.model.getQuoteKey().equals("nc")&&!this.table.model.getQuoteKey().equals("hg")&&!this.table.model.getQuoteKey().equals("bd"))				
				{
					for(int column = 0; column < selectedColumns.length; column++)
					{
						tableText.append("<th bgcolor=\"#C0C0C0\">");
						tableText.append(((OptionColumn)this.table.headers.get(selectedColumns[column])).getOptionLabel());
						tableText.append("</th>");
					}	
				}
				else
				{
				    for(int column = 0; column < selectedColumns.length; column++)					
				    {
					    tableText.append("<th colspan= 2"+" bgcolor=\"#C0C0C0\">");
					    tableText.append(((OptionColumn)this.table.headers.get(selectedColumns[column])).getOptionLabel());
					    tableText.append("</th>");
				    }
				}
				tableText.append("</tr>");
				tableText.append("</THEAD>");
				tableText.append("<tr>");
				tableText.append("</tr>");
				tableText.append("<TBODY>");
				
				// Indexed [selected row][value column], with two value columns per selected
				// header.
				final Object[][] values = new Object[selectedRows.length][selectedColumns.length*2];
				
				ObjectListView scope = this.table.model.getRelatedContracts((Contract) null);
				// Each selected header feeds two value columns. For example, selectedColumns {3}
				// gives columns 0 and 1, both on header 3, which is chain 3/2 = 1 and, being odd,
				// its calls.
				for(int column = 0; column < selectedColumns.length*2; column++)
				{
					// each selected header maps to half a chain; its parity picks puts or calls
					OptionRowData security = (OptionRowData) scope.get(selectedColumns[column/2]/2);
					String quoteKeyA = security.getPricer().toString().replace("'","");
					if(quoteKeyA == null)
						quoteKeyA = PricingModel.BLACK76.toString();
					double rate = security.getRate();
					boolean type;
					if(selectedColumns[column/2]%2 == 0)
					{
						type=false;
					}
					else
					{
						type=true;
					}
					ObjectListView selectedDerivatives = null;
					for(int row = 0; row < selectedRows.length; row++)
					{
						String value = null;
						if(security!=null)
						{
							if(type)
							{
								selectedDerivatives = security.getCalls();
							}
							else
							{
								selectedDerivatives = security.getPuts();
							}
						}
						// Quote ids are looked up by the selected row index, so output row r uses
						// id selectedRows[r].
						Long quoteId = (Long) this.table.model.getQuoteIds().get(selectedRows[row]);
						if(quoteId!=null)
						{
							for(int modelQuoteKey1 = 0; modelQuoteKey1 < selectedDerivatives.size(); modelQuoteKey1++)
							{
								Contract derivative = (Contract) selectedDerivatives.get(modelQuoteKey1);
								if(Double.compare(((ContractDetails) derivative).getTimestamp(), quoteId.doubleValue()) == 0)
								{
									QuoteModel quote = this.table.model.getQuote(derivative);
									
									String quoteFormula = derivative.getName();
									if(DdePriceServer.isGreekName(this.table.model.getQuoteKey()))
									{
										final OptionGreeks greeks = this.table.model.getOptionQuoteData(derivative);
										if(greeks != null)
										{
											final double impliedValue = greeks.getCustomVolatility() * 100d;
											value = ExcelLinker.buildOptionFormula(quoteFormula, this.table.model.getQuoteKey(), quoteKeyA, "undLS", "optLS", "volIMPLS", "" + rate,
													4, "fvUND", impliedValue, rate);
										}
										else
										{
											value = ExcelLinker.buildOptionFormula(quoteFormula, this.table.model.getQuoteKey(), quoteKeyA, "undLS", "optLS", "volIMPLS", "" + rate,
													4, "fvUND", Double.NaN, rate);
										}
									}
									else
									{
										if(this.table.model.getQuoteKey().equals("nc"))
										{
											if(column%2==0)
											{
												value = ExcelLinker.buildCellFormula(quoteFormula, DdePriceServer.mapSecType("ls"));
											}
											else
											{
												value = ExcelLinker.buildCellFormula(quoteFormula, DdePriceServer.mapSecType("nc"));
											}
										}
										if(this.table.model.getQuoteKey().equals("hg"))
										{
											if(column%2==0)
											{
												value = ExcelLinker.buildCellFormula(quoteFormula, DdePriceServer.mapSecType("hg"));
											}
											else
											{
												value = ExcelLinker.buildCellFormula(quoteFormula, DdePriceServer.mapSecType("lw"));
											}
										}
										if(this.table.model.getQuoteKey().equals("bd"))
										{
											if(column%2==0)
											{
												value = ExcelLinker.buildCellFormula(quoteFormula, DdePriceServer.mapSecType("bd"));
											}
											else
											{
												value = ExcelLinker.buildCellFormula(quoteFormula, DdePriceServer.mapSecType("ak"));
											}
										}
										if(this.table.model.getQuoteKey().equals("ls"))
										{
											double tvalue;
											
											if(quote.isTrading())
											{
												tvalue=quote.getValueFor("ls");
												value = ExcelLinker.buildCellFormula(quoteFormula, DdePriceServer.mapSecType("ls"));
											}
											else
											{
												tvalue=quote.getValueFor("st");
												value = ExcelLinker.buildCellFormula(quoteFormula, DdePriceServer.mapSecType("ls"));
											}
											if(Double.isNaN(tvalue))
											{
												value = ExcelLinker.buildCellFormula(quoteFormula, DdePriceServer.mapSecType("ps"));
											}
										}
									}
									// As in the full-grid branch, the write happens for every
									// scanned contract, and single-column keys fold each pair into
									// slot column/2.
									if(!this.table.model.getQuoteKey().equals("nc")&&!this.table.model.getQuoteKey().equals("hg")&&!this.table.model.getQuoteKey().equals("bd"))
									{
										values[row][column/2] = value;
									}
									else
									{
										values[row][column] = value;
									}
								}
							}
						}
					}
				}
				// Each selected row gets a label cell and then one cell per value column, with the
				// count set by the same key split as the header.
				for(int row = 0; row < selectedRows.length; row++)
				{
					tableText.append("<tr>");
					tableText.append("<td>");
					tableText.append(((Long)this.table.selectedRecords.get(selectedRows[row])).toString());
					if(!this.table.model.getQuoteKey().equals("nc")&&!this.table.model.getQuoteKey().equals("hg")&&!this.table.model.getQuoteKey().equals("bd"))
					{
						for(int column = 0; column < selectedColumns.length; column++)
						{
							tableText.append("<td>");
							tableText.append(values[row][column]);
							tableText.append("</td>");
						}
					}
					else
					{
						for(int column = 0; column < selectedColumns.length*2; column++)
						{
							tableText.append("<td>");
							tableText.append(values[row][column]);
							tableText.append("</td>");
						}
					}
					tableText.append("</td>");
					tableText.append("</tr>");					
				}											
			}
		}
		tableText.append("</TBODY>");
		tableText.append("</table></page></html>");			
		return tableText.toString();
	}
	
	/**
	 * Writes an HTML table of the cells' displayed value text, laid out like the text rendering:
	 * the ColumnRows of table.cells become columns and cell index becomes the row. The header
	 * starts with the concatenated record names, followed by the column labels.
	 */
	private String appendPlainHtml(final int[] selectedRows, final int[] selectedColumns, final StringBuffer tableText)
	{
		int columnSize = 0;
		// rowSize counts the ColumnRows; columnSize is computed only in the full-grid branch.
		final int rowSize = this.table.cells.size();
		tableText.append("<html><page><table>");
		tableText.append("<THEAD>");
		tableText.append("<tr>");
		tableText.append("<th bgcolor=\"#C0C0C0\">");
		for(Contract name : (Iterable<Contract>) this.table.records) 
		{
			tableText.append(name.getName());
		}
		tableText.append("</th>");
		if(selectedColumns == null || selectedColumns.length == 0)
		{
			for(int row = 0; row < this.table.cells.size(); row++)
			{					
				if(columnSize < ((ColumnRow)this.table.cells.get(row)).getCells().size())
				{
					columnSize = ((ColumnRow)this.table.cells.get(row)).getCells().size();
				}	
			}
			for(OptionColumn column : (Iterable<OptionColumn>) this.table.headers) 
			{
				tableText.append("<th bgcolor=\"#C0C0C0\">");
				tableText.append(column.getOptionLabel());
				tableText.append("</th>");
			}			
			tableText.append("</tr>");
			tableText.append("</THEAD>");
			tableText.append("<tr>");	
			tableText.append("</tr>");
			tableText.append("<TBODY>");
			// Indexed [ColumnRow][cell]. Slots past a shorter ColumnRow's end stay null and are
			// rendered empty.
			final String[][] values = new String[rowSize][columnSize]; 
			for(int column = 0; column < this.table.cells.size(); column++)
			{
				ObjectList cCells = ((ColumnRow)this.table.cells.get(column)).getCells();					
				for(int m = 0; m < cCells.size(); m++)
				{
					if(((OptionCell)cCells.get(m)).getQuote()!=null)
					{
						StringBuffer value = new StringBuffer("");
						value.append(((OptionCell)cCells.get(m)).getValueText());
						values[column][m] = value.toString();
					}
					else
					{
						values[column][m] = ""; 
					}
				}
			}				
			// Output row m takes its label from selectedRecords at m and reads cell m from each
			// ColumnRow.
			for(int m = 0; m < columnSize; m++)
			{
				tableText.append("<tr>");
				tableText.append("<td>");
				tableText.append(((Long)this.table.selectedRecords.get(m)).toString());
				for(int n = 0; n < rowSize; n++)
				{
					tableText.append("<td>");
					tableText.append(values[n][m] == null ? "" : values[n][m]);
					tableText.append("</td>");
				}
				tableText.append("</td>");
				tableText.append("</tr>");					
			}								
		}
		else
		{   
			// With columns selected but selectedRows null, only the open header is returned.
			if(selectedColumns == null || selectedRows == null) return tableText.toString();		
			else
			{
				for(int column = 0; column < selectedColumns.length; column++)
				{
					tableText.append("<th bgcolor=\"#C0C0C0\">");
					tableText.append(((OptionColumn)this.table.headers.get(selectedColumns[column])).getOptionLabel());
					tableText.append("</th>");
				}
				tableText.append("</tr>");
				tableText.append("</THEAD>");
				tableText.append("<tr>");
				tableText.append("</tr>");
				tableText.append("<TBODY>");				
				// Selected cell m of a ColumnRow fills output row m, so the selected cells must
				// follow the order of selectedRows.
				final String[][] values = new String[selectedColumns.length][selectedRows.length]; 
				for(int column = 0; column < selectedColumns.length; column++)
				{	
					ObjectList cCells = ((ColumnRow)this.table.cells.get(selectedColumns[column])).getSelectedCells();				
					for(int m = 0; m < cCells.size(); m++)
					{
						if(((OptionCell)cCells.get(m)).getQuote()!=null)
						{
							StringBuffer value = new StringBuffer("");
							value.append(((OptionCell)cCells.get(m)).getValueText());			
							values[column][m] = value.toString();
						}
						else
						{
							values[column][m] = ""; 
						}
					}
				}
				
				// Labels are looked up by the selected row index, as in the text rendering.
				for(int row = 0; row < selectedRows.length; row++)
				{
					tableText.append("<tr>");
					tableText.append("<td>");
					tableText.append(((Long)this.table.selectedRecords.get(selectedRows[row])).toString());
					tableText.append("</td>");
					for(int column = 0; column < selectedColumns.length; column++)
					{
						tableText.append("<td>");
						tableText.append(values[column][row]);
						tableText.append("</td>");
					}
					tableText.append("</tr>");					
				}											
			}
		}
		tableText.append("</TBODY>");
		tableText.append("</table></page></html>");		
		return tableText.toString();		
	}
	
	/**
	 * Nothing needs releasing: both renderings are fixed at construction, so losing ownership
	 * requires no cleanup.
	 */
	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents)
	{    	    
	}
	
	/**
	 * A new array is built on each call, so callers cannot change the offered flavors.
	 */
	@Override
	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] { this.stringFlavor, this.textPlainFlavor, this.htmlFlavor };
	}
	
	/**
	 * Matches the same three flavors that getTransferData handles.
	 */
	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return flavor.equals(this.stringFlavor) || flavor.equals(this.textPlainFlavor) || flavor.equals(this.htmlFlavor);
	}

	/**
	 * The string and HTML flavors return the stored strings directly. The plain-text flavor
	 * encodes the text in the charset named by that flavor's charset parameter.
	 */
	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		if(flavor.equals(this.stringFlavor))
		{
			return this.plainText;
		}
		if(flavor.equals(this.textPlainFlavor))
		{
			// A new stream on each call, so each consumer reads the text from the start.
			return new ByteArrayInputStream(this.plainText.getBytes(Charset.forName(this.textPlainFlavor.getParameter("charset"))));
		}
		if(flavor.equals(this.htmlFlavor))
		{			
			return this.htmlText;
		}
		// Any flavor not matched above is rejected with the standard exception.
		throw new UnsupportedFlavorException(flavor);
	}				
}
