/*
 * Keeps one Hashtable per exchange name in symbolTables, mapping symbol name to Security, plus
 * keysByName, which maps each exchange name back to its Exchange object. putSymbol creates the
 * inner table on first use and registers the exchange, both under a lock on symbolTables. Lookups,
 * listings and visits go straight to the given exchange's table or, when the exchange is null,
 * walk every name registered in keysByName. The listing methods return new ObjectList instances
 * sorted with Sorter.
 */
package CVS.contract;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.Sorter;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Contains symbols and groups them by the exchange and symbol names. This
 * structure allows to quickly retrieve symbols by the symbol name in any
 * exchange or within a specific exchange, and to get a sorted list of symbols
 * in a given exchange.
 *
 * @see CVS.contract.Security
 */
public class SymbolTable extends LifecycleObject {
  private Hashtable symbolTables = new Hashtable();
  private Hashtable keysByName = new Hashtable();

  public void clearAll() {
    // Inner tables are emptied before the outer maps are cleared. This is the same lock that
    // putSymbol and findKeysWithSymbol take.
    synchronized (symbolTables) {
      Collection c = symbolTables.values();
      Hashtable t;
      for (Iterator it = c.iterator(); it.hasNext();) {
        t = (Hashtable) it.next();
        t.clear();
      }
      symbolTables.clear();
      keysByName.clear();
    }
  }

  @Override
  public void release() {
    if (isReleased2())
      return;
    clearAll();
    super.release();
  }

  public void putSymbol(Exchange table, String symbol, Security c) {
    Hashtable t = null;

    synchronized (symbolTables) {
      t = (Hashtable) symbolTables.get(table.getName());
      if (t == null) {
        t = new Hashtable();
        symbolTables.put(table.getName(), t);
      }

      // keysByName is written on every put, so a later Exchange object with the same name replaces
      // the earlier one; a repeated symbol in the same exchange overwrites its previous entry.
      keysByName.put(table.getName(), table);
      t.put(symbol, c);
    }
  }

  public Security getSymbol(Exchange table, String symbol) {
    if (table == null) {
      String key;
      Hashtable t;
      // With no exchange, the first match in keysByName enumeration order is returned, and
      // Hashtable leaves that order undefined, so a symbol listed in several exchanges may come
      // from any of them.
      for (Enumeration e = keysByName.keys(); e.hasMoreElements();) {
        key = (String) e.nextElement();
        t = (Hashtable) symbolTables.get(key);
        if (t == null)
          continue;
        Security c = (Security) t.get(symbol);
        if (c != null)
          return c;
      }
      return null;
    }

    Hashtable t = (Hashtable) symbolTables.get(table.getName());
    if (t == null)
      return null;

    return (Security) t.get(symbol);
  }

  /**
   * Find keys (exchanges) that have given symbol id.
   * 
   * @param symbol The symbol id to search for.
   * @return The EXCHANGE objects that have the following symbol or null.
   */
  public ObjectList findKeysWithSymbol(String symbol) {
    ObjectList groups = null;
    synchronized (symbolTables) {
      Hashtable t;
      String name;
      Exchange key;
      for (Enumeration e = symbolTables.keys(); e.hasMoreElements();) {
        name = (String) e.nextElement();
        t = (Hashtable) symbolTables.get(name);
        // An exchange that holds the symbol but is missing from keysByName is skipped. The list is
        // created only on the first hit, so no match gives null rather than an empty list.
        if (t.get(symbol) != null) {
          key = (Exchange) keysByName.get(name); // convert name to
                                                 // exchange object
          if (key == null)
            continue;

          if (groups == null)
            groups = new ObjectList(1);
          groups.add(key);
        }
      }
    }
    return groups;
  }

  public ObjectList getSymbols(Exchange table) {
    if (table == null) {
      // The first pass sums all table sizes to presize the list; the second pass copies each
      // table's values while holding that table's own lock.
      int count = 0;
      for (Enumeration q = keysByName.keys(); q.hasMoreElements();) {
        String key = (String) q.nextElement();
        Hashtable w = (Hashtable) symbolTables.get(key);
        if (w == null)
          continue;
        count += w.size();
      }

      ObjectList l = new ObjectList(count);
      for (Enumeration e = keysByName.keys(); e.hasMoreElements();) {
        String key = (String) e.nextElement();
        Hashtable w = (Hashtable) symbolTables.get(key);
        if (w == null)
          continue;
        synchronized (w) {
          l.addAll(w.values().iterator());
        }
      }

      Sorter.sort(l);
      return l;
    }

    Hashtable t = (Hashtable) symbolTables.get(table.getName());
    // An exchange with no table gives null rather than an empty list.
    if (t == null)
      return null;

    ObjectList l = new ObjectList(t.size());
    l.addAll(t.values().iterator());

    Sorter.sort(l);
    return l;
  }

  public ObjectList getSymbolsByGroup(Exchange table, String group) {
    if (table == null) {
      ObjectList symbols = new ObjectList();
      for (Enumeration q = keysByName.keys(); q.hasMoreElements();) {
        String key = (String) q.nextElement();
        Hashtable w = (Hashtable) symbolTables.get(key);
        if (w == null)
          continue;

        for (Iterator it = w.values().iterator(); it.hasNext();) {
          Security c = (Security) it.next();
          // Keeps only symbols whose exchange code equals group, across all exchanges; this branch
          // always returns a new list, possibly empty.
          if (c.getExchangeCode().equals(group))
            symbols.add(c);
        }
      }

      Sorter.sort(symbols);
      return symbols;
    }

    Hashtable t = (Hashtable) symbolTables.get(table.getName());
    // Unlike the null-exchange branch, an unknown exchange gives null here.
    if (t == null)
      return null;

    ObjectList symbols = new ObjectList();
    for (Iterator it = t.values().iterator(); it.hasNext();) {
      Security c = (Security) it.next();
      if (c.getExchangeCode().equals(group))
        symbols.add(c);
    }

    Sorter.sort(symbols);
    return symbols;
  }

  public Exchange getKey(String name) {
    return (Exchange) keysByName.get(name);
  }

  public void visitSymbols(Exchange table, Subscriber w) {
    if (table == null) {
      String key;
      Hashtable t;
      for (Enumeration e = keysByName.keys(); e.hasMoreElements();) {
        key = (String) e.nextElement();
        t = (Hashtable) symbolTables.get(key);
        if (t == null)
          continue;
        // w.isReady() is checked before each symbol, so the visitor can stop the walk by turning
        // false; once it does, each remaining table ends at its first check.
        for (Iterator it = t.values().iterator(); it.hasNext()
            && w.isReady();) {
          w.setInstrument((Security) it.next());
        }
      }
    } else {
      Hashtable t = (Hashtable) symbolTables.get(table.getName());
      if (t == null)
        return;

      for (Iterator it = t.values().iterator(); it.hasNext() && w.isReady();) {
        w.setInstrument((Security) it.next());
      }
    }
  }

}
