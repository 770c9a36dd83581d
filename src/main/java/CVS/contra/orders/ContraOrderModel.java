package CVS.contra.orders;

import CVS.LifecycleObject;
import CVS.cache.TextLayer;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.dom.connection.OrderKey;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.order.TradingMode;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

import java.util.HashSet;
import java.util.Iterator;

class ContraOrderModel  extends  LifecycleObject{

  /**
   * The callback that gets given all the updates of this model.
   */
  private ModelCallback callback;

  /**
   * The periodic task that schedules the model refresh, at most once every ten seconds.
   */
  private ThrottledRefreshTask refreshTask;

  /**
   * This is the task that refreshes the model.
   */
  private ModelRefreshTask modelRefreshTask;

  /**
   * The listener to connection state changes. Schedules a refresh when connecting or disconnecting.
   */
  private ConnectionStateListener connectionListener;

  /**
   * The listener to trading mode changes. Schedules a refresh when the trading mode changes.
   */
  private MarketStateListener marketListener;

  /**
   * The current trading mode, only live orders are shown in live mode.
   */
  volatile TradingMode marketState;

  /**
   * The current connection state, as seen by the model.
   */
  private TextLayer connectionState;

  /**
   * This contains all the current orders, synchronize on this when doing modifications.
   */
  private ObjectList contraOrders;

  /**
   * A set of the account keys of all the orders that we currently have. This is used to detect 
   * if the model has changed and needs to fire model order changes.
   */
  private HashSet orderKeys;

  /**
   * The matcher, matches the orders after each update.
   */
  private OrderMatcher matcher;
 
  /**
   * Allocate the model, it will not do anything until the connection state is set to the 
   * foreground.
   * @param c The callback that should be used when rebuiling the model.
   */
  public ContraOrderModel ( ModelCallback c ) { 
    callback = c;
    // Synchronize on this list while clearing or refilling it.
    contraOrders = new ObjectList();
    orderKeys = new HashSet();

    //
    //  Order matcher instance
    matcher = new OrderMatcher();

  }

  /**
   * Release the model.
   */
  @Override
  public void release () {
    if ( isReleased2() ) {
      return;
    }
    // The listeners and the timer are stopped before the lists are released, so no new refresh
    // gets scheduled into a released model.
    disableRefresh();
    matcher.release();
    orderKeys.clear();
    contraOrders.release();
    callback = null; 
    super.release();
  }

  //
  //  ----------------------------------------------------------------------------
  //  Connection state
  //  ----------------------------------------------------------------------------
   
  /**
   * Update the connection state to the given state, the model will either start, or stop,
   * acordingly. It will not be updated any other way.
   * @param l The layer now considered to be our foreground.
   */
  public void setConnectionState ( TextLayer l ) {

    // Setting the same layer again is ignored. This means enabling twice never registers a second
    // timer or a second set of listeners.
    if ( connectionState == l ) {
      return;
    }
    connectionState = l;

    // Only the foreground layer turns refreshing on. Any other layer turns it off.
    if ( l == TextLayer.FORE ) {
      enableRefresh();
    } else {
      disableRefresh();
    }
  }

  /**
   * This is the table of contras that we need to maintain.
   * @return The view on this list, guaranteed to be stable during iteration.
   */
  public ObjectListView getContraOrders () {
    return contraOrders.getView();
  }
   
  //
  //  ----------------------------------------------------------------------------
  //  Periodic refresh hook
  //  ----------------------------------------------------------------------------
   
  /**
   * Enable the refresh of the model.
   */
  private void enableRefresh () {

    try {
      // Shares the lock with disableRefresh. Each part is created only while its field is null and
      // the model is not released, so repeated calls create nothing twice.
      synchronized ( this ) {

        //
        //  Current trading mode
        if ( OrderEntryController.getInstance() != null ) {
          // The mode is read here because the listener only reports later changes.
          marketState = OrderEntryController.getInstance().getTradingMode( );
        }

        //
        //  Create the model refresh task
        if ( modelRefreshTask == null && !isReleased2() ) { 
          modelRefreshTask = new ModelRefreshTask( this ); 
        }    
  
        //
        //  Setup the refresh 
        if ( refreshTask == null && !isReleased2() ) { 
          refreshTask = new ThrottledRefreshTask( this );
          // The timer ticks often. ThrottledRefreshTask itself limits submissions to one every ten
          // seconds.
          TimerRegistry.getInstance().getGroup( "COM" ).schedule( refreshTask, 100, 1000 );
        }
    
        //
        //  Listen to the connection state changes of the order entry.
        if ( connectionListener == null && ! isReleased2() ) {
          connectionListener = new ConnectionStateListener( this );
          OrderEntryAPI.getInstance().addEventListener( connectionListener );
        }
        //
        //  Trading mode listener, gets fired whenever the trading mode changes.
        if ( marketListener == null && !isReleased2() ) {
          marketListener = new MarketStateListener( this );
          OrderEntryController h = OrderEntryController.getInstance( );
          if ( h != null ) {
            h.addListener( marketListener );
          }
        }
      }
    } catch ( Throwable t ) {
      ErrorReporter.report( t, getClass(), "COM - enable refresh task" );
    }
  }
   
