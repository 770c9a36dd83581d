/*
 * Popup that lets the user lay out a ladder of limit orders on one contract for one account and
 * then read them back as tickets. The quick-setup pane supplies the start price, end price and
 * quantity, and rebuildLegs turns them into OrderLeg entries one tick apart. Every change to the
 * legs goes through rebuildContent, which tears down and rebuilds the whole layout and queues a
 * quick-setup refresh. Ok checks the selected account before closing. Callers then read
 * isConfirmed, getSelectedAccount and getLimitTickets, and dispose releases the owned panels,
 * lists and listeners.
 */
package CVS.scalein;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.QuoteFormatter;
import CVS.i18n.Messages;
import CVS.accounts.combo.AccountComboBox;
import CVS.accounts.combo.AccountComparator;
import CVS.accounts.combo.AssociatedAccounts;
import CVS.accounts.combo.SpecialInstructionsField;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.r.order.Market;
import CVS.r.order.MultiLegOrder;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.AccountDescription;
import CVS.order.entry.widgets.OptionQuote;
import CVS.order.entry.widgets.PriceLegPanel;
import CVS.util.BitFlags;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class ScaleInLimitDialog extends PopupContent
{
    private Side side;
    private Contract instrument;
    private Market orderContext;
    private AccountComboBox accountCombo;
    private AccountSelectionListener accountListener;
    private ScaleInLimitPane quickSetup;
    private ComponentPanel legsPanel;
    /**
     * Holds one panel per current leg, in leg order; the panels are disposed and the list is
     * cleared on each rebuild.
     */
    private ObjectList legPanels;
    private AddButtonPanel addLegPanel;
    /**
     * Package-visible so AccountSelectionListener can push the selected account into it.
     */
    SpecialInstructionsField specialInstructionsField;
    private OkCancelPane buttonPanel;
    /**
     * Holds the ladder in price order, with the first leg at the start price; getLimitTickets
     * makes one ticket per entry.
     */
    private ObjectList legs;
    private Calendar2 legContext;
    /**
     * Set only by the Ok and Cancel commands, so it stays false if the popup closes any other way.
     */
    private boolean confirmed;
    /**
     * This and the model below are created only when FeatureGate allows market access for the
     * instrument, so both may be null.
     */
    private PriceLegPanel quickSetupToggle;
    private OptionQuote quickSetupModel;
    
    public ScaleInLimitDialog(final AccountDescription account, Contract instrument, final Side side, final double position, final Market orderContext, final ScaleInSettings window) {
        super();
        this.instrument = instrument;
        this.side = side;
        this.orderContext = orderContext;
        // Swaps in the factory's resolved contract when there is one; when resolution returns
        // null, the given instrument stays. The parameter is updated too because it is passed on
        // to ScaleInLimitPane below.
        final Contract resolved = ContractFactory.getInstance().resolveWithFlags(this.instrument, BitFlags.clearFlags(31L, 18L));
        if (resolved != null) {
            instrument = resolved;
            this.instrument = resolved;
        }
        this.setTitle(Messages.getMessage("OrderEntry", "id_scalein_limit_title"));
        this.legs = new ObjectList();
        this.legContext = new Calendar2(this);
        this.accountCombo = new AccountComboBox("Account");
        // Runs before the account listener is attached, so the initial selection does not reach
        // it.
        this.populateAccounts(account);
        // The quick-setup pane must exist before rebuildLegs, which reads its from, to and
        // quantity values.
        this.quickSetup = new ScaleInLimitPane(this.legContext, instrument, side, position, window);
        this.legsPanel = new ComponentPanel();
        this.legPanels = new ObjectList();
        this.addLegPanel = new AddButtonPanel(this.legContext);
        (this.specialInstructionsField = new SpecialInstructionsField()).setBorder(BorderFactory.createEmptyBorder(5, 8, 5, 8));
        this.specialInstructionsField.addKeyListener(new SpecialInstructionsKeyListener2(this));
        this.accountListener = new AccountSelectionListener(this);
        this.accountCombo.addComboListener(this.accountListener);
        // Syncs the field with the account chosen in populateAccounts, since that selection was
        // made before the listener existed.
        this.specialInstructionsField.updateAccount(this.getSelectedAccount());
        (this.buttonPanel = new OkCancelPane(0, 0, "Ok", "Cancel", IconLoader.loadIcon("ok"), IconLoader.loadIcon("cancel"))).updateFont(this.getActionListener());
        if (FeatureGate.canAccessMarket(this.instrument)) {
            this.quickSetupModel = new OptionQuote(this.instrument);
            this.quickSetupToggle = new PriceLegPanel(this.instrument, 0, this.quickSetupModel);
        }
        // Builds the initial legs and, through rebuildContent, the full layout.
        this.rebuildLegs();
        this.legsPanel.setHeight2(this.legsPanel.getPreferredSize().height);
    }
    
    @Override
    public void dispose() {
        // A popup that is already disposed returns at once, so the owned resources are not
        // released a second time.
        if (this.isDisposed()) {
            return;
        }
        for (final LegPanel legPanel : (Iterable<LegPanel>) this.legPanels) {
            legPanel.dispose();
        }
        this.legPanels.release();
        this.addLegPanel.dispose();
        if (this.specialInstructionsField != null) {
            this.specialInstructionsField.dispose();
        }
        this.quickSetup.dispose();
        this.buttonPanel.removeActionListener(this.getActionListener());
        this.buttonPanel.dispose();
        if (this.accountCombo != null) {
            this.accountCombo.removeComboListener(this.accountListener);
            this.accountCombo.dispose();
        }
        this.legs.release();
        if (this.quickSetupToggle != null) {
            this.quickSetupToggle.dispose();
        }
        if (this.quickSetupModel != null) {
            this.quickSetupModel.release();
        }
        super.dispose();
    }
    
    private void populateAccounts(AccountDescription toSelect) {
        try {
            final OrderEntryAPI api = OrderEntryAPI.getInstance();
            // Only accounts flagged as trading in the controller's current trading mode are
            // offered.
            final ObjectListView accounts = api.getAccounts(OrderEntryController.getInstance().getTradingMode());
            final ObjectList isTrading = new ObjectList();
            for (final AccountDescription account : (Iterable<AccountDescription>) accounts) {
                if (account.isTrading()) {
                    isTrading.add(account);
                }
            }
            // The comparator uses associated-account data built from the trading accounts, and
            // that data is released right after sorting.
            final AssociatedAccounts accountsAssociatedWithAnOrder = new AssociatedAccounts(isTrading.iterator());
            Sorter.sort(isTrading, new AccountComparator(accountsAssociatedWithAnOrder));
            accountsAssociatedWithAnOrder.release();
            this.accountCombo.setAccounts(isTrading.getView());
            // With no account given, the controller's current account is used. It is selected only
            // if the combo holds it; otherwise the combo's selection is left as it is.
            if (toSelect == null) {
                toSelect = OrderEntryController.getInstance().getCurrentAccountState();
            }
            if (this.accountCombo.containsAccount(toSelect)) {
                this.accountCombo.setSelectedItem(toSelect);
            }
        }
        catch (Throwable t) {
            // A failure here is reported, and construction of the dialog carries on.
            ErrorReporter.report(t, this.getClass(), "Scale-in Limit: populate accounts combo");
        }
    }
    
    private ComponentPanel createAccountPane() {
        final ComponentPanel accountPane = new ComponentPanel();
        try {
            final Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            this.accountCombo.setFont(font);
            this.accountCombo.refreshLayout();
            final AutoSizeLabel accountLabel = new AutoSizeLabel(Messages.getMessage("Properties", "Account"));
            accountLabel.setFont(font);
            final AutoSizeLabel instrumentLabel = new AutoSizeLabel(Messages.getMessage("Properties", "id_instrument"));
            instrumentLabel.setFont(font);
            final String instrument = " " + this.instrument + " - " + QuoteFormatter.quoteText(this.instrument) + " ";
            final AutoSizeLabel instrumentDisplay = new AutoSizeLabel(instrument);
            instrumentDisplay.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
            instrumentDisplay.setBorder(BorderFactory.createTitledBorder(""));
            // Lays out a two-row grid: the account label and combo on the first row, and the
            // instrument label with its bold text on the second. REMAINDER ends each row, and an
            // inset one space wide separates each label from its value.
            accountPane.setLayout(new GridBagLayout());
            final GridBagConstraints c = new GridBagConstraints();
            final FontMetrics fontMetrics = this.getFontMetrics(font);
            c.fill = GridBagConstraints.BOTH;
            c.weightx = 1.0;
            c.insets = new Insets(0, 0, 0, fontMetrics.stringWidth(" "));
            accountPane.add(accountLabel, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.insets = new Insets(0, 0, 0, 0);
            accountPane.add(this.accountCombo, c);
            c.gridwidth = 1;
            c.insets = new Insets(0, 0, 0, fontMetrics.stringWidth(" "));
            accountPane.add(instrumentLabel, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.insets = new Insets(fontMetrics.stringWidth(" "), 0, 0, 0);
            accountPane.add(instrumentDisplay, c);
            accountPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""), BorderFactory.createEmptyBorder(5, 5, 5, 0)));
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Scale-in Limit - create account pane");
        }
        // On error, the partly built pane is still returned.
        return accountPane;
    }
    
    private void buildContentPane() {
        try {
            final Font labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            // The special-instructions field is placed only when the setting holds Boolean true. A
            // missing setting or a value of another type keeps it hidden, but the field still
            // exists and getLimitTickets still reads its text.
            boolean showSpecialInstructions = false;
            final OrderEntrySettings settings = OrderEntrySettings.getInstance();
            if (settings != null) {
                final Object showSpecialInstructionsValue = settings.getValue("order preview - show special instructions");
                if (showSpecialInstructionsValue instanceof Boolean) {
                    showSpecialInstructions = (Boolean)showSpecialInstructionsValue;
                }
            }
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            final ComponentPanel accountPane = this.createAccountPane();
            final ComponentPanel quickSetupPane = new ComponentPanel();
            quickSetupPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(null, Messages.getMessage("Properties", "id_quick_setup"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, labelFont), BorderFactory.createEmptyBorder(5, 5, 5, 0)));
            quickSetupPane.setLayout(new BoxLayout(quickSetupPane, BoxLayout.Y_AXIS));
            quickSetupPane.add(this.quickSetup);
            quickSetupPane.add(Box.createHorizontalStrut(5));
            if (this.quickSetupToggle != null) {
                quickSetupPane.add(Box.createVerticalStrut(10));
                final Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
                this.quickSetupToggle.setEmphasized(true);
                this.quickSetupToggle.setFont(boldFont);
                quickSetupPane.add(this.quickSetupToggle);
            }
            int rowHeight = 0;
            int height = 0;
            int width = 0;
            final ComponentPanel derpistan = new ComponentPanel();
            derpistan.setLayout(new FlowLayout(FlowLayout.LEADING));
            this.legsPanel.setLayout(new GridBagLayout());
            final GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.weightx = 1.0;
            // Each panel is given its leg's index in legs.
            for (int i = 0; i < this.legs.size(); ++i) {
                final OrderLeg leg = (OrderLeg)this.legs.get(i);
                final LegPanel legPanel = new LegPanel(this.legContext, leg, i);
                this.legPanels.add(legPanel);
                // A lone leg gets a disabled panel; with two or more legs, every panel is enabled.
                legPanel.setEnabled(this.legs.size() > 1);
                this.legsPanel.add(legPanel, c);
                // Every panel is forced to the first panel's height, while height sums each
                // panel's own preferred height and width keeps the widest panel.
                if (i == 0) {
                    rowHeight = legPanel.getPreferredSize().height;
                }
                height += legPanel.getPreferredSize().height;
                width = Math.max(width, legPanel.getPreferredSize().width);
                legPanel.setHeight2(rowHeight);
            }
            // The add-leg row always follows the leg rows, and its height counts toward the total.
            this.legsPanel.add(this.addLegPanel, c);
            height += this.addLegPanel.getPreferredSize().height;
            this.legsPanel.moveBy(width + 30, height);
            derpistan.add(this.legsPanel);
            final JScrollPane legsScrollPane = new JScrollPane(derpistan, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            legsScrollPane.setBorder(BorderFactory.createEmptyBorder());
            // Scrolling moves one leg row per unit, and the viewport is eight rows tall; for
            // example, 24-pixel rows give a 192-pixel view. With no legs, rowHeight stays 0 and
            // the view has zero height.
            legsScrollPane.getVerticalScrollBar().setUnitIncrement(rowHeight);
            legsScrollPane.setPreferredSize(new Dimension(derpistan.getPreferredSize().width, rowHeight * 8));
            final ComponentPanel ordersPanel = new ComponentPanel();
            ordersPanel.setLayout(new BoxLayout(ordersPanel, BoxLayout.Y_AXIS));
            ordersPanel.setBorder(BorderFactory.createTitledBorder(null, Messages.getMessage("Properties", "Orders"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, labelFont));
            ordersPanel.add(legsScrollPane);
            ordersPanel.add(Box.createVerticalGlue());
            final ComponentPanel contentPane = new ComponentPanel();
            contentPane.setLayout(new BorderLayout(0, 0));
            contentPane.add(quickSetupPane, "North");
            contentPane.add(ordersPanel, "Center");
            if (showSpecialInstructions) {
                contentPane.add(this.specialInstructionsField, "South");
            }
            final ComponentPanel allPanel = new ComponentPanel();
            allPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            allPanel.setLayout(new BorderLayout(0, 0));
            allPanel.add(accountPane, "North");
            allPanel.add(contentPane, "Center");
            allPanel.add(this.buttonPanel, "South");
            this.add(allPanel);
            this.add(Box.createVerticalStrut(10));
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Scale-in Limit: build content pane");
        }
    }
    
    private void rebuildContent() {
        try {
            // The quick-setup pane is reset first, then every leg panel is disposed and all
            // components are removed before buildContentPane lays everything out again from legs.
            this.resetQuickSetup();
            for (final LegPanel legPanel : (Iterable<LegPanel>) this.legPanels) {
                legPanel.dispose();
            }
            this.legPanels.clear();
            this.legsPanel.removeAll();
            this.removeAll();
            this.buildContentPane();
            this.revalidate();
            this.repaint();
            // The refresh is queued with invokeLater so it runs after the current event, once the
            // revalidated layout is in place.
            SwingUtils.invokeLater(new RebuildTask(this));
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Scale-in Limit: rebuild");
        }
    }
    
    private void resetQuickSetup() {
        this.quickSetup.reset();
    }
    
    final void refreshQuickSetup() {
        this.quickSetup.refresh();
    }
    
    final void addLeg() {
        try {
            // Extends the ladder by one tick beyond the last leg, down for a buy and up otherwise;
            // for example, buying with a last price of 10.50 and a tick of 0.25 gives 10.25. The
            // new leg copies the last leg's quantity.
            final OrderLeg lastLeg = (OrderLeg)this.legs.last();
            final boolean buying = this.side == Side.BUY;
            final double lastPrice = lastLeg.getPrice();
            final double ticksz = this.instrument.getTickSize();
            final double newPrice = buying ? (lastPrice - ticksz) : (lastPrice + ticksz);
            // A NaN result, such as one coming from a NaN tick size or price, adds no leg.
            if (Double.isNaN(newPrice) || newPrice == -1.0) {
                return;
            }
            final OrderLeg newLeg = new OrderLeg(this.side, this.instrument, newPrice, lastLeg.getQty());
            this.legs.add(newLeg);
            this.rebuildContent();
            // setRange runs after rebuildContent's reset, so that reset does not undo it, and the
            // range spans the whole ladder including the new leg.
            final double upper = ((OrderLeg)this.legs.first()).getPrice();
            final double lower = ((OrderLeg)this.legs.last()).getPrice();
            this.quickSetup.setRange(upper, lower);
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Failed to add new scale-in leg");
        }
    }
    
    void removeLeg(final int legIndex) {
        try {
            // A null entry at the index ends the call without changes.
            final OrderLeg legToRemove = (OrderLeg)this.legs.get(legIndex);
            if (legToRemove == null) {
                return;
            }
            // Removal is by identity, so only that exact leg object goes, even if another leg has
            // equal values.
            this.legs.removeIdentity(legToRemove);
            this.rebuildContent();
            final double upper = ((OrderLeg)this.legs.first()).getPrice();
            final double lower = ((OrderLeg)this.legs.last()).getPrice();
            this.quickSetup.setRange(upper, lower);
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Failed to remove scale-in leg");
        }
    }
    
    final void rebuildLegs() {
        try {
            // Regenerates every leg from the quick-setup values, which drops any legs that were
            // added, removed or edited by hand.
            final double upper = this.quickSetup.getFrom();
            final double lower = this.quickSetup.getTo();
            final int qty = this.quickSetup.getQty();
            final double ticksz = this.instrument.getTickSize();
            this.legs.clear();
            // Prices step in BigDecimal so repeated tick additions do not drift. For example,
            // starting at 1.0 with a tick of 0.1, doubles give 1.2000000000000002 on the second
            // step, while BigDecimal gives exactly 1.2.
            final BigDecimal step = BigDecimal.valueOf(ticksz);
            final BigDecimal end = BigDecimal.valueOf(lower);
            // Sell legs step up from the start price, buy legs step down
            if (this.side == Side.SELL) {
                // The range includes both ends; for example, from 10.00 to 10.50 with a tick of
                // 0.25 gives 10.00, 10.25 and 10.50. A start already past the end makes no legs.
                for (BigDecimal price = BigDecimal.valueOf(upper); price.compareTo(end) <= 0; price = price.add(step)) {
                    final OrderLeg leg = new OrderLeg(this.side, this.instrument, price.doubleValue(), qty);
                    this.legs.add(leg);
                    // A tick size that is not positive gives only the start leg.
                    if (step.signum() <= 0) {
                        break;
                    }
                }
            }
            else {
                // The range includes both ends; for example, from 10.00 to 9.50 with a tick of
                // 0.25 gives 10.00, 9.75 and 9.50. A start already below the end makes no legs.
                for (BigDecimal price = BigDecimal.valueOf(upper); price.compareTo(end) >= 0; price = price.subtract(step)) {
                    final OrderLeg leg = new OrderLeg(this.side, this.instrument, price.doubleValue(), qty);
                    this.legs.add(leg);
                    // A tick size that is not positive gives only the start leg.
                    if (step.signum() <= 0) {
                        break;
                    }
                }
            }
            this.rebuildContent();
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Scale-in Limit: rebuild orders");
        }
    }
    
    @Override
    protected void onCommand(final String command) {
        // Ok closes only when the selected account has a provider and is trading; otherwise an
        // error popup is shown and the dialog stays open.
        if (command.equals("Ok")) {
            final AccountDescription selectedAccount = this.getSelectedAccount();
            if (selectedAccount != null && selectedAccount.getProvider() != null) {
                if (!selectedAccount.isTrading()) {
                    this.showError("The account is not enabled for trading");
                }
                else {
                    this.confirmed = true;
                    this.requestClose();
                }
            }
            else {
                this.showError("The account is not valid");
            }
        }
        else if (command.equals("Cancel")) {
            this.confirmed = false;
            this.requestClose();
        }
        else {
            // Other commands go to the popup's default handling and leave confirmed unchanged.
            super.onCommand(command);
        }
    }
    
    public boolean isConfirmed() {
        return this.confirmed;
    }
    
    /**
     * Returns null when nothing is selected or the lookup fails; an item of another type also ends
     * in the error report and a null result.
     */
    public AccountDescription getSelectedAccount() {
        AccountDescription account = null;
        try {
            account = (AccountDescription)this.accountCombo.getSelectedItem();
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Scale-in Limit - return the account");
        }
        return account;
    }
    
    public ObjectList getLimitTickets() {
        // Builds one limit ticket per leg, in ladder order; if an error occurs, the tickets made
        // so far are returned.
        final ObjectList list = new ObjectList(this.legs.size());
        try {
            String exchange = null;
            if (this.specialInstructionsField != null) {
                exchange = this.specialInstructionsField.getText();
            }
            boolean isSpecialOrderRoutingPolicy = false;
            // Only non-blank special instructions are used, and their untrimmed text becomes the
            // exchange on every ticket.
            if (exchange != null && exchange.trim().length() > 0) {
                isSpecialOrderRoutingPolicy = true;
            }
            for (final OrderLeg leg : (Iterable<OrderLeg>) this.legs) {
                final MultiLegOrder limitOrder = new MultiLegOrder();
                limitOrder.setRouting(OrderType.LIMIT);
                final OrderEntrySettings settings = OrderEntrySettings.getInstance();
                if (settings != null) {
                    // GTC is chosen only when the Default Order Lifetime setting equals GTC; any
                    // other value, or no settings, gives DAY. A null value throws here, which ends
                    // the loop with the tickets built so far.
                    if (((String)settings.getValue("Default Order Lifetime")).equals("GTC")) {
                        limitOrder.setTimeInForce(TimeInForce.GTC);
                    }
                    else {
                        limitOrder.setTimeInForce(TimeInForce.DAY);
                    }
                }
                else {
                    limitOrder.setTimeInForce(TimeInForce.DAY);
                }
                limitOrder.setSide(this.side);
                limitOrder.setContract(this.instrument);
                limitOrder.setCurrentLegQuantity(leg.getQty());
                limitOrder.setPrice(leg.getPrice());
                // Every ticket carries the routing policy passed to the constructor.
                limitOrder.setRoutingPolicy(this.orderContext);
                if (isSpecialOrderRoutingPolicy) {
                    limitOrder.setExchange(exchange);
                }
                list.add(limitOrder);
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Scale-in Limit - return the limit tickets");
        }
        return list;
    }
    
    /**
     * Blocks until the message popup is closed, then disposes it.
     */
    private void showError(final String errorMessage) {
        final MessageWindow mw = new MessageWindow(errorMessage);
        mw.setTitle(Messages.getMessage("OrderEntry", "id_scalein_limit_title"));
        mw.showPopupOnTop(this, true);
        mw.dispose();
    }
}
