package CVS.chart;

import CVS.collections.ObjectList;

/**
 * The bars of one chart in time order. Records are found by identity.
 */
public class BarStore extends ObjectList<PriceBar> implements SeriesCollection {

  public BarStore(int capacity) {
    super(capacity);
  }

  @Override
  public int indexOf(PriceBar pt) {
    return super.indexOf(pt);
  }

  public int indexOfRecord(PriceBar bar) {
    return super.indexOf(bar);
  }

  public int count() {
    return size();
  }

  public PriceBar elementAt(int index) {
    return get(index);
  }

  public void dispose() {
    release();
  }
}
