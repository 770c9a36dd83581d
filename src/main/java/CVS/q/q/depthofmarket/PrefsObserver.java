/*
 * Forwards preference changes to a PriceSelectorController. A full load, or a change to the "Show
 * Price Selector" field, makes the controller read again whether the selector is enabled; other
 * fields and a null field name are ignored.
 */
package CVS.q.q.depthofmarket;

import CVS.ladder.view.MarketDepthPreferences;
import CVS.ladder.view.SettingsListener;

import java.util.Objects;

class PrefsObserver implements SettingsListener {
	final PriceSelectorController owner;

	PrefsObserver(PriceSelectorController owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
    @Override
    public void onLoad(MarketDepthPreferences prefs) {
        this.owner.updateEnablement();
    }

    @Override
    public void onLoadField(MarketDepthPreferences prefs, String field) {
        if (field == null) {
            return;
        }
        if (field.equals("Show Price Selector")) {
            this.owner.updateEnablement();
        }
    }
}
