/*
 * Shows a horizontal bar of six labelled values: P/L, delta, gamma, theta, vega and rho, for
 * positions in the currently selected contract. An UpdateScheduler2 is registered on the order
 * book, the strike selection and a repeating timer, and onChange and reload both hand off to it.
 * refresh reads positions for the current account and trading mode from the order-entry singletons
 * and sums signed quantity times each leg's greeks; when the what-if model is active, its figures
 * replace those sums. dispose undoes the registrations in reverse order.
 */
package CVS.ui.options;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.cache.ContractCode;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;
import CVS.G.greeks.OptionGreeks;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.Money;
import CVS.i18n.Messages;
import CVS.quotes.QuoteModel;
import CVS.r.order.MessageView;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.whatif.WhatIfListener;
import CVS.whatif.WhatIfModel3;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.order.entry3.ContractUtil;
import CVS.orderentry2.NetPosition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.border.EtchedBorder;

public class GreeksBar extends ComponentPanel implements WhatIfListener {

  ColorTarget mode = ColorTarget.FORE;
  /**
   * P/L text is this darkened green above zero, red below zero, and black at zero or when there is
   * no P/L. The greek labels are always set to black.
   */
  private final static Color positiveColor = Color.GREEN.darker().darker();
  private final static Color negativeColor = Color.RED;
  private final static Color neutralColor = Color.BLACK;

  private OrderBook book;
  private StrikesSource selection;
  private JLabel pnlLabel;
  private JLabel gammaLabel;
  private JLabel deltaLabel;
  private JLabel thetaLabel;
  private JLabel vegaLabel;
  private JLabel rhoLabel;
  private WhatIfModel3 greeks;
  /**
   * Shared scheduler that the book, the selection, the timer group, onChange and reload all
   * notify.
   */
  private UpdateScheduler2 refresher;

  /**
   * The order matters: labels must exist before the first onEvent call, and the what-if listener
   * is added last. The timer is attached to the Order Entry group with both timing arguments at
   * 500 ms.
   */
  public GreeksBar(OrderBook book, StrikesSource selection, WhatIfModel3 greeks) {
    this.selection = selection;
    this.book = book;
    this.greeks = greeks;
    refresher = new UpdateScheduler2(this);
    buildLayout();
    book.addListener(refresher);
    selection.addListener(refresher);
    TimerRegistry.getInstance().getGroup("Order Entry").attachRepeating(refresher, 500L, 500L);
    refresher.onEvent();
    greeks.addListener(this);
  }

  /**
   * Removes the listeners in reverse order of registration, cancels the timer entry and drops the
   * book and what-if references before the parent dispose.
   */
  @Override
  public void dispose() {
    if (canClose())
      return;
    greeks.removeListener(this);
    refresher.cancelSafely();
    selection.removeListener(refresher);
    book.removeListener(refresher);
    book = null;
    greeks = null;
    super.dispose();
  }

  private void buildLayout() {
    pnlLabel = new JLabel();
    gammaLabel = new JLabel();
    deltaLabel = new JLabel();
    thetaLabel = new JLabel();
    vegaLabel = new JLabel();
    rhoLabel = new JLabel();

    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    add(createRow(Messages.getMessage("Properties", "P/L"), pnlLabel));
    add(createRow(Messages.getMessage("Options", "Delta"), deltaLabel));
    add(createRow(Messages.getMessage("Options", "Gamma"), gammaLabel));
    add(createRow(Messages.getMessage("Options", "Theta"), thetaLabel));
    this.add(createRow(Messages.getMessage("Options", "Vega"), vegaLabel));
    add(createRow(Messages.getMessage("Options", "Rho"), rhoLabel));
  }

