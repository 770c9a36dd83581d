/*
 * Creates and updates ExchangeInfo and ContractInfo entries from the records DataMaster routes
 * here. Each update looks the entry up, creates it on first sight while holding the map's lock,
 * and then sets its fields after the lock is released.
 */
package CVS.A.p.cache;

import CVS.A.p.report.DatedRecord;
import CVS.A.p.report.IntervalRecord;

import java.util.HashMap;

/**
 * Exchange and index info, keyed by exchange code and by symbol. Each map is locked only around
 * its own get, or its get and put when an entry is created.
 */
public class Registry {
  /**
   * ContractInfo entries keyed by symbol string.
   */
  private HashMap indexes = new HashMap();
  /**
   * ExchangeInfo entries keyed by the boxed Character exchange code.
   */
  private HashMap exchanges = new HashMap();


  public ContractInfo getIndex(String key) {
    ContractInfo c = null;

    synchronized (indexes) {
      c = (ContractInfo) indexes.get(key);
    }

    return c;
  }


  public ExchangeInfo getExchange(char key) {
    ExchangeInfo e = null;

    synchronized (exchanges) {
      e = (ExchangeInfo) exchanges.get(new Character(key));
    }

    return e;
  }


  public ExchangeInfo updateExchange(IntervalRecord i) {
    ExchangeInfo exchange = getExchange(i.getExchangeCode());
    if (exchange == null) {
      // The lookup is repeated inside the lock because another thread may have inserted an entry
      // since the unlocked get; without it a second entry would replace the first.
      synchronized (exchanges) {
        exchange = (ExchangeInfo) exchanges.get(new Character(i.getExchangeCode()));
        if (exchange == null) {
          exchange = new ExchangeInfo(i.getExchangeCode());
          exchanges.put(new Character(exchange.getExchangeCode()), exchange);
        }
      }
    }

    // The code's last digit picks the field group, and leading digits 1 to 4 share one path: 32
    // writes share counts, and 43 writes new highs and lows.
    switch (i.toCode()) {
      // advancing, declining and unchanged issues
      case 11:
      case 21:
      case 31:
      case 41:
        exchange.setAdvancingIssues(i.getFirst());
        exchange.setDecliningIssues(i.getSecond());
        exchange.setUnchangedIssues(i.getThird());
        break;

      // advancing, declining and unchanged shares
      case 12:
      case 22:
      case 32:
      case 42:
        exchange.setAdvancingShares(i.getFirst());
        exchange.setDecliningShares(i.getSecond());
        exchange.setUnchangedShares(i.getThird());
        break;

      // new highs and lows
      case 13:
      case 23:
      case 33:
      case 43:
        exchange.setNewHighs(i.getPrimary());
        exchange.setNewLows(i.getSecondary());
        break;

      // Any other code still leaves a newly created entry in the map and returns it unchanged.
      default:
    }

    return exchange;
  }


  public ContractInfo updateIndex(DatedRecord d) {
    ContractInfo contract = getIndex(d.getIdentifier2());
    if (contract == null) {
      synchronized (indexes) {
        contract = (ContractInfo) indexes.get(d.getIdentifier2());
        if (contract == null) {
          contract = new ContractInfo(d.getIdentifier2());
          indexes.put(contract.getSymbol(), contract);
        }
      }
    }

    // Every record overwrites the type and expiration, whatever they held before.
    contract.setContractType(d.getElement());
    contract.setExpirationMillis(d.getTimestamp());

    return contract;
  }

}
