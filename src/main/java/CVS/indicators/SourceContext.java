/*
 * Describes a bar series to request for BarLookup's subscription: the contract, resolution, time
 * window, anchor rule and session filter, all kept exactly as passed. It always asks for the
 * current bar to be included and for a non-reversed order. release clears the stored parts, and
 * every getter returns null after that.
 */
package CVS.indicators;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.quotes.AnchorRule;
import CVS.quotes.SessionFilter;
import CVS.quotes.SeriesRequest;
import CVS.quotes.WindowSpec;
import CVS.quotes.Resolution2;

import java.util.Objects;

class SourceContext extends LifecycleObject implements SeriesRequest {

	private Contract chart;
	private Resolution2 binding;
	private WindowSpec provider;
	private AnchorRule calculator;
	private SessionFilter renderer;

	/**
	 * Constructor of SourceContext.
	 * 
	 * @param sink
	 * @param chart
	 * @param basisResolution
	 * @param timeWindow
	 * @param ap
	 * @param sessFilter
	 */
	public SourceContext(BarLookup sink, Contract chart, Resolution2 basisResolution, WindowSpec timeWindow,
			AnchorRule ap, SessionFilter sessFilter) {
		super();
		// The sink is only checked for null and is not stored. The other arguments may be null and
		// are returned as given.
		Objects.requireNonNull(sink);
		this.chart = chart;
		this.binding = basisResolution;
		this.provider = timeWindow;
		this.calculator = ap;
		this.renderer = sessFilter;
	}

	@Override
	public void release() {

		// The guard makes repeated release calls do nothing after the first.
		if (isReleased2()) {
			return;
		}

		chart = null;
		binding = null;
		provider = null;
		calculator = null;
		renderer = null;
		super.release();
	}

	// ---------------------------------------------------------------------------------------
	// Instance related methods
	// ---------------------------------------------------------------------------------------

	/**
	 * @see CVS.quotes.SeriesRequest#getInstrument()
	 */
	@Override
	public Contract getInstrument() {
		return chart;
	}

	/**
	 * @see CVS.quotes.SeriesRequest#getResolution()
	 */
	@Override
	public Resolution2 getResolution() {

		return binding;
	}

	/**
	 * @see CVS.quotes.SeriesRequest#getWindow()
	 */
	@Override
	public WindowSpec getWindow() {

		return provider;
	}

	/**
	 * @see CVS.quotes.SeriesRequest#getAnchor()
	 */
	@Override
	public AnchorRule getAnchor() {

		return calculator;
	}

	/**
	 * @see CVS.quotes.SeriesRequest#getFilter()
	 */
	@Override
	public SessionFilter getFilter() {

		return renderer;
	}

	/**
	 * @see CVS.quotes.SeriesRequest#isIncludeCurrent()
	 */
	@Override
	public boolean isIncludeCurrent() {

		// This is fixed for every request built here: the current bar is included and the order is
		// not reversed, with no constructor parameter to change either.
		return true;
	}

	/**
	 * @see CVS.quotes.SeriesRequest#isReverse()
	 */
	@Override
	public boolean isReverse() {

		return false;
	}
}
