package CVS.ui.options;

/**
 * The combo box rendering item
 */
class RenderingOption
{

  /**
   * An immutable pair of a rendering mode and the text shown for it in the combo.
   */
  private final TokenKind mode;

  private final String label;

  public RenderingOption(TokenKind mode, String label)
  {
    this.mode = mode;
    this.label = label;
  }

  /**
   * @return the mode
   */
  public TokenKind getMode()
  {
    return mode;
  }

  /**
   * @return the label
   */
  public String getLabel()
  {
    return label;
  }
}
