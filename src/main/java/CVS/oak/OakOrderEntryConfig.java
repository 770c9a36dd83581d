/*
 * Loads the order-entry settings XML for the FeedSource.OAK session and turns its delimited text
 * nodes into keyed CvsTable lookups. The XML comes from a local settings file in development or
 * test builds, or otherwise from the server. loadTables builds every table while holding
 * configLock, and each table also has its own lock; readers take that lock before they fill a
 * TableKey and fetch a row. Each public lookup checks isLoaded first and runs loadTables itself
 * when no document is held, so callers need no setup call. Most lookups return a fixed default
 * when a table, key or row is missing or an exception is caught, and they report the error rather
 * than rethrowing it.
 */
package CVS.oak;

import CVS.CVSApplication;
import CVS.ProductConfig;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.BookedContract;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Strategy;
import CVS.contract.StrategyType;
import CVS.r.api.ErrorCode;
import CVS.r.api.SessionException;
import CVS.order.FeedSource;
import CVS.order.text.OeLogger;
import CVS.quotes.ServerAPI;
import CVS.fix.codes.SessionInfo;
import CVS.table.CvsTable;
import CVS.table.CvsTableRow;
import CVS.table.PriceFraction;
import CVS.table.TableKey;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;
import lombok.SneakyThrows;

import java.io.File;
import java.util.Vector;

/**
 * Holds only static state and static methods; the private constructor further down keeps it from
 * being instantiated.
 */
public class OakOrderEntryConfig {

    /**
     * isLoaded treats any non-null value here as loaded. loadTables assigns it before any table is
     * parsed, so it becomes non-null as soon as a document has been read.
     */
    private static XmlNode configDocument = null;
    /**
     * Commodity rows, keyed three ways so they can be found by CVS symbol or by the traded futures
     * or options symbol. A failure building this table makes loadTables throw.
     */
    private static CvsTable commodityTable = null;
    /**
     * Spread price conversion rows, keyed by the combined symbol-and-spread-type column; like the
     * commodity table, a failure building it ends the load with an error.
     */
    private static CvsTable spreadPriceTable = null;
    /**
     * Rows keyed by symbol, contract type and correction target. The price and strike lookups for
     * clipped-digit rules and adjustment digits all share this table. It is set to null without
     * any report when its node can't be parsed.
     */
    private static CvsTable clippedDigitsTable = null;
    /**
     * Strategy types that may be sent; isAllowedStrategyType answers true only for a type that has
     * a row here.
     */
    private static CvsTable allowedStrategyTable = null;
    /**
     * Per-symbol override character read from the New_PFI column by getReducedTickPfi.
     */
    private static CvsTable reducedTickTable = null;
    /**
     * Symbols whose prices need a special conversion factor; built from a single text with a
     * forced header row.
     */
    private static CvsTable unformattablePriceTable = null;
    /**
     * Substrings that identify a password-expired error, compared ignoring case by
     * isPasswordExpiredText; refilled under passwordLock only when the config node has children.
     */
    private static ObjectList passwordExpiredTexts = new ObjectList(2);
    /**
     * Per-symbol Strike_Digits_Count used by getStrikePaddingZeros; stays null when the optional
     * node is absent.
     */
    private static CvsTable strikePaddingTable = null;
    /**
     * Per-symbol MaxPastMonths_Count used by getMaxPastMonthsForExpiration; stays null when the
     * optional node is absent.
     */
    private static CvsTable nonstandardExpirationTable = null;
    /**
     * Symbols or spread keys flagged for isNonITCPrice; stays null when the optional node is
     * absent.
     */
    private static CvsTable nonItcPriceTable = null;

    private static String serverInfoNodeName = "oak_oe_server_info";

    /**
     * Serves as both the spread table's key name and the column it searches; the searched values
     * take the forms leg1_leg2_code, leg1_code or a bare leg1 symbol.
     */
    private static String spreadSymbolKey = "CVS_Symbol_And_Spread_Type";
    /**
     * Column holding a conversion factor that is returned as a string; the same name is also
     * registered as a second key on the spread table.
     */
    private static String priceConversionParamKey = "Price_Conversion_Param";

    /**
     * Column and key name for the CVS symbol, shared by the commodity, unformattable, strike
     * padding, expiration and non-ITC tables.
     */
    private static String cvsSymbolKey = "CVS_Symbol";
    private static String cvsStrategyTypeKey = "CVS_Strategy_Type";

    /**
     * Together with cvsSymbolKey, these two columns make up the composite clipped-digits key;
     * contract type is F, O or S and correction target is P or S.
     */
    private static String contractTypeKey = "Contract_Type";
    private static String correctionTargetKey = "Correction_Target";
    private static String clippedDigitsRuleKey = "Clipped_Digits_Rule";
    /**
     * Integer column read by the two adjustment-digit lookups; unparsable text there gives 0.
     */
    private static String adjustmentDigitsKey = "Adjustment_Digits";

    /**
     * Name of the three-column composite key registered on the clipped digits table.
     */
    private static String symbolTypeTargetKey = "Symbol_Type_Target";

    /**
     * Connection defaults. loadTables replaces this field and the four below from attributes of
     * the server-info node whenever that node is present.
     */
    static String productionDns = "qst.oaktrading.com";
    static String productionPort = "1365";

    static String demoDns = "api-cert.oaktrading.com";
    static String demoPort = "1400";

    static String targetCompId = "OAK";

    /**
     * Guards configDocument and serialises whole loads. The only place locks nest is loadTables,
     * which takes a table lock inside configLock; readers release configLock before they take a
     * table lock.
     */
    private static final Object configLock = new Object();
    /**
     * One lock per table, so a lookup on one table never waits for a lookup on another, and a
     * reload blocks readers only while it replaces that table.
     */
    private static final Object commodityLock = new Object();
    private static final Object spreadLock = new Object();

    private static final Object clippedLock = new Object();
    private static final Object strategyLock = new Object();
    private static final Object reducedTickLock = new Object();
    private static final Object unformattableLock = new Object();

    private static final Object passwordLock = new Object();
    private static final Object strikeLock = new Object();
    private static final Object expirationLock = new Object();
    private static final Object nonItcLock = new Object();

    /**
     * Reads the reference under configLock, so it waits while a load is running and then reports
     * whether a document was read.
     */
    public static boolean isLoaded() {
        boolean loaded = false;
        synchronized (configLock) {
            loaded = (configDocument != null);
        }
        return loaded;
    }

