/*
 * Warns the user when a chart or indicator that conditional orders depend on is closed, changed or
 * deleted, and offers to disable those orders. Each event method looks up orders for a description
 * through the ConditionalOrdersManager singleton and picks the affected ones. It then passes a
 * localized message to buildNotificationMessage, which lists every enabled order or yields null.
 * showNotification moves onto the Swing event thread when needed, shows a confirmation dialog and
 * disables the listed orders only when the user confirms. Failures inside the event methods are
 * reported to ErrorReporter and not rethrown.
 */
package CVS.chartmonitor;

import CVS.CVSApplication;
import CVS.i18n.Messages;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.InvocationMode;
import CVS.ComponentsV2.dialogs.ConfirmWindow;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.util.SwingUtils;
import CVS.util.ErrorReporter;
import CVS.chart.SeriesDescriptor;
import CVS.chart.AbstractIndicator;
import CVS.conditionalorders.ConditionalOrder;
import CVS.conditionalorders.ConditionalOrdersManager;
import CVS.collections.ObjectList;

import java.util.HashMap;
import java.util.Vector;

/**
 * The chart events monitor logic.
 *
 */
public class ChartEventNotifier {

    private ConditionalOrdersManager monitor;

    // ctor
    public ChartEventNotifier() {
        // The manager is fetched once, at construction, and this notifier keeps using that
        // instance.
        monitor = ConditionalOrdersManager.getInstance();
    }

    public void onChartClosed(String description) {
        try {

            // Chart-level events take every order for the description; buildNotificationMessage
            // still skips the disabled ones.
            ObjectList orders = monitor.getOrdersForDescription(description);
            if (orders == null || orders.size() < 1) {
                return;
            }

            HashMap map = new HashMap();
            map.put("chartDescription", description);
            String message = Messages.getMessage("Charts", "id_chart_closed", map);

            String notificationMessage = buildNotificationMessage(orders, description, message, false, null);
            showNotification(notificationMessage, orders);

        } catch (Throwable th) {
            // Any failure, including one from message lookup or the dialog, is reported and
            // swallowed, so the caller is never interrupted.
            ErrorReporter.report(th, this.getClass(), "ChartEventsMonitor - chartClosed()");
        }
    }

    public void onChartChanged(String description) {
        try {

            ObjectList orders = monitor.getOrdersForDescription(description);
            if (orders == null || orders.size() < 1) {
                return;
            }

            HashMap map = new HashMap();
            map.put("chartDescription", description);
            String message = Messages.getMessage("Charts", "id_chart_changed", map);

            String notificationMessage = buildNotificationMessage(orders, description, message, false, null);
            showNotification(notificationMessage, orders);

        } catch (Throwable th) {
            ErrorReporter.report(th, this.getClass(), "ChartEventsMonitor - contractChanged()");
        }
    }

    public void onIndicatorDeleted(AbstractIndicator indicator, String description) {
        try {
            // An empty list is not returned early here. It yields an empty selection, a null
            // message and no dialog.
            ObjectList orders = monitor.getOrdersForDescription(description);
            if (orders == null) {
                return;
            }

            HashMap map = new HashMap();
            map.put("indicatorDescription", indicator.getName());
            String message = Messages.getMessage("Charts", "id_indicator_deleted", map);

            ObjectList ordersToDisable = new ObjectList();
            for (Object o : orders) {
                ConditionalOrder order = (ConditionalOrder) o;
                if (!order.isEnabled()) {
                    continue;
                }
                // Keeps only orders whose chart name equals the chart description exactly.
                if (order == null || !order.getChartName().equals(description)) {
                    continue;
                }

                // An order is kept only if some comparison in its rule refers to this indicator by
                // name.
                if (!matchesIndicator(order.getRule(), indicator)) {
                    continue;
                }

                ordersToDisable.add(order);
            }

            String notificationMessage = buildNotificationMessage(ordersToDisable, description, message, true,
                    indicator.getName());
            showNotification(notificationMessage, ordersToDisable);

        } catch (Throwable th) {
            ErrorReporter.report(th, this.getClass(), "ChartEventsMonitor - deleteIndicator()");
        }
    }

    /**
     * Each indicator is handled on its own, so one dialog can appear for each indicator that has
     * affected orders.
     */
    public void onIndicatorsDeleted(Vector indicators, String chartDescription) {

        if (indicators == null || chartDescription == null) {
            return;
        }

        for (Object o : indicators) {
            AbstractIndicator indicator = (AbstractIndicator) o;
            onIndicatorDeleted(indicator, chartDescription);
        }
    }

    public void onIndicatorChanged(SeriesDescriptor descriptor, AbstractIndicator indicator) {
        try {

            // Orders are looked up by the descriptor's symbol and are not filtered by chart name.
            // The dialog names the descriptor's display name.
            ObjectList orders = monitor.getOrdersForDescription(descriptor.getSymbol());
            if (orders == null) {
                return;
            }

            HashMap map = new HashMap();
            map.put("indicatorDescription", indicator.getName());
            String message = Messages.getMessage("Charts", "id_indicator_changed", map);

            ObjectList ordersToDisable = new ObjectList();
            for (Object o : orders) {
                ConditionalOrder order = (ConditionalOrder) o;
                if (!order.isEnabled()) {
                    continue;
                }
                if (!matchesIndicator(order.getRule(), indicator)) {
                    continue;
                }

                ordersToDisable.add(order);
            }

            String notificationMessage = buildNotificationMessage(ordersToDisable, descriptor.getDisplayName(), message, true,
                    indicator.getName());
            showNotification(notificationMessage, ordersToDisable);

        } catch (Throwable th) {
            ErrorReporter.report(th, this.getClass(), "ChartEventsMonitor - indicatorChanged()");
        }
    }

