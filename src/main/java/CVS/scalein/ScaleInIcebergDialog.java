/*
 * Builds a dialog that turns a price range from a quick-setup pane into a ladder of iceberg legs,
 * one per tick, and converts that ladder into server-side or client-side orders. The constructor
 * resolves the instrument, fills the account combo, then calls rebuildLegs, which regenerates the
 * leg model and calls rebuild; rebuild tears down the leg views and runs buildContent to lay
 * everything out again. addLeg and removeLeg edit the leg model directly, rebuild, and push the
 * new first and last prices back into the quick setup. After the dialog closes, callers check
 * isConfirmed and then call createServerOrders or createClientOrders, which read the leg model and
 * the selected account.
 */
package CVS.scalein;

import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.accounts.combo.AccountComboBox;
import CVS.accounts.combo.AccountComparator;
import CVS.accounts.combo.AssociatedAccounts;
import CVS.accounts.combo.SpecialInstructionsField;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.QuoteFormatter;
import CVS.order.OrderFeature;
import CVS.order.OrderOrigin;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.algo.AccountOrder;
import CVS.order.algo.IcebergOrder;
import CVS.order.entry.widgets.OptionQuote;
import CVS.order.entry.widgets.PriceLegPanel;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.AccountDescription;
import CVS.r.order.Market;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;
import CVS.util.BitFlags;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.util.SwingUtils;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

/**
 * The dialog window used for creating scale-in iceberg orders.
 */
public class ScaleInIcebergDialog extends PopupContent {

    /**
     * Buy or sell side for every leg; it sets the ladder direction in rebuildLegs and addLeg.
     */
    private Side side;
    /**
     * Starts as the constructor argument and is replaced by the resolved contract when resolution
     * succeeds.
     */
    private Contract instrument;
    private Market orderSource;
    private AccountComboBox accountCombo;
    private AccountListener accountListener;
    private ScaleInIcebergPane quickSetup;
    private ComponentPanel legsPanel;
    /**
     * LegPanel2 views for the current legs; they are destroyed and recreated on every rebuild,
     * while legModel keeps the data.
     */
    private ObjectList legs;
    private AddButtonPanel addLegRow;
    private OkCancelPane buttonPanel;
    /**
     * IcebergLeg data in ladder order; the first and last prices are the range written back to the
     * quick setup.
     */
    private ObjectList legModel;
    private ComponentsContingency legContext;
    /**
     * Stays false unless an "Ok" command passes the account checks; "Cancel" sets it back to
     * false.
     */
    private boolean confirmed;
    /**
     * Package-private because AccountListener updates it when the account changes.
     */
    SpecialInstructionsField specialInstructions;
    private PriceLegPanel icebergOption;
    private OptionQuote icebergSupport;
    /**
     * Package-private so SpecialInstructionsKeyListener can read the Enter-to-submit preference.
     */
    OrderEntrySettings preferences;

