package CVS.orderentry5;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.buttons.ColoredButton;
import CVS.GeneralSettings;
import CVS.client.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderTypePane;
import CVS.client.orderentry.OrderTypeSettings;
import CVS.orderentry.PriceNormalizer;
import CVS.client.orderentry.QuoteModel;
import CVS.quickentry.QuickEntryField;
import CVS.quickentry.QuickEntrySource;
import CVS.order.session.OrderLifetimeEditor;
import CVS.order.session.OrderSessionEditor;
import CVS.orderentry.grid.GridActionListener;
import CVS.orderentry.grid.SettingsVisitor;
import CVS.collections.ObjectList;
import CVS.contract.BaseContract;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.contract.PriceEditor;
import CVS.i18n.Messages;
import CVS.quotes.PriceConverter;
import CVS.accounts.combo.SpecialInstructionsField;
import CVS.order.Side;
import CVS.trade.types.TimeInForce;
import CVS.order.TradeType;
import CVS.order.text.OrderEntryUtilities;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import javax.swing.JLabel;

/**
 * Order ticket panel with up to four leg panels. It drives the submit, cancel, park, care and
 * add-to-grid buttons from the checked legs, selected grid rows and the ticket state.
 */
public class OrderEntryPanel extends ComponentPanel implements QuickEntrySource, LegsSource, GridActionListener, SettingsVisitor, LegContainer, LegStateView {
    private byte state = 0;
    private boolean statusFlag;
    private String accountName;
    QuickEntryField quickEntryField;
    QuoteModel orderModel;
    private OrderLegPanel buyLeg1;
    private OrderLegPanel activeLeg;
    private OrderLegPanel legThree;
    private OrderLegPanel legFour;
    ColoredButton submitButton;
    private ColoredButton cancelButton;
    private ColoredButton parkButton;
    private ColoredButton careButton;
    private ColoredButton addToGridButton;
    private JLabel limitLabel;
    PriceEditor limitField;
    OrderSessionEditor orderTypeModel;
    OrderTypePane orderTypeSelector;
    ObjectList legList;
    TicketEntryContentPane accountSource;
    SpecialInstructionsField accountBinding;
    private JLabel durationLabel;
    private OrderEntryPanel2 legCount;
    boolean bulkChange;
    private LegCount layoutMode = LegCount.SIDEBYSIDE;
    private boolean frameResized2;
    LifetimePane contractHolder;
    private boolean editing;
    private char decimalSeparator;
    AdditionalInfoPane errorDialog;
    private AutoSizeLabel askHeader;
    private AutoSizeLabel bidHeader;

    /**
     * Recomputes which legs keep a price and how the price column is labelled.
     */
    final void updateLegs() {
        int lastPricedIndex = -1;
        int legCount = 0;

        for (int i = 0; i < this.legList.size(); ++i) {
            OrderLegPanel panel = (OrderLegPanel)this.legList.get(i);
            // Every leg is opened here and closed in the last loop, so all changes to a leg are
            // batched between startUpdate and endUpdate.
            panel.startUpdate();
            if (panel.isEnabled()) {
                ++legCount;
            }

            // lastPricedIndex ends as the highest index of a leg with a price.
            if (!Double.isNaN(panel.getPrice())) {
                lastPricedIndex = i;
            }
        }

        // With no priced leg, every leg's price is made editable.
        if (lastPricedIndex < 0) {
            for (int i = 0; i < this.legList.size(); ++i) {
                ((OrderLegPanel)this.legList.get(i)).enablePrice();
            }
        } else if (this.hasLegs()) {
            for (int i = 0; i < this.legList.size(); ++i) {
                OrderLegPanel panel = (OrderLegPanel)this.legList.get(i);
                if (panel.isChecked()) {
                    panel.enablePrice();
                } else {
                    panel.clearPrice();
                }
            }
        } else {
            // Only the last priced leg keeps its price. For example, if legs 0 and 2 are priced,
            // leg 0 is cleared.
            for (int i = 0; i < this.legList.size(); ++i) {
                OrderLegPanel panel = (OrderLegPanel)this.legList.get(i);
                if (i == lastPricedIndex) {
                    panel.enablePrice();
                } else {
                    panel.clearPrice();
                }
            }
        }

        // Labels read "Premium" when more than one leg is enabled and hasLegs() is false. For
        // example, two enabled legs give "Premium", one gives "Price".
        boolean usePremium = legCount > 1 && !this.hasLegs();

        for (int i = 0; i < this.legList.size(); ++i) {
            OrderLegPanel panel = (OrderLegPanel)this.legList.get(i);
            String text;
            if (usePremium) {
                text = Messages.getMessage("OrderEntry", "Premium");
            } else {
                text = Messages.getMessage("OrderEntry", "Price");
            }

            panel.setPriceLabelText(text);
            panel.refreshAll();
            panel.endUpdate();
        }
    }

