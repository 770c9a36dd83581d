package CVS.timesales;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

import CVS.collections.ObjectList;

/*****************************************************************************
 * A class to pass information to the system clipboard.
 ***********************************************************************/
class TradesTransferable implements ClipboardOwner, Transferable 
{
	// the string flavor supported by the data in this object
	private DataFlavor stringFlavor;
	
	// plain text flavor supported by the data in this object 
	private DataFlavor plainTextFlavor;
	
	// the html flavor for spreadsheet grides and such
	private DataFlavor htmlFlavor;
	     
	// the text that is copied to the clipboard is the same as the display here
	private String plainText;
	
	// the html text that is copied to the clipboard as the same as the display here
	private String htmlText;
	
	// if true then there are rows marked for export
    private boolean hasSelectedRows;
	     
	/**************************************************************************
	 * Constructs the object with the indicated selection.
	 * @param copier the copier holding the trades (cannot be null)
	 * @param trades the trades involved
	 * @param rowCount the number of rows to process (can be zero)
	 * @param settings the global settings
	 * @param includeSize if true then the trade size will be included
	 * @param selectedOnly if true then only selected rectangles will be inserted into the text
	 ************************************************************************/
	TradesTransferable (TradesClipboardCopier copier, ObjectList trades, int rowCount, TradesPaneModel settings, boolean includeSize, boolean selectedOnly) 
	{
		super();

		 // The copier is only checked, never kept.
		 java.util.Objects.requireNonNull(copier);

		 this.stringFlavor = DataFlavor.stringFlavor;
		 this.plainTextFlavor = DataFlavor.getTextPlainUnicodeFlavor ();
		 // HTML is offered as a String under the text/html MIME type.
		 this.htmlFlavor = new DataFlavor("text/html;class=java.lang.String","RTD in HTML");
		 this.hasSelectedRows = false;
	
		 // determine if there are selected rows (since we might need this information)
		 for (int ii = 0; ii < trades.size(); ii++)
		 {
			HighLowConfig cfg = (HighLowConfig)trades.get (ii);
			if (cfg.isActive())
			{
				hasSelectedRows = true;
				break;
			}
		 }
		 
		 // Both texts are built once here, so later changes to the trades do not alter what the
		 // clipboard holds.
		 plainText = buildPlainText (trades, rowCount, settings, includeSize, selectedOnly);
		 htmlText = buildHtml (trades, rowCount, settings, includeSize, selectedOnly);
	}
	
	/*****************************************************************************
	 * Constructs the text representation to go on the clipboard.
	 * 
	 *@param trades the trades involved
	 *@param rowCount the number of rows to process (can be zero)
	 *@param settings the global settings
	 *@param includeSize if true then the trade size will be included
	 *@param selectedOnly if true then only selected rectangles will be inserted into the text
	 *@return the text representation for the clipboard
	 ********************************************************************/
	private String buildPlainText(ObjectList trades, int rowCount, TradesPaneModel settings, boolean includeSize, boolean selectedOnly)
	{
		HighLowConfig cfg;
		 
		// Without a symbol the plain text is a single space, while the HTML is still built from
		// the trades.
		if (settings.getSymbol() == null)
			return(" ");
		 
		StringBuilder builder = new StringBuilder();
		 
		// Selected-only copies get no header row.
		if (!selectedOnly)
		{
			builder.append ("Time\t");
			builder.append ("Value");
			if (includeSize) 
				builder.append ("\tSize");
			builder.append ("\n");
		}
		 
		if (includeSize)
		{
			// With rowCount zero only the header, if any, is produced.
			for (int ii = 0; ii < rowCount; ii++)
			{
				cfg = (HighLowConfig)trades.get(ii);
			
				// Three cases: everything; selected-only with some active row, only active rows;
				// selected-only with none active, every row. Five rows with rows 1 and 3 active
				// give 2 lines in selected-only mode, but all 5 if none is active.
				if (!selectedOnly)
					builder.append (cfg.getLevelData().getTimeText() + "\t" + cfg.getLevelData().getValueText() + "\t" + cfg.getLevelData().getSizeText() + "\n");
				else if (hasSelectedRows)
				{
					if (cfg.isActive())
	                	builder.append (cfg.getLevelData().getTimeText() + "\t" + cfg.getLevelData().getValueText() + "\t" + cfg.getLevelData().getSizeText() + "\n");
	            }else
	            	builder.append (cfg.getLevelData().getTimeText() + "\t" + cfg.getLevelData().getValueText() + "\t" + cfg.getLevelData().getSizeText() + "\n");
	        }
		 } 
		 else
		 {
			for (int ii = 0; ii < rowCount; ii++)
			{
				cfg = (HighLowConfig)trades.get(ii);
			
				if (!selectedOnly)
				   	builder.append (cfg.getLevelData().getTimeText() + "\t" + cfg.getLevelData().getValueText() + "\n");
				else if (hasSelectedRows)
				{
					if (cfg.isActive())
						builder.append (cfg.getLevelData().getTimeText() + "\t" + cfg.getLevelData().getValueText() + "\n");
	            }else
	               	builder.append (cfg.getLevelData().getTimeText() + "\t" + cfg.getLevelData().getValueText() + "\n");
	         }
		}
		 return(builder.toString());
	}

