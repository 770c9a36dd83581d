/*
 * Carries a count fixed at construction and a name that SequencePlayer sets to the current
 * scenario's name before each step.
 */
package CVS.sequence.player;

public class PlayerState {
	private int count;
	private String name;

	public PlayerState(final int count, final String name) {
		this.count = count;
		this.name = name;
	}

	public int getCount() {
		return this.count;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
}
