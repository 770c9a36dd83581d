/*
 * buildStrips runs one StripLegLoader per leg of every entry in the store. It groups each returned
 * contract into a StripBucket keyed by the contract's year and month. It then hands each bucket's
 * key and rows to an ImageListener chosen by the bucket's high and low month numbers. The
 * ImageListener list persists across calls and is released with the builder, while buckets and
 * loader results are released within each build.
 */
package CVS.contractview;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;
import CVS.util.LoaderTask;

/**
 * Loads the contracts of every strip leg, groups them by month and year,
 * and merges the groups into the list of strips by their bounds.
 */
public class StripsBuilder extends LifecycleObject {
    private StripStore store;
    /**
     * Holds one ImageListener per distinct pair of high and low month numbers. buildStrips never
     * clears it, so repeated builds update existing entries.
     */
    private ObjectList strips;

    public StripsBuilder(StripStore strips) {
        this.store = strips;
        this.strips = new ObjectList(1);
    }

    public void buildStrips() {
        try {
            LoaderTask pool = new LoaderTask("ExecStripsBuilder");
            ObjectListView stripList = store.getStrips();
            for (int s = 0; s < stripList.size(); s++) {
                StripEntry strip = (StripEntry) stripList.get(s);
                ObjectListView legList = strip.getLegs();
                for (int l = 0; l < legList.size(); l++) {
                    StripLegSpec leg = (StripLegSpec) legList.get(l);
                    pool.add(new StripLegLoader(this, strip, leg));
                }
            }
            pool.start();
            ObjectList buckets = new ObjectList(2);
            ObjectListView results = pool.getResults();
            for (int r = 0; r < results.size(); r++) {
                StripLegLoader legLoad = (StripLegLoader) results.get(r);
                if (0 == 0) {
                    ObjectListView quotes = legLoad.getQuotes();
                    if (quotes != null) {
                        for (int q = 0; q < quotes.size(); q++) {
                            Contract quote = (Contract) quotes.get(q);
                            StripBucket bucket = null;
                            // Linear search on month number and year. For example, contracts for
                            // month 3 of 2025 from two different legs land in the same bucket.
                            for (int b = 0; b < buckets.size(); b++) {
                                StripBucket map = (StripBucket) buckets.get(b);
                                StripKey key = map.getKey();
                                if (key.getSecond().getMonthNumber() == quote.getPricing().getMonthNumber()
                                    && key.getFirst().getYear() == quote.getSettings().getYear()
                                    ) {
                                    bucket = map;
                                    break;
                                }
                            }
                            if (bucket == null) {
                                StripKey key = new StripKey(quote.getSettings(), quote.getPricing());
                                bucket = new StripBucket(this, key);
                                buckets.add(bucket);
                            }
                            // A bucket keeps one row per entry name, so a second leg of the same
                            // entry for this month is ignored.
                            bucket.addLeg(legLoad.getEntry(), legLoad.getLeg(), quote);
                        }
                    }
                }
                // The loader's copy of the contracts is released once grouped; the bucket rows
                // still reference the contracts.
                legLoad.clearQuotes();
            }
            pool.release();
            for (int m = 0; m < buckets.size(); m++) {
                StripBucket bucket = (StripBucket) buckets.get(m);
                ImageListener listener = null;
                for (int s = 0; s < strips.size(); s++) {
                    ImageListener image = (ImageListener) strips.get(s);
                    // Only month numbers are compared, not years, so buckets from different years
                    // with the same bounds share one ImageListener. Every bucket's high and low
                    // were set by its first addLeg.
                    if (image.getHigh().getMonthNumber() == bucket.high.getMonthNumber()
                        && image.getLow().getMonthNumber() == bucket.low.getMonthNumber()
                        ) {
                        listener = image;
                        break;
                    }
                }
                if (listener == null) {
                    listener = new ImageListener(bucket.getHigh(), bucket.getLow());
                    strips.add(listener);
                }
                // Each matching bucket is passed in turn, so one listener can receive several
                // keys.
                listener.update(bucket.getKey(), bucket.getLegs());
            }
            for (int b = 0; b < buckets.size(); b++) {
                ((StripBucket) buckets.get(b)).release();
            }
            buckets.release();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "DS - Strip Builder - init");
        }
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        strips.release();
        super.release();
    }

    public ObjectListView getStrips() {
        return strips.getView();
    }
}