    /**
     * Lombok's SneakyThrows lets the checked SessionException leave this method without a throws
     * clause; callers here catch Exception or Throwable to handle it.
     */
    @SneakyThrows
    public static void loadTables() {
        // Built once up front and thrown for each fatal case: no document could be read, or the
        // commodity or spread table could not be built.
        SessionException loadError = new SessionException(null, FeedSource.OAK, ErrorCode.DISCONNECTED,
                "The order_entry_config.xml could not be loaded.\n" + "Live Trading cannot be accessed until this error is corrected.");

        synchronized (configLock) {
            try {
                // Cleared first so that a reload that reads no document does not keep the previous
                // one.
                configDocument = null;
                boolean localDocumentLoaded = false;
                /**
                 * First: allow working folder override (developers, testers only);
                 */
                if (ProductConfig.isDevelOrTest()) {
                    // A missing or unreadable local file is ignored and leaves the document null,
                    // which sends loading on to the server copy.
                    try {
                        configDocument = new XmlFile(CVSApplication.getWorkingFolder() + "settings" + File.separator + "order_entry_config.xml", true).load();
                    } catch (Exception e) {
                    }
                    if (configDocument != null) {
                        // safety check
                        if (configDocument.getAttribute("id").equals("OAK")) {
                            localDocumentLoaded = true;
                        }
                    }
                }

                /**
                 * Second: from the server
                 */
                if (!localDocumentLoaded) {
                    // Either an exception from the server read or a null result ends the load with
                    // loadError.
                    try {
                        configDocument = ServerAPI.getInstance().readSetting("OE/OAK/OAK/order_entry_config.xml", true);
                    } catch (Exception se) {
                        throw loadError;
                    }
                    if (configDocument == null) {
                        throw loadError;
                    }
                }

                /**
                 * Order Entry server information
                 */
                try {
                    // The server-info node is optional; an exception while reading its attributes
                    // is reported and loading continues with the tables.
                    XmlNode serverNode = configDocument.getChild(serverInfoNodeName);
                    if (serverNode != null) {
                        productionDns = serverNode.getAttribute("productionDNS");
                        productionPort = serverNode.getAttribute("productionPort");
                        demoDns = serverNode.getAttribute("demoDNS");
                        demoPort = serverNode.getAttribute("demoPort");
                        targetCompId = serverNode.getAttribute("targetCompId");
                    }
                } catch (Exception ex) {
                    ErrorReporter.report(ex, OakOrderEntryConfig.class);
                }

                /**
                 * commodities info
                 */
                XmlNode commodityNode = configDocument.getChild("commodity_info_table");
                // Table text is trimmed before parsing. A missing node or value throws here, and
                // the outer catch turns that into loadError.
                String commodityData = commodityNode.getValue().trim();
                String coldelim = commodityNode.getAttribute("column_delimiter");
                String rowdelim = commodityNode.getAttribute("row_delimiter");
                // The header flag defaults to false. Here the attribute must equal yes exactly,
                // while the reduced-tick and later optional tables compare it ignoring case.
                boolean colheader = false;
                try {
                    colheader = commodityNode.getAttribute("has_column_header").equals("yes");
                } catch (Throwable t) {
                }
                // The table is built and keyed inside commodityLock, so a reader never sees a
                // table that lacks its keys.
                synchronized (commodityLock) {
                    commodityTable = new CvsTable(commodityData, coldelim, rowdelim, colheader, "OAK order_entry_config.xml");
                    String[] keyFields1 = { cvsSymbolKey };
                    // The three keys serve findForCvsSymbol (CVS_SYMBOL) and findByTradedSymbol
                    // (OAK_FUTURES_SYMBOL or OAK_OPTIONS_SYMBOL).
                    commodityTable.createKey("CVS_SYMBOL", keyFields1);
                    String[] keyFields2 = { "OAK_Futures_Symbol" };
                    commodityTable.createKey("OAK_FUTURES_SYMBOL", keyFields2);
                    String[] keyFields3 = { "OAK_Options_Symbol" };
                    commodityTable.createKey("OAK_OPTIONS_SYMBOL", keyFields3);
                }
            } catch (Throwable t) {
                // Any failure in the document or commodity steps clears the commodity table and
                // rethrows as loadError, so every commodity lookup then returns null.
                commodityTable = null;
                throw loadError;
            }

            try {
                // Runs only in development or test builds. An exception here is rethrown as a
                // WARNING SessionException, which ends loadTables before the spread table and the
                // tables after it are built.
                if (ProductConfig.isDevelOrTest()) {
                    checkDuplicateSymbols();
                }
            } catch (Exception ex) {
                throw new SessionException(null, FeedSource.OAK, ErrorCode.WARNING, "Commodity table in OAK OEC could not be checked for duplicates.");
            }

            try {
                /**
                 * spread price table
                 */
                XmlNode spreadNode = configDocument.getChild("spread_price_conversion_table");
                String spreadData = spreadNode.getValue().trim();
                String coldelim = spreadNode.getAttribute("column_delimiter");
                String rowdelim = spreadNode.getAttribute("row_delimiter");
                boolean colheader = false;
                try {
                    colheader = spreadNode.getAttribute("has_column_header").equals("yes");
                } catch (Throwable t) {
                }
                synchronized (spreadLock) {
                    // Keyed both by the combined symbol-and-spread-type column and by the
                    // conversion param column; a failure clears the table and throws loadError.
                    spreadPriceTable = new CvsTable(spreadData, coldelim, rowdelim, colheader, "OAK order_entry_config.xml");
                    String[] keyFields1 = { spreadSymbolKey };
                    spreadPriceTable.createKey(spreadSymbolKey, keyFields1);
                    String[] keyFieldsExchange = { priceConversionParamKey };
                    spreadPriceTable.createKey(priceConversionParamKey, keyFieldsExchange);
                }
            } catch (Throwable t) {
                spreadPriceTable = null;
                throw loadError;
            }

            try {
                // clipped digits table
                XmlNode clippedDigitsNode = configDocument.getChild("clipped_digits_management");
                String clippedDigitsData = clippedDigitsNode.getValue().trim();

                String coldelim = clippedDigitsNode.getAttribute("column_delimiter");
                String rowdelim = clippedDigitsNode.getAttribute("row_delimiter");
                boolean colheader = false;
                try {
                    colheader = clippedDigitsNode.getAttribute("has_column_header").equals("yes");
                } catch (Throwable t) {
                }
                synchronized (clippedLock) {
                    clippedDigitsTable = new CvsTable(clippedDigitsData, coldelim, rowdelim, colheader, "OAK order_entry_config.xml");
                    // The composite key matches on all three of symbol, contract type and
                    // correction target, which is how the four digit lookups fill it.
                    String[] keyFieldsSymbolType = { cvsSymbolKey, contractTypeKey, correctionTargetKey };
                    clippedDigitsTable.createKey(symbolTypeTargetKey, keyFieldsSymbolType);
                }
            } catch (Throwable t) {
                // A failure here is neither reported nor fatal; the digit lookups then fall back
                // to NO_RULE or 0.
                clippedDigitsTable = null;
            }

            try {
                // allowed strategy types
                XmlNode allowedStrategyNode = configDocument.getChild("allowed_strategy_types");
                String allowedStrategyTypeData = allowedStrategyNode.getValue().trim();
                String coldelim = allowedStrategyNode.getAttribute("column_delimiter");
                String rowdelim = allowedStrategyNode.getAttribute("row_delimiter");

                boolean colheader = false;
                try {
                    colheader = allowedStrategyNode.getAttribute("has_column_header").equals("yes");
                } catch (Throwable t) {
                }
                synchronized (strategyLock) {
                    allowedStrategyTable = new CvsTable(allowedStrategyTypeData, coldelim, rowdelim, colheader, "OAK order_entry_config.xml");
                    String[] keyFields1 = { cvsStrategyTypeKey };
                    allowedStrategyTable.createKey(cvsStrategyTypeKey, keyFields1);
                }
            } catch (Throwable t) {
                // A missing or bad strategy node is reported but not fatal; with the table null,
                // isAllowedStrategyType answers false.
                allowedStrategyTable = null;
                ErrorReporter.report(t, OakOrderEntryConfig.class, "OAKOrderEntryConfig->loadTable()->allowedStrategyTypes");
            }

            try {
                XmlNode reduceTickNode = configDocument.getChild("override_reduced_tick_PFI");
                // A missing node or missing CDATA raises a SessionException naming the cause. The
                // catch below logs and reports it and leaves the table null, so getReducedTickPfi
                // returns a space.
                if (reduceTickNode == null) {
                    throw new SessionException(ErrorCode.INTERNAL_ERROR, "(OAK) Node override_reduced_tick_PFI not found in OAK order_entry_config.xml");
                }
                if (reduceTickNode.getValue() == null) {
                    throw new SessionException(ErrorCode.INTERNAL_ERROR, "(OAK) No CDATA for node override_reduced_tick_PFI in OAK order_entry_config.xml");
                }
                String srt_data = reduceTickNode.getValue().trim();
                String coldelim = reduceTickNode.getAttribute("column_delimiter");
                // The column delimiter falls back to a colon when the attribute is absent; the row
                // delimiter is passed through as read.
                if (coldelim == null) {
                    coldelim = ":";
                }
                String rowdelim = reduceTickNode.getAttribute("row_delimiter");
                boolean colheader = false;
                try {
                    colheader = "yes".equalsIgnoreCase(reduceTickNode.getAttribute("has_column_header"));
                } catch (Throwable t) {
                }
                synchronized (reducedTickLock) {
                    reducedTickTable = new CvsTable(srt_data, coldelim, rowdelim, colheader, "OAK order_entry_config.xml");
                    String[] keyFieldsKey = { "CVS_Symbol" };
                    reducedTickTable.createKey("CVS_Symbol", keyFieldsKey);
                }
            } catch (Throwable t) {
                reducedTickTable = null;
                OeLogger.logger.logAtLevel("(OAK) Error processing the override_reduced_tick_PFI node in order_entry_config.xml. " + t.getMessage(), (byte) 2, true);
                ErrorReporter.report(t, OakOrderEntryConfig.class, "(OAK) Error processing the override_reduced_tick_PFI node in order_entry_config.xml");
            }

            try {
                XmlNode unformattableNode = configDocument.getChild("unformattable_prices");
                if (unformattableNode == null) {
                    throw new SessionException(ErrorCode.INTERNAL_ERROR, "(OAK) Node unformattable_prices not found in OAK order_entry_config.xml");
                }
                if (unformattableNode.getValue() == null) {
                    throw new SessionException(ErrorCode.INTERNAL_ERROR, "(OAK) No CDATA for node unformattable_prices in OAK order_entry_config.xml");
                }
                String srt_data = unformattableNode.getValue().trim();

                // no record delimiter; only columns like "col1:col2:col3..."
                // with forced headers: CVS_Symbol
                String coldelim = unformattableNode.getAttribute("column_delimiter");
                if (coldelim == null) {
                    coldelim = ":";
                }
                synchronized (unformattableLock) {
                    unformattablePriceTable = new CvsTable(srt_data, coldelim, null, true, "OAK order_entry_config.xml");
                    String[] keyFieldsKey = { cvsSymbolKey };
                    unformattablePriceTable.createKey(cvsSymbolKey, keyFieldsKey);
                }
            } catch (Throwable t) {
                // A failure leaves the table null, and both unformattable lookups then return
                // their defaults (false and "1").
                unformattablePriceTable = null;
                OeLogger.logger.logAtLevel("(OAK) Error processing the unformattable_prices node in order_entry_config.xml. " + t.getMessage(), (byte) 2, true);
                ErrorReporter.report(t, OakOrderEntryConfig.class, "(OAK) Error processing the unformattable_prices node in order_entry_config.xml");
            }

            try {
                XmlNode passwordNode = configDocument.getChild("password_expired_possible_texts");
                // The list is replaced only when the node exists and has children; otherwise texts
                // from an earlier load stay in it.
                if (passwordNode != null && passwordNode.getChildCount() > 0) {
                    synchronized (passwordLock) {
                        passwordExpiredTexts.clear();
                        // Null children and children without a text attribute are skipped, so the
                        // list holds only non-null strings.
                        for (XmlNode pNode : (Vector<XmlNode>) passwordNode.getChildren()) {
                            if (pNode != null) {
                                String expiredText = pNode.getAttribute("text");
                                if (expiredText != null) {
                                    passwordExpiredTexts.add(expiredText);
                                }
                            }
                        }
                    }
                }
            } catch (Throwable ex) {
                ErrorReporter.report(ex, OakOrderEntryConfig.class, "OAKOrderEntryConfig - exeption reading node: password_expired_possible_texts");
            }

            try {
                XmlNode strikePaddingNode = configDocument.getChild("strike_padding_zeros");
                // This optional node and the two after it behave alike. When absent, their table
                // field is not touched, so it keeps its earlier value (null on the first load). A
                // failure is only reported.
                if (strikePaddingNode != null) {
                    if (strikePaddingNode.getValue() == null) {
                        throw new SessionException(ErrorCode.INTERNAL_ERROR, "(OAK) No CDATA for node strike_padding_zeros in OAK order_entry_config.xml");
                    }
                    String srt_data = strikePaddingNode.getValue().trim();
                    String coldelim = strikePaddingNode.getAttribute("column_delimiter");
                    if (coldelim == null) {
                        // Same colon fallback for the column delimiter as the reduced-tick table;
                        // the header flag is compared ignoring case.
                        coldelim = ":";
                    }
                    String rowdelim = strikePaddingNode.getAttribute("row_delimiter");
                    boolean colheader = false;
                    try {
                        colheader = "yes".equalsIgnoreCase(strikePaddingNode.getAttribute("has_column_header"));
                    } catch (Throwable t) {
                    }
                    synchronized (strikeLock) {
                        /**
                         * CVS_Symbol Strike_Digits_Count
                         */
                        strikePaddingTable = new CvsTable(srt_data, coldelim, rowdelim, colheader, "OAK order_entry_config.xml");
                        String[] keyFieldsKey = { cvsSymbolKey };
                        strikePaddingTable.createKey(cvsSymbolKey, keyFieldsKey);
                    }
                }
            } catch (Throwable t) {
                ErrorReporter.report(t, OakOrderEntryConfig.class, "OAKOrderEntryConfig - exception reading node: strike_padding_zeros");
            }

            try {
                XmlNode expirationNode = configDocument.getChild("nonstandard_expiration_contracts");
                if (expirationNode != null) {
                    if (expirationNode.getValue() == null) {
                        throw new SessionException(ErrorCode.INTERNAL_ERROR, "(OAK) No CDATA for node nonstandard_expiration_contracts in OAK order_entry_config.xml");
                    }
                    String srt_data = expirationNode.getValue().trim();
                    String coldelim = expirationNode.getAttribute("column_delimiter");
                    if (coldelim == null) {
                        coldelim = ":";
                    }
                    String rowdelim = expirationNode.getAttribute("row_delimiter");
                    boolean colheader = false;
                    try {
                        colheader = "yes".equalsIgnoreCase(expirationNode.getAttribute("has_column_header"));
                    } catch (Throwable t) {
                    }
                    synchronized (expirationLock) {
                        /**
                         * CVS_Symbol MaxPastMonths_Count
                         */
                        nonstandardExpirationTable = new CvsTable(srt_data, coldelim, rowdelim, colheader, "OAK order_entry_config.xml");
                        String[] keyFieldsKey = { cvsSymbolKey };
                        nonstandardExpirationTable.createKey(cvsSymbolKey, keyFieldsKey);
                    }
                }
            } catch (Throwable t) {
                ErrorReporter.report(t, OakOrderEntryConfig.class, "OAKOrderEntryConfig - exception reading node: nonstandard_expiration_contracts");
            }

            try {
                XmlNode nonItcNode = configDocument.getChild("non_itc_price");
                if (nonItcNode != null) {
                    if (nonItcNode.getValue() == null) {
                        throw new SessionException(ErrorCode.INTERNAL_ERROR, "(OAK) No CDATA for node non_itc_price in OAK order_entry_config.xml");
                    }
                    String srt_data = nonItcNode.getValue().trim();
                    String coldelim = nonItcNode.getAttribute("column_delimiter");
                    if (coldelim == null) {
                        coldelim = ":";
                    }
                    String rowdelim = nonItcNode.getAttribute("row_delimiter");
                    boolean colheader = false;
                    try {
                        colheader = "yes".equalsIgnoreCase(nonItcNode.getAttribute("has_column_header"));
                    } catch (Throwable t) {
                    }
                    synchronized (nonItcLock) {
                        /**
                         * CVS_Symbol
                         */
                        nonItcPriceTable = new CvsTable(srt_data, coldelim, rowdelim, colheader, "OAK order_entry_config.xml");
                        String[] keyFieldsKey = { cvsSymbolKey };
                        nonItcPriceTable.createKey(cvsSymbolKey, keyFieldsKey);
                    }
                }
            } catch (Throwable t) {
                ErrorReporter.report(t, OakOrderEntryConfig.class, "OAKOrderEntryConfig - exception reading node: non_itc_price");
            }
        } // configLock
    }

