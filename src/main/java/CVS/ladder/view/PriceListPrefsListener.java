/*
 * Forwards preference events to its PriceListController. A full load, or a load of the "Displayed
 * book type" field, makes the controller reread the book mode; other fields are ignored.
 */
package CVS.ladder.view;

import java.util.Objects;

class PriceListPrefsListener implements SettingsListener {
	final PriceListController owner;

	PriceListPrefsListener(PriceListController controller) {
		Objects.requireNonNull(controller);
		this.owner = controller;
	}

	@Override
	public void onLoad(MarketDepthPreferences settings) {
		owner.loadBookType();
	}

	@Override
	public void onLoadField(MarketDepthPreferences settings, String field) {
		if (field.equals("Displayed book type")) {
			owner.loadBookType();
		}
	}
}
