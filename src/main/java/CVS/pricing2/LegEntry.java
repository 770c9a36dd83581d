/*
 * One strategy leg with its volatility and theoretical value for a tooltip row; the tooltip is
 * only null-checked, and a NaN number renders as an empty cell.
 */
package CVS.pricing2;

import CVS.contract.ContractDetails;

import java.util.Objects;

class LegEntry
{
	private ContractDetails leg;
	private double volatility;
	private double theoretical;
	
	public LegEntry(StrategyTooltip tooltip, ContractDetails leg, double volatility, double theoretical)
	{
		super();
		
		Objects.requireNonNull(tooltip);
		this.leg = leg;
		this.volatility = volatility;
		this.theoretical = theoretical;
	}
	
	public ContractDetails getLeg()
	{
		return this.leg;
	}
	
	public double getVolatility()
	{
		return this.volatility;
	}
	
	public double getTheoretical()
	{
		return this.theoretical;
	}
}
