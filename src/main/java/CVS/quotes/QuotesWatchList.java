/*
 * Holds the symbol string for one quote watch list owned by a DdfServerApi. Reads and writes are
 * guarded by a private lock, and each update is logged to the ISRC log.
 */
package CVS.quotes;

import CVS.A.quote2.Symbolic;

import java.util.Objects;

class QuotesWatchList implements Symbolic
{
    private String symbols;
    private Object lock;
    final DdfServerApi owner;

    QuotesWatchList( DdfServerApi owner )
    {
        super();
        Objects.requireNonNull( owner );
        this.owner = owner;
        this.symbols = "";
        this.lock = new Object();
    }

    @Override
    public String getSymbol()
    {
        synchronized ( lock )
        {
            return symbols;
        }
    }

    public void setSymbols( String value )
    {
        // Null becomes an empty string, so getSymbol never returns null.
        if ( value == null )
            value = "";
        synchronized ( lock )
        {
            symbols = value;
            IsrcLogger.log( "QUOTES watch list updated; Symbols: " + symbols );
        }
    }
}
