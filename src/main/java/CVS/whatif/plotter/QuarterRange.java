package CVS.whatif.plotter;

import CVS.LifecycleObject;
import CVS.collections.DoubleList;
import CVS.collections.DoubleSlice;

/**
 * <b>Holds a range and its quarter divisions</b>
 */
class QuarterRange extends LifecycleObject {

  private DoubleList values;

  /** Constructor */
  public QuarterRange() {
    super();
    values=new DoubleList(4);
  }

  @Override
  public void release() {
    if(isReleased2()) return;
    values.close();
    super.release();
  }

  /**
   * Set range.
   *
   * @param    first               range start
   * @param    last                range end
   */
  public void setRange(double first, double last) {
    // Stores the ends plus the quarter and three-quarter points, e.g. 0 and 8 give 0, 2, 6, 8.
    // Locked so readers that take the same lock see a complete set.
    synchronized(values) {
      values.clear();
      values.add(first);
      values.add(first+(last-first)/4.0);
      values.add(first+3.0*(last-first)/4.0);
      values.add(last);
    }
  }

  /**
   * Get range start
   *
   * @return    range start
   */
  public double getFirst() {
    return values.first();
  }

  /**
   * Get range end
   *
   * @return    range end
   */
  public double getLast() {
    return values.last();
  }

  /**
   * Get range points
   *
   * @return    range points
   */
  public DoubleSlice getPoints() {
    return values.getView();
  }

}
