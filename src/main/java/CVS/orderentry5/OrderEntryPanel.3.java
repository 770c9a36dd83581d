package CVS.orderentry5;

import CVS.CVSApplication;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontScaleManager;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.buttons.ColoredButton;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.PriceAdjustmentTracker;
import CVS.contract.PriceEditor;
import CVS.i18n.Messages;
import CVS.accounts.combo.PreviewMode;
import CVS.accounts.combo.SpecialInstructionsField;
import CVS.model.order.AccountSettings;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderFeature;
import CVS.order.OrderType;
import CVS.order.TradeType;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.trading.orderentry.OrderEntrySettings;
import CVS.trading.orderentry.OrderEvent;
import CVS.orderentry.OrderTicket;
import CVS.orderentry.OrderTicketField;
import CVS.orderentry.OrderTypePane;
import CVS.trading.orderentry.TicketContext;
import CVS.trading.orderentry.accounts.AccountDescription;
import CVS.order.OrderSource;
import CVS.order.action.OrderActionFactory;
import CVS.clearing.firms.FirmCache;
import CVS.trading.orderentry.mirror.MirrorTicket;
import CVS.order.cxlr.OrderTextInput;
import CVS.q.u.orderpreview.disclaimer.DisclaimerPanel;
import CVS.q.u.orderpreview.disclaimer.LayoutOrientation;
import CVS.quickentry.QuickEntrySource;
import CVS.order.session.GiveUpEditor;
import CVS.order.session.OrderSessionEditor;
import CVS.orderentry.grid.GridActionListener;
import CVS.trading.orderentry.ticket.grid.GridOrderHandler;
import CVS.orderentry.grid.SettingsVisitor;
import CVS.order.entry3.OrderEntryUtil;
import CVS.util.ErrorReporter;
import CVS.util.OperationCancelledException;
import CVS.util.SwingUtils;
import CVS.util.action.Action2;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

