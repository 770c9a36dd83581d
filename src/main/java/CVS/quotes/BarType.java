/*
 * Kinds of raw bar lines; toString returns each kind's display label.
 */
package CVS.quotes;

public enum BarType
{
  END_OF_DAY("End of Day"),
  MINUTE("Minute"),
  TICK("Tick"),
  EVENT("Event");

  private String label;

  BarType(String s)
  {
    this.label = s;
  }

  @Override
  public String toString()
  {
    return this.label;
  }


}
