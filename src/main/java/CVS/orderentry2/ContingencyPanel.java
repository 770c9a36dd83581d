/*
 * Shows a popup listing an account's contingencies whose status is NEW, sorted by contingency id,
 * with buttons to show details, edit, delete and open the symbol legend, plus an OK footer.
 * Account events only mark the RefreshTask pending. That task, attached to the Order Entry timer
 * group, later drops rows that have left NEW and queues a repaint. Table selection decides which
 * buttons are enabled, and double clicks go to the edit command. Deletions remove rows locally at
 * once, while removal from the account is posted as a task to the OE context.
 */
package CVS.orderentry2;

import CVS.IconLoader;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.panes.OkPane;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.order.TradingMode;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntryLegendDialog;
import CVS.trading.orderentry.contingency.ContingencyDetailsWindow;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderTable;
import CVS.order.entry4.ContingencyEditorWindow;
import CVS.order.entry4.ContingencyEntryPanel;
import CVS.order.entry4.OrderHandlerFactory;
import CVS.util.ContextRegistry;
import CVS.util.Sorter;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

class ContingencyPanel extends PopupContent {
    private IconButton showDetailsButton;
    private IconButton editButton;
    private IconButton deleteButton;
    private IconButton legendButton;
    private OkPane footerPanel;
    /**
     * The panel's own filtered list; changes reach the table by passing a fresh getView() to
     * setOrders, as refreshContingencies and removeContingencies do.
     */
    private ObjectList contingencies;
    /**
     * Package-private so RepaintTask can reach it.
     */
    OrderTable contingencyTable;
    /**
     * Package-private for RemoveContingenciesTask, which removes contingencies through it; set to
     * null in destroy.
     */
    SessionHost account;
    /**
     * Package-private so the event listener can mark it pending.
     */
    RefreshTask refreshTask;
    private ContingencyOrderListener orderListener;
    private ContingencyMouseAdapter mouseListener;
    private SelectionListener selectionListener;

    public ContingencyPanel(SessionHost account, StyledTextPanel styledTextPanel, ImageIcon imageIcon, ObjectListView objectListView) {
        this.account = account;
        // The trading-mode label fills the tradingMode placeholder of the order_contingencies
        // title message.
        String message = account.getTradingMode() == TradingMode.PAPER ? Messages.getMessage("Properties", "Paper Trading") : Messages.getMessage("Properties", "Live Trading");
        HashMap hashMap = new HashMap(1);
        hashMap.put("tradingMode", message);
        setTitle(Messages.getMessage("OrderEntry", "order_contingencies", hashMap));
        setWindowType(2);
        this.mouseListener = new ContingencyMouseAdapter(this);
        this.selectionListener = new SelectionListener(this);
        this.orderListener = new ContingencyOrderListener(this);
        this.refreshTask = new RefreshTask(this);
        this.contingencies = new ObjectList();
        // Without an explicit view, the panel lists the account's own contingencies.
        if (objectListView == null) {
            objectListView = account.getContingencies();
        }
        // only contingencies that are still NEW are listed
        for (OrderContingency orderContingency : (Iterable<OrderContingency>) objectListView) {
            if (orderContingency.getStatus() != OrderState2.NEW) {
                continue;
            } else {
                this.contingencies.add(orderContingency);
            }
        }
        // Sorted only here; later refreshes only remove rows, so the id order holds without
        // sorting again.
        Sorter.sort(this.contingencies, new ContingencyComparator(this));
        // The layout must exist before the listener and timer are attached, since a refresh calls
        // setOrders and invalidate on contingencyTable.
        buildLayout(styledTextPanel, imageIcon);
        account.addListener(this.orderListener);
        // Marked pending first, so the task's first run refreshes even if no event has arrived
        // yet.
        this.refreshTask.markPending();
        // Repeats the refresh task in the Order Entry timer group with arguments 0 and 2000; runs
        // that find no pending flag return immediately.
        TimerRegistry.getInstance().getGroup("Order Entry").attachRepeating(this.refreshTask, 0L, 2000L);
        // Runs after buildLayout because it dereferences the buttons.
        updateButtons();
    }

