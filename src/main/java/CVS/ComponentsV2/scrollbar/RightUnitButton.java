package CVS.ComponentsV2.scrollbar;

/**
 * Repeat button with a right arrow: moves the scroll bar one unit forward while pressed.
 */
public class RightUnitButton extends TimedButton
{
  public RightUnitButton()
  {
    super("Right Unit");
  }

  @Override
  protected byte[][] createCells()
  {
    return new byte[][] {
      {1, 0, 0, 0},
      {1, 1, 0, 0},
      {1, 1, 1, 0},
      {1, 1, 1, 1},
      {1, 1, 1, 0},
      {1, 1, 0, 0},
      {1, 0, 0, 0}
    };
  }
}
