package CVS.algo;

import java.util.Date;

import qst.trading.bridge.IBar;
import qst.trading.bridge.IIndicator;

// this object presents a chart bar to the indicator components,
// together with the cached indicator values

public class PriceBar implements IBar {
    // source of the price bar
    private CVS.chart.PriceBar p_Wrapped;

    /**
     * Position set by the owner through setIndex; it stays zero until then.
     */
    private int p_Index;

    private double[] p_Prices;
    private long[] p_Volumes;
    private int[] p_Counts;
    private double[] p_Values;

    private Date p_Time;
    private IndicatorComponents p_Calculator;

    public PriceBar(CVS.chart.PriceBar bar, IndicatorComponents calculator) {
        p_Wrapped = bar;
        p_Calculator = calculator;

        // Price slots: 0 open (first), 1 close (last), 2 high, 3 low.
        p_Prices = new double[4];
        p_Prices[0] = bar.first;
        p_Prices[1] = bar.last;
        p_Prices[2] = bar.high;
        p_Prices[3] = bar.low;

        p_Volumes = new long[2];
        p_Volumes[0] = bar.timestamp;
        p_Volumes[1] = bar.volume;

        p_Counts = new int[2];
        p_Counts[0] = bar.tradeCount;
        p_Counts[1] = bar.status;

        p_Time = new Date(bar.openInterest);

        // Indicator values are computed last, after every raw field is filled, because the
        // calculator receives this bar.
        p_Values = calculator.valuesFor(this);
    }

    public CVS.chart.PriceBar getSource() {
        return p_Wrapped;
    }

    public int index() {
        return p_Index;
    }

    public void setIndex(int index) {
        p_Index = index;
    }

    /// <summary> gets the open </summary>
    public double open() {
        return p_Prices[0];
    }

    /// <summary> gets the close  </summary>
    public double close() {
        return p_Prices[1];
    }

    /// <summary> gets the high  </summary>
    @Override
    public double high() {
        return p_Prices[2];
    }

    /// <summary> gets the low </summary>
    @Override
    public double low() {
        return p_Prices[3];
    }

    /// <summary> gets the timestamp  </summary>
    @Override
    public Date timestamp() {
        return p_Time;
    }

    /// <summary> gets the volume </summary>
    @Override
    public long volume() {
        return p_Volumes[0];
    }

    // implementation only
    void copyFrom(PriceBar other) {
        // Copies by value into this bar's own arrays, so later changes to other do not show here;
        // other's arrays must be at least as long as these.
        int iCount = 0;

        for (iCount = 0; iCount < p_Prices.length; iCount++)
            p_Prices[iCount] = other.p_Prices[iCount];

        for (iCount = 0; iCount < p_Volumes.length; iCount++)
            p_Volumes[iCount] = other.p_Volumes[iCount];

        for (iCount = 0; iCount < p_Counts.length; iCount++)
            p_Counts[iCount] = other.p_Counts[iCount];

        p_Time = other.p_Time;

        // The value array is reallocated only when the sizes differ; equal sizes reuse the
        // existing storage.
        if (p_Values.length != other.p_Values.length)
            p_Values = new double[other.p_Values.length];

        for (iCount = 0; iCount < p_Values.length; iCount++)
            p_Values[iCount] = other.p_Values[iCount];
    }

    // implementation only
    void refresh() {
        p_Prices[0] = p_Wrapped.first;
        p_Prices[1] = p_Wrapped.last;
        p_Prices[2] = p_Wrapped.high;
        p_Prices[3] = p_Wrapped.low;

        p_Volumes[0] = p_Wrapped.timestamp;
        p_Volumes[1] = p_Wrapped.volume;

        p_Counts[0] = p_Wrapped.tradeCount;
        p_Counts[1] = p_Wrapped.status;

        p_Time = new Date(p_Wrapped.openInterest);

        // re-run each time this gets updated
        p_Values = p_Calculator.valuesFor(this);
    }

    /**
     * Returns NaN for null, for anything that is not a ParamsIndicator, and for an index outside
     * the cached values.
     */
    public double value(IIndicator indicator) {
        double dValue = Double.NaN;

        if (indicator != null && indicator instanceof ParamsIndicator p) {
            int index = p_Calculator.indexOf((IIndicator) p);

            // at a given index, lets return the cached value
            if (index >= 0 && index < p_Values.length)
                dValue = p_Values[index];
        }

        return dValue;
    }

    // access the value of a specified line on the indicator
    public double value(IIndicator indicator, String lineId) {
        double dValue = Double.NaN;

        if (indicator != null && indicator instanceof ParamsIndicator p) {
            // Same NaN rules as value(indicator), with the index looked up per line id.
            int index = p_Calculator.indexOf(p, lineId);

            // at a given index, lets return the cached value
            if (index >= 0 && index < p_Values.length)
                dValue = p_Values[index];
        }

        return dValue;
    }
}
