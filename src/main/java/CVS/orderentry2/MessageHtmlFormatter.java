/*
 * Turns order-entry event messages into small HTML fragments for display, choosing a layout by
 * event type and payload class. The public format method sends each message to one private
 * formatter per message family: system, error, fill, order, order-report and replace/cancel. Each
 * formatter borrows a pooled StringBuilder and writes a small-font header with the event type and
 * account. It then writes the order or fill description followed by optional flags, time in force,
 * session, give-up and note lines, and recycles the builder after copying out the string. Shared
 * append helpers keep the " | " and "<br/>" separators consistent across formatters, and the only
 * shared state is the constant date formatter.
 */
package CVS.orderentry2;

import static app.order.text.OrderStatusHelper.describeOrderAutoFormatted;
import static app.order.text.OrderStatusHelper.describeOrderAutoPrefixed;
import static app.order.text.OrderStatusHelper.getEfpInfoDetailed;
import static app.order.text.OrderStatusHelper.getGiveUpInfo;
import static app.order.text.OrderStatusHelper.isParked;
import static CVS.order.text.OrderTextFormatter.describeAdapterCode;
import static CVS.order.text.OrderTextFormatter.describeMessageType;
import static CVS.order.text.OrderTextFormatter.describeMessageTypeWithCare;
import static CVS.order.text.OrderTextFormatter.describeOrderAttribute;
import static CVS.order.text.OrderTextFormatter.describeTimeInForce;
import static CVS.order.text.OrderTextFormatter.describeTradeMethod;
import static CVS.order.text.OrderTextFormatter.localizedAccountOfTpClient;

import CVS.orderentry.OrderEntryAPI;
import CVS.util.DateFormatter;
import app.order.text.OrderText;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.r.order.AccountSettings;
import CVS.r.order.MessageView;
import CVS.r.order.OrderMessage;
import CVS.r.order.Security;
import CVS.order.EventType;
import CVS.order.TimeInForce;
import CVS.order.TradeType;
import CVS.order.OrderFeature;
import CVS.order.FeedSource;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.CancelRejection;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.i18n.Messages;

/**
 * Utility for formatting messages as html
 * 
 *
 */
public class MessageHtmlFormatter {

    /** Date of a good-till-date order, in local time (as OrderTextFormatter shows it). */
    private static final DateFormatter GTD_FORMAT = new DateFormatter(new java.text.SimpleDateFormat("MM/dd/yyyy"));

    /**
     * The adapter (provider) of the ticket's account, or null.
     */
    private static FeedSource adapterOf(CVS.r.order.MultiLegOrder ticket) {
        // Follows the ticket to its pricing Security and then to that Security's account, which is
        // a FeedSource here; a null at either step yields null, and describeAdapterCode then
        // receives that null.
        Security account = (ticket != null) ? ticket.getPricing() : null;
        return (account != null) ? account.getAccount() : null;
    }

    /**
     * "id@firm - name" of the account with this key, as its description shows it.
     */
    private static String describeOrder(MessageView account) {
        // Prefers the AccountDescription that the order-entry API resolves for this view. When the
        // API is unavailable, the view is null or no description is found, it falls back to the
        // view's own description, and to an empty string for a null view.
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        AccountDescription description = (api != null && account != null) ? api.getAccountForRef(account) : null;
        if (description != null) {
            return description.toString();
        }
        return (account != null) ? account.getDescription() : "";
    }

