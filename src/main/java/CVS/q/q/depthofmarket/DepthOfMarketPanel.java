package CVS.q.q.depthofmarket;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.alarms.AlarmManager;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractField;
import CVS.contractdetails.dialog.ContractDetailsDialog;
import CVS.i18n.Messages;
import CVS.ladder.view.DataTypeSelector;
import CVS.ladder.view.OrderPositionBar;
import CVS.ladder.view.PriceListController;
import CVS.ladder.view.QuantityOverrideController;
import CVS.order.TradingMode;
import CVS.order.entry2.DefaultMenuModel;
import CVS.order.entry2.MenuMode;
import CVS.order.entry2.OrderEntryPopupMenu;
import CVS.orderentry.AccountsComboBox;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntryProxy;
import CVS.orderentry2.AccountDescription;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.r.order.MessageView;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.workspace.UndoManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * The depth of market view: the contract field with the book type selector, the account
 * selectors and the order/position bar on top, and the depth table in a scroll pane below. A
 * contract is loaded on the "DOM" runner, then the quote, the table and the bar follow it.
 */
public class DepthOfMarketPanel extends ComponentPanel
{
    // -----------------------------------------------------
    // links, read by the tasks and listeners of this package

    final DepthOfMarketModule module;
    final LadderSettings context;
    final DomSettings settings;

    DomTable table;
    JScrollPane scrollPane;
    ContractField contractField;
    OrderPositionBar orderBar;
    AccountsComboBox placeAccountCombo;
    AccountsComboBox viewAccountCombo;

    /** The last contract load queued on the "DOM" runner. */
    ContractLoadTask depthPane;

    OrderEntryAPI orderService;
    AlarmManager orderSender;
    OrderEntryPopupMenu contextMenu;
    DefaultMenuModel menuModel;

    Contract contract;
    Font font;

    /** True while the mouse pauses the ladder movement. */
    boolean paused;
    /** Set when the next range change of the scroll bar should be remembered. */
    boolean pendingUpdate;
    int refreshCount;

    private FillGapsToggle fillGaps;
    private PriceListController priceList;
    private DataTypeSelector dataTypeSelector;
    private QuantityOverrideController quantityMode;
    private OrderEntryProxy orderProxy;
    private QuoteModel quote;
    private SideBarPanel sideBar;
    private ComponentPanel accountsPanel;
    private JLabel pauseLabel;
    private RangeState rangeState;

    private CommandListener commandListener;
    private ContractListener accountListener;
    private OrderBookListener orderListener;
    private PropertyListener propertyListener;
    private PopupMenuListener2 popupListener;
    private ClickListener dropHandler;
    private ScrollMaxListener scrollListener;

    // -----------------------------------------------------

