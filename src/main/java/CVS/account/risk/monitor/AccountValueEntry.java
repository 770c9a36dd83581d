package CVS.account.risk.monitor;

import java.util.Objects;

/**
 * Simple class to hold a data value.
 */
class AccountValueEntry {
   public double value;

   /**
    * Creates a new instance of this class.
    * @param tracker the parent object.
    */
   AccountValueEntry(AccountValueTracker tracker) {
      // The tracker is checked for null but not stored.
      Objects.requireNonNull(tracker);
   }
}
