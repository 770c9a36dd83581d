package CVS.orderentry5;

import CVS.GeneralSettings;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CollapsiblePanel;
import CVS.ComponentsV2.buttons.ColoredButton;
import CVS.orderentry.AccountsComboBox;
import CVS.orderentry.OrderEntryAPI;
import CVS.client.orderentry.OrderFactory;
import CVS.orderentry.OrderTicket;
import CVS.orderentry.OrderTicketField;
import CVS.orderentry.OrderTypePane;
import CVS.orderentry.PathLabelPanel;
import CVS.orderentry.PriceNormalizer;
import CVS.orderentry.VirtualPLEngine;
import CVS.client.orderentry.dom.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.client.orderentry.dom.connection.OrderEntry;
import CVS.order.entry3.OrderEntryUtil;
import CVS.clearing.firms.Firm;
import CVS.clearing.firms.FirmCache;
import CVS.clearing.firms.GiveUpManager;
import CVS.client.orderentry.firms.OrderItem;
import CVS.order.cxlr.OrderTextInput;
import CVS.q.u.orderpreview.disclaimer.AccountControlType;
import CVS.q.u.orderpreview.disclaimer.DisclaimerPanel;
import CVS.client.orderentry.orderpreview.disclaimer.StrategyType;
import CVS.quickentry.QuickEntryField;
import CVS.quickentry.QuickEntrySource;
import CVS.order.session.GiveUpEditor;
import CVS.order.session.OrderLifetimeEditor;
import CVS.order.session.OrderSessionEditor;
import CVS.orderentry.grid.GridActionListener;
import CVS.orderentry.grid.SettingsVisitor;
import CVS.client.orderentry.toolbar.OrderEntryToolbar;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.PriceCodec;
import CVS.contract.PriceEditor;
import CVS.i18n.Messages;
import CVS.accounts.combo.SpecialInstructionsField;
import CVS.trade.model.AccountSettings;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderFeature;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.trade.order.TimeInForce;
import CVS.order.TradeType;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderEntryUtilities;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;
import java.util.Date;
import javax.swing.border.TitledBorder;

/**
 * Copies an OrderTicket into up to four leg panels and the shared order controls (loadTicketData)
 * and back again (saveToTicket). It also handles spread templates and the original-order and
 * position modes.
 */
public class OrderEntryPanel extends ComponentPanel implements QuickEntrySource, LegsSource, GridActionListener, SettingsVisitor, LegContainer, LegStateView {

    private final long REFRESH_INTERVAL_MS = 2000L;
    volatile long lastChangeTime = 0;
    /**
     * Set to 1, 2, 3, 5, 6, 7 or 8 by the original-order and position methods below, and 0 until
     * one of them runs.
     */
    private byte state = 0;
    private CVSOrder orderSource = null;
    private PathLabelPanel account;
    private TitledBorder originalBorder;
    private boolean stateFlag;
    private boolean cancelled;
    private volatile boolean busy;
    private volatile boolean confirmOnSubmit;
    private AccountsComboBox accountCombo;
    private String accountName;
    QuickEntryField quickEntryField;
    OrderTicket orderModel;
    private OrderLegPanel buyLeg1;
    private OrderLegPanel activeLeg;
    private OrderLegPanel legThree;
    private OrderLegPanel legFour;
    private ComponentPanel contractPanel;
    private PreviewUpdater gridController;
    private ColoredButton cancelButton;
    private ColoredButton cancelButton2;
    private ColoredButton careButton;
    private ColoredButton addToGridButton;
    PriceEditor limitField;
    OrderSessionEditor orderTypeModel;
    OrderTypePane orderTypeSelector;
    ObjectList legList;
    private TemplateManager orderDispatcher;
    private boolean suppressEvents;
    boolean hasOriginal;
    CollapsiblePanel amendCheckBox;
    private ComponentPanel accountTopPanel;
    OrderEntryToolbar mirrorTicket;
    VirtualPLEngine plEngine;
    SpecialInstructionsField accountBinding;
    boolean bulkChange;
    private GiveUpEditor giveUpEditor;
    private LayoutMode layoutMode = LayoutMode.SIDEBYSIDE;
    private DisclaimerPanel disclaimerPanel;
    private boolean frameResized2;
    private OrderTextInput enltOmnibusField;
    LifetimePane contractHolder;
    private boolean legsConfiguring;
    private boolean editing;
    private char decimalSeparator;
    private AccountDescription originalPosition;

