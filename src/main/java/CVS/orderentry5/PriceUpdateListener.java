/*
 * Account listener that, on each market price update, rewrites the quote text for the panel's four
 * leg slots. It also forwards price and position changes to the error dialog while that dialog is
 * visible.
 */
package CVS.orderentry5;

import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.Maturity;
import CVS.contract.OptionRoot;
import CVS.contract.PriceCodec;
import CVS.order.OptionRight;
import CVS.app.orderentry.positions.AccountListener;
import CVS.orderentry2.ContractProfitEngine;
import CVS.order.entry3.ContractUtil;

import java.util.Objects;

class PriceUpdateListener implements AccountListener {
  final OrderEntryPanel view;

  PriceUpdateListener(OrderEntryPanel view) {
    Objects.requireNonNull(view);
    this.view = view;
  }

  @Override
  public void onMarketPriceUpdated(ContractProfitEngine contractProfitEngine) {
    if (view.errorDialog != null && view.errorDialog.isVisible()) {
      view.errorDialog.onPriceChange(view.plEngine);
    }
    // Each of the four slots is written; a missing or disabled leg, or one without an instrument,
    // gets blank text.
    for (int i = 0; i < 4; ++i) {
      OrderLegPanel leg = view.getLeg(i);
      if (leg != null && leg.isEnabled()) {
        Contract contract = leg.getContract();
        if (contract != null && contract.getInstrument() != null) {
          String strikeText = leg.getStrikeText();
          // With a strike entered, the leg's contract is rebuilt as an option at that strike
          // before lookup; any put/call value other than "C" counts as a put.
          if (strikeText != null && !strikeText.equals("")) {
            // The strike text is parsed with the instrument's spread code.
            double strike = PriceCodec.parseValue(contract.getInstrument().getSpreadCode(), strikeText);
            OptionRight optionRight = leg.getPutCall().equals("C") ? OptionRight.CALL : OptionRight.PUT;
            OptionRoot optionRoot = null;
            Maturity maturity = null;
            // Settlement root and maturity come only from ContractDetails; for other contracts
            // both stay null.
            if (contract instanceof ContractDetails details) {
              optionRoot = details.getSettlement();
              maturity = ContractUtil.getSeries(details);
            }
            contract = ContractUtil.priceOrder(contract, optionRoot, maturity, null, optionRight, strike);
          }
          // The contract's index in the P/L engine selects the P/L text shown beside its name.
          int index = view.plEngine.indexOfContract(contract);
          view.setQuoteText(i, contract.getName(), view.plEngine.getPLText(index));
        } else {
          view.setQuoteText(i, "", "");
        }
      } else {
        view.setQuoteText(i, "", "");
      }
    }
    // One repaint after all four slots are set.
    view.repaint();
  }

  @Override
  public void onPositionsSetUpdated(ContractProfitEngine contractProfitEngine) {
    if (view.errorDialog != null && view.errorDialog.isVisible()) {
      view.errorDialog.onPositionChange(view.plEngine);
    }
  }
}
