package CVS.ComponentsV2.scrollbar;

/**
 * Repeat button with a right arrow and bar: moves the scroll bar one visible block forward while pressed.
 */
public class RightBlockButton extends TimedButton
{
  public RightBlockButton()
  {
    super("Right Block");
  }

  @Override
  protected byte[][] createCells()
  {
    return new byte[][] {
      {1, 0, 0, 0, 1},
      {1, 1, 0, 0, 1},
      {1, 1, 1, 0, 1},
      {1, 1, 1, 1, 1},
      {1, 1, 1, 0, 1},
      {1, 1, 0, 0, 1},
      {1, 0, 0, 0, 1}
    };
  }
}
