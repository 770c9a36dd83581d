/*
 * Eight lifecycle states from IDLE to COMPLETED; each stores a label equal to its name, and
 * toString returns that label.
 */
package CVS.K.algo;

public enum LifecycleState
{
	IDLE( "IDLE" ),
	STARTING( "STARTING" ),
	INITING( "INITING" ),
	ERROR( "ERROR" ),
	RUNNING( "RUNNING" ),
	STOPPING( "STOPPING" ),
	STOPPED( "STOPPED" ),
	COMPLETED( "COMPLETED" );

	private String	label;

	private LifecycleState( String label )
	{
		this.label = label;
	}

	@Override
	public String toString()
	{
		return this.label;
	}
}
