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

    // Different targets with equal priority and equal hashCode compare as 0. A TreeMap keyed by
    // entries then keeps only one of them.
    if (target.hashCode() > entry.target.hashCode()) {
      return 1;
    }

    if (target.hashCode() < entry.target.hashCode()) {
      return -1;
    }

    return 0;
  }

  @Override
  public int compareTo(Object o) {
    return compareEntries((OperationEntry)o);
  }
}
