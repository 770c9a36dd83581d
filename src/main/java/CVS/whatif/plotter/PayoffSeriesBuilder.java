/*
 * Builds the points of one payoff or greek curve. buildSeries lays out a horizontal axis around
 * the current value of the chosen input, computes the chosen output at each x with a new
 * OptionGreeks engine, and stores the pairs in a list whose view it returns. The StyleLevel
 * context sets how many points there are and how far the axis reaches, and the ValueFunction
 * supplies the upper end of price axes. Failures while building the axis or pricing a point are
 * reported and leave zeros or NaN in place instead of being passed to the caller.
 */
package CVS.whatif.plotter;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.OptionType;
import CVS.order.Side;
import CVS.quotes.PriceConverter;
import CVS.util.ErrorReporter;
import CVS.G.greeks.OptionGreeks;
import CVS.G.greeks.OptionValuator;
import CVS.G.greeks.PricingModel;

class PayoffSeriesBuilder extends LifecycleObject {
    /**
     * Gives the axis ceiling for price inputs from a contract, a centre value and a step
     * multiplier; release sets it to null.
     */
    private ValueFunction valueFunction;
    private ObjectList points; //GUARDED_BY(points)
    /**
     * Its value within its minimum and maximum sets getPointCount, getStepCount and getScale;
     * higher values give fewer points, a smaller step multiplier and a narrower volatility range.
     */
    private StyleLevel context;

    public PayoffSeriesBuilder(ValueFunction theValueFunction, StyleLevel theContext) {
        valueFunction = theValueFunction;
        context = theContext;
        points = new ObjectList();
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        points.release();
        valueFunction = null;
        super.release();
    }

    /**
     * Rebuilds the one shared points list on every call, so a view returned earlier shows the
     * newest series; note that PayoffPoint takes the y value before the x value.
     */
    public ObjectListView buildSeries(DataDescriptor descr) {
        double[] xValues = buildHorizontalAxis(descr);
        double[] yValues = buildVerticalValues(descr, xValues);

        // Clearing and refilling under the points lock stops a reader that also locks points from
        // seeing a half-built list.
        synchronized (points) {
            points.clear();
            if (xValues != null && yValues != null) {
                for (int i = 0; i < xValues.length && i < yValues.length; i++) {
                    PayoffPoint pt = new PayoffPoint(yValues[i], xValues[i]);
                    points.add(pt);
                }
            }
        }
        return points.getView();
    }

    //Returns the number of points generated on each side of the center point,
    //scaled from 200 down to 50 across the context's range
    private int getPointCount() {
        final int max = 200;
        final int min = 50;
        // Example: minimum 0, maximum 100 and value 50 give 200 - 150 * 50 / 100 = 125 points per
        // side, 251 in all; if the maximum equals the minimum, the float division gives NaN or
        // infinity rather than throwing.
        return Math.round(max + (min - max) * (context.getValue() - context.getMinimum()) / ((float) context.getMaximum()
                - context.getMinimum()));
    }

    /**
     * Step multiplier passed to valueFunction, from 4 at the context minimum down to 1 at the
     * maximum; the midpoint gives 2.5, which Math.round turns into 3.
     */
    private int getStepCount() {
        final int max = 4;
        final int min = 1;
        return Math.round(max + (min - max) * (context.getValue() - context.getMinimum()) / ((float) context.getMaximum()
                - context.getMinimum()));
    }

    /**
     * Volatility range as a percent of the centre, from 5 at the minimum down to 1 at the maximum,
     * and not rounded.
     */
    private float getScale() {
        final float max = 5.0f;
        final float min = 1.0f;
        return max + (min - max) * (context.getValue() - context.getMinimum()) / ((float) context.getMaximum() - context.getMinimum());
    }

