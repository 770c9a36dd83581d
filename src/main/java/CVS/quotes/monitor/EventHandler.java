/*
 * Declares callbacks for an order request and for a symbol and expiry pair.
 */
package CVS.quotes.monitor;

import CVS.workspace.PlaceOrderRequest;

interface EventHandler {

    void handleEvent(PlaceOrderRequest request);

    void handlePair(String symbol, String expiry);
}