    public DepthOfMarketPanel(DepthOfMarketModule module, LadderSettings settings)
    {
        super();
        this.module = module;
        this.context = settings;
        this.settings = (DomSettings) settings.getPreferences();
        this.font = getFont();

        orderService = OrderEntryAPI.getInstance();
        orderProxy = new OrderEntryProxy();
        fillGaps = new FillGapsToggle(this, this.settings);
        priceList = new PriceListController(this.settings);
        dataTypeSelector = new DataTypeSelector(priceList);
        quantityMode = new QuantityOverrideController();
        quantityMode.setSettings(this.settings);

        // An idle load, so that the first LoadDomDataTask always has a task to cancel.
        depthPane = new ContractLoadTask(this, null);
        depthPane.cancel();

        commandListener = new CommandListener(this);
        contractField = new ContractField(Messages.getMessage("OrderEntry", "Contract"));
        contractField.addActionListener(this::onContractEntered);
        sideBar = new SideBarPanel(this, contractField, dataTypeSelector);

        placeAccountCombo = new AccountsComboBox(Messages.getMessage("OrderEntry", "Place"));
        viewAccountCombo = new AccountsComboBox(Messages.getMessage("OrderEntry", "View"));
        accountListener = new ContractListener(this);
        placeAccountCombo.addComboListener(accountListener);
        viewAccountCombo.addComboListener(accountListener);
        accountsPanel = new ComponentPanel();
        accountsPanel.setLayout(new BoxLayout(accountsPanel, BoxLayout.X_AXIS));
        accountsPanel.add(placeAccountCombo);
        accountsPanel.add(viewAccountCombo);

        orderBar = new OrderPositionBar(orderProxy, contractField, dataTypeSelector, priceList, settings);
        quantityMode.setQuantityState(orderBar);

        table = new DomTable(module, orderService, settings, quantityMode, orderProxy, fillGaps, null);
        scrollPane = new JScrollPane(table);
        scrollListener = new ScrollMaxListener(this);
        scrollPane.getVerticalScrollBar().getModel().addChangeListener(scrollListener);
        rangeState = new RangeState(this);

        pauseLabel = new JLabel(Messages.getMessage("OrderEntry", "Paused"));
        pauseLabel.setVisible(false);

        popupListener = new PopupMenuListener2(this, module);
        table.addMouseListener(popupListener);
        dropHandler = new ClickListener(this);
        setDropTarget(dropHandler);

        propertyListener = new PropertyListener(this);
        this.settings.getSettings().addChangeListener(propertyListener);

        orderListener = new OrderBookListener(this);
        if (orderService != null)
        {
            orderService.addEventListener(orderListener);
        }
        OrderEntryController.getInstance().addAccountListener(orderListener);

        buildContentPane();
        onAccountChanged(false);
    }

    // -----------------------------------------------------
    // layout

    /**
     * Lays the parts out again; RefreshTask2 calls it after removing the old content.
     */
    final void buildContentPane()
    {
        ComponentPanel top = new ComponentPanel();
        top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
        top.add(sideBar);
        if (settings.isOverrideDefaultAccount())
        {
            top.add(accountsPanel);
        }
        top.add(orderBar);
        top.add(pauseLabel);

        setLayout(new BorderLayout());
        // "Display Price Ladder On Top" moves the bar below the table.
        add(top, settings.getBoolean("Display Price Ladder On Top") ? BorderLayout.SOUTH : BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
    }

    /** Rebuilds the content on the event thread. */
    final void refreshLater()
    {
        SwingUtils.invokeLater(new RefreshTask2(this));
    }

    // -----------------------------------------------------
    // lifecycle

    /**
     * Releases the parts of the panel; the module calls it when the frame closes.
     */
    public void close()
    {
        destroy();
    }

    @Override
    public void destroy()
    {
        if (canClose())
        {
            return;
        }
        // Marked closed first, so FillGapsToggle.release, which destroys this panel, returns at once.
        super.destroy();
        try
        {
            depthPane.cancel();
            OrderEntryController.getInstance().removeAccountListener(orderListener);
            if (orderService != null)
            {
                orderService.removeEventListener(orderListener);
            }
            settings.getSettings().removeChangeListener(propertyListener);
            placeAccountCombo.removeComboListener(accountListener);
            viewAccountCombo.removeComboListener(accountListener);
            scrollPane.getVerticalScrollBar().getModel().removeChangeListener(scrollListener);
            table.removeMouseListener(popupListener);
            popupListener.release();
            if (contextMenu != null)
            {
                contextMenu.dispose();
            }
            table.dispose();
            orderBar.dispose();
            contractField.destroy();
            placeAccountCombo.dispose();
            viewAccountCombo.dispose();
            dataTypeSelector.release();
            priceList.release();
            quantityMode.release();
            orderProxy.release();
            fillGaps.release();
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "DoM - close view");
        }
        contract = null;
        quote = null;
    }

    // -----------------------------------------------------
    // contract loading

    private void onContractEntered(String command)
    {
        Contract entered = contractField.getContract();
        if (entered != null)
        {
            new LoadDomDataTask(this, this, entered).start();
        }
    }

    /**
     * Queues the load of the contract on the "DOM" runner, replacing a load not yet run.
     */
    public void startRtdTask(Contract newContract)
    {
        if (newContract == null || canClose())
        {
            return;
        }
        depthPane.cancel();
        depthPane = new ContractLoadTask(this, newContract);
        ContextRegistry.getOrCreateInstance().getContext("DOM").submit(depthPane);
    }

