package CVS.pricing2;

import CVS.LifecycleObject;

/**
 * A computer processes requests from clients and respond to queries.<br>
 * The <code>ComputerBase</code> class defines the behaviors shared by all
 * the computers in the suite.
 */
class ComputerBase
	extends LifecycleObject
{
	// indicates whether the client needs continuous query or in an update basis we set it by default to once a while
	private QueryMode queryMode = QueryMode.QUERIED_ONCE_IN_A_WHILE;


	/**
	 * The query mode starts as QUERIED_ONCE_IN_A_WHILE.
	 */
	public ComputerBase ()
	{
	}	// ComputerBase


	/**
	 * Release resources associated with the computer.
	 */
	@Override
	public void release ()
	{
		if (isReleased2 ())
		{
			return;
		}	// if

		super.release ();
	}	// release


	/**
	 * Set the query mode for the computer.
	 * @param mode one of <code>QueryMode.QUERIED_CONTINUOUSLY</code> or
	 * <code>QueryMode.QUERIED_ONCE_IN_A_WHILE</code>
	 */
	public void setQueryMode ( QueryMode mode )
	{
		// A null is stored as given.
		this.queryMode = mode;
	}	// setQueryMode


	/**
	 * Copy the attributes from another computer of the same class to the
	 * current instance.
	 * @param another another instance of this class
	 */
	public void copyFrom ( ComputerBase another )
	{
		// Only the query mode is copied. A null argument throws NullPointerException.
		this.queryMode = another.queryMode;
	}	// copyFrom

}	// ComputerBase
