/*
 * Orders suggestion items by their display text using String.compareTo, which is case-sensitive.
 * The owner is checked for null but not kept.
 */
package CVS.autocomplete;

import CVS.ComponentsV2.LabelProvider;
import CVS.util.ObjectComparator;

import java.util.Objects;

class ItemComparator implements ObjectComparator {

  ItemComparator(AutoCompletePopup owner) {
    Objects.<AutoCompletePopup>requireNonNull(owner);
  }

  public int compareItems(LabelProvider item1, LabelProvider item2) {
    // Any failure, such as missing display text, makes the two items compare as equal.
    try {
      return item1.getDisplayText().compareTo(item2.getDisplayText());
    } catch (Throwable throwable) {
      return 0;
    }
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareItems((LabelProvider) o1, (LabelProvider) o2);
  }
}
