/*
 * Reads an XML order entry configuration into static keyed tables, text lists and connection
 * settings, then answers order entry lookups against them. loadConfig holds rootLock for the whole
 * load. It prefers a local settings copy in development or test builds and otherwise fetches the
 * document from the server. It then builds the tables in a fixed order. If a required step fails,
 * configRoot is cleared, so isLoaded reports false and the next lookup loads again. Before
 * touching its table, each table lookup outside FX calls loadConfig when isLoaded is false, then
 * sets values on that table's TableKey and reads a row under the table's own lock. The FX table is
 * built separately by loadFxTable from registry contracts, on first FX lookup.
 */
package CVS.cqg.adapter;

import CVS.CVSApplication;
import CVS.ProductConfig;
import CVS.quotes.ServerAPI;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.collections.ObjectList;
import CVS.table.CvsTable;
import CVS.table.CvsTableRow;
import CVS.table.TableKey;
import CVS.table.PriceFraction;
import CVS.fix.codes.SessionInfo;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangeRegistry;
import CVS.contract.Security;
import CVS.contract.Strategy;
import CVS.contract.StrategyType;
import CVS.order.text.OeLogger;
import CVS.r.api.ErrorCode;
import CVS.r.api.SessionException;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;
import lombok.SneakyThrows;

import java.io.File;
import java.util.Vector;

/**
* CQG Order Entry Config Manager
*/
public class CqgOrderEntryConfig
{
	// CVS commodity table to CQG
	private static CvsTable commodityTable = null;

	// spread type mapping exception table
	private static CvsTable spreadTypeTable = null;

	// spread price conversion parameter table
	private static CvsTable spreadPriceTable = null;

	// FX mapping table
	private static CvsTable fxTable = null;

	// exchange mapping table
	private static CvsTable exchangeTable = null;

	// Clipped digits management table
	private static CvsTable clippedDigitsTable = null;

	// Allowed option strategy types table
	private static CvsTable optionStrategyTable = null;

	// Override_reduced_tick_PFI table
	private static CvsTable reducedTickTable = null;

	// Negative strike options table
	private static CvsTable negativeStrikeTable = null;
	
	// allowed OTC strategy types table
	private static CvsTable otcStrategyTable = null;
	
	// allowed lme daily outright contracts table
	private static CvsTable lmeDailyTable = null;

	// password expired texts
	private static final ObjectList passwordExpiredTexts = new ObjectList(2);

	// asynch cancel popup texts
	private static final ObjectList asynchCancelTexts = new ObjectList(2);

	// concurrent session texts
	private static final ObjectList concurrentSessionTexts = new ObjectList(2);
	
	// main XML document
	private static XmlNode configRoot = null;
	
	// user enablement settings
	private static XmlNode userEnablementSettings = null;

	/**
	 * Column names used both when the clipped digits key is created and when findClippedDigitsRule
	 * and findAdjustmentDigits read rows, so renaming one here changes both sides together.
	 */
	private static String contractTypeColumn = "Contract_Type";
	private static String correctionTargetColumn = "Correction_Target";
	private static String clippedDigitsRuleColumn = "Clipped_Digits_Rule";
	private static String adjustmentDigitsColumn = "Adjustment_Digits";
	private static String symbolTypeTargetColumn = "Symbol_Type_Target";

	private static ObjectList reservedTexts = null;

	// cqg required fields
	static String productionHost = "www.cqgtrader.com";
	/**
	 * These defaults hold until loadConfig finds a cgq_oe_server_info node, which then overwrites
	 * every host, port and id field, plain and SSL, from that node's attributes.
	 */
	static String productionPort = "6912";
	static String demoHost = "demo.cqgtrader.com";
	static String demoPort = "6912";
	static String productionSenderSubId = "QST";
	static String demoSenderSubId = "Test FIX";
	static String targetCompId = "CQG_Gateway";
	/**
	 * Both flags start true and loadConfig resets them to true before reading their attributes, so
	 * only an explicit value other than Y, YES or TRUE turns them off.
	 */
	static boolean multipleUbrDemoEnabled = true; // default to enabled
	static boolean multipleUbrLiveEnabled = true; // default to enabled

	// cqg ssl info
	static String sslProductionHost = "fixapi.cqgtrader.com";
	static String sslProductionPort = "6925";
	static String sslDemoHost = "demo.cqgtrader.com";
	static String sslDemoPort = "6925";

	/**
	 * rootLock guards configRoot and is held for the whole of loadConfig, so isLoaded waits while
	 * a load runs. Each table and text list has its own lock, so lookups on different tables do
	 * not block one another.
	 */
	private static final Object rootLock = new Object();
	private static final Object commodityLock = new Object();
	private static final Object fxLock = new Object();
	private static final Object spreadTypeLock = new Object();
	private static final Object spreadPriceLock = new Object();
	private static final Object exchangeLock = new Object();
	private static final Object clippedDigitsLock = new Object();
	private static final Object optionStrategyLock = new Object();
	private static final Object reducedTickLock = new Object();
	private static final Object passwordExpiredLock = new Object();
	private static final Object asynchCancelLock = new Object();
	private static final Object concurrentSessionLock = new Object();
	private static final Object negativeStrikeLock = new Object();
	private static final Object otcStrategyLock = new Object();
	private static final Object lmeDailyLock = new Object();

	/**
	 * Private, so callers use the static members; spreadFromRow still creates an instance to hand
	 * to OrderBase.
	 */
	private CqgOrderEntryConfig()
	{
	}

	/**
	 * True once configRoot survives loadConfig. loadConfig nulls it at the start and again when
	 * the commodity, spread type, spread price or exchange step fails, which is what makes lookups
	 * retry the load.
	 */
	public static boolean isLoaded()
	{
		synchronized (rootLock)
		{
			return (configRoot != null);
		}
	}

