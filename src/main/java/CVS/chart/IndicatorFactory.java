/*
 * Keeps a lazily built static registry of built-in indicator descriptors and creates evaluators
 * for them, consulting the IndicatorBuilderManager library of runtime-defined indicators first.
 * registerDefaults fills the name list and the name-to-descriptor table on the first call to
 * getIndicatorNames or findIndicator. findIndicator and createIndicator both try the library
 * before the built-ins, so a custom indicator with a built-in name takes precedence.
 * createNativeIndicator works from the descriptor's name alone, with one branch per registered
 * name. createParameter and describeIndicator build parameter descriptors and display strings. All
 * state is static and shared by every caller.
 */
package CVS.chart;

import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.candle.pattern.OpenInterestValue;
import CVS.candle.pattern.OpenPrice;
import CVS.candle.pattern.TrueRangeIndicator;
import CVS.candle.pattern.VolumeValue;
import CVS.indicator.builder.IndicatorBuilderManager;
import CVS.indicators2.AccumulatorIndicator;
import CVS.indicators2.AdaptiveAverageIndicator;
import CVS.indicators2.AverageGain;
import CVS.indicators2.AverageLoss;
import CVS.indicators2.Correlation;
import CVS.indicators2.CrossoverSignal;
import CVS.indicators2.DoubleExponential;
import CVS.indicators2.EmaIndicator;
import CVS.indicators2.HalfPeriodAverage;
import CVS.indicators2.HighestIndicator;
import CVS.indicators2.LinearWeightedAverage;
import CVS.indicators2.LowestIndicator;
import CVS.indicators2.ProductAggregate;
import CVS.indicators2.RollingSum;
import CVS.indicators2.SimpleMovingAverage;
import CVS.indicators2.StandardDeviation;
import CVS.indicators2.SumAggregate;
import CVS.indicators2.T3Average;
import CVS.indicators2.TripleExponentialAverage;
import CVS.indicators2.VolumeWeightedAverage;
import CVS.indicators2.WeightedAverageIndicator;

/**
 * Manages All build-in native indicators and custom runtime created indicator
 * building library
 */
public class IndicatorFactory {

    /**
     * Built-in names in registration order. The field stays null until registerDefaults runs, and
     * getIndicatorNames and findIndicator test that null to trigger lazy registration.
     */
    private static ObjectList names;
    /**
     * Maps each built-in name, stored in upper case as registered, to its ChartInputDescriptor.
     * findIndicator reads it only after normalizing the query to upper case.
     */
    private static NullSafeHashtable definitions;