    /**
     * Fills the panel from orderModel. It does nothing when canClose() is true, and it stops after
     * disabling order updates when refresh is off.
     */
    final void loadTicketData() {
        if (canClose()) {
            return;
        }
        this.disableOrderUpdates();
        if (!this.isRefreshEnabled()) {
            return;
        }
        // Only the outermost caller opens and closes the submit bracket. Nested calls, such as
        // those from addLeg, see isSubmitting() already true and leave it alone, so beginSubmit
        // and endSubmit stay paired.
        int started = !this.isSubmitting() ? 1 : 0;
        if (started != 0) {
            this.beginSubmit();
        }
        // Both settings are read once, so every price, strike and limit in this load uses the same
        // implied-decimal rules. The cast expects the setting's value to be a Boolean.
        boolean impliedDecimals = (Boolean) GeneralSettings.getInstance().getProperties().getSetting("Use Implied Decimals for Price Entry").getValue();
        boolean appendDecimals = GeneralSettings.getInstance().isImpliedDecimalsAppend();
        try {
            this.resetTicket();
            String accountText = orderModel.getField(OrderTicketField.ACCOUNT);
            // The ticket's account is taken only when the lookup finds it; otherwise the previous
            // accountName is reapplied.
            if (accountText != null && OrderEntryUtilities.findOrderById(accountText) != null) {
                accountName = accountText;
            }
            resetAccount();
            Contract activeContract = null;
            int entryCount = orderModel.entryCount();
            // The layout is set from the entry count before the legs are filled, so the legs
            // indexed below exist.
            setLayoutForLegs(entryCount);
            int buyCount = 0;
            int sellCount = 0;
            char pfi = OrderEntryUtil.getEntryPfi(this.orderModel);
            Contract firstContract = null;
            for (int i = 0; i < entryCount; ++i) {
                Side defaultSide = Side.BUY;
                String sideText = orderModel.getEntryField(i, OrderTicketField.BUY_SELL);
                OrderLegPanel leg = null;
                // Entries map to legs in one of two ways. With the contract panel visible, entry i
                // goes to legList[i] and any side other than "B" becomes SELL. Otherwise the n-th
                // buy entry goes to getBuyLeg(n) and the n-th sell entry to getSellLeg(n). For
                // example, entries S,B,S fill sell leg 0, buy leg 0 and sell leg 1, and a side
                // that is neither B nor S is skipped.
                if (this.contractPanel.isVisible()) {
                    Side side;
                    if (sideText.equals("B")) {
                        side = Side.BUY;
                    } else {
                        side = Side.SELL;
                    }
                    leg = (OrderLegPanel) legList.get(i);
                    leg.setSide(side);
                } else if (sideText != null) {
                    if (sideText.equals("B")) {
                        leg = this.getBuyLeg(buyCount);
                    } else if (sideText.equals("S")) {
                        leg = this.getSellLeg(sellCount);
                    }
                }
                if (leg != null) {
                    // In side-by-side layout a filled leg is checked so that saveToTicket, which
                    // writes only checked legs, writes it back.
                    if (layoutMode == LayoutMode.SIDEBYSIDE) {
                        leg.setChecked(true);
                    }
                    String qtyText = orderModel.getEntryField(i, OrderTicketField.QUANTITY);
                    if (qtyText != null) {
                        // A non-numeric quantity is ignored and the leg keeps its previous
                        // quantity.
                        try {
                            leg.setQuantity(Integer.parseInt(qtyText));
                        }
                        catch (Throwable ex) {
                            // empty catch block
                        }
                    }
                    String contractText = orderModel.getEntryField(i, OrderTicketField.CONTRACT);
                    Contract contract = null;
                    if (contractText != null) {
                        try {
                            contract = ContractFactory.getInstance().findContract(contractText);
                            leg.setContract(contract);
                            // activeContract is the contract of the ticket's selected entry. It
                            // stays null if no entry is selected or the lookup fails, and it later
                            // supplies the limit field's format char and tick size.
                            if (orderModel.getSelectedIndex() == i) {
                                activeContract = contract;
                            }
                        }
                        catch (Throwable ex) {
                            // empty catch block
                        }
                        if (firstContract == null) {
                            firstContract = contract;
                        }
                    }
                    String priceText = orderModel.getEntryField(i, OrderTicketField.PRICE);
                    // Implied decimals apply to an entry price only when its contract resolved and
                    // pfi is not blank. Append mode uses normalizePrice, otherwise formatPrice.
                    if (impliedDecimals && contract != null && priceText != null && pfi != ' ') {
                        if (appendDecimals) {
                            priceText = PriceNormalizer.normalizePrice(pfi, priceText);
                        } else {
                            priceText = PriceNormalizer.formatPrice(pfi, priceText);
                        }
                    }
                    String putCallText = orderModel.getEntryField(i, OrderTicketField.PUT_CALL);
                    // Any put/call value other than "C" becomes "P", and a missing value becomes
                    // "C".
                    if (putCallText != null && !putCallText.equals("C")) {
                        leg.setPutCall("P");
                    } else {
                        leg.setPutCall("C");
                    }
                    String strikeText = orderModel.getEntryField(i, OrderTicketField.STRIKE);
                    if (impliedDecimals) {
                        char strikeChar = contract.getInstrument().getPriceChar();
                        if (appendDecimals) {
                            strikeText = PriceNormalizer.normalizePrice(strikeChar, strikeText);
                        } else {
                            strikeText = PriceNormalizer.formatPrice(strikeChar, strikeText);
                        }
                    }
                    // A missing strike or price is shown as NaN.
                    if (strikeText != null) {
                        leg.setStrikeText(strikeText);
                    } else {
                        leg.setStrike(Double.NaN);
                    }
                    if (priceText != null) {
                        leg.setPriceText(priceText);
                    } else {
                        leg.setPrice(Double.NaN);
                    }
                    leg.setOpenClose(this.orderModel.getEntryField(i, OrderTicketField.OPEN_CLOSE_POSITION));
                    if (sideText.equals("B")) {
                        ++buyCount;
                    } else {
                        ++sellCount;
                    }
                }
            }
            String orderTypeText = this.orderModel.getField(OrderTicketField.ORDER_TYPE);
            OrderType orderType = OeDefaults.BuySellCodec.parseOrderType(orderTypeText);
            // For HOD/LOD/QOR/MOC order types the limit field shows the ticket's OFFSET instead of
            // LIMIT. For other types the field is used only with stop-with-limit types; otherwise
            // it is cleared and disabled.
            boolean activeAccountMatch = OrderEntryUtilities.isHodLodOrQorMoc(orderType, this.getActiveAccount());
            if (!OrderEntryUtilities.isStopWithLimitType(orderType) && !activeAccountMatch) {
                limitField.setPrice(Double.NaN);
                limitField.setEnabled(false);
            } else {
                String limitText = this.orderModel.getField(OrderTicketField.LIMIT);
                if (activeAccountMatch) {
                    limitText = this.orderModel.getField(OrderTicketField.OFFSET);
                }
                if (impliedDecimals) {
                    if (appendDecimals) {
                        limitText = PriceNormalizer.normalizePrice(pfi, limitText);
                    } else {
                        limitText = PriceNormalizer.formatPrice(pfi, limitText);
                    }
                }
                if (limitText != null) {
                    try {
                        // The format char is the instrument's decimal char, or its currency char
                        // when the selected entry has a non-blank strike. Any failure here,
                        // including a missing active contract, leaves the limit field as it was.
                        char decimal = activeContract.getInstrument().getDecimalChar();
                        String strikeText = orderModel.getEntryField(orderModel.getSelectedIndex(), OrderTicketField.STRIKE);
                        if (strikeText != null && strikeText.trim().length() != 0) {
                            decimal = activeContract.getInstrument().getCurrencyChar();
                        }
                        double price = PriceCodec.parseValue(decimal, limitText);
                        limitField.setFormatChar(decimal);
                        limitField.setTickSize(activeContract.getTickSize());
                        limitField.setPrice(price);
                        limitField.setEnabled(true);
                    }
                    catch (Throwable ex) {
                        // empty catch block
                    }
                } else {
                    limitField.setPrice(Double.NaN);
                }
            }
            String sessionText = orderModel.getField(OrderTicketField.SESSION);
            TradeType sessionType = OeDefaults.BuySellCodec.parseTradeType(sessionText);
            this.applySession(sessionType);
            // Ticket notification is off while the order type and give-up are applied, and
            // enableNotify below turns it back on.
            this.orderModel.disableNotify();
            if (orderType != null) {
                orderTypeSelector.setOrderType(orderType);
            } else {
                // A missing or unparsed order type falls back to LIMIT.
                orderTypeSelector.setOrderType(OrderType.LIMIT);
            }
            // EFP, EFR and ENLT sessions carry counterparty, contra account, contract number and
            // omnibus fields, and clear accountName. saveToTicket writes these fields only for the
            // same three types and nulls them otherwise.
            if (TradeType.EFP == sessionType || TradeType.EFR == sessionType || TradeType.ENLT == sessionType) {
                String contraFirmId = orderModel.getField(OrderTicketField.CONTRA_FIRM_ID);
                AccountDescription selected = this.findSelectedAccount(activeContract);
                AccountSettings settings = selected != null ? selected.getSettings() : null;
                Firm firm = FirmCache.getInstance().findFirm(settings, contraFirmId);
                orderTypeModel.setCounterparty(firm);
                orderTypeModel.setContraAccount(orderModel.getField(OrderTicketField.CONTRA_ACCOUNT));
                orderTypeModel.setContractNumber(orderModel.getField(OrderTicketField.CONTRACT_NO));
                this.enltOmnibusField.setValue(orderModel.getField(OrderTicketField.ENLT_OMNIBUS));
                accountName = null;
            }
            if (giveUpEditor != null) {
                String giveUpLabel = orderModel.getField(OrderTicketField.GIVEUP_ITEM);
                OrderItem giveUpItem = GiveUpManager.getInstance().findItemByLabel(giveUpLabel);
                if (giveUpItem != null) {
                    giveUpEditor.selectGiveUp();
                    giveUpEditor.setCounterpart(giveUpItem);
                } else if (giveUpEditor.isReadOnly() && giveUpLabel == null) {
                    giveUpEditor.clearGiveUp();
                }
            }
            orderModel.enableNotify();
            String lifetimeText = orderModel.getField(OrderTicketField.LIFETIME);
            TimeInForce timeInForce = OeDefaults.BuySellCodec.parseTimeInForce(lifetimeText);
            OrderLifetimeEditor lifetime = contractHolder.getLifetimeInput();
            lifetime.setLifetime(timeInForce);
            String specialText = orderModel.getField(OrderTicketField.SPECIAL_INSTRUCTIONS);
            accountBinding.setText(specialText);
            new Date().getTime();
            TimeInForce timeInForce2 = timeInForce;
            // GTD takes its expiry from the session. FAK applies min quantity only when it lies
            // strictly between 0 and Integer.MAX_VALUE.
            if (timeInForce2 == TimeInForce.GTD) {
                lifetime.setDateMillis(orderModel.getSessionManager().getSession().getExpiryMillis());
            } else if (timeInForce2 == TimeInForce.FAK) {
                int minQuantity = orderModel.getSessionManager().getSession().getMinQuantity();
                if (minQuantity > 0 && minQuantity < Integer.MAX_VALUE) {
                    lifetime.setMinQty(minQuantity);
                }
            }
        }
        catch (Throwable ex2) {
            // empty catch block
        }
        // The try above swallows any failure and abandons the rest of the load. These steps still
        // run, so the submit bracket and the update lock are released either way.
        this.updateLimitPrice();
        this.gridController.refresh();
        if (started != 0) {
            this.endSubmit();
        }
        this.updateSubmitState(false);
        this.enableOrderUpdates();
    }