    /**
     * Format a message as html
     * @param message the message to format as html
     * @return the formated string, or null when the message is null
     */
    public static String format(OrderMessage message) {
        // Null input yields null, not an empty HTML fragment.
        if (message == null) return null;
        String result = "";
        // Any Throwable from a formatter, including runtime errors from payload getters, is
        // reported and the raw message text is returned instead, so one bad message does not break
        // the display.
        try {
            final EventType eventType = message.getEventType();
            final Object payload = message.getPayload();
            final String text = message.getMessage();
            // Fill, order and cancel-reject events get a rich layout only when the payload class
            // matches; the order family picks the order, placed-report or replaced-report layout
            // by testing the payload in that order.
            switch (eventType) {
                case ACCOUNT:
                case SYSTEM:
                    result = formatSystemMessage(message);
                    break;
                case ERROR:
                    result = formatErrorMessage(message);
                    break;
                case NEW_FILL:
                case NEW_FILL_WITH_ERROR:
                case PARTIAL_FILL:
                case PARTIAL_FILL_WITH_ERROR:
                case BUSTED_FILL:
                    if (payload instanceof FilledOrder) result = formatFillMessage(message, (FilledOrder) payload);
                    break;
                case ORDER_PLACED:
                case PENDING_CARE_ORDER:
                case ORDER_REPLACED:
                case ORDER_REJECTED:
                case ORDER_SUSPENDED:
                case UNSOLICITED_CANCEL:
                case ORDER_OPPOSITE_DECLINED:  
                    if (payload instanceof CVSOrder) result = formatOrderMessage(message, (CVSOrder) payload);
                    else if (payload instanceof OrderPlacedInfo) result = formatOrderReportMessage(message, (OrderPlacedInfo) payload);
                    else if (payload instanceof OrderReplacedInfo) result = formatCancelMessage(message, (OrderReplacedInfo) payload);
                    break;
                case CANCEL_ORDER_REJECT:
                    if (payload instanceof CancelRejection) result = formatErrorMessage(message);
                    break;
                default:
                    // Event types without a dedicated layout are shown as their plain text with
                    // newlines turned into line breaks.
                    result = wrapInHtml(text);
            }
            // A formatter that returns null falls back to the same plain wrapped text.
            if (null == result) result = wrapInHtml(text);
        } catch (Throwable t) {
            ErrorReporter.report(t, MessageHtmlFormatter.class, "CVSMessageHtmlFormatter - exception formating message text");
            result = message.getMessage();
        }
        return result;
    }

    /**
     * Wraps text in html tags and turns each newline into "<br/>", so "a\nb" becomes
     * "<html>a<br/>b</html>". The pooled builder is recycled only after toString has produced the
     * result string.
     */
    public static String wrapInHtml(String text) {
        StringBuilder b = StringBuilderPool.borrow();
        b.append("<html>");
        b.append(text.replace("\n", "<br/>"));
        b.append("</html>");
        String result = b.toString();
        StringBuilderPool.recycle(b);
        return result;
    }

    /**
     * Lays out a fill in three blocks. First comes a small-font header with the event type (worded
     * by whether the fill is booked), the account and any client line. Next come the order
     * description and the give-up text. Last, in small font again, come the fill's secondary
     * account and order id notes.
     */
    private static String formatFillMessage(OrderMessage m, FilledOrder fill) {
        if (m == null) return null;
        final EventType eventType = m.getEventType();
        StringBuilder b = StringBuilderPool.borrow();
        b.append("<html>");
        b.append("<font style='font-size:0.8em'>");
        if (eventType != null) b.append(describeMessageTypeWithCare(eventType, fill.getBooked()));
        // The fill's own contract view wins; the message's order view is used only when the fill
        // carries none.
        MessageView account = fill.getContract();
        if (account == null) account = m.getOrder();
        appendAccount(account, eventType, b);
        if (fill.getEnltClient() != null) {
            b.append("<br/>");
            b.append(localizedAccountOfTpClient(fill.getEnltClient()));            
        }
        b.append("</font>");
        b.append("<br/>");
        b.append(OrderText.describeOrder(fill));
        b.append("<br/>");
        String giveup = OrderText.describeGiveUp(fill);
        if (null != giveup && giveup.length() > 0) {
            b.append(giveup).append("<br/>");
        }
        // EFP, EFR and ENLT fills get a localized Session line. It shows the EFP description when
        // that is non-empty, otherwise the trade method name; for example, an EFR fill whose
        // describeEfp returns "" shows the label followed by describeTradeMethod(EFR).
        if (fill.getStatus() == TradeType.EFP || fill.getStatus() == TradeType.EFR
                || fill.getStatus() == TradeType.ENLT) {
            b.append(Messages.getMessage("OrderEntry", "Session")).append(": ");
            String sessionText = OrderText.describeEfp(fill, false);
            if (sessionText != null && sessionText.length() > 0)
                b.append(sessionText);
            else 
                b.append(describeTradeMethod(fill.getStatus()));
            b.append("<br/>");            
        }
        b.append("<font style='font-size:0.8em'>");
        appendFillNotes(fill, b);
        b.append("</font>");
        b.append("</html>");
        String result = b.toString();
        StringBuilderPool.recycle(b);
        return result;
    }

