/*
 * Shows conditional orders in two tabs, paper and live, with buttons that add, edit and remove
 * orders and open the hits log. Orders from the manager returned by
 * ConditionalOrdersManager.getInstance are placed in a tab by their account's trading mode, newest
 * first. stateChanged keeps currentTable in step with the selected tab, and the edit, remove and
 * replace actions act on that table. Listener objects registered on the tables and the manager in
 * the constructor are removed in destroy.
 */
package CVS.conditionalorders;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.order.ConnectionState;
import CVS.order.TradingMode;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import CVS.util.ThreadSupport;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel with the paper and live conditional orders tables and the buttons
 * to add, remove and edit orders and to show the hits log.
 */
public class ConditionalOrdersPanel2 extends ComponentPanel
        implements StringActionListener, ChangeListener {

    /**
     * The manager instance. AddOrderTask calls onAdded on it through this field.
     */
    ConditionalOrdersManager model;
    private ConditionalOrderPanel paperTable;
    private ConditionalOrderPanel liveTable;
    /**
     * Null until buildContent runs. After that it is paperTable or liveTable, kept in step with
     * the selected tab.
     */
    private ConditionalOrderPanel currentTable;
    private BevelButton addButton;

    private BevelButton editButton;
    private BevelButton removeButton;
    private BevelButton hitsLogButton;
    private Font font;
    private JTabbedPane tabbedPane;
    private ModelListener modelListener = new ModelListener(this);
    private ConnectionListener connectionListener;
    private TableChangeListener tableChangeListener;

    /**
     * Constructs a new panel.
     */
    ConditionalOrdersPanel2() {
        model = ConditionalOrdersManager.getInstance();
        model.addListener(modelListener);
        paperTable = new ConditionalOrderPanel(true, false);
        liveTable = new ConditionalOrderPanel(true, false);
        tableChangeListener = new TableChangeListener(this);
        liveTable.addSelectionListener(tableChangeListener);
        paperTable.addSelectionListener(tableChangeListener);
        connectionListener = new ConnectionListener(this);
        model.addListener(connectionListener);
        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        // buildContent must run before updateButtonsEnabled, which reads the selection of
        // currentTable. checkAdapterConnection is called last, once all listeners and buttons
        // exist.
        buildContent();
        updateButtonsEnabled(currentTable.getSelectedRowIndex());
        model.checkAdapterConnection();
    }

    /**
     * Cleanup listeners.
     */
    @Override
    public void destroy() {
        // remove listeners
        if (canClose()) {
            return;
        }
        model.removeListener(modelListener);
        liveTable.removeSelectionListener(tableChangeListener);
        paperTable.removeSelectionListener(tableChangeListener);
        paperTable.dispose();
        liveTable.dispose();
        model.removeListener(connectionListener);
        addButton.dispose();
        editButton.dispose();
        removeButton.dispose();
        super.destroy();
    }

    /**
     * Prepares the content pane.
     */
    private void buildContent() {
        tabbedPane = new JTabbedPane();
        // Registered before the tabs are added. Adding the first tab selects it and fires
        // stateChanged while the buttons are still null, which is why stateChanged checks them for
        // null.
        tabbedPane.addChangeListener(this);
        tabbedPane.setFont(font);

        // Paper is index 0 and Live is index 1. switchTabs and currentTableType depend on these
        // titles and on there being exactly these two tabs.
        tabbedPane.addTab("Paper", paperTable);
        tabbedPane.addTab("Live", liveTable);

        final Font buttonFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);

        // construct buttons
        addButton = new BevelButton("id_add_conditional_order");
        addButton.setUI(StyledButtonUI.createRegular());
        addButton.setText(Messages.getMessage("Charts", "id_add_conditional_order"));
        addButton.setFont(buttonFont);
        addButton.addFireListener(this);
        addButton.setEnabled(true);

        removeButton = new BevelButton("id_remove_conditional_order");
        removeButton.setUI(StyledButtonUI.createRegular());
        removeButton.setText(Messages.getMessage("Charts", "id_remove_conditional_order"));
        removeButton.setFont(buttonFont);
        removeButton.addFireListener(this);
        removeButton.setEnabled(true);

        editButton = new BevelButton("id_edit_conditional_order");
        editButton.setUI(StyledButtonUI.createRegular());
        editButton.setText(Messages.getMessage("Charts", "id_edit_conditional_order"));
        editButton.setFont(buttonFont);
        editButton.addFireListener(this);
        editButton.setEnabled(true);

        hitsLogButton = new BevelButton("Hits Log");
        hitsLogButton.setUI(StyledButtonUI.createRegular());
        hitsLogButton.setText(Messages.getMessage("General", "Hits Log"));
        hitsLogButton.setFont(buttonFont);
        hitsLogButton.addFireListener(this);
        hitsLogButton.setEnabled(true);

        updateButtonSizes();

        // add buttons panel
        ComponentPanel buttonPane = new ComponentPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
        buttonPane.add(Box.createHorizontalStrut(5));
        buttonPane.add(addButton);
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(removeButton);
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(editButton);
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(hitsLogButton);
        buttonPane.add(Box.createHorizontalStrut(5));

        // this panel - finalize the layout
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(tabbedPane);
        add(Box.createVerticalGlue());
        add(buttonPane);
        add(Box.createVerticalStrut(5));

        // Set from the selected tab once the tabs exist and before orders are loaded into them.
        currentTable = currentTableType() == TradingMode.PAPER ? paperTable : liveTable;

        // add the existing orders to the tables
        ObjectList orders = model.getAllOrders();
        try {
            // A failure while adding orders is reported and leaves the tables with the orders
            // added so far.
            if (orders != null) {
                for (ConditionalOrder order : (Iterable<ConditionalOrder>) orders) {
                    addOrderToTable(order);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "build conditional orders dialog content pane");
        }
    }

    /**
     * Updates the button size so that they can display the same size.
     */
    public void updateButtonSizes() {
        FontMetrics metrics = FallbackFont.getMetrics(addButton.getFont());
        // Every button gets the widest label plus 20 pixels, and a height of the font height plus
        // 12 with a minimum of 28. With a font 15 pixels high, 27 is raised to 28; with a font 20
        // pixels high, the height is 32.
        int xPadding = 20;
        int[] widths = new int[4];
        widths[0] = metrics.stringWidth(addButton.getText()) + xPadding;
        widths[1] = metrics.stringWidth(removeButton.getText()) + xPadding;
        widths[2] = metrics.stringWidth(editButton.getText()) + xPadding;
        widths[3] = metrics.stringWidth(hitsLogButton.getText()) + xPadding;
        int width = MathUtil.maxOf(widths);

        int height = Math.max(metrics.getHeight() + 12,
                28);

        addButton.setFixedSize(width, height);
        removeButton.setFixedSize(width, height);
        editButton.setFixedSize(width, height);
        hitsLogButton.setFixedSize(width, height);
    }

    @Override
    public void actionPerformed(String command) {
        // The command strings match the ids the buttons were built with in buildContent. An
        // unknown command does nothing.
        if (command.equals("id_add_conditional_order")) {
            addConditionalOrder();
        } else if (command.equals("id_remove_conditional_order")) {
            removeConditionalOrder();
        } else if (command.equals("id_edit_conditional_order")) {
            editSelectedOrder();
        } else if (command.equals("Hits Log")) {
            showHitsLog();
        }
    }

    /**
     * Opens a hits log dialog for the mode of the visible tab.
     */
    private void showHitsLog() {
        new HitHistoryDialog(null, false, currentTableType()).showWithOwner(getTopLevelAncestor(), true);
    }

    final void addOrderToTable(ConditionalOrder order) {
        // Any mode other than PAPER goes to the live table. Inserting at row 0 puts the newest
        // order at the top.
        if (order.getAccount().getTradingMode() == TradingMode.PAPER) {
            paperTable.addOrderAt(order, 0, false);
        } else {
            liveTable.addOrderAt(order, 0, false);
        }
    }

    private void editConditionalOrder(ConditionalOrder __order) {
        if (__order == null || __order instanceof ConditionalOrder == false) {
            return;
        }
        final Contract contract = ContractFactory.getInstance().findContract(__order.getSymbol());
        // The order is disabled while the dialog is open. Afterwards its saved enabled state goes
        // to the edited copy when confirmed, or back to the original when cancelled.
        boolean __state = __order.isEnabled();
        __order.setEnabled(false);

        ConditionalOrderDialog dialog = new ConditionalOrderDialog(contract.getPriceSymbol(),
                __order.getChartName(),
                null,
                __order,
                contract);

        dialog.showDialog(this, true);

        if (dialog.isConfirmed()) {
            ConditionalOrder condOrder2 = dialog.getCondOrder();
            // When the edited order's trading mode differs from the visible tab, the original is
            // removed from the current table, the other tab is selected and the copy is added to
            // the table for its mode. Otherwise the current table pairs the original with the
            // copy.
            if (condOrder2.getAccount().getTradingMode() != currentTableType()) {
                // the edited order belongs to the other table now
                addToCurrentTable(__order);
                switchTabs();
                addOrderToTable(condOrder2);
            } else {
                currentTable.pairOrders(__order, condOrder2);
            }
            condOrder2.setEnabled(__state);
        } else {
            __order.setEnabled(__state);
        }
        dialog.destroy();
    }

    private void addConditionalOrder() {
        try {
            ConditionalOrderDialog dialog = new ConditionalOrderDialog(' ',
                    null,
                    null,
                    null);

            dialog.showDialog(this, true);

            // Only a confirmed dialog leads to an AddOrderTask, which reads the new order from the
            // dialog and may switch tabs. The dialog is destroyed whether or not it was confirmed.
            if (dialog.isConfirmed()) {
                ThreadSupport.runLargeOperation(new AddOrderTask(this, dialog));
            }
            dialog.destroy();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "addConditionalOrder - exception when adding a new conditional order");
        }
    }

    /**
     * Removes the selected order of the current table.
     */
    private void removeConditionalOrder() {
        currentTable.activateSelected();
    }

    /**
     * Removes the given order from the current table.
     */
    final void addToCurrentTable(ConditionalOrder order) {
        currentTable.removeOrder(order);
    }

    final void replaceOrder(ConditionalOrder oldOrder, ConditionalOrder newOrder) {
        currentTable.replaceOrder(oldOrder, newOrder, false);
    }

    private void editSelectedOrder() {
        // A negative index means no row is selected, so nothing happens.
        int o = currentTable.getSelectedRowIndex();
        if (o > -1) {
            ConditionalOrder _order = currentTable.getOrderAt(o);
            if (_order != null) {
                editConditionalOrder(_order);
            }
        }
    }

    /**
     * Runs on each tab change. It points currentTable at the shown table and enables edit and
     * remove only when that table has a selected row.
     */
    @Override
    public void stateChanged(ChangeEvent event) {
        try {
            // get current table
            currentTable = currentTableType() == TradingMode.PAPER ? paperTable : liveTable;

            // get current selected row
            int r = currentTable.getSelectedRowIndex();

            if (r >= 0) {
                if (removeButton != null) {
                    removeButton.setEnabled(true);
                }
                if (editButton != null) {
                    editButton.setEnabled(true);
                }
            } else if (r < 0) {
                if (removeButton != null) {
                    removeButton.setEnabled(false);
                }
                if (editButton != null) {
                    editButton.setEnabled(false);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(
                    t,
                    getClass(),
                    "stateChanged - exception when table state changes");
        }
    }

    /**
     * Gets the title of the selected tab.
     *
     * @return result, "Paper" or "Live"
     */
    private String selectedTabTitle() {
        return tabbedPane.getTitleAt(tabbedPane.getSelectedIndex());
    }

    /**
     * Simply switches to the other tab.
     */
    final void switchTabs() {
        try {
            // With two tabs this toggles: index 0 goes to the last tab, and index 1 goes to index
            // 0.
            if (tabbedPane.getSelectedIndex() == 0) {
                tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1);
            } else {
                tabbedPane.setSelectedIndex(tabbedPane.getSelectedIndex() - 1);
            }
        } catch (Throwable t) {
            ErrorReporter.report(
                    t,
                    getClass(),
                    "switchTabs - exception when trying to switch tabs");
        }
    }

    /**
     * Gets the type of the currently selected table, taken from the selected tab's title.
     */
    final TradingMode currentTableType() {
        // Any title that does not match the string of TradingMode.LIVE, ignoring case, counts as
        // PAPER.
        return selectedTabTitle().equalsIgnoreCase(TradingMode.LIVE.toString())
                ? TradingMode.LIVE
                : TradingMode.PAPER;
    }

    /**
     * Enables/Disables the edit and remove button.
     *
     * @param selectedRow the selected row, negative when none is selected
     */
    final void updateButtonsEnabled(int selectedRow) {
        try {
            // Same rule as stateChanged, applied to a given row without changing currentTable.
            if (selectedRow >= 0) {
                if (removeButton != null) {
                    removeButton.setEnabled(true);
                }
                if (editButton != null) {
                    editButton.setEnabled(true);
                }
            } else {
                if (removeButton != null) {
                    removeButton.setEnabled(false);
                }
                if (editButton != null) {
                    editButton.setEnabled(false);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(
                    t,
                    getClass(),
                    "eventSelectionChanged - exception when trying to enable/ disable edit, remove, hit logs buttons");
        }
    }

    final void onConnectionChanged(TradingMode tradingMode, ConnectionState state) {
        // Only DISCONNECTED and CONNECTED change the add button; other states leave it as it is.
        // The tab for the reported mode is shown afterwards.
        if (state == ConnectionState.DISCONNECTED) {
            addButton.setEnabled(false);
        } else if (state == ConnectionState.CONNECTED) {
            addButton.setEnabled(true);
        }
        if (tradingMode != currentTableType()) {
            switchTabs();
        }
    }

    public void applyFont(Font font) {
        // Does nothing while no font is set. The buttons keep their current style (bold from
        // buildContent) applied to the new font, while the tabs and tables take the new font
        // unchanged. Button sizes are recomputed because label widths change.
        if (this.font == null) {
            return;
        }
        this.font = font;
        FontStyle style = FontStyle.fromValue(addButton.getFont().getStyle());
        font = FontFactory.deriveFontByStyle(this.font, style);
        addButton.setFont(font);
        removeButton.setFont(font);
        editButton.setFont(font);
        hitsLogButton.setFont(font);
        updateButtonSizes();
        tabbedPane.setFont(this.font);
        liveTable.updateFont(this.font);
        paperTable.updateFont(this.font);
        revalidate();
        repaint();
    }
}
