/*
 * Wraps a sorted list of contracts as the ordered key view of a QuoteCollection. The parent is
 * checked for null but not kept. Mutators are package-private, so keys change only from this
 * package, while size and getKey are public for reading.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.SortedList;
import CVS.contract.Contract;

import java.util.Objects;

public class QuoteKeyList extends LifecycleObject {
   private SortedList keyList;

   QuoteKeyList(QuoteCollection parent) {
      super();
      Objects.requireNonNull(parent);
      keyList = new SortedList();
   }

   QuoteKeyList(QuoteCollection parent, int size) {
      super();
      Objects.requireNonNull(parent);
      keyList = new SortedList(size);
   }

   @Override
   protected void release() {
      if (isReleased2()) {
         return;
      }
      keyList.release();
      super.release();
   }

   public int size() {
      return keyList.size();
   }

   public Contract getKey(int i) {
      return (Contract) keyList.get(i);
   }

   void addKey(Contract key) {
      keyList.add(key);
   }

   void removeKey(Contract key) {
      keyList.remove(key);
   }

   void clearKeys() {
      keyList.clear();
   }
}