    /**
     * Builds the layout for a live order. The header holds the event type worded by acceptance,
     * the account and the client line. Next, on one line, come the auto-formatted order
     * description, its routable flags and any non-day time in force. Optional session, give-up and
     * note lines follow.
     */
    private static String formatOrderMessage(OrderMessage m, CVSOrder order) {
        if (m == null) return null;
        final EventType eventType = m.getEventType();
        StringBuilder b = StringBuilderPool.borrow();
        b.append("<html>");
        b.append("<font style='font-size:0.8em'>");
        if (eventType != null) b.append(describeMessageTypeWithCare(eventType, order.isAccepted()));
        Security account = order.getAccount();
        // Falls back to the message's own order view when the order has no account.
        if (account == null) account = m.getOrder();
        appendAccount(account, eventType, b);
        if (order.getNltClientName() != null) {
            b.append("<br/>");
            b.append(localizedAccountOfTpClient(order.getNltClientName()));            
        }
        b.append("<br/>");
        b.append("</font>");
        b.append(describeOrderAutoFormatted(order, true, true));
        appendFlags(order, b);
        appendTimeInForce(order, b);
        // The session line is added only when the order is EFP, EFR or ENLT, by execution mode or
        // by contingency, and its account's feed source is QOR; other feeds get no session line
        // here.
        if ((order.getExecutionMode() == TradeType.EFP || order.hasContingency(OrderFeature.EFP)
              || order.getExecutionMode() == TradeType.EFR || order.hasContingency(OrderFeature.EFR)
              || order.getExecutionMode() == TradeType.ENLT || order.hasContingency(OrderFeature.ENLT)) 
            && order.getAccount() != null && order.getAccount().getAccount() == FeedSource.QOR) {
            appendSession(order, b);
        }
        if (order.hasContingency(OrderFeature.GIVE_UP)) appendGiveUpInfo(order, b);
        appendNotes(order, b);
        b.append("</html>");
        String result = b.toString();
        StringBuilderPool.recycle(b);
        return result;
    }