    private void resetTicket() {
        OrderLifetimeEditor lifetimeEditor = this.contractHolder.getLifetimeInput();
        lifetimeEditor.resetExpiry();
        this.bidHeader.setVisible(false);
        this.askHeader.setVisible(false);
        // Side-by-side layout only unchecks legs and keeps their contracts. Other layouts fully
        // reset each leg.
        if (this.layoutMode == LegCount.SIDEBYSIDE) {
            for (int i = 0; i < this.legList.size(); ++i) {
                this.getLeg(i).setChecked(false);
                this.refreshLevelDisplay(this.getLeg(i), this.getLeg(i).getCompleteContract());
            }
        } else {
            for (int i = 0; i < this.legList.size(); ++i) {
                this.getLeg(i).reset();
                this.refreshLevelDisplay(this.getLeg(i), this.getLeg(i).getCompleteContract());
            }
        }

        this.orderTypeSelector.selectIndex(0);
        OrderEntrySettings orderSettings = OrderEntrySettings.getInstance();
        if (orderSettings != null) {
            // Only "GTC" gives GTC. Any other value, or missing settings, gives DAY.
            String defaultLifetime = (String)orderSettings.getValue("Default Order Lifetime");
            if (defaultLifetime.equals("GTC")) {
                lifetimeEditor.setLifetime(TimeInForce.GTC);
            } else {
                lifetimeEditor.setLifetime(TimeInForce.DAY);
            }
        } else {
            lifetimeEditor.setLifetime(TimeInForce.DAY);
        }

        // Session index 1 is selected and then locked until updateSubmitState re-enables the
        // controls.
        this.orderTypeModel.selectSessionIndex(1);
        this.orderTypeModel.setEnabled(false);
        this.accountBinding.setInstructions("");
        // The price engine is notified after the legs, order type and lifetime are reset.
        this.notifyPriceEngine();
        if (this.errorDialog != null) {
            this.errorDialog.clearValues();
        }

        this.accountName = null;
    }

