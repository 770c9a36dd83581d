package CVS.orderentry5;

import CVS.CVSApplication;
import CVS.ComponentsV2.BasePanel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.buttons.ColoredButton;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.PriceEditor;
import CVS.contract.Security;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.accounts.combo.SpecialInstructionsField;
import CVS.order.FeedSource;
import CVS.order.OrderType;
import CVS.order.TradeType;
import CVS.r.order.MultiLegOrder;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.codec.BuySellCodec;
import CVS.orderentry.AccountsComboBox;
import CVS.orderentry.OrderEntryAPI;
import CVS.trading.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderTicket;
import CVS.orderentry.OrderTicketField;
import CVS.orderentry.OrderTypePane;
import CVS.trading.orderentry.accounts.AccountDescription;
import CVS.trading.orderentry.clearing.FirmDescription;
import CVS.clearing.firms.GiveUpManager;
import CVS.trading.orderentry.clearing.OrderItem;
import CVS.order.session.GiveUpEditor;
import CVS.order.session.OrderSessionEditor;
import CVS.quickentry.QuickEntryField;
import CVS.quickentry.QuickEntrySource;
import CVS.trading.orderentry.ticket.listeners.TicketActionListener;
import CVS.trading.orderentry.ticket.listeners.TicketFieldListener;
import CVS.trading.orderentry.toolbar.OrderEntryToolbar;
import CVS.workspace.MaximizedState;
import CVS.workspace.WorkspaceFrame;
import java.util.HashMap;

/**
 * This is the order ticket form panel.  It contains all the fields to create an order.
 */
