/*
 * Shows a row of currency values under an order ticket: additional margin, purchasing power,
 * potential realized P/L, and premium (or transaction value for stock-like contracts). Which
 * values appear depends on two settings, the contract type, the account's feed source, and whether
 * the position is held in another account. The constructor builds the labels, caches the
 * realized-P/L setting, and calls updateLayout. updateLayout rebuilds the grid on the Swing event
 * thread, or queues itself there when called from elsewhere. A ticket change refreshes the cached
 * flag, relays out the pane, then asks the controller to refresh values.
 */
package CVS.orderentry5;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.approximation.ApproximatedLabelPanel;
import CVS.contract.Contract;
import CVS.contract.Instrument2;
import CVS.contract.Money;
import CVS.contract.OptionContract;
import CVS.contract.SettledPosition;
import CVS.contract.StockInstrument;
import CVS.contract.Strategy;
import CVS.i18n.Messages;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.FeedSource;
import CVS.orderentry.CurrencyLabel;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.VirtualPLEngine;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.Box;

/**
 * A simple GUI to display additional margin and PL information.
 */
public class AdditionalInfoPane extends TransparentPanel {
  /**
   * Returned by getSummary and cleared by clearValues.
   */
  String summary;
  private AdditionalInfoController controller;
  OrderContext ticket;
  /**
   * Cached copy of the "show realized P/L" setting; updateLayout reads it, and refreshRealizedFlag
   * brings it up to date.
   */
  private boolean showRealizedPnl;
  CurrencyLabel realizedLabel;
  CurrencyLabel marginLabel;
  CurrencyLabel purchasingPowerLabel;
  CurrencyLabel premiumLabel;
  private ComponentPanel valuesPanel;

  public AdditionalInfoPane(OrderContext context) {
    ticket = context;
    try {
      controller = new AdditionalInfoController(this);
      realizedLabel = new CurrencyLabel(Messages.getMessage("OrderEntry", "id_potential_realized"), true, true);
      realizedLabel.setShowNA(true);
      realizedLabel.setToolTipText(Messages.getMessage("OrderEntry", "id_potential_realized"));
      // Margin uses an ApproximatedLabelPanel in the CurrencyLabel slot, and unlike the other
      // labels it gets no tooltip here.
      marginLabel = new ApproximatedLabelPanel(Messages.getMessage("OrderEntry", "Additional Margin"), true, true);
      marginLabel.setShowNA(true);
      purchasingPowerLabel = new CurrencyLabel(Messages.getMessage("OrderEntry", "Purchasing Power"), true, true);
      purchasingPowerLabel.setShowNA(true);
      purchasingPowerLabel.setToolTipText(Messages.getMessage("OrderEntry", "Purchasing Power"));
      premiumLabel = new CurrencyLabel(Messages.getMessage("OrderEntry", "Premium"), true, true);
      premiumLabel.setShowNA(true);
      premiumLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      premiumLabel.setToolTipText(Messages.getMessage("OrderEntry", "Premium"));
      // A null setting would throw on unboxing; the catch below reports it and leaves the pane
      // partly built.
      showRealizedPnl = (Boolean) OrderEntrySettings.getInstance().getValue("order preview - show realized P/L");
      valuesPanel = new TransparentPanel();
      // A fixed size is set only when order entry is not enabled by default.
      if (!OrderEntryUtilities.isEnabledByDefault()) {
        valuesPanel.setHeight2(110);
        valuesPanel.setWidth2(280);
      }
      // Hidden until updateLayout finds at least one value to show.
      setVisible(false);
      updateLayout();
    }
    catch (Throwable allExceptions) {
      ErrorReporter.report(allExceptions, this.getClass(), "AdditionalInfo - create the panel");
    }
  }

