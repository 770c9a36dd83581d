package CVS.volskew;

import CVS.cache.ContractCode;
import CVS.G.greeks.OptionGreeks;
import CVS.ui.options.LegSource;

import java.util.Objects;

/**
 * Hears a defined volatility chart: a point that the user dragged or wheeled becomes the user
 * volatility of that strike in the options calc of the live skew source.
 */
class OrderHelper implements PointConsumer {

	final VolComponent owner;

	OrderHelper(VolComponent owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	/**
	 * @param volatility The new volatility, as a fraction.
	 * @param strike     The strike of the point.
	 * @param put        True for the put chart, false for the call chart.
	 */
	@Override
	public void accept(double volatility, ContractCode strike, boolean put) {
		VolSkewController controller = owner.getChartModel();
		SkewModel source = (controller == null) ? null : controller.getSource();
		LegSource calc = (source == null) ? null : source.getCalc();
		if (calc == null || strike == null) {
			return;
		}
		// The calc's second getGreeks argument picks the put side, as VolFrameDataSource reads it.
		OptionGreeks greeks = calc.getGreeks(strike, put);
		if (greeks != null) {
			greeks.setCustomVolatility(volatility);
		}
	}
}
