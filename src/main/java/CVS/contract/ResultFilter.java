package CVS.contract;

/**
 * Controls what the equity popup lists; a null filter allows everything.
 */
public interface ResultFilter
{
  /** returns whether all symbols are listed, not only those with derivatives */
  public boolean allowsSymbols();

  /** returns whether derivatives are listed along with the exchanges */
  public boolean allowsExchanges();
}
