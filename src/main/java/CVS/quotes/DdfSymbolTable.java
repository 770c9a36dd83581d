package CVS.quotes;

import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.table.CvsTable;
import CVS.table.CvsTableRow;
import CVS.table.TableKey;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;
import java.util.Vector;

public class DdfSymbolTable {


	private static CvsTable ddfSymbols = null;
	/**
	 * loadConfig() only appends here, so entries from earlier loads stay.
	 */
	private static ObjectList serverEntries = new ObjectList(2);


	/**
	 * Returns flag whether contents is loaded
	 * @return
	 */
	public static boolean isLoaded() {
		boolean contentsLoaded = ddfSymbols != null;
		return contentsLoaded;
	}


	/**
	 * Loads config from the local file or the server
	 */
	public static void loadConfig() {
		try {
			// Cleared first, so any failure leaves isLoaded() false and the next lookup loads
			// again.
			ddfSymbols = null;
			XmlNode xml = null;

			boolean loadLocalFile = false;

			try {
				xml = new XmlFile(CVSApplication.getWorkingFolder() + "settings" + File.separator + "ddf_symbols_config.xml").load();
			} catch(Exception ioe) {
				// Will load from server
			}

			if (xml!= null) {
				// The local file is used only when the root id is "DDF". A missing id falls
				// through to the server copy.
				if ("DDF".equals(xml.getAttribute("id"))) {
					// Valid file
					loadLocalFile = true;
				}
			}

			if (loadLocalFile==false) {
				// Load from server
				try {
					ServerAPI serverAPI = ServerAPI.getInstance();
					// The server copy also replaces a local file whose id is not "DDF".
					xml = serverAPI.readSetting("DDF/ddf_symbols_config.xml", true);
				} catch(Exception ex) {
					ErrorReporter.report(ex, DdfSymbolTable.class, "Exception when loading ddf_symbols_config.xml from server");
				} 
			}

			// With no XML the table stays null and lookups return null or false.
			if (xml==null) {
				return;
			}

			XmlNode commodityInfoNode = xml.getChild("commodity_info_table");
			String tableString = commodityInfoNode.getValue().trim();
			String columnDelimiter = commodityInfoNode.getAttribute("column_delimiter");
			String rowDelimiter = commodityInfoNode.getAttribute("row_delimiter");
			boolean isColumnHeaderExpected = false;
			try {
				// A missing has_column_header attribute means no header row.
				if (commodityInfoNode.getAttribute("has_column_header").equals("yes")) {
					isColumnHeaderExpected = true;
				}
			} catch(Throwable thex) {
				// ignore
			}

			// Load the table
			ddfSymbols = new CvsTable(tableString, columnDelimiter, rowDelimiter, isColumnHeaderExpected, "DDF ddf_symbols_config.xml");

			// Create key for CVS symbol
			String[] keyFields = {"CVS_Symbol"};
			// One key per lookup direction. The key names are the column names toSymbolInfo reads.
			ddfSymbols.createKey("CVS_Symbol", keyFields);

			// Create key for DDF symbol
			String[] ddfKeyFields = {"DDF_Symbol"};
			ddfSymbols.createKey("DDF_Symbol", ddfKeyFields);

			// Load the servers info
			try {
				XmlNode serversNode = xml.getChild("servers");
				if (serversNode != null) {
					Vector serverNodes = serversNode.getChildren();
					// A bad server node is skipped. mode defaults to 2, and isDemo is true only
					// for "Y", ignoring case.
					for (XmlNode child : (Vector<XmlNode>)serverNodes) {
						try {
							DdfServerEntry entry = new DdfServerEntry();
							entry.host = child.getAttribute("host");
							try {
								if (child.getAttribute("mode") != null)
									entry.mode = Integer.parseInt(child.getAttribute("mode"));
							} catch(Exception ex) {
								ex.printStackTrace();
							}
							try {
								entry.isDemo = "Y".equalsIgnoreCase(child.getAttribute("isDemo"));
							} catch(Exception ex) {
								ex.printStackTrace();
							}
							try {
								String type = child.getAttribute("type");
								if (type != null && type.equalsIgnoreCase("historical")) {
									entry.entryType = DdfServerType.HISTORICAL;
								} else {
									entry.entryType = DdfServerType.QUOTES;
								}
							} catch(Exception ex) {
								ex.printStackTrace();
							}
							serverEntries.add(entry);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			} catch (Throwable thex) {
			}
		} 
		catch (Throwable t) {
			ErrorReporter.report(t, DdfSymbolTable.class);
		}
	}
	private DdfSymbolTable() {		
	}


	// Statics
	private static ParameterSet toSymbolInfo(CvsTableRow row) {
		try {
			ParameterSet info = new ParameterSet();
			info.second = row.getValue("CVS_Symbol");
			info.third = row.getValue("CVS_Exchange");
			info.fourth = row.getValue("DDF_Symbol");
			info.fifth = row.getValue("DDF_Exchange");
			info.first = row.getValue("Type");
			info.sixth = row.getValue("Session");
			return info; 
		}
		catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}

	public static ParameterSet findByDdfSymbol(String ddfSymbol) {
		// Each lookup tries to load again while the table is null, so an unavailable config costs
		// one load attempt per call.
		if (!isLoaded()) {
			try {
				loadConfig();
			} catch (Exception e) {
				ConsoleLogger.println(e);
			}
		}

		// if we do not have data
		if (ddfSymbols == null) {
			return null;
		}

		// return result
		TableKey tk = null;

		// find key
		tk = ddfSymbols.findKey("DDF_Symbol");

		// if no key - return null
		if (tk == null)
			return null;

		// set active instrument
		tk.setValue("DDF_Symbol", ddfSymbol);

		// get row
		CvsTableRow row = ddfSymbols.getRow(tk);

		// return result
		return row == null ? null : toSymbolInfo(row);
	}

	public static String ddfToCvsSymbol(String ddfSymbol) {
		ParameterSet info = findByDdfSymbol(ddfSymbol);
		return info == null ? null : info.second;
	}

	public static ParameterSet findByCvsSymbol(String symbol) {
		if (!isLoaded()) {
			try {
				loadConfig();
			} catch (Exception e) {
				ConsoleLogger.println(e);
			}
		}

		// if we do not have data
		if (ddfSymbols == null) {
			return null;
		}

		// If findKey returns null, setValue throws here and the method returns null.
		try
		{
			// return result
			TableKey tk = null;

			// find key
			tk = ddfSymbols.findKey("CVS_Symbol");

			// set active instrument
			tk.setValue("CVS_Symbol", symbol);

			// get row
			CvsTableRow row = ddfSymbols.getRow(tk);

			// return result
			return row == null ? null : toSymbolInfo(row);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			return null;
		}
	}

	/**
	 * Tests if the specified CVS symbol is listed in the symbol mapping
	 * @return
	 */
	public static boolean isListed(String symbol) {
		if (!isLoaded()) {
			try {
				loadConfig();
			} catch (Exception e) {
				ConsoleLogger.println(e);
			}
		}

		// Check if table has been loaded
		if (ddfSymbols == null) {
			return false;
		}

		boolean result = false;
		try {
			// Create table key 
			TableKey tk = ddfSymbols.findKey("CVS_Symbol");
			tk.setValue("CVS_Symbol", symbol);

			// Get symbol info
			CvsTableRow row = ddfSymbols.getRow(tk);
			if (row!=null) {
				result = true;
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, DdfSymbolTable.class, "DDF - check if the specified symbol is listed");
		}
		return result;
	}

	public static String cvsToDdfSymbol(String symbol) {
		ParameterSet info = findByCvsSymbol(symbol);
		return info == null ? null : info.fourth;
	}






	/**
	 * Get list of servers to connect to
	 * @return
	 */
	public static ObjectList getServers() {
		// Returns the shared list itself. It stays empty if loading stopped before the servers
		// section.
		if (!isLoaded()) {
			loadConfig();
		}
		return serverEntries;
	}
}
