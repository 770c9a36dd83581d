package CVS.order.log;

import CVS.i18n.Messages;
import CVS.order.OrderFeature;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderTextFormatter;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.awt.Color;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

// Builds the styled log text for order events: old-order text, side, at-value and order detail output.
public class AuditEventBuilder {

    /**
     * Writes an "Old" event line: an optional event header, then the message with side words and
     * "@" tokens coloured. Any exception is reported rather than thrown, so text inserted before
     * it stays in the document.
     */
    private static void appendOldOrderText(ParamMap params, SimpleAttributeSet styles, StyledLogDocument document, boolean isLog) {
        try {
            // Colour changes go on this copy, so the caller's styles stay uncoloured for plain
            // tokens and headers.
            final SimpleAttributeSet styles2 = (SimpleAttributeSet) styles.clone();
            if (params.getValue(FieldTag.SPECIAL_INSTRUCTION).equals("Old")) {
                if (params.getValue(FieldTag.EVENT) != null) {
                    document.insertString(document.getLength(),
                                          ReportEventType.fromCode(params.getValue(FieldTag.EVENT)).getDescription() + " ", styles);
                    if (params.getValue(FieldTag.ORDER_NUMBER) != null) {
                        document.insertString(document.getLength(), " " + "-" + " #" + params.getValue(FieldTag.ORDER_NUMBER) + ":", styles);
                    } else {
                        document.insertString(document.getLength(), "-", styles);
                    }
                }
                if (params.getValue(FieldTag.MESSAGE) != null) {
                    final String buy = Messages.getMessage("OrderEntry", "Buy");
                    final String bought = Messages.getMessage("OrderEntry", "Bought");
                    final String Long = Messages.getMessage("OrderEntry", "Long");

                    final String sell = Messages.getMessage("OrderEntry", "Sell");
                    final String Short = Messages.getMessage("OrderEntry", "Short");
                    final String sold = Messages.getMessage("OrderEntry", "Sold");

                    final String message = params.getValue(FieldTag.MESSAGE);

                    // An empty document means there is no header, so the message goes in whole.
                    // Otherwise its own header is cut so the order number does not appear twice.
                    if (document.getLength() == 0) {
                        document.insertString(document.getLength(), message, styles);
                    } else {
                        String newMessage = message;
                        // Drops everything up to the first colon: "Order 42: Buy 5 @100" leaves "
                        // Buy 5 @100". Messages containing "Instructions" keep their colons and
                        // use the order-number cut instead.
                        if (message.contains(":") && !message.contains("Instructions")) {
                            newMessage = message.substring(message.indexOf(":") + 1);
                        } else {
                            int orderNumPos = -1;
                            if (params.getValue(FieldTag.ORDER_NUMBER) != null) {
                                // Cuts after the last occurrence of the order number: "Placed 42
                                // Buy 5" with number "42" leaves " Buy 5". If the number is
                                // absent, the whole message is kept.
                                orderNumPos = message.lastIndexOf(params.getValue(FieldTag.ORDER_NUMBER));
                            }
                            if (orderNumPos != -1) {
                                newMessage = message.substring(orderNumPos + params.getValue(FieldTag.ORDER_NUMBER).length());
                            }
                        }

                        // Returning the delimiters as tokens keeps the original spacing when the
                        // tokens are reinserted one by one.
                        final StringTokenizer tokenizer = new StringTokenizer(newMessage, " ", true);
                        while (tokenizer.hasMoreTokens()) {
                            final String token = tokenizer.nextToken();
                            if (token.startsWith("@")) {
                                // The shared copy's colour is overwritten on every highlighted
                                // token, so each branch must set its colour before inserting.
                                StyleConstants.setForeground(styles2, Color.RED.darker());
                                document.insertString(document.getLength(), token, styles2);
                            } else if (token.equalsIgnoreCase(buy) || token.equalsIgnoreCase(Long) || token.equalsIgnoreCase(bought)) {
                                StyleConstants.setForeground(styles2, Color.BLUE.darker());
                                document.insertString(document.getLength(), token, styles2);

                            } else if (token.equalsIgnoreCase(sell) || token.equalsIgnoreCase(Short) || token.equalsIgnoreCase(sold)) {
                                StyleConstants.setForeground(styles2, Color.RED);
                                document.insertString(document.getLength(), token, styles2);

                            } else {
                                document.insertString(document.getLength(), token, styles);
                            }

                        }
                    }
                }
            }
        } catch (Exception E) {
            ErrorReporter.report(E, AuditEventBuilder.class);
        }
    }

