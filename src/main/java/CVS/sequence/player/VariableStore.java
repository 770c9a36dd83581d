/*
 * Integer values keyed by string; Step reads "ls" through getValue.
 */
package CVS.sequence.player;

public interface VariableStore extends Resettable {
	int getValue(final String key);
	void setValue(final String key, final int value);
}
