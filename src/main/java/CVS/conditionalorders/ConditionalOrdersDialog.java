package CVS.conditionalorders;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.order.ConnectionState;
import CVS.order.TradingMode;
import CVS.chartmonitor.ChartPeriod;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.chart.ChartPanelModel;
import CVS.chart.SeriesDescriptor;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import CVS.util.SwingUtils;
import CVS.workspace.WorkspaceDesktop;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

/**
 * This dialog shows a list of conditional orders for orders on a specific chart
 * and allows adding / removing conditional orders through an automated dialog.
 */
public class ConditionalOrdersDialog extends PopupContent implements StringActionListener {
    /**
     * This is the account which is considered when adding conditional orders.
     */
    private Contract account;

    /**
     * The period code of the chart.
     */
    String symbol;

    /**
     * The period count of the chart.
     */
    int precision;

    /**
     * The order type used for the conditional orders added from this dialog.
     */
    private char orderType;

    /**
     * The order name is fixed for all dialogs in the chart.
     */
    private String orderName;

    /**
     * The chart name.
     */
    String chartName;

    /**
     * This is the list of orders passed to the conditional order editor.
     */
    private ObjectList orderList;
    
    /**
     * This is the table that displays all conditional orders.
     */
    ConditionalOrderPanel orderTable;

    /**
     * The add button for this frame.
     */
    private BevelButton addButton;

    /**
     * The remove button for this frame.
     */
    private BevelButton removeButton;

    /**
     * The edit button for this frame.
     */
    private BevelButton editButton;

    /**
     * The hits log button.
     */
    private BevelButton hitsLogButton;

    /**
     * The close button for this frame.
     */
    private BevelButton closeButton;

    /**
     * This the manager of conditional orders in our system.
     */
    ConditionalOrdersManager orderManager;

    /**
     * This is the keyboard manager for this frame.
     */
    private KeyboardManager buttonBar;

    /**
     * This is a panel containing the buttons that are placed at the bottom of
     * this panel.
     */
    private ComponentPanel buttonPanel;
    
    /**
     * The order entry panel that is associated with this conditional orders
     * dialog.
     */
    SeriesDescriptor orderEntry;
    
    /**
     * This is the listener which deals with order change events.
     */
    private OrderChangeHandler orderChangeListener;

    /**
     * This is the listener which deals with events fired when an order is added
     * / removed from the conditional orders collection.
     */
    private DialogOrderListener collectionListener;

    /**
     * This is the listener that will be informed when a conditional order is
     * selected or unselected.
     */
    private OrderSelectionHandler selectionListener;

    /**
     * Constructs a new conditional orders complex dialog.
     */
    public ConditionalOrdersDialog(char ordType, WorkspaceDesktop parent,
                                   ChartPanelModel chartInfo, SeriesDescriptor entryPanel, ObjectList orderList,
                                   Contract account) {
        // Order matters in this constructor. orderManager must be set before buildContent, which
        // reads orders from it. The table and its selection listener exist before the buttons do.
        super();

        // get the order / chart name
        orderName = chartInfo.getName();

        chartName = entryPanel.getShortName();
        
        // get a reference to the order entry panel that displays the associated
        // data
        orderEntry = entryPanel;

        // set the title for the conditional orders dialog
        StringBuilder content = new StringBuilder();

        content.append(Messages.getMessage("OrderEntry",
                        "id_cond_order_title_dialog"));
        content.append(entryPanel.getDisplayName());

        setTitle(content.toString());

        // get the period info - if available
        if (entryPanel.getInstrument() != null) {
            // get the period
            symbol = ChartPeriod.fromKeyword(
                            entryPanel.getInstrument().getType())
                    .getCode();

            // and the period count
            precision  = entryPanel.getInstrument()
                    .getCount();
        }

        // Without period info, symbol stays null and precision stays 0. These values are passed to
        // setPeriod for every order added or edited here.
        this.account = account;

        // remember the type of conditional order we are about to add from here.
        this.orderType = ordType;

        // set up the list of orders
        this.orderList = new ObjectList();
        // Fills a new list owned by this dialog from the caller's list. The editors receive a view
        // of this list.
        this.orderList.addAll(orderList.getView());
        
        // build up the keyboard manager for this frame
        buttonBar = new KeyboardManager(this);

        // Escape anywhere in the focused window issues the "Close" command through
        // actionPerformed, the same as the close button.
        buttonBar.registerAction(new KeyActionDescriptor("Close", KeyEvent.VK_ESCAPE),
                        JComponent.WHEN_IN_FOCUSED_WINDOW);

        buttonBar.addActionListener(this);

        // build up the main table panel
        orderTable = new ConditionalOrderPanel(false, false);

        // add a selection listener to the table
        selectionListener = new OrderSelectionHandler(this);

        orderTable.addSelectionListener(selectionListener);

        // create the order listener that will be used by the dialog
        collectionListener = new DialogOrderListener(this);

        // get the order manager
        orderManager = ConditionalOrdersManager.getInstance();

        // add a conditional order listener - we need this to be able to update
        // the collection when conditional orders get added / removed
        orderManager.addListener(collectionListener);

        // add the order change listener - needed to update the panel when an
        // order changes
        orderChangeListener = new OrderChangeHandler(this);

        // Every listener registered in this constructor is removed in destroy. The manager is a
        // shared instance and would otherwise keep calling into this dialog.
        orderManager.addListener(orderChangeListener);
        
        // build up the content pane
        buildContent();

        // enable the buttons accordingly
        updateButtonStates(orderTable.getSelectedRowIndex());

        // check the online status of the adapter
        orderManager.checkAdapterConnection();
    }

