package CVS.quotes;

import CVS.contract.Contract;

/**
 * Base class for data sets bound to a contract.
 */
public abstract class ChartStudyBase extends QuoteUpdater
{
    public ChartStudyBase(Contract defaultContract)
    {
        super(defaultContract);
    }

    /**
     * Releases the data set unless it has already been released.
     */
    @Override
    protected void release()
    {
        // A second call returns here, so super.release() runs at most once.
        if (isReleased2())
        {
            return;
        }

        super.release();
    }

    /**
     * Returns the contract of this data set.
     */
    public Contract initSizeMapping()
    {
        return this.getUnderlying();
    }

    /**
     * Creates a new instance for the same contract and copies this one's
     * state into it.
     */
    @Override
    protected QuoteModel copy()
    {
        // createInstance lets each subclass supply an instance of its own type, and copyFrom then
        // copies this one's state into it.
        ChartStudyBase clone = createInstance(initSizeMapping());
        clone.copyFrom(this);
        return clone;
    }

    /**
     * Returns a new instance of the class.
     */
    protected abstract ChartStudyBase createInstance(Contract contract);
}
