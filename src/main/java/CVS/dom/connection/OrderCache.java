/*
 * Holds the orders, positions and balance state of one account in lists that are added to and
 * replaced but not removed from until release. Orders and filled positions each have a hash index
 * from key to list position, so addOrderIfAbsent and addPosition overwrite an entry in place when
 * its key is known. The snapshot list of open items is append-only. mergeFrom folds another cache
 * into this one, and clone builds a copy for the same account followed by mergeFrom. Order and
 * position updates lock on their own list.
 */
package CVS.dom.connection;

import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.r.order.MessageView;
import CVS.util.ErrorReporter;

import java.io.Serializable;

/**
 * Caches orders, positions, and account status for a single account.
 */
public class OrderCache extends LifecycleObject implements Serializable
{
  private AccountDescription accountId;
  private AccountStatusCache accountStatus;
  
  /*
   * order cache holds all orders 
   */
  private ObjectList orders;
  /** Index of each order in orders, by order key */
  private NullSafeHashtable orderIndexById;
  
  private ObjectList positions;
  private ObjectList positionsCache;
  
  /** Index of each entry in positionsCache, by position key */
  private NullSafeHashtable positionIndexById;
  private boolean locked; 
  
  public OrderCache() {
    this( new AccountDescription("") );
  }

  /**
   * Creates an OrderCache for the given account.
   *
   * @param accountId the account whose orders and positions to cache
   */
  public OrderCache( AccountDescription accountId ) {
    this.accountId = accountId;
    this.orders = new ObjectList();
    this.orderIndexById = new NullSafeHashtable();
    this.positions = new ObjectList();
    this.positionsCache = new ObjectList();
    this.positionIndexById = new NullSafeHashtable();
    // A null account gives the status cache a null provider.
    this.accountStatus = new AccountStatusCache( 
        accountId != null ? accountId.getProvider() : null );
    this.accountStatus.setAccountId( accountId );
    this.locked = false;    
  }

  /**
   * Copy constructor -- copies all collections from another OrderCache.
   *
   * @param other the OrderCache to copy
   */
  private OrderCache( OrderCache other ) {
    // Starting from a fresh cache for the same account and then merging keeps the copy's lists
    // separate objects from the source's.
    this( other.count() );
    this.mergeFrom( other );
  }

  @Override
  public void release() {
    if ( isReleased2() )
      return;
    this.accountStatus.release();
    this.orders.release();
    this.orderIndexById.clear();
    this.positions.release();
    this.positionsCache.release();
    this.positionIndexById.clear();
    super.release();
  }

  /**
   * Returns accountId
   */
  public AccountDescription count() {
    return this.accountId;
  }

  public void setAccountKey(MessageView ref)
  {
    AccountDescription account = OrderEntryAPI.getInstance().getAccountForRef(ref);
    setAccountId(account);
  }

  public void setAccountId( AccountDescription accountId )
  {
    this.accountId = accountId;
  }

  public Object isReady()
  {
    return this.orders;
  }

  public ObjectListView getOrders()
  {
    return this.orders.getView();
  }

  public void addOrder(CVSOrder order)
  {
    // A repeated key gets a second list entry and its index now points at the newer one; the older
    // entry stays in the list.
    synchronized( this.orders )
    {
      Integer index = this.orders.size();
      this.orders.add( order );
      this.orderIndexById.put( order.getKey(), index );
    }
  }
  public void addOrders(ObjectListView orders)
  {
    synchronized( this.orders )
    {
      // Indices continue from the old size: with three orders cached, two added orders get indices
      // 3 and 4.
      Integer index = this.orders.size();
      this.orders.addAll( orders );
      for ( int i = 0; i < orders.size(); i++ )
      {
        CVSOrder order = (CVSOrder) orders.get( i );
        this.orderIndexById.put( order.getKey(), index++ );
      }
    }
  }


  // ********************** snapshot section
  public ObjectListView snapshot()
  {
    return this.positions.getView();
  }
  public void addPositionItem(OpenOrder item)
  {
    // Snapshot items have no index, so adding the same item twice keeps both.
    this.positions.add( item );
  }
  public void addPositionItems(ObjectListView items)
  {
    this.positions.addAll( items );
  }

  // *********************** position section
  public Object getPositionsList()
  {
    return this.positionsCache;
  }
  public ObjectListView getPositionsCache()
  {
    return this.positionsCache.getView();
  }
  public void addPositionFromItem(FilledOrder item)
  {
    addPosition( item );
  }
  public void addPositionsBatch(ObjectListView items)
  {
    for ( int i = 0; i < items.size(); i++ )
    {
      FilledOrder item = (FilledOrder) items.get( i );
      addPosition( item );
    }
  }


  // ********************** account status section
  public AccountStatusCache getAccountStatus()
  {
    return this.accountStatus;
  }
  public void setAccountStatus(AccountStatusCache status)
  {
    // a null status clears the current account data instead of replacing it
    if ( status == null )
      this.accountStatus.getAccountStatus();
    else
      this.accountStatus = status;
  }
  public void setLocked( boolean l )
  {
    this.locked = l;
  }
  public boolean isLocked()
  {
    return this.locked;
  }
  public void mergeFrom(OrderCache orderCache) {
    if (orderCache == null)
      return;
    
    try {
      // Orders and snapshot items are appended while positions replace by id, so merging the same
      // cache twice doubles orders and snapshot items but not positions; a throwable partway is
      // reported and leaves the earlier steps applied.
      addOrders(orderCache.orders.getView());
      addPositionsBatch(orderCache.positionsCache.getView());
      addPositionItems(orderCache.positions.getView());
      // Adds the other cache's balance into this cache's status rather than taking over its status
      // object.
      accountStatus.setAccountStatus(orderCache.accountStatus);
    } 
    catch (Throwable e) { ErrorReporter.report(e, getClass()); }
  }
  
  /*
   * copies this cache into a new one
   */
  @Override
  public Object clone() {
    return new OrderCache(this);
  }
  
  public boolean isEmpty() {
    // True only when all three lists are empty and the status cache reports isLocked; any
    // throwable yields false.
    try {
      if (orders.size() > 0)
        return false;
      if (positionsCache.size() > 0)
        return false;
      if (positions.size() > 0)
        return false;
      return accountStatus.isLocked();
    } 
    catch (Throwable e) { return false; }
  }
  
  // *************************** internal section
  /**
   * Adds the position, or replaces the one with the same position key
   */
  public void addPosition(FilledOrder position)
  {
    synchronized( this.positionsCache )
    {
      // The position's order id is the index key, so a later fill with the same id replaces the
      // earlier one at its slot; for example ids A, B, A leave two entries, with the second A in
      // slot 0.
      Integer index = (Integer)this.positionIndexById.get( position.getOrderId() );
      if ( index != null )
        this.positionsCache.set( position, index.intValue() );
      else
      {
        index = this.positionsCache.size();
        this.positionsCache.add( position );
        this.positionIndexById.put( position.getOrderId(), index );
      }
    }
  }
  public void addOrderIfAbsent(CVSOrder order)
  {
    synchronized( this.orders )
    {
      // A known key replaces the stored order at its index; only an unknown key appends and is
      // indexed.
      Integer index = (Integer)this.orderIndexById.get( order.getKey() );
      if ( index != null )
        this.orders.set( order, index.intValue() );
      else
      {
        index = this.orders.size();
        this.orders.add( order );
        this.orderIndexById.put( order.getKey(), index );
      }
    }
  }
}
