/*
 * Turns account notifications into refresh requests on the owning ContraOrderRefresher, acting
 * only when the trading mode actually changes.
 */
package CVS.enlt;

import CVS.events.AccountNotifier;
import CVS.orderentry2.AccountDescription;
import CVS.order.TradingMode;

import java.util.Objects;

class ModelChangeListener implements AccountNotifier
{
   final ContraOrderRefresher  owner;
   
   ModelChangeListener(ContraOrderRefresher ownerRefresher)
   {
      Objects.requireNonNull(ownerRefresher);
      this.owner = ownerRefresher;
   }
   
   @Override
   public void notifyAccount(TradingMode mode, AccountDescription newAccountState)
   {
      // A repeated mode does nothing; a new mode is written onto the owner before its refresh is
      // scheduled.
      if (owner.mode != mode)
      {
         owner.mode = mode;
         owner.scheduleRefresh();
      }
   }
}
