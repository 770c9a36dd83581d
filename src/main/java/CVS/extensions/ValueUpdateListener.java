package CVS.extensions;

import CVS.LifecycleObject;
import CVS.quotes.DomBook;
import CVS.quotes.StateListener;

import java.util.Objects;

/**
 * Represents a listener that can be attached for each book value update.
 */
class ValueUpdateListener extends LifecycleObject implements StateListener {

	// update callback
	private UpdateCallback dispatcher;

	// index passed to the callback
	private int index;

	// Create the object instance.
	public ValueUpdateListener(final BookHub initBookHub, final UpdateCallback dispatcher) {
		super();
		// The hub is only checked for null, not kept.
		Objects.requireNonNull(initBookHub);
		// Callbacks carry -1 until an index is set.
		index = -1;
		this.dispatcher = dispatcher;
	}

	// Release the object.
	@Override
	public void release() {
		// already released
		if (isReleased2()) {
			return;
		}

		// update lifecycle
		dispatcher = null;
		super.release();
	}

	// Notify an event update with a given value.
	@Override
	public void onStateChanged(DomBook book) {
		// send data to the dispatcher
		if (dispatcher != null) {
			dispatcher.onValueUpdate(book, index);
		}
	}

	// Set the index passed to the callback.
	void setIndex(int index) {
		this.index = index;
	}
}
