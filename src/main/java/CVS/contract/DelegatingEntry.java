/*
 * A strategy that keeps another strategy as its delegate and takes its instrument from it; release
 * drops the delegate reference only once.
 */
package CVS.contract;

import CVS.collections.ObjectListView;

public class DelegatingEntry extends Strategy
{
    private Strategy delegate;

    public DelegatingEntry(Strategy delegate, ObjectListView legs,
        StrategyType t)
    {
        super((Instrument)delegate.getInstrument(), legs, t);
        this.delegate = delegate;
    }

    @Override
    public void release()
    {
        if (isReleased2()) return;
        delegate = null;
        super.release();
    }

    public Strategy getDelegate()
    {
        return delegate;
    }
}
