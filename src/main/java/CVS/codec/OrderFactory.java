/*
 * Turns an order report from a trading route into a CVSOrder, and converts a CVSOrder into the
 * client-side Order types. buildOrder first copies the fields shared by every FIX report onto a
 * fresh CVSOrder: ids, status, quantities, side, order type, time in force, expiry, symbol, free
 * text, open/close and the manual flag. It then passes that partly filled order to one route
 * builder, chosen by the account's FeedSource. Each builder casts the report to FixResponse and
 * adds account, contract, session, timestamps and prices under its own scaling rules, then returns
 * the same object. wrapOrder, fromOrder and copyOrder choose the Order subtype for a leg count or
 * draft state. All methods are static and the class holds no fields.
 */
package CVS.codec;

import CVS.cqg.adapter.CQGLongSymbol;
import CVS.cqg.adapter.CqgOrderEntryConfig;
import CVS.cqg.adapter.CqgUtils;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Strategy;
import CVS.contract.TimeOffsets;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderLinkType;
import CVS.fix.codes.AllocHandlInst;
import CVS.fix.codes.FixDateParser;
import CVS.fix.codes.FixResponse;
import CVS.fix.codes.FixTag;
import CVS.fix.codes.HandlInst;
import CVS.fix.codes.OrderFlag;
import CVS.fix.codes.OrderSource;
import CVS.fix.codes.ProcessingType;
import CVS.fix.codes.SecurityType;
import CVS.fix.codes.SessionInfo;
import CVS.fix.orderentry.FixUtils;
import CVS.marketdata.cache.OrderEntryConfig;
import CVS.marketdata.cache.TTSecurityUtils;
import CVS.marketdata.cache.TtSymbolRecord;
import CVS.oak.OakOrderEntryConfig;
import CVS.oak.OakUtils;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Timestamp2;
import CVS.order.FeedSource;
import CVS.order.OpenClose;
import CVS.order.OrderFeature;
import CVS.order.OrderOrigin;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.SelectionMode;
import CVS.order.TimeInForce;
import CVS.order.TradeType;
import CVS.order.text.MMMStringUtility;
import CVS.order.text.OeDefaults;
import CVS.order.text.OeLogger;
import CVS.order.text.OrderEntryUtilities;
import CVS.quotes.ServerTime;
import CVS.r.order.AccountSettings;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.MultiLegOrder2;
import CVS.r.order.Order;
import CVS.r.order.OrderDraft;
import CVS.r.order.Security;
import CVS.theme.ThemeRules;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;

import java.text.ParseException;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * This a factory for CVSOrder objects, for orders from all supported routes
 */
public class OrderFactory{

    /**
     * Builds a CVSOrder for the route given by the mode in accountSettings. The common FIX fields
     * are copied only when order is a FixResponse; the route builder then adds to or overrides
     * fields on the same pendingOrder and returns it. PTS, QOR and QST_FIX share buildFixOrder,
     * while CQG, OAK, TT and RTH each have their own builder; any other mode returns null.
     * accountSettings must not be null, since its mode is read before any check.
     */
    public static CVSOrder buildOrder(
            AccountSettings accountSettings,
            Object order) {
        FeedSource mode = accountSettings.getMode();
        CVSOrder pendingOrder = new CVSOrder();        

        // FIX FIELDS
        if(order instanceof FixResponse) {
            FixResponse response = (FixResponse) order;

            String orderId = response.getString(FixTag.TAG_ORDER_ID);            
            // The exchange-side order id and the client order id are kept as link tags; fromOrder
            // later reads the CLIENT_ORDER tag back as the Order id.
            pendingOrder.setTag(OrderLinkType.THIS_ORDER, orderId);
            String clientOId = response.getString(FixTag.TAG_CLIENT_ORDERID);
            pendingOrder.setTag(OrderLinkType.CLIENT_ORDER, clientOId);
            String statusCode = response.getString(FixTag.TAG_ORDER_STATUS);
            // The status code is mapped through parseExecutionReport on OeDefaults.boldRenderer;
            // the same renderer decodes side, order type, time in force and open/close below.
            pendingOrder.setState(OeDefaults.boldRenderer.parseExecutionReport(statusCode));
            pendingOrder.setTotalQty(response.getInt(FixTag.TAG_ORDER_QTY));
            // Filled quantity prefers CUM_QTY; otherwise it is derived from LEAVES_QTY as total
            // minus leaves, so a total of 10 with 3 leaves gives 7 filled. If the total is zero or
            // negative, the leaves path is skipped and filled quantity stays as the new CVSOrder
            // had it.
            if(response.hasTag(FixTag.TAG_CUM_QTY)) {
                pendingOrder.setFilledQty(response.getInt(FixTag.TAG_CUM_QTY));
            } else if(response.hasTag(FixTag.TAG_LEAVES_QTY)){
                int origQty = pendingOrder.getTotalQty();
                if (origQty > 0){
                    int leavesQty = response.getInt(FixTag.TAG_LEAVES_QTY);
                    pendingOrder.setFilledQty(origQty - leavesQty);
                }
                
            }
            String side = response.getString(FixTag.TAG_SIDE);
            pendingOrder.setBuySell(OeDefaults.boldRenderer.parseOrderList(side));
            // The decoded ORD_TYPE is stored through setExchange; the route builders read it back
            // with getExchange to test for stop-with-limit types and to switch STWL to STL.
            String exchange = response.getString(FixTag.TAG_ORD_TYPE);
            pendingOrder.setExchange(OeDefaults.boldRenderer.parseOrderCancelReplace(exchange));
            String duration = response.getString(FixTag.TAG_TIME_IN_FORCE);
            pendingOrder.setDuration(OeDefaults.boldRenderer.parseQuoteRequest(duration));

            // The expiry is optional; a value that does not parse is reported and goodTill stays
            // unset, while the rest of the order is still built.
            String expOn = response.getString(FixTag.TAG_EXPIRE_DATE);
            if (expOn != null) {
                try {
                    Date exp = FixDateParser.DateTimeParser.parse(expOn);
                    pendingOrder.setGoodTill(exp.getTime());
                } catch (ParseException e) {
                    ErrorReporter.report(e, OrderFactory.class, "OrderFactory: exception for parse expiration date for response: "+response);
                }
            }

            String commodity = response.getString(FixTag.TAG_SYMBOL);
            pendingOrder.setOriginalCommodity(commodity);
            
            // Encoded text takes precedence: when ENCODED_TEXT is present, TEXT is never read. The
            // encoded value is used only if MESSAGE_ENCODING equals Base64 in any letter case;
            // with another encoding, text stays null.
            String text = null;
            if(response.hasTag(FixTag.TAG_ENCODED_TEXT)){
                String encoding = response.getString(FixTag.TAG_MESSAGE_ENCODING);
                if(encoding != null && encoding.equalsIgnoreCase("Base64")) {
                    text = DoubleStrings.decodeText(response.getString(FixTag.TAG_ENCODED_TEXT));                    
                }
            } else if (response.hasTag(FixTag.TAG_TEXT)) {
                text = response.getString(FixTag.TAG_TEXT);
            }
            String oatsText = null;
            if(response.hasTag(FixTag.TAG_MEMO)) {
                oatsText = response.getString(FixTag.TAG_MEMO);
            }

            // Merges the free text and the MEMO value into the one string passed to
            // MMMStringUtility.applyMMM. With both non-empty, text "Rejected" and memo "X" give
            // "Rejected; X", but if the text already contains the memo, the text is used alone.
            // With only one non-empty, that one is used; with neither, null is passed.
            String mmmText = null;
            if(text != null && text.length() > 0 && oatsText != null && oatsText.length() > 0){
                if(!text.contains(oatsText)){
                    mmmText = text + "; " + oatsText;
                } else {
                    mmmText = text;
                }                
            } else {
                if(text != null && text.length() > 0){
                    mmmText = text;
                } else if(oatsText != null && oatsText.length() > 0){//text(TAG_ENCODED_TEXT or TAG_TEXT) is absent or empty
                    mmmText = oatsText;
                }
            }
            MMMStringUtility.applyMMM(pendingOrder, mmmText);

            if (response.hasTag(FixTag.TAG_OPEN_CLOSE)) {
                String openClose = response.getString(FixTag.TAG_OPEN_CLOSE);
                pendingOrder.setOpenClose(OeDefaults.boldRenderer.parseNewOrderSingle(openClose));
            }

            // The manual indicator is inverted: a manual order is marked as not entered by the
            // firm and an automated one as entered by the firm. Without the tag, the flag is left
            // untouched.
            if (response.hasTag(FixTag.TAG_MANUAL_ORDER_INDICATOR)){
                boolean manualIndicator = response.getBoolean(FixTag.TAG_MANUAL_ORDER_INDICATOR);
                pendingOrder.setEnteredByFirm(!manualIndicator);
            }
        }

        if(mode == FeedSource.PTS || mode == FeedSource.QOR || mode == FeedSource.QST_FIX){
            return buildFixOrder(accountSettings, order, mode, pendingOrder);
        } else if(mode == FeedSource.CQG){
            return buildCqgOrder(accountSettings, order, pendingOrder);
        } else if(mode == FeedSource.OAK){
            return buildOakOrder(accountSettings, order, pendingOrder);
        } else if(mode == FeedSource.TT){
            return buildTtOrder(accountSettings, order, pendingOrder);
        } else if(mode == FeedSource.RTH){
            return buildRthOrder(accountSettings, order, pendingOrder);
        }
        return null;
    }

