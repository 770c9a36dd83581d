package CVS.order.log;

import CVS.base.account.AccountSettings;
import CVS.order.OrderFeature;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.text.OrderEntryUtilities;
import CVS.base.text.OrderTextFormatter;
import CVS.base.text.codec.BuySellCodec;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.OptionContract;
import CVS.contract.OptionType;
import CVS.contract.PriceCodec;
import CVS.i18n.Messages;
import CVS.contingency.OrderContingency;
import CVS.trade.order.entry.AccountDescription;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.awt.Color;
import java.util.HashMap;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Builds OAL message from OE information.
 */
public class AuditEventBuilder {

    /**
     * Appends one order line to doc: a number prefix, per-leg or single-leg side, quantity,
     * contingency and contract, coloured order type, price and limit, then a plain trailer with
     * lifetime, give-up, EFP, status, canceller and message. Any exception is reported and doc is
     * returned with whatever was already inserted.
     */
    private static StyledLogDocument appendOrder(StyledLogDocument doc, ParamMap oal, SimpleAttributeSet styleSet) {
        try {
            final StringBuilder sb = StringBuilderPool.borrow();
            // Foreground colours are set on this copy, so the caller's styleSet keeps its
            // attributes. Plain text is written with styleSet and coloured fragments with working.
            final SimpleAttributeSet working = (SimpleAttributeSet) styleSet.clone();

            // A number with no status writes no prefix at all. The "- " prefix is written only
            // when there is no order number.
            if (oal.getValue(CVS.trade.order.log.FieldTag.ORDER_NUMBER) != null) {
                if (oal.getValue(CVS.trade.order.log.FieldTag.ORDER_STATUS) != null) {
                    // The status field holds display text, so it is compared case-insensitively
                    // with the formatter's description rather than parsed. Unplaced and
                    // unplaced-deleted orders read "- #unplaced:42 "; others read "- #42:".
                    if (!oal.getValue(CVS.trade.order.log.FieldTag.ORDER_STATUS).equalsIgnoreCase(OrderTextFormatter.describeOrderStatus(OrderStatus.UNPLACED))
                            && !oal.getValue(CVS.trade.order.log.FieldTag.ORDER_STATUS).equalsIgnoreCase(OrderTextFormatter.describeOrderStatus(OrderStatus.UNPLACED_DELETED))) {
                        doc.insertString(doc.getLength(), "- #" + oal.getValue(CVS.trade.order.log.FieldTag.ORDER_NUMBER) + ":", styleSet);
                    } else {
                        doc.insertString(doc.getLength(), "- #unplaced:" + oal.getValue(CVS.trade.order.log.FieldTag.ORDER_NUMBER) + " ", styleSet);
                    }
                }
            } else {
                doc.insertString(doc.getLength(), "- ", styleSet);
            }

            // No LEGS field means a single-leg order whose fields are plain values. With LEGS, the
            // per-leg fields are colon-separated lists read through legPart.
            if (oal.getValue(CVS.trade.order.log.FieldTag.LEGS) == null) {
                doc = appendSide(oal, CVS.trade.order.log.FieldTag.SIDE, doc, working);
                if (oal.getValue(CVS.trade.order.log.FieldTag.OPENCLOSE) != null) {
                    sb.append(normalizeOpenClose(oal.getValue(CVS.trade.order.log.FieldTag.OPENCLOSE)));
                    sb.append(" ");
                }
                if (oal.getValue(CVS.trade.order.log.FieldTag.REMAINING_QUANTITY) != null) {
                    sb.append(representQuantity(oal, CVS.trade.order.log.FieldTag.REMAINING_QUANTITY));
                    sb.append(" ");
                } else if (oal.getValue(CVS.trade.order.log.FieldTag.QUANTITY) != null) {
                    sb.append(representQuantity(oal, CVS.trade.order.log.FieldTag.QUANTITY));
                    sb.append(" ");
                }
                if (oal.getValue(CVS.trade.order.log.FieldTag.SERVER_SIDE_CONTINGENCY) != null) {
                    if (oal.getValue(CVS.trade.order.log.FieldTag.SERVER_SIDE_CONTINGENCY).equals(OrderTextFormatter.describeOrderAttribute(OrderFeature.ICEBERG))) {
                        sb.append("(");
                        sb.append(oal.getValue(CVS.trade.order.log.FieldTag.CONTINGENCY_PARAM));
                        sb.append(")");
                        sb.append(" ");
                    } else if (oal.getValue(CVS.trade.order.log.FieldTag.SERVER_SIDE_CONTINGENCY).equals(OrderTextFormatter.describeOrderAttribute(OrderFeature.QTS))) {
                        sb.append("(");
                        sb.append(oal.getValue(CVS.trade.order.log.FieldTag.CONTINGENCY_PARAM));
                        sb.append(")");
                        sb.append(" ");
                    }
                }
                if (oal.getValue(CVS.trade.order.log.FieldTag.CONTRACT) != null) {
                    sb.append(describeContract(oal.getValue(CVS.trade.order.log.FieldTag.CONTRACT)));
                    sb.append(" ");
                } else {
                    if (oal.getValue(CVS.trade.order.log.FieldTag.ORIGINAL_COMODITY) != null) {
                        sb.append(oal.getValue(CVS.trade.order.log.FieldTag.ORIGINAL_COMODITY));
                    }
                    sb.append(" ");
                }
                // Buffered plain text is flushed before the coloured order type and price
                // fragments so that document order matches reading order. The buffer is then
                // reused for the trailer.
                doc.insertString(doc.getLength(), sb.toString(), styleSet);
                sb.setLength(0);
                // Limit orders show no "@" tag; any other type appears in dark red as, for
                // example, "@Market ".
                if (oal.getValue(CVS.trade.order.log.FieldTag.ORDER_TYPE) != null && !oal.getValue(CVS.trade.order.log.FieldTag.ORDER_TYPE).equalsIgnoreCase(OrderTextFormatter.describeOrderType(OrderType.LIMIT))) {
                    StyleConstants.setForeground(working, Color.RED.darker());
                    doc.insertString(doc.getLength(), "@" + oal.getValue(CVS.trade.order.log.FieldTag.ORDER_TYPE) + " ", working);
                }
                if (oal.getValue(CVS.trade.order.log.FieldTag.PRICE) != null) {
                    doc = appendAtValue(oal, CVS.trade.order.log.FieldTag.PRICE, doc, working);
                }
                if (oal.getValue(CVS.trade.order.log.FieldTag.LIMIT) != null) {
                    StyleConstants.setForeground(working, Color.RED.brighter());
                    doc.insertString(doc.getLength(), Messages.getMessage("OrderEntry", "Limit") + oal.getValue(CVS.trade.order.log.FieldTag.LIMIT) + " ", working);
                }

                // An empty offset is skipped the same way as a missing one.
                final String efpOffset = oal.getValue(CVS.trade.order.log.FieldTag.EFP_OFFSET);
                if (efpOffset != null && efpOffset.length() > 0) {
                    doc.insertString(doc.getLength(), efpOffset + " ", working);
                }
            } else {
                // A count of -1 writes no leg text at all; the trailer that follows is still
                // written.
                final int legsCount = oal.getInt(CVS.trade.order.log.FieldTag.LEGS);
                if (legsCount != -1) {
                    for (int j = 0; j < legsCount; j++) {
                        // Each pass first flushes the previous leg's buffered text, then writes
                        // the "/ " separator, so legs read "leg0 / leg1". The last leg's text
                        // stays in sb and goes out with the trailer at the end.
                        doc.insertString(doc.getLength(), sb.toString(), styleSet);
                        sb.setLength(0);
                        if (j > 0) {
                            doc.insertString(doc.getLength(), "/ ", styleSet);
                        }
                        if (oal.getValue(CVS.trade.order.log.FieldTag.OPENCLOSE) != null) {
                            sb.append(normalizeOpenClose(legPart(oal.getValue(CVS.trade.order.log.FieldTag.OPENCLOSE), j)));
                            sb.append(" ");
                        }
                        if (oal.getValue(CVS.trade.order.log.FieldTag.SIDE) != null) {
                            // A leg whose side parses to neither BUY nor SELL gets no side word.
                            final Side side = parseSide(legPart(oal.getValue(CVS.trade.order.log.FieldTag.SIDE), j));
                            if (side == Side.BUY) {
                                StyleConstants.setForeground(working, Color.BLUE.darker());
                                doc.insertString(doc.getLength(), Messages.getMessage("OrderEntry", "Buy") + " ", working);
                            } else if (side == Side.SELL) {
                                StyleConstants.setForeground(working, Color.RED);
                                doc.insertString(doc.getLength(), Messages.getMessage("OrderEntry", "Sell") + " ", working);
                            }
                        }
                        if (oal.getValue(CVS.trade.order.log.FieldTag.REMAINING_QUANTITY) != null) {
                            sb.append(representLegQuantity(oal, CVS.trade.order.log.FieldTag.REMAINING_QUANTITY, j));
                        } else if (oal.getValue(CVS.trade.order.log.FieldTag.QUANTITY) != null) {
                            sb.append(representLegQuantity(oal, CVS.trade.order.log.FieldTag.QUANTITY, j));
                        }
                        // The space is appended even when neither quantity field is present.
                        sb.append(" ");

                        if (oal.getValue(CVS.trade.order.log.FieldTag.SERVER_SIDE_CONTINGENCY) != null) {
                            if (oal.getValue(CVS.trade.order.log.FieldTag.SERVER_SIDE_CONTINGENCY).equals(OrderTextFormatter.describeOrderAttribute(OrderFeature.ICEBERG))) {
                                sb.append("(");
                                sb.append(oal.getValue(CVS.trade.order.log.FieldTag.CONTINGENCY_PARAM));
                                sb.append(")");
                                sb.append(" ");
                            } else if (oal.getValue(CVS.trade.order.log.FieldTag.SERVER_SIDE_CONTINGENCY).equals(OrderTextFormatter.describeOrderAttribute(OrderFeature.QTS))) {
                                sb.append("(");
                                sb.append(oal.getValue(CVS.trade.order.log.FieldTag.CONTINGENCY_PARAM));
                                sb.append(")");
                                sb.append(" ");
                            }
                        }
                        if (oal.getValue(CVS.trade.order.log.FieldTag.CONTRACT) != null) {
                            sb.append(describeContract(legPart(oal.getValue(CVS.trade.order.log.FieldTag.CONTRACT), j)));
                            sb.append(" ");
                        } else if (oal.getValue(CVS.trade.order.log.FieldTag.ORIGINAL_COMODITY) != null) {
                            sb.append(Messages.getMessage("OrderEntry", "Original Comodity"));
                            sb.append(" ");
                            sb.append(legPart(oal.getValue(CVS.trade.order.log.FieldTag.ORIGINAL_COMODITY), j));
                            sb.append(" ");
                        }
                        // Order type, price, limit and EFP offset apply to the whole order. They
                        // are written once, right after the first leg, and before the "/ " of the
                        // second leg.
                        if (j == 0) {
                            doc.insertString(doc.getLength(), sb.toString(), styleSet);
                            sb.setLength(0);
                            if (oal.getValue(CVS.trade.order.log.FieldTag.ORDER_TYPE) != null && !oal.getValue(CVS.trade.order.log.FieldTag.ORDER_TYPE).equalsIgnoreCase(OrderTextFormatter.describeOrderType(OrderType.LIMIT))) {
                                StyleConstants.setForeground(working, Color.RED.darker());
                                doc.insertString(doc.getLength(), "@" + oal.getValue(CVS.trade.order.log.FieldTag.ORDER_TYPE) + " ", working);
                            }
                            if (oal.getValue(CVS.trade.order.log.FieldTag.PRICE) != null) {
                                doc = appendAtValue(oal, CVS.trade.order.log.FieldTag.PRICE, doc, working);
                            }
                            if (oal.getValue(CVS.trade.order.log.FieldTag.LIMIT) != null) {
                                StyleConstants.setForeground(working, Color.RED.brighter());
                                doc.insertString(doc.getLength(), Messages.getMessage("OrderEntry", "Limit") + oal.getValue(CVS.trade.order.log.FieldTag.LIMIT) + " ", working);
                            }

                            final String efpOffset = oal.getValue(CVS.trade.order.log.FieldTag.EFP_OFFSET);
                            if (efpOffset != null && efpOffset.length() > 0) {
                                doc.insertString(doc.getLength(), efpOffset + " ", working);
                            }
                        }
                    }
                }
            }

            if (oal.getValue(CVS.trade.order.log.FieldTag.LIFETIME) != null) {
                sb.append(Messages.getMessage("OrderEntry", "Lifetime"));
                sb.append("-");
                sb.append(oal.getValue(CVS.trade.order.log.FieldTag.LIFETIME));
                if (oal.getValue(CVS.trade.order.log.FieldTag.MIN_QTY) != null) {
                    sb.append("(").append(oal.getValue(CVS.trade.order.log.FieldTag.MIN_QTY)).append(")");
                }
                sb.append(" ");
            }
            // Give-up info is added only when both firm and account are present; one without the
            // other writes nothing.
            if (oal.getValue(CVS.trade.order.log.FieldTag.GIVEUP_ACCOUNT) != null && oal.getValue(CVS.trade.order.log.FieldTag.GIVEUP_FIRM) != null) {
                final HashMap subst = new HashMap(2);
                subst.put("firm", oal.getValue(CVS.trade.order.log.FieldTag.GIVEUP_FIRM));
                subst.put("account", oal.getValue(CVS.trade.order.log.FieldTag.GIVEUP_ACCOUNT));
                sb.append(Messages.getMessage("OrderEntry", "Give-up Info", subst));
                sb.append(" ");
            }
            if (oal.getValue(CVS.trade.order.log.FieldTag.EFP_FIRM) != null || oal.getValue(CVS.trade.order.log.FieldTag.EFP_ACCOUNT) != null
                    || oal.getValue(CVS.trade.order.log.FieldTag.EFP_CONTRACT) != null || oal.getValue(CVS.trade.order.log.FieldTag.ENLT_ACC_OF_TP_CLIENT) != null) {
                // The EFP text lands directly in sb because sb is passed in, so the return value
                // is not needed here.
                describeEfp(oal, sb);
                sb.append(" ");
            }
            if (oal.getValue(CVS.trade.order.log.FieldTag.ORDER_STATUS) != null) {
                sb.append(Messages.getMessage("OrderEntry", "Status"));
                sb.append("-");
                // The stored status text is parsed and described again, so the trailer shows the
                // formatter's current wording.
                sb.append(OrderTextFormatter.describeOrderStatus(BuySellCodec.parseOrderStatus(oal.getValue(CVS.trade.order.log.FieldTag.ORDER_STATUS))));
                final String careFlag = oal.getValue(CVS.trade.order.log.FieldTag.CARE_FLAG);
                // Only an exact uppercase "Y" marks the order as care.
                if (careFlag != null && careFlag.equals("Y")) {
                    sb.append("-Care");
                }
                sb.append(" ");
            }
            if (oal.getValue(CVS.trade.order.log.FieldTag.CANCELED_BY) != null) {
                sb.append(Messages.getMessage("OrderEntry", "id_oal_canceled_by"));
                sb.append("-");
                sb.append(oal.getValue(CVS.trade.order.log.FieldTag.CANCELED_BY));
                sb.append(" ");
            }

            doc.insertString(doc.getLength(), sb.toString(), styleSet);
            // A message that is blank after trimming is omitted.
            if (oal.getValue(CVS.trade.order.log.FieldTag.MESSAGE) != null && oal.getValue(CVS.trade.order.log.FieldTag.MESSAGE).trim().length() > 0) {
                doc.insertString(doc.getLength(), Messages.getMessage("Order Entry", "Message") + ": " + oal.getValue(CVS.trade.order.log.FieldTag.MESSAGE), styleSet);
            }
            // The builder goes back to the pool only after every insert has succeeded.
            StringBuilderPool.recycle(sb);
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorReporter.report(ex, AuditEventBuilder.class);
        }
        return doc;
    }

