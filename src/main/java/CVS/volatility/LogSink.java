package CVS.volatility;

/**
 * Interface to LOG sink
 */
public interface LogSink {

    /**
     * Write log line
     *
     * @param msg the message to log
     */
    public void write( String msg );

}
