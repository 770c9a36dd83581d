/*
 * End-of-day aggregation periods; toString yields the lowercase value sent as the data parameter.
 */
package CVS.quotes;

public enum EodPeriod
{
  DAILY("daily"),
  WEEKLY("weekly"),
  MONTHLY("monthly");

  private String label;

  EodPeriod(String s)
  {
    this.label = s;
  }

  @Override
  public String toString()
  {
    return this.label;
  }
}
