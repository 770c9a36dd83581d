package CVS.q.u.v.opm;

/**
 * Pending update flags for one target, ordered by priority and then by target hashCode.
 */
public class OperationEntry implements Comparable {
  public boolean modified, closed, fieldsChanged, lastTickChanged, settingsChanged, cancelled, deviationsChanged;
  public boolean priceEstimated, mmPriceChanged, totalQtyChanged;
  public int priority;
  public Object target;

  public OperationEntry() {
  }

  public int compareEntries(OperationEntry entry) {
    if (priority > entry.priority) {
      return 1;
    }

    if (priority < entry.priority) {
      return -1;
    }

    // Different targets with equal priority and equal hashCode are ordered by identity hash code,
    // so a TreeMap keyed by entries keeps each of them.
    if (target.hashCode() > entry.target.hashCode()) {
      return 1;
    }

    if (target.hashCode() < entry.target.hashCode()) {
      return -1;
    }

    if (target.equals(entry.target)) {
      return 0;
    }

    return Integer.compare(System.identityHashCode(target), System.identityHashCode(entry.target));
  }

  @Override
  public int compareTo(Object o) {
    return compareEntries((OperationEntry)o);
  }
}