    /**
     * Writes the checked legs and the shared controls into the given ticket, or does nothing when
     * canClose() is true.
     */
    private void saveToTicket(OrderTicket ticket) {
        if (canClose()) {
            return;
        }
        OrderTicket target = ticket;
        // Writing into the quick-entry model is skipped while editing, unless legs are being
        // configured.
        if (ticket == this.quickEntryField.getModel() && this.editing && !this.legsConfiguring) {
            return;
        }
        this.disableOrderUpdates();
        int started = !this.isSubmitting() ? 1 : 0;
        if (started != 0) {
            this.beginSubmit();
        }
        // reset clears every field, so anything not written below is left empty. Notification
        // stays off until all fields are set, and then a single fireChanged is sent.
        target.disableNotify();
        target.reset();
        target.setPerEntryPrice(this.hasLegs());
        target.setField(OrderTicketField.ACCOUNT, this.accountName);
        // This first pass counts only checked legs, so the entry count is set before any entry
        // field. Unchecked legs take no index: checked, unchecked, checked gives entries 0 and 1.
        int legCount = 0;
        for (int i = 0; i < this.legList.size(); ++i) {
            OrderLegPanel leg = (OrderLegPanel) this.legList.get(i);
            if (!leg.isChecked()) continue;
            ++legCount;
        }
        target.setEntryCount(legCount);
        int selectedIndex = -1;
        int entry = 0;
        for (int i = 0; i < this.legList.size(); ++i) {
            OrderLegPanel leg = (OrderLegPanel) this.legList.get(i);
            if (!leg.isChecked()) continue;
            // The selected index starts at the first checked leg. Any leg with a non-NaN price in
            // an enabled field moves it there, so the last such leg wins.
            if (selectedIndex < 0) {
                selectedIndex = entry;
            }
            // BUY_SELL is written only for the four leg fields named here; any other leg in
            // legList gets no side.
            if (leg == this.buyLeg1) {
                String sideText = this.buyLeg1.getSide() == Side.BUY ? "B" : "S";
                target.setEntryField(entry, OrderTicketField.BUY_SELL, sideText);
            } else if (leg == this.activeLeg) {
                String sideText = this.activeLeg.getSide() == Side.BUY ? "B" : "S";
                target.setEntryField(entry, OrderTicketField.BUY_SELL, sideText);
            } else if (leg == this.legThree) {
                String sideText = this.legThree.getSide() == Side.BUY ? "B" : "S";
                target.setEntryField(entry, OrderTicketField.BUY_SELL, sideText);
            } else if (leg == this.legFour) {
                String sideText = this.legFour.getSide() == Side.BUY ? "B" : "S";
                target.setEntryField(entry, OrderTicketField.BUY_SELL, sideText);
            }
            String qtyText = String.valueOf(leg.getQuantity());
            target.setEntryField(entry, OrderTicketField.QUANTITY, qtyText);
            // A leg with no contract is written as an empty contract.
            String contractText = "";
            if (leg.getContract() != null) {
                contractText = leg.getContract().toString();
            }
            target.setEntryField(entry, OrderTicketField.CONTRACT, contractText);
            if (!Double.isNaN(leg.getPrice()) && leg.getPriceField().isEnabled()) {
                String priceText = "";
                priceText = leg.getPriceText().length() == 0 ? "" : PriceCodec.formatValue(leg.getPriceCode(), leg.getPrice());
                target.setEntryField(entry, OrderTicketField.PRICE, priceText);
                selectedIndex = entry;
            }
            String putCallText = leg.getPutCall();
            target.setEntryField(entry, OrderTicketField.PUT_CALL, putCallText);
            double strike = leg.getStrike();
            String strikeText = leg.getStrikeText();
            // A NaN strike is written as an empty string.
            if (Double.isNaN(strike)) {
                strikeText = "";
            }
            target.setEntryField(entry, OrderTicketField.STRIKE, strikeText);
            String openCloseText = leg.getOpenClose();
            target.setEntryField(entry, OrderTicketField.OPEN_CLOSE_POSITION, openCloseText);
            ++entry;
        }
        if (selectedIndex >= 0 && selectedIndex != target.getSelectedIndex()) {
            target.setSelectedIndex(selectedIndex);
        }
        TradeType sessionType = this.orderTypeModel.getSessionType();
        target.setField(OrderTicketField.SESSION, OeDefaults.BuySellCodec.formatTradeType(sessionType));
        if (sessionType == TradeType.EFP || sessionType == TradeType.EFR || sessionType == TradeType.ENLT) {
            Firm counterparty = this.orderTypeModel.getCounterparty();
            if (counterparty != null) {
                target.setField(OrderTicketField.CONTRA_FIRM_ID, counterparty.getId());
            }
            target.setField(OrderTicketField.CONTRA_ACCOUNT, this.orderTypeModel.getContraAccount());
            target.setField(OrderTicketField.CONTRACT_NO, this.orderTypeModel.getContractNumber());
            target.setField(OrderTicketField.ENLT_OMNIBUS, this.enltOmnibusField.getValue());
            AccountControlType accountType = this.disclaimerPanel.getAccountType();
            String disclaimerAccount = accountType == null ? null : accountType.toString();
            target.setField(OrderTicketField.ENLT_DISCLAIMER_ACCOUNT, disclaimerAccount);
            StrategyType strategyType = this.disclaimerPanel.getStrategyType();
            String disclaimerStrategy = strategyType == null ? null : strategyType.toString();
            target.setField(OrderTicketField.ENLT_DISCLAIMER_STRATEGY, disclaimerStrategy);
        } else {
            target.setField(OrderTicketField.CONTRA_FIRM_ID, null);
            target.setField(OrderTicketField.CONTRA_ACCOUNT, null);
            target.setField(OrderTicketField.CONTRACT_NO, null);
            target.setField(OrderTicketField.ENLT_OMNIBUS, null);
            target.setField(OrderTicketField.ENLT_DISCLAIMER_ACCOUNT, null);
            target.setField(OrderTicketField.ENLT_DISCLAIMER_STRATEGY, null);
        }
        // A give-up item whose display text is not found by label marks the order with GIVE_UP and
        // stores its account and firm id on the order.
        if (this.giveUpEditor.isGiveUpSelected()) {
            OrderItem giveUpItem = this.giveUpEditor.getCounterpart();
            if (giveUpItem != null) {
                target.setField(OrderTicketField.GIVEUP_ITEM, giveUpItem.getText());
                if (GiveUpManager.getInstance().findItemByLabel(giveUpItem.getDisplayText()) == null) {
                    target.getSessionManager().getOrder().addFeature(OrderFeature.GIVE_UP);
                    target.getSessionManager().getOrder().setNltClientName(giveUpItem.getAccount());
                    target.getSessionManager().getOrder().setEfpContractNo(giveUpItem.getFirmId());
                }
            } else {
                target.setField(OrderTicketField.GIVEUP_ITEM, null);
            }
        } else {
            target.setField(OrderTicketField.GIVEUP_ITEM, null);
        }
        OrderType orderType = this.orderTypeSelector.getOrderType();
        target.setField(OrderTicketField.ORDER_TYPE, orderType != null ? OeDefaults.BuySellCodec.formatOrderType(orderType) : null);
        OrderLifetimeEditor lifetime = this.contractHolder.getLifetimeInput();
        TimeInForce timeInForce = lifetime.getLifetime();
        String lifetimeText = OeDefaults.BuySellCodec.formatTimeInForce(timeInForce);
        target.setField(OrderTicketField.LIFETIME, lifetimeText);
        TimeInForce timeInForce2 = timeInForce;
        // GTD writes the expiry as a millisecond string. FAK writes MIN_QTY only when the width is
        // above zero.
        if (timeInForce2 == TimeInForce.GTD) {
            target.setField(OrderTicketField.EXPIRATION_DATE, String.valueOf(lifetime.getDateMillis()));
        } else if (timeInForce2 == TimeInForce.FAK && lifetime.getMinQtyWidth() > 0) {
            target.setField(OrderTicketField.MIN_QTY, "" + lifetime.getMinQtyWidth());
        }
        String limitText = this.limitField.getInputText();
        // LIMIT and OFFSET both get the limit field's value, formatted with decimalSeparator. An
        // empty input writes "" to both, and loadTicketData picks one of the two by order type.
        String limitValue = limitText.length() == 0 ? "" : PriceCodec.formatValue(this.decimalSeparator, this.limitField.getValue());
        target.setField(OrderTicketField.LIMIT, limitValue);
        String offsetValue = limitText.length() == 0 ? "" : PriceCodec.formatValue(this.decimalSeparator, this.limitField.getValue());
        target.setField(OrderTicketField.OFFSET, offsetValue);
        // For HOD/LOD/QOR/MOC types the ticket PRICE is cleared and each checked leg's price field
        // is set to NaN.
        if (OrderEntryUtilities.isHodLodOrQorMoc(orderType, this.getActiveAccount())) {
            for (int j = 0; j < this.legList.size(); ++j) {
                OrderLegPanel leg = (OrderLegPanel) this.legList.get(j);
                if (!leg.isChecked()) continue;
                target.setField(OrderTicketField.PRICE, "");
                leg.getPriceField().setPrice(Double.NaN);
            }
        }
        String specialInstructions = this.accountBinding.getText();
        target.setField(OrderTicketField.SPECIAL_INSTRUCTIONS, specialInstructions);
        target.enableNotify();
        target.fireChanged();
        this.quickEntryField.forceRefresh();
        this.gridController.refresh();
        this.plEngine.entryUpdated();
        if (started != 0) {
            this.endSubmit();
        }
        this.enableOrderUpdates();
    }

