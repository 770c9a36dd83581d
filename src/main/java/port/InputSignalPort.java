/*
 * Signal input port that serves as a reset target: reset passes this port's name to each
 * registered listener in registration order. Listeners live in a list created with the port and
 * released with it.
 */
package port;

import CVS.K.algo.PortKind;
import CVS.K.algo.Resettable;
import CVS.collections.ObjectList;

/**
 * signal input; notifies its listeners with the port name on reset
 */
public class InputSignalPort extends InputPort implements Resettable {

	private ObjectList listeners = new ObjectList(1);

	public InputSignalPort(String name) {
		super(name, PortKind.SIGNAL);
	}

	@Override
	public void release() {
		if (isReleased2())
			return;
		listeners.release();
		super.release();
	}

	@Override
	public void reset() {
		// The size is re-read on each pass and null entries are skipped.
		for (int i = 0; i < listeners.size(); i++) {
			SignalListener listener = (SignalListener) listeners.get(i);
			if (listener != null)
				listener.notify(getName());
		}
	}

	/**
	 * registers listener
	 */
	public void addListener(SignalListener listener) {
		this.listeners.add(listener);
	}

	/**
	 * unregisters listener
	 */
	public void removeListener(SignalListener listener) {
		// Removal is by identity, so an equal but distinct listener object stays registered.
		listeners.removeIdentity(listener);
	}

}
