/*
 * Ties one spread leg to its own chart. initSpread builds a chart descriptor for the leg's primary
 * name from the spread descriptor's resolution, limit, roll settings, intraday build and time
 * filter. It creates the chart through the owner's renderer and registers a SpreadListener
 * carrying this leg's index. dispose removes that listener and marks the chart done.
 */
package CVS.chart;

import java.util.Objects;

import CVS.util.ErrorReporter;

class SpreadSession {

    private int index;
	Leg spread;
	private AbstractChart chart;
	private SpreadListener listener;

	final SpreadChart owner;

	public SpreadSession(SpreadChart owner, int index, Leg spread) {
		Objects.requireNonNull(owner);
		this.owner = owner;
        this.index = index;
		this.spread = spread;
		chart = null;
		listener = null;
	}

	/**
	 * Any failure is reported and can leave the chart or listener null.
	 */
	public void initSpread(ModeFlags flags) {
		try {
			SpreadDescriptor spec = owner.getSymbolInfo().getSpreadDescriptor();

			String symbol = spread.getPrimaryName();
			ContinuationSettings settings = spec.getRollSettings();
			ChartDescriptor chartSpec = new ChartDescriptor(symbol, spec.getResType(), spec.getResRange(), spec.getLimit(), settings, spec.getIntradayBuild(), spec.getTimeFilter());

			chart = owner.createRenderer().createChart(chartSpec, owner.getSymbolInfo().getDataSource(), flags, owner.getInstrument() );
			listener = new SpreadListener(owner, index);
			chart.addModule(listener);
		} catch(Throwable exp) {
			ErrorReporter.report(exp, getClass(), "init spread" );
		}
	}

	/**
	 * Exceptions are swallowed, so calling this when no chart was created has no effect.
	 */
	public void dispose() {
		try {
			chart.removeModule(listener);
			listener = null;
			chart.markDone();
			chart = null;
		} catch(Throwable exp) {
			//IGNORE
		}
	}

	public Leg getSpread() {
		return spread;
	}

	public AbstractChart getChart() {
		return chart;
	}
}
