package CVS.volatility;

import CVS.LifecycleObject;
import CVS.util.DebugLogger;

/**
 * The standard log sink
 */
class StandardLogSink extends LifecycleObject implements LogSink {

    /**
     * Init ivars
     */
    public StandardLogSink() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void release() {
        if ( super.isReleased2() ) {
            return;
        }
        super.release();
    }

    /**
     * Write log line
     *
     * @param msg the message to log
     */
    @Override
    public void write( String msg ) {
        // Messages go to the archive log whether or not this sink has been released.
        DebugLogger.archiveLog( msg );
    }

}