    /**
     * Shows the contract: quote, table, bar and settings follow it, and the previous contract can
     * be loaded back with undo.
     */
    final void setContract(Contract newContract)
    {
        if (canClose() || newContract == null)
        {
            return;
        }
        Contract previous = contract;
        contract = newContract;
        context.setContract(newContract);
        if (previous != null && !previous.equals(newContract))
        {
            UndoManager.ensureInstance().addUndoable(
                    new LoadContractUndo(module.getFrameName(), previous),
                    new LoadContractUndo(module.getFrameName(), newContract));
        }

        quote = ServiceLocator.getInstance().getQuoteService().findQuote(newContract, BidAskMode.TOP_BID_ASK);
        table.setContract(newContract);
        if (quote != null)
        {
            table.setQuoteModel(quote);
        }
        orderProxy.setContract(newContract);
        orderBar.setQuote(newContract, quote);
        contractField.setContract(newContract);
        rangeState.init(newContract, false, -1, Math.max(1, refreshCount));
        SwingUtils.invokeLater(new CenterScrollTask(this));
    }

    /** Loads the current contract again, for instance after the fill gaps mode changed. */
    final void refreshContract()
    {
        Contract c = contract;
        if (c != null)
        {
            table.setContract(c);
            SwingUtils.invokeLater(new CenterScrollTask(this));
        }
    }

    public Contract getContract()
    {
        return contract;
    }

    // -----------------------------------------------------
    // settings

    public FillGapsToggle getDepthHandler()
    {
        return fillGaps;
    }

    public void setFillGaps(boolean value)
    {
        settings.setBoolean("Fill gaps in Bid/Ask", value);
        refreshContract();
    }

    /**
     * The toolbar items shown as selected: "Fill Gaps In Bids Asks" is selected while gaps are
     * not filled.
     */
    public ObjectListView collectComponents()
    {
        ObjectList selected = new ObjectList(1);
        if (!fillGaps.isFillGaps())
        {
            selected.add("Fill Gaps In Bids Asks");
        }
        return selected.getView();
    }

    /** Applies the current settings to the table, the bar and the layout. */
    public void refreshAll()
    {
        if (canClose())
        {
            return;
        }
        table.refreshHeaders();
        orderBar.setSettings(context);
        quantityMode.setSettings(settings);
        refreshLater();
        refreshContract();
    }

    /** Brings the table's column layout into the settings before they are stored or published. */
    public void clearTable()
    {
        table.saveLayout();
    }

    /** Refreshes the table when a property that changes its content changed. */
    final void scheduleRefresh()
    {
        table.model.markDirty();
    }

    public void setTextMode(DrawLayer mode)
    {
        table.setDataMode(mode);
    }

    // -----------------------------------------------------
    // fonts

    public void updateFontSize(int menuHeight, int menuWidth, Font menuFont)
    {
        font = menuFont;
        orderBar.updateFont(menuFont);
        contractField.setFont(menuFont);
        placeAccountCombo.setFont(menuFont);
        viewAccountCombo.setFont(menuFont);
        pauseLabel.setFont(menuFont);
    }

    /** One point larger, up to 36. */
    public void applyFontSize()
    {
        changeFontSize(1);
    }

    /** One point smaller, down to 9. */
    public void resetFont()
    {
        changeFontSize(-1);
    }

    private void changeFontSize(int step)
    {
        int size = Math.max(Math.min(settings.getFontSize() + step, 36), 9);
        settings.setFontSize(size);
        table.setCellFont(FontFactory.deriveFontBySize(table.getFont(), size));
    }

    // -----------------------------------------------------
    // accounts and buttons

    /**
     * The account whose orders are shown: the view account when the default account is
     * overridden, else the current order entry account.
     */
    final AccountDescription getActiveAccount()
    {
        boolean paper = OrderEntryController.getInstance().getTradingMode() == TradingMode.PAPER;
        if (settings.isOverrideDefaultAccount() && orderService != null)
        {
            MessageView view = context.getViewAccount(paper);
            if (view != null)
            {
                return orderService.getAccountForRef(view);
            }
        }
        return OrderEntryController.getInstance().getCurrentAccountState();
    }

