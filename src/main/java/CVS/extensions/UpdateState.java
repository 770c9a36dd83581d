package CVS.extensions;

import CVS.quotes.BookMode;
import CVS.quotes.DomBook;

import java.util.Objects;

/**
 * Provides an internal state representing state type and source.
 */
class UpdateState {

	// State value.
	public DomBook value;

	// Value number.
	public int count;

	// State index.
	public int slot;

	// Book mode.
	public BookMode mode;

	// Create the object instance.
	UpdateState(final BookHub host) {
		super();
		// The host is only checked for null, not stored.
		Objects.requireNonNull(host);
		value = null;
		count = 0;
		// slot starts at -1 and mode at COMBINED until set.
		slot = -1;
		mode = BookMode.COMBINED;
	}

}
