/*
 * Maps WrappedContract keys to OptionSource values in a Hashtable and mirrors each key into a
 * KeyList. As a result, getKeys is ordered by the SortedList while iterator follows Hashtable
 * order. put, remove and clearAll update both structures together, and putAll depends on that
 * because it walks the other map's KeyList and reads values by key.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.WrappedContract;

import java.util.Hashtable;
import java.util.Iterator;

/** Utility class that provides access to box of ordered key-values pairs.
 */
public class OrderedMap extends LifecycleObject {
   /**
    * values holds the pairs. keyList holds the same keys in SortedList order, so getKeys is
    * ordered while iterator follows Hashtable order.
    */
   private Hashtable values;
   private KeyList keyList;

   OrderedMap () {
      super();
      this.keyList = new KeyList(this);
      this.values = new Hashtable();
   }
   
   OrderedMap(int initialSize) {
      super();
      this.keyList = new KeyList(this, initialSize);
      this.values = new Hashtable(initialSize);
   }
   
   @Override
   protected void release() {
      if (isReleased2()) {
         return;
      }
      values.clear();
      keyList.release();
      super.release();
   }
   
   public KeyList getKeys() {
      return keyList;
   }
   
   Iterator iterator() {
      return values.values().iterator();
   }

   /**
    * A null key or value is ignored rather than passed to Hashtable, which would throw.
    */
   void put(WrappedContract key, OptionSource value) {
      if (null == key || null == value) {
         return;
      }
      values.put(key, value);
      keyList.addKey(key);
   }
   
   /**
    * Copying from itself returns early; otherwise keys are copied in the source's sorted order.
    */
   void putAll(OrderedMap c) {
      if (null == c || c == this) {
         return;
      }
      KeyList keys = c.getKeys();
      for (int i = 0; i < keys.size(); i++) {
         WrappedContract key = keys.getKey(i);
         put(key, c.get(key));
      }
   }
   
   public OptionSource get(WrappedContract key) {
      return (OptionSource)values.get(key);
   }
   
   /**
    * The key is removed from both the key list and the table; an absent key returns null.
    */
   OptionSource remove(WrappedContract key) {
      keyList.removeKey(key);
      return (OptionSource)values.remove(key);
   }
   
   void clearAll() {
      values.clear();
      keyList.clearKeys();
   }
}
