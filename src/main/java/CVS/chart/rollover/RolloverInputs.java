/*
 * Holds the inputs for one rollover overlay: a price bar, plus a month code and a year code for
 * both a primary and a secondary side. RolloverModel2.update gets these from the helper's getLine
 * and hands them to each new RolloverOverlay. The fields are set only in the constructor.
 */
package CVS.chart.rollover;

import CVS.chart.PriceBar;
import CVS.contract.FutureMonthCode;
import CVS.contract.YearCode;

/**
 * Parameters for the rollover item.
 *
 */
public class RolloverInputs {
    private PriceBar dataset;
    private FutureMonthCode primaryAxis;
    private YearCode primaryFormat;
    private FutureMonthCode secondaryAxis;
    private YearCode secondaryFormat;

    /**
     * No argument is checked, so null values are stored as given.
     */
    public RolloverInputs(
        PriceBar dataset,
        FutureMonthCode primaryAxis,
        YearCode primaryFormat,
        FutureMonthCode secondaryAxis,
        YearCode secondaryFormat
    ) {
        this.dataset = dataset;
        this.primaryAxis = primaryAxis;
        this.primaryFormat = primaryFormat;
        this.secondaryAxis = secondaryAxis;
        this.secondaryFormat = secondaryFormat;
    }

    public PriceBar getDataset() {
        return dataset;
    }

    public FutureMonthCode getPrimaryAxis() {
        return primaryAxis;
    }

    public YearCode getPrimaryFormat() {
        return primaryFormat;
    }

    public FutureMonthCode getSecondaryAxis() {
        return secondaryAxis;
    }

    public YearCode getSecondaryFormat() {
        return secondaryFormat;
    }
}
