package CVS.quotes;

/**
 * The range of local ports (first and last) that an MDP connection may use.
 */
public class PortRange
{

  private final int start;
  private final int end;

  public PortRange(int start, int end)
  {
    this.start = start;
    this.end = end;
  }


  public int getStart()
  {
    return this.start;
  }


  public int getEnd()
  {
    return this.end;
  }


  public String toString()
  {
    return this.start + "-" + this.end;
  }
}
