/*
 * A restricted account group for a spread-legger form, keyed to a TEMP scope for the given trading
 * mode. Two instances are equal when their account lists hold equal entries in the same order, and
 * the hash is built from those entries. rebuildSortedAccounts switches equality off, and it stays
 * off until resumeEquality is called.
 */
package CVS.order.entry4;

import CVS.collections.ObjectListView;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.r.order.ScopeKey;
import CVS.order.AccountScope;
import CVS.order.TradingMode;

import java.util.Objects;

class TempSpreadLeggerOrder extends AccountGroup2 {
   final SpreadLeggerPanel form;
   private boolean equalitySuspended = false;
   
   TempSpreadLeggerOrder(final SpreadLeggerPanel inPanel, final TradingMode inMode) {
      // Only the scope key is supplied; the other four constructor arguments are null.
      super(new ScopeKey(inMode, AccountScope.TEMP, "SpreadLeggerTemp"), null, null, null, null);
      form = Objects.requireNonNull(inPanel);
      setRestricted(true);
   }
   
   @Override
   public boolean equals(final Object obj) {
      try {
         // While suspended, equals returns false for every object, this instance included.
         if (equalitySuspended) return false;
         if (this == obj) return true;
         if (obj instanceof TempSpreadLeggerOrder) {
            final TempSpreadLeggerOrder other = (TempSpreadLeggerOrder) obj;
            final ObjectListView myAccountList = getAccountList();
            final ObjectListView otherAccountList = other.getAccountList();
            // The same list object, or both lists null, counts as equal.
            if (myAccountList == otherAccountList) return true;
            if (myAccountList == null || otherAccountList == null) return false;
            if (myAccountList.size() != otherAccountList.size()) return false;
            final int mySize = myAccountList.size();
            for (int idx = 0; idx < mySize; idx++) {
               final AccountDescription desc1 = (AccountDescription) myAccountList.get(idx);
               final AccountDescription desc2 = (AccountDescription) otherAccountList.get(idx);
               // A null entry at an index matches only a null entry at the same index.
               if (!Objects.equals(desc1, desc2)) return false;
            }
            // they are the same
            return true;
         }
      } catch (final Throwable e) {
         // Any exception or error during the comparison falls back to the inherited equality.
         return super.equals(obj);
      }
      return false;
   }
   
   @Override
   public int hashCode() {
      try {
         // hash code based on the list of accounts
         final ObjectListView myAccounts = getAccountList();
         // A null or empty list, or any exception, gives the inherited hash. Otherwise
         // Objects.hash runs over the entries in list order, so reordering the same accounts
         // changes the result.
         if (myAccounts != null && myAccounts.size() > 0) {
            final Object[] fields = new Object[myAccounts.size()];
            for (int idx = 0; idx < myAccounts.size(); idx++) {
               fields[idx] = myAccounts.get(idx);
            }
            return Objects.hash(fields);
         }
      } catch (final Throwable t) {
         // fall through to default
      }
      return super.hashCode();
   }
   
   void rebuildSortedAccounts() {
      equalitySuspended = true;
   }
   
   void resumeEquality() {
      equalitySuspended = false;
   }
}
