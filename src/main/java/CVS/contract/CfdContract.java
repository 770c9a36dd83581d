/*
 * Contract for a CFD product: its asset class is always CFD, and its time offset comes from the
 * CfdRegistry exchange named by its time zone id, or is 0 when either is missing.
 */
package CVS.contract;

public class CfdContract extends ProductContract 
{

  CfdContract(Security product) {
    super(product);
  }
  
  @Override
  public AssetClass getExchange() {
    return AssetClass.CFD;
  }
  
  @Override
  protected long computeTime() {
    String symbol = getTimeZoneId();
    if (symbol == null)
      return 0;
    CfdExchange exch = CfdRegistry.getInstance().getExchange(symbol);
    return (exch == null) ? 0 : exch.getUtcOffset();
  }
  
  @Override
  public boolean isSpecial() {
    return true;
  }
  
}
