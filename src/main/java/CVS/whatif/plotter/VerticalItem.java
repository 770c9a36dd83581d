package CVS.whatif.plotter;

import java.util.Objects;

/**
 * <b> Vertical item for customization panel </b>
 */
class VerticalItem {

  private OutputMeasure type;
  private String label;

  /**
   * Constructor
   *
   * @param    owner               owner
   * @param    type                vertical type
   * @param    label               vertical label
   */
  public VerticalItem(VerticalSelector owner, OutputMeasure type, String label) {
    super();
    // The owner is only checked for null and not stored.
    Objects.requireNonNull(owner);
    this.type=type;
    this.label=label;
  }

  /**
   * Get output feature type
   *
   * @return    output feature type
   */
  public OutputMeasure getType() {
    return type;
  }

  @Override 
  public String toString() {
    // This is the text the combo displays.
    return label;
  }

}