public class OrderEntryPanel extends BasePanel
        implements QuickEntrySource, LegsSource, TicketFieldListener, TicketActionListener, LegContainer, LegStateView {

    private boolean eventPending;

    private boolean legPanelToggling;

    private boolean cancelled;

    /**
     * Indicates whether to show submit confirmation or not
     */
    private volatile boolean confirmOnSubmit;

    /**
     * Time of the last accepted submit, used to ignore a second submit fired within 2 seconds.
     */
    volatile long lastChangeTime = 0;

    private AccountsComboBox accountCombo;

    private String accountName;

    QuickEntryField quickEntryField;

    OrderTicket orderModel;

    private OrderLegPanel activeLeg;

    private PreviewUpdater gridController;

    ColoredButton submitButton;

    OrderSessionEditor orderTypeModel;

    OrderTypePane orderTypeSelector;

    ObjectList legList;

    TicketEntryContentPane accountSource;

    OrderEntryToolbar mirrorTicket;

    /**
     * While this is true a Submit is ignored. It is cleared together with pendingTicketId.
     */
    volatile boolean awaitingOrderNotification = false;

    String pendingTicketId = null;

    SpecialInstructionsField accountBinding;

    boolean bulkChange;

    private GiveUpEditor giveUpEditor;

    /**
     * Any value other than SIDEBYSIDE turns on chart updates in handleAction.
     */
    private LegCount layoutMode = LegCount.SIDEBYSIDE;

    private TransparentPanel headerPanel;

    /**
     * Flag used to control the window bounds.
     */
    private boolean frameResized;

    LifetimePane contractHolder;

    private boolean editing;

    AdditionalInfoPane errorDialog;

    private boolean addToGridPending;

    /**
     * May be null.
     */
    BidAskChartManager contentPane;

    private void handleAction(String cmd) {
        // This block runs before canClose() and for every listed command. "Contract", "Strike" and
        // "Session" can also re-enter this method, so one user action can run this block twice.
        if (cmd.equals("Contract") ||
                cmd.equals("Put") ||
                cmd.equals("Call") ||
                cmd.equals("Strike") ||
                cmd.equals("all fields") ||
                cmd.equals("Open_Close") ||
                cmd.equals("Session")) {
            notifyPriceEngine();
            setInfoText(cmd);
            updateFrameHeight();
        }

        // make sure the awaitingOrderNotification is not affecting our order ticket because
        // the user working on a different ticket.
        if (null != pendingTicketId && !pendingTicketId.equals(orderModel.getText())) {
            awaitingOrderNotification = false;
            pendingTicketId = null;
        }

        // When canClose() is true the method ends here. The price notification and info text above
        // have already run, but no command branch, updateSubmitState or flushDispatch runs.
        if (canClose()) {
            return;
        }

        // Park and Care return before the Submit branch, so the error-pane, 2-second and
        // awaitingOrderNotification guards never apply to them.
        if (cmd.equals("Park")) {
            scheduleOrderSend(true, false);
            return;
        }

        if (cmd.equals("Care")) {
            scheduleOrderSend(false, true);
            return;
        }

        // A submit is ignored within 2 seconds of the last accepted one and while
        // an order notification is still awaited.
        if (cmd.equals("Submit")) {

            // Refuses to submit while the info pane reports an error.
            if (errorDialog != null && errorDialog.isVisible()) {
                String error = errorDialog.getSummary();
                // A visible pane whose summary is null does not block the submit.
                if (error != null) {
                    HashMap params = new HashMap(2);
                    params.put("error", error);
                    params.put("lineSeparator", "\n");
                    String msg = Messages.getMessage("OrderEntry", "id_correct_error", params);
                    new CVS.ComponentsV2.dialogs.MessageWindow(msg,MessageWindow.errorLevel).showPopupTitled(this, Messages.getMessage("OrderEntry", "Error"), true);
                    return;
                }
            }

            // lastChangeTime starts at 0, so the first submit always passes. Example: after a
            // submit accepted at 10,000 ms, one at 11,500 ms (lapse 1,500) is ignored and one at
            // 12,001 ms is accepted.
            long timeLapse = System.currentTimeMillis() - lastChangeTime;
            if (timeLapse <= 2000) {
                EventReporter.report("Order Ticket", getClass(),
                        "Consecutive Enter ignored" +
                                " because of the 2 seconds limit");
                return;
            }
            // We do not want the user to send a new order until the old
            // one notifications arrive.
            if (awaitingOrderNotification) {
                EventReporter.report("Order Ticket", getClass(),
                        "Submit ignored while waiting for order notification");
                return;
            }
            // The timestamp moves only once every guard above has passed, so ignored presses do
            // not extend the 2-second window. It is stamped before scheduleOrderSend runs.
            lastChangeTime = System.currentTimeMillis();
            /**
             * Doing no go-ahead dialog for EFP orders
             */
            boolean _needGoAhead = confirmOnSubmit;
            // EFP sessions never show the go-ahead dialog, whatever confirmOnSubmit holds.
            if (orderTypeModel != null && OrderEntryUtilities.isEfpSessionType(orderTypeModel.getSessionType())) {
                _needGoAhead = false;
            }
            scheduleOrderSend(false, _needGoAhead);
            return;
        }

        if (cmd.equals("Add To Grid")) {
            // this should add to grid
            addToGridPending = true;
            scheduleValidation(false, false);
        } else if (cmd.equals("Limit")) {
            disableRefresh();
            saveToTicket(orderModel);
            if (canTradeInternal()) {
                saveToTicket(mirrorTicket.getOrderEntryModel());
            }
            updateLimitLabel(false);
            enableRefresh();
        } else if (cmd.equals("Session")) {
            TradeType session = orderTypeModel.getSessionType();
            orderModel.setField(OrderTicketField.SESSION,
                    BuySellCodec.encodeSession(session));

            // EFP, EFR and ENLT orders carry the counterparty fields.
            if (TradeType.EFP == session || TradeType.EFR == session || TradeType.ENLT == session) {
                FirmDescription counterparty = orderTypeModel.getCounterparty();
                if (counterparty != null) {
                    orderModel.setField(OrderTicketField.CONTRA_FIRM_ID,
                            counterparty.getId());
                }
                if (orderTypeModel.getContraAccount() != null) {
                    orderModel.setField(OrderTicketField.CONTRA_ACCOUNT, orderTypeModel.getContraAccount());
                }
                if (orderTypeModel.getContractNumber() != null) {
                    orderModel.setField(OrderTicketField.CONTRACT_NO, orderTypeModel.getContractNumber());
                }
            }

            if (canTradeInternal()) {
                mirrorTicket.getOrderEntryModel().setField(OrderTicketField.SESSION, BuySellCodec.encodeSession(session));
            }

            // Decides what order types can be active for the new session type.
            orderTypeSelector.setExecType(session);

            OrderType orderType = orderTypeSelector.getOrderType();
            orderModel.setField(OrderTicketField.ORDER_TYPE, orderType != null ? BuySellCodec.encodeOrderType(orderType) : null);

            boolean allowChangingSession = true;

            // QOR accounts keep the leg contracts for EFP, EFR and ENLT sessions.
            if (TradeType.EFP == session || TradeType.EFR == session || TradeType.ENLT == session) {
                AccountDescription account = getActiveAccount();
                if (account != null && account.getProvider() == FeedSource.QOR) {
                    allowChangingSession = false;
                }
            }

            // determine wether it is needed to reset prices because the combo precision has changed
            boolean resetPrices = false;

            if (allowChangingSession) {
                // Target precision by session: ELECTRONIC 2, PIT_TRADED 1, EFP/EFR/ENLT 1, any
                // other 0. Example: a checked leg at precision 2 moved to PIT_TRADED is rebuilt
                // with applyMode(contract, 1). Unchecked legs and legs at precision 0 are never
                // rebuilt.
                byte after = 0;
                if (session == TradeType.ELECTRONIC) {
                    after = 2;
                } else if (session == TradeType.PIT_TRADED) {
                    after = 1;
                } else if (session == TradeType.EFP || session == TradeType.EFR || session == TradeType.ENLT) {
                    after = 1;
                }
                ContractFactory factory = ContractFactory.getInstance();
                for (int i = 0; i < legList.size(); i++) {
                    OrderLegPanel row = (OrderLegPanel) legList.get(i);
                    if (row.isChecked()) {
                        Contract contract = row.getContract();
                        if (contract != null) {
                            Security sec = contract.getInstrument();
                            byte before = sec.getPrecision();

                            // Modify the contract security to match the session.
                            if (before != 0 && before != after) {
                                Contract newContract = factory.applyMode(contract, after);
                                // A null result from applyMode keeps the old contract and does not
                                // set resetPrices.
                                if (newContract != null) {
                                    row.setContract(newContract);
                                    resetPrices = true;
                                }
                            }
                        }
                    }
                }
            }

            // Fire a change only if prices for any leg are reseted
            if (resetPrices) {
                notifyPriceEngine();
            }

            onAccountChanged();
            updateLegs();
            gridController.refresh();

            headerPanel.setVisible(TradeType.ENLT == session);

            updateOpenClose();

            saveToTicket(orderModel);
            if (canTradeInternal()) {
                saveToTicket(mirrorTicket.getOrderEntryModel());
            }

            refreshTopPanel();

            adjustWindowBounds();

            // Move the chart basing on session when session changes
            if (layoutMode != LegCount.SIDEBYSIDE && contentPane != null) {
                // Chart failures are reported and not thrown, so updateSubmitState and
                // flushDispatch still run.
                try {
                    PaneMode panelMode = TradeType.ENLT == session ? PaneMode.MULTIPLE_PANES : PaneMode.SINGLE_PANE;

                    MultiLegOrder state = orderModel.getSessionManager().getOrder();

                    contentPane.updateChart(state, session, getDefaultPrice(state));
                    contentPane.setLayout(panelMode);
                }
                catch (Throwable t) {
                    ErrorReporter.report(t, getClass(), "OETicketContentPane - ticket_actionPerformed() for: " + cmd);
                }
            }
        } else if (cmd.equals("Order Type")) {
            OrderType orderType = orderTypeSelector.getOrderType();
            // Cleans up prices when the order type is not a limit type.
            if (!OrderEntryUtilities.isLimitType(orderType)) {
                // Every leg's price is cleared, checked or not. The chart price is cleared only
                // while the chart is not ready.
                for (int i = 0; i < legList.size(); ++i) {
                    OrderLegPanel row = (OrderLegPanel) legList.get(i);
                    row.setPrice(Double.NaN);
                }
                updateLegs();

                if (contentPane != null && !contentPane.isChartReady()) {
                    contentPane.setPrice(Double.NaN);
                }
            }
            if (OrderEntryUtilities.isStopWithLimitType(orderType)) {
                setLimitPriceEnabled(true);
            } else {
                setLimitPriceEnabled(false);
            }
            saveToTicket(orderModel);
            if (canTradeInternal()) {
                saveToTicket(mirrorTicket.getOrderEntryModel());
            }
            updateLimitPrice();
            updateLimitLabel(false);
            contractHolder.getLifetimeInput().setOrderType(orderType);
            clearSnapshot();
        } else if (cmd.equals("Contract") ||
                cmd.equals("Strike")) {
            // The session is captured before updateSessionFromAccount and applySession can change
            // it. A different session afterwards re-enters this method with "Session" so the
            // precision, header and window changes are applied.
            TradeType session = orderTypeModel.getSessionType();
            Contract contract = getLegCompleteContract();
            AccountDescription account = getActiveAccount();
            if (account != null) {// Update the session field based on the selected account
                updateSessionFromAccount(account, contract);
                setSummaryVisible(TradeType.ENLT == orderTypeModel.getSessionType());
            }

            orderTypeModel.setAccount(contract);
            orderTypeModel.setOrder(account);

            orderTypeSelector.setExecType(orderTypeModel.getSessionType());

            // update all visible legs (not only the first leg)
            updateLegs();

            // calculate the default price for the limit pane or for item pricing tool
            updateLimitPrice();

            pushContract();
            pushContractToHolder();
            TradeType newSession = orderTypeModel.getSessionType();
            applySession(newSession);

            if (giveUpEditor != null) {
                Contract ct = getLegContract();
                if (ct != null) {
                    giveUpEditor.setSearchText(ct.getInstrument().getShortCode());
                }
            }
            refreshGiveUp();

            updateOpenClose();

            saveToTicket(orderModel);
            if (canTradeInternal()) {
                saveToTicket(mirrorTicket.getOrderEntryModel());
            }

            onAccountChanged();

            if (ContractFactory.getInstance().isOption(contract)) {
                accountSource.requestLegsType(LegType.OPTIONS);
            }

            // The nested "Session" call runs the whole method, including updateSubmitState and
            // flushDispatch, before this call finishes.
            if (newSession != session) {
                handleAction("Session");
            }
        } else if (cmd.equals("Reset")) {
            resetTicket();
            updateOpenClose();
            saveToTicket(orderModel);
            if (canTradeInternal()) {
                saveToTicket(mirrorTicket.getOrderEntryModel());
            }

            // Clears the chart
            if (contentPane != null && layoutMode != LegCount.SIDEBYSIDE) {
                MultiLegOrder state = orderModel.getSessionManager().getOrder();
                contentPane.updateChart(state, orderTypeModel.getSessionType(), Double.NaN);
            }
            clearSnapshot();
            quickEntryField.requestFocusInWindow();
        } else if (cmd.equals("Quick Entry Field")) {
            // Rebuilds the ticket from the quick entry field.
            editing = true;
            // The editing flag and disableOrderUpdates bracket the rebuild and are both restored
            // at the end of this branch. Unlike the other branches, only the mirror ticket is
            // saved here, not orderModel.
            disableOrderUpdates();

            // reset order and it's fields to empty
            orderModel.getSessionManager().reset();

            // repaint with new order
            loadTicketData();

            pushContract();

            pushContractToHolder();

            refreshGiveUp();
            updateOpenClose();

            if (canTradeInternal()) {
                saveToTicket(mirrorTicket.getOrderEntryModel());
            }
            updateLegs();

            enableOrderUpdates();
            editing = false;

            clearSnapshot();
        } else if (cmd.equals("Lifetime")) {
            saveToTicket(orderModel);
            if (canTradeInternal()) {
                saveToTicket(mirrorTicket.getOrderEntryModel());
            }
            clearSnapshot();
        } else if (cmd.equals("Account Field")) {
            Contract contract = getLegCompleteContract();
            TradeType session = orderTypeModel.getSessionType();
            // The selected account may be null. It is still passed on to the selector, the
            // lifetime input and orderTypeModel.
            AccountDescription account = (AccountDescription) accountCombo.getSelectedItem();

            if (account != null) {
                updateSessionFromAccount(account, contract);
                setSummaryVisible(TradeType.ENLT == orderTypeModel.getSessionType());
            }

            orderTypeSelector.setSelection(account);

            contractHolder.getLifetimeInput().setAccount(account);

            orderTypeModel.setAccount(contract);
            orderTypeModel.setOrder(account);

            orderTypeSelector.setExecType(orderTypeModel.getSessionType());
            accountBinding.updateAccount(account);

            // accountName is replaced only while it already holds a value. Once it is null it
            // stays null here.
            if (accountName != null) {
                accountName = (account != null ? account.getId() : null);
            }

            updateQuantities(account);
            saveToTicket(orderModel);
            refreshGiveUp();
            updateParkCareEnablement();
            updateOpenClose();

            // The comparison is against the session read before updateSessionFromAccount. A change
            // re-enters this method with "Session".
            if (orderTypeModel.getSessionType() != session) {
                handleAction("Session");
            }
            onAccountChanged();
        } else if (cmd.equals("Give-up Editor")) {
            refreshGiveUp();
        } else {
            disableRefresh();
            // When the ticket holds a single entry without a side, its fields are
            // copied to the first enabled leg.
            if (orderModel.getEntryCount() == 1) {
                // Fields are copied only into the first enabled leg. An exception stops at the
                // failing field and leaves the fields already copied in place.
                String buySell =
                        orderModel.getEntryField(0, OrderTicketField.BUY_SELL);
                if (buySell == null ||
                        buySell.trim().length() == 0) {
                    for (int i = 0; i < legList.size(); ++i) {
                        OrderLegPanel row = ((OrderLegPanel) legList.get(i));
                        if (row.isEnabled()) {
                            try {
                                row.setQuantityFromText(
                                        orderModel.getEntryField(0, OrderTicketField.QUANTITY));
                                row.setContractSymbol(orderModel.getEntryField(0, OrderTicketField.CONTRACT));
                                row.setStrikeText(orderModel.getEntryField(0, OrderTicketField.STRIKE));
                                row.setPutCall(orderModel.getEntryField(0, OrderTicketField.PUT_CALL));
                                row.setPriceText(orderModel.getEntryField(0, OrderTicketField.PRICE));
                                row.setOpenClose(orderModel.getEntryField(0, OrderTicketField.OPEN_CLOSE_POSITION));
                                break;
                            } catch (Throwable e) {
                                // we've done all we can.
                                break;
                            }
                        }
                    }
                }
            }

            updateLegs();

            // calculate the default price for the limit pane or for item pricing tool
            updateLimitPrice();

            pushContract();

            pushContractToHolder();

            refreshGiveUp();

            saveToTicket(orderModel);
            if (canTradeInternal()) {
                saveToTicket(mirrorTicket.getOrderEntryModel());
            }

            // If a leg has a price, the order type is set to limit unless it already is a limit type.
            int index = -1;
            // Any leg with a price counts, checked or not. The loop keeps the last such index, but
            // only index >= 0 matters.
            for (int i = 0; i < legList.size(); ++i) {
                if (!Double.isNaN(((OrderLegPanel) legList.get(i)).getPrice())) {
                    index = i;
                }
            }

            // An existing limit-type routing is kept. Only a non-limit type is switched to LIMIT.
            if (index >= 0 && !OrderEntryUtilities.isLimitType(orderModel.getSessionManager().getOrderInfo().getRouting())) {
                orderTypeSelector.setOrderType(OrderType.LIMIT);
            }

            enableRefresh();
            clearSnapshot();
        }

        if (cmd.equals("Account Field") ||
                cmd.equals("Quick Entry Field") ||
                cmd.equals("Lifetime") ||
                cmd.equals("Order Type") ||
                cmd.equals("Side") ||
                cmd.equals("Quantity") ||
                cmd.equals("Check")) {
            setInfoText(cmd);
            updateFrameHeight();
        }

        // Refresh the contentPane when we have other layouts.
        if (layoutMode != LegCount.SIDEBYSIDE) {
            if (cmd.equals("Side") ||
                    cmd.equals("Quantity") ||
                    cmd.equals("Contract") ||
                    cmd.equals("Strike") ||
                    cmd.equals("Quick Entry Field")) {
                try {
                    // The chart is refreshed only when the content pane accepts the order.
                    if (contentPane != null && contentPane.hasValidOrder(orderModel)) {
                        MultiLegOrder state = orderModel.getSessionManager().getOrder();
                        contentPane.updateChart(state, orderTypeModel.getSessionType(), getDefaultPrice(state));
                    }
                }
                catch (Throwable t) {
                    ErrorReporter.report(t, getClass(), "OETicketContentPane - ticket_actionPerformed for: " + cmd);
                }
            }
        }

        updateSubmitState(false);

        // "Cancel" reaches this point after the generic branch above has copied fields and saved
        // the ticket.
        if (cmd.equals("Cancel")) {
            setCloseOnAction(false);
        }

        // Submit and Cancel do not flush the dispatch thread.
        if (cmd.equals("Submit") ||
                cmd.equals("Cancel")) {
            // Do nothing.
        } else {
            flushDispatch();
        }
    }

    /**
     * Grows an external frame when the ENLT header is shown and shrinks it back when the header is hidden.
     */
    private void adjustWindowBounds() {
        try {
            WorkspaceFrame frame = accountSource.getWorkspaceFrame();
            if (frame == null) {
                // The ticket is not embedded in a workspace.
                return;
            }

            if (!frame.getFrameType().equals("external")) {
                // Only external frames are resized.
                return;
            }

            // Maximized frames return before frameResized is touched, so the flag keeps its value.
            if (frame.getMaximizedState() == MaximizedState.MAXIMIZED_BOTH || frame.getMaximizedState() == MaximizedState.MAXIMIZED_HEIGHT) {
                // Do nothing, allow the user to size the frame as he wants.
                return;
            }

            // Example: a 600x400 frame with a 30-pixel header grows to 750x500 (400+30+70,
            // 600+150) and moves up 50 and left 75, clamped at 0. The shrink takes the same
            // amounts off the current size and shifts back by half.
            int curHeight = frame.getSize().height;
            int curWidth = frame.getSize().width;
            int headerHeight = headerPanel.getPreferredSize().height;
            int vGAP = 70;
            int hGAP = 150;
            int sHeight = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration()).height;

            if ((orderTypeModel.getSessionType() == TradeType.ENLT)) { // if header row is visible
                int newHeight = (curHeight + headerHeight + vGAP);
                int newWidth = curWidth + hGAP;

                // Aim to resize the window only for the first time.
                if (!frameResized && newHeight < sHeight) {
                    int xPos = frame.getX();
                    int yPos = frame.getY();

                    int width = newWidth;
                    int height = newHeight;

                    int heightDelta = newHeight - curHeight;
                    int widthDelta = newWidth - curWidth;
                    yPos = Math.max(0, yPos - heightDelta / 2);
                    xPos = Math.max(0, xPos - widthDelta / 2);

                    frame.setBounds(xPos, yPos, width, height);
                    frameResized = true; // but do not grow the window again
                }
            } else {
                int newHeight = (curHeight - headerHeight - vGAP);
                int newWidth = (curWidth - hGAP);
                // The frame shrinks only after a grow, which keeps the two paired. A manual resize
                // in between is kept, since the fixed amounts are taken off the current size.
                if (frameResized) {
                    int xPos = frame.getX();
                    int yPos = frame.getY();
                    int width = newWidth;
                    int height = newHeight;
                    int heightDelta = curHeight - newHeight;
                    int widthDelta = curWidth - newWidth;
                    yPos = Math.max(0, yPos + heightDelta / 2);
                    xPos = Math.max(0, xPos + widthDelta / 2);
                    frame.setBounds(xPos, yPos, width, height);
                    frameResized = false;
                }
            }
        } catch (Exception e) {
            // Any failure here is reported rather than thrown to the caller.
            ErrorReporter.report(e, getClass());
        }
    }

    // Validates if the value of the price is a Valid value on the PriceEditor.
    // An empty field is only rejected when unarmedButtons is set.
    private boolean validatePrice(PriceEditor priceEdit, boolean unarmedButtons) {
        // Buttons are armed before any check, so they are armed even when validation is skipped.
        priceEdit.armButtons();
        // A hidden or disabled editor always counts as valid.
        if (!priceEdit.isVisible() || !priceEdit.isEnabled()) {// Skip validation.
            return true;
        }

        // skip the validation if the field is empty
        String price = priceEdit.getText2();
        if (!unarmedButtons && (price == null || price.length() <= 0)) {
            return true;
        }
        // Only a value that reads as NaN is rejected. The popup shows the raw text in quotes.
        if (Double.isNaN(priceEdit.getValue())) {// Invalid
            HashMap params = new HashMap(1);
            params.put("price", "\"" + priceEdit.getText2() + "\"");
            String msg = Messages.getMessage("OrderEntry", "invalid price message", params) + "\n"
                    + Messages.getMessage("OrderEntry", "Please correct it.");
            new CVS.ComponentsV2.dialogs.MessageWindow(msg,MessageWindow.errorLevel).showPopupTitled(this, Messages.getMessage("OrderEntry", "Error"), true);
            return false;
        }
        return true;
    }

    /**
     * Rejects a combo whose checked legs contradict the ticket session: pit-traded legs under
     * ELECTRONIC, or electronic legs under PIT_TRADED. Legs without a contract or security, or
     * with any other precision, are ignored. EFP, EFR and ENLT sessions always pass. Returns false
     * after showing one error.
     */
    private boolean validateLegSessions() {
        boolean hasPitTradedLegs = false, hasEletronicLegs = false;
        for (int i = 0; i < legList.size(); ++i) {
            OrderLegPanel row = ((OrderLegPanel) legList.get(i));

            if (row.isChecked()) {
                Contract contract = row.getContract();

                if (contract != null) {
                    Security security = contract.getInstrument();

                    if (security != null) {
                        byte precision = security.getPrecision();

                        if (precision == 1) { // 1 is Pit Traded
                            hasPitTradedLegs = true;
                        } else if (precision == 2) { // 2 is electronic
                            hasEletronicLegs = true;
                        }
                    }
                }
            }
        }

        TradeType secType = orderTypeModel.getSessionType();

        if (secType == TradeType.ELECTRONIC && hasPitTradedLegs) {
            HashMap params = new HashMap(1);
            params.put("separator", "\n");
            String msg = Messages.getMessage("OrderEntry", "order ticket: pit-traded leg session vs electronic combo session",
                    params);
            MessageWindow messageWin = new CVS.ComponentsV2.dialogs.MessageWindow(msg,MessageWindow.errorLevel);
            messageWin.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                    Messages.getMessage("OrderEntry", "Order Entry Error"), true);
            messageWin.disposeWindow();
            return false;
        }

        if (secType == TradeType.PIT_TRADED && hasEletronicLegs) {
            HashMap params = new HashMap(1);
            params.put("separator", "\n");
            String msg = Messages.getMessage("OrderEntry", "order ticket: electronic leg session vs pit-traded combo session",
                    params);
            MessageWindow messageWin = new CVS.ComponentsV2.dialogs.MessageWindow(msg,MessageWindow.errorLevel);
            messageWin.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                    Messages.getMessage("OrderEntry", "Order Entry Error"), true);
            messageWin.disposeWindow();
            return false;
        }

        return true;
    }

    /**
     * Acts only when both arguments are non-null and the account cannot trade. The session is then
     * forced to EFP, or to ENLT if only ENLT is allowed, unless the current session is already one
     * the account allows. If neither is allowed the session is left as is. Errors are reported and
     * swallowed.
     */
    private void updateSessionFromAccount(AccountDescription account, Contract contract) {
        if (account != null && contract != null) {
            // Update the session field based on the selected account
            try {
                if (!account.canTrade()) {
                    boolean isEFPAllowed = OrderEntryAPI.getInstance().isEfpAllowed(account, contract);
                    boolean isENLTAllowed = OrderEntryAPI.getInstance().isEnltAllowed(account, contract);

                    boolean sessionIsVariation = (isENLTAllowed && orderTypeModel.getSessionType() == TradeType.ENLT) ||
                            (isEFPAllowed && (orderTypeModel.getSessionType() == TradeType.EFP || orderTypeModel.getSessionType() == TradeType.EFR));

                    if (!sessionIsVariation) {
                        if (isEFPAllowed) {
                            orderTypeModel.setSessionType(TradeType.EFP);
                        } else if (isENLTAllowed) {
                            orderTypeModel.setSessionType(TradeType.ENLT);
                        }
                    }
                }
            }
            catch (Throwable t) {
                ErrorReporter.report(t, getClass(), "TE - update the session field based on the selected account");
            }
        }
    }

    /**
     * Derives the session from the checked legs' precision (1 pit traded, 2 electronic, 0
     * undetermined). Example: electronic plus undetermined legs give ELECTRONIC, still editable;
     * electronic legs alone give ELECTRONIC, locked. Mixed legs or no checked legs fall back to
     * the default session, editable. An EFP, EFR or ENLT secType overrides this and unlocks the
     * session; any other secType is ignored.
     */
    private void applySession(TradeType secType) {
        beginSubmit();

        boolean isEnabled = true;  // whether user is allowed to modify the session_type
        TradeType session;

        boolean hasPitTrdLegs = false;
        boolean hasElecLegs = false;
        boolean hasUndetLegs = false;
        for (int i = 0; i < legList.size(); ++i) {
            OrderLegPanel row = ((OrderLegPanel) legList.get(i));

            if (row.isChecked() && row.getContract() != null) {
                byte precision = row.getContract().getInstrument().getPrecision();

                if (precision == 1) { // 1 is Pit Traded
                    hasPitTrdLegs = true;
                } else if (precision == 2) { // 2 is electronic
                    hasElecLegs = true;
                } else if (precision == 0) {
                    hasUndetLegs = true;
                }
            }
        }

        if (hasElecLegs && hasPitTrdLegs) {
            isEnabled = true;
            session = OrderEntrySettings.getInstance().getDefaultSession();
        } else if (hasElecLegs && hasUndetLegs) {
            isEnabled = true;
            session = TradeType.ELECTRONIC;
        } else if (hasPitTrdLegs && hasUndetLegs) {
            isEnabled = true;
            session = TradeType.PIT_TRADED;
        } else if (hasUndetLegs) {
            isEnabled = true;
            session = OrderEntrySettings.getInstance().getDefaultSession();
        } else if (hasElecLegs) {
            isEnabled = false;
            session = TradeType.ELECTRONIC;
        } else if (hasPitTrdLegs) {
            isEnabled = false;
            session = TradeType.PIT_TRADED;
        } else {
            isEnabled = true;
            session = OrderEntrySettings.getInstance().getDefaultSession();
        }

        // Locate the first selected leg and the first populated leg, these two
        // may not be the same.

        int firstLeg = -1;
        int firstPopulatedLeg = -1;

        Contract contract = null;

        // The contract comes from the first checked leg with a price, or else from the first
        // checked leg. Example: leg 0 checked without a price and leg 2 checked with one give leg
        // 2's contract.
        for (int i = 0; i < legList.size(); ++i) {
            OrderLegPanel row = ((OrderLegPanel) legList.get(i));
            if (row.isChecked()) {
                if (firstLeg < 0) {
                    firstLeg = i;
                    contract = row.getCompleteContract();
                }
                if (!Double.isNaN(row.getPrice())) {
                    firstPopulatedLeg = i;
                    contract = row.getCompleteContract();
                    break;
                }
            }
        }

        AccountDescription account = findSelectedAccount(contract);

        // Reset account information
        orderTypeModel.setAccount(contract);
        orderTypeModel.setOrder(account);

        // EFP, EFR and ENLT requested by the caller always win.
        if (TradeType.EFP == secType) {
            session = TradeType.EFP;
            isEnabled = true;
        }
        if (TradeType.EFR == secType) {
            session = TradeType.EFR;
            isEnabled = true;
        }
        if (TradeType.ENLT == secType) {
            session = TradeType.ENLT;
            isEnabled = true;
        }

        orderTypeModel.setSessionType(session);
        orderTypeModel.setEnabled(isEnabled);

        // Sets (de)active options on the orderTypeSelector
        orderTypeSelector.setExecType(session);

        setSummaryVisible(TradeType.ENLT == session);

        orderModel.setField(OrderTicketField.SESSION, BuySellCodec.encodeSession(session));

        if (canTradeInternal()) {
            mirrorTicket.getOrderEntryModel().setField(OrderTicketField.SESSION, BuySellCodec.encodeSession(session));
        }
        endSubmit();

        // This runs after endSubmit, once the session is stored, and grows or shrinks the frame by
        // that session.
        adjustWindowBounds();
    }

    final void refreshGiveUp() {
        beginSubmit();

        if (shouldShowGiveUp()) {
            giveUpEditor.setVisible(true);

            Contract contract = getLegContract();
            if (contract != null && contract.getInstrument() != null) {
                giveUpEditor.setSearchText(contract.getInstrument().getShortCode());
            }

            // An unselected give-up clears GIVEUP_ITEM. A selected one with no counterparts, or
            // with a null counterpart, leaves the field unchanged.
            if (!giveUpEditor.isGiveUpSelected()) {
                orderModel.setField(OrderTicketField.GIVEUP_ITEM, null);
            } else if (!giveUpEditor.hasNoCounterparts()) {
                OrderItem counterpart = giveUpEditor.getCounterpart();

                if (counterpart != null) {
                    orderModel.setField(OrderTicketField.GIVEUP_ITEM, counterpart.getCapacity());
                }
            }
        } else {
            // A hidden editor also loses its search text and its give-up selection.
            giveUpEditor.setVisible(false);
            giveUpEditor.setSearchText("");
            giveUpEditor.clearGiveUp();// Close and cleanup
        }
        endSubmit();
    }

    /**
     * Decides whether the give-up editor is shown in the OrderEntryPanel.
     */
    private boolean shouldShowGiveUp() {
        AccountDescription account = getActiveAccount();
        // The editor is hidden for EFP, EFR and ENLT sessions and when orderTypeModel is null.
        // isDefaultOn() is consulted only when give-up is not enabled in GiveUpManager.
        if (OrderEntryAPI.getInstance().isGiveUpAllowed(getLegContract(), account) &&
                (GiveUpManager.getInstance().isGiveUpEnabled()||giveUpEditor.isDefaultOn()) &&
                orderTypeModel != null &&
                orderTypeModel.getSessionType() != TradeType.EFP &&
                orderTypeModel.getSessionType() != TradeType.EFR &&
                orderTypeModel.getSessionType() != TradeType.ENLT
                ) {
            return true;
        }
        return false;
    }

}