    private OakOrderEntryConfig() {
    }

    /**
     * Finds a commodity row by the symbol the venue trades. With futures true it fills the
     * OAK_Futures_Symbol column of the OAK_FUTURES_SYMBOL key; otherwise it fills the
     * OAK_Options_Symbol column of the options key. For example, futures=true with "ZZ" searches
     * for the row whose OAK_Futures_Symbol is ZZ.
     */
    public static SessionInfo findByTradedSymbol(String tradedSymbol, boolean futures) {

        // A load failure is only printed to the console; the null checks on the table and key
        // below then produce the null result.
        if (!isLoaded()) {
            try {
                loadTables();
            } catch (Exception e) {
                ConsoleLogger.println(e);
            }
        }

        SessionInfo contractInfo = null;
        TableKey key = null;
        CvsTableRow row = null;
        // The key is filled and used inside commodityLock, so no other lookup on this table can
        // run between setValue and getRow.
        synchronized (commodityLock) {
            if (commodityTable == null) {
                return null;
            }
            if (futures) {
                key = commodityTable.findKey("OAK_FUTURES_SYMBOL");
                if (key == null) {
                    return null;
                }
                key.setValue("OAK_Futures_Symbol", tradedSymbol);
            } else {
                key = commodityTable.findKey("OAK_OPTIONS_SYMBOL");
                if (key == null) {
                    return null;
                }
                key.setValue("OAK_Options_Symbol", tradedSymbol);
            }
            row = commodityTable.getRow(key);
        }
        if (row == null) {
            return null;
        } else {
            contractInfo = fromRow(row);
            return contractInfo;
        }
    }

