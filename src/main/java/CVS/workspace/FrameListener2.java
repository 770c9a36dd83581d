package CVS.workspace;

import java.util.Map;

interface FrameListener2 {


	/**
	 * This method is called whenever the model updates
	 * with a new list of frames.
	 * <p>
	 * @param frames the new list of frames.
	 */
	public void modelUpdated(Map frames);

	/**
	 * Receives the recently used frames, mapped from display name to frame id.
	 */
	public void frequentlyUsedUpdated(Map frequentlyUsed);

}
