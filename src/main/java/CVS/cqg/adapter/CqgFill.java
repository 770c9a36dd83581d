/*
 * Builds fill records from a CQG FIX execution response by copying ids, account, status,
 * quantities, converted prices and timestamps onto the FilledOrder base, then replacing the order
 * id with a composite key. create builds one fill. parseMultipleFills builds the same full fill,
 * then walks the leg fields after the leg-count tag and turns each leg group into a child fill
 * whose parentOrder is that full fill. Leg fills come from the private constructor with skipLog
 * set, which stops after the fields common to all legs. createLegFill then fills in symbol,
 * contract, side, quantity, price, time and key from the leg values.
 */
package CVS.cqg.adapter;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.Pair2;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Strategy;
import CVS.contract.TimeOffsets;
import CVS.r.order.AccountSettings;
import CVS.r.order.DisplayFeatures;
import CVS.order.ExecutionStatus;
import CVS.order.FeedSource;
import CVS.order.TradeType;
import CVS.order.text.MMMStringUtility;
import CVS.order.text.OeDefaults;
import CVS.order.text.OeLogger;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.FilledOrder;
import CVS.fix.codes.FixDateParser;
import CVS.fix.codes.FixResponse;
import CVS.fix.codes.Side;
import CVS.fix.codes.FixTag;
import CVS.fix.codes.OrderType;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

/**
 *  Fill parsed from a CQG FIX response; a spread fill can also be split into leg fills.
 */
public class CqgFill extends FilledOrder
{
    /**
     * Raw client order id from the response; unlike the order id, it is never replaced by the
     * composite key.
     */
    private String clientOrderId = null;

    /**
     * Numeric part split from the text tag by MMMStringUtility.parseMMM; stays NaN when the text
     * tag is absent or does not parse.
     */
    private double parsedValue = Double.NaN;
    /**
     * Unconverted CQG price (last price, else average price, or the leg price); the converted
     * value is what goes to setQuantity.
     */
    private double lastPrice = Double.NaN;
    /**
     * Set when the symbol entry's reference is "MarkAsSpread"; it makes isElectronic return true
     * and keeps the trade id out of the key.
     */
    private boolean spreadMarked = false;
    /** CQG symbol text of the fill (or of the leg). */
    private String symbol = null;
    /** Chain order id, kept only when the response carries one. */
    private String chainOrderId = null;
    /** Secondary order id, empty when the response has none. */
    private String secondaryOrderId = "";
    /** Deliver-to sub id, empty when the response has none. */
    private String deliverToSubId = "";