    /**
     * Adds the CQG fields: account, link ids, care acceptance, features from EXEC_INST, the
     * contract resolved from the CQG long symbol in the original commodity, the session from
     * instrument precision, source and target times, and prices scaled by a per-contract
     * conversion parameter. It relies on buildOrder having already set state, filled quantity and
     * the original commodity.
     */
    private static CVSOrder buildCqgOrder(AccountSettings accountSettings, Object order, CVSOrder pendingOrder) {
        FixResponse response = (FixResponse) order;

        String cqgaccount = response.getString(FixTag.TAG_ACCOUNT);

        // accountSettings may be null here; the Security is then built with null mode, firm and
        // user.
        FeedSource mode = accountSettings != null ? accountSettings.getMode() : null;
        String firmId = accountSettings != null ? accountSettings.findProperty(AccountSettings.firmKey) : null;
        String userName = accountSettings != null ? accountSettings.getUserName() : null;
        pendingOrder.setAccount(new Security(mode, firmId, cqgaccount, userName));
        // The secondary order id becomes the client order id, or the empty string when that tag is
        // absent.
        String clientorderId = response.hasTag(FixTag.TAG_SECONDARY_ORDER_ID) ? response.getString(FixTag.TAG_SECONDARY_ORDER_ID) : "";
        pendingOrder.setClientOrderId(clientorderId);

        if (response.hasTag(FixTag.TAG_CHAIN_ORDER_ID)){
            String chainOId = response.getString(FixTag.TAG_CHAIN_ORDER_ID);
            pendingOrder.setTag(OrderLinkType.CHAIN_ID, chainOId);
        }

        if (response.hasTag(FixTag.CQG_TAG_SECONDARY_CL_ORDER_ID)) {
            String secondaryOrderId = response.getString(FixTag.CQG_TAG_SECONDARY_CL_ORDER_ID);
            pendingOrder.setTag(OrderLinkType.SECONDARY_OID, secondaryOrderId);
        }
        if (response.hasTag(FixTag.TAG_LIST_ID)) {
            pendingOrder.setFirmId(response.getString(FixTag.TAG_LIST_ID));
        }
        String enteredBy = response.getString(FixTag.TAG_DELIVER_TO_SUB_ID);
        pendingOrder.setTag(OrderLinkType.ENTERED_BY, enteredBy == null ? "" : enteredBy);
        boolean parsed;

        // A care order counts as accepted when the report carries a fill-care request id or,
        // failing that, a care order flag equal to "Y"; the state is re-applied after the accepted
        // flag changes.
        if (response.hasTag(FixTag.CQG_TAG_FILL_CARE_ORDER_REQUEST_ID)) {
            parsed = true;
            pendingOrder.setAccepted(parsed);
            pendingOrder.setState(pendingOrder.getState());
        }
        if (!pendingOrder.isAccepted() && response.hasTag(FixTag.CQG_TAG_CARE_ORDER_FLAG)) {
            String flag = response.getString(FixTag.CQG_TAG_CARE_ORDER_FLAG);
            if ("Y".equals(flag)) {
                pendingOrder.setAccepted(true);
                pendingOrder.setState(pendingOrder.getState());
            }
        }

        try {
            if (response.hasTag(FixTag.TAG_EXEC_INST)) {
                String execInst = response.getString(FixTag.TAG_EXEC_INST);
                // Flags come from the space-separated EXEC_INST tokens. Features that need a
                // companion tag (MAX_SHOW for iceberg, TRIGGER_QTY for QTS) are added only when
                // that tag is present. Any exception here is logged and reported, and building
                // continues with whatever was already set.
                ObjectList flags = parseExecInst(execInst);
                // detect orders with features
                for (OrderFlag flag : (Iterable<OrderFlag>) flags) {
                    if (OrderFlag.ICEBERG == flag){
                        if(response.hasTag(FixTag.TAG_MAX_SHOW)){
                            pendingOrder.addContingency(OrderFeature.ICEBERG);
                            ObjectList list = new ObjectList(1);
                            int max = response.getInt(FixTag.TAG_MAX_SHOW);
                            list.add(max);
                            // The iceberg display size is stored as a one-element FIXED pattern,
                            // so MAX_SHOW 5 gives the pattern [5].
                            pendingOrder.setIcebergType(SelectionMode.FIXED);
                            pendingOrder.setIcebergPattern(list.getView());
                        }
                    } else if (OrderFlag.AON == flag){
                        pendingOrder.addContingency(OrderFeature.AON);                                
                    } else if (OrderFlag.QTS == flag){
                        if (response.hasTag(FixTag.TAG_TRIGGER_QTY)){
                            pendingOrder.addContingency(OrderFeature.QTS);
                            int count = response.getInt(FixTag.TAG_TRIGGER_QTY);
                            pendingOrder.setQtsCount( count );
                        }
                    } else if (OrderFlag.PARKED == flag){
                        // Because && binds before ||, the order is parked when it is not accepted
                        // and not rejected, or when it is accepted and suspended; a rejected order
                        // that is not accepted keeps its rejected state.
                        if(!pendingOrder.isAccepted() && pendingOrder.getState() != OrderStatus.REJECTED || (pendingOrder.isAccepted() && pendingOrder.getState() == OrderStatus.SUSPENDED)){
                            pendingOrder.setState(OrderStatus.PARKED);
                        }
                    } else if(OrderFlag.FUNARI == flag){
                        // These flags replace the order type that buildOrder decoded from
                        // ORD_TYPE.
                        pendingOrder.setExchange(OrderType.FUNARI);
                    } else if(OrderFlag.MARKET_LIMIT == flag){
                        pendingOrder.setExchange(OrderType.MKTLMT);
                    } else if(OrderFlag.MIT == flag){
                        pendingOrder.setExchange(OrderType.MIT);
                    }
                }
            }
        } catch (Throwable e) {
            OeLogger.logger.log("CQGOrder: "+e.getMessage());
            ErrorReporter.report(e, OrderFactory.class, "CQGOrder: exception parsing exec instructions for response: "+response);
        }
            
        // Both conversion parameters default to "1". The CQG symbol entry's futures parameter (quantity) is used for futures
        // and its options parameter (price) for options, and strategies take theirs from the CQG config.
        String priceConversionD = "1";
        String priceConversionE = "1";
        Contract contract = null;

        // The CQG long symbol parsed from the original commodity supplies both the contract and
        // the conversion entry; if it does not parse, the contract stays null and both parameters
        // stay "1".
        String securityDesc = pendingOrder.getOriginalCommodity();
        CQGLongSymbol resolvedCqgSymbol = CqgUtils.parseCqgSymbol(securityDesc);
        if(resolvedCqgSymbol != null){
            contract =  resolvedCqgSymbol.getCVSContract();
            if(resolvedCqgSymbol.entry!= null){
                priceConversionD = resolvedCqgSymbol.entry.quantity;
                priceConversionE = resolvedCqgSymbol.entry.price;
            }
        }
        pendingOrder.setContract(contract);
        // The session type comes from casting the instrument precision to a byte for
        // codeToSessionType; when there is no contract, or that lookup throws, the order falls
        // back to ELECTRONIC.
        if (contract != null){
            try {
                int precision = contract.getInstrument().getPrecision();
                TradeType session = OrderEntryUtilities.codeToSessionType((byte) precision);
                pendingOrder.setExecutionMode(session);
            } catch (Exception e) {
                ErrorReporter.report(e, OrderFactory.class, "CQGOrder: Exception when setting session for order: " + pendingOrder.getId());
                pendingOrder.setExecutionMode(TradeType.ELECTRONIC);
            }
        } else {
            pendingOrder.setExecutionMode(TradeType.ELECTRONIC);
        }

        try {
            String placementDateRaw = null;
            String updateDateRaw = null;
            // The placement time sets the source time and TRANSACT_TIME sets the target time;
            // without a placement time, the transact time is used for both. Each parse failure is
            // caught and reported separately, so a bad placement time does not stop the update
            // time from being set.
            if (response.hasTag(FixTag.CQG_TAG_ORDER_PLACEMENT_TIME)) {
                placementDateRaw = response.getString(FixTag.CQG_TAG_ORDER_PLACEMENT_TIME);
            }
            if (response.hasTag(FixTag.TAG_TRANSACT_TIME)) {
                updateDateRaw = response.getString(FixTag.TAG_TRANSACT_TIME);
            }
            if (placementDateRaw != null) {
                try {
                    Timestamp2 date = new Timestamp2(contract);
                    Date parsedPlacementDate = FixDateParser.parse(placementDateRaw);
                    long l = parsedPlacementDate.getTime();
                    // The offset is the negated zone offset at that instant and is then
                    // subtracted, so the net effect adds zoneOffsetAt to the parsed millis; a zone
                    // offset of 3,600,000 moves the time one hour later.
                    long offset = -TimeOffsets.zoneOffsetAt(l);
                    l -= offset;
                    date.setMillis(l);
                    pendingOrder.setSourceTime(date);
                } catch (Throwable e) {
                    OeLogger.logger.log("CQGOrder: "+ e.getMessage());
                    ErrorReporter.report(e, OrderFactory.class, "CQGOrder: exception parsing order placement date for response: "+response);
                }
            }
            if (updateDateRaw != null) {
                try {
                    Timestamp2 date = new Timestamp2(contract);
                    Date updateDate = FixDateParser.parse(updateDateRaw);
                    long millis = updateDate.getTime();
                    long offset = -TimeOffsets.zoneOffsetAt(millis);
                    millis -= offset;
                    date.setMillis(millis);
                    pendingOrder.setTargetTime(date);
                    if (placementDateRaw == null) {
                        pendingOrder.setSourceTime(date);
                    }
                } catch (Throwable e) {
                    OeLogger.logger.log("CQGOrder: "+ e.getMessage());
                    ErrorReporter.report(e, OrderFactory.class, "CQGOrder: exception parsing order update date for response: "+response);
                }
            }
        } catch (Exception e) {
            OeLogger.logger.log("CQGOrder: "+ e.getMessage());
            ErrorReporter.report(e, OrderFactory.class, "CQGOrder: exception parsing order date for response: "+response);
        }
        double price = Double.NaN;
        double stopPrice = Double.NaN;
        String priceConversion = "1";
        // Picks the conversion parameter by contract kind: futures use the entry's quantity value,
        // options its price value and strategies the value from CqgOrderEntryConfig, while any
        // other contract keeps "1". An exception is logged and leaves the value chosen so far.
        try {
            if (ContractFactory.getInstance().isFuture(contract)) {
                priceConversion = priceConversionD;
            } else if (ContractFactory.getInstance().isOption(contract)) {
                priceConversion = priceConversionE;
            } else if (ContractFactory.getInstance().isStrategy(contract)) {
                priceConversion = CqgOrderEntryConfig.findPriceConversionParam(contract);
            }
        } catch (Exception e) {
            OeLogger.logger.log("CQGOrder: Price Conversion Param exception - "+e.getMessage());
            ErrorReporter.report(e, OrderFactory.class, "CQGOrder: Price Conversion Param exception");
        }
        // For stop-with-limit types, the converted PRICE is stored as the stop price and the
        // converted STOP_PX below as the order price. Other types keep PRICE as the price, and
        // STOP_PX overwrites it when present. A NaN conversion result leaves the field unset.
        if(response.hasTag(FixTag.TAG_PRICE)) {
            price = response.getDouble(FixTag.TAG_PRICE);
            double priceValue = CQGLongSymbol.fromCQGPriceToCVS(price, priceConversion);
            if(!Double.isNaN(priceValue)){
                if (OrderEntryUtilities.isStopWithLimitType( pendingOrder.getExchange())){
                    pendingOrder.setStopPrice(priceValue);
                } else {
                    pendingOrder.setPrice(priceValue);
                }
            }
        }
        if(response.hasTag(FixTag.TAG_STOP_PX)) {
            stopPrice = response.getDouble(FixTag.TAG_STOP_PX);
            double stopValue = CQGLongSymbol.fromCQGPriceToCVS(stopPrice, priceConversion);
            if(!Double.isNaN(stopValue)){
                pendingOrder.setPrice(stopValue);
            }
        }

        // The average fill price is stored through setTrailAmount, converted like the other
        // prices, and only once some quantity has filled.
        if (response.hasTag(FixTag.TAG_AVG_PX)) {
            if(pendingOrder.getFilledQty()>0){
                double avgPx = response.getDouble(FixTag.TAG_AVG_PX);
                pendingOrder.setTrailAmount(CQGLongSymbol.fromCQGPriceToCVS(avgPx, priceConversion));//avg price
            }
        }


        // In unlocked mode, an STWL order whose raw price and stop price compare equal becomes
        // STL. The comparison uses the unconverted values, and Double.compare treats two NaNs as
        // equal, so an STWL report with neither tag also becomes STL.
        if(ThemeRules.isUnlockedMode()) {
            if (pendingOrder.getExchange() == OrderType.STWL) {
                if (Double.compare(price, stopPrice) == 0) {
                    pendingOrder.setExchange(OrderType.STL);
                }
            }
        }
        return pendingOrder;
    }

