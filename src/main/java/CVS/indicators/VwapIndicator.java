package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.DataSetProvider;
import CVS.chart.IndicatorGroup;
import CVS.chart.NamedItem;
import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.chart.SeriesCollection;
import CVS.indicators2.RollingSum;
import CVS.indicators2.StandardDeviation;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.candle.pattern.VolumeValue;
import CVS.properties.PropertyFactory;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.awt.Color;
import java.util.Calendar;
import java.util.Vector;

/**
 * Volume Weighted Average Price Indicator
 */

public class VwapIndicator extends AbstractIndicator {
	
	/** Price and volume values used for the typical price and the volume. */
	private LowPrice lowPrice;
	private HighPrice highPrice;
	private ClosePrice closePrice;
	private VolumeValue volume;

	private RollingSum tpvSum;
	private RollingSum volumeSum;
	private StandardDeviation stdDeviation;
	/**
	 * Each source passes this indicator back into the calculators, so values they read go through
	 * the indicator's per-bar cache.
	 */
	private TypicalPriceSource typicalPriceSource = new TypicalPriceSource(this);
	private VolumeValueSource volumeValueSource = new VolumeValueSource(this);
	private TypicalPriceVolumeSource tpvSource = new TypicalPriceVolumeSource(this);
	private VwapValueSource vwapValueSource = new VwapValueSource(this);
	