    @Override // CVS.ComponentsV2.PopupContent
    public void destroy() {
        // Teardown runs only when canClose() is false; the remaining steps undo what the
        // constructor and buildLayout attached before calling super.destroy.
        if (canClose()) {
            return;
        }
        this.showDetailsButton.dispose();
        this.editButton.dispose();
        this.deleteButton.dispose();
        this.legendButton.dispose();
        this.contingencyTable.refresh();
        this.contingencyTable.getSelectionModel().removeListSelectionListener(this.selectionListener);
        this.contingencyTable.removeMouseListener(this.mouseListener);
        this.contingencies.release();
        this.footerPanel.destroy();
        // Removing the account listener stops further markPending calls from account events.
        this.account.removeListener(this.orderListener);
        this.account = null;
        super.destroy();
    }

    private void buildLayout(StyledTextPanel styledTextPanel, ImageIcon imageIcon) {
        Font defaultFontByStyle = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fontMetrics = getFontMetrics(defaultFontByStyle);
        // The table is built on a view of the filtered, sorted list.
        this.contingencyTable = new OrderTable(this.contingencies.getView());
        this.contingencyTable.addMouseListener(this.mouseListener);
        this.contingencyTable.getSelectionModel().addListSelectionListener(this.selectionListener);
        JScrollPane jScrollPane = new JScrollPane(this.contingencyTable);
        ComponentPanel listPanel = new ComponentPanel();
        TitledBorder createTitledBorder = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Order Contingencies"));
        createTitledBorder.setTitleFont(defaultFontByStyle);
        listPanel.setBorder(createTitledBorder);
        listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
        listPanel.add(jScrollPane);
        // The first argument scales with the plain default font, at 45 times the pixel width of
        // "W" (450 when W is 10 pixels wide); the second is fixed at 300.
        listPanel.moveBy(45 * fontMetrics.stringWidth("W"), 300);
        this.showDetailsButton = new IconButton("Show Details", IconLoader.loadIcon("Info"));
        this.showDetailsButton.setToolTipText(Messages.getMessage("OrderEntry", "Show Details"));
        this.showDetailsButton.addListener(getActionListener());
        this.editButton = new IconButton("Edit Contingency", IconLoader.loadIcon("Edit icon small"));
        this.editButton.setToolTipText(Messages.getMessage("OrderEntry", "Edit Contingency"));
        this.editButton.addListener(getActionListener());
        this.deleteButton = new IconButton("Delete Contingency", IconLoader.loadIcon("minus_small"));
        this.deleteButton.setToolTipText(Messages.getMessage("OrderEntry", "Delete Contingency"));
        this.deleteButton.addListener(getActionListener());
        this.legendButton = new IconButton("Symbol Legend", IconLoader.loadIcon("oe legend small"));
        this.legendButton.setToolTipText(Messages.getMessage("OrderEntry", "Symbol Legend"));
        this.legendButton.addListener(getActionListener());
        ComponentPanel buttonPanel = new ComponentPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.add(Box.createVerticalGlue());
        buttonPanel.add(this.showDetailsButton);
        buttonPanel.add(Box.createVerticalStrut(10));
        buttonPanel.add(this.editButton);
        buttonPanel.add(Box.createVerticalStrut(10));
        buttonPanel.add(this.deleteButton);
        buttonPanel.add(Box.createVerticalStrut(10));
        buttonPanel.add(this.legendButton);
        buttonPanel.add(Box.createVerticalGlue());
        ComponentPanel contentPanel = new ComponentPanel();
        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(listPanel, BorderLayout.CENTER);
        contentPanel.add(buttonPanel, BorderLayout.EAST);
        // The OK pane shares the buttons' action listener, so its commands are handled by
        // onCommand too.
        this.footerPanel = new OkPane(0, 10);
        this.footerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.footerPanel.addActionListener(getActionListener());
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(contentPanel);
        // The info row, with an optional icon on its left, sits between the list and the footer
        // only when a styled text panel is given.
        if (styledTextPanel != null) {
            InfoPanel2 infoPanel = new InfoPanel2(styledTextPanel);
            infoPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            add(createIconRow(imageIcon, infoPanel));
        }
        add(this.footerPanel);
    }