    /**
     * Adds the fields for the PTS, QOR and QST_FIX routes: account and ids, per-leg data for
     * multi-leg reports, contract and session, and times. It also sets unscaled prices, per-leg
     * open/close for strategies, replacement links, entered-by, cancel and source data, and
     * features from EXEC_INST with their parameters. Give-up, activation and care acceptance
     * follow. mode is passed through so instruments are looked up per route.
     */
    private static CVSOrder buildFixOrder(AccountSettings accountSettings, Object order, FeedSource mode, CVSOrder pendingOrder) {
        FixResponse response = (FixResponse) order;
        String account = response.getString(FixTag.TAG_ACCOUNT);
        String firmId = accountSettings != null ? accountSettings.findProperty(AccountSettings.firmKey) : null;
        String userName = accountSettings != null ? accountSettings.getUserName() : null;
        pendingOrder.setAccount(new Security(mode, firmId, account, userName));
        String clientorderId = "";
        if (response.hasTag(FixTag.TAG_SECONDARY_ORDER_ID)) {
            clientorderId = response.getString(FixTag.TAG_SECONDARY_ORDER_ID);
        }
        pendingOrder.setClientOrderId(clientorderId);
        // The chain id is stored only when present and non-empty.
        String chainId = response.getString(FixTag.CVS_TAG_ORDER_CHAIN_ID);
        if(chainId!=null&&chainId.length()>0) {
            pendingOrder.setTag(OrderLinkType.CHAIN_ID, chainId);
        }

        String multiLegReportingTypeRaw = response.getString(FixTag.TAG_MULTILEG_REPORTING_TYPE);
        SecurityType multiLegReportingType = SecurityType.fromCode(multiLegReportingTypeRaw);

        // Legs default to 1. For a multi-leg security with NO_LEGS above 1, side, quantity and
        // instrument are read per leg by index from the repeated leg tags, so each list needs at
        // least NO_LEGS entries. A leg quantity that is not an integer throws
        // NumberFormatException out of this method. With one leg, the contract comes from the
        // original commodity; with NO_LEGS of 0, no contract is set here.
        int legs = 1;
        if (multiLegReportingType == SecurityType.MULTI_LEG_SECURITY) {
            if (response.hasTag(FixTag.TAG_NO_LEGS)){
                legs = response.getInt(FixTag.TAG_NO_LEGS);
                pendingOrder.setLegCount(legs);
                if(legs > 1) {
                    ObjectListView sides = response.getAll(FixTag.TAG_LEG_SIDE);
                    ObjectListView qtys = response.getAll(FixTag.TAG_LEG_QTY);
                    ObjectListView instrs = response.getAll(FixTag.TAG_LEG_SYMBOL);
                    for(int i = 0; i < legs; i++) {
                        pendingOrder.setBuySell(i, OeDefaults.boldRenderer.parseOrderList((String)sides.get(i)));
                        pendingOrder.setTotalQty(i, Integer.parseInt((String)qtys.get(i)));
                        pendingOrder.setContract(i, FixUtils.findInstrument((String)instrs.get(i), mode));
                    }
                }
            }
        }
        if(legs == 1){
            pendingOrder.setContract(FixUtils.findInstrument(pendingOrder.getOriginalCommodity(), mode));
        }


        // As in the CQG builder, the session comes from instrument precision and falls back to
        // ELECTRONIC when there is no contract or the lookup throws.
        Contract contract = pendingOrder.getContract();
        if (contract != null){
            try {
                int precision = contract.getInstrument().getPrecision();
                TradeType session = OrderEntryUtilities.codeToSessionType((byte) precision);
                pendingOrder.setExecutionMode(session);
            } catch (Exception e) {
                ErrorReporter.report(e, OrderFactory.class, "CVSFIXOrder: Exception when setting session for order: " + pendingOrder.getId());
                pendingOrder.setExecutionMode(TradeType.ELECTRONIC);                        
            }
        } else {
            pendingOrder.setExecutionMode(TradeType.ELECTRONIC);
        }

        // The same placement and update time rules as the CQG builder apply, except that the
        // placement time comes from the CVS placement tag.
        try {
            String placementDateRaw = null;
            String updateDateRaw = null;
            if (response.hasTag(FixTag.CVS_TAG_ORDER_PLACEMENT_TIME)) {
                placementDateRaw = response.getString(FixTag.CVS_TAG_ORDER_PLACEMENT_TIME);
            }
            if (response.hasTag(FixTag.TAG_TRANSACT_TIME)) {
                updateDateRaw = response.getString(FixTag.TAG_TRANSACT_TIME);
            }
            if (placementDateRaw != null) {
                try {
                    Timestamp2 date = new Timestamp2(contract);
                    Date parsedPlacementDate = FixDateParser.parse(placementDateRaw);
                    long l = parsedPlacementDate.getTime();
                    long offset = -TimeOffsets.zoneOffsetAt(l);
                    l -= offset;
                    date.setMillis(l);
                    pendingOrder.setSourceTime(date);
                } catch (Throwable e) {
                    ErrorReporter.report(e, OrderFactory.class, "CVSFIXOrder: exception parsing order placement time for response "+response);
                }
            }
            if (updateDateRaw != null) {
                try {
                    Timestamp2 date = new Timestamp2(contract);
                    Date updateDate = FixDateParser.parse(updateDateRaw);
                    long millis = updateDate.getTime();
                    long offset = -TimeOffsets.zoneOffsetAt(millis);
                    millis -= offset;
                    date.setMillis(millis);
                    pendingOrder.setTargetTime(date);
                    if (placementDateRaw == null) {
                        pendingOrder.setSourceTime(date);
                    }
                } catch (Throwable e) {
                    ErrorReporter.report(e, OrderFactory.class, "CVSFIXOrder: exception parsing order update time for response "+response);
                }
            }
        } catch (Exception e) {
            OeLogger.logger.log("CVSFIXOrder: "+ e.getMessage());
            ErrorReporter.report(e, OrderFactory.class, "CVSFIXOrder: exception parsing order placement/update date for response "+response);
        }

        // Prices are used unscaled. priceSet records whether PRICE went to the order price, so
        // STOP_PX fills the price only for stop-with-limit types or when PRICE is absent or NaN. A
        // stop-with-limit report with PRICE 100 and STOP_PX 99 gets stop price 100 and price 99.
        double price = Double.NaN;
        double stopPrice = Double.NaN;
        boolean priceSet = false;
        if (response.hasTag(FixTag.TAG_PRICE)){
            price = response.getDouble(FixTag.TAG_PRICE);
            if (!Double.isNaN(price)) {
                if (OrderEntryUtilities.isStopWithLimitType( pendingOrder.getExchange())){
                    pendingOrder.setStopPrice(price);
                } else {
                    pendingOrder.setPrice(price);
                    priceSet = true;
                }
            }
        }
        if (response.hasTag(FixTag.TAG_STOP_PX)){
            stopPrice = response.getDouble(FixTag.TAG_STOP_PX);
            if (!Double.isNaN(stopPrice) && !priceSet) { // if price has not been set - set stop price as price
                pendingOrder.setPrice(stopPrice);
            }
        }

        // The average fill price goes into the trail amount, unscaled, once filled quantity is
        // positive.
        if (response.hasTag(FixTag.TAG_AVG_PX)) {
            if(pendingOrder.getFilledQty()>0){
                pendingOrder.setTrailAmount(response.getDouble(FixTag.TAG_AVG_PX));
            }
        }

        // For strategies, the single open/close from buildOrder is cleared and replaced by one
        // flag per character of OPEN_CLOSE_MULTILEG. O or o gives OPEN, C or c gives CLOSE, and
        // any other character leaves that slot null, so "OC" gives [OPEN, CLOSE]. When the tag is
        // absent or empty, open/close stays cleared.
        if(contract instanceof Strategy) {
            pendingOrder.setOpenClose((OpenClose)null);
            String openClose =  response.getString(FixTag.TAG_OPEN_CLOSE_MULTILEG);           
            if(openClose!=null && !openClose.isEmpty()) {
                OpenClose[] openCloseFlags = new OpenClose[openClose.length()];
                for( int  i =0; i < openClose.length(); i++ ) {
                    char o = openClose.charAt(i);
                    if( o=='O' || o == 'o' ) {
                        openCloseFlags[i] = OpenClose.OPEN;
                    } else if( o=='C' || o == 'c' ) {
                        openCloseFlags[i] = OpenClose.CLOSE;
                    }
                }
                pendingOrder.setOpenCloseArray(openCloseFlags);
            }
        }

        if(ThemeRules.isUnlockedMode()) {
            if (pendingOrder.getExchange() == OrderType.STWL) {
                if (Double.compare(price, stopPrice) == 0) {
                    pendingOrder.setExchange(OrderType.STL);
                }
            }
        }

        // Replacement links are kept in both directions: the order that replaced this one and the
        // order this one replaced.
        String replacingOrder = response.getString(FixTag.PTS_TAG_REPLACED_BY_ORDER);
        if (replacingOrder != null){
                pendingOrder.setTag(OrderLinkType.REPLACING_ORDER, replacingOrder); }
        String cancelledOrder = response.getString(FixTag.PTS_TAG_REPLACED_ORDER);
        if (cancelledOrder != null){ pendingOrder.setTag(OrderLinkType.CANCELLED_ORDER, cancelledOrder);
        }
        if (response.hasTag(FixTag.TAG_LIST_ID)) {
            pendingOrder.setFirmId(response.getString(FixTag.TAG_LIST_ID));
        }

        // Entered-by prefers DELIVER_TO_SUB_ID and falls back to ON_BEHALF_OF_SUB_ID; with
        // neither, the tag is set to the empty string.
        String enteredBy = null;
        if (response.hasTag(FixTag.TAG_DELIVER_TO_SUB_ID)) {
            enteredBy = response.getString(FixTag.TAG_DELIVER_TO_SUB_ID);
        } else {
            enteredBy = response.getString(FixTag.TAG_ON_BEHALF_OF_SUB_ID);
        }
        pendingOrder.setTag(OrderLinkType.ENTERED_BY, enteredBy == null ? "" : enteredBy);
        if (response.hasTag(FixTag.CVS_TAG_CANCELED_BY)) {
            String canceledBy = response.getString(FixTag.CVS_TAG_CANCELED_BY);
            pendingOrder.setTag(OrderLinkType.CANCELED_BY, (canceledBy == null) ? "" : canceledBy);
        }
        if(response.hasTag(FixTag.CVS_TAG_ORDER_SOURCE)){
            OrderSource source = OrderSource.fromCode(response.getString(FixTag.CVS_TAG_ORDER_SOURCE));
            // An unrecognized source code sets the platform to null.
            pendingOrder.setPlatform(source != null ? source.getProductType() : null);
        }
        // parse more fields
        if(pendingOrder.getDuration() == TimeInForce.FAK && response.hasTag(FixTag.TAG_MIN_QUANTITY)) {
            // The minimum quantity is read only for FAK orders.
            pendingOrder.setMinQuantity(response.getInt(FixTag.TAG_MIN_QUANTITY));
        }
        // Everything from here through the QOR effective time sits inside one outer catch. A
        // failure in a step without its own catch skips the later steps in this block, but the
        // restatement and care-order checks after it still run.
        try {
            if (response.hasTag(FixTag.TAG_EXEC_INST)){
                String execInst = response.getString(FixTag.TAG_EXEC_INST);
                // Each token is mapped to an OrderFeature and added as a contingency before its
                // parameters are read; features without a case below are only added.
                StringTokenizer tokenizer = new StringTokenizer(execInst, " ");
                while (tokenizer.hasMoreTokens()) {
                    OrderFeature featureCode = OeDefaults.boldRenderer.parseOrderType(tokenizer.nextToken());
                    pendingOrder.addContingency(featureCode);
                    switch (featureCode) {
                        // An advanced iceberg carries two independently typed patterns: the
                        // increment pattern, and the delay pattern stored through
                        // setIcebergSequence with its type set by setAdvIcebergType. FIXED reads
                        // one integer, RANDOM keeps the first two values of the sequence, and
                        // SEQUENCE keeps every value in order, so "5", "10", "15" gives [5, 10,
                        // 15].
                        case ADV_ICEBERG :
                            if (response.hasTag(FixTag.CVS_TAG_ICEBERG_INCREMENT_TYPE)) {
                                SelectionMode type = OeDefaults.boldRenderer.parseTradeCapture(response.getString(FixTag.CVS_TAG_ICEBERG_INCREMENT_TYPE));
                                pendingOrder.setIcebergType(type);
                                if (type == SelectionMode.FIXED) {
                                    int pattern = response.getInt(FixTag.CVS_TAG_ICEBERG_INCREMENT_VALUE);
                                    ObjectList list = new ObjectList(1);
                                    list.add(pattern);
                                    pendingOrder.setIcebergPattern(list.getView());
                                } else if (type == SelectionMode.RANDOM) {
                                    String[] values = response.getSequence(FixTag.CVS_TAG_ICEBERG_INCREMENT_VALUE);
                                    ObjectList list = new ObjectList(2);
                                    list.add(Integer.valueOf(values[0]));
                                    list.add(Integer.valueOf(values[1]));
                                    pendingOrder.setIcebergPattern(list.getView());
                                } else if (type == SelectionMode.SEQUENCE) {
                                    String[] values = response.getSequence(FixTag.CVS_TAG_ICEBERG_INCREMENT_VALUE);
                                    ObjectList list = new ObjectList();
                                    for (String value : values) {
                                        list.add(Integer.valueOf(value));
                                    }
                                    pendingOrder.setIcebergPattern(list.getView());
                                }
                            }
                            if (response.hasTag(FixTag.CVS_TAG_ICEBERG_DELAY_TYPE)) {
                                SelectionMode type = OeDefaults.boldRenderer.parseTradeCapture(response.getString(FixTag.CVS_TAG_ICEBERG_DELAY_TYPE));
                                pendingOrder.setAdvIcebergType(type);
                                if (type == SelectionMode.FIXED) {
                                    int pattern = response.getInt(FixTag.CVS_TAG_ICEBERG_DELAY_VALUE);
                                    ObjectList list = new ObjectList(1);
                                    list.add(pattern);
                                    pendingOrder.setIcebergSequence(list.getView());
                                } else if (type == SelectionMode.RANDOM) {
                                    String[] values = response.getSequence(FixTag.CVS_TAG_ICEBERG_DELAY_VALUE);
                                    ObjectList list = new ObjectList(2);
                                    list.add(Integer.valueOf(values[0]));
                                    list.add(Integer.valueOf(values[1]));
                                    pendingOrder.setIcebergSequence(list.getView());
                                } else if (type == SelectionMode.SEQUENCE) {
                                    String[] values = response.getSequence(FixTag.CVS_TAG_ICEBERG_DELAY_VALUE);
                                    ObjectList list = new ObjectList();
                                    for (String value : values) {
                                        list.add(Integer.valueOf(value));
                                    }
                                    pendingOrder.setIcebergSequence(list.getView());
                                }
                            }
                            break;
                        // A MAX_SHOW that fails to parse still produces a FIXED pattern of [0].
                        case ICEBERG :
                            if (response.hasTag(FixTag.TAG_MAX_SHOW)){
                                int max = 0;
                                try{
                                    max = response.getInt(FixTag.TAG_MAX_SHOW); //max shown length of iceberg order                                    
                                }catch(Exception e){
                                    OeLogger.logger.log("CVSFIXOrder: "+e.getMessage());
                                }
                                ObjectList list = new ObjectList(1);
                                list.add(max);
                                pendingOrder.setIcebergType(SelectionMode.FIXED);
                                pendingOrder.setIcebergPattern(list.getView());
                            }
                            break;
                        // The effective time is parsed here as a long, and a value that is not a
                        // number sets the timed time to 0. For QOR it is parsed again as a date
                        // further down and, on success, overwrites this value.
                        case TIMED :
                            if (response.hasTag(FixTag.TAG_EFFECTIVE_TIME)){
                                long time = 0L;
                                try{
                                    String ef = response.getString(FixTag.TAG_EFFECTIVE_TIME);
                                    time = Long.parseLong(ef);
                                }catch(Exception e){                                   
                                    OeLogger.logger.log("CVSFIXOrder: " + e.getMessage());
                                }
                                pendingOrder.setTimedTime(time);
                            }
                            break;
                        // The chase step and activation step are integers stored as trailing max
                        // and min, and a parse failure stores 0. The breakeven value is parsed as
                        // a double; a failure or null value leaves it NaN.
                        case TRAILING :
                            if(response.hasTag(FixTag.CVS_TAG_CONTINGENCY_CHASE_STEP)) {
                                int stop = 0;
                                try{
                                    stop = Integer.parseInt(response.getString(FixTag.CVS_TAG_CONTINGENCY_CHASE_STEP));
                                }catch(Exception e){
                                    OeLogger.logger.log("CVSFIXOrder: "+ e.getMessage());
                                }
                                pendingOrder.setTrailingMax(stop);
                            }
                            if(response.hasTag(FixTag.CVS_TAG_CONTINGENCY_CHASE_ACTIVATION_STEP)) {
                                int activate = 0;
                                try{
                                    activate = Integer.parseInt(response.getString(FixTag.CVS_TAG_CONTINGENCY_CHASE_ACTIVATION_STEP));
                                }catch(Exception e){
                                    OeLogger.logger.log("CVSFIXOrder: "+ e.getMessage());
                                }
                                pendingOrder.setTrailingMin(activate);
                            }
                            if(response.hasTag(FixTag.CVS_TAG_BREAKEVEN)) {
                                double percent = Double.NaN;
                                try{
                                    String breakeven = response.getString(FixTag.CVS_TAG_BREAKEVEN);
                                    if(breakeven != null){
                                        percent = Double.parseDouble(breakeven);                                    
                                    }
                                }catch(Exception e){
                                    OeLogger.logger.log("CVSFIXOrder: "+ e.getMessage());
                                }
                                pendingOrder.setPercentage(percent);
                            }
                            break;
                        // The volume percent is read without its own catch; if that throws, the
                        // outer catch reports it and the remaining steps in the block are skipped.
                        case VTI :
                            pendingOrder.setVtiValue(response.getDouble(FixTag.CVS_TAG_VOLUME_PERCENT));
                            break;
                    }
                }
            }
            //for traditional iceberg orders
            boolean iceberg;
            // MAX_SHOW also makes an iceberg outside EXEC_INST, but only when an OrderEntryAPI
            // instance exists and allows ICEBERG for server-originated orders. It then sets the
            // same FIXED pattern, replacing any set by the ICEBERG case above.
            try {
                if (response.hasTag(FixTag.TAG_MAX_SHOW)) {
                    OrderEntryAPI oea = OrderEntryAPI.getInstance();
                    iceberg = oea != null && oea.isActionAllowedForOrder(accountSettings, OrderFeature.ICEBERG, OrderOrigin.SERVER);
                    if (iceberg) {
                        pendingOrder.addContingency(OrderFeature.ICEBERG);
                        int max = 0;
                        try{
                            max = response.getInt(FixTag.TAG_MAX_SHOW); //max shown length of iceberg order
                        }catch(Exception e){
                            OeLogger.logger.log("CVSFIXOrder: Error parsing max shown qty in order: "+e.getMessage());
                        }
                        ObjectList list = new ObjectList(1);
                        list.add(max);
                        pendingOrder.setIcebergType(SelectionMode.FIXED);
                        pendingOrder.setIcebergPattern(list.getView());
                    }
                }
            } catch (Throwable e) {
                OeLogger.logger.log("CVSFIXOrder: Error when parsing iceberg order: "+ e.getMessage());
                ErrorReporter.report(e, OrderFactory.class, "CVSFIXOrder: exception parsing iceberg order for response "+response);
            }

            //for traditional give-up orders
            if(response.hasTag(FixTag.TAG_NO_ALLOCS)) {
                try {
                    String allocHandlInstRaw = response.getString(FixTag.TAG_ALLOC_HANDL_INST);
                    AllocHandlInst inst = AllocHandlInst.fromCode(allocHandlInstRaw);
                    if (AllocHandlInst.ALLOC_HANDL_INST_GIVE_UP == inst) {
                        pendingOrder.addContingency(OrderFeature.GIVE_UP);
                        pendingOrder.setGiveUpAccount(response.getString(FixTag.TAG_ALLOC_ACCOUNT));
                        if(response.hasTag(FixTag.TAG_NO_PARTY_IDS)) {
                            pendingOrder.setGiveUpFirmId(response.getString(FixTag.TAG_PARTY_ID));
                        }
                    }
                } catch (Throwable e) {
                    OeLogger.logger.log("CVSFIXOrder: Error when parsing give-up order: "+ e.getMessage());
                    ErrorReporter.report(e, OrderFactory.class, "CVSFIXOrder: exception parsing give-up order from response "+response);                            
                }
            }
            //for activation
            if(response.hasTag(FixTag.CVS_TAG_ACTIVATION_TYPE)) {
                String activationTypeRaw = response.getString(FixTag.CVS_TAG_ACTIVATION_TYPE);
                ProcessingType processingType = ProcessingType.fromCode(activationTypeRaw);
                if (ProcessingType.QUEUED == processingType) {
                    if (pendingOrder.getState() == OrderStatus.SUSPENDED){
                        pendingOrder.setState(OrderStatus.PARKED);
                    }
                } else if (ProcessingType.ON_OR_AFTER_TIME == processingType) {
                    pendingOrder.addContingency(OrderFeature.TIMED);
                }
            }
            // For QOR, the effective time is parsed as a date and shifted by adding zoneOffsetAt,
            // as the placement time is; a parse failure is reported and leaves any earlier timed
            // time.
            if(FeedSource.QOR == mode){
                if (response.hasTag(FixTag.TAG_EFFECTIVE_TIME)){
                    try{
                        String ef = response.getString(FixTag.TAG_EFFECTIVE_TIME);
                        Date parsedActivationDate = FixDateParser.DateParser.parse(ef);
                        long l = parsedActivationDate.getTime();
                        long offset = -1L * TimeOffsets.zoneOffsetAt(l);
                        pendingOrder.setTimedTime(l - offset);
                    } catch (Throwable e) {
                        OeLogger.logger.log("CVSFIXOrder: " + e.getMessage());
                        ErrorReporter.report(e, OrderFactory.class, "CVSFIXOrder: exception parsing order activation time for response "+response);
                    }
                }
            }
        } catch (Throwable e) {
            OeLogger.logger.log("CVSFIXOrder: " + e.getMessage());
            ErrorReporter.report(e, OrderFactory.class, "CVSFIXOrder: exception parsing order for response "+response);
        }

        // A canceled order whose report carries a restatement reason is marked reducible.
        if(response.hasTag(FixTag.TAG_EXEC_RESTATEMENT_REASON) && pendingOrder.getState() == OrderStatus.CANCELED) {
            pendingOrder.setReducible(true);
        }

        // A manual HANDL_INST together with a care order id marks the order accepted and
        // re-applies its state; the care id itself is stored as a link tag whenever present,
        // whatever HANDL_INST says.
        if(response.hasTag(FixTag.TAG_HANDL_INST)) {
            boolean parsed;
            String code = response.getString(FixTag.TAG_HANDL_INST);
            HandlInst rule = HandlInst.fromCode(code);
            if(rule == HandlInst.HANDL_INST_MANUAL && response.hasTag(FixTag.CVS_TAG_CARE_ORDER_ID)) {
                parsed = true;
                pendingOrder.setAccepted(parsed);
                pendingOrder.setState(pendingOrder.getState());
            }
        }
        if (response.hasTag(FixTag.CVS_TAG_CARE_ORDER_ID)) {
            String careId = response.getString(FixTag.CVS_TAG_CARE_ORDER_ID);
            pendingOrder.setTag(OrderLinkType.CARE_ID, careId);
        }
        return pendingOrder;
    }

