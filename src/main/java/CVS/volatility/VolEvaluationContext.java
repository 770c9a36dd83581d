/*
 * Lets one priced series act as a point source: each quote model's underlying is priced by the
 * series using the sample point, state and debug context fixed at construction. Labels come from
 * the provider returned by Volatilities.getBaPriceSource().
 */
package CVS.volatility;

import CVS.LifecycleObject;
import CVS.quotes.QuoteModel;
import CVS.contract.ContractDetails;

import java.util.Objects;

class VolEvaluationContext extends LifecycleObject implements OpcPointSource {

	private PriceFunction series;
	private VolSamplePoint point;
	private EstimationState context;
	private DebugContext options;

	private ValueProvider formatter;

	public VolEvaluationContext(DerivedVolSeries owner, PriceFunction series, VolSamplePoint point, EstimationState context, DebugContext options) {
		super();
		Objects.requireNonNull(owner);
		this.series = series;
		this.point = point;
		this.context = context;
		this.options = options;
		formatter = Volatilities.getBaPriceSource();
	}

	@Override
	public void release() {
		if (isReleased2())
			return;
		series = null;
		point = null;
		context = null;
		options = null;
		super.release();
	}

	@Override
	public boolean hasValue() {
		// This becomes false once release has cleared the series.
		if (series == null)
			return false;
		return true;
	}

	@Override
	public double valueOf(QuoteModel n) {
		// The underlying must be a ContractDetails, or this cast throws ClassCastException.
		ContractDetails contract = (ContractDetails) n.getUnderlying();
		return series.calculate(contract, point, context, options);
	}

	@Override
	public String labelOf(QuoteModel n) {
		return formatter.getLabel(n);
	}

}