    /** The account orders are placed for in the current trading mode. */
    final MessageView getPlaceAccount()
    {
        boolean paper = OrderEntryController.getInstance().getTradingMode() == TradingMode.PAPER;
        return context.getPlaceAccount(paper);
    }

    /**
     * A selection in the account combos (selected is true) is stored in the settings; a change in
     * order entry refills the combos. Either way the bar follows the active account.
     */
    final void onAccountChanged(boolean selected)
    {
        try
        {
            TradingMode mode = OrderEntryController.getInstance().getTradingMode();
            if (selected)
            {
                Object place = placeAccountCombo.getSelectedItem();
                if (place instanceof AccountDescription)
                {
                    context.applyPlaceAccountKey((AccountDescription) place);
                }
                Object view = viewAccountCombo.getSelectedItem();
                if (view instanceof AccountDescription)
                {
                    context.applyViewAccountKey((AccountDescription) view);
                }
            }
            else if (orderService != null)
            {
                ObjectListView accounts = orderService.getAccounts(mode);
                AccountDescription active = getActiveAccount();
                placeAccountCombo.setAccounts(accounts, active);
                viewAccountCombo.setAccounts(accounts, active);
            }
            orderProxy.setOrder(getActiveAccount());
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "DoM - account changed");
        }
    }

    /** Enables or disables the order bar and the account selectors, on the event thread. */
    final void setButtonsEnabled(boolean enabled)
    {
        if (!SwingUtils.isOnEventThread())
        {
            SwingUtils.invokeLater(new SetFlagTask(this, enabled));
            return;
        }
        orderBar.setEnabled(enabled);
        placeAccountCombo.setEnabled(enabled);
        viewAccountCombo.setEnabled(enabled);
    }

    // -----------------------------------------------------
    // commands

    /**
     * Marks the next scroll range change to be remembered and asks the table for a refresh, so
     * the effect of a button shows at once.
     */
    final void startRefreshTimer()
    {
        pendingUpdate = true;
        scheduleRefresh();
    }

    /** A button command of the panel goes to the module's actions. */
    final void executeCommand(String command)
    {
        module.performAction(command);
    }

    final void updatePauseLabel(boolean show)
    {
        pauseLabel.setVisible(show && settings.getBoolean("Show Pause Timeout"));
    }

    // -----------------------------------------------------
    // dialogs and menus

    public void showProperties()
    {
        PreferencesDialog dialog = new PreferencesDialog((LadderSettings) context.clone());
        dialog.showPopupTitled(module, Messages.getMessage("Properties", "Properties"), true);
        if (dialog.isApplied())
        {
            module.setSettings(dialog.getSettings());
        }
        dialog.destroy();
    }

    public void showContractInfo()
    {
        Contract c = contract;
        if (c == null)
        {
            return;
        }
        ContractDetailsDialog details = new ContractDetailsDialog(c);
        details.showPopupTitled(module, c.getName(), true);
        details.dispose();
    }

    public void startLiveLink()
    {
        table.exportToExcel(module.getFrameName());
    }

    public void exportTable()
    {
        ClipboardCopier copier = new ClipboardCopier(table.getQuote(), table.model, table.getHeaderRenderer());
        copier.copyToClipboard();
        copier.release();
    }

    final void createPriceAlarm()
    {
        table.showAddAlarmDialog();
    }

    /** The order entry menu of the panel, built once with the depth of market mode. */
    final void buildPopupMenu()
    {
        if (contextMenu != null)
        {
            return;
        }
        menuModel = new DefaultMenuModel("Depth Of Market");
        menuModel.setMode(MenuMode.MARKET_DEPTH);
        contextMenu = new OrderEntryPopupMenu();
        contextMenu.setModelAndRefresh(menuModel);
    }

    public void showPopupAt(Component invoker, int x, int y)
    {
        table.showPopup(invoker, x, y);
    }

    public void showContextMenu(Component invoker, int x, int y)
    {
        table.showContextMenu(invoker, x, y);
    }
}
