/*
 * Popup entry standing for a whole row of calendar items; selecting it makes AbstractQuoteHandler
 * use the row or all items instead of the selection.
 */
package CVS.contract;

import java.util.Objects;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

class CalendarStripItem extends IndexedItem {

  private String cachedName;
  private CalendarStripStyle style;

  private ObjectList strips;

  public CalendarStripItem(AbstractQuoteHandler handler, int index,
                           ObjectListView stripItems)
  {
    super(Objects.requireNonNull(handler), index);
    // Builds its own list from the given view, so the strip does not keep the caller's list.
    this.strips = new ObjectList(stripItems.size());
    this.strips.addAll(stripItems);
    this.style = new CalendarStripStyle(handler);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Any two non-null CalendarStripItem instances compare equal; other types fail the cast and
    // return false.
    try {
      CalendarStripItem oo = (CalendarStripItem)obj;
      return true;
    }
    catch (Throwable ex) {}
    return false;
  }

  @Override
  public String toString() {
    if (cachedName == null)
      cachedName = buildLabel();
    return cachedName;
  }

  private String buildLabel() {
    return "Calendar Strip";
  }

  /**
   * Returns a view of the strip's own list, which fireShown walks.
   */
  public ObjectListView getStrips() {
    return strips.getView();
  }

  @Override
  public PopupItemStyle getStyle() {
    return style;
  }

}
