package CVS.whatif.plotter;

import CVS.LifecycleObject;
import CVS.collections.DoubleList;
import CVS.collections.DoubleSlice;

/**
 * <b>Holds a range and its thirds divisions</b>
 */
class ThirdsRange extends LifecycleObject {

  private DoubleList values;

  /** Constructor */
  public ThirdsRange() {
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
   * Set range
   *
   * @param    first               range start
   * @param    last                range end
   */
  public void setRange(double first, double last) {
    // Stores four points, the two ends and the two thirds between them, e.g. 0 and 9 give 0, 3, 6,
    // 9. Locked so readers that take the same lock never see a half-filled list.
    synchronized(values) {
      values.clear();
      values.add(first);
      values.add(first+(last-first)/3.0);
      values.add(first+2.0*(last-first)/3.0);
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
