/*
 * Listener that, on any account status update, asks its owning BidAskSubscriptions to stage every
 * subscribed symbol; the account and the blocked flag are not used.
 */
package CVS.dde;

import CVS.orderentry2.AccountDescription;
import CVS.events.NoOpParkCareListener;

import java.util.Objects;

class BidAskListener extends NoOpParkCareListener {
   final BidAskSubscriptions owner;

   BidAskListener(BidAskSubscriptions owner) {
      super();
      Objects.requireNonNull(owner);
      this.owner = owner;
   }

   @Override
   public void fireAccountStatusUpdated(AccountDescription o, boolean blocked) {
      this.owner.stageSubscribed();
   }
}
