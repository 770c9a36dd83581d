package CVS.quotes.ui;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

/**
 * Passes each changed preference of a quote pages window to the window.
 */
class PreferencesListener implements PropertyListener {

	final QuotesPagesPane host;

	PreferencesListener(QuotesPagesPane host) {
		super();
		if (host==null) {
			throw new NullPointerException();
		}
		this.host = host;
	}

	@Override
	public void propertyChanged(Property property) {
		this.host.onPropertyChanged(property);
	}
}