    private void beginSilentUpdate() {
        this.suppressEvents = true;
    }

    private void endSilentUpdate() {
        this.suppressEvents = false;
    }

    /**
     * Sends the dispatcher's orders unless a silent update is in progress.
     */
    final void flushDispatch() {
        if (this.suppressEvents) {
            return;
        }
        this.orderDispatcher.getTicket().sendOrders();
    }

    /**
     * Applies a spread template: it sets the multi-leg, reloads the panel, normalizes leg
     * contracts and writes the result to orderModel and, when tradable, the mirror ticket. The
     * mirror is written before and after contract normalization. A null template only updates the
     * submit state.
     */
    @Override
    public void addLeg(LabelledText labelled) {
        if (labelled != null) {
            // While suppressEvents is set, flushDispatch sends nothing, so the loads and saves
            // below do not dispatch orders.
            this.beginSilentUpdate();
            int started = !this.isSubmitting() ? 1 : 0;
            if (started != 0) {
                this.beginSubmit();
            }
            SpreadTemplate template = (SpreadTemplate) labelled;
            this.orderModel.getSessionManager().setMultiLeg(template.getSpread());
            this.loadTicketData();
            this.pushContract();
            this.pushContractToHolder();
            this.refreshGiveUp();
            this.updateOpenClose();
            if (this.canTradeInternal()) {
                this.saveToTicket(this.mirrorTicket.getOrderEntryModel());
            }
            for (int i = 0; i < this.legList.size(); ++i) {
                OrderLegPanel leg = (OrderLegPanel) this.legList.get(i);
                Contract contract = leg.getContract();
                // Contracts that cannot be resolved are kept, and a null result from normalize
                // also keeps the original contract.
                if (contract == null || !ContractFactory.getInstance().canResolve(contract)) continue;
                Contract resolved = ContractFactory.getInstance().normalize(contract);
                if (resolved == null) {
                    resolved = contract;
                }
                leg.setContract(resolved);
            }
            this.updateLimitPrice();
            this.updateLegs();
            this.updateSubmitState(false);
            this.saveToTicket(this.orderModel);
            if (this.canTradeInternal()) {
                this.saveToTicket(this.mirrorTicket.getOrderEntryModel());
            }
            if (started != 0) {
                this.endSubmit();
            }
            this.endSilentUpdate();
            this.clearSnapshot();
        } else {
            this.updateSubmitState(true);
        }
        this.setInfoText("");
        this.updateFrameHeight();
    }