    /**
     * Returns 2 * count + 1 evenly spaced values, with index count at the centre plus any offset;
     * an unknown input type or a failure leaves the entries not yet set at 0.0.
     */
    private double[] buildHorizontalAxis(DataDescriptor descr) {
        final int count = getPointCount();
        final double[] values = new double[(count << 1) + 1]; // 2*count + 1
        try {
            PayoffInputs inputs = descr.getInputs();
            InputVariable inputType = descr.getInputType();
            if (inputType == InputVariable.UNDERLYING_PRICE) {
                double center = inputs.getUnderlyingPrice();
                Contract stock = descr.getOption().getUnderlying(); //Fetch the underlying
                double step = stock.getTickSize();
                final int countMult = getStepCount();
                // The ceiling is the upper end the axis must reach; the step is then widened in
                // whole ticks until count steps cover it.
                double ceiling = valueFunction.evaluate(stock, center, countMult);

                //Pad the ceiling if necessary to ensure that the chart has the number
                //of points expected
                ceiling = Math.max(ceiling, (center + count * step));
                // Example: centre 100, tick 0.01, count 125 and ceiling 110 give count * step =
                // 1.25 and 10 / 1.25 = 8, so the step becomes 0.08 and the axis runs from 90 to
                // 110.
                step = (int) Math.ceil((ceiling - center) / (count * step)) * step;
                double offset = 0.0;
                // If the lowest value would fall below one step, the whole axis is shifted up so
                // that its lowest value equals one step, which moves the centre off the middle;
                // centre 5, step 0.08 and count 125 give offset 10 - 5 + 0.08 = 5.08 and an axis
                // from 0.08 to 20.08.
                if (Double.compare(center - count * step, step) < 0) {
                    offset = count * step - center + step;
                }
                for (int i = 0; i < values.length; i++) {
                    values[i] = center + (i - count) * step + offset;
                }
            } else if (inputType == InputVariable.OPTIONS_PRICE) {
                // Same layout as the underlying branch, but centred on the option price and
                // stepped in the option's own ticks.
                double center = inputs.getOptionPrice();
                Contract option = (Contract) descr.getOption(); //Fetch the option
                double step = option.getTickSize();
                final int countMult = getStepCount();
                double ceiling = valueFunction.evaluate(option, center, countMult);

                //Pad the ceiling if necessary to ensure that the chart has the number
                //of points expected
                ceiling = Math.max(ceiling, (center + count * step));
                step = (int) Math.ceil((ceiling - center) / (count * step)) * step;
                double offset = 0.0;
                if (Double.compare(center - count * step, step) < 0) {
                    offset = count * step - center + step;
                }
                for (int i = 0; i < values.length; i++) {
                    values[i] = center + (i - count) * step + offset;
                }
            } else if (inputType == InputVariable.VOLATILITY) {
                // Volatility has no tick, so the base step is fixed at 0.0001 and the ceiling is
                // the centre plus getScale percent of it; centre 20 with scale 5 gives a ceiling
                // of 21.
                double center = inputs.getVolatility();
                double step = 0.0001;
                double range = getScale() * center / 100.0;
                double ceiling = center + range;

                //Pad the ceiling if necessary to ensure that the chart has the number
                //of points expected
                ceiling = Math.max(ceiling, (center + count * step));
                step = (int) Math.ceil((ceiling - center) / (count * step)) * step;
                double offset = 0.0;
                if (Double.compare(center - count * step, step) < 0) {
                    offset = count * step - center + step;
                }
                for (int i = 0; i < values.length; i++) {
                    values[i] = center + (i - count) * step + offset;
                }
            }
        } catch (Throwable ex) {
            // The partly filled array is still returned, so the chart gets zeros wherever values
            // were not set.
            ErrorReporter.report(ex, getClass(), "WI - generate horizontal axis values");
        }
        return values;
    }