    /**
     * Adds the OAK fields. The account is the office tag joined to the account tag, and the client
     * order id is the order's own id. The contract is resolved from SECURITY_DESC only; when just
     * the OAK contract description is present, it is kept as the original commodity but no
     * contract is resolved. Prices pass through OakUtils with a conversion parameter from
     * OakOrderEntryConfig.
     */
    private static CVSOrder buildOakOrder(AccountSettings accountSettings, Object order, CVSOrder pendingOrder) {
        FixResponse response = (FixResponse) order;
        String office = response.getString(FixTag.TAG_OAK_OFFICE);
        String account = response.getString(FixTag.TAG_ACCOUNT);
        String oakAccount = office + account;

        FeedSource mode = accountSettings != null ? accountSettings.getMode() : null;
        String firmId = accountSettings != null ? accountSettings.findProperty(AccountSettings.firmKey) : null;
        String userName = accountSettings != null ? accountSettings.getUserName() : null;
        pendingOrder.setAccount(new Security(mode, firmId, oakAccount, userName));
        pendingOrder.setClientOrderId(pendingOrder.getId());


        try {
            // MAX_SHOW alone makes an iceberg here, with no EXEC_INST check; a parse failure is
            // logged and reported, and building continues.
            if (response.hasTag(FixTag.TAG_MAX_SHOW)){
                pendingOrder.addContingency(OrderFeature.ICEBERG);
                ObjectList list = new ObjectList(1);
                int max = response.getInt(FixTag.TAG_MAX_SHOW);
                list.add(max);
                pendingOrder.setIcebergType(SelectionMode.FIXED);
                pendingOrder.setIcebergPattern(list.getView());
            }
        } catch (Throwable e) {
            OeLogger.logger.log("OAKOrder: Error when parsing iceberg order: "+ e.getMessage());
            ErrorReporter.report(e, OrderFactory.class, "OAKOrder: Error when parsing iceberg order: "+response);
        }

        String priceConversion = "1";
        Contract contract = null;
        String securityDesc = null;        
        if(response.hasTag(FixTag.TAG_SECURITY_DESC)){
            securityDesc = response.getString(FixTag.TAG_SECURITY_DESC);
            pendingOrder.setOriginalCommodity(securityDesc);
        }else if (response.hasTag(FixTag.TAG_OAK_CONTRACT_DESC)){
            pendingOrder.setOriginalCommodity(response.getString(FixTag.TAG_OAK_CONTRACT_DESC));
        }
        if(securityDesc != null){
            contract = OakUtils.getCvsContract(securityDesc);
        }

        String lettersSymbolSimpleName = "";
        // The config lookup key is the instrument name base. For a strategy it is the legs' shared
        // base only when every leg has the same instrument, and the empty string otherwise; two
        // legs on one instrument use that instrument's name base.
        if(contract != null){
            if(contract instanceof Strategy){
                ObjectList baseContracts = new ObjectList();
                Strategy strategy = (Strategy) contract;
                baseContracts.addAll(strategy.getLegs());
                Contract temp = (Contract) baseContracts.first();
                CVS.contract.Security baseContract = temp.getInstrument();
                boolean uniformLegs = true;
                for (Contract next : (Iterable<Contract>) baseContracts ){
                    if (!next.getInstrument().equals(baseContract)){
                        uniformLegs = false;
                    }
                }
                if (uniformLegs){
                    lettersSymbolSimpleName = baseContract.getNameBase();
                }
            } else {
                lettersSymbolSimpleName = contract.getInstrument().getNameBase();
            }

            // Without a config entry, the symbol is logged and the parameter stays "1"; for
            // strategies, the spread parameter is used whether or not an entry was found.
            SessionInfo entry = OakOrderEntryConfig.findForCvsSymbol(lettersSymbolSimpleName);
            if(entry == null){
                OeLogger.logger.log("OakOrder: Exception -> Symbol: "+securityDesc+" not defined in order_entry_config.xml:");
            } else {
                // Futures use the entry's futures parameter (quantity) and options its options parameter (price). Anything else keeps "1" unless it
                // is a strategy.
                if (ContractFactory.getInstance().isFuture(contract)){
                    priceConversion = entry.quantity;
                }else if (ContractFactory.getInstance().isOption(contract)){
                    priceConversion = entry.price;
                }
            }
            if(ContractFactory.getInstance().isStrategy(contract)){
                priceConversion = OakOrderEntryConfig.getSpreadPriceConversionParamForContract((Strategy)contract);
            }
        }
        pendingOrder.setContract(contract);
        // OAK sets the session directly: precision 2 gives ELECTRONIC and any other precision
        // PIT_TRADED. With no contract, the execution mode is not set here.
        if (contract != null){
            pendingOrder.setExecutionMode((contract.getInstrument().getPrecision() == 2) ? TradeType.ELECTRONIC : TradeType.PIT_TRADED);        
        }

        // TRANSACT_TIME sets both source and target times through setTimeWithOffsets on the raw
        // parsed millis; a failure is logged and reported, and both times stay unset.
        if (response.hasTag(FixTag.TAG_TRANSACT_TIME)){
            try{
                String value = response.getString(FixTag.TAG_TRANSACT_TIME);
                Date updateDate = FixDateParser.parse(value);
                Timestamp2 date = new Timestamp2(contract);
                date.setTimeWithOffsets(updateDate.getTime());
                pendingOrder.setSourceTime(date);
                pendingOrder.setTargetTime(date);
            }catch(Exception e){
                OeLogger.logger.log("OakOrder: Exception when parsing timestamp:"+e.getMessage());
                ErrorReporter.report(e, OrderFactory.class, "OAKOrder: Exception when parsing order date timestamp: "+response);
            }
        }
        // The OAK price is first turned into a string by oakPriceToCvs. It then goes through the
        // ITC conversion, or, for contracts the config marks as non-ITC, is parsed as a double,
        // where a parse failure leaves NaN and the price unset. With no contract, the raw price is
        // used, and stop-with-limit types store it as the stop price.
        if(response.hasTag(FixTag.TAG_PRICE)) {
            double price = response.getDouble(FixTag.TAG_PRICE);
            String oakPrice = OakUtils.oakPriceToCvs(contract, price, priceConversion);
            double priceItc = Double.NaN;
            if(!OakOrderEntryConfig.isNonITCPrice(contract)) {
                priceItc = OakUtils.oakPriceToCvsItc(contract, oakPrice);
            }else {
                try {
                    priceItc = Double.parseDouble(oakPrice);
                } catch (Throwable t) {
                    ErrorReporter.report(t, OrderFactory.class, "OrderFactory.buildOAKOrder()->formatPrice "+oakPrice+" for contract "+contract);
                } 
            }
            if(contract == null) priceItc = price;
            if(!Double.isNaN(priceItc)){
                if (OrderEntryUtilities.isStopWithLimitType( pendingOrder.getExchange())){
                    pendingOrder.setStopPrice(priceItc);
                } else {
                    pendingOrder.setPrice(priceItc);
                }
            }
        }
        // STOP_PX goes through the same conversion and, when not NaN, always sets the order price.
        if(response.hasTag(FixTag.TAG_STOP_PX)) {
            double stopPx = response.getDouble(FixTag.TAG_STOP_PX);
            String stopPrice = OakUtils.oakPriceToCvs(contract, stopPx, priceConversion);
            double stopPriceItc = Double.NaN;
            if(!OakOrderEntryConfig.isNonITCPrice(contract)) {
                stopPriceItc = OakUtils.oakPriceToCvsItc(contract, stopPrice);
            }else {
                try {
                    stopPriceItc = Double.parseDouble(stopPrice);
                } catch (Throwable t) {
                    ErrorReporter.report(t, OrderFactory.class, "OrderFactory.buildOAKOrder()->formatStopPrice "+stopPrice+" for contract "+contract);
                }
            }
            if(contract == null) stopPriceItc = stopPx;
            if(!Double.isNaN(stopPriceItc)){
                pendingOrder.setPrice(stopPriceItc);
            }
        }
        // Unlike the other builders, this check reads PRICE and STOP_PX again from the response,
        // so it compares the raw route values rather than the converted ones.
        if(ThemeRules.isUnlockedMode()) {
            if (pendingOrder.getExchange() == OrderType.STWL) {
                if (Double.compare(response.getDouble(FixTag.TAG_PRICE
                ), response.getDouble(FixTag.TAG_STOP_PX)) == 0) {
                    pendingOrder.setExchange(OrderType.STL);
                }
            }
        }
        // OAK entered-by comes from its own tag and stays unset when that tag is absent.
        if (response.hasTag(FixTag.TAG_OAK_ENTERED_BY)) {
            pendingOrder.setTag(OrderLinkType.ENTERED_BY, response.getString(FixTag.TAG_OAK_ENTERED_BY));
        }
        return pendingOrder;
    }

