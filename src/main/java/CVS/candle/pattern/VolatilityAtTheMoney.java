package CVS.candle.pattern;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractChartController;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.FutureMonthCode;
import CVS.contract.OptionType;
import CVS.contract.PriceCodec;
import CVS.contract.YearCode;
import CVS.G.greeks.ModelFactory;
import CVS.G.greeks.ModelRegistry;
import CVS.G.greeks.OptionModel;
import CVS.G.greeks.PricingModel;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;

/**
 * class encapsulate logic for VolATM
 */
public class VolatilityAtTheMoney extends LifecycleObject {
	/**
	 * logic for volatility
	 */
	private OptionModel volatilityHandle = null;
	/**
	 * Chart for which to calculate volatility
	 */
	private AbstractChart chart;
	/**
	 * close price source
	 */
	private ClosePrice closePrice;
	/**
	 * timestamp source
	 */
	private TimestampValue timeSource;
	/**
	 * days to expiry source
	 */
	private DaysToExpiryValue dteSource;
	/**
	 * Set of options used to get implied volatility value
	 */
	private ObjectList optionSet;
	/**
	 * cache for {@link #currentChart}
	 */
	private OptionChartCache chartCache;
	/**
	 * Option chart used to calculate ATM option
	 */
	private OptionChart currentChart;

	/**
	 * Constructor
	 * @param chart Chart
	 */
	public VolatilityAtTheMoney(AbstractChart chart) {
		// Only per-instance sources are built here. The option set, current chart and pricing
		// model are created on the first getVolatility call. The cache starts a repeating timer
		// task, so release must be called.
		super();
		this.chart = chart;
		this.chartCache = new OptionChartCache();
		this.closePrice = new ClosePrice();
		this.timeSource = new TimestampValue();
		this.dteSource = new DaysToExpiryValue();
	}