    /**
     * Inputs are applied in layers: the values from getInputs, then the fixed parameter from
     * getParam, then x for the plotted input, so x wins when both name the same variable.
     */
    private double[] buildVerticalValues(DataDescriptor descr, double[] xValues) {
        PayoffInputs inputs = descr.getInputs();
        double[] yValues = new double[xValues.length];
        for (int i = 0; i < xValues.length; i++) {
            //Set the greek's inputs from descr, and ensure each input
            //is at least initialized to a reasonable value
            double x = xValues[i];
            double underlying = inputs.getUnderlyingPrice();
            double option = inputs.getOptionPrice();
            double volatility = inputs.getVolatility();

            //Set any 'parameter' values we've been handed with the latest data
            switch (descr.getParamType()) {
                case UNDERLYING_PRICE:
                    underlying = descr.getParam();
                    break;
                case OPTION_PRICE:
                    option = descr.getParam();
                    break;
                case VOLATILITY:
                    volatility = descr.getParam();
                    break;
            }

            //Finally set the 'current' input to the value we're plotting from the horizontal axis.
            switch (descr.getInputType()) {
                case UNDERLYING_PRICE:
                    underlying = x;
                    break;
                case OPTIONS_PRICE:
                    option = x;
                    break;
                case VOLATILITY:
                    volatility = x;
                    break;
            }

            //Now compute the output that we're going to plot. These actions use only local values w/in the call.
            switch (descr.getOutputType()) {
                // Only the VOLATILITY output uses the option price, while each other output works
                // from the underlying price and the volatility; an output type with no case leaves
                // 0.0.
                case FAIR_VALUE:
                    yValues[i] = computeFairValue(descr.getOption(), underlying, volatility, descr.getDte(), descr.getRoi(), descr.getModel());
                    break;
                case PROFIT:
                    // Profit first prices the option at this point and then turns that value into
                    // the leg's profit.
                    double fvalue = computeFairValue(descr.getOption(), underlying, volatility, descr.getDte(), descr.getRoi(), descr.getModel());
                    yValues[i] = computeLegProfit(descr.getOption(), descr.getSettings(), underlying, fvalue);
                    break;
                case DELTA:
                    yValues[i] = computeDelta(descr.getOption(), underlying, volatility, descr.getDte(), descr.getRoi(), descr.getModel());
                    break;
                case GAMMA:
                    yValues[i] = computeGamma(descr.getOption(), underlying, volatility, descr.getDte(), descr.getRoi(), descr.getModel());
                    break;
                case THETA:
                    yValues[i] = computeTheta(descr.getOption(), underlying, volatility, descr.getDte(), descr.getRoi(), descr.getModel());
                    break;
                case VEGA:
                    yValues[i] = computeRho(descr.getOption(), underlying, volatility, descr.getDte(), descr.getRoi(), descr.getModel());
                    break;
                case RHO:
                    yValues[i] = computeVega(descr.getOption(), underlying, volatility, descr.getDte(), descr.getRoi(), descr.getModel());
                    break;
                case VOLATILITY:
                    yValues[i] = computeImpliedVolatility(descr.getOption(), underlying,
                            option, descr.getDte(), descr.getRoi(), descr.getModel());
                    break;
            }
        }
        return yValues;
    }

    private double computeLegProfit(ContractDetails option, LegSpec settings, double underlyingPrice,
            double optionPrice) {
        // A buy gains when the value rises above the entry price and a sell when it falls below
        // it; quantity 2, price 1.5 and value 2.0 give 1.0 for a buy and -1.0 for a sell.
        if (settings.getSide() == Side.BUY) {
            return (settings.getQuantity() * (optionPrice - settings.getPrice()));
        }
        return (settings.getQuantity() * (settings.getPrice() - optionPrice));
    }

    private double computeImpliedVolatility(ContractDetails option, double underlyingPrice, double optionPrice, int dte,
            double roi, PricingModel model) {
        // Returns what greeks.calculateFairValue gives for the option and underlying prices, or
        // NaN if either is NaN or a failure occurs; dispose sits outside the try, so the engine is
        // freed on both paths.
        double result = Double.NaN;
        OptionGreeks greeks = new OptionGreeks("WI");
        try {
            greeks.setModel(model);
            boolean bPut = (option.getOptionType() == OptionType.P);

            double settlement = OptionValuator.priceOption(option);
            char priceFormatChar = PriceConverter.getPriceFormatChar((Contract)option);
            char settlementFlag = option.getCode();

            //Update the calculation engine, skipping it when given NaNs
            if (!Double.isNaN(optionPrice) && !Double.isNaN(underlyingPrice)) {
                result = greeks.calculateFairValue(bPut, settlement, optionPrice, underlyingPrice,
                        priceFormatChar, settlementFlag, dte, roi);
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "WI - compute option volatility");
        }
        greeks.dispose();
        return result;
    }

