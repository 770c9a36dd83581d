package CVS.order.entry2;

import CVS.util.ObjectComparator;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;

class MenuItemComparator implements ObjectComparator {
   /**
    * Compares two entries by their names, ignoring case.
    * Entries without a name sort first.
    *
    * @param firstItem                {@link CVSOrder} or {@link OrderEntry} object
    * @param lastItem                 {@link CVSOrder} or {@link OrderEntry} object
    * @return 0 - names are equal, a positive value - first name greater than last one,
    *         a negative value - first name less than last one.
    */
   @Override
   public int compare(Object firstItem, Object lastItem) {
       String name1 = nameOf(firstItem);
       String name2 = nameOf(lastItem);
       // The reference check covers the case where both names are null. Equal non-null strings
       // fall through to compareToIgnoreCase, which returns 0.
       if (name1 == name2) return 0;
       if (name1 == null) return -1;
       else if (name2 == null) return 1;
       else return name1.compareToIgnoreCase(name2);
   }

   /**
    * A CVSOrder is named by its account and an OrderEntry by its contract. Any other type has no
    * name and sorts first.
    */
   private String nameOf(Object obj) {
       if (obj instanceof CVSOrder)
           return ((CVSOrder) obj).getAccount().toString();
       else if (obj instanceof OrderEntry)
           return ((OrderEntry) obj).getContract().toString();
       return null;
   }

}