    /**
     * Copies ten commodity columns into a new SessionInfo. Any exception, such as an unknown
     * column, is reported and yields null, which callers treat as not found.
     */
    private static SessionInfo fromRow(CvsTableRow row) {
        SessionInfo info;
        try {
            info = new SessionInfo();
            info.exchange = row.getValue("OAK_Futures_Symbol");
            info.routeId = row.getValue("OAK_Options_Symbol");
            info.account = row.getValue("OAK_Exchange");
            info.side = row.getValue("CVS_Symbol");
            info.symbol = row.getValue("CVS_Exchange");
            info.quantity = row.getValue("Futures_Conversion_Param");
            // The two flags are true only for the exact value Y, and getValueOrEmpty makes a
            // missing value false. getSpreadPriceConversionParamForContract reads isMarket with
            // quantity for futures and isLimit with price for options.
            info.isMarket = row.getValueOrEmpty("Futures_Allowed").equals("Y");
            info.isLimit = row.getValueOrEmpty("Options_Allowed").equals("Y");
            info.price = row.getValue("Options_Conversion_Param");
            info.timeInForce = row.getValue("Strike_Conversion_Param");
            return info;
        } catch (Throwable t) {
            ErrorReporter.report(t, OakOrderEntryConfig.class, "OakOrderEntryConfig - fromRow");
            return null;
        }
    }

    /**
     * Unlike the other lookups, this one does not trigger loadTables; with no commodity table it
     * returns null. Any exception, including one from a null key, is reported and gives null.
     */
    public static SessionInfo findForCvsSymbol(String cvsSymbol) {
        try {
            CvsTableRow row;
            synchronized (commodityLock) {
                if (commodityTable == null) {
                    return null;
                }
                TableKey key = commodityTable.findKey("CVS_SYMBOL");
                key.setValue("CVS_Symbol", cvsSymbol);
                row = commodityTable.getRow(key);
            }
            if (row == null) {
                return null;
            } else {
                return fromRow(row);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, OakOrderEntryConfig.class, "OakOrderEntryConfig - findForCvsSymbol " + cvsSymbol);
            return null;
        }
    }

