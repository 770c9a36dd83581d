package CVS.orderentry;

import CVS.trading.orderentry.model.AccountDescription;

/**
 * Gives access to the account description model used for order entry.
 */
public interface OrderContextProvider {
    AccountDescription getModel();
}
