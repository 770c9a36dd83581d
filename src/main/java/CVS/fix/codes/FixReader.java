/*
 * Delivers FIX responses to callers one at a time through a blocking queue, alongside a
 * FixReaderThread created with a reference to this reader. start() sets the running flag and
 * starts that thread, and stop() clears the flag and interrupts it. read() blocks on the queue
 * while running and turns a stored read error into an IOException for the caller. logResponse and
 * logEvent write entries to the session log, and logResponse suppresses file output for filtered
 * execution reports and PTS heartbeats.
 */
package CVS.fix.codes;

import CVS.codec.OrderFilter;
import CVS.codec.SobLogController;
import CVS.order.FeedSource;
import CVS.util.ErrorReporter;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class FixReader {
    DataInputStream input;
    final FixLogger sessionLog;
    /**
     * Volatile so a change made by stop() on one thread is seen by read() and the reader thread.
     */
    volatile boolean running = false;
    private FixReaderThread readerThread;          // reader thread, started by start()
    volatile IOException pendingError = null;  // last read error, rethrown by read()
    private OrderFilter messageFilter;

    public FixReader( DataInputStream in, final FixLogger sessionLog ) {
        this.input = in;
        this.sessionLog = sessionLog;
        readerThread = new FixReaderThread( this );
    }

    public FixReader( DataInputStream in, final FixLogger sessionLog, OrderFilter filter ) {
        this( in, sessionLog );
        this.messageFilter = filter;
    }

    /**
     * Unbounded raw queue; take() in read() waits until an element arrives.
     */
    LinkedBlockingQueue messageQueue = new LinkedBlockingQueue();

    /**
     * When stopped, read throws a stored read error once and then returns null. When running, it
     * blocks for the next queued message.
     */
    public FixResponse read() throws IOException {
        FixResponse response = null;
        // Once stopped, a pending error is thrown exactly once because it is cleared before
        // throwing; later calls return null.
        if( !running ) {
            if( pendingError != null ) {
                IOException ie = pendingError;
                pendingError = null;
                throw ie;
            } else {
                return null;
            }
        }
        try {
            response = ( FixResponse ) messageQueue.take();
        } catch( InterruptedException e ) {
            e.printStackTrace();
        }
        // A null response or one without a message type surfaces a pending error; with no error it
        // is returned as is.
        if( response == null || response.getMsgType() == null ) {
            if( pendingError != null ) {
                IOException ie = pendingError;
                pendingError = null;
                throw ie;
            }
        }

        return response;
    }


    public void start() {
        logEvent( "->Start" );
        this.running = true;
        readerThread.start();
    }

    public void stop() {
        logEvent( "->Stop" );
        try {
            this.running = false;
            readerThread.interrupt();
        } catch( Exception e ) {
            ErrorReporter.report( e, getClass(), "Exception when stoping reader" );
        }
    }

    public boolean isActive() {
        // Stays active after stopping until read() has consumed the pending error.
        return running || pendingError != null;
    }

    final String extractHeader( String response ) {
        String header = "";
        try {
            if( response.startsWith( "\n" ) ) {
                response = response.substring( 1 );
            }

            int index = response.indexOf( "|96=" );
            // The header keeps everything up to and including the "|96=" marker; for
            // "8=X|9=5|96=abc" it yields "[8=X|9=5|96=...]", and a missing marker or one at index
            // 0 gives "".
            if( index > 0 ) {
                header = "[" + response.substring( 0, index + 4 ) + "...]";
            }
        } catch( Throwable e ) {
            ErrorReporter.report( e, getClass(), "FIX Reader - extract header from compressed response" );
        }

        return header;
    }

    final void logResponse( FixResponse response, String rawResponse ) {
        // Responses go to the file unless a rule below turns that off; the log entry itself is
        // always made.
        boolean writeToFile = true;
        try {
            // An execution report skips the file only when SOB logging is off and a configured
            // filter accepts it.
            if( ( response != null )
                    && ( response.getMsgType() == MsgType.EXECUTION_REPORT )
                    && !SobLogController.getInstance().isLoggingEnabled()
                    && ( messageFilter != null ) ) {
                if( messageFilter.accepts( response ) ) {
                    writeToFile = false;
                }
            }

            if( ( sessionLog != null ) ) {
                // On the PTS session, heartbeats are never written to file.
                if( FeedSource.PTS.toString().equals( sessionLog.getSessionId() ) ) {
                    if( ( response != null )
                            && ( response.getMsgType() == MsgType.HEARTBEAT ) ) {
                        writeToFile = false;
                    }
                }
            }
        } catch( Exception ioe ) {
            ioe.printStackTrace();
        }

        if( sessionLog != null ) {
            // Remove any prefixed new line character
            if( rawResponse.startsWith( "\n" ) ) {
                rawResponse = rawResponse.substring( 1 );
            }

            // Passes writeToFile through, so suppressed responses are still handed to the logger,
            // just flagged not to reach the file.
            sessionLog.logEntry( 0, sessionLog.getSessionId() + "Response", rawResponse, writeToFile );
        }
    }

    final void logEvent( final String message ) {
        if( sessionLog != null ) {
            sessionLog.logEntry( 0, sessionLog.getSessionId() + " FIXReader", message );
        }
    }
}
