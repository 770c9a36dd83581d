package CVS.extensions;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.quotes.BookMode;
import CVS.quotes.DomBook;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Shares one registered book per contract and counts references, so the DOM handler sees one
 * register and one unregister per contract. Each book's updates go to the callback through a
 * ValueUpdateListener. Every method locks this instance.
 */
class BookHub extends LifecycleObject {

	// book updates receiver, may be null
	private UpdateCallback dispatcher;

	// contract to its UpdateState
	private Hashtable states;

	// contract to the listener attached to its book
	private Hashtable listeners;

	// Create the object instance.
	public BookHub(final UpdateCallback dispatcher) {
		super();
		this.dispatcher = dispatcher;
		states = new Hashtable();
		listeners = new Hashtable();
	}

	// Release the object: every registered book is unregistered once per reference.
	@Override
	synchronized public void release() {
		if (isReleased2()) {
			return;
		}
		for (Iterator it = states.keySet().iterator(); it.hasNext(); ) {
			Contract contract = (Contract) it.next();
			UpdateState state = (UpdateState) states.get(contract);
			try {
				detach(contract, state);
				for (int cnt = 0; cnt < state.count; cnt++) {
					unregisterBook(contract, state);
				}
			} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "WS - release book hub: " + contract);
			}
		}
		states.clear();
		listeners.clear();
		dispatcher = null;
		super.release();
	}

	// Register the book of a contract; a contract already registered gets one more reference and
	// its book back. Returns null when no book could be obtained.
	synchronized public DomBook register(Contract contract, int count, BookMode mode) {
		if (isReleased2() || contract == null) {
			return null;
		}
		UpdateState state = (UpdateState) states.get(contract);
		if (state != null) {
			state.count++;
			return state.value;
		}
		DomBook book = ServiceLocator.getInstance().getDomHandler().registerContract(contract, count, mode);
		if (book == null) {
			return null;
		}
		state = new UpdateState(this);
		state.value = book;
		state.count = 1;
		state.slot = count;
		state.mode = mode;
		states.put(contract, state);

		if (dispatcher != null) {
			ValueUpdateListener listener = new ValueUpdateListener(this, dispatcher);
			// the callback gets the requested depth with each update
			listener.setIndex(count);
			book.addListener(listener);
			listeners.put(contract, listener);
		}
		return book;
	}

	// Drop one reference of a contract's book; the last one unregisters it.
	synchronized public void unregister(Contract contract) {
		if (isReleased2() || contract == null) {
			return;
		}
		UpdateState state = (UpdateState) states.get(contract);
		if (state == null) {
			return;
		}
		state.count--;
		if (state.count > 0) {
			return;
		}
		states.remove(contract);
		detach(contract, state);
		unregisterBook(contract, state);
	}

	// A one-time book of the contract, registering nothing.
	synchronized public DomBook snapshot(Contract contract, int count, BookMode mode) {
		if (isReleased2() || contract == null) {
			return null;
		}
		return ServiceLocator.getInstance().getDomHandler().snapshotContract(contract, count, mode);
	}

	// Remove and release the listener attached to the contract's book.
	private void detach(Contract contract, UpdateState state) {
		ValueUpdateListener listener = (ValueUpdateListener) listeners.remove(contract);
		if (listener != null) {
			state.value.removeListener(listener);
			listener.release();
		}
	}

	private void unregisterBook(Contract contract, UpdateState state) {
		ObjectList list = new ObjectList(1);
		list.add(contract);
		ServiceLocator.getInstance().getDomHandler().unregisterContracts(list.getView(), state.slot, state.mode);
		list.release();
	}
}
