package CVS.order.log;

import CVS.quotes.PriceConverter;
import CVS.quotes.ContractConverter;
import CVS.contract.PriceCodec;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.common.account.AccountSettings;
import CVS.order.text.OeDefaults;
import CVS.common.text.OrderTextFormatter;
import CVS.order.ExecutionStatus;
import CVS.order.OrderFeature;
import CVS.order.OrderType;
import CVS.order.ReportAction;
import CVS.order.TradingMode;
import CVS.util.ErrorReporter;
import CVS.trade.orders.model.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.trade.orders.model.entries.OrderEntry;
import CVS.dom.connection.OrderLinkType;

// Builds the audit records for order and fill events.
public class AuditEventBuilder {

    /**
     * Builds the ORDER_CANCELED record for an order. A null account or order leaves out that group
     * of tags. attempt adds the ATTEMPT marker. Never throws; failures are reported and a partial
     * map is returned.
     */
    public static ParamMap buildCancelEvent(AccountDescription account, CVSOrder order, TradingMode tradingMode, boolean attempt) {
        ParamMap params = new ParamMap();
        // Any exception is reported and the map built so far is returned. The session, timestamp,
        // trading type and event are put first so they survive a failure further down.
        try {
            params.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            // The time the record is built, in epoch milliseconds, next to the session value that
            // groups records of one session.
            params.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
            // Every mode other than PAPER is logged as live trading.
            TradingType tradingType = tradingMode == TradingMode.PAPER ? TradingType.PAPER_TRADING : TradingType.LIVE_TRADING;
            params.put(FieldTag.TRADING_TYPE, tradingType.toString());
            params.put(FieldTag.EVENT, ReportEventType.ORDER_CANCELED.toString());
            if (account != null) {
                params.put(FieldTag.ACCOUNT, account.getId());
                if (account.getName() != null) {
                    params.put(FieldTag.ACCOUNT_NAME, account.getName());
                }
                // Provider, firm and user are logged only when the account has a provider. The
                // settings are read only under that condition, and USER only when the username
                // setting is non-null.
                if (account.getProvider() != null) {
                    params.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.encode(account.getProvider()));
                    if (account.getSettings() != null) {
                        params.put(FieldTag.FIRM, account.getSettings().getString(AccountSettings.firmKey));
                        if (account.getSettings().getString(AccountSettings.usernameKey) != null) {
                            params.put(FieldTag.USER, account.getSettings().getString(AccountSettings.usernameKey));
                        }
                    }
                }
            }
            if (order != null) {
                params.put(FieldTag.ORDER_NUMBER, order.getThisOrderId());
                if (order.getTag(OrderLinkType.ENTERED_BY) != null) {
                    params.put(FieldTag.ENTERED_BY, order.getTag(OrderLinkType.ENTERED_BY));
                }
                addCanceledBy(params, order);
                params.put(FieldTag.ORDER_STATUS, OeDefaults.BuySellCodec.encode(order.getState()));
                // CARE_FLAG is only ever written as "Y". An order that is not accepted has no such
                // tag.
                if (order.isAccepted()) {
                    params.put(FieldTag.CARE_FLAG, "Y");
                }
                addMessage(params, order);
                addTimeInForce(params, order);
                addGiveUpFields(params, order);
                addEfpFields(params, order);
                // With more than one leg, the per-leg values are logged joined together. Zero or
                // one leg falls through to the order-level contract, side and quantities.
                if (order.getLegCount() > 1) {
                    params.put(FieldTag.LEGS, String.valueOf(order.getLegCount()));
                    // On multi-leg orders the joined priorities, not a remaining count, fill the
                    // REMAINING_QUANTITY tag, and only when the join is non-null.
                    if (joinPriorities(order) != null) {
                        params.put(FieldTag.REMAINING_QUANTITY, joinPriorities(order));
                    }
                    // When the legs yield no contract codes, the joined sequence numbers go under
                    // ORIGINAL_COMODITY instead, so only one of the two tags is written.
                    if (joinContractCodes(order) == null) {
                        params.put(FieldTag.ORIGINAL_COMODITY, joinSequenceNumbers(order));
                    } else {
                        params.put(FieldTag.CONTRACT, joinContractCodes(order));
                    }
                    String openClose = joinAuxValues(order);
                    if (openClose != null) {
                        params.put(FieldTag.OPENCLOSE, openClose);
                    }
                    if (joinRefs(order) != null) {
                        params.put(FieldTag.SIDE, joinRefs(order));
                    }
                    if (joinQuantities(order) != null) {
                        params.put(FieldTag.QUANTITY, joinQuantities(order));
                    }
                } else {
                    // A single-leg order logs either the GUI form of its contract or its original
                    // commodity, never both.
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
                    // Total and remaining quantities are always written for a single leg, zero
                    // included.
                    params.put(FieldTag.QUANTITY, String.valueOf(order.getTotalQty()));
                    params.put(FieldTag.REMAINING_QUANTITY, String.valueOf(order.getRemainingQty()));
                }
                // ICEBERG and QTS both write SERVER_SIDE_CONTINGENCY and CONTINGENCY_PARAM. When
                // an order carries both, the QTS values are written second.
                if (order.hasContingencies()) {
                    if (order.hasContingency(OrderFeature.ICEBERG)) {
                        params.put(FieldTag.SERVER_SIDE_CONTINGENCY, OrderTextFormatter.describeOrderAttribute(OrderFeature.ICEBERG));
                        params.put(FieldTag.CONTINGENCY_PARAM, String.valueOf(order.getIcebergPattern().getValue()));
                    }
                    if (order.hasContingency(OrderFeature.QTS)) {
                        params.put(FieldTag.SERVER_SIDE_CONTINGENCY, OrderTextFormatter.describeOrderAttribute(OrderFeature.QTS));
                        params.put(FieldTag.CONTINGENCY_PARAM, String.valueOf(order.getQtsCount()));
                    }
                }
                // The value from getExchange is what gets encoded as ORDER_TYPE, and it also
                // drives how price and limit are written.
                OrderType orderType = order.getExchange();
                params.put(FieldTag.ORDER_TYPE, OeDefaults.BuySellCodec.encode(orderType));
                addPriceAndLimit(params, order, orderType);
            }
            // ATTEMPT is written only for attempts. Otherwise the tag is absent rather than set to
            // a false value.
            if (attempt) {
                params.put(FieldTag.ATTEMPT, "T");
            }
        } catch (Exception e) {
            ErrorReporter.report(e, AuditEventBuilder.class);
        }
        return params;
    }

    /**
     * Builds the ORDER_STATUS_CHANGED record. The tags match the cancel record, except there is no
     * ATTEMPT marker and paper mode comes as a flag. Never throws; failures are reported and a
     * partial map is returned.
     */
    public static ParamMap buildStatusEvent(AccountDescription account, CVSOrder order, boolean paper) {
        ParamMap params = new ParamMap();
        try {
            params.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            params.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
            TradingType tradingType = paper ? TradingType.PAPER_TRADING : TradingType.LIVE_TRADING;
            params.put(FieldTag.TRADING_TYPE, tradingType.toString());
            params.put(FieldTag.EVENT, ReportEventType.ORDER_STATUS_CHANGED.toString());
            if (account != null) {
                params.put(FieldTag.ACCOUNT, account.getId());
                if (account.getName() != null) {
                    params.put(FieldTag.ACCOUNT_NAME, account.getName());
                }
                if (account.getProvider() != null) {
                    params.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.encode(account.getProvider()));
                    if (account.getSettings() != null) {
                        params.put(FieldTag.FIRM, account.getSettings().getString(AccountSettings.firmKey));
                        if (account.getSettings().getString(AccountSettings.usernameKey) != null) {
                            params.put(FieldTag.USER, account.getSettings().getString(AccountSettings.usernameKey));
                        }
                    }
                }
            }
            if (order != null) {
                params.put(FieldTag.ORDER_NUMBER, order.getThisOrderId());
                if (order.getTag(OrderLinkType.ENTERED_BY) != null) {
                    params.put(FieldTag.ENTERED_BY, order.getTag(OrderLinkType.ENTERED_BY));
                }
                addCanceledBy(params, order);
                params.put(FieldTag.ORDER_STATUS, OeDefaults.BuySellCodec.encode(order.getState()));
                if (order.isAccepted()) {
                    params.put(FieldTag.CARE_FLAG, "Y");
                }
                addMessage(params, order);
                addTimeInForce(params, order);
                addGiveUpFields(params, order);
                addEfpFields(params, order);
                if (order.getLegCount() > 1) {
                    params.put(FieldTag.LEGS, String.valueOf(order.getLegCount()));
                    if (joinPriorities(order) != null) {
                        params.put(FieldTag.REMAINING_QUANTITY, joinPriorities(order));
                    }
                    if (joinContractCodes(order) == null) {
                        params.put(FieldTag.ORIGINAL_COMODITY, joinSequenceNumbers(order));
                    } else {
                        params.put(FieldTag.CONTRACT, joinContractCodes(order));
                    }
                    String openClose = joinAuxValues(order);
                    if (openClose != null) {
                        params.put(FieldTag.OPENCLOSE, openClose);
                    }
                    if (joinRefs(order) != null) {
                        params.put(FieldTag.SIDE, joinRefs(order));
                    }
                    if (joinQuantities(order) != null) {
                        params.put(FieldTag.QUANTITY, joinQuantities(order));
                    }
                } else {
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
                if (order.hasContingencies()) {
                    if (order.hasContingency(OrderFeature.ICEBERG)) {
                        params.put(FieldTag.SERVER_SIDE_CONTINGENCY, OrderTextFormatter.describeOrderAttribute(OrderFeature.ICEBERG));
                        params.put(FieldTag.CONTINGENCY_PARAM, String.valueOf(order.getIcebergPattern().getValue()));
                    }
                    if (order.hasContingency(OrderFeature.QTS)) {
                        params.put(FieldTag.SERVER_SIDE_CONTINGENCY, OrderTextFormatter.describeOrderAttribute(OrderFeature.QTS));
                        params.put(FieldTag.CONTINGENCY_PARAM, String.valueOf(order.getQtsCount()));
                    }
                }
                OrderType orderType = order.getExchange();
                params.put(FieldTag.ORDER_TYPE, OeDefaults.BuySellCodec.encode(orderType));
                addPriceAndLimit(params, order, orderType);
            }
        } catch (Exception e) {
            ErrorReporter.report(e, AuditEventBuilder.class);
        }
        return params;
    }

    /**
     * Builds a new or reported fill record from an order entry. A null entry gives a record with
     * only the session, account and event tags. Never throws; failures are reported and a partial
     * map is returned.
     */
    public static ParamMap buildFillEvent(AccountDescription account, OrderEntry entry, boolean paper) {
        ParamMap params = new ParamMap();
        try {
            params.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            params.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
            TradingType tradingType = paper ? TradingType.PAPER_TRADING : TradingType.LIVE_TRADING;
            params.put(FieldTag.TRADING_TYPE, tradingType.toString());
            String eventName = ReportEventType.NEW_FILL.toString();
            // A FilledOrder whose status is REPORTED logs as a reported fill. Every other entry,
            // including entries that are not FilledOrder, logs as a new fill.
            if (entry instanceof FilledOrder && ((FilledOrder) entry).getStatus2() == ExecutionStatus.REPORTED) {
                eventName = ReportEventType.REPORTED_FILL.toString();
            }
            params.put(FieldTag.EVENT, eventName);
            if (account != null) {
                params.put(FieldTag.ACCOUNT, account.getId());
                if (account.getName() != null) {
                    params.put(FieldTag.ACCOUNT_NAME, account.getName());
                }
                if (account.getProvider() != null) {
                    params.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.encode(account.getProvider()));
                    if (account.getSettings() != null) {
                        params.put(FieldTag.FIRM, account.getSettings().getString(AccountSettings.firmKey));
                        if (account.getSettings().getString(AccountSettings.usernameKey) != null) {
                            params.put(FieldTag.USER, account.getSettings().getString(AccountSettings.usernameKey));
                        }
                    }
                }
            }
            if (entry != null) {
                params.put(FieldTag.ORDER_NUMBER, entry.getAccountName());
                if (entry.getOrderTag() != null) {
                    params.put(FieldTag.ENTERED_BY, entry.getOrderTag());
                }
                if (entry.getSide() != null) {
                    params.put(FieldTag.SIDE, entry.getSide().toString());
                }
                if (entry.getOrderKind() != null) {
                    params.put(FieldTag.POSITION, entry.getOrderKind().toString());
                }
                if (entry instanceof FilledOrder) {
                    FilledOrder filled = (FilledOrder) entry;
                    // For a FilledOrder the ordered quantity is the last quantity times
                    // getQuantity3, so 2 and 5 give "10". Any other entry logs its last quantity
                    // alone.
                    params.put(FieldTag.ORDERED_QUANTITY, String.valueOf(filled.getLastQuantity() * filled.getQuantity3()));
                } else {
                    params.put(FieldTag.ORDERED_QUANTITY, String.valueOf(entry.getLastQuantity()));
                }
                params.put(FieldTag.QUANTITY, String.valueOf(entry.getOrderQuantity()));
                String openClose = openCloseString(entry);
                if (openClose != null) {
                    params.put(FieldTag.OPENCLOSE, openClose);
                }
                // The contract comes from getPrice. The numeric price itself is read from
                // getQuantity further down.
                Contract contract = entry.getPrice();
                if (contract != null) {
                    // Normalization is tried only when the factory can resolve the contract, and a
                    // null result keeps the contract as received. Either way, the GUI form is what
                    // gets logged.
                    if (ContractFactory.getInstance().canResolve(contract)) {
                        Contract resolved = ContractFactory.getInstance().normalize(contract);
                        if (resolved != null) {
                            contract = resolved;
                        }
                    }
                    contract = ContractConverter.toGui(contract);
                    params.put(FieldTag.CONTRACT, contract.toString());
                } else {
                    // With no contract the venue goes under ORIGINAL_COMODITY, so each fill record
                    // carries exactly one of CONTRACT or ORIGINAL_COMODITY.
                    params.put(FieldTag.ORIGINAL_COMODITY, entry.getVenue());
                }
                // Only whether the quantity value is NaN matters. It picks which source supplies
                // the price symbol.
                boolean hasQuantity = !Double.isNaN(entry.getQuantityValue());
                double price = entry.getQuantity();
                // A NaN price leaves PRICE out of the record altogether rather than logging a
                // placeholder.
                if (!Double.isNaN(price)) {
                    // With no contract the price is formatted with a blank symbol. With a
                    // contract, the instrument's price symbol is used when the quantity value is a
                    // number, and the entry's type code when it is NaN.
                    char priceChar = ' ';
                    if (contract != null) {
                        if (hasQuantity) {
                            priceChar = contract.getInstrument().getPriceSymbol();
                        } else {
                            priceChar = entry.getTypeCode();
                        }
                        // In decimal mode the symbol is replaced by its decimal form only when
                        // PriceCodec gives a unit for it. A NaN unit keeps the symbol as chosen
                        // above.
                        if (PriceConverter.isDecimal()) {
                            double unit = PriceCodec.getUnit(priceChar);
                            if (!Double.isNaN(unit)) {
                                priceChar = PriceConverter.getDecimalPfi(priceChar, unit);
                            }
                        }
                    }
                    params.put(FieldTag.PRICE, PriceConverter.formatValue(price, priceChar));
                }
                addNoteMessage(params, entry);
                // Only a booked FilledOrder gets CARE_FLAG "Y". Other entries never carry the tag.
                if (entry instanceof FilledOrder && ((FilledOrder) entry).getBooked()) {
                    params.put(FieldTag.CARE_FLAG, "Y");
                }
                addNoteGiveUpFields(params, entry);
                addNoteEfpFields(params, entry);
            }
        } catch (Exception e) {
            ErrorReporter.report(e, AuditEventBuilder.class);
        }
        return params;
    }

    /**
     * Builds a fill record like buildFillEvent, with two differences. A sent FilledOrder logs EVEN
     * instead of a price, and the ordered quantity is always the plain last quantity with no
     * multiplier.
     */
    public static ParamMap buildFillEventWithEven(AccountDescription account, OrderEntry entry, boolean paper) {
        ParamMap params = new ParamMap();
        try {
            params.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            params.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
            TradingType tradingType = paper ? TradingType.PAPER_TRADING : TradingType.LIVE_TRADING;
            params.put(FieldTag.TRADING_TYPE, tradingType.toString());
            String eventName = ReportEventType.NEW_FILL.toString();
            if (entry instanceof FilledOrder && ((FilledOrder) entry).getStatus2() == ExecutionStatus.REPORTED) {
                eventName = ReportEventType.REPORTED_FILL.toString();
            }
            params.put(FieldTag.EVENT, eventName);
            if (account != null) {
                params.put(FieldTag.ACCOUNT, account.getId());
                if (account.getName() != null) {
                    params.put(FieldTag.ACCOUNT_NAME, account.getName());
                }
                if (account.getProvider() != null) {
                    params.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.encode(account.getProvider()));
                    if (account.getSettings() != null) {
                        params.put(FieldTag.FIRM, account.getSettings().getString(AccountSettings.firmKey));
                        if (account.getSettings().getString(AccountSettings.usernameKey) != null) {
                            params.put(FieldTag.USER, account.getSettings().getString(AccountSettings.usernameKey));
                        }
                    }
                }
            }
            if (entry != null) {
                // Unlike buildFillEvent, this calls toString on the value, so a null there throws
                // and ends the record at this point.
                params.put(FieldTag.ORDER_NUMBER, entry.getAccountName().toString());
                if (entry.getOrderTag() != null) {
                    params.put(FieldTag.ENTERED_BY, entry.getOrderTag());
                }
                if (entry.getSide() != null) {
                    params.put(FieldTag.SIDE, entry.getSide().toString());
                }
                if (entry.getOrderKind() != null) {
                    params.put(FieldTag.POSITION, entry.getOrderKind().toString());
                }
                params.put(FieldTag.ORDERED_QUANTITY, String.valueOf(entry.getLastQuantity()));
                params.put(FieldTag.QUANTITY, String.valueOf(entry.getOrderQuantity()));
                String openClose = openCloseString(entry);
                if (openClose != null) {
                    params.put(FieldTag.OPENCLOSE, openClose);
                }
                Contract contract = entry.getPrice();
                if (contract != null) {
                    if (ContractFactory.getInstance().canResolve(contract)) {
                        Contract resolved = ContractFactory.getInstance().normalize(contract);
                        if (resolved != null) {
                            contract = resolved;
                        }
                    }
                    contract = ContractConverter.toGui(contract);
                    params.put(FieldTag.CONTRACT, contract.toString());
                } else {
                    params.put(FieldTag.ORIGINAL_COMODITY, entry.getVenue());
                }
                boolean hasQuantity = !Double.isNaN(entry.getQuantityValue());
                // A sent FilledOrder gets the EVEN tag in place of a price, so no PRICE tag is
                // ever written for it, even when a price is present.
                if (entry instanceof FilledOrder && ((FilledOrder) entry).getSent()) {
                    params.put(FieldTag.EVEN, "EVEN");
                } else {
                    double price = entry.getQuantity();
                    if (!Double.isNaN(price)) {
                        char priceChar = ' ';
                        if (contract != null) {
                            if (hasQuantity) {
                                priceChar = contract.getInstrument().getPriceSymbol();
                            } else {
                                priceChar = entry.getTypeCode();
                            }
                            if (PriceConverter.isDecimal()) {
                                double unit = PriceCodec.getUnit(priceChar);
                                if (!Double.isNaN(unit)) {
                                    priceChar = PriceConverter.getDecimalPfi(priceChar, unit);
                                }
                            }
                        }
                        params.put(FieldTag.PRICE, PriceConverter.formatValue(price, priceChar));
                    }
                }
                if (entry instanceof FilledOrder && ((FilledOrder) entry).getBooked()) {
                    params.put(FieldTag.CARE_FLAG, "Y");
                }
                addNoteMessage(params, entry);
                addNoteGiveUpFields(params, entry);
                addNoteEfpFields(params, entry);
            }
        } catch (Exception e) {
            ErrorReporter.report(e, AuditEventBuilder.class);
        }
        return params;
    }

    /**
     * Builds the record for marking a fill as reported or unreported. The tag layout matches
     * buildFillEventWithEven, including EVEN for a sent fill.
     */
    public static ParamMap buildReportEvent(AccountDescription account, FilledOrder fill, ReportAction action, boolean paper) {
        ParamMap params = new ParamMap();
        // The event name is settled before the try block and cannot fail. Any action other than
        // the two mark actions, null included, logs as a new fill.
        String eventName = ReportEventType.NEW_FILL.toString();
        if (ReportAction.MARK_AS_REPORTED == action) {
            eventName = ReportEventType.REPORTED_FILL.toString();
        } else if (ReportAction.MARK_AS_UNREPORTED == action) {
            eventName = ReportEventType.UNREPORTED_FILL.toString();
        }
        try {
            params.put(FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            params.put(FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
            TradingType tradingType = paper ? TradingType.PAPER_TRADING : TradingType.LIVE_TRADING;
            params.put(FieldTag.TRADING_TYPE, tradingType.toString());
            params.put(FieldTag.EVENT, eventName);
            if (account != null) {
                params.put(FieldTag.ACCOUNT, account.getId());
                if (account.getName() != null) {
                    params.put(FieldTag.ACCOUNT_NAME, account.getName());
                }
                if (account.getProvider() != null) {
                    params.put(FieldTag.PROVIDER, OeDefaults.BuySellCodec.encode(account.getProvider()));
                    if (account.getSettings() != null) {
                        params.put(FieldTag.FIRM, account.getSettings().getString(AccountSettings.firmKey));
                        if (account.getSettings().getString(AccountSettings.usernameKey) != null) {
                            params.put(FieldTag.USER, account.getSettings().getString(AccountSettings.usernameKey));
                        }
                    }
                }
            }
            if (fill != null) {
                // toString is called on the value here, so a null throws and the record stops
                // after the account tags.
                params.put(FieldTag.ORDER_NUMBER, fill.getAccountName().toString());
                if (fill.getOrderTag() != null) {
                    params.put(FieldTag.ENTERED_BY, fill.getOrderTag());
                }
                if (fill.getSide() != null) {
                    params.put(FieldTag.SIDE, fill.getSide().toString());
                }
                if (fill.getOrderKind() != null) {
                    params.put(FieldTag.POSITION, fill.getOrderKind().toString());
                }
                params.put(FieldTag.ORDERED_QUANTITY, String.valueOf(fill.getLastQuantity()));
                params.put(FieldTag.QUANTITY, String.valueOf(fill.getOrderQuantity()));
                String openClose = openCloseString(fill);
                if (openClose != null) {
                    params.put(FieldTag.OPENCLOSE, openClose);
                }
                Contract contract = fill.getPrice();
                if (contract != null) {
                    if (ContractFactory.getInstance().canResolve(contract)) {
                        Contract resolved = ContractFactory.getInstance().normalize(contract);
                        if (resolved != null) {
                            contract = resolved;
                        }
                    }
                    contract = ContractConverter.toGui(contract);
                    params.put(FieldTag.CONTRACT, contract.toString());
                } else {
                    params.put(FieldTag.ORIGINAL_COMODITY, fill.getVenue());
                }
                boolean hasQuantity = !Double.isNaN(fill.getQuantityValue());
                // fill is non-null here, so the instanceof test always holds and getSent alone
                // picks EVEN or PRICE.
                if (fill instanceof FilledOrder && fill.getSent()) {
                    params.put(FieldTag.EVEN, "EVEN");
                } else {
                    double price = fill.getQuantity();
                    if (!Double.isNaN(price)) {
                        char priceChar = ' ';
                        if (contract != null) {
                            if (hasQuantity) {
                                priceChar = contract.getInstrument().getPriceSymbol();
                            } else {
                                priceChar = fill.getTypeCode();
                            }
                            if (PriceConverter.isDecimal()) {
                                double unit = PriceCodec.getUnit(priceChar);
                                if (!Double.isNaN(unit)) {
                                    priceChar = PriceConverter.getDecimalPfi(priceChar, unit);
                                }
                            }
                        }
                        params.put(FieldTag.PRICE, PriceConverter.formatValue(price, priceChar));
                    }
                }
                if (fill instanceof FilledOrder && fill.getBooked()) {
                    params.put(FieldTag.CARE_FLAG, "Y");
                }
                addNoteMessage(params, fill);
                addNoteGiveUpFields(params, fill);
                addNoteEfpFields(params, fill);
            }
        } catch (Exception e) {
            ErrorReporter.report(e, AuditEventBuilder.class);
        }
        return params;
    }

}
