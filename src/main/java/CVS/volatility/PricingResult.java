package CVS.volatility;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.G.greeks.PricingModel;

/**
 * Holds the results of an options pricing computation performed by
 * {@link PricingEngine}: the option and underlying prices, the price and
 * Greek values for each combination of barrier and tick offset, the
 * volatility, spread, deviation, risk-free rate, days to expiry and
 * Greeks model used.
 *
 * <p>Grid values are stored in two-dimensional arrays indexed by
 * {@link TrendDirection} (row) and {@link TickOffset} (column).</p>
 *
 * <p>Two {@link Candle} objects hold quote values of the option and the
 * underlying. Report lines are returned by {@link #getReport()}.</p>
 *
 * @see PricingEngine
 */
public class PricingResult extends LifecycleObject {

	/** Option quote values. */
	private Candle optionGreeks;

	/** Underlying quote values. */
	private Candle underlyingGreeks;

	/** The number of rows (barriers). */
	private int rowCount;

	/** The number of columns (ticks). */
	private int columnCount;

	/** The option price corresponding to each barrier and tick. */
	private double[][] prices;

	/** The option delta corresponding to each barrier and tick. */
	private double[][] deltas;

	/** The option gamma corresponding to each barrier and tick. */
	private double[][] gammas;

	/** The option vega corresponding to each barrier and tick. */
	private double[][] vegas;

	/** The option theta corresponding to each barrier and tick. */
	private double[][] thetas;

	/** The option rho corresponding to each barrier and tick. */
	private double[][] rhos;

	/** The price of the option. */
	private double optionPrice;

	/** The price of the underlying of the option. */
	private double underlyingPrice;

	/** The deviation ticks in the underlying price. */
	private double deviation;

	/** Stores the computed implied volatility. */
	private double volatility;

	/** The difference between the volatility and the adjusted volatility. */
	private double spread;

	/** Stores the risk-free rate. */
	private double rate;

	/** The number of days to the expiry of the option. */
	private int daysToExpiry;

	/** The Greeks model used. */
	private PricingModel greeksModel;

	/** The report lines, created on first append. */
	private ObjectList reportBuffer;

	/**
	 * Holds data recorded during the calculation of the option price.
	 */
	private EstimationSettings details;

	/**
	 * Creates a new instance of the PricingResult class.
	 * 
	 * @param gridSize
	 *            The number of ticks on each side.
	 */
	public PricingResult(int gridSize) {
		// Rows are fixed at 3, one each for NONE, UPWARD and DOWNWARD; columns are 2N+1, e.g. grid
		// size 4 gives 9 columns for ticks -4 to 4.
		this(3, gridSize * 2 + 1);
	}

	/**
	 * Creates a new instance of the PricingResult class.
	 * 
	 * @param barrierCount
	 *            The number of rows.
	 * @param gridSize
	 *            The number of columns.
	 */
	public PricingResult(int barrierCount, int gridSize) {
		// Negative counts are clamped to 0, giving empty arrays on which every lookup returns NaN.
		barrierCount = Math.max(barrierCount, 0);
		gridSize = Math.max(gridSize, 0);

		this.rowCount = barrierCount;
		this.columnCount = gridSize;
		// Cells start at 0.0, so a cell never filled reads 0.0; NaN comes only from an
		// out-of-range position.
		prices = new double[barrierCount][gridSize];
		deltas = new double[barrierCount][gridSize];
		gammas = new double[barrierCount][gridSize];
		vegas = new double[barrierCount][gridSize];
		thetas = new double[barrierCount][gridSize];
		rhos = new double[barrierCount][gridSize];

		this.optionGreeks = new Candle(this);
		this.underlyingGreeks = new Candle(this);

		details = new EstimationSettings();
	}

	/**
	 * Releases the details, the report and the grid arrays.
	 */
	@Override
	public void release() {
		// A second release does nothing. Afterwards the grid arrays are null, so grid getters and
		// setGreeks must not be used on a released result.
		if (isReleased2()) {
			return;
		}

		details.release();

		if (reportBuffer != null)
			reportBuffer.release();

		deltas = null;
		gammas = null;
		vegas = null;
		thetas = null;
		rhos = null;
		prices = null;
		super.release();
	}

	/**
	 * Gets the price computed for a specified barrier and strike.
	 */
	public double getPrice(TrendDirection barrier, TickOffset strike) {
		return lookup(barrier, strike, prices);
	}

	/**
	 * Gets the delta Greeks computed for a specified barrier and strike.
	 */
	public double getDelta(TrendDirection barrier, TickOffset strike) {
		return lookup(barrier, strike, deltas);
	}

	/**
	 * Gets the gamma Greeks computed for a specified barrier and strike.
	 */
	public double getGamma(TrendDirection barrier, TickOffset strike) {
		return lookup(barrier, strike, gammas);
	}

