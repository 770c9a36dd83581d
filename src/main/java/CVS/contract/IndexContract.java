package CVS.contract;

/**
* Represents a contract for an index.
*
*/
public class IndexContract extends ComContract implements Tagged
{
// ------------------------------------------------------------
// constructors
// ------------------------------------------------------------
	IndexContract(Security index)
	{
		// Every index uses month code "Y" and no year code.
		super(index, new FutureMonthCode("Y"), null);
	}		/* ctor */

// ------------------------------------------------------------
// public interface
// ------------------------------------------------------------
/**
* Time offset for the contract's time zone; the Dow Jones averages are
* shifted by one hour.
*/
	@Override
	protected long computeTime()
	{
		String code = this.getTimeZoneId();
		if (code == null)
			return 0;
		else
		{
			ExchangesData data = ExchangesData.getInstance();
			// The offset comes from ExchangesData by time zone ID and exchange. With no ID the
			// result is 0.
			long offset = data.getOffset(code, this.getExchange());
      
      Security instrument = this.getInstrument();
      // These four symbols get 3,600,000 ms added, i.e. one hour.
      if ((instrument != null) &&
          (instrument.getSymbol().equals("DJI") ||
           instrument.getSymbol().equals("DJU") ||
           instrument.getSymbol().equals("DJC") ||
           instrument.getSymbol().equals("DJT")))
        offset += 1 * 60 * 60 * 1000; // one hour later...
      
      return offset;
		}
	}   /* computeTime - overridden for indices */

}		/* end of class IndexContract */
