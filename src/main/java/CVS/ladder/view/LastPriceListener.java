package CVS.ladder.view;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

import java.util.Objects;

/**
 * Passes each new last price ("ls") of the renderer's quote source on to the renderer.
 */
class LastPriceListener implements SyntheticQuoteListener {
	final AbstractLadderRenderer renderer;

	LastPriceListener(AbstractLadderRenderer renderer) {
		Objects.requireNonNull(renderer);
		this.renderer = renderer;
	}

	@Override
	public void onUnderlyingUpdated(QuoteModel underlying, ObjectListView names) {
		if (names != null && names.indexOfEqual("ls") >= 0) {
			renderer.updateLastPrice(underlying.getValueFor("ls"));
		}
	}

	@Override
	public void onFieldReplaced(QuoteModel underlying, String field, double oldValue, double newValue, long time, int type) {
		if ("ls".equals(field)) {
			renderer.updateLastPrice(newValue);
		}
	}

	@Override
	public void onFieldInserted(QuoteModel underlying, String field, double newValue, long time, int type) {
		if ("ls".equals(field)) {
			renderer.updateLastPrice(newValue);
		}
	}

	/**
	 * A removed last price leaves the cached levels as they are.
	 */
	@Override
	public void onFieldDeleted(QuoteModel underlying, String field, double prevValue, long time, int type) {
	}
}