    /**
     * With a caller-supplied builder, text is appended to it and the returned string includes
     * whatever the builder already held. With null, a pooled builder is borrowed and recycled
     * here. A failure is reported and null is returned.
     */
    private static String describeEfp(ParamMap oal, StringBuilder sb) {
        try {
            final int year = 1;
            final boolean resultParamSet = sb != null;
            if (!resultParamSet) sb = StringBuilderPool.borrow();
            
            if (oal.getValue(CVS.trade.order.log.FieldTag.PNT) != null)
                sb.append(oal.getValue(CVS.trade.order.log.FieldTag.PNT)).append(": ");
            if (oal.getValue(CVS.trade.order.log.FieldTag.EFP_FIRM) != null) {
                final HashMap subst = new HashMap(1);
                subst.put("firmID", oal.getValue(CVS.trade.order.log.FieldTag.EFP_FIRM));
                sb.append(Messages.getMessage("OrderEntry", "EFP Contra FirmID", subst));
            }
            if (oal.getValue(CVS.trade.order.log.FieldTag.EFP_ACCOUNT) != null) {
                final HashMap subst = new HashMap(1);
                subst.put("account", oal.getValue(CVS.trade.order.log.FieldTag.EFP_ACCOUNT));
                sb.append(Messages.getMessage("OrderEntry", "EFP Contra Account", subst));
            }
            if (oal.getValue(CVS.trade.order.log.FieldTag.EFP_CONTRACT) != null) {
                final HashMap subst = new HashMap(1);
                subst.put("contractNo", oal.getValue(CVS.trade.order.log.FieldTag.EFP_CONTRACT));
                sb.append(Messages.getMessage("OrderEntry", "EFP Contract#", subst));
            }
            if (oal.getValue(CVS.trade.order.log.FieldTag.ENLT_ACC_OF_TP_CLIENT) != null) {
                OrderTextFormatter.appendAccountOfTpClient(sb, oal.getValue(CVS.trade.order.log.FieldTag.ENLT_ACC_OF_TP_CLIENT));
            }
            final String value = sb.toString();
            if (!resultParamSet) StringBuilderPool.recycle(sb);
            return value;
        } catch (Throwable t) {
            ErrorReporter.report(t, AuditEventBuilder.class,
                    "exception generating EFP representation from oal message: " + oal);
            return null;
        }
    }

