/*
 * Holds the data behind the all-months options table. The caller's contract list is expanded into
 * normalized contracts, and each one with options gets a ContractGroup of option rows. Each option
 * quote that passes the expiry filter gets a QuoteSubscriber. Loading runs off the Swing event
 * thread under lock, and a call made on that thread starts a task instead. Progress, data changes
 * and cell updates go to the registered TableListeners. The quote key and display mode together
 * choose the BidAskMode used to register quotes, and changing either one re-registers every
 * contract held in the two maps.
 */
package CVS.options.allmonths;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractDetails;
import CVS.contract.Tagged;
import CVS.contract.UnderlyingResolver;
import CVS.quotes.ContractsApi;
import CVS.quotes.QuoteModel;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuotesApi;
import CVS.quotes.ServerAPI;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.util.ThreadSupport;
import CVS.G.greeks.OptionGreeks;
import CVS.G.greeks.PricingModel;

class AllMonthsDataModel
extends LifecycleObject
{
  /**
   * Contracts exactly as last passed in, in the caller's order, and compared against the next call
   * to detect an unchanged list.
   */
  private final ObjectList contracts;
  /**
   * Distinct, normalized contracts derived from contracts, sorted with OptionComparator, keeping
   * only those that ended up with at least one option row.
   */
  private final ObjectList expandedContracts;
  /**
   * Maps each expanded contract to its ContractGroup of option rows.
   */
  private final NullSafeHashtable futuresMap;
  /**
   * Maps each option quote's underlying contract to the QuoteSubscriber created for it.
   */
  private final NullSafeHashtable optionsMap;
  /**
   * Distinct timestamps of the saved option contracts, sorted with LongComparator after each group
   * that keeps rows.
   */
  private final ObjectList quoteIds;
  private final ObjectList listeners;
  /**
   * True while loadContracts rebuilds the maps, so that quote updates are not passed to listeners
   * during the rebuild.
   */
  private boolean loading;
  private String quoteKey = "nc";
  /**
   * Guards the rebuild in loadContracts and the key snapshot in reloadQuotes.
   */
  final Object lock;

  public AllMonthsDataModel()
  {
    this.contracts = new ObjectList();
    this.expandedContracts = new ObjectList();
    this.futuresMap = new NullSafeHashtable();
    this.optionsMap = new NullSafeHashtable();
    this.quoteIds = new ObjectList();
    this.listeners = new ObjectList( 1 );
    this.lock = new Object();
  }

  @Override
  public void release()
  {
    // A second release returns here, so quotes are not unregistered twice.
    if ( isReleased2() )
      return;
    // Gathers the keys of both maps and unregisters them in one call, using the mode derived from
    // the current key, before the subscribers and groups are released.
    ObjectList keys = new ObjectList( this.futuresMap.size() + this.optionsMap.size() );
    Enumeration it = this.futuresMap.keys();
    while ( it.hasMoreElements() )
      keys.add( (Contract)it.nextElement() );
    it = this.optionsMap.keys();
    while ( it.hasMoreElements() )
      keys.add( (Contract)it.nextElement() );
    ServerAPI.getInstance().getQuoteHandler().unregisterQuotes( keys.getView(), getBidAskType( getQuoteKey() ) );
    this.listeners.release();
    this.quoteIds.release();
    it = this.futuresMap.elements();
    while ( it.hasMoreElements() )
      ((ContractGroup)it.nextElement()).release();
    it = this.optionsMap.elements();
    while ( it.hasMoreElements() )
      ((QuoteSubscriber)it.nextElement()).release();
    this.optionsMap.clear();
    this.futuresMap.clear();
    this.expandedContracts.release();
    this.contracts.release();
    super.release();
  }

  public ObjectListView getContracts()
  {
    return this.contracts.getView();
  }

  private ObjectListView getSelectedContracts()
  {
    return this.expandedContracts.getView();
  }

  public ObjectListView getRelatedContracts( Contract contract )
  {
    // A null contract asks for the rows of every expanded contract, concatenated in sorted order.
    // Contracts without a group contribute nothing.
    if ( contract == null )
    {
      ObjectList related = new ObjectList();
      ObjectListView contracts = getSelectedContracts();
      for ( int i = 0; i < contracts.size(); i++ )
      {
        contract = (Contract)contracts.get( i );
        ObjectListView v = getRelatedContracts( contract );
        if ( v != null )
          related.addAll( v );
      }
      return related.getView();
    }
    ContractGroup contr = (ContractGroup)this.futuresMap.get( contract );
    // Returns null, not an empty view, for a contract that has no group.
    return contr == null ? null : contr.getRows();
  }

  public QuoteModel getQuote( Contract contract )
  {
    // A contract is looked up as a group first, so a key present in both maps resolves to the
    // group's quote.
    ContractGroup contr = (ContractGroup)this.futuresMap.get( contract );
    if ( contr != null )
      return contr.getQuote();
    QuoteSubscriber subscriber = (QuoteSubscriber)this.optionsMap.get( contract );
    return subscriber == null ? null : subscriber.getSubscription();
  }

  public OptionGreeks getOptionQuoteData( Contract contract )
  {
    QuoteSubscriber connector = (QuoteSubscriber)this.optionsMap.get( contract );
    return connector == null ? null : connector.getSource();
  }

  public ObjectListView getQuoteIds()
  {
    return this.quoteIds.getView();
  }

  public void addListener( TableListener listener )
  {
    this.listeners.add( listener );
  }

  public void removeListener( TableListener listener )
  {
    this.listeners.removeIdentity( listener );
  }

  private void fireProgress( int value, int total )
  {
    // Clamps value to total before scaling. For example, value 3 with total 8 gives round(300 /
    // 8.0) = round(37.5) = 38, and value 12 with total 8 reports 100.
    int percentLoaded = (int)Math.round( (double)(100 * Math.min( value, total )) / total );
    for ( int i = 0; i < this.listeners.size(); i++ )
    {
      TableListener listener = (TableListener)this.listeners.get( i );
      // Each listener is called in its own try block, so one that throws is reported and the
      // remaining listeners are still notified.
      try
      {
        listener.onColumnChanged( percentLoaded );
      }
      catch ( Exception e )
      {
        ErrorReporter.report( e, getClass(), "Modules/Options/AllMonths/DataModel - dataStructureChanging" );
      }
    }
  }

  private void fireDataChanged()
  {
    for ( int i = 0; i < this.listeners.size(); i++ )
    {
      TableListener listener = (TableListener)this.listeners.get( i );
      try
      {
        listener.onDataChanged();
      }
      catch ( Exception e )
      {
        ErrorReporter.report( e, getClass(), "Modules/Options/AllMonths/DataModel - dataStructureChanged" );
      }
    }
  }

  private void fireQuoteUpdated( QuoteModel quote, ObjectListView updatedFieldsCursor )
  {
    // Updates are dropped while loading; listeners get a single onDataChanged when the load
    // finishes.
    if ( this.loading )
      return;
    for ( int i = 0; i < this.listeners.size(); i++ )
    {
      TableListener listener = (TableListener)this.listeners.get( i );
      try
      {
        listener.onCellUpdated( quote, updatedFieldsCursor );
      }
      catch ( Exception e )
      {
        ErrorReporter.report( e, getClass(), "Modules/Options/AllMonths/DataModel - futuresQuoteUpdated: quote:" + quote + " updatedFieldsCursor:" + updatedFieldsCursor );
      }
    }
  }

  final void fireOptionQuoteUpdated( QuoteModel quote, ObjectListView updatedFieldsCursor )
  {
    if ( this.loading )
      return;
    for ( int i = 0; i < this.listeners.size(); i++ )
    {
      TableListener listener = (TableListener)this.listeners.get( i );
      try
      {
        listener.onCellUpdated( quote, updatedFieldsCursor );
      }
      catch ( Exception e )
      {
        ErrorReporter.report( e, getClass(), "Modules/Options/AllMonths/DataModel - optionsQuoteUpdated: quote:" + quote + " updatedFieldsCursor:" + updatedFieldsCursor );
      }
    }
  }

  public String getQuoteKey()
  {
    return this.quoteKey;
  }

  public void setQuoteKey( String quoteKey )
  {
    // The old mode must be derived before the key is overwritten. For example, going from "nc" to
    // "bd" in FORE mode moves from NO_BID_ASK to TOP_BID_ASK and triggers a reload.
    BidAskMode oldValue = getBidAskType( this.quoteKey );
    BidAskMode value = getBidAskType( quoteKey );
    this.quoteKey = quoteKey;
    reloadQuotes( oldValue, value );
  }

  public void setContracts( ObjectListView contracts )
  {
    loadContracts( contracts, getBidAskType( getQuoteKey() ) );
  }

  final void loadContracts( ObjectListView contracts, BidAskMode bidAskType )
  {
    // A null or empty list clears every collection and returns. No listener event is fired and no
    // map entry is released or unregistered.
    if ( ((contracts == null) || (contracts.size() == 0)) )
    {
      this.optionsMap.clear();
      this.futuresMap.clear();
      this.quoteIds.clear();
      this.contracts.clear();
      this.expandedContracts.clear();
    }
    else if ( ThreadSupport.isOnEventThread() )
    {
      // The incoming view is copied into a new list held by the task, and loading does not run on
      // the event thread.
      BidAskMode param = bidAskType;
      ObjectList list = new ObjectList( contracts.size() );
      list.addAll( contracts );
      new SetContractsTask( this, "All Months: set contracts", list, param ).start();
    }
    else
    {
      try
      {
        synchronized ( this.lock )
        {
          // Comparison is order-sensitive and uses equals. An identical list only notifies
          // listeners and keeps all existing groups and subscriptions.
          boolean sameData = true;
          if (this.contracts.size() != contracts.size()) {
            sameData = false;
          } else {
            for ( int i = 0; i < this.contracts.size(); i++ )
            {
              if ( !((Contract)this.contracts.get( i )).equals( contracts.get( i ) ) )
              {
                sameData = false;
                break;
              }
            }
          }
          if ( sameData )
          {
            fireDataChanged();
            return;
          }
          int traversed = 0;
          // Provisional total. It is recomputed once the number of expanded contracts is known.
          int total = 2 + this.expandedContracts.size();
          fireProgress( traversed, total );
          this.loading = true;
          ContractFactory contractFactory = ContractFactory.getInstance();
          ServerAPI ibConnect = ServerAPI.getInstance();
          ContractsApi factory = ibConnect.getContractsHandler();
          QuotesApi quoteProvider = ibConnect.getQuoteHandler();

          // Collects the previously expanded contracts and every contract held by an option row,
          // then releases the rows and groups. The gathered list is unregistered in one call with
          // the new mode.
          ObjectList list = new ObjectList( this.expandedContracts.size() );
          list.addAll( this.expandedContracts.getView() );
          this.expandedContracts.clear();
          Enumeration it = this.futuresMap.elements();
          while ( it.hasMoreElements() )
          {
            ContractGroup cont = (ContractGroup) it.nextElement();
            for ( OptionRowData contr : (Iterable<OptionRowData>)cont.getRows() )
            {
              list.addAll( contr.getItems() );
              contr.release();
            }
            cont.release();
          }
          this.futuresMap.clear();
          it = this.optionsMap.elements();
          while ( it.hasMoreElements() )
            ((QuoteSubscriber)it.nextElement()).release();
          this.optionsMap.clear();
          this.quoteIds.clear();
          quoteProvider.unregisterQuotes( list.getView(), bidAskType );
          list.release();
          fireProgress( ++traversed, total );
          this.contracts.clear();
          this.contracts.addAll( contracts );
          if ( this.contracts.size() == 0 )
          {
            this.loading = false;
            fireDataChanged();
            return;
          }
          // Zero-quantity contracts expand to their instrument's linked contracts, skipping nulls
          // and Tagged ones. Resolvable contracts are normalized, and simple contracts are
          // added as they are. Equal duplicates are never added twice.
          for ( int i = 0; i < this.contracts.size(); i++ )
          {
            Contract contract = (Contract)this.contracts.get( i );
            if ( contractFactory.isZeroQuantity( contract ) )
            {
              ObjectListView linkedContracts = factory.getLinkedContracts( contract );
              if ( linkedContracts != null )
              {
                Iterator it2 = linkedContracts.iterator();
                while ( it2.hasNext() )
                {
                  contract = (Contract)it2.next();
                  contract = contractFactory.normalize( contract );
                  if ( ((contract != null) && (!(contract instanceof Tagged)) && (this.expandedContracts.indexOfEqual( contract ) < 0) ) )
                    this.expandedContracts.add( contract );
                }
              }
            }
            else if ( contractFactory.canResolve( contract ) )
            {
              contract = contractFactory.normalize( contract );
              if ( (contract != null) && (this.expandedContracts.indexOfEqual( contract ) < 0) )
                this.expandedContracts.add( contract );
            }
            else if ( (contractFactory.isSimpleContract( contract )) && (this.expandedContracts.indexOfEqual( contract ) < 0) )
              this.expandedContracts.add( contract );
          }
          // traversed is now 2, after the teardown and expansion steps. With 10 expanded contracts
          // the total becomes 2 + 10 / 2 = 7, and with 4 it becomes 2 + 4 = 6. Later steps can
          // push traversed past total, and fireProgress then clamps the value to 100.
          Sorter.sort( this.expandedContracts, new OptionComparator() );
          traversed++;
          total = traversed + (this.expandedContracts.size() > 6 ? this.expandedContracts.size() / 2 : this.expandedContracts.size());
          fireProgress( traversed, total );
          LongComparator comp = new LongComparator();
          // Underlying option lists are deduplicated by hash code. A later contract whose list has
          // a hash code already seen gets no group.
          HashSet hashCodeList = new HashSet();
          for ( int i = 0; i < this.expandedContracts.size(); i++ )
          {
            int j = 0;
            Contract contract = (Contract)this.expandedContracts.get( i );
            ObjectListView underlyingOptions = UnderlyingResolver.getUnderlyingOptions( contract );
            if ( ((underlyingOptions == null) || (hashCodeList.contains(Integer.valueOf( underlyingOptions.hashCode() )))) )
              continue;
            hashCodeList.add(Integer.valueOf( underlyingOptions.hashCode() ));
            // The group is registered before its rows are built. An empty option list leaves the
            // group in the map with no rows and skips both the removal check and the progress step
            // below.
            ContractGroup contrData = new ContractGroup( this, contract, bidAskType );
            this.futuresMap.put( contract, contrData );
            if ( underlyingOptions.size() == 0 )
            {
              continue;
            }
            for ( j = 0; j < underlyingOptions.size(); j++ )
            {
              Contract con = (Contract)underlyingOptions.get( j );
              // Options with the same pricing and settings values share one row, which collects
              // all of their contracts.
              OptionRowData oData = contrData.findRow( con.getPricing(), con.getSettings() );
              if ( oData == null )
              {
                oData = new OptionRowData( contract, con.getPricing(), con.getSettings() );
                // A row takes its initial days count from the group's contract when that contract
                // is a ContractDetails. Saved quotes below may overwrite it.
                if ( (Contract)this.expandedContracts.get( i ) instanceof ContractDetails )
                {
                  ContractDetails optContract = (ContractDetails)this.expandedContracts.get( i );
                  oData.setDaysTillExpiration( optContract.getSettlement().getDaysToExpiry() );
                }
                contrData.addRow( oData );
              }
              oData.addContract( con );
            }
            // date is shared by every row of this group and is set from the underlying expiry of
            // the first zero-day quote that has an expiry.
            DateTime date = null;
            boolean init = false;
            ObjectList list2 = null;
            ObjectListView rows = contrData.getRows();
            for ( int rowIndex = 0; rowIndex < rows.size(); rowIndex++ )
            {
              OptionRowData oData = (OptionRowData)rows.get( rowIndex );
              if ( oData == null )
              {
                continue;
              }
              // Quotes are fetched in the current mode for the row's contracts. A null result
              // leaves the row without saved quotes, so it is removed.
              ObjectListView result = quoteProvider.fetchQuotes( oData.getItems(), bidAskType );
              boolean bSeriesSet = false;
              boolean bDateSet = false;
              boolean bContracts = false;
              if ( result != null )
              {
                for ( j = 0; j < result.size(); j++ )
                {
                  boolean saveContract = false;
                  QuoteModel quote = (QuoteModel)result.get( j );
                  boolean isOntop = false;
                  // a quote with no days left only counts if it expires on the contract's own date
                  if (quote.getSeries().daysToExpiryNow() == 0)
                  {
                    DateTime expiry = quote.getExpiry();
                    if (expiry != null)
                    {
                      if (date == null)
                        date = new DateTime(quote.getUnderlying().getExpiryTime());
                      if ((date.getYear() == expiry.getYear()) && (date.getMonth() == expiry.getMonth()) && (date.getDay() == expiry.getDay()))
                        isOntop = true;
                    }
                  }
                  // Quotes with negative days, or with zero days on a different date, are not
                  // saved and are queued for unregistering.
                  if ( (quote.getSeries().daysToExpiryNow() > 0) || (isOntop))
                  {
                    saveContract = true;
                  }
                  if ( saveContract )
                  {
                    QuoteSubscriber subscriber = new QuoteSubscriber( this, quote );
                    this.optionsMap.put( quote.getUnderlying(), subscriber );
                    // The first saved quote in a row sets the days, expiry and calculator. A days
                    // value of Integer.MAX_VALUE, or a null expiry, does not count as set, so a
                    // later saved quote in the same row can fill that value in.
                    if ( !bContracts )
                    {
                      int days = quote.getSeries().daysToExpiryNow();
                      DateTime expiry = quote.getExpiry();
                      oData.setDaysTillExpiration( days );
                      oData.setExpiryDate( expiry );
                      oData.setCalculator( subscriber.getSource() );
                      bContracts = true;
                      if ( days != 2147483647 )
                        bSeriesSet = true;
                      if ( expiry != null )
                        bDateSet = true;
                    }
                    if ( !bSeriesSet )
                    {
                      int days = quote.getSeries().daysToExpiryNow();
                      if ( days != 2147483647 )
                      {
                        oData.setDaysTillExpiration( days );
                        bSeriesSet = true;
                      }
                    }
                    if ( !bDateSet )
                    {
                      DateTime expiry = quote.getExpiry();
                      if ( expiry != null )
                      {
                        oData.setExpiryDate( expiry );
                        bDateSet = true;
                      }
                    }
                    // The saved quote's underlying must be a ContractDetails. Any other type
                    // throws ClassCastException, which ends the load through the outer catch.
                    ContractDetails contract2 = (ContractDetails)quote.getUnderlying();
                    Long ts = contract2.getTimestamp();
                    if ( this.quoteIds.indexOfEqual( ts ) < 0 )
                      this.quoteIds.add( ts );
                  }
                  else
                  {
                    if ( list2 == null )
                      list2 = new ObjectList( result.size() - j );
                    list2.add( quote );
                  }
                }
              }
              // A row keeps its place only if at least one of its quotes was saved.
              if ( !bContracts )
              {
                // rows is a live view; step back after removing the current row
                contrData.removeRow( oData );
                oData.release();
                rowIndex--;
              }
              // init records whether any row of this group survived.
              init = (init) || (bContracts);
              fireProgress( ++traversed, total );
            }
            if ( ((list2 != null) && (list2.size() > 0)) )
            {
              // Unregisters the underlying contracts of this group's discarded quotes in one call.
              ObjectList unusedContracts = new ObjectList( list2.size() );
              for ( j = 0; j < list2.size(); j++ )
                unusedContracts.add( ((QuoteModel)list2.get( j )).getUnderlying() );
              quoteProvider.unregisterQuotes( unusedContracts.getView(), bidAskType );
              fireProgress( ++traversed, total );
            }
            // A group with no surviving row is removed from both collections. The step back of i
            // matches the shortened expandedContracts list.
            if ( !init )
            {
              this.expandedContracts.removeIdentity( contract );
              this.futuresMap.remove( contract );
              contrData.release();
              i--;
            }
            else
            {
              Sorter.sort( this.quoteIds, comp );
            }
            fireProgress( ++traversed, total );
          }
          this.loading = false;
        }
      }
      catch ( Throwable t )
      {
        // Clears loading on failure as well, so quote updates reach listeners again. onDataChanged
        // still fires below after success or failure, while the early returns above fire it
        // themselves.
        this.loading = false;
        ErrorReporter.report( t, getClass(), "loading contracts" );
      }
      fireDataChanged();
    }
  }

  private BidAskMode getBidAskType( String quote )
  {
    // Only the keys "bd" and "ak" combined with the FORE display mode give TOP_BID_ASK. Any other
    // key, including null and the default "nc", gives NO_BID_ASK.
    return (quote != null) && ((((quote.equals( "bd" ))) || ((quote.equals( "ak" )))) ) && (this.displayMode == ColorRole.FORE) ? BidAskMode.TOP_BID_ASK : BidAskMode.NO_BID_ASK;
  }

  final void reloadQuotes( BidAskMode oldValue, BidAskMode value )
  {
    // If the mode is unchanged, nothing is re-registered, even when the key or display mode
    // changed.
    if ( oldValue == value )
      return;
    if ( ThreadSupport.isOnEventThread() )
    {
      new ReloadQuotesTask( this, "All Months: reload quotes", oldValue, value ).start();
      return;
    }
    ObjectList contracts;
    // Only the key snapshot is taken under the lock. The quote calls below run outside it.
    synchronized ( this.lock )
    {
      contracts = new ObjectList( this.futuresMap.size() + this.optionsMap.size() );
      Enumeration it = this.futuresMap.keys();
      while ( it.hasMoreElements() )
        contracts.add( (Contract)it.nextElement() );
      it = this.optionsMap.keys();
      while ( it.hasMoreElements() )
        contracts.add( (Contract)it.nextElement() );
    }
    // Every held contract is registered under the new mode before it is unregistered from the old
    // one.
    ServerAPI.getInstance().getQuoteHandler().fetchQuotes( contracts.getView(), value );
    ServerAPI.getInstance().getQuoteHandler().unregisterQuotes( contracts.getView(), oldValue );
  }

  private ColorRole displayMode = ColorRole.FORE;

  public void setDisplayMode( ColorRole displayMode )
  {
    // A null or unchanged display mode is ignored.
    if ( (displayMode == null) || (this.displayMode == displayMode) )
    {
      return;
    }
    // The mode is derived with the old display mode before the field changes, because
    // getBidAskType reads the field.
    BidAskMode oldValue = getBidAskType( this.quoteKey );
    this.displayMode = displayMode;
    reloadQuotes( oldValue, getBidAskType( this.quoteKey ) );
  }

  public void setAlertFactor( double factor )
  {
    // Assigns a static field, so every OptionRowData of every model sees the new factor.
    OptionRowData.rate = factor;
  }

  public void setPriceFormat( PricingModel format )
  {
    // Also static and shared by every OptionRowData.
    OptionRowData.sharedPricer = format;
  }

  public void updateEntries( boolean callRow, long delta, double ulPrice )
  {
    Enumeration futures = this.futuresMap.elements();
    while ( futures.hasMoreElements() )
    {
      ContractGroup contrGroup = (ContractGroup)futures.nextElement();
      Iterator it = contrGroup.getRows().iterator();
      while ( it.hasNext() )
      {
        OptionRowData collection = (OptionRowData)it.next();
        // The second price comes from field "ls" when the group's quote is trading and from "st"
        // otherwise. When ulPrice is NaN, field "ps" is used in every case.
        double strikePrice = contrGroup.quote.isTrading() ? contrGroup.quote.getValueFor("ls") : contrGroup.quote.getValueFor("st");
        if ( Double.isNaN( ulPrice ) )
          strikePrice = contrGroup.quote.getValueFor("ps");
        collection.recalculate( callRow, delta, ulPrice, strikePrice );
      }
    }
  }
}