    /**
     * Constructs a ScaleInIcebergDialog object.
     *
     * @param account account with numbers to use in the orders
     * @param instrument instrument being scaled in
     * @param side buy/sell side for scale-in orders
     * @param last last traded price for the instrument
     * @param orderSource order source for the underlying orders
     * @param settings scale-in settings
     */
    public ScaleInIcebergDialog(
        AccountDescription account,
        Contract instrument,
        Side side,
        double last,
        Market orderSource,
        ScaleInSettings settings) {

        this.instrument = instrument;
        this.side = side;
        this.orderSource = orderSource;

        // Loaded before the legs are built because buildContent and the order builders read
        // preferences from it.
        this.preferences = OrderEntrySettings.getInstance();
        Contract clearinghouse =
            ContractFactory.getInstance().resolveWithFlags(
            instrument,
            BitFlags.clearFlags(31L, 18L));
        // A null result keeps the given instrument; both the field and the local parameter are
        // replaced so the quick setup pane gets the same contract as the rest of the dialog.
        if (clearinghouse != null) {
            this.instrument = clearinghouse;
            instrument = clearinghouse;
        }

        setTitle(Messages.getMessage("OrderEntry", "id_scalein_iceberg_title"));

        // The leg model and context must exist before the quick setup pane and add-button row,
        // which both receive the context.
        this.legModel = new ObjectList();
        this.legContext = new ComponentsContingency(this);

        this.accountCombo = new AccountComboBox("Account");
        // Runs before the account listener is attached at a later step, so its selection does not
        // reach the special instructions field through the listener.
        populateAccounts(account);
        // rebuildLegs reads the range, quantity and lots from this pane, so it must be created
        // before the first rebuildLegs call.
        this.quickSetup =
            new ScaleInIcebergPane(this.legContext, instrument, side, last, settings);
        this.legsPanel = new ComponentPanel();
        this.legs = new ObjectList();
        this.addLegRow = new AddButtonPanel(this.legContext);

        this.specialInstructions = new SpecialInstructionsField();
        this.specialInstructions.setBorder(
            BorderFactory.createEmptyBorder(5, 3, 5, 3));
        this.specialInstructions.addKeyListener(new SpecialInstructionsKeyListener(this));

        this.accountListener = new AccountListener(this);
        this.accountCombo.addComboListener(this.accountListener);

        // Sets the field's account directly, since the selection made by populateAccounts happened
        // before the listener existed.
        this.specialInstructions.updateAccount(getAccount());

        this.buttonPanel = new OkCancelPane(
            0,
            0,
            "Ok",
            "Cancel",
            IconLoader.loadIcon("ok"),
            IconLoader.loadIcon("cancel"));
        this.buttonPanel.addListener(getActionListener());

        // The option quote and price panel exist only when market access is granted; later code
        // checks both for null.
        if (FeatureGate.canAccessMarket(this.instrument)) {
            this.icebergSupport = new OptionQuote(this.instrument);
            this.icebergOption =
                new PriceLegPanel(this.instrument, 0, this.icebergSupport);
        }

        // Builds the initial ladder from the quick setup values and lays out the dialog for the
        // first time.
        rebuildLegs();
        // Fixes the legs panel to the height measured after the first build, so later rebuilds
        // keep that height.
        this.legsPanel.setFixedHeight(this.legsPanel.getPreferredSize().height);
    }

    /**
     * Releases the dialog and its components.
     */
    @Override
    public void destroy() {
        // Returns early when canClose() reports true, so nothing is released in that case.
        if (canClose()) {
            return;
        }

        // Leg views are destroyed one by one before the list holding them is released.
        Iterator iterator = this.legs.iterator();
        while (iterator.hasNext()) {
            LegPanel2 leg = (LegPanel2)iterator.next();
            leg.destroy();
        }
        this.legs.release();
        this.addLegRow.destroy();

        if (this.specialInstructions != null) {
            this.specialInstructions.destroy();
        }

        this.quickSetup.destroy();

        // The listener is removed before the pane is destroyed so no command reaches a released
        // dialog.
        this.buttonPanel.removeListener(getActionListener());
        this.buttonPanel.destroy();

        // The combo's listener is removed before dispose so account changes stop updating the
        // special instructions field.
        if (this.accountCombo != null) {
            this.accountCombo.removeComboListener(this.accountListener);
            this.accountCombo.dispose();
        }

        this.legModel.release();

        if (this.icebergOption != null) {
            this.icebergOption.destroy();
        }

        if (this.icebergSupport != null) {
            this.icebergSupport.release();
        }

        super.destroy();
    }

