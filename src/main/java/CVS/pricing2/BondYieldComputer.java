package CVS.pricing2;

import CVS.contract.GoContractView;

/**
 * The <code>BondYieldComputer</code> class is a specialization of
 * <code>AbstractYieldComputer</code> implementing the generic
 * responsibilities for the bonds list.
 */
class BondYieldComputer
	extends AbstractYieldComputer
{
	// the contract face value
	private double faceValue;

	// the rate * face value / 100
	private double couponPayment;

	// the count of periods
	private int periods;

	// the lower / upper rates to search the yield
	private double lowerRate;
	private double lowerPrice;
	private double upperRate;
	private double upperPrice;

	// the price tolerance, the rate precision and the time scale
	private double tolerance;
	private double precision;
	private double timeScale;


	/**
	 * Create an instance of the computer.
	 * @param computerBase the owning yields computer
	 * @param bond the bond Go instrument
	 */
	public BondYieldComputer ( YieldsComputer computerBase, GoContractView bond )
	{
		super(computerBase, bond);
		this.faceValue = bond.loadPriceRecord().getAmount();
		// The rate is a percentage. A rate of 5 on a face value of 1000 gives 50 per period.
		this.couponPayment = bond.getRate() * this.faceValue / 100D;
		this.periods = bond.getCount();

		// set the initial range for the yield
		this.lowerRate = -.99999;
		// Yields are fractions per period. -0.99999 keeps 1 + yield positive, and 10 means 1000%.
		// A target price outside [upperPrice, lowerPrice] cannot be bracketed and ends as NaN.
		this.lowerPrice = priceAtYield(this.lowerRate);

		this.upperRate = 10;
		this.upperPrice = priceAtYield(this.upperRate);

		this.tolerance = .001D;
		this.precision = 1D;
		// Scales the rate precision to the face value. A face of 1000 stops at 0.0001, giving 1e-9
		// after the factor below. A face value at or below 1 skips the loop.
		while ( (this.faceValue * this.precision) >= 1D )
		{
			this.precision = this.precision / 10D;
		}	// while
		this.precision = this.precision * 1e-5;

		this.timeScale = bond.getContract().getCurrency().getAmount();
	}	// BondYieldComputer


	/**
	 * Get (compute) the yield for the given price.
	 * @return the associated yield, <code>NaN</code> on failure
	 */
	@Override
	public double compute ( double price )
	{
		// The quoted price is scaled by the currency time scale, and the yield is returned in
		// percent.
		return bisect(price * this.timeScale, this.lowerRate, this.lowerPrice, this.upperRate, this.upperPrice) * 100;
	}	// compute


	/**
	 * Use a bisection method to find a yield.
	 * @param price the price to compute the yield for
	 * @param lowR the searching lower bound for rates
	 * @param lowP the price at lower bound
	 * @param upR the searching upper bound for rates
	 * @param upP the price at higher bound
	 * @return The yield or <code>NaN</code>
	 */
	private double bisect ( double price, double lowR, double lowP, double upR, double upP )
	{
		// the searching uncertainty is under the precision
		if ( Double.compare(Math.abs(lowR - upR), this.precision) <= 0 )
		{
			// The interval has shrunk below precision without any midpoint price within tolerance,
			// so there is no solution.
			return Double.NaN;
		}	// if

		// From the full range, about 34 halvings reach 1e-9. This bounds the recursion depth.
		double c = (lowR + upR) / 2D;
		double p = priceAtYield(c);

		double result;

		// we are inside the interpolation uncertainty
		if ( Double.compare(Math.abs(p - price), this.tolerance) < 0 )
		{
			return c;
		}	// if
		else if ( Double.compare(p, price) < 0 )
		{
			// The endpoint replaced is the one whose price is on the same side of the target as p,
			// so the target stays bracketed whichever way price moves with yield.
			if ( Double.compare(lowP, price) < 0 )
			{
				lowR = c;
				lowP = p;
			}	// if
			else
			{
				upR = c;
				upP = p;
			}	// else
		}	// else if
		else	// p >= price
		{
			if ( Double.compare(lowP, price) > 0 )
			{
				lowR = c;
				lowP = p;
			}	// if
			else
			{
				upR = c;
				upP = p;
			}	// else
		}	// else

		// do the recursion
		result = bisect(price, lowR, lowP, upR, upP);
		return result;
	}	// bisect


	/**
	 * Compute prices for a bond at a given yield.
	 * @param yield the yield parameter
	 * @return a price
	 */
	private double priceAtYield ( double yield )
	{
		// Discounted face value plus each coupon discounted per period. Example: face 100, coupon
		// 5, 2 periods at 0.05 gives 90.70 + 4.76 + 4.54 = 100.
		double result = this.faceValue / Math.pow(1D + yield, this.periods);
		for ( int i = 0; i < this.periods; i++ )
		{
			result += this.couponPayment / Math.pow(1D + yield, 1 + i);
		}	// for
		return result;
	}	// priceAtYield

}	// BondYieldComputer