    final void updateSubmitState(boolean clearAll) {
        if (this.submitButton != null) {
            // clearAll only disables everything when no grid row is selected. With rows selected
            // it falls through to the normal path.
            if (clearAll) {
                if (this.legCount.getSelectedRowCount() < 1) {
                    if (this.layoutMode == LegCount.SIDEBYSIDE) {
                        if (this.buyLeg1.isChecked()) {
                            this.buyLeg1.setChecked(false);
                        }

                        if (this.activeLeg.isChecked()) {
                            this.activeLeg.setChecked(false);
                        }

                        if (this.legThree.isChecked()) {
                            this.legThree.setChecked(false);
                        }

                        if (this.legFour.isChecked()) {
                            this.legFour.setChecked(false);
                        }
                    }

                    this.cancelButton.setEnabled(true);
                    this.addToGridButton.setEnabled(true);
                    this.accountBinding.setEnabled(false);
                    this.setControlsEnabled(false);
                    this.submitButton.setCaption(Messages.getMessage("OrderEntry", "SUBMIT"));
                    this.submitButton.setColors(ThemeColors.ON_ACCENT_TEXT, ThemeColors.FOREGROUND_BLACK);
                    this.legCount.setButtonStates(false, false);
                    this.submitButton.setEnabled(false);
                    this.parkButton.setEnabled(false);
                    this.careButton.setEnabled(false);
                    this.addToGridButton.setEnabled(false);
                } else {
                    clearAll = false;
                }
            }

            if (!clearAll) {
                boolean hasBuy = false;
                boolean hasSell = false;
                // With more than one grid row selected, side-by-side legs are unchecked and
                // hasBuy/hasSell stay false. If no listed state applies, this leads to the enabled
                // green SUBMIT branch below.
                if (this.legCount.getSelectedRowCount() > 1) {
                    if (this.layoutMode == LegCount.SIDEBYSIDE) {
                        if (this.buyLeg1.isChecked()) {
                            this.buyLeg1.setChecked(false);
                        }

                        if (this.activeLeg.isChecked()) {
                            this.activeLeg.setChecked(false);
                        }

                        if (this.legThree.isChecked()) {
                            this.legThree.setChecked(false);
                        }

                        if (this.legFour.isChecked()) {
                            this.legFour.setChecked(false);
                        }
                    }

                    this.legCount.setButtonStates(false, true);
                } else {
                    for (int i = 0; i < this.legList.size(); i++) {
                        OrderLegPanel leg = (OrderLegPanel)this.legList.get(i);
                        if (leg.isChecked()) {
                            // Any side other than BUY counts as a sell.
                            if (leg.getSide() == Side.BUY) {
                                hasBuy = true;
                            } else {
                                hasSell = true;
                            }
                        }
                    }

                    boolean hasLegs = hasBuy || hasSell;
                    // Submit, park, care and add-to-grid need at least one checked leg. Park and
                    // care also need their own flags.
                    this.submitButton.setEnabled(hasLegs);
                    this.parkButton.setEnabled(hasLegs && this.isParkEnabled());
                    this.careButton.setEnabled(hasLegs && this.isCareEnabledFlag());
                    this.addToGridButton.setEnabled(hasLegs);
                }

                // State values are checked before the buy/sell sides, so any listed state keeps
                // its own caption whatever legs are checked.
                if (this.getStateValue() == 3) {
                    this.submitButton.setCaption(Messages.getMessage("OrderEntry", "REPLACE"));
                    this.submitButton.setColors(ThemeColors.MEDIUM_GREEN, ThemeColors.ON_MEDIUM_GREEN_TEXT);
                    this.accountBinding.setEnabled(false);
                    this.setControlsEnabled(true);
                } else if (this.getStateValue() == 1) {
                    this.submitButton.setCaption(Messages.getMessage("OrderEntry", "OFFSET"));
                    this.submitButton.setColors(ThemeColors.MEDIUM_GREEN, ThemeColors.ON_MEDIUM_GREEN_TEXT);
                    this.accountBinding.setEnabled(true);
                    this.setControlsEnabled(true);
                } else if (this.getStateValue() == 2) {
                    this.submitButton.setCaption(Messages.getMessage("OrderEntry", "REVERSE"));
                    this.submitButton.setColors(ThemeColors.MEDIUM_GREEN, ThemeColors.ON_MEDIUM_GREEN_TEXT);
                    this.accountBinding.setEnabled(true);
                    this.setControlsEnabled(true);
                } else if (this.getStateValue() == 5) {
                    this.submitButton.setCaption(Messages.getMessage("OrderEntry", "ADDTOPOSITION"));
                    this.submitButton.setColors(ThemeColors.MEDIUM_GREEN, ThemeColors.ON_MEDIUM_GREEN_TEXT);
                    // The width is measured with Verdana 22 bold, plus 30 px of padding, so the
                    // long caption fits.
                    Font buttonFont = FontFactory.getFontByFamily(
                        FontFamily.FAMILY_VERDANA,
                        22.0F,
                        FontStyle.STYLE_BOLD
                    );
                    FontMetrics metrics = FallbackFont.getMetrics(buttonFont);
                    int width = metrics.stringWidth(Messages.getMessage("OrderEntry", "ADDTOPOSITION")) + 30;
                    this.submitButton.setFixedWidth(width);
                    this.accountBinding.setEnabled(true);
                    this.setControlsEnabled(true);
                } else if (this.getStateValue() == 7) {
                    this.submitButton.setCaption(Messages.getMessage("OrderEntry", "id_rollover_uppercase"));
                    this.submitButton.setColors(ThemeColors.MEDIUM_GREEN, ThemeColors.ON_MEDIUM_GREEN_TEXT);
                    this.cancelButton.setEnabled(true);
                    this.accountBinding.setEnabled(true);
                    // rollovers are always day orders
                    if (this.contractHolder.getLifetimeInput().getLifetime() != TimeInForce.DAY) {
                        this.contractHolder.getLifetimeInput().setLifetime(TimeInForce.DAY);
                    }

                    this.setControlsEnabled(true);
                } else if (this.getStateValue() == 6) {
                    this.submitButton.setCaption(Messages.getMessage("OrderEntry", "DUPLICATE"));
                    this.submitButton.setColors(ThemeColors.MEDIUM_GREEN, ThemeColors.ON_MEDIUM_GREEN_TEXT);
                    this.cancelButton.setEnabled(true);
                    this.accountBinding.setEnabled(true);
                    this.setControlsEnabled(true);
                } else if (this.getStateValue() == 8) {
                    String addExecutionCaption = Messages.getMessage("OrderEntry", "ADD_EXECUTION_ORDER");
                    this.submitButton.setCaption(addExecutionCaption);
                    this.submitButton.setColors(ThemeColors.MEDIUM_GREEN, ThemeColors.ON_MEDIUM_GREEN_TEXT);
                    // The width is the caption length times the width of "W". For example, 20
                    // characters at 15 px each gives 300 px.
                    FontMetrics metrics = FallbackFont.getMetrics(this.submitButton.getFont());
                    int widthW = metrics.stringWidth("W");
                    int width = addExecutionCaption.length() * widthW;
                    this.submitButton.setFixedWidth(width);
                    this.cancelButton.setEnabled(true);
                    this.accountBinding.setEnabled(true);
                    this.setControlsEnabled(true);
                } else if (hasBuy && !hasSell) {
                    this.submitButton.setCaption(Messages.getMessage("OrderEntry", "BUY"));
                    // The buy colour comes from settings and falls back to steel blue. Text is
                    // white or black by background darkness so it stays readable.
                    Color buyBg = (Color)OrderEntrySettings.getInstance().getValue("Op Buy Button BG");
                    if (buyBg == null) {
                        buyBg = ThemeColors.STEEL_BLUE;
                    }

                    Color buyFg = ColorUtil.isDark(buyBg) ? Color.WHITE : Color.BLACK;
                    this.submitButton.setColors(buyBg, buyFg);
                    this.cancelButton.setEnabled(true);
                    this.accountBinding.setEnabled(true);
                    this.setControlsEnabled(true);
                    // The second flag is true only when grid rows are selected.
                    if (this.legCount.getSelectedRowCount() < 1) {
                        this.legCount.setButtonStates(true, false);
                    } else {
                        this.legCount.setButtonStates(true, true);
                    }
                } else if (hasSell && !hasBuy) {
                    this.submitButton.setCaption(Messages.getMessage("OrderEntry", "SELL"));
                    Color sellBg = (Color)OrderEntrySettings.getInstance().getValue("Op Sell Button BG");
                    if (sellBg == null) {
                        sellBg = ThemeColors.SOFT_RED;
                    }

                    Color sellFg = ColorUtil.isDark(sellBg) ? Color.WHITE : Color.BLACK;
                    this.submitButton.setColors(sellBg, sellFg);
                    this.cancelButton.setEnabled(true);
                    this.accountBinding.setEnabled(true);
                    this.setControlsEnabled(true);
                    if (this.legCount.getSelectedRowCount() < 1) {
                        this.legCount.setButtonStates(true, false);
                    } else {
                        this.legCount.setButtonStates(true, true);
                    }
                } else if (!hasSell && !hasBuy) {
                    this.submitButton.setCaption(Messages.getMessage("OrderEntry", "SUBMIT"));
                    if (this.legCount.getSelectedRowCount() > 1) {
                        this.submitButton.setColors(ThemeColors.MEDIUM_GREEN, ThemeColors.ON_MEDIUM_GREEN_TEXT);
                        this.legCount.setButtonStates(false, true);
                        this.submitButton.setEnabled(true);
                        this.parkButton.setEnabled(this.isParkEnabled());
                        this.careButton.setEnabled(this.isCareEnabledFlag());
                        this.cancelButton.setEnabled(true);
                        this.accountBinding.setEnabled(true);
                        this.setControlsEnabled(false);
                        this.addToGridButton.setEnabled(true);
                        this.legCount.setButtonStates(false, true);
                    } else {
                        this.submitButton.setColors(ThemeColors.ON_ACCENT_TEXT, ThemeColors.FOREGROUND_BLACK);
                        this.submitButton.setEnabled(false);
                        this.parkButton.setEnabled(false);
                        this.careButton.setEnabled(false);
                        this.legCount.setButtonStates(false, false);
                        this.cancelButton.setEnabled(false);
                        this.accountBinding.setEnabled(false);
                        this.setControlsEnabled(false);
                        this.addToGridButton.setEnabled(false);
                        this.legCount.setButtonStates(false, false);
                    }
                } else {
                    this.submitButton.setCaption(Messages.getMessage("OrderEntry", "SUBMIT"));
                    this.submitButton.setColors(ThemeColors.MEDIUM_GREEN, ThemeColors.ON_MEDIUM_GREEN_TEXT);
                    this.cancelButton.setEnabled(true);
                    this.accountBinding.setEnabled(true);
                    this.setControlsEnabled(true);
                    if (this.legCount.getSelectedRowCount() < 1) {
                        this.legCount.setButtonStates(true, false);
                    } else {
                        this.legCount.setButtonStates(true, true);
                    }
                }
            }
        }
    }

