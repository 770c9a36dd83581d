package CVS.volatility;

import CVS.LifecycleObject;

/**
 * Forward log entries to another target
 */
class ForwardingLogSink extends LifecycleObject implements LogSink {

    /**
     * Reference to real sink
     */
    private PricingResult target;

    /**
     * Prepare
     *
     * @param rsp target to write to
     */
    public ForwardingLogSink( PricingResult rsp ) {
        super();
        target = rsp;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void release() {
        if ( super.isReleased2() ) {
            return;
        }
        // Once released, the target is dropped and write discards messages silently.
        target = null;
        super.release();
    }

    /**
     * Forward to target
     *
     * @param msg log entry to set
     */
    @Override
    public void write( String msg ) {
        if ( target != null ) {
            target.appendReport( msg );
        }
    }
}
