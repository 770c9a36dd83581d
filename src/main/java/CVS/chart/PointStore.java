package CVS.chart;

import CVS.collections.IntList;

/**
 * Holds the bars of a chart in time order, for the chart and the cursors over it.
 */
public class PointStore {

  private BarStore bars;

  public PointStore() {
    bars = new BarStore(64);
  }

  public SeriesCollection getSeries() {
    return bars;
  }

  public SeriesCollection getBars() {
    return bars;
  }

  public Object getRecordSet() {
    return bars;
  }

  /**
   * Every stored bar is a step for the cursors, so there is no list of selected positions.
   */
  public IntList getIndexList() {
    return null;
  }

  /**
   * A bar's index is its position here, which the chart's readers take it for (the next bar is
   * at index + 1); it is kept so as bars come and go.
   */
  public void add(PriceBar bar) {
    bar.index = bars.size();
    bars.add(bar);
  }

  public void append(PriceBar bar) {
    add(bar);
  }

  public void insert(PriceBar bar, int index) {
    bars.insert(bar, index);
    renumber(index);
  }

  public void remove(PriceBar bar) {
    int index = bars.indexOf(bar);
    bars.removeIdentity(bar);
    renumber(Math.max(index, 0));
  }

  /**
   * Drops count bars starting at start.
   */
  public void trim(int start, int count) {
    bars.removeRange(start, count);
    renumber(start);
  }

  private void renumber(int from) {
    for (int i = from; i < bars.size(); i++) {
      bars.get(i).index = i;
    }
  }

  public void release() {
    bars.release();
  }
}