    /**
     * Returns a strategy's price conversion factor as a string, defaulting to "1". It searches the
     * spread table from the most specific key to the least, then falls back to the first leg's
     * commodity row.
     */
    public static String getSpreadPriceConversionParamForContract(Strategy contract) {
        // A null strategy gets the neutral factor "1" without loading anything.
        if (contract == null)
            return "1";
        try {
            // An untyped strategy is converted first so that its category can supply the key
            // suffix.
            if (contract.getCategory() == null) {
                contract = ContractFactory.getInstance().toTypedStrategy(contract);
            }
            if (!isLoaded()) {
                try {
                    loadTables();
                } catch (Exception e) {
                    ErrorReporter.report(e, OakOrderEntryConfig.class);
                    return "1";
                }
            }
            CvsTableRow row = null;

            synchronized (spreadLock) {
                // A single key object is reused for up to three searches, with each setValue
                // overwriting the value searched before.
                TableKey key = spreadPriceTable.findKey(spreadSymbolKey);
                if (key == null) {
                    return "1";
                }
                StrategyType st = contract.getCategory();
                row = null;
                ObjectListView legList = null;
                // Two-leg keys are tried only for inter-commodity and treasury spreads. For legs
                // AA and BB with category code IS, the search order is AA_BB_IS, then AA_IS, then
                // AA.
                if (st == StrategyType.INTER_COMMODITY_SPREAD || st == StrategyType.TREASURY_SPREAD) {
                    // try leg1_leg2_IS/IV first
                    try {
                        legList = contract.getLegs();
                        String contractSymbol = ((Contract) legList.get(0)).getInstrument().getSymbol() + "_" + ((Contract) legList.get(1)).getInstrument().getSymbol() + "_" + (st == null ? "" : st.getCode());
                        key.setValue(spreadSymbolKey, contractSymbol);
                        row = spreadPriceTable.getRow(key);
                    } catch (Throwable t) {
                        OeLogger.logger.log("exception at OakOrderEntryConfig.getSpreadPriceConversionParamForContract: " + contract
                                + " trying to use leg1_leg2_IS/IV search key. Will continue with leg1_IS/IV search key if possible.");
                    }
                }

                // Every strategy type reaches this step when no two-leg row was found; a null
                // category gives an empty suffix, as in AA_.
                if (row == null) {
                    // try leg1_ISIV next
                    String contractSymbol = ((Contract) contract.getLegs().first()).getInstrument().getSymbol() + "_" + (st == null ? "" : st.getCode());
                    key.setValue(spreadSymbolKey, contractSymbol);
                    row = spreadPriceTable.getRow(key);

                    /**
                     * If leg1_IS/IV doesn't yield anything, try just leg1 symbol only
                     */
                    if (row == null) {
                        String contractSymbolLeg1 = ((Contract) contract.getLegs().first()).getInstrument().getSymbol();
                        key.setValue(spreadSymbolKey, contractSymbolLeg1);
                        row = spreadPriceTable.getRow(key);
                    }
                }
            }
            // A row counts only when its param is non-empty; an empty or unreadable value falls
            // through to the commodity fallback.
            if (row != null) {
                try {
                    String param = row.getValue(priceConversionParamKey);
                    if (param != null && !param.equals("")) {
                        return param;
                    }
                } catch (Throwable t) {
                    ErrorReporter.report(t, OakOrderEntryConfig.class);
                }
            }
            // no usable spread conversion param: fall back to the first leg's commodity settings
            SessionInfo info = findForCvsSymbol(((Contract) contract.getLegs().first()).getInstrument().getSymbol());
            // A first leg with no commodity row raises INVALID_CONTRACT. The catch below reports
            // it and the method returns "1".
            if (info == null) {
                throw new SessionException(null, FeedSource.OAK, ErrorCode.INVALID_CONTRACT, contract.getName() + " strategy order is not yet configured");
            } else {
                // When the first leg is a future and Futures_Allowed is Y, the result is
                // Futures_Conversion_Param. Any other first leg returns Options_Conversion_Param
                // when Options_Allowed is Y. Every other case gives "1".
                if (ContractFactory.getInstance().isFuture((Contract) contract.getLegs().first())) {
                    if (info.isMarket) {
                        return info.quantity;
                    } else {
                        return "1";
                    }
                } else {
                    if (info.isLimit) {
                        return info.price;
                    } else {
                        return "1";
                    }
                }
            }
        } catch (Exception x) {
            ErrorReporter.report(x, OakOrderEntryConfig.class);
        }
        return "1";
    }

    /**
     * Finds the price clipped-digits rule from the key symbol, contract type and correction target
     * P. A null contract, instrument or symbol, a missing table, key or row, or an unrecognised
     * label all give NO_RULE.
     */
    public static PriceFraction getClippedDigitsRule(Contract contract) {
        if (contract == null) {
            return PriceFraction.NO_RULE;
        } else if (contract.getInstrument() == null) {
            return PriceFraction.NO_RULE;
        } else {
            String symbol = contract.getInstrument().getSymbol();
            if (symbol == null) {
                return PriceFraction.NO_RULE;
            }

            try {
                // A load failure is only reported; the null checks that follow decide the result.
                if (!isLoaded()) {
                    try {
                        loadTables();
                    } catch (Exception e) {
                        ErrorReporter.report(e, OakOrderEntryConfig.class);
                    }
                }
                TableKey clippedDigitsKey = null;
                CvsTableRow clippedDigitsRow = null;

                synchronized (clippedLock) {
                    if (clippedDigitsTable == null) {
                        return PriceFraction.NO_RULE;
                    } else {
                        clippedDigitsKey = clippedDigitsTable.findKey(symbolTypeTargetKey);
                    }
                    if (clippedDigitsKey == null) {
                        return PriceFraction.NO_RULE;
                    }
                    // All three parts of the composite key are filled before getRow. P marks a
                    // price row, as opposed to the S rows read by the strike lookups.
                    clippedDigitsKey.setValue(cvsSymbolKey, symbol);
                    clippedDigitsKey.setValue(correctionTargetKey, "P");
                    // The type checks run in the order F, O, S, so a contract that matches more
                    // than one check ends up with the code of the last match.
                    if (ContractFactory.getInstance().isFuture(contract)) {
                        clippedDigitsKey.setValue(contractTypeKey, "F");
                    }
                    if (ContractFactory.getInstance().isOption(contract)) {
                        clippedDigitsKey.setValue(contractTypeKey, "O");
                    }
                    if (ContractFactory.getInstance().isStrategy(contract)) {
                        clippedDigitsKey.setValue(contractTypeKey, "S");
                    }
                    clippedDigitsRow = clippedDigitsTable.getRow(clippedDigitsKey);
                }
                if (clippedDigitsRow != null) {
                    String rule = clippedDigitsRow.getValue(clippedDigitsRuleKey);
                    if (rule != null) {
                        // A null result from fromLabel counts as no rule.
                        PriceFraction pFrac = PriceFraction.fromLabel(rule);
                        if (pFrac != null) {
                            return pFrac;
                        }
                    }
                }
                return PriceFraction.NO_RULE;
            } catch (Exception x) {
                ErrorReporter.report(x, OakOrderEntryConfig.class);
                return PriceFraction.NO_RULE;
            }
        }
    }

    /**
     * Uses the same key as getClippedDigitsRule but returns the Adjustment_Digits column as an
     * int. A value of 2 gives 2; a missing row or null value gives 0, and unparsable text is
     * reported and also gives 0.
     */
    public static int getPriceAdjustmentDigits(Contract contract) {
        if (contract == null) {
            return 0;
        } else if (contract.getInstrument() == null) {
            return 0;
        } else {
            String symbol = contract.getInstrument().getSymbol();
            if (symbol == null) {
                return 0;
            }

            try {
                if (!isLoaded()) {
                    try {
                        loadTables();
                    } catch (Exception x) {
                        ErrorReporter.report(x, OakOrderEntryConfig.class);
                    }
                }
                CvsTableRow clippedDigitsRow;
                synchronized (clippedLock) {
                    TableKey clippedDigitsKey = null;
                    if (clippedDigitsTable == null) {
                        return 0;
                    } else {
                        clippedDigitsKey = clippedDigitsTable.findKey(symbolTypeTargetKey);
                    }
                    if (clippedDigitsKey == null) {
                        return 0;
                    }
                    clippedDigitsKey.setValue(cvsSymbolKey, symbol);
                    clippedDigitsKey.setValue(correctionTargetKey, "P");
                    if (ContractFactory.getInstance().isFuture(contract)) {
                        clippedDigitsKey.setValue(contractTypeKey, "F");
                    }
                    if (ContractFactory.getInstance().isOption(contract)) {
                        clippedDigitsKey.setValue(contractTypeKey, "O");
                    }
                    if (ContractFactory.getInstance().isStrategy(contract)) {
                        clippedDigitsKey.setValue(contractTypeKey, "S");
                    }
                    clippedDigitsRow = clippedDigitsTable.getRow(clippedDigitsKey);
                }

                if (clippedDigitsRow == null) {
                    return 0;
                }
                String adjDigs = clippedDigitsRow.getValue(adjustmentDigitsKey);

                if (adjDigs == null) {
                    return 0;
                } else {
                    try {
                        return Integer.parseInt(adjDigs);
                    } catch (Throwable t) {
                        ErrorReporter.report(t, OakOrderEntryConfig.class, "Error parsing adjustment digit for price: " + adjDigs);
                        return 0;
                    }
                }
            } catch (Exception x) {
                ErrorReporter.report(x, OakOrderEntryConfig.class);
                return 0;
            }
        }
    }

