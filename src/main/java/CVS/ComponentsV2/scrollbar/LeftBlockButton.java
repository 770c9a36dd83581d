package CVS.ComponentsV2.scrollbar;

/**
 * Repeat button with a bar and left arrow: moves the scroll bar one visible block back while pressed.
 */
public class LeftBlockButton extends TimedButton
{
  public LeftBlockButton()
  {
    super("Left Block");
  }

  @Override
  protected byte[][] createCells()
  {
    return new byte[][] {
      {1, 0, 0, 0, 1},
      {1, 0, 0, 1, 1},
      {1, 0, 1, 1, 1},
      {1, 1, 1, 1, 1},
      {1, 0, 1, 1, 1},
      {1, 0, 0, 1, 1},
      {1, 0, 0, 0, 1}
    };
  }
}