  /**
   * Builds one cell: the caption sits in CENTER and the value label in EAST, both in the default
   * plain font at 12 pt, framed by a raised etched border with 5 px padding. applyFont can later
   * override the font.
   */
  private ComponentPanel createRow(String text, JLabel label) {
    Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    JLabel lbl = new JLabel(text);
    lbl.setFont(font.deriveFont(12.f));

    ComponentPanel row = new ComponentPanel();
    label.setFont(font.deriveFont(12.f));
    row.setLayout(new BorderLayout());
    row.add(lbl, BorderLayout.CENTER);
    row.add(label, BorderLayout.EAST);
    row.setBorder(BorderFactory.createCompoundBorder(
          BorderFactory.
          createEtchedBorder(EtchedBorder.RAISED),
          BorderFactory.
          createEmptyBorder(5, 5, 5, 5)));
    return row;

  }

  /**
   * Returns at once when canClose() is true. Otherwise it rebuilds every label from scratch, since
   * all accumulators start at zero on each call.
   */
  final void refresh() {
    if (canClose())
      return;

    // Any Throwable is reported through ErrorReporter, so a failed update never propagates to the
    // caller; the labels keep their previous text.
    try {
      double rowGamma = 0;
      double rowDelta = 0;
      double rowTheta = 0;
      double rowRho = 0;
      double rowVega = 0;
      Money globalPNL = null;
      Money optionPNL = null;
      double globalPNLOpt = 0.0D;
      double optionPNLOpt = 0.0D;

      OrderEntryAPI oapi = OrderEntryAPI.getInstance();// order entry api
      OrderEntryController oc = OrderEntryController.getInstance();

      MessageView account = oc.getCurrentAccount();
      TradingMode mode = oc.getTradingMode();

      // The contract whose positions are summed comes from the selection's price provider; legs
      // for any other instrument are skipped below.
      Contract contract = null;
      if ((selection != null) && (oapi != null)) {
        contract = selection.getPriceProvider().getPrice();

        QuoteModel d = selection.getStrikeData();
        if (d != null) {
          Contract underlyingContract = d.getUnderlying();
          // The underlying P/L uses the underlying's currency, except for a TAS contract, which
          // uses the selected contract's currency.
          if (globalPNL == null) {
            globalPNL = new Money(underlyingContract.getCurrency());
          }

          if (ContractFactory.getInstance().isTasContract(contract)) {
            globalPNL = new Money(contract.getCurrency());
          }

          // A held underlying adds its signed quantity to delta, as one delta per unit: BUY 100
          // adds 100 and SELL 100 subtracts 100. Its profit goes to the underlying P/L unless it
          // is NaN.
          NetPosition netPos = oapi.getPositionFor(account, mode, underlyingContract);// extract the position relative to the underlying
          if ((netPos != null) && (netPos.getQuantity() > 0) && (!netPos.isClosed())) {

            rowDelta += netPos.getSide() == Side.BUY ? netPos.getQuantity() : -netPos.getQuantity();

            double pnl = netPos.getPosition().getTotalProfit();
            if (!Double.isNaN(pnl)) {
              globalPNLOpt += pnl;
            }
          }
        }
      }

      // Leg sources are skipped when null, when they have no position, or when their instrument
      // differs from the selected contract.
      for (LegSource group : (Iterable<LegSource>) book.getQuotes()) {// loop on the leg sources
        if ((group == null) || (oapi == null)) {
          continue;
        }

        Position2 pos = group.getPosition();

        if (pos == null)
          continue;

        //group price data
        Contract c = pos.getInstrument();
        // Unwraps ContractDetails to its plain contract so that the equality test against the
        // selected contract compares like with like.
        if (c instanceof ContractDetails) {
          c = ((ContractDetails)c).getContract2();
        }
        if (!c.equals(contract)) {
          continue;
        }

        for (ContractCode cc : (Iterable<ContractCode>) group.getQuotes()) {

          // Each contract code is visited twice, for the long instrument and then the short one,
          // each with its own position lookup and greeks.
          ContractDetails cd = group.getInstrument(cc, true);// the long strike
          if (cd != null) {

            Contract contract2 = (Contract)cd;
            if (optionPNL == null) {
              optionPNL = new Money(contract2.getCurrency());
            }

            NetPosition netPos = oapi.getPositionFor(account, mode, contract2);

            // Only open positions with a positive quantity contribute. A missing or closed
            // position adds nothing, not even to P/L.
            if ((netPos != null) && (netPos.getQuantity() > 0) && (!netPos.isClosed())) {

              // The sign comes from the side. For example, BUY 10 at delta 0.5 plus SELL 5 at
              // delta 0.3 gives 10*0.5 + (-5)*0.3 = 3.5 added to delta.
              double qty = netPos.getSide() == Side.BUY ? netPos.getQuantity() : -netPos.getQuantity();
              OptionGreeks greek = group.getGreeks(cc, true);// get the pricing for the long side
              if (greek != null) {

                // A NaN greek is skipped on its own, so one missing value does not blank the other
                // four sums.
                if (!Double.isNaN(greek.getGamma())) {
                  rowGamma += qty * greek.getGamma();
                }

                if (!Double.isNaN(greek.getDelta())) {
                  rowDelta += qty * greek.getDelta();
                }

                if (!Double.isNaN(greek.getTheta())) {
                  rowTheta += qty * greek.getTheta();
                }

                if (!Double.isNaN(greek.getRho())) {
                  rowRho += qty * greek.getRho();
                }

                if (!Double.isNaN(greek.getVega())) {
                  rowVega += qty * greek.getVega();
                }
              }

              double pnl = netPos.getPosition().getTotalProfit();
              if (!Double.isNaN(pnl)) {
                optionPNLOpt += pnl;
              }
            }
          }

          // Mirrors the long-side block for the short instrument, adding into the same
          // accumulators.
          cd = group.getInstrument(cc, false);// the short strike pricing
          if (cd != null) {

            Contract contract2 = (Contract)cd;
            if (optionPNL == null) {
              optionPNL = new Money(contract2.getCurrency());
            }

            NetPosition netPos = oapi.getPositionFor(account, mode, contract2);

            if ((netPos != null) && (netPos.getQuantity() > 0) && (!netPos.isClosed())) {
              double qty = netPos.getSide() == Side.BUY ? netPos.getQuantity() : -netPos.getQuantity();

              OptionGreeks greek = group.getGreeks(cc, false);// get the pricing for the short side
              if (greek != null) {

                if (!Double.isNaN(greek.getGamma())) {
                  rowGamma += qty * greek.getGamma();
                }

                if (!Double.isNaN(greek.getDelta())) {
                  rowDelta += qty * greek.getDelta();
                }

                if (!Double.isNaN(greek.getTheta())) {
                  rowTheta += qty * greek.getTheta();
                }

                if (!Double.isNaN(greek.getRho())) {
                  rowRho += qty * greek.getRho();
                }

                if (!Double.isNaN(greek.getVega())) {
                  rowVega += qty * greek.getVega();
                }
              }

              double pnl = netPos.getPosition().getTotalProfit();
              if (!Double.isNaN(pnl)) {
                optionPNLOpt += pnl;
              }
            }
          }

        }

      }

      // A total exists only if a currency was found for the underlying or for an option leg. It
      // takes the underlying's currency first, otherwise the option leg's.
      Money totalPNL = null;
      if (globalPNL != null || optionPNL != null) {
        totalPNL = new Money(globalPNL != null ? globalPNL.getCurrency() : optionPNL.getCurrency());
        double pnlGbl = 0.D;

        if (globalPNL != null) {
          // Underlying profit is converted through ContractUtil.profitLossValue for the selected
          // contract before being added.
          double gbl = ContractUtil.profitLossValue(contract, globalPNLOpt);
          pnlGbl += gbl;
        }

        if (optionPNL != null) {
          // Option profit is added as optionPNLOpt multiplied by the amount held in optionPNL.
          pnlGbl += optionPNLOpt * optionPNL.getAmount();
        }
        totalPNL.setAmount(pnlGbl);
      }

      // When the what-if model is active, its greeks overwrite the summed values. Its variation
      // becomes the P/L amount, but only if a total with a currency already exists.
      if (greeks.isActive()) {//override the pricing from the local pricing routines

        rowGamma = greeks.getGamma();
        rowDelta = greeks.getDelta();
        rowTheta = greeks.getTheta();
        rowVega = greeks.getVega();
        rowRho = greeks.getRho();
        double pnl = greeks.getVariation();

        if (totalPNL != null) {
          totalPNL.setAmount(pnl);
        }

        gammaLabel.setText(formatValue(rowGamma));
        deltaLabel.setText(formatValue(rowDelta));
        thetaLabel.setText(formatValue(rowTheta));
        vegaLabel.setText(formatValue(rowVega));
        rhoLabel.setText(formatValue(rowRho));
        deltaLabel.setForeground(neutralColor);
        gammaLabel.setForeground(neutralColor);
        thetaLabel.setForeground(neutralColor);
        vegaLabel.setForeground(neutralColor);
        rhoLabel.setForeground(neutralColor);
      } else {

        gammaLabel.setText(formatValue(rowGamma));
        deltaLabel.setText(formatValue(rowDelta));
        thetaLabel.setText(formatValue(rowTheta));
        vegaLabel.setText(formatValue(rowVega));
        rhoLabel.setText(formatValue(rowRho));
        deltaLabel.setForeground(neutralColor);
        gammaLabel.setForeground(neutralColor);
        thetaLabel.setForeground(neutralColor);
        vegaLabel.setForeground(neutralColor);
        rhoLabel.setForeground(neutralColor);
      }

      // The colour is chosen from the final amount, after any what-if override. With no total, the
      // P/L label is cleared and set to black.
      Color col = neutralColor;
      if (totalPNL != null) {
        if (totalPNL.getAmount() < 0.0D) {
          col = negativeColor;
        } else if (totalPNL.getAmount() > 0.0D) {
          col = positiveColor;
        }
        pnlLabel.setText(totalPNL.toString());
      } else {
        pnlLabel.setText("");
      }

      pnlLabel.setForeground(col);

    } catch (Throwable e) {
      ErrorReporter.report(e, this.getClass(), "OE bar: update");
    }
  }