    /**
     * Strike lookups take the bare symbol, with contract type fixed to O and correction target S.
     * They therefore read rows separate from the price rows of the same symbol.
     */
    public static PriceFraction getStrikeClippedDigitsRule(String symbol) {
        if (symbol == null) {
            return PriceFraction.NO_RULE;
        }

        try {
            if (!isLoaded()) {
                try {
                    loadTables();
                } catch (Exception e) {
                    ErrorReporter.report(e, OakOrderEntryConfig.class);
                }
            }
            CvsTableRow clippedDigitsRow = null;
            synchronized (clippedLock) {
                TableKey clippedDigitsKey = null;

                if (clippedDigitsTable == null) {
                    return PriceFraction.NO_RULE;
                } else {
                    clippedDigitsKey = clippedDigitsTable.findKey(symbolTypeTargetKey);
                }
                if (clippedDigitsKey == null) {
                    return PriceFraction.NO_RULE;
                }
                clippedDigitsKey.setValue(cvsSymbolKey, symbol);
                clippedDigitsKey.setValue(correctionTargetKey, "S");
                clippedDigitsKey.setValue(contractTypeKey, "O");

                // The row is taken inside clippedLock and its rule column is read after the lock
                // is released.
                clippedDigitsRow = clippedDigitsTable.getRow(clippedDigitsKey);
            }

            if (clippedDigitsRow != null) {
                String rule = clippedDigitsRow.getValue(clippedDigitsRuleKey);
                if (rule != null) {
                    PriceFraction pFrac = PriceFraction.fromLabel(rule);
                    if (pFrac != null) {
                        return pFrac;
                    }
                }
            }
            return PriceFraction.NO_RULE;
        } catch (Exception x) {
            ErrorReporter.report(x, OakOrderEntryConfig.class);
            return PriceFraction.NO_RULE;
        }
    }

    /**
     * Strike counterpart of getPriceAdjustmentDigits: reads Adjustment_Digits from the O/S row of
     * the symbol, with 0 for null input, a missing row or value, or unparsable text.
     */
    public static int getStrikeAdjustmentDigits(String symbol) {
        if (symbol == null) {
            return 0;
        }

        try {
            if (!isLoaded()) {
                try {
                    loadTables();
                } catch (Exception x) {
                    ErrorReporter.report(x, OakOrderEntryConfig.class);
                }
            }
            CvsTableRow clippedDigitsRow;
            synchronized (clippedLock) {
                TableKey clippedDigitsKey = null;
                if (clippedDigitsTable == null) {
                    return 0;
                } else {
                    clippedDigitsKey = clippedDigitsTable.findKey(symbolTypeTargetKey);
                }
                if (clippedDigitsKey == null) {
                    return 0;
                }
                clippedDigitsKey.setValue(cvsSymbolKey, symbol);
                clippedDigitsKey.setValue(correctionTargetKey, "S");
                clippedDigitsKey.setValue(contractTypeKey, "O");

                clippedDigitsRow = clippedDigitsTable.getRow(clippedDigitsKey);
            }

            if (clippedDigitsRow == null) {
                return 0;
            }
            String adjDigs = clippedDigitsRow.getValue(adjustmentDigitsKey);

            if (adjDigs == null) {
                return 0;
            } else {
                try {
                    return Integer.parseInt(adjDigs);
                } catch (Throwable t) {
                    ErrorReporter.report(t, OakOrderEntryConfig.class, "Error parsing adjustment digit for strike price: " + adjDigs);
                    return 0;
                }
            }
        } catch (Exception x) {
            ErrorReporter.report(x, OakOrderEntryConfig.class);
            return 0;
        }
    }

    /**
     * Returns true only when the strategy type has a row in the allowed table; null input, a
     * missing table or key, or no row give false.
     */
    public static boolean isAllowedStrategyType(String strategyType) {
        if (strategyType == null) {
            return false;
        }

        try {
            if (!isLoaded()) {
                try {
                    loadTables();
                } catch (Exception x) {
                    ErrorReporter.report(x, OakOrderEntryConfig.class);
                }
            }
            synchronized (strategyLock) {
                TableKey key = null;

                if (allowedStrategyTable == null) {
                    return false;
                } else {
                    key = allowedStrategyTable.findKey(cvsStrategyTypeKey);
                }
                if (key == null) {
                    return false;
                }
                key.setValue(cvsStrategyTypeKey, strategyType);
                CvsTableRow row = allowedStrategyTable.getRow(key);

                if (row == null) {
                    return false;
                }
            }
            return true;
        } catch (Exception x) {
            ErrorReporter.report(x, OakOrderEntryConfig.class);
        }
        return true;
    }

    /**
     * Returns a space when no override applies; otherwise the first character of the trimmed
     * New_PFI column, so " 7 " gives '7'. A blank New_PFI raises an error that is logged and
     * reported, and the space is returned.
     */
    public static char getReducedTickPfi(String cvsSymbol) {
        // Kept as an int and cast back to char on every return path.
        int reducedTickIndicator = ' '; // no reduced tick

        try {
            // Null or blank symbols skip loading and the table lookup entirely.
            if (cvsSymbol == null || cvsSymbol.trim().length() == 0) {
                return (char) reducedTickIndicator;
            }

            if (!isLoaded()) {
                try {
                    loadTables();
                } catch (Throwable t) {
                    ErrorReporter.report(t, OakOrderEntryConfig.class, "Error loading OAK order_entry_config.xml table");
                }
            }

            TableKey key = null;
            CvsTableRow row = null;
            synchronized (reducedTickLock) {
                if (reducedTickTable == null)
                    return (char) reducedTickIndicator;
                else
                    key = reducedTickTable.findKey("CVS_Symbol");
                if (key == null)
                    return (char) reducedTickIndicator;
                key.setValue("CVS_Symbol", cvsSymbol);
                row = reducedTickTable.getRow(key);
            }
            if (row == null)
                return (char) reducedTickIndicator;

            // The New_PFI column is read after reducedTickLock is released.
            String newPfi = row.getValue("New_PFI");
            if (newPfi == null || newPfi.trim().length() <= 0) {
                throw new SessionException(ErrorCode.INTERNAL_ERROR, "(OAK) Invalid New_PFI value for CVS_Symbol=" + cvsSymbol
                        + " in node override_reduced_tick_PFI for OAK order_entry_config.xml");
            }
            reducedTickIndicator = newPfi.trim().charAt(0);
            return (char) reducedTickIndicator;
        } catch (Throwable t) {
            OeLogger.logger.logAtLevel("Error: " + t.getMessage(), (byte) 2, true);
            ErrorReporter.report(t, OakOrderEntryConfig.class);
            return (char) reducedTickIndicator;
        }
    }

