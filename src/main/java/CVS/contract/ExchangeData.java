package CVS.contract;

/**
* Represents a set of data for an exchange (a stock exchange or market).
* Holds the symbols for each entry in the set, and the actual data that goes
* with them.
*
*/
public class ExchangeData
{
// ------------------------------------------------------------
// data members
// ------------------------------------------------------------
	private String[] symbols;
	private byte[] data;
	private String label;
		
// ------------------------------------------------------------
// constructors
// ------------------------------------------------------------
	public ExchangeData(String[] symbols, byte[] data, String label)
	{
		// The arrays are stored as passed. getSymbols and getData return these same arrays, so a
		// change through any holder is seen by all.
		this.symbols = symbols;
		this.data = data;
		this.label = label;
	}		/* ctor */

// ------------------------------------------------------------
// public interface
// ------------------------------------------------------------
	@Override
	public String toString()
	{
		// Returns the label as given, which may be null.
		return label;
	}		/* toString */

	public String[] getSymbols()
	{
    return symbols;
  }   /* getSymbols */

	public byte[] getData()
	{
		return data;
	}		/* getData */


}		/* end of class ExchangeData */
