package CVS.whatif.plotter;

import java.util.Objects;

/**
 * <b> Horizontal item to use in selectors </b>
 */
class HorizontalItem {

  private InputVariable type;
  private String label;

  /**
   * Constructor
   *
   */
  public HorizontalItem(HorizontalSelector owner, InputVariable type, String label) {
    super();
    // The owner is only checked for null and not stored; the label is what the combo shows.
    Objects.requireNonNull(owner);
    this.type=type;
    this.label=label;
  }

  /**
   * Get input variable type
   *
   * @return    input variable
   */
  public InputVariable getType() {
    return type;
  }

  @Override 
  public String toString() {
    return label;
  }

}