    /**
     * Recreates both collections from scratch before registering, so another call would discard
     * anything added to them since. The registration order below is the order that
     * getIndicatorNames reports.
     */
    private static void registerDefaults() {
        names = new ObjectList();
        definitions = new NullSafeHashtable();

        // These option objects are created once, and the same instances are passed to every
        // registration that uses them; SMA, EMA and SD, for example, all share one length
        // descriptor object.
        DataOption data = new DataOption("data"); //$NON-NLS-1$
        DataOption data1 = new DataOption("data1"); //$NON-NLS-1$
        DataOption data2 = new DataOption("data2"); //$NON-NLS-1$
        // fastLength and slowLength are used only by KAMA.
        IntegerOption length = new IntegerOption("length", 1, 200); //$NON-NLS-1$
        IntegerOption fastlength = new IntegerOption("fastLength", 1, 200); //$NON-NLS-1$
        IntegerOption slowlength = new IntegerOption("slowLength", 1, 200); //$NON-NLS-1$
        // The double-valued options take double arguments: value gets 1.0 and 200.0, and the
        // option named volume, held in vfactor and used only by T3MA, gets 0.0 and 1.0.
        RangedIntegerOption value = new RangedIntegerOption("value", 1.0, 200.0); //$NON-NLS-1$
        RangedIntegerOption vfactor = new RangedIntegerOption("volume", //$NON-NLS-1$
                0.0, 1.0);
        // Only CUMSUM and CUMPROD take this option, with 0 and 10000 as its arguments.
        IntegerOption startingPoint = new IntegerOption("StartingPoint", 0, //$NON-NLS-1$
                10000);

        // Chart Point Value Functions
        register(IndicatorCategory.CHART_POINT_VALUE, "INDEX", //$NON-NLS-1$
                "Index", "index of current point", ValueType.INTEGER); //$NON-NLS-1$ //$NON-NLS-2$
        // Chart point values take no parameters, so register receives an empty varargs array and
        // their input views are empty; describeIndicator then prints just the name, such as HIGH.
        register(IndicatorCategory.CHART_POINT_VALUE, "SESSION", //$NON-NLS-1$
                "Session", //$NON-NLS-1$
                "trading session of chart bar (first session in chart starts from 0)", //$NON-NLS-1$
                ValueType.INTEGER);
        register(IndicatorCategory.CHART_POINT_VALUE, "HIGH", "High", //$NON-NLS-1$ //$NON-NLS-2$
                "high of chart bar", ValueType.DOUBLE); //$NON-NLS-1$
        register(IndicatorCategory.CHART_POINT_VALUE, "LOW", "Low", //$NON-NLS-1$ //$NON-NLS-2$
                "low of chart bar", ValueType.DOUBLE); //$NON-NLS-1$
        register(IndicatorCategory.CHART_POINT_VALUE, "OPEN", "Open", //$NON-NLS-1$ //$NON-NLS-2$
                "open of chart bar", ValueType.DOUBLE); //$NON-NLS-1$
        register(IndicatorCategory.CHART_POINT_VALUE, "CLOSE", "Close", //$NON-NLS-1$ //$NON-NLS-2$
                "close of chart bar", ValueType.DOUBLE); //$NON-NLS-1$
        register(IndicatorCategory.CHART_POINT_VALUE, "VOLUME", "Volume", //$NON-NLS-1$ //$NON-NLS-2$
                "volume of chart bar", ValueType.DOUBLE); //$NON-NLS-1$
        register(IndicatorCategory.CHART_POINT_VALUE, "OPEN_INTEREST", //$NON-NLS-1$
                "Open Interest", "Open Interest", ValueType.DOUBLE); //$NON-NLS-1$ //$NON-NLS-2$

        register(IndicatorCategory.CHART_POINT_VALUE, "PREV_SETTLEMENT", //$NON-NLS-1$
                "Previous Settlement", "Previous Settlement", ValueType.DOUBLE); //$NON-NLS-1$ //$NON-NLS-2$

        register(IndicatorCategory.CHART_POINT_VALUE, "HL", "HL Midpoint", //$NON-NLS-1$ //$NON-NLS-2$
                "HL Midpoint (Median Price)", ValueType.DOUBLE); //$NON-NLS-1$
        register(IndicatorCategory.CHART_POINT_VALUE, "HLC", //$NON-NLS-1$
                "HLC Midpoint", "HLC Midpoint (Typical Price)", ValueType.DOUBLE); //$NON-NLS-1$ //$NON-NLS-2$
        register(IndicatorCategory.CHART_POINT_VALUE, "HLCO", //$NON-NLS-1$
                "HLCO Midpoint", "HLCO Midpoint", ValueType.DOUBLE); //$NON-NLS-1$ //$NON-NLS-2$
        register(IndicatorCategory.CHART_POINT_VALUE, "TRUE_RANGE", //$NON-NLS-1$
                "True Range", "True Range", ValueType.DOUBLE); //$NON-NLS-1$ //$NON-NLS-2$

        // Moving Average functions
        register(IndicatorCategory.MOVING_AVERAGE, "SMA", //$NON-NLS-1$
                "Simple Moving Average", "Simple Moving Average", ValueType.DOUBLE, data, length); //$NON-NLS-1$ //$NON-NLS-2$
        register(IndicatorCategory.MOVING_AVERAGE, "EMA", //$NON-NLS-1$
                "Exponential Moving Average", "Exponential Moving Average", //$NON-NLS-1$
                ValueType.DOUBLE, data, length);
        register(IndicatorCategory.MOVING_AVERAGE, "TMA", //$NON-NLS-1$
                "Triangular Moving Average", "Triangular Moving Average", //$NON-NLS-1$
                ValueType.DOUBLE, data, length);
        register(IndicatorCategory.MOVING_AVERAGE, "WMA", //$NON-NLS-1$
                "Weighted Moving Average", "Weighted Moving Average", //$NON-NLS-1$
                ValueType.DOUBLE, data, length);
        // KAMA is the only registration with three numeric options after its data input.
        register(IndicatorCategory.MOVING_AVERAGE, "KAMA", //$NON-NLS-1$
                "Kaufman Adaptive Moving Average", //$NON-NLS-1$
                "Kaufman Adaptive Moving Average", ValueType.DOUBLE, data, //$NON-NLS-1$
                length, fastlength, slowlength);
        register(IndicatorCategory.MOVING_AVERAGE, "LWMA", //$NON-NLS-1$
                "Linear Weighted Moving Average", //$NON-NLS-1$
                "Linear Weighted Moving Average", ValueType.DOUBLE, data, //$NON-NLS-1$
                length);
        register(IndicatorCategory.MOVING_AVERAGE, "DEMA", //$NON-NLS-1$
                "Double Exponential Moving Average", //$NON-NLS-1$
                "Double Exponential Moving Average", ValueType.DOUBLE, data, //$NON-NLS-1$
                length);
        register(IndicatorCategory.MOVING_AVERAGE, "TEMA", //$NON-NLS-1$
                "Triple Exponential Moving Average", //$NON-NLS-1$
                "Triple Exponential Moving Average", ValueType.DOUBLE, data, //$NON-NLS-1$
                length);
        // T3MA is the only registration using vfactor, which gives it three parameters: data,
        // length and the volume option.
        register(IndicatorCategory.MOVING_AVERAGE, "T3MA", //$NON-NLS-1$
                "Triple Smoothed Exponential Moving Average", //$NON-NLS-1$
                "Triple Smoothed Exponential Moving Average", ValueType.DOUBLE, //$NON-NLS-1$
                data, length, vfactor);
        register(IndicatorCategory.MOVING_AVERAGE, "VWMA", //$NON-NLS-1$
                "Volume Weighted Moving Average", //$NON-NLS-1$
                "Volume Weighted Moving Average", ValueType.DOUBLE, data, //$NON-NLS-1$
                length);

        // Math
        register(IndicatorCategory.MATH, "FLOOR", "Floor", //$NON-NLS-1$ //$NON-NLS-2$
                "the largest floating-point value that less than or equal to the argument " + //$NON-NLS-1$
                        "and is equal to a mathematical integer", ValueType.DOUBLE, value); //$NON-NLS-1$
        // The math functions take only the value option and no data input, unlike the moving
        // averages and the OTHER group.
        register(IndicatorCategory.MATH, "CEIL", "Ceil", //$NON-NLS-1$ //$NON-NLS-2$
                "the smallest floating-point value that is greater than or equal to the argument " + //$NON-NLS-1$
                        "and is equal to a mathematical integer", ValueType.DOUBLE, value); //$NON-NLS-1$
        register(IndicatorCategory.MATH, "ROUND", "Round", //$NON-NLS-1$ //$NON-NLS-2$
                "the closest mathematical integer to the argument", //$NON-NLS-1$
                ValueType.DOUBLE, value);
        register(IndicatorCategory.MATH, "LOG", "Log", "the natural logarithm", //$NON-NLS-1$ //$NON-NLS-2$
                ValueType.DOUBLE, value);
        register(IndicatorCategory.MATH, "EXP", "Exp", //$NON-NLS-1$ //$NON-NLS-2$
                "Euler's number e raised to the argument number", //$NON-NLS-1$
                ValueType.DOUBLE, value);
        register(IndicatorCategory.MATH, "SIN", "Sine", "Sine", //$NON-NLS-1$ //$NON-NLS-2$
                ValueType.DOUBLE, value);
        register(IndicatorCategory.MATH, "COS", "Cosine", "Cosine", //$NON-NLS-1$ //$NON-NLS-2$
                ValueType.DOUBLE, value);
        register(IndicatorCategory.MATH, "TAN", "Tangent", "Tangent", //$NON-NLS-1$ //$NON-NLS-2$
                ValueType.DOUBLE, value);
        register(IndicatorCategory.MATH, "ASIN", "Arc Sine", "Arc Sine", //$NON-NLS-1$ //$NON-NLS-2$
                ValueType.DOUBLE, value);
        register(IndicatorCategory.MATH, "ACOS", "Arc Cosine", "Arc Cosine", //$NON-NLS-1$ //$NON-NLS-2$
                ValueType.DOUBLE, value);
        register(IndicatorCategory.MATH, "ATAN", "Arc Tangent", "Arc Tangent", //$NON-NLS-1$ //$NON-NLS-2$
                ValueType.DOUBLE, value);

        // Other
        register(IndicatorCategory.OTHER, "SD", "Standard Deviation", //$NON-NLS-1$ //$NON-NLS-2$
                "Standard Deviation", ValueType.DOUBLE, data, length); //$NON-NLS-1$
        register(IndicatorCategory.OTHER, "AVG_GAIN", "Average Gain", //$NON-NLS-1$ //$NON-NLS-2$
                "Average Gain", ValueType.DOUBLE, data, length); //$NON-NLS-1$
        register(IndicatorCategory.OTHER, "AVG_LOSS", "Average Loss", //$NON-NLS-1$ //$NON-NLS-2$
                "Average Loss", ValueType.DOUBLE, data, length); //$NON-NLS-1$
        register(IndicatorCategory.OTHER, "MIN", "Minimum Value", //$NON-NLS-1$ //$NON-NLS-2$
                "Minimum Value", ValueType.DOUBLE, data, length); //$NON-NLS-1$
        register(IndicatorCategory.OTHER, "MAX", "Maximum Value", //$NON-NLS-1$ //$NON-NLS-2$
                "Maximum Value", ValueType.DOUBLE, data, length); //$NON-NLS-1$
        // CORRELATION takes two separate data inputs, data1 and data2, before its length, and
        // createNativeIndicator builds its Correlation with two null inputs to match.
        register(IndicatorCategory.OTHER, "CORRELATION", "Correlation", //$NON-NLS-1$ //$NON-NLS-2$
                "Correlation", ValueType.DOUBLE, data1, data2, length); //$NON-NLS-1$
        // CROSSOVER is the only BOOLEAN-valued registration and has no length option.
        register(IndicatorCategory.OTHER, "CROSSOVER", "Crossover", //$NON-NLS-1$ //$NON-NLS-2$
                "Crossover", ValueType.BOOLEAN, data1, data2); //$NON-NLS-1$
        register(IndicatorCategory.OTHER, "SUM", "Summation", "Summation", //$NON-NLS-1$ //$NON-NLS-2$
                ValueType.DOUBLE, data, length);
        register(IndicatorCategory.OTHER, "PROD", "Product", "Product", //$NON-NLS-1$ //$NON-NLS-2$
                ValueType.DOUBLE, data, length);
        // The cumulative forms take startingPoint where the rolling SUM and PROD above take
        // length.
        register(IndicatorCategory.OTHER, "CUMSUM", //$NON-NLS-1$
                "Cumulative Summation", "Cumulative Summation", //$NON-NLS-1$ //$NON-NLS-2$
                ValueType.DOUBLE, data, startingPoint);
        register(IndicatorCategory.OTHER, "CUMPROD", //$NON-NLS-1$
                "Cumulative Product", "Cumulative Product", //$NON-NLS-1$ //$NON-NLS-2$
                ValueType.DOUBLE, data, startingPoint);
    }