    /**
     * Disposes the conditional orders dialog.
     */
    public void destroy() {
        // When canClose() is true this returns early, and none of the listeners are unregistered.
        if (canClose()) {
            return;
        }

        // remove the order listener
        orderManager.removeListener(collectionListener);

        // remove the state change listener
        orderManager.removeListener(orderChangeListener);

        // un-register the selection listener
        orderTable.removeSelectionListener(selectionListener);

        selectionListener = null;

        // dispose the table and the keyboard manager
        orderTable.dispose();
        buttonBar.release();

        // dispose the dialog
        super.destroy();
    }

    /**
     * This method builds the content pane for the conditional orders dialog.
     */
    private void buildContent() {
        // define the font for the buttons
        Font buttonFont = FontFactory
                .getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        // set up the button panel - all buttons are put in a panel so that we
        // can easily switch them between the various sides of the main panel
        buttonPanel = new ComponentPanel();

        // set up the buttons
        addButton = new BevelButton("id_add_conditional_order");

        // The constructor string of each button matches a command name tested in actionPerformed;
        // keep them in step.
        addButton.setUI(StyledButtonUI.createRegular());
        addButton.setText(Messages.getMessage("Charts",
                        "id_add_conditional_order"));
        addButton.setFont(buttonFont);
        addButton.addFireListener(this);
        addButton.setEnabled(true);

        removeButton = new BevelButton("id_remove_conditional_order");
        removeButton.setUI(StyledButtonUI.createRegular());
        removeButton.setText(Messages.getMessage("Charts",
                        "id_remove_conditional_order"));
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

        closeButton = new BevelButton("Close");
        closeButton.setUI(StyledButtonUI.createRegular());
        closeButton.setText(Messages.getMessage("General", "Close"));
        closeButton.setFont(buttonFont);
        closeButton.addFireListener(this);
        closeButton.setEnabled(true);

        // update the form size, based on the screen resolution and font size
        updateFormSize();

        // add all content panels (table and button panel) in a panel that will
        // set up the layout
        ComponentPanel contentPanel = new ComponentPanel();

        // The vertical glue takes any extra height, keeping the buttons at the bottom above a 5 px
        // strut.
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

        contentPanel.add(orderTable);
        contentPanel.add(Box.createVerticalGlue());
        contentPanel.add(buttonPanel);
        contentPanel.add(Box.createVerticalStrut(5));
        
        // set the pane
        setLayout(new BorderLayout());
        add(contentPanel);

        // get any orders that are already loaded for the specified chart
        ObjectList orders = orderManager
                .getOrdersForDescription(chartName);

        // A failure while loading existing orders is reported. The dialog still opens, showing
        // whatever rows were added.
        try {
            // display any already loaded conditional orders
            if (orders != null) {
                // Cleared before filling, so the table holds only the manager's current orders.
                orderTable.clearOrders();

                for (ConditionalOrder order : (Iterable<ConditionalOrder>) orders) {
                    // refreshOrder keeps only exact chart-name matches and inserts at row 0, so
                    // the rows end up in reverse manager order.
                    refreshOrder(order);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(),
                    "build conditional orders dialog content pane");
        }
    }

    /**
     * Updates the form size - this depends on the actual contents of the
     * dialog, so it needs to be called when these elements change (font size,
     * button text, etc). This method achieves this by determining the width of
     * certain strings, in the larger font, then adds that to the length of the
     * button.
     */
    public void updateFormSize() {
        try {
            // define the buttons font
            Font buttonFont = FontFactory
                    .getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

            // now get the metrics for the larger font
            FontMetrics fontMetrics = FallbackFont
                    .getMetrics(FontFactory
                            .getDefaultFontByStyle(FontStyle.STYLE_BOLD));

            // update the font for the buttons
            addButton.setFont(buttonFont);
            removeButton.setFont(buttonFont);
            editButton.setFont(buttonFont);
            hitsLogButton.setFont(buttonFont);
            closeButton.setFont(buttonFont);

            // get the widths of the strings
            int[] descWidths = new int[5];

            // Widths are measured in the bold font while the buttons use the plain one, which
            // leaves spare room in each button.
            descWidths[0] = fontMetrics.stringWidth(Messages.getMessage(
                    "Charts", "id_add_conditional_order"));
            descWidths[1] = fontMetrics.stringWidth(Messages.getMessage(
                    "Charts", "id_remove_conditional_order"));
            descWidths[2] = fontMetrics.stringWidth(Messages.getMessage(
                    "Charts", "id_edit_conditional_order"));
            descWidths[3] = fontMetrics.stringWidth(Messages.getMessage(
                    "General", "Hits Log"));
            descWidths[4] = fontMetrics.stringWidth(Messages.getMessage(
                    "General", "Close"));

            // get the max width
            int columnWidth = MathUtil.maxOf(descWidths) + 25;

            // All five buttons share one size. Example: a longest label of 100 px gives 125 px
            // wide buttons; a font height of 15 gives 25 px high buttons.
            int defaultHeight = fontMetrics.getHeight() + 10;

            // set the column size for all buttons
            addButton.setFixedSize(columnWidth, defaultHeight);
            removeButton.setFixedSize(columnWidth, defaultHeight);
            editButton.setFixedSize(columnWidth, defaultHeight);
            hitsLogButton.setFixedSize(columnWidth, defaultHeight);
            closeButton.setFixedSize(columnWidth, defaultHeight);

            // get the screen size
            Dimension screenSize = ScreenHelper.getInstance()
                    .getScreenSize(getGraphicsConfiguration());
            
            // check if the buttons fit on the panel in one row
            buttonPanel.removeAll();

            // The panel is emptied and laid out again on every call, so this method can be rerun
            // after font or text changes.
            buttonPanel.setLayout(new GridBagLayout());
            // if they don't fit, use two rows
            if (screenSize.getWidth() * 0.9 < columnWidth * 5 + 30) {
                // Two rows are used when five buttons plus 30 px exceed 90% of the screen width.
                // Example: 125 px buttons need 655 px, so screens narrower than about 728 px get
                // two rows.
                GridBagConstraints constraints = new GridBagConstraints();

                constraints.gridx = 0;
                constraints.gridy = 0;
                constraints.insets = new Insets(5, 5, 5, 5);

                buttonPanel.add(addButton, constraints);

                constraints.gridx = 1;
                buttonPanel.add(removeButton, constraints);

                constraints.gridx = 2;
                buttonPanel.add(editButton, constraints);

                constraints.gridx = 0;
                constraints.gridy = 1;
                // Second row: Hits Log and Close each span two columns, and their 135 px inner
                // insets hold them apart.
                constraints.insets = new Insets(5, 5, 0, 135);
                constraints.gridwidth = 2;
                
                buttonPanel.add(hitsLogButton, constraints);

                constraints.gridx = 1;
                constraints.gridwidth = 2;
                constraints.insets = new Insets(5, 135, 0, 5);
                buttonPanel.add(closeButton, constraints);
            } else {
                // otherwise all in one line
                GridBagConstraints constraints = new GridBagConstraints();
                
                constraints.gridx = 0;
                constraints.gridy = 0;
                constraints.insets = new Insets(5, 5, 5, 5);
                
                buttonPanel.add(addButton, constraints);

                constraints.gridx = 1;
                buttonPanel.add(removeButton, constraints);

                constraints.gridx = 2;
                buttonPanel.add(editButton, constraints);

                constraints.gridx = 3;
                buttonPanel.add(hitsLogButton, constraints);

                constraints.gridx = 4;
                buttonPanel.add(closeButton, constraints);
            }

            // update the size of this panel, as the size of the
            // button panel will have changed.
            int preferredWidth = buttonPanel.getPreferredSize().width;

            orderTable.updateFont(buttonFont);

            // The table's columns are sized from the button row's preferred width, so the table
            // follows the buttons' width.
            orderTable.updateColumnSize(preferredWidth);

            onAction();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(),
                    "updateFormSize - method");
        }
    }

