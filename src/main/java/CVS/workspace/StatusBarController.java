package CVS.workspace;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.FeatureGate;
import CVS.LifecycleObject;
import CVS.Provisioning;
import CVS.collections.ObjectList;
import CVS.collections.Pair2;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.tabs.StatusBar;
import CVS.tabs.StatusBarItem;
import CVS.statusbar.SpacerStatusItem;
import CVS.statusbar.TextStatusItem;
import CVS.M.orderentry.AlarmsStatusItem;
import CVS.M.orderentry.LogoStatusItem;
import CVS.M.orderentry.OrderEntryStatusItem;
import CVS.workspace.status.OrderStatusItem;

import java.awt.Dimension;

/**
 * Workspace footer panel. It displays the connection, alarms, logo, OE and timer status items.
 */
public class StatusBarController extends LifecycleObject {

    /**
     * Workspace bottom control panel.
     */
    StatusBar statusBarView;

    /**
     * Status item which displays connected to information.
     */
    private ConnectionStatusItem connectionStatus;

    /**
     * Status item which shows timer.
     */
    private ClockLabel timerItem;

    /**
     * OE status item.
     */
    private OrderEntryStatusItem oeStatus;

    /**
     * Alarms status item.
     */
    private AlarmsStatusItem alarmsStatus;

    /**
     * M logo status item.
     */
    private LogoStatusItem logoStatus;

    /**
     * Item shown right after the connection status item.
     */
    private StatusBarItem connectedItem;