    /**
     * Adds the TT fields: account, secondary order id link, contract parsed from the whole
     * response, a fixed ELECTRONIC session, one timestamp for both source and target, and prices
     * scaled by a tick divisor taken from the TT symbol record.
     */
    private static CVSOrder buildTtOrder(AccountSettings accountSettings, Object order, CVSOrder pendingOrder) {
        FixResponse response = (FixResponse) order;

        String account = response.getString(FixTag.TAG_ACCOUNT);

        FeedSource mode = accountSettings != null ? accountSettings.getMode() : null;
        String firmId = accountSettings != null ? accountSettings.findProperty(AccountSettings.firmKey) : null;
        String userName = accountSettings != null ? accountSettings.getUserName() : null;

        pendingOrder.setAccount(new Security(mode, firmId, account, userName));
        if (response.hasTag(FixTag.TAG_SECONDARY_ORDER_ID)){ pendingOrder.setTag(OrderLinkType.SECONDARY_OID,response.getString(FixTag.TAG_SECONDARY_ORDER_ID)); }
        TradeType executionMode = TradeType.ELECTRONIC;
        pendingOrder.setExecutionMode(executionMode);
        Contract contract = TTSecurityUtils.parseContract(response);

        pendingOrder.setContract(contract);

        // TRANSACT_TIME minus the ServerTime zone offset gives both times, so an offset of
        // 3,600,000 moves the time one hour earlier; any failure is only logged and leaves both
        // times unset.
        try {
            String transactTime = response.getString(FixTag.TAG_TRANSACT_TIME);
            long offset = ServerTime.getInstance().getZoneOffset();
            Timestamp2 date = new Timestamp2(contract);
            Date updateDate = FixDateParser.parse(transactTime);
            date.setMillis(updateDate.getTime() - offset);
            pendingOrder.setSourceTime(date);
            pendingOrder.setTargetTime(date);
        } catch (Exception e) {
            OeLogger.logger.log("TTOrder: "+e.getMessage());
        }

        // The symbol record is looked up only when SECURITY_TYPE is present, with the future flag
        // true exactly for "FUT".
        String securityType = response.getString(FixTag.TAG_SECURITY_TYPE);
        TtSymbolRecord entryByTtSymbol = null;
        if (securityType != null){
            boolean future = securityType.equals("FUT");
            entryByTtSymbol = OrderEntryConfig.lookupTtSymbol(pendingOrder.getOriginalCommodity(), future);
        }

        String tickDivisor = "1";
        // Futures use the record's futures and options conversion parameters. Any other security type keeps a divisor of
        // "1".
        if (entryByTtSymbol != null) {
            // Only FUT and OPT change the divisor; securityType cannot be null here, because a
            // record is looked up only when it was present.
            if (securityType.equals("FUT")) {
                tickDivisor = entryByTtSymbol.futuresConversionParam;
            } else if (securityType.equals("OPT")) {
                tickDivisor = entryByTtSymbol.optionsConversionParam;
            }
        }

        double price = Double.NaN;
        double stopPrice = Double.NaN;
        // The same price and stop rules as the CQG builder apply, with scalePrice applied to each
        // value.
        if(response.hasTag(FixTag.TAG_PRICE)) {
            price = response.getDouble(FixTag.TAG_PRICE);
            double priceValue = TTSecurityUtils.scalePrice(price, tickDivisor);
            if(!Double.isNaN(priceValue)){
                if (OrderEntryUtilities.isStopWithLimitType( pendingOrder.getExchange())){
                    pendingOrder.setStopPrice(priceValue);
                } else {
                    pendingOrder.setPrice(priceValue);
                }
            }
        }
        if(response.hasTag(FixTag.TAG_STOP_PX)) {
            stopPrice = response.getDouble(FixTag.TAG_STOP_PX);
            double stopValue = TTSecurityUtils.scalePrice(stopPrice, tickDivisor);
            if(!Double.isNaN(stopValue)){
                pendingOrder.setPrice(stopValue);
            }
        }

        // The comparison uses the unscaled values, and two NaNs count as equal.
        if(ThemeRules.isUnlockedMode()) {
            if (pendingOrder.getExchange() == OrderType.STWL) {
                if (Double.compare(price, stopPrice) == 0) {
                    pendingOrder.setExchange(OrderType.STL);
                }
            }
        }

        return pendingOrder;
    }

