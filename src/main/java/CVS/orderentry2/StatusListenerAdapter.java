/*
 * Passes each DOM book change on to the registration entry's listeners, with the changed fields
 * and both sides; the book itself is not passed on.
 */
package CVS.orderentry2;

import CVS.quotes.DataSetFields;
import CVS.dom.DomBook;
import CVS.dom.DomBookListener;
import CVS.dom.DomSide;

import java.util.Objects;

class StatusListenerAdapter implements DomBookListener { 
	final RegistrationEntry outer;
	
	StatusListenerAdapter(RegistrationEntry entry) {
		Objects.requireNonNull(entry);
		outer = entry;
	}
	
	@Override
	public void onBookChanged(DomBook book, DataSetFields fields, DomSide bids, DomSide asks) {
		outer.notifyListeners(fields, bids, asks);
	}
}
