/*
 * Tracks whether prices show in decimal or fractional form. The mode is read from the general
 * settings' price representation at construction and refreshed when the "Price Representation"
 * property changes. A change arriving on the Swing event thread is handed as a task to the default
 * context. Elsewhere, the flags are recomputed and registered PriceModeListeners are told only
 * when the representation actually differs. release empties the listener list and unsubscribes
 * from settings.
 */
package CVS.quotes;

import CVS.GeneralSettings;
import CVS.collections.ObjectList;
import CVS.properties.Property;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

public class PriceFormatState {

	private PriceStateListener		listener;
	/**
	 * Both flags are false when the representation is neither decimal nor fractional.
	 */
	private boolean					decimalMode;
	private boolean					fractionalMode;
	private PriceRepresentation		representation;
	private ObjectList				listeners;

	PriceFormatState() {
		this.listener = new PriceStateListener(this);
		GeneralSettings.getInstance().getProperties().addChangeListener(listener);

		representation = GeneralSettings.getInstance().getPriceRepresentation();
		decimalMode = representation == PriceRepresentation.DECIMAL;
		fractionalMode = representation == PriceRepresentation.FRACTIONAL;

		listeners = new ObjectList(1);
	}

	void release() {
		listeners.release();

		if (listener != null) {
			GeneralSettings.getInstance().getProperties().removeChangeListener(listener);
			listener = null;
		}
	}

	public boolean isDecimal() {
		return decimalMode;
	}

	public boolean isFractional() {
		return fractionalMode;
	}

	void onPropertyChanged(Property property) {
		if (SwingUtils.isOnEventThread()) {
			ContextRegistry.getOrCreateInstance().getDefaultContext().execute(new PropertyChangeTask(this, property));
		} else {
			try {
				if (property.getName().equals("Price Representation")) {
					PriceRepresentation prevRepresentationType = representation;
					representation = GeneralSettings.getInstance().getPriceRepresentation();
					if (representation != prevRepresentationType) {
						decimalMode = representation == PriceRepresentation.DECIMAL;
						fractionalMode = representation == PriceRepresentation.FRACTIONAL;
						
						notifyListeners(decimalMode);
					}
				}
			} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "PriceConvertor - event property changed");
			}
		}
	}

	public void addListener(PriceModeListener listener) {
		listeners.add(listener);
	}

	/**
	 * Inserting at index 0 makes this listener be notified before those already registered.
	 */
	public void prependListener(PriceModeListener listener) {
		listeners.insert(listener, 0);
	}

	public void removeListener(PriceModeListener listener) {
		listeners.removeIdentity(listener);
	}

	/**
	 * An exception from any listener is reported and ends the loop, so later listeners miss that
	 * change.
	 */
	private void notifyListeners(boolean decimal) {
		try{
			for (int i = 0; i < listeners.size(); i++) {
				PriceModeListener listener = (PriceModeListener) listeners.get(i);
				listener.modeChanged(decimal);
			}
		}catch(Throwable ex){
			ErrorReporter.report(ex, getClass(), "Prices Convertor - notify listeners");
		}
	}
}
