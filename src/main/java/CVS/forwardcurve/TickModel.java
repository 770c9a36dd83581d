package CVS.forwardcurve;

import CVS.util.ErrorReporter;
import CVS.collections.LongList;

/**
 * Selects non-conflicting tick marks for the series timeline.
 */
class TickModel extends CVS.LifecycleObject {
    private CVS.collections.ObjectList ticks;

    private ForwardCurveSession series;

    /**
     * Instantiates tick model.
     */
    public TickModel() {
        ticks = new CVS.collections.ObjectList(2);
    }

    /**
     * Releases ticks and series references.
     */
    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        ticks.release();

        series = null;

        super.release();
    }

    /**
     * Returns selected ticks.
     *
     * @return ticks
     */
    public CVS.collections.ObjectListView getTicks() {
        return ticks.getView();
    }

    /**
     * Sets current series.
     *
     * @param series series
     */
    public void setSeries(ForwardCurveSession series) {
        this.series = series;
    }

    /**
     * Updates ticks for current range.
     *
     * @param minTime min time
     * @param maxTime max time
     * @param width working width
     * @param fontHeight font height
     */
    public void updateTicks(long minTime, long maxTime, int width, int fontHeight) {
        // The list is cleared first, so a missing series or a width of zero or less leaves no
        // ticks.
        ticks.clear();
        if (series != null && width > 0) {
            try {
            LongList dates = ChartUtils.collectTimes(series.getCurves(), minTime, maxTime);
            if (dates.size() > 0) {
                int h = fontHeight;

                // x1 is the earliest time the next label may take. It starts at 0, so the first
                // date is taken unless it is negative.
                long x1 = 0;

                for (int i = 0; i < dates.size(); i++) {
                    long st1 = dates.get(i);

                    if (st1 >= x1) {
                        String lab = ChartUtils.formatDate(st1);

                        Tick st = new Tick(this, st1, lab);
                        ticks.add(st);

                        // The next allowed time is the date's pixel plus the label length times
                        // the font height, converted back to time. Example: width 500, range
                        // 0..1000, date 100, 8 characters and height 12 give (50 + 96) * 1000 /
                        // 500 = 292.
                        x1 = minTime + ((int)(width * (st1 - minTime) / (maxTime - minTime))
                            + lab.length() * h) * (maxTime - minTime) / width;
                    }
                }
            }
            dates.close();
            } catch (Throwable ex) {
                // On any failure the error is reported, and the ticks already added stay in the
                // list.
                ErrorReporter.report(ex, getClass(), "FC: update time selector");
            }
        }
    }
}