    /**
     * Returns the quantity value of the given field, formatted for FX contracts.
     */
    private static String representQuantity(ParamMap oal, CVS.trade.order.log.FieldTag fieldTag) {
        // Returns the raw field text unless the contract name starts with "FX." and the integer
        // quantity is above zero. In that case the value is formatted for that contract. A
        // formatting failure is reported and the raw text is returned. A null map or tag gives "".
        if (oal != null && fieldTag != null) {
            String qty = oal.getValue(fieldTag);
            try {
                String contractName = oal.getValue(CVS.trade.order.log.FieldTag.CONTRACT);
                if (contractName != null && contractName.startsWith("FX.")) {
                    int intQty = oal.getInt(fieldTag);
                    if (intQty > 0) {
                        qty = OrderEntryUtilities.formatQty(ContractFactory.getInstance().findContract(contractName), intQty);
                    }
                }
            } catch (Throwable t) {
                ErrorReporter.report(t, AuditEventBuilder.class, "represent qty");
            }
            return qty;
        } else {
            return "";
        }
    }

    /**
     * Returns the quantity value of the given field for one leg, formatted for FX contracts.
     */
    private static String representLegQuantity(ParamMap oal, CVS.trade.order.log.FieldTag fieldTag, int index) {
        if (oal != null && fieldTag != null) {
            // Only the leg's own slice of the quantity field is the default. A positive FX
            // quantity is formatted the same way as in representQuantity.
            String qty = legPart(oal.getValue(fieldTag), index);
            try {
                String contractName = legPart(oal.getValue(CVS.trade.order.log.FieldTag.CONTRACT), index);
                if (contractName != null && contractName.startsWith("FX.")) {
                    int intQty = oal.getInt(fieldTag);
                    if (intQty > 0) {
                        qty = OrderEntryUtilities.formatQty(ContractFactory.getInstance().findContract(contractName), intQty);
                    }
                }
            } catch (Throwable t) {
                ErrorReporter.report(t, AuditEventBuilder.class, "represent qty leg");
            }
            return qty;
        } else {
            return "";
        }
    }