    /**
     * Places an optional icon after a 10-pixel strut, then the component, then glue that keeps
     * both against the left edge.
     */
    private ComponentPanel createIconRow(ImageIcon imageIcon, Component component) {
        ComponentPanel rowPanel = new ComponentPanel();
        rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.X_AXIS));
        if (imageIcon != null) {
            rowPanel.add(Box.createHorizontalStrut(10));
            rowPanel.add(new JLabel(imageIcon));
        }
        rowPanel.add(component);
        rowPanel.add(Box.createHorizontalGlue());
        return rowPanel;
    }

    @Override // CVS.ComponentsV2.PopupContent
    protected void onCommand(String str) {
        // Each command string matches a name given to an IconButton in buildLayout; anything
        // unmatched goes to the superclass.
        if (str.equals("Ok")) {
            requestClose();
        } else if (str.equals("Show Details")) {
            // Uses only the first selected row; the dialog is shown with a true flag and destroyed
            // right after showPopupOnTop returns.
            OrderContingency orderContingency = (OrderContingency) this.contingencyTable.getSelectedOrders().first();
            if (orderContingency != null) {
                ContingencyDetailsWindow contingencyDetailsDialog = new ContingencyDetailsWindow(orderContingency);
                contingencyDetailsDialog.showPopupOnTop(this, true);
                contingencyDetailsDialog.destroy();
            }
        } else if (str.equals("Edit Contingency")) {
            // Checked here because a double click on the table reaches this branch without going
            // through the button, so the same single-enabled-row rule applies.
            if (!this.editButton.isEnabled()) {
                return;
            }
            OrderContingency selectedContingency = (OrderContingency) this.contingencyTable.getSelectedOrders().first();
            if (selectedContingency != null) {
                // When the factory returns null, the command ends without showing anything.
                ContingencyEntryPanel contingencyEntryPanel = OrderHandlerFactory.createOrderHandler(selectedContingency.getOrderInfo(), true, selectedContingency.getOrderExtension());
                if (contingencyEntryPanel == null) {
                    return;
                }
                // The entry panel is loaded from the selected contingency before the editor opens.
                contingencyEntryPanel.bindOrder(selectedContingency);
                ContingencyEditorWindow contingencyEditorWindow = new ContingencyEditorWindow(selectedContingency.getAccount(), contingencyEntryPanel, true);
                contingencyEditorWindow.showPopupTitled(this, "Edit " + selectedContingency.getOrderInfo().getOrderType().getDisplayName(), true);
                // An edit is applied only if it is confirmed. The contingency is suspended and
                // stopped, takes the edited order, then is unsuspended and started; cancelling
                // leaves it untouched.
                if (contingencyEditorWindow.isConfirmed()) {
                    selectedContingency.suspend();
                    selectedContingency.stop();
                    selectedContingency.applyEdit(contingencyEditorWindow.getOrder());
                    selectedContingency.unsuspend();
                    selectedContingency.start();
                }
                // Both windows are destroyed whether or not the edit was confirmed.
                contingencyEntryPanel.destroy();
                contingencyEditorWindow.destroy();
            }
        } else if (str.equals("Delete Contingency")) {
            ObjectListView orders = this.contingencyTable.getSelectedOrders();
            // With nothing selected the command does nothing; otherwise the prompt lists each
            // selection on its own line as "#<id> - <order type>".
            if (orders.size() > 0) {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("Are you sure you want to delete following contingencies?\n");
                for (OrderContingency contingency : (Iterable<OrderContingency>) orders) {
                    stringBuffer.append('#');
                    stringBuffer.append(contingency.getContingencyId());
                    stringBuffer.append(" - ");
                    stringBuffer.append(contingency.getOrderInfo().getOrderType().getDisplayName());
                    stringBuffer.append('\n');
                }
                ConfirmationDialog confirmationDialog = new ConfirmationDialog(stringBuffer.toString());
                confirmationDialog.showPopupTitled(this, str, true);
                if (confirmationDialog.wasConfirmed()) {
                    // The reason string is carried by the posted task and passed to
                    // account.removeContingency.
                    removeContingencies(orders, "user action: editor");
                }
                // Destroyed after both confirm and cancel.
                confirmationDialog.destroy();
            }
        } else if (str.equals("Symbol Legend")) {
            OrderEntryLegendDialog orderEntryLegendDialog = new OrderEntryLegendDialog();
            orderEntryLegendDialog.showPopupOnTop(this, true);
            orderEntryLegendDialog.destroy();
        } else {
            super.onCommand(str);
        }
    }

    final void updateButtons() {
        if (canClose()) {
            return;
        }
        if (this.contingencyTable != null) {
            ObjectListView selectedOrders = this.contingencyTable.getSelectedOrders();
            // Details and Edit need exactly one selected contingency that reports isEnabled(),
            // while Delete needs one or more; for example, two selected rows enable only Delete.
            this.showDetailsButton.setEnabled(selectedOrders.size() == 1 && ((OrderContingency) selectedOrders.first()).isEnabled());
            this.editButton.setEnabled(selectedOrders.size() == 1 && ((OrderContingency) selectedOrders.first()).isEnabled());
            this.deleteButton.setEnabled(selectedOrders.size() > 0);
        }
    }

    final void refreshContingencies() {
        // drop contingencies that are no longer NEW
        boolean removed = false;
        // Walks from the end, so removing the entry at the current index does not shift any index
        // still to be visited; null entries are kept.
        for (int size = this.contingencies.size() - 1; size >= 0; size--) {
            OrderContingency orderContingency = (OrderContingency) this.contingencies.get(size);
            if (orderContingency != null && orderContingency.getStatus() != OrderState2.NEW) {
                this.contingencies.removeRange(size, 1);
                removed = true;
            }
        }
        // The table gets a fresh view only when something was removed, but it is invalidated and
        // repainted on every run.
        if (removed) {
            this.contingencyTable.setOrders(this.contingencies.getView());
        }
        this.contingencyTable.invalidate();
        // The repaint is queued as a RepaintTask through SwingUtils.invokeLater rather than called
        // directly.
        SwingUtils.invokeLater(new RepaintTask(this));
    }

    private void removeContingencies(ObjectListView objectListView, String str) {
        // The lead index is read before the rows disappear, so the selection stays near where it
        // was. For example, with five rows and lead 4, deleting two leaves three and the lead
        // clamps to 2; if all rows are deleted it becomes -1.
        int leadSelectionIndex = this.contingencyTable.getSelectionModel().getLeadSelectionIndex();
        // Rows are matched by identity, not by equals.
        this.contingencies.removeAllIdentity(objectListView);
        this.contingencyTable.setOrders(this.contingencies.getView());
        if (leadSelectionIndex >= this.contingencies.size()) {
            leadSelectionIndex = this.contingencies.size() - 1;
        }
        this.contingencyTable.getSelectionModel().setLeadSelectionIndex(leadSelectionIndex);
        this.contingencyTable.invalidate();
        // Only the local list changes here; pausing each contingency and removing it from the
        // account happen when the OE context runs the posted task.
        ContextRegistry.getOrCreateInstance().getContext("OE").post(new RemoveContingenciesTask(this, objectListView, str));
    }

    @Override // CVS.ComponentsV2.PopupContent
    protected void beforeShow() {
        // Asks for keyboard focus for this panel each time it is about to be shown.
        requestFocusInWindow();
    }
}
