package CVS.whatif.plotter;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.ContractDetails;
import CVS.G.greeks.OptionValuator;
import CVS.G.greeks.PricingModel;

import java.awt.Color;

/**
 * Performs the creation of chart series based on a coherent set of settings and, along with these, stores the
 * configuration data used to create them.
 */
class SeriesFactory extends LifecycleObject {
    /**
     * A source holding the plotter settings.
     */
    private PlotterSettings settings;

    /**
     * A provider for the table and all chart series calculations.
     */
    private ContractDetails dataSource;

    /**
     * Visual representation of the series that are created by this factory.
     */
    private LegSpec styleSet;

    /**
     * The number of figures to show after the comma in any subsequent results of calculations.
     */
    private int precision;

    /**
     * The step by which the ticks on the selected axis should increase from model to model.
     */
    private double tickSize;

    /**
     * Pricing model passed on to every created series.
     */
    private PricingModel formatter;

    /**
     * The current reference values of the underlying price, option price and volatility.
     */
    private PayoffInputs parameters;

    /**
     * The object that holds the current symbol values at the moment.
     */
    private UnderlyingQuote labelModel;

    /**
     * Creates a new factory object with the given parameters.
     *
     * @param settings     A facade for the current view settings for the table or chart.
     * @param dataSource   A provider for the table and all chart series calculations.
     * @param styleSet     Visual representation of the series that are created by this factory.
     * @param refValue     A value passed on to the initial parameter mapping.
     * @param minimum      A value passed on to the initial parameter mapping.
     * @param maximum      A value passed on to the initial parameter mapping.
     * @param precision    The number of figures to show after the comma in any subsequent results of calculations.
     * @param tickSize     The step by which the ticks on the selected axis should increase from model to model.
     * @param formatter    Pricing model passed on to every created series.
     */
    public SeriesFactory(PlotterSettings settings, ContractDetails dataSource,
                         LegSpec styleSet, double refValue,
                         double minimum, double maximum,
                         int precision, double tickSize,
                         PricingModel formatter) {
        this.settings = settings;
        this.dataSource = dataSource;
        this.styleSet= styleSet;
        this.precision = precision;
        this.tickSize = tickSize;
        this.formatter = formatter;
        // The mapping receives minimum, maximum and refValue in that order, not in the order of
        // the constructor parameters.
        parameters = new PayoffInputs(minimum, maximum, refValue);
        // Computed once here from the data source; this class never updates it afterwards.
        labelModel = new UnderlyingQuote(OptionValuator.priceOption(dataSource));
    }

    /**
     * Releases all assigned resources.
     */
    @Override
    public void release() {
        if(isReleased2())
            return;

        super.release();
    }

    /**
     * Returns the object used to provide the calculation results data that would display in the table and chart.
     *
     * @return The data source holding all calculation results of the current object.
     */
    public ContractDetails getDataSource() {
        return dataSource;
    }

    /**
     * Returns the visual style used to draw the table and chart items whenever they are created.
     *
     * @return The line style used for the charts drawn in the table and chart.
     */
    public LegSpec getStyle() {
        return styleSet;
    }

    /**
     * Returns the object holding the current reference values for all calculated series.
     *
     * @return The current parameter mapping.
     */
    public PayoffInputs getMapping() {
        return parameters;
    }

    /**
     * Returns the object providing labels used to describe the chart and table created by this object.
     *
     * @return The label model of this factory.
     */
    public UnderlyingQuote getLabel() {
        return labelModel;
    }

    /**
     * Creates a new series using the first chart color and the current settings of the factory.
     *
     * @param measure The type of the main payoff that would be calculated when using the pair of series.
     * @param variable The type of price to use on the X axis.
     * @return A completely initialized series object that has the initial characteristics and model of this instance
     *         together with the given data properties.
     */
    public ChartSeries createSeries(OutputMeasure measure, InputVariable variable) {
    	// New series always take the first chart color, so the list must start with a Color.
    	ObjectListView colors = settings.getChartData();
        EntryRow row = new EntryRow((Color)colors.first());
        // kind and limit come from the current mapping, so setParameters affects series created
        // afterwards.
        ParameterKind kind = resolveDataType(measure, variable);
        double limit = resolveLimit(measure, variable);
        DataDescriptor descriptor = new DataDescriptor(dataSource, styleSet, precision, tickSize, formatter, kind,
                limit, parameters, measure, variable);
        return new ChartSeries(descriptor, row);
    }

