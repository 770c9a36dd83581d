package CVS.tabs;

/**
 * Receives notification when a command fires.
 */

public interface CommandListener
{
	/**
	 * Handler function for doing something when the command fires.
	 * @param  command   this is a reference to the command that fired
	 */
	void handle(Object command);
}