  /**
   * Disable the model refresh, this will cancel the task if it exists.
   */
  private void disableRefresh () {  
    try {
      synchronized ( this ) {

        //
        //  Remove the listeners first of all.
        if ( connectionListener != null ) {
          OrderEntryAPI api = OrderEntryAPI.getInstance();
          if ( api != null ) {
            api.removeEventListener( connectionListener );
          }
          connectionListener = null;
        }
        if ( marketListener != null ) {
          OrderEntryController h = OrderEntryController.getInstance( );
          if ( h != null ) {
            h.removeListener( marketListener );
          }
          marketListener = null;
        }
    
        if ( refreshTask != null ) {
          refreshTask.cancelSafely();
          refreshTask = null;
        }
        if ( modelRefreshTask != null ) {
          // Clearing this makes scheduleRefresh a no-op until refreshing is enabled again.
          modelRefreshTask = null;
        }
      }
    } catch ( Throwable t ) {
      ErrorReporter.report( t, getClass(), "COM - disable refresh task" );
    }
  }
   
  /**
   * Update the stored orders and match them.
   */
  private void updateContraOrders () {
    ObjectList orders = null;
    Iterator allOrders  = null;
    try { 

      if ( false ) {	
        allOrders =  SampleOrders.getInstance().iterator();
        ContraOrderRow row;
        synchronized ( contraOrders ) {
    
          //
          //  Remove everything that we have
          contraOrders.clear();
    
          if ( allOrders != null ) {
            while ( allOrders.hasNext() ) {
              row = ( ContraOrderRow )allOrders.next();
              contraOrders.add( row );
            }
          }
        }

      } else {
        //
        //  Replace the orders with the pending ones, only in live mode
        orders = null;
        // Outside live mode, orders stays null and the list below is left empty.
        if ( marketState == TradingMode.LIVE ) {
          orders = OrderEntryAPI.getInstance().getPendingOrders( );
        }

        synchronized ( contraOrders ) {
          //
          //  Remove everything that we have
          contraOrders.clear();

          if ( orders != null ) {
            for ( int i = 0; i < orders.size(); i++ ) {
              OrderKey k = (OrderKey)orders.get( i );
              ContraOrderRow row = new ContraOrderRow( k );
              contraOrders.add( row );
            }
            // The fetched list is released once its keys have been copied into rows.
            orders.release();
          }
        }
      }
      //
      //  Match the orders now so that the list can be updates
      matcher.matchOrders( contraOrders.getView() );
    } catch ( Throwable t ) {
      ErrorReporter.report( t, getClass(), "COM - update contra orders set" );
    }
  }

  /**
   * Refresh the list. Rebuild the orders and notify the callback when the set of accounts
   * has changed.
   */
  final void refresh () {


    try { 
      updateContraOrders();
  
      //
      //  We  have a set of keys of the orders that we currently have. If the tabel has a different size, then 
      //  this is a no brainer. In case it is the same size, we still need to compare the account ids.
      boolean doChange = false;
      // The keys are a set of accounts, so duplicates collapse. With two rows on one account the
      // sizes are 2 and 1, and a change is reported on every refresh.
      if ( contraOrders.size() != orderKeys.size() ) {
        doChange = true;
      }
  
      if ( doChange == false ) {
        // When the counts are equal, any account not seen last time counts as a change. Other
        // field changes on the same accounts do not notify the callback.
        for ( int i = 0; i < contraOrders.size(); i++ ) {
          String newKey = ( (ContraOrderRow)contraOrders.get( i ) ).getAccount();
          if ( !orderKeys.contains( newKey ) ) {
            doChange = true;
            break;
          }
        }
      }

      //
      //  No changes are present, in this case we can skip the code, its all unneeded work.
      if ( !doChange ) {
        return;
      }
  
      //
      //  Synchronize on the keys 
      synchronized ( orderKeys )  {
        // The key set is rebuilt only when a change was found. The next refresh compares against
        // this set.
        orderKeys.clear();
        for ( int i = 0; i < contraOrders.size(); i++ ) {
          String newKey = ( (ContraOrderRow)contraOrders.get( i ) ).getAccount();
          orderKeys.add( newKey );
        }
      }
  
      //
      //  Get the callback to call us back
      if ( callback != null ) {
        callback.onModelChanged();
      }
    } catch ( Throwable t ) {
      ErrorReporter.report( t, getClass(), "COM - perfrome refresh" );
    }
  }
   
  /**
   * Submit the model refresh task to the COM context, if the refresh is enabled.
   */
  final void scheduleRefresh () {

    // Does nothing while refreshing is disabled, because modelRefreshTask is null then.
    if ( this.modelRefreshTask != null ) {
      ContextRegistry.getOrCreateInstance().getContext( "COM" ).submit( modelRefreshTask );  
    }
  }
}
