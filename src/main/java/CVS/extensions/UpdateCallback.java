package CVS.extensions;

import CVS.quotes.DomBook;

/**
 * Provides an updated book callback.
 */
public interface UpdateCallback {

	// Dispatch a state value with a given type.
	void onValueUpdate(DomBook state, int stateId);

}
