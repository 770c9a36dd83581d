package CVS.rfq;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.FeedType;
import CVS.quotes.Rfq;
import CVS.quotes.RfqListener;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

import java.util.Iterator;
import java.util.Objects;

/**
 * The RFQ panel's data set: the RFQs of the feeds that its QuoteFilter accepts, kept in the order
 * of the attached comparator. reload rebuilds it from the feeds' snapshots; it listens to them,
 * so each RFQ received is added as it comes.
 */
class AlgoLoadResult extends LifecycleObject implements RfqCollection, RfqListener {
  final RfqPanel2 owner;
  final ObjectList items = new ObjectList();

  private final AlgoStateStore params;
  private final QuoteFilter filter;
  private final ObjectList collectionListeners = new ObjectList(1);
  private RfqSortComparator comparator;
  private QuoteRegistry contractFilter;

  AlgoLoadResult(RfqPanel2 owner, AlgoStateStore params) {
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
    this.params = params;
    this.filter = new QuoteFilter(this, params);
    reload();
    ServiceLocator.getInstance().getRfqHandler().addListener(this);
  }

  @Override
  public void onInited(FeedType feedType, ObjectListView snapshot) {
    reload();
  }

  @Override
  public void onUpdated(FeedType feedType, Rfq item) {
    add(item);
  }

  /** Errors of the feed are shown by the RFQ API itself. */
  @Override
  public void onError(FeedType feedType, String code, String text) {
  }

  @Override
  public synchronized void release() {
    if (isReleased2()) return;
    ServiceLocator.getInstance().getRfqHandler().removeListener(this);
    filter.release();
    collectionListeners.release();
    items.release();
    contractFilter = null;
    super.release();
  }

  public AlgoStateStore getStateStore() {
    return params;
  }

  public QuoteRegistry getContractFilter() {
    return contractFilter;
  }

  /**
   * The registry follows this data set: it is handed the rows now and after every change.
   */
  public void setContractFilter(QuoteRegistry contractFilter) {
    this.contractFilter = contractFilter;
    if (contractFilter != null) contractFilter.updateRows(this);
  }

  /**
   * Replaces the rows with the feeds' current RFQs that pass the filter. Listeners hear of it
   * only when the rows or their order changed.
   */
  public void reload() {
    synchronized (this) {
      if (isReleased2()) return;
      ObjectList fresh = new ObjectList();
      // Every feed, as onUpdated adds the RFQs of every feed: server RFQs are kept under SRV.
      for (FeedType feedType : FeedType.values()) {
        ObjectListView all = ServiceLocator.getInstance().getRfqHandler().getRfqsFor(feedType);
        for (int i = 0; all != null && i < all.size(); i++) {
          Rfq rfq = (Rfq) all.get(i);
          if (filter.accepts(rfq)) fresh.add(rfq);
        }
      }
      if (comparator != null) Sorter.sort(fresh, comparator);
      boolean same = fresh.size() == items.size();
      for (int i = 0; same && i < fresh.size(); i++) {
        same = fresh.get(i) == items.get(i);
      }
      if (!same) {
        items.clear();
        items.addAll(fresh.getView());
      }
      fresh.release();
      if (same) return;
    }
    fireChanged();
  }

  @Override
  public int size() {
    return items.size();
  }

  @Override
  public Rfq get(int i) {
    return (Rfq) items.get(i);
  }

  @Override
  public void attach(RfqSortComparator comparator) {
    synchronized (this) {
      this.comparator = comparator;
      sortItems();
    }
    fireChanged();
  }

  @Override
  public Iterator iterator() {
    return new RowIterator(this);
  }

  @Override
  public void addCollectionListener(CollectionListener l) {
    collectionListeners.add(l);
  }

  @Override
  public void removeCollectionListener(CollectionListener l) {
    collectionListeners.removeIdentity(l);
  }

  /**
   * An RFQ the filter rejects, or one already held, is not added.
   */
  @Override
  public void add(Rfq rfq) {
    synchronized (this) {
      if (isReleased2() || rfq == null || !filter.accepts(rfq) || items.indexOf(rfq) >= 0) return;
      items.add(rfq);
      sortItems();
    }
    fireChanged();
  }

  @Override
  public synchronized ObjectListView snapshot() {
    return ((ObjectList) items.clone()).getView();
  }

  private void sortItems() {
    if (comparator != null) Sorter.sort(items, comparator);
  }

  private void fireChanged() {
    if (isReleased2()) return;
    QuoteRegistry registry = contractFilter;
    if (registry != null) registry.updateRows(this);
    for (int i = 0; i < collectionListeners.size(); i++) {
      try {
        ((CollectionListener) collectionListeners.get(i)).onCollectionChanged(this);
      } catch (Throwable e) {
        ErrorReporter.report(e, getClass(), "RFQ - notify that the collection changed");
      }
    }
  }
}
