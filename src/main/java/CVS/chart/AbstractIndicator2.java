/*
 * Base for indicators whose subclasses classify each bar as buy, sell or neither, and which turn
 * changes in that classification into trading signals. recalculate resolves the charted contract
 * and registers the indicator with AutomatedTradingManager. onDataPoint sends a ContractKey to
 * each registered TrailingStopEventListener whenever the side changes. dispose stops trading and
 * releases the listeners. Plotted values come from computeComponentValue and are exposed through
 * IndicatorAdapter2 sources.
 */
package CVS.chart;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.order.Side;
import CVS.ui.rules.AutomatedTradingManager;
import CVS.ui.rules.ContractKey;
import CVS.ui.rules.TrailingStopEventListener;
import CVS.ui.rules.TrailingStopSource;
import CVS.util.ErrorReporter;

public abstract class AbstractIndicator2 extends AbstractIndicator implements
		TrailingStopSource {

	private Contract instrument;
	private SeriesAccessor dataSeries;
	private NamedItem source;
	private ObjectList listeners29 = new ObjectList();
	/**
	 * Side of the most recent bar seen by onDataPoint, where null means no signal; it is reset to
	 * null on each recalculate, so the next bar with a signal fires.
	 */
	private Side lastSide;

	public AbstractIndicator2() {
		setShowAll(true);
	}

	@Override
	public void dispose() {
		if (isDisposed()) {
			return;
		}
		AutomatedTradingManager.getInstance().stop(this);

		listeners29.release();

		super.dispose();
	}

	@Override
	protected void recalculate() {

		// Trading is stopped before the state is cleared, and each early return below leaves it
		// stopped; start is reached only once a chart descriptor supplies the contract.
		AutomatedTradingManager.getInstance().stop(this);

		instrument = null;
		source = null;
		dataSeries = null;
		lastSide = null;
		final AbstractChart dataSet = getDataSet();
		if (dataSet == null) {
			return;
		}

		dataSeries = dataSet.getStartTime();
		SeriesDescriptor info = dataSet.getSymbolInfo();

		if (info == null) {
			return;
		}

		ChartDescriptor cd3 = info.getChartDescriptor();
		if (cd3 == null) {
			return;
		}

		String s = cd3.getName();
		ContractFactory factory = ContractFactory.getInstance();
		instrument = factory.findContract(s);
		instrument = factory.resolve(instrument);
		source = cd3;

		AutomatedTradingManager.getInstance().start(this);
	}

	@Override
	protected DataSetProvider createSource(int componentID) {
		return new IndicatorAdapter2(this, componentID);
	}

	@Override
	protected double computeComponentValue(String series, Object bar) {
		// Buy is tested first, so a bar that is both buy and sell is plotted at its low; a bar
		// that is neither gives NaN and leaves a gap.
		if (isBuy(bar)) {
			return ((PriceBar) bar).getValue(PriceField.LOW);
		} else if (isSell(bar)) {
			return ((PriceBar) bar).getValue(PriceField.HIGH);
		} else {
			return Double.NaN;
		}
	}

	public abstract boolean isBuy(Object bar);

	public abstract boolean isSell(Object bar);

	@Override
	public void onDataPoint(PriceBar bar) {

		super.onDataPoint(bar);

		if (!isEnabled()) {
			return;
		}

		Side side;

		// get signal

		if (isBuy(bar)) {
			side = Side.BUY;
		} else if (isSell(bar)) {
			side = Side.SELL;
		} else {
			side = null;
		}

		// Signals fire only on a change of side, including a change to null, so buys on several
		// successive bars fire once.
		if (lastSide != side) {
			lastSide = side;

			try {
				int index = 0;
				ObjectListView bars = dataSeries.getPointFor(bar);

				// Example: bar times 10, 20, 20, 20 from oldest to newest give index 2, the number
				// of earlier bars sharing the newest bar's time; null entries are skipped and do
				// not end the run.
				long lastTime = 0;

				// count the trailing bars that share the same time
				for (int i = bars.size() - 1; i >= 0; i--) {
					PriceBar tmp = (PriceBar) (bars.get(i));
					if (tmp != null) {
						if (lastTime != 0) {
							if (tmp.openInterest != lastTime) {
								break;
							} else {
								index++;
							}
						}

						lastTime = tmp.openInterest;
					}
				}

				Object previousBar = bars.get(bars.size() - 2);

				Side previousSide = isBuy(previousBar) ? Side.BUY : isSell(previousBar) ? Side.SELL : null;
				// The previous signal carries only a side, with zero time and index.
				final ContractKey previousSignal = new ContractKey(previousSide, 0, 0);

				long stepTime = dataSet.toBarTime(bar.openInterest, bar.status);
				ContractKey signal = new ContractKey(side, stepTime, index);

				fireSignal(this, signal, previousSignal);

			} catch (Exception e) {

				// Any failure while building or sending a signal is reported and swallowed, so
				// data updates continue; lastSide has already been updated, so the same side will
				// not be retried on the next bar.
				ErrorReporter.report(e, this.getClass(),
						"sending trading signal from indicator");
			}
		}
	}

	public static long getStepValue(AbstractChart dataset, long opi, int status) {
		return dataset.toBarTime(opi, status);
	}

	@Override
	public Contract getSeries() {
		return instrument;
	}

	public SeriesAccessor getDataSeries() {
		return dataSeries;
	}

	@Override
	public NamedItem getTrigger() {
		return source;
	}

	@Override
	public void addListener(TrailingStopEventListener listener) {
		listeners29.add(listener);
	}

	@Override
	public void removeListener(TrailingStopEventListener listener) {
		listeners29.removeIdentity(listener);
	}

	private void fireSignal(TrailingStopSource source, ContractKey signal,
			ContractKey previousSignal) {
		for (int i = 0; i < listeners29.size(); i++) {
			((TrailingStopEventListener) listeners29.get(i)).onStopChanged(
					source, signal, previousSignal);
		}
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	public boolean isShortAllowed() {
		return true;
	}

}
