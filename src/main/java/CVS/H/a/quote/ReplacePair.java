/*
 * Pairs a stored order with its pending replacement until processing swaps them.
 */
package CVS.H.a.quote;

import CVS.dom.connection.CVSOrder;

class ReplacePair {

   public CVSOrder original;
   public CVSOrder replacement;


   ReplacePair(OrderManager om) {
   }
}
