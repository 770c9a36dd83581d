package CVS.ComponentsV2;

import java.util.Objects;

/**
 * Entry filter that prevents the popup from opening too quickly after focus.
 * <p>
 * The gate records the focus timestamp, waits for a short minimum delay and
 * caches the result so popup requests can be accepted only once the delay has
 * elapsed.
 */
class PopupDelayGate 
{
	/**
	 * Timestamp of the last focus gain.
	 * Defaults to 0 so initialization does not block user interaction.
	 */
	private long lastFocusTime;
	
	/**
	 * Whether the required delay has already elapsed.
	 */
	private boolean delayElapsed;
	/**
	 * Whether the delay has already been evaluated for the current focus time.
	 */
	private boolean evaluated;
	
	/**
	 * Creates a gate bound to the given combo box.
	 * <p>
	 * Initial state is clean: timestamp is epoch and no delay is pending.
	 *
	 * @param comboBox owner combo box
	 */
	public PopupDelayGate(TextComboBox comboBox) {
		Objects.requireNonNull(comboBox);
		// The combo box is only checked for null and is not kept.
		this.lastFocusTime = 0;
		this.delayElapsed = false;
		this.evaluated = false;
	}
	
	// Careful - side effect of delayElapsed activation
	/**
	 * Evaluates whether the popup is currently allowed.
	 * <p>
	 * The first call after a focus gain computes the delay and caches the
	 * result. Subsequent calls reuse the cached value until the next focus
	 * event.
	 *
	 * @return true when the popup can be shown
	 */
	public boolean isDelayElapsed() {
		if(!evaluated) {
			// Focus at time t and a check at t+400 ms yield false; a check at t+1200 ms yields
			// true. With lastFocusTime at 0, the check always passes.
			if(System.currentTimeMillis() - lastFocusTime < 1000L)
			    delayElapsed = false;
			else
			    delayElapsed = true;
			// The result is cached until recordFocusTime, reset or consumePendingDelay, even after
			// the second has passed.
			evaluated = true;
		}
		
		return delayElapsed;
	}
	
	/**
	 * Evaluates the delay state the same way as {@link #isDelayElapsed()}.
	 *
	 * @return current delay state
	 */
	public boolean isDelayElapsedChecked() {
		if(!evaluated) {
			if(System.currentTimeMillis() - lastFocusTime < 1000L)
				delayElapsed = false;
			else
				delayElapsed = true;
			evaluated = true;
		}
		
		return delayElapsed;
	}

	/**
	 * Consumes the pending delay for one popup opening.
	 * <p>
	 * When the delay has not elapsed yet, the method keeps the popup closed
	 * and marks the delay as elapsed for the next call.
	 *
	 * @return true when the popup can be shown immediately
	 */
	public boolean consumePendingDelay() {
		// At most one opening is blocked: after a false return, the next call returns true.
		if(delayElapsed)
			return true;

		delayElapsed = true;
		evaluated = true;
		return false;
	}
	
	/**
	 * Stores the current focus timestamp and clears the pending delay.
	 * <p>
	 * This is called by the editor focus listener when the combo box regains
	 * focus.
	 */
	public void recordFocusTime() {
		lastFocusTime = System.currentTimeMillis();
		evaluated = false;
		delayElapsed = false;
	}
	
	/**
	 * Resets the transient state after blur.
	 * <p>
	 * The timestamp is cleared together with the cached delay so a later focus
	 * event starts from a clean baseline.
	 */
	public void reset() {
		// everything is reset
		lastFocusTime = 0;
		// After a reset, the next evaluation passes because the timestamp is 0.
		delayElapsed = false;
		evaluated = false;
	}
}
