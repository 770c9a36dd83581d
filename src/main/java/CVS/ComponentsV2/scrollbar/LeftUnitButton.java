package CVS.ComponentsV2.scrollbar;

/**
 * Repeat button with a left arrow: moves the scroll bar one unit back while pressed.
 */
public class LeftUnitButton extends TimedButton
{
  public LeftUnitButton()
  {
    super("Left Unit");
  }

  @Override
  protected byte[][] createCells()
  {
    return new byte[][] {
      {0, 0, 0, 1},
      {0, 0, 1, 1},
      {0, 1, 1, 1},
      {1, 1, 1, 1},
      {0, 1, 1, 1},
      {0, 0, 1, 1},
      {0, 0, 0, 1}
    };
  }
}
