/*
 * Orders objects for sorting. Two CVSOrder values compare by their account description, and two
 * OrderEntry values compare by their contract description. Any other pairing, including mixed
 * types, compares equal. Any failure during comparison is reported and also treated as equal.
 */
package CVS.order.action;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

class AccountComparator implements ObjectComparator {
   @Override
   public int compare(Object o1, Object o2) {
      try {
         if (o1 instanceof CVSOrder && o2 instanceof CVSOrder) {
            CVSOrder q1 = (CVSOrder) o1;
            CVSOrder q2 = (CVSOrder) o2;
            return q1.getAccount().getDescription().compareTo(q2.getAccount().getDescription());
         } else if (o1 instanceof OrderEntry && o2 instanceof OrderEntry) {
            OrderEntry p1 = (OrderEntry) o1;
            OrderEntry p2 = (OrderEntry) o2;
            return p1.getContract().getDescription().compareTo(p2.getContract().getDescription());
         } else {
            return 0;
         }
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "sort by account");
         return 0;
      }
   }
}
