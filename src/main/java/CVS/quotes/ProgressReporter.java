package CVS.quotes;

/**
 * Told of each step of a login, as a message to show the user.
 */
public interface ProgressReporter
{
	void report(String message);
}
