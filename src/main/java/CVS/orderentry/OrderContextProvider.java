/*
 * Supplies the account description that order code works against.
 */
package CVS.orderentry;

import CVS.orderentry2.AccountDescription;

public interface OrderContextProvider {
    AccountDescription getModel();
}
