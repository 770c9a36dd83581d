/*
 * Popup that lists a trading account's open positions in a grouped table and lets the user reload
 * them or switch accounts. The constructor builds the account selector, the table inside its own
 * root pane and a refresh/close button bar, registers for position and price-mode events, and then
 * starts a background ClosePositionTask for the starting account. Every reload, whether from the
 * refresh button, a combo change or an account-list change, goes through submitClose. That task
 * shows the loading glass pane, rebuilds tableData and fires a model change.
 */
package CVS.openpositions;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.IconLoader;
import CVS.order.TradingMode;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.quotes.PriceConverter;
import CVS.quotes.PriceModeListener;
import CVS.orderentry.AccountsComboBox;
import CVS.orderentry.DisplayMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.colors.OrdersAndPositionsMonitorSettings;
import CVS.util.ErrorReporter;
import CVS.util.LargeOperation;
import CVS.util.ThreadSupport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

class OpenPositionsDialog extends PopupContent implements PriceModeListener {

    private PositionsListener positionsListener;
    private AccountsComboListener accountsListener;
    private ControlPane buttonBar;

    private AccountsComboBox accountsCombo;
    private final String accountsComboName = "accounts_combo";
    /**
     * Current account. AccountsComboListener reads it to filter out repeat selections, and each
     * background reload is given it. It is null when no account or an empty group was given.
     */
    volatile AccountDescription selectedItem;
    final DisplayMode tradingContext;
    /**
     * The constructor replaces this with the style's price precision and passes it to the table
     * data as the group indent; the table data falls back to 4 when the value is not positive.
     */
    private int groupIndent = 4;
    private PositionsColumnModel columnModel;

    PositionsTableModel tableModel;
    PositionsTableData tableData;

    private PositionsTable positionsTable;
    /**
     * This separate root pane wraps only the table and the notice, so the loading panel set as its
     * glass pane covers that area and not the account selector or the buttons.
     */
    JRootPane rootPane;

    JPanel loadingPanel;

    private OpenPositionsStyle settings;

    OpenPositionsDialog(AccountDescription initialAccount, OrdersAndPositionsMonitorSettings monitorSettings, DisplayMode tradingMode) {

        setTitle(Messages.getMessage("OrderEntry", "Open Positions"));
        tradingContext = tradingMode;
        // the account can be an account group; in that case use the first account in the group
        if (initialAccount instanceof AccountGroup2) {
            AccountGroup2 group = (AccountGroup2) initialAccount;
            ObjectListView accounts = group.getAccountList();
            if (accounts != null && accounts.size() > 0) {
                selectedItem = (AccountDescription) accounts.first();
            }
        }
        else {
            selectedItem = initialAccount;
        }

        // Any failure while building the UI is reported and swallowed, so the initial reload below
        // still runs.
        try {
            settings = new OpenPositionsStyle(monitorSettings);
            Font font = settings.getFont("plainfnt");
            groupIndent = settings.getPricePrecision();
            // init our UI with a blank shell while we request the snapshot
            FontMetrics fm = FallbackFont.getMetrics(font);
            String refreshText = Messages.getMessage("General", "id_refresh");
            String closeText = Messages.getMessage("General", "Close");

            // refresh + close
            buttonBar = new OkCancelPane(0, 10, refreshText, closeText,
                    IconLoader.loadIcon("Reload large"), IconLoader.loadIcon("Close Modern Large"));

            buttonBar.addListener(getActionListener());

            // Each button is as wide as the longer label plus 30 plus seven W widths: labels of 50
            // and 40 pixels with W at 10 give 50 + 30 + 70 = 150. Height is the font height plus
            // 15, but at least 30.
            int minW = Math.max(fm.stringWidth(closeText), fm.stringWidth(refreshText)) + 30 + fm.stringWidth("W") * 7;
            int onEdge2 = Math.max(30, fm.getHeight() + 15);
            buttonBar.setControlSize("Ok", minW, onEdge2);
            buttonBar.setControlSize("Cancel", minW, onEdge2);

            loadingPanel = new JPanel();
            AutoSizeLabel loadingText = new AutoSizeLabel("Loading data...");
            loadingText.setFont(font);
            loadingText.setIcon(IconLoader.loadIcon("Preloader"));
            loadingText.setVerticalTextPosition(SwingConstants.BOTTOM);
            loadingText.setHorizontalTextPosition(SwingConstants.CENTER);
            loadingPanel.add(loadingText, new GridBagConstraints());

            columnModel = new PositionsColumnModel();
            // The data starts with no account and therefore no rows; the first background task
            // fills it.
            tableData = new PositionsTableData(null, groupIndent);
            tableModel = new PositionsTableModel(tableData, columnModel);
            positionsTable = new PositionsTable(tableModel, settings);
            positionsTable.setFont(font);
            positionsTable.getTableHeader().setFont(font);
            JScrollPane sp = new JScrollPane(positionsTable);

            // notice about potential issues
            AutoSizeLabel notice = new AutoSizeLabel(Messages.getMessage("OrderEntry", "id_open_pos_info_txt"));
            notice.setFont(font);
            ComponentPanel noticePanel = new ComponentPanel();
            noticePanel.add(notice);
            noticePanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));

