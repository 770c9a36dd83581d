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

  public void add(PriceBar bar) {
    bars.add(bar);
  }

  public void append(PriceBar bar) {
    bars.add(bar);
  }

  public void insert(PriceBar bar, int index) {
    bars.insert(bar, index);
  }

  public void remove(PriceBar bar) {
    bars.removeIdentity(bar);
  }

  /**
   * Drops count bars starting at start.
   */
  public void trim(int start, int count) {
    bars.removeRange(start, count);
  }

  public void release() {
    bars.release();
  }
}
