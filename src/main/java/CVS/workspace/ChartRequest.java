package CVS.workspace;

import CVS.contract.Contract;
import CVS.chart.LookbackLimit;

import java.util.Objects;

/**
 * Holds the contract and period information used to open a chart.
 * 
 */
class ChartRequest {

	/**
	 * Members
	 */
	Contract symbol;
	String period;
	int size;
	LookbackLimit chartSettings;

	/**
	 * Creates a new ChartRequest.
	 * 
	 * @param symbol
	 * @param period
	 * @param size
	 * @param chartSettings
	 */
	ChartRequest(ModuleTrigger context, Contract symbol, String period, int size, LookbackLimit chartSettings) {

		super();

		// Context is checked for null but not kept.
		Objects.requireNonNull(context);

		this.symbol = symbol;
		this.period = period;
		this.size = size;
		this.chartSettings = chartSettings;
	}

}
