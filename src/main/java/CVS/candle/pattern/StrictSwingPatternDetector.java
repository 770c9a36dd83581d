/*
 * Searches for a swing of three, four, five or six bars in openSeries (HighPrice) and closeSeries
 * (LowPrice) readings. A match stores its length in patternLength, which barCount returns. matches
 * therefore changes instance state: read barCount after a successful call, and note that a failed
 * call keeps the previous length. Every form requires the newest openSeries above the previous one
 * and the newest closeSeries below every older closeSeries in its window, plus form-specific
 * ordering of older openSeries readings.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class StrictSwingPatternDetector extends PricePattern
{
    private HighPrice openSeries;
    private LowPrice closeSeries;
    /**
     * Starts at 3 and is overwritten with 3, 4, 5 or 6 by each successful match. setPatternLength
     * accepts any int, and barCount returns it as is.
     */
    private int patternLength;

    public StrictSwingPatternDetector(SeriesAccessor dataSet)
    {
        super(dataSet);
        this.openSeries = new HighPrice();
        this.closeSeries = new LowPrice();
        this.patternLength = 3;
    }

    @Override
    public int barCount()
    {
        return this.patternLength;
    }

    public void setPatternLength(int patternLength)
    {
        this.patternLength = patternLength;
    }

    @Override
    public boolean matches(Object input)
    {
        boolean result = false;
        // Try the 4-bar form (or the 3-bar form when fewer bars exist), then the 5- and 6-bar forms;
        // the matched length becomes the pattern length.
        ObjectListView barsList = lastBars(input, 4);
        // len selects the first form tried: 4 when at least four bars exist, otherwise 3.
        int len = 4;
        if (barsList.size() < 4) {
            len = 3;
            barsList = lastBars(input, 3);

            // With fewer than three bars no form can apply.
            if (barsList.size() < 3) {
                return false;
            }
        }

        // With four or more bars the 3-bar form is never tried, and a failed 4-bar test falls
        // through to the 5-bar form.
        if (len == 4) {
            double openThreeBarsAgo = this.openSeries.value(barsList.get(3));
            double openTwoBarsAgo = this.openSeries.value(barsList.get(2));
            double openOneBarAgo = this.openSeries.value(barsList.get(1));
            double openZeroBarsAgo = this.openSeries.value(barsList.get(0));
            double closeThreeBarsAgo = this.closeSeries.value(barsList.get(3));
            double closeTwoBarsAgo = this.closeSeries.value(barsList.get(2));
            double closeOneBarAgo = this.closeSeries.value(barsList.get(1));
            double closeZeroBarsAgo = this.closeSeries.value(barsList.get(0));

            // Example: opens oldest to newest 9, 5, 7, 8 and closes 7, 5, 6, 4 give 8>7, 4<6, 4<5,
            // 4<7, 6>5, 7>5 and 9>7, so the 4-bar form matches.
            result = openZeroBarsAgo > openOneBarAgo && closeZeroBarsAgo < closeOneBarAgo && closeZeroBarsAgo < closeTwoBarsAgo &&
                    closeZeroBarsAgo < closeThreeBarsAgo && closeOneBarAgo > closeTwoBarsAgo &&
                    openOneBarAgo > openTwoBarsAgo && openThreeBarsAgo > openOneBarAgo;
            if (result) {
                this.setPatternLength(4);
                return true;
            }
        }
        else if (len == 3) {
            double openTwoBarsAgo = this.openSeries.value(barsList.get(2));
            double openOneBarAgo = this.openSeries.value(barsList.get(1));
            double openZeroBarsAgo = this.openSeries.value(barsList.get(0));
            double closeTwoBarsAgo = this.closeSeries.value(barsList.get(2));
            double closeOneBarAgo = this.closeSeries.value(barsList.get(1));
            double closeZeroBarsAgo = this.closeSeries.value(barsList.get(0));

            // Same rules as the 4-bar form without the oldest bar. If this fails, the five-bar
            // request below finds too few bars and returns false.
            result = openZeroBarsAgo > openOneBarAgo && closeZeroBarsAgo < closeOneBarAgo && closeZeroBarsAgo < closeTwoBarsAgo &&
                     closeOneBarAgo > closeTwoBarsAgo && openOneBarAgo > openTwoBarsAgo;
            if (result) {
                this.setPatternLength(3);
                return true;
            }
        }

        // Reached only after the first form fails; the window is widened to five bars.
        barsList = lastBars(input, 5);
        if (barsList.size() < 5) {
            return false;
        }

        double openFourBarsAgo = this.openSeries.value(barsList.get(4));
        double openThreeBarsAgo = this.openSeries.value(barsList.get(3));
        double openTwoBarsAgo = this.openSeries.value(barsList.get(2));
        double openOneBarAgo = this.openSeries.value(barsList.get(1));
        double openZeroBarsAgo = this.openSeries.value(barsList.get(0));
        double closeFourBarsAgo = this.closeSeries.value(barsList.get(4));
        double closeThreeBarsAgo = this.closeSeries.value(barsList.get(3));
        double closeTwoBarsAgo = this.closeSeries.value(barsList.get(2));
        double closeOneBarAgo = this.closeSeries.value(barsList.get(1));
        double closeZeroBarsAgo = this.closeSeries.value(barsList.get(0));

        // Unlike the 4-bar form, index 3's openSeries must be below index 1's, while the oldest,
        // index 4, must be above it.
        result = openZeroBarsAgo > openOneBarAgo && closeZeroBarsAgo < closeOneBarAgo && closeZeroBarsAgo < closeTwoBarsAgo &&
                 closeZeroBarsAgo < closeThreeBarsAgo && closeZeroBarsAgo < closeFourBarsAgo && closeOneBarAgo > closeTwoBarsAgo &&
                 openOneBarAgo > openTwoBarsAgo && openThreeBarsAgo < openOneBarAgo && openFourBarsAgo > openOneBarAgo;
        if (result) {
            this.setPatternLength(5);
            return true;
        }

        barsList = lastBars(input, 6);
        if (barsList.size() < 6) {
            return false;
        }

        double openFiveBarsAgo = this.openSeries.value(barsList.get(5));
        openFourBarsAgo = this.openSeries.value(barsList.get(4));
        openThreeBarsAgo = this.openSeries.value(barsList.get(3));
        openTwoBarsAgo = this.openSeries.value(barsList.get(2));
        openOneBarAgo = this.openSeries.value(barsList.get(1));
        openZeroBarsAgo = this.openSeries.value(barsList.get(0));
        double closeFiveBarsAgo = this.closeSeries.value(barsList.get(5));
        closeFourBarsAgo = this.closeSeries.value(barsList.get(4));
        closeThreeBarsAgo = this.closeSeries.value(barsList.get(3));
        closeTwoBarsAgo = this.closeSeries.value(barsList.get(2));
        closeOneBarAgo = this.closeSeries.value(barsList.get(1));
        closeZeroBarsAgo = this.closeSeries.value(barsList.get(0));

        // Index 3 and index 4 openSeries must both be below index 1's and the oldest, index 5,
        // above it; the newest closeSeries must undercut all five older ones.
        result = openZeroBarsAgo > openOneBarAgo && closeZeroBarsAgo < closeOneBarAgo &&
                 closeZeroBarsAgo < closeTwoBarsAgo && closeZeroBarsAgo < closeThreeBarsAgo &&
                 closeZeroBarsAgo < closeFourBarsAgo && closeZeroBarsAgo < closeFiveBarsAgo &&
                 closeOneBarAgo > closeTwoBarsAgo && openOneBarAgo > openTwoBarsAgo && openThreeBarsAgo < openOneBarAgo &&
                 openFourBarsAgo < openOneBarAgo && openFiveBarsAgo > openOneBarAgo;
        if (result) {
            this.setPatternLength(6);
            return true;
        }

        // Always false here, because each true result has already returned.
        return result;
    }
}
