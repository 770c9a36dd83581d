/*
 * Holds the displayed book mode for a price list, keeps it in step with the market-depth
 * preferences and pushes changes to the attached type selector, implied-field panel and lots
 * panel. setBookType updates the mode, notifies these views and then writes the mode back to the
 * preferences. Preference loads arrive through PriceListPrefsListener and call loadBookType, which
 * notifies the views but does not save. activate and deactivate only enable or disable the
 * attached type selector.
 */
package CVS.ladder.view;

import CVS.LifecycleObject;
import CVS.quotes.BookMode;
import CVS.util.ErrorReporter;

public class PriceListController extends LifecycleObject {
	private MarketDepthPreferences settings;
	private PriceListPrefsListener prefsListener;
	private BookMode bookType;
	private DataTypeSelector typeListener;
	private ImpliedFieldPanel orderListener;
	private LotsFieldPanel modeListener;

	public PriceListController(MarketDepthPreferences settings) {
		this.settings = settings;
		// Starts as COMBINED, which is also the fallback when the preferences hold no recognized
		// value.
		this.bookType = BookMode.COMBINED;
		if (settings != null) {
			prefsListener = new PriceListPrefsListener(this);
			settings.addListener(prefsListener);
		}
	}

	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}

		if (settings != null) {
			settings.removeListener(prefsListener);
			settings = null;
		}
		super.release();
	}

	/**
	 * Attaching a view pushes the current state at once, so it starts in sync. The clear methods
	 * drop whatever is attached, whatever argument they get.
	 */
	public void setTypeListener(DataTypeSelector listener) {
		this.typeListener = listener;
		if (listener != null) {
			listener.setDataType(bookType);
		}
	}

	public void clearTypeListener(DataTypeSelector listener) {
		this.typeListener = null;
	}

	public void setOrderListener(ImpliedFieldPanel listener) {
		this.orderListener = listener;
		if (listener != null) {
			listener.reload();
		}
	}

	public void clearOrderListener(ImpliedFieldPanel listener) {
		this.orderListener = null;
	}

	public void setModeListener(LotsFieldPanel listener) {
		this.modeListener = listener;
		if (listener != null) {
			listener.refresh();
		}
	}

	public void clearModeListener(LotsFieldPanel listener) {
		this.modeListener = null;
	}

	public BookMode getBookType() {
		return bookType;
	}

	public void setBookType(BookMode bookType) {
		// A null mode is ignored, and an unchanged mode skips both the notification and the
		// preference write.
		if (bookType == null) {
			return;
		}
		if (bookType == this.bookType) {
			return;
		}

		this.bookType = bookType;
		// The views are notified before the save, so they update even if the preference write
		// fails and is only reported.
		notifyListeners();
		saveBookType();
	}

	private void notifyListeners() {
		if (typeListener != null) {
			typeListener.setDataType(bookType);
		}
		if (orderListener != null) {
			orderListener.reload();
		}
		if (modeListener != null) {
			modeListener.refresh();
		}
	}

	void loadBookType() {
		// Reading settings once into a local keeps the null check and the later use on the same
		// reference, even if release clears the field in between.
		MarketDepthPreferences localSettings = settings;
		if (localSettings == null) {
			return;
		}

		try {
			BookMode value = BookMode.COMBINED;
			// Maps the stored text: "Implied" and "Outright" select those modes, while null or any
			// other text, such as "Combined", gives COMBINED. An exception before the assignment
			// leaves the mode unchanged. Unlike setBookType, this path notifies the views even
			// when the mode is the same.
			String temp = (String) localSettings.getSettings().getProperty("Displayed book type").getValue();
			if (temp != null) {
				if (temp.equals("Implied")) {
					value = BookMode.IMPLIED;
				} else if (temp.equals("Outright")) {
					value = BookMode.OUTRIGHT;
				}
			}
			this.bookType = value;
			notifyListeners();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL - load book type from prefs");
		}
	}

	private void saveBookType() {
		MarketDepthPreferences localSettings = settings;
		if (localSettings == null) {
			return;
		}

		try {
			// Mirrors the mapping in loadBookType, so a saved mode loads back to the same value.
			String temp = "Combined";
			if (bookType == BookMode.IMPLIED) {
				temp = "Implied";
			} else if (bookType == BookMode.OUTRIGHT) {
				temp = "Outright";
			}
			localSettings.getSettings().getProperty("Displayed book type").setValue(temp);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL - save book type to prefs");
		}
	}

	public void activate() {
		DataTypeSelector listener = typeListener;
		if (listener != null) {
			listener.setViewEnabled(true);
		}
	}

	public void deactivate() {
		DataTypeSelector listener = typeListener;
		if (listener != null) {
			listener.setViewEnabled(false);
		}
	}
}