  /**
   * Counts the columns into mode, then adds the matching labels to a one-row grid. For example,
   * with margin preview on, a QOR account, realized P/L on, an open position elsewhere and an
   * option contract, mode is 4: margin, purchasing power, realized, premium.
   */
  final void updateLayout() {
    if (SwingUtils.isOnEventThread()) {
      int mode;
      try {
        // Nothing is built once the pane can close or has no ticket.
        if (canClose() || ticket == null) {
          return;
        }
        // Stock-like contracts relabel the premium as Transaction Value in bold; nothing here
        // switches it back for other contracts.
        if (isMonetaryProduct(ticket.getContract())) {
          premiumLabel.setName(Messages.getMessage("OrderEntry", "Transaction Value"));
          premiumLabel.setToolTipText(Messages.getMessage("OrderEntry", "Transaction Value"));
          premiumLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
        }
        setLayout(new BorderLayout());
        mode = 0;
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        OrderEntryController handler = OrderEntryController.getInstance();
        AccountDescription object = ticket.getPanel();
        // A missing account panel passes a null descriptor to the position lookup.
        NetPosition accountDefinition = api.getPositionFor(object != null ? object.getDescriptor() : null, handler.getTradingMode(), ticket.getContract());
        // An open position is a positive quantity in an account other than the order's account,
        // compared by account id.
        boolean isOpenPosition = accountDefinition != null && accountDefinition.getQuantity() > 0 && accountDefinition.getAccount() != null
            && !accountDefinition.getAccount().getId().equals(ticket.getOrder().getAccount());
        boolean preview = OrderEntrySettings.getInstance().isPreviewWithAdditionalMargin();
        // Stock-like contracts never get the margin preview, whatever the setting says.
        if (isMonetaryProduct(ticket.getContract())) {
          preview = false;
        }
        // Returns without changing visibility, so whatever was shown before stays.
        if (!preview && !showRealizedPnl) {
          return;
        }
        boolean isQorProvider = object != null && object.getProvider() == FeedSource.QOR;
        // Both containers are emptied first so repeated calls do not stack duplicate labels.
        valuesPanel.removeAll();
        removeAll();
        // Each increment here must match one label added below, or the grid column count goes
        // wrong.
        if (preview) {
          ++mode;
          if (isQorProvider) {
            ++mode;
          }
        }
        if (showRealizedPnl) {
          if (isOpenPosition) {
            ++mode;
          }
          if (canShowMonetaryValue()) {
            ++mode;
          }
        }
        // mode is zero when the preview is off and neither realized-P/L condition holds; the pane
        // is then hidden.
        if (mode <= 0) {
          setVisible(false);
          return;
        }
        valuesPanel.setLayout(new GridLayout(1, mode));
        // "First" is the BorderLayout top edge; a 7-pixel strut spaces the values from what is
        // above.
        add(Box.createVerticalStrut(7), "First");
        if (preview) {
          valuesPanel.add(marginLabel);
          if (isQorProvider) {
            valuesPanel.add(purchasingPowerLabel);
          }
        }
        if (showRealizedPnl && isOpenPosition) {
          valuesPanel.add(realizedLabel);
        }
        if (showRealizedPnl && canShowMonetaryValue()) {
          valuesPanel.add(premiumLabel);
        }
        add(valuesPanel, "Center");
        setVisible(true);
        return;
      }
      catch (Throwable allExceptions) {
        ErrorReporter.report(allExceptions, this.getClass(), "AdditionalInfo - build the pane");
      }
      return;
    }
    // Off the event thread, the work is queued as a RefreshTask3 and this call returns at once.
    SwingUtils.invokeLater(new RefreshTask3(this));
  }

  @Override
  public void dispose() {
    // A second dispose returns here, so the controller is shut down only once.
    if (canClose()) {
      return;
    }
    controller.shutdown();
    ticket = null;
    super.dispose();
  }

  /**
   * Price and position changes are handed to tasks that run on the event thread.
   */
  public void onPriceChange(VirtualPLEngine engine) {
    SwingUtils.invokeNowOrLater(new PriceChangeTask(this, engine));
  }

