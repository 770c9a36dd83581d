package CVS.pricing2;

import CVS.LifecycleObject;
import CVS.contract.ContractFactory;
import CVS.contract.Contract;
import CVS.contract.GoContract;
import CVS.contract.GoContractView;
import CVS.contract.GoDerivedContract;
import CVS.util.ErrorReporter;

/**
 * The yields computer is responsible with computing the contract yield depending
 * on its yield/value model and on its term structure.
 */
public class YieldsComputer
	extends LifecycleObject
{
	// creates the specialized analytic processors based on the Go instrument
	private AbstractYieldComputer computer;

	private Contract instrument;

	public YieldsComputer ( Contract register )
	{
		this.instrument = register;

		try
		{
			// fetch the Go instrument for which we process the yields
			ContractFactory cFac = ContractFactory.getInstance();
			GoContract go = null;

			// A synthetic yield contract is its own Go instrument. Any other contract is looked up
			// under its name prefixed with "~".
			if ( cFac.isSynthYield(register) )
			{
				go = cFac.asSynthYield(register);
			}	// if
			else
			{
				go = (GoContract) cFac.findContract("~" + register.getName());
			}	// else

			this.computer = null;

			// No Go instrument, or one of another type, leaves computer null, so computeYield()
			// returns NaN.
			if ( go != null )
			{
				if ( go instanceof GoContractView )
				{
					this.computer = new BondYieldComputer(this, (GoContractView) go);
				}	// if
				else if ( go instanceof GoDerivedContract )
				{
					this.computer = new CurveYieldComputer(this, (GoDerivedContract) go);
				}	// else if
			}	// if
		}	// try
		catch ( Throwable ex )
		{
			// Construction still completes after a failure, with computer null.
			ErrorReporter.report(ex, getClass(), "Yields computer[" + register + "] - create computer");
		}	// catch
	}	// YieldsComputer

	@Override
	public void release ()
	{
		if (isReleased2 ())
		{
			return;
		}	// if

		// The specialised computer is owned here and released together with this object.
		if ( this.computer != null )
		{
			this.computer.release();
			this.computer = null;
		}	// if

		this.instrument = null;
		super.release();
	}	// release


	/**
	 * Compute the yield for the given value.
	 * @param value the input value
	 * @return the associated yield, <code>NaN</code> on failure
	 */
	public double computeYield ( double value )
	{
		try
		{
			// Exceptions from the specialised computer are reported and mapped to NaN.
			return ((this.computer == null) ? Double.NaN : this.computer.compute(value));
		}	// try
		catch ( Throwable ex )
		{
			ErrorReporter.report(ex, getClass(), "Yields computer[" + this.instrument + "] - compute value for: " + value);
			return Double.NaN;
		}	// catch
	}	// computeYield

}	// YieldsComputer