    /**
     * The lifetime editor does not follow this flag. updateTimeInForce sets it from the session
     * type and settings.
     */
    private void setControlsEnabled(boolean state) {
        this.orderTypeModel.setEnabled(state);
        this.durationLabel.setEnabled(state);
        this.setOrderTypeEnabled(state);
        this.updateTimeInForce();
        this.limitLabel.setEnabled(state);
    }

    private void setOrderTypeEnabled(boolean state) {
        this.orderTypeSelector.setEnabled(state);
    }

    private void setLimitPriceEnabled(boolean state) {
        this.limitField.setEnabled(state);
    }

    private void updateTimeInForce() {
        OrderLifetimeEditor lifetimeEditor = this.contractHolder.getLifetimeInput();
        // EFP, EFR and ENLT sessions always lock the lifetime editor. Others follow
        // OrderTypeSettings.
        if (this.orderTypeModel.getSessionType() != TradeType.EFP
                && this.orderTypeModel.getSessionType() != TradeType.EFR
                && this.orderTypeModel.getSessionType() != TradeType.ENLT) {
            OrderTypeSettings lifetimeSettings = OrderTypeSettings.getInstance();
            lifetimeEditor.setEnabled(lifetimeSettings.isLifetimeEnabled());
        } else {
            lifetimeEditor.setEnabled(false);
        }
    }

