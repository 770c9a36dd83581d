/*
 * Loads bar data for one chart descriptor and names the chart. fetchChartData and fetchSpreadData
 * turn the descriptor's code, resolution and lookback limit into a request. The request goes to
 * the line-style source, except for formula instruments adjusted by month under continuation,
 * which go to the fill-style spread source. fetchChartData also keeps a request id in a shared
 * field while each request runs. It then passes the result to applyDelayInfo, which sets the delay
 * state and calls startReloadTask to clear the descriptor's labels. Both fetch methods return null
 * without requesting anything while the loader is started.
 */
package CVS.chart;

import CVS.chart.provider.ChartsDataSource;
import CVS.chart.provider.SpreadDataSource;
import CVS.quotes.BarType2;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.DelayField;
import CVS.quotes.QuoteModel;
import CVS.quotes.RangeUnit;
import CVS.quotes.RefreshMode;
import CVS.quotes.ReportBarReader;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.FutureMonthCode;
import CVS.contract.FormulaInstrument;
import CVS.util.ErrorReporter;

public class ChartLoader extends AbstractChartController{

	/**
	 * Id of the request in flight: set just before a data-source request in fetchChartData and
	 * reset to null once it returns, or set from outside through setRequestId.
	 */
	private String requestId;

	public ChartLoader(ChartDescriptor chartSpec, DataSource2 dataSource, ChartSettings2 options) {
		super(new SeriesDescriptor(chartSpec, dataSource), options);
	}

	public ChartDescriptor getChartSpec() {
		return getSymbolInfo().getChartDescriptor();
	}

	public DataSource2 getDataSource2(){
		return getSymbolInfo().getDataSource();
	}

	
	/**
	 * The series is the same chart descriptor that the symbol info holds.
	 */
	@Override
	public ChartSeries getChartSeries() {
		return getSymbolInfo().getChartDescriptor();
	}

	/**
	 * Clears the descriptor's labels; applyDelayInfo calls this after every delay update.
	 */
	@Override
	protected void startReloadTask() {
		ChartDescriptor spec = getChartSpec();

		if (spec != null) {
			spec.clearLabels();
		}
	}

	/**
	 * Builds label_period: code intraday with resolution 120 gives label_2Hours and with 15 gives
	 * label_15Minutes. An unknown code gives the bare label, and any exception, such as a null
	 * descriptor, gives null.
	 */
	@Override
	protected String getChartName() {
		try {
			ChartDescriptor spec = getChartSpec();

			String chartLabel = spec.getLabel();
			String period = null;

			if (spec.getCode().equals("day")) {
				period = "Daily";
			} else if (spec.getCode().equals("week")) {
				period = "Weekly";
			} else if (spec.getCode().equals("month")) {
				period = "Monthly";
			} else if (spec.getCode().equals("quarterly")) {
				period = "Quarterly";
			} else if (spec.getCode().equals("yearly")) {
				period = "Yearly";
			} else if (spec.getCode().equals("tick")) {
				period = "Ticks";
			} else if (spec.getCode().equals("volume")) {
				period = "Volume";
			} else if (spec.getCode().equals("pchange")) {
				period = "Price Change";
			} else if (spec.getCode().equals("prange")) {
				period = "Price Range";
			} else if (spec.getCode().equals("intraday")) {
				int res = spec.resolve();

				// Whole hours are named in hours, so 60 gives 1Hour, while 90 is not a multiple of
				// 60 and gives 90Minutes.
				if ((res % 60) == 0) {
					int h = res / 60;
					String hs = String.valueOf(h);

					if (h > 1) {
						period = hs + "Hours";
					} else {
						period = hs + "Hour";
					}
				} else {
					String m = String.valueOf(res);

					if (res > 1) {
						period = m + "Minutes";
					} else {
						period = m + "Minute";
					}
				}
			}

			if (period == null) {
				return chartLabel;
			}

			return chartLabel + "_" + period;
		} catch (Exception ex) {
		}

		return null;
	}

	protected void setRequestId(String id) {
		this.requestId = id;
	}

