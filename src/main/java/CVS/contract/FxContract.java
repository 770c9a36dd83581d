package CVS.contract;

/**
* Represents a contract for a Foreign eXchange pair.
*
*/
public class FxContract extends ProductContract
{
// ------------------------------------------------------------
// constructors
// ------------------------------------------------------------
 	FxContract(Security product)
	{
		super(product);
	}		/* ctor */

// ------------------------------------------------------------
// public interface
// ------------------------------------------------------------
	@Override
	public AssetClass getExchange()
	{
		// Always FX, whatever exchange the underlying product names.
		return AssetClass.FX;
	}		/* getExchange - overridden for FX */

	@Override
	protected long computeTime()
	{
		// The time zone ID is used as a registry exchange name. The result is 0 when there is no
		// ID or no such exchange; otherwise it is that exchange's DST-adjusted offset.
		String code = this.getTimeZoneId();
		if (code == null)
			return 0;
		else
		{
			ElectronicExchange exchange = ExchangeRegistry.getInstance().getExchange(code);
			return (exchange == null) ? 0 : exchange.getUtcOffset();
		}
	}   /* computeTime - overridden for FX */

  @Override
  public boolean isSpecial()
  {
    // Always true for FX contracts.
    return true;    /* yes, they're special */
  }   /* isSpecial - overridden for FX */

}		/* end of class FxContract */
