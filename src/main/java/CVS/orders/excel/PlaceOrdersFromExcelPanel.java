/*
 * Loads the first sheet of a user-chosen Excel workbook, turns each qualifying row into a
 * MultiLegOrder ticket wrapped in a SelectableItem, and shows the rows in a table whose selection
 * can be set, cleared or inverted. importOrders fills the shared orders list through
 * parseOrderRow, readCellText and cellToString, and hands the raw sheet rows to the table model.
 * placeOrders, cancelOrders and amendOrders each make two passes over orders. The first pass keeps
 * selected items whose account and live order can be resolved, and the second sends one action per
 * kept entry through the order entry session, pausing 50 ms between sends and stopping early when
 * a rejection is followed by a declined confirmation. Buttons and popup menu items carry the same
 * command strings, and all of them are routed into handleCommand.
 */
package CVS.orders.excel;

import CVS.FeatureGate;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.quotes.PriceConverter;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import CVS.util.FileUtils2;
import CVS.util.SwingUtils;
import CVS.util.LogFile;
import CVS.util.DateTime;
import CVS.action.Action2;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.Pair2;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.SecurityCache;
import CVS.orderentry.OrderEvent;
import CVS.order.action.OrderActionFactory;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.order.columns.OrderColumn;
import CVS.q.u.orderresults.OrderIdentity;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.q.u.orderresults.TicketAccountPair;
import app.order.text.OrderStatusHelper;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.OpenClose;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.r.order.OrderOrigin;
import CVS.r.order.MultiLegOrder;
import CVS.accounts.combo.PreviewMode;
import CVS.order.text.OrderTextFormatter;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OeDefaults;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Places, cancels or amends orders loaded from an Excel file.
 * The orders are displayed in a table where they can be selected.
 */
public class PlaceOrdersFromExcelPanel extends PopupContent implements StringActionListener, ActionListener
{
    /**
     * Starts with the localized prompt to pick a file; chooseExcelFile replaces it with text
     * naming the chosen file.
     */
    private JLabel statusLabel;
    /**
     * Shows "imported / total" after each import; both counters grow together in importOrders, so
     * 12 parsed rows show "12 / 12".
     */
    JLabel countLabel;
    /**
     * Log tagged "XLS" that gets one line per ticket (skipped, accepted or rejected); placeOrders,
     * cancelOrders and amendOrders each release it once they finish, whether they succeed or fail.
     */
    final LogFile log;
    private BevelButton selectAllButton;
    private BevelButton unselectAllButton;
    private BevelButton invertSelectionButton;
    BevelButton placeOrdersButton;
    BevelButton cancelOrdersButton;
    BevelButton amendOrdersButton;
    private BevelButton loadExcelButton;
    private BevelButton closeButton;
    /**
     * Table model created in layoutComponents with this panel as its owner; importOrders feeds it
     * the sheet, header and raw rows of the parsed orders.
     */
    ExcelRowsTableModel ordersTableModel;
    /**
     * One SelectableItem per parsed row, in sheet order; importOrders replaces the whole list on
     * every load, and the three order methods iterate it to find selected tickets.
     */
    ObjectList orders;
    private JPopupMenu popupMenu;
    private RadioButton accountsRadio;
    private RadioButton currentAccountRadio;
    /**
     * Reset to zero at the start of each import and incremented once per row that parseOrderRow
     * accepts.
     */
    int importedCount = 0;
    /**
     * Reset together with importedCount and incremented at the same point, so the two values shown
     * in countLabel match.
     */
    int totalCount = 0;
    /**
     * Header texts of the order columns, filled by initRequiredColumns during construction.
     */
    HashSet requiredColumns;
    /**
     * Starts true, matching accountsRadio being preselected; only placeOrders reads it, and when
     * it is false every ticket is sent on the account that OrderEntrySettings resolves instead of
     * the row's account.
     */
    boolean useExcelAccounts = true;
    /**
     * One listener instance is kept so dispose can remove exactly the object that layoutComponents
     * added to both radio buttons.
     */
    private final SourceSwitchListener radioListener = new SourceSwitchListener(this);
    /**
     * The panel's own list, filled from the constructor argument, so later changes to the caller's
     * list do not reach it.
     */
    protected final ArrayList accounts;

//----------------------------------------------------------------------------------------------------------------------
//  C O N S T R U C T O R S
//----------------------------------------------------------------------------------------------------------------------

    public PlaceOrdersFromExcelPanel ( ArrayList accts )
    {
        // The order of the steps below matters: createButtons must run before layoutComponents,
        // which places the buttons and sizes them from their natural widths.
        super();
        log = new LogFile("XLS");
        initRequiredColumns();
        accounts = new ArrayList();
        // Copies the elements of the given list into the panel's own list; a null argument would
        // throw here.
        accounts.addAll(accts);
        createButtons();
        layoutComponents();

        // RefreshTask is queued on the Swing event thread, so it runs only after the constructor
        // has returned and the layout exists.
        SwingUtils.invokeLater(new RefreshTask(this));
        setResizable(true);
    }

//----------------------------------------------------------------------------------------------------------------------
//  M E T H O D S
//----------------------------------------------------------------------------------------------------------------------

    @Override
    public void dispose()
    {
        // When canClose() returns true the method returns before the header release, listener
        // removal or super.dispose() below.
        if (canClose()) return;
        // Releases the model's header and detaches the shared radio listener before the superclass
        // teardown.
        ordersTableModel.releaseHeader();
        accountsRadio.removeActionListener(radioListener);
        currentAccountRadio.removeActionListener(radioListener);
        super.dispose();
    }

    //--------------------------------------------------------------------------------------------------------------