	/**
	 * Returns a reader for the chart's bars, or null when the loader is started, the descriptor is
	 * null or its code maps to no bar type.
	 */
	protected ReportBarReader fetchChartData(Contract symbol,
			ChartDescriptor spec) {
		if (isStarted()) {
			return null;
		}
		
		//check for null spec
		
		if(spec == null) {
			
			return null;
		}
		

		BarType2 type = ChartDescriptor.toChartType(spec.getCode());

		if (type != null) {
			int resInfo = spec.resolve();
			RangeUnit limitType = null;
			long limitValue = 0;

			// Limit type 0 is an absolute timestamp and 3 a bar count. Any other type becomes
			// LookbackLimit.daysBack, counted in SESSIONS for tick, volume, price-change,
			// price-range and minute bars and in DAYS otherwise. With no limit, a null unit and 0
			// are passed.
			LookbackLimit limit = spec.getLimit();

			if (limit != null) {
				if (limit.getType() == 0) {
					limitType = RangeUnit.TIMESTAMP;
					limitValue = limit.getTimestamp();
				} else if (limit.getType() == 3) {
					limitType = RangeUnit.BARS;
					limitValue = limit.getCount();
				} else {
					if ((type == BarType2.TICKS) || (type == BarType2.VOLUME)
							|| (type == BarType2.PRICE_CHANGE)
							|| (type == BarType2.PRICE_RANGE) || (type == BarType2.MINUTELLY)) {
						limitType = RangeUnit.SESSIONS;
						limitValue = LookbackLimit.daysBack(limit);
					} else {
						limitType = RangeUnit.DAYS;
						limitValue = LookbackLimit.daysBack(limit);
					}
				}
			}

			ContinuationSettings settings = spec.getContinuation();
			RefreshMode dataQuality = getDataQuality();
			ChartsDataSource source = getLineStyle();
			boolean includeSettlements = spec.isIncludeSettlements();

			// Continuation applies only when settings exist and the code is a continuation period;
			// the non-formula request then asks for the roll contract from ContinuationUtils
			// instead of the given symbol.
			if ((settings != null) && ContinuationUtils
					.isContinuationPeriod(spec.getCode())) {
				boolean adjust = settings.isEnableAdjustment();
				boolean equalize = settings.isEqualizeCloses();
				int backMonths = settings.getAdjustDays();
				Contract expiringSymbol = ContinuationUtils
						.rollContract(settings, symbol);
				FutureMonthCode contMonth = ContinuationUtils
						.continuationMonth(settings, symbol);
				ReportBarReader result = null;

				ContractFactory manager = ContractFactory.getInstance();
				// FormulaInstrument symbols adjusted by month go to the spread source. A formula without
				// month adjustment takes the regular continuation path.
				if (manager.isFormula(symbol)  && settings .isAdjustByMonth()) {
					if (settings.isAdjustByMonth()) {
						SpreadDataSource sources = getFillStyle();
						// The spread source issues its own id, which requestId holds until the
						// request returns.
						requestId = sources.generateRequestId(symbol);
						FormulaInstrument formula = manager.asFormula(symbol);
						FutureMonthCode[] contMonths = ContinuationUtils
								.continuationMonths(settings, expiringSymbol);

						result = sources.requestArithmeticSpreadData(requestId,
								formula, type, resInfo, limitType,
								limitValue, dataQuality, adjust,
								backMonths, contMonths, equalize, includeSettlements );
					}
				} else {
					requestId = source.generateRequestId(symbol);
					result = source.requestDataWithContinuation(requestId,
							expiringSymbol, type, resInfo, limitType, limitValue,
							dataQuality, adjust, backMonths, contMonth, equalize, includeSettlements);
				}

				// Cleared after either continuation request, so the field only holds an id while a
				// request is running.
				requestId = null;

				applyDelayInfo(result, dataQuality);

				return result;
			} else {
				// Plain request for the given symbol, with no continuation or settlement
				// arguments.
				requestId = source.generateRequestId(symbol);

				ReportBarReader result = source.requestData(requestId, symbol, type, resInfo,
						limitType, limitValue, dataQuality);
				requestId = null;

				applyDelayInfo(result, dataQuality);

				return result;

			}

		} else {
			return null;
		}
	}