    /**
     * Walks the rule tree depth-first. A SINGLE node matches when its left or right operand is a
     * DottedName whose head equals the indicator name; operands of other types never match. A
     * COMPOUND node matches when either subtree does. Example: if a leaf's left operand is a
     * DottedName with that head, the method returns true without checking the right operand.
     */
    private boolean matchesIndicator(RuleNode rule, AbstractIndicator indicator) {

        if (rule.getType() == RuleKind.SINGLE) {
            Comparison comparison = rule.getSingle();
            if (comparison.getLeft() instanceof DottedName) {
                DottedName name = (DottedName) comparison.getLeft();
                if (indicator.getName().equals(name.getHead())) {
                    return true;
                }
            }
            if (comparison.getRight() instanceof DottedName) {
                DottedName name = (DottedName) comparison.getRight();
                if (indicator.getName().equals(name.getHead())) {
                    return true;
                }
            }
        }

        if (rule.getType() == RuleKind.COMPOUND) {
            if (matchesIndicator(rule.getLeft(), indicator)) {
                return true;
            }
            if (matchesIndicator(rule.getRight(), indicator)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null for a null or empty list, when no order is enabled, or on failure. Otherwise it
     * returns the full dialog text, ending with the prompt to disable the orders.
     */
    private String buildNotificationMessage(ObjectList orders, String description, String message,
                                            boolean indicatorChanged, String indicatorName) {

        if (orders == null || orders.size() == 0) {
            return null;
        }

        try {

            StringBuilder s = new StringBuilder();

            HashMap map = new HashMap();
            // The item message gets the chart description for chart events and the indicator name
            // for indicator events.
            if (indicatorName == null) {
                map.put("chartDescription", description);
            } else {
                map.put("indicatorDescription", indicatorName);
            }

            String itemMessage = indicatorChanged ?
                    Messages.getMessage("Charts", "id_message_indicator_changed", map) :
                    Messages.getMessage("Charts", "id_message_chart_changed", map);

            for (Object o : orders) {
                ConditionalOrder order = (ConditionalOrder) o;
                if (!order.isEnabled()) {
                    continue;
                }

                // The header is written once, just before the first enabled order, so a list with
                // no enabled orders leaves the builder empty.
                if (s.length() <= 0) {
                    s.append(message);
                    // Formatting %n twice gives two platform line separators, which leaves a blank
                    // line.
                    s.append(String.format("%n%n", ""));
                    if (indicatorChanged) {
                        s.append(Messages.getMessage("Charts", "id_chart") + " " + description);
                        s.append(String.format("%n%n", ""));
                    }
                    s.append(itemMessage);
                    s.append(String.format("%n%n", ""));

                }
                s.append(Messages.getMessage("OrderEntry", "id_cond_order"));
                s.append(" (" + order.getConditionalOrderId() + ") ");
                s.append("[");
                // Each order line reads: label (id) [definition , action , chart name , rule
                // expression].
                s.append(order.getOrderDefinition() + " , " + order.getTriggerAction() + " , " + order.getChartName() + " , " + order.getRule().toExpression());
                s.append("]");
                s.append(String.format("%n", ""));
            }

            if (s.length() <= 0) {
                return null;
            }

            s.append(String.format("%n", ""));
            s.append(Messages.getMessage("Charts", "id_disable_conditional_orders"));

            return s.toString();

        } catch (Throwable th) {
            ErrorReporter.report(th, this.getClass(), "ChartEventsMonitor - buildNotificationMessage()");
        }

        return null;
    }

    /**
     * The dialog has to be shown on the Swing event thread. From any other thread this posts a
     * ColorRule built from this notifier, the message and the orders, and returns at once.
     */
    final void showNotification(String message, ObjectList orders) {

        if (message == null) {
            return;
        }

        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeNowOrLater(new ColorRule(this, message, orders));
        } else {

            boolean disable = false;

            // An info-level confirmation dialog in the default plain font, shown titled with the
            // General Info message over the application's active window.
            ConfirmWindow dialog = new ConfirmWindow(message, false,
                    MessageWindow.infoLevel, FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            dialog.setPopupMode(InvocationMode.DELAY_UNTIL_VISIBLE);
            dialog.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("General", "Info"), true);
            // The answer is read before dispose, and orders are disabled only after the dialog is
            // gone.
            if (dialog.isConfirmed()) {
                disable = true;
            }
            dialog.dispose();

            if (disable) {
                disableOrders(orders);
            }
        }
    }

    /**
     * Only enabled orders are switched off; orders already disabled are left alone.
     */
    private void disableOrders(ObjectList orders) {
        for (Object o : orders) {
            ConditionalOrder order = (ConditionalOrder) o;
            if (order.isEnabled()) {
                order.setEnabled(false);
            }
        }
    }
}
