/*
 * Builds chart objects for three data source kinds (server, provider and XLS file), picks a
 * concrete class from the descriptor's period code, and loads each chart straight away. Each
 * public create method checks its input, creates the chart through a private per-source switch,
 * and copies provider styling onto ChartBase instances when the source is a provider. It keeps the
 * chart in an active list only while loadData runs. A chart is returned only if loading leaves it
 * unfinished; a finished chart is marked done and null is returned. Static helpers turn the same
 * period codes into display labels and LookbackLimit values, which can be capped by the limits
 * that ExchangesData reports.
 */
package CVS.chart;

import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractType;
import CVS.contract.ExchangesData;
import CVS.contract.ProvisioningLimits;

import java.util.Vector;

/**
 * Central factory used to create and load chart elements.
 */

public class ChartFactory implements ChartFactoryHook {
    /**
     * Created lazily: getInstance builds it on the first call and returns the same object on later
     * calls.
     */
    private static ChartFactory instance = null;
    /**
     * Holds a chart only while its loadData call runs, because the finally block in createChart
     * removes it again. activePfCharts and activeSpreads play the same role for createPfChart and
     * createSpread.
     */
    private Vector activeCharts = new Vector(1);
    private Vector activePfCharts = new Vector(1);
    private Vector activeSpreads = new Vector(1);

    private ChartFactory() {
    }

    public static ChartFactory getInstance() {
        if (instance == null)
            instance = new ChartFactory();

        return instance;
    }

