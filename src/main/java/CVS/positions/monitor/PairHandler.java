/*
 * Callback that receives two account descriptions together.
 */
package CVS.positions.monitor;

import CVS.orderentry2.AccountDescription;

public interface PairHandler
{
    void handle(AccountDescription _p1, AccountDescription _p2);
}