    /**
     * Creates a completely new series by duplicating the supplied series but setting the new value (payoff) and price
     * types on the axes. If the series already uses these properties, the method simply returns the original series.
     *
     * @param series   The source for the copy to be created.
     * @param measure  The one of the methods to be used to calculate the value of the axes (e.g. P/L or delta).
     * @param variable The one of the values to be used on the axes (e.g. underlying price or quote price).
     * @return The newly created series with the supplied parameters or the original series if there was no
     *         change in the parameters.
     */
    public ChartSeries withValueTypes(ChartSeries series, OutputMeasure measure, InputVariable variable) {
    	
        // When both types already match, the same instance is returned, so callers can detect a
        // change by identity.
        EntryRow row = series.getStyle();
        DataDescriptor descriptor = series.getModel();

        //we are using all the properties from the existing series, but switch the value types
        if(descriptor.getInputType() != variable || descriptor.getOutputType() != measure) {
        	// If the kind changes, the fixed value is reloaded from the factory's mapping, not
        	// from the series' inputs. For example, a VOLATILITY output over OPTIONS_PRICE is
        	// fixed on UNDERLYING_PRICE. Moving it over UNDERLYING_PRICE changes the kind to
        	// OPTION_PRICE and loads parameters.getOptionPrice(). An unchanged kind keeps the
        	// series' own value.
        	ParameterKind kind = resolveDataType(measure, variable);
        	double value = (descriptor.getParamType() == kind) ? descriptor.getParam() : resolveLimit(measure, variable); 

            descriptor = new DataDescriptor(descriptor.getOption(), descriptor.getSettings(),
                    descriptor.getDte(), descriptor.getRoi(), descriptor.getModel(), kind,
                    value, descriptor.getInputs(), measure, variable);

            // The new series shares the old EntryRow.
            return new ChartSeries(descriptor, row);
        }
        else //a perfect match
            return series;
    }

    /**
     * Applies the given color on the supplied series and returns the transformed series. If the series already has
     * this color, the method will return the supplied series <b>itself</b>.
     *
     * @param series The series whose color should be changed to the supplied parameter.
     * @param color  The color to set the new graphical representation of the described series to.
     * @return The new series or the original series which now has the specified color.
     */
    public ChartSeries withColor(ChartSeries series, Color color) {
        boolean flag = false;

        EntryRow row = series.getStyle();
        // row.getColor() must not be null. An equal color returns the given series itself.
        if(!row.getColor().equals(color)) {
            row = new EntryRow(color);
            flag = true;
        }

        DataDescriptor coreData = series.getModel();

        if(flag)
            series = new ChartSeries(coreData, row);

        return series;
    }

    /**
     * Applies the color and calculation settings from the arguments on the supplied series and returns the transformed
     * series. If all of the arguments are in fact identical to the current settings, then the method returns the
     * original series with no transformation.
     *
     * @param series          The series whose settings should be changed.
     * @param newColor        The color of the series.
     * @param newDte          The integer setting of the series.
     * @param newRoi          The decimal setting of the series.
     * @param newParam        The value of the fixed parameter of the series.
     * @return The new series or the original series if the settings match the ones in the original series.
     */
    public ChartSeries withGeometry(ChartSeries series, Color newColor, int newDte, double newRoi, double newParam) {
        boolean flag = false;
        EntryRow row = series.getStyle();

        if(!row.getColor().equals(newColor)) {
            row = new EntryRow(newColor);
            flag = true;
        }

        DataDescriptor coreData = series.getModel();

        // Double.compare counts NaN as equal to NaN but 0.0 as different from -0.0, so a change
        // from 0.0 to -0.0 builds a new descriptor.
        if(coreData.getDte() != newDte || Double.compare(coreData.getRoi(), newRoi) != 0
                || Double.compare(coreData.getParam(), newParam) != 0) {
            coreData = new DataDescriptor(coreData.getOption(), coreData.getSettings(),
                    newDte, newRoi, coreData.getModel(),
                    coreData.getParamType(), newParam, coreData.getInputs(), coreData.getOutputType(),
                    coreData.getInputType());
            flag = true;
        }

        // Only one new series is built even when both color and geometry changed. With no change,
        // the given series is returned.
        if(flag)
            series = new ChartSeries(coreData, row);

        return series;
    }

    /**
     * Creates a copy of the series that uses the given parameter mapping.
     *
     * @param series      The initial series prior to the change.
     * @param newParameters The new parameter mapping.
     * @return A copy of the series containing the new parameter mapping.
     */
    public ChartSeries withParameters(ChartSeries series, PayoffInputs newParameters) {
        EntryRow row = series.getStyle();

        DataDescriptor shift = series.getModel();
        ParameterKind dtype = shift.getParamType();
        double kParam = shift.getParam();

        // Unlike withColor and withGeometry, this always builds a new series, even for an
        // identical mapping. The EntryRow is shared.
        DataDescriptor shift1 = new DataDescriptor(shift.getOption(),
                shift.getSettings(), shift.getDte(), shift.getRoi(),
                shift.getModel(), dtype, kParam,
                newParameters, shift.getOutputType(), shift.getInputType());

        return new ChartSeries(shift1, row);
    }

