/*
 * Callback contract for RFQ events: a contract selected by index, buy, sell and quote requests
 * with side, quantity and price, and completion.
 */
package CVS.rfq2;

import CVS.order.Side;

public interface RfqActionHandler {
    public void onSelect(int contractIndex);
    public void onBuy(Side side, int quantity, double price);
    public void onSell(Side side, int quantity, double price);
    public void onQuote(Side side, int quantity, double price);
    public void onDone();
}
