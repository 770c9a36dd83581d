/*
 * Snapshots an options chain table for the system clipboard as tab-separated text and as an HTML
 * table. The constructor builds both strings from the quote, the underlying string, the table
 * model and the selected rows and columns, and they never change afterwards. The Transferable
 * methods then hand them out: the string and HTML flavors return the stored strings, and the
 * Unicode plain-text flavor returns the text encoded in that flavor's charset. When no columns are
 * selected, both forms add a quote summary block, a Calls/Puts banner and the full header row;
 * with a column subset, only cell data is copied.
 */
package CVS.options.chain;

import CVS.ui.options.OptionColumn;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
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
 * Clipboard Item 
 */
class ClipboardContent
implements ClipboardOwner, Transferable {

	/** Supported data flavors */
	private DataFlavor stringFlavor, plainTextFlavor, htmlFlavor;
	
	/** Plain text representation */
	private String plainText;
	
	/** HTML representation */
	private String htmlText;
	
	/**
	 * Creates Clipboard Content.
	 * @param	action must not be null
	 * @param	selectedRows which rows are to go to clipboard
	 * @param	selectedColumns which columns are to go to clipboard
	 */
    ClipboardContent(TableClipboardAction action, QuoteModel quote, String underlying,
    					OptionsTableModel model, int[] selectedRows, int[] selectedColumns) {
		// A null action fails here with NullPointerException before any content is built.
		Objects.requireNonNull(action);
		
		// Content is in Plain text and HTML formats
		stringFlavor = DataFlavor.stringFlavor;
		// The charset of this flavor comes from the platform, and getTransferData reads its
		// charset parameter to encode the bytes it returns.
		plainTextFlavor = DataFlavor.getTextPlainUnicodeFlavor();
		// The class parameter makes this flavor carry a java.lang.String, which matches the
		// htmlText that getTransferData returns for it.
		htmlFlavor = new DataFlavor("text/html;class=java.lang.String","RTD in HTML");

        // Initialize the text to be added to clipboard
		htmlText = buildHtml(quote, underlying, model, selectedRows, selectedColumns);
		// Both forms are rendered now, so later changes to the model do not alter what was copied.
		plainText = buildText(quote, underlying, model, selectedRows, selectedColumns);
	}
    
    /**
     * Creates plain text content.
     */
    private String buildText(QuoteModel quote, String underlying,
			OptionsTableModel model, int[] rows, int[] columns) {
    	// Any Throwable is reported and the partly built text is still returned, so a failure
    	// mid-row gives truncated content instead of an exception.
    	StringBuffer b = new StringBuffer();
    	try {
			// Quote header
			if(columns == null || columns.length == 0) {
				b.append("Underlying");
				b.append('\t');
				b.append("Last"); 
				b.append('\t');
				b.append("Month");
				b.append('\t');
				b.append("Time");
				b.append('\t');
				b.append('\n');
				// The summary block needs a non-null quote; the underlying argument goes under the
				// Month heading as given.
				b.append(quote.getUnderlying().toString());
				b.append('\t');
				b.append(PriceConverter.formatQuotePrice("ls", quote));
				b.append('\t');
				b.append(underlying); 
				b.append('\t');
				b.append(quote.getFormattedTimestamp("lsts"));
				b.append('\t');
				b.append('\n');
				b.append('\n');
				b.append('\n');
			}
			
			// Add call / put identifier 
			if(columns == null || columns.length == 0) {
				if(model.getColumnCount() > 1) {
					// Subtraction binds before the shift, so this is (count-1)>>1. With 11
					// columns, leCol is 5, numOfLe is 2 and num is 2, so Calls lands in cell 2 and
					// Puts in cell 8, each centred over one five-column half, with cell 5 between
					// them.
					int leCol = model.getColumnCount()-1>>1;
					int numOfLe = leCol>>1;
					for(int j = 0;j < numOfLe;j++)
						b.append("\t");
					b.append("Calls");
					b.append("\t");
					int num = leCol-1-numOfLe;
					for(int j = 0;j < num;j++)
						b.append("\t");
					b.append("\t");
					for(int j = 0;j < num;j++)
						b.append("\t");
					b.append("Puts");
					b.append("\t");
					for(int j = 0;j < numOfLe;j++)
						b.append("\t");
				}
				// With one column or none, the banner row is just this empty line.
				b.append("\n");
			}
			
	        // Add column headers
			if(columns == null || columns.length == 0) {
		        for (int i = 0; i < model.getColumnCount(); i++) {
		            if (i > 0) {
		                b.append("\t");
		            }
		            b.append(model.getColumnName(i));
		        }
		        b.append("\n");
			}
			
	        // We have rows selected. Add content from the selected rows
	        if (rows != null && rows.length != 0) {
				for (int i = 0; i < rows.length; i++) { // Row
				    int trow = rows[i];
					// A null or empty column array means every column, in model order.
					if(columns == null || columns.length == 0) {
						for (int j = 0; j < model.getColumnCount(); j++) {
						    if (j > 0) {
						        b.append('\t');
						    }
						    Object value = model.getValueAt(trow, j);
						    if (value != null) {
						        // A null cell adds nothing but keeps its tab, so later fields stay
						        // aligned.
						        b.append(value);
						    }
						}
					} else {
						for (int j = 0; j < columns.length; j++) {
						    if (j > 0) {
						        b.append('\t');
						    }
						    Object value = model.getValueAt(trow, columns[j]);
						    if (value != null) {
						        b.append(value);
						    }
						}
	                }
					b.append('\n');
				}
	        } else {
				// Add content from all rows
				for (int i = 0; i < model.getRowCount(); i++) { // Row
					if(columns == null || columns.length == 0) {
						for (int j = 0; j < model.getColumnCount(); j++) {
						    if (j > 0) {
						        b.append('\t');
						    }
						    Object value = model.getValueAt(i, j);
						    if (value != null) {
						        b.append(value);
						    }
						}
					} else {
						for (int j = 0; j < columns.length; j++) {
						    if (j > 0) {
						        b.append('\t');
						    }
						    Object value = model.getValueAt(i, columns[j]);
						    if (value != null) {
						        b.append(value);
						    }
						}
	                }
					b.append('\n');
				}
	        }
    	} catch(Throwable t) {
    		ErrorReporter.report(t, getClass(), "create text clipboard content");
    	}
		return b.toString();
    }

    /**
     * Creates HTML content.
     */
    private String buildHtml(QuoteModel quote, String underlying,
			OptionsTableModel model, int[] rows, int[] columns) {
    	// The layout matches buildText. On failure the error is reported and the partial markup,
    	// which may have unclosed tags, is returned.
    	StringBuffer b = new StringBuffer();
    	try {
			// Html header
			b.append("<html><page>");
			b.append("<table>");
			// Quote header
			if(columns == null || columns.length == 0) {
				b.append("<THEAD>");
				b.append("<tr>");
				b.append("<th bgcolor=\"#C0C0C0\">Underlying</th>");
				b.append("<th bgcolor=\"#C0C0C0\">Last</th>");
				b.append("<th bgcolor=\"#C0C0C0\">Month</th>");
				b.append("<th bgcolor=\"#C0C0C0\">Time</th>");
				b.append("</tr>");
				b.append("</THEAD>");
				b.append("<TBODY>");
				b.append("<tr>");
				b.append("<td>");
				b.append(quote.getUnderlying().toString());
				b.append("</td>");
				b.append("<td>");
				b.append(PriceConverter.formatQuotePrice("ls", quote));
				b.append("</td>");
				b.append("<td>");
				b.append(underlying);
				b.append("</td>");
				b.append("<td>");
				b.append(quote.getFormattedTimestamp("lsts"));
				b.append("</td>");
				b.append("</tr>");
				b.append("</TBODY>");
				// The two empty rows separate the quote block from the chain, and the THEAD opened
				// next is closed only after the column header row.
				b.append("<tr/>");
				b.append("<tr/>");
				b.append("<THEAD>");
			}
			
			// Add call / put identifier 
			if(columns == null || columns.length == 0) {
				// The same centring arithmetic as in buildText applies here, with an empty header
				// cell for each skipped tab.
				if(model.getColumnCount() > 1) {
					b.append("<tr>");
					int leCol = model.getColumnCount()-1>>1;
					int numOfLe = leCol>>1;
					for(int j = 0;j < numOfLe;j++)
						b.append("<th> </th>");
					b.append("<th>Calls</th>");
					int num = leCol-1-numOfLe;
					for(int j = 0;j < num;j++)
						b.append("<th> </th>");
					
					b.append("<th> </th>");
					for(int j = 0;j < num;j++)
						b.append("<th> </th>");
					b.append("<th>Puts</th>");
					for(int j = 0;j < numOfLe;j++)
						b.append("<th> </th>");
					
					b.append("</tr>");
				}
			}
			
			// Minus one matches no column, so without a strike column every cell stays an ordinary
			// data cell.
			int strike = -1;
			
	        // Add column headers
			if(columns == null || columns.length == 0) {
				b.append("<tr>");
		        for (int i = 0; i < model.getColumnCount(); i++) {
		            b.append("<th bgcolor=\"#C0C0C0\">");
		            b.append(model.getColumnName(i));
		            b.append("</th>");
		            
		            // If more than one column has the strike type, the last one wins.
		            if(model.getColumnType(i)==OptionColumn.STRIKE_COLUMN)
		            	strike = i;
		        }
		        b.append("</tr>");
		        b.append("</THEAD>");
			} else {
				// A column subset gets no header row, but the strike column is still located.
				// Strike holds a model index, so cells compare columns[j] against it.
				for(int i = 0;i < columns.length;i++) {
	            	if(model.getColumnType(columns[i])==OptionColumn.STRIKE_COLUMN) {
	            		strike = columns[i];
	            	}
	            }
			}
			
	        b.append("<TBODY>");
			
	        // We have rows selected. Add content from the selected rows
	        if (rows != null && rows.length != 0) {
				for (int i = 0; i < rows.length; i++) { // Row
					b.append("<tr>");
					if(columns == null || columns.length == 0) {
						for (int j = 0; j < model.getColumnCount(); j++) {
						    // Strike values are written as header cells so they stand out from the
						    // call and put data around them.
						    b.append(j==strike?"<th>":"<td>");
						    Object value = model.getValueAt(rows[i], j);
						    if (value != null) {
						        b.append(value);
						    }
						    b.append(j==strike?"</th>":"</td>");
						}
					} else {
						for (int j = 0; j < columns.length; j++) {
						    b.append(columns[j]==strike?"<th>":"<td>");
						    Object value = model.getValueAt(rows[i], columns[j]);
						    if (value != null) {
						        b.append(value);
						    }
						    b.append(columns[j]==strike?"</th>":"</td>");
						}
	                }
					b.append("</tr>");
				}
	        } else {
				// Add content from all rows
				for (int i = 0; i < model.getRowCount(); i++) { // Row
					b.append("<tr>");
					if(columns == null || columns.length == 0) {
						for (int j = 0; j < model.getColumnCount(); j++) {
							b.append(j==strike?"<th>":"<td>");
						    Object value = model.getValueAt(i, j);
						    if (value != null) {
						        b.append(value);
						    }
						    b.append(j==strike?"</th>":"</td>");
						}
					} else {
						for (int j = 0; j < columns.length; j++) {
						    b.append(columns[j]==strike?"<th>":"<td>");
						    Object value = model.getValueAt(i, columns[j]);
						    if (value != null) {
						        b.append(value);
						    }
						    b.append(columns[j]==strike?"</th>":"</td>");
						}
	                }
					b.append("</tr>");
				}
	        }
	        // The body and the document are closed even when there are no rows, which gives an
	        // empty table.
	        b.append("</TBODY>");
	        b.append("</table></page></html>");
    	} catch(Throwable t) {
    		ErrorReporter.report(t, getClass(), "create html clipboard content");
    	}		
		return b.toString();
    }

    /**
    * Returns an array of DataFlavor objects indicating the
    * flavors the data can be provided in.
    */
    @Override
    public DataFlavor[] getTransferDataFlavors() {
    	// A new array is returned on each call, listing the string flavor first.
    	return new DataFlavor[] {stringFlavor, plainTextFlavor, htmlFlavor};
    }
    
    /**
    * Returns whether the requested flavor is supported by this Transferable.
    * @param flavor DataFlavor
    */
    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
    	// DataFlavor.equals compares the MIME type and the representation class, and a null flavor
    	// throws NullPointerException.
    	return flavor.equals(stringFlavor) || 
    			flavor.equals(plainTextFlavor) ||
				flavor.equals(htmlFlavor);
    }
    
    /**
    * Returns the chain data in the format specified, or throws an
    * UnsupportedFlavorException.
    *
    * @param flavor DataFlavor
    */
    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
    	// The string flavor is checked first and returns the stored text without encoding it.
    	if (flavor.equals(stringFlavor)) {
    		return plainText;
    	} else if (flavor.equals(plainTextFlavor)) {
    		// A new stream is created on each call so every consumer reads from the start of the
    		// text.
    		return new ByteArrayInputStream(plainText.getBytes(
    				Charset.forName(plainTextFlavor.getParameter("charset"))));
    	} else if (flavor.equals(htmlFlavor)) {
    		// The HTML is returned as a String, matching the representation class declared for
    		// htmlFlavor.
    		return htmlText;
    	}
    	// Any other flavor is refused, as the Transferable contract requires.
    	throw new UnsupportedFlavorException(flavor);
    }

    /**
     * Ownership loss needs no cleanup, since the content is held only in immutable strings.
     */
    @Override
    public void lostOwnership(Clipboard clip, Transferable trans) {
    }

}