    /**
     * Formats an order-placed report, which may arrive with or without a resolved order. When the
     * order is null, every order-based line is skipped and the header and description fall back to
     * what the report itself holds.
     */
    private static String formatOrderReportMessage(OrderMessage m, OrderPlacedInfo info) {
        if (m == null) return null;
        final EventType eventType = m.getEventType();
        StringBuilder b = StringBuilderPool.borrow();
        b.append("<html>");
        final CVSOrder opiOrder = (null == info ? null : info.getOrder());
        b.append("<font style='font-size:0.8em'>");
        if (eventType != null) {
            String typeName;
            if (opiOrder == null) {
                typeName = describeMessageType(eventType);
            } else if (eventType == EventType.ORDER_PLACED || eventType == EventType.PENDING_CARE_ORDER) {
                if (isParked(opiOrder) && !opiOrder.isAccepted()) {
                    typeName = "Order PARKED";
                } else {
                    typeName = describeMessageTypeWithCare(eventType, opiOrder.isAccepted());
                }
            } else {
                typeName = describeMessageTypeWithCare(eventType, opiOrder.isAccepted());
            }
            b.append(typeName);
        }
        AccountDescription accountDescriptor = (info == null ? null : info.getAccountDescriptor());
        MessageView account = (null == accountDescriptor ? null : accountDescriptor.getView());
        if (account == null) account = m.getOrder();
        appendAccount(account, eventType, b);
        if (opiOrder != null && opiOrder.getNltClientName() != null) {
            b.append("<br/>");
            b.append(localizedAccountOfTpClient(opiOrder.getNltClientName()));            
        }
        b.append("<br/>");
        b.append("</font>");
        String orderIdStr = (info == null ? null : info.getOrderIdStr());
        // Without a resolved order, the description is built from the report: id "123" gives "#123
        // " followed by the adapter code of the ticket's feed. When an order is present, its own
        // prefixed description replaces this text.
        String orderDesc = (null != orderIdStr ? "#" + orderIdStr + " " : "") +
            (info == null ? "" : describeAdapterCode(adapterOf(info.getTicket())));
        if (opiOrder != null) orderDesc = describeOrderAutoPrefixed(opiOrder, true);
        if (orderDesc != null) b.append(orderDesc);
        // These helpers accept a null order and then append nothing, so they run unconditionally.
        appendFlags(opiOrder, b);
        appendTimeInForce(opiOrder, b);
        if (opiOrder != null) {
            if ((opiOrder.getExecutionMode() == TradeType.EFP || opiOrder.hasContingency(OrderFeature.EFP)
                    || opiOrder.getExecutionMode() == TradeType.EFR || opiOrder.hasContingency(OrderFeature.EFR)
                    || opiOrder.getExecutionMode() == TradeType.ENLT || opiOrder.hasContingency(OrderFeature.ENLT)) 
                  && opiOrder.getAccount() != null && opiOrder.getAccount().getAccount() == FeedSource.QOR) {
                appendSession(opiOrder, b);
            }
            if (opiOrder.hasContingency(OrderFeature.GIVE_UP)) appendGiveUpInfo(opiOrder, b);
        }
        appendNotes(opiOrder, b);
        // The report's free text is appended on its own line only when it holds more than
        // whitespace.
        if (null != info && null != info.getMessage() && info.getMessage().trim().length() > 0) {
            b.append("<br/>");
            b.append(info.getMessage());
        }
        b.append("</html>");
        String result = b.toString();
        StringBuilderPool.recycle(b);
        return result;
    }

    /**
     * Formats a replace report in which the new order's details fill the body. A smaller grey
     * footer names both ids; for example, old "100" and new "101" give "( #100 Canceled by #101
     * )".
     */
    private static String formatCancelMessage(OrderMessage m, OrderReplacedInfo info) {
        if (m == null) return null;
        final EventType eventType = m.getEventType();        
        final CVSOrder order = info.getOrder();
        StringBuilder b = StringBuilderPool.borrow();
        b.append("<html>");
        b.append("<font style='font-size:0.8em'>");
        if (eventType != null) {
            if (order != null) {
                b.append(describeMessageTypeWithCare(eventType, order.isAccepted()));
            } else {
                b.append(describeMessageType(eventType));
            }
        }
        AccountDescription accountDescriptor = info.getAccountDescriptor();
        MessageView account = (null == accountDescriptor ? null : accountDescriptor.getView());
        if (account == null) account = m.getOrder();
        appendAccount(account, eventType, b);
        if (order != null && order.getNltClientName() != null) {
            b.append("<br/>");
            b.append(localizedAccountOfTpClient(order.getNltClientName()));            
        }
        b.append("<br/>");
        b.append("</font>");
        String newOrderIdStr = info.getNewOrderIdStr();
        // As in the placed report, the id-plus-adapter text is kept only when no order is
        // attached.
        String orderDesc = (null != newOrderIdStr ? "#" + newOrderIdStr + " " : "") + describeAdapterCode(adapterOf(info.getNewOrderTicket()));
        if (order != null) orderDesc = describeOrderAutoPrefixed(order, true);
        if (orderDesc != null) b.append(orderDesc);
        appendFlags(order, b);
        appendTimeInForce(order, b);
        // Unlike the other order layouts, give-up comes before session here, and the session line
        // does not require the QOR feed source.
        if (order != null) {
            if (order.hasContingency(OrderFeature.GIVE_UP)) appendGiveUpInfo(order, b);
            if (order.hasContingency(OrderFeature.EFP) || order.hasContingency(OrderFeature.EFR)
                || order.hasContingency(OrderFeature.ENLT)) appendSession(order, b);
        }
        appendNotes(order, b);
        b.append("<br/>");
        b.append("<font style='font-size:0.7em' color='#282828'>");
        b.append("( ").append('#').append(info.getOldOrderIdStr())
            .append(" Canceled by ").append('#').append(info.getNewOrderIdStr())
            .append(" )");
        b.append("</font>");
        b.append("</html>");
        String result = b.toString();
        StringBuilderPool.recycle(b);
        return result;
    }

