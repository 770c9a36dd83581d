package CVS.contractview;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FallbackFont;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.quotes.SyntheticQuoteListener;
import CVS.util.ContextRegistry;
import CVS.util.TimerRegistry;

import java.awt.FontMetrics;

/**
 * Header label that shows the summed "vl" field across the subscribed synthetics and refreshes on
 * a 500 ms timer.
 */
class VolumeLabel extends AutoSizeLabel implements SyntheticQuoteListener {

	/**
	 * List of underlying volume synthetics
	 */
	private ObjectList quotes;

	/**
	 * Task to refresh the volume total
	 */
	private VolumeRefreshTask2 refreshTask;

	/**
	 * Whether the volume needs to be refreshed
	 */
	private boolean dirty;

	/**
	 * Whether the label was disposed
	 */
	private boolean disposed;

	/**
	 * Constructor.
	 * 
	 * @param settings
	 */
	public VolumeLabel(LookSettings settings) {

		super("0");

		setFont(settings.getFont(ThemeFont.HEADER_VALUES));
		setForeground(settings.getColor(ThemeColor.HEADER_VALUES));

		refreshTask = new VolumeRefreshTask2(this);
		// The first run comes after 500 ms and then every 500 ms; each run does work only when
		// dirty is set.
		TimerRegistry.getInstance().getDefaultGroup().attachRepeating(refreshTask, 500, 500);
	}

	/**
	 * Disposes the label
	 */
	public void dispose() {

		if (disposed) {
			return;
		}

		// The timer is cancelled before the list is released, and resubscribe(null) only
		// unsubscribes.
		refreshTask.cancelSafely();
		resubscribe(null);

		disposed = true;
	}

	/**
	 * Subscribes to get underlying volume
	 * 
	 * @param spreads
	 */
	public void subscribe(ObjectListView spreads) {

		VolumeUpdate udsParam = new VolumeUpdate(this, spreads);

		// The label does not subscribe directly; a VolumeUpdate is registered with the "DS"
		// context.
		ContextRegistry.getOrCreateInstance().getContext("DS").register(udsParam);
	}

	/**
	 * Resubscribes to the given underlying syntheticss
	 * 
	 * @param spreads
	 */
	void resubscribe(ObjectListView spreads) {

		/*
		 * Unsubscribe first
		 */
		if (quotes != null) {

			ObjectList toUnsubscribe = new ObjectList(quotes.size());

			// Listeners are removed and the list is released under the lock that updateTotal holds
			// while summing; the server unsubscribe runs after the lock is let go.
			synchronized (this) {
				for (int i = 0; i < quotes.size(); i++) {
					QuoteModel quote = (QuoteModel) quotes.get(i);
					quote.removeListener(this);
					toUnsubscribe.add(quote.getUnderlying());
				}

				quotes.release();
				quotes = null;
			}

			ServerAPI.getInstance().getQuoteHandler().unregisterQuotes(toUnsubscribe.getView(), BidAskMode.NO_BID_ASK);

			toUnsubscribe.release();
		}

		/*
		 * Then subscribe
		 */

		if (spreads != null) {

			ObjectListView subscribed = ServerAPI.getInstance().getQuoteHandler().fetchQuotes(spreads, BidAskMode.NO_BID_ASK);

			if (subscribed != null) {
				synchronized (this) {
					quotes = new ObjectList(subscribed.size());
					quotes.addAll(subscribed);

					for (int i = 0; i < quotes.size(); i++) {
						((QuoteModel) quotes.get(i)).addListener(this);
					}
				}
			}
		}

		/*
		 * Refreshes the label
		 */

		dirty = true;
	}

	/**
	 * Updates the total underlying volume
	 */
	final void updateTotal() {

		/*
		 * No-op if there is not yet a need to refresh the total
		 */

		if (!dirty) {
			// Timer runs do nothing until a subscription change or a volume update sets the flag.
			return;
		}

		/*
		 * Reset the flag
		 */

		dirty = false;

		/*
		 * Compute the aggregated volume
		 */

		int totalVolume = 0;

		// The null check is repeated inside the lock because resubscribe can clear the list
		// between the two checks.
		if (quotes != null) {

			synchronized (this) {
				if (quotes != null) {
					for (int i = 0; i < quotes.size(); i++) {
						QuoteModel quote = (QuoteModel) quotes.get(i);
						totalVolume += quote.getRoundedLong("vl");
					}
				}
			}

		}

		/*
		 * Finally sets the label
		 */

		setText(String.valueOf(totalVolume));
	}

	@Override
	public void onUnderlyingUpdated(QuoteModel synth, ObjectListView updated) {

		if (!dirty) {
			// Only updates whose "vl" value is zero or more mark the total for recomputation.
			if (synth.getValueFor("vl") >= 0) {
				dirty = true;
			}
		}

	}

	@Override
	public void onFieldDeleted(QuoteModel synth, String field, double value, long rev, int category) {
	}

	@Override
	public void onFieldInserted(QuoteModel synth, String field, double value, long rev, int category) {
	}

	@Override
	public void onFieldReplaced(QuoteModel synth, String field, double newValue, double oldValue, long rev, int category) {
	}

	/**
	 * @param t
	 */
	public void applyTheme(LookSettings t) {

		FontMetrics fm = FallbackFont.getMetrics((t.getFont(ThemeFont.HEADER_VALUES)));
		// Width is the text width plus 35, with a floor of 100: text 40 px wide gives 75, which is
		// raised to 100.
		int w = fm.stringWidth(getText()) + 35;
		int h = fm.getHeight() + 6;

		setFont(t.getFont(ThemeFont.HEADER_VALUES));
		setForeground(t.getColor(ThemeColor.HEADER_VALUES));

		setFixedSize(Math.max(w, 100), h);
	}

}
