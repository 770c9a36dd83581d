/*
 * Records, without duplicates, the group names a QuoteModel reports through onUnderlyingUpdated
 * from construction until release; field insert, delete and replace events are ignored. QuoteProxy
 * creates one on a new delegate before attaching itself, then replays snapshot() so updates
 * arriving in that gap are not lost.
 */
package CVS.quotes;

import CVS.LifecycleObject;

import java.util.Objects;

/**
 * Collects the attribute names updated by a quote model while a {@link QuoteProxy}
 * switches its delegate.
 */
class QuoteCollector extends LifecycleObject implements SyntheticQuoteListener {

    private CVS.collections.ObjectList symbols;
    private QuoteModel source;

    public QuoteCollector(QuoteProxy owner, QuoteModel source) {
        super();
        Objects.requireNonNull(owner);
        this.source = source;
        symbols = new CVS.collections.ObjectList();
        source.addListener(this);
    }

    @Override
    public void release() {
        // A repeated release returns here, so the listener is removed from the source only once.
        if (isReleased2()) {
            return;
        }
        symbols.release();
        source.removeListener(this);
        source = null;
        super.release();
    }

    // @see SyntheticQuoteListener

    @Override
    public void onUnderlyingUpdated(QuoteModel source, CVS.collections.ObjectListView groupNames) {
        int i = 0, count = groupNames.size();
        while (i < count) {
            String name = (String) groupNames.get(i++);
            // The indexOf check keeps each name once: updates [bid, ask] then [ask, last] leave
            // [bid, ask, last].
            if (symbols.indexOf(name) < 0) {
                symbols.add(name);
            }
        }
    }

    @Override
    public void onFieldDeleted(QuoteModel source, String name, double oldValue, long timestamp, int index) {
    }

    @Override
    public void onFieldInserted(QuoteModel source, String name, double oldValue, long timestamp, int index) {
    }

    @Override
    public void onFieldReplaced(QuoteModel source, String name, double oldValue, double newValue, long timestamp, int index) {
    }

    /**
     * Returns the names collected so far.
     *
     * @return view of the collected names
     */
    public CVS.collections.ObjectListView snapshot() {
        // QuoteProxy reads this view before it calls release.
        return symbols.getView();
    }
}
