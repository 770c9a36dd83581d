/*
 * Lifecycle-managed record of one rollover point: a series index, a month code and a year code,
 * and two price bars. All of them are set once in the constructor. RolloverModel2.update walks the
 * helper's points as RolloverItem values and uses only getDataset() to look up each overlay's
 * inputs.
 */
package CVS.chart.rollover;

import CVS.LifecycleObject;
import CVS.chart.PriceBar;
import CVS.contract.FutureMonthCode;
import CVS.contract.YearCode;

/**
 * Parameters for the rollover item.
 *
 */
public class RolloverItem extends LifecycleObject {
    private int seriesIndex;
    private FutureMonthCode primaryAxis;
    private YearCode primaryFormat;
    private PriceBar dataset;
    private PriceBar secondaryDataset;

    /**
     * Arguments are stored without checks, and nothing is copied.
     */
    public RolloverItem(
        int seriesIndex,
        FutureMonthCode primaryAxis,
        YearCode primaryFormat,
        PriceBar dataset,
        PriceBar secondaryDataset
    ) {
        this.seriesIndex = seriesIndex;
        this.primaryAxis = primaryAxis;
        this.primaryFormat = primaryFormat;
        this.dataset = dataset;
        this.secondaryDataset = secondaryDataset;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public FutureMonthCode getPrimaryAxis() {
        return primaryAxis;
    }

    public YearCode getPrimaryFormat() {
        return primaryFormat;
    }

    public PriceBar getDataset() {
        return dataset;
    }

    public PriceBar getSecondaryDataset() {
        return secondaryDataset;
    }
}
