package CVS.priceselector;

import CVS.ComponentsV2.listener.MouseListenerAdapter;
import CVS.contract.Contract;
import CVS.contract.PriceEditor;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Opens the strike ladder of the option chain when the pointer enters one of the strike
 * selector's step buttons, centred on the strike in the editor or else on the strike nearest to
 * the quote.
 */
class StrikeStepListener extends MouseListenerAdapter {
  final StrikeSelector owner;
  private final StrikeStepDirection direction;

  StrikeStepListener(StrikeSelector owner, StrikeStepDirection direction) {
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
    this.direction = direction;
  }

  @Override
  public void handleEntered(MouseEvent e) {
    try {
      if (!owner.enabled)
        return;
      StrikeHost host = owner.getStrikeSource();
      PriceEditor panel = owner.getPanel();
      if (host == null || panel == null)
        return;
      Contract instrument = host.getInstrument();
      if (instrument == null)
        return;
      double[] strikes = owner.fetchStrikes(instrument, host.getOptionSide());
      if (strikes == null || strikes.length == 0)
        return;
      double strike = panel.getValue();
      if (Double.isNaN(strike))
        strike = owner.findNearestStrike(strikes, instrument);

      // As for prices, only a decrease on non-spinning buttons opens to the left.
      PopupSide side = PopupSide.RIGHT;
      if (direction == StrikeStepDirection.DECREASE && !panel.isSpinningButtons())
        side = PopupSide.LEFT;

      String label = Messages.getMessage("OrderEntry", "Strike");
      owner.popup.showForLadder(side, label, panel.getCurrencyChar(), strikes, strike, panel.getFont());
    } catch (Throwable x) {
      ErrorReporter.report(x, getClass(), "Strike Selector - show strike selector");
    }
  }

  @Override
  public void handleClicked(MouseEvent e) {
    owner.onStepClick(direction);
  }
}