    public QuoteModel getOrderContext() {
        return this.orderModel;
    }

    private void updateLimitPrice() {
        char currency = ' ';
        double refPrice = Double.NaN;
        int legIndex = -1;

        // The reference leg is the first enabled leg, overridden by any leg with a price, so the
        // last priced leg wins. For example, if leg 0 is enabled but unpriced and leg 2 is priced,
        // legIndex is 2. If no leg is enabled or priced, it stays -1 and there is no contract.
        for (int i = 0; i < this.legList.size(); i++) {
            OrderLegPanel leg = (OrderLegPanel)this.legList.get(i);
            if (legIndex < 0 && leg.isEnabled()) {
                legIndex = i;
            }

            if (!Double.isNaN(leg.getPrice())) {
                legIndex = i;
            }
        }

        Contract contract = null;
        double contractStrike = Double.NaN;
        if (legIndex >= 0) {
            contract = ((OrderLegPanel)this.legList.get(legIndex)).getContract();
            contractStrike = ((OrderLegPanel)this.legList.get(legIndex)).getStrike();
        }

        BaseContract base;
        // By default the yield code and step are used. A leg with no strike (NaN) uses the rate
        // code and step instead.
        if (contract != null && (base = contract.getInstrument()) != null) {
            currency = base.getYieldCode();
            refPrice = base.getYieldValue();
            if (Double.isNaN(contractStrike)) {
                currency = base.getRateCode();
                refPrice = base.getRateValue();
            }
        } else {
            // With no contract or instrument, the step is the unit for the blank currency char,
            // and the label later shows plain "Limit".
            refPrice = PriceCodec.getUnit(currency);
        }

        // This stores the contract's own code before decimal display mode may swap in a different
        // format char.
        this.decimalSeparator = currency;

        if (PriceConverter.isDecimal()) {
            char displayChar = PriceConverter.getPriceFormatChar(contract);
            if (displayChar != currency) {
                currency = displayChar;
            }
        }

        boolean isEfpOffset = OrderEntryUtilities.isEfpOrderWithPosition(
            this.orderModel.getSessionManager().getSession().getOrder(),
            this.getActiveAccount()
        );
        // The limit field is editable only for PNT-eligible orders or EFP offsets. Otherwise it is
        // cleared to NaN and disabled.
        if (OrderEntryUtilities.isPntEligible(this.orderModel.getSessionManager().getSession().getOrder()) || isEfpOffset) {
            this.limitField.setEnabled(true);
            if (Double.isNaN(this.limitField.getPriceValue()) && isEfpOffset) {
                this.limitField.setPriceValue(0.0);
            }

            // When the format char changes, the text is first rendered with the old char and
            // normalised to the new one. The value is read back before setCurrencyChar, so the
            // price survives the change; reading it afterwards would parse old-format text under
            // the new char.
            if (this.limitField.getCurrencyChar() != currency) {
                boolean useImpliedDecimals = GeneralSettings.getInstance().isImpliedDecimalsEnabled();
                String rawText = this.limitField.getRawText();
                // An empty field stays empty rather than being filled with a formatted NaN.
                String newText = rawText.length() == 0
                    ? ""
                    : PriceCodec.formatValue(this.limitField.getCurrencyChar(), this.limitField.getPriceValue());
                if (useImpliedDecimals && newText.trim().length() > 0) {
                    boolean autoappend = GeneralSettings.getInstance().isImpliedDecimalsAppend();
                    if (autoappend) {
                        newText = PriceNormalizer.normalizePrice(currency, newText);
                    } else {
                        newText = PriceNormalizer.normalizeSimple(currency, newText);
                    }
                }

                this.limitField.setRawText(newText);
                double priceVal = this.limitField.getPriceValue();
                this.limitField.setCurrencyChar(currency);
                this.limitField.setStep(refPrice);
                // Outside EFP offset, the value read back is restored, even when it is NaN. For an
                // EFP offset it is only replaced by 0.0 when it is missing.
                if (!isEfpOffset) {
                    this.limitField.setPriceValue(priceVal);
                } else if (Double.isNaN(priceVal)) {
                    this.limitField.setPriceValue(0.0);
                }
            }

            // The step is kept in sync even when the format char did not change.
            if (this.limitField.getStep() != refPrice) {
                this.limitField.setStep(refPrice);
            }

            if (isEfpOffset) {
                this.updateLimitLabel(false);
            }
        } else {
            this.limitField.setPriceValue(Double.NaN);
            this.limitField.setEnabled(false);
        }

        if (currency != ' ') {
            this.limitLabel.setText(
                Messages.getMessage("OrderEntry", "Limit")
                    + "( "
                    + PriceConverter.getPricePattern(currency)
                    + " )"
            );
        } else {
            this.limitLabel.setText(Messages.getMessage("OrderEntry", "Limit"));
        }

        // An EFP offset overrides whatever label text was set just above.
        if (isEfpOffset) {
            this.limitLabel.setText(Messages.getMessage("OrderEntry", "EFP Offset"));
        }
    }