  public void onPositionChange(VirtualPLEngine position) {
    SwingUtils.invokeNowOrLater(new PositionChangeTask(this, position));
  }

  /**
   * The flag is refreshed first so updateLayout sees the current setting, then values are
   * refreshed for the new layout.
   */
  public void onTicketChange(String property) {
    refreshRealizedFlag();
    updateLayout();
    onSelectionChange(property);
  }

  /**
   * Re-reads the setting, then shows the pane only if realized P/L is on and the position is held
   * in another account. The margin preview plays no part in this visibility decision.
   */
  final void refreshRealizedFlag() {
    int mode;
    setRealizedPnlShown(isRealizedPnlShown());
    OrderEntryAPI api = OrderEntryAPI.getInstance();
    OrderEntryController handler = OrderEntryController.getInstance();
    AccountDescription info = ticket.getPanel();
    NetPosition account = api.getPositionFor(info != null ? info.getDescriptor() : null, handler.getTradingMode(), ticket.getContract());
    mode = showRealizedPnl && account != null && account.getQuantity() > 0 && account.getAccount() != null
        && !account.getAccount().getId().equals(ticket.getOrder().getAccount()) ? 1 : 0;
    SwingUtils.invokeNowOrLater(new SetVisibleTask(this, mode != 0));
  }

  /**
   * Values refresh only when the ticket accepts the property, and only if the controller was
   * created without error.
   */
  public void onSelectionChange(String property) {
    if (ticket.canTrade(property) && controller != null) {
      controller.refresh();
    }
  }

  /**
   * True for options, settled positions, strategies whose first leg is an option, and stock-like
   * contracts. It is false for a null or any other contract; any exception is reported and also
   * gives false.
   */
  final boolean canShowMonetaryValue() {
    try {
      Contract contract2 = ticket.getContract();
      if (contract2 == null) {
        return false;
      }
      if (contract2 instanceof OptionContract) {
        return true;
      }
      if (contract2 instanceof SettledPosition) {
        return true;
      }
      if (contract2 instanceof Strategy) {
        Strategy strategy = (Strategy) contract2;
        if (strategy.getLegs().get(0) instanceof OptionContract) {
          return true;
        }
        return false;
      }
      if (!isMonetaryProduct(contract2)) {
        return false;
      }
      return true;
    }
    catch (Throwable allExceptions) {
      ErrorReporter.report(allExceptions, this.getClass(), "exception checking if we can provide monetary value in the oe ticket");
      return false;
    }
  }

  /**
   * Stock-like means Instrument2 or StockInstrument; null gives false.
   */
  private boolean isMonetaryProduct(Contract contract2) {
    if (contract2 != null && ((contract2 instanceof Instrument2) || (contract2 instanceof StockInstrument))) {
      return true;
    }
    return false;
  }

  /**
   * A failing setValue is reported with the label's text so one bad value does not stop other
   * updates.
   */
  final void updateLabelValue(CurrencyLabel label, Money money) {
    try {
      label.setValue(money);
    }
    catch (Throwable allExceptions) {
      ErrorReporter.report(allExceptions, this.getClass(), "AdditionalInfoPane.updateLabelValue() - for currency label " + label);
    }
  }

  /**
   * Reads the setting fresh each time, unlike showRealizedPnl, which is cached and refreshed on
   * ticket change.
   */
  final boolean isRealizedPnlShown() {
    return (Boolean) OrderEntrySettings.getInstance().getValue("order preview - show realized P/L");
  }

  private void setRealizedPnlShown(boolean bl) {
    if (showRealizedPnl != bl) {
      showRealizedPnl = bl;
    }
  }

  public String getSummary() {
    return summary;
  }

  /**
   * Passes a null Money to each of the four labels and drops the summary.
   */
  void clearValues() {
    marginLabel.setValue((Money) null);
    premiumLabel.setValue((Money) null);
    purchasingPowerLabel.setValue((Money) null);
    realizedLabel.setValue((Money) null);
    summary = null;
  }
}
