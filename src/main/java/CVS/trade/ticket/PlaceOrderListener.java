/*
 * Callback that PlaceOrderPane calls when its place button is pressed.
 */
package CVS.trade.ticket;

public interface PlaceOrderListener {
    void placeOrder();     
}