    /**
     * True only when the symbol has a row in the unformattable table; blank input, a missing table
     * or key, or any exception give false.
     */
    public static boolean hasUnformattablePriceMapping(String symbol) {
        try {
            if (symbol == null || symbol.trim().length() == 0) {
                return false;
            }

            if (!isLoaded()) {
                try {
                    loadTables();
                } catch (Throwable t) {
                    ErrorReporter.report(t, OakOrderEntryConfig.class, "Error loading OAK order_entry_config.xml table");
                }
            }

            TableKey key = null;
            synchronized (unformattableLock) {
                if (unformattablePriceTable == null) {
                    return false;
                }
                key = unformattablePriceTable.findKey(cvsSymbolKey);
                if (key == null) {
                    return false;
                }
                key.setValue(cvsSymbolKey, symbol);
                CvsTableRow row = unformattablePriceTable.getRow(key);
                if (row != null) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, OakOrderEntryConfig.class, "OakOrderEntryConfig - hasUnformattablePriceMapping for " + symbol);
        }
        return false;
    }

    /**
     * Returns the Price_Conversion_Param column for a symbol listed in the unformattable table,
     * and "1" for blank input, a missing table, key or row, or an exception.
     */
    public static String getUnformattablePriceConversionParam(String symbol) {
        String value = "1";
        try {
            if (symbol == null || symbol.trim().length() == 0) {
                return value;
            }
            if (!isLoaded()) {
                try {
                    loadTables();
                } catch (Throwable t) {
                    ErrorReporter.report(t, OakOrderEntryConfig.class, "Error loading OAK order_entry_config.xml table");
                }
            }

            TableKey key = null;
            synchronized (unformattableLock) {
                if (unformattablePriceTable == null) {
                    return value;
                }
                key = unformattablePriceTable.findKey(cvsSymbolKey);
                if (key == null) {
                    return value;
                }
                key.setValue(cvsSymbolKey, symbol);
                CvsTableRow row = unformattablePriceTable.getRow(key);
                if (row == null) {
                    return value;
                }
                value = row.getValue(priceConversionParamKey);
                return value;
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, OakOrderEntryConfig.class, "OakOrderEntryConfig - getUnformattablePriceConversionParam for " + symbol);
        }
        return value;
    }

    /**
     * Checks an error message against the configured texts, comparing upper-case copies in both
     * directions.
     */
    public static boolean isPasswordExpiredText(String errMsg) {
        if (errMsg == null)
            return false;
        try {
            if (!isLoaded()) {
                try {
                    loadTables();
                } catch (Throwable t) {
                    ErrorReporter.report(t, OakOrderEntryConfig.class, "Error loading OAK order_entry_config.xml table");
                }
            }
            synchronized (passwordLock) {
                // With no configured texts, no message is treated as password expired.
                if (passwordExpiredTexts == null || passwordExpiredTexts.size() == 0) {
                    return false;
                }
                String inMsg = errMsg.toUpperCase();
                // A match is either direction of containment. The message "ERROR: PASSWORD HAS
                // EXPIRED" contains the text "password has expired". The shorter message "expired"
                // is itself contained in that text. Both return true.
                for (String pText : (Iterable<String>) passwordExpiredTexts) {
                    if (pText != null && pText.length() != 0) {
                        String pTextUpper = pText.toUpperCase();
                        if ((inMsg.length() >= pTextUpper.length()) && inMsg.contains(pTextUpper))
                            return true;
                        if ((pTextUpper.length() > inMsg.length()) && pTextUpper.contains(inMsg))
                            return true;
                    }
                }
                return false;
            }
        } catch (Throwable t) {
            OeLogger.logger.logAtLevel("Error: " + t.getMessage(), (byte) 2, true);
            ErrorReporter.report(t, OakOrderEntryConfig.class, "exception testing for password expired text on OAK");
        }
        return false;
    }

    /**
     * Returns a symbol's Strike_Digits_Count, or 0 when the input is blank, the table, key or row
     * is missing, or the value can't be read. Negative values are raised to 0, so -2 gives 0.
     */
    public static int getStrikePaddingZeros(String symbol) {
        try {
            if (symbol == null || symbol.trim().length() == 0) {
                return 0;
            }

            if (!isLoaded()) {
                try {
                    loadTables();
                } catch (Throwable t) {
                    ErrorReporter.report(t, OakOrderEntryConfig.class, "Error loading OAK order_entry_config.xml table");
                }
            }

            TableKey key = null;
            CvsTableRow row = null;
            synchronized (strikeLock) {
                if (strikePaddingTable == null) {
                    return 0;
                }
                key = strikePaddingTable.findKey(cvsSymbolKey);
                if (key == null) {
                    return 0;
                }
                key.setValue(cvsSymbolKey, symbol);
                row = strikePaddingTable.getRow(key);
                if (row == null) {
                    return 0;
                }
            }

            int paddingZeros = 0;
            try {
                // getInt is read after strikeLock is released; a failure is reported and leaves
                // the count at 0.
                paddingZeros = row.getInt("Strike_Digits_Count");
            } catch (Throwable t) {
                paddingZeros = 0;
                ErrorReporter.report(t, OakOrderEntryConfig.class, "OakOrderEntryConfig - exception reading Strike_Digits_Count for strike padding with zeros for " + symbol);
            }
            if (paddingZeros < 0) {
                paddingZeros = 0;
            }
            return paddingZeros;
        } catch (Throwable t) {
            OeLogger.logger.logAtLevel("Error: " + t.getMessage(), (byte) 2, true);
            ErrorReporter.report(t, OakOrderEntryConfig.class);
            return 0;
        }
    }

    /**
     * Returns a symbol's MaxPastMonths_Count, with 1 as both the default and the floor. A
     * configured 3 gives 3, a configured 0 or a negative value gives 1, and a missing row gives 1.
     */
    public static int getMaxPastMonthsForExpiration(String symbol) {
        try {
            if (symbol == null || symbol.trim().length() == 0) {
                return 1;
            }

            if (!isLoaded()) {
                try {
                    loadTables();
                } catch (Throwable t) {
                    ErrorReporter.report(t, OakOrderEntryConfig.class, "Error loading OAK order_entry_config.xml table");
                }
            }

            TableKey key = null;
            CvsTableRow row = null;
            synchronized (expirationLock) {
                if (nonstandardExpirationTable == null) {
                    return 1;
                }
                key = nonstandardExpirationTable.findKey(cvsSymbolKey);
                if (key == null) {
                    return 1;
                }
                key.setValue(cvsSymbolKey, symbol);
                row = nonstandardExpirationTable.getRow(key);
                if (row == null) {
                    return 1;
                }
            }
            int monthsCount = 1;
            try {
                // A value that can't be read is reported and replaced by 1.
                monthsCount = row.getInt("MaxPastMonths_Count");
            } catch (Throwable t) {
                monthsCount = 1;
                ErrorReporter.report(t, OakOrderEntryConfig.class, "OakOrderEntryConfig - exception reading MaxPastMonths_Count for " + symbol);
            }
            if (monthsCount < 1) {
                monthsCount = 1;
            }
            return monthsCount;
        } catch (Throwable t) {
            OeLogger.logger.logAtLevel("Error: " + t.getMessage(), (byte) 2, true);
            ErrorReporter.report(t, OakOrderEntryConfig.class, "OAKOrderEntryConfig.getMaxPastMonthsForExpiration() for " + symbol);
            return 1;
        }
    }