    /**
     * Formats system and account notices as one small-font block. The account settings full name,
     * event type, title and account each go on their own line when present, followed by the
     * message text with newlines as line breaks.
     */
    private static String formatSystemMessage(OrderMessage m) {
        if (null == m) return null;
        final EventType eventType = m.getEventType();
        final MessageView account = m.getOrder();
        final String type = m.getTitle();
        final String text = m.getMessage();
        StringBuilder b = StringBuilderPool.borrow();
        b.append("<html>");
        b.append("<font style='font-size:0.8em'>");
        if (m.getAccountSettings() != null) {
            b.append(m.getAccountSettings().getFullName());
            b.append("<br/>");
        }
        if (eventType != null) b.append(describeMessageType(eventType)).append("<br/>");
        if (type != null) b.append(type).append("<br/>");
        if (account != null) {
            // The event type was already followed by a break, so the " - " separator here begins a
            // fresh line rather than joining the type text.
            if (eventType != null) b.append(" - ");
            b.append(Messages.getMessage("OrderEntry", "Account"));
            b.append(": ").append(account.toString()).append("<br/>");
        }
        b.append(text.replace("\n", "<br/>"));
        b.append("</font>");
        b.append("</html>");
        String result = b.toString();
        StringBuilderPool.recycle(b);
        return result;
    }

    /**
     * Formats errors with the message text broken into lines, under a header chosen by what the
     * message identifies. With neither account nor settings it shows the title, with an account it
     * shows the account line, and with settings alone it shows a user line.
     */
    private static String formatErrorMessage(OrderMessage m) {
        if (null == m) return null;
        final EventType eventType = m.getEventType();
        final Security account = m.getOrder();
        final AccountSettings settings = m.getAccountSettings();
        final String type = m.getTitle();
        String text = m.getMessage();
        // The three replacements run in this order so that a space before a newline is dropped
        // along with it, then the remaining newlines become breaks, and finally each ". " ends a
        // sentence line; for example, "Rejected. Retry \nlater" becomes
        // "Rejected.<br/>Retry<br/>later".
        if (null != text) {
            text = text.replaceAll(" \\n", "<br/>");
            text = text.replaceAll("\\n", "<br/>");
            text = text.replaceAll("\\. ","\\.<br/>");
        }
        StringBuilder b = StringBuilderPool.borrow();
        b.append("<html>");
        b.append("<font style='font-size:0.8em'>");
        if (account == null && settings == null) {
            if (type != null) {
                String normalized = type;
                // A title that already mentions an error in lower, title or upper case is shown
                // alone, so "Login Error" appears as is; a title such as "Timeout" is prefixed
                // with the event type text and " - ".
                if (normalized.contains("error") || normalized.contains("Error") || normalized.contains("ERROR")) {
                    b.append(type);
                } else {
                    if (eventType != null) b.append(describeMessageType(eventType)).append(" - ");
                    b.append(type);
                }
            }
        } else {
            if (eventType != null) b.append(describeMessageType(eventType));
            // The account takes precedence over settings when both are present.
            if (account != null) appendAccount(account, eventType, b);
            else if (settings != null) {
                if (eventType != null) b.append(" - ");
                b.append(Messages.getMessage("OrderEntry", "User"));
                b.append(": ").append(settings.toString());
            }
        }
        b.append("</font>");
        b.append("<br/>");
        if (null != text) b.append(text.replace("\n", "<br/>"));
        b.append("</html>");
        String result = b.toString();
        StringBuilderPool.recycle(b);
        return result;
    }

    /**
     * Appends " - ", a localized Account label and the account description. The dash joins this to
     * event type text already written, so it is left out when the type is null; a null account
     * appends nothing.
     */
    private static void appendAccount(MessageView account, EventType eventType, StringBuilder b) {
        if (b == null) return;
        if (account != null) {
            if (eventType != null) b.append(" - ");
            b.append(Messages.getMessage("OrderEntry", "Account"));
            b.append(": ").append(describeOrder(account));
        }
    }