    /**
     * Populates the accounts combo with the trading-enabled accounts.
     *
     * @param account account number to show as current choice
     */
    private void populateAccounts(AccountDescription account) {
        try {
            OrderEntryAPI api = OrderEntryAPI.getInstance();
            CVS.order.TradingMode mode = OrderEntryController.getInstance().getTradingMode();
            // Accounts come from the current trading mode; only those that report isTrading are
            // offered.
            ObjectListView accounts = api.getRegularOrders(mode);

            ObjectList trades = new ObjectList();
            Iterator iterator = accounts.iterator();
            while (iterator.hasNext()) {
                AccountDescription candidate = (AccountDescription)iterator.next();
                if (candidate.isTrading()) {
                    trades.add(candidate);
                }
            }

            // Associated accounts are built from the filtered list, used only to order it, and
            // released right after the sort.
            AssociatedAccounts associated = new AssociatedAccounts(trades.iterator());
            Sorter.sort(trades, new AccountComparator(associated));
            associated.release();

            this.accountCombo.setAccounts(trades.getView());

            // With no account given, the controller's current account is the preferred choice.
            if (account == null) {
                OrderEntryController controller = OrderEntryController.getInstance();
                account = controller.getCurrentAccountState();
            }
            // The choice is applied only when the combo holds that account; otherwise the combo
            // keeps its own default selection.
            if (this.accountCombo.containsAccount(account)) {
                this.accountCombo.setSelectedItem(account);
            }
        } catch (Throwable e) {
            // Any failure leaves the combo with whatever was set before the error.
            ErrorReporter.report(e, getClass(), "Scale-in Iceberg: populate accounts combo");
        }
    }

    /**
     * Creates the top pane with accounts combo and instrument name.
     *
     * @return new top pane with accounts combo and instrument name
     */
    private ComponentPanel createAccountPane() {
        ComponentPanel panel = new ComponentPanel();
        try {
            Font font =
                FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

            this.accountCombo.setFont(font);
            this.accountCombo.refreshLayout();

            AutoSizeLabel accountLabel =
                new AutoSizeLabel(
                Messages.getMessage("Properties", "Account"));
            accountLabel.setFont(font);

            AutoSizeLabel labeledSymbol =
                new AutoSizeLabel(
                Messages.getMessage("Properties", "id_instrument"));
            labeledSymbol.setFont(font);

            // Label text is the instrument, a dash and its quote text, padded with one space at
            // each end.
            StringBuilder builder = new StringBuilder();
            builder.append(' ');
            builder.append(this.instrument);
            builder.append(" - ");
            builder.append(QuoteFormatter.quoteText(this.instrument));
            builder.append(' ');

            AutoSizeLabel symbol = new AutoSizeLabel(builder.toString());
            FontStyle fontStyle = FontStyle.STYLE_BOLD;
            symbol.setFont(FontFactory.getDefaultFontByStyle(fontStyle));
            symbol.setBorder(BorderFactory.createTitledBorder(""));

            // Two grid rows: the account label and combo, then the instrument label and symbol;
            // REMAINDER on the second item ends each row.
            panel.setLayout(new GridBagLayout());
            GridBagConstraints constraints = new GridBagConstraints();

            FontMetrics fontMetrics = getFontMetrics(font);
            constraints.fill = GridBagConstraints.BOTH;
            constraints.weightx = 1.0d;
            // The right inset of one space width separates each caption from its value.
            constraints.insets =
                new Insets(0, 0, 0, fontMetrics.stringWidth(" "));
            panel.add(accountLabel, constraints);

            constraints.gridwidth = GridBagConstraints.REMAINDER;
            constraints.insets = new Insets(0, 0, 0, 0);
            panel.add(this.accountCombo, constraints);

            constraints.gridwidth = 1;
            constraints.insets =
                new Insets(0, 0, 0, fontMetrics.stringWidth(" "));
            panel.add(labeledSymbol, constraints);
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            constraints.insets =
                new Insets(fontMetrics.stringWidth(" "), 0, 0, 0);
            panel.add(symbol, constraints);

            Border middle = BorderFactory.createTitledBorder("");
            Insets ins = new Insets(5, 5, 5, 0);
            Border margin = BorderFactory.createEmptyBorder(ins.top, ins.left, ins.bottom, ins.right);
            CompoundBorder outer = BorderFactory.createCompoundBorder(middle, margin);
            panel.setBorder(outer);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Scale-in Iceberg - create account pane");
        }
        // On failure the panel is returned as far as it was built, so the dialog still opens.
        return panel;
    }

