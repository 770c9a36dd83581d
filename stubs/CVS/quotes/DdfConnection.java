package CVS.quotes;

import CVS.A.p.cache.Quote;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the DDF streaming client (the connection to the outside DDF quote feed server), not
 * to be had in this build: it connects to nothing, keeps the host and the watch lists it is given,
 * and never receives a quote, so getQuote answers null.
 */
class DdfConnection
{
    private String host;
    private final List<QuotesWatchList> watchLists = new ArrayList<>();
    private boolean running = true;

    DdfConnection( DdfServerApi owner, String userName, String password, String host, int version )
    {
        // No server is reached, so the credentials and the protocol version are not kept.
        this.host = host;
    }

    /** The host that the next reconnect would use. */
    public synchronized void setHost( String host )
    {
        this.host = host;
    }

    /** Starts again after stop(); there is no server to reach. */
    public synchronized void reconnect()
    {
        running = true;
    }

    /** Stops the client; the watch lists are kept for a reconnect. */
    public synchronized void stop()
    {
        running = false;
    }

    /** Drops the watch lists. */
    public synchronized void disconnect()
    {
        running = false;
        watchLists.clear();
    }

    /** The last quote received for the symbol: none is ever received here. */
    public Quote getQuote( String symbol )
    {
        return null;
    }

    public synchronized void addWatchList( QuotesWatchList watchList )
    {
        if ( watchList != null && ! watchLists.contains( watchList ) )
            watchLists.add( watchList );
    }

    public synchronized void removeWatchList( QuotesWatchList watchList )
    {
        watchLists.remove( watchList );
    }
}