    /**
     * Creates and loads a price chart. A null descriptor or code gives null, and a null source is
     * replaced by a default DataSource2. Every source except XLS also needs a contract found under
     * the descriptor's name. Exceptions in each stage go to ErrorReporter and are not thrown, so
     * the caller gets either a chart or null.
     */
    @Override
    public AbstractChart createChart(ChartDescriptor chartType, DataSource2 dataSource, ModeFlags modeFlags, ChartSettings2 settings) {
        AbstractChart chart = null;
        try {
            if (chartType == null || chartType.getCode() == null)
                return null;

            if (dataSource == null)
                dataSource = new DataSource2();

            Contract contract = ContractFactory.getInstance().findContract(chartType.getName());
            // XLS charts read from a file and need no contract; every other source type returns
            // null when no contract is found.
            if (dataSource.getType() != DataSourceType.XLS_FILE) {
                if (contract == null)
                    return null;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Chart - create a chart without initing it - invalid parameters!");
        }
        try {
            // Dispatch by source type; any type other than these three leaves chart null, so
            // nothing is loaded.
            if (dataSource.getType() == DataSourceType.SERVER)
                chart = createChartByType(chartType, dataSource, settings);
            else if (dataSource.getType() == DataSourceType.PROVIDER) {
                chart = createChartByType(chartType, dataSource, settings);
                // Provider charts take their series options and line descriptor from the provider
                // source, but only when the created class extends ChartBase.
                if (chart instanceof ChartBase) {
                    ChartBase base = (ChartBase) chart;
                    ProviderSource provSource = dataSource.getProviderSource();
                    base.setSeriesStyle(provSource.getOptions());
                    base.setLineStyle(provSource.getDescriptor());
                }
            } else if (dataSource.getType() == DataSourceType.XLS_FILE)
                chart = createXlsChart(chartType, dataSource, settings);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Chart - create chart without initing it");
        }
        if (chart != null) {
            try {
                // The chart is registered only for the length of loadData; the finally block
                // removes it even when loading throws.
                activeCharts.addElement(chart);
                try {
                    chart.loadData(modeFlags);
                } finally {
                    activeCharts.removeElement(chart);
                }

                // A chart still unfinished after loading is the usable result. A finished one is
                // marked done and dropped, so the caller gets null.
                if (!chart.isFinished())
                    return chart;

                chart.markDone();
                chart = null;
            } catch (Throwable t) {
                ErrorReporter.report(t, getClass(), "Charts - create chart - initialization issues!");
            }
        }
        return chart;
    }

    /**
     * Maps the descriptor's code to a concrete loader for server and provider sources; errors are
     * reported and give null.
     */
    private AbstractChart createChartByType(ChartDescriptor chartType, DataSource2 dataSource, ChartSettings2 settings) {
        ChartLoader chart = null;
        try {
            ContractFactory cFactory = ContractFactory.getInstance();
            Contract contract = cFactory.findContract(chartType.getName());
            String type = chartType.getCode();

            // A synthetic-price contract of type NC always gets TransformedOverlay, whatever the
            // code. Otherwise each of the codes tick, volume, pchange, prange, intraday, day,
            // week, month, quarterly and yearly picks one class, and any other code returns null.
            if (cFactory.isSynthPrice(contract) && cFactory.asSynthPrice(contract).getType() == ContractType.NC)
                chart = new TransformedOverlay(chartType, dataSource, settings);
            else if (type.equals("tick"))
                chart = new TimeBasedSeries(chartType, dataSource, settings);
            else if (type.equals("volume"))
                chart = new VolumeChart(chartType, dataSource, settings);
            else if (type.equals("pchange"))
                chart = new ChartSeriesLoader(chartType, dataSource, settings);
            else if (type.equals("prange"))
                chart = new ChartHistoryLoader(chartType, dataSource, settings);
            else if (type.equals("intraday"))
                chart = new IntradayChart(chartType, dataSource, settings);
            else if (type.equals("day"))
                chart = new ChartDataManager(chartType, dataSource, settings);
            else if (type.equals("week"))
                chart = new WeekAlignedTask(chartType, dataSource, settings);
            else if (type.equals("month"))
                chart = new TimestampAdjuster(chartType, dataSource, settings);
            else if (type.equals("quarterly"))
                chart = new MonthlyPriceSeries(chartType, dataSource, settings);
            else if (type.equals("yearly"))
                chart = new SessionRollupTask(chartType, dataSource, settings);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Chart - create chart without initing it");
        }
        return chart;
    }

    /**
     * Gives the same codes their XLS classes and has no synthetic-price check; an unknown code
     * returns null, and errors are reported rather than thrown.
     */
    private AbstractChart createXlsChart(ChartDescriptor chartType, DataSource2 dataSource, ChartSettings2 settings) {
        ExcelChartBase chart = null;
        try {
            String type = chartType.getCode();
            if (type.equals("tick"))
                chart = new TickChart(chartType, dataSource, settings);
            else if (type.equals("volume"))
                chart = new VolumeChart2(chartType, dataSource, settings);
            else if (type.equals("pchange"))
                chart = new PercentChangeChart(chartType, dataSource, settings);
            else if (type.equals("prange"))
                chart = new PriceRangeChart(chartType, dataSource, settings);
            else if (type.equals("intraday"))
                chart = new IntradaySeries(chartType, dataSource, settings);
            else if (type.equals("day"))
                chart = new DayAlignedTask(chartType, dataSource, settings);
            else if (type.equals("week"))
                chart = new WeekChart(chartType, dataSource, settings);
            else if (type.equals("month"))
                chart = new MonthlyAggregateSeries(chartType, dataSource, settings);
            else if (type.equals("quarterly"))
                chart = new QuarterlyChart(chartType, dataSource, settings);
            else if (type.equals("yearly"))
                chart = new YearlyAggregate(chartType, dataSource, settings);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Chart - create XLS chart without initing it");
        }
        return chart;
    }

    /**
     * Spread form of the hook method; it only delegates to createSpread.
     */
    @Override
    public AbstractChart createChart(SpreadDescriptor spread, DataSource2 dataSource, ModeFlags modeFlags, ChartSettings2 settings) {
        return createSpread(spread, dataSource, modeFlags, settings);
    }

    /**
     * Creates and loads a spread chart in the same steps as createChart. Only server sources are
     * checked first: they need a descriptor with a result type and a nonzero leg count, or null is
     * returned. Provider and XLS sources skip that check.
     */
    public AbstractChart createSpread(SpreadDescriptor resType, DataSource2 dataSource, ModeFlags modeFlags, ChartSettings2 settings) {
        AbstractChart chart = null;
        try {
            if (dataSource == null)
                dataSource = new DataSource2();

            if (dataSource.getType() == DataSourceType.SERVER) {
                if (resType == null || resType.getResType() == null || resType.getLegCount() == 0)
                    return null;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Charts - create a spread - invalid parameters!");
        }

        try {
            if (dataSource.getType() == DataSourceType.SERVER)
                chart = createSpreadByType(resType, dataSource, settings);
            else if (dataSource.getType() == DataSourceType.PROVIDER) {
                chart = createSpreadByType(resType, dataSource, settings);
                if (chart instanceof ChartBase) {
                    ChartBase base = (ChartBase) chart;
                    ProviderSource provSource = dataSource.getProviderSource();
                    base.setSeriesStyle(provSource.getOptions());
                    base.setLineStyle(provSource.getDescriptor());
                }
            } else if (dataSource.getType() == DataSourceType.XLS_FILE)
                chart = createXlsSpread(resType, dataSource, settings);

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Charts - create a spread");
        }

        if (chart != null) {
            try {
                activeSpreads.addElement(chart);
                try {
                    chart.loadData(modeFlags);
                } finally {
                    activeSpreads.removeElement(chart);
                }
                // Same rule as for charts: only an unfinished spread is returned, while a finished
                // one is marked done and null is returned.
                if (chart.isFinished()) {
                    chart.markDone();
                    chart = null;
                }
            } catch (Throwable t) {
                ErrorReporter.report(t, getClass(), "Charts - initialize spread");
            }
        }

        return chart;
    }

    /**
     * Spread classes for server and provider sources, chosen by the descriptor's result type; an
     * unknown type returns null.
     */
    private AbstractChart createSpreadByType(SpreadDescriptor resType, DataSource2 dataSource, ChartSettings2 settings) {
        SpreadChart chart = null;
        try {
            String type = resType.getResType();
            if (type.equals("intraday"))
                chart = new DailyRangeSeries(resType, dataSource, settings);
            else if (type.equals("day"))
                chart = new ChartTimeAligner(resType, dataSource, settings);
            else if (type.equals("week"))
                chart = new WeekAlignedFallbackTask(resType, dataSource, settings);
            else if (type.equals("month"))
                chart = new OffsetTimestampAdjuster(resType, dataSource, settings);
            else if (type.equals("tick"))
                chart = new SeriesInitializer(resType, dataSource, settings);
            else if (type.equals("volume"))
                chart = new DefaultRollupTask(resType, dataSource, settings);
            else if (type.equals("pchange"))
                chart = new MomentSeriesLoader(resType, dataSource, settings);
            else if (type.equals("prange"))
                chart = new ChartStreamLoader(resType, dataSource, settings);
            else if (type.equals("quarterly"))
                chart = new MonthlyIndexSeries(resType, dataSource, settings);
            else if (type.equals("yearly"))
                chart = new RollupTask(resType, dataSource, settings);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Charts - create a spread");
        }
        return chart;
    }

    /**
     * Spread classes for XLS sources, keyed by the same result-type strings; an unknown type
     * returns null.
     */
    private AbstractChart createXlsSpread(SpreadDescriptor resType, DataSource2 dataSource, ChartSettings2 settings) {
        ExcelSpreadBase chart = null;
        try {
            String type = resType.getResType();
            if (type.equals("intraday"))
                chart = new FixedIntervalSeries(resType, dataSource, settings);
            else if (type.equals("day"))
                chart = new DayAlignedFallbackTask(resType, dataSource, settings);
            else if (type.equals("week"))
                chart = new WeeklyAggregate(resType, dataSource, settings);
            else if (type.equals("month"))
                chart = new DailyAggregateSeries(resType, dataSource, settings);
            else if (type.equals("tick"))
                chart = new TickChartSource(resType, dataSource, settings);
            else if (type.equals("volume"))
                chart = new VolumeChartSource(resType, dataSource, settings);
            else if (type.equals("pchange"))
                chart = new PercentChangeSeries(resType, dataSource, settings);
            else if (type.equals("prange"))
                chart = new PriceRangeSeries(resType, dataSource, settings);
            else if (type.equals("quarterly"))
                chart = new DayChart(resType, dataSource, settings);
            else if (type.equals("yearly"))
                chart = new QuarterlyAggregate(resType, dataSource, settings);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Charts - create a spread");
        }
        return chart;
    }

    /**
     * Creates and loads a point-and-figure chart from a spec. Server and provider sources both use
     * ChartDataSeries and XLS uses ExcelDataChart. Sources other than XLS need a contract found
     * under the spec's name.
     */
    public AbstractChart createPfChart(PFChartSpec spec, DataSource2 dataSource, ModeFlags modeFlags, ChartSettings2 settings) {
        if (spec == null)
            return null;

        Contract contract = ContractFactory.getInstance().findContract(spec.getName());
        if (dataSource.getType() != DataSourceType.XLS_FILE) {
            if (contract == null)
                return null;
        }

        AbstractChart pfChart = null;
        try {
            if (dataSource.getType() == DataSourceType.SERVER) {
                pfChart = new ChartDataSeries(spec, dataSource, settings);
            } else if (dataSource.getType() == DataSourceType.PROVIDER) {
                pfChart = new ChartDataSeries(spec, dataSource, settings);
                if (pfChart instanceof ChartBase) {
                    ChartBase base = (ChartBase) pfChart;
                    ProviderSource provSource = dataSource.getProviderSource();
                    base.setSeriesStyle(provSource.getOptions());
                    base.setLineStyle(provSource.getDescriptor());
                }
            } else if (dataSource.getType() == DataSourceType.XLS_FILE) {
                pfChart = new ExcelDataChart(spec, dataSource, settings);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Chart - load a PF chart");
        }

        // Unlike createChart and createSpread, this block has no catch. An exception from loadData
        // therefore reaches the caller, after the finally block has removed the chart from
        // activePfCharts.
        if (pfChart != null) {
            activePfCharts.addElement(pfChart);
            try {
                pfChart.loadData(modeFlags);
            } finally {
                activePfCharts.removeElement(pfChart);
            }

            if (pfChart.isFinished()) {
                pfChart.markDone();
                pfChart = null;
            }
        }
        return pfChart;
    }

    /**
     * Builds a display label from a period code and a count. When local is set the words come from
     * the Charts message bundle; otherwise fixed English text is used. A code not handled below is
     * returned unchanged.
     */
    public static String getPeriodLabel(String code, int period, boolean local) {
        String res = code;

        if (code.equals("tick")) {
            // For example, tick with 1 gives "1 Tick" and tick with 5 gives "5 Ticks".
            res = String.valueOf(period) + " ";
            if (period == 1)
                res += local ? Messages.getMessage("Charts", "tick_view") : "Tick";
            else
                res += local ? Messages.getMessage("Charts", "Ticks") : "Ticks";
        } else if (code.equals("volume")) {
            res = local ? Messages.getMessage("Charts", "Volume") : "Volume";
            res += " " + String.valueOf(period);
        } else if (code.equals("pchange")) {
            res = local ? Messages.getMessage("Charts", "Price Change") : "Price Change";
            res += " " + String.valueOf(period);
        }
        // This chain starts a new if rather than an else-if, so tick, volume and pchange labels
        // pass through it without a match and keep the text set above.
        if (code.equals("prange")) {
            res = local ? Messages.getMessage("Charts", "id_price_range") : "Price Range";
            res += " " + String.valueOf(period);
        } else if (code.equals("intraday")) {
            res = String.valueOf(period) + " ";
            if (period == 1)
                res += local ? Messages.getMessage("Charts", "Minute") : "Minute";
            else if (period >= 60 && (period % 60) == 0) {
                int hours = period / 60;
                res = String.valueOf(hours) + " ";
                if (hours == 1)
                    res += local ? Messages.getMessage("Charts", "Hour") : "Hour";
                else
                    res += local ? Messages.getMessage("Charts", "Hours") : "Hours";
            } else
                res += local ? Messages.getMessage("Charts", "Minutes") : "Minutes";
        } else if (code.equals("day"))
            res = local ? Messages.getMessage("Charts", "daily_view") : "Daily";
        else if (code.equals("week"))
            res = local ? Messages.getMessage("Charts", "weekly_view") : "Weekly";
        else if (code.equals("month"))
            res = local ? Messages.getMessage("Charts", "monthly_view") : "Monthly";
        else if (code.equals("quarterly"))
            res = local ? Messages.getMessage("Charts", "quarterly_view") : "Quarterly";
        else if (code.equals("yearly"))
            res = local ? Messages.getMessage("Charts", "id_yearly_view") : "Yearly";
        return res;
    }

    /**
     * Returns a default LookbackLimit for a period code, or null for an unknown code. Intraday,
     * tick, volume, pchange and prange use kind 1; day and longer codes use kind 2.
     */
    public static LookbackLimit buildPeriod(String code, int period) {
        LookbackLimit limit = null;
        if (code.equals("intraday")) {
            int desiredUnits = period;
            // Intraday periods are grouped into buckets: up to 1 gives 1, up to 5 gives 5, up to
            // 15 gives 10, up to 30 gives 20, up to 60 gives 40, and above 60 gives -1. For
            // example, 10 lands in the third bucket and gives 10, and 45 gives 40.
            if (period <= 1)
                desiredUnits = 1;
            else if (period <= 5)
                desiredUnits = 5;
            else if (period <= 15)
                desiredUnits = 10;
            else if (period <= 30)
                desiredUnits = 20;
            else if (period <= 60)
                desiredUnits = 40;
            else
                desiredUnits = -1;
            limit = new LookbackLimit((byte) 1, desiredUnits);
        } else if (code.equals("tick")) {
            // Tick, volume, pchange and prange ignore period and always use a unit count of 1.
            limit = new LookbackLimit((byte) 1, 1);
        } else if (code.equals("volume")) {
            limit = new LookbackLimit((byte) 1, 1);
        } else if (code.equals("pchange")) {
            limit = new LookbackLimit((byte) 1, 1);
        } else if (code.equals("prange")) {
            limit = new LookbackLimit((byte) 1, 1);
        } else if (code.equals("day")) {
            limit = new LookbackLimit((byte) 2, 2);
        } else if (code.equals("week")) {
            limit = new LookbackLimit((byte) 2, 10);
        } else if (code.equals("month")) {
            limit = new LookbackLimit((byte) 2, 30);
        }
        // Quarterly and yearly are checked in a separate if after the first chain, and both use
        // 30, like month.
        if (code.equals("quarterly")) {
            limit = new LookbackLimit((byte) 2, 30);
        } else if (code.equals("yearly")) {
            limit = new LookbackLimit((byte) 2, 30);
        }
        return limit;
    }

    /**
     * Builds a LookbackLimit from the maximum set for the code in ExchangesData rather than from a
     * caller's value. Returns null when no positive maximum is set or when the code is unknown.
     */
    public static LookbackLimit parsePeriod(String selPeriodCode) {
        int days = getMaxBars(selPeriodCode);
        if (days == Integer.MAX_VALUE)
            return null;
        else if (selPeriodCode.equals("tick")
                || selPeriodCode.equals("volume")
                || selPeriodCode.equals("pchange")
                || selPeriodCode.equals("prange")
                || selPeriodCode.equals("intraday"))
            return new LookbackLimit((byte) 1, days);
        else if (selPeriodCode.equals("day")
                || selPeriodCode.equals("week")
                || selPeriodCode.equals("month")
                || selPeriodCode.equals("quarterly")
                || selPeriodCode.equals("yearly"))
            return new LookbackLimit((byte) 2, days);
        else
            return null;
    }

    /**
     * Like buildPeriod, but passes period through unchanged: kind 1 for intraday, tick, volume,
     * pchange and prange, and kind 2 for day through yearly. Any other code gives null.
     */
    public static LookbackLimit buildPeriodFixed(String code, int period) {
        if (code.equals("intraday")) {
            return new LookbackLimit((byte) 1, period);
        } else if (code.equals("tick")
                || code.equals("volume")
                || code.equals("pchange")
                || code.equals("prange")) {
            return new LookbackLimit((byte) 1, period);
        } else if (code.equals("day")
                || code.equals("week")
                || code.equals("month")
                || code.equals("quarterly")
                || code.equals("yearly")) {
            return new LookbackLimit((byte) 2, period);
        }
        return null;
    }

    // Returns Integer.MAX_VALUE when no positive limit is provisioned for the type.
    private static int getMaxBars(String type) {
        // Each code reads its own limit slot. Day, week and the month-like codes convert through
        // getYearCount, while intraday, tick, volume, pchange and prange use the raw value.
        ProvisioningLimits limits = ExchangesData.getInstance().getLimits();

        int limit = Integer.MAX_VALUE;
        if (type.equals("day")) {
            long daysLimit = limits.getLimit(0);
            // Only a positive limit counts; -1, 0 and negative values leave Integer.MAX_VALUE. For
            // example, an intraday slot holding 500 returns 500.
            if (daysLimit != -1 && daysLimit != 0 && daysLimit > 0)
                limit = (int) limits.getYearCount(daysLimit);
        } else if (type.equals("intraday")) {
            long minsLimit = limits.getLimit(3);
            if (minsLimit != -1 && minsLimit != 0 && minsLimit > 0)
                limit = (int) (minsLimit);
        } else if (type.equals("tick")) {
            long minsLimit = limits.getLimit(4);
            if (minsLimit != -1 && minsLimit != 0 && minsLimit > 0)
                limit = (int) (minsLimit);
        } else if (type.equals("volume")) {
            long minsLimit = limits.getLimit(5);
            if (minsLimit != -1 && minsLimit != 0 && minsLimit > 0)
                limit = (int) (minsLimit);
        } else if (type.equals("pchange")) {
            long minsLimit = limits.getLimit(6);
            if (minsLimit != -1 && minsLimit != 0 && minsLimit > 0)
                limit = (int) (minsLimit);
        } else if (type.equals("prange")) {
            long minsLimit = limits.getLimit(8);
            if (minsLimit != -1 && minsLimit != 0 && minsLimit > 0)
                limit = (int) (minsLimit);
        } else if (type.equals("week")) {
            long weekLimit = limits.getLimit(1);
            if (weekLimit != -1 && weekLimit != 0 && weekLimit > 0)
                limit = (int) limits.getYearCount(weekLimit);
        } else if (type.equals("month") || type.equals("quarterly")
                || type.equals("yearly")) {
            // Month, quarterly and yearly share one limit slot, so they always get the same
            // maximum.
            long monthLimit = limits.getLimit(2);
            if (monthLimit != -1 && monthLimit != 0 && monthLimit > 0)
                limit = (int) limits.getYearCount(monthLimit);
        }
        return limit;
    }
}
