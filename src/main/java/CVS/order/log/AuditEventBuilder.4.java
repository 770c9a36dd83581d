package CVS.order.log;

import CVS.quotes.ContractConverter;
import CVS.quotes.PriceConverter;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.util.ErrorReporter;
import CVS.order.OrderFeature;
import CVS.order.OrderType;
import CVS.order.ExecutionMode;
import CVS.order.TradingEnvironment;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.order.entry3.OrderEntryUtil;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderLinkType;
import CVS.contingency.OrderContingency;
import CVS.conditionalorders.ConditionalOrder;
import CVS.r.order.MultiLegOrder;
import CVS.order.model.AccountSettings;
import CVS.r.api.SessionException;

/**
 * Builds the parameter maps that describe order events for the activity log.
 */
public class AuditEventBuilder
{
    /**
     * Builds the log entry for a contingency that cancels and replaces an order. Fields of the new
     * order go under the plain tags, and fields of the replaced order go under the OLD_ tags. Any
     * argument may be null, and its fields are then left out. An exception stops the filling and
     * is reported, but the map built so far is still returned, so earlier puts reach the log even
     * when a later one fails.
     */
    public static ParamMap buildCancelReplacingContingencyMessage(
            AccountDescription accountDesc, CVSOrder oldOrder, CVSOrder order, OrderContingency contingency, TradingEnvironment mode)
    {
        ParamMap params = new ParamMap();
        try {
            // Session, timestamp, trading type and event are put first, so an entry whose later
            // fields failed can still be placed in time and sorted by event.
            params.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            params.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
            // Only PAPER maps to paper trading. Any other value, null included, is logged as live.
            CVS.order.log.TradingMode tradingMode = mode == TradingEnvironment.PAPER
                    ? CVS.order.log.TradingMode.PAPER_TRADING
                    : CVS.order.log.TradingMode.LIVE_TRADING;
            params.put(FieldTag.TRADING_TYPE, tradingMode.toString());
            params.put(FieldTag.EVENT, ReportEventType.CONTINGENCY_CANCEL_REPLACING_ORDER.toString());

            if (accountDesc != null) {
                params.put(FieldTag.ACCOUNT, accountDesc.getId());

                if (accountDesc.getName() != null) {
                    params.put(FieldTag.ACCOUNT_NAME, accountDesc.getName());
                }
                // Firm and user are read only when a provider is set, so with no provider they are
                // skipped even if settings exist. FIRM is put as read, while USER is put only when
                // present.
                if (accountDesc.getProvider() != null) {
                    params.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.toLabel(accountDesc.getProvider()));
                    if (accountDesc.getSettings() != null) {
                        params.put(FieldTag.FIRM, accountDesc.getSettings().getString(AccountSettings.firmKey));
                        if (accountDesc.getSettings().getString(AccountSettings.usernameKey) != null) {
                            params.put(FieldTag.USER, accountDesc.getSettings().getString(AccountSettings.usernameKey));
                        }
                    }
                }
            }

            // CONTINGENCY_TYPE needs order info on the contingency. The id and the type name are
            // logged either way.
            if (contingency != null) {
                params.put(FieldTag.CONTINGENCY_ID, contingency.getEffectiveId());
                if (contingency.getOrderInfo() != null) {

                    String contingencyType = contingency.getDisplayName();
                    params.put(FieldTag.CONTINGENCY_TYPE, contingencyType);
                }
                params.put(FieldTag.CONTINGENCY_DETAILS, contingency.getTypeName());
            }

            if (order != null) {
                params.put(FieldTag.ORDER_NUMBER, order.getThisOrderId());
                if (order.getTag(OrderLinkType.ENTERED_BY) != null) {
                    params.put(FieldTag.ENTERED_BY, order.getTag(OrderLinkType.ENTERED_BY));
                }
                params.put(FieldTag.ORDER_STATUS, OeDefaults.BuySellCodec.toLabel(order.getState()));
                addTimeInForce(params, order);
                // Multi-leg orders log one joined value per field, and single-leg orders log the
                // order's own values.
                if (order.getLegCount() > 1) {
                    params.put(FieldTag.LEGS, String.valueOf(order.getLegCount()));
                    // When there are no joined contract codes, the legs' references go under
                    // ORIGINAL_COMODITY instead, so only one of the two tags is set.
                    if (joinContractCodes(order) == null) {
                        params.put(FieldTag.ORIGINAL_COMODITY, joinRefs(order));
                    } else {
                        params.put(FieldTag.CONTRACT, joinContractCodes(order));
                    }
                    String openClose = joinAuxValues(order);
                    if (openClose != null) {
                        params.put(FieldTag.OPENCLOSE, openClose);
                    }

                    if (joinSides(order) != null) {
                        params.put(FieldTag.SIDE, joinSides(order));
                    }

                    if (joinQuantities(order) != null) {
                        params.put(FieldTag.QUANTITY, joinQuantities(order));
                    }

                    if (joinPriorities(order) != null) {
                        params.put(FieldTag.REMAINING_QUANTITY, joinPriorities(order));
                    }
                } else {
                    // With no contract, the original commodity text is logged in its place.
                    if (order.getContract() == null) {
                        params.put(FieldTag.ORIGINAL_COMODITY, order.getOriginalCommodity());
                    } else {
                        Contract contract = ContractConverter.toGui(order.getContract());
                        params.put(FieldTag.CONTRACT, contract.toString());
                    }

                    String openClose = joinAuxValues(order);
                    if (openClose != null) {
                        params.put(FieldTag.OPENCLOSE, openClose);
                    }

                    if (order.getBuySell() != null) {
                        params.put(FieldTag.SIDE, order.getBuySell().toString());
                    }
                    params.put(FieldTag.QUANTITY, String.valueOf(order.getTotalQty()));
                    params.put(FieldTag.REMAINING_QUANTITY, String.valueOf(order.getRemainingQty()));
                }
                OrderType orderType = order.getExchange();
                params.put(FieldTag.ORDER_TYPE, OeDefaults.BuySellCodec.toLabel(orderType));
                // orders can have no price stored at all
                if (OrderEntryUtilities.isLimitType(orderType)) {
                    double price = order.getPrice();
                    // A missing price is held as NaN. PRICE is then omitted rather than logged as
                    // "NaN".
                    if (!Double.isNaN(price)) {
                        char formatChar = order.getPriceFormatChar();
                        // In decimal display mode the contract's format character replaces the
                        // order's own, so the logged price follows the display setting.
                        if (PriceConverter.isDecimal()) {
                            formatChar = PriceConverter.getPriceFormatChar(order.getContract());
                        }
                        params.put(FieldTag.PRICE, PriceConverter.formatValue(price, formatChar));
                    }
                }
                // The stop price is logged under LIMIT. The two type checks are independent, so a
                // type matching both gets both PRICE and LIMIT.
                if (OrderEntryUtilities.isStopWithLimitType(orderType)) {
                    double limit = order.getStopPrice();
                    if (!Double.isNaN(limit)) {
                        char formatChar = order.getPriceFormatChar();
                        if (PriceConverter.isDecimal()) {
                            formatChar = PriceConverter.getPriceFormatChar(order.getContract());
                        }
                        params.put(FieldTag.LIMIT, PriceConverter.formatValue(limit, formatChar));
                    }
                }
            }

            if (oldOrder != null) {
                params.put(FieldTag.OLD_ORDER_NUMBER, oldOrder.getThisOrderId());

                OrderType orderType = oldOrder.getExchange();
                params.put(FieldTag.OLD_ORDER_TYPE, OeDefaults.BuySellCodec.toLabel(orderType));
                // For a multi-leg replaced order only the leg count and joined quantities are
                // logged, with no per-leg contracts.
                if (oldOrder.getLegCount() > 1) {
                    params.put(FieldTag.OLD_LEGS, String.valueOf(oldOrder.getLegCount()));
                    params.put(FieldTag.OLD_QUANTITY, joinQuantities(oldOrder));
                } else {
                    params.put(FieldTag.OLD_QUANTITY, String.valueOf(oldOrder.getTotalQty()));
                }
                params.put(FieldTag.OLD_SIDE, String.valueOf(oldOrder.getBuySell().toString()));
                if (oldOrder.getDuration() != null) {
                    params.put(FieldTag.OLD_LIFETIME, oldOrder.getDuration().toString());
                }

                // orders can have no price stored at all
                if (OrderEntryUtilities.isLimitType(orderType)) {
                    double price = oldOrder.getPrice();
                    if (!Double.isNaN(price)) {
                        char formatChar = oldOrder.getPriceFormatChar();
                        // Old prices use PriceCodec with the old order's own format character and
                        // no decimal-mode override. They can therefore be formatted differently
                        // from the new order's prices above.
                        params.put(FieldTag.OLD_PRICE, PriceCodec.formatValue(formatChar, price));
                    }
                }
                if (OrderEntryUtilities.isStopWithLimitType(orderType)) {
                    double limit = oldOrder.getStopPrice();
                    if (!Double.isNaN(limit)) {
                        char formatChar = oldOrder.getPriceFormatChar();
                        params.put(FieldTag.OLD_LIMIT, PriceCodec.formatValue(formatChar, limit));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorReporter.report(ex, AuditEventBuilder.class);
        }

        return params;
    }

    /**
     * Builds the log entry for cancelling a contingency order. When attempt is true the entry is
     * marked with ATTEMPT "T", and otherwise that tag is absent. Failures are reported, and the
     * partly filled map is returned.
     */
    public static ParamMap buildCancelContingencyMessage(AccountDescription accountDesc, CVSOrder order,
            OrderContingency contingency, TradingEnvironment mode, boolean attempt)
    {
        ParamMap params = new ParamMap();
        try {
            params.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            params.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
            CVS.order.log.TradingMode tradingMode = mode == TradingEnvironment.PAPER
                    ? CVS.order.log.TradingMode.PAPER_TRADING
                    : CVS.order.log.TradingMode.LIVE_TRADING;
            params.put(FieldTag.TRADING_TYPE, tradingMode.toString());
            params.put(FieldTag.EVENT, ReportEventType.CANCEL_CONTINGENCY_ORDER.toString());

            if (accountDesc != null) {
                params.put(FieldTag.ACCOUNT, accountDesc.getId());

                if (accountDesc.getName() != null) {
                    params.put(FieldTag.ACCOUNT_NAME, accountDesc.getName());
                }
                if (accountDesc.getProvider() != null) {
                    params.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.toLabel(accountDesc.getProvider()));
                    if (accountDesc.getSettings() != null) {
                        params.put(FieldTag.FIRM, accountDesc.getSettings().getString(AccountSettings.firmKey));
                        if (accountDesc.getSettings().getString(AccountSettings.usernameKey) != null) {
                            params.put(FieldTag.USER, accountDesc.getSettings().getString(AccountSettings.usernameKey));
                        }
                    }
                }
            }

            if (contingency != null) {
                params.put(FieldTag.CONTINGENCY_ID, contingency.getEffectiveId());
                if (contingency.getOrderInfo() != null) {
                    String contingencyType = contingency.getDisplayName();
                    params.put(FieldTag.CONTINGENCY_TYPE, contingencyType);
                }
                params.put(FieldTag.CONTINGENCY_DETAILS, contingency.getTypeName());
            }

            if (order != null) {
                // Time in force is added before the leg fields, so it survives a failure while
                // joining legs.
                addTimeInForce(params, order);
                if (order.getLegCount() > 1) {
                    params.put(FieldTag.LEGS, String.valueOf(order.getLegCount()));
                    if (joinSides(order) != null) {
                        params.put(FieldTag.SIDE, joinSides(order));
                    }
                    // Here the multi-leg quantity and remaining quantity are put without a null
                    // check on the joined value.
                    params.put(FieldTag.QUANTITY, joinQuantities(order));
                    params.put(FieldTag.REMAINING_QUANTITY, joinPriorities(order));
                    if (joinContractCodes(order) != null) {
                        params.put(FieldTag.CONTRACT, joinContractCodes(order));// contract name
                    }
                    String openClose = joinAuxValues(order);
                    if (openClose != null) {
                        params.put(FieldTag.OPENCLOSE, openClose);
                    }
                } else {
                    if (order.getBuySell() != null) {
                        params.put(FieldTag.SIDE, order.getBuySell().toString());
                    }
                    params.put(FieldTag.QUANTITY, String.valueOf(order.getTotalQty()));
                    params.put(FieldTag.REMAINING_QUANTITY, String.valueOf(order.getRemainingQty()));
                    if (order.getContract() != null) {
                        Contract contract = ContractConverter.toGui(order.getContract());
                        params.put(FieldTag.CONTRACT, contract.toString());
                    } else {
                        // A single-leg order without a contract logs its joined references under
                        // ORIGINAL_COMODITY.
                        params.put(FieldTag.ORIGINAL_COMODITY, joinRefs(order));
                    }
                    String openClose = joinAuxValues(order);
                    if (openClose != null) {
                        params.put(FieldTag.OPENCLOSE, openClose);
                    }
                }
                // ORDER_NUMBER is put only when the order already has an id.
                if (order.getThisOrderId() != null) {
                    params.put(FieldTag.ORDER_NUMBER, order.getThisOrderId());
                }
                OrderType orderType = order.getExchange();
                params.put(FieldTag.ORDER_TYPE, OeDefaults.BuySellCodec.toLabel(orderType));
                // orders can have no price stored at all
                if (OrderEntryUtilities.isLimitType(orderType)) {
                    double price = order.getPrice();
                    if (!Double.isNaN(price)) {
                        char formatChar = order.getPriceFormatChar();
                        if (PriceConverter.isDecimal()) {
                            formatChar = PriceConverter.getPriceFormatChar(order.getContract());
                        }
                        params.put(FieldTag.PRICE, PriceConverter.formatValue(price, formatChar));
                    }
                }
                if (OrderEntryUtilities.isStopWithLimitType(orderType)) {
                    double limit = order.getStopPrice();
                    if (!Double.isNaN(limit)) {
                        char formatChar = order.getPriceFormatChar();
                        if (PriceConverter.isDecimal()) {
                            formatChar = PriceConverter.getPriceFormatChar(order.getContract());
                        }
                        params.put(FieldTag.LIMIT, PriceConverter.formatValue(limit, formatChar));
                    }
                }

                // This is the last step for the order, so a failure in the price formatting above
                // leaves it out.
                addCanceledBy(params, order);
            }
            // ATTEMPT is put after all order fields, so it is lost whenever an earlier step
            // throws.
            if (attempt) {
                params.put(FieldTag.ATTEMPT, "T");
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, AuditEventBuilder.class);
        }
        return params;
    }

    /**
     * Builds the log entry for a triggered conditional order. It holds the common header, the
     * account fields, and the conditional order's id and details, each omitted when its source is
     * null.
     */
    public static ParamMap buildConditionalTriggeredMessage(AccountDescription accountDesc, ConditionalOrder conditionalOrder, TradingEnvironment mode)
    {

        ParamMap params = new ParamMap();
        try {
            params.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            params.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
            CVS.order.log.TradingMode tradingMode = mode == TradingEnvironment.PAPER
                    ? CVS.order.log.TradingMode.PAPER_TRADING
                    : CVS.order.log.TradingMode.LIVE_TRADING;
            params.put(FieldTag.TRADING_TYPE, tradingMode.toString());
            params.put(FieldTag.EVENT, ReportEventType.CONDITIONAL_ORDER_TRIGGERED.toString());

            if (accountDesc != null) {
                params.put(FieldTag.ACCOUNT, accountDesc.getId());

                if (accountDesc.getName() != null) {
                    params.put(FieldTag.ACCOUNT_NAME, accountDesc.getName());
                }
                if (accountDesc.getProvider() != null) {
                    params.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.toLabel(accountDesc.getProvider()));
                    if (accountDesc.getSettings() != null) {
                        params.put(FieldTag.FIRM, accountDesc.getSettings().getString(AccountSettings.firmKey));
                        if (accountDesc.getSettings().getString(AccountSettings.usernameKey) != null) {
                            params.put(FieldTag.USER, accountDesc.getSettings().getString(AccountSettings.usernameKey));
                        }
                    }
                }
            }

            if (conditionalOrder != null) {
                params.put(FieldTag.CONDITIONAL_ORDER_ID, conditionalOrder.getId());
                params.put(FieldTag.CONDITIONAL_ORDER_DETAILS, conditionalOrder.getDetails());
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, AuditEventBuilder.class);
        }
        return params;
    }

