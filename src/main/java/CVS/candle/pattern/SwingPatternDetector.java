/*
 * Searches for a swing of three to six bars in openSeries (HighPrice) and closeSeries (LowPrice)
 * readings. A match stores its length in patternLength, which barCount returns; a failed call
 * leaves it unchanged. Every form needs the newest openSeries above the previous one, the newest
 * closeSeries below the previous one, and the previous closeSeries above index 2's. closeSeries
 * readings older than index 2 are never consulted, unlike in StrictSwingPatternDetector.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class SwingPatternDetector extends PricePattern
{
    private HighPrice openSeries;
    private LowPrice closeSeries;
    /**
     * Defaults to 3. It is replaced by each successful match and can be set through
     * setPatternLength without range checks.
     */
    private int patternLength;

    public SwingPatternDetector(SeriesAccessor dataSet)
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
        // len picks the first form: 4 if four bars exist, otherwise 3.
        int len = 4;
        if (barsList.size() < 4) {
            len = 3;
            barsList = lastBars(input, 3);

            // Fewer than three bars leaves no form to test.
            if (barsList.size() < 3) {
                return false;
            }
        }

        // With four or more bars the 3-bar form is skipped, and failure falls through to the 5-bar
        // form.
        if (len == 4) {
            double openThreeBarsAgo = this.openSeries.value(barsList.get(3));
            double openTwoBarsAgo = this.openSeries.value(barsList.get(2));
            double openOneBarAgo = this.openSeries.value(barsList.get(1));
            double openZeroBarsAgo = this.openSeries.value(barsList.get(0));
            double closeTwoBarsAgo = this.closeSeries.value(barsList.get(2));
            double closeOneBarAgo = this.closeSeries.value(barsList.get(1));
            double closeZeroBarsAgo = this.closeSeries.value(barsList.get(0));

            // Example: opens oldest to newest 9, 5, 7, 8 with closes 5, 6, 4 for indices 2 to 0
            // give 8>7, 4<6, 6>5, 7>5 and 9>7, a 4-bar match.
            result = openZeroBarsAgo > openOneBarAgo && closeZeroBarsAgo < closeOneBarAgo &&
                     closeOneBarAgo > closeTwoBarsAgo && openOneBarAgo > openTwoBarsAgo && openThreeBarsAgo > openOneBarAgo;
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

            // Reached only with exactly three bars. If it fails, the five-bar request below
            // returns false.
            result = openZeroBarsAgo > openOneBarAgo && closeZeroBarsAgo < closeOneBarAgo &&
                     closeOneBarAgo > closeTwoBarsAgo && openOneBarAgo > openTwoBarsAgo;
            if (result) {
                this.setPatternLength(3);
                return true;
            }
        }

        // Second stage, reached after the first form fails.
        barsList = lastBars(input, 5);
        if (barsList.size() < 5) {
            return false;
        }

        double openFourBarsAgo = this.openSeries.value(barsList.get(4));
        double openThreeBarsBago = this.openSeries.value(barsList.get(3));
        double openTwoBarsAgo = this.openSeries.value(barsList.get(2));
        double openOneBarAgo = this.openSeries.value(barsList.get(1));
        double openZeroBarsAgo = this.openSeries.value(barsList.get(0));
        double closeTwoBarsAgo = this.closeSeries.value(barsList.get(2));
        double closeOneBarAgo = this.closeSeries.value(barsList.get(1));
        double closeZeroBarsAgo = this.closeSeries.value(barsList.get(0));

        // Index 3's openSeries must fall below index 1's while the oldest, index 4, rises above
        // it.
        result = openZeroBarsAgo > openOneBarAgo && closeZeroBarsAgo < closeOneBarAgo &&
                 closeOneBarAgo > closeTwoBarsAgo && openOneBarAgo > openTwoBarsAgo &&
                 openThreeBarsBago < openOneBarAgo && openFourBarsAgo > openOneBarAgo;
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
        openThreeBarsBago = this.openSeries.value(barsList.get(3));
        openTwoBarsAgo = this.openSeries.value(barsList.get(2));
        openOneBarAgo = this.openSeries.value(barsList.get(1));
        openZeroBarsAgo = this.openSeries.value(barsList.get(0));
        closeTwoBarsAgo = this.closeSeries.value(barsList.get(2));
        closeOneBarAgo = this.closeSeries.value(barsList.get(1));
        closeZeroBarsAgo = this.closeSeries.value(barsList.get(0));

        // Both index 3 and index 4 openSeries must be below index 1's, and index 5's above it.
        result = openZeroBarsAgo > openOneBarAgo && closeZeroBarsAgo < closeOneBarAgo &&
                 closeOneBarAgo > closeTwoBarsAgo && openOneBarAgo > openTwoBarsAgo &&
                 openThreeBarsBago < openOneBarAgo && openFourBarsAgo < openOneBarAgo &&
                 openFiveBarsAgo > openOneBarAgo;
        if (result) {
            this.setPatternLength(6);
            return true;
        }

        // result is false at this point, since every match has already returned.
        return result;
    }
}