    private void createButtons ( )
    {

        // The string given to the constructor is the command that handleCommand switches on, while
        // setText supplies the localized caption; the same pattern repeats for every button below.
        selectAllButton = new BevelButton("id_select_all_orders");
        selectAllButton.setText(Messages.getMessage("OrderEntry", "id_select_all_orders"));
        selectAllButton.addFireListener(this);
        selectAllButton.setToolTipText(Messages.getMessage("OrderEntry", "id_tip_select_all_orders"));

        unselectAllButton = new BevelButton("id_unselect_all_orders");
        unselectAllButton.setText(Messages.getMessage("OrderEntry", "id_unselect_all_orders"));
        unselectAllButton.addFireListener(this);
        unselectAllButton.setToolTipText(Messages.getMessage("OrderEntry", "id_tip_unselect_all_orders"));

        invertSelectionButton = new BevelButton("id_invert_selection");
        invertSelectionButton.setText(Messages.getMessage("OrderEntry", "id_invert_selection"));
        invertSelectionButton.addFireListener(this);
        invertSelectionButton.setToolTipText(Messages.getMessage("OrderEntry", "id_tip_invert_selection"));

        placeOrdersButton = new BevelButton("id_place_orders");
        placeOrdersButton.setText(Messages.getMessage("OrderEntry", "id_place_orders"));
        placeOrdersButton.addFireListener(this);
        placeOrdersButton.setToolTipText(Messages.getMessage("OrderEntry", "id_tip_place_orders"));

        // "Cancel Orders" serves both as the command string and as the message key, so the case
        // label in handleCommand must keep this exact text; "Close" below works the same way.
        cancelOrdersButton = new BevelButton("Cancel Orders");
        cancelOrdersButton.setText(Messages.getMessage("OrderEntry", "Cancel Orders"));
        cancelOrdersButton.addFireListener(this);
        cancelOrdersButton.setToolTipText(Messages.getMessage("OrderEntry", "id_tip_cancel_orders"));

        amendOrdersButton = new BevelButton("id_amend_orders");
        amendOrdersButton.setText(Messages.getMessage("OrderEntry", "id_amend_orders"));
        amendOrdersButton.addFireListener(this);
        amendOrdersButton.setToolTipText(Messages.getMessage("OrderEntry", "id_tip_amend_orders"));

        loadExcelButton = new BevelButton("id_load_excel_file");
        loadExcelButton.setText(Messages.getMessage("OrderEntry", "id_load_excel_file"));
        loadExcelButton.addFireListener(this);
        loadExcelButton.setToolTipText(Messages.getMessage("OrderEntry", "id_tip_load_excel_file"));

        closeButton = new BevelButton("Close");
        closeButton.setText(Messages.getMessage("OrderEntry", "Close"));
        closeButton.addFireListener(this);
        closeButton.setToolTipText(Messages.getMessage("OrderEntry", "id_tip_close_window"));

        // Right-click menu offering the same actions as the buttons; layoutComponents attaches it
        // to the orders table.
        popupMenu = new JPopupMenu();
        // These items set the same action commands as the buttons, so handleCommand matches them
        // rather than their localized label text.
        JMenuItem loadExcel = new JMenuItem(Messages.getMessage("OrderEntry", "id_load_excel_file"));
        JMenuItem selectAll = new JMenuItem(Messages.getMessage("OrderEntry", "id_select_all_orders"));
        JMenuItem unselectAll = new JMenuItem(Messages.getMessage("OrderEntry", "id_unselect_all_orders"));
        JMenuItem invertSelection = new JMenuItem(Messages.getMessage("OrderEntry", "id_invert_selection"));
        JMenuItem placeOrders = new JMenuItem(Messages.getMessage("OrderEntry", "id_place_orders"));
        JMenuItem cancelOrders = new JMenuItem(Messages.getMessage("OrderEntry", "Cancel Orders"));
        JMenuItem amendOrders = new JMenuItem(Messages.getMessage("OrderEntry", "id_amend_orders"));
        loadExcel.setActionCommand("id_load_excel_file");
        selectAll.setActionCommand("id_select_all_orders");
        unselectAll.setActionCommand("id_unselect_all_orders");
        invertSelection.setActionCommand("id_invert_selection");
        placeOrders.setActionCommand("id_place_orders");
        cancelOrders.setActionCommand("Cancel Orders");
        amendOrders.setActionCommand("id_amend_orders");
        loadExcel.addActionListener(this);
        selectAll.addActionListener(this);
        unselectAll.addActionListener(this);
        invertSelection.addActionListener(this);
        placeOrders.addActionListener(this);
        cancelOrders.addActionListener(this);
        amendOrders.addActionListener(this);
        popupMenu.add(loadExcel);
        popupMenu.addSeparator();
        popupMenu.add(selectAll);
        popupMenu.add(unselectAll);
        popupMenu.add(invertSelection);
        popupMenu.addSeparator();
        popupMenu.add(placeOrders);
        popupMenu.add(cancelOrders);
        popupMenu.add(amendOrders);
    }

    //--------------------------------------------------------------------------------------------------------------

