/*
 * Receives ExchangeSelector's current choice: an exchange name, "all_exchanges", or empty.
 */
package CVS.order.entry;

interface ExchangeListener
{
    public void onExchangeSelected(String exchange);
}
