/*
 * Relays preference events to a price ladder selector. A full load, or a reload of the "Show Price
 * Selector" field alone, makes the selector recompute whether its popup is enabled.
 */
package CVS.ladder.view2;

import CVS.ladder.view.MarketDepthPreferences;
import CVS.ladder.view.SettingsListener;

import java.util.Objects;

class PrefsObserver implements SettingsListener {
    final PriceLadderSelector selector;

    PrefsObserver(PriceLadderSelector selector) {
        this.selector = Objects.requireNonNull(selector);
    }

    @Override
    public void onLoad(MarketDepthPreferences prefs) {
        selector.updateEnablement();
    }

    @Override
    public void onLoadField(MarketDepthPreferences prefs, String key) {
        // A null key is ignored, and so is any other field name.
        if (key != null && key.equals("Show Price Selector"))
            selector.updateEnablement();
    }
}
