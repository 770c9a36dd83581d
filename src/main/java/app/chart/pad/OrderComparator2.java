/*
 * Orders FillPadElement rows by the timestamp or quantity of their OrderEntry. The chosen field is
 * compared first and the other breaks ties, both following the given SortDirection.
 */
package app.chart.pad;

import CVS.util.ObjectComparator;
import CVS.dom.connection.OrderEntry;
import CVS.order.Side;

import java.util.Objects;

class OrderComparator2 implements ObjectComparator
{
 private SortOrder2     sortField;
 private SortDirection  sortOrder;

 public OrderComparator2(FillElementsContainer c, SortOrder2 field, SortDirection v)
 {
    super();

    // The container is only checked for null; it is not kept.
    Objects.requireNonNull(c);

    sortField = field;
    sortOrder = v;
 }

 public int compareRows(FillPadElement o1, FillPadElement o2)
 {
    int             r;
    OrderEntry      rc1 = (o1 == null) ? null : o1.getItem();
    OrderEntry      rc2 = (o2 == null) ? null : o2.getItem();

    // The same entry, or two missing entries, compares equal.
    if (rc1 == rc2) return 0;

    // Rows with no entry sort after rows that have one.
    if (rc1 == null) return 1;

    if (rc2 == null) return -1;

    r = 0;

    if (sortField == SortOrder2.BY_TIME)
    {
       r = compareByTime(rc1, rc2);

       if (r == 0) r = compareByPrice(rc1, rc2);
    }
    else
    {
       r = compareByPrice(rc1, rc2);

       if (r == 0) r = compareByTime(rc1, rc2);
    }

    return r;
 }

 private int compareByPrice(OrderEntry rc1, OrderEntry rc2)
 {
    // The key compared here is getQuantity.
    int     result = Double.compare(rc1.getQuantity(), rc2.getQuantity());

    if (sortOrder == SortDirection.DESCENDING)
    {
       if (result == 0)
       {
          Side  s1 = rc1.getSide();

          if (s1 == rc2.getSide()) return 0;

          // For equal quantities on different sides under DESCENDING, a BUY first row returns 1
          // and is placed after the other row.
          return (s1 == Side.BUY) ? 1 : -1;
       }

       // DESCENDING keeps the sign of Double.compare, so quantities 5 and 3 give 1; ASCENDING
       // below returns -1 for the same pair.
       return (result < 0) ? -1 : 1;
    }

    if (sortOrder == SortDirection.ASCENDING)
    {
       if (result == 0)
       {
          Side   s1 = rc1.getSide();

          if (s1 == rc2.getSide()) return 0;

          return (s1 == Side.BUY) ? -1 : 1;
       }

       return (result < 0) ? 1 : -1;
    }

    // Any other direction, including null, treats the rows as equal.
    return 0;
 }

 private int compareByTime(OrderEntry rc1, OrderEntry rc2)
 {
    // Millisecond times from getTimestamp.
    long total1 = rc1.getTimestamp().getTime();
    long total2 = rc2.getTimestamp().getTime();

    if (sortOrder == SortDirection.DESCENDING)
    {
       if (total1 > total2) return 1;

       if (total1 < total2) return -1;
    }

    if (sortOrder == SortDirection.ASCENDING)
    {
       if (total1 > total2) return -1;

       if (total1 < total2) return 1;
    }

    // Equal times, or a direction other than these two, return 0, so compareRows falls back to the
    // other key.
    return 0;
 }

 @Override
 public int compare(Object o1, Object o2) {return compareRows((FillPadElement) o1, (FillPadElement) o2);}
}
