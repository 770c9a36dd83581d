/*
 * Result of an algorithm run built on ActionResult; the block-name constructor also keeps the
 * failing block's name and that block's own result, which cancelBlocks logs when the result
 * reports a failure.
 */
package CVS.K.algo;

class AlgorithmException extends ActionResult
{
	private String blockName;
	private ActionResult cause;
		
	public AlgorithmException()
	{
		super();
	}
	
	public AlgorithmException(boolean success)
	{
		super(success);
	}
	
	public AlgorithmException(String message)
	{
		super(message);
	}
	
	public AlgorithmException(Throwable exception)
	{
		super(exception);
	}
	
	public AlgorithmException(String blockName, ActionResult cause)
	{
		super("block execution failed: " + blockName);
		this.blockName = blockName;
		this.cause = cause;
	}
	
	public String getBlockName()
	{
		return this.blockName;
	}
	
	public ActionResult getCause()
	{
		return this.cause;
	}
}
