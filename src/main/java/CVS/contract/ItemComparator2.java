/*
 * Orders popup items by ascending Orderable.sortOrder(); an item that is not Orderable fails the
 * cast, and the pair then compares as equal (0).
 */
package CVS.contract;

import java.util.Objects;

import CVS.util.ObjectComparator;

class ItemComparator2 implements ObjectComparator
{

  /**
   * The popup is only null-checked, not kept.
   */
  ItemComparator2(AbstractQuoteHandler popup) {
    Objects.requireNonNull(popup);
  }

  public int compareItems(PopupItem item1, PopupItem item2) {
    try {
      if (item1 == item2)
        return 0;
      Orderable ii1 = (Orderable)item1;
      Orderable ii2 = (Orderable)item2;
      return (ii1.sortOrder() - ii2.sortOrder());
    }
    catch (Throwable ex) {}
    return 0;
  }

  @Override
  public int compare(Object obj1, Object obj2) {
    return compareItems((PopupItem)obj1, (PopupItem)obj2);
  }

}