    /**
     * This method is called when the user presses any of the buttons this
     * dialog displays.
     *
     * @param name the action command which identifies the originator of this action.
     */
    public void actionPerformed(String name) {
        // Commands arrive from both the buttons and the Escape binding. Unknown names are ignored.
        if (name.equals("id_add_conditional_order")) {
            addConditionalOrder();
        } else if (name.equals("id_remove_conditional_order")) {
            removeConditionalOrder();
        } else if (name.equals("id_edit_conditional_order")) {
            editSelectedOrder();
        } else if (name.equals("Hits Log")) {
            showHitsLog();
        } else if (name.equals("Close")) {
            handleClose();
        } 
    }

    private void editOrder(ConditionalOrder condOrder) {
        if (condOrder != null && condOrder instanceof ConditionalOrder) {
            // get the contract dealt with in this transaction
            Contract contract = ContractFactory.getInstance()
                    .findContract(condOrder.getSymbol());

            // The enabled flag is saved before the order is disabled for editing. On confirm it
            // goes to the new order; on cancel it goes back to the original.
            boolean enabled = condOrder.isEnabled();

            // disable the order while we edit it
            condOrder.setEnabled(false);

            // display the conditional order dialog
            ConditionalOrderDialog editor = new ConditionalOrderDialog(orderType,
                    chartName, orderList.getView(), condOrder, contract);

            // The confirmation check below needs this call to return only after the editor has
            // closed.
            editor.showDialog(this, true);

            if (editor.isConfirmed()) {
                // get the new order
                ConditionalOrder newOrder = editor.getCondOrder();

                // set the symbol and period as well
                newOrder.setChartResolution(symbol, precision);

                // set the order entry
                newOrder.setDescriptor(orderEntry);

                // replace the order in the table with the old order, making
                // sure to update the table information
                orderTable.pairOrders(condOrder, newOrder);

                // Reapplied only after the new order has been paired into the table in place of
                // the old one.
                newOrder.setEnabled(enabled);
            } else {
                condOrder.setEnabled(enabled);
            }

            // dispose the dialog
            editor.destroy();
        }
    }