    /**
     * Builds the log entry for an order placed from order entry. The contingency feature, its
     * parameter, time in force, give-up, EFP, legs, prices, comment and care flag are added in
     * that order. A failure keeps what was put before it.
     */
    public static ParamMap buildOrderEntryPlacedMessage(AccountDescription accountDesc, MultiLegOrder legOrder, TradingEnvironment mode)
    {
        ParamMap params = new ParamMap();
        try {
            params.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            params.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
            CVS.order.log.TradingMode tradingMode = mode == TradingEnvironment.PAPER
                    ? CVS.order.log.TradingMode.PAPER_TRADING
                    : CVS.order.log.TradingMode.LIVE_TRADING;
            params.put(FieldTag.TRADING_TYPE, tradingMode.toString());
            params.put(FieldTag.EVENT, ReportEventType.ORDER_ENTRY_PLACED.toString());

            if (accountDesc != null) {
                params.put(FieldTag.ACCOUNT, accountDesc.getId());

                if (accountDesc.getName() != null) {
                    params.put(FieldTag.ACCOUNT_NAME, accountDesc.getName());
                }
                if (accountDesc.getProvider() != null) {
                    params.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.toLabel(accountDesc.getProvider()));
                    if (accountDesc.getSettings() != null) {
                        params.put(FieldTag.FIRM, accountDesc.getSettings().getString(AccountSettings.firmKey));
                        if (accountDesc.getSettings().getString(AccountSettings.usernameKey) != null) {
                            params.put(FieldTag.USER, accountDesc.getSettings().getString(AccountSettings.usernameKey));
                        }
                    }
                }
            }

            // The feature is the account list's current value, taken only when that list is
            // non-empty, and it stays null otherwise. A value of another type throws
            // ClassCastException, which the outer catch reports.
            OrderFeature feature = null;
            if (legOrder.getAccountList().getSize() > 0) {
                feature = (OrderFeature) legOrder.getAccountList().getValue();
            }
            if (OrderFeature.isRoutable(feature)) {
                params.put(FieldTag.SERVER_SIDE_CONTINGENCY, OrderTextFormatter.describeOrderAttribute(feature));
            }
            // The iceberg parameter is the allocations value read as an Integer. A null or
            // non-Integer value is swallowed here, so only CONTINGENCY_PARAM is left out and the
            // rest of the entry still builds.
            if (feature == OrderFeature.ICEBERG) {
                try {
                    int intValue = (Integer) legOrder.getAllocations().getValue();
                    params.put(FieldTag.CONTINGENCY_PARAM, String.valueOf(intValue));
                } catch (Exception ex) {
                }
            }
            // Same rule for QTS: a failure reading the fill count drops only CONTINGENCY_PARAM.
            if (feature == OrderFeature.QTS) {
                try {
                    params.put(FieldTag.CONTINGENCY_PARAM, String.valueOf(legOrder.getFillCount()));
                } catch (Exception ex) {
                }
            }

            if (legOrder != null) {
                // Time in force, give-up and EFP fields go in before the leg fields, so a failure
                // while joining legs does not lose them.
                addLegTimeInForce(params, legOrder, accountDesc);

                addLegGiveUpFields(params, legOrder);

                addLegEfpFields(params, legOrder);

                if (legOrder.getLegCount() > 1) {
                    params.put(FieldTag.LEGS, String.valueOf(legOrder.getLegCount()));
                    if (joinLegValues(legOrder) != null) {
                        params.put(FieldTag.SIDE, joinLegValues(legOrder));
                    }
                    params.put(FieldTag.QUANTITY, joinLegQuantities(legOrder));
                    if (joinLegContracts(legOrder) != null) {
                        params.put(FieldTag.CONTRACT, joinLegContracts(legOrder));
                    }
                    if (joinLegCodes(legOrder) != null) {
                        params.put(FieldTag.PUT_CALL, joinLegCodes(legOrder));
                    }
                    if (joinLegTypes(legOrder) != null) {
                        params.put(FieldTag.OPENCLOSE, joinLegTypes(legOrder));
                    }
                } else {
                    if (legOrder.getCurrentLegInstrument() != null) {
                        params.put(FieldTag.SIDE, legOrder.getCurrentLegInstrument().toString());
                    }
                    params.put(FieldTag.QUANTITY, String.valueOf(legOrder.getCurrentLegQuantity()));

                    if (legOrder.getCurrentLegSecurity() != null) {
                        Contract contract = ContractConverter.toGui(legOrder.getCurrentLegSecurity());
                        params.put(FieldTag.CONTRACT, contract.toString());
                    }
                    // PUT_CALL is set only when the current leg's security yields an option type.
                    if (OrderEntryUtilities.getOptionType(legOrder.getCurrentLegSecurity()) != null) {
                        params.put(FieldTag.PUT_CALL, OrderTextFormatter
                                .describeOpenPosition(OrderEntryUtilities.getOptionType(legOrder.getCurrentLegSecurity())));
                    }
                    // In the single-leg case OPENCLOSE still comes from joinLegTypes, and it is
                    // put only when the current leg price is present.
                    if (legOrder.getCurrentLegPrice() != null) {
                        params.put(FieldTag.OPENCLOSE, joinLegTypes(legOrder));
                    }
                }
                OrderType orderType = legOrder.getRouting();
                params.put(FieldTag.ORDER_TYPE, OeDefaults.BuySellCodec.toLabel(orderType));
                // Price and limit formatting for this order type is done by addLegPriceAndLimit
                // with the account description.
                addLegPriceAndLimit(params, legOrder, orderType, accountDesc);

                if (legOrder.getComment() != null) {
                    params.put(FieldTag.MESSAGE, legOrder.getComment());
                }

                // CARE_FLAG is put as "Y" only for manual execution mode. For any other mode the
                // tag is absent rather than "N".
                if (ExecutionMode.MANUAL_ORDER == legOrder.getOrderType()) {
                    params.put(FieldTag.CARE_FLAG, "Y");
                }
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, AuditEventBuilder.class);
        }
        return params;
    }

    /**
     * Builds the log entry for a login-related event. A null eventType still writes EVENT as an
     * empty string, so the tag is always present. A session exception's message is logged under
     * MESSAGE.
     */
    public static ParamMap buildLoginEventMessage(AccountDescription accountDesc, SessionException exception,
            TradingEnvironment mode, ReportEventType eventType)
    {

        ParamMap params = new ParamMap();
        try {
            params.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            params.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
            CVS.order.log.TradingMode tradingMode = mode == TradingEnvironment.PAPER
                    ? CVS.order.log.TradingMode.PAPER_TRADING
                    : CVS.order.log.TradingMode.LIVE_TRADING;
            params.put(FieldTag.TRADING_TYPE, tradingMode.toString());
            if (eventType != null) {
                params.put(FieldTag.EVENT, eventType.toString());
            } else {
                params.put(FieldTag.EVENT, "");
            }

            if (accountDesc != null) {
                params.put(FieldTag.ACCOUNT, accountDesc.getId());

                if (accountDesc.getName() != null) {
                    params.put(FieldTag.ACCOUNT_NAME, accountDesc.getName());
                }
                if (accountDesc.getProvider() != null) {
                    params.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.toLabel(accountDesc.getProvider()));
                    if (accountDesc.getSettings() != null) {
                        params.put(FieldTag.FIRM, accountDesc.getSettings().getString(AccountSettings.firmKey));
                        if (accountDesc.getSettings().getString(AccountSettings.usernameKey) != null) {
                            params.put(FieldTag.USER, accountDesc.getSettings().getString(AccountSettings.usernameKey));
                        }
                    }
                }
            }

            if (exception != null) {
                params.put(FieldTag.MESSAGE, exception.getMessage());
            }
        } catch (Exception ex) {
            // The report text also carries the session exception's message, so a failure here can
            // be matched to the login error being logged.
            ErrorReporter.report(ex, AuditEventBuilder.class,
                    "Exception login error " + (exception != null ? exception.getMessage() : ""));
        }
        return params;
    }

    /**
     * Builds the log entry for a placed contingency order. The order number is taken from the
     * caller and logged as given when non-null, and the leg fields come from legOrder. A failure
     * keeps the fields put before it.
     */
    public static ParamMap buildContingentOrderPlacedMessage(AccountDescription accountDesc, MultiLegOrder legOrder,
            OrderContingency contingency, TradingEnvironment mode, String orderNumber)
    {
        ParamMap params = new ParamMap();
        try {
            params.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            params.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
            CVS.order.log.TradingMode tradingMode = mode == TradingEnvironment.PAPER
                    ? CVS.order.log.TradingMode.PAPER_TRADING
                    : CVS.order.log.TradingMode.LIVE_TRADING;
            params.put(FieldTag.TRADING_TYPE, tradingMode.toString());
            params.put(FieldTag.EVENT, ReportEventType.CONTINGENCY_ORDER_PLACED.toString());

            if (accountDesc != null) {
                params.put(FieldTag.ACCOUNT, accountDesc.getId());

                if (accountDesc.getName() != null) {
                    params.put(FieldTag.ACCOUNT_NAME, accountDesc.getName());
                }
                if (accountDesc.getProvider() != null) {
                    params.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.toLabel(accountDesc.getProvider()));
                    if (accountDesc.getSettings() != null) {
                        params.put(FieldTag.FIRM, accountDesc.getSettings().getString(AccountSettings.firmKey));
                        if (accountDesc.getSettings().getString(AccountSettings.usernameKey) != null) {
                            params.put(FieldTag.USER, accountDesc.getSettings().getString(AccountSettings.usernameKey));
                        }
                    }
                }
            }

            if (contingency != null) {
                params.put(FieldTag.CONTINGENCY_ID, contingency.getEffectiveId());

                if (contingency.getOrderInfo() != null) {
                    String contingencyType = contingency.getDisplayName();
                    params.put(FieldTag.CONTINGENCY_TYPE, contingencyType);
                }
                params.put(FieldTag.CONTINGENCY_DETAILS, contingency.getTypeName());
            }

            if (orderNumber != null) {
                params.put(FieldTag.ORDER_NUMBER, orderNumber);
            }

            if (legOrder != null) {
                addLegTimeInForce(params, legOrder, accountDesc);

                if (legOrder.getLegCount() > 1) {
                    params.put(FieldTag.LEGS, String.valueOf(legOrder.getLegCount()));
                    if (joinLegValues(legOrder) != null) {
                        params.put(FieldTag.SIDE, joinLegValues(legOrder));
                    }

                    params.put(FieldTag.QUANTITY, joinLegQuantities(legOrder));
                    if (joinLegContracts(legOrder) != null) {
                        params.put(FieldTag.CONTRACT, joinLegContracts(legOrder));
                    }
                    if (joinLegCodes(legOrder) != null) {
                        params.put(FieldTag.PUT_CALL, joinLegCodes(legOrder));
                    }
                    if (joinLegTypes(legOrder) != null) {
                        params.put(FieldTag.OPENCLOSE, joinLegTypes(legOrder));
                    }
                } else {
                    if (legOrder.getCurrentLegInstrument() != null) {
                        // The single-leg side here is logged through describeSide, not toString as
                        // in the order-entry builder.
                        params.put(FieldTag.SIDE, OrderTextFormatter.describeSide(legOrder.getCurrentLegInstrument()));
                    }
                    params.put(FieldTag.QUANTITY, String.valueOf(legOrder.getCurrentLegQuantity()));

                    if (legOrder.getCurrentLegSecurity() != null) {
                        Contract contract = ContractConverter.toGui(legOrder.getCurrentLegSecurity());
                        params.put(FieldTag.CONTRACT, contract.toString());
                    }
                    if (OrderEntryUtilities.getOptionType(legOrder.getCurrentLegSecurity()) != null) {
                        params.put(FieldTag.PUT_CALL, OrderTextFormatter
                                .describeOpenPosition(OrderEntryUtilities.getOptionType(legOrder.getCurrentLegSecurity())));
                    }
                    if (legOrder.getCurrentLegPrice() != null) {
                        // The single-leg OPENCLOSE here describes the current leg price directly,
                        // and it is put only when that price is present.
                        params.put(FieldTag.OPENCLOSE, OrderTextFormatter.describeOpenClose(legOrder.getCurrentLegPrice()));
                    }
                }
                OrderType orderType = legOrder.getRouting();
                params.put(FieldTag.ORDER_TYPE, OeDefaults.BuySellCodec.toLabel(orderType));
                // orders can have no price stored at all
                if (OrderEntryUtilities.isLimitType(orderType)) {
                    double price = legOrder.getPrice();
                    if (!Double.isNaN(price)) {
                        // The format character starts from the ticket's. In decimal display mode
                        // it is replaced by the current leg security's.
                        char formatChar = OrderEntryUtil.getTicketPfi(legOrder);
                        if (PriceConverter.isDecimal()) {
                            formatChar = PriceConverter.getPriceFormatChar(legOrder.getCurrentLegSecurity());
                        }
                        params.put(FieldTag.PRICE, PriceConverter.formatValue(price, formatChar));
                    }
                }
                if (OrderEntryUtilities.isStopWithLimitType(orderType)) {
                    double limit = legOrder.getStopPrice();
                    if (!Double.isNaN(limit)) {
                        char formatChar = OrderEntryUtil.getTicketPfi(legOrder);
                        if (PriceConverter.isDecimal()) {
                            formatChar = PriceConverter.getPriceFormatChar(legOrder.getCurrentLegSecurity());
                        }
                        params.put(FieldTag.LIMIT, PriceConverter.formatValue(limit, formatChar));
                    }
                }
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, AuditEventBuilder.class);
        }
        return params;
    }
}
