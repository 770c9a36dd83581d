/*
 * Computes implied volatility for an option chart. When a chart is set, it reads the option's
 * contract details and builds a chart for the underlying contract. It also fetches a pricing model
 * from a shared registry. For each bar it finds the matching underlying point and asks the model
 * for the volatility, expressed as a percentage. The underlying chart is loaded on a separate
 * thread when the call arrives on the event thread. releaseResources undoes what refreshUnderlying
 * sets up: it detaches the listener, marks the chart done and returns the model.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractChartController;
import CVS.chart.AbstractIndicator;
import CVS.chart.ChartFactoryHook;
import CVS.chart.ChartSurface;
import CVS.chart.DataSource2;
import CVS.chart.IndicatorGroup;
import CVS.chart.ModeFlags;
import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.chart.SeriesDescriptor;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.PriceCodec;
import CVS.properties.PropertyFactory;
import CVS.util.SwingUtils;
import CVS.G.greeks.ModelRegistry;
import CVS.G.greeks.OptionModel;
import CVS.G.greeks.PricingModel;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Vector;

public class ImpliedVolatility extends AbstractIndicator {
    /**
     * Chart of the underlying contract. The listener is registered on it, and releaseResources
     * detaches and clears it.
     */
    private AbstractChart underlyingData;
    private SeriesAccessor underlyingPrices;
    /**
     * Set only when the chart's contract is a ContractDetails. Without it, every computed value is
     * NaN.
     */
    private ContractDetails underlyingFuture;
    private Contract contractData;
    private OptionModel pricingModel;
    /**
     * Percentage read from the property. It is divided by 100 before it reaches the model.
     */
    private Double interestRate;
    private PricingModel modelType;
    private ImpliedVolListener listener;

    /**
     * Registers one line component and two properties: an interest rate from 0 to 100 with default
     * 5, and a model name that defaults to the first PricingModel value.
     */
    public ImpliedVolatility() {
        super();
        listener = new ImpliedVolListener(this);
        setCategory(IndicatorGroup.VOLATILITIES);

        setType("IVOLT");
        setDescription("Implied Volatility");

        addComponent("IVOLT", "Lines");
        PropertyFactory factory = PropertyFactory.getInstance();
        addProperty(factory.doubleProperty("Rate Of Interest", 5.0, 0.0, 100.0));
        // The choices are the names of every PricingModel value, in declaration order.
        Vector models = new Vector();
        for (PricingModel m : PricingModel.values()) {
            models.addElement(m.getName());
        }
        addProperty(factory.stringProperty("Model", (String) models.firstElement(),
                models.elements()));
        addNamePart("Rate Of Interest");
        setComponentProperty("IVOLT", "Line Color", Color.WHITE);
        setComponentProperty("IVOLT", "Line Width", Integer.valueOf(1));
        setComponentProperty("IVOLT", "Line Style", "Continuous");
    }

    /**
     * Nothing is built here; the state comes from setDataSet and refreshUnderlying instead.
     */
    @Override
    protected void recalculate() {
    }

    @Override
    public void setDataSet(AbstractChart d) {
        super.setDataSet(d);

        // Contract fields are cleared first, so a chart without ContractDetails leaves no
        // underlying to price against.
        underlyingFuture = null;
        contractData = null;
        AbstractChartController context = null;
        if (d instanceof AbstractChartController) {
            context = (AbstractChartController) d;
        }
        if (context == null) {
            return;
        }
        Contract c = context.getContract();
        if (c != null && c instanceof ContractDetails) {
            underlyingFuture = (ContractDetails) c;
            contractData = underlyingFuture.getUnderlying();
        }
        // Loading the underlying chart is moved off the event thread
        if (SwingUtils.isOnEventThread()) {
            UnderlyingChartThread task = new UnderlyingChartThread(this,
                    "Set Underlying Futures Chart in IVOLT", d);
            task.start();
        } else {
            // Off the event thread, the previous underlying chart and model are released before
            // new ones are built.
            releaseResources();
            refreshUnderlying(d);
        }
    }

    /**
     * The fields are nulled after release, so a second call does nothing.
     */
    final void releaseResources() {
        if (underlyingData != null) {
            underlyingData.removeModule(listener);
            underlyingData.markDone();
            underlyingData = null;
        }
        if (pricingModel != null) {
            ModelRegistry.getInstance().releaseModel(pricingModel);
            pricingModel = null;
            modelType = null;
        }
    }

    /**
     * Does nothing after disposal or when the contract has no underlying. Rate and model are only
     * reloaded once those checks pass.
     */
    final void refreshUnderlying(AbstractChart context) {
        if (isDisposed()) {
            return;
        }
        if (contractData == null) {
            return;
        }
        // Build a chart for the underlying contract from this chart's description
        if (context != null && context.getSymbolInfo().getInstrument() != null) {
            // This chart's description goes out to XML, gets the underlying's name as its contract
            // attribute, and is parsed back. Everything except the contract therefore comes from
            // this chart.
            XmlNode info = SeriesDescriptor.toXml(context.getSymbolInfo());
            if (info != null) {
                info.setAttribute("contract", contractData.getName());
                SeriesDescriptor chartInfo = SeriesDescriptor.fromXml(info);
                if (chartInfo != null) {
                    ChartFactoryHook factory = context.createRenderer();
                    if (chartInfo.getChartDescriptor() != null) {
                        underlyingData = factory.createChart(
                                chartInfo.getChartDescriptor(),
                                new DataSource2(), ModeFlags.startOnly(),
                                context.getInstrument());
                        underlyingData.addModule(listener);
                        reset();
                    }
                }
            }
        }

        // Stays null when no chart was built, and computeComponentValue then returns NaN.
        underlyingPrices = underlyingData != null ? underlyingData.getStartTime() : null;

        interestRate = (Double) getProperty("Rate Of Interest").getValue();
        // If the name matches no model, no model is fetched here and values are NaN.
        modelType = PricingModel.fromName((String) getProperty("Model").getValue());
        if (modelType != null) {
            // Models come from the registry under the key "Indicator" and are handed back in
            // releaseResources.
            pricingModel = ModelRegistry.getInstance()
                    .getModel(modelType, "Indicator");
        }

        ChartSurface scheme = getColorScheme();
        if (scheme != null) {
            scheme.onAttach();
        }
    }

    @Override
    protected double computeComponentValue(String name, Object d) {
        double rv = Double.NaN;

        // Fields are read once into locals, so every check and use below sees the same references.
        ContractDetails underlyingInfo = underlyingFuture;
        SeriesAccessor s = underlyingPrices;
        AbstractChart data = underlyingData;
        if (underlyingInfo == null || s == null || data == null) {
            return rv;
        }
        AbstractChartController context = (AbstractChartController) dataSet;
        if (context == null) {
            return Double.NaN;
        }
        PriceBar currentPoint = (PriceBar) d;
        PriceBar futurePoint = null;
        // The last bar is matched with the underlying's first point, others by time
        if (currentPoint.index == context.getStartTime().size() - 1) {
            futurePoint = (PriceBar) s.getFirst();
        } else {
            futurePoint = data.getPointAtTime(currentPoint.openInterest,
                    currentPoint.status);
        }
        if (futurePoint == null) {
            return Double.NaN;
        }
        if (pricingModel == null) {
            return Double.NaN;
        }
        try {
            // The option price is decoded from the contract's stored long value using its code
            // character.
            char code = underlyingInfo.getCode();
            double optionPrice = PriceCodec.valueFromLong(code,
                    underlyingInfo.getTimestamp());
            int time = context.getChartDrawer()
                    .indexOf(currentPoint.openInterest);
            // The rate goes to the model as a fraction, so 5.0 becomes 0.05. The result is
            // multiplied by 100, so 0.25 becomes 25.
            rv = 100 * pricingModel.getImpliedVolatility(
                    underlyingInfo.getOptionType(), optionPrice,
                    currentPoint.prevSettlement, futurePoint.prevSettlement,
                    interestRate / 100, time);
        } catch (Throwable e) {
            // Any error from the model, including runtime errors, is turned into NaN instead of
            // propagating.
            rv = Double.NaN;
        }

        return rv;
    }
}