	/**
	 * Gets the vega Greeks computed for a specified barrier and strike.
	 */
	public double getVega(TrendDirection barrier, TickOffset strike) {
		return lookup(barrier, strike, vegas);
	}

	/**
	 * Gets the theta Greeks computed for a specified barrier and strike.
	 */
	public double getTheta(TrendDirection barrier, TickOffset strike) {
		return lookup(barrier, strike, thetas);
	}

	/**
	 * Gets the rho Greeks computed for a specified barrier and strike.
	 */
	public double getRho(TrendDirection barrier, TickOffset strike) {
		return lookup(barrier, strike, rhos);
	}

	/*
	 * Helper method to look up a value from a two-dimensional array.
	 */
	private double lookup(TrendDirection barrier, TickOffset strike,
			double[][] values) {
		int side = barrierIndex(barrier);

		// An unknown or null barrier, or a tick outside the grid, yields NaN rather than an
		// exception.
		if (side < 0 || side >= rowCount)
			return Double.NaN;

		int index = strikeIndex(strike);

		if (index < 0 || index >= columnCount)
			return Double.NaN;

		return values[side][index];
	}

	/*
	 * Stores the price and Greek values for a barrier and strike.
	 */
	void setGreeks(TrendDirection side, TickOffset strike, double priceValue,
			double deltaValue, double gammaValue, double vegaValue,
			double thetaValue, double rhoValue) {
		int sideIndex = barrierIndex(side);

		// Positions outside the grid are silently ignored.
		if (sideIndex < 0 || sideIndex >= rowCount)
			return;

		int strikeIndex = strikeIndex(strike);

		if (strikeIndex < 0 || strikeIndex >= columnCount)
			return;

		prices[sideIndex][strikeIndex] = priceValue;
		deltas[sideIndex][strikeIndex] = deltaValue;
		gammas[sideIndex][strikeIndex] = gammaValue;
		vegas[sideIndex][strikeIndex] = vegaValue;
		thetas[sideIndex][strikeIndex] = thetaValue;
		rhos[sideIndex][strikeIndex] = rhoValue;
	}

	/*
	 * Helper method to calculate the index of the barrier side in the arrays.
	 */
	private int barrierIndex(TrendDirection barrier) {
		// Translate trend into side index
		if (barrier == null) {
			return -1;
		}

		// This row order must stay in step with the 3 rows the one-argument constructor creates.
		switch (barrier) {
		case NONE:
			return 0;

		case UPWARD:
			return 1;

		case DOWNWARD:
			return 2;

		default: {
			return -1;
		}
		}
	}

	/*
	 * Helper method to calculate the index of the strike in the arrays:
	 * offset n maps to 2n, offset -n to 2n - 1.
	 */
	private int strikeIndex(TickOffset strike) {
		// Translate strike into value index
		if (strike == null) {
			return -1;
		}

		// Interleaves signs so ticks -N to N fill columns 0 to 2N exactly: 0 gives 0, -1 gives 1,
		// +1 gives 2, -2 gives 3, +2 gives 4.
		int index = Math.abs(strike.getValue()) << 1;

		if (strike.getValue() < 0)
			index--;

		return index;
	}

	public double getOptionPrice() {
		return optionPrice;
	}

	void setOptionPrice(double optionPrice) {
		this.optionPrice = optionPrice;
	}

	public double getUnderlyingPrice() {
		return underlyingPrice;
	}

	void setUnderlyingPrice(double underlyingPrice) {
		this.underlyingPrice = underlyingPrice;
	}

	public double getDeviation() {
		return deviation;
	}

	void setDeviation(double deviation) {
		this.deviation = deviation;
	}

	public double getRate() {
		return rate;
	}

	void setRate(double rate) {
		this.rate = rate;
	}

	public double getVolatility() {
		return volatility;
	}

	void setVolatility(double volatility) {
		this.volatility = volatility;
	}

	public double getSpread() {
		return spread;
	}

	void setSpread(double spread) {
		this.spread = spread;
	}

	public int getDaysToExpiry() {
		return daysToExpiry;
	}

	void setDaysToExpiry(int daysToExpiry) {
		this.daysToExpiry = daysToExpiry;
	}

	public PricingModel getGreeksModel() {
		return greeksModel;
	}

	void setGreeksModel(PricingModel model) {
		this.greeksModel = model;
	}

	public Candle getOptionGreeks() {
		return optionGreeks;
	}

	public Candle getUnderlyingGreeks() {
		return underlyingGreeks;
	}

	public ObjectListView getReport() {
		// Null until the first line is appended, not an empty view.
		return (reportBuffer == null) ? null : reportBuffer.getView();
	}

	void appendReport(String line) {
		if (reportBuffer == null)
			reportBuffer = new ObjectList(1);

		reportBuffer.add(line);
	}

	public EstimationSettings getDetails() {
		return details;
	}
}