    /**
     * Changes the graphical representation used by the series.
     *
     * @param series   The series whose style should be changed to the supplied parameter.
     * @param newStyle The style to set the new graphical representation of the described series to.
     * @return A new series which has the specified style.
     */
    public ChartSeries withStyle(ChartSeries series, LegSpec newStyle) {
        EntryRow row = series.getStyle();

        DataDescriptor shift = series.getModel();
        ParameterKind dtype = shift.getParamType();
        double kParam = shift.getParam();

        // Always builds a new series. The factory's own style for later series changes only
        // through setStyle.
        DataDescriptor shift1 = new DataDescriptor(shift.getOption(), newStyle,
                shift.getDte(), shift.getRoi(),
                shift.getModel(), dtype, kParam,
                shift.getInputs(), shift.getOutputType(), shift.getInputType());

        return new ChartSeries(shift1, row);
    }

    /**
     * Determines which value should be fixed based on the types of the input and output values used in the currently
     * used combination. The table below explains how the method interprets the two given values.
     * <p/>
     * <table class="script" summary="" cellpadding="1px" cellspacing="1px" border="1px" style="border-color:#eeeeee">
     * <tr><th>Payoff Value</th><th>UPrice (X)</th><th>Price (X)</th><th>Volatility (X)</th></tr>
     * <tr><th>Volatility</th><td>OPrice</td><td>UPrice</td><td>UPrice</td></tr>
     * <tr><th>Others</th><td>Vol</td><td>Vol</td><td>UPrice</td></tr>
     * </table>
     *
     * @param value The value whose type was modified.
     * @param price The type of the price (x) axis.
     * @return The type which needs to be fixed to remain compatible with the supplied types.
     */
    private ParameterKind resolveDataType(OutputMeasure value, InputVariable price) {
        // Each combination must map to the same kind that resolveLimit reads a value for, since
        // withValueTypes and createSeries pair the two. A null price throws NullPointerException
        // in the switch.
        switch(price) {
            case UNDERLYING_PRICE:
                if(value == OutputMeasure.VOLATILITY)
                    return ParameterKind.OPTION_PRICE;
                return ParameterKind.VOLATILITY;
            case OPTIONS_PRICE:
                if(value == OutputMeasure.VOLATILITY)
                    return ParameterKind.UNDERLYING_PRICE;
                return ParameterKind.VOLATILITY;
            case VOLATILITY:
                return ParameterKind.UNDERLYING_PRICE;
        }

        // Reached only by InputVariable values not listed above.
        return ParameterKind.UNDERLYING_PRICE;
    }

    /**
     * Determines the value of the parameter that is fixed for the given combination of input and output types.
     *
     * @param value The value whose type was modified and a fixed value for which needs to be retrieved.
     * @param price The type of the price (x) axis.
     * @return Returns the value that can be plugged into a pricing model.
     */
    private double resolveLimit(OutputMeasure value, InputVariable price) {
        double result = Double.NaN;
        switch(price) {
            // Each branch returns the mapping value of the kind that resolveDataType picks for the
            // same pair, e.g. UNDERLYING_PRICE with a VOLATILITY output gives the option price.
            case UNDERLYING_PRICE:
                if(value == OutputMeasure.VOLATILITY)
                    return parameters.getOptionPrice();
                return parameters.getVolatility();
            case OPTIONS_PRICE:
                if(value == OutputMeasure.VOLATILITY)
                    return parameters.getUnderlyingPrice();
                return parameters.getVolatility();
            case VOLATILITY:
                return parameters.getUnderlyingPrice();
        }

        return parameters.getUnderlyingPrice();
    }

    /**
     * Sets the parameter mapping to be used whenever new series are created with the factory.
     *
     * @param parameters The object by which new series should be created.
     */
    public void setParameters(PayoffInputs parameters) {
        // Used by series created or retyped afterwards. Existing series keep their mapping unless
        // passed through withParameters.
        this.parameters = parameters;
    }

    /**
     * Sets the visual representation used whenever new charts and series are created with the factory.
     *
     * @param newStyle The object which determines charts and series are visually formatted.
     */
    public void setStyle(LegSpec newStyle) {
        this.styleSet = newStyle;
    }
}