    /**
     * Multi-leg fields hold one value per leg, separated by colons, so "O:C:O" with legIndex 1
     * gives "C". Callers need a non-null value with at least legIndex+1 parts; otherwise split or
     * the array access throws. Trailing empty parts are dropped by split.
     */
    private static String legPart(String paramValue, int legIndex) {
        return paramValue.split(":")[legIndex];
    }

    /**
     * An unknown symbol is returned unchanged. For a known contract the parts are appended in a
     * fixed order: pricing symbol, settings code, option settlement, instrument name, Put/Call,
     * strike and OTC, each followed by a space.
     */
    private static String describeContract(String contractSymbol) {
        final ContractFactory factory = ContractFactory.getInstance();
        final Contract contract = factory.findContract(contractSymbol);
        final StringBuilder sb = StringBuilderPool.borrow();
        if (contract != null) {
            if (contract.getPricing() != null) {
                sb.append(contract.getPricing().getSymbol());
                sb.append(" ");
            }
            if (contract.getSettings() != null) {
                sb.append(contract.getSettings().getCode());
                sb.append(" ");
            }
            if (contract instanceof OptionContract) {
                final OptionContract optionContract = (OptionContract) contract;
                if (optionContract.getSettlement() != null) {
                    sb.append(optionContract.getSettlement().getName());
                    sb.append(" ");
                }
            }
            if (contract.getInstrument() != null) {
                sb.append(contract.getInstrument().getName());
                sb.append(" ");
            }
            if (factory.isOption(contract)) {
                final OptionContract optionContract = (OptionContract) contract;
                // Any option type other than P is labelled Call.
                if (optionContract.getOptionType() == OptionType.P) {
                    sb.append(Messages.getMessage("OrderEntry", "Put"));
                    sb.append(" ");
                } else {
                    sb.append(Messages.getMessage("OrderEntry", "Call"));
                    sb.append(" ");
                }
            }
            final double strike = getStrike(contract);
            if (!Double.isNaN(strike)) {
                // The formatted strike has its dots removed, so "12.50" is shown as "1250".
                sb.append(PriceCodec.formatValue(getSymbolChar(contract), strike).replaceAll("\\.", ""));
                sb.append(" ");
            }
            if (factory.isOtc(contract)) {
                sb.append("OTC ");
            }
            return sb.toString();
        } else {
            return contractSymbol;
        }
    }

