/*
 * Carries the outcome of an algo action as one of three states: success, cancelled, or failure
 * with an optional message. The static factories build failures whose message names the port,
 * parameter or data id, and toString renders the state. For example, writeFailure("out") prints
 * error - cannot write data to the "out" port.
 */
package CVS.K.algo;

public class ActionResult
{
	private boolean	success;
	private boolean	cancelled;
	private String	message;

	public static ActionResult success()
	{
		return new ActionResult();
	}

	public static ActionResult fromThrowable( Throwable error )
	{
		return new ActionResult( error );
	}

	public static ActionResult fireSignalFailure( String portId )
	{
		String err = "cannot fire signal for the \"" + portId + "\" port";
		return new ActionResult( err );
	}

	public static ActionResult writeFailure( String portId )
	{
		String err = "cannot write data to the \"" + portId + "\" port";
		return new ActionResult( err );
	}

	public static ActionResult readPortFailure( String portId )
	{
		String err = "cannot read data from the \"" + portId + "\" port";
		return new ActionResult( err );
	}

	public static ActionResult readParameterFailure( String paramId )
	{
		String err = "cannot read data from the \"" + paramId + "\" parameter";
		return new ActionResult( err );
	}

	public static ActionResult dataNotFound( String dataId )
	{
		String err = "cannot find the \"" + dataId + "\" data";
		return new ActionResult( err );
	}

	public static ActionResult blockNotFound()
	{
		return new ActionResult( "cannot find the block" );
	}

	public ActionResult()
	{
		this.success = true;
		this.cancelled = false;
	}

	/**
	 * Passing false yields a success rather than a failure, because success is set to the inverse
	 * of cancelled.
	 */
	public ActionResult( boolean cancelled )
	{
		this.cancelled = cancelled;
		this.success = !cancelled;
	}

	public ActionResult( String message )
	{
		this.success = false;
		this.cancelled = false;
		this.message = message;
	}

	public ActionResult( Throwable error )
	{
		this.success = false;
		this.cancelled = false;
		this.message = error.getMessage();
	}

	/**
	 * A cancelled result is neither a success nor a failure, so callers must not read !isSuccess()
	 * as an error.
	 */
	public boolean isFailure()
	{
		return this.success == false && this.cancelled == false;
	}

	public boolean isSuccess()
	{
		return this.success;
	}

	@Override
	public String toString()
	{
		String msg;
		if ( this.success )
		{
			msg = "success";
		}
		else if ( this.cancelled )
		{
			msg = "cancelled";
		}
		else if ( this.message != null )
		{
			msg = "error - " + this.message;
		}
		else
		{
			// A failure built from a Throwable whose message is null reaches this branch and
			// prints error - unknown.
			msg = "error - unknown";
		}
		return msg;
	}
}