    /**
     * Appends the name to the ordered list and stores a descriptor under the same name. The name
     * is not normalized here, so callers pass upper case to keep findIndicator able to match it.
     * The varargs parameters are copied into a fresh list, and that list's view becomes the
     * descriptor's inputs.
     */
    private static void register(IndicatorCategory parent, String name, String label, String description, ValueType valueType, TypedDescriptor... params) {
        names.add(name);
        ObjectList arguments = new ObjectList();
        for (TypedDescriptor param : params) {
            arguments.add(param);
        }
        definitions.put(name, new ChartInputDescriptor(parent, name, label, description, arguments.getView(), valueType));
    }

    /**
     * Triggers the one-time registration on first use, then returns a view of the built-in names
     * only; runtime library names come from getCustomNames.
     */
    public static ObjectListView getIndicatorNames() {
        if (names == null) registerDefaults();
        return names.getView();
    }

    /**
     * Reads straight from the IndicatorBuilderManager singleton and does not touch the built-in
     * registry, so it works before registerDefaults has run.
     */
    public static ObjectListView getCustomNames() {
        return IndicatorBuilderManager.getInstance().getFunctionNames();
    }

    /**
     * Looks a name up case-insensitively, trying runtime library indicators first and the built-in
     * table second, and returns null when neither knows the name.
     */
    public static SeriesDescriptor2 findIndicator(String name) {
        if (names == null) registerDefaults();

        if (name != null) {
            // Normalizes the query, so " sma " becomes "SMA" and matches the built-in key; a null
            // name is left null and passed unchanged to both lookups.
            name = name.toUpperCase().trim();
        }

        SeriesDescriptor2 result = null;

        // first try custom indicator
        if (result == null) {
            // Because the library is asked first, a custom indicator registered under a built-in
            // name such as SMA hides the built-in descriptor.
            result = IndicatorBuilderManager.getSeriesByName(name);
        }

        // second try native indicator
        if (result == null) {
            // The stored value is a ChartInputDescriptor, so this cast succeeds only while that
            // type is a SeriesDescriptor2.
            result = (SeriesDescriptor2) definitions.get(name);
        }

        return result;
    }