    /**
     * Builds the dialog contents.
     */
    private void buildContent() {
        try {
            Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            // Built first so the combo and symbol labels get the plain font before layout.
            ComponentPanel accountPane = createAccountPane();

            ComponentPanel quickPanel = new ComponentPanel();
            Border empty = BorderFactory.createEmptyBorder(5, 5, 5, 0);
            quickPanel.setBorder(BorderFactory
                .createCompoundBorder(BorderFactory.createTitledBorder(
                null,
                Messages.getMessage("Properties", "id_quick_setup"),
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION,
                font), empty));
            quickPanel.setLayout(new BoxLayout(quickPanel, BoxLayout.Y_AXIS));
            quickPanel.add(this.quickSetup);
            quickPanel.add(Box.createHorizontalStrut(5));

            // Height of the first leg view; every leg is fixed to it and it sizes the scroll pane.
            int rowHeight = 0;

            // The option price panel sits under the quick setup, in bold, only when it was created
            // in the constructor.
            if (this.icebergOption != null) {
                quickPanel.add(Box.createVerticalStrut(10));
                FontStyle fontStyle = FontStyle.STYLE_BOLD;
                Font bold = FontFactory.getDefaultFontByStyle(fontStyle);
                this.icebergOption.setEmphasized(true);
                this.icebergOption.setFont(bold);
                quickPanel.add(this.icebergOption);
            }

            int totalHeight = 0;
            int maxWidth = 0;
            ComponentPanel legsHolder = new ComponentPanel();
            legsHolder.setLayout(new FlowLayout(FlowLayout.LEADING));
            this.legsPanel.setLayout(new GridBagLayout());
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            constraints.weightx = 1.0d;

            // One LegPanel2 per model leg, indexed by its position, which is what removeLeg later
            // receives.
            for (int i = 0; i < this.legModel.size(); i++) {
                IcebergLeg model = (IcebergLeg)this.legModel.get(i);
                LegPanel2 leg = new LegPanel2(this.legContext, model, i);
                this.legs.add(leg);
                // With a single leg each view is disabled; with two or more all are enabled.
                leg.setEnabled(this.legModel.size() > 1);

                this.legsPanel.add(leg, constraints);

                if (i == 0) {
                    rowHeight = leg.getPreferredSize().height;
                }

                totalHeight += leg.getPreferredSize().height;
                maxWidth = Math.max(maxWidth, leg.getPreferredSize().width);

                // Each leg is fixed to the first leg's height, so rows line up even if a later one
                // prefers more.
                leg.setFixedHeight(rowHeight);
            }

            // The add-button row always follows the last leg and adds its height to the total.
            this.legsPanel.add(this.addLegRow, constraints);
            totalHeight += this.addLegRow.getPreferredSize().height;

            this.legsPanel.moveBy(maxWidth + 30, totalHeight);
            legsHolder.add(this.legsPanel);
            this.legsPanel.moveBy(maxWidth + 30, totalHeight);

            JScrollPane pane = new JScrollPane(
                legsHolder,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            pane.setBorder(BorderFactory.createEmptyBorder());
            // Scrolling moves one leg row per step; with no legs both the step and the height
            // below are zero.
            pane.getVerticalScrollBar().setUnitIncrement(rowHeight);
            int width =
                legsHolder.getPreferredSize().width;
            // The viewport shows eight rows, e.g. a row height of 24 gives a preferred height of
            // 192 pixels.
            pane.setPreferredSize(new Dimension(width, rowHeight * 8));

            ComponentPanel ordersPanel = new ComponentPanel();
            ordersPanel.setLayout(new BoxLayout(ordersPanel, BoxLayout.Y_AXIS));
            ordersPanel.setBorder(BorderFactory
                .createCompoundBorder(BorderFactory.createTitledBorder(
                null,
                Messages.getMessage("Properties", "Orders"),
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION,
                font), empty));
            ordersPanel.add(pane);
            ordersPanel.add(Box.createVerticalGlue());

            ComponentPanel centerPanel = new ComponentPanel();
            centerPanel.setLayout(new BorderLayout(10, 10));
            centerPanel.add(quickPanel, BorderLayout.NORTH);
            centerPanel.add(ordersPanel, BorderLayout.CENTER);

            // Any missing or non-Boolean preference value leaves the field hidden.
            boolean showNotes = false;
            if (this.preferences != null) {
                Object registry = this.preferences.getValue("order preview - show special instructions");
                if (registry instanceof Boolean) {
                    showNotes = ((Boolean)registry).booleanValue();
                }
            }

            if (showNotes) {
                AccountDescription account = getAccount();
                // Even when enabled, the field is shown only if the selected account passes the
                // iceberg check.
                if (OrderEntryUtilities.isIcebergAllowed(account)) {
                    centerPanel.add(this.specialInstructions, BorderLayout.SOUTH);
                }
            }

            ComponentPanel container = new ComponentPanel();
            container.setBorder(
                BorderFactory.createEmptyBorder(5, 5, 5, 5));
            container.setLayout(new BorderLayout(10, 10));
            container.add(accountPane, BorderLayout.NORTH);
            container.add(centerPanel, BorderLayout.CENTER);
            container.add(this.buttonPanel, BorderLayout.SOUTH);
            add(container);
            add(Box.createVerticalStrut(10));
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Scale-in Iceberg: build content pane");
        }
    }

    /**
     * Rebuilds the dialog content.
     */
    private void rebuild() {
        try {
            // The quick setup model is reset before the views are torn down and rebuilt.
            resetQuickSetup();

            Iterator iterator = this.legs.iterator();
            while (iterator.hasNext()) {
                LegPanel2 leg = (LegPanel2)iterator.next();
                leg.destroy();
            }

            // Both lists are emptied so buildContent starts from no leg views and no children.
            this.legs.clear();
            this.legsPanel.removeAll();
            removeAll();
            buildContent();
            revalidate();
            repaint();

            // The quick setup refresh runs later on the event thread, after the new layout is in
            // place.
            SwingUtils.invokeLater(new QuickSetupRefreshTask(this));
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Scale-in Iceberg: rebuild");
        }
    }

    /**
     * Resets the model value for the quick setup pane.
     */
    private void resetQuickSetup() {
        this.quickSetup.reset();
    }

    /**
     * Refreshes the quick setup pane.
     */
    final void refreshQuickSetup() {
        this.quickSetup.refresh();
    }

    /**
     * Adds a new leg to the end of the current iceberg orders model.
     */
    final void addLeg() {
        try {
            // The new leg continues from the last one; an empty model makes this throw, and the
            // error is only reported.
            IcebergLeg model = (IcebergLeg)this.legModel.last();

            boolean buy = (this.side == Side.BUY);

            double last = model.getPrice();
            double tick = this.instrument.getTickSize();
            // Buy ladders go down and sell ladders go up by one tick, e.g. a buy with last 100.00
            // and tick 0.25 adds 99.75 with the same quantity and lots.
            double price = (buy) ? (last - tick) : (last + tick);
            // A NaN price, from a NaN leg price or tick size, adds no leg.
            if (!Double.isNaN(price) && price != -1) {
                IcebergLeg leg =
                    new IcebergLeg(
                        this.side,
                        this.instrument,
                        price,
                        model.getQuantity(),
                        model.getLots());
                this.legModel.add(leg);
                rebuild();

                // After the rebuild the quick setup range is set to the first and last leg prices
                // so it matches the ladder.
                model = (IcebergLeg)this.legModel.first();
                double from = model.getPrice();

                leg = (IcebergLeg)this.legModel.last();
                double to = leg.getPrice();

                this.quickSetup.setRange(from, to);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Failed to add new scale-in leg");
        }
    }

    /**
     * Removes the leg at the specified position in the current iceberg order model.
     *
     * @param position position of the leg to remove from the current iceberg order model
     */
    void removeLeg(int position) {
        try {
            // A null leg at that position means nothing is removed and nothing is rebuilt.
            IcebergLeg leg = (IcebergLeg)this.legModel.get(position);
            if (leg == null) {
                return;
            }

            // Removes that exact leg object, not one that merely equals it.
            this.legModel.removeIdentity(leg);
            rebuild();

            // The range is recomputed from the remaining legs; if none remain the error is
            // reported instead.
            leg = (IcebergLeg)this.legModel.first();
            double from = leg.getPrice();
            leg = (IcebergLeg)this.legModel.last();
            double to = leg.getPrice();

            this.quickSetup.setRange(from, to);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Failed to remove scale-in leg");
        }
    }

    /**
     * Rebuilds the current iceberg orders model from the range and levels in quick setup pane.
     */
    final void rebuildLegs() {
        try {
            // All ladder inputs are read from the quick setup pane at call time.
            double from = this.quickSetup.getFrom();
            double to = this.quickSetup.getTo();
            int qty = this.quickSetup.getQty();
            int lots = this.quickSetup.getLots();
            double tick = this.instrument.getTickSize();
            // BigDecimal steps avoid accumulating binary rounding, so repeated additions of the
            // tick land on exact decimal prices.
            BigDecimal step = BigDecimal.valueOf(tick);
            BigDecimal end = BigDecimal.valueOf(to);

            // The old model is discarded; the new ladder replaces it completely.
            this.legModel.clear();

            // Sell ladders run upward from "from" to "to" inclusive, e.g. from 100.00 to 100.50
            // with tick 0.25 gives 100.00, 100.25 and 100.50; if "from" is above "to" no leg is
            // made.
            if (this.side == Side.SELL) {
                for (BigDecimal last = BigDecimal.valueOf(from); last.compareTo(end) <= 0; last = last.add(step)) {
                    IcebergLeg leg = new IcebergLeg(this.side, this.instrument, last.doubleValue(), qty, lots);
                    this.legModel.add(leg);
                    // A tick size that is not positive gives only the start leg.
                    if (step.signum() <= 0) {
                        break;
                    }
                }
            } else {
                // Buy ladders run downward from "from" to "to" inclusive, e.g. from 100.50 to
                // 100.00 with tick 0.25 gives three legs; if "from" is below "to" no leg is made.
                for (BigDecimal last = BigDecimal.valueOf(from); last.compareTo(end) >= 0; last = last.subtract(step)) {
                    IcebergLeg leg = new IcebergLeg(this.side, this.instrument, last.doubleValue(), qty, lots);
                    this.legModel.add(leg);
                    // A tick size that is not positive gives only the start leg.
                    if (step.signum() <= 0) {
                        break;
                    }
                }
            }

            // Rebuilds the views from the new model even when the ladder is empty.
            rebuild();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Scale-in Iceberg: rebuild orders");
        }
    }

    /**
     * Handles the user commands.
     *
     * @param command command to handle
     */
    @Override
    protected void onCommand(String command) {
        // "Ok" closes the dialog only when an account is selected, has a provider, and is enabled
        // for trading; otherwise an error window is shown and the dialog stays open.
        if (command.equals("Ok")) {
            AccountDescription account = getAccount();
            if (account == null || account.getProvider() == null) {
                showError("The account is not valid");
            } else if (!account.isTrading()) {
                showError("The account is not enabled for trading");
            } else {
                this.confirmed = true;
                requestClose();
            }
        } else if (command.equals("Cancel")) {
            this.confirmed = false;
            requestClose();
        } else {
            // Commands other than "Ok" and "Cancel" go to the base class.
            super.onCommand(command);
        }
    }

    /**
     * Returns true if the order submission has been confirmed.
     *
     * @return true if the order submission has been confirmed
     */
    public boolean isConfirmed() {
        return this.confirmed;
    }

    /**
     * Returns the selected account or null if none selected.
     *
     * @return selected account or null if none selected
     */
    public AccountDescription getAccount() {
        AccountDescription account = null;
        try {
            // Any failure to read the combo is reported and null is returned.
            account = (AccountDescription)this.accountCombo.getSelectedItem();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Scale-in Iceberg - return the account");
        }
        return account;
    }

    /**
     * Creates new server-side orders from the current iceberg orders model.
     *
     * @return server-side orders
     */
    public ObjectList createServerOrders() {
        ObjectList orders = new ObjectList(this.legModel.size());
        try {
            // If no account is selected this throws; the error is reported and the orders built so
            // far are returned.
            MessageView accountDescriptor = getAccount().getDescriptor();

            String comment = null;
            if (this.specialInstructions != null) {
                comment = this.specialInstructions.getText();
            }

            boolean hasComment = false;
            // Only text with something other than whitespace counts as a comment for the orders.
            if (comment != null && comment.trim().length() > 0) {
                hasComment = true;
            }

            // Orders last for the day unless the "Default Order Lifetime" preference is exactly
            // "GTC".
            TimeInForce timeInForce = TimeInForce.DAY;
            if (this.preferences != null) {
                String value = (String)this.preferences.getValue("Default Order Lifetime");
                if (value.equals("GTC")) {
                    timeInForce = TimeInForce.GTC;
                }
            }

            Iterator iterator = this.legModel.iterator();
            while (iterator.hasNext()) {
                IcebergLeg leg = (IcebergLeg)iterator.next();
                // One limit iceberg order with server origin is made per leg, priced at the leg's
                // price for the leg's quantity.
                MultiLegOrder order = new MultiLegOrder();
                order.setPricing((Security)accountDescriptor);
                order.setTimeInForce(timeInForce);
                order.setCurrentLegInstrument(leg.getSide());
                order.setCurrentLegSecurity(leg.getInstrument());
                order.setPrice(leg.getPrice());
                order.setCurrentLegQuantity(leg.getQuantity());
                order.setOrderType(OrderType.LIMIT);
                order.setOrderFeature(OrderFeature.ICEBERG);
                order.setOrderOrigin(OrderOrigin.SERVER);

                // The allocation list holds a single entry, the leg's lot count.
                ObjectList allocations = new ObjectList(1);
                allocations.add(new Integer(leg.getLots()));
                order.setAllocations(allocations.getView());
                order.setRoutingPolicy(this.orderSource);

                // The comment is set only when it has non-blank text.
                if (hasComment) {
                    order.setExchange(comment);
                }

                orders.add(order);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Scale-in Iceberg (Server-Side) - return the contigencies tickets");
        }
        // On any failure the list holds only the orders added before it.
        return orders;
    }

    /**
     * Creates new client-side orders from the current iceberg orders model.
     *
     * @return client-side orders
     */
    public ObjectList createClientOrders() {
        ObjectList orders = new ObjectList(this.legModel.size());
        try {
            MessageView accountDescriptor = getAccount().getDescriptor();

            Iterator iterator = this.legModel.iterator();
            while (iterator.hasNext()) {
                IcebergLeg leg = (IcebergLeg)iterator.next();
                // One client-side iceberg order per leg, tied to the selected account's
                // descriptor.
                IcebergOrder order = new IcebergOrder();
                ((AccountOrder)order).setAccount(accountDescriptor);
                order.setBuySell(leg.getSide());
                order.setContract(leg.getInstrument());
                // Initial and increment quantity both take the leg's lots and the total takes its
                // quantity, e.g. quantity 5 with lots 1 gives total 5, initial 1 and increment 1.
                order.setIncrementQuantity(leg.getLots());
                order.setInitialQuantity(leg.getLots());
                order.setPrice(leg.getPrice());
                order.setTotalQuantity(leg.getQuantity());
                orders.add(order);
            }
        } catch (Throwable e) {
            // On failure, such as no selected account, the list holds only the orders added before
            // it.
            ErrorReporter.report(e, getClass(), "Scale-in Iceberg (Client-Side)- return the contigencies descriptor");
        }
        return orders;
    }

    /**
     * Shows the error dialog with a user-specified message.
     *
     * @param message user-specified message for the error dialog
     */
    private void showError(String message) {
        MessageWindow window = new MessageWindow(message);
        window.setTitle(Messages.getMessage("OrderEntry", "id_scalein_iceberg_title"));
        // The window is shown over this dialog and destroyed as soon as showPopupOnTop returns.
        window.showPopupOnTop(this, true);
        window.destroy();
    }
}
