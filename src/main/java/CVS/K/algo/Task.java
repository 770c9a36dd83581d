/*
 * A single-method callback whose execute takes no arguments and returns nothing.
 */
package CVS.K.algo;

public interface Task
{
	void execute();
}