	/**
	 * Safe to call more than once. It returns the model to the registry, disposes the option set,
	 * releases the cache (cancelling its timer task) and releases the last used option chart.
	 */
	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}

		if (volatilityHandle != null) {
			ModelRegistry.getInstance().releaseModel(volatilityHandle);
			volatilityHandle = null;
		}
		if (optionSet != null) {
			optionSet.release();
		}
		chartCache.release();
		if (currentChart != null) {
			currentChart.release();
		}
		chart = null;
		super.release();
	}

	/**
	 * Determines volatility
	 * @param point Quote
	 * @param optionType Option type
	 * @return Volatility in %%
	 */
	public double getVolatility(Object point, OptionType optionType) {
		// Stays NaN when this object is released, when no option is selected, or when any step
		// below throws.
		double volatility = Double.NaN;
		if (this.isReleased2()) {
			return volatility;
		}

		try {
			double last    = this.closePrice.value(point);
			long   time    = (long)this.timeSource.value(point);
			int    dte     = (int)this.dteSource.value(point);
			Contract contract = ((AbstractChartController)this.chart).getContract();

			ContractDetails option;
			
			// The option set is built once and reused for every later point. A null source leaves
			// an empty list, and the lookup is not retried.
			if (this.optionSet == null) {
				// retrieve options for this chart
				ObjectListView source;
				source = ServerAPI.getInstance().getContractsHandler().getOptionsFor(contract);
				if (source == null) {
					this.optionSet = new ObjectList(0);
				} else {

					// month and year of the underline
					FutureMonthCode month = contract.getPricing();
					YearCode year         = contract.getSettings();
					FutureMonthCode lastMonth = null;
					YearCode lastYear         = null;

					// build list consist of options for the nears expiration
					this.optionSet = new ObjectList(source.size());
					// Keeps only the options whose expiry is nearest to the underlying's month and
					// year. An option with a strictly closer expiry clears the list and starts it
					// again. An option with a farther expiry is skipped. For example, with the
					// underlying at month 3, a kept expiry at month 6 (distance 3) is replaced by
					// one at month 4 (distance 1).
					for (int k = 0; k < source.size(); k++) {
						option = (ContractDetails)source.get(k);
						Contract another  = option.getContract2();
						FutureMonthCode m = another.getPricing();
						YearCode y        = another.getSettings();
						// The first option sets the expiry that the others are compared against.
						if (lastMonth == null && lastYear == null) {
							this.optionSet.add(option);
							lastMonth = m; lastYear = y;
						} else {
							if (m.equals(lastMonth) && y.equals(lastYear)) {
								this.optionSet.add(option);
							} else {
								int dOld, d;
								dOld = d = 0;
								d    = this.monthDistance(month, year, m, y);
								dOld = this.monthDistance(month, year, lastMonth, lastYear);
								if (d < dOld) {
									lastMonth = m; lastYear = y;
									this.optionSet.clear();
									this.optionSet.add(option);
								}
							}
						}
					}
				}
			}
			option = null;
			int daysToExpiry;

			// The loop body runs at most once. The labeled break gives an early exit that leaves
			// the volatility as NaN.
			optionloop:
			while(true) {
				int index = indexOfAtTheMoneyOption(optionSet.getView(), last, optionType);
				option = (ContractDetails)this.optionSet.get(index);
				// A null entry means no at-the-money option, so the result stays NaN.
				if (option == null) {
					break optionloop;
				}

				// retrieve chart for the option
				currentChart = this.chartCache.get(option);
				if (currentChart == null) {
					currentChart = new OptionChart(option, chart.getInstrument());
					this.chartCache.put(option, currentChart);
				}

				// retrieve option price from the currentChart
				double optionPrice = this.currentChart.getValue(time, dte);
				daysToExpiry = this.currentChart.getDaysToExpiry(time);

				// determine volatility
				// create model for volatility (underline price of the option)
				if (this.volatilityHandle == null) {
					PricingModel model = ModelFactory.getInstance().createModel(option);
					this.volatilityHandle = ModelRegistry.getInstance().getModel(model, "VolATM");
				}
				// determine rate for the currency of the option
				String ccy = option.getContract2().getCurrency().getCurrency().getCode();
				// The rate is taken in percent and passed as a fraction. The model result is
				// scaled back to percent, e.g. a rate of 5 is passed as 0.05, and 0.25 is returned
				// as 25.
				double rate = ServerAPI.getInstance().getContractsHandler().getRates().getRateSource().getRate(ccy, time);
				double strike = PriceCodec.valueFromLong(option.getCode(), option.getTimestamp());
				volatility = this.volatilityHandle.getImpliedVolatility(optionType, strike, optionPrice, last, rate/100.0, daysToExpiry) * 100.0;
				break optionloop;
			}
		} catch (Throwable t) {
			// Any failure is reported and NaN is returned.
			ErrorReporter.report(t, this.getClass(), "VolATM - get volatility");
		}
		return volatility;
	}

	/**
	 * Determines strike of a series (removes ATM integer)
	 * @param contract Option contract
	 * @param price Underline price
	 * @return Strike
	 */
	private long determineStrike(ContractDetails contract, double price) {
		// Returns 0 on failure. Callers treat 0 as "no strike".
		long strike = 0;
		try {
			// format price using option code
			String str = PriceCodec.formatPrice(contract.getCode(), price);
			// The seven characters at positions 2 to 8 of the formatted price are read as the
			// integer strike.
			strike = Long.parseLong(str.substring(2, 9));
			if (str.length() > 9 && str.charAt(9) == '-') {
				strike = -strike;
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "VolATM - determine strike");
		}
		return strike;
	}

	/**
	 * Lookups index of option at the money
	 * @param options List of options for the nearest expiration
	 * @param last Last quote
	 * @param optionType Option type
	 * @return Index of the option
	 */
	private int indexOfAtTheMoneyOption(ObjectListView options, double last, OptionType optionType) {
		// An empty list gives -1.
		if (options.size() == 0) {
			return -1;
		}

		// determine strike of option near the money
		ContractDetails contract;
		contract = (ContractDetails)options.first();
		// The target strike is formatted with the first option's code, so all options are read in
		// that option's price format.
		long timestamp = determineStrike(contract, last);
		// 0 means the strike could not be determined. An encoded strike of exactly 0 is therefore
		// also rejected.
		if (timestamp == 0) {
			return -1;
		}

		int index = -1;
		try {
			// seek the greater or equals option
			for (int k = 0; k < options.size(); k++) {
				contract = (ContractDetails)options.get(k);
				if (contract.getOptionType() == optionType && contract.getTimestamp() >= timestamp) {
					index = k;
					break;
				}
			}

			// index not found
			if (index < 0) {
				for (int k = options.size()-1; k >= 0; k--) {
					if (((ContractDetails)options.get(k)).getOptionType() == optionType) {
						return k;
					}
				}
				return -1;
			}

			// lookup option which closest by its timestamp
			if (index > 0) {
				int prev = index-1;
				while (prev > 0 && ((ContractDetails)options.get(prev)).getOptionType() != optionType) {
					prev--;
				}
				ContractDetails prevContract = (ContractDetails)options.get(prev);
				ContractDetails thisContract = (ContractDetails)options.get(index);
				if (prevContract.getOptionType() == optionType && (timestamp - prevContract.getTimestamp()) < (thisContract.getTimestamp() - timestamp)) {
					return prev;
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "VolATM - determine index of option at the money");
		}
		return index;
	}

	/**
	 * Determines the number of months between two dates
	 * @param month1 First month
	 * @param year1 First year
	 * @param month2 Second month
	 * @param year2 Second year
	 * @return Month distance
	 */
	private int monthDistance(FutureMonthCode month1, YearCode year1, FutureMonthCode month2, YearCode year2) {
		// Returns the absolute distance in months. For example, month 11 and month 2 of the next
		// year give 12 - 9 = 3.
		int result = 0;
		int m3, m4;
		m3 = m4 = 0;
		int m1  = month1.getMonthNumber();
		int m2  = month2.getMonthNumber();
		int mm  = Math.abs(m1 - m2);

		// If reading the years fails, 0 is returned, which ranks that expiry as the nearest.
		try {
			int yy = year1.getYear() - year2.getYear();
			m3 = 12 * Math.abs(yy);
			if (yy < 0) {
				if (m1 >= m2) {
					m3 -= mm;
				} else {
					m3 += mm;
				}
			} else
			if (yy > 0) {
				if (m1 >= m2) {
					m3 += mm;
				} else {
					m3 -= mm;
				}
			} else {
				m3 = mm;
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "VolATM - determine the distance between two months");
		}
		return m3;
	}
}
