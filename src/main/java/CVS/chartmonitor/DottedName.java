/*
 * Holds a head name and an optional tail; toString joins them as head.tail, or returns the head
 * alone when the tail is null.
 */
package CVS.chartmonitor;

class DottedName implements Expression {
   private String head;
   private String tail;

   DottedName(String head) {
      this(head, null);
   }

   DottedName(String head, String tail) {
      this.head = head;
      this.tail = tail;
   }

   String getHead() {
      return this.head;
   }

   String getTail() {
      return this.tail;
   }

   @Override
   public String toString() {
      return this.tail == null ? this.head : this.head + "." + this.tail;
   }
}