    /**
     * Applies the template exactly as addLeg does, then runs the Submit action.
     */
    @Override
    public void removeLeg(LabelledText labelled) {
        if (labelled != null) {
            this.addLeg(labelled);
            this.handleAction("Submit");
        }
    }

    /**
     * Builds a template from the current session's multi-leg order.
     */
    @Override
    public LabelledText getSelectedLeg() {
        MultiLegOrder multiLeg = new MultiLegOrder(this.orderModel.getSessionManager().getSession());
        return new SpreadTemplate(multiLeg);
    }

    @Override
    public String getTemplateFileName() {
        return "ticket_entry_templates.xml";
    }

    /**
     * The template's display name is kept in the node's "name" attribute, which toKey writes back.
     */
    @Override
    public LabelledText toLeg(XmlNode xmlNode) {
        LabelledText labelled = SpreadTemplate.load(xmlNode);
        if (labelled != null) {
            labelled.setText(xmlNode.getAttribute("name"));
        }
        return labelled;
    }

    @Override
    public XmlNode toKey(LabelledText labelled) {
        XmlNode node = SpreadTemplate.save(labelled);
        node.setAttribute("name", labelled.getText());
        return node;
    }

    final void clearOriginalOrder() {
        this.account.setPath((MultiLegOrder) null);
        this.orderSource = null;
        this.account.setVisible(false);
        this.updateSubmitState(false);
    }

