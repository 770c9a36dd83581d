package CVS.ladder.view2;

import CVS.contract.Contract;

class ContractPriceScale extends DefaultPriceScale
{
	private Contract contract;

	/**
	 * Constructor.
	 */
	public ContractPriceScale(Contract contract) 
	{
		this.contract = contract;
	}

	/**
	 * @return the Value.
	 */
	@Override
	public double getValue() 
	{
		// Without a contract, the default 0.0001 step and plain Double.compare apply; otherwise
		// the contract's tick size and comparison are used.
		return this.contract == null ? super.getValue() : this.contract.getTickSize();
	}

	/**
	 * Compare method.
	 * @param a double
	 * @param b double
	 * @return int
	 */
	@Override
	public int compare(double a, double b) 
	{
		return this.contract == null ? super.compare(a, b) : this.contract.compareValues(a, b);
	}
}
