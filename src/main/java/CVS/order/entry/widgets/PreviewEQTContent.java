/*
 * Builds the order preview panel for a MultiLegOrder and keeps the order and its editors in step.
 * The constructor creates editors for account, quantity, price, limit, order type, session,
 * lifetime and instructions, lays them out in buildLayout, then copies the editor values into the
 * order with applyOrder. Every editor reports through actionPerformed, where the submitting flag
 * screens events; Submit passes its checks first, then each action goes to an ActionTask. The
 * VirtualPLEngine model is shared: applyOrder asks it to update, and onMarketPriceUpdated feeds
 * its prices back as the defaults for newly enabled price fields. dispose detaches the
 * constructor's listeners and releases each component.
 */
package CVS.order.entry.widgets;

import CVS.AppVersion;
import CVS.CVSApplication;
import CVS.GeneralSettings;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.watermark.Overlay;
import CVS.ComponentsV2.watermark.Watermarks;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Instrument2;
import CVS.contract.PriceAdjustmentTracker;
import CVS.i18n.Messages;
import CVS.accounts.combo.SpecialInstructionsField;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderGroup;
import CVS.order.ExecutionMode;
import CVS.order.OpenClose;
import CVS.order.OrderFeature;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradeType;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.priceselector.PriceStepper;
import CVS.conditionalorders.ConditionalOrder;
import CVS.orderentry.OrderContextProvider;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.OrderTypePane;
import CVS.orderentry.OrderTypeSettings;
import CVS.orderentry.SecurityCache;
import CVS.orderentry.SettingsManager;
import CVS.orderentry.VirtualPLEngine;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.order.session.OrderLifetimeEditor;
import CVS.order.session.OrderSessionEditor;
import CVS.order.session.ParkCareEditor;
import CVS.order.session.UnderlyingPriceEditor;
import CVS.orderentry5.AdditionalInfoPane;
import CVS.order.cxlr.OrderControls;
import CVS.order.cxlr.OrderPreviewContext;
import CVS.order.cxlr.OrderPreviewDialog;
import CVS.order.cxlr.OrderSubmitter;
import CVS.order.cxlr.PreviewLastTickController;
import CVS.order.cxlr.StatusMessagePanel;
import CVS.orderentry3.EntryPreviewPanel;
import CVS.order.entry3.OrderEntryUtil;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.LogCategory;
import CVS.util.LogManager2;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;
import CVS.util.TimerRegistry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;

/**
 * The panel is its own action listener, preview context, submitter and account provider, so the
 * collaborators built in the constructor all call back into this one instance.
 */
