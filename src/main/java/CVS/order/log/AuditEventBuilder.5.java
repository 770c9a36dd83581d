package CVS.order.log;

import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderLinkType;
import CVS.order.OrderFeature;
import CVS.order.OrderType;
import CVS.order.account.AccountSettings;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.orderentry2.AccountDescription;
import CVS.quotes.ContractConverter;
import CVS.util.ErrorReporter;

/**
 * Static builders that turn order events into ParamMap audit records keyed by FieldTag. Each
 * builder follows the same order: header fields (session, timestamp, trading type, event), then
 * account, order identity and status, time in force, give-up and EFP fields, contracts,
 * contingencies, and finally order type and price. Because exceptions stop a builder at the
 * failing step, this order decides which fields survive a failure.
 */
public class AuditEventBuilder {
    
    /**
     * Builds the ORDER_PLACED event. The account and order fields are added only for non-null
     * arguments, so a null order yields just the header and account fields. The map is returned
     * even when building fails partway.
     */
    public static ParamMap orderPlaced(AccountDescription a, CVSOrder cvsOrder, boolean paperTrading) {
        ParamMap paramMap = new ParamMap();
        try {
            // TIMESTAMP is the moment this map is built, in milliseconds since the epoch, not the
            // time of the order event itself.
            paramMap.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            paramMap.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));

            // The boolean maps straight to the logged trading type: true gives PAPER_TRADING and
            // false gives LIVE_TRADING.
            TradingMode tm = (paperTrading)? TradingMode.PAPER_TRADING : TradingMode.LIVE_TRADING;
            paramMap.put(FieldTag.TRADING_TYPE, tm.toString());

            ReportEventType reportEvent = ReportEventType.ORDER_PLACED;
            paramMap.put(FieldTag.EVENT, reportEvent.toString());