    /**
     * Creates the status bar view and its items.
     */
    public StatusBarController() {
        // Any failure below is reported and leaves the remaining fields null, so later code sees a
        // partly built controller.
        try {
            statusBarView = new StatusBar();
            // Five pixels taller than the natural height; fixing minimum, preferred and maximum to
            // the same size stops the layout from stretching or shrinking the bar.
            Dimension dimension = new Dimension(statusBarView.getPreferredSize().width, statusBarView.getPreferredSize().height + 5);
            statusBarView.setMinimumSize(dimension);
            statusBarView.setPreferredSize(dimension);
            statusBarView.setMaximumSize(dimension);
            statusItems = new ObjectList(1);
            timerItem = new ClockLabel();
            connectionStatus = new ConnectionStatusItem();

            // OE and logo items exist only with an active account; otherwise they stay null and
            // setConnectedTo skips them while the gate is off.
            if (FeatureGate.hasActiveAccount()) {
                oeStatus = new OrderEntryStatusItem();
            }

            if (FeatureGate.hasActiveAccount()) {
                logoStatus = new LogoStatusItem();
            }

            // The alarms item exists only when provisioning reports this feature; otherwise it
            // stays null and is never added or released.
            if (Provisioning.getInstance().hasFeature(6917529027641081860L)) {
                alarmsStatus = new AlarmsStatusItem();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Status Bar - create the status bar controller");
        }
    }

    @Override
    public void release() {
        // A second call does nothing.
        if (isReleased2()) {
            return;
        }

        // Item failures are caught here so super.release() still runs.
        try {
            // Optional items are null when their gate was off at construction.
            if (alarmsStatus != null) {
                alarmsStatus.release();
            }

            if (logoStatus != null) {
                logoStatus.release();
            }

            if (oeStatus != null) {
                oeStatus.release();
            }

            connectionStatus.release();
            timerItem.release();
            statusItems.release();
            statusBarView.disposeItems();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Status Bar - release the status bar controller");
        }

        super.release();
    }

    /**
     * Shows which workspace is active, and its place among the open workspaces, as the status
     * bar's tooltip.
     */
    public void setWorkspacesInfo(final String info) {
        if (statusBarView != null) {
            statusBarView.setToolTipText(info);
        }
    }

    /**
     * Status bar view.
     *
     * @return Status bar view.
     */
    public StatusBar getView() {
        return statusBarView;
    }

    /**
     * Restore latest settings.
     */
    public void loadSettings() {
        try {
            statusBarView.loadSettings();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Status Bar - load the status bar settings");
        }
    }

    /**
     * Remember current settings in this moment.
     */
    public void saveSettings() {
        try {
            statusBarView.saveSettings();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Status Bar - save the status bar settings");
        }
    }

    /**
     * Displays or hides the status bar.
     *
     * @param visible <code>true</code> - status bar control will be displayed. <code>false</code> will invoke control hide action.
     */
    public void showStatusBar(final boolean visible) {
        try {
            statusBarView.setVisible(visible);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Status Bar - show the status bar: " + visible);
        }
    }

    /**
     * Rebuilds all items in this moment.
     */
    public void reset() {
        setConnectedTo(null);
    }

    /**
     * Sets/replaces the text status item shown right after the connection status and rebuilds the bar.
     *
     * @param connectedItem Status item to show after the connection status, or <code>null</code>.
     */
    public void setConnectedTo(final TextStatusItem connectedItem) {
        try {
            // Full rebuild in a fixed left-to-right order: connection, connected item, spacer,
            // alarms, logo, OE, timer, then the registered extra items by phase.
            statusBarView.clearItems();

            if (this.connectedItem != null) {
                statusBarView.removeItem(this.connectedItem);

                // Repaint is deferred and only scheduled when an earlier connected item was taken
                // off the bar.
                SwingUtils.invokeLater(new RepaintAction(this));
            }

            this.connectedItem = connectedItem;
            statusBarView.addItemWithConstraints(this.connectionStatus, statusBarView.getSettings().getProperty("Show Connected to..."));

            if (this.connectedItem != null) {
                statusBarView.addItem(this.connectedItem);
            }

            statusBarView.addItem(new SpacerStatusItem()); // split left and right aligned items

            if (alarmsStatus != null) {
                statusBarView.addItemWithConstraints(alarmsStatus, statusBarView.getSettings().getProperty("Show Alarms Status"));
            }

            if (FeatureGate.hasActiveAccount()) {
                if (logoStatus != null) {
                    statusBarView.addItemWithConstraints(logoStatus, statusBarView.getSettings().getProperty("Show Logo Status"));
                }

                statusBarView.addItemWithConstraints(oeStatus, statusBarView.getSettings().getProperty("Show OE Status"));
            }

            statusBarView.addItemWithConstraints(timerItem, statusBarView.getSettings().getProperty("Show Timer"));

            // Extra items are reinserted relative to the items already placed, so this must follow
            // the fixed items.
            if (statusItems != null && statusItems.size() > 0) {
                for (int i = 0; i < statusItems.size(); i++) {
                    Pair2<StatusBarItem, StartupPhase> entry = (Pair2<StatusBarItem, StartupPhase>) statusItems.get(i);

                    if (entry != null) {
                        // Each entry has its own catch so one bad insert does not stop the rest.
                        try {
                            if (entry.getValue() == StartupPhase.BEFORE_OE) {
                                // Inserting at the OE index pushes OE right, so several BEFORE_OE
                                // items keep their registration order.
                                int index = statusBarView.indexOfItem(oeStatus);

                                // Without OE the item goes in front of the timer instead.
                                if (index < 0) {
                                    index = statusBarView.indexOfItem(timerItem);
                                    statusBarView.addItemAt(entry.getKey(), index);
                                } else {
                                    statusBarView.addItemAt(entry.getKey(), index);
                                }
                            } else if (entry.getValue() == StartupPhase.AFTER_OE) {
                                int index = statusBarView.indexOfItem(oeStatus);

                                if (index < 0) {
                                    index = statusBarView.indexOfItem(timerItem);
                                    statusBarView.addItemAt(entry.getKey(), index);
                                } else {
                                    // Each AFTER_OE insert lands directly after OE, so several
                                    // such items end up in reverse registration order;
                                    // AFTER_CONNECTION behaves the same.
                                    statusBarView.addItemAt(entry.getKey(), index + 1);
                                }
                            } else if (entry.getValue() == StartupPhase.BEFORE_TIMER) {
                                int index = statusBarView.indexOfItem(timerItem);
                                statusBarView.addItemAt(entry.getKey(), index);
                            } else if (entry.getValue() == StartupPhase.AFTER_CONNECTION) {
                                int index = statusBarView.indexOfItem(connectionStatus);
                                statusBarView.addItemAt(entry.getKey(), index + 1);
                            }
                        } catch (Throwable e) {
                            ErrorReporter.report(e, getClass(), "rebuild status bar, item at " + entry.getValue());
                        }
                    }
                }
            }

            // apply the default plain font to all items of the bar
            statusBarView.applyFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Status Bar - build the main status bar");
        }
    }

    /**
     * Inserts new item at the position given by the phase.
     *
     * @param item  panel to add.
     * @param phase where to add a status item relative to the OE, timer or connection status items.
     */
    public void addStatusItem(final StatusBarItem item, final StartupPhase phase) {
        try {
            // -1 means the anchor item is not on the bar, including for any phase not listed.
            int index = -1;

            if (phase == StartupPhase.BEFORE_OE) {
                index = statusBarView.indexOfItem(oeStatus);

                if (index < 0) {
                    index = statusBarView.indexOfItem(timerItem);
                }
            } else if (phase == StartupPhase.AFTER_OE) {
                index = statusBarView.indexOfItem(oeStatus);

                if (index < 0) {
                    index = statusBarView.indexOfItem(timerItem);
                } else {
                    index++;
                }
            } else if (phase == StartupPhase.BEFORE_TIMER) {
                index = statusBarView.indexOfItem(timerItem);
            } else if (phase == StartupPhase.AFTER_CONNECTION) {
                index = statusBarView.indexOfItem(connectionStatus);

                if (index >= 0) {
                    index++;
                }
            }

            // With no anchor the item is not shown now but is still recorded below, so the next
            // rebuild places it.
            if (index >= 0) {
                statusBarView.addItemAt(item, index);
            }

            // Recording the phase lets setConnectedTo put the item back after clearing the bar.
            statusItems.add(new Pair2(item, phase));
            // apply the default plain font to all items of the bar
            statusBarView.applyFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Status Bar - add status item at " + phase);
        }
    }

    /**
     * Removes item from status panel.
     *
     * @param item Item to remove.
     */
    public void removeStatusItem(final StatusBarItem item) {
        try {
            // The item leaves the bar even if it was never registered.
            statusBarView.removeItem(item);

            // Matching is by identity and only the first entry goes; a twice-added item keeps its
            // other entry.
            for (int i = 0; i < statusItems.size(); i++) {
                if (((Pair2<StatusBarItem, ?>) statusItems.get(i)).getKey() == item) {
                    statusItems.removeRange(i, 1);
                    return;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Status Bar - remove status item");
        }
    }

    /**
     * List of additional items which get inserted based on start phase.
     */
    private ObjectList statusItems;

    /**
     * Gets timer item.
     *
     * @return Timer status item.
     */
    public ClockLabel getTimerItem() {
        return timerItem;
    }

    /**
     * @return Connection status component.
     */
    public ConnectionStatusItem getConnectionStatus() {
        return connectionStatus;
    }

    /**
     * @return OE (order entry) status item.
     */
    public OrderEntryStatusItem getOeStatus() {
        return oeStatus;
    }

    /**
     * @return The registered workspace item, or <code>null</code> when none was added.
     */
    public StatusBarWorkspaceItem getWorkspaceItem() {
        return (StatusBarWorkspaceItem) findStatusItem(StatusBarWorkspaceItem.class);
    }

    /**
     * @return The registered order status item, or <code>null</code> when none was added.
     */
    public OrderStatusItem getOrderStatusItem() {
        return (OrderStatusItem) findStatusItem(OrderStatusItem.class);
    }

    /**
     * @return The registered chart tools item, or <code>null</code> when none was added.
     */
    public ChartToolsPanel getChartTools() {
        return (ChartToolsPanel) findStatusItem(ChartToolsPanel.class);
    }

    /**
     * First item added through addStatusItem that is of the given type.
     */
    private StatusBarItem findStatusItem(Class type) {
        if (statusItems == null) {
            return null;
        }
        for (int i = 0; i < statusItems.size(); i++) {
            StatusBarItem item = ((Pair2<StatusBarItem, ?>) statusItems.get(i)).getKey();
            if (type.isInstance(item)) {
                return item;
            }
        }
        return null;
    }
}
