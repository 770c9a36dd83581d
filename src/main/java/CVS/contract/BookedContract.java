/*
 * Extends ComContract with an optional Maturity that getReference returns. The three-argument
 * constructor leaves it null, so callers of getReference must handle a null result.
 */
package CVS.contract;

public class BookedContract extends ComContract implements InstrumentHolder, Referenceable
{
	private Maturity maturity;
	
	public BookedContract(Security instrument, FutureMonthCode monthCode,
	YearCode yearCode)
	{
		super(instrument, monthCode, yearCode);
		maturity = null;
	}   /* ctor */

	public BookedContract(Security instrument, FutureMonthCode monthCode,
	YearCode yearCode, Maturity maturity)
	{
		super(instrument, monthCode, yearCode);
		this.maturity = maturity;
	}   /* ctor */
	
	@Override
	public Maturity getReference()
	{
		return maturity;
	}
}   /* end of class BookedContract */
