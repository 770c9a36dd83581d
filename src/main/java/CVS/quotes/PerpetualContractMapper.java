/*
 * Maps perpetual or rolling contracts to standard ones, keeping results in contractCache and
 * failed lookups in unavailableContracts so they are not asked for again.
 * convertPerpetualsToContracts does the work. Rolling entries are first rewritten to their nearest
 * expiry and the list is resolved again. Otherwise cache misses are batched into a single server
 * request made under this object's lock, and contract sources and strategies have their member
 * contracts resolved first and are then normalized. The other methods read these two caches or
 * clear them.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.SortedList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractSource;
import CVS.contract.Exchange;
import CVS.contract.Strategy;
import CVS.util.ErrorReporter;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

class PerpetualContractMapper extends LifecycleObject {
  private Hashtable contractCache = new Hashtable(); /** @link aggregationByValue */
  /**
   * A synchronized set, so single calls are atomic. Iterating it still needs a lock on the set
   * itself, which clearContracts takes.
   */
  private Set unavailableContracts = Collections.synchronizedSet(new HashSet(0)); /** @link aggregationByValue */

  public PerpetualContractMapper() {
  }

  public void release() {
    if (isReleased2()) return;

    unavailableContracts.clear();
    contractCache.clear();

    super.release();
  }

  /**
   * Returns true for failures that are known as well as for resolved contracts. It means "no
   * further lookup needed", not "a mapping exists".
   */
  public boolean isCached(Contract perpetual) {
    if (perpetual == null) return false;

    Contract contract = (Contract)contractCache.get(perpetual);
    if (contract != null) {
      // already resolved
      return true;
    }

    if (unavailableContracts.contains(perpetual)) {
      // replacement was not found - remap can not be completed
      return true;
    }

    return false;
  }

  public Contract findContract(Contract perpetual) {
    if (perpetual == null) return null;

    Contract contract = (Contract)contractCache.get(perpetual);
    if (contract != null) {
      // already resolved
      return contract;
    }

    // contract is null at this point, so a known failure returns null without contacting the
    // server.
    if (unavailableContracts.contains(perpetual)) {
      // replacement was not found - remap can not be completed
      return contract;
    }

    ObjectList list = new ObjectList(1);
    list.add(perpetual);

    Hashtable map = convertPerpetualsToContracts(list.getView());
    return map == null ? null : (Contract)map.get(perpetual);
  }

  /**
   * Returns only the contracts that could be mapped, keyed by the original contract. Contracts
   * that can't be resolved, or that are known failures, are simply absent. Any error is reported,
   * and the entries gathered so far are returned.
   */
  public Hashtable convertPerpetualsToContracts(ObjectListView contracts) {
    Hashtable map = new Hashtable(contracts.size());

    try {
      ContractFactory factory = ContractFactory.getInstance();

      ObjectList updates = null;

      for (int i=0; i < contracts.size(); i++) {
        Contract contract = (Contract)contracts.get(i);
        if (contract != null && factory.isRolling(contract)) {
          if (updates == null) {
            // The copy keeps every position, so index i in updates still matches index i in
            // contracts when a rolling entry is replaced.
            updates = new ObjectList(contracts.size());
            updates.addAll(contracts);
          }

          Contract current = factory.toNearestExpiry(contract);
          updates.set(current, i);
        }
      }

      if (updates != null) {
        Hashtable newMap = convertPerpetualsToContracts(updates.getView());
        for (int i=0; i < contracts.size(); i++) {
          Contract contract = (Contract)contracts.get(i);
          if (contract != null) {
            // A rolling contract was looked up as its nearest expiry, so the result is found under
            // that key and converted back with toStandard. Non-rolling entries were passed through
            // unchanged and are looked up directly.
            if (factory.isRolling(contract)) {
              Contract mapped = (Contract)newMap.get(factory.toNearestExpiry(contract));
              if (mapped != null) {
                mapped = factory.toStandard(mapped);
                if (mapped != null) {
                  map.put(contract, mapped);
                }
              }
            } else {
              Contract mapped = (Contract)newMap.get(contract);
              if (mapped != null) {
                map.put(contract, mapped);
              }
            }
          }
        }

        newMap.clear();
        updates.release();
        return map;
      } else {
        ObjectList unresolved = null;
        ObjectList sources = null;
        ObjectList strategies = null;

        for (int i=0; i < contracts.size(); i++) {
          Contract contract = (Contract)contracts.get(i);
          if (contract != null) {
            Contract loaded = (Contract)contractCache.get(contract);
            if (loaded != null) {
              map.put(contract, loaded);
            } else if (factory.canResolve(contract)) {
              // Strategies and contract sources are not sent to the server; their members are
              // resolved below. Plain contracts already known to fail are skipped here.
              if (factory.isStrategy(contract)) {
                if (strategies == null) {
                  strategies = new ObjectList(1);
                }

                strategies.add(contract);
              } else if (factory.isContractSource(contract)) {
                if (sources == null) {
                  sources = new ObjectList(1);
                }

                sources.add(contract);
              } else {
                if (!unavailableContracts.contains(contract)) {
                  if (unresolved == null) {
                    unresolved = new ObjectList(1);
                  }

                  unresolved.add(contract);
                }
              }
            }
          }
        }

        if (unresolved != null) {
          // The lock keeps one batch request at a time. Each contract is checked again because
          // another thread may have resolved it, or marked it failed, after the check without the
          // lock.
          synchronized (this) {
            for (int i=0; i < unresolved.size(); i++) {
              Contract contract = (Contract)unresolved.get(i);

              Contract loaded = (Contract)contractCache.get(contract);
              if (loaded != null) {
                // resolved on another thread
                unresolved.removeRange(i, 1);
                // After the removal the next element moves into slot i. Stepping back means it is
                // checked next, so when index 2 of 5 is removed the loop examines index 2 again.
                i -= 1;

                map.put(contract, loaded);
              } else {
                if (unavailableContracts.contains(contract)) {
                  // unresolved on another thread
                  unresolved.removeRange(i, 1);
                  i -= 1;
                }
              }
            }

            if (unresolved.size() > 0) {
              Hashtable remap = ServerAPI.getInstance().getContractsHandler().resolveMappedContracts(unresolved.getView());

              for (Enumeration enumeration=remap.keys(); enumeration.hasMoreElements();) {
                Contract perpetual = (Contract)enumeration.nextElement();
                Contract standard = (Contract)remap.get(perpetual);

                contractCache.put(perpetual, standard);
                map.put(perpetual, standard);
              }

              // Any requested contract missing from the server's answer is marked unavailable.
              // Later calls then skip it until one of the clear methods removes it.
              for (int i=0; i < unresolved.size(); i++) {
                Contract contract = (Contract)unresolved.get(i);

                Contract mapped = (Contract)remap.get(contract);
                if (mapped == null) {
                  unavailableContracts.add(contract);
                }
              }

              remap.clear();
            }
          }

          unresolved.release();
        }

        SortedList linkedContracts = null;

        if (sources != null) {
          linkedContracts = new SortedList(sources.size());

          for (int i = 0; i < sources.size(); i++) {
            ContractSource source = (ContractSource) sources.get(i);
            ObjectListView sourceContracts = source.getContracts();

            for (int j = 0; j < sourceContracts.size(); j++) {
              Contract sourceContract = (Contract) sourceContracts.get(j);

              if (factory.canResolve(sourceContract)) {
                // contract may have valid supported instrument
                linkedContracts.add(sourceContract);
              }
            }
          }
        }

        if (strategies != null) {
          if (linkedContracts == null) {
            linkedContracts = new SortedList(strategies.size());
          }

          for (int i = 0; i < strategies.size(); i++) {
            Strategy strategy = factory.asStrategy((Contract) strategies.get(i));
            if (strategy != null) {
              ObjectListView legs = strategy.getLegs();
              for (int j = 0; j < legs.size(); j++) {
                Contract leg = (Contract) legs.get(j);
                if (factory.canResolve(leg)) {
                  // contract may have valid supported instrument
                  linkedContracts.add(leg);
                }
              }
            }
          }
        }

        if (linkedContracts != null) {
          if (linkedContracts.size() > 0) {
            // The result is discarded. This call is made for the contractCache and
            // unavailableContracts entries it records for the member contracts before the sources
            // and strategies are normalized.
            convertPerpetualsToContracts(linkedContracts.getView());
          }

          linkedContracts.release();
        }

        if (sources != null) {
          for (int i = 0; i < sources.size(); i++) {
            Contract contract = (Contract) sources.get(i);
            Contract mapped = factory.normalize(contract);
            if (mapped != null) {
              // A contract is cached and returned only when normalizing changes it; a contract
              // that normalizes to itself stays out of both maps.
              if (!mapped.equals(contract)) {
                contractCache.put(contract, mapped);
                map.put(contract, mapped);
              }
            }
          }

          sources.release();
        }

        if (strategies != null) {
          for (int i = 0; i < strategies.size(); i++) {
            Contract contract = (Contract) strategies.get(i);
            Contract mapped = factory.normalize(contract);
            if (mapped != null) {
              if (!mapped.equals(contract)) {
                contractCache.put(contract, mapped);
                map.put(contract, mapped);
              }
            }
          }

          strategies.release();
        }
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "perpetuals to contracts");
    }

    return map;
  }

  /**
   * Taking this object's lock keeps the clear from happening in the middle of a batch resolve.
   */
  public void clearUnavailable() {
    synchronized (this) {
      unavailableContracts.clear();
    }
  }

  public void clearAll() {
    synchronized (this) {
      unavailableContracts.clear();
      contractCache.clear();
    }
  }

  /**
   * Removes entries whose instrument short code equals the exchange's name from both caches. It
   * returns true if either cache had a match. Matches are gathered first and removed afterwards,
   * because removing entries during iteration is not allowed.
   */
  public boolean clearContracts(Exchange exchange) {
    Iterator iterator;
    boolean clearedAnything = false;

    try {
      ObjectList targets = new ObjectList();

      synchronized (unavailableContracts) {
        for (iterator = unavailableContracts.iterator(); iterator.hasNext();) {
          Contract contract = (Contract) iterator.next();
          if (contract.getInstrument().getShortCode().equals(exchange.getName())) {
            targets.add(contract);
          }
        }

        for (int i = 0; i < targets.size(); i++) {
          Contract contract = (Contract) targets.get(i);
          unavailableContracts.remove(contract);
        }
      }

      if (targets.size() > 0) {
        clearedAnything = true;
      }

      // The list is emptied and reused for the contractCache pass, so the second size check counts
      // only cache matches.
      targets.clear();

      synchronized (contractCache) {
        for (Enumeration enumeration = contractCache.keys(); enumeration.hasMoreElements();) {
          Contract contract = (Contract) enumeration.nextElement();
          if (contract.getInstrument().getShortCode().equals(exchange.getName())) {
            targets.add(contract);
          }
        }

        for (int i = 0; i < targets.size(); i++) {
          Contract contract = (Contract) targets.get(i);
          contractCache.remove(contract);
        }
      }

      if (targets.size() > 0) {
        clearedAnything = true;
      }

      targets.release();
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "Perpetuals - clear contracts for: " + exchange);
    }

    return clearedAnything;
  }
}
