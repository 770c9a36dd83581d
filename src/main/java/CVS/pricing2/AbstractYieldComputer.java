package CVS.pricing2;

import CVS.LifecycleObject;
import CVS.contract.GoContract;

/**
 * The Yields Computer class enables computing of the yield level for an item based on its
 * discount function / curve.
 */
abstract class AbstractYieldComputer
	extends LifecycleObject
{

	/**
	 * Create an instance of the computer.
	 * @param computerBase the owning yields computer
	 * @param bond the Go instrument
	 */
	protected AbstractYieldComputer ( YieldsComputer computerBase, GoContract bond )
	{
		// Subclasses read their data from the Go instrument in their own constructors. compute()
		// reports failure as NaN.
		super ();
	}	// AbstractYieldComputer

	@Override
	public void release ()
	{
		// A second release is a no-op.
		if (isReleased2 ())
		{
			return;
		}

		super.release ();
	}	// release


	/**
	 * Get a yield value for the given input.
	 * @param value the value to be injected into the processing model
	 * @return the related yield, <code>NaN</code> on failure
	 */
	public abstract double compute ( double value );

}	// AbstractYieldComputer