    /**
     * Works in two stages. Account, ids, booked flag, client ref, status, order quantity,
     * placement time, text, time in force and expiration are read for every fill. With skipLog
     * true it returns after expiration, leaving symbol, contract, side, prices, transact time,
     * order type and key to the caller, as createLegFill does. With skipLog false, the order id
     * set early is the raw FIX order id only until the key built at the end overwrites it.
     */
    private CqgFill(AccountSettings cqgSettings, DisplayFeatures displayFeatures, FixResponse fixResponse, boolean skipLog)
    {
        //account ID, sales series number
        String accountId = fixResponse.getString(FixTag.TAG_ACCOUNT);
        String salesSeriesNumber = fixResponse.getString(FixTag.TAG_SALES_SERIES_NUMBER);
        // The account is built from the account id and sales series number; the other descriptor
        // parts are left null.
        AccountDescription account = new AccountDescription(accountId, null, salesSeriesNumber, null, null);
        account.setSettings(cqgSettings);
        setAccount(account);

        //order id, client order id
        String orderId = fixResponse.getString(FixTag.TAG_ORDER_ID);
        setOrderId(orderId);
        this.clientOrderId = fixResponse.getString(FixTag.TAG_CLIENT_ORDERID);
        // Chain order id stays null unless the tag is present with a non-null value.
        if (fixResponse.hasTag(FixTag.TAG_CHAIN_ORDER_ID))
        {
            String chainOrderId = fixResponse.getString(FixTag.TAG_CHAIN_ORDER_ID);
            if (null != chainOrderId) {
                setChainOrderId(chainOrderId);
            }
        }

        //execution id
        if (fixResponse.hasTag(FixTag.TAG_EXEC_ID))
        {
            // venue2 holds the execution id; it becomes the first part of the key here and in
            // createLegFill.
            venue2 = fixResponse.getString(FixTag.TAG_EXEC_ID);
        }

        //secondary order id
        String secondaryOrderId = fixResponse.hasTag(FixTag.TAG_SECONDARY_ORDER_ID) ?
            fixResponse.getString(FixTag.TAG_SECONDARY_ORDER_ID) : "";
        setSecondaryOrderId(secondaryOrderId);

        //is booked
        if (fixResponse.hasTag(FixTag.CQG_TAG_FILL_CARE_ORDER_REQUEST_ID))
        {
            // Only the presence of the care-order request id tag marks the fill as booked; its
            // value is not read.
            setBooked(true);
        }

        //client ref
        if (fixResponse.hasTag(FixTag.CQG_TAG_SECONDARY_CL_ORDER_ID))
        {
            setClientRef(fixResponse.getString(FixTag.CQG_TAG_SECONDARY_CL_ORDER_ID));
        }

        //replaced by
        if (fixResponse.hasTag(FixTag.TAG_LIST_ID))
        {
            setReplacedBy(fixResponse.getString(FixTag.TAG_LIST_ID));
        }

        //delivery destination
        String deliverToSubId = fixResponse.getString(FixTag.TAG_DELIVER_TO_SUB_ID);
        setDeliverToSubId(deliverToSubId == null ? "" : deliverToSubId);

        //handle unreported status
        boolean displayFills = false;
        if(displayFeatures != null)
        {
            displayFills = displayFeatures.isEnabled(DisplayFeatures.displayFillsFlag);
        }
        // With the display-fills feature on, status follows the check-mark tag: true gives
        // REPORTED, while absent, false or unreadable gives UNREPORTED. With the feature off or
        // displayFeatures null, status is NEW.
        if (displayFills)
        {
            boolean reported = false;
            if (fixResponse.hasTag(FixTag.CQG_TAG_ORDER_CHECK_MARK))
            {
                try
                {
                    reported = fixResponse.getBoolean(FixTag.CQG_TAG_ORDER_CHECK_MARK);
                } catch (Exception e)
                {
                    ErrorReporter.report(e, getClass(), "CQGFill: exception settings reported/unreported flag");
                }
            }
            setStatus(reported ? ExecutionStatus.REPORTED : ExecutionStatus.UNREPORTED);
        } else
        {
            setStatus(ExecutionStatus.NEW);
        }

        //order quantity
        try
        {
            // A missing or bad order quantity only prints a stack trace; construction carries on.
            setOrderQuantity(fixResponse.getInt(FixTag.TAG_ORDER_QTY));
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        //price conversion params and contract of the symbol
        String futureParam = "1";
        String optionParam = "1";
        Contract contract = null;
        String symbol = fixResponse.getString(FixTag.TAG_SYMBOL);
            CQGLongSymbol cqgSymObj = CqgUtils.parseCqgSymbol(symbol);
            if (null != cqgSymObj)
            {
                contract = cqgSymObj.getCVSContract();
                if (null != cqgSymObj.entry)
                {
                    futureParam = cqgSymObj.entry.quantity;
                    optionParam = cqgSymObj.entry.price;
                }
            }

        //order date/time
        String sDate = fixResponse.getString(FixTag.CQG_TAG_ORDER_PLACEMENT_TIME);
        if (sDate != null)
        {
            try
            {
                java.util.Date fixDate = FixDateParser.parse(sDate);
                long transactionTimeMs = fixDate.getTime();
                // The offset is the negated zone offset, so subtracting it adds the zone offset:
                // with a zone offset of 3600000 ms, a parsed instant t is stored as t + 3600000.
                long offset = -TimeOffsets.zoneOffsetAt(transactionTimeMs);
                Timestamp2 t = new Timestamp2(contract);
                t.setMillis(transactionTimeMs - offset);
                // Placement time goes to setInstrumentRef; parse failures are only logged, and the
                // field is left unset.
                setInstrumentRef(t);
            } catch (Exception e)
            {
                OeLogger.logger.log("CQGFill -> setOrderdate(): " + e.getMessage());
            }
        }

        //order id 2, MMM value
        if (fixResponse.hasTag(FixTag.TAG_TEXT))
        {
            String orderId2 = fixResponse.getString(FixTag.TAG_TEXT);
            if (orderId2 != null)
            {
                // If the text parses as MMM, order id 2 becomes its key part and parsedValue its
                // number; otherwise the raw text becomes order id 2.
                Pair2 pair = MMMStringUtility.parseMMM(orderId2);
                if(pair != null)
                {
                    orderId2 = (String) pair.getKey();
                    parsedValue = (Double) pair.getValue();
                }
            }
            setOrderId2(orderId2);
        }

        //time in force
        if (fixResponse.hasTag(FixTag.TAG_TIME_IN_FORCE))
        {
            String tif = fixResponse.getString(FixTag.TAG_TIME_IN_FORCE);
            super.setTimeInForce(OeDefaults.boldRenderer.parseQuoteRequest(tif));
        }

        //expiration date
        String expStr = fixResponse.getString(FixTag.TAG_EXPIRE_DATE);
        if (expStr != null)
        {
            try
            {
                java.util.Date expDt = FixDateParser.DateParser.parse(expStr);
                // Expiration uses the date-only parser and is stored through setTimestamp2; a bad
                // value is reported, and the field is left unset.
                super.setTimestamp2(expDt.getTime());
            } catch (Exception e)
            {
                ErrorReporter.report(e, getClass(), "CQGFill - exception for expiration date " + expStr);
            }
        }

        // Leg fills stop here; createLegFill sets the remaining fields from the leg values instead
        // of the spread-level ones.
        if (skipLog)
        {
            return;
        }

        //symbol
        setSymbol(symbol);

        //contract
        setPrice(contract);

        //spread marked
        if (null != cqgSymObj && null != cqgSymObj.entry)
        {
            // Only an exact, case-sensitive "MarkAsSpread" reference sets the flag.
            String marker = cqgSymObj.entry.reference;
            if (marker != null && marker.equals("MarkAsSpread"))
            {
                spreadMarked = true;
            }
        }

        //session type
        if (contract != null)
        {
            // Session type is resolved from the contract; a lookup failure or a missing contract
            // both fall back to ELECTRONIC.
            try
            {
                setStatus(OrderEntryUtilities.resolveSessionType(contract));
            } catch (Exception e)
            {
                ErrorReporter.report(e, CqgFill.class, "Exception when setting session for this fill");
                setStatus(TradeType.ELECTRONIC);
            }
        } else
        {
            setStatus(TradeType.ELECTRONIC);
        }

        //side
        String side = fixResponse.getString(FixTag.TAG_SIDE);
        try
        {
            // An unrecognised side is dropped silently, leaving the side unset.
            setSide(Side.toFixSide(side));
        } catch (Throwable t)
        {
        }

        //last quantity
        setLastQuantity(fixResponse.getInt(FixTag.TAG_LAST_SHARES));
        try
        {
            int orderQty = fixResponse.getInt(FixTag.TAG_ORDER_QTY);
            int lastQty = fixResponse.getInt(FixTag.TAG_LAST_SHARES);
            int cumQty = fixResponse.getInt(FixTag.TAG_CUM_QTY);
            // Filled quantity = order qty − cumulative qty + last qty; for example, order 10,
            // cumulative 6 and last 2 give 6. Any unreadable quantity is reported, and the value
            // is left unset.
            setFilledQuantity(orderQty - cumQty + lastQty);
        } catch (Exception e)
        {
            ErrorReporter.report(e, getClass());
        }

        // The conversion param follows the contract kind. Futures use the entry quantity value,
        // options the entry price value and strategies the configured param. Any other contract,
        // including null, keeps "1", as does an exception thrown by the checks.
        String pcp = "1";
        try
        {
            if (ContractFactory.getInstance().isFuture(contract))
            {
                pcp = futureParam;
            } else if (ContractFactory.getInstance().isOption(contract))
            {
                pcp = optionParam;
            } else if (ContractFactory.getInstance().isStrategy(contract))
            {
                pcp = CqgOrderEntryConfig.findPriceConversionParam(contract);
            }
        } catch (Exception e)
        {
            OeLogger.logger.log("CQGOrder: Price Conversion Param exception - " + e.getMessage());
        }

        double price;
        // Last price is preferred, and average price is used only when the last-price tag is
        // missing. The raw value is kept in lastPrice and the converted one is passed to
        // setQuantity.
        if (fixResponse.hasTag(FixTag.TAG_LAST_PX))
        {
            this.lastPrice = fixResponse.getDouble(FixTag.TAG_LAST_PX);
            price = CQGLongSymbol.fromCQGPriceToCVS(lastPrice, pcp);
        } else
        {
            this.lastPrice = fixResponse.getDouble(FixTag.TAG_AVG_PX);
            price = CQGLongSymbol.fromCQGPriceToCVS(lastPrice, pcp);
        }
        setQuantity(price);

        // Strategy fills keep their type code; for others, overridePFI may supply one, and a space
        // means no override.
        if (!(contract instanceof Strategy))
        {
            char tc = CqgUtils.overridePFI(price, contract);
            if (' ' != tc)
            {
                setTypeCode(tc);
            }
        }

        //transact time
        String transactionTime = null;
        if (fixResponse.hasTag(FixTag.TAG_TRANSACT_TIME))
        {
            transactionTime = fixResponse.getString(FixTag.TAG_TRANSACT_TIME);
        }
        // Transact time gets the same zone shift as placement time and goes to setTimestamp; with
        // no tag, no timestamp is set.
        if (transactionTime != null)
        {
            try
            {
                Timestamp2 t = new Timestamp2(contract);
                java.util.Date fixDate = FixDateParser.parse(transactionTime);
                long transactionTimeMs = fixDate.getTime();
                long offset = -TimeOffsets.zoneOffsetAt(transactionTimeMs);
                t.setMillis(transactionTimeMs - offset);
                setTimestamp(t);
            } catch (Exception e)
            {
                ErrorReporter.report(e, getClass(), "CQGFill - exception for transactionTime " + transactionTime);
            }
        }

        //order type
        if (fixResponse.hasTag(FixTag.TAG_ORD_TYPE))
        {
            String tempOrderType = fixResponse.getString(FixTag.TAG_ORD_TYPE);
            setRouting(OrderType.toFixType(tempOrderType));
        }

        //generate the key
        StringBuilder sb= StringBuilderPool.borrow();
        sb.append(venue2 == null ? "" : venue2).append("_");
        sb.append(orderId == null ? "" : orderId).append("_");
        sb.append(symbol == null ? "" : symbol).append("_");

        // The trade id is left out for strategy contracts, for unresolved symbols starting with
        // "U.", and for spread-marked fills.
        boolean skipTradeId = false;
        if (contract instanceof Strategy)
        {
            skipTradeId = true;
        } else if (contract == null && symbol != null && symbol.startsWith("U."))
        {
            skipTradeId = true;
        } else if (spreadMarked)
        {
            skipTradeId = true;
        }

        if (!skipTradeId)
        {
            String tradeId = fixResponse.getString(FixTag.CQG_TAG_TRADE_ID);
            if (tradeId != null)
            {
                sb.append(tradeId).append("_");
            }
        }

        sb.append(getSide()).append("_");
        sb.append(getTimeInForce()).append("_");
        if (account != null)
        {
            sb.append(account.getId()).append("_");
        }
        sb.append(FeedSource.CQG);
        setOrderId(sb.toString());
        // The builder goes back to the pool only after toString has copied its content into the
        // key.
        StringBuilderPool.recycle(sb);
    }

    /**
     * Base fields come from super and CQG fields from the other fill's getters; spreadMarked is
     * not copied and stays false.
     */
    public CqgFill(CqgFill otherFill)
    {
        super(otherFill);

        setSecondaryOrderId(otherFill.getSecondaryId());
        this.symbol = otherFill.getSymbol();
        this.chainOrderId = otherFill.getChainOrderId();
        this.deliverToSubId = otherFill.getDeliverToSubId();
        this.clientOrderId = otherFill.getClientOrderId();
        this.lastPrice = otherFill.getLastPrice();
        this.parsedValue = otherFill.getParsedValue();
    }

    /**
     * Starts from a skipLog fill of the whole response, so account, ids, status, time in force and
     * expiration match the parent, then applies leg values. Side, quantity and price failures are
     * reported, and the quantity then stays -1 and the price NaN.
     */
    private static CqgFill createLegFill(AccountSettings cqgSettings, DisplayFeatures displayFeatures, FixResponse fixResponse, 
        String legSymbol, String legSide, String lastPx, String qty, String transactionTime, String tradeId)
    {
        CqgFill legFill = new CqgFill(cqgSettings, displayFeatures, fixResponse, true);

        //leg symbol
        legFill.setSymbol(legSymbol);

        CQGLongSymbol cqgSymObj = CqgUtils.parseCqgSymbol(legSymbol);
        Contract contract = null;
        if (null != cqgSymObj)
        {
            contract = cqgSymObj.getCVSContract();
        }

        legFill.setPrice(contract);

        //session type
        if (contract != null)
        {
            try
            {
                legFill.setStatus(OrderEntryUtilities.resolveSessionType(contract));
            } catch (Exception e)
            {
                ErrorReporter.report(e, CqgFill.class, "Exception when setting session for this fill");
                legFill.setStatus(TradeType.ELECTRONIC);
            }
        } else
        {
            legFill.setStatus(TradeType.ELECTRONIC);
        }

        //leg side
        try
        {
            legFill.setSide(Side.toFixSide(legSide));
        } catch (Throwable e)
        {
            ErrorReporter.report(e, CqgFill.class);
        }

        //leg quantity
        int legQty = -1;
        //remove part after decimal point
        if (qty.contains("."))
        {
            // Keeps only the integer part, with no rounding: "3.0" becomes "3" and then 3. An
            // empty qty fails to parse and leaves -1.
            qty = qty.substring(0, qty.indexOf("."));
        }

        try
        {
            legQty = Integer.parseInt(qty);
        } catch (NumberFormatException nfe)
        {
            ErrorReporter.report(nfe, CqgFill.class);
        }
        legFill.setLastQuantity(legQty);

        //last leg price
        double parsedLastPx = Double.NaN;
        try
        {
            parsedLastPx = Double.parseDouble(lastPx);
        } catch (NumberFormatException nfe)
        {
            ErrorReporter.report(nfe, CqgFill.class);
        }

        String futureParam = "1";
        String optionParam = "1";
        if (null != cqgSymObj && null != cqgSymObj.entry)
        {
            futureParam = cqgSymObj.entry.quantity;
            optionParam = cqgSymObj.entry.price;
        }

        String pcp = "1";
        try
        {
            if (ContractFactory.getInstance().isFuture(contract))
            {
                pcp = futureParam;
            } else if (ContractFactory.getInstance().isOption(contract))
            {
                pcp = optionParam;
            } else if (ContractFactory.getInstance().isStrategy(contract))
            {
                pcp = CqgOrderEntryConfig.findPriceConversionParam(contract);
            }
        } catch (Exception e)
        {
            OeLogger.logger.log("CQGFill: Price Conversion Param exception - " + e.getMessage());
        }

        legFill.lastPrice = parsedLastPx;
        double leg_price = CQGLongSymbol.fromCQGPriceToCVS(parsedLastPx, pcp);
        legFill.setQuantity(leg_price);

        // Unlike the full fill, the type-code override is applied whatever the contract kind.
        char tc = CqgUtils.overridePFI(leg_price, contract);
        if (' ' != tc)
        {
            legFill.setTypeCode(tc);
        }

        //transact time
        if (transactionTime != null)
        {
            try
            {
                Timestamp2 t = new Timestamp2(contract);
                java.util.Date fixDate = FixDateParser.parse(transactionTime);
                long transactionTimeMs = fixDate.getTime();
                long offset = -TimeOffsets.zoneOffsetAt(transactionTimeMs);
                t.setMillis(transactionTimeMs - offset);
                legFill.setTimestamp(t);
            } catch (Exception e)
            {
                ErrorReporter.report(e, CqgFill.class, "CQGFill - exception for transactionTime " + transactionTime);
            }
        }

        //generate the key
        StringBuilder sb = StringBuilderPool.borrow();
        // Leg key is execId_orderId_legSymbol_tradeId_side_timeInForce_[accountName_]CQG. The
        // order id here is the raw FIX order id, because the skipLog constructor returned before
        // building a key. The trade id is always included, and the account name is used where the
        // full fill uses the account id.
        sb.append(legFill.venue2 == null ? "" : legFill.venue2).append("_");
        sb.append(legFill.getOrderId() == null ? "" : legFill.getOrderId()).append("_");
        sb.append(legSymbol == null ? "" : legSymbol).append("_");
        sb.append(tradeId == null ? "" : tradeId).append("_");
        sb.append(legFill.getSide()).append("_");
        sb.append(legFill.getTimeInForce()).append("_");
        if (legFill.getAccount() != null)
        {
            sb.append(legFill.getAccount().getName()).append("_");
        }
        sb.append(FeedSource.CQG);
        legFill.setOrderId(sb.toString());
        StringBuilderPool.recycle(sb);

        // Leg fills are returned locked.
        legFill.locked = true;
        return legFill;
    }

    public static CqgFill create(AccountSettings cqgSettings, DisplayFeatures displayFeatures, FixResponse fixResponse)
    {
        // Builds the full fill only; legs are ignored.
        return new CqgFill(cqgSettings, displayFeatures, fixResponse, false);
    }

    public static ObjectListView parseMultipleFills(AccountSettings cqgSettings, DisplayFeatures displayFeatures, FixResponse fixResponse)
    {
        // Returns null for a null response; otherwise the list starts with the full fill, followed
        // by one fill per leg group that carries a symbol, in field order.
        if (fixResponse == null)
        {
            return null;
        }

        ObjectList list = new ObjectList();
        CqgFill cqgFill = new CqgFill(cqgSettings, displayFeatures, fixResponse, false);
        list.add(cqgFill);

        int legNumber = fixResponse.getInt(FixTag.CQG_TAG_NO_LEGS);
        int size = fixResponse.size();
        int i = 1;
        // Moves i to the leg-count field, starting at field 1; leg fields are only read after it.
        while (!fixResponse.getField(i).getTag().matches(FixTag.CQG_TAG_NO_LEGS.toString()) && i < size)
        {
            i++;
        }
        int legcount = 0;
        boolean bFirstLeg = true;
        // Leg values accumulate across fields; bFirstLeg false means a symbol has been seen and a
        // leg is pending.
        String legSymbol = "", legSide = "", lastPx = "", qty = "", tradeId = "";
        String transactionTime = null;
        // Every leg uses the response's own transact time.
        if (fixResponse.hasTag(FixTag.TAG_TRANSACT_TIME))
        {
            transactionTime = fixResponse.getString(FixTag.TAG_TRANSACT_TIME);
        }
        while (i < size - 1)
        {
            // i is advanced before each read, so the leg-count field itself is skipped and the
            // last field read is size - 1.
            i++;
            try
            {
                // if we have reached the next leg
                if (fixResponse.getField(i).getTag().matches(FixTag.CQG_TAG_LEG_CURRENCY.toString()))
                {
                    // if a leg symbol was collected, add that leg into list and reset leg props
                    if (bFirstLeg == false)
                    {
                        // A leg-currency field opens a new group, so meeting one while a symbol is
                        // pending emits the previous leg. For example, CUR, SYM a, SIDE, PX, QTY,
                        // CUR, SYM b emits leg a at the second CUR and leg b after the loop.
                        CqgFill legFill = createLegFill(cqgSettings, displayFeatures, fixResponse, legSymbol, legSide, lastPx, qty, transactionTime, tradeId);
                        list.add(legFill);
                        // parentOrder is assigned directly, without setParent's electronic check.
                        legFill.parentOrder = cqgFill;
                        legSymbol = "";
                        legSide = "";
                        lastPx = "";
                        qty = "";
                        bFirstLeg = true;
                    }

                    legcount++;
                } else if (fixResponse.getField(i).getTag().matches(FixTag.CQG_TAG_LEG_SYMBOL.toString()))
                {
                    legSymbol = fixResponse.getField(i).getValueString();
                    // Only a symbol makes a leg pending; a group without a symbol field adds no
                    // fill.
                    bFirstLeg = false;
                } else if (fixResponse.getField(i).getTag().matches(FixTag.CQG_TAG_LEG_SIDE.toString()))
                {
                    legSide = fixResponse.getField(i).getValueString();
                } else if (fixResponse.getField(i).getTag().matches(FixTag.CQG_TAG_LEG_LAST_PX.toString()))
                {
                    lastPx = fixResponse.getField(i).getValueString();
                } else if (fixResponse.getField(i).getTag().matches(FixTag.CQG_TAG_LEG_QTY.toString()))
                {
                    qty = fixResponse.getField(i).getValueString();
                } else if (fixResponse.getField(i).getTag().matches(FixTag.CQG_TAG_LEG_TRADE_ID.toString()))
                {
                    tradeId = fixResponse.getField(i).getValueString();
                }
            } catch (Exception e)
            {
                // A failure on one field is reported, and scanning continues with the next field.
                ErrorReporter.report(e, CqgFill.class, "CQGFill - getMultipleFills from response: " + fixResponse);
            }
        }

        //Add last leg
        if (bFirstLeg == false)
        {
            // The last group has no following currency field, so its pending leg is emitted here.
            CqgFill legFill = createLegFill(cqgSettings, displayFeatures, fixResponse, legSymbol, legSide, lastPx, qty, transactionTime, tradeId);
            list.add(legFill);
            legFill.parentOrder = cqgFill;
        }

        return list.getView();
    }

    public String getClientOrderId()
    {
        return clientOrderId;
    }

    public String getSymbol()
    {
        return symbol;
    }

    void setSymbol(String symbol)
    {
        this.symbol = symbol;
    }

    public String getChainOrderId()
    {
        return chainOrderId;
    }

    void setChainOrderId(String chainOrderId)
    {
        this.chainOrderId = chainOrderId;
    }

    public String getSecondaryId()
    {
        return secondaryOrderId;
    }

    void setSecondaryOrderId(String secondaryOrderId)
    {
        this.secondaryOrderId = secondaryOrderId;
    }

    public String getDeliverToSubId()
    {
        return deliverToSubId;
    }

    void setDeliverToSubId(String deliverToSubId)
    {
        this.deliverToSubId = deliverToSubId;
    }

    public double getLastPrice()
    {
        return lastPrice;
    }

    @Override
    public void setLocked(boolean lockValue)
    {
        // Only stores the flag; createLegFill locks leg fills by writing the field directly.
        this.locked = lockValue;
    }

    /**
     *  @return true if CqgFill is marked as spread, otherwise the superclass result
     */
    @Override
    public boolean isElectronic()
    {
        if (spreadMarked)
        {
            return true;
        }
        else
        {
            return super.isElectronic();
        }
    }

    void setParent(FilledOrder parentOrder)
    {
        // Null clears the parent; a non-electronic parent is ignored, and the current parent is
        // kept.
        if (parentOrder == null)
        {
            this.parentOrder = parentOrder;
        } else if (parentOrder.isElectronic())
        {
            this.parentOrder = parentOrder;
        }
    }

    public double getParsedValue()
    {
        // NaN unless the text tag parsed as MMM or setParsedValue was called.
        return parsedValue;
    }

    void setParsedValue(double parsedValue)
    {
        this.parsedValue = parsedValue;
    }
}
