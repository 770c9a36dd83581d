/*
 * Maps QuoteField keys to String values in a Hashtable sized to the enum. Each key that is put or
 * removed is recorded by ordinal until clearSlots, and slotIterator walks those keys in ordinal
 * order.
 */
package CVS.quotes.monitor;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Objects;

class EnumKeyedTable extends Hashtable {
   // keys touched by put or remove, indexed by ordinal
   private QuoteField[] slots;
   final QuoteModel owner;

   public EnumKeyedTable(QuoteModel owner) {
      super(QuoteField.values().length);
      this.slots = new QuoteField[QuoteField.values().length];
      this.owner = Objects.requireNonNull(owner);
   }

   public String putValue(QuoteField slot, String value) {
      String ret = null;
      if (slot == null) {
         return null;
      } else {
         // Hashtable rejects null values, so a null value is stored as an empty string.
         if (value == null) {
            value = "";
         }

         ret = (String)super.put(slot, value);
         this.slots[slot.ordinal()] = slot;
         return ret;
      }
   }

   public String removeValue(QuoteField slot) {
      String ret = null;
      if (slot == null) {
         return null;
      } else {
         ret = (String)super.remove(slot);
         // Removals are recorded too, so the iterator also yields keys that are no longer in the
         // table.
         this.slots[slot.ordinal()] = slot;
         return ret;
      }
   }

   public Iterator slotIterator() {
      return new EnumSlotIterator(this, this.slots);
   }

   public void clearSlots() {
      int i = 0;

      for(int len = this.slots.length; i < len; ++i) {
         this.slots[i] = null;
      }
   }

   /**
    * Routes generic puts through putValue so they are recorded. A key that is not a QuoteField, or
    * a value that is not a String, throws ClassCastException.
    */
   @Override
   public Object put(Object key, Object value) {
      return this.putValue((QuoteField)key, (String)value);
   }
}