    /**
     * Adds each routable contingency as " | name", in the order the order returns them, so two
     * routable features give two segments; non-routable features are skipped.
     */
    private static void appendFlags(CVSOrder order, StringBuilder b) {
        if (b == null) return;
        if (order != null && order.hasContingencies()) {
            for (OrderFeature f : (Iterable<OrderFeature>) order.getContingencies()) {
                if (OrderFeature.isRoutable(f)) b.append(" | ").append(describeOrderAttribute(f));
            }
        }
    }

    /**
     * Day orders show nothing here. Other durations add " | " and their name; FAK with a positive
     * minimum quantity adds that minimum in parentheses, e.g. "(5)", and GTD with a positive
     * expiry adds the date as MM/dd/yyyy.
     */
    private static void appendTimeInForce(CVSOrder order, StringBuilder b) {
        if (b == null) return;
        if (order != null && order.getDuration() != null && order.getDuration() != TimeInForce.DAY) {
            b.append(" | ").append(describeTimeInForce(order.getDuration()));
            if (order.getDuration() == TimeInForce.FAK && order.getMinQuantity() > 0) {
                b.append("(").append(order.getMinQuantity()).append(")");
            } else if (order.getDuration() == TimeInForce.GTD && order.getGoodTill() > 0) {
                final String gtd = GTD_FORMAT.formatMillis(order.getGoodTill());
                if (null != gtd) b.append(" ").append(gtd);
            }
        }
    }

    /**
     * Appends the order's reference account and order type, each on its own line, skipping values
     * that are null or only whitespace.
     */
    private static void appendNotes(CVSOrder order, StringBuilder b) {
        if (b == null || order == null) return;
        final String referenceAccount = order.getReferenceAccount();
        final String orderType = order.getOrderType();
        if (referenceAccount != null && referenceAccount.trim().length() > 0) {
            b.append("<br/>");
            b.append(referenceAccount);
        }
        if (orderType != null && orderType.trim().length() > 0) {
            b.append("<br/>");
            b.append(orderType);
        }
    }

    /**
     * Uses the same rule for a fill's secondary account and order id, except that each value is
     * followed by a line break rather than preceded by one.
     */
    private static void appendFillNotes(FilledOrder order, StringBuilder b) {
        if (b == null || order == null) return;
        final String account2 = order.getAccount2();
        final String orderId2 = order.getOrderId2();
        if (account2 != null && account2.trim().length() > 0) {
            b.append(order.getAccount2()).append("<br/>");
        }
        if (orderId2 != null && orderId2.trim().length() > 0) {
            b.append(order.getOrderId2()).append("<br/>");
        }
    }

    /**
     * Writes a localized Session line only when the execution mode has a non-empty trade method
     * name. For EFP, EFR or ENLT orders the detailed EFP info replaces that name, and if that info
     * is null the label is left without a value.
     */
    private static void appendSession(CVSOrder order, StringBuilder b) {
        if (b == null || order == null) return;
        String sessionText = describeTradeMethod(order.getExecutionMode());
        if (sessionText != null && sessionText.length() > 0) {
            b.append("<br/>");
            b.append(Messages.getMessage("OrderEntry", "Session")).append(": ");
            if (TradeType.EFP == order.getExecutionMode() || order.hasContingency(OrderFeature.EFP)
                    || TradeType.EFR == order.getExecutionMode() || order.hasContingency(OrderFeature.EFR)
                    || TradeType.ENLT == order.getExecutionMode() || order.hasContingency(OrderFeature.ENLT))  {
                sessionText = getEfpInfoDetailed(order, false);
                if (null != sessionText) b.append(sessionText);
            } else {
                b.append(sessionText);
            }
        }
    }

    /**
     * Adds the give-up description on its own line when it is non-empty.
     */
    private static void appendGiveUpInfo(CVSOrder order, StringBuilder b) {
        if (b == null || order == null) return;
        String s = getGiveUpInfo(order);
        if (null != s && s.length() > 0) {
            b.append("<br/>");
            b.append(s);
        }
    }

}