	/*************************************************************************
	 * Constructs the html text representation of the trades to place on the clipboard.
	 * 
	 *@param trades the trades involved
	 *@param rowCount the number of rows to process (can be zero)
	 *@param settings the global settings
	 *@param includeSize if true then the trade size will be included
	 *@param selectedOnly if true then only selected rectangles will be inserted into the text
	 *@return the html representation for the clipboard
	 *****************************************************************************/
	private String buildHtml(ObjectList trades, int rowCount, TradesPaneModel settings, boolean includeSize, boolean selectedOnly)
	{
		StringBuffer buff = new StringBuffer();
		HighLowConfig cfg;
		 
		// Values use getFormattedValue here but getValueText in the plain text, so the two forms
		// may format values differently.
		buff.append("<html><page><table>");

		if (!selectedOnly)
		{
			buff.append("<THEAD>");
			
			// Header rows 
			buff.append("<tr>");
			// Header cells are shaded grey.
			buff.append("<th bgcolor=\"#C0C0C0\">");
			buff.append("Time");
			buff.append("</th>");
			
			buff.append("<th bgcolor=\"#C0C0C0\">");
			buff.append("Value");
			buff.append("</th>");
			
			if(includeSize)
			{
				buff.append("<th bgcolor=\"#C0C0C0\">");
				buff.append("Size");
				buff.append("</th>");
			}		
			buff.append("</tr>");
			
			buff.append("</THEAD>");
		}
		
		buff.append("<TBODY>");
			
		// Same three-way choice as the plain text: all rows, only active rows, or every row when
		// nothing is active.
		for (int ii = 0; ii < rowCount; ii++)
		{
			cfg = (HighLowConfig)trades.get(ii);
			if (!selectedOnly)
			{
				buff.append("<tr>");

				buff.append("<td>");
				buff.append(cfg.getLevelData().getTimeText());
				buff.append("</td>");

				buff.append("<td>");
				buff.append(cfg.getLevelData().getValueText());
				buff.append("</td>");

				if(includeSize)
				{
					buff.append("<td>");
					buff.append(cfg.getLevelData().getSizeText());
					buff.append("</td>");
				}	
				buff.append("</tr>");
			}
			else if (hasSelectedRows)
			{
				if (cfg.isActive())
				{
					buff.append("<tr>");
					
					buff.append("<td>");
					buff.append(cfg.getLevelData().getTimeText());
					buff.append("</td>");
					
					buff.append("<td>");
					buff.append(cfg.getLevelData().getValueText());
					buff.append("</td>");
					
					if(includeSize)
					{
						buff.append("<td>");
						buff.append(cfg.getLevelData().getSizeText());
						buff.append("</td>");
					}
					buff.append("</tr>");
				}
			}else
			{
				buff.append("<tr>");
				
				buff.append("<td>");
				buff.append(cfg.getLevelData().getTimeText());
				buff.append("</td>");
			
				buff.append("<td>");
				buff.append(cfg.getLevelData().getValueText());
				buff.append("</td>");
				
				if(includeSize)
				{
					buff.append("<td>");
					buff.append(cfg.getLevelData().getSizeText());
					buff.append("</td>");
				}
				buff.append("</tr>");
			}
		}
		buff.append("</TBODY>");
		buff.append("</table></page></html>");
		
		return(buff.toString());
	}

	/*****************************************************************
	 * Indicates ownership has ended.
	 * 
	 * @param clipboard the indicated clipboard (ignored)
	 * @param contents the contents (ignored)
	 ************************************************************************/
	@Override
	public void lostOwnership (Clipboard clipboard, Transferable contents)
	{
	}

	/*****************************************************************
	 * Returns the data flavors supported here.
	 * @return the data flavors  
	 ********************************************************************/
	@Override
	public DataFlavor[] getTransferDataFlavors() 
    {
		// Order is preference order per the Transferable contract: String first, then the plain
		// text stream, then HTML.
		DataFlavor [] array = new DataFlavor[3];
		
		array[0] = stringFlavor;
		array[1] = plainTextFlavor;
		array[2] = htmlFlavor;
		
		return array;
    } // End of getTransferDataFlavors method.

	/**************************************************************
	 * Returns true if the indicated flavor is supported here.
	 *
	 * @param flavor the data flavor of interest
	 * @return true if the flavor is supported
	 **************************************************************************/
	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) 
    {
         // DataFlavor.equals compares MIME type and representation class.
         return (flavor.equals(stringFlavor) || flavor.equals(plainTextFlavor) || flavor.equals(htmlFlavor)) ;
    } // End of isDataFlavorSupported method.
	    
	/*****************************************************************
	 * Returns the transfer data.
	 * 
	 * Plain text (tab delimited)
	 * HTML
	 *@param flavor the flavor whose data is sought
	 *@return the corresponding data  
	 **************************************************************************/
	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
    {
         if (flavor.equals(stringFlavor)) 
        	 return (plainText);
         
         // A new stream per request, so each consumer reads the text from its start.
         if (flavor.equals(plainTextFlavor)) 
             return(new ByteArrayInputStream(plainText.getBytes(Charset.forName(plainTextFlavor.getParameter("charset")))));
         
         if (flavor.equals(htmlFlavor)) 
             return (htmlText);
         
         // Any other flavor is refused, as the Transferable contract requires.
         throw new UnsupportedFlavorException(flavor);
    } // End of getTransferData method.
	 
}// End of TradesTransferable class.