            // Account
            if (a != null) {
                paramMap.put(FieldTag.ACCOUNT, a.getId());
                if (a.getName() != null)
                    paramMap.put(FieldTag.ACCOUNT_NAME, a.getName());
                if (a.getProvider() != null) {
                    paramMap.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.encode(a.getProvider()));
                    if (a.getSettings() != null) {
                        // FIRM is written whenever settings exist, even if the firm property is
                        // not found, while USER is written only when found. Neither is written
                        // without a provider, since settings are read only inside the provider
                        // check.
                        paramMap.put(FieldTag.FIRM, a.getSettings().findProperty(AccountSettings.firmKey));
                        if (a.getSettings().findProperty(AccountSettings.usernameKey) != null)
                            paramMap.put(FieldTag.USER, a.getSettings().findProperty(AccountSettings.usernameKey));
                    }
                }
            }

            if (cvsOrder != null) {
                paramMap.put(FieldTag.ORDER_NUMBER, cvsOrder.getThisOrderId());
                if (cvsOrder.getTag(OrderLinkType.ENTERED_BY) != null)
                    paramMap.put(FieldTag.ENTERED_BY, cvsOrder.getTag(OrderLinkType.ENTERED_BY));
                paramMap.put(FieldTag.ORDER_STATUS, OeDefaults.BuySellCodec.encode(cvsOrder.getState()));
                // CARE_FLAG is only ever "Y". For an order that is not accepted the tag is left
                // out rather than set to another value.
                if (cvsOrder.isAccepted()) {
                    paramMap.put(FieldTag.CARE_FLAG, "Y");
                }

                addTimeInForce(paramMap, cvsOrder);
                
                // Add trade type (give-up, EFP) fields
                addGiveUpFields(paramMap, cvsOrder);
                addEfpFields(paramMap, cvsOrder);

                // contracts
                if (cvsOrder.getLegCount() <= 1) {
                    if (cvsOrder.getContract() == null)
                        paramMap.put(FieldTag.ORIGINAL_COMODITY, cvsOrder.getOriginalCommodity());
                    else {
                        Contract ct = ContractConverter.toGui(cvsOrder.getContract());
                        paramMap.put(FieldTag.CONTRACT, ct.toString());
                    }
                    if (cvsOrder.getBuySell() != null)
                        paramMap.put(FieldTag.SIDE, cvsOrder.getBuySell().toString());
                    // orderPlaced is the only builder that logs REMAINING_QUANTITY for a
                    // single-leg order.
                    paramMap.put(FieldTag.REMAINING_QUANTITY, String.valueOf(cvsOrder.getRemainingQty()));
                    paramMap.put(FieldTag.QUANTITY, String.valueOf(cvsOrder.getTotalQty()));
                    String openClose = joinAuxValues(cvsOrder);
                    if (openClose != null)
                        paramMap.put(FieldTag.OPENCLOSE, openClose);
                }
                else {
                    // multiple legs
                    paramMap.put(FieldTag.LEGS, String.valueOf(cvsOrder.getLegCount()));
                    // For multi-leg orders, REMAINING_QUANTITY carries the joinPriorities value
                    // rather than a quantity read from the order. Each join helper is called
                    // twice, once for the null test and once for the value written.
                    if (joinPriorities(cvsOrder) != null)
                        paramMap.put(FieldTag.REMAINING_QUANTITY, joinPriorities(cvsOrder));
                    // CONTRACT and ORIGINAL_COMODITY are alternatives in both branches. When no
                    // contract codes can be joined, the joined sequence numbers go under
                    // ORIGINAL_COMODITY instead.
                    if (joinContractCodes(cvsOrder) == null)
                        paramMap.put(FieldTag.ORIGINAL_COMODITY, joinSequenceNumbers(cvsOrder));
                    else
                        paramMap.put(FieldTag.CONTRACT, joinContractCodes(cvsOrder));
                    String openClose = joinAuxValues(cvsOrder);
                    if (openClose != null)
                        paramMap.put(FieldTag.OPENCLOSE, openClose);
                    if (joinRefs(cvsOrder) != null)
                        paramMap.put(FieldTag.SIDE, joinRefs(cvsOrder));
                    if (joinQuantities(cvsOrder) != null)
                        paramMap.put(FieldTag.QUANTITY, joinQuantities(cvsOrder));
                }

                // other attributes             
                if (cvsOrder.hasContingencies()) {
                    if (cvsOrder.hasContingency(OrderFeature.ICEBERG)) {
                        paramMap.put(FieldTag.SERVER_SIDE_CONTINGENCY, OrderTextFormatter.describeOrderAttribute(OrderFeature.ICEBERG));
                        paramMap.put(FieldTag.CONTINGENCY_PARAM, String.valueOf(cvsOrder.getIcebergPattern().getValue()));
                    }
                    if (cvsOrder.hasContingency(OrderFeature.QTS)) {
                        // Both contingency branches write the same two tags. When an order has
                        // both ICEBERG and QTS, this QTS branch runs second, so its description
                        // and count are what the map holds.
                        paramMap.put(FieldTag.SERVER_SIDE_CONTINGENCY, OrderTextFormatter.describeOrderAttribute(OrderFeature.QTS));
                        paramMap.put(FieldTag.CONTINGENCY_PARAM, String.valueOf(cvsOrder.getQtsCount()));
                    }
                }

                // Order type and price
                OrderType orderType = cvsOrder.getExchange();
                // Order type comes from getExchange(). The same value is passed on to
                // addPriceAndLimit, which writes the price fields.
                paramMap.put(FieldTag.ORDER_TYPE, OeDefaults.BuySellCodec.encode(orderType));
                addPriceAndLimit(paramMap, cvsOrder, orderType);
            }
        }
        catch (Exception e) {
            // Any exception from the steps above is reported and swallowed. The caller still gets
            // the map with every field put before the failure, and the fields of later steps are
            // simply absent.
            ErrorReporter.report(e, AuditEventBuilder.class);
        }
        return paramMap;
    }
    
    /**
     * Builds the REPLACING_ORDER event. The new order is logged under the regular tags and the old
     * order under the OLD_ tags. Either order may be null, and its tags are then absent. For a
     * single-leg new order, REMAINING_QUANTITY is not logged.
     */
    public static ParamMap orderReplaced(AccountDescription a, CVSOrder oldOrder, CVSOrder newOrder, CVS.order.TradingMode mode) {
        ParamMap paramMap = new ParamMap();
        try {
            paramMap.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            paramMap.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));

            // Any mode other than PAPER, null included, is logged as LIVE_TRADING. The parameter
            // is CVS.order.TradingMode, while the local TradingMode holds the values that are
            // logged.
            TradingMode tm = (mode == CVS.order.TradingMode.PAPER)? TradingMode.PAPER_TRADING : TradingMode.LIVE_TRADING ;
            paramMap.put(FieldTag.TRADING_TYPE, tm.toString());

            ReportEventType reportEvent = ReportEventType.REPLACING_ORDER;
            paramMap.put(FieldTag.EVENT, reportEvent.toString());

            // Account
            if (a != null) {
                paramMap.put(FieldTag.ACCOUNT, a.getId());
                if (a.getName() != null)
                    paramMap.put(FieldTag.ACCOUNT_NAME, a.getName());
                if (a.getProvider() != null) {
                    paramMap.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.encode(a.getProvider()));
                    if (a.getSettings() != null) {
                        paramMap.put(FieldTag.FIRM, a.getSettings().findProperty(AccountSettings.firmKey));
                        if (a.getSettings().findProperty(AccountSettings.usernameKey) != null)
                            paramMap.put(FieldTag.USER, a.getSettings().findProperty(AccountSettings.usernameKey));
                    }
                }
            }

            // New Order
            if (newOrder != null) {
                // The new order's ORDER_NUMBER is left out when its id is null. The other builders
                // write the order id without this test.
                if (newOrder.getThisOrderId() != null)
                    paramMap.put(FieldTag.ORDER_NUMBER, newOrder.getThisOrderId());
                if (newOrder.getTag(OrderLinkType.ENTERED_BY) != null)
                    paramMap.put(FieldTag.ENTERED_BY, newOrder.getTag(OrderLinkType.ENTERED_BY));
                paramMap.put(FieldTag.ORDER_STATUS, OeDefaults.BuySellCodec.encode(newOrder.getState()));
                if (newOrder.isAccepted()) {
                    paramMap.put(FieldTag.CARE_FLAG, "Y");
                }

                addTimeInForce(paramMap, newOrder);
                
                // Add trade type (give-up, EFP) fields
                addGiveUpFields(paramMap, newOrder);
                addEfpFields(paramMap, newOrder);

                // contracts
                if (newOrder.getLegCount() <= 1) {
                    // As in orderPlaced, a null contract falls back to the original commodity
                    // instead of CONTRACT.
                    if (newOrder.getContract() == null) {
                        paramMap.put(FieldTag.ORIGINAL_COMODITY, newOrder.getOriginalCommodity());
                    } else {
                        Contract ct = ContractConverter.toGui(newOrder.getContract());
                        paramMap.put(FieldTag.CONTRACT, ct.toString());
                    }
                    String openClose = joinAuxValues(newOrder);
                    if (openClose != null)
                        paramMap.put(FieldTag.OPENCLOSE, openClose);
                    if (newOrder.getBuySell() != null)
                        paramMap.put(FieldTag.SIDE, newOrder.getBuySell().toString());
                    paramMap.put(FieldTag.QUANTITY, String.valueOf(newOrder.getTotalQty()));
                }
                else {
                    // multiple legs
                    paramMap.put(FieldTag.LEGS, String.valueOf(newOrder.getLegCount()));
                    if (joinPriorities(newOrder) != null)
                        paramMap.put(FieldTag.REMAINING_QUANTITY, joinPriorities(newOrder));
                    if (joinContractCodes(newOrder) == null)
                        paramMap.put(FieldTag.ORIGINAL_COMODITY, joinSequenceNumbers(newOrder));
                    else
                        paramMap.put(FieldTag.CONTRACT, joinContractCodes(newOrder));
                    String openClose = joinAuxValues(newOrder);
                    if (openClose != null)
                        paramMap.put(FieldTag.OPENCLOSE, openClose);
                    if (joinRefs(newOrder) != null)
                        paramMap.put(FieldTag.SIDE, joinRefs(newOrder));
                    if (joinQuantities(newOrder) != null)
                        paramMap.put(FieldTag.QUANTITY, joinQuantities(newOrder));
                }
                
                // other attributes             
                if (newOrder.hasContingencies()) {
                    if (newOrder.hasContingency(OrderFeature.ICEBERG)) {
                        paramMap.put(FieldTag.SERVER_SIDE_CONTINGENCY, OrderTextFormatter.describeOrderAttribute(OrderFeature.ICEBERG));
                        paramMap.put(FieldTag.CONTINGENCY_PARAM, String.valueOf(newOrder.getIcebergPattern().getValue()));
                    }
                    if (newOrder.hasContingency(OrderFeature.QTS)) {
                        paramMap.put(FieldTag.SERVER_SIDE_CONTINGENCY, OrderTextFormatter.describeOrderAttribute(OrderFeature.QTS));
                        paramMap.put(FieldTag.CONTINGENCY_PARAM, String.valueOf(newOrder.getQtsCount()));
                    }
                }
                
                // Order type and price
                OrderType orderType = newOrder.getExchange();
                paramMap.put(FieldTag.ORDER_TYPE, OeDefaults.BuySellCodec.encode(orderType));
                addPriceAndLimit(paramMap, newOrder, orderType);
                
            }

            // Old order
            if (oldOrder != null) {
                paramMap.put(FieldTag.OLD_ORDER_NUMBER, oldOrder.getThisOrderId());
                OrderType orderType = oldOrder.getExchange();
                paramMap.put(FieldTag.OLD_ORDER_TYPE, OeDefaults.BuySellCodec.encode(orderType));
                
                // Legs
                if (oldOrder.getLegCount() > 1) {
                    paramMap.put(FieldTag.OLD_LEGS, String.valueOf(oldOrder.getLegCount()));
                    // Unlike the new order's branch, the joined quantities are written here
                    // without a null check.
                    paramMap.put(FieldTag.OLD_QUANTITY, joinQuantities(oldOrder));
                } 
                else {
                    // single leg
                    paramMap.put(FieldTag.OLD_QUANTITY, String.valueOf(oldOrder.getTotalQty()));
                }
                
                // Side
                paramMap.put(FieldTag.OLD_SIDE, String.valueOf(oldOrder.getBuySell().toString()));

                // TimeInForce
                if (oldOrder.getDuration() != null) {
                	paramMap.put(FieldTag.OLD_LIFETIME, oldOrder.getDuration().toString());
                }
                
                // Price
                if (OrderEntryUtilities.isLimitType(orderType)) {
                    double price = oldOrder.getPrice();
                    if (!Double.isNaN(price)) {
                        char priceFormatChar = oldOrder.getPriceFormatChar();
                        paramMap.put(FieldTag.OLD_PRICE, PriceCodec.formatValue(priceFormatChar, price));
                    }
                }
                
                // Limit price
                if (OrderEntryUtilities.isStopWithLimitType(orderType)) {
                    double limit = oldOrder.getStopPrice();
                    if (!Double.isNaN(limit)) {
                        char priceFormatChar = oldOrder.getPriceFormatChar();
                        paramMap.put(FieldTag.OLD_LIMIT, PriceCodec.formatValue(priceFormatChar, limit));
                    }
                }
            }
        }
        catch (Exception ex) {
            ErrorReporter.report(ex, AuditEventBuilder.class);
        }
        return paramMap;
    }

    /**
     * Builds the ORDER_CANCEL_REJECTED event from plain values rather than an order. It therefore
     * carries no contract, side, quantity or price fields, only the header, account, order number,
     * entered-by and message.
     */
    public static ParamMap orderCancelRejected(AccountDescription a, String orderNumber, String enteredBy, String message, CVS.order.TradingMode mode) { 
        ParamMap paramMap = new ParamMap();
        try {
            paramMap.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            paramMap.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));

            TradingMode tm = (mode == CVS.order.TradingMode.PAPER)? TradingMode.PAPER_TRADING : TradingMode.LIVE_TRADING;
            paramMap.put(FieldTag.TRADING_TYPE, tm.toString());

            ReportEventType reportEvent = ReportEventType.ORDER_CANCEL_REJECTED;
            paramMap.put(FieldTag.EVENT, reportEvent.toString());

            // Account
            if (a != null) {
                paramMap.put(FieldTag.ACCOUNT, a.getId());
                if (a.getName() != null)
                    paramMap.put(FieldTag.ACCOUNT_NAME, a.getName());
                if (a.getProvider() != null) {
                    paramMap.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.encode(a.getProvider()));
                    if (a.getSettings() != null) {
                        paramMap.put(FieldTag.FIRM, a.getSettings().findProperty(AccountSettings.firmKey));
                        if (a.getSettings().findProperty(AccountSettings.usernameKey) != null)
                            paramMap.put(FieldTag.USER, a.getSettings().findProperty(AccountSettings.usernameKey));
                    }
                }
            }
            
            // An empty string is treated like null, so the tag is left out rather than written
            // blank.
            if (orderNumber != null && orderNumber.length() > 0) {
                paramMap.put(FieldTag.ORDER_NUMBER, orderNumber);
            }
            if (enteredBy != null && enteredBy.length() > 0) {
                paramMap.put(FieldTag.ENTERED_BY, enteredBy);
            }
            if (message != null && message.length() > 0) {
                paramMap.put(FieldTag.MESSAGE, message);
            }
        }
        catch (Exception e) {
            ErrorReporter.report(e, AuditEventBuilder.class);
        }
        return paramMap;
    }
    
    /**
     * Builds the ORDER_REJECTED event. It has the same fields as orderPlaced, except that
     * REMAINING_QUANTITY is not logged for a single leg. The order's message is added as the very
     * last step.
     */
    public static ParamMap orderRejected(AccountDescription a, CVSOrder cvsOrder, boolean paperTrading) {
        ParamMap paramMap = new ParamMap();
        try {
            paramMap.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            paramMap.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));

            TradingMode tm = (paperTrading)? TradingMode.PAPER_TRADING : TradingMode.LIVE_TRADING;
            paramMap.put(FieldTag.TRADING_TYPE, tm.toString());

            ReportEventType reportEvent = ReportEventType.ORDER_REJECTED;
            paramMap.put(FieldTag.EVENT, reportEvent.toString());

            // Account
            if (a != null) {
                paramMap.put(FieldTag.ACCOUNT, a.getId());
                if (a.getName() != null)
                    paramMap.put(FieldTag.ACCOUNT_NAME, a.getName());
                if (a.getProvider() != null) {
                    paramMap.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.encode(a.getProvider()));
                    if (a.getSettings() != null) {
                        paramMap.put(FieldTag.FIRM, a.getSettings().findProperty(AccountSettings.firmKey));
                        if (a.getSettings().findProperty(AccountSettings.usernameKey) != null)
                            paramMap.put(FieldTag.USER, a.getSettings().findProperty(AccountSettings.usernameKey));
                    }
                }
            }

            if (cvsOrder != null) {
                paramMap.put(FieldTag.ORDER_NUMBER, cvsOrder.getThisOrderId());
                if (cvsOrder.getTag(OrderLinkType.ENTERED_BY) != null)
                    paramMap.put(FieldTag.ENTERED_BY, cvsOrder.getTag(OrderLinkType.ENTERED_BY));
                paramMap.put(FieldTag.ORDER_STATUS, OeDefaults.BuySellCodec.encode(cvsOrder.getState()));
                if (cvsOrder.isAccepted()) {
                    paramMap.put(FieldTag.CARE_FLAG, "Y");
                }

                addTimeInForce(paramMap, cvsOrder);
                
                // Add trade type (give-up, EFP) fields
                addGiveUpFields(paramMap, cvsOrder);
                addEfpFields(paramMap, cvsOrder);

                // contracts
                if (cvsOrder.getLegCount() <= 1) {
                    if (cvsOrder.getContract() == null)
                        paramMap.put(FieldTag.ORIGINAL_COMODITY, cvsOrder.getOriginalCommodity());
                    else {
                        Contract ct = ContractConverter.toGui(cvsOrder.getContract());
                        paramMap.put(FieldTag.CONTRACT, ct.toString());
                    }
                    String openClose = joinAuxValues(cvsOrder);
                    if (openClose != null)
                        paramMap.put(FieldTag.OPENCLOSE, openClose);
                    if (cvsOrder.getBuySell() != null)
                        paramMap.put(FieldTag.SIDE, cvsOrder.getBuySell().toString());
                    paramMap.put(FieldTag.QUANTITY, String.valueOf(cvsOrder.getTotalQty()));
                }
                else {
                    // multiple legs
                    paramMap.put(FieldTag.LEGS, String.valueOf(cvsOrder.getLegCount()));
                    if (joinPriorities(cvsOrder) != null)
                        paramMap.put(FieldTag.REMAINING_QUANTITY, joinPriorities(cvsOrder));
                    if (joinContractCodes(cvsOrder) == null)
                        paramMap.put(FieldTag.ORIGINAL_COMODITY, joinSequenceNumbers(cvsOrder));
                    else
                        paramMap.put(FieldTag.CONTRACT, joinContractCodes(cvsOrder));
                    String openClose = joinAuxValues(cvsOrder);
                    if (openClose != null)
                        paramMap.put(FieldTag.OPENCLOSE, openClose);
                    if (joinRefs(cvsOrder) != null)
                        paramMap.put(FieldTag.SIDE, joinRefs(cvsOrder));
                    if (joinQuantities(cvsOrder) != null)
                        paramMap.put(FieldTag.QUANTITY, joinQuantities(cvsOrder));
                }

                // other attributes             
                if (cvsOrder.hasContingencies()) {
                    // Here the ICEBERG tags are written only for a non-null pattern whose count is
                    // above zero. Otherwise no ICEBERG tags are added, and a QTS contingency below
                    // can still set both tags.
                    if (cvsOrder.hasContingency(OrderFeature.ICEBERG) 
                            && cvsOrder.getIcebergPattern() != null 
                            && cvsOrder.getIcebergPattern().getCount() > 0) {
                        paramMap.put(FieldTag.SERVER_SIDE_CONTINGENCY, OrderTextFormatter.describeOrderAttribute(OrderFeature.ICEBERG));
                        paramMap.put(FieldTag.CONTINGENCY_PARAM, String.valueOf(cvsOrder.getIcebergPattern().getValue()));
                    }
                    if (cvsOrder.hasContingency(OrderFeature.QTS)) {
                        paramMap.put(FieldTag.SERVER_SIDE_CONTINGENCY, OrderTextFormatter.describeOrderAttribute(OrderFeature.QTS));
                        paramMap.put(FieldTag.CONTINGENCY_PARAM, String.valueOf(cvsOrder.getQtsCount()));
                    }
                }

                // Order type and price
                OrderType orderType = cvsOrder.getExchange();
                paramMap.put(FieldTag.ORDER_TYPE, OeDefaults.BuySellCodec.encode(orderType));
                addPriceAndLimit(paramMap, cvsOrder, orderType);
                
                // Message
                addMessage(paramMap, cvsOrder);
            }
        }
        catch (Exception e) {
            ErrorReporter.report(e, AuditEventBuilder.class);
        }
        return paramMap;
    }
    
    /**
     * Builds the ORDER_SUSPENDED event. It has the same fields as orderRejected, but the message
     * is added right after the status fields instead of last.
     */
    public static ParamMap orderSuspended(AccountDescription a, CVSOrder cvsOrder, boolean paperTrading) { 
        ParamMap paramMap = new ParamMap();
        try {
            paramMap.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            paramMap.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));

            TradingMode tm = (paperTrading)? TradingMode.PAPER_TRADING : TradingMode.LIVE_TRADING;
            paramMap.put(FieldTag.TRADING_TYPE, tm.toString());

            ReportEventType reportEvent = ReportEventType.ORDER_SUSPENDED;
            paramMap.put(FieldTag.EVENT, reportEvent.toString());

            // Account
            if (a != null) {
                paramMap.put(FieldTag.ACCOUNT, a.getId());
                if (a.getName() != null)
                    paramMap.put(FieldTag.ACCOUNT_NAME, a.getName());
                if (a.getProvider() != null) {
                    paramMap.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.encode(a.getProvider()));
                    if (a.getSettings() != null) {
                        paramMap.put(FieldTag.FIRM, a.getSettings().findProperty(AccountSettings.firmKey));
                        if (a.getSettings().findProperty(AccountSettings.usernameKey) != null)
                            paramMap.put(FieldTag.USER, a.getSettings().findProperty(AccountSettings.usernameKey));
                    }
                }
            }

            if (cvsOrder != null) {
                paramMap.put(FieldTag.ORDER_NUMBER, cvsOrder.getThisOrderId());
                if (cvsOrder.getTag(OrderLinkType.ENTERED_BY) != null)
                    paramMap.put(FieldTag.ENTERED_BY, cvsOrder.getTag(OrderLinkType.ENTERED_BY));
                paramMap.put(FieldTag.ORDER_STATUS, OeDefaults.BuySellCodec.encode(cvsOrder.getState()));
                if (cvsOrder.isAccepted()) {
                    paramMap.put(FieldTag.CARE_FLAG, "Y");
                }

                // In this builder the message is added before time in force and the other order
                // fields, so it survives an exception in a later step. orderRejected adds it last.
                addMessage(paramMap, cvsOrder);
                addTimeInForce(paramMap, cvsOrder);
                
                // Add trade type (give-up, EFP) fields
                addGiveUpFields(paramMap, cvsOrder);
                addEfpFields(paramMap, cvsOrder);

                // contracts
                if (cvsOrder.getLegCount() <= 1) {
                    if (cvsOrder.getContract() == null)
                        paramMap.put(FieldTag.ORIGINAL_COMODITY, cvsOrder.getOriginalCommodity());
                    else {
                        Contract ct = ContractConverter.toGui(cvsOrder.getContract());
                        paramMap.put(FieldTag.CONTRACT, ct.toString());
                    }
                    String openClose = joinAuxValues(cvsOrder);
                    if (openClose != null)
                        paramMap.put(FieldTag.OPENCLOSE, openClose);
                    if (cvsOrder.getBuySell() != null)
                        paramMap.put(FieldTag.SIDE, cvsOrder.getBuySell().toString());
                    paramMap.put(FieldTag.QUANTITY, String.valueOf(cvsOrder.getTotalQty()));
                }
                else {
                    // multiple legs
                    paramMap.put(FieldTag.LEGS, String.valueOf(cvsOrder.getLegCount()));
                    if (joinPriorities(cvsOrder) != null)
                        paramMap.put(FieldTag.REMAINING_QUANTITY, joinPriorities(cvsOrder));
                    if (joinContractCodes(cvsOrder) == null)
                        paramMap.put(FieldTag.ORIGINAL_COMODITY, joinSequenceNumbers(cvsOrder));
                    else
                        paramMap.put(FieldTag.CONTRACT, joinContractCodes(cvsOrder));
                    String openClose = joinAuxValues(cvsOrder);
                    if (openClose != null)
                        paramMap.put(FieldTag.OPENCLOSE, openClose);
                    if (joinRefs(cvsOrder) != null)
                        paramMap.put(FieldTag.SIDE, joinRefs(cvsOrder));
                    if (joinQuantities(cvsOrder) != null)
                        paramMap.put(FieldTag.QUANTITY, joinQuantities(cvsOrder));
                }

                // other attributes             
                if (cvsOrder.hasContingencies()) {
                    // Same ICEBERG handling as orderPlaced. The pattern is read without the null
                    // and count test that orderRejected uses.
                    if (cvsOrder.hasContingency(OrderFeature.ICEBERG)) {
                        paramMap.put(FieldTag.SERVER_SIDE_CONTINGENCY, OrderTextFormatter.describeOrderAttribute(OrderFeature.ICEBERG));
                        paramMap.put(FieldTag.CONTINGENCY_PARAM, String.valueOf(cvsOrder.getIcebergPattern().getValue()));
                    }
                    if (cvsOrder.hasContingency(OrderFeature.QTS)) {
                        paramMap.put(FieldTag.SERVER_SIDE_CONTINGENCY, OrderTextFormatter.describeOrderAttribute(OrderFeature.QTS));
                        paramMap.put(FieldTag.CONTINGENCY_PARAM, String.valueOf(cvsOrder.getQtsCount()));
                    }
                }

                // Order type and price
                OrderType orderType = cvsOrder.getExchange();
                paramMap.put(FieldTag.ORDER_TYPE, OeDefaults.BuySellCodec.encode(orderType));
                addPriceAndLimit(paramMap, cvsOrder, orderType);
            }
        }
        catch (Exception e) {
            ErrorReporter.report(e, AuditEventBuilder.class);
        }
        return paramMap;
    }

}