	/**
	 * SneakyThrows lets the SessionException values thrown below leave the method without a throws
	 * clause, so callers wrap the call in catch Exception or Throwable.
	 */
	@SneakyThrows
	public static void loadConfig()
	{
		// The same file name builds the local settings path and the server path, and labels every
		// table built from the document.
		String xmlName = "order_entry_config.xml";

		// Built once up front and thrown from each required step that fails, so callers see one
		// DISCONNECTED message whichever table broke.
		SessionException exception = new SessionException(ErrorCode.DISCONNECTED,
		"The " + xmlName + " could not be loaded." +
		"\nLive Trading cannot be accessed until this error is corrected.");

		synchronized (rootLock)
		{
			try
			{
				// Cleared first so a reload that fails cannot leave the previous document in
				// place.
				configRoot = null;

				// Development and test builds try a copy under the working folder's settings
				// directory first; any error there is swallowed and the server copy is tried next.
				if (ProductConfig.isDevelOrTest())
				{
					/*
					 * Run from the settings file to make it easy to test branching
					 * Not supported for release
					 */
					try
					{
						XmlFile xml = new XmlFile(CVSApplication.getWorkingFolder() + "settings" + File.separator + xmlName, true);
						configRoot = xml.load();
					}
					catch (Exception xmlLoadEx)
					{
						// ok. fall through - try from the server
					}
				}

				// The server copy is fetched when no local document was read or the local one's id
				// attribute is not CQG; a fetch failure becomes the general DISCONNECTED
				// exception.
				if (configRoot == null || !configRoot.getAttribute("id").equals("CQG"))
				{
					try
					{
						//	get the CQG order entry configuration file from the server
						configRoot = ServiceLocator.getInstance().loadXml("OE/CQG/CQG/" + xmlName, true);
					}
					catch (Exception oecFileEx)
					{
						throw exception;
					}
				}

				// The fetched document must also carry id CQG, otherwise the load fails with the
				// same exception.
				if (configRoot == null || !configRoot.getAttribute("id").equals("CQG"))
				{
					throw exception;
				}
				
				// CQG OE server information
				try
				{
					// Server info is optional: without this node the field defaults stay, and any
					// exception in this block is reported while the load carries on.
					XmlNode cqgServerInfo = configRoot.getChild("cgq_oe_server_info");
					
					if (cqgServerInfo != null)
					{
						sslProductionHost = cqgServerInfo.getAttribute("sslProductionDNS");
						sslProductionPort = cqgServerInfo.getAttribute("sslProductionPort");
						sslDemoHost = cqgServerInfo.getAttribute("sslDemoDNS");
						sslDemoPort = cqgServerInfo.getAttribute("sslDemoPort");
						productionHost = cqgServerInfo.getAttribute("productionDNS");
						productionPort = cqgServerInfo.getAttribute("productionPort");
						demoHost = cqgServerInfo.getAttribute("demoDNS");
						demoPort = cqgServerInfo.getAttribute("demoPort");
						productionSenderSubId = cqgServerInfo.getAttribute("productionSenderSubID");
						demoSenderSubId = cqgServerInfo.getAttribute("demoSenderSubID");
						targetCompId = cqgServerInfo.getAttribute("targetCompId");
						
						// initialize the multiple ubr enabled booleans
						try
						{
							// Reset before reading so a value turned off by an earlier load does
							// not linger. Example: multipleUBRLive of yes or True keeps true, N or
							// 0 sets false, and a null attribute keeps true.
							multipleUbrLiveEnabled = true;
							
							String multipleUbrLiveEnabledAttFromXml = cqgServerInfo.getAttribute("multipleUBRLive");

							if (multipleUbrLiveEnabledAttFromXml != null)
							{
								if (!"Y".equalsIgnoreCase(multipleUbrLiveEnabledAttFromXml) &&
									!"YES".equalsIgnoreCase(multipleUbrLiveEnabledAttFromXml) &&
									!"TRUE".equalsIgnoreCase(multipleUbrLiveEnabledAttFromXml))
								{
									multipleUbrLiveEnabled = false;
								}
							}
						}
						catch (Throwable t)
						{
							ErrorReporter.report(t, CqgOrderEntryConfig.class, "exception reading multipleUBRLive attribute");
						}
						
						try
						{
							// Same rule as the live flag, read from the multipleUBRDemo attribute.
							multipleUbrDemoEnabled = true;
							
							String multipleUbrDemoEnabledAttFromXml = cqgServerInfo.getAttribute("multipleUBRDemo");

							if (multipleUbrDemoEnabledAttFromXml != null)
							{
								if (!"Y".equalsIgnoreCase(multipleUbrDemoEnabledAttFromXml) &&
									!"YES".equalsIgnoreCase(multipleUbrDemoEnabledAttFromXml) &&
									!"TRUE".equalsIgnoreCase(multipleUbrDemoEnabledAttFromXml))
								{
									multipleUbrDemoEnabled = false;
								}
							}
						}
						catch (Throwable t)
						{
							ErrorReporter.report(t, CqgOrderEntryConfig.class, "exception reading multipleUBRDemo attribute");
						}
					}
				}
				catch (Exception e)
				{
					ErrorReporter.report(e, CqgOrderEntryConfig.class);
				}
				
				// read the commodity information

				XmlNode cqgConfig = configRoot.getChild("commodity_info_table");
				// The commodity table is required: a missing node or value throws here, and the
				// outer catch turns that into the DISCONNECTED exception.
				String data = cqgConfig.getValue().trim();
				String colDelim = cqgConfig.getAttribute("column_delimiter");
				String rowDelim = cqgConfig.getAttribute("row_delimiter");
				boolean hasColumnHeader = false;

				try
				{
					// Only the exact value yes enables a header row; any exception while reading
					// it, such as comparing a null attribute, means no header.
					hasColumnHeader = cqgConfig.getAttribute("has_column_header").equals("yes");
				}
				catch (Throwable t)
				{
					hasColumnHeader = false;
				}
				
				synchronized (commodityLock)
				{
					// Rebuilt from scratch on each load and keyed three ways, so findByCvsSymbol
					// and findByCqgSymbol can search by CVS_Symbol, CQG_Futures_Symbol or
					// CQG_Options_Symbol using these key names.
					commodityTable = new CvsTable(data, colDelim, rowDelim, hasColumnHeader,
					"CQG " + xmlName);
				
					String[] cvsSymbol = new String[] { "CVS_Symbol" };
					commodityTable.createKey("CVS_SYMBOL", cvsSymbol);

					String[] cqgSymbol = new String[] { "CQG_Futures_Symbol" };
					commodityTable.createKey("CQG_FUTURES_SYMBOL", cqgSymbol);

					String[] optionsSymbol = new String[] { "CQG_Options_Symbol" };
					commodityTable.createKey("CQG_OPTIONS_SYMBOL", optionsSymbol);
				}
			}
			catch (Throwable ex)
			{
				// Clearing both the table and configRoot leaves isLoaded false, so the next lookup
				// reloads rather than using a half-built state.
				commodityTable = null;
				configRoot = null;
				throw exception;
			}
			
			// check for duplicates
			try
			{
				// Duplicate checking runs only in development or test builds and only prints. Any
				// exception while checking aborts the rest of the load with a WARNING
				// SessionException, after the commodity table is already in place. The later
				// tables then keep whatever an earlier load left.
				if (ProductConfig.isDevelOrTest())
				{
					checkDuplicateSymbols();
				}
			}
			catch (Exception ex)
			{
				throw new SessionException(ErrorCode.WARNING,
					"Commodity table in CQG OEC could not be checked for duplicates.");
			}

			// read spread type mapping exception table

			try
			{
				if (configRoot == null)
				{
					throw new SessionException(ErrorCode.DISCONNECTED,
					"The spread order mapping table could not be loaded." +
					"\nSpread order trading is disabled until this error is corrected.");
				}

				// The spread type mapping table is also required: any failure, including a missing
				// node, clears the table and configRoot and throws the general exception, so the
				// load is retried later.
				XmlNode cqgConfig = configRoot.getChild("spread_type_mapping_exception_table");
				String data = cqgConfig.getValue().trim();
				String colDelim = cqgConfig.getAttribute("column_delimiter");
				String rowDelim = cqgConfig.getAttribute("row_delimiter");
				boolean hasColumnHeader = false;

				try
				{
					hasColumnHeader = cqgConfig.getAttribute("has_column_header").equals("yes");
				}
				catch (Throwable t)
				{
					hasColumnHeader = false;
				}

				synchronized (spreadTypeLock)
				{
					// findSpreadType searches this key with the symbol and spread type joined by
					// an underscore, and spreadFromRow splits the stored value back at its first
					// underscore.
					spreadTypeTable = new CvsTable(data, colDelim, rowDelim, hasColumnHeader,
					"CQG " + xmlName);
					
					String[] symbolAndType = new String[] { "CVS_Symbol_And_Spread_Type" };
					spreadTypeTable.createKey("CVS_Symbol_And_Spread_Type", symbolAndType);

					String[] spreadType = new String[] { "CQG_Spread_Type" };
					spreadTypeTable.createKey("CQG_Spread_Type", spreadType);
				}
			}
			catch (Throwable ex)
			{
				spreadTypeTable = null;
				configRoot = null;
				throw exception;
			}

			// read the spread conversion parameter

			try
			{
				if (configRoot == null)
				{
					throw new SessionException(ErrorCode.DISCONNECTED,
					"The spread order mapping table could not be loaded." +
					"\nSpread order trading is disabled until this error is corrected.");
				}

				// Spread price conversion parameters, also required. findPriceConversionParam
				// searches the CVS_Symbol_And_Spread_Type key first as leg symbol, underscore and
				// strategy code, then as the leg symbol alone.
				XmlNode cqgConfig = configRoot.getChild("spread_price_conversion_table");
				String data = cqgConfig.getValue().trim();
				String colDelim = cqgConfig.getAttribute("column_delimiter");
				String rowDelim = cqgConfig.getAttribute("row_delimiter");
				boolean hasColumnHeader = false;

				try
				{
					hasColumnHeader = cqgConfig.getAttribute("has_column_header").equals("yes");
				}
				catch (Throwable t)
				{
					hasColumnHeader = false;
				}

				synchronized (spreadPriceLock)
				{
					spreadPriceTable = new CvsTable(data, colDelim, rowDelim, hasColumnHeader,
					"CQG " + xmlName);

					String[] symbolAndType = new String[] { "CVS_Symbol_And_Spread_Type" };
					spreadPriceTable.createKey("CVS_Symbol_And_Spread_Type", symbolAndType);

					String[] spreadType = new String[] { "Price_Conversion_Param" };
					spreadPriceTable.createKey("Price_Conversion_Param", spreadType);
				}
			}
			catch (Throwable ex)
			{
				spreadPriceTable = null;
				configRoot = null;
				throw exception;
			}
			
			// read the exchanges mapping from the user enablement settings

			try
			{
				if (configRoot == null)
				{
					ErrorReporter.report(new SessionException(ErrorCode.DISCONNECTED, "The exchanges mapping table could not be loaded."),
					CqgOrderEntryConfig.class);
				}

				userEnablementSettings = configRoot.getChild("cqg_user_enablemets_settings");
				
				XmlNode cqgConfig = null;
				
				// Exchange mapping is optional. Without a cqg_user_enablemets_settings node or its
				// exchanges_mapping child, exchangeTable keeps what an earlier load left. A parse
				// failure still clears configRoot and throws.
				if (userEnablementSettings != null)
				{
					cqgConfig = userEnablementSettings.getChild("exchanges_mapping");
				}
				
				if (cqgConfig != null)
				{
					String data = cqgConfig.getValue().trim();
					String colDelim = cqgConfig.getAttribute("column_delimiter");
					String rowDelim = cqgConfig.getAttribute("row_delimiter");
					boolean hasColumnHeader = false;
	
					try
					{
						hasColumnHeader = cqgConfig.getAttribute("has_column_header").equals("yes");
					}
					catch (Throwable t)
					{
						hasColumnHeader = false;
					}
	
					synchronized (exchangeLock)
					{
						exchangeTable = new CvsTable(data, colDelim, rowDelim, hasColumnHeader,
						"CQG " + xmlName);
		
						String[] symbolAndType = new String[] { "CVS_Exchange" };
						exchangeTable.createKey("CVS_Exchange", symbolAndType);
		
						String[] spreadType = new String[] { "CQG_Exchange" };
						exchangeTable.createKey("CQG_Exchange", spreadType);
					}
				}
			}
			catch (Throwable ex)
			{
				exchangeTable = null;
				configRoot = null;
				throw exception;
			}
			
			try
			{
				if (configRoot == null)
				{
					throw new SessionException(ErrorCode.DISCONNECTED,
					"The Clipped Digits Management table could not be loaded.");
				}

				// Get the table from the configuration and populate our table.
				XmlNode cqgConfig = configRoot.getChild("clipped_digits_management");
				// The clipped digits table is optional. Any failure, including a missing node,
				// only sets it to null and the load continues. The two clipped digits lookups then
				// return their defaults.
				String data = cqgConfig.getValue().trim();
				String colDelim = cqgConfig.getAttribute("column_delimiter");
				String rowDelim = cqgConfig.getAttribute("row_delimiter");
				boolean hasColumnHeader = false;

				try
				{
					hasColumnHeader = cqgConfig.getAttribute("has_column_header").equals("yes");
				}
				catch (Throwable t)
				{
					hasColumnHeader = false;
				}

				synchronized(clippedDigitsLock)
				{
					clippedDigitsTable = new CvsTable(data, colDelim, rowDelim, hasColumnHeader,
											"CQG " + xmlName);

					// Create Key
					String[] symbolTypeTargetKey = new String[] { "CVS_Symbol", contractTypeColumn, correctionTargetColumn };
					// One composite key over CVS_Symbol, Contract_Type and Correction_Target; both
					// lookups fill all three columns before reading a row.
					clippedDigitsTable.createKey(symbolTypeTargetColumn, symbolTypeTargetKey);
				}
			}
			catch(Throwable ex)
			{
				clippedDigitsTable = null;
			}
			
			try
			{
				// Option strategy types are optional. An absent node leaves optionStrategyTable as
				// it was, and a failure sets it to null. A null value is passed to CvsTable
				// without trimming.
				XmlNode node = configRoot == null? null : configRoot.getChild("allowed_option_strategy_types");
				
				if (node != null)
				{
					// Here a null node value is not an error; it only skips the trim.
					String data = node.getValue();
					
					if (data != null)
					{
						data = data.trim();
					}
					
					String colDelim = node.getAttribute("column_delimiter");
					String rowDelim = node.getAttribute("row_delimiter");
					boolean hasColumnHeader = false;
					
					String colHeader = node.getAttribute("has_column_header");

					if (colHeader != null && colHeader.equals("yes"))
					{
						hasColumnHeader = true;
					}

					synchronized (optionStrategyLock)
					{
						optionStrategyTable = new CvsTable(data, colDelim, rowDelim, hasColumnHeader, "CQG order_entry_config.xml");
						
						String[] optionsSymbol = new String[] { "CVS_Option_Strategy_Type" };
						optionStrategyTable.createKey("CVS_Option_Strategy_Type", optionsSymbol);
					}
				}
			}
			catch (Throwable t)
			{
				optionStrategyTable = null;
			}
			
			try
			{
				// Reduced tick overrides are read only when the node and its value exist;
				// findReducedTickPfi treats a null table as no override and returns a space.
				XmlNode node = configRoot.getChild("override_reduced_tick_PFI");
				if (node != null)
				{
					String data = node.getValue();
					
					if (data != null)
					{
						data = data.trim();

						String colDelim = node.getAttribute("column_delimiter");
						String rowDelim = node.getAttribute("row_delimiter");
						boolean hasColumnHeader = false;
						
						String colHeader = node.getAttribute("has_column_header");

						if (colHeader != null && colHeader.equals("yes"))
						{
							hasColumnHeader = true;
						}

						synchronized (reducedTickLock)
						{
							reducedTickTable = new CvsTable(data, colDelim, rowDelim, hasColumnHeader, "CQG order_entry_config.xml");
							
							String[] optionsSymbol = new String[] { "CVS_Symbol" };
							reducedTickTable.createKey("CVS_Symbol", optionsSymbol);
						}
					}
				}
			}
			catch (Throwable t)
			{
				reducedTickTable = null;
			}

			
			// read the password expired texts
			try
			{
				// Each text list is cleared and refilled under its own lock. It takes the text
				// attribute of each child and skips children without one. An absent or childless
				// node leaves the list empty. Errors are reported and do not stop the load.
				XmlNode node = configRoot.getChild("password_expired_possible_texts");
				
				if (node != null && node.getChildCount() > 0)
				{
					synchronized (passwordExpiredLock)
					{
						passwordExpiredTexts.clear();
						
						// getChildren is cast to a Vector of XmlNode so the loop can read
						// attributes directly; a non-node child would throw and be reported by the
						// catch.
						for (XmlNode child : (Vector<XmlNode>) node.getChildren())
						{
							if (child != null)
							{
								String text = child.getAttribute("text");
								
								if (text != null)
								{
									passwordExpiredTexts.add(text);
								}
							}
						}
					}
				}
				else
				{
					synchronized (passwordExpiredLock)
					{
						passwordExpiredTexts.clear();
					}
				}
			}
			catch (Throwable e)
			{
				ErrorReporter.report(e, CqgOrderEntryConfig.class, "CQGOrderEntryConfig - exception reading node: " + "password_expired_possible_texts");
			}
			
			
			// read the asynch cancel popup texts
			try
			{
				// Same clear-and-refill pattern for the asynch cancel texts, which
				// isAsynchCancelPopupText matches against.
				XmlNode node = configRoot.getChild("asynch_cancel_popup_texts");
				
				if (node != null && node.getChildCount() > 0)
				{
					synchronized (asynchCancelLock)
					{
						asynchCancelTexts.clear();
						
						for (XmlNode child : (Vector<XmlNode>) node.getChildren())
						{
							if (child != null)
							{
								String text = child.getAttribute("text");
								
								if (text != null)
								{
									asynchCancelTexts.add(text);
								}
							}
						}
					}
				}
				else
				{
					synchronized (asynchCancelLock)
					{
						asynchCancelTexts.clear();
					}
				}
			}
			catch (Throwable e)
			{
				ErrorReporter.report(e, CqgOrderEntryConfig.class, "CQGOrderEntryConfig - exception reading node: " + "asynch_cancel_popup_texts");
			}

			
			// read the concurrent session texts
			try
			{
				// Same pattern again for the concurrent session texts used by
				// isConcurrentSessionText.
				XmlNode node = configRoot.getChild("concurrent_session_texts");
				
				if (node != null && node.getChildCount() > 0)
				{
					synchronized (concurrentSessionLock)
					{
						concurrentSessionTexts.clear();
						
						for (XmlNode child : (Vector<XmlNode>) node.getChildren())
						{
							if (child != null)
							{
								String text = child.getAttribute("text");
								
								if (text != null)
								{
									concurrentSessionTexts.add(text);
								}
							}
						}
					}
				}
				else
				{
					synchronized (concurrentSessionLock)
					{
						concurrentSessionTexts.clear();
					}
				}
			}
			catch (Throwable e)
			{
				ErrorReporter.report(e, CqgOrderEntryConfig.class, "CQGOrderEntryConfig - exception reading node: " + "concurrent_session_texts");
			}
			
			try
			{
				// Negative strike options keyed by CQG_Options_Symbol; hasNegativeStrike only
				// checks whether a row exists, so no other column is read.
				XmlNode node = configRoot.getChild("negative_strike_options");
				if (node != null)
				{
					String data = node.getValue();
					
					if (data != null)
					{
						data = data.trim();

						String colDelim = node.getAttribute("column_delimiter");
						String rowDelim = node.getAttribute("row_delimiter");
						boolean hasColumnHeader = false;
						
						String colHeader = node.getAttribute("has_column_header");

						if (colHeader != null && colHeader.equals("yes"))
						{
							hasColumnHeader = true;
						}

						synchronized (negativeStrikeLock)
						{
							negativeStrikeTable = new CvsTable(data, colDelim, rowDelim, hasColumnHeader, "CQG order_entry_config.xml");
							
							String[] optionsSymbol = new String[] { "CQG_Options_Symbol" };
							negativeStrikeTable.createKey("CQG_Options_Symbol", optionsSymbol);
						}
					}
				}
			}
			catch (Throwable t)
			{
				negativeStrikeTable = null;
			}
			
			// OTC strategy types table
			try
			{
				// Unlike the option strategy step, an absent node clears otcStrategyTable, so
				// isOtcStrategyTypeAllowed answers false for every type after such a load.
				XmlNode node = configRoot.getChild("allowed_OTC_strategy_types");
				
				if (node != null)
				{
					String data = node.getValue();
					
					if (data != null)
					{
						data = data.trim();
						
						String colDelim = node.getAttribute("column_delimiter");
						String rowDelim = node.getAttribute("row_delimiter");
						boolean hasColumnHeader = false;

						try
						{
							hasColumnHeader = node.getAttribute("has_column_header").equals("yes");
						}
						catch (Throwable t)
						{
							hasColumnHeader = false;
						}

						synchronized (otcStrategyLock)
						{
							otcStrategyTable = new CvsTable(data, colDelim, rowDelim, hasColumnHeader, "CQG " + xmlName);
							
							String[] otcSymbol = new String[] { "CVS_Strategy_Type" };
							otcStrategyTable.createKey("CVS_Strategy_Type", otcSymbol);
						}
					}
				}
				else
				{
					otcStrategyTable = null;
				}
			}
			catch (Throwable t)
			{
				otcStrategyTable = null;

				ErrorReporter.report(t, CqgOrderEntryConfig.class, "CQGOrderEntryConfig - exception reading node: " + "allowed_OTC_strategy_types");
			}
			
			// read the LME daily information
			try
			{
				// LME daily contracts, keyed by CVS_Symbol and CQG_Futures_Symbol like the
				// commodity table. A missing node throws here and is reported, with the table set
				// to null. A null value clears the table without a report.
				XmlNode cqgConfig = configRoot.getChild("lme_daily_contracts");

				String data = cqgConfig.getValue();
				
				if (data != null)
				{
					data = data.trim();
					String colDelim = cqgConfig.getAttribute("column_delimiter");
					String rowDelim = cqgConfig.getAttribute("row_delimiter");
					boolean hasColumnHeader = false;
	
					try
					{
						hasColumnHeader = cqgConfig.getAttribute("has_column_header").equals("yes");
					}
					catch (Throwable t)
					{
						hasColumnHeader = false;
					}
	
					synchronized (lmeDailyLock)
					{
						lmeDailyTable = new CvsTable(data, colDelim, rowDelim, hasColumnHeader,
						"CQG " + xmlName);
					
						String[] cvsSymbol = new String[] { "CVS_Symbol" };
						lmeDailyTable.createKey("CVS_SYMBOL", cvsSymbol);
	
						String[] cqgSymbol = new String[] { "CQG_Futures_Symbol" };
						lmeDailyTable.createKey("CQG_FUTURES_SYMBOL", cqgSymbol);
						
					}
				}
				else
				{
					lmeDailyTable = null;
				}
			}
			catch (Throwable t)
			{
				lmeDailyTable = null;

				ErrorReporter.report(t, CqgOrderEntryConfig.class, "CQGOrderEntryConfig - exception reading node: " + "lme_daily_contracts");
			}
		}
	}
	