    /**
     * Adds the RTH fields: account, client order id, entered-by, at most one feature from
     * EXEC_INST, the contract found by name from the original commodity, the session from
     * precision, one timestamp for both source and target, and prices as reported.
     */
    private static CVSOrder buildRthOrder(AccountSettings accountSettings, Object order, CVSOrder pendingOrder) {
        FixResponse response = (FixResponse)order;

        String cqgaccount = response.getString(FixTag.TAG_ACCOUNT);

        FeedSource mode = accountSettings != null ? accountSettings.getMode() : null;
        String firmId = accountSettings != null ? accountSettings.findProperty(AccountSettings.firmKey) : null;
        String userName = accountSettings != null ? accountSettings.getUserName() : null;
        pendingOrder.setAccount(new Security(mode, firmId, cqgaccount, userName));
        String clientorderId = response.hasTag(FixTag.TAG_SECONDARY_ORDER_ID) ? response.getString(FixTag.TAG_SECONDARY_ORDER_ID) : "";
        pendingOrder.setClientOrderId(clientorderId);
        String enteredBy = response.getString(FixTag.TAG_DELIVER_TO_SUB_ID);
        pendingOrder.setTag(OrderLinkType.ENTERED_BY, enteredBy == null ? "" : enteredBy);

        try {
            if (response.hasTag(FixTag.TAG_EXEC_INST)) {
                String execInst = response.getString(FixTag.TAG_EXEC_INST);
                // detect orders with features
                if( OrderFlag.ICEBERG.matches(execInst) ) {
                    if(response.hasTag(FixTag.TAG_MAX_SHOW)){
                        pendingOrder.addContingency(OrderFeature.ICEBERG);
                        ObjectList list = new ObjectList(1);
                        int max = response.getInt(FixTag.TAG_MAX_SHOW);
                        list.add(max);
                        pendingOrder.setIcebergType(SelectionMode.FIXED);
                        pendingOrder.setIcebergPattern(list.getView());
                    }
                } else if( OrderFlag.AON.matches(execInst) ) {
                    pendingOrder.addContingency(OrderFeature.AON);
                } else if( OrderFlag.QTS.matches(execInst) ) {
                    if (response.hasTag(FixTag.TAG_TRIGGER_QTY)){
                        pendingOrder.addContingency(OrderFeature.QTS);
                        int count = response.getInt(FixTag.TAG_TRIGGER_QTY);
                        pendingOrder.setQtsCount( count );
                    }
                }
            }
        } catch (Throwable e) {
            OeLogger.logger.log("RTHOrder: " + e.getMessage());
        }

        String priceConversionD = "1";
        String priceConversionE = "1";
        Contract contract = ContractFactory.getInstance().findContractByName( pendingOrder.getOriginalCommodity() );
        pendingOrder.setContract(contract);
        if (contract != null){
            try {
                int precision = contract.getInstrument().getPrecision();
                TradeType session = OrderEntryUtilities.codeToSessionType((byte) precision);
                pendingOrder.setExecutionMode(session);
            } catch (Exception e) {
                ErrorReporter.report(e, OrderFactory.class, "Exception when setting session for order: " + pendingOrder.getId());
                pendingOrder.setExecutionMode(TradeType.ELECTRONIC);
            }
        } else {
            pendingOrder.setExecutionMode(TradeType.ELECTRONIC);
        }

        try {
            // TRANSACT_TIME is shifted by adding zoneOffsetAt, as in the FIX builders, and used
            // for both source and target time; a failure is logged and leaves both unset.
            Date updateDate = FixDateParser.parse( response.getString(FixTag.TAG_TRANSACT_TIME) );

            long millis = updateDate.getTime();

            long offset = -TimeOffsets.zoneOffsetAt(millis);
            millis -= offset;

            Timestamp2 date = new Timestamp2(contract);
            date.setMillis(millis);

            pendingOrder.setSourceTime(date);
            pendingOrder.setTargetTime(date);
        } catch (Exception e) {
            OeLogger.logger.log("RTHOrder: "+ e.getMessage());
        }

        CVS.contract.Security baseContract = null;
        double price = Double.NaN;
        double stopPrice = Double.NaN;
        String priceConversion = "1";
        try {
            if (ContractFactory.getInstance().isFuture(contract)) {
                priceConversion = priceConversionD;
            } else if (ContractFactory.getInstance().isOption(contract)) {
                priceConversion = priceConversionE;
            } else if (ContractFactory.getInstance().isStrategy(contract)) {
                priceConversion = "1";
            }
        } catch (Exception e) {
            OeLogger.logger.log("RTHOrder: Price Conversion Param exception - "+e.getMessage());
        }
        // Prices are not scaled here. PRICE becomes the stop price for stop-with-limit types and
        // the price otherwise, and STOP_PX overwrites the price when present.
        if(response.hasTag(FixTag.TAG_PRICE)) {
            price = response.getDouble(FixTag.TAG_PRICE);
            double priceValue = price;
            if(!Double.isNaN(priceValue)){
                if (OrderEntryUtilities.isStopWithLimitType( pendingOrder.getExchange())){
                    pendingOrder.setStopPrice(priceValue);
                } else {
                    pendingOrder.setPrice(priceValue);
                }
            }
        }
        if(response.hasTag(FixTag.TAG_STOP_PX)) {
            stopPrice = response.getDouble(FixTag.TAG_STOP_PX);
            double stopValue = stopPrice;
            if(!Double.isNaN(stopValue)){
                pendingOrder.setPrice(stopValue);
            }
        }
        if(ThemeRules.isUnlockedMode()) {
            if (pendingOrder.getExchange() == OrderType.STWL) {
                if (Double.compare(price, stopPrice) == 0) {
                    pendingOrder.setExchange(OrderType.STL);
                }
            }
        }

        return pendingOrder;
    }
    
