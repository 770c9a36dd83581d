package CVS.equivalents;

/**
 * A board's saved contract choice: the symbol picked in the selector, the contract name shown
 * beside it, and the month picked.
 */
public class ContractData
{
	private final String symbol;
	private final String name;
	private final String month;

	public ContractData(String symbol, String name, String month)
	{
		this.symbol = symbol;
		this.name = name;
		this.month = month;
	}

	public String getSymbol()
	{
		return symbol;
	}

	public String getMonth()
	{
		return month;
	}

	@Override
	public String toString()
	{
		return symbol + " " + name + " " + month;
	}
}
