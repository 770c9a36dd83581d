/*
 * Builds one combined best bid and ask quote from two DomBook legs and republishes it to
 * DataSetListener subscribers. setLegs registers this object as a listener on each book and
 * replays each book's current contents. Every later book change arrives in onBookChanged, which
 * recomputes the bd and ak price, size and timestamp fields from the top level of both legs. It
 * then calls notifyListeners, which hands the accumulated change set to each listener and clears
 * it. release first detaches from both books through setLegs(null, null), so no callback reaches a
 * released object.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.dom.DomBook;
import CVS.dom.DomBookListener;
import CVS.dom.DomLevel;
import CVS.dom.DomQuoteMode;
import CVS.dom.DomSide;

class BondQuoteSubscription extends QuoteBase implements ObservableDataSet, DomBookListener
{
    private ObjectList listeners = new ObjectList( 1 );
    /**
     * First leg; null until setLegs attaches one. When the book that triggered an update is in
     * IMPLIED mode, this leg's top level feeds the imbdsz and imaksz fields.
     */
    private DomBook firstBook;
    /**
     * Second leg; null until setLegs attaches one. When the triggering book is in OUTRIGHT mode,
     * this leg's top level feeds the outbdsz and outaksz fields.
     */
    private DomBook secondBook = null;

    public BondQuoteSubscription( Contract contract, DataSource2 provider )
    {
        super( contract, provider );
        firstBook = null;
    }

    /**
     * Copies only the base state and leaves both legs null, so clone() returns a subscription that
     * gets no book updates until setLegs is called on it.
     */
    public BondQuoteSubscription( BondQuoteSubscription source )
    {
        super( source );
        firstBook = null;
    }

    @Override
    public void release()
    {
        // A second release returns here, so the books are not detached and the lists are not
        // released twice.
        if ( isReleased2() )
            return;
        setLegs( (DomBook) null, (DomBook) null );
        listeners.release();
        super.release();
    }

    @Override
    public Object clone()
    {
        return new BondQuoteSubscription( this );
    }

    @Override
    public void addListener( DataSetListener listener )
    {
        listeners.add( listener );
    }

    @Override
    public void removeListener( DataSetListener listener )
    {
        // Removes by reference, so another listener that is merely equal to this one stays
        // registered.
        listeners.removeIdentity( listener );
    }

    private void notifyListeners()
    {
        // Returns without notifying when the setters produced no field changes. The change set is
        // cleared only after every listener has seen it, so each listener receives the same set.
        DataSetFields change = getChange();
        boolean updated = change.getFieldCount() > 0;
        if ( ! updated )
            return;
        for ( int i = 0; i < listeners.size(); ++i )
            ((DataSetListener) listeners.get( i ) ).onDataSetUpdated( this, change );

        clearChanges();
    }

    void setLegs( DomBook firstBook, DomBook secondBook )
    {
        // The quote state is reset before the books are swapped. Then each new book's contents are
        // replayed, so the derived fields come from the new legs only.
        resetState();
        // The old books are detached before the fields are overwritten; otherwise they would keep
        // calling back into this object.
        if ( this.firstBook != null )
            this.firstBook.removeListener( this );
        if ( this.secondBook != null )
            this.secondBook.removeListener( this );
        this.firstBook = firstBook;
        this.secondBook = secondBook;
        if ( this.firstBook != null )
        {
            this.firstBook.addListener( this );
            // Both fields are assigned before either replay, so this call already sees both legs'
            // top levels. The replay for the second book recomputes from the same tops.
            onBookChanged( this.firstBook, this.firstBook.getChange(), this.firstBook.bids(), this.firstBook.offers() );
        }
        if ( this.secondBook != null )
        {
            this.secondBook.addListener( this );
            onBookChanged( this.secondBook, this.secondBook.getChange(), this.secondBook.bids(), this.secondBook.offers() );
        }
    }

    @Override
    public void onBookChanged( DomBook subscription, DataSetFields change, DomSide bids, DomSide offers )
    {
        // A side is recomputed only when the incoming side has a level with zero quantity. The
        // scan stops at the first such level.
        DomLevel newBid = null;
        if ( bids != null )
        {
            for ( int i = 0; i < bids.size(); ++i )
            {
                DomLevel level = bids.levelAt( i );
                if ( level.quantity() == 0 )
                {
                    newBid = level;
                    break;
                }
            }
        }
        DomLevel newAsk = null;
        if ( offers != null )
        {
            for ( int i = 0; i < offers.size(); ++i )
            {
                DomLevel level = offers.levelAt( i );
                if ( level.quantity() == 0 )
                {
                    newAsk = level;
                    break;
                }
            }
        }

        // With no zero-quantity level on either side, no field is touched and no listener is
        // notified.
        if ( newBid == null && newAsk == null )
            return;

        // The legs' own change sets are read here, not the incoming change, because the bdts and
        // akts timestamps are taken from both legs.
        DataSetFields firstChange = firstBook == null ? null : firstBook.getChange();
        DataSetFields secondChange = secondBook == null ? null : secondBook.getChange();
        // The mode of the book that triggered this callback decides which extra size field,
        // implied or outright, is written.
        DomQuoteMode outerMode = subscription.mode();

        // bd
        if ( newBid != null )     // re-calculate if a new order was provided
        {
            // levelAt(0) is taken as the top of each leg's bid side; a missing book or side leaves
            // that leg null.
            DomSide firstBidSide = firstBook == null ? null : firstBook.bids();
            DomLevel first = firstBidSide == null? null : firstBidSide.levelAt( 0 );
            DomSide secondBidSide = secondBook == null ? null : secondBook.bids();
            DomLevel second = secondBidSide == null ? null : secondBidSide.levelAt( 0 );

            double bestPrice = Double.NaN;
            long bestOrders = 0;
            long timestamp = 0;
            if ( first != null && second != null )      // there is a bid in both books
            {
                // For bids the higher price wins. compared < 0 means the first price is lower, so
                // the second leg supplies the price. Example: 99.5 against 99.75 gives bd = 99.75
                // with bdsz from the second leg.
                int compared = Double.compare( first.price(), second.price() );
                if ( compared == 0 )                    // at the same level
                {
                    bestPrice = first.price();
                    // At equal prices the two levels' timestamp() values are summed into bdsz; for
                    // example, 3 and 4 give 7.
                    bestOrders = first.timestamp() + second.timestamp();
                }
                else if ( compared < 0 )
                {
                    bestPrice = second.price();
                    bestOrders = second.timestamp();
                }
                else
                {
                    bestPrice = first.price();
                    bestOrders = first.timestamp();
                }
            }
            else if ( second != null )
            {
                bestPrice = second.price();
                bestOrders = second.timestamp();
            }
            else if ( first != null )
            {
                bestPrice = first.price();
                bestOrders = first.timestamp();
            }
            // When neither leg has a top bid, bd is written as NaN and bdsz as 0.
            setPrice( "bd", bestPrice );
            setLong( "bdsz", bestOrders );
            if ( outerMode == DomQuoteMode.IMPLIED && first != null )
                setLong( "imbdsz", first.timestamp() );
            if ( outerMode == DomQuoteMode.OUTRIGHT && second != null )
                setLong( "outbdsz", second.timestamp() );
            // leg's depth update timestamp
            NamedTimestamp namedTimestamp1 = firstChange == null ? null : firstChange.getStringField( "bdts" );
            NamedTimestamp namedTimestamp2 = secondChange == null ? null : secondChange.getStringField( "bdts" );
            // When both legs carry bdts, the later one wins; for example, 1000 and 1200 give 1200.
            if ( namedTimestamp1 != null && namedTimestamp2 != null )
                timestamp = Math.max( namedTimestamp1.getTimestamp(), namedTimestamp2.getTimestamp() );
            else if ( namedTimestamp1 != null )
                timestamp = namedTimestamp1.getTimestamp();
            else if ( namedTimestamp2 != null )
                timestamp = namedTimestamp2.getTimestamp();
            else
            {
                namedTimestamp1 = change == null ? null: change.getStringField( "ts" );
                if ( namedTimestamp1 != null )
                    timestamp = namedTimestamp1.getTimestamp();
            }       // falls back to the change's own timestamp
            // The timestamp stays 0 when neither leg nor the incoming change carries one.
            setTimestamp( "bdts", timestamp );
        }
        // ak
        if ( newAsk != null )   // if new info for the ask side
        {
            DomSide firstAskSide = firstBook == null ? null : firstBook.offers();
            // levelAt(0) is taken as the top of each leg's offer side.
            DomLevel first = firstAskSide == null? null : firstAskSide.levelAt( 0 );
            DomSide secondAskSide = secondBook == null ? null : secondBook.offers();
            DomLevel second = secondAskSide == null ? null : secondAskSide.levelAt( 0 );

            double bestPrice = Double.NaN;
            long bestOrders = 0;
            long timestamp = 0;
            if ( first != null && second != null )      // there is an ask in both books
            {
                // For asks the lower price wins. compared > 0 means the first price is higher, so
                // the second leg supplies the price. Example: 100.5 against 100.25 gives ak =
                // 100.25 from the second leg.
                int compared = Double.compare( first.price(), second.price() );
                if ( compared == 0 )                    // at the same level
                {
                    bestPrice = first.price();
                    // At equal prices the two timestamp() values are summed into aksz, just as on
                    // the bid side.
                    bestOrders = first.timestamp() + second.timestamp();
                }
                else if ( compared > 0 )
                {
                    bestPrice = second.price();
                    bestOrders = second.timestamp();
                }
                else
                {
                    bestPrice = first.price();
                    bestOrders = first.timestamp();
                }
            }
            else if ( second != null )
            {
                bestPrice = second.price();
                bestOrders = second.timestamp();
            }
            else if ( first != null )
            {
                bestPrice = first.price();
                bestOrders = first.timestamp();
            }
            // When neither leg has a top offer, ak is written as NaN and aksz as 0.
            setPrice( "ak", bestPrice );
            setLong( "aksz", bestOrders );
            if ( outerMode == DomQuoteMode.IMPLIED && first != null )
                setLong( "imaksz", first.timestamp() );
            if ( outerMode == DomQuoteMode.OUTRIGHT && second != null )
                setLong( "outaksz", second.timestamp() );
            // leg's depth update timestamp
            NamedTimestamp namedTimestamp1 = firstChange == null ? null : firstChange.getStringField( "akts" );
            NamedTimestamp namedTimestamp2 = secondChange == null ? null : secondChange.getStringField( "akts" );
            // When both legs carry akts, the larger value is used.
            if ( namedTimestamp1 != null && namedTimestamp2 != null )
                timestamp = Math.max( namedTimestamp1.getTimestamp(), namedTimestamp2.getTimestamp() );
            else if ( namedTimestamp1 != null )
                timestamp = namedTimestamp1.getTimestamp();
            else if ( namedTimestamp2 != null )
                timestamp = namedTimestamp2.getTimestamp();
            else
            {
                namedTimestamp1 = change == null ? null: change.getStringField( "ts" );
                if ( namedTimestamp1 != null )
                    timestamp = namedTimestamp1.getTimestamp();
            }       // falls back to the change's own timestamp
            setTimestamp( "akts", timestamp );
        }

        // A single notification covers both sides, so a change that touches bid and ask reaches
        // listeners as one change set.
        notifyListeners();
    }

    @Override
    public boolean checkFormatChanged()
    {
        // Always false for this class.
        return false;
    }
}
