/*
 * Callback that PricePane invokes with the editor's current price after each editor action.
 */
package CVS.trade.ticket;

public interface PriceListener {

  void onPriceChanged(double price);

}
