package CVS.contract;

/**
 Object that knows how to execute a callback.
 */
public interface Callback
{
	/**
	 Execute the callback
	 */
	void run();
}