    /**
     * Builds an evaluator for a descriptor by trying the library first and the built-in branches
     * second; null means neither source recognized the descriptor.
     */
    public static PlotListener createIndicator(SeriesDescriptor2 ids, SeriesAccessor seriesType) {
        // first try custom indicator creation
        PlotListener result = createLibraryIndicator(ids, seriesType);
        // Returning early keeps the built-in branches from replacing a library result.
        if (result != null) return result;

        // second try native indicator creation
        result = createNativeIndicator(ids, seriesType);
        if (result != null) return result;

        return null;
    }

    /**
     * Delegates entirely to IndicatorBuilderManager; a null result makes createIndicator fall
     * through to createNativeIndicator.
     */
    public static PlotListener createLibraryIndicator(SeriesDescriptor2 ids, SeriesAccessor seriesType) {
        return IndicatorBuilderManager.createPlotListener(ids, seriesType);
    }

    /**
     * Selects by descriptor name alone, compared case-insensitively, so ids and its name must be
     * non-null; the inputs carried by the descriptor are not consulted here. Each name registered
     * in registerDefaults has a branch, so a new registration needs a matching branch or this
     * method returns null for it.
     */
    public static PlotListener createNativeIndicator(SeriesDescriptor2 ids, SeriesAccessor seriesType) {
        if (ids.getName().equalsIgnoreCase("SMA")) { //$NON-NLS-1$
            // Indicators are constructed with null as the first argument and the caller's series
            // accessor as the last, and the wrapping evaluator is what gets returned.
            SimpleMovingAverage sma = new SimpleMovingAverage(null, seriesType);
            return new TwoArgEvaluator(sma);
        }
        else if (ids.getName().equalsIgnoreCase("EMA")) { //$NON-NLS-1$
            EmaIndicator ema = new EmaIndicator(null, seriesType);
            return new TwoArgEvaluator(ema);
        }
        else if (ids.getName().equalsIgnoreCase("WMA")) { //$NON-NLS-1$
            WeightedAverageIndicator wma = new WeightedAverageIndicator(null, seriesType);
            return new TwoArgEvaluator(wma);
        }
        else if (ids.getName().equalsIgnoreCase("TMA")) { //$NON-NLS-1$
            HalfPeriodAverage tma = new HalfPeriodAverage(null, seriesType);
            return new TwoArgEvaluator(tma);
        }
        else if (ids.getName().equalsIgnoreCase("KAMA")) { //$NON-NLS-1$
            AdaptiveAverageIndicator kama = new AdaptiveAverageIndicator(null, seriesType);
            // KAMA is the only branch using FourArgEvaluator, in line with its four registered
            // parameters: data, length, fastLength and slowLength.
            return new FourArgEvaluator(kama);
        }
        else if (ids.getName().equalsIgnoreCase("LWMA")) { //$NON-NLS-1$
            LinearWeightedAverage lwma = new LinearWeightedAverage(null, seriesType);
            return new TwoArgEvaluator(lwma);
        }
        else if (ids.getName().equalsIgnoreCase("AVG_GAIN")) { //$NON-NLS-1$
            AverageGain avgGain = new AverageGain(null, seriesType);
            return new TwoArgEvaluator(avgGain);
        }
        else if (ids.getName().equalsIgnoreCase("AVG_LOSS")) { //$NON-NLS-1$
            AverageLoss avgLoss = new AverageLoss(null, seriesType);
            return new TwoArgEvaluator(avgLoss);
        }
        else if (ids.getName().equalsIgnoreCase("DEMA")) { //$NON-NLS-1$
            DoubleExponential dema = new DoubleExponential(null, seriesType);
            return new TwoArgEvaluator(dema);
        }
        else if (ids.getName().equalsIgnoreCase("TEMA")) { //$NON-NLS-1$
            TripleExponentialAverage tema = new TripleExponentialAverage(null, seriesType);
            return new TwoArgEvaluator(tema);
        }
        else if (ids.getName().equalsIgnoreCase("SD")) { //$NON-NLS-1$
            StandardDeviation sd = new StandardDeviation(null, seriesType);
            // From here on, each indicator gets its own adapter class instead of the generic
            // two-argument evaluator.
            return new StandardDeviationAdapter(sd);
        }
        else if (ids.getName().equalsIgnoreCase("CORRELATION")) { //$NON-NLS-1$
            // Correlation takes two null inputs, one for each data option registered for
            // CORRELATION.
            Correlation corr = new Correlation(null, null, seriesType);
            return new NaryFunctionAdapter(corr);
        }
        else if (ids.getName().equalsIgnoreCase("CROSSOVER")) { //$NON-NLS-1$
            CrossoverSignal co = new CrossoverSignal(null, null, seriesType);
            return new CrossoverFunction(co);
        }
        else if (ids.getName().equalsIgnoreCase("SUM")) { //$NON-NLS-1$
            RollingSum sma = new RollingSum(null, seriesType);
            return new RollingSumFunction(sma);
        }
        else if (ids.getName().equalsIgnoreCase("PROD")) { //$NON-NLS-1$
            AccumulatorIndicator prod = new AccumulatorIndicator(null, seriesType);
            return new AccumulatorFunction(prod);
        }
        else if (ids.getName().equalsIgnoreCase("CUMSUM")) { //$NON-NLS-1$
            SumAggregate ss = new SumAggregate(null, seriesType);
            return new MetricAdapter(ss);
        }
        else if (ids.getName().equalsIgnoreCase("CUMPROD")) { //$NON-NLS-1$
            ProductAggregate sp = new ProductAggregate(null, seriesType);
            return new LinearAdapter(sp);
        }
        else if (ids.getName().equalsIgnoreCase("T3MA")) { //$NON-NLS-1$
            T3Average sp = new T3Average(null, seriesType);
            return new ThreeArgAdapter(sp);
        }
        else if (ids.getName().equalsIgnoreCase("VWMA")) { //$NON-NLS-1$
            VolumeWeightedAverage sp = new VolumeWeightedAverage(null, seriesType);
            return new VolumeWeightedAdapter(sp);
        }
        else if (ids.getName().equalsIgnoreCase("MIN")) { //$NON-NLS-1$
            LowestIndicator sp = new LowestIndicator(null, seriesType);
            return new LowestFunction(sp);
        }
        else if (ids.getName().equalsIgnoreCase("MAX")) { //$NON-NLS-1$
            HighestIndicator sp = new HighestIndicator(null, seriesType);
            return new HighestFunction(sp);
        }
        else if (ids.getName().equalsIgnoreCase("INDEX")) { //$NON-NLS-1$
            // Chart point value branches wrap a value object in DirectEvaluator, and these objects
            // are built without the series accessor.
            OpenPrice op = new OpenPrice();
            return new DirectEvaluator(op);
        }
        else if (ids.getName().equalsIgnoreCase("SESSION")) { //$NON-NLS-1$
            VolumeFunction op = new VolumeFunction();
            return new DirectEvaluator(op);
        }
        else if (ids.getName().equalsIgnoreCase("HIGH")) { //$NON-NLS-1$
            HighFunction op = new HighFunction();
            return new DirectEvaluator(op);
        }
        else if (ids.getName().equalsIgnoreCase("LOW")) { //$NON-NLS-1$
            LowFunction op = new LowFunction();
            return new DirectEvaluator(op);
        }
        else if (ids.getName().equalsIgnoreCase("OPEN")) { //$NON-NLS-1$
            OpenFunction op = new OpenFunction();
            return new DirectEvaluator(op);
        }
        else if (ids.getName().equalsIgnoreCase("CLOSE")) { //$NON-NLS-1$
            CloseFunction op = new CloseFunction();
            return new DirectEvaluator(op);
        }
        else if (ids.getName().equalsIgnoreCase("VOLUME")) { //$NON-NLS-1$
            VolumeValue op = new VolumeValue();
            return new DirectEvaluator(op);
        }
        else if (ids.getName().equalsIgnoreCase("OPEN_INTEREST")) { //$NON-NLS-1$
            OpenInterestValue op = new OpenInterestValue();
            return new DirectEvaluator(op);
        }
        else if (ids.getName().equalsIgnoreCase("PREV_SETTLEMENT")) { //$NON-NLS-1$
            AdjustedCloseFunction op = new AdjustedCloseFunction();
            return new DirectEvaluator(op);
        }
        else if (ids.getName().equalsIgnoreCase("HL")) { //$NON-NLS-1$
            MidPriceFunction op = new MidPriceFunction();
            return new DirectEvaluator(op);
        }
        else if (ids.getName().equalsIgnoreCase("HLC")) { //$NON-NLS-1$
            TypicalPriceFunction op = new TypicalPriceFunction();
            return new DirectEvaluator(op);
        }
        else if (ids.getName().equalsIgnoreCase("HLCO")) { //$NON-NLS-1$
            WeightedClosePriceFunction op = new WeightedClosePriceFunction();
            return new DirectEvaluator(op);
        }
        else if (ids.getName().equalsIgnoreCase("TRUE_RANGE")) { //$NON-NLS-1$
            // TRUE_RANGE is the only chart point value whose object receives the series accessor.
            TrueRangeIndicator tr = new TrueRangeIndicator(seriesType);
            return new DirectEvaluator(tr);
        }

        else if (ids.getName().equalsIgnoreCase("FLOOR")) { //$NON-NLS-1$
            // The math functions are returned directly, with no indicator object behind them.
            return new FloorFunction();
        }
        else if (ids.getName().equalsIgnoreCase("CEIL")) { //$NON-NLS-1$
            return new CeilFunction();
        }
        else if (ids.getName().equalsIgnoreCase("ROUND")) { //$NON-NLS-1$
            return new RoundFunction();
        }
        else if (ids.getName().equalsIgnoreCase("LOG")) { //$NON-NLS-1$
            return new LogFunction();
        }
        else if (ids.getName().equalsIgnoreCase("EXP")) { //$NON-NLS-1$
            return new ExpFunction();
        }
        else if (ids.getName().equalsIgnoreCase("SIN")) { //$NON-NLS-1$
            return new SinFunction();
        }
        else if (ids.getName().equalsIgnoreCase("COS")) { //$NON-NLS-1$
            return new CosFunction();
        }
        else if (ids.getName().equalsIgnoreCase("TAN")) { //$NON-NLS-1$
            return new TanFunction();
        }
        else if (ids.getName().equalsIgnoreCase("ASIN")) { //$NON-NLS-1$
            return new AsinFunction();
        }
        else if (ids.getName().equalsIgnoreCase("ACOS")) { //$NON-NLS-1$
            return new AcosFunction();
        }
        else if (ids.getName().equalsIgnoreCase("ATAN")) { //$NON-NLS-1$
            return new AtanFunction();
        }

        // Reached for any name without a branch; createIndicator relies on this null to report
        // that neither source knows the descriptor.
        return null;
    }