	// build the FX table from the contracts of the MD exchange
	
	public static void loadFxTable()
	{
		// Built under fxLock only and independent of loadConfig. On failure the table is cleared
		// and the error rethrown, so the FX lookups can report it and retry on their next call.
		synchronized (fxLock)
		{
			try
			{		
				String data = buildFxTableText();
		
				// The text is colon delimited with a header row, as buildFxTableText writes it.
				// The third key pairs CVS_Symbol with CVS_Exchange for the exact match in
				// findFxByCvsContract.
				fxTable = new CvsTable(data, ":", "\n", true, "CQG order_entry_config.xml FX ");
				
				String[] cvsSymbol = new String[] { "CVS_Symbol" };
				fxTable.createKey("CVS_SYMBOL", cvsSymbol);
				
				String[] cqgSymbol = new String[] { "CQG_Futures_Symbol" };
				fxTable.createKey("CQG_FUTURES_SYMBOL", cqgSymbol);
	
				String[] fxSymbol = new String[] { "CVS_Symbol", "CVS_Exchange" };
				fxTable.createKey("CVS_FX_SYMBOL", fxSymbol);
			}
			catch (Throwable t)
			{
				fxTable = null;
				
				throw t;
			}
		}
	}
	
	/**
	 * Determine whether the specified symbol is market data or not
	 */
	public static boolean isMarketData(String cqgSymbol)
	{
		// Exact, case-sensitive comparison; null is never market data.
		return (cqgSymbol != null && cqgSymbol.equals("MD"));
	}
	
