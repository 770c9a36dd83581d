/*
 * Pairs a month code with a year code; neither can change after construction.
 */
package CVS.contract;

public class ProviderSession
{
  private FutureMonthCode provider;
  private YearCode session;

  public ProviderSession(FutureMonthCode provider, YearCode session)
  {
    this.provider = provider;
    this.session = session;
  }
  public FutureMonthCode getProvider()
  {
    return provider;
  }
  public YearCode getSession()
  {
    return session;
  }
}
