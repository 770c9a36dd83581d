/*
 * Orders indicator groups alphabetically by the localized "Indicators" text for each group's id,
 * with null groups after non-null ones.
 */
package CVS.chart;

import CVS.util.ObjectComparator;
import CVS.i18n.Messages;

import java.util.Objects;

class IndicatorNameComparator implements ObjectComparator {

  /**
   * Compares two indicator groups by their localized names; nulls sort last
   */
  public int compareByName(IndicatorGroup g1, IndicatorGroup g2) {

    // The same reference, including two nulls, compares equal before any message lookup.
    if (g1 == g2) {
      return 0;
    } else if (Objects.isNull(g1)) {
      return 1;
    } else if (Objects.isNull(g2)) {
      return -1;
    }
    return Messages.getMessage("Indicators", g1.getId()).compareTo(Messages.getMessage("Indicators", g2.getId()));
  }

  @Override
  public int compare(Object o1, Object o2) {
    // Both arguments are cast, so an object that is not an IndicatorGroup fails with
    // ClassCastException.
    return compareByName((IndicatorGroup)o1, (IndicatorGroup)o2);
  }

}
