/*
 * Wraps another quote session and freezes its quotes. Each contract's quote becomes a
 * SnapshotQuote the first time it is asked for, and that snapshot is returned until clearCache.
 * requestQuotes serves cached snapshots and fetches the rest in one batch. toXml and loadFromXml
 * save and restore the whole cache, keyed by contract name.
 */
package CVS.volatility;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuoteSession;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class SnapshotProvider extends QuoteSession {
  private QuoteSession delegate;
  /**
   * Maps each Contract to its SnapshotQuote; Hashtable rejects null keys and values.
   */
  private Hashtable quoteCache;

public SnapshotProvider(QuoteSession model) {
  super(model.getName(), model.getMarket());
  delegate = model;
  quoteCache = new Hashtable();
}

@Override
public void release() {
  if (isReleased2()) {
    return;
  }
  clearCache();
  delegate = null;
}

public void clearCache() {
  if (quoteCache == null) {
    return;
  }
  quoteCache.clear();
}

@Override
public QuoteModel getQuote(Contract contract) {
  // Later calls for the same contract return this snapshot rather than a fresh delegate quote.
  SnapshotQuote quote = (SnapshotQuote) quoteCache.get(contract);
  if (quote == null) {
    QuoteModel source = delegate.getQuote(contract);
    quote = new SnapshotQuote(contract, source);
    quoteCache.put(contract, quote);
  }
  return quote;
}

@Override
public ObjectList requestQuotes(ObjectListView list) {
  ObjectList found = new ObjectList(list.size());
  ObjectList missing = null;
  for (int i = 0; i < list.size(); i++) {
    Contract contract = (Contract) list.get(i);
    try {
      SnapshotQuote cached = (SnapshotQuote) quoteCache.get(contract);
      if (cached == null) {
        if (missing == null) {
          // Allocated on the first miss, sized for the contracts still left in the request.
          missing = new ObjectList(list.size() - i);
        }
        missing.add(contract);
      }
      else {
        found.add(cached);
      }
    }
    catch (Throwable e) {
      // A failing contract is reported and skipped, so the result can be shorter than the request.
      ErrorReporter.report(e, getClass(), "Snapshots Provider - get quote for " + contract
          .getName());
    }
  }

  // Quotes not cached yet are requested from the base session and cached as snapshots.
  if (missing != null) {
    for (QuoteModel source : (Iterable<QuoteModel>) super.requestQuotes(missing.getView())) {
      // Each new snapshot is cached under the source quote's getUnderlying() value.
      SnapshotQuote snapshot = new SnapshotQuote(source.getUnderlying(), source);
      quoteCache.put(source.getUnderlying(), snapshot);
      found.add(snapshot);
    }

  }

  return found;
}

public XmlNode toXml() {
  XmlNode node = new XmlNode("quotes");
  Contract contract;
  for (Enumeration it = quoteCache.keys(); it.hasMoreElements();) {
    contract = (Contract) it.nextElement();
    // The contract name is written so that loadFromXml can resolve it back through
    // ContractFactory.
    XmlNode child = ((SnapshotQuote) quoteCache.get(contract)).toXml();
    child.setAttribute("contract", contract.getName());
    node.addChild(child);
  }

  return node;
}

public void loadFromXml(XmlNode node) {
  for (Iterator it = node.getChildren().iterator(); it.hasNext(); ) {
    XmlNode child = (XmlNode) it.next();
    String name = child.getAttribute("contract");
    Contract contract = ContractFactory.getInstance().findContract(name);
    SnapshotQuote quote = new SnapshotQuote(contract);
    quote.loadFromXml(child);
    // Replaces any snapshot already cached for that contract.
    quoteCache.put(contract, quote);
  }
}
}
