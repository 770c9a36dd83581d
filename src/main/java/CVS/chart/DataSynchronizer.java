package CVS.chart;

import CVS.LifecycleObject;
import CVS.contract.Contract;

/**
 * Keeps an overlay chart's price unit in step with its own series, so that the overlay's prices,
 * axis labels and info lines are formatted in the overlay's unit rather than the primary chart's.
 */
public class DataSynchronizer extends LifecycleObject implements CharMapper {

	/** The overlay's price unit; NO_UNIT until a series is synchronized. */
	private char unit = NO_UNIT;

	private static final char NO_UNIT = '\0';

	public DataSynchronizer(ChartSettings2 settings) {
		super();
	}

	@Override
	public void release() {
		if (isReleased2())
			return;
		super.release();
	}

	/** Takes the unit of the overlay series of the contract. */
	public void syncWithContract(Contract contract, char unit) {
		this.unit = unit;
	}

	/** Takes the unit of a spread or formula overlay series. */
	public void syncWithSource(StaticDataSource source) {
		this.unit = source.restart();
	}

	/** The overlay's unit once synchronized; the given unit before. */
	@Override
	public char mapChar(char key) {
		return unit == NO_UNIT ? key : unit;
	}
}