public class PreviewEQTContent extends FormRowBuilder implements StringActionListener, OrderPreviewContext,
   OrderSubmitter, OrderContextProvider {

    /**
     * The steps must run in this order: editors that buildLayout reads are created first,
     * buildLayout creates orderTypeField, and only after that can applyOrder run and listeners be
     * attached to orderTypeField. The constructor also changes the given order, because it
     * rescales leg quantities and applyOrder writes the editor values into it.
     */
    public PreviewEQTContent(OrderControls orderTicket, AccountDescription startingAccount, MultiLegOrder order,
            int defaultLeg, OrderEvent orderEvent) {
        this.host = orderTicket;
        // The start time is measured so the construction time can be reported at the end through
        // EventReporter.
        final long start0 = System.currentTimeMillis();
        setBackground(Color.WHITE);
        this.layoutGroup = new ObjectList(1);
        this.order = order;

        // With no starting account the account pane starts with a null model and nothing selected,
        // and later code then relies on getModel's fallback account.
        MessageView initialModel = startingAccount != null ? startingAccount.getDescriptor() : null;
        this.accountSelector = new AccountPreviewPane("account", LabelPosition.LEFT, initialModel);
        this.accountSelector.addActionListener(getActionListener());

        // The underlying stays null when there is no order or its current leg has no security, and
        // the quote, price ladder and detail pane are then built around a null instrument.
        Instrument2 underlying = null;
        if (order != null && order.getCurrentLegSecurity() != null) {
            underlying = ContractFactory.getInstance().asBundle(order.getCurrentLegSecurity());
        }
        marketData = new OptionQuote(underlying);

        this.priceLadder = new PriceLegPanel(underlying, 0, marketData, new PriceTooltipCell(underlying, marketData,
                new QuantityFieldListener(this)));
        this.detailsPanel = new LegDetailsPane(underlying, marketData);
        
        this.hasPendingState = false;
        
        String title = Messages.getMessage("OrderEntry", "id_order_preview_uppercase");
        setTitle(title);
        // A conditional-order payload takes precedence for the title; the care-order title is used
        // only when the event is not a conditional order.
        if (orderEvent != null && orderEvent.getPayload() instanceof ConditionalOrder) {
            setTitle(title + "  Conditional Order(" + ((ConditionalOrder) orderEvent.getPayload()).getConditionalOrderId()
                    + ") Triggered");
        } else if (orderEvent != null && orderEvent.isDismissed() || order.getComment() != null) {
            // The order's comment fills the careOrderId placeholder of the message text, and the
            // map is cleared once the title is set.
            HashMap replacements = new HashMap();
            replacements.put("careOrderId", order.getComment());
            setTitle(title + " " + Messages.getMessage("OrderEntry", "title_add_exec_order_to_care_order", replacements));
            replacements.clear();
        }

        // regulate order quantity using account levels
       
        if (startingAccount instanceof AccountGroup2) {
            // For a group starting account, each leg quantity is divided by the account level with
            // integer division and floored at 1; for example quantity 10 with level 3 gives 10 / 3
            // = 3.
            int level = OrderEntryAPI.getInstance().getAccountLevel(startingAccount,
               OrderEntryController.getInstance().getTradingMode());
            for (int i = 0; i < this.order.getLegCount(); i++) {
                int legQuantity = this.order.getLegQuantity(i);
                legQuantity = Math.max(1, legQuantity / level);

                this.order.setLegQuantity(i, legQuantity);
            }
        }

        // When the selected account is a group, each leg quantity is multiplied by its level and
        // floored at 1, so the earlier example goes from 3 back to 3 * 3 = 9, and the remainder
        // lost in the division stays lost.
        if (this.accountSelector.getSelectedAccount() != null
                && this.accountSelector.getSelectedAccount() instanceof AccountGroup2) {
            int level = OrderEntryAPI.getInstance().getAccountLevel(this.accountSelector.getSelectedAccount(),
                  OrderEntryController.getInstance().getTradingMode());

            for (int i = 0; i < order.getLegCount(); i++) {
                int legQuantity = order.getLegQuantity(i);
                legQuantity = Math.max(1, legQuantity * level);

                order.setLegQuantity(i, legQuantity);
            }
        }

        this.previewTable = new EntryPreviewPanel(order, false, true);

        // The paper-trading overlay exists only while the Paper Trading setting is true;
        // initTooltips later puts it into layoutGroup, which getStyle exposes.
        this.paperTradingIndicator = isPaperTrading() ? Watermarks.createPaperTrade() : null;

        this.validator = new PriceAdjustmentTracker();
        // defaultPrice stays NaN until onMarketPriceUpdated fills it, while defaultLimitPrice
        // starts from the order's stop price, which may itself be NaN.
        this.defaultPrice = Double.NaN;
        this.defaultLimitPrice = order.getStopPrice();
        this.entryListener = new StateListener(this);
        this.marketDataModel = new VirtualPLEngine(order, true, true);
        // This panel is passed as the engine's account source; getModel answers with the selected
        // account or the controller's current one.
        this.marketDataModel.setAccountSource(this);
        this.rowModel = new PreviewLastTickController(order, marketDataModel);
        this.errorPane = new StatusMessagePanel(rowModel);
        // A fixed preferred size for the error pane gives assureWindowDimension a height to add
        // when the status bar is shown.
        this.errorPane.setPreferredSize(new Dimension(100, 50));

        this.lifetimeField = new OrderLifetimeEditor("Lifetime");
        this.lifetimeField.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
        this.lifetimeField.setAccount(accountSelector.getSelectedAccount());
        // Whether the lifetime editor can be changed comes from the order-type settings, not from
        // the order.
        this.lifetimeField.setEnabled(OrderTypeSettings.getInstance().isLifetimeEnabled());
        this.lifetimeField.setSecurity(order.getCurrentLegSecurity());

        // Loading here is safe before sessionCombo exists, because loadOrderFields writes only to
        // the lifetime editor.
        loadOrderFields(order);

        this.sessionCombo = new OrderSessionEditor(order, accountSelector.getSelectedAccount(), "Session", false);
        this.instructionsField = new SpecialInstructionsField(false);
        this.statusBar = new ParkCareEditor(false);
        this.statusBar.addListener(new ParkedStateListener(this));

        if (order != null) {
            // A parked order opens with Park ticked and a manual-execution order with Care ticked;
            // the second argument of false is passed to both setters.
            if (order.hasAccount(OrderFeature.PARKED)) {
                this.statusBar.setParkSelected(true, false);
            }

            if (order.getExecutionMode() == ExecutionMode.MANUAL_ORDER) {
                this.statusBar.setCareSelected(true, false);
            }
        }

        // getModel is used instead of the selector directly, so the status bar gets the
        // controller's current account when nothing is selected.
        this.statusBar.updateAccountAndSession(getModel(), this.sessionCombo.getSessionType());
        this.priceField = new UnderlyingPriceEditor("Price");
        this.priceField.setContract(underlying);
        this.limitField = new UnderlyingPriceEditor("Limit");
        this.limitField.setContract(underlying);

        // A single ItemSourceAdapter serves both steppers, so stepping the price or the limit
        // reaches the same listener.
        this.priceChangeListener = new ItemSourceAdapter(this);
        this.priceEditorBinding = new PriceStepper(priceChangeListener, priceField);
        this.priceEditorBinding.setEnabled(true);
        this.limitEditorBinding = new PriceStepper(priceChangeListener, limitField);
        this.limitEditorBinding.setEnabled(true);
        this.submitPanel = new OrderButtonsPane(order);
        this.marketOrderPanel = new MarketPanel("Market", order, false);

        // The loop keeps leg at the current leg only when that index lies within the leg count;
        // with 3 legs and current leg 5 it stays 0.
        int leg = 0;
        for (int i = 0; i < order.getLegCount(); i++) {
            if (i == order.getCurrentLeg()) {
                leg = i;
                break;
            }
        }

        // The account level and the market panel's quantity factor together set the quantity step;
        // updateQuantityIncrement recomputes the same product when either changes.
        int level = OrderEntryAPI.getInstance().getAccountLevel(accountSelector.getSelectedAccount(),
              OrderEntryController.getInstance().getTradingMode());
        int value = order.getLegQuantity(leg);
        int multiplier = marketOrderPanel.getQuantityFactor();
        
        // With a factor above 1 the quantity is lifted to at least one factor or rounded to the
        // nearest multiple: factor 5 turns 3 into 5 and 12 into Math.round(2.4) * 5 = 10.
        if (multiplier > 1) {
            if (value < multiplier) {
                value = multiplier;
            } else {
                value = Math.round((float) value / multiplier) * multiplier;
            }
        }
        
        // The step passed here is level * multiplier, the value updateQuantityIncrement later
        // compares against getQuantityValue.
        this.quantityField = new QuantityAndMonetaryFields("Quantity", underlying, order.getLegInstrument(leg),
           value, level * multiplier, EntryMode.PLACE_ORDER);

        // buildLayout needs the quantity, price, limit, lifetime and session editors created above
        // and creates orderTypeField itself, so it must run before applyOrder or any
        // orderTypeField listener.
        buildLayout();
        // The first applyOrder pushes the initial editor values into the order before any listener
        // is attached, so this write raises no action events through this panel.
        applyOrder(this.order, null);

        // The engine listener is added only after the first applyOrder, so the update that call
        // scheduled is not delivered to entryListener.
        this.marketDataModel.addListener(entryListener);
        // The same SubmitCancelListener watches quantity changes and start/stop events of the
        // price field.
        this.quantityListener = new SubmitCancelListener(this);
        this.quantityField.addActionListener(getActionListener());
        this.quantityField.addQuantityListener(this.quantityListener);

        if (this.priceField != null) {
            this.priceField.addListener(getActionListener());
            this.priceField.addStartStopListener(this.quantityListener);
            this.validator.register(priceField, "Price");
        }

        // orderTypeField is created inside buildLayout, which is why its listener can only be
        // attached at this point.
        this.orderTypeField.addListener(getActionListener());
        this.limitField.addListener(getActionListener());
        this.validator.register(limitField, "Limit");
        this.submitPanel.addActionListener(getActionListener());
        this.lifetimeField.addActionListener(getActionListener());
        this.sessionCombo.addActionListener(getActionListener());
        this.marketOrderPanel.addListener(getActionListener());

        this.keyHandler = new SpecialInstructionsKeyListener(this);
        this.instructionsField.addKeyListener(keyHandler);
        this.ancestorListener = new AncestorShownListener(this);
        this.addAncestorListener(ancestorListener);

        // Dismissed events and care orders hide the park/care bar and lock the account selector,
        // using the same condition as the title choice.
        if (orderEvent != null && orderEvent.isDismissed() || order.getComment() != null) {
            if (this.statusBar != null) {
                this.statusBar.setVisible(false);
            }

            if (this.accountSelector != null) {
                this.accountSelector.setEnabled(false);
            }
        }

        // The reset task is scheduled with zero delay on the Order Entry timer group, so it runs
        // after the constructor rather than inside it.
        ResetListener reset = new ResetListener(this);
        TimerRegistry.getInstance().getGroup("Order Entry").schedule(reset, 0L);

        // The end time is taken before initTooltips and before the subscription is created, so the
        // reported duration leaves out those steps.
        final long stop0 = System.currentTimeMillis();

        initTooltips();

        EventReporter.report("PreviewEQTContent:constructor exiting at " + System.currentTimeMillis()
                + " (it took " + (stop0 - start0) + "ms)", PreviewEQTContent.class);
        // The preview dialog subscription is created last and gets this panel both as its context
        // and as its submitter; dispose releases it first.
        this.subscription = new OrderPreviewDialog(this, this);
    }

    /**
     * When canClose() reports true the method returns at once and nothing is released. Otherwise
     * each listener added in the constructor is removed before its component is disposed, and
     * super.dispose runs last.
     */
    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        
        // The reference is set to null after release, so a later dispose call skips this step.
        if (subscription != null) {
            subscription.release();
            subscription = null;
        }

        this.removeAncestorListener(ancestorListener);
        this.instructionsField.removeKeyListener(keyHandler);
        this.instructionsField.dispose();

        if (statusBar != null) {
           statusBar.dispose();
        }

        // Listeners come off before release so the quantity editor cannot call back into this
        // panel while it is torn down.
        this.quantityField.removeActionListener(getActionListener());
        this.quantityField.removeQuantityListener(this.quantityListener);
        this.quantityField.release();
        this.priceEditorBinding.release();
        this.limitEditorBinding.release();

        if (this.priceField != null) {
            this.priceField.removeListener(getActionListener());
            this.priceField.removeStartStopListener(this.quantityListener);
            this.validator.unregister(priceField);
            this.priceField.dispose();
        }

        this.orderTypeField.removeListener(getActionListener());
        this.limitField.removeListener(getActionListener());
        this.validator.unregister(limitField);
        this.limitField.dispose();
        this.submitPanel.removeActionListener(getActionListener());
        this.lifetimeField.removeActionListener(getActionListener());
        this.sessionCombo.removeActionListener(getActionListener());
        this.marketOrderPanel.removeListener(getActionListener());

        // The force-order checkbox is always created in buildLayout, but the short-sell checkbox
        // exists only for a sell-side current leg, hence the null check.
        forceOrderCheckbox.removeCheckListener(forceOrderHandler);
        forceOrderCheckbox.dispose();

        if (shortSellCheckbox != null) {
            shortSellCheckbox.dispose();
        }

        this.marketOrderPanel.dispose();
        this.forceOrderHandler = null;
        this.specialInstructions.dispose();
        this.specialInstructionsHandler = null;
        this.marketDataModel.removeListener(entryListener);
        this.marketDataModel.release();
        this.submitPanel.dispose();
        this.rowModel.release();
        this.errorPane.dispose();
        this.lifetimeField.dispose();
        this.orderTypeField.dispose();
        this.sessionCombo.dispose();
        this.validator.release();
        this.priceLadder.dispose();
        this.detailsPanel.dispose();
        this.marketData.release();
        this.accountSelector.removeActionListener(getActionListener());
        this.accountSelector.dispose();
        this.layoutGroup.release();
        // stwlRow is always built; the session, value, market and extra rows are checked because
        // marketRow stays null when the market panel is unsupported.
        this.stwlRow.dispose();

        if (this.sessionRow != null) {
            this.sessionRow.dispose();
        }

        if (this.valueRow != null) {
            this.valueRow.dispose();
        }

        if (this.marketRow != null) {
            this.marketRow.dispose();
        }

        if (this.extraRow != null) {
            this.extraRow.dispose();
        }

        super.dispose();
    }

    /**
     * Fields are re-enabled first so updateEnabledFields can clear the price and limit editors
     * before applyOrder copies them into the order. updateSessionChoice runs after applyOrder, so
     * any session it forces reaches the order only on the next applyOrder.
     */
    final void refresh() {
        specialInstructions.onTicketChange((String) null);
        updateEnabledFields();
        updateMonetaryValue();
        applyOrder(order, null);
        updateSessionChoice();
        updateDetails();

    }

    /**
     * Builds all rows from the editors created in the constructor, sizes them to a shared width
     * and assembles the panel. The account pane, preview table, editor rows, price ladder and
     * submit buttons are stacked top to bottom in the content panel, with the details pane to the
     * west and, when configured, the error pane to the south.
     */
    private void buildLayout() {
        final Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        final Font boldDefaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        final Font tableFont = previewTable.getFont();
        final Font tableFontLarge = FontFactory.deriveFontBySize(tableFont, 16.0F);

        FontMetrics fm = getFontMetrics(boldDefaultFont);

        // ********* create all the row label
        JLabel accountLabel = new JLabel(Messages.getMessage("OrderEntry", "Account"));
        JLabel accountLabelEmpty = new JLabel();
        JLabel instructionsLabel = new JLabel(Messages.getMessage("OrderEntry", "id_instructions"));
        JLabel quantityLabel = new JLabel(Messages.getMessage("OrderEntry", "Quantity"));
        JLabel priceLabel = new JLabel(Messages.getMessage("OrderEntry", "Price"));
        JLabel typeLabel = new JLabel(Messages.getMessage("OrderEntry", "id_type"));
        JLabel sessionLabel = new JLabel(Messages.getMessage("OrderEntry", "Session"));
        JLabel dateLabel = new JLabel(Messages.getMessage("OrderEntry", "Lifetime"));
        JLabel valueLabel = new JLabel(Messages.getMessage("OrderEntry", "id_value"));
        JLabel limitLabel = new JLabel(Messages.getMessage("OrderEntry", "Limit"));
        JLabel stwlLabel = new JLabel(Messages.getMessage("OrderEntry", "id_stop_loss"));
        JLabel stwlTakeLabel = new JLabel(Messages.getMessage("OrderEntry", "id_take_profit"));
        JLabel marketLabel = new JLabel(Messages.getMessage("OrderEntry", "Market"));
        JLabel marketLabelEmpty = new JLabel();
        JLabel valueLabelEmpty = new JLabel();

        // The labels are gathered only so applyLabelFont can give them one font and one width; the
        // list is released straight after.
        ObjectList overallRtLabels = new ObjectList();
        overallRtLabels.add(accountLabel);
        overallRtLabels.add(accountLabelEmpty);
        overallRtLabels.add(instructionsLabel);
        overallRtLabels.add(quantityLabel);
        overallRtLabels.add(priceLabel);
        overallRtLabels.add(typeLabel);
        overallRtLabels.add(sessionLabel);
        overallRtLabels.add(dateLabel);
        overallRtLabels.add(valueLabel);
        overallRtLabels.add(limitLabel);
        overallRtLabels.add(stwlLabel);
        overallRtLabels.add(stwlTakeLabel);
        overallRtLabels.add(marketLabel);
        overallRtLabels.add(marketLabelEmpty);
        overallRtLabels.add(valueLabelEmpty);

        applyLabelFont(overallRtLabels.getView(), defaultFont);
        overallRtLabels.release();

        // ********* fix font size
        final int fixSpace = 20;

        // Each leg's bid and ask labels take the preview table's font so the quotes match the
        // table text.
        int i = 0;
        int overallRtLegSize = order.getLegCount();
        while (i < overallRtLegSize) {
            rowModel.getBidLabel(i).setFont(tableFont);
            rowModel.getAskLabel(i).setFont(tableFont);
            i++;
        }

        // The handler must exist before the force-order checkbox is created further down, because
        // it is registered on it there.
        forceOrderHandler = new ForceOrderCheckListener2(this);

        quantityField.setFieldFont(boldDefaultFont);

        // The field columns are raised to the bold font's line height when that height exceeds the
        // current quantity length.
        int fieldHeight = quantityField.getQuantityLength();
        if (fm.getHeight() > fieldHeight) {
            quantityField.setFieldColumns(fm.getHeight());
        }

        // A failure while attaching the logging quantity validator is reported and the layout
        // continues without it.
        try {
            quantityField.addQuantityValidator(
                    "Place Order Preview -> Quantity Field Observer -> Entry: "
                            + OrderTextFormatter.describeTicketCompact(order) + " -> ",
                    LogManager2.getInstance().getLog(LogCategory.OE), "order_entry");
        } catch (Exception e) {
            ErrorReporter.report(e, getClass());
        }

        // The shared editor width comes from the lifetime date text but is never smaller than the
        // quantity editor's digit width; most editor rows below use this value.
        int qtyWidth = calculateEditorWidth();
        if (qtyWidth < quantityField.getQuantityDigits()) {
            qtyWidth = quantityField.getQuantityDigits();
        }

        quantityField.setFieldSize(qtyWidth);

        // ********* string model radio button buttons
        ComponentPanel quantityRow;

        // When the quantity editor offers a radio choice between quantity and value, both rows are
        // built as radio rows; otherwise they are plain labeled rows.
        if (quantityField.getQuantityRadio() != null) {
            quantityRow = labeledRadioRow(quantityLabel, quantityField.getQuantityRadio(), quantityField.getQuantityComponent(),
                    true);
        } else {
            quantityRow = labeledRow(quantityLabel, quantityField.getQuantityComponent(), fixSpace);
        }

        if (quantityField.getMonetaryRadio() != null) {
            valueRow = labeledRadioRow(valueLabel, quantityField.getMonetaryRadio(), quantityField.getMonetaryComponent(), false);
        } else {
            valueRow = labeledRow(valueLabel, quantityField.getMonetaryComponent(), fixSpace);
        }

        priceField.setClearOnDisable(false);
        priceField.setFont(boldDefaultFont);

        // The ticket price is set as the price editor's price value, while the editor value itself
        // comes from the order's price.
        double tp = OrderEntryUtil.getTicketPrice(order);

        priceField.setPriceValue(tp);
        priceField.setValue(order.getPrice());
        priceField.setFieldWidth(qtyWidth);

        ComponentPanel priceRow = labeledRow(priceLabel, priceField, fixSpace);

        // The order-type pane is created here rather than in the constructor and starts from the
        // selected account, the current leg security and the order's routing.
        orderTypeField = new OrderTypePane("Order Type");
        orderTypeField.setSelection(accountSelector.getSelectedAccount());
        orderTypeField.setContract(order.getCurrentLegSecurity());
        orderTypeField.setFixedWidth(qtyWidth);

        ComponentPanel typeRow = labeledRow(typeLabel, orderTypeField, fixSpace);

        limitLabel.setFont(defaultFont);
        limitField.setFieldWidth(calculateEditorWidth());
        limitField.setClearOnDisable(false);
        limitField.setFont(boldDefaultFont);
        limitField.setPriceValue(tp);

        // The limit editor holds the stop price only for stop-with-limit routings other than plain
        // LIMIT; every other case starts it at NaN.
        if (OrderEntryUtilities.isStopWithLimitType(order.getRouting())) {
            limitField.setValue(order.getRouting() != OrderType.LIMIT ? order.getStopPrice() : Double.NaN);
        } else {
            limitField.setValue(Double.NaN);
        }

        ComponentPanel limitRow = labeledRow(limitLabel, limitField, fixSpace);

        lifetimeField.setFont(boldDefaultFont);
        lifetimeField.setLifetimeWidth(qtyWidth);
        lifetimeField.setLifetimeWidth(qtyWidth);

        ComponentPanel lifetimeRow = labeledRow(dateLabel, lifetimeField, fixSpace);

        // The session is derived from the current leg security, and the order-type pane receives
        // the same session so both agree when the panel opens.
        TradeType sessionPlaceholderType = OrderEntryUtilities.resolveSessionType(order.getCurrentLegSecurity());
        sessionCombo.setSessionType(sessionPlaceholderType);
        sessionCombo.setSessionWidth(qtyWidth);

        orderTypeField.setExecType(sessionPlaceholderType);
        orderTypeField.setOrderType(order.getRouting());

        sessionRow = labeledRow(sessionLabel, sessionCombo, fixSpace);

        ComponentPanel leftTopPane = new TransparentPanel();
        leftTopPane.setLayout(new BoxLayout(leftTopPane, BoxLayout.X_AXIS));
        leftTopPane.add(quantityRow);
        leftTopPane.add(Box.createHorizontalStrut(fixSpace));
        leftTopPane.add(Box.createHorizontalGlue());
        leftTopPane.add(valueRow);

        ComponentPanel leftMiddlePane = new TransparentPanel();
        leftMiddlePane.setLayout(new BoxLayout(leftMiddlePane, BoxLayout.X_AXIS));
        leftMiddlePane.add(typeRow);
        leftMiddlePane.add(Box.createHorizontalStrut(fixSpace));
        leftMiddlePane.add(Box.createHorizontalGlue());
        leftMiddlePane.add(sessionRow);

        ComponentPanel leftLowerPane = new TransparentPanel();
        leftLowerPane.setLayout(new BoxLayout(leftLowerPane, BoxLayout.X_AXIS));
        leftLowerPane.add(priceRow);
        leftLowerPane.add(Box.createHorizontalStrut(fixSpace));
        leftLowerPane.add(Box.createHorizontalGlue());
        leftLowerPane.add(lifetimeRow);

        ComponentPanel leftLowerPane2 = new TransparentPanel();
        leftLowerPane2.setLayout(new BoxLayout(leftLowerPane2, BoxLayout.X_AXIS));
        // The empty placeholder takes qtyWidth so the limit row lines up with the two-column rows
        // above it.
        ComponentPanel placeholder = new TransparentPanel();
        placeholder.setWidth2(qtyWidth);
        extraRow = labeledRow(valueLabelEmpty, placeholder, fixSpace);

        leftLowerPane2.add(limitRow);
        leftLowerPane2.add(Box.createHorizontalStrut(fixSpace));
        leftLowerPane2.add(Box.createHorizontalGlue());
        leftLowerPane2.add(extraRow);

        // The stop/limit row starts hidden; updateEnabledFields shows it only for the STWL order
        // type.
        stwlRow = new TransparentPanel();
        stwlRow.setLayout(new BoxLayout(stwlRow, BoxLayout.Y_AXIS));
        stwlRow.setVisible(false);
        stwlRow.add(Box.createVerticalStrut(5));
        stwlRow.add(leftLowerPane2);

        ComponentPanel leftPane = new TransparentPanel();
        leftPane.setLayout(new BoxLayout(leftPane, BoxLayout.Y_AXIS));
        leftPane.add(leftTopPane);
        leftPane.add(Box.createVerticalStrut(5));
        leftPane.add(leftMiddlePane);
        leftPane.add(Box.createVerticalStrut(5));
        leftPane.add(leftLowerPane);
        leftPane.add(stwlRow);

        this.marketOrderPanel.setFont(boldDefaultFont);
        this.marketOrderPanel.setEditorWidth(qtyWidth);

        // The market row exists only when the market panel reports support, and leftLowerPane3 is
        // filled only in that case.
        this.marketRow = null;
        if (this.marketOrderPanel.isSupported()) {
            this.marketRow = labeledRow(marketLabel, marketOrderPanel, fixSpace);
        }

        ComponentPanel leftLowerPane3 = new TransparentPanel();
        ComponentPanel marketWidget = new TransparentPanel();
        marketWidget.setWidth2(qtyWidth);

        ComponentPanel emptyPanel = labeledRow(marketLabelEmpty, marketWidget, fixSpace);
        if (marketRow != null) {
            leftLowerPane3.setLayout(new BoxLayout(leftLowerPane3, BoxLayout.X_AXIS));
            leftLowerPane3.add(emptyPanel);
            leftLowerPane3.add(Box.createHorizontalStrut(fixSpace));
            leftLowerPane3.add(Box.createHorizontalGlue());
            leftLowerPane3.add(marketRow);
        }

        // Both checkboxes get a fixed width of 30 plus the width of the short-sell caption in the
        // bold font, so they line up.
        int smallWidth = 30 + fm.stringWidth("Short Sell Order");
        forceOrderCheckbox = new CVSCheckBox("Force Order", Messages.getMessage("OrderEntry", "Force Order"));
        forceOrderCheckbox.setFixedWidth(smallWidth);
        forceOrderCheckbox.setFont(boldDefaultFont);
        forceOrderCheckbox.setOpaque(false);
        forceOrderCheckbox.addCheckListener(forceOrderHandler);

        ComponentPanel shortSellRow = new TransparentPanel();
        shortSellRow.setLayout(new BoxLayout(shortSellRow, BoxLayout.X_AXIS));
        shortSellRow.add(forceOrderCheckbox);
        shortSellRow.add(Box.createHorizontalStrut(20));
        shortSellRow.add(Box.createHorizontalGlue());

        // The short-sell checkbox is added only when the current leg's side is SELL.
        if (order.getCurrentLegInstrument() == Side.SELL) {
            shortSellCheckbox = new CVSCheckBox("Short Sell Order", Messages.getMessage("OrderEntry",
                  "Short Sell Order"));
            shortSellCheckbox.setFixedWidth(smallWidth);
            shortSellCheckbox.setFont(boldDefaultFont);
            shortSellCheckbox.setOpaque(false);
            shortSellRow.add(shortSellCheckbox);
        }

        ComponentPanel specialInstructionsBox = new TransparentPanel();
        specialInstructionsBox.setLayout(new BorderLayout(fixSpace, 0));
        specialInstructionsBox.add(instructionsField, BorderLayout.CENTER);
        specialInstructionsBox.add(instructionsLabel, BorderLayout.WEST);
        instructionsField.updateAccount(accountSelector.getSelectedAccount());

        // The instructions field shows the order's exchange value, and applyOrder writes the field
        // text back with setExchange.
        String instructions = order.getExchange();
        instructionsField.setText(instructions);
        instructionsField.setFont(defaultFont);

        // ********* submit button
        submitPanel.setFont(tableFontLarge);

        ComponentPanel tableBox = new TransparentPanel();
        tableBox.setLayout(new BorderLayout(fixSpace, 0));
        tableBox.add(accountLabelEmpty, BorderLayout.WEST);
        tableBox.add(previewTable, BorderLayout.CENTER);

        specialInstructionsHandler = new FieldEditabilityPolicy(this);
        specialInstructions = new AdditionalInfoPane(specialInstructionsHandler);

        priceLadder.setFont(tableFont);

        ComponentPanel rightPane = new TransparentPanel();
        rightPane.setLayout(new BoxLayout(rightPane, BoxLayout.Y_AXIS));

        // The market row block and the checkbox row are placed only when the market panel is
        // supported and the build is a development or test build.
        if (marketOrderPanel.isSupported() && AppVersion.isDevelOrTest()) {
            rightPane.add(leftLowerPane3);
            rightPane.add(Box.createVerticalStrut(5));
        }

        rightPane.add(leftPane);

        rightPane.add(Box.createVerticalStrut(30));

        // The special-instructions field is shown only when the preview setting asks for it, while
        // the AdditionalInfoPane below is always added.
        if (showSpecialInstructions()) {
            rightPane.add(specialInstructionsBox);
            rightPane.add(Box.createVerticalStrut(10));
        }
        rightPane.add(specialInstructions);
        rightPane.add(Box.createVerticalStrut(5));

        rightPane.add(statusBar);

        if (marketOrderPanel.isSupported() && AppVersion.isDevelOrTest()) {
            rightPane.add(Box.createVerticalStrut(5));
            rightPane.add(shortSellRow);
            rightPane.add(Box.createVerticalStrut(5));
        }

        // Now that everything is put together
        this.contentPanel = new TransparentPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        final int right = 25;
        contentPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, right));

        contentPanel.add(Box.createVerticalStrut(20));
        contentPanel.add(accountSelector);
        contentPanel.add(Box.createVerticalStrut(30));
        contentPanel.add(tableBox);
        contentPanel.add(Box.createVerticalStrut(30));
        contentPanel.add(rightPane);
        contentPanel.add(Box.createVerticalStrut(30));
        contentPanel.add(priceLadder);
        contentPanel.add(Box.createVerticalStrut(30));
        contentPanel.add(submitPanel);

        // and decide the layout for this Window
        setLayout(new BorderLayout(30, 10));
        add(contentPanel, BorderLayout.CENTER);
        add(detailsPanel, BorderLayout.WEST);

        // With the status bar shown the error pane goes south and the outer margin is 5 on all
        // sides; without it the bottom margin grows to 25.
        if (showStatusBar()) {
            errorPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                    .createEmptyBorder(0, 0, 0, 0), errorPane.getBorder()));
            add(errorPane, BorderLayout.SOUTH);

            final int margin = 5;
            setBorder(BorderFactory.createEmptyBorder(margin, margin, margin, margin));
        } else {
            final int margin = 25;
            setBorder(BorderFactory.createEmptyBorder(5, 5, margin, 5));
        }

        // The table text width is clamped from the details pane width plus 90, the content panel's
        // preferred width and the table's maximum width.
        int preferredWidth = contentPanel.getPreferredSize().width;
        int maxTableWidth = previewTable.getMaxWidth();

        final int margin = 90;
        int tableWidth = clampWidth(detailsPanel.getPreferredSize().width + margin, preferredWidth,
           maxTableWidth);

        previewTable.setTextWidth(tableWidth);
        // Right padding starts at the lifetime editor's active width so the right-hand column
        // lines up with it.
        updateRightPadding(lifetimeField.getActiveWidth());

        assureWindowDimension();
    }

    /**
     * Every action from the editors arrives here; any Throwable is reported together with the
     * action string rather than thrown back to the caller.
     */
    @Override
    public void actionPerformed(final String str) {
        try {
            handleAction(str);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "OP - actions performed: " + str);
        }
    }

    /**
     * Submit is checked in this order: submit enabled, account selected, leg sessions consistent,
     * pending price changes committed, no error text. Any failed check stops here, and every other
     * action goes straight to the ActionTask.
     */
    private void handleAction(final String str) {
        // While applyOrder is writing the order, events raised by its own editor updates are
        // dropped here.
        if (submitting) {
            return;
        }

        if (str.equals("Submit")) {
            if (!submitPanel.isSubmitEnabled()) {
                return;
            }

            if (this.accountSelector.getSelectedAccount() == null) {
                MessageWindow orderEntryAlert = new MessageWindow(Messages.getMessage("OrderEntry",
                      "Invalid account"));
                orderEntryAlert.show(PreviewEQTContent.this, Messages.getMessage("OrderEntry",
                      "Warning"), true);
                return;
            }

            if (!validateLegSessions()) {
                return;
            }

            if (!this.validator.commitChanges()) {
                return;
            }

            // A non-empty error-pane message blocks submission; it is shown inside the correction
            // message, with the pane's error text as the title or a generic Error title when that
            // is null.
            String errorMessage = this.errorPane.getMessageText();
            if (errorMessage != null && errorMessage.length() > 0) {
                HashMap replacements = new HashMap(2);
                replacements.put("error", errorMessage);
                replacements.put("lineSeparator", "\n");

                String errorReport = Messages.getMessage("OrderEntry", "id_correct_error",
                      replacements);
                MessageWindow messageWindow = new MessageWindow(errorReport, MessageWindow.errorLevel);
                messageWindow.show(PreviewEQTContent.this, (this.errorPane.getErrorText() == null ? Messages.getMessage(
                      "OrderEntry", "Error") : this.errorPane.getErrorText()), true);
                return;
            }
        }

        // Each action that gets this far, Submit included, is handed to an ActionTask through
        // SwingUtils.runLargeOperationNamed.
        SwingUtils.runLargeOperationNamed(new ActionTask(this, str), "OP - Action Performed - LOW");
    }

    /**
     * One empty border with the given right inset is shared by the session, market, value and
     * extra rows; a failure is reported rather than thrown.
     */
    private void updateRightPadding(final int width) {
        try {
            Border delta = BorderFactory.createEmptyBorder(0, 0, 0, width);
            this.sessionRow.setBorder(delta);
            if (this.marketRow != null) {
                this.marketRow.setBorder(delta);
            }
            this.valueRow.setBorder(delta);
            if (this.extraRow != null) {
                this.extraRow.setBorder(delta);
            }

        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Preview EQT Content - update right side padding");
        }
    }

    @Override
    public MultiLegOrder getOrder() {
        return this.order;
    }

    /**
     * No order group is supplied as a quote source; this method always returns null.
     */
    @Override
    public OrderGroup getQuoteSource() {
        return null;
    }

    /**
     * Enables the price and limit editors for the selected order type and clears each one the type
     * cannot use, so applyOrder later copies NaN for it.
     */
    final void updateEnabledFields() {
        // disable price
        OrderType orderType = this.orderTypeField.getOrderType();

        if (orderType == OrderType.STWL) {
            this.stwlRow.setVisible(true);
        } else {
            this.stwlRow.setVisible(false);
        }

        // A non-limit type sets the price editor to NaN before disabling it, so a stale price is
        // not kept.
        if (priceField != null) {
            if (!OrderEntryUtilities.isLimitType(orderType)) {
                priceField.setValue(Double.NaN);
            }
            priceField.setEnabled(OrderEntryUtilities.isLimitType(orderType));
        }

        if (this.limitField != null) {
            if (!OrderEntryUtilities.isStopWithLimitType(orderType)) {
                limitField.setValue(Double.NaN);
            }

            this.limitField.setEnabled(OrderEntryUtilities.isStopWithLimitType(orderType));
        }

        this.lifetimeField.setOrderType(orderType);

        // Padding is reset to zero only for lifetimes other than FAK and GTD; for those two, the
        // padding set during buildLayout stays.
        if (this.lifetimeField.getLifetime() != TimeInForce.FAK
                && this.lifetimeField.getLifetime() != TimeInForce.GTD) {
            updateRightPadding(0);
        }
    }

    /**
     * Copies the editor state into the order: quantity and session security for the current leg,
     * prices by order type, routing, instructions and lifetime. It then refreshes the preview
     * table and asks the market-data model to update. The text argument is passed on to the
     * special-instructions pane.
     */
    private void applyOrder(MultiLegOrder order, String text) {
        // Setting submitting makes handleAction ignore events that these writes raise through the
        // editors.
        submitting = true;

        try {
            // Locking the order lets the leg, price and routing writes be applied as one step with
            // respect to other code that locks the same order.
            synchronized (order) {
                boolean marketDataUpdateRequired = false;
                TradeType executionType = this.sessionCombo.getSessionType() != null ? this.sessionCombo.getSessionType() : null;

                // Only the current leg is written: its quantity comes from the quantity editor and
                // its security is converted to the session chosen in sessionCombo.
                for (int i = 0; i < order.getLegCount(); i++) {
                    if (i == order.getCurrentLeg()) {
                        int spinnerValue = this.quantityField.getQuantity();
                        order.setLegQuantity(i, spinnerValue);

                        final SecurityCache cache = SecurityCache.getInstance();
                        // The security is normalized through the SecurityCache before conversion,
                        // and a market-data update is scheduled after each conversion.
                        Contract currentSecurity = cache.normalize(order.getLegSecurity(i));

                        if (marketDataUpdateRequired || true) {
                            order.setLegSecurity(i, cache.convert(currentSecurity,
                                    OrderEntryUtilities.sessionTypeToCode(executionType)));

                            this.marketDataModel.scheduleUpdate();
                        }

                        order.setLegPrice(i, (OpenClose) null);
                    }
                }

                OrderType orderType = this.orderTypeField.getOrderType();

                double price = this.priceField != null ? priceField.getValue() : Double.NaN;
                double limitPrice = this.limitField != null ? limitField.getValue() : Double.NaN;

                // The price is kept only for limit types and the stop price only for
                // stop-with-limit types; both become NaN otherwise, and max floor is always
                // cleared.
                order.setPrice(OrderEntryUtilities.isLimitType(orderType) ? price : Double.NaN);
                order.setStopPrice(OrderEntryUtilities.isStopWithLimitType(orderType) ? limitPrice : Double.NaN);
                order.setMaxFloor(Double.NaN);

                // On a switch from a non-limit routing to a limit type with an empty price editor,
                // the default price fills both; for example, switching from market to limit with
                // defaultPrice 101.5 sets price 101.5.
                if (!OrderEntryUtilities.isLimitType(order.getRouting())
                        && OrderEntryUtilities.isLimitType(orderType) && this.priceField != null
                        && Double.isNaN(this.priceField.getValue())) {
                    this.priceField.setValue(this.defaultPrice);
                    order.setPrice(this.defaultPrice);
                }

                if (!OrderEntryUtilities.isStopWithLimitType(order.getRouting())
                        && OrderEntryUtilities.isStopWithLimitType(orderType) && this.limitField != null
                        && Double.isNaN(this.limitField.getValue())) {
                    this.limitField.setValue(this.defaultLimitPrice);
                    order.setStopPrice(this.defaultLimitPrice);
                }

                // The routing is written only after the two checks above, because those compare
                // the old routing with the newly selected type.
                order.setRouting(orderType);
                order.setExchange(instructionsField.getText());

                // The session counts as changed when the type derived from the converted leg
                // security differs from the combo's choice; a change schedules a full update,
                // otherwise only entryUpdated is called.
                boolean sessionChanged = false;
                if (OrderEntryUtilities.resolveSessionType(order.getCurrentLegSecurity()) != executionType) {
                    sessionChanged = true;
                }

                saveOrderFields(order);

                this.previewTable.refresh();
                if (sessionChanged) {
                    this.marketDataModel.scheduleUpdate();
                } else {
                    this.marketDataModel.entryUpdated();
                }

                this.rowModel.determineTickSource();
                specialInstructions.onSelectionChange(text);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass());
        }

        // This line is reached even after a caught failure in the block above, so the flag cannot
        // stay set.
        submitting = false;

        // Resizing and redrawing run outside the order lock, and a failure there is reported
        // separately.
        try {
            this.assureWindowDimension();
            this.repaintPreview();
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "PreviewEQTContent - assure Window Dimension: ");
        }
    }

    /**
     * The Paper Trading setting is cast straight to Boolean and unboxed.
     */
    private boolean isPaperTrading() {
        return ((Boolean) SettingsManager.getInstance().getSetting("Paper Trading")).booleanValue();
    }

    /**
     * The order's sequence value is shown as the lifetime editor's minimum quantity, which
     * saveOrderFields writes back for FAK.
     */
    private void loadOrderFields(MultiLegOrder order) {
        TimeInForce timeInForce = order.getTimeInForce();
        this.lifetimeField.setLifetime(timeInForce);
        this.lifetimeField.setDateMillis(order.getExpireTime());
        this.lifetimeField.setMinQty(order.getSequence());
    }

    /**
     * The lifetime is always stored. The expiry time is written only for GTD, and the minimum
     * quantity only for FAK when it is above zero, so a zero keeps the order's previous sequence.
     */
    private void saveOrderFields(MultiLegOrder order) {
        TimeInForce lifetime = this.lifetimeField.getLifetime();
        order.setTimeInForce(lifetime);

        if (lifetime == TimeInForce.GTD) {
            order.setExpireTime(this.lifetimeField.getDateMillis());
        } else if (lifetime == TimeInForce.FAK) {
            int minQty = lifetimeField.getMinQtyWidth();
            if (minQty > 0) {
                order.setSequence(minQty);
            }
        }
    }

    /**
     * Falls back to the controller's current account state when nothing is selected, so callers
     * may still get null if that is also null.
     */
    @Override
    public AccountDescription getModel() {
        AccountDescription account = this.accountSelector.getSelectedAccount();

        if (account == null) {
            account = OrderEntryController.getInstance().getCurrentAccountState();
        }

        return account;
    }

    /**
     * Checks each leg's security against the chosen session: a precision value of 1 is counted as
     * a pit leg and 2 as electronic. An electronic session with a pit leg, or a pit session with
     * an electronic leg, shows an error over the active window and returns false.
     */
    private boolean validateLegSessions() {
        boolean electronicLegFound = false;
        boolean pitLegFound = false;
        boolean unspecifiedLegFound = false;

        for (int legIndex = 0; legIndex < order.getLegCount(); legIndex++) {
            Contract contract = order.getLegSecurity(legIndex);

            if (contract != null) {
                byte mode = contract.getInstrument().getPrecision();

                if (mode == 1) {
                    pitLegFound = true;
                } else if (mode == 2) {
                    electronicLegFound = true;
                } else if (mode == 0) {
                    unspecifiedLegFound = true;
                }
            }
        }

        TradeType orderMode = this.sessionCombo.getSessionType();

        if (orderMode == TradeType.ELECTRONIC && pitLegFound) {
            HashMap variables = new HashMap(1);
            variables.put("separator", "\n");
            String message = Messages.getMessage("OrderEntry",
                  "order ticket: pit-traded leg session vs electronic combo session", variables);
            MessageWindow dialog = new MessageWindow(message, MessageWindow.errorLevel);
            dialog.show(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage(
                  "OrderEntry", "Order Entry Error"), true);
            dialog.dispose();
            return false;
        }

        if (orderMode == TradeType.PIT_TRADED && electronicLegFound) {
            HashMap variables = new HashMap(1);
            variables.put("separator", "\n");
            String message = Messages.getMessage("OrderEntry",
                  "order ticket: electronic leg session vs pit-traded combo session", variables);
            MessageWindow dialog = new MessageWindow(message, MessageWindow.errorLevel);
            dialog.show(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage(
                  "OrderEntry", "Order Entry Error"), true);
            dialog.dispose();
            return false;
        }

        return true;
    }

    /**
     * When the contract has no pit version the combo is forced to electronic and disabled; with no
     * electronic version it is forced to pit. When both exist the combo is left as it is and is
     * not re-enabled here.
     */
    private void updateSessionChoice() {
        Contract contract = this.order.getCurrentLegSecurity();
        ContractFactory resolver = ContractFactory.getInstance();
        Contract pitVersion = resolver.applyMode(contract, (byte) 1);
        Contract electronicVersion = resolver.applyMode(contract, (byte) 2);

        if (pitVersion == null) {
            sessionCombo.setSessionType(TradeType.ELECTRONIC);
            sessionCombo.setEnabled(false);
        } else if (electronicVersion == null) {
            sessionCombo.setSessionType(TradeType.PIT_TRADED);
            sessionCombo.setEnabled(false);
        }

        // The order-type pane always follows the combo's session after this check.
        this.orderTypeField.setExecType(sessionCombo.getSessionType());
    }

    private boolean showSpecialInstructions() {
        return ((Boolean) (OrderEntrySettings.getInstance()).getValue("order preview - show special instructions")).booleanValue();
    }

    private boolean useArrowKeys() {
        return ((Boolean) GeneralSettings.getInstance().getProperties().getProperty(
              "Use UP / DOWN arrows in number editors").getValue()).booleanValue();
    }

    private boolean showStatusBar() {
        return ((Boolean) (OrderEntrySettings.getInstance()).getValue("order preview - show status bar")).booleanValue();
    }

    /**
     * The four focus checks each read the same default-focus setting and compare it with one exact
     * string.
     */
    private boolean isDefaultFocusYes() {
        if (((String) (OrderEntrySettings.getInstance()).getValue("order preview - default focus"))
                .equals("Yes")) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isDefaultFocusNo() {
        if (((String) (OrderEntrySettings.getInstance()).getValue("order preview - default focus"))
                .equals("No")) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isDefaultFocusQuantity() {
        if (((String) (OrderEntrySettings.getInstance()).getValue("order preview - default focus"))
                .equals("Quantity")) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isDefaultFocusPrice() {
        if (((String) (OrderEntrySettings.getInstance()).getValue("order preview - default focus"))
                .equals("Price")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads whether Enter in the special-instructions field submits the order.
     */
    final boolean isSubmitOnEnter() {
        return ((Boolean) (OrderEntrySettings.getInstance()).getValue("order preview - submitting order in special instructions field")).booleanValue();
    }

    /**
     * Width is the insets plus the details width, 30 spare and the content width; for example
     * insets 5 and 5, details 200 and content 600 give 840. Height uses the taller of the two
     * panes plus insets, and another 30 plus the status height when the status bar is shown.
     */
    final void assureWindowDimension() {
        try {
            Dimension previewSize = contentPanel.getPreferredSize();
            Dimension detailsSize = detailsPanel.getPreferredSize();
            Dimension statusSize = errorPane.getPreferredSize();

            Insets insets = getInsets();
            final int spare = 30;

            int width = insets.left + detailsSize.width + spare + previewSize.width + insets.right;
            int height = insets.top + Math.max(detailsSize.height, previewSize.height) + insets.bottom;

            if (showStatusBar()) {
                height += spare + statusSize.height;
            }

            setSize2(new Dimension(width, height));
            // The host's hide4 follows each resize, and repaintPreview calls show4, which
            // applyOrder does right after this method.
            host.hide4();
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "PreviewEQTContent.assureWindowDimension()");
        }
    }

    private void repaintPreview() {
        host.show4();
    }

    /**
     * Only stores the price in the order; no submission or validation happens here.
     */
    @Override
    public void submitAt(final double price) {
        if (order != null) {
            order.setPrice(price);
        }
    }

    /**
     * Routes through handleAction, so a programmatic submit passes the same checks as the Submit
     * button.
     */
    @Override
    public void submit() {
        handleAction("Submit");
    }

    /**
     * Width is the rendered lifetime date text plus twice the text editor's right inset, plus 20
     * when arrow keys are enabled in number editors or 40 otherwise; a 100-pixel text with inset 2
     * gives 124 or 144. Returns 0 if measuring fails.
     */
    private int calculateEditorWidth() {
        int qtyLength = 0;
        try {
            FontMetrics fm = getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
            String s = lifetimeField.getDateField().getDisplayText();
            int l = fm.stringWidth(s)

            + lifetimeField.getDateField().getTextEditor().getInsets().right * 2;

            final int fixSpace = 20;

            if (useArrowKeys()) {
                qtyLength = l + fixSpace;
            } else {
                qtyLength = l + 2 * fixSpace;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "calculateEditorWidth()");
        }

        return qtyLength;
    }

    private StringActionListener getActionListener() {
        return this;
    }

    /**
     * The title is shown through the host's status text, not through a frame title.
     */
    private void setTitle(final String title) {
        host.setStatus(title);
    }

    final void setStatusVisible(boolean visible) {
        host.setPreviewVisible(visible);
    }

    @Override
    public JComponent getView() {
        return this;
    }

    /**
     * The returned view reflects layoutGroup, which initTooltips fills with the paper-trading
     * overlay when there is one.
     */
    @Override
    public ObjectListView getStyle() {
        return layoutGroup.getView();
    }

    /**
     * The list is cleared before the overlay is added, so calling this again never duplicates it.
     */
    private void initTooltips() {
        synchronized (layoutGroup) {
            layoutGroup.clear();

            if (paperTradingIndicator != null) {
                layoutGroup.add(paperTradingIndicator);
            }
        }

    }

    /**
     * Gives focus by the default-focus setting: the first focusable part of the quantity or price
     * editor, or the submit or cancel button. Any other value leaves focus untouched.
     */
    final void applyDefaultFocus() {
        try {
            if (isDefaultFocusQuantity()) {
                JComponent quantityComponent = this.quantityField.getQuantityComponent();

                if (quantityComponent != null) {
                    Component component = SwingUtils2.findFocusableComponent(quantityComponent);

                    if (component != null) {
                        component.requestFocus();
                    }
                }
            } else if (isDefaultFocusPrice()) {
                if (priceField != null) {
                    Component component = SwingUtils2.findFocusableComponent(priceField);

                    if (component != null) {
                        component.requestFocus();
                    }
                }
            } else if (isDefaultFocusYes()) {
                submitPanel.focusSubmit();
            } else if (isDefaultFocusNo()) {
                submitPanel.focusCancel();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "OP - EQT - event: ancestor added");
        }
    }

    /**
     * The extra-info pane is refreshed only while visible. An order price replaces defaultPrice,
     * and the market price fills it only while it is NaN, so price 100 with market 99 gives 100
     * and a NaN price gives 99. defaultLimitPrice follows the stop price the same way, else
     * OrderEntryUtil.defaultIfNaN supplies it.
     */
    final void onMarketPriceUpdated() {
        try {
            if (specialInstructions != null && specialInstructions.isVisible()) {
                specialInstructions.onPriceChange(marketDataModel);
                assureWindowDimension();
                repaintPreview();
            }

            double marketPrice = this.marketDataModel.getPrice(order.getCurrentLeg());

            if (!Double.isNaN(order.getPrice())) {
                this.defaultPrice = order.getPrice();
            }

            if (Double.isNaN(this.defaultPrice)) {
                this.defaultPrice = marketPrice;
            }

            if (!Double.isNaN(order.getStopPrice())) {
                this.defaultLimitPrice = order.getStopPrice();
            }

            if (Double.isNaN(this.defaultLimitPrice)) {
                this.defaultLimitPrice = OrderEntryUtil.defaultIfNaN(order.getCurrentLegSecurity(), order.getCurrentLegInstrument(), order.getPrice(), marketPrice);
            }

        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "OP - EQT - event: pl market price updated");
        }
    }

    /**
     * Position updates refresh the extra-info pane and resize the window only while that pane is
     * visible.
     */
    final void onPositionsUpdated() {
        try {
            if (specialInstructions != null && specialInstructions.isVisible()) {
                specialInstructions.onPositionChange(marketDataModel);
                assureWindowDimension();
                repaintPreview();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "OP - EQT - event: pl positions set updated");
        }
    }

    /**
     * Sets the font on every label and then forces minimum, maximum and preferred widths to the
     * widest text, keeping each height; labels 40, 65 and 52 pixels wide all become 65. Empty or
     * null input is ignored.
     */
    private void applyLabelFont(ObjectListView labels, Font f) {
        try {
            if (f == null || labels == null || labels.size() == 0) {
                return;
            }

            int maxWidth = 0;

            for (int i = 0; i < labels.size(); i++) {
                JLabel label = (JLabel) labels.get(i);
                label.setFont(f);

                maxWidth = Math.max(maxWidth, label.getFontMetrics(f).stringWidth(label.getText()));
            }

            for (int i = 0; i < labels.size(); i++) {
                JLabel label = (JLabel) labels.get(i);

                Dimension d = label.getMinimumSize();
                label.setMinimumSize(new Dimension(maxWidth, d.height));

                d = label.getMaximumSize();
                label.setMaximumSize(new Dimension(maxWidth, d.height));

                d = label.getPreferredSize();
                label.setPreferredSize(new Dimension(maxWidth, d.height));
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "OP - EQT - update labels");
        }
    }

    /**
     * The quantity editor's value conversion uses the price editor's value, or the current leg's
     * market price when the price is NaN.
     */
    final void updateMonetaryValue() {
        try {
            double exchangeRate = priceField.getValue();

            if (Double.isNaN(exchangeRate)) {
                exchangeRate = this.marketDataModel.getPrice(order.getCurrentLeg());
            }

            quantityField.setExchangeRate(exchangeRate);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OP - EQT - update monetary value");
        }
    }

    /**
     * Only the price editor's value goes to the details pane; the other two prices are passed as
     * NaN.
     */
    final void updateDetails() {
        try {
            double price = priceField.getValue();
            detailsPanel.setMarketPrices(price, Double.NaN, Double.NaN);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "OP - EQT - update details");
        }
    }

    /**
     * The new step is account level times quantity factor. When it differs from the editor's
     * current step the quantity is scaled and rounded, floored at 1: 10 at old step 2 and new step
     * 6 becomes round(60 / 2.0) = 30, and the new step becomes the editor's minimum.
     */
    final void updateQuantityIncrement() {
        try {
            int bandIncrement = OrderEntryAPI.getInstance().getAccountLevel(
               accountSelector.getSelectedAccount(), OrderEntryController.getInstance().getTradingMode());

            bandIncrement *= marketOrderPanel.getQuantityFactor();

            int currentValue = quantityField.getQuantity();
            int oldIncrement = quantityField.getQuantityValue();

            if (oldIncrement != bandIncrement) {
                int newValue = Math.max(1, (int) Math.round((currentValue * bandIncrement) / (double) oldIncrement));
                quantityField.setQuantityMinimum(bandIncrement);
                quantityField.setQuantity(newValue);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "OP - EQT - update quantity increment");
        }
    }

    private ForceOrderCheckListener2 forceOrderHandler;
    private FieldEditabilityPolicy specialInstructionsHandler;
    /**
     * The order being previewed; the constructor and applyOrder change it in place.
     */
    MultiLegOrder order;
    private QuantityAndMonetaryFields quantityField;
    UnderlyingPriceEditor priceField;
    private ComponentPanel sessionRow;
    OrderSessionEditor sessionCombo;
    OrderTypePane orderTypeField;
    OrderLifetimeEditor lifetimeField;

    UnderlyingPriceEditor limitField;

    private EntryPreviewPanel previewTable;
    VirtualPLEngine marketDataModel;
    /**
     * Price filled into the price editor when a limit type is chosen on an empty editor;
     * onMarketPriceUpdated keeps it current.
     */
    double defaultPrice;
    /**
     * Stop price filled into the limit editor when a stop-with-limit type is chosen on an empty
     * editor.
     */
    double defaultLimitPrice;
    private Overlay paperTradingIndicator;
    /**
     * Holds the overlays returned by getStyle; accessed under its own lock in initTooltips.
     */
    private ObjectList layoutGroup;

    private ComponentPanel contentPanel;
    SpecialInstructionsField instructionsField;
    private SpecialInstructionsKeyListener keyHandler;
    ParkCareEditor statusBar;

    private LegDetailsPane detailsPanel;

    private PriceLegPanel priceLadder;
    private OrderButtonsPane submitPanel;
    boolean hasPendingState;
    private PriceAdjustmentTracker validator;
    StatusMessagePanel errorPane;
    AccountPreviewPane accountSelector;
    private StateListener entryListener;
    private AncestorShownListener ancestorListener;
    private SubmitCancelListener quantityListener;
    /**
     * Created as the last step of the constructor and released and set to null as the first step
     * of dispose.
     */
    private OrderPreviewDialog subscription;
    private PreviewLastTickController rowModel;
    /**
     * The hosting ticket, which receives the title and visibility changes and the hide4 and show4
     * calls.
     */
    OrderControls host;
    private OptionQuote marketData;
    CVSCheckBox forceOrderCheckbox;
    private CVSCheckBox shortSellCheckbox;
    private MarketPanel marketOrderPanel;
    private ComponentPanel marketRow;
    /**
     * Holds the limit row and stays hidden unless the order type is STWL.
     */
    private ComponentPanel stwlRow;
    private ComponentPanel valueRow;
    private ComponentPanel extraRow;
    private ItemSourceAdapter priceChangeListener;
    private PriceStepper priceEditorBinding;
    private PriceStepper limitEditorBinding;
    AdditionalInfoPane specialInstructions;
    /**
     * True only while applyOrder runs; handleAction ignores every action while it is set.
     */
    boolean submitting;
}
