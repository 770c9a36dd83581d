/*
 * Exposes a step list, a delay value and an index, plus reset.
 */
package CVS.sequence.player;

import CVS.collections.ObjectList;

public interface SequenceControl extends Resettable, MessageSource {
	public ObjectList getSteps();
	public void setSteps(ObjectList steps);
	public void setDelay(int millisecond);
	public int getDelay();
	public void setIndex(int index);
}
