package CVS.ladder.view;

import CVS.contract.OrderStyle;

/**
 * Notified when a lot is selected.
 */
public interface LotSelectionObserver {
  /**
   * Receives the lot of the committed item; anything thrown here is reported by the selector and
   * not propagated.
   */
  public void onLotSelected (OrderStyle lot);
}
