/*
 * Keeps the keys of an OrderedMap in a SortedList, which fixes the order returned by index. Keys
 * are added, removed and cleared through package-level methods, and the constructors do not store
 * their map argument.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.SortedList;
import CVS.contract.WrappedContract;

public class KeyList extends LifecycleObject {
   private SortedList keys; // list of keys

   KeyList(OrderedMap gm) {
      super();
      this.keys = new SortedList();
   }

   KeyList(OrderedMap gm, int initialSize) {
      super();
      this.keys = new SortedList(initialSize);
   }
      
   @Override
   protected void release() {
      if (isReleased2()) {
         return;
      }
      keys.release();
      super.release();
   }
      
   public int size() {
      return keys.size();
   }
	
   public WrappedContract getKey(int pos) {
      return (WrappedContract)keys.get(pos);
   }
      
   void addKey(WrappedContract key) {
      keys.add(key);
   }
      
   void removeKey(WrappedContract key) {
      keys.remove(key);
   }
   
   void clearKeys() {
      keys.clear();
   }
}