public class OrderEntryPanel
        extends ComponentPanel
        implements QuickEntrySource, LegsSource, GridActionListener, SettingsVisitor, LegContainer, LegStateView {
    private final long updateDelay = 2000L;
    /**
     * Volatile so reads from other threads see the latest value without locking.
     */
    volatile long lastUpdate = 0L;
    private OrderSource orderSource = null;
    private TicketContext ticketContext;
    private TitledBorder titledBorder;
    private boolean active;
    private boolean modified;
    private volatile boolean busy;
    private String accountName;
    OrderTicket orderModel;
    private OrderLegPanel currentLeg;
    ColoredButton submitButton;
    private ColoredButton parkButton;
    private ColoredButton careButton;
    private ColoredButton addToGridButton;
    private JLabel infoLabel;
    PriceEditor limitField;
    OrderSessionEditor orderTypeModel;
    OrderTypePane orderTypeSelector;
    ObjectList legList;
    private OrderEntryAPI openCloseValidator;
    boolean hasOriginal;
    AccountSource accountSource;
    private ComponentPanel contentPanel;
    MirrorTicket mirrorTicket;
    /**
     * Set before an order is sent and read across threads, hence volatile.
     */
    volatile boolean awaitingOrderNotification = false;
    private PriceAdjustmentTracker priceVerifier;
    SpecialInstructionsField accountBinding;
    private TemplateSelector legCount;
    boolean editable;
    private GiveUpEditor giveUpEditor;
    private DisclaimerPanel disclaimerPanel;
    private TransparentPanel headerPanel;
    private OrderTextInput enltOmnibusField;
    private TransparentPanel nameContainer;
    private boolean expanded;
    private boolean addToGridPending;
    private GridOrderHandler contraPartyHandler;
    private boolean flagP;

    private ComponentPanel buildOrderPanel(OrderSessionEditor buyLeg2, JLabel buyLeg3, OrderTypePane buyLeg1,
                                            JLabel buyLeg4, PriceEditor limitField,
                                            Font ef, FontScaleManager fscm, ComponentPanel topPanel) {
        ComponentPanel tp =
                new TransparentPanel();
        tp.setLayout(new BorderLayout());
        tp.add(buyLeg2, BorderLayout.NORTH);
        fscm.addComponent(buyLeg2);

        try {
            MultiLegOrder order = orderModel.getSessionManager().getOrder();
            TradeType firstSessionType = OrderEntryUtilities.resolveSessionType(order.getCurrentLegSecurity());

            // Session type precedence is EFP, then EFR, then ENLT. Only these three types load
            // counterparty, contra account and contract number from the order; other orders keep
            // the session type derived from the current leg's security.
            if (order.hasAccount(OrderFeature.EFP) || order.hasAccount(OrderFeature.EFR) ||
                order.hasAccount(OrderFeature.ENLT)) {

                TradeType sessionType = firstSessionType;
                if (order.hasAccount(OrderFeature.EFP)) {
                    sessionType = TradeType.EFP;
                } else if (order.hasAccount(OrderFeature.EFR)) {
                    sessionType = TradeType.EFR;
                } else if (order.hasAccount(OrderFeature.ENLT)) {
                    sessionType = TradeType.ENLT;
                }

                buyLeg2.setSessionType(sessionType);
                String ctpRef = order.getReference();
                AccountDescription selectedAccount = findSelectedAccount(order.getCurrentLegSecurity());
                // When no account matches the current leg, null settings are passed to the firm
                // lookup.
                AccountSettings settings = (selectedAccount != null) ? selectedAccount.getSettings() : null;
                buyLeg2.setCounterparty(FirmCache.getInstance().findFirm(settings, ctpRef));
                buyLeg2.setContraAccount(order.getMemo());
                buyLeg2.setContractNumber(order.getRouteCode());
            } else {
                buyLeg2.setSessionType(firstSessionType);
            }
        } catch (Throwable ex) {
            // Any failure while reading the order is reported and the layout is still built,
            // leaving the session editor with whatever type it already had.
            ErrorReporter.report(ex, OrderEntryPanel.class);
        }

        ComponentPanel leftPanel =
                new TransparentPanel();
        buyLeg3.setFont(ef);
        fscm.addComponent(buyLeg3);
        // Must follow the session block above: the order type selector takes its execution type
        // from the editor's session type and then reacts to it.
        buyLeg1.setExecType(buyLeg2.getSessionType());
        buyLeg1.onAction();
        fscm.addComponent(buyLeg1);
        leftPanel.setLayout(new BorderLayout());
        ComponentPanel p4 =
                new TransparentPanel();
        p4.setLayout(new GridLayout(2, 1));
        p4.add(buyLeg3);
        p4.add(buyLeg1);
        leftPanel.add(p4, BorderLayout.NORTH);

        ComponentPanel rightPanel =
                new TransparentPanel();
        rightPanel.setLayout(new GridLayout(2, 1));
        rightPanel.add(buyLeg4);
        rightPanel.add(limitField);

        ComponentPanel p5 =
                new TransparentPanel();
        p5.setLayout(new BorderLayout());
        p5.add(rightPanel, BorderLayout.NORTH);
        ComponentPanel p6 =
                new TransparentPanel();
        p6.setLayout(new BorderLayout());
        p6.add(topPanel, BorderLayout.NORTH);

        // Left to right: session editor, labels and type selector, price labels and limit field,
        // then the caller's top panel. There are 5 pixels at each end and gaps of 10, 10 and 5
        // pixels between groups. Each group sits in the NORTH of a BorderLayout so it keeps its
        // preferred height.
        ComponentPanel tp2 = new TransparentPanel();
        tp2.setLayout(new BoxLayout(tp2, BoxLayout.X_AXIS));
        tp2.add(Box.createHorizontalStrut(5));
        tp2.add(tp);
        tp2.add(Box.createHorizontalStrut(10));
        tp2.add(leftPanel);
        tp2.add(Box.createHorizontalStrut(10));
        tp2.add(p5);
        tp2.add(Box.createHorizontalStrut(5));
        tp2.add(p6);
        tp2.add(Box.createHorizontalStrut(5));
        return tp2;
    }

    /**
     * Glue on both sides keeps p centred horizontally.
     */
    private ComponentPanel wrapCentered(ComponentPanel p) {
        ComponentPanel cp = new TransparentPanel();
        cp.setLayout(new BoxLayout(cp, BoxLayout.X_AXIS));
        cp.add(Box.createHorizontalGlue());
        cp.add(p);
        cp.add(Box.createHorizontalGlue());
        return cp;
    }

    private void initNameField() {
        JLabel label = new JLabel("Name or account of TP\ufffds client if account is omnibus");
        label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        enltOmnibusField = new OrderTextInput();
        nameContainer = new TransparentPanel();
        nameContainer.setLayout(new BorderLayout(5, 5));
        nameContainer.add(label, BorderLayout.NORTH);
        nameContainer.add(enltOmnibusField, BorderLayout.CENTER);
    }

    private void initDisclaimerPanel() {
        // 5 pixels of empty space left and right, outside an etched line around the disclaimer.
        CompoundBorder border = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5), BorderFactory.createEtchedBorder());
        disclaimerPanel = new DisclaimerPanel(LayoutOrientation.HORIZONTAL);
        headerPanel = new TransparentPanel();
        headerPanel.setLayout(new BorderLayout(5, 5));
        headerPanel.setBorder(border);
        headerPanel.add(disclaimerPanel, BorderLayout.CENTER);
    }

    /**
     * The submitting flag is raised by beginSubmit and cleared by endSubmit; nothing else in this
     * class changes it.
     */
    final boolean isSubmitting() {
        return flagP;
    }

    final void beginSubmit() {
        flagP = true;
    }

    final void endSubmit() {
        flagP = false;
    }

    /**
     * Checks run in a fixed order and stop at the first failure with OperationCancelledException.
     * Price changes are committed before the per-leg fields are checked, and only checked legs are
     * examined. Leg prices are validated with the multi-leg flag, strike prices always without it.
     */
    private void validateOrder(boolean park, boolean care) throws OperationCancelledException {
        if (!validateMultiLeg()) {
            throw new OperationCancelledException("the user canceled the order placement");
        }
        if (!validateLegSessions()) {
            throw new OperationCancelledException("fail to check session at submit");
        }
        if (!priceVerifier.commitChanges()) {
            throw new OperationCancelledException("fail to assure prices");
        }

        boolean multiLeg = hasLegs();
        for (int i = 0; i < legList.size(); i++) {
            OrderLegPanel olp = (OrderLegPanel) legList.get(i);
            if (olp.isChecked()) {
                boolean valid;
                valid = validatePrice(olp.getPriceField(), multiLeg);
                if (!valid) {
                    throw new OperationCancelledException("fail to verify price field for leg[" + i + "]");
                }
                valid = validatePrice(olp.getStrikeField(), false);
                if (!valid) {
                    throw new OperationCancelledException("fail to verify strike field for leg[" + i + "]");
                }
            }
        }
        boolean valid;
        valid = validatePrice(limitField, false);
        if (!valid) {
            throw new OperationCancelledException("fail to verify limit field");
        }
        // The panel state is saved into the ticket first and PARK and CARE are written after it,
        // so the ticket's own validate and checkPrices see the saved fields together with both
        // flags.
        saveToTicket(orderModel);
        orderModel.setField(OrderTicketField.PARK, park ? "true" : "false");
        orderModel.setField(OrderTicketField.CARE, care ? "true" : "false");
        if (!orderModel.validate()) {
            throw new OperationCancelledException("fail to check order");
        }
        if (!orderModel.checkPrices()) {
            throw new OperationCancelledException("fail to check price fields");
        }
    }

    /**
     * True when the order is outside the single-leg range or outside the price band; either one is
     * enough.
     */
    final boolean needsConfirmation() {
        return (!OrderEntryUtil.isWithinSingleLegRange(orderModel.getSessionManager().getOrder()) || !OrderEntryUtil.isWithinPriceBand(orderModel.getSessionManager().getOrder()));
    }

    final void confirmAndValidate(boolean priceOutsideThreshold) throws OperationCancelledException {
        if (priceOutsideThreshold) {
            int priceTolerancePercent = OrderEntryUtil.getTolerance(orderModel.getSessionManager().getOrder());
            // The message template receives the tolerance under the key "threshold"; a tolerance
            // of 5 gives the map {"threshold" -> "5"}.
            HashMap map = new HashMap(1);
            String key = "threshold";
            String val = String.valueOf(priceTolerancePercent);
            map.put(key, val);
            String msg = Messages.getMessage("OrderEntry", "price threshold message", map);
            msg += "\n";
            String recheckMessage = Messages.getMessage("OrderEntry", "Are you sure you want to continue?");
            msg += recheckMessage;
            ConfirmationDialog confirmationDialog = new ConfirmationDialog(msg, true);
            confirmationDialog.setButtonLabels("Ok", "Yes");
            confirmationDialog.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Order Warning"), true);
            if (!confirmationDialog.wasConfirmed()) {
                // Declining the threshold warning refreshes the panel asynchronously before
                // cancelling, so the ticket shows current data again.
                refreshAsync();
                throw new OperationCancelledException("refuse to continue when the price is not within the threshold");
            }
        }
        final AccountDescription selectedAccount;
        boolean validAccount;
        // With no account name this membership check is skipped entirely. Otherwise the account
        // looked up by name must equal, by equals, one of the current orders listed for the active
        // trading mode.
        if (accountName != null) {
            OrderEntryAPI ob = OrderEntryAPI.getInstance();
            selectedAccount = OrderEntryUtilities.findOrderById(accountName);
            ObjectListView ol = ob.getCurrentOrders(OrderEntryController.getInstance().getTradingMode());
            Iterator it = ol.iterator();
            validAccount = false;
            while (it.hasNext()) {
                final AccountDescription next = (AccountDescription) it.next();
                if (next.equals(selectedAccount)) {
                    validAccount = true;
                    break;
                }
            }
            if (!validAccount) {
                HashMap map = new HashMap(1);
                String key = "account";
                String val = accountName;
                map.put(key, val);
                String msg = Messages.getMessage("OrderEntry", "invalid account message", map);
                MessageWindow en = new MessageWindow(msg, MessageWindow.errorLevel);
                en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Order Entry Error"), true);
                en.finish();
                throw new OperationCancelledException("the account is invalid");
            }
        }
        // Runs whether or not an account name was given; with no snapshot the submission is
        // cancelled as a missing account.
        if (orderModel.getSnapshot() == null) {
            /**
             * not a valid account
             */
            MessageWindow en = new MessageWindow("Missing account", MessageWindow.errorLevel);
            en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Order Entry Error"), true);
            en.finish();
            throw new OperationCancelledException("the account is invalid");
        }

        // Validate the Disclaimer mandatory input fields
        try {
            // From here on each failed check shows an error window and returns normally instead of
            // throwing. The caller cannot tell that from success, and the add-to-grid step below
            // is skipped. A Throwable raised inside one of these try blocks is only reported, and
            // checking carries on with the next rule.
            if (orderTypeModel.getSessionType() == TradeType.ENLT) {
                if (disclaimerPanel.getAccountType() == null || disclaimerPanel.getStrategyType() == null) {
                    MessageWindow en = new MessageWindow(
                        "Please read the Disclaimer and choose one option from each section before submit.",
                        MessageWindow.errorLevel);

                    String title = Messages.getMessage("OrderEntry", "Order Entry Error");
                    en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), title, true);
                    return;
                }
            }
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass());
        }

        // Validate a give-up target
        if (giveUpEditor.isGiveUpSelected() && giveUpEditor.hasNoCounterparts()) {
            MessageWindow en = null;
            String msg = Messages.getMessage("OrderEntry", "invalid_giveup");
            en = new MessageWindow(msg, MessageWindow.errorLevel);
            en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                               Messages.getMessage("OrderEntry", "Order Entry Error"), true);
            return;
        }

        // Display error if leg info doesn't complete for open/close field
        final boolean errorDuringOpenCloseCheck = displayOpenCloseError();
        if (errorDuringOpenCloseCheck) {
            String msg = Messages.getMessage("OrderEntry", "open_close_multileg_check");
            final MessageWindow en = new MessageWindow(msg, MessageWindow.errorLevel);
            en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                               Messages.getMessage("OrderEntry", "Order Entry Error"), true);
            return;
        }
        // Validate counterparty for EFP order
        try {
            if (orderTypeModel.getSessionType() == TradeType.EFP && !orderTypeModel.isCounterpartyValid()) {
                String msg = Messages.getMessage("OrderEntry", "missing_efp_contrafirm");
                final MessageWindow en = new MessageWindow(msg, MessageWindow.errorLevel);
                en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                                   Messages.getMessage("OrderEntry", "Order Entry Error"), true);
                return;
            }
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass());
        }

        // Validate counterparty for EFR order
        try {
            if (orderTypeModel.getSessionType() == TradeType.EFR && !orderTypeModel.isCounterpartyValid()) {
                String msg = Messages.getMessage("OrderEntry", "missing_efr_contrafirm");
                final MessageWindow en = new MessageWindow(msg, MessageWindow.errorLevel);
                en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                                   Messages.getMessage("OrderEntry", "Order Entry Error"), true);
                return;
            }
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass());
        }

        // Validate contraFirm and contraAccount for ENLT
        try {
            if (orderTypeModel.getSessionType() == TradeType.ENLT) {
                if (!orderTypeModel.isCounterpartyValid()) {
                    String msg = Messages.getMessage("OrderEntry", "missing_enlt_contrafirm");
                    final MessageWindow en = new MessageWindow(msg, MessageWindow.errorLevel);
                    en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                                       Messages.getMessage("OrderEntry", "Order Entry Error"), true);
                    return;
                }
                final String contraAccount = orderTypeModel.getContraAccount();
                // The ENLT contra account is required only when the source order is not routed; a
                // null or empty value is rejected.
                if (!orderModel.getSessionManager().getSourceOrder().isRouted()) {
                    if (contraAccount == null || contraAccount.isEmpty()) {
                        String msg = Messages.getMessage("OrderEntry", "missing_enlt_contraaccount");
                        final MessageWindow en = new MessageWindow(msg, MessageWindow.errorLevel);
                        en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                                           Messages.getMessage("OrderEntry", "Order Entry Error"), true);
                        return;
                    }
                }
            }
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass());
        }

        // A pending add-to-grid request is served only once every check above has passed without
        // returning. The order is copied before being handed over, and the flag is cleared so the
        // same request is not added twice.
        if (addToGridPending) {
            MultiLegOrder order = new MultiLegOrder(orderModel.getSessionManager().getOrder());
            contraPartyHandler.addOrder(order, getActiveAccount(), getActiveAccount().getDescriptor());
            addToGridPending = false;
        }
    }

    /**
     * Runs the same price-threshold, account and per-type checks as confirmAndValidate, except the
     * snapshot check. It then either hands the order to the action session or submits it as one
     * order, or as one order per selected template. A failed threshold or account check throws;
     * the later checks show an error and return.
     */
    final void placeOrder(boolean priceOutsideThreshold) throws OperationCancelledException {
        if (priceOutsideThreshold) {
            int priceTolerancePercent = OrderEntryUtil.getTolerance(orderModel.getSessionManager().getOrder());
            HashMap map = new HashMap(1);
            String key = "threshold";
            String val = String.valueOf(priceTolerancePercent);
            map.put(key, val);
            String msg = Messages.getMessage("OrderEntry", "price threshold message", map);
            msg += "\n";
            String recheckMessage = Messages.getMessage("OrderEntry", "Are you sure you want to continue?");
            msg += recheckMessage;
            ConfirmationDialog confirmationDialog = new ConfirmationDialog(msg, true);
            confirmationDialog.setButtonLabels("Ok", "Yes");
            confirmationDialog.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Order Warning"), true);
            if (!confirmationDialog.wasConfirmed()) {
                refreshAsync();
                throw new OperationCancelledException("refuse to continue when the price is not within the threshold");
            }
        }
        final AccountDescription selectedAccount;
        boolean validAccount;
        if (accountName != null) {
            OrderEntryAPI ob = OrderEntryAPI.getInstance();
            selectedAccount = OrderEntryUtilities.findOrderById(accountName);
            ObjectListView ol = ob.getCurrentOrders(OrderEntryController.getInstance().getTradingMode());
            Iterator it = ol.iterator();
            validAccount = false;
            while (it.hasNext()) {
                final AccountDescription next = (AccountDescription) it.next();
                if (next.equals(selectedAccount)) {
                    validAccount = true;
                    break;
                }
            }
            if (!validAccount) {
                HashMap map = new HashMap(1);
                String key = "account";
                String val = accountName;
                map.put(key, val);
                String msg = Messages.getMessage("OrderEntry", "invalid account message", map);
                MessageWindow en = new MessageWindow(msg, MessageWindow.errorLevel);
                en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Order Entry Error"), true);
                en.finish();
                throw new OperationCancelledException("the account is invalid");
            }
        }

        // Validate the Disclaimer mandatory input fields
        try {
            if (orderTypeModel.getSessionType() == TradeType.ENLT) {
                if (disclaimerPanel.getAccountType() == null || disclaimerPanel.getStrategyType() == null) {
                    MessageWindow en = new MessageWindow(
                        "Please read the Disclaimer and choose one option from each section before submit.",
                        MessageWindow.errorLevel);

                    String title = Messages.getMessage("OrderEntry", "Order Entry Error");
                    en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), title, true);
                    return;
                }
            }
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass());
        }

        // Validate a give-up target
        if (giveUpEditor.isGiveUpSelected() && giveUpEditor.hasNoCounterparts()) {
            MessageWindow en = null;
            String msg = Messages.getMessage("OrderEntry", "invalid_giveup");
            en = new MessageWindow(msg, MessageWindow.errorLevel);
            en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                               Messages.getMessage("OrderEntry", "Order Entry Error"), true);
            return;
        }

        // Display error if leg info doesn't complete for open/close field
        final boolean errorDuringOpenCloseCheck = displayOpenCloseError();
        if (errorDuringOpenCloseCheck) {
            String msg = Messages.getMessage("OrderEntry", "open_close_multileg_check");
            final MessageWindow en = new MessageWindow(msg, MessageWindow.errorLevel);
            en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                               Messages.getMessage("OrderEntry", "Order Entry Error"), true);
            return;
        }

        // Validate counterparty for EFP order
        try {
            if (orderTypeModel.getSessionType() == TradeType.EFP && !orderTypeModel.isCounterpartyValid()) {
                String msg = Messages.getMessage("OrderEntry", "missing_efp_contrafirm");
                final MessageWindow en = new MessageWindow(msg, MessageWindow.errorLevel);
                en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                                   Messages.getMessage("OrderEntry", "Order Entry Error"), true);
                return;
            }
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass());
        }

        // Validate counterparty for EFR order
        try {
            if (orderTypeModel.getSessionType() == TradeType.EFR && !orderTypeModel.isCounterpartyValid()) {
                String msg = Messages.getMessage("OrderEntry", "missing_efr_contrafirm");
                final MessageWindow en = new MessageWindow(msg, MessageWindow.errorLevel);
                en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                                   Messages.getMessage("OrderEntry", "Order Entry Error"), true);
                return;
            }
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass());
        }

        // Validate contraFirm and contraAccount for ENLT
        try {
            if (orderTypeModel.getSessionType() == TradeType.ENLT) {
                if (!orderTypeModel.isCounterpartyValid()) {
                    String msg = Messages.getMessage("OrderEntry", "missing_enlt_contrafirm");
                    final MessageWindow en = new MessageWindow(msg, MessageWindow.errorLevel);
                    en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                                       Messages.getMessage("OrderEntry", "Order Entry Error"), true);
                    return;
                }
                final String contraAccount = orderTypeModel.getContraAccount();
                if (!orderModel.getSessionManager().getSourceOrder().isRouted()) {
                    if (contraAccount == null || contraAccount.isEmpty()) {
                        String msg = Messages.getMessage("OrderEntry", "missing_enlt_contraaccount");
                        final MessageWindow en = new MessageWindow(msg, MessageWindow.errorLevel);
                        en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                                           Messages.getMessage("OrderEntry", "Order Entry Error"), true);
                        return;
                    }
                }
            }
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass());
        }

        // When the state value is 3 the order is handed to the ticket's action session as a
        // custom-preview action instead of being submitted here. The ticket and legs are then
        // refreshed, and the method returns before beginSubmit, so the submitting flag and
        // awaitingOrderNotification are left untouched on this path.
        if (getStateValue() == 3) {
            AccountDescription selectedAcct = getActiveAccount();
            if (accountName != null) {
                selectedAcct = OrderEntryUtilities.findOrderById(accountName);
            }
            final MessageView mv = selectedAcct == null ? null : selectedAcct.getDescriptor();
            Action2 action = OrderActionFactory.
                             createAction(PreviewMode.CUSTOM, orderSource, new MultiLegOrder(orderModel.getSessionManager().
                    getOrder()), false, new OrderEvent(mv, this, "Order Ticket", "user action", "Ticket Entry"));
            openCloseValidator.getSession().submit(action, null);
            updateLegs();
            updateLimitPrice();
            saveToTicket(orderModel);
            if (canTradeInternal()) {
                saveToTicket(mirrorTicket.getOrderEntryModel());
            }

            // Records the index of the last leg whose price is not NaN. Only whether any such leg
            // exists matters, since lastLeg is compared with -1 alone.
            int lastLeg = -1;
            for (int i = 0; i < legList.size(); i++) {
                OrderLegPanel ol = (OrderLegPanel) legList.get(i);
                if (!Double.isNaN(ol.getPrice())) {
                    lastLeg = i;
                }
            }
            // A priced leg on an order whose routing is not a limit type switches the selector to
            // LIMIT, so the next edit starts from a limit order.
            if (lastLeg >= 0 && !OrderEntryUtilities.isLimitType(orderModel.getSessionManager().getOrder().getRouting())) {
                orderTypeSelector.setOrderType(OrderType.LIMIT);
            }
            enableRefresh();
            clearSnapshot();
            return;
        }

        // Both markers are set before any order is sent.
        beginSubmit();
        awaitingOrderNotification = true;
        // Zero or one selected template takes the single-order path with the ticket's current
        // order. The two conditions are exclusive, so exactly one branch runs.
        if (legCount.getSelectedRowCount() <= 1) {
            submitOrder(new MultiLegOrder(orderModel.getSessionManager().getOrder()),
                        new QuoteSelectListener(OrderEntryPanel.this));
            if (hasOriginal) {
                accountSource.refresh();
                setCloseOnAction(true);
            }
        }
        if (legCount.getSelectedRowCount() > 1) {
            ObjectList accountList = new ObjectList();
            // One ticket is reused for every selected template. Each pass overwrites text, special
            // instructions, PARK and CARE, then wraps the order in a new MultiLegOrder, so the
            // list holds one order per template. With three templates selected, accountList ends
            // with three orders and stp with three blocks.
            final OrderTicket newTicket = new OrderTicket(OrderEntryPanel.this);
            Vector t = legCount.getSelectedTemplates();
            StyledTextPanel stp = new StyledTextPanel();

            for (int i = 0; i < t.size(); i++) {
                LabelledText lt = (LabelledText) t.elementAt(i);
                newTicket.setText(lt.getDetail());
                newTicket.setField(OrderTicketField.SPECIAL_INSTRUCTIONS, accountBinding.getText());

                // Copy "Park" option value
                if (orderModel != null) {
                    // PARK and CARE are copied from the main ticket into every per-template order.
                    newTicket.setField(OrderTicketField.PARK, orderModel.getField(OrderTicketField.PARK));
                }

                // Copy "Care" option value
                if (orderModel != null) {
                    newTicket.setField(OrderTicketField.CARE, orderModel.getField(OrderTicketField.CARE));
                }

                accountList.add(new MultiLegOrder(newTicket.getSessionManager().getOrder()));
                String detail = lt.getDetail();
                stp.startBlock((byte) 1);
                stp.appendText(" " + detail);
            }

            // The "Place Order" setting decides whether orders go out at once or only after the
            // user confirms the list in PlaceOrdersDialog. Any value other than the exact text
            // below takes the dialog path.
            String selectedOption = (String) OrderEntrySettings.getInstance().getSettings().findProperty("Place Order").
                    getValue();

            if (selectedOption.equals("Enter the order immediately")) {
                submitOrders(accountList, new QuoteSelectRefreshListener(OrderEntryPanel.this));
                if (hasOriginal) {
                    accountSource.refresh();
                    setCloseOnAction(true);
                }
            }
            else {
                PlaceOrdersDialog pod = new PlaceOrdersDialog(OrderEntryPanel.this, stp);
                pod.showDialog(this, true);
                boolean isConfirmed = pod.isConfirmed();
                if (isConfirmed) {
                    submitOrders(accountList, new QuoteSelectCopyListener(OrderEntryPanel.this));
                    if (hasOriginal) {
                        accountSource.refresh();
                        setCloseOnAction(true);
                    }
                }
                else {
                    // Declining the dialog re-enables the action buttons; park and care follow
                    // their own enable rules rather than being forced on.
                    submitButton.setEnabled(true);
                    addToGridButton.setEnabled(true);
                    parkButton.setEnabled(isParkEnabled());
                    careButton.setEnabled(isCareEnabledFlag());
                }
            }
            endSubmit();
        }
    }

    /**
     * The checks are queued through SwingUtils.invokeLater rather than run in the caller's stack,
     * so they start after the current event finishes.
     */
    private void scheduleValidation(boolean priceOutsideThreshold, boolean confirmation) {
        SwingUtils.invokeLater(new AlertSettings(this, priceOutsideThreshold, confirmation));
    }

    /**
     * Same deferral for sending the order.
     */
    private void scheduleOrderSend(boolean priceOutsideThreshold, boolean confirmation) {
        SwingUtils.invokeLater(new ActivationMode(this, priceOutsideThreshold, confirmation));
    }
}
