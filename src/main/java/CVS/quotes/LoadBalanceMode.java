/*
 * Three ways to spread load across primary and secondary servers, each labeled.
 */
package CVS.quotes;

public enum LoadBalanceMode
{
  PRIMARY("primary"),
  ALTERNATE("alternate"),
  BALANCED("balanced");

  private String label;


  LoadBalanceMode(String label)
  {
    this.label = label;
  }
}
