/*
 * Pairs a QuoteRecord2 and a QuoteDataSource built for one WrappedContract, and keeps a reference
 * count that is logged to the console on every change. clone builds a new holder whose sides come
 * from the copy constructors.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.WrappedContract;
import CVS.util.ConsoleLogger;
import CVS.util.StringBuilderPool;

import java.util.Objects;

class MarketDepthHolder extends LifecycleObject
{
  QuoteRecord2 bids;
  QuoteDataSource asks;
  private WrappedContract source;
  private int refCount;
  final SubscriptionManager2 owner;


  public MarketDepthHolder(SubscriptionManager2 owner, WrappedContract source)
  {
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
    this.source = source;
    this.bids = new QuoteRecord2(source);
    this.asks = new QuoteDataSource(source);
    this.refCount = 0;
  }


  /**
   * Copies each side through its copy constructor and starts the count at 0.
   */
  public MarketDepthHolder(SubscriptionManager2 owner, MarketDepthHolder master)
  {
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
    this.bids = new QuoteRecord2(master.bids);
    this.asks = new QuoteDataSource(master.asks);
    this.refCount = 0;
  }


  public void release()
  {
    if (this.isReleased2())
      return;

    this.bids.release();
    this.asks.release();
    super.release();
  }


  public Object clone()
  {
    return new MarketDepthHolder(this.owner, this);
  }


  public MarketDepthFeed getBids()
  {
    return this.bids;
  }


  public ObservableDataSet getAsks()
  {
    return this.asks;
  }


  /**
   * The count is at least 1 after any increment: 0 becomes 1 and 4 becomes 5.
   */
  public void incrementRef()
  {
    int oldRef = this.refCount;
    this.refCount = Math.max(1, this.refCount + 1);
    this.logRefChange(oldRef);
  }


  /**
   * The count floors at 0, so decrementing from 0 leaves 0 and logs no sign.
   */
  public void decrementRef()
  {
    int oldRef = this.refCount;
    this.refCount = Math.max(0, this.refCount - 1);
    this.logRefChange(oldRef);
  }


  public int getRefCount()
  {
    return this.refCount;
  }


  /**
   * Produces lines such as "[..........]BLK-CVS-DS: <source> (+RF=3)"; the pooled builder is
   * returned after printing.
   */
  private void logRefChange(int oldRef)
  {
    StringBuilder buf = StringBuilderPool.borrow();
    buf.append("[..........]BLK-CVS-DS: ");
    buf.append(this.source);
    buf.append(" (");

    if (oldRef < this.refCount)
    {
      buf.append('+');
    }
    else if (oldRef > this.refCount)
    {
      buf.append('-');
    }

    buf.append("RF=");
    buf.append(this.refCount);
    buf.append(')');
    ConsoleLogger.println(buf.toString());
    StringBuilderPool.recycle(buf);
  }
}
