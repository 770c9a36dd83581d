/*
 * Forwards bar events from the overlay chart to the owning OverlayDataSource. Each updated, added
 * or removed bar is passed to updateExtremes, and added or removed bars first go to the owner's
 * fetchers cache. Change and replace events are ignored.
 */
package CVS.chart;

import java.util.Vector;

class BarListener implements DataSetListener {

	final OverlayDataSource owner;

	BarListener(OverlayDataSource overlayDataSource) {
		super();
		owner = overlayDataSource;
	}

	@Override
	public void onChanged() {
	}

	@Override
	public void onBarUpdated(PriceBar bar) {
		owner.updateExtremes(bar);
	}

	@Override
	public void onBarAdded(PriceBar bar) {
		// The fetchers cache is told about the bar before it counts toward the owner's range.
		owner.fetchers.evictOlderThan(bar);
		owner.updateExtremes(bar);
	}

	@Override
	public void onBarRemoved(PriceBar bar) {
		owner.fetchers.evictStale(bar);
		owner.updateExtremes(bar);
	}

	@Override
	public void onBarReplaced(PriceBar bar) {
	}

	@Override
	public void onBarsUpdated(Vector bars) {
		// Bulk events repeat the single-bar handling for each element, so every element must be a
		// PriceBar or the cast fails.
		for (int i = 0; i < bars.size(); i++) {
			PriceBar bar = (PriceBar) bars.elementAt(i);
			owner.updateExtremes(bar);
		}
	}

	@Override
	public void onBarsAdded(Vector bars) {
		for (int i = 0; i < bars.size(); i++) {
			PriceBar bar = (PriceBar) bars.elementAt(i);
			owner.fetchers.evictOlderThan(bar);
			owner.updateExtremes(bar);
		}
	}

	@Override
	public void onBarsRemoved(Vector bars) {
		for (int i = 0; i < bars.size(); i++) {
			PriceBar bar = (PriceBar) bars.elementAt(i);
			owner.fetchers.evictStale(bar);
			owner.updateExtremes(bar);
		}
	}
}
