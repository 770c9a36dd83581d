package CVS.ladder.view;

import java.util.Objects;

/**
 * Re-reads the "Fill gaps in Bid/Ask" preference for its adapter after a bulk load or a change of
 * that one setting.
 */
class FillGapsSettingsListener implements SettingsListener {
	final AbstractFillGapsAdapter adapter;

	FillGapsSettingsListener(AbstractFillGapsAdapter adapter) {
		Objects.requireNonNull(adapter);
		this.adapter = adapter;
	}

	@Override
	public void onLoad(MarketDepthPreferences settings) {
		adapter.refreshFillGaps();
	}

	@Override
	public void onLoadField(MarketDepthPreferences settings, String field) {
		if ("Fill gaps in Bid/Ask".equals(field)) {
			adapter.refreshFillGaps();
		}
	}
}