    /**
     * Builds a search key from the contract and reports whether the non-ITC table has a row for
     * it. Contracts that are neither BookedContract nor Strategy, or that produce no symbol, give
     * false.
     */
    public static boolean isNonITCPrice(Contract c) {
        try {
            if (c == null) {
                return false;
            }
            String symbol = null;
            // A booked contract is looked up by its instrument symbol alone.
            if (c instanceof BookedContract) {
                if (c.getInstrument() != null) {
                    symbol = c.getInstrument().getSymbol();
                }
            } else if (c instanceof Strategy) {
                Strategy contract = (Strategy) c;
                if (contract.getCategory() == null) {
                    contract = ContractFactory.getInstance().toTypedStrategy(contract);
                }

                if (contract == null) {
                    return false;
                }
                StrategyType st = contract.getCategory();
                // Only inter-commodity spreads use the two-leg form, for example AA_BB_IS. Other
                // strategies use leg1 plus the category code, for example AA_IV. Unlike the spread
                // price lookup, no shorter key is tried when a row is missing.
                if (st == StrategyType.INTER_COMMODITY_SPREAD) {
                    // try leg1_leg2_IS/IV first
                    try {
                        ObjectListView legList = contract.getLegs();
                        symbol = ((Contract) legList.get(0)).getInstrument().getSymbol() + "_" + ((Contract) legList.get(1)).getInstrument().getSymbol() + "_" + (st == null ? "" : st.getCode());
                    } catch (Throwable t) {
                        OeLogger.logger.log("exception at OakOrderEntryConfig.isNonITCPrice: " + contract + " trying to use leg1_leg2_IS search key.");
                    }
                } else {
                    // try leg1_SpreadType
                    try {
                        ObjectListView legs = contract.getLegs();
                        if (legs != null && legs.size() > 0) {
                            symbol = ((Contract) legs.get(0)).getInstrument().getSymbol() + "_" + (st == null ? "" : st.getCode());
                        }
                    } catch (Throwable t) {
                        OeLogger.logger.log("exception at OakOrderEntryConfig.isNonITCPrice: " + contract + " trying to use leg1_SpreadType search key");
                    }
                }
            }
            // When building the key failed, symbol is still null and the result is false without
            // any table access.
            if (symbol == null || symbol.trim().length() == 0) {
                return false;
            }

            if (!isLoaded()) {
                try {
                    loadTables();
                } catch (Throwable t) {
                    ErrorReporter.report(t, OakOrderEntryConfig.class, "Error loading OAK order_entry_config.xml table");
                }
            }
            TableKey key = null;
            CvsTableRow row = null;
            // The key is filled and the row fetched inside nonItcLock; the result depends only on
            // whether a row came back.
            synchronized (nonItcLock) {
                if (nonItcPriceTable == null) {
                    return false;
                }
                key = nonItcPriceTable.findKey(cvsSymbolKey);
                if (key == null) {
                    return false;
                }
                key.setValue(cvsSymbolKey, symbol);
                row = nonItcPriceTable.getRow(key);
            }
            if (row == null) {
                return false;
            }
            return true;
        } catch (Throwable t) {
            OeLogger.logger.logAtLevel("Error: " + t.getMessage(), (byte) 2, true);
            ErrorReporter.report(t, OakOrderEntryConfig.class, "OAKOrderEntryConfig.isNonITCPrice() for " + c);
            return false;
        }
    }

    /**
     * Compares each pair of commodity rows, starting from row index 1, and prints both rows to
     * standard error for a shared CVS symbol. It also prints them for a shared non-empty futures
     * or options symbol. The "Line" numbers printed are the row indices. It only prints and
     * changes nothing.
     */
    private static void checkDuplicateSymbols() {
        for (int idx1 = 1; idx1 < commodityTable.rowCount(); idx1++) {
            CvsTableRow tableRow1 = commodityTable.getRow(idx1);
            String symbol1 = tableRow1.getValue("CVS_Symbol");
            if (symbol1 != null) {
                String fut1 = tableRow1.getValue("OAK_Futures_Symbol");
                String opt1 = tableRow1.getValue("OAK_Options_Symbol");
                String row1 = "";
                // Each row's text joins its non-null column values, each followed by a colon;
                // columns A and B give "A:B:".
                for (int idx = 0; idx < tableRow1.columnCount(); idx++) {
                    if (tableRow1.getValue(idx) != null)
                        row1 = row1 + tableRow1.getValue(idx) + ":";
                }
                // The inner loop starts after idx1, so each pair is compared once: for 4 rows
                // starting at index 1, the pairs are (1,2), (1,3) and (2,3).
                for (int idx2 = idx1 + 1; idx2 < commodityTable.rowCount(); idx2++) {
                    CvsTableRow tableRow2 = commodityTable.getRow(idx2);
                    String symbol2 = tableRow2.getValue("CVS_Symbol");
                    if (symbol2 != null) {
                        String fut2 = tableRow2.getValue("OAK_Futures_Symbol");
                        String opt2 = tableRow2.getValue("OAK_Options_Symbol");
                        String row2 = "";
                        for (int idx = 0; idx < tableRow2.columnCount(); idx++) {
                            if (tableRow2.getValue(idx) != null)
                                row2 = row2 + tableRow2.getValue(idx) + ":";
                        }
                        if (symbol1.equals(symbol2)) {
                            System.err.println("Possible CVS Symbol duplicate found in OAK order_entry_config.xml:");
                            System.err.println("Line " + idx1 + ": " + row1);
                            System.err.println("Line " + idx2 + ": " + row2);
                        }
                        // Futures and options symbols count as duplicates only when both are
                        // non-empty, so rows that leave those columns empty do not match each
                        // other.
                        if (!fut1.isEmpty() && !fut2.isEmpty() && fut1.equals(fut2)) {
                            System.err.println("Possible OAK Futures Symbol duplicate found in OAK order_entry_config.xml:");
                            System.err.println("Line " + idx1 + ": " + row1);
                            System.err.println("Line " + idx2 + ": " + row2);
                        }
                        if (!opt1.isEmpty() && !opt2.isEmpty() && opt1.equals(opt2)) {
                            System.err.println("Possible OAK Options Symbol duplicate found in OAK order_entry_config.xml:");
                            System.err.println("Line " + idx1 + ": " + row1);
                            System.err.println("Line " + idx2 + ": " + row2);
                        }
                    }
                }
            }
        }
    }

}
