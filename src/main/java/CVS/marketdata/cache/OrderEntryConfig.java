package CVS.marketdata.cache;

import CVS.CVSApplication;
import CVS.r.api.ErrorCode;
import CVS.r.api.SessionException;
import CVS.quotes.ServiceLocator;
import CVS.table.CvsTable;
import CVS.table.CvsTableRow;
import CVS.table.TableKey;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;

/**
 * Provides an API for loading and searching the order entry config data. 
 * This file contains order entry information that is keyed by both CVS symbol
 * and Trade Technologies symbol. These records are used when converting
 * between the symbol systems. 
 */
public class OrderEntryConfig
{

	/**
	 * Shared lookup table; null until load() succeeds, and set back to null whenever a load fails.
	 */
	private static CvsTable table = null;

	/**
	 * Loads the order entry config data, either from local storage or from
	 * the server.
	 */
	public static void load() throws SessionException
	{
	    SessionException disconnected = null;
	    
	    // One exception, built up front, is thrown on every failure path so callers always see the
	    // same DISCONNECTED error.
	    disconnected = new SessionException(ErrorCode.DISCONNECTED, 
	            "The order_entry_config.xml could not be loaded.\n" +
            "Live Trading cannot be accessed until this error is corrected.");
	    
		try 
		{
		    // Cleared first so a failed reload never leaves the previous table in place.
		    table = null;
		    XmlNode configNode = null;
		    
		    // The local copy in the working folder's settings directory is tried first; any read
		    // error just leaves configNode null.
		    try {
	            XmlFile file = new XmlFile(CVSApplication.getWorkingFolder() + "" +
	                "settings" + File.separator + "order_entry_config.xml", true);
	            configNode = file.load();
		    }
		    catch (Exception e) {}
		    
		    // The local file is kept only when its root id is "TT"; otherwise the server copy is
		    // fetched instead.
		    if ((configNode == null) || !configNode.getAttribute("id").equals("TT")) {
		        try {
		            configNode = ServiceLocator.getInstance().loadXml(
		                    "OE/TT/TT/order_entry_config.xml", true);
		        }
		        catch (Exception e) {
		            throw disconnected;
		        }
		    }
		    
		    // If we cannot retrieve that file then there is nothing else to do
		    // but give up.
		    
		    if (configNode == null) {
		        throw disconnected;
		    }

			/* reads the systems option symbols and outrights symbol table */
			
			XmlNode commodityNode = configNode.getChild("commodity_info_table");
			
			/* creates the the cvs systems option symbols and outrights symbols table */
			String data = commodityNode.getValue().trim();
			String colDelim = commodityNode.getAttribute("column_delimiter");
			String rowDelim = commodityNode.getAttribute("row_delimiter");
			boolean hasHeaders = false;
			
			try {
			    // Any failure reading this optional attribute leaves hasHeaders false.
			    hasHeaders = commodityNode.getAttribute("has_column_header").equals("yes");
			} catch (Throwable tt) {}
			
			table = new CvsTable(data, colDelim, rowDelim, hasHeaders, "TT order_entry_config.xml");

			/* creates the key to search for symbols */
			String[] keysArray = new String[] { "CVS_Symbol" };
			// Three separate keys let one table be searched by CVS symbol, TT futures symbol or TT
			// options symbol.
			table.createKey("CVS_SYMBOL", keysArray);

			/* creates the key to search futures symbols */
			keysArray = new String[] { "TT_Futures_Symbol" };
			table.createKey("TT_FUTURES_SYMBOL", keysArray);

			/* creates the key to search options symbols */
			keysArray = new String[] { "TT_Options_Symbol" };
			table.createKey("TT_OPTIONS_SYMBOL", keysArray);
		} 	
		catch (Throwable te) 
		{
			// Any failure, such as a missing commodity_info_table node, ends with no table and the
			// DISCONNECTED exception.
			table = null;
            throw disconnected;
		}
	}

    /**
     * Searches the futures column when outrights is true, otherwise the options column. Expects
     * load() to have built the table. Returns null when no row matches.
     */
    public static TtSymbolRecord lookupTtSymbol(String symbol, boolean outrights){
    	TtSymbolRecord record = null;
        TableKey key = null;
        
        if (outrights){
			key = table.findKey("TT_FUTURES_SYMBOL");
			key.setValue("TT_Futures_Symbol",symbol);
        } 
        else{
			key = table.findKey("TT_OPTIONS_SYMBOL");
			key.setValue("TT_Options_Symbol",symbol);
        }

		CvsTableRow row = table.getRow(key);
		if (row == null)
			return null;
		else
			return buildRecord(row);
    }

    /**
     * Copies a row into a record; the allowed flags are true only for exactly "Y". Any failure
     * gives null rather than a partial record.
     */
    private static TtSymbolRecord buildRecord(CvsTableRow row){
    	TtSymbolRecord rec = null;
        {
    		try {
    			rec = new TtSymbolRecord();
    			rec.futuresSymbol = row.getValue("TT_Futures_Symbol");
    			rec.optionsSymbol = row.getValue("TT_Options_Symbol");
    			rec.ttExchange = row.getValue("TT_Exchange");
    			rec.cvsSymbol = row.getValue("CVS_Symbol");
    			rec.cvsExchange = row.getValue("CVS_Exchange");
    			rec.futuresConversionParam = row.getValue("Futures_Conversion_Param");
    			rec.futuresAllowed = row.getValueOrEmpty("Futures_Allowed").equals("Y");
    			rec.optionsAllowed = row.getValueOrEmpty("Options_Allowed").equals("Y");
    			rec.optionsConversionParam = row.getValue("Options_Conversion_Param");
    			rec.strikeConversionParam = row.getValue("Strike_Conversion_Param");
			} catch(Throwable t){t.printStackTrace();rec = null;}
		}
        return rec;
    }
    
    /**
     * Unlike lookupTtSymbol, any failure here, including an unloaded table, returns null.
     */
    public static TtSymbolRecord lookupCvsSymbol (String symbol){
        TableKey key = null;
        CvsTableRow row = null;
        
		try{
			key = table.findKey("CVS_SYMBOL");
			key.setValue("CVS_Symbol",symbol);	
			row = table.getRow(key);
		}catch(Throwable t){t.printStackTrace(); return null;}
		if (row == null)
			return null;
		else return buildRecord(row);
    }
    
}
