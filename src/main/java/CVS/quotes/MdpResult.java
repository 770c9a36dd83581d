/*
 * Holds a success flag and message and logs itself locally when constructed; for example, false
 * with "x" logs "MDP Result [Failure]: x".
 */
package CVS.quotes;

import CVS.util.EventReporter;
import CVS.util.LogDestination;

public class MdpResult
{

	private boolean success;
	private String message;

	protected MdpResult(boolean success, String message)
	{
		this.success = success;
		this.message = message;

		StringBuffer buf = new StringBuffer();
		buf.append("MDP Result [");
		buf.append(success ? "Success" : "Failure");
		buf.append("]: ");

		buf.append(message);

		EventReporter.report(buf.toString(), this.getClass(), LogDestination.LOCAL);
	}

	public boolean isSuccess()
	{
		return success;
	}

	public String getMessage()
	{
		return message;
	}

	
}