    /**
     * State 3 locks every leg field and disables lifetime, order type, cancel, add-to-grid and
     * quick entry, and it hides the amend panel.
     */
    public void setOriginalOrder(CVSOrder order, MultiLegOrder multiLeg) {
        this.hasOriginal = true;
        this.setState((byte) 3);
        this.orderSource = order;
        this.originalBorder.setTitle(Messages.getMessage("OrderEntry", "Original order"));
        this.account.setPath(OrderFactory.fromState(order));
        this.account.setVisible(true);
        this.orderModel.getSessionManager().setMultiLeg(multiLeg);
        for (int i = 0; i < this.legList.size(); ++i) {
            ((OrderLegPanel) this.legList.get(i)).lockAllFields();
        }
        this.contractHolder.getLifetimeInput().setEnabled(false);
        this.orderTypeModel.setEnabled(false);
        this.cancelButton.setEnabled(false);
        this.addToGridButton.setEnabled(false);
        this.quickEntryField.setEditable(false);
        this.amendCheckBox.setVisible(false);
    }

    /**
     * The position modes set state 1 (entry), 2 (replace), 5 (close), 7 (add) and 6 (duplicate).
     * They lock only contract fields, so quantity and price stay editable.
     */
    public void showPositionEntry(OrderEntry position, MultiLegOrder multiLeg) {
        this.hasOriginal = true;
        this.amendCheckBox.setExpanded(true);
        this.setState((byte) 1);
        this.originalPosition = position.getAccount();
        this.originalBorder.setTitle(Messages.getMessage("OrderEntry", "Original position"));
        this.account.setPath(position);
        this.account.setVisible(true);
        this.autoCreateTickets(multiLeg);
        this.orderModel.getSessionManager().setMultiLeg(multiLeg);
        for (int i = 0; i < this.legList.size(); ++i) {
            ((OrderLegPanel) this.legList.get(i)).lockContractFields();
        }
    }