    /**
     * Adds a conditional order to the object list of conditional orders
     */
    private void addConditionalOrder() {
        try {
            // first display the dialog that allows editing
            ConditionalOrderDialog entryDialog = new ConditionalOrderDialog(orderType,
                    chartName, orderList.getView(), account);
            
            // show the dialog
            entryDialog.showDialog(this, true);

            // Only a confirmed entry creates an order. The entry dialog is destroyed in both
            // cases.
            if (entryDialog.isConfirmed()) {
                // the user confirmed, so create the new conditional order
                // and add it to the collection in a large operation
                SwingUtils.runLargeOperation(new CreateOrderTask(this, entryDialog));
            }

            // dispose the entry dialog
            entryDialog.destroy();
        } catch (Throwable t) {
            ErrorReporter
                    .report(t, getClass(),
                            "addConditionalOrder - exception when adding a new conditional order");
        }
    }

    /**
     * Deletes the currently selected conditional order in the table.
     */
    private void removeConditionalOrder() {
        orderTable.activateSelected();
    }

    /**
     * Removes the given order from the table of this dialog.
     */
    public void addOrder(ConditionalOrder conditionalOrder) {
        // Called from DialogOrderListener.onRemoved. It takes the order out of the table.
        orderTable.removeOrder(conditionalOrder);
    }
    