    private void setLayoutForLegs(int legs) {
        try {
            // The side-by-side layout ignores leg count changes.
            if (this.layoutMode != LegCount.SIDEBYSIDE) {
                // Nothing happens when the current fixed layout already matches the leg count.
                if (this.layoutMode == LegCount.OneLeg && legs == 1) {
                    return;
                }

                if (this.layoutMode == LegCount.TwoLegs && legs == 2) {
                    return;
                }

                if (this.layoutMode == LegCount.ThreeLegs && legs == 3) {
                    return;
                }

                if (this.layoutMode == LegCount.FourLegs && legs == 4) {
                    return;
                }

                LegCount newLayout = LegCount.SIDEBYSIDE;
                // Zero or one leg maps to OneLeg, and two to four map to their own layouts. Any
                // other count requests SIDEBYSIDE.
                if (legs != 0 && legs != 1) {
                    if (legs == 2) {
                        newLayout = LegCount.TwoLegs;
                    } else if (legs == 3) {
                        newLayout = LegCount.ThreeLegs;
                    } else if (legs == 4) {
                        newLayout = LegCount.FourLegs;
                    }
                } else {
                    newLayout = LegCount.OneLeg;
                }

                this.accountSource.requestLegsNumber(newLayout);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Trade Ticket - assure layout for: " + legs);
        }
    }
}