    public void showPositionReplace(OrderEntry position, MultiLegOrder multiLeg) {
        this.hasOriginal = true;
        this.amendCheckBox.setExpanded(true);
        this.setState((byte) 2);
        this.originalPosition = position.getAccount();
        this.originalBorder.setTitle(Messages.getMessage("OrderEntry", "Original position"));
        this.account.setPath(position);
        this.account.setVisible(true);
        this.autoCreateTickets(multiLeg);
        this.orderModel.getSessionManager().setMultiLeg(multiLeg);
        for (int i = 0; i < this.legList.size(); ++i) {
            ((OrderLegPanel) this.legList.get(i)).lockContractFields();
        }
    }

    /**
     * A null position keeps the previous originalPosition, but the path label is still set from
     * it.
     */
    public void showPositionClose(OrderEntry position, MultiLegOrder multiLeg) {
        this.hasOriginal = true;
        this.amendCheckBox.setExpanded(true);
        this.setState((byte) 5);
        if (position != null) {
            this.originalPosition = position.getAccount();
        }
        this.originalBorder.setTitle(Messages.getMessage("OrderEntry", "Original position"));
        this.account.setPath(position);
        this.account.setVisible(true);
        this.autoCreateTickets(multiLeg);
        this.orderModel.getSessionManager().setMultiLeg(multiLeg);
        for (int i = 0; i < this.legList.size(); ++i) {
            ((OrderLegPanel) this.legList.get(i)).lockContractFields();
        }
    }

