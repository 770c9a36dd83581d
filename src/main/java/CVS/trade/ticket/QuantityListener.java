/*
 * Receives quantity commands from QuantityButton. addQuantity treats the string as an increment
 * and setQuantity as an absolute value.
 */
package CVS.trade.ticket;

public interface QuantityListener {

  void addQuantity(String increment);

  void setQuantity(String quantity);

}
