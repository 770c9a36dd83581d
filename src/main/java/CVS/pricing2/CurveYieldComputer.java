package CVS.pricing2;

import CVS.contract.FormulaInstrument;
import CVS.contract.GoDerivedContract;
import CVS.contract.LegSlot;
import CVS.collections.ObjectListView;

/**
 * the <code>CurveYieldComputer</code> class is a specialization of
 * <code>AbstractYieldComputer</code> implementing the generic
 * responsibilities for a curve.
 */
class CurveYieldComputer
	extends AbstractYieldComputer
{
	// the underlying curve
	private FormulaInstrument curve;

	// the points from the curve
	private ObjectListView points;

	/**
	 * Create an instance of the computer.
	 * @param computerBase the owning yields computer
	 * @param model the contract Go instrument
	 */
	public CurveYieldComputer ( YieldsComputer computerBase, GoDerivedContract model )
	{
		super(computerBase, model);
		try
		{
			// Any failure leaves both fields null, and compute() then returns its input unchanged.
			this.curve = (FormulaInstrument) model.getBaseContract();
			this.points = this.curve.loadPriceRecord();
		}	// try
		catch ( Throwable ex )
		{
			this.curve = null;
			this.points = null;
		}	// catch
	}	// CurveYieldComputer

	@Override
	public synchronized void release ()
	{
		if (isReleased2 ())
		{
			return;
		}

		if ( this.curve != null )
		{
			if ( this.points != null )
			{
				// Points loaded in the constructor stay locked until this release.
				this.curve.unlockLegs(this.points);
				this.points = null;
			}	// if
			this.curve = null;
		}	// if

		super.release ();
	}	// release


	/**
	 * Get a yield value for the given input.
	 * @param value the value to be injected into the processing model
	 * @return the related yield, <code>NaN</code> on failure
	 */
	@Override
	public synchronized double compute ( double value )
	{
		try
		{
			// With no curve the input passes through unchanged rather than as NaN.
			if ( this.curve == null )
			{
				return value;
			}	// if

			// Every point gets the same input as its weight before evaluation. This mutates shared
			// state, which is why compute() and release() are synchronized.
			for ( int i = 0; i < this.points.size(); i++ )
			{
				((LegSlot) this.points.get(i)).setWeight(value);
			}	// for

			return this.curve.evaluate(this.points);
		}	// try
		catch ( Throwable ex )
		{
			// Any evaluation failure gives NaN.
			return Double.NaN;
		}	// catch
	}	// compute

}	// CurveYieldComputer
