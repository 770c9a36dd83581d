/*
 * Orders history entries for trimming, from least to most worth keeping. The constructor reads the
 * year from the server calendar once and caches two-digit suffixes. compareEntries ranks by access
 * time, then by intraday content, then by year suffixes in the key, then by the key itself.
 */
package CVS.chart;

import CVS.util.CalendarClock;
import CVS.util.ObjectComparator;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Objects;

class HistoryOrder implements ObjectComparator {

  private String suffixA, suffixB;

  public HistoryOrder(ResolutionHistory owner) {
    Objects.requireNonNull(owner);

    suffixA = "";
    suffixB = "";

    CalendarClock saved = CalendarClock.getServerCalendar();

    int field = saved.getField(Calendar.YEAR);

    // Post-increment leaves year at the current year and advances field to the next year.
    int year = field++;

    // two-digit suffixes of the next year (A) and the current year (B)
    suffixA = String.valueOf(field);
    suffixB = String.valueOf(year);

    // Keeps the last two characters, so the year string needs at least two.
    suffixA = suffixA.substring(suffixA.length() - 2);
    suffixB = suffixB.substring(suffixB.length() - 2);

    CalendarClock.setServerCalendar(saved);
  }

  public int compareEntries(HistoryEntry entryA, HistoryEntry entryB) {
    if (entryA == entryB)
      return 0;

    // A null entry sorts after any non-null one.
    if (entryA == null)
      return 1;
    if (entryB == null)
      return -1;

    long dsA = entryA.value.getTimestamp();
    long dsB = entryB.value.getTimestamp();

    // An older access timestamp sorts first, so recently used entries move toward the end.
    if (dsA < dsB)
      return -1;
    else if (dsA > dsB)
      return 1;

    boolean isIntradayA = false;

    for (Iterator iterator = entryA.value.resolutionIterator(); iterator.hasNext();) {
      NamedItem resolution = (NamedItem)iterator.next();

      if (resolution.getType().equals("intraday")) {
        isIntradayA = true;
        break;
      }
    }

    boolean isIntradayB = false;

    for (Iterator iterator = entryB.value.resolutionIterator(); iterator.hasNext();) {
      NamedItem resolution = (NamedItem)iterator.next();

      if (resolution.getType().equals("intraday")) {
        isIntradayB = true;
        break;
      }
    }

    // Between equally old entries, one holding an intraday resolution sorts after one without.
    if (isIntradayA == true && isIntradayB == false)
      return 1;

    if (isIntradayA == false && isIntradayB == true)
      return -1;

    // Despite their names, isYearB describes entryA and isYearA describes entryB. A suffix counts
    // only at an index above zero: with suffix 31, key ES31 matches at index 2, but a key 31X does
    // not.
    boolean isYearB = entryA.key.indexOf(suffixB) > 0;

    boolean isYearA = entryB.key.indexOf(suffixB) > 0;

    if (isYearB == true && isYearA == false)
      return 1;

    if (isYearB == false && isYearA == true)
      return -1;

    // If the current-year suffix does not decide, the next-year suffix is tried the same way,
    // before falling back to plain key order.
    isYearB = entryA.key.indexOf(suffixA) > 0;

    isYearA = entryB.key.indexOf(suffixA) > 0;

    if (isYearB == true && isYearA == false)
      return 1;

    if (isYearB == false && isYearA == true)
      return -1;

    return entryA.key.compareTo(entryB.key);
  }

  @Override
  public int compare(Object entryA, Object entryB) {
    return compareEntries((HistoryEntry)entryA, (HistoryEntry)entryB);
  }

}
