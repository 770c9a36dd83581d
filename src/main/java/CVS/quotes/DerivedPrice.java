/*
 * A tracker for a contract whose volumes come from another tracker. It listens to that source
 * tracker and forwards bucket, maximum and loading queries to it while attached. It re-notifies
 * its own listeners whenever the source changes. After release it answers from its own inherited
 * state, which stays empty.
 */
package CVS.quotes;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;

import java.util.Objects;

class DerivedPrice extends VolumeTracker implements ItemListener2 {
    private VolumeTracker delegate;

    public DerivedPrice(PricesApi owner, Contract instr, VolumeTracker tracker) {
        super(instr);
        Objects.requireNonNull(owner);
        
        this.delegate = tracker;
        delegate.addListener(this);
        }

    @Override
    public void release() {
        // Detaching from the source first stops further handleItem callbacks before the inherited
        // release runs.
        if (isReleased2()) return;
        delegate.removeListener(this);
        delegate = null;
        super.release();
        }

    @Override
    public VolumeBucket findBucket(double price) {
        return delegate == null ? super.findBucket(price) :
                                  delegate.findBucket(price);
        }

    @Override
    public ObjectListView getVolumeBuckets() {
        return delegate == null ? super.getVolumeBuckets() :
                                  delegate.getVolumeBuckets();
        }

    @Override
    public void setQuote(QuoteModel data) { super.setQuote((QuoteModel) null); }

    @Override
    public void handleItem(VolumeTracker source) {
        notifyListeners();
        }

    @Override
    public boolean isPending() {
        return delegate == null ? super.isPending() :
                                  delegate.isPending();
        }

    @Override
    public boolean isLoaded() {
        return delegate == null ? super.isLoaded() :
                                  delegate.isLoaded();
        }

    @Override
    public long getMaxVolume() {
        return delegate == null ? super.getMaxVolume() :
                                  delegate.getMaxVolume();
        }

    @Override
    public long getMaxTrades() {
        return delegate == null ? super.getMaxTrades() :
                                  delegate.getMaxTrades();
        }
    }