            // add them into a box panel
            ComponentPanel box = new ComponentPanel();
            box.setLayout(new BoxLayout(box, BoxLayout.Y_AXIS));
            box.add(sp);
            box.add(Box.createVerticalStrut(10));
            box.add(noticePanel);

            rootPane = new JRootPane();
            rootPane.setContentPane(box);

            // create account selection panel
            ComponentPanel accountsPanel = buildAccountsPanel(font);

            // The same listener is registered with both the API and the controller, and destroy
            // removes it from both.
            positionsListener = new PositionsListener(this);

            OrderEntryAPI.getInstance().addListener(positionsListener);
            OrderEntryController.getInstance().addListener(positionsListener);

            setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            setLayout(new BorderLayout(10, 10));
            add(accountsPanel, BorderLayout.NORTH);
            add(rootPane, BorderLayout.CENTER);
            add(buttonBar, BorderLayout.SOUTH);
            setResizable(true);

            // register for mode changes
            PriceConverter.getState().addListener(this);

            // Sizes scale with the font relative to 12 points: a 15-point font gives a factor of
            // 1.25, so the dialog is 1500 by 625.
            float scalar = font.getSize() / 12.0f;
            setDialogSize(Math.round(1200 * scalar), Math.round(500 * scalar));
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OpenPositionsDialog - create dialog");
        }

        // This sits outside the try, so the first load is queued even when UI construction failed
        // part-way.
        submitClose(selectedItem);
    }

    /**
     * Builds the Account label and combo, fills the combo from the API's account list for the
     * selected account's mode, sizes it to the widest entry and attaches the combo listener. On
     * failure the partly built panel is still returned.
     */
    private ComponentPanel buildAccountsPanel(Font font) {
        ComponentPanel panel = new ComponentPanel();
        try {
            AutoSizeLabel accountLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Account"));
            accountLabel.setFont(font);
            accountsCombo = new AccountsComboBox(accountsComboName, true, true);
            accountsCombo.setFont(font);
            OrderEntryAPI api = OrderEntryAPI.getInstance();
            if (api != null) {
                TradingMode mode = OrderEntryController.getInstance().getTradingMode();
                // When the selected account has its own source, that source decides which mode's
                // accounts are listed.
                if (selectedItem != null && selectedItem.getDescriptor() != null && selectedItem.getDescriptor().getSource() != null) {
                    mode = selectedItem.getDescriptor().getSource();
                }
                ObjectListView accts = api.getRegularOrders(mode);
                if (accts != null) {
                    accountsCombo.setAccountsWithMode(accts, selectedItem, tradingContext);
                }

                // pick a width that accounts for the widest one in the list
                FontMetrics fm = accountsCombo.getFontMetrics(font);
                int maxWidth = 0;
                for (AccountDescription acct : (Iterable<AccountDescription>) accountsCombo.getAccountList()) {
                    if (acct != null) {
                        maxWidth = Math.max(maxWidth, fm.stringWidth(acct.toString()));
                    }
                }

                // Width is the widest name plus 6% plus 20, with a minimum of 200. A 300-pixel
                // name gives 300 + 18 + 20 = 338, while a 100-pixel name gives 126 and so 200.
                int minW = maxWidth + (maxWidth * 6 / 100 + 20);
                int h = FallbackFont.getMetrics(font).getHeight() + 6;
                Dimension d = new Dimension(Math.max(200, minW), h);

                accountsCombo.applySize(d);

                accountsCombo.setSize(d);
            }

            // The listener is added only after the combo has been filled, so that first fill
            // reaches no listener of this dialog.
            accountsListener = new AccountsComboListener(this);
            accountsCombo.addComboListener(accountsListener);

            ComponentPanel selectPanel = new ComponentPanel();
            selectPanel.add(accountLabel);
            selectPanel.add(accountsCombo);
            panel.setLayout(new BorderLayout());
            panel.add(selectPanel, BorderLayout.WEST);
            panel.add(new ComponentPanel(), BorderLayout.CENTER);
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OpenPositionsDialog - buildAccountsPanel()");
        }

        return panel;
    }

    /**
     * Returns before any cleanup when canClose() reports true. Otherwise it unregisters the
     * listeners added during construction and disposes the button bar, combo and table; the table
     * also releases its model and data. It then releases the style, reports any failure and still
     * calls super.destroy.
     */
    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }

        try {
            PriceConverter.getState().removeListener(this);
            OrderEntryAPI.getInstance().removeListener(positionsListener);
            OrderEntryController.getInstance().removeListener(positionsListener);
            positionsListener = null;

            if (rootPane != null) {
                rootPane.removeAll();
            }

            if (buttonBar != null) {
                buttonBar.destroy();
            }

            if (accountsCombo != null) {
                accountsCombo.removeComboListener(accountsListener);
                accountsCombo.dispose();
                accountsCombo = null;
            }

            accountsListener = null;

            if (positionsTable != null) {
                positionsTable.dispose();
            }

            settings.release();
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OpenPositionsDialog.release()");
        }

        super.destroy();
    }

    @Override
    protected void onCommand(String command) {
        // Ok is the refresh button and Cancel is the close button, matching the labels given to
        // the OkCancelPane.
        if (command == "Ok") {
            Object o = accountsCombo.getSelectedItem();
            AccountDescription account = null;
            if (o != null) {
                account = (AccountDescription) o;
            }

            submitClose(account);
        }
        else if (command == "Cancel") {
            requestClose();
        }

        super.onCommand(command);
    }

    /**
     * Each call queues a new ClosePositionTask; nothing here waits for or cancels a task that is
     * already running.
     */
    private void submitClose(AccountDescription account) {
        LargeOperation closer = new ClosePositionTask(this, account);
        ThreadSupport.runLargeOperationNamed(closer, "OpenClosePositionsDialog");
    }

    @Override
    public void modeChanged(boolean anchorMode) {
    }

    /**
     * Reads the combo's current selection rather than the value the listener received, stores it
     * and reloads for it.
     */
    final void onAccountChanged() {
        Object o = accountsCombo.getSelectedItem();
        if (o == null) {
            selectedItem = null;
        }
        else {
            selectedItem = (AccountDescription) o;
        }

        submitClose(selectedItem);
    }

    /**
     * Off the event thread, this hands the dialog and the new mode to an OffsetContingency that
     * runs later on the event thread. On the event thread, it refills the combo with that mode's
     * accounts and keeps the current selection when an equal account is in the new list. It then
     * reloads the table for whatever the combo ends up selecting.
     */
    void processAccountsListChange(TradingMode newMode) {
        if (!ThreadSupport.isOnEventThread()) {
            Runnable runnable = new OffsetContingency(this, newMode);
            ThreadSupport.invokeLater(runnable);
        }
        else {
            try {
                AccountDescription account = selectedItem;
                AccountDescription newSelected = account;
                OrderEntryAPI api = OrderEntryAPI.getInstance();
                if (api != null) {

                    ObjectListView accounts = api.getRegularOrders(newMode);
                    // Swaps in the list's own instance of the equal account so the combo receives
                    // an object it holds; with no match (index -1) the old object is passed
                    // unchanged.
                    int index = accounts.indexOfEqual(newSelected);
                    if (index >= 0) {
                        newSelected = (AccountDescription) accounts.get(index);
                    }

                    accountsCombo.setAccountsWithMode(accounts, newSelected, tradingContext);
                    Object selected = accountsCombo.getSelectedItem();
                    // All three branches reload, but only the last one changes selectedItem; a
                    // null combo selection leaves selectedItem as it was.
                    if (selected == null) {
                        submitClose((AccountDescription) null);
                    }
                    else if (selected.equals(selectedItem)) {
                        submitClose(selectedItem);
                    }
                    else {
                        selectedItem = (AccountDescription) selected;
                        submitClose(selectedItem);
                    }
                }
            }
            catch (Throwable e) {
                ErrorReporter.report(e, getClass(), "OpenPositionsDialog - processAccountsListChangeEvent()");
            }
        }
    }

}
