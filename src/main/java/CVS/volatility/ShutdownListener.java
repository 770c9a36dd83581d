package CVS.volatility;

import CVS.ByteEventListener;
import java.util.Objects;

/**
 * Application status listener that releases the owning
 * {@link PricingEngine} when the status changes to 2.
 *
 * @see PricingEngine
 * @see ByteEventListener
 */
class ShutdownListener implements ByteEventListener {

	/**
	 * The PricingEngine that owns this listener.
	 */
	final PricingEngine owner;

	/**
	 * Creates a new listener associated with the specified PricingEngine.
	 * 
	 * @param owner
	 *            the PricingEngine to which this listener is
	 *            associated.
	 */
	ShutdownListener(PricingEngine owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void onEvent(byte state) {
		// Only status 2 releases the engine; compute also treats status 0 as stopped, but this
		// listener ignores it.
		if (state == 2) {
			owner.release();
		}
	}
}
