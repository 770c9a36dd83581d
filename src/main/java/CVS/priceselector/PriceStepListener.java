package CVS.priceselector;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Opens the price selector's popup when the pointer enters one of its step buttons.
 */
class PriceStepListener extends MouseListenerAdapter {
  final PriceSelector owner;
  private final PriceStepDirection direction;

  PriceStepListener(PriceSelector owner, PriceStepDirection direction) {
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
    this.direction = direction;
  }

  @Override
  public void handleEntered(MouseEvent e) {
    owner.showPopup(direction);
  }

  @Override
  public void handleClicked(MouseEvent e) {
    owner.onStepClick(direction);
  }
}
