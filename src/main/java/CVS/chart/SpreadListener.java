package CVS.chart;

import java.util.Objects;
import java.util.Vector;

/**
 * Passes the bar changes of one leg's chart to the spread chart, with the leg's index.
 */
class SpreadListener implements DataSetListener {

	final SpreadChart owner;
	private final int index;

	SpreadListener(SpreadChart owner, int index) {
		this.owner = Objects.requireNonNull(owner);
		this.index = index;
	}

	@Override
	public void onChanged() {
		owner.refreshAll();
	}

	@Override
	public void onBarUpdated(PriceBar bar) {
		owner.onLegPointUpdated(index, bar);
	}

	@Override
	public void onBarRemoved(PriceBar bar) {
		owner.onLegPointRemoved(index, bar);
	}

	@Override
	public void onBarAdded(PriceBar bar) {
		owner.onLegPointAdded(index, bar);
	}

	@Override
	public void onBarsAdded(Vector bars) {
		for (int i = 0; i < bars.size(); i++) {
			owner.onLegPointAdded(index, (PriceBar) bars.elementAt(i));
		}
	}

	@Override
	public void onBarsUpdated(Vector bars) {
		for (int i = 0; i < bars.size(); i++) {
			owner.onLegPointUpdated(index, (PriceBar) bars.elementAt(i));
		}
	}

	@Override
	public void onBarsRemoved(Vector bars) {
		for (int i = 0; i < bars.size(); i++) {
			owner.onLegPointRemoved(index, (PriceBar) bars.elementAt(i));
		}
	}

	/**
	 * The leg's last bar changed in place, as a live update does.
	 */
	@Override
	public void onBarReplaced(PriceBar bar) {
		owner.onLegPointUpdated(index, bar);
	}
}
