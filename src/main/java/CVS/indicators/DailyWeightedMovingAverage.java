/*
 * Plots a linear-weighted moving average of one selectable bar price. The bars come from a one-day
 * chart when the attached chart's instrument name is not day, week, month, quarterly or yearly,
 * and from the attached chart itself otherwise. setDataSet moves a point listener to the new chart
 * and then replaces the daily chart, handing that work to a DailyChartThread when called on the
 * Swing event thread. computeComponentValue caches each point's result and rebuilds the
 * weighted-average operation whenever the chart's series accessor changes. selectedPriceValue
 * supplies per-bar prices from sources that recalculate must create first.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractChartController;
import CVS.chart.AbstractIndicator;
import CVS.chart.ChartDescriptor;
import CVS.chart.ChartFactory;
import CVS.chart.ChartFactoryHook;
import CVS.chart.DataSource2;
import CVS.chart.IndicatorGroup;
import CVS.chart.LookbackLimit;
import CVS.chart.ModeFlags;
import CVS.chart.NamedItem;
import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.indicators2.LinearWeightedAverage;
import CVS.candle.pattern.BarFirstValue;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.candle.pattern.MedianPrice;
import CVS.candle.pattern.OhlcAverage;
import CVS.candle.pattern.TypicalPrice;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.properties.PropertyFactory;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.util.Vector;

public class DailyWeightedMovingAverage extends AbstractIndicator {

	//sources of the selectable price values
	private ClosePrice closeSource;
	private LowPrice lowSource;
	private HighPrice highSource;
	private BarFirstValue openSource;
	private MedianPrice hlMidSource;
	private TypicalPrice hlcMidSource;
	private OhlcAverage hlcoMidSource;

	/**
	 * Rebuilt by refreshWmaOperation only when the chart's series accessor is a different object
	 * from lastSource.
	 */
	private LinearWeightedAverage wmaOperation;
	/**
	 * Stays null when no chart is attached, the instrument is null, or its name is day or longer;
	 * computeComponentValue then uses the attached chart.
	 */
	private AbstractChart dailyChart;
	/**
	 * Compared by identity, not equals, to decide whether wmaOperation must be rebuilt.
	 */
	SeriesAccessor lastSource;
	private DwmaPriceSource settings = new DwmaPriceSource(this);
	/**
	 * Registered with the attached chart in setDataSet, and removed from it on a chart change and
	 * in dispose.
	 */
	private PointListener pointListener;

	public DailyWeightedMovingAverage() {
		setShowAll(true);
		setCategory(IndicatorGroup.AVERAGES);
		setType("DWMA");
		setDescription("Daily Weighted Moving Average");
		pointListener = new PointListener(this);
		addComponent("DWMA", "Lines");

		PropertyFactory t1 = PropertyFactory.getInstance();

		// These seven names must match the strings compared in selectedPriceValue exactly; a name
		// missing there yields NaN.
		Vector vector = new Vector(7);
		vector.addElement("Close");
		vector.addElement("Open");
		vector.addElement("High");
		vector.addElement("Low");
		vector.addElement("HL MidPoint");
		vector.addElement("HLC MidPoint");
		vector.addElement("HLCO MidPoint");
		addProperty(t1.stringProperty("Price", "Close", vector
				.elements()));
		addProperty(t1.intProperty("Length", 10, 1, 10000));

		addNamePart("Price");
		addNamePart("Length");

		setComponentProperty("DWMA", "Line Color", new Color(22, 132, 35));
		setComponentProperty("DWMA", "Line Width", Integer.valueOf(2));
		setComponentProperty("DWMA", "Line Style", "Continuous");
	}

	@Override
	public void dispose() {

		if (isDisposed()) {
			return;
		}
		// The listener is detached before being nulled so the chart no longer holds or calls it.
		if (dataSet != null) {
			dataSet.removeModule(pointListener);
		}
		pointListener = null;
		clearDailyChart();
		this.lowSource = null;
		this.highSource = null;
		this.closeSource = null;
		this.openSource = null;
		this.hlMidSource = null;
		this.hlcMidSource = null;
		this.hlcoMidSource = null;
		this.wmaOperation = null;
		this.lastSource = null;
		super.dispose();
	}

	@Override
	protected void recalculate() {

		// selectedPriceValue dereferences these sources without null checks, so it must not run
		// before this.
		this.highSource = new HighPrice();
		this.lowSource = new LowPrice();
		this.closeSource = new ClosePrice();
		this.openSource = new BarFirstValue();
		this.hlMidSource = new MedianPrice();
		this.hlcMidSource = new TypicalPrice();
		this.hlcoMidSource = new OhlcAverage();
	}

	@Override
	public void setDataSet(AbstractChart ds) {
		AbstractChart chart = ds;
		// The listener leaves the previous chart before super.setDataSet replaces dataSet, because
		// that reference is gone afterwards.
		if (dataSet != null) {
			dataSet.removeModule(pointListener);
		}
		super.setDataSet(chart);
		if (chart != null) {
			chart.addModule(pointListener);
		}
		// Off the event thread the old daily chart is cleared before the new one is attached, so
		// its markDone always runs before the reference is overwritten.
		if (SwingUtils.isOnEventThread()) {
			new DailyChartThread(this, "Set Daily Chart in DWMA", chart).start();
		} else {
			clearDailyChart();
			attachDailyChart(chart);
		}
	}

	/**
	 * Repeated calls do nothing once the field is null.
	 */
	final void clearDailyChart() {
		if (dailyChart != null) {
			dailyChart.markDone();
			dailyChart = null;
		}
	}

	final void attachDailyChart(AbstractChart ds) {
		if (isDisposed()) {
			return;
		}
		AbstractChart chart = ds;
		if (chart != null) {
			NamedItem interval1 = chart.getSymbolInfo().getInstrument();
			// A null instrument, or one named day, week, month, quarterly or yearly, gets no daily
			// chart.
			if (interval1 != null
					&& !interval1.getName().equals("day")
					&& !interval1.getName().equals("week")
                    && !interval1.getName().equals("month")
                    && !interval1.getName().equals("quarterly")
                    && !interval1.getName().equals("yearly")) {
                // The cast requires the chart to also be an AbstractChartController; any other
                // chart throws ClassCastException here.
                Contract contract = ((AbstractChartController) chart).getContract();
                // Describes a chart of the same contract, keyed by the contract's string form, at
                // an interval of one day.
                LookbackLimit bcp = ChartFactory.buildPeriod("day", 1);
				ChartDescriptor cd = new ChartDescriptor(contract.toString(), "day", 1, bcp);
				ChartFactoryHook cr = chart.createRenderer();
				if (cd != null) {
					dailyChart = cr.createChart(cd, new DataSource2(),
							ModeFlags.startOnly(), chart.getInstrument());
					reset();
				}
			}
		}
	}

	@Override
	protected double computeComponentValue(String s, Object obj) {
		// NaN marks an empty cache slot, so a NaN result stored below is recomputed on every call.
		double res = getValue(obj, s);
		if (!Double.isNaN(res)) {
			return res;
		}
		try {
			Integer length = (Integer) getProperty("Length")
					.getValue();
			// The field is read once, so the null check and the uses below see the same chart even
			// if clearDailyChart runs meanwhile.
			AbstractChart chart = dailyChart;
			if (chart != null) {
				PriceBar p = (PriceBar) obj;
				// The daily bar is looked up by the point's openInterest and status fields; if
				// none is found, res stays NaN.
				PriceBar dp = chart.getPointAtTime(p.openInterest,
						p.status);
				refreshWmaOperation(chart);
				if (dp != null) {
					res = wmaOperation.compute(dp, settings, length);
				}
			} else {
				chart = getDataSet();
				if (chart != null) {
					refreshWmaOperation(chart);
					res = wmaOperation.compute(obj, settings, length);
				}
			}
			putValue(obj, s, res);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "DWMA - compute component value");
		}
		return res;
	}

    /**
     * Returns the per-bar price, cached under DWVS1; for example, Price "HL MidPoint" returns
     * MedianPrice's value. A name matching none of the branches leaves the NaN read from the
     * cache.
     */
    final double selectedPriceValue(final Object obj) {

        double res = getValue(obj, "DWVS1");
        if (!Double.isNaN(res)) {
            return res;
        }

        String s = (String) getProperty("Price").getValue();
        if (s.equals("High")) {
            res = highSource.value(obj);
        } else if (s.equals("Low")) {
            res = lowSource.value(obj);
        } else if (s.equals("Open")) {
            res = openSource.value(obj);
        } else if (s.equals("Close")) {
            res = closeSource.value(obj);
        } else if (s.equals("HL MidPoint")) {
            res = hlMidSource.value(obj);
        } else if (s.equals("HLC MidPoint")) {
            res = hlcMidSource.value(obj);
        } else if (s.equals("HLCO MidPoint")) {
            res = hlcoMidSource.value(obj);
        }

        putValue(obj, "DWVS1", res);
        return res;
    }

    private void refreshWmaOperation(final AbstractChart ds) {

        try {
            SeriesAccessor obj = ds.getStartTime();
            if (lastSource != obj) {
                lastSource = obj;
                wmaOperation = new LinearWeightedAverage(settings, obj);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(),
                    "DWMA - set WMA operation");
        }
    }

    /**
     * Recomputes the latest session by walking back from the end of p's point list while
     * tradeCount equals p.tradeCount. With tradeCounts [1,1,2,2,2] and p.tradeCount 2, indices 4,
     * 3 and 2 are updated, and the walk stops at 1. Index 0 is never updated, even when it
     * matches.
     */
    final void updateFromLastSession(final PriceBar p) {

        try {
            int sessionId = p.tradeCount;
            // Uses the attached chart's accessor, not the daily chart's.
            SeriesAccessor pl = dataSet.getStartTime();
            ObjectListView field = pl.getPointFor(p);
            // The list is locked for the whole walk so its size and elements cannot change under
            // the index.
            synchronized (field.getList()) {
                int i = field.size() - 1;
                do {
                    if (i <= 0
                            || ((PriceBar) field.get(i)).tradeCount != sessionId) {
                        break;
                    }
                    updateAll(field.get(i));
                    i--;
                } while (true);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(),
                    "DSMA - update points from last session");
        }
    }
}