  /**
   * NaN is shown as "N/A"; any other value gets a "~ " prefix and goes through
   * DoubleStrings.formatDecimal with precision 4.
   */
  private String formatValue(double value) {
    if (Double.isNaN(value)) {
      return "N/A";
    } else {
      return "~ " + DoubleStrings.formatDecimal(value, 4);
    }
  }

  public void setMode(ColorTarget m) {
    mode = m;
  }

  /**
   * Asks the scheduler for an update rather than refreshing directly.
   */
  public void reload() {
    refresher.onEvent();
  }

  /**
   * The bar height is the font height plus 14, but never below 25: height 16 gives 30, and height
   * 8 gives 25. The new font is applied to the labels one level down inside each row panel.
   */
  void applyFont(Font fnt) {
    FontMetrics fm = FallbackFont.getMetrics(fnt);
    setHeight2(Math.max(25, fm.getHeight() + 14));

    for (int i = 0; i < getComponentCount(); i++) {
      if (getComponent(i) instanceof ComponentPanel) {
        ComponentPanel pnl = (ComponentPanel)getComponent(i);
        for (int j = 0; j < pnl.getComponentCount(); j++) {
          Component comp = pnl.getComponent(j);
          if (comp instanceof JLabel) {
            comp.setFont(fnt);
          }
        }

      }
    }
  }

  /**
   * A what-if model change takes the same scheduled path as book and selection changes.
   */
  @Override
  public void onChange() {
    refresher.onEvent();
  }

}