    private void layoutComponents ( )
    {
        // Builds four stacked areas: status line, orders table, account choice and button row.
        setTitle(Messages.getMessage("OrderEntry", "id_orders_excel_file"));

        final Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        final FontMetrics fontMetrics = FallbackFont.getMetrics(font);
        // Row height is the font height plus 5 pixels, never below 20; a 13-pixel font height
        // gives 18, raised to 20, while 19 gives 24.
        final int rowHeight = MathUtil.maxOf(new int[]{fontMetrics.getHeight() + 5, 20});

        final ComponentPanel infoPanel = new ComponentPanel();
        infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.X_AXIS));
        infoPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        statusLabel = new JLabel(Messages.getMessage("OrderEntry", "id_select_orders_excel_file"));
        statusLabel.setFont(font);

        countLabel = new JLabel("");
        countLabel.setFont(font);

        final ComponentPanel infoPanel2 = new ComponentPanel();
        infoPanel2.setLayout(new BorderLayout());
        infoPanel2.add(statusLabel, BorderLayout.WEST);
        // The glue components are added without a BorderLayout constraint, so only the WEST and
        // EAST labels decide the layout here.
        infoPanel2.add(Box.createHorizontalGlue());
        infoPanel2.add(countLabel, BorderLayout.EAST);
        infoPanel2.add(Box.createHorizontalGlue());

        infoPanel.add(infoPanel2);
        infoPanel.add(Box.createHorizontalGlue());

        final ComponentPanel tablePanel = new ComponentPanel();
        tablePanel.setLayout(new BorderLayout(5, 5));
        tablePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // The model gets a reference to this panel, and the table is built on it before any file
        // is loaded.
        ordersTableModel = new ExcelRowsTableModel(this);
        final JTable table = new JTable(ordersTableModel);
        // Auto-resize is off so each column keeps its preferred width and the horizontal scroll
        // bar appears once the columns are wider than the view.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        table.setGridColor(ThemeColors.computeGridColor(Color.WHITE));

        table.setRowHeight(rowHeight);
        table.getTableHeader().setFont(font);
        table.setFont(font);
        // Preferred column width is eleven widths of "W"; with a 9-pixel "W" each column is 99
        // pixels wide. The loop covers only the columns the model reports at this point.
        final int columnWidth = fontMetrics.stringWidth("W") * 11;
        for (int i = 0; i < table.getColumnCount(); ++i)
        {
            table.getColumnModel().getColumn(i).setPreferredWidth(columnWidth);
        }

        tablePanel.add(new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);

        // The popup opens on right-click anywhere in the table, giving the same commands as the
        // button row.
        table.setComponentPopupMenu(popupMenu);

        // Button Panel
        final ComponentPanel buttonPanel = new ComponentPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        buttonPanel.add(Box.createHorizontalStrut(10));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(loadExcelButton);
        buttonPanel.add(Box.createHorizontalStrut(10));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(selectAllButton);
        buttonPanel.add(Box.createHorizontalStrut(10));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(unselectAllButton);
        buttonPanel.add(Box.createHorizontalStrut(10));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(invertSelectionButton);
        buttonPanel.add(Box.createHorizontalStrut(10));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(placeOrdersButton);
        buttonPanel.add(Box.createHorizontalStrut(10));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(cancelOrdersButton);
        buttonPanel.add(Box.createHorizontalStrut(10));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(amendOrdersButton);
        buttonPanel.add(Box.createHorizontalStrut(10));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(closeButton);
        buttonPanel.add(Box.createHorizontalStrut(10));
        buttonPanel.add(Box.createHorizontalGlue());

        // Computed after createButtons has set the localized captions, so the shared size fits the
        // longest label.
        final Dimension dimension = buttonDimension(rowHeight);

        loadExcelButton.setFixedSize(dimension);
        selectAllButton.setFixedSize(dimension);
        unselectAllButton.setFixedSize(dimension);
        invertSelectionButton.setFixedSize(dimension);
        placeOrdersButton.setFixedSize(dimension);
        cancelOrdersButton.setFixedSize(dimension);
        amendOrdersButton.setFixedSize(dimension);
        closeButton.setFixedSize(dimension);

        // Grouping makes the two radios mutually exclusive; accountsRadio starts selected,
        // matching the default of useExcelAccounts.
        RadioGroup accountsOptions = new RadioGroup();
        accountsRadio = new RadioButton("on accounts from Excel", "on accounts from Excel");
        accountsRadio.setFont(font);
        accountsRadio.addActionListener(radioListener);
        accountsRadio.setSelected(true);
        currentAccountRadio = new RadioButton("on current account", "on current account");
        currentAccountRadio.setFont(font);
        currentAccountRadio.addActionListener(radioListener);
        accountsOptions.addRadio(accountsRadio);
        accountsOptions.addRadio(currentAccountRadio);

        final ComponentPanel accountsPanel = new ComponentPanel();
        accountsPanel.setLayout(new BoxLayout(accountsPanel, BoxLayout.X_AXIS));
        accountsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // The caption is followed by the current-account radio and then the Excel-accounts radio,
        // so on screen the order differs from the order of creation.
        JLabel label1 = new JLabel("Place orders");
        label1.setFont(font);
        accountsPanel.add(label1);
        accountsPanel.add(Box.createHorizontalStrut(10));
        accountsPanel.add(currentAccountRadio);
        accountsPanel.add(Box.createHorizontalStrut(10));
        accountsPanel.add(accountsRadio);
        accountsPanel.add(Box.createHorizontalStrut(10));
        accountsPanel.add(Box.createHorizontalGlue());

        // Vertical stacking puts info, table, account choice and buttons one above the other in
        // the order they are added.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createEmptyBorder());

        add(infoPanel);
        add(tablePanel);
        add(accountsPanel);
        add(buttonPanel);
    }

    //--------------------------------------------------------------------------------------------------------------

    private Dimension buttonDimension ( final int height )
    {
        // Takes the widest natural width of the eight buttons so all of them get the same size;
        // widths 80, 95 and 120 make every button 120 pixels wide.
        final int maxWidth = MathUtil.maxOf(new int[]{
                loadExcelButton.getNaturalWidth(),
                selectAllButton.getNaturalWidth(),
                unselectAllButton.getNaturalWidth(),
                invertSelectionButton.getNaturalWidth(),
                placeOrdersButton.getNaturalWidth(),
                cancelOrdersButton.getNaturalWidth(),
                amendOrdersButton.getNaturalWidth(),
                closeButton.getNaturalWidth()
        });

        return new Dimension(maxWidth, height);
    }

    //--------------------------------------------------------------------------------------------------------------

    final void placeOrders ( )
    {
        try
        {
            // First pass: choose which tickets to send and on which account; no order leaves
            // before this pass is complete.
            log.log("Start placing the selected orders:");
            boolean success;
            AccountDescription account;
            OrderEntryAPI oe = OrderEntryAPI.getInstance();
            MultiLegOrder ticket;
            // Sized from orders.size() because at most every item can be selected.
            ObjectList transmit = new ObjectList(orders.size());
            for (SelectableItem item : (Iterable<SelectableItem>) orders)
            {
                ticket = item.getItem();
                if (!item.isSelected())
                {
                    log.log(ticket + " - Skipped over, not selected");
                    continue;
                }
                // The item label is the account number that parseOrderRow read from the row (or
                // the current account id); a lookup that finds nothing yields null.
                account = OrderEntryUtilities.findOrderById(item.getLabel());
                // With the current-account option, the lookup above is overridden by the settings'
                // resolved account for every ticket, whatever account the row named.
                if (!useExcelAccounts)
                {
                    account = OrderEntrySettings.getInstance().resolveAccount((AccountDescription) null);
                }
                // Rows with no resolvable account are logged and left out of the batch rather than
                // stopping it.
                if (account == null)
                {
                    log.log(ticket + " - Skipped over, missing account");
                    continue;
                }
                transmit.add(new TicketAccountPair(ticket, account));
            }
            // success only turns false when the user declines to go on after a rejection; it is
            // the loop's stop condition.
            success = true;
            // One event describes the whole batch and is reused for every action sent in this run.
            final OrderEvent oeSource = new OrderEvent(null, "O&P New -> PlaceOrdersFromXLS", "user action", "OPM from XLS");
            for (int i = 0; success && i < transmit.size(); i++)
            {
                TicketAccountPair pair = (TicketAccountPair) transmit.get(i);
                // Each ticket goes out in its own one-element list, so a rejection can be reported
                // and confirmed before the next ticket is sent.
                ObjectList oneElementListToTransmit = new ObjectList(1);
                oneElementListToTransmit.add(pair);
                Action2 action2;
                // With the extended feature on, a preview-mode action is built from the pair's
                // account and ticket; otherwise the action receives a view of the one-element
                // list.
                if (FeatureGate.isExtendedFeatureOn())
                {
                    action2 = OrderActionFactory.createAction(PreviewMode.PREVIEW, pair.getAccount(), pair.getTicket(), null, oeSource);
                }
                else
                {
                    action2 = OrderActionFactory.createAction(oneElementListToTransmit.getView(), oeSource, null);
                }
                // The session executes the action and returns its result; a null result skips the
                // status check, and no log line is written for that ticket.
                Object obj = oe.getSession().execute(action2);
                if (obj != null)
                {
                    // extractPlacedOrder takes the first element of the returned list when it is
                    // an OrderPlacedInfo, and null otherwise.
                    OrderPlacedInfo placedOrder = extractPlacedOrder(obj);
                    if (placedOrder != null)
                    {
                        // The user is asked only when more tickets remain: with 3 tickets, a
                        // rejection of the first (i = 0) prompts and a "no" stops the loop, while
                        // a rejection of the last (i = 2) just gets logged.
                        if (OrderStatusHelper.isRejected(placedOrder.getOrder()))
                        {
                            log.log(pair.getTicket() + " - Rejected");
                            if (i < transmit.size() - 1)
                            {
                                // The value passed is what parseOrderRow stored through
                                // setAccount, which is the row's order number.
                                success = askConfirmation(pair.getTicket().getAccount(), OrderAction.PLACE);
                            }
                        }
                        else
                        {
                            log.log(pair.getTicket() + " - Accepted");
                        }
                    }
                }
                // Each one-element list is released after its send, and the 50 ms pause spaces out
                // the sends, so 20 tickets take at least one second.
                oneElementListToTransmit.release();
                Thread.sleep(50L);
            }
            transmit.release();
        }
        catch (Throwable t)
        {
            // Any throwable, including an interrupt during the pause, ends the whole run: the
            // remaining tickets are not sent, and the error is reported.
            ErrorReporter.report(t, getClass(), "OPM - place orders from excel");
        }
        // Runs after both the normal and the failure path.
        log.release();
    }

    //--------------------------------------------------------------------------------------------------------------

    final void cancelOrders ( )
    {
        try
        {
            // First pass: match each selected row to the live order it names and keep only orders
            // that can still be cancelled.
            log.log("Start canceling the selected orders:");
            boolean success;
            AccountDescription account;
            OrderEntryAPI oe = OrderEntryAPI.getInstance();
            MultiLegOrder ticket;
            CVSOrder originalOrder;
            ObjectList transmit = new ObjectList(1);
            for (SelectableItem item : (Iterable<SelectableItem>) orders)
            {
                ticket = item.getItem();
                if (!item.isSelected())
                {
                    log.log(ticket + " - Skipped over, not selected");
                    continue;
                }
                // Same account lookup as in placeOrders, but the current-account option is not
                // applied here.
                account = OrderEntryUtilities.findOrderById(item.getLabel());
                if (account == null)
                {
                    log.log(ticket + " - Skipped over, missing account");
                    continue;
                }
                // Finds the live order from the account's descriptor together with the order
                // number that parseOrderRow stored on the ticket through setAccount.
                originalOrder = oe.getOrderEntry(account.getDescriptor(), account.getDescriptor().getOrder(), item.getItem().getAccount());
                if (originalOrder == null)
                {
                    log.log(ticket + " - Skipped over, missing order");
                    continue;
                }
                // Orders that are neither pending nor active are logged and left out, so no cancel
                // request is sent for them.
                if (!OrderStatusHelper.isPendingOrActive(originalOrder))
                {
                    log.log(ticket + " - Skipped over, order cannot be canceled");
                    continue;
                }
                // The batch holds live CVSOrder objects, not Excel tickets, because a cancel needs
                // only the account reference and the order id.
                transmit.add(originalOrder);
            }
            success = true;
            final OrderEvent oeSource = new OrderEvent(null, "O&P -> CancelOrdersFromXLS", "user action", "OPM from XLS");
            // Reused across iterations; it always holds the identity from the latest result that
            // had one.
            OrderIdentity info = null;
            for (int i = 0; success && i < transmit.size(); i++)
            {
                originalOrder = (CVSOrder) transmit.get(i);
                // One cancel action per order, built from the order's account reference and id and
                // carrying the shared event.
                Action2 action2 = OrderActionFactory.createAction(originalOrder.getAccountRef(), originalOrder.getThisOrderId(), oeSource, null);
                Object result = oe.getSession().execute(action2);
                // The result is read as a list view whose first element is an OrderIdentity: a
                // non-null info counts as a rejection, a non-null order id as acceptance, and
                // other results log nothing.
                if (result instanceof ObjectListView)
                {
                    Object first = ((ObjectListView) result).first();
                    if (first instanceof OrderIdentity)
                    {
                        info = (OrderIdentity) first;
                        if (info.getInfo() != null)
                        {
                            log.log(info.getOrder() + " - Cancel Rejected");
                            // As in placeOrders, the user is prompted only when more orders
                            // follow, and a "no" stops the remaining cancels.
                            if (i < transmit.size() - 1)
                            {
                                success = askConfirmation(info.getOrder().getThisOrderId(), OrderAction.CANCEL);
                            }
                        }
                        else if (info.getOrderId() != null)
                        {
                            log.log(info.getOrder() + " - Cancel Accepted");
                        }
                    }
                }
                // The same 50 ms spacing between requests as in placeOrders.
                Thread.sleep(50L);
            }
        }
        catch (Throwable t)
        {
            // A throwable stops the remaining cancels; log.release() below still runs.
            ErrorReporter.report(t, getClass(), "OPM - cancel orders from excel");
        }
        log.release();
    }

    //--------------------------------------------------------------------------------------------------------------

    final void amendOrders ( )
    {
        try
        {
            // First pass: pair each changed Excel ticket with the live order it should replace.
            log.log("Start amending the selected orders:");
            boolean success;
            AccountDescription account;
            OrderEntryAPI oe = OrderEntryAPI.getInstance();
            MultiLegOrder ticket;
            CVSOrder currentOrder;
            ObjectList transmit = new ObjectList(1);
            for (SelectableItem item : (Iterable<SelectableItem>) orders)
            {
                ticket = item.getItem();
                if (!item.isSelected())
                {
                    log.log(ticket + " - Skipped over, not selected");
                    continue;
                }
                account = OrderEntryUtilities.findOrderById(item.getLabel());
                if (account == null)
                {
                    log.log(ticket + " - Skipped over, missing account");
                    continue;
                }
                // Looks up the live order the same way as cancelOrders, through the order number
                // stored on the ticket.
                currentOrder = oe.getOrderEntry(account.getDescriptor(), account.getDescriptor().getOrder(), item.getItem().getAccount());
                if (currentOrder == null)
                {
                    log.log(ticket + " - Skipped over, missing order");
                    continue;
                }
                // Only workable orders can be amended; the others are logged and left out.
                if (!OrderStatusHelper.isWorkable(currentOrder))
                {
                    log.log(ticket + " - Skipped over, order cannot be amended");
                    continue;
                }
                // Tickets equal to their live order are skipped, so no replace request is sent for
                // a row that was not edited.
                if (OrderEntryUtilities.isSameOrder(currentOrder, ticket))
                {
                    log.log(ticket + " - Skipped over, order hasn't been changed");
                    continue;
                }
                // When the Excel quantity differs from the live order's total quantity, the ticket
                // is marked with OrderOrigin.USER before it is sent; equal quantities leave it
                // untouched.
                if (currentOrder.getTotalQty() != ticket.getCurrentLegQuantity())
                {
                    ticket.setOrderStatus(OrderOrigin.USER);
                }

                // Key is the live order and value the Excel ticket; the second pass reads both
                // back out of this pair.
                transmit.add(new Pair2(currentOrder, ticket));
            }
            success = true;
            final OrderEvent oeSource = new OrderEvent(null, "O&P -> AmendOrdersFromXLS", "user action", "OPM from XLS");
            Action2 action2;
            for (int i = 0; success && i < transmit.size(); i++)
            {
                ObjectList oneElementListToTransmit = new ObjectList(1);
                oneElementListToTransmit.add((Pair2) transmit.get(i));
                CVSOrder origOrder = (CVSOrder) ((Pair2) transmit.get(i)).getKey();
                MultiLegOrder ticketFromExcel = (MultiLegOrder) ((Pair2) transmit.get(i)).getValue();
                // The extended path sends a preview-mode action over the one-element pair list;
                // otherwise a replace action is built from the live order's account reference and
                // id plus the Excel ticket.
                if (FeatureGate.isExtendedFeatureOn())
                {
                    action2 = OrderActionFactory.createAction(PreviewMode.PREVIEW, oneElementListToTransmit.getView(), oeSource);
                }
                else
                {
                    action2 = OrderActionFactory.createAction(origOrder.getAccountRef(), origOrder.getThisOrderId(), ticketFromExcel, oeSource, null);
                }
                Object result = oe.getSession().execute(action2);
                if (result instanceof ObjectListView)
                {
                    Object first = ((ObjectListView) result).first();
                    // An OrderReplacedInfo with a new order id string means the amend was
                    // accepted; without one it counts as a rejection and may prompt the user.
                    if (first instanceof OrderReplacedInfo)
                    {
                        OrderReplacedInfo newOrderIdFound = (OrderReplacedInfo) first;
                        if (newOrderIdFound.getNewOrderIdStr() != null)
                        {
                            log.log(origOrder + " - Amend Accepted");
                        }
                        else
                        {
                            log.log(origOrder + " - Amend Rejected");
                            if (i < transmit.size() - 1)
                            {
                                // Prompted only when more amends follow; a "no" ends the loop.
                                success = askConfirmation(origOrder.getThisOrderId(), OrderAction.AMEND);
                            }
                        }
                    }
                }
                oneElementListToTransmit.release();
                Thread.sleep(50L);
            }
        }
        catch (Throwable t)
        {
            // A throwable ends the remaining amends; the error is reported and the log is still
            // released.
            ErrorReporter.report(t, getClass(), "OPM - amend orders from excel");
        }
        log.release();
    }

    //--------------------------------------------------------------------------------------------------------------

    private boolean askConfirmation ( final String _orderNr, final OrderAction _action )
    {
        // Starts false, so a failure while asking is treated as declining and stops the batch that
        // asked.
        boolean result = false;
        try
        {
            OrderConfirmation confirm = new OrderConfirmation(this, _orderNr);
            // Returns the user's answer for the given order number and action; the dialog is
            // released afterwards.
            result = confirm.askConfirmation(_action);
            confirm.release();
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "OPM - place orders from excel - ask for confirmation");
        }
        return (result);
    }

    //--------------------------------------------------------------------------------------------------------------

    private OrderPlacedInfo extractPlacedOrder ( final Object _object )
    {
        OrderPlacedInfo placedOrder = null;
        try
        {
            // A result that is not a list view throws ClassCastException here; the error is
            // reported, null is returned, and placeOrders then logs nothing for that ticket.
            ObjectListView ol = (ObjectListView) _object;
            // An empty list also yields null.
            if (ol.size() > 0)
            {
                Object temp = ol.first();
                if (temp instanceof OrderPlacedInfo)
                {
                    placedOrder = (OrderPlacedInfo) temp;
                }
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "OPM - place orders from excel - extract order placed info");
        }
        return (placedOrder);
    }

    //--------------------------------------------------------------------------------------------------------------

    @Override
    public void actionPerformed ( final String _cmd )
    {
        // Entry point for BevelButton fire events; unlike the ActionEvent variant it has no catch,
        // so exceptions go back to the caller.
        handleCommand(_cmd);
    }

    //--------------------------------------------------------------------------------------------------------------

    @Override
    public void actionPerformed ( final ActionEvent _event )
    {
        try
        {
            // Entry point for the popup menu items, whose action commands match the button ids;
            // any throwable is reported instead of reaching Swing.
            handleCommand(_event.getActionCommand());
        }
        catch (Throwable _throwable)
        {
            ErrorReporter.report(_throwable, getClass());
        }
    }

    //--------------------------------------------------------------------------------------------------------------

    public void handleCommand ( final String _cmd )
    {
        // Matches exact command strings; a null command makes the switch throw
        // NullPointerException.
        switch (_cmd)
        {
            // The selection changes run through started action objects instead of changing the
            // model directly here.
            case "id_select_all_orders" ->
                    new ToggleAllRowsAction(this, true).start();
            case "id_unselect_all_orders" ->
                    new ToggleAllRowsAction(this, false).start();
            case "id_invert_selection" ->
                    new InvertAllRowsAction(this).start();
            // Close hides and disposes the panel without sending anything.
            case "Close" ->
            {
                setVisible(false);
                dispose();
            }
            case "id_load_excel_file" ->
                    chooseExcelFile();
            // The button is disabled before the task starts, then the panel is hidden and
            // disposed; the task keeps its own reference to the panel. Cancel and amend below
            // follow the same steps.
            case "id_place_orders" ->
            {
                placeOrdersButton.setEnabled(false);
                new FinishTask(this, "OrderMonitor - place Excel orders").start();
                setVisible(false);
                dispose();
            }
            case "Cancel Orders" ->
            {
                cancelOrdersButton.setEnabled(false);
                new CompleteTask(this, "OrderMonitor - cancel Excel orders").start();
                setVisible(false);
                dispose();
            }
            case "id_amend_orders" ->
            {
                amendOrdersButton.setEnabled(false);
                new AbortTask(this, "OrderMonitor - amend Excel orders").start();
                setVisible(false);
                dispose();
            }
            // Commands that match no case are ignored.
            default ->
            {
            }
        }
    }

    //--------------------------------------------------------------------------------------------------------------

    final void chooseExcelFile ( )
    {
        JFileChooser fileChooser = createFileChooser();
        int returnVal = fileChooser.showOpenDialog(this);
        // Cancelling the dialog or a dialog error leaves the table and the labels as they were.
        if (returnVal != JFileChooser.APPROVE_OPTION)
        {
            return;
        }
        File file = fileChooser.getSelectedFile();
        // Saving the parent folder under the "OPM-PlaceOrdersFromExcel" key lets createFileChooser
        // open in the same folder next time.
        FileUtils2.saveLastFolderPath(file.getParent(), "OPM-PlaceOrdersFromExcel");
        String fileStr = file.getAbsolutePath();
        log.log("Import " + fileStr);
        statusLabel.setText("Select orders from \"" + file.getName() + "\" file");

        // The file is read by LoadFromExcelAction, which receives the absolute path.
        new LoadFromExcelAction(this, fileStr).start();
    }

    //--------------------------------------------------------------------------------------------------------------

    private JFileChooser createFileChooser ( )
    {
        JFileChooser result = new JFileChooser();
        final String lastPath = FileUtils2.getLastFolderPath("OPM-PlaceOrdersFromExcel");
        // Without a saved folder, the chooser keeps its default starting directory.
        if (lastPath != null)
        {
            result.setCurrentDirectory(new File(lastPath));
        }
        addFileFilters(result);
        return result;
    }

    //--------------------------------------------------------------------------------------------------------------

    private void addFileFilters ( final JFileChooser _fileChooser )
    {
        FileNameExtensionFilter xlsFilter = new FileNameExtensionFilter("Excel 97-2003 Workbook (*.xls)", "xls");
        FileNameExtensionFilter xlsxFilter = new FileNameExtensionFilter("Excel Workbook (*.xlsx)", "xlsx");
        // Both filters are offered and .xlsx starts active; JFileChooser's own accept-all filter
        // stays available as well.
        _fileChooser.addChoosableFileFilter(xlsxFilter);
        _fileChooser.addChoosableFileFilter(xlsFilter);
        _fileChooser.setFileFilter(xlsxFilter);
    }

    //--------------------------------------------------------------------------------------------------------------

    final void importOrders ( final String _fileStr )
    {
        try
        {
            // Counters are reset first so the label reflects only this file.
            totalCount = 0;
            importedCount = 0;
            // Load excel file
            Workbook workbook = null;
            try
            {
                // WorkbookFactory detects the format from the file itself, so both .xls and .xlsx
                // files load here.
                workbook = WorkbookFactory.create(new File(_fileStr));
            }
            catch (EncryptedDocumentException _throwable)
            {
                ErrorReporter.report(_throwable, getClass(), "Place Orders From Excel - The document is encrypted");
            }
            catch (IOException _throwable)
            {
                ErrorReporter.report(_throwable, getClass(), "Place Orders From Excel - Exception reading the document");
            }
            // After an encrypted-file or read error the method returns quietly: the errors were
            // reported above, and the table and count label are not touched.
            if (workbook == null)
            {
                return;
            }
            // Only the first sheet is read, and its header row is handed to ExcelHeader, which the
            // cell readers use to find columns.
            Sheet sheet = workbook.getSheetAt(0);
            ExcelHeader header = new ExcelHeader(sheet);
            SelectableItem item;
            // Row 0 holds the header, so data starts at row 1.
            int startRow = 1;
            orders = new ObjectList();
            // Kept parallel to orders: the raw row at index i belongs to the order at index i.
            Vector rows = new Vector();
            // The bound is the last row index, so empty rows between data rows do not cut the
            // import short; rows the sheet lacks are passed over.
            for (int r = startRow; r <= sheet.getLastRowNum(); r++)
            {
                if (sheet.getRow(r) == null)
                {
                    continue;
                }
                // parseOrderRow returns null for rows that are not new or partially filled orders
                // or that lack required data, and those rows are not counted.
                item = parseOrderRow(sheet, header, r);
                if (item != null)
                {
                    totalCount++;
                    importedCount++;
                    orders.add(item);
                    rows.add(sheet.getRow(r));
                }
            }
            // The table is refreshed only when at least one order was parsed; otherwise a message
            // window reports that the file is not supported.
            if (orders.size() != 0)
            {
                ordersTableModel.setSource(sheet, header, rows);
            }
            else
            {
                MessageWindow failure = new MessageWindow("Orders and Positions Monitor cannot support this file.", true);
                failure.buildContent(this, true);
            }
            countLabel.setText(importedCount + " / " + totalCount);
            // The header is released once the rows have been handed to the model.
            header.release();
        }
        catch (Throwable _throwable)
        {
            ErrorReporter.report(_throwable, getClass(), "OPM - place orders from excel");
            // Any other failure is reported and also shown to the user with the file path and the
            // exception's message.
            final MessageWindow failure = new MessageWindow("Exception loading orders from \"" + _fileStr + "\":\n" + _throwable.getLocalizedMessage(), true);
            failure.buildContent(this, true);
        }
    }

    //--------------------------------------------------------------------------------------------------------------

    private String readCellText ( Sheet _sheet, ExcelHeader _header, final OrderColumn _column, int _rowIndex )
    {
        String result = null;
        try
        {
            // A negative index means the header has no such column, and null is returned without
            // touching the row.
            int col = _header.indexOfField(_column);
            if (col < 0)
            {
                return (null);
            }
            Row row = _sheet.getRow(_rowIndex);
            // A blank cell comes back as null and cellToString turns that into a null result; a
            // missing row throws here, which is reported and also returns null.
            Cell cell = row.getCell(col);
            result = cellToString(cell);
        }
        catch (Throwable _throwable)
        {
            ErrorReporter.report(_throwable, getClass(), "OPM - extract field from excel sheet");
        }
        return result;
    }

    //--------------------------------------------------------------------------------------------------------------

    private String cellToString ( final Cell _cell )
    {
        String result = null;
        if (_cell != null)
        {
            // Only text and numeric cells give a value; formula, boolean, blank and error cells
            // give null, so a formula column reads as empty.
            switch (_cell.getCellType())
            {
                case STRING ->
                {
                    result = _cell.getStringCellValue();
                }
                case NUMERIC ->
                {
                    result = numericCellToString(_cell);
                }
                default ->
                {
                }
            }
        }
        return result;
    }

    //--------------------------------------------------------------------------------------------------------------

    private String numericCellToString ( final Cell _cell )
    {
        // Numeric cells, which in POI include dates, are written without ".0" when whole; 12345.0
        // becomes "12345" while 12.5 stays "12.5".
        if (isWholeNumber(_cell.getNumericCellValue()))
        {
            // The cast to long keeps values above 2147483647 intact.
            return Long.toString((long) Math.floor(_cell.getNumericCellValue()));
        }
        else
        {
            // Double.toString keeps the fraction, and very large or small values come out in
            // exponent form.
            return Double.toString(_cell.getNumericCellValue());
        }
    }

    //--------------------------------------------------------------------------------------------------------------

    private boolean isWholeNumber ( final double _value )
    {
        // A value counts as whole when it lies within 1e-10 above its floor; 5.00000000001 passes
        // and floors to 5, while 4.99999999999 fails because its floor is 4, and -2.5 fails with
        // floor -3.
        return Math.abs(Math.floor(_value) - _value) < 1.e-10;
    }

    //--------------------------------------------------------------------------------------------------------------

    private SelectableItem parseOrderRow ( Sheet _sheet, ExcelHeader _header, int _rowIndex )
    {
        try
        {
            // Rows whose status cell is missing or blank are dropped first, before any other
            // column is read.
            String curStr = readCellText(_sheet, _header, OrderColumn.STATUS, _rowIndex);
            if (curStr == null || curStr.trim().isEmpty())
            {
                return (null);
            }
            // A substring test against the localized texts of NEW_ORDER and PARTIALLY_FILLED, so a
            // status text that contains either one is accepted.
            if (!(curStr.contains(OrderTextFormatter.describeOrderStatus(OrderStatus.NEW_ORDER)) || curStr.contains(OrderTextFormatter.describeOrderStatus(OrderStatus.PARTIALLY_FILLED))))
            {
                return (null);
            }
            String accountNumber = readCellText(_sheet, _header, OrderColumn.ACCOUNT_NR, _rowIndex);
            // A blank account cell falls back to the current account's id, and the row is dropped
            // when that id is null too.
            if (accountNumber == null || accountNumber.trim().isEmpty())
            {
                OrderEntryController oeController = OrderEntryController.getInstance();
                accountNumber = oeController.getCurrentAccountState().getId();
                if (accountNumber == null)
                {
                    return (null);
                }
            }
            String orderNumber = readCellText(_sheet, _header, OrderColumn.ORDER_NR, _rowIndex);
            // A missing order number becomes an empty string, so later lookups through getAccount
            // never see null.
            if (orderNumber == null)
            {
                orderNumber = "";
            }
            Side side = null;
            curStr = readCellText(_sheet, _header, OrderColumn.SIDE, _rowIndex);
            if (curStr != null)
            {
                // Side must equal the localized Buy or Sell text exactly; any other value, or a
                // missing cell, drops the row.
                if (curStr.equals(Messages.getMessage("OrderEntry", "Buy")))
                {
                    side = Side.BUY;
                }
                else if (curStr.equals(Messages.getMessage("OrderEntry", "Sell")))
                {
                    side = Side.SELL;
                }
            }
            if (side == null)
            {
                return (null);
            }
            double qty = 0d;
            curStr = readCellText(_sheet, _header, OrderColumn.QUANTITY, _rowIndex);
            if (curStr != null)
            {
                // Non-numeric text throws NumberFormatException, which the outer catch reports and
                // turns into a dropped row; a missing cell leaves 0.
                qty = Double.parseDouble(curStr);
            }
            // Zero or NaN quantities drop the row, while negative quantities are passed on.
            if (Double.isNaN(qty) || Double.compare(qty, 0d) == 0)
            {
                return (null);
            }
            String securityStr = null;
            try
            {
                // Builds the security key from the contract, a P or C marker and the strike
                // digits; contract "ABC", put/call "Put" and strike cell 125 give "ABCP125".
                securityStr = readCellText(_sheet, _header, OrderColumn.CONTRACT, _rowIndex);
                String ps = readCellText(_sheet, _header, OrderColumn.PUT_CALL, _rowIndex);
                String strike = readCellText(_sheet, _header, OrderColumn.STRIKE, _rowIndex);
                // keep only the digits of the strike
                if (strike != null)
                {
                    StringBuilder sb = new StringBuilder();
                    for (int k = 0; k < strike.length(); k++)
                    {
                        char c = strike.charAt(k);
                        if (Character.isDigit(c))
                        {
                            sb.append(c);
                        }
                    }
                    strike = sb.toString();
                }
                // The marker is added only for put/call text that is exactly "Put" or "Call" and a
                // strike with at least one digit; otherwise the contract text is used unchanged.
                if ((ps != null && !ps.isEmpty()) && strike != null)
                {
                    if (ps.equals("Put") && !strike.isEmpty())
                    {
                        securityStr += "P" + strike;
                    }
                    if (ps.equals("Call") && !strike.isEmpty())
                    {
                        securityStr += "C" + strike;
                    }
                }
            }
            catch (Throwable _t)
            {
                // On any failure while building the key, the plain contract text is used.
                securityStr = readCellText(_sheet, _header, OrderColumn.CONTRACT, _rowIndex);
            }
            // A key the security cache cannot resolve drops the row.
            Contract security = SecurityCache.getInstance().getSecurity(securityStr);
            if (security == null)
            {
                return (null);
            }
            // The parsed quantity is scaled for the security before it is stored on the ticket.
            int scaledQty = OrderEntryUtilities.scaleUpQuantity(security, qty);
            // the security is treated as an option if a valid strike is given
            double strike = Double.NaN;
            try
            {
                // The raw strike text is read again, not the digit-only copy used for the key, and
                // parsed with the instrument's spread code; on failure strike stays NaN and the
                // error is reported.
                String st = readCellText(_sheet, _header, OrderColumn.STRIKE, _rowIndex);
                if (st != null && !st.isEmpty())
                {
                    strike = PriceCodec.parseValue(security.getInstrument().getSpreadCode(), st);
                }
            }
            catch (Throwable _t)
            {
                ErrorReporter.report(_t, getClass(), "Place Orders From Excel - Determine the strike value");
            }
            char pc;
            // The chosen code is the format used to parse both the price and limit cells below.
            if (!Double.isNaN(strike))
            {
                pc = security.getInstrument().getYieldCode();
            }
            else
            {
                pc = security.getInstrument().getRateCode();
            }
            // Open or Close must match the localized text exactly; anything else leaves the
            // position null.
            OpenClose pos = null;
            curStr = readCellText(_sheet, _header, OrderColumn.POSITION, _rowIndex);
            if (curStr != null)
            {
                if (curStr.equals(Messages.getMessage("OrderEntry", "Open")))
                {
                    pos = OpenClose.OPEN;
                }
                else if (curStr.equals(Messages.getMessage("OrderEntry", "Close")))
                {
                    pos = OpenClose.CLOSE;
                }
            }
            // A missing price cell leaves 0; text the converter cannot parse falls back to a plain
            // decimal parse, and if that fails too, the price stays NaN and the error is reported.
            double price = 0d;
            curStr = readCellText(_sheet, _header, OrderColumn.PRICE, _rowIndex);
            if (curStr != null)
            {
                price = PriceConverter.parsePrice(curStr, pc);
                if (Double.isNaN(price))
                {
                    try
                    {
                        price = Double.parseDouble(curStr);
                    }
                    catch (Throwable _t)
                    {
                        ErrorReporter.report(_t, getClass(), "Exception parsing price when importing order. Price is: " + curStr + " in Excel.");
                    }
                }
            }
            // DAY when the cell is missing; any text other than the localized Day or GTC,
            // including an empty string, becomes GTD.
            TimeInForce timeInForce = TimeInForce.DAY;
            curStr = readCellText(_sheet, _header, OrderColumn.LIFETIME, _rowIndex);
            if (curStr != null)
            {
                if (curStr.equals(Messages.getMessage("OrderEntry", "Day")))
                {
                    timeInForce = TimeInForce.DAY;
                }
                else if (curStr.equals(Messages.getMessage("OrderEntry", "GTC")))
                {
                    timeInForce = TimeInForce.GTC;
                }
                else
                {
                    timeInForce = TimeInForce.GTD;
                }
            }
            // Expiry stays 0 unless the cell holds text that DateTime can parse; parse failures
            // are reported and keep 0.
            long expire = 0L;
            try
            {
                curStr = readCellText(_sheet, _header, OrderColumn.GOOD_TILL_DATE, _rowIndex);
                if (curStr != null && !curStr.isEmpty())
                {
                    expire = new DateTime(curStr).getMillis();
                }
            }
            catch (Throwable _t)
            {
                ErrorReporter.report(_t, getClass(), "Place Orders From Excel - Determine the expiration date value");
            }
            // Market when the order-type cell is missing; otherwise the codec decides the type
            // from the text.
            OrderType routing = OrderType.MKT;
            curStr = readCellText(_sheet, _header, OrderColumn.ORDER_TYPE, _rowIndex);
            if (curStr != null)
            {
                routing = OeDefaults.BuySellCodec.parseOrderType(curStr);
            }
            // Read from the LIMIT column with the same converter and fallback as the price; it
            // stays NaN when the cell is missing or empty.
            double stopPrice = Double.NaN;
            curStr = readCellText(_sheet, _header, OrderColumn.LIMIT, _rowIndex);
            if (curStr != null && !curStr.isEmpty())
            {
                stopPrice = PriceConverter.parsePrice(curStr, pc);
                if (Double.isNaN(stopPrice))
                {
                    try
                    {
                        stopPrice = Double.parseDouble(curStr);
                    }
                    catch (Throwable _t)
                    {
                        ErrorReporter.report(_t, getClass(), "Exception parsing limit price when importing order. Limit price is: " + curStr + " in Excel.");
                    }
                }
            }
            String routingId = readCellText(_sheet, _header, OrderColumn.SPECIAL_INSTRUCTIONS, _rowIndex);
            // The parsed values go onto a new ticket through these setters; the order number set
            // here through setAccount is what cancelOrders, amendOrders and the confirmation
            // prompt later read back through getAccount.
            MultiLegOrder result = new MultiLegOrder();
            result.setAccount(orderNumber);
            result.setExchange(routingId);
            result.setCurrentLegInstrument(side);
            result.setCurrentLegQuantity(scaledQty);
            result.setCurrentLegSecurity(security);
            result.setCurrentLegPrice(pos);
            result.setPrice(price);
            result.setTimeInForce(timeInForce);
            result.setExpireTime(expire);
            result.setRouting(routing);
            result.setStopPrice(stopPrice);
            // The label is the account number; the order methods pass it to findOrderById to
            // resolve the account.
            return new SelectableItem(accountNumber, result);
        }
        catch (Throwable _throwable)
        {
            // Any unexpected failure drops only this row and is reported; the import goes on with
            // the next row.
            ErrorReporter.report(_throwable, getClass(), "OPM - create an order entry from the xls sheet");
            return null;
        }
    }

    //--------------------------------------------------------------------------------------------------------------

    private void initRequiredColumns ( )
    {
        // Holds the header texts of the listed order columns; as a set it collapses any texts that
        // are equal.
        requiredColumns = new HashSet<>();
        requiredColumns.add(OrderColumn.ACCOUNT_NR.getHeader());
        requiredColumns.add(OrderColumn.ACCOUNT_NAME.getHeader());
        requiredColumns.add(OrderColumn.ORDER_NR.getHeader());
        requiredColumns.add(OrderColumn.ORDER_DATE.getHeader());
        requiredColumns.add(OrderColumn.SIDE.getHeader());
        requiredColumns.add(OrderColumn.QUANTITY.getHeader());
        requiredColumns.add(OrderColumn.CONTRACT.getHeader());
        requiredColumns.add(OrderColumn.CONTRACT_DESCRIPTION.getHeader());
        requiredColumns.add(OrderColumn.PUT_CALL.getHeader());
        requiredColumns.add(OrderColumn.STRIKE.getHeader());
        requiredColumns.add(OrderColumn.CHAIN.getHeader());
        requiredColumns.add(OrderColumn.POSITION.getHeader());
        requiredColumns.add(OrderColumn.ORDER_TYPE.getHeader());
        requiredColumns.add(OrderColumn.PRICE.getHeader());
        requiredColumns.add(OrderColumn.LIMIT.getHeader());
        requiredColumns.add(OrderColumn.LIFETIME.getHeader());
        requiredColumns.add(OrderColumn.GOOD_TILL_DATE.getHeader());
        requiredColumns.add(OrderColumn.SPECIAL_INSTRUCTIONS.getHeader());
    }
}
