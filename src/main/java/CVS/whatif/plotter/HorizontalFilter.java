package CVS.whatif.plotter;

/**
 * <b> Horizontal filter </b>
 */
public interface HorizontalFilter {

  /** Filter interface */

  /**
   * Return true if a input variable feature is accepted.
   *
   * @param    type                feature to filter
   * @return    true if accepted
   */
  public boolean accepts(InputVariable type);

}