    /**
     * Splits EXEC_INST on single spaces and maps each token through OrderFlag.fromCode, keeping
     * token order. Null or whitespace-only input yields null rather than an empty list, and
     * consecutive spaces produce empty tokens that are also passed to fromCode.
     */
    private static ObjectList parseExecInst(String execInst) {
        if (execInst == null){
            return null;
        }
        if (execInst.trim().length()==0 ){
            return null;
        }
        ObjectList flags = new ObjectList();
        String[] tokens = execInst.split(" ");
        for (String token : tokens) {
            OrderFlag rule = OrderFlag.fromCode(token);
            flags.add(rule);
        }
        return flags;
    }

    /**
     * Chooses the Order subtype: an order with a non-empty account list becomes an OrderDraft
     * whatever its leg count. Otherwise one leg gives Order, and any other leg count, including
     * zero, gives MultiLegOrder2.
     */
    public static Order wrapOrder(MultiLegOrder order) {
        if (order.getAccountList().size() > 0) {
            return new OrderDraft(order);
        }
        if (order.getLegCount() == 1) {
            return new Order(order);
        } else {
            return new MultiLegOrder2(order);
        }
    }

    /**
     * The server-side order of a placed CVSOrder: legs and terms from the order's state, with the
     * client and server ids (the report reads the server id through getExchange), the account,
     * the status and the quantities the server knows it by.
     */
    public static Order fromOrder(CVSOrder order) {
        // The fully qualified name refers to a different class that shares this one's simple name;
        // its result is wrapped into the subtype that wrapOrder chooses.
        Order result = wrapOrder(CVS.orderentry.OrderFactory.fromState(order));
        String clientId = order.getTag(OrderLinkType.CLIENT_ORDER);
        // The id is the client order tag when present, otherwise this order id; the symbol always
        // receives this order id.
        result.setId(clientId != null ? clientId : order.getThisOrderId());
        result.setSymbol(order.getThisOrderId());
        result.setSecurity(order.getAccount());
        result.setStatus(order.getState());
        result.setTotalSize(order.getTotalQty());
        result.setFilledSize(order.getFilledQty());
        // The update time is copied only when a builder set a source time, from a placement or
        // transact time; otherwise updatedAt stays as wrapOrder produced it.
        if (order.getSourceTime() != null) {
            result.setUpdatedAt(order.getSourceTime().getMillis());
        }
        // CVSOrder keeps the FIX ListID (tag 66) under firmId.
        result.setListId(order.getFirmId());
        return result;
    }

    /**
     * A copy keeps the runtime subtype: OrderDraft is tested first, then MultiLegOrder2, and
     * anything else is copied as a plain Order.
     */
    public static Order copyOrder(Order order) {
        if (order instanceof OrderDraft) {
            return new OrderDraft(order);
        } else if (order instanceof MultiLegOrder2) {
            return new MultiLegOrder2(order);
        } else {
            return new Order(order);
        }
    }
}
