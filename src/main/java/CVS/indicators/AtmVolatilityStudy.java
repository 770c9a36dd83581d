/*
 * Plots at-the-money call and put volatility bands, and computes them only on daily charts.
 * recalculate swaps in a new VolatilityAtTheMoney calculator and starts a VolAtmThread, which runs
 * computeAtmValues on that thread. While that runs, the computing flag makes computeComponentValue
 * return NaN; afterwards reset and rebuild trigger a fresh pass in which computeBandValue reuses
 * stored values or asks the calculator for each item and band.
 */
package CVS.indicators;

import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.Owner;
import CVS.contract.OptionType;
import CVS.chart.AbstractChart;
import CVS.chart.IndicatorGroup;
import CVS.chart.PriceBar;
import CVS.chart.SeriesCollection;
import CVS.chart.AbstractIndicator;
import CVS.candle.pattern.VolatilityAtTheMoney;

import java.awt.Color;

public class AtmVolatilityStudy
        extends AbstractIndicator {
    private VolatilityAtTheMoney atmCalc;
    /**
     * True only while computeAtmValues runs on the worker thread; band lookups return NaN during
     * that time.
     */
    private boolean computing;

    public AtmVolatilityStudy() {
        setCategory(IndicatorGroup.VOLATILITIES);
        setType("VOLTATM");
        setDescription("At the Money Volatility");

        addComponent("Call Band", "Lines");
        addComponent("Put Band", "Lines");

        setComponentProperty("Call Band", "Line Color", Color.RED);
        setComponentProperty("Call Band", "Line Width", Integer.valueOf(1));
        setComponentProperty("Call Band", "Line Style", "Continuous");

        setComponentProperty("Put Band", "Line Color", Color.GREEN);
        setComponentProperty("Put Band", "Line Width", Integer.valueOf(1));
        setComponentProperty("Put Band", "Line Style", "Continuous");
    }

    @Override
    public void dispose() {
        // Stops a second dispose from releasing the calculator or disposing the superclass again.
        if (isDisposed()) {
            return;
        }
        if (atmCalc != null) {
            atmCalc.release();
            atmCalc = null;
        }
        super.dispose();
    }

    @Override
    protected void recalculate() {
        try {
            AbstractChart dataSet = getDataSet();
            if (dataSet == null) return;
            // The previous calculator is released before it is replaced; on non-daily charts the
            // field ends up null and computeBandValue returns NaN.
            if (atmCalc != null) {
                atmCalc.release();
            }
            // only daily charts are supported
            if (dataSet.getSymbolInfo().getInstrument().getName()
                    .equals("day".toString())) {
                atmCalc = new VolatilityAtTheMoney(dataSet);
                new VolAtmThread(this, "VolATM").start();
            } else atmCalc = null;
        } catch (Throwable th) {
            ErrorReporter.report(th, this.getClass(), "VolATM - init");
        }
    }

    final void computeAtmValues() {
        computing = true;
        try {
            SeriesCollection bars = dataSet.getBars();
            // Capacity is one sample per bar and component, e.g. 250 bars and two bands give 500
            // samples.
            ObjectList records = new ObjectList(
                    getComponentCount() * bars.size());

            for (int idx = 0; idx < bars.size(); ++idx) {
                PriceBar bar = bars.get(idx);
                for (int i = 0; i < getComponentCount(); ++i) {
                    String key = getComponentNameAt(i);
                    AtmSample entry = new AtmSample(this);
                    entry.key = key;
                    entry.source = bar;
                    records.add(entry);
                }
            }
            // shuffle the samples before they are handed over for computation
            int numOfRecords = records.size();
            // Each position is swapped with a random position, possibly itself; both samples are
            // read before either write, so none is lost.
            for (int idx = 0; idx < numOfRecords; ++idx) {
                int swapPosition = (int) (Math.random() * numOfRecords);
                AtmSample src = (AtmSample) records.get(idx);
                AtmSample dst = (AtmSample) records.get(swapPosition);

                records.set(src, swapPosition);
                records.set(dst, idx);
            }
            AtmCallback callback = new AtmCallback(this);
            Owner owner = new Owner("VOLATM", callback);
            // The Owner gets the shuffled view along with an AtmCallback for this study; the owner
            // and the list are released once attach returns.
            owner.attach(records.getView());
            owner.release();
            records.release();
        } catch (Throwable th) {
            ErrorReporter.report(th, this.getClass(), "VolATM - compute at init");
        }
        // Reached after a reported failure too, so the flag is cleared and the chart rebuilt
        // either way.
        computing = false;
        reset();
        rebuild();
    }

    @Override
    protected double computeComponentValue(String component, Object itemKey) {
        double result = 0.0D / 0.0D;
        if (!computing) {
            result = computeBandValue(component, itemKey);
        }

        return result;
    }

    final double computeBandValue(String component, Object itemKey) {
        // With no calculator NaN is returned unstored; otherwise a stored value for the item and
        // band is reused, and only a NaN one leads to a calculator lookup with option type C for
        // the call band or P for the put band.
        double result = 0.0D / 0.0D;
        try {
            if (atmCalc == null) {
                return result;
            }
            result = getValue(itemKey, component);
            if (Double.isNaN(result)) {
                if (component == "Call Band") {
                    result = atmCalc.getVolatility(itemKey,
                            OptionType.C);
                } else {
                    if (component == "Put Band") {
                        result = atmCalc.getVolatility(itemKey,
                                OptionType.P);
                    }
                }
            }
            // The result is stored even when NaN, so a missing volatility is looked up again on
            // the next call.
            setValue(itemKey, component, result);
        } catch (Throwable th) {
            ErrorReporter.report(th, this.getClass(),
                    "VolATM - compute Values for all components");
        }
        return result;
    }
}