	private static String buildFxTableText()
	{
		// The builder is borrowed from a shared pool and handed back with recycle once the text
		// has been copied out by toString.
		final StringBuilder text = StringBuilderPool.borrow();
		
		ExchangeRegistry rx = ExchangeRegistry.getInstance();
		
		// The header row fixes the column names that the FX table's keys, and fromRow, read.
		text.append("CQG_Exchange:CQG_Futures_Symbol:CQG_Options_Symbol:CVS_Exchange:CVS_Symbol:Futures_Allowed:Futures_Conversion_Param:Options_Allowed:Options_Conversion_Param:Strike_Conversion_Param:Spreads_Allowed:Spread_Trading_Months:Special_Spread_Type\n");

		String shortCode = "MD";
		
		// An empty or null contract list gives a table holding only the header row.
		ObjectList contracts = rx.getContractsFor(shortCode);
		
		if (contracts != null)
		{
			for (final Security contract : (Iterable<Security>) contracts)
			{
				// Only contracts whose own short code is also MD are added.
				if (contract.getShortCode().equals(shortCode))
				{
					// Each data row is the encoding of a SessionInfo: symbol holds MD, side holds
					// the contract symbol, and exchange holds MD followed by that symbol, so
					// contract symbol X gives MDX.
					final SessionInfo info = new SessionInfo();
					info.symbol = shortCode;
					info.side = contract.getSymbol();
					info.account = "DRRFX";
					info.quantity = "1";
					info.isMarket = true;
					info.exchange = "MD" + info.side;
					info.country = "US";
					
					text.append(info.encode());
					text.append("\n");
				}
			}
		}
		
		String data = text.toString();
		
		StringBuilderPool.recycle(text);
		
		return data;
	}
	
	/**
	 * Loads the configuration on demand and returns null if that fails. It then searches the
	 * futures key when isFutures is true and the options key otherwise, and converts any row with
	 * fromRow.
	 */
	public static SessionInfo findByCqgSymbol(String cqgSymbol, boolean isFutures)
	{
		if (!isLoaded())
		{
			try
			{
				loadConfig();
			}
			catch (Exception ex)
			{
				ErrorReporter.report(ex, CqgOrderEntryConfig.class);
				return null;
			}
		}
		
		CvsTableRow row = null;
		TableKey key = null;
		
		// The key object belongs to the table, so setting its value and reading the row must both
		// happen inside commodityLock, or another lookup could change the value in between.
		synchronized (commodityLock)
		{
			if (isFutures)
			{
				key = commodityTable.findKey("CQG_FUTURES_SYMBOL");
				
				if (key == null)
				{
					return null;
				}
				
				key.setValue("CQG_Futures_Symbol", cqgSymbol);
			}
			else
			{
				key = commodityTable.findKey("CQG_OPTIONS_SYMBOL");
				
				if (key == null)
				{
					return null;
				}

				key.setValue("CQG_Options_Symbol", cqgSymbol);
			}
			
			row = commodityTable.getRow(key);
		}

		if (row == null)
		{
			return null;
		}

		// The row is converted outside the lock; fromRow returns null on any read error.
		return CqgOrderEntryConfig.fromRow(row);
	}
	
	/**
	 * Find an FX entry matching the CQG source
	 * @return SessionInfo or null
	 */
	public static SessionInfo findFxByCqgSymbol(String cqgSymbol)
	{
		// The FX table is built on first use. A build failure is reported and this lookup returns
		// null, leaving fxTable null so the next call tries again.
		if (CqgOrderEntryConfig.fxTable == null)
		{
			try
			{
				CqgOrderEntryConfig.loadFxTable();
			} catch (Throwable t)
			{
				ErrorReporter.report(t, CqgOrderEntryConfig.class);
				return null;
			}
		}
		
		CvsTableRow row = null;
		TableKey key = null;

		synchronized (fxLock)
		{
			key = CqgOrderEntryConfig.fxTable.findKey("CQG_FUTURES_SYMBOL");

			if (key == null)
			{
				return null;
			}
			
			key.setValue("CQG_Futures_Symbol", cqgSymbol);
			
			row = CqgOrderEntryConfig.fxTable.getRow(key);
		}

		if (row == null)
		{
			return null;
		}
		else
		{
			return CqgOrderEntryConfig.fromRow(row);
		}
	}
	