	/**
	 * Uses the same limit mapping and routing as fetchChartData, but returns a bar record, passes
	 * isTrading() to each request and sets no request id. Returns null when started, when the
	 * descriptor is null or when its code maps to no bar type.
	 */
	protected DailyBarRecord fetchSpreadData(Contract symbol,
			ChartDescriptor spec) {
		if (isStarted()) {
			return null;
		}
		
		//check for null spec
		
				if(spec == null) {
					
					return null;
				}

		BarType2 type = ChartDescriptor.toChartType(spec.getCode());

		if (type != null) {
			int resInfo = spec.resolve();
			RangeUnit limitType = null;
			long limitValue = 0;

			LookbackLimit limit = spec.getLimit();

			if (limit != null) {
				if (limit.getType() == 0) {
					limitType = RangeUnit.TIMESTAMP;
					limitValue = limit.getTimestamp();
				} else if (limit.getType() == 3) {
					limitType = RangeUnit.BARS;
					limitValue = limit.getCount();
				} else {
					if ((type == BarType2.TICKS) || (type == BarType2.VOLUME)
							|| (type == BarType2.PRICE_CHANGE) || (type == BarType2.PRICE_RANGE)
							|| (type == BarType2.MINUTELLY)) {
						limitType = RangeUnit.SESSIONS;
						limitValue = LookbackLimit.daysBack(limit);
					} else {
						limitType = RangeUnit.DAYS;
						limitValue = LookbackLimit.daysBack(limit);
					}
				}
			}

			ContinuationSettings settings = spec.getContinuation();
			RefreshMode dataQuality = getDataQuality();
			boolean includeSettlements = spec.isIncludeSettlements();

			ChartsDataSource source = getLineStyle();

			if ((settings != null) && ContinuationUtils
					.isContinuationPeriod(spec.getCode())) {
				boolean adjust = settings.isEnableAdjustment();
				boolean equalize = settings.isEqualizeCloses();
				int backMonths = settings.getAdjustDays();
				Contract expiringSymbol = ContinuationUtils
						.rollContract(settings, symbol);
				FutureMonthCode contMonth = ContinuationUtils
						.continuationMonth(settings, symbol);
				ContractFactory manager = ContractFactory.getInstance();

				if (manager.isFormula(symbol)  && settings .isAdjustByMonth()) {
					SpreadDataSource sources = getFillStyle();
					FormulaInstrument formula = manager.asFormula(symbol);
					FutureMonthCode[] contMonths = ContinuationUtils
							.continuationMonths(settings, expiringSymbol);
					return sources.requestArithmeticSpreadBarData(formula, type, resInfo, limitType, limitValue, dataQuality, isTrading(), adjust, backMonths, contMonths, equalize, includeSettlements );
				} else {

					return source.requestBarDataWithContinuation(expiringSymbol, type,
							resInfo, limitType, limitValue, dataQuality,
							isTrading(), adjust, backMonths, contMonth, equalize,
							includeSettlements);
				}
			} else {
				return source.requestBarData(symbol, type, resInfo, limitType,
						limitValue, dataQuality, isTrading());
			}
		}

		return null;
	}

	/**
	 * Sets the delay state from loaded data and ends by calling startReloadTask; a null reader
	 * does nothing, and any Throwable is reported instead of thrown.
	 */
	protected void applyDelayInfo(ReportBarReader data, RefreshMode quality) {
		if (data != null) {
			try {
				int min = data.getDelayedCount(DelayField.MINUTES_OF_DELAY);

				// With no delay in the data, the minutes come from the quote model's underlying
				// lifetime in milliseconds, so 900000 gives 15. They fall back to 10 when that is
				// still 0, for example a lifetime of 59999.
				if (min == 0){
					QuoteModel source = getDataSource();

					if (source != null) {
						min = (int) (source.getUnderlying().getLifetime() / 60000L);
					}

					if (min == 0) {
						min = 10;
					}
				}

				// An explicit DELAYED or REALTIME refresh mode overrides the current delayed flag;
				// any other mode keeps it.
				boolean delayed = isDelayedData();

				if (quality == RefreshMode.DELAYED) {
					delayed = true;
				} else if (quality == RefreshMode.REALTIME) {
					delayed = false;
				}

				setDelayed(delayed, min);

				startReloadTask();
			} catch (Throwable exp) {
				ErrorReporter.report(exp, getClass(), "fetch delay minutes from chart data");
			}
		}
	}

}