	public VwapIndicator() {
		super();
		setSeparatePane(true);
		setCategory(IndicatorGroup.AVERAGES);
		setType("VWAP");
		setDescription("VWAP Indicator");

		try {
			// Keep this order in step with createSource, whose indices 1 to 6 pair with +1, -1,
			// +2, -2, +3 and -3 STD.
			addComponent("VWAP", "Lines");
			addComponent("+1 STD", "High Low Lines");
			addComponent("-1 STD", "High Low Lines");
			addComponent("+2 STD", "High Low Lines");
			addComponent("-2 STD", "High Low Lines");
			addComponent("+3 STD", "High Low Lines");
			addComponent("-3 STD", "High Low Lines");
			
			// create custom properties
	        PropertyFactory factory = PropertyFactory.getInstance();

	        // intervals for anchor the VWAP Line
	        Vector<String> items = new Vector<String>(2);
	        // These strings are compared literally in computeVwap, computeStdDev, isNewInterval,
	        // buildName and the property handler, so a rename must change all of them.
	        items.add("Session");
	        items.add("Weeks");
	        items.add("Months");
	        items.add("Years");
	        items.add("Length");
	        addProperty(factory.stringProperty("Interval", "Session", items.elements()));
	        
	        // additional parameters required for specific anchors
	        addProperty(factory.intProperty("Length", 15));
	        
	        // method of the standard deviation compute
	        Vector<String> stdDev = new Vector<String>(2);
	        stdDev.add("On VWAP");
	        stdDev.add("On Price");
	        // "On VWAP" is the only value tested for; any other choice takes the typical-price
	        // branch.
	        addProperty(factory.stringProperty("Standard deviation", "On VWAP", stdDev.elements()));

	        // apply default settings
			setComponentProperty("VWAP", "Line Color", new Color(30, 61, 115));
			setComponentProperty("VWAP", "Line Width", Integer.valueOf(2));
			setComponentProperty("VWAP", "Line Style", "Continuous");

			Color color1 = new Color(60, 91, 145);
			Color color2 = new Color(90, 121, 175);
			Color color3 = new Color(120, 151, 205);

			setComponentProperty("+1 STD", "Line Color", color1);
			setComponentProperty("+1 STD", "Line Width", Integer.valueOf(1));
			setComponentProperty("+1 STD", "Line Style", "Interrupted");

			setComponentProperty("+1 STD", "Type", "Line"); 

			setComponentProperty("+2 STD", "Line Color", color2);
			setComponentProperty("+2 STD", "Line Width", Integer.valueOf(1));
			setComponentProperty("+2 STD", "Line Style", "Interrupted");
			setComponentProperty("+2 STD", "Type", "Line"); 

			setComponentProperty("+3 STD", "Line Color", color3);
			setComponentProperty("+3 STD", "Line Width", Integer.valueOf(1));
			setComponentProperty("+3 STD", "Line Style", "Interrupted");
			setComponentProperty("+3 STD", "Type", "Band"); 

			setComponentProperty("-1 STD", "Line Color", color1);
			setComponentProperty("-1 STD", "Line Width", Integer.valueOf(1));
			setComponentProperty("-1 STD", "Line Style", "Interrupted");
			setComponentProperty("-1 STD", "Type", "Line"); 

			setComponentProperty("-2 STD", "Line Color", color2);
			setComponentProperty("-2 STD", "Line Width", Integer.valueOf(1));
			setComponentProperty("-2 STD", "Line Style", "Interrupted");
			setComponentProperty("-2 STD", "Type", "Line"); 

			setComponentProperty("-3 STD", "Line Color", color3);
			setComponentProperty("-3 STD", "Line Width", Integer.valueOf(1));
			setComponentProperty("-3 STD", "Line Style", "Interrupted");
			setComponentProperty("-3 STD", "Type", "Band"); 
			
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
					"VWAP - create idicator's components");
		}
	}

	@Override
	public void dispose() {
		// Makes a second call a no-op.
		if (isDisposed())
			return;

		this.highPrice = null;
		this.lowPrice = null;
		this.closePrice = null;
		this.volume = null;
		this.tpvSum = null;
		this.volumeSum = null;
		this.stdDeviation = null;

		// The base class is disposed only after this class has dropped its own references.
		super.dispose();
	}

	/**
	 * Recalculate the data sources
	 */
	@Override
	protected void recalculate() {
		// With no chart the previous calculators are kept unchanged.
		SeriesAccessor series = getPriceSeries();
		if (series == null)
			return;
		
		// Fresh value and calculator objects are built on every recalculation and must exist
		// before any component value is computed.
		this.highPrice = new HighPrice();
		this.lowPrice = new LowPrice();
		this.closePrice = new ClosePrice();
		this.volume = new VolumeValue();
		
		// create series
		this.tpvSum = new RollingSum(this.tpvSource, series);
		this.volumeSum = new RollingSum(this.volumeValueSource, series);
		this.stdDeviation = new StandardDeviation(this.typicalPriceSource, series);
	}

	/*
	 * Access the price series of the chart.
	 */
	@Override
	public SeriesAccessor getPriceSeries() {
		AbstractChart chart = getChart();
		if (chart == null) {
			return null;
		}
		return chart.getSeries();
	}
		
	@Override
	protected double computeComponentValue(String componentName, Object position) {
		double ret = Double.NaN;

		// The bands need both the VWAP and the deviation; an unknown component name yields NaN.
		if (componentName.equals("VWAP")) {
			ret = getVwap(position);
		} else {
			double vwap = getVwap(position);
			double stdDev = getStdDev(position);

			if (componentName.equals("+1 STD")) {
				ret = vwap + stdDev;
			} else if (componentName.equals("-1 STD")) {
				ret = vwap - stdDev;
			} else if (componentName.equals("+2 STD")) {
				ret = vwap + 2.0 * stdDev;
			} else if (componentName.equals("-2 STD")) {
				ret = vwap - 2.0 * stdDev;
			} else if (componentName.equals("+3 STD")) {
				ret = vwap + 3.0 * stdDev;
			} else if (componentName.equals("-3 STD")) {
				ret = vwap - 3.0 * stdDev;
			}
		}
		
		return ret;
	}

	final double getVwap(Object position) {
		// NaN means not cached yet, so a bar whose VWAP comes out NaN is recomputed on every
		// request.
		double vwap = getValue(position, "VWAP");
		if (Double.isNaN(vwap) == true) {
			vwap = computeVwap(position);
			putValue(position, "VWAP", vwap);
		}

		return vwap;
	}

	/**
	 * Method that computes the volume weighted average price. 
	 * 
	 * @param position	The bar to compute the vwap for.
	 */
	private double computeVwap(Object position) {

		double ret = Double.NaN;

		try {
			/**
			 * vwap calculation is one of two types: length calculation or 
			 * date anchor calculation.  Under date anchor calculation, there 
			 * are 2 modes to be aware of:
			 *        1) calculation inside the interval
			 *        2) calculation outside the interval
			 */
			
			// get user preference
			String interval = (String)getProperty("Interval").getValue();
			
			// Length mode is the ratio of two rolling sums over the last Length bars, e.g. with
			// Length 3 it is sum(tp*v) / sum(v) over those 3 bars.
			if (interval.equals("Length")) {
				// run length calculation
				Integer length = (Integer)getProperty("Length").getValue();
				ret = this.tpvSum.rollingSum(position, this.tpvSource, length) / this.volumeSum.rollingSum(position, this.volumeValueSource, length);
				
			} else {

				// NaN here means the running sums could not be continued from the previous bar.
				double tpvsum = Double.NaN;
				double vsum = Double.NaN;

				// check if we have new interval
				if (isNewInterval(interval)) {
					SeriesAccessor series = getPriceSeries();
					// Null at the start of the series, which starts a fresh interval.
					Object previous = series.getRawValue(position, -1);
					if (previous != null) {
						PriceBar prevBar = (PriceBar)previous;
						PriceBar currBar = (PriceBar)position;
						if (isSameInterval(interval, prevBar, currBar)) {
							double tpv = getValue(previous, "TPV");
							double vs = getValue(previous, "TV");
							// The previous bar's running sums are not cached yet, so bars from the
							// interval start are computed in ascending order; each finds its
							// predecessor's TPV and TV already stored, which keeps the recursion
							// shallow.
							if (Double.isNaN(tpv) || Double.isNaN(vs)) {
								PriceBar firstBar = findIntervalStart(interval, currBar);
								if (firstBar != null && firstBar != currBar ) {
									SeriesCollection bars = getChart().getBars();
									int firstIndex = bars.indexOf(firstBar);
									int currIndex = bars.indexOf(currBar);
									// The forward walk and the re-read of the previous bar happen
									// under one lock.
									synchronized (this) {
										for(int i = firstIndex; i < currIndex; i++) {
											PriceBar bar = bars.get(i);
											if (series.isValid(bar) == false) {
												getVwap(bar);
											}
										}
										tpv = getValue(previous, "TPV");
										vs = getValue(previous, "TV");
									}
								}
							}
							// now check if we have found valid values
							if (Double.isNaN(tpv) == false && Double.isNaN(vs) == false) {
								// Example: previous TPV 1000 and TV 100 (VWAP 10), current tp 12
								// and volume 50 give TPV 1600, TV 150, VWAP about 10.67.
								double tp = computeTypicalPrice(currBar);
								double weight = currBar.volume;
								tpvsum = tpv + (tp * weight);
								vsum = vs + weight;
							}
						}
					}
				}

				// we have determine that a recalculate using averages is required (for example, a new interval)
				if (Double.isNaN(tpvsum) || Double.isNaN(vsum)) {
					// Starting a new interval: the sums hold only this bar, so the VWAP equals its
					// typical price whenever its volume is not zero.
					PriceBar bar = (PriceBar)position;
					double tp = computeTypicalPrice(bar);
					double weight = bar.volume;
					tpvsum = tp * weight;
					vsum = weight;
				}

				// store intermediate results
				this.putValue(position, "TPV", tpvsum);
				this.putValue(position, "TV", vsum);

				// compute the new value
				if (Double.isNaN(vsum) == false && Double.compare(vsum, 0.0) != 0) {
					ret = tpvsum / vsum;
				}
			}

		} catch (Throwable t) {
			// Errors are reported and NaN is returned.
			ErrorReporter.report(t, getClass(), "VWAP - compute vwap for the anchor");
		} 

		return ret;
	}

	/**
	 * Method that computes the standard deviation value for the bar 
	 * passed in.
	 * 
	 * @param position	The bar.
	 */

	final double getStdDev(Object position) {
		double stdDev = getValue(position, "STD");
		if (Double.isNaN(stdDev) == true) {
			// getVwap runs first, which also caches this bar's VWAP and its TPV and TV sums.
			stdDev = computeStdDev(getVwap(position), position);
			putValue(position, "STD", stdDev);
		}

		return stdDev;
	}

	/**
	 * Anchored mode keeps three running values per bar under TP, NR and SUM, mirroring the TPV and
	 * TV chain in computeVwap.
	 */
	private double computeStdDev(double vwap, Object position) {
		double ret = Double.NaN;

		try {
			/**
			 * vwap calculation is one of two types: length calculation or 
			 * date anchor calculation.  Under date anchor calculation, there 
			 * are 2 modes to be aware of:
			 *        1) calculation inside the interval
			 *        2) calculation outside the interval
			 */
			
			// get user preference
			String interval = (String)getProperty("Interval").getValue();
			
			if (interval.equals("Length")) {
				// run length calculation
				Integer length = (Integer)getProperty("Length").getValue();
				String stdMethod = (String)getProperty("Standard deviation").getValue();
				if (stdMethod.equals("On VWAP")) {
					ret = this.stdDeviation.stdDev(position, this.vwapValueSource, length);
				} else {
					ret = this.stdDeviation.stdDev(position, this.typicalPriceSource, length);
				}
				
			} else {
				double tpsum = Double.NaN;
				double nr = Double.NaN;
				double sum = Double.NaN;

				// check if we have new interval
				if (isNewInterval(interval)) {
					SeriesAccessor series = getPriceSeries();
					Object previous = series.getRawValue(position, -1);
					if (previous != null) {
						PriceBar prevBar = (PriceBar)previous;
						PriceBar currBar = (PriceBar)position;
						if (isSameInterval(interval, prevBar, currBar)) {
							double v = getValue(previous, "TP");
							double n = getValue(previous, "NR");
							double s = getValue(previous, "SUM");
							if (Double.isNaN(v) || Double.isNaN(n) || Double.isNaN(s)) {
								PriceBar firstBar = findIntervalStart(interval, currBar);
								if (firstBar != null && firstBar != currBar ) {
									SeriesCollection bars = getChart().getBars();
									int firstIndex = bars.indexOf(firstBar);
									int currIndex = bars.indexOf(currBar);
									synchronized (this) {
										for(int i = firstIndex; i < currIndex; i++) {
											PriceBar bar = bars.get(i);
											if (series.isValid(bar) == false) {
												getStdDev(bar);
											}
										}
										v = getValue(previous, "TP");
										n = getValue(previous, "NR");
										s = getValue(previous, "SUM");
									}
								}
							}
							// now check if we have found valid values
							if (Double.isNaN(v) == false && Double.isNaN(n) == false && Double.isNaN(s) == false) {
								
								String stdMethod = (String)getProperty("Standard deviation").getValue();
								if (stdMethod.equals("On VWAP")) {
									// On VWAP: tpsum is the running sum of the VWAP values, nr
									// their count, and sum adds the squared distance of this VWAP
									// from their mean. Example: v 20 over 2 bars, s 0, vwap 13
									// give tpsum 33, nr 3, mean 11, sum 4, deviation sqrt(4/3),
									// about 1.15.
									tpsum = v + vwap;
									nr = n + 1.0;
									double distToMean = vwap - (tpsum / nr);
									sum = s + (distToMean * distToMean);
									
								} else {
									// On Price: tpsum holds only this bar's typical price, and sum
									// adds its squared distance from the current VWAP, e.g. tp 12
									// against VWAP 10.67 adds about 1.78.
									tpsum = computeTypicalPrice(currBar);
									nr = n + 1.0;
									double distToMean = tpsum - vwap;
									sum = s + (distToMean * distToMean);
								}
							}
						}
					}
				}

				// we have determine that a recalculate is required (for example, a new interval)
				if (Double.isNaN(tpsum) || Double.isNaN(nr) || Double.isNaN(sum)) {
					// A fresh interval holds one sample with no spread, so the deviation is 0 and
					// all bands sit on the VWAP.
					tpsum = vwap;
					nr = 1.0;
					sum = 0.0;
				}

				// store intermediate results
				this.putValue(position, "TP", tpsum);
				this.putValue(position, "NR", nr);
				this.putValue(position, "SUM", sum);

				// compute the new value
				if (Double.isNaN(nr) == false && Double.compare(nr, 0.0) != 0) {
					// Population form: the squared distances are divided by the count, not by
					// count minus one.
					ret = Math.sqrt(sum / nr);
				}
			}

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "VWAP - compute standard deviation for the anchor");
		} 

		return ret;
	}

	/*
	 * Method to check if we have a new interval chart.  An interval is new when
	 * the resolution of the chart is larger than the interval.  For example, requesting
	 * a weekly vwap on a daily chart.
	 */ 
	private boolean isNewInterval(String interval) {
		// Returns true when the chart's data view is finer than the interval. "Years" is always
		// true, and unknown view names count as finer. With no chart or no data view it returns
		// false, so every bar starts fresh.
		String dataView = null;
		AbstractChart chart = getChart();
		if (chart != null) {
			NamedItem view = chart.getSymbolInfo().getInstrument();
			if (view != null) {
				dataView = view.getName();
			}
		}
		if (dataView != null) {
			if (interval.equals("Session")) {
				if (dataView.equals("day") || dataView.equals("week") || dataView.equals("month") || dataView.equals("quarterly")) {
					return false;
				} else {
					return true;
				}
			} else if (interval.equals("Weeks")) {
				if (dataView.equals("week") || dataView.equals("month") || dataView.equals("quarterly")) {
					return false;
				} else {
					return true;
				}
			} else if (interval.equals("Months")) {
				if (dataView.equals("month") || dataView.equals("quarterly")) {
					return false;
				} else {
					return true;
				}
			} else if (interval.equals("Years")) {
				return true;
			}
		}
		// default
		return false;
	}

	/**
	 * Test if the positions are at the same interval.
	 */
	private boolean isSameInterval(String interval, PriceBar currBar, PriceBar nextBar) {
		// The first bar argument is the earlier bar. Each interval compares calendar fields of
		// both bars, with the year included so the same week or month number in another year does
		// not match. Any other interval, including "Length", returns false.
		if (interval.equals("Session")) {
			// Two bars belong to the same session exactly when their tradeCount values are equal.
			if (currBar.tradeCount == nextBar.tradeCount) {
				return true;
			}
		} else if (interval.equals("Weeks")) {
			// convert the dates to a utc time
			long first = getChart().toBarTime(currBar.openInterest, currBar.status);
			long second = getChart().toBarTime(nextBar.openInterest, nextBar.status);
			// now use the calendar class to determine month, week and year
			CalendarClock calendar = CalendarClock.getServerCalendar();
			calendar.setTimeInMillis(first);
			int firstYear = calendar.getField(Calendar.YEAR);
			int firstWeek = calendar.getField(Calendar.WEEK_OF_YEAR);
			calendar.setTimeInMillis(second);
			int nextYear = calendar.getField(Calendar.YEAR);
			int nextWeek = calendar.getField(Calendar.WEEK_OF_YEAR);
			// The borrowed calendar is handed back before the fields are compared.
			CalendarClock.setServerCalendar(calendar);

			if (firstYear == nextYear && firstWeek == nextWeek) {
				return true;
			}
		} else if (interval.equals("Months")) {
			// convert the dates to a utc time
			long first = getChart().toBarTime(currBar.openInterest, currBar.status);
			long second = getChart().toBarTime(nextBar.openInterest, nextBar.status);
			// now use the calendar class to determine month, week and year
			CalendarClock calendar = CalendarClock.getServerCalendar();
			calendar.setTimeInMillis(first);
			int firstYear = calendar.getField(Calendar.YEAR);
			int firstMonth = calendar.getField(Calendar.MONTH);
			calendar.setTimeInMillis(second);
			int nextYear = calendar.getField(Calendar.YEAR);
			int nextMonth = calendar.getField(Calendar.MONTH);
			CalendarClock.setServerCalendar(calendar);

			if (firstYear == nextYear && firstMonth == nextMonth) {
				return true;
			}
		} else if (interval.equals("Years")) {
			// convert the dates to a utc time
			long first = getChart().toBarTime(currBar.openInterest, currBar.status);
			long second = getChart().toBarTime(nextBar.openInterest, nextBar.status);
			// now use the calendar class to determine month, week and year
			CalendarClock calendar = CalendarClock.getServerCalendar();
			calendar.setTimeInMillis(first);
			int firstYear = calendar.getField(Calendar.YEAR);
			calendar.setTimeInMillis(second);
			int nextYear = calendar.getField(Calendar.YEAR);
			CalendarClock.setServerCalendar(calendar);

			if (firstYear == nextYear) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Method to find the first bar in the interval.  Note that this 
	 * will determine the interval based on the chart resolution.
	 */
	private PriceBar findIntervalStart(String interval, PriceBar position) {
		// Returns null when the bar is not in the collection, and the bar itself when it is first
		// or the interval is "Length".
		PriceBar result = null;
		try {
			SeriesAccessor series = getPriceSeries();
			SeriesCollection bars = getChart().getBars();
			int index = bars.indexOf(position);
			if (index == 0) {
				result = position;
			} else if (index > 0) {
				result = position;
				if (!interval.equals("Length")) {
					// Walks backward until the first bar from another interval. Bars for which
					// isValid is true are passed over without ending the walk.
					for(int nextIndex = index - 1; nextIndex >= 0; nextIndex--) {
						PriceBar next = bars.get(nextIndex);
						if (series.isValid(next) == false) {
							if (isSameInterval(interval, next, position)) {
								result = next;
							} else {
								break;
							}
						}
					}
				}
			}

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "VWAP - determine first bar in interval");
		}
		
		return result;
	}

	/**
	 * Compute the typical price value for the bar. The typical price is defined as 1/3 of (high + low + close)
	 * 
	 */
	final double getTypicalPrice(Object position) {
		double ret = Double.NaN;

		try {
			// Cached under "TP", the same key computeStdDev uses for its running value.
			ret = getValue(position, "TP");
			if (Double.isNaN(ret)) {
				ret = computeTypicalPrice(position);
				this.putValue(position, "TP", ret);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "VWAP - compute Typical Price Value for the band");
		}
		
		return ret;
	}

	/**
	 * Compute the Volume Value for the bar.
	 */
	final double getVolumeValue(Object position) {
		double ret = Double.NaN;

		try {
			// Cached under "VVS"; a NaN volume is read again on every call.
			ret = getValue(position, "VVS");
			if (Double.isNaN(ret)) {
				ret = this.volume.value(position);
				this.putValue(position, "VVS", ret);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "VWAP - compute Volume Value for the band");
		}
		
		return ret;
	}
	
	/**
	 * Compute the typical price times the volume for the bar.
	 */
	final double getTypicalPriceVolume(Object position) {
		double ret = Double.NaN;

		try {
			ret = this.getValue(position, "TPVVS");
			if (Double.isNaN(ret)) {
				ret = this.typicalPriceSource.value(position) * this.volumeValueSource.value(position);
				this.putValue(position, "TPVVS", ret);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "VWAP - compute TP * V Value for the band");
		}
		
		return ret;
	}
	
	/**
	 * Compute the typical price value for the bar. The typical price is defined as 1/3 of (high + low + close)
	 * 
	 */
	private double computeTypicalPrice(Object position) {
		double ret = Double.NaN;

		try {
			// Example: high 12, low 9 and close 10.5 give (12 + 9 + 10.5) / 3 = 10.5.
			ret = (this.highPrice.value(position) + this.lowPrice.value(position) + this.closePrice.value(position)) / 3.0;
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "VWAP - compute the typical price");
		}
		
		return ret;
	}


	@Override
	protected String buildName() {
		// Example names: "VWAP(15)" for Length 15 and "VWAP(S)" for Session, with getTypeName
		// supplying the leading text.
		StringBuilder builder = StringBuilderPool.borrow();

		try {
			builder.append(getTypeName());
			builder.append('(');
			String interval = (String)getProperty("Interval").getValue();
			if (interval.equals("Length")) {
				builder.append(((Integer)getProperty("Length").getValue()).intValue());
			} else if (interval.equals("Session")) {
				builder.append('S');
			} else if (interval.equals("Weeks")) {
				builder.append('W');
			} else if (interval.equals("Months")) {
				builder.append('M');
			} else if (interval.equals("Years")) {
				builder.append('Y');
			}
			builder.append(')');
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "VWAP - create description");
		} 

		// The text is taken before the builder goes back to the pool. After an error the partial
		// name is still returned.
		String ret = builder.toString();
		StringBuilderPool.recycle(builder);
		return ret;
	}

	/**
	 * Indices 1 to 6 get band sources; each pair of numbers names the neighbouring line toward the
	 * VWAP (0 for the VWAP itself) and the line's own multiple, e.g. index 3 (+2 STD) gets 1 and
	 * 2. All other indices use the base class.
	 */
	@Override
	protected DataSetProvider createSource(int index) {		
		switch(index) {
		case 1:
			return new VwapBandSource(this, index, 0, 1);			
		case 2:
			return new VwapBandSource(this, index, 0, -1);
		case 3:
			return new VwapBandSource(this, index, 1, 2);			
		case 4:
			return new VwapBandSource(this, index, -1, -2);
		case 5:
			return new VwapBandSource(this, index, 2, 3);			
		case 6:
			return new VwapBandSource(this, index, -2, -3);
		}

		return super.createSource(index);
	}
}