	/**
	 * Find a LME daily outright contract matching the CQG Outright source
	 */
	public static SessionInfo findLmeDailyByCqgSymbol(String cqgSymbol, boolean isFutures)
	{
		// Splits two trailing digits off as an expiry, looks up the rest as a futures symbol in
		// the LME daily table, then rebuilds the CVS symbol with that expiry.
		if (cqgSymbol == null)
		{
			return null;
		}
		
		if (!isLoaded())
		{
			try
			{
				loadConfig();
			}
			catch (Exception ex)
			{
				ErrorReporter.report(ex, CqgOrderEntryConfig.class);
				return null;
			}
		}

		// Any exception from here on is reported and the method falls through to null.
		try
		{
			String tempCqgString = new String(cqgSymbol.trim());
			
			int len = tempCqgString.length();
			
			// Only trimmed symbols of at least three characters ending in two digits are handled;
			// anything else returns null. Example: ABC07 gives cqgName ABC and expiry 07.
			if (len >= 3)
			{
				char lastChar = tempCqgString.charAt(len - 1);
				char firstChar = tempCqgString.charAt(len - 2);
				
				if (Character.isDigit(lastChar) && Character.isDigit(firstChar))
				{
					//start to process the symbol
					String cqgName = tempCqgString.substring(0, len - 2);
					String expiry = "" + firstChar + lastChar;
					
					CvsTableRow row = null;
					TableKey key = null;
					
					synchronized (lmeDailyLock)
					{
						// An absent LME table means no match; it does not trigger another load.
						if (lmeDailyTable == null)
						{
							return null;
						}
						
						if (isFutures)
						{
							key = lmeDailyTable.findKey("CQG_FUTURES_SYMBOL");
							
							if (key == null)
							{
								return null;
							}
							
							key.setValue("CQG_Futures_Symbol", cqgName);
						}
						
						row = lmeDailyTable.getRow(key);
					}

					if (row == null)
					{
						return null;
					}

					SessionInfo oecInfo = fromLmeDailyRow(row);
					
					if (oecInfo != null && expiry != null)
					{
						// exchange takes the full input symbol with its expiry. side is rebuilt
						// from the row's CVS_Symbol with the expiry placed before any .OTC suffix.
						// Example: row XY.OTC with expiry 07 gives XY07.OTC, and row XY gives
						// XY07.
						oecInfo.exchange = cqgSymbol;
						if (oecInfo.side != null)
						{
							if (oecInfo.side.endsWith(".OTC"))
							{
								int lastIndex = oecInfo.side.lastIndexOf(".OTC");
								
								String tempCvsName = oecInfo.side.substring(0, lastIndex);
								
								// Pooled builder, returned to the pool as soon as the new side
								// value has been copied out.
								StringBuilder cvsSymbolLME = StringBuilderPool.borrow();
								cvsSymbolLME.append(tempCvsName);
								cvsSymbolLME.append(expiry);
								cvsSymbolLME.append(".OTC");
								
								oecInfo.side  = cvsSymbolLME.toString();
								
								StringBuilderPool.recycle(cvsSymbolLME);
							}
							else
							{
								oecInfo.side = oecInfo.side+expiry;
							}
						}
						
						
					}

					return oecInfo;
				}
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, CqgOrderEntryConfig.class, "CQGOrderEntryConfig.findForLMEDailyCQGSymbol() exception for " + cqgSymbol);
		}
		
		return null;
	}
	
	/**
	 * Copies a commodity or FX row into SessionInfo: CQG_Futures_Symbol to exchange,
	 * CQG_Options_Symbol to routeId, CQG_Exchange to account, CVS_Symbol to side, CVS_Exchange to
	 * symbol, and the futures, options and strike conversion parameters to quantity, price and
	 * timeInForce.
	 */
	private static SessionInfo fromRow(CvsTableRow row)
	{
		try
		{
			SessionInfo info = new SessionInfo();
			info.exchange = row.getValue("CQG_Futures_Symbol");
			info.routeId = row.getValue("CQG_Options_Symbol");
			info.account = row.getValue("CQG_Exchange");
			info.side = row.getValue("CVS_Symbol");
			info.symbol = row.getValue("CVS_Exchange");
			info.quantity = row.getValue("Futures_Conversion_Param");
			// The futures and options allowed flags are true only for an exact Y.
			info.isMarket = row.getValueOrEmpty("Futures_Allowed").equals("Y");
			info.isLimit = row.getValueOrEmpty("Options_Allowed").equals("Y");
			info.price = row.getValue("Options_Conversion_Param");
			info.timeInForce = row.getValue("Strike_Conversion_Param");
			
			// isHidden is assigned only when Spreads_Allowed has a value; otherwise it keeps the
			// new SessionInfo's initial value.
			if (row.getValue("Spreads_Allowed") != null)
			{
				info.isHidden = row.getValue("Spreads_Allowed").equals("Y");
			}
			
			info.comment = row.getValue("Spread_Trading_Months");
			info.reference = row.getValue("Special_Spread_Type");
			info.country = "US";
			
			// country defaults to US and is replaced by CQG_Commodity_Prefix only when that value
			// trims to exactly two characters. Example: " GB " becomes GB, while a three-character
			// prefix is ignored.
			String prefix = row.getValue("CQG_Commodity_Prefix");
			
			if (prefix != null)
			{
				prefix = prefix.trim();
				
				if (prefix.length() == 2)
				{
					info.country = prefix;
				}
			}
			
			return info;
		}
		catch (Throwable e)
		{
			// Any error while reading the row is reported and null is returned, which every caller
			// passes straight through.
			ErrorReporter.report(e, CqgOrderEntryConfig.class, "CQGOrderEntryConfig.fromRow() exception");
		}
		
		return null;
	}
	
	/**
	 * Build the info for a row of the LME daily contracts table
	 */
	private static SessionInfo fromLmeDailyRow(CvsTableRow row)
	{
		try
		{
			// LME rows are read only for their futures columns. Options, spread and strike fields
			// get fixed values: options not allowed, price and timeInForce of 1, empty comment and
			// reference, and country US.
			SessionInfo info = new SessionInfo();
			info.exchange = row.getValue("CQG_Futures_Symbol");
			info.account = row.getValue("CQG_Exchange");
			info.side = row.getValue("CVS_Symbol");
			info.symbol = row.getValue("CVS_Exchange");
			info.quantity = row.getValue("Futures_Conversion_Param");
			info.isMarket = row.getValueOrEmpty("Futures_Allowed").equals("Y");
			info.isLimit = false;
			info.price = "1";
			info.timeInForce = "1";
			
			info.isHidden = false;
			
			info.comment = "";
			info.reference = "";
			info.country = "US";			
			return info;
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, CqgOrderEntryConfig.class, "CQGOrderEntryConfig.fromLMEDailyRow() exception");
		}
		
