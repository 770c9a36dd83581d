/*
 * Seven execution states, each holding a label equal to its constant name, which toString returns.
 */
package CVS.K.algo;

public enum ExecutionState
{
	IDLE( "IDLE" ),
	INITED( "INITED" ),
	ERROR( "ERROR" ),
	RUNNING( "RUNNING" ),
	CANCELLED( "CANCELLED" ),
	RESETED( "RESETED" ),
	COMPLETED( "COMPLETED" );

	private String	label;

	private ExecutionState( String label )
	{
		this.label = label;
	}

	@Override
	public String toString()
	{
		return this.label;
	}
}
