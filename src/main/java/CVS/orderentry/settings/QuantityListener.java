/*
 * Callback receiving the quantity entered in a QuantityStatusItem's editor.
 */
package CVS.orderentry.settings;

public abstract interface QuantityListener
{
  public abstract void quantityChanged(int quantity);
}
