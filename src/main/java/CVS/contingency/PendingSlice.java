package CVS.contingency;

import CVS.r.order.MessageView;

/**
 * One not yet placed slice of a random iceberg: the account, the quantity it may still take and
 * its price.
 */
class PendingSlice {
   private final MessageView account;
   private final int count;
   private final double amount;

   PendingSlice(MessageView account, int count, double amount) {
      this.account = account;
      this.count = count;
      this.amount = amount;
   }

   public MessageView getAccount() {
      return account;
   }

   public int getCount() {
      return count;
   }

   public double getAmount() {
      return amount;
   }
}
