package CVS.orderentry;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageType;
import CVS.accounts.combo.MessageSeverity;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.order.EventType;
import CVS.order.ServerEventType;
import CVS.order.TradingMode;
import CVS.order.event.OrderEvent;
import CVS.order.text.OeLogger;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.OrderList;
import CVS.orderentry2.PositionWrapper;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.r.api.SessionException;
import CVS.r.order.AccountSettings;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;
import app.order.text.OrderStatusHelper;

import java.awt.Component;
import java.awt.Font;

/**
 * Order-entry notification center. Error and information boxes are shown at once; order, fill,
 * account and system messages are grouped by the OrderNotificator and popped up one at a time
 * over the application's active window.
 */
public class OrderEntryNotificator {

    private static OrderEntryNotificator instance;

    /**
     * Groups posted messages and hands each group back to postNotification.
     */
    private final OrderNotificator grouper;
    /**
     * Shows the popups in order, one per dispatcher run.
     */
    private final NotificationQueue popups;

    public static synchronized OrderEntryNotificator getInstance() {
        if (instance == null) {
            instance = new OrderEntryNotificator();
        }
        return instance;
    }

    private OrderEntryNotificator() {
        this.grouper = new OrderNotificator(this);
        TimerRegistry.getInstance().getGroup("OE Notificator").scheduleRepeating(this.grouper, 500L, 500L);
        this.popups = new NotificationQueue();
    }

    // message boxes

    public void showError(String message) {
        showError((AccountSettings) null, message);
    }

    /**
     * The login's name, when given, follows the title.
     */
    public void showError(AccountSettings settings, String message) {
        String title = Messages.getMessage("General", "Error");
        if (settings != null) {
            title = title + " - " + settings.getFullName();
        }
        show(MessageSeverity.ERROR, title, message);
    }

    public void showException(SessionException e) {
        showError(e.getMessage());
    }

    /**
     * Tells the user that the order server refused or failed an action for an account.
     */
    public void showCommunicationError(SessionException e, AccountDescription account, String action) {
        StringBuilder message = new StringBuilder("Cannot ").append(action);
        if (account != null) {
            message.append(" for account ").append(account.getLongName());
        }
        if (e != null && e.getMessage() != null) {
            message.append(":\n").append(e.getMessage());
        }
        showError(account != null ? account.getSettings() : null, message.toString());
    }

    public void showInfo(String title, String message) {
        show(MessageSeverity.INFO, title, message);
    }

    private void show(MessageSeverity severity, String title, String message) {
        OeLogger.logger.log(title + ": " + message);
        SwingUtils.invokeLater(new PrintReportTask(this, severity, new StringBuilder(title), new StringBuilder(message)));
    }

    // grouped notifications

    /**
     * Queues a message for grouping; groups are posted on the next grouper run.
     */
    public void postMessage(PositionWrapper message) {
        this.grouper.addMessage(new PendingLegHolder(this, message, false));
    }

    /**
     * Posts the order-entry message of a server event; events that tell the user nothing (account
     * lists, balances, positions) are not posted.
     */
    public void handleOrderEvent(OrderEvent event, TradingMode mode) {
        EventType type = toEventType(event.getType());
        if (type == null) {
            return;
        }
        PositionWrapper message = new PositionWrapper();
        message.setState(type);
        message.setLabel(mode + " " + type);
        message.setPayload(event.getPayload());
        postMessage(message);
    }

    public void notifyPendingCareOrder(OrderPlacedInfo info, boolean paper) {
        postOrderMessage(EventType.PENDING_CARE_ORDER, info, paper);
    }

    /** A placement the server rejected is posted as rejected (OrderNotificator forces those popups). */
    public void notifyOrdersPlaced(ObjectListView infos, boolean paper) {
        for (int i = 0; i < infos.size(); i++) {
            boolean rejected = infos.get(i) instanceof OrderPlacedInfo
                    && OrderStatusHelper.isRejected(((OrderPlacedInfo) infos.get(i)).getOrder());
            postOrderMessage(rejected ? EventType.ORDER_REJECTED : EventType.ORDER_PLACED, infos.get(i), paper);
        }
    }

    public void notifyOrderReplaced(OrderReplacedInfo info, boolean paper) {
        postOrderMessage(EventType.ORDER_REPLACED, info, paper);
    }

    private void postOrderMessage(EventType type, Object info, boolean paper) {
        PositionWrapper message = new PositionWrapper();
        message.setState(type);
        message.setLabel((paper ? TradingMode.PAPER : TradingMode.LIVE) + " " + type);
        message.setPayload(info);
        postMessage(message);
    }

    /**
     * Logs the messages that reached the grouper, whether or not a filter drops them later.
     */
    void notifyMessagesDisplayed(OrderList messages) {
        for (int i = 0; i < messages.size(); i++) {
            OeLogger.logger.log("Order entry message: " + messages.get(i));
        }
    }

    /**
     * Shows one group. The wait for a parent window runs off the Swing thread, and the popup is
     * then built on it by waitForAccount.
     */
    void postNotification(String source, OrderList messages, String display, boolean forced, Font font) {
        Thread waiter = new Thread(new WaitForAccountTask(this, source, messages, display, forced, font),
                "OE notification");
        waiter.setDaemon(true);
        waiter.start();
    }

    /**
     * Queues the popup of a group, unless the notification option of its type is "None"; forced
     * groups are always shown.
     */
    void waitForAccount(String source, OrderList messages, String display, boolean forced, Font font) {
        if (messages == null || messages.size() == 0) {
            return;
        }
        if (!forced && "None".equals(OrderEntrySettings.getInstance().getNotificationOption(messages.getType()))) {
            return;
        }
        OrderMessageWindow popup = new OrderMessageWindow(messages, MessageType.Notification, font);
        this.popups.enqueue(popup, messages.getEarliestTime());
    }

    /**
     * Drops the popups still waiting to show: the main window that they show over is going (log
     * off, exit), and the notices of the session that ends must not open over the login window.
     */
    public void clearPending() {
        this.popups.queue.clear();
    }

    /**
     * The window that popups are shown over. With wait set, null is kept while there is none, so
     * that the caller can poll; otherwise the workspaces frame stands in.
     */
    public Component getParentComponent(boolean wait) {
        CVSApplication application = CVSApplication.getInstance();
        if (application == null) {
            return null;
        }
        Component window = application.getActiveWindow2();
        if (window == null && !wait) {
            window = application.getWorkspacesFrame();
        }
        return window;
    }

    private static EventType toEventType(ServerEventType type) {
        switch (type) {
            case SYSTEM_MESSAGE: return EventType.SYSTEM;
            case ACCOUNT_MESSAGE: return EventType.ACCOUNT;
            case ORDER_ADDED:
            case ORDER_UPDATED: return EventType.ORDER_STATUS;
            case FILL_ADDED: return EventType.NEW_FILL;
            case FILL_UPDATED: return EventType.FILL_CHANGED;
            case FILL_REMOVED: return EventType.BUSTED_FILL;
            case ERROR: return EventType.ERROR;
            case CANCEL_ORDER_REJECT: return EventType.CANCEL_ORDER_REJECT;
            case PASSWORD_EXPIRED: return EventType.PASSWORD_EXPIRED;
            default: return null;
        }
    }
}