		return null;
	}
	
	/**
	 * Exact lookup on the commodity table's CVS_SYMBOL key. Any exception, including one from a
	 * missing key, is reported and yields null.
	 */
	public static SessionInfo findByCvsSymbol(String cvsSymbol)
	{
		if (!isLoaded())
		{
			try
			{
				loadConfig();
			}
			catch (Exception ex)
			{
				ErrorReporter.report(ex, CqgOrderEntryConfig.class);
				return null;
			}
		}
		
		try
		{
			CvsTableRow row = null;
		
			synchronized (commodityLock)
			{
				TableKey key = commodityTable.findKey("CVS_SYMBOL");
				
				key.setValue("CVS_Symbol", cvsSymbol);
			
				row = commodityTable.getRow(key);
			}
			
			if (row == null)
			{
				return null;
			}
			
			return fromRow(row);
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, CqgOrderEntryConfig.class, "CQGOrderEntryConfig - findForCvsSymbol " + cvsSymbol);
			return null;
		}
	}
	
	public static SessionInfo findFxByCvsContract(Contract contract)
	{
		if (CqgOrderEntryConfig.fxTable == null)
		{
			try
			{
				CqgOrderEntryConfig.loadFxTable();
			} catch (Throwable t)
			{
				ErrorReporter.report(t, CqgOrderEntryConfig.class);
				return null;
			}
		}
		
		try
		{
			CvsTableRow row = null;

			// Both the instrument's symbol and its exchange code are needed; if either is null no
			// lookup is made.
			final String instr = contract.getInstrument().getSymbol();
			final String exchange = contract.getInstrument().getExchangeCode();
			
			if (instr != null && exchange != null)
			{		
				synchronized (fxLock)
				{
					// Tries the exact symbol and exchange pair first, then falls back to the
					// symbol alone, so an FX contract listed under a different exchange still
					// matches.
					TableKey key = CqgOrderEntryConfig.fxTable.findKey("CVS_FX_SYMBOL");
					
					key.setValue("CVS_Symbol", instr);
					key.setValue("CVS_Exchange", exchange);
					
					// look for the specific symbol and exchange
					row = CqgOrderEntryConfig.fxTable.getRow(key);
					
					if (row == null) // get the CVS only
					{
						key = CqgOrderEntryConfig.fxTable.findKey("CVS_SYMBOL");
	
						key.setValue("CVS_Symbol", instr);
						
						row = CqgOrderEntryConfig.fxTable.getRow(key);
						
						if (row == null) // exit
						{
							return null;
						}
					}
				}
			}
			else
			{
				return null;
			}
			
			// FX rows go through the same fromRow as commodity rows, since the FX header names the
			// columns fromRow reads apart from the prefix.
			return fromRow(row);
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, CqgOrderEntryConfig.class, "CQGOrderEntryConfig - findForFXCVSContract " + contract);
			return null;
		}
	}
	
	/**
	 * find the CQG specific LME daily contract for the CVS symbol
	 */
	public static SessionInfo findLmeDailyByCvsSymbol(String cvsSymbol)
	{
		// Inverse of findLmeDailyByCqgSymbol. It strips a trailing .OTC, splits off a two-digit
		// expiry, restores .OTC on the base name and looks that name up. Example: AB12.OTC gives
		// expiry 12 and key AB.OTC.
		if (cvsSymbol == null)
		{
			return null;
		}

		if (!isLoaded())
		{
			try
			{
				loadConfig();
			}
			catch (Exception ex)
			{
				ErrorReporter.report(ex, CqgOrderEntryConfig.class);
				return null;
			}
		}
		
		try
		{
			String tempCvsString = new String(cvsSymbol);
			
			boolean isOtc = false;
			if (tempCvsString.endsWith(".OTC"))
			{
				tempCvsString = tempCvsString.substring(0, tempCvsString.lastIndexOf(".OTC"));
				isOtc = true;
			}
			
			CvsTableRow row = null;
			TableKey key = null;
			
			int len = tempCvsString.length();
			
			// The length test applies after .OTC is removed, so AB12.OTC qualifies but 12.OTC does
			// not.
			if (len >= 3)
			{
				char lastChar = tempCvsString.charAt(len - 1);
				char firstChar = tempCvsString.charAt(len - 2);
				
				if (Character.isDigit(lastChar) && Character.isDigit(firstChar))
				{
					//start to process the symbol
					String expiry = "" + firstChar + lastChar;

					String cvsName = tempCvsString.substring(0, len - 2);
					
					
					if (isOtc)
					{
						cvsName = cvsName + ".OTC";
					}
							
					synchronized (lmeDailyLock)
					{
						if (lmeDailyTable == null)
						{
							return null;
						}
						
						key = lmeDailyTable.findKey("CVS_SYMBOL");
						
						if (key == null)
						{
							return null;
						}
						
						key.setValue("CVS_Symbol", cvsName);
	
						row = lmeDailyTable.getRow(key);
					}
							
					if (row == null)
					{
						return null;
					}
					SessionInfo oecInfo = fromLmeDailyRow(row);
					
					if (oecInfo != null)
					{
						// make sure the cvs symbol matches so OTC works
						oecInfo.side = cvsSymbol;
						// The expiry is appended to the row's CQG_Futures_Symbol, so XY with
						// expiry 12 gives XY12, the form findLmeDailyByCqgSymbol splits again.
						oecInfo.exchange = oecInfo.exchange + expiry;
					}
					
					return oecInfo;
					
				}
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, CqgOrderEntryConfig.class, "CQGOrderEntryConfig - findForLMEDailyCVSSymbol " + cvsSymbol);
		}

		return null;
	}
	
	/**
	 * Joins symbol and spread type with an underscore, so AB and C give AB_C, then looks that up
	 * and converts the row with spreadFromRow. A missing key or row gives null.
	 */
	public static OrderBase findSpreadType(String cvsSymbol, String cvsSpreadType)
	{
		if (!isLoaded())
		{
			try
			{
				loadConfig();
			}
			catch (Exception ex)
			{
				ErrorReporter.report(ex, CqgOrderEntryConfig.class);
				return null;
			}
		}
		
		CvsTableRow row = null;
		
		synchronized (spreadTypeLock)
		{
			TableKey key = spreadTypeTable.findKey("CVS_Symbol_And_Spread_Type");
			
			if (key == null)
			{
				return null;
			}
			
			key.setValue("CVS_Symbol_And_Spread_Type", cvsSymbol + '_' + cvsSpreadType);
			
			row = spreadTypeTable.getRow(key);
		}

		if (row == null)
		{
			return null;
		}

		return CqgOrderEntryConfig.spreadFromRow(row);
	}
	
	private static OrderBase spreadFromRow(CvsTableRow row)
	{
		if (row == null)
		{
			return null;
		}
		
		try
		{
			CqgOrderEntryConfig config = new CqgOrderEntryConfig();
			OrderBase info = new OrderBase(config);
			
			// Splits the stored key at its first underscore: AB_C gives comment AB and referenceId
			// C. A value without an underscore throws, is reported, and gives null.
			String iid = row.getValue("CVS_Symbol_And_Spread_Type");
			
			info.comment = iid.substring(0, iid.indexOf("_"));
			info.referenceId = iid.substring(iid.indexOf("_")+1);
			info.note = row.getValue("CQG_Spread_Type");
			
			return info;
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, CqgOrderEntryConfig.class);
		}
		
		return null;
	}

	/**
	 * Get the price conversion parameter
	 * @param contract The contract (child legs) to use to find the value.
	 * @return The parameter, or "1" by default.
	 */
	public static String findPriceConversionParam(Contract contract)
	{		
		if (contract == null)
		{
			return "1";
		}
		
		// Only strategies carry a conversion parameter; null or any other contract gets the
		// default 1.
		if (!ContractFactory.getInstance().isStrategy(contract))
		{
			// we are only dealing with spreads here
			
			return "1";
		}
		
		Strategy strategy = (Strategy) contract;

		try
		{
			// get the child contract(s)
			if (strategy.getCategory() == null)
			{
				// A strategy without a category is converted to its typed form so that getCategory
				// can supply the spread type code below.
				strategy = ContractFactory.getInstance().toTypedStrategy((Strategy) contract);
			}

			if (!isLoaded())
			{
				try
				{
					loadConfig();
				}
				catch (Exception ex)
				{
					ErrorReporter.report(ex, CqgOrderEntryConfig.class);
					return "1";
				}
			}
			
			CvsTableRow row = null;
			
			synchronized (spreadPriceLock)
			{
				TableKey key = spreadPriceTable.findKey("CVS_Symbol_And_Spread_Type");
				
				if (key == null)
				{
					return "1";
				}
				
				StrategyType t = strategy.getCategory();
				
				// Key from the first leg's instrument symbol and the category code. Example: leg
				// AB and code C give AB_C; a null category gives AB_ with a trailing underscore.
				key.setValue("CVS_Symbol_And_Spread_Type", ((Contract) strategy.getLegs().first()).getInstrument().getSymbol() + '_'
				+ (t == null? "" : t.getCode()));
				
				row = spreadPriceTable.getRow(key);
				
				if (row == null)
				{
					// not found with the spread type, try the leg 1 symbol alone
					
					key.setValue("CVS_Symbol_And_Spread_Type", ((Contract) strategy.getLegs().first()).getInstrument().getSymbol());
					
					// The same key object is reused holding only the leg symbol, so a row keyed AB
					// serves every spread type of that leg.
					row = spreadPriceTable.getRow(key);
				}
			}

			if (row == null)
			{
				return "1";
			}

			try
			{
				// get the value

				String n = row.getValue("Price_Conversion_Param");
				
				// An empty or missing parameter also falls back to 1, so every path returns a
				// non-null string.
				if (n == null || n.equals(""))
				{
					return "1";
				}
				else
				{
					return n;
				}
			}
			catch (Throwable e)
			{
				ErrorReporter.report(e, CqgOrderEntryConfig.class);
				return "1";
			}
		}
		catch (Exception e)
		{
			ErrorReporter.report(e, CqgOrderEntryConfig.class);
			return "1";
		}
	}
	
	/**
	 * Query for the clipped digit rule in the Clipped Digits Management section
	 * by comparing the CVS symbol, correction target and contract type
	 *
	 * @param symbol	This is the CVS symbol that is being looked for.
	 *
	 * @return	If the symbol isn't found within the table, it will default to no rule.
	 * 	If the symbol is found in the table, then the rule will be returned.
	 */
	public static PriceFraction findClippedDigitsRule(final String symbol)
	{
		// A failed load is reported but not returned on, so the lookup still runs against whatever
		// clippedDigitsTable holds.
		if(symbol == null)
		{
			return PriceFraction.NO_RULE;
		}

		try
		{
			if(!isLoaded())
			{
				try
				{
					loadConfig();
				}
				catch(Exception ex)
				{
					ErrorReporter.report(ex, CqgOrderEntryConfig.class);
				}
			}

			CvsTableRow row;
			
			synchronized (clippedDigitsLock)
			{
				if (clippedDigitsTable == null)
				{
					return PriceFraction.NO_RULE;
				}
				
				// Get required columns to match query

				final TableKey key = clippedDigitsTable.findKey(symbolTypeTargetColumn);

				if (key == null)
				{
					return PriceFraction.NO_RULE;
				}

				// Only rows with Correction_Target S and Contract_Type O are searched;
				// findAdjustmentDigits uses the same fixed values.
				key.setValue("CVS_Symbol", symbol);
				key.setValue(correctionTargetColumn, "S");
				key.setValue(contractTypeColumn, "O");

				// get row
				row = clippedDigitsTable.getRow(key);
			}
			
			// Return the rule if it found something
			if(row != null)
			{
				// Get the rule value
				final String rule = row.getValue(clippedDigitsRuleColumn);

				// A null rule, or a null from fromLabel, falls back to NO_RULE, the same as a
				// missing row.
				if(rule != null)
				{
					// Try to get the rule from the value
					final PriceFraction pf = PriceFraction.fromLabel(rule);

					// if the rule is valid, return the value from PriceFraction
					if(pf != null)
					{
						return pf;
					}
				}
			}

			return PriceFraction.NO_RULE;
		}
		catch(Exception ex)
		{
			ErrorReporter.report(ex, CqgOrderEntryConfig.class);
			return PriceFraction.NO_RULE;
		}
	}

	/**
	 * Query the digits that need to be applied to the Strike Price
	 * when dealing with Clipped Digits.  Number of digits returned
	 * will be a positive number even though it needs to subtracted from
	 * the Strike Price.
	 *
	 * @param symbol	This is the CVS symbol that is being looked for.
	 *
	 * @return	If the symbol isn't found within the table, it will default to 0.
	 * 	If the symbol is found in the table, then the number of digits will be returned.
	 */
	public static int findAdjustmentDigits(final String symbol)
	{
		// Same table, key and fixed key values as findClippedDigitsRule, but reads the
		// Adjustment_Digits column.
		if(symbol == null)
		{
			return 0;
		}

		try
		{
			if(!isLoaded())
			{
				try
				{
					loadConfig();
				}
				catch(Exception ex)
				{
					ErrorReporter.report(ex, CqgOrderEntryConfig.class);
				}
			}

			CvsTableRow row;

			synchronized (clippedDigitsLock)
			{
				if(clippedDigitsTable == null)
				{
					return 0;
				}

				// Get required columns to match query

				final TableKey key = clippedDigitsTable.findKey(symbolTypeTargetColumn);

				if (key == null)
				{
					return 0;
				}

				key.setValue("CVS_Symbol", symbol);
				key.setValue(correctionTargetColumn, "S");
				key.setValue(contractTypeColumn, "O");

				// get row
				row = clippedDigitsTable.getRow(key);
			}
			
			if (row == null)
			{
				return 0;
			}

			// Get the number of adjustment digits

			final String adjustmentDigits = row.getValue(adjustmentDigitsColumn);

			if(adjustmentDigits == null)
			{
				return 0;
			}

			try
			{
				// Parsed as a plain int, so 2 gives 2; a non-numeric value such as x is reported
				// and gives 0.
				return Integer.parseInt(adjustmentDigits);
			}
			catch(Throwable e)
			{
				ErrorReporter.report(e, CqgOrderEntryConfig.class, "Error parsing adjustment digit for strike price: " + adjustmentDigits);
			}

			return 0;
		}
		catch(Exception ex)
		{
			ErrorReporter.report(ex, CqgOrderEntryConfig.class);
			return 0;
		}
	}
	
	/**
	 * Determine if spread leg is allowed to be traded
	 */
	public static boolean isSpreadLegAllowed(StrategyType legStrategyType)
	{
		// The argument is ignored; every leg type is allowed.
		return true; // no restriction
	}
	
	/**
	 * Find the override PFI for a reduced tick CVS symbol, or a space if there is none
	 */
	public static char findReducedTickPfi(String cvsSymbol)
	{
		// 32 is the space character that the doc comment promises when no override applies.
		char defaultPfi = 32;
				
		try
		{
			// Null or blank symbols skip the load and return the space at once.
			if(cvsSymbol != null && cvsSymbol.trim().length() != 0)
			{
				if (!isLoaded())
				{
					try
					{
						loadConfig();
					}
					catch (Throwable e)
					{
						ErrorReporter.report(e, CqgOrderEntryConfig.class, "Error loading CQG order_entry_config.xml table");
					}
				}
				
				synchronized (reducedTickLock)
				{
					if (reducedTickTable == null)
					{
						return defaultPfi;
					}
					
					TableKey key = reducedTickTable.findKey("CVS_Symbol");

					if (key == null)
					{
						return defaultPfi;
					}

					key.setValue("CVS_Symbol", cvsSymbol);
					
					CvsTableRow row = reducedTickTable.getRow(key);

					if (row == null)
					{
						return defaultPfi;
					}

					String pfi = row.getValue("New_PFI");

					// Only the first character of the trimmed New_PFI is used, so " Q " gives Q. A
					// blank value throws here, and the outer catch reports it and returns the
					// space.
					if (pfi != null && pfi.trim().length() > 0)
					{
						return pfi.trim().charAt(0);
					}
					else
					{
						throw new SessionException(ErrorCode.INTERNAL_ERROR, "(CQG) Invalid New_PFI value for CVS_Symbol=" + cvsSymbol +
							" in node override_reduced_tick_PFI for " + "CQG order_entry_config.xml");
					}
				}
			}
			else
			{
				return defaultPfi;
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, CqgOrderEntryConfig.class);
			
			return defaultPfi;
		}
	}

	/**
	 * Check if the supplied text is a password expired text
	 */
	public static boolean isPasswordExpiredText(String text)
	{
		if (text == null)
		{
			return false;
		}
		
		try
		{
			if (!isLoaded())
			{
				try
				{
					loadConfig();
				}
				catch (Throwable e)
				{
					ErrorReporter.report(e, CqgOrderEntryConfig.class, "Error loading CQG order_entry_config.xml table");
				}
			}

			synchronized (passwordExpiredLock)
			{
				if (CqgOrderEntryConfig.passwordExpiredTexts == null || CqgOrderEntryConfig.passwordExpiredTexts.size() == 0)
				{
					return false;
				}
				
				// Matching is case-insensitive and runs both ways. A response containing a
				// configured text matches, and so does a shorter response contained in a longer
				// text. Example: term PASSWORD EXPIRED matches both "your password expired today"
				// and "expired".
				String candidate = text.toUpperCase();
				
				for (String reserved : (Iterable<String>) CqgOrderEntryConfig.passwordExpiredTexts)
				{
					if (reserved != null && reserved.length() != 0)
					{
						String term = reserved.toUpperCase();
						
						// check if the response contains the expired text or whether the expired text contains the response
						
						if (candidate.length() >= term.length() && candidate.contains(term) ||
							term.length() > candidate.length() && term.contains(candidate))
						{
							return true;
						}
					}
				}
				
				return false;
			}
		}
		catch (Throwable t)
		{
			// Failures are logged and reported, then treated as no match.
			OeLogger.logger.logAtLevel("Error: " + t.getMessage(), (byte) 2, true);
			ErrorReporter.report(t, CqgOrderEntryConfig.class, "exception testing for password expired text on CQG");
		}
		
		return false;
	}
	
	/**
	 * Check if the supplied text is a asynch cancel popup text
	 */
	public static boolean isAsynchCancelPopupText(String text)
	{
		// Null and empty texts are rejected before any load is attempted.
		if (text == null || text.length() == 0)
		{
			return false;
		}
		
		try
		{
			if (!isLoaded())
			{
				try
				{
					loadConfig();
				}
				catch (Throwable e)
				{
					ErrorReporter.report(e, CqgOrderEntryConfig.class, "Error loading CQG order_entry_config.xml table");
				}
			}

			
			synchronized (asynchCancelLock)
			{
				if (CqgOrderEntryConfig.asynchCancelTexts == null || CqgOrderEntryConfig.asynchCancelTexts.size() == 0)
				{
					return false;
				}
				
				// One-way, case-insensitive containment: term CANCEL matches "order cancel
				// pending", but a response shorter than a term never matches it.
				String candidate = text.toUpperCase();
				
				for (String reserved : (Iterable<String>) CqgOrderEntryConfig.asynchCancelTexts)
				{
					if (reserved != null && reserved.length() != 0)
					{
						String term = reserved.toUpperCase();
						
						// check if the response contains the popup text
						
						if (candidate.length() >= term.length() && candidate.contains(term))
						{
							return true;
						}
					}
				}
				
				return false;
			}
		}
		catch (Throwable t)
		{
			OeLogger.logger.logAtLevel("Error: " + t.getMessage(), (byte) 2, true);
			ErrorReporter.report(t, CqgOrderEntryConfig.class, "exception testing for asynch cancel popup text on CQG");
		}
		
		return false;
	}
	
	/**
	 * Check if the supplied text is a concurrent session text
	 */
	public static boolean isConcurrentSessionText(String text)
	{
		if (text == null || text.length() == 0)
		{
			return false;
		}
		
		try
		{
			if (!isLoaded())
			{
				try
				{
					loadConfig();
				}
				catch (Throwable e)
				{
					ErrorReporter.report(e, CqgOrderEntryConfig.class, "Error loading CQG order_entry_config.xml");
				}
			}

			
			synchronized (concurrentSessionLock)
			{
				if (CqgOrderEntryConfig.concurrentSessionTexts == null || CqgOrderEntryConfig.concurrentSessionTexts.size() == 0)
				{
					return false;
				}
				
				// Same one-way containment test as the asynch cancel check, applied to the
				// concurrent session list.
				String candidate = text.toUpperCase();
				
				for (String reserved : (Iterable<String>) CqgOrderEntryConfig.concurrentSessionTexts)
				{
					if (reserved != null && reserved.length() != 0)
					{
						String term = reserved.toUpperCase();
						
						// check if the response contains the concurrent session text
						
						if (candidate.length() >= term.length() && candidate.contains(term))
						{
							return true;
						}
					}
				}
				
				return false;
			}
		}
		catch (Throwable t)
		{
			OeLogger.logger.logAtLevel("Error: " + t.getMessage(), (byte) 2, true);
			ErrorReporter.report(t, CqgOrderEntryConfig.class, " concurrent session texts on CQG");
		}
		
		return false;
	}
	
	
	/**
	 * returns true if the supplied string is in the negative strike options table
	 */
	public static boolean hasNegativeStrike(String cqgOptionsSymbol)
	{
		try
		{
			if (cqgOptionsSymbol == null)
			{
				return false; // don't bother testing
			}
			
			// The trimmed copy serves only the emptiness test; the table lookup uses the symbol
			// exactly as passed.
			String str = cqgOptionsSymbol.trim();
			
			if (str.length() == 0)
			{
				return false; // don't bother
			}
			
			if (!isLoaded())
			{
				try
				{
					loadConfig();
				}
				catch (Throwable e)
				{
					ErrorReporter.report(e, CqgOrderEntryConfig.class, "Error loading CQG order_entry_config.xml table");
				}		
			}
			
			CvsTableRow row = null;
						
			synchronized (negativeStrikeLock)
			{
				// see if the supplied cqg symbol is in table
				
				if (negativeStrikeTable == null)
				{
					return false;
				}
				
				TableKey key = negativeStrikeTable.findKey("CQG_Options_Symbol");
				
				if (key == null)
				{
					return false;
				}
				
				key.setValue("CQG_Options_Symbol", cqgOptionsSymbol);
				
				row = negativeStrikeTable.getRow(key);
			}
			
			// The presence of any row is the answer; none of its columns is read.
			if (row == null)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, CqgOrderEntryConfig.class, "CQG OEC - hasNegativeStrike for cqgOptionsSymbol: " + cqgOptionsSymbol);
		}
		
		return false;
	}
	
	/**
	 * returns whether the OTC strategy type is allowed for trading
	 */
	public static boolean isOtcStrategyTypeAllowed(String strategyType)
	{
		// A type is allowed only when the OTC table exists and has a row for it; a missing table
		// or key answers false.
		if (strategyType == null)
		{
			return false; // don't bother
		}

		try
		{
			if (!isLoaded())
			{
				try
				{
					loadConfig();
				}
				catch (Throwable e)
				{
					ErrorReporter.report(e, CqgOrderEntryConfig.class, "Error loading CQG order_entry_config.xml table");
				}
			}
			
			CvsTableRow row = null;
			
			// Key set and row read stay inside otcStrategyLock for the same reason as in the other
			// lookups.
			synchronized (otcStrategyLock)
			{
				if (otcStrategyTable == null)
				{
					return false;
				}

				TableKey key = otcStrategyTable.findKey("CVS_Strategy_Type");

				if (key == null)
				{
					return false;
				}

				key.setValue("CVS_Strategy_Type", strategyType);
				
				row = otcStrategyTable.getRow(key);
			}
			
			if (row == null)
			{
				return false;
			}
			else 
			{
				return true;
			}
		} catch (Exception e) {
			ErrorReporter.report(e, CqgOrderEntryConfig.class, "CQGOrderEntryConfig.isOTCStrategyTypeAllowed: " + strategyType);
		}
		
		return false;
	}

    /**
     * Returns the value from the last loadConfig, or the default true; it neither loads nor locks.
     */
    public static boolean isMultipleUbrDemoEnabled() {
        return multipleUbrDemoEnabled;
    }

    public static boolean isMultipleUbrLiveEnabled() {
        return multipleUbrLiveEnabled;
    }
    
    /**
     * Compares each pair of rows from index 1 onward and prints to standard error any pair that
     * shares CVS_Symbol, or shares a non-empty CQG_Futures_Symbol or CQG_Options_Symbol. It
     * reports only and never removes rows.
     */
    private static void checkDuplicateSymbols()
    {
		for (int i = 1; i < commodityTable.rowCount(); i++)
		{
			CvsTableRow row = commodityTable.getRow(i);
			
			String cvsSymbol = row.getValue("CVS_Symbol");

			if (cvsSymbol != null)
			{
				String cqgFutures = row.getValue("CQG_Futures_Symbol");
				String cqgOptions = row.getValue("CQG_Options_Symbol");

				// Joins the row's non-null cells, each followed by a colon, so cells A, null and B
				// give A:B:; it is built once per outer row for the printout.
				String rowStr = "";

				for (int k = 0; k < row.columnCount(); k++)
				{
					if (row.getValue(k) != null)
					{
						rowStr += row.getValue(k) + ":";
					}
				}

				// Starting j at i + 1 visits each pair once, so n rows take roughly n times n over
				// two comparisons.
				for (int j = i + 1; j < commodityTable.rowCount(); j++)
				{
					CvsTableRow rowCompare = commodityTable.getRow(j);

					String compareCvsSymbol = rowCompare.getValue("CVS_Symbol");

					if (compareCvsSymbol != null)
					{
						String compareCqgFutures = rowCompare.getValue("CQG_Futures_Symbol");
						String compareCqgOptions = rowCompare.getValue("CQG_Options_Symbol");

						String rowCompareStr = "";

						for (int k = 0; k < rowCompare.columnCount(); k++)
						{
							if (rowCompare.getValue(k) != null)
							{
								rowCompareStr += rowCompare.getValue(k) + ":";
							}
						}

						if (cvsSymbol.equals(compareCvsSymbol))
						{
							System.err.println("Possible CVS Symbol duplicate found in CQG order_entry_config.xml:");
							// The printed number is the table row index i or j.
							System.err.println("Line " + i + ": " + rowStr);
							System.err.println("Line " + j + ": " + rowCompareStr);
						}

						// The isEmpty tests stop rows with blank symbols from being reported as
						// duplicates of one another.
						if (!cqgFutures.isEmpty() && !compareCqgFutures.isEmpty() && cqgFutures.equals(compareCqgFutures))
						{
							System.err.println("Possible CQG Futures Symbol duplicate found in CQG order_entry_config.xml:");
							System.err.println("Line " + i + ": " + rowStr);
							System.err.println("Line " + j + ": " + rowCompareStr);
						}

						if (!cqgOptions.isEmpty() && !compareCqgOptions.isEmpty() && cqgOptions.equals(compareCqgOptions))
						{
							System.err.println("Possible CQG Options Symbol duplicate found in CQG order_entry_config.xml:");
							System.err.println("Line " + i + ": " + rowStr);
							System.err.println("Line " + j + ": " + rowCompareStr);
						}
					}
				}
			}
		}
    }
}
