package CVS.whatif.plotter;

/**
 * <b>Vertical filter</b>
 */
public interface VerticalFilter {

  /** Filter interface */

  /**
   * Return true if a output feature is accepted
   *
   * @param    type                feature to filter
   * @return    true if accepted
   */
  public boolean accepts(OutputMeasure type);

}