    /**
     * Falls back to a blank symbol character when the instrument cannot supply one, so strike
     * formatting still runs.
     */
    private static char getSymbolChar(Contract contract) {
        try{
            return contract.getInstrument().getSymbolChar();
        }catch (Throwable t){
            ErrorReporter.report(t, AuditEventBuilder.class);
            return ' ';
        }
    }

    /**
     * Non-options and strikes that fail to parse give NaN, which describeContract treats as "no
     * strike".
     */
    private static double getStrike(Contract contract) {
        final ContractFactory factory = ContractFactory.getInstance();
        if (factory.isOption(contract)) {
            try {
                // For options, the strike is read as a price from the contract's fourth name
                // field.
                return PriceCodec.parsePrice(((ContractDetails) contract).getName4());
            } catch (Throwable t) {
                ErrorReporter.report(t, AuditEventBuilder.class);
                return Double.NaN;
            }
        } else {
            return Double.NaN;
        }
    }

    /**
     * Builds a CREATE_CONTINGENCY log record stamped with the session and the current time. Only
     * PAPER maps to paper trading; any other mode, including null, is logged as live. Any
     * exception is reported and the partly filled map is returned.
     */
    public static ParamMap buildConditionalTriggeredMessage(AccountDescription account, OrderContingency contingency, CVS.base.order.TradingMode tradingMode) {
        ParamMap msg = new ParamMap();
        try {
            msg.put(CVS.trade.order.log.FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            msg.put(CVS.trade.order.log.FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
            TradingMode mode = tradingMode == CVS.base.order.TradingMode.PAPER ?
                    TradingMode.PAPER_TRADING : TradingMode.LIVE_TRADING;
            msg.put(CVS.trade.order.log.FieldTag.TRADING_TYPE, mode.toString());
            msg.put(CVS.trade.order.log.FieldTag.EVENT, ReportEventType.CREATE_CONTINGENCY.toString());
            if (account != null) {
                msg.put(CVS.trade.order.log.FieldTag.ACCOUNT, account.getId());
                if (account.getName() != null) {
                    msg.put(CVS.trade.order.log.FieldTag.ACCOUNT_NAME, account.getName());
                }
                if (account.getProvider() != null) {
                    msg.put(CVS.trade.order.log.FieldTag.PROVIDER, BuySellCodec.encodeProvider(account.getProvider()));
                    if (account.getSettings() != null) {
                        // FIRM is stored without a null check, unlike USER just below.
                        msg.put(CVS.trade.order.log.FieldTag.FIRM, account.getSettings().findProperty(AccountSettings.firmKey));
                        if (account.getSettings().findProperty(AccountSettings.usernameKey) != null) {
                            msg.put(CVS.trade.order.log.FieldTag.USER, account.getSettings().findProperty(AccountSettings.usernameKey));
                        }
                    }
                }
            }
            if (contingency != null) {
                // Type and descriptor are added only when order info exists; the display details
                // are always added.
                msg.put(CVS.trade.order.log.FieldTag.CONTINGENCY_ID, contingency.getEffectiveId());
                if (contingency.getOrderInfo() != null) {
                    String contingencyType = contingency.getTypeName();

                    msg.put(CVS.trade.order.log.FieldTag.CONTINGENCY_TYPE, contingencyType);
                    msg.put(CVS.trade.order.log.FieldTag.CONTINGENCY_DESCRIPTOR, contingency.getOrderInfo().toString());
                }
                msg.put(CVS.trade.order.log.FieldTag.CONTINGENCY_DETAILS, contingency.getDisplayTypeName());
            }
        } catch (Exception e) {
            ErrorReporter.report(e, AuditEventBuilder.class);
        }
        return msg;
    }

    /**
     * Same account and contingency fields as the three-argument builder, but logged as
     * DELETE_CONTINGENCY. There is no descriptor, and the comment is stored as MESSAGE.
     */
    public static ParamMap buildConditionalTriggeredMessage(AccountDescription account, OrderContingency contingency, CVS.base.order.TradingMode tradingMode, String comment) {
        ParamMap msg = new ParamMap();
        try {
            msg.put(CVS.trade.order.log.FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            msg.put(CVS.trade.order.log.FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
            TradingMode mode = tradingMode == CVS.base.order.TradingMode.PAPER ?
                    TradingMode.PAPER_TRADING : TradingMode.LIVE_TRADING;
            msg.put(CVS.trade.order.log.FieldTag.TRADING_TYPE, mode.toString());
            msg.put(CVS.trade.order.log.FieldTag.EVENT, ReportEventType.DELETE_CONTINGENCY.toString());
            if (account != null) {
                msg.put(CVS.trade.order.log.FieldTag.ACCOUNT, account.getId());
                if (account.getName() != null) {
                    msg.put(CVS.trade.order.log.FieldTag.ACCOUNT_NAME, account.getName());
                }
                if (account.getProvider() != null) {
                    msg.put(CVS.trade.order.log.FieldTag.PROVIDER, BuySellCodec.encodeProvider(account.getProvider()));
                    if (account.getSettings() != null) {
                        msg.put(CVS.trade.order.log.FieldTag.FIRM, account.getSettings().findProperty(AccountSettings.firmKey));
                        if (account.getSettings().findProperty(AccountSettings.usernameKey) != null) {
                            msg.put(CVS.trade.order.log.FieldTag.USER, account.getSettings().findProperty(AccountSettings.usernameKey));
                        }
                    }
                }
            }
            if (contingency != null) {
                msg.put(CVS.trade.order.log.FieldTag.CONTINGENCY_ID, contingency.getEffectiveId());
                if (contingency.getOrderInfo() != null) {
                    String contingencyType = contingency.getTypeName();

                    msg.put(CVS.trade.order.log.FieldTag.CONTINGENCY_TYPE, contingencyType);
                }
                msg.put(CVS.trade.order.log.FieldTag.CONTINGENCY_DETAILS, contingency.getDisplayTypeName());
            }
            msg.put(CVS.trade.order.log.FieldTag.MESSAGE, comment);
        } catch (Exception e) {
            ErrorReporter.report(e, AuditEventBuilder.class);
        }
        return msg;
    }

    /**
     * Same account and contingency fields, logged as COMPLETE_CONTINGENCY with no descriptor or
     * message.
     */
    public static ParamMap completeContingency(AccountDescription account, OrderContingency contingency, CVS.base.order.TradingMode tradingMode) {
        ParamMap msg = new ParamMap();
        try {
            msg.put(CVS.trade.order.log.FieldTag.SESSION, String.valueOf(OrderActivityLog.getSessionTimestamp()));
            msg.put(CVS.trade.order.log.FieldTag.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
            TradingMode mode = tradingMode == CVS.base.order.TradingMode.PAPER ?
                    TradingMode.PAPER_TRADING : TradingMode.LIVE_TRADING;
            msg.put(CVS.trade.order.log.FieldTag.TRADING_TYPE, mode.toString());
            msg.put(CVS.trade.order.log.FieldTag.EVENT, ReportEventType.COMPLETE_CONTINGENCY.toString());
            if (account != null) {
                msg.put(CVS.trade.order.log.FieldTag.ACCOUNT, account.getId());
                if (account.getName() != null) {
                    msg.put(CVS.trade.order.log.FieldTag.ACCOUNT_NAME, account.getName());
                }
                if (account.getProvider() != null) {
                    msg.put(CVS.trade.order.log.FieldTag.PROVIDER, BuySellCodec.encodeProvider(account.getProvider()));
                    if (account.getSettings() != null) {
                        msg.put(CVS.trade.order.log.FieldTag.FIRM, account.getSettings().findProperty(AccountSettings.firmKey));
                        if (account.getSettings().findProperty(AccountSettings.usernameKey) != null) {
                            msg.put(CVS.trade.order.log.FieldTag.USER, account.getSettings().findProperty(AccountSettings.usernameKey));
                        }
                    }
                }
            }
            if (contingency != null) {
                msg.put(CVS.trade.order.log.FieldTag.CONTINGENCY_ID, contingency.getEffectiveId());
                if (contingency.getOrderInfo() != null) {
                    String contingencyType = contingency.getTypeName();

                    msg.put(CVS.trade.order.log.FieldTag.CONTINGENCY_TYPE, contingencyType);
                }
                msg.put(CVS.trade.order.log.FieldTag.CONTINGENCY_DETAILS, contingency.getDisplayTypeName());
            }
        } catch (Exception e) {
            ErrorReporter.report(e, AuditEventBuilder.class);
        }
        return msg;
    }
}
