/*
 * Iterates the non-null entries of the given slot array in index order. It reads the array itself
 * rather than a copy, and its end point is fixed when the iterator is created.
 */
package CVS.quotes.monitor;

import java.util.Iterator;
import java.util.Objects;

class EnumSlotIterator implements Iterator {
   private QuoteField[] slots;
   private int index;
   private int lastIndex;

   public EnumSlotIterator(EnumKeyedTable owner, QuoteField[] slots) {
      Objects.requireNonNull(owner);
      this.slots = slots;
      this.index = -1;
      this.lastIndex = -1;

      // remember the highest occupied slot so hasNext can stop there
      for(int i = slots.length - 1; i >= 0; --i) {
         if (slots[i] != null) {
            this.lastIndex = i;
            break;
         }
      }

   }

   @Override
   public boolean hasNext() {
      // For example, slots [null, A, null, B] give lastIndex 3, so next yields A and then B, after
      // which hasNext is false. An all-null array gives -1 and no elements.
      return this.index < this.lastIndex;
   }

   public QuoteField nextSlot() {
      ++this.index;

      while(this.index <= this.lastIndex) {
         QuoteField slot = this.slots[this.index];
         if (slot != null) {
            return slot;
         }

         ++this.index;
      }

      return null;
   }

   @Override
   public void remove() {
   }

   @Override
   public Object next() {
      return this.nextSlot();
   }
}
