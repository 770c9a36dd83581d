/*
 * Holds an ordered array of order styles with range-checked access, plus a default set and an
 * intersection helper.
 */
package CVS.contract;

import java.io.Serializable;

import CVS.collections.ObjectList;

public class BookTypeSet implements Serializable
{

  public final static BookTypeSet DEFAULT_TYPES = new BookTypeSet(new OrderStyle[] {
                                                                     OrderStyle.OUTRIGHT,
                                                                     OrderStyle.IMPLIED
                                                                  });

  /**
   * Returns null if either set is null. The smaller set drives the loop, so its order is kept and
   * its duplicates repeat, and matching uses reference equality. When every element matches, the
   * smaller argument itself is returned: {OUTRIGHT, IMPLIED} with {IMPLIED} returns that {IMPLIED}
   * instance.
   */
  public static BookTypeSet intersect(BookTypeSet set1, BookTypeSet set2) {
    if ((set1 == null) || (set2 == null))
      return null;
    if (set1.size() > set2.size()) {
      BookTypeSet temp = set2;
      set2 = set1;
      set1 = temp;
    }

    ObjectList types = new ObjectList(set1.size());
    for (int i = 0; i < set1.size(); ++i) {
      OrderStyle style = set1.get(i);
      boolean contains = false;
      for (int j = 0; j < set2.size(); ++j) {
        if (set2.get(j) == style) {
          contains = true;
          break;
        }
      }
      if (contains)
        types.add(style);
    }

    BookTypeSet inter = set1;
    if (types.size() < set1.size()) {
      OrderStyle[] data = new OrderStyle[types.size()];
      for (int i = 0; i < types.size(); ++i)
        data[i] = (OrderStyle)types.get(i);
      inter = new BookTypeSet(data);
    }
    types.release();
    return inter;
  }

  private OrderStyle[] types;

  /**
   * The array is stored as given; a null array acts as an empty set.
   */
  BookTypeSet(OrderStyle[] types) {
    this.types = types;
  }

  public int size() {
    return (types == null) ? 0 : types.length;
  }

  public OrderStyle get(int index) {
    if (types == null)
      return null;
    // An out-of-range index gives null rather than throwing.
    if ((index < 0) || (index >= types.length))
      return null;
    return types[index];
  }

}