    /**
     * Sets the foreground on the passed styles in place, so callers pass their copy, not their
     * plain styles. A side that is neither BUY nor SELL inserts nothing. Returns the same
     * document.
     */
    private static StyledLogDocument appendSide(ParamMap paramMap, FieldTag key, StyledLogDocument document, SimpleAttributeSet styles) {
        if (paramMap.getValue(key) != null) {
            final Side s = parseSide(paramMap.getValue(key));
            if (s == Side.BUY) {
                StyleConstants.setForeground(styles, Color.BLUE.darker());
                try {
                    document.insertString(document.getLength(), Messages.getMessage("OrderEntry", "Buy") + " ", styles);
                } catch (BadLocationException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e, AuditEventBuilder.class);
                }

            } else if (s == Side.SELL) {
                StyleConstants.setForeground(styles, Color.RED);
                try {
                    document.insertString(document.getLength(), Messages.getMessage("OrderEntry", "Sell") + " ", styles);
                } catch (BadLocationException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e, AuditEventBuilder.class);
                }
            }
        }
        return document;
    }

    private static StyledLogDocument appendAtValue(ParamMap paramMap, FieldTag key, StyledLogDocument document,
                                                   SimpleAttributeSet styles) {
        if (paramMap.getValue(key) != null) {
            StyleConstants.setForeground(styles, Color.RED.darker());
            try {
                document.insertString(document.getLength(), "@" + paramMap.getValue(key) + " ", styles);
            } catch (BadLocationException e) {
                e.printStackTrace();
                ErrorReporter.report(e, AuditEventBuilder.class);
            }
        }
        return document;
    }

    private static StyledLogDocument appendOrderDetails(StyledLogDocument document, ParamMap paramMap,
                                                        SimpleAttributeSet styles) {
        try {
            final StringBuilder text = StringBuilderPool.borrow();
            final SimpleAttributeSet styles2 = (SimpleAttributeSet) styles.clone();

            // With an order number but no status, no header is written at all. Unplaced orders
            // show "#unplaced:N" with no trailing colon.
            if (paramMap.getValue(FieldTag.ORDER_NUMBER) != null) {
                if (paramMap.getValue(FieldTag.ORDER_STATUS) != null) {
                    if (paramMap.getValue(FieldTag.ORDER_STATUS).equalsIgnoreCase(OrderTextFormatter.describeOrderStatus(OrderStatus.UNPLACED)) ||
                        paramMap.getValue(FieldTag.ORDER_STATUS).equalsIgnoreCase(OrderTextFormatter.describeOrderStatus(OrderStatus.UNPLACED_DELETED))) {
                        document.insertString(document.getLength(), "-" + " " + "#unplaced:" + paramMap.getValue(FieldTag.ORDER_NUMBER), styles);
                    }
                    else {
                        document.insertString(document.getLength(), "-" + " " + "#" + paramMap.getValue(FieldTag.ORDER_NUMBER) + ":", styles);
                    }
                }
            } else {
                document.insertString(document.getLength(), "-" + " ", styles);
            }

            // No leg count means a single-leg order. Otherwise each leg is written in turn,
            // separated by "/ ".
            if (paramMap.getValue(FieldTag.LEGS) == null) {
                if (paramMap.getValue(FieldTag.SIDE) != null) {
                    // Side goes straight into the document while the rest waits in the buffer, so
                    // side always precedes open/close and quantity.
                    document = appendSide(paramMap, FieldTag.SIDE, document, styles2);
                }
                if (paramMap.getValue(FieldTag.OPENCLOSE) != null) {
                    text.append(normalizeOpenClose(paramMap.getValue(FieldTag.OPENCLOSE)));
                    text.append(" ");
                }

                // Remaining quantity wins over total quantity when both are present.
                if (paramMap.getValue(FieldTag.REMAINING_QUANTITY) != null) {
                    text.append(representQuantity(paramMap, FieldTag.REMAINING_QUANTITY)).append(" ");
                } else if (paramMap.getValue(FieldTag.QUANTITY) != null) {
                    text.append(representQuantity(paramMap, FieldTag.QUANTITY)).append(" ");
                }

                // Only iceberg and QTS show their parameter in parentheses. Any other contingency
                // adds nothing.
                if (paramMap.getValue(FieldTag.SERVER_SIDE_CONTINGENCY) != null) {
                    if (paramMap.getValue(FieldTag.SERVER_SIDE_CONTINGENCY).equals(OrderTextFormatter.describeOrderAttribute(OrderFeature.ICEBERG))) {
                        text.append("(");
                        text.append(paramMap.getValue(FieldTag.CONTINGENCY_PARAM));
                        text.append(")");
                        text.append(" ");
                    } else if (paramMap.getValue(FieldTag.SERVER_SIDE_CONTINGENCY).equals(OrderTextFormatter.describeOrderAttribute(OrderFeature.QTS))) {
                        text.append("(");
                        text.append(paramMap.getValue(FieldTag.CONTINGENCY_PARAM));
                        text.append(")");
                        text.append(" ");
                    }
                }

                if (paramMap.getValue(FieldTag.CONTRACT) != null) {
                    text.append(paramMap.getValue(FieldTag.CONTRACT)).append(" ");
                } else if (paramMap.getValue(FieldTag.ORIGINAL_COMODITY) != null) {
                    text.append(paramMap.getValue(FieldTag.ORIGINAL_COMODITY)).append(" ");
                }

                document.insertString(document.getLength(), text.toString(), styles);

                // Cleared so the trailing fields built below start from an empty buffer.
                text.setLength(0);
                // A limit order shows no type tag. Any other type is shown as "@type" before the
                // price.
                if (paramMap.getValue(FieldTag.ORDER_TYPE) != null &&
                    !paramMap.getValue(FieldTag.ORDER_TYPE).equalsIgnoreCase(OrderTextFormatter.describeOrderType(OrderType.LIMIT))) {
                    StyleConstants.setForeground(styles2, Color.RED.darker());
                    document.insertString(document.getLength(), "@" + paramMap.getValue(FieldTag.ORDER_TYPE) + " ", styles2);
                }
                if (paramMap.getValue(FieldTag.PRICE) != null) {
                    document = appendAtValue(paramMap, FieldTag.PRICE, document, styles2);
                }
                if (paramMap.getValue(FieldTag.LIMIT) != null) {
                    StyleConstants.setForeground(styles2, Color.RED.brighter());
                    document.insertString(
                            document.getLength(),
                            Messages.getMessage("OrderEntry", "Limit") + " " + paramMap.getValue(FieldTag.LIMIT) + " ", styles2);
                }
                // the EFP offset follows the price
                final String priceSpread = paramMap.getValue(FieldTag.EFP_OFFSET);
                // An empty offset is skipped, as well as a missing one.
                if (priceSpread != null && priceSpread.length() > 0) {
                    document.insertString(document.getLength(), priceSpread + " ", styles2);
                }
            } else {
                // A leg count of -1 skips all leg output. Zero legs writes nothing.
                final int legs = paramMap.getInt(FieldTag.LEGS);
                if (legs != -1) {
                    for (int index = 0; index < legs; index++) {
                        // Flushes the previous leg's buffered text before its separator. The last
                        // leg's text is never flushed here; it goes out with the trailing fields
                        // at the end.
                        document.insertString(document.getLength(), text.toString(), styles);

                        text.setLength(0);
                        // if not the first leg then add the leg separator symbol
                        if (index > 0) {
                            document.insertString(document.getLength(), "/ ", styles);
                        }

                        if (paramMap.getValue(FieldTag.OPENCLOSE) != null) {
                            text.append(normalizeOpenClose(legPart(paramMap.getValue(FieldTag.OPENCLOSE), index)));
                            text.append(" ");
                        }

                        if (paramMap.getValue(FieldTag.SIDE) != null) {
                            // As in the single-leg case, side is inserted immediately, so it lands
                            // before this leg's buffered open/close and quantity.
                            final Side s = parseSide(legPart(paramMap.getValue(FieldTag.SIDE), index));
                            if (s == Side.BUY) {
                                StyleConstants.setForeground(styles2, Color.BLUE.darker());
                                document.insertString(document.getLength(), Messages.getMessage("OrderEntry", "Buy") + " ", styles2);
                            } else if (s == Side.SELL) {
                                StyleConstants.setForeground(styles2, Color.RED);
                                document.insertString(document.getLength(), Messages.getMessage("OrderEntry", "Sell") + " ", styles2);
                            }
                        }
                        if (paramMap.getValue(FieldTag.REMAINING_QUANTITY) != null) {
                            text.append(representLegQuantity(paramMap, FieldTag.REMAINING_QUANTITY, index)).append(" ");
                        } else if (paramMap.getValue(FieldTag.QUANTITY) != null) {
                            text.append(representLegQuantity(paramMap, FieldTag.QUANTITY, index)).append(" ");
                        }
                        if (paramMap.getValue(FieldTag.SERVER_SIDE_CONTINGENCY) != null) {
                            if (paramMap.getValue(FieldTag.SERVER_SIDE_CONTINGENCY).equals(OrderTextFormatter.describeOrderAttribute(OrderFeature.ICEBERG))) {
                                text.append("(");
                                text.append(paramMap.getValue(FieldTag.CONTINGENCY_PARAM));
                                text.append(")");
                                text.append(" ");
                            } else if (paramMap.getValue(FieldTag.SERVER_SIDE_CONTINGENCY).equals(OrderTextFormatter.describeOrderAttribute(OrderFeature.QTS))) {
                                text.append("(");
                                text.append(paramMap.getValue(FieldTag.CONTINGENCY_PARAM));
                                text.append(")");
                                text.append(" ");
                            }
                        }

                        if (paramMap.getValue(FieldTag.CONTRACT) != null) {
                            text.append(legPart(paramMap.getValue(FieldTag.CONTRACT), index)).append(" ");
                        } else if (paramMap.getValue(FieldTag.ORIGINAL_COMODITY) != null) {
                            text.append(legPart(paramMap.getValue(FieldTag.ORIGINAL_COMODITY), index)).append(" ");
                        }
                        if (index == 0) {
                            // Order type, price and limit are put after first leg only
                            document.insertString(document.getLength(), text.toString(), styles);

                            text.setLength(0);
                            if (paramMap.getValue(FieldTag.ORDER_TYPE) != null &&
                                !paramMap.getValue(FieldTag.ORDER_TYPE).equalsIgnoreCase(OrderTextFormatter.describeOrderType(OrderType.LIMIT))) {
                                StyleConstants.setForeground(styles2, Color.RED.darker());
                                document.insertString(
                                        document.getLength(), "@" + paramMap.getValue(FieldTag.ORDER_TYPE) + " ",
                                        styles2);
                            }

                            if (paramMap.getValue(FieldTag.PRICE) != null) {
                                document = appendAtValue(paramMap, FieldTag.PRICE, document, styles2);
                                // This space stays in the buffer and is written at the start of
                                // the next leg, or with the trailing fields if there is only one
                                // leg.
                                text.append(" ");
                            }

                            if (paramMap.getValue(FieldTag.LIMIT) != null) {
                                StyleConstants.setForeground(styles2, Color.RED.brighter());
                                document.insertString(
                                        document.getLength(),
                                        Messages.getMessage("OrderEntry", "Limit") + " " + paramMap.getValue(FieldTag.LIMIT) +
                                        " ", styles2);
                            }
                            final String priceSpread = paramMap.getValue(FieldTag.EFP_OFFSET);
                            if (priceSpread != null && priceSpread.length() > 0) {
                                document.insertString(document.getLength(), priceSpread + " ", styles2);
                            }
                        }
                    }
                }
            }

            // All trailing fields accumulate in the buffer and are written once, in plain styles,
            // after the legs.
            if (paramMap.getValue(FieldTag.LIFETIME) != null) {
                text.append(Messages.getMessage("OrderEntry", "Lifetime")).append("-").append(paramMap.getValue(FieldTag.LIFETIME));
                if (paramMap.getValue(FieldTag.MIN_QTY) != null) {
                    text.append("(").append(paramMap.getValue(FieldTag.MIN_QTY)).append(")");
                }
                text.append(" ");
            }
            // Give-up info needs both firm and account. They are passed as the named "firm" and
            // "account" parameters of the message.
            if (paramMap.getValue(FieldTag.GIVEUP_ACCOUNT) != null && paramMap.getValue(FieldTag.GIVEUP_FIRM) != null) {
                final HashMap map = new HashMap(2);
                map.put("firm", paramMap.getValue(FieldTag.GIVEUP_FIRM));
                map.put("account", paramMap.getValue(FieldTag.GIVEUP_ACCOUNT));
                text.append(Messages.getMessage("OrderEntry", "Give-up Info", map)).append(" ");
            }
            // Any one of the four EFP fields is enough to write the EFP description.
            if (paramMap.getValue(FieldTag.EFP_FIRM) != null || paramMap.getValue(FieldTag.EFP_ACCOUNT) != null ||
                paramMap.getValue(FieldTag.EFP_CONTRACT) != null || paramMap.getValue(FieldTag.ENLT_ACC_OF_TP_CLIENT) != null) {
                describeEfp(paramMap, text);
                text.append(" ");
            }

            if (paramMap.getValue(FieldTag.ORDER_STATUS) != null) {
                // The status is parsed and described again, so the shown text comes from the
                // formatter rather than being copied from the raw field.
                text.append(Messages.getMessage("OrderEntry", "Status")).append("-").append(
                        OrderTextFormatter.describeOrderStatus
                        (OeDefaults.BuySellCodec.parseOrderStatus(paramMap.getValue(FieldTag.ORDER_STATUS))));
                String tempValue = paramMap.getValue(FieldTag.CARE_FLAG);
                // "-Care" is added only when the flag is exactly "Y".
                if (tempValue != null && tempValue.equals("Y")) {
                    text.append("-Care");
                }
                text.append(" ");
            }
            if (paramMap.getValue(FieldTag.CANCELED_BY) != null) {
                text.append(Messages.getMessage("OrderEntry", "id_oal_canceled_by"));
                text.append("-").append(paramMap.getValue(FieldTag.CANCELED_BY));
                text.append(" ");
            }
            document.insertString(document.getLength(), text.toString(), styles);
            // A blank or whitespace-only message is left out.
            if (paramMap.getValue(FieldTag.MESSAGE) != null && paramMap.getValue(FieldTag.MESSAGE).trim().length() > 0) {
                document.insertString(document.getLength(), Messages.getMessage("Order Entry", "Message") + ": " + paramMap.getValue(FieldTag.MESSAGE), styles);
            }
            // The buffer goes back to the pool only after its last use above.
            StringBuilderPool.recycle(text);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e, AuditEventBuilder.class);
        }
        return document;
    }
}