    /**
     * Adds an already "processed" order to this dialog. The order is added if
     * it relates to the chart this class was instantiated for.
     */
    public void refreshOrder(ConditionalOrder conditionalOrder) {
        // Case-sensitive match, so orders for other charts are skipped. New rows go to index 0,
        // which puts the latest addition first.
        if (chartName.equals(conditionalOrder.getChartName())) {
            orderTable.addOrderAt(conditionalOrder, 0, true);
        }
    }

    /**
     * Edits the currently selected order in the conditional orders table.
     */
    private void editSelectedOrder() {
        // get the selected order in the table
        int rowNumber = orderTable.getSelectedRowIndex();

        // -1 means no row is selected.
        if (rowNumber > -1) {
            ConditionalOrder condOrder = orderTable.getOrderAt(rowNumber);

            if (condOrder != null) {
                editOrder(condOrder);
            }
        }
    }

    /**
     * Sets up a hit log dialog and shows all the hits that that ocurred.
     */
    private void showHitsLog() {
        HitHistoryDialog hitHistory = new HitHistoryDialog(chartName, true, null);

        hitHistory.show(getTopLevelAncestor(), true);
    }

    /**
     * Replaces an order in the table with given entry.
     */
    public void replaceOrder(ConditionalOrder oldOrder,
                             ConditionalOrder newOrder) {
        orderTable.replaceOrder(oldOrder, newOrder, true);
    }

    /**
     * This method is called when the connection state changes; when connected,
     * the orders are reloaded and the add button is enabled; when
     * disconnected, the table is cleared and the add button is disabled.
     */
    final void handleStateChange(TradingMode oldState,
                                   ConnectionState newState) {
        // States other than CONNECTED and DISCONNECTED change nothing. The reload clears the table
        // before refilling it, so it does not duplicate rows.
        try {
            // if the client is now online...
            if (newState == ConnectionState.CONNECTED) {
                // ...add any outstanding conditional orders and enable the add
                // button
                SwingUtils.invokeNowOrLater(new RefreshOrdersTask(this));

                if (!addButton.isEnabled()) {
                    addButton.setEnabled(true);
                }
            } else if (newState == ConnectionState.DISCONNECTED) {
                // ...if the client went offline
                // ...clear all conditional orders and disable the add button
                orderTable.clearOrders();

                addButton.setEnabled(false);
            } 
        } catch (Throwable t) {
            ErrorReporter
                    .report(
                            t,
                            getClass(),
                            "event_OEChanged - exception when adding conditional orders to conditional order editor");
        }
    }

    /**
     * This method sets the buttons enabled / disabled depending on the selected
     * entry in the table.
     */
    final void updateButtonStates(int indexSelected) {
        try {
            // if there is a selected row then the remove and edit buttons can
            // be active
            if (indexSelected >= 0) {
                // The null checks cover a selection event that fires before buildContent has
                // created the buttons.
                if (removeButton != null) {
                    removeButton.setEnabled(true);
                }

                if (editButton != null) {
                    editButton.setEnabled(true);
                }
            } else {
                // no selected row, so disable remove/ edit buttons

                if (removeButton != null) {
                    removeButton.setEnabled(false);
                }

                if (editButton != null) {
                    editButton.setEnabled(false);
                }
            }
        } catch (Throwable t) {
            ErrorReporter
                    .report(t, getClass(),
                            "eventSelectionChanged - exception when trying to enable/ disable edit, remove buttons");
        }
    }

}