    /**
     * Maps a value type to a new parameter descriptor named with the interned name. The name must
     * be non-null, and any value type other than the four handled yields null.
     */
    public static TypedDescriptor createParameter(ValueType valueType, String name) {
        if (valueType == ValueType.BOOLEAN) {
            return new BooleanOption(name.intern());
        }
        if (valueType == ValueType.INTEGER) {
            // Integer parameters get Integer.MIN_VALUE and Integer.MAX_VALUE, where the registered
            // length options get 1 and 200.
            return new IntegerOption(name.intern(), Integer.MIN_VALUE, Integer.MAX_VALUE);
        }
        if (valueType == ValueType.DOUBLE) {
            // Double parameters use the same option class as the value and volume options in
            // registerDefaults, with Double.MIN_VALUE and Double.MAX_VALUE as its arguments.
            return new RangedIntegerOption(name.intern(), Double.MIN_VALUE, Double.MAX_VALUE);
        }
        if (valueType == ValueType.DATA) {
            return new DataOption(name.intern());
        }
        return null;
    }

    /**
     * Builds a display string of the name followed by the input names in brackets, comma
     * separated, skipping null inputs. SMA with inputs data and length yields SMA[data, length],
     * and HIGH, which has no inputs, yields just HIGH.
     */
    public static String describeIndicator(SeriesDescriptor2 ids) {
        final StringBuffer sb = new StringBuffer();
        sb.append(ids.getName());

        ObjectListView view = ids.getInputs();

        // The opening bracket is written only when the descriptor has inputs, and the closing
        // check below pairs with it.
        if (view.size() > 0) {
            sb.append("["); //$NON-NLS-1$
        }

        for (int i = 0; i < view.size(); i++) {
            TypedDescriptor pd = (TypedDescriptor) ids.getInputs().get(i);
            if (pd != null) {
                // The previous character is '[' only before the first printed input, so the
                // separator goes before every later one; if every input is null, the result ends
                // in an empty pair, such as NAME[].
                if (sb.charAt(sb.length() - 1) != '[') {
                    sb.append(", "); //$NON-NLS-1$
                }
                sb.append(pd.getName());
            }
        }

        if (view.size() > 0) {
            sb.append("]"); //$NON-NLS-1$
        }

        return sb.toString();
    }

}
