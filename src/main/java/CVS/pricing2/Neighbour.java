/*
 * Pairs an option contract with the volatility computed for it; TheoreticalValue collects these as
 * the end points for interpolating volatility.
 */
package CVS.pricing2;

import CVS.contract.ContractDetails;

class Neighbour 
{
    private ContractDetails option;
    private double volatility;
    
    public Neighbour(ContractDetails option, double volatility)
    {
        this.option = option;
        this.volatility = volatility;
    }
    
    public ContractDetails getOption()
    {
        return this.option;
    }
    
    public double getVolatility()
    {
        return this.volatility;
    }
}