    private void updateGreeks(OptionGreeks greeks, ContractDetails option, double underlyingPrice,
            double volatility, int dte, double roi, PricingModel model) {
        // Shared by the compute methods; with a NaN volatility or underlying the engine gets no
        // update, and failures are only reported, so the getter that follows reads whatever the
        // engine then holds.
        try {
            greeks.setModel(model);
            boolean bPut = (option.getOptionType() == OptionType.P);

            double settlement = OptionValuator.priceOption(option);
            char flag = PriceConverter.getPriceFormatChar((Contract)option);
            char settlementFlag = option.getCode();

            //Update the calculation engine, skipping it when given NaNs
            if (!Double.isNaN(volatility) && !Double.isNaN(underlyingPrice)) {
                greeks.updateGreeks(bPut, settlement, volatility, underlyingPrice, flag, settlementFlag, dte, roi);
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "WI - update greeks");
        }
    }

    private double computeFairValue(ContractDetails option, double underlyingPrice, double volatility, int dte,
            double roi, PricingModel model) {
        // Each point creates and disposes its own engine, so a 251-point curve creates 251 engines
        // for this output.
        double result = Double.NaN;
        OptionGreeks greeks = new OptionGreeks("WI");
        try {
            updateGreeks(greeks, option, underlyingPrice, volatility, dte, roi, model);
            result = greeks.getFairValue();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "WI - compute greeks");
        }
        greeks.dispose();
        return result;
    }

    private double computeDelta(ContractDetails option, double underlyingPrice, double volatility, int dte, double roi,
            PricingModel model) {
        // Follows computeFairValue, with a new engine, updateGreeks, one getter and dispose; only
        // the getter differs.
        double result = Double.NaN;
        OptionGreeks greeks = new OptionGreeks("WI");
        try {
            updateGreeks(greeks, option, underlyingPrice, volatility, dte, roi, model);
            result = greeks.getDelta();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "WI - compute greeks");
        }
        greeks.dispose();
        return result;
    }

    private double computeGamma(ContractDetails option, double underlyingPrice, double volatility, int dte, double roi,
            PricingModel model) {
        double result = Double.NaN;
        OptionGreeks greeks = new OptionGreeks("WI");
        try {
            updateGreeks(greeks, option, underlyingPrice, volatility, dte, roi, model);
            result = greeks.getGamma();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "WI - compute greeks");
        }
        greeks.dispose();
        return result;
    }

    private double computeTheta(ContractDetails option, double underlyingPrice, double volatility, int dte, double roi,
            PricingModel model) {
        double result = Double.NaN;
        OptionGreeks greeks = new OptionGreeks("WI");
        try {
            updateGreeks(greeks, option, underlyingPrice, volatility, dte, roi, model);
            result = greeks.getTheta();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "WI - compute greeks");
        }
        greeks.dispose();
        return result;
    }

    private double computeRho(ContractDetails option, double underlyingPrice, double volatility, int dte, double roi,
            PricingModel model) {
        double result = Double.NaN;
        OptionGreeks greeks = new OptionGreeks("WI");
        try {
            updateGreeks(greeks, option, underlyingPrice, volatility, dte, roi, model);
            result = greeks.getRho();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "WI - compute greeks");
        }
        greeks.dispose();
        return result;
    }

    private double computeVega(ContractDetails option, double underlyingPrice, double volatility, int dte, double roi,
            PricingModel model) {
        // As in the other helpers, NaN is returned only when the getter throws, since updateGreeks
        // catches its own failures.
        double result = Double.NaN;
        OptionGreeks greeks = new OptionGreeks("WI");
        try {
            updateGreeks(greeks, option, underlyingPrice, volatility, dte, roi, model);
            result = greeks.getVega();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "WI - compute greeks");
        }
        greeks.dispose();
        return result;
    }
}