    public void showPositionAdd(OrderEntry position, MultiLegOrder multiLeg) {
        this.hasOriginal = true;
        this.amendCheckBox.setExpanded(true);
        this.setState((byte) 7);
        this.originalPosition = position.getAccount();
        this.originalBorder.setTitle(Messages.getMessage("OrderEntry", "Original position"));
        this.account.setPath(position);
        this.account.setVisible(true);
        this.autoCreateTickets(multiLeg);
        this.orderModel.getSessionManager().setMultiLeg(multiLeg);
        for (int i = 0; i < this.legList.size(); ++i) {
            ((OrderLegPanel) this.legList.get(i)).lockContractFields();
        }
    }

    /**
     * A null position takes the account from the multi-leg pricing reference and leaves the path
     * label unchanged. Failures are reported and not rethrown.
     */
    public void showPositionDuplicate(OrderEntry position, MultiLegOrder multiLeg) {
        try {
            this.hasOriginal = true;
            this.amendCheckBox.setExpanded(true);
            this.setState((byte) 6);
            if (position == null) {
                this.originalPosition = OrderEntryAPI.getInstance().getAccountForRef(multiLeg.getPricing());
            } else {
                this.originalPosition = position.getAccount();
                this.account.setPath(position);
            }
            this.originalBorder.setTitle(Messages.getMessage("OrderEntry", "Original position"));
            this.account.setVisible(true);
            this.autoCreateTickets(multiLeg);
            this.orderModel.getSessionManager().setMultiLeg(multiLeg);
            for (int i = 0; i < this.legList.size(); ++i) {
                ((OrderLegPanel) this.legList.get(i)).lockContractFields();
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "TE - duplicate action");
        }
    }

    /**
     * State 8 collapses the amend panel, shows the multi-leg as the path and locks every leg
     * field. It also disables the account combo for external accounts.
     */
    public void showExecutionOrder(CVSOrder order, MultiLegOrder multiLeg) {
        try {
            this.hasOriginal = true;
            this.amendCheckBox.setExpanded(false);
            this.setState((byte) 8);
            if (order == null) {
                this.originalPosition = OrderEntryAPI.getInstance().getAccountForRef(multiLeg.getPricing());
            } else {
                this.originalPosition = order.getAccountRef();
            }
            this.originalBorder.setTitle(Messages.getMessage("OrderEntry", "Original order"));
            this.account.setPath(multiLeg);
            this.account.setVisible(true);
            this.autoCreateTickets(multiLeg);
            this.orderModel.getSessionManager().setMultiLeg(multiLeg);
            this.updateParkCareEnablement();
            if (this.isExternalAccount() && this.accountCombo != null) {
                this.accountCombo.setEnabled(false);
            }
            for (int i = 0; i < this.legList.size(); ++i) {
                ((OrderLegPanel) this.legList.get(i)).lockAllFields();
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "TE - add execution order action");
        }
    }

}
