/*
 * Value object for one selectable contract: name, symbol, trading month and rate type are fixed at
 * construction, while displayMonth starts null and changes only through its setter.
 */
package CVS.equivalents;

class ContractEntry 
{
	private String name;
	private String symbol;
	private String displayMonth;
	private String month;
	private RateType unitType;
	
	ContractEntry(String n, String s, String m, RateType u)
	{
		this.name = n;
		this.symbol = s;
		this.month = m;
		this.unitType = u;
	}

	public String getName() {
		return name;
	}

	public String getSymbol() {
		return symbol;
	}
	
	public String getDisplayMonth() {
		return displayMonth;
	}
	
	public void setDisplayMonth(String month) {
		this.displayMonth = month;
	}

	public String getMonth() {
		return month;
	}
	
	public RateType getUnitType() {
		return unitType;
	}
	
	/**
	 * Returns the symbol, so combos and lists that show this entry display the symbol rather than
	 * the name.
	 */
	@Override
	public String toString()
	{
		return this.symbol;
	}
}
