/*
 * Keeps one shared server subscription per commodity contract and hands out its live quote and
 * trade objects, with holders counted at two levels. The public QuoteDriver methods filter the
 * caller's symbols and then call registerSymbols or unregisterSymbols. Those methods sort each
 * symbol under lock into groups: already served, being changed by someone, or needing a request.
 * They then send batched server requests outside the lock, in chunks of SUBSCRIBE_CHUNK. Incoming
 * messages pass through handleQuote into updateBuffer and come back via ChartStyle.push to
 * dispatchUpdate, which applies them to the matching Subscription. pendingSymbols and
 * subscriptions mark symbols that are mid-change, so other callers wait and early updates are held
 * for replay. open calls close and then restarts the buffer, so it also discards every existing
 * subscription.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.ComContract;
import CVS.contract.ContractConverter;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.StringBuilderPool;
import CVS.util.TextUtils;
import CVS.xml.XmlNode;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * A Subscription's top count goes up for every holder, and its full count only for TOP_BID_ASK
 * holders, because registration always calls addTop and adds addFull only at TOP_BID_ASK. A
 * TOP_BID_ASK holder therefore also holds a top count, and the subscription is dropped from the
 * server only when the top count reaches 0.
 */
class CommodityQuotesProvider extends LifecycleObject
      implements QuoteDriver {
      /**
       * Upper bound on Q children in one server request. The subscribe, snapshot and set_level
       * helpers step their index by it, so 650 symbols go out as batches of 300, 300 and 50.
       */
      private static final int SUBSCRIBE_CHUNK = 300;
      /**
       * Marks symbols whose subscribe or level upgrade is in progress in registerSymbols. Other
       * registering callers poll isTagged until the mark clears. dispatchUpdate stores early
       * messages for a marked symbol with addPending, and takePending hands them back once the
       * entry exists.
       */
      private ContractRegistry3 pendingSymbols;
      /**
       * Marks symbols whose unsubscribe or downgrade is in progress in unregisterSymbols.
       * isOwnedByCurrentThread and isTracked separate the caller's own marks from other callers'
       * marks. Marks are set under lock and cleared only after the matching server request.
       */
      private ThreadOwnershipTracker subscriptions;
      /**
       * Contract to Subscription table. Registration changes it only under lock; getSymbols,
       * removeQuote, removeFields and dispatchUpdate's first lookup read it without the lock.
       */
      private Hashtable entries;
      private Hashtable symbolNames;
      /**
       * Queue between handleQuote or reloadLevel and dispatchUpdate. It delivers through
       * updateHandler; open starts it and close stops it.
       */
      private UpdateBuffer updateBuffer;
      private ChartStyle updateHandler;
      /**
       * Brackets each register, snapshot, unregister and reload pass with a begin and an end call.
       * Each method that begins a pass catches Throwable around its body, so an exception there
       * still reaches the end call.
       */
      private RegistrationGate updateGate;
      /**
       * Non-null while a simulated feed from setFeed is installed; handleQuote drops live messages
       * during that time.
       */
      private UpdateDispatcher suspendSink;
      /**
       * Monitor for entries, symbolNames writes and the two mark registries while symbols are
       * classified. Every server request in this class is made with it released, so a slow round
       * trip does not block other callers' classification.
       */
      private Object lock;
      /**
       * Read once at construction. When true, every register, unregister, snapshot and server call
       * writes its symbol list to ConsoleLogger.
       */
      private boolean debugEnabled = CVSApplication.isGuiMode();

      public CommodityQuotesProvider() {
            entries = new Hashtable();
            symbolNames = new Hashtable();
            // updateHandler must exist before updateBuffer because the buffer is built with it as
            // its sink.
            updateHandler = new ChartStyle(this);
            updateBuffer = new UpdateBuffer("Commodity Quotes Updates Buffer", updateHandler);
            updateGate = new RegistrationGate();
            pendingSymbols = new ContractRegistry3();
            subscriptions = new ThreadOwnershipTracker();
            lock = new Object();
      }

      @Override
      public void release() {
            // A second release returns here, so the helpers are not released twice.
            if (isReleased2()) {
                  return;
            }
            subscriptions.release();
            pendingSymbols.release();
            updateGate.release();
            updateBuffer.release();
            updateHandler = null;
            symbolNames.clear();
            // Each remaining Subscription is released before the table is cleared; clearing first
            // would lose the only references to them.
            Iterator values = entries.values().iterator();
            while (values.hasNext()) {
                  ((Subscription) values.next()).release();
            }
            entries.clear();
            // The parent's release runs last, after every owned helper has been shut down.
            super.release();
      }

      /**
       * Rejects only an option whose details carry a settlement but no option type. Every
       * non-option passes, and so does an option with no settlement. For example, an option with
       * settlement set and option type null returns false, so the public methods skip it.
       */
      private boolean isValidSymbol(ComContract symbol) {
            ContractDetails details;
            ContractFactory factory = ContractFactory.getInstance();
            if (factory.isOption(symbol)) {
                  details = factory.asOption(symbol);
                  if (details.getSettlement() != null) {
                        if (details.getOptionType() == null) {
                              return false;
                        }
                  }
            }
            return true;
      }

      /**
       * Registers one NO_BID_ASK holder for a single symbol and returns the subscription's live
       * quote object; addQuote is the single-symbol call that removes a NO_BID_ASK holder.
       */
      @Override
      public MarketDepthFeed getQuoteSetFor(ComContract symbol) {
            if (!isValidSymbol(symbol)) {
                  return null;
            }
            ObjectList symbols = new ObjectList(1);
            symbols.add(symbol);
            HashMap subscriptions = registerSymbols(symbols.getView(), BidAskMode.NO_BID_ASK);
            Subscription subscription = (Subscription) subscriptions.get(symbol);
            symbols.release();
            subscriptions.clear();
            // Null when the result map has no entry for symbol, for example when the server
            // returned no Q row for it.
            if (subscription == null) {
                  return null;
            }
            return subscription.getQuote();
      }

      /**
       * Registers the valid symbols at NO_BID_ASK and returns a map from contract to live quote
       * object.
       */
      @Override
      public HashMap getBidMap(ObjectListView symbols) {
            // Stays null while every symbol so far is valid, so the caller's view is passed on
            // unchanged with no copy. At the first invalid symbol it is created and filled with
            // the valid prefix. For [A, B, C] with B invalid: at i = 1, A is copied; at i = 2, C
            // is appended; the result is [A, C].
            ObjectList resultSymbols = null;
            ComContract symbol;
            for (int i = 0; i < symbols.size(); i++) {
                  symbol = (ComContract) symbols.get(i);
                  if (!isValidSymbol(symbol)) {
                        if (resultSymbols == null) {
                              resultSymbols = new ObjectList(symbols.size() - i);
                              for (int j = 0; j < i; j++) {
                                    resultSymbols.add((ComContract) symbols.get(j));
                              }
                        }
                  } else {
                        if (resultSymbols != null) {
                              resultSymbols.add(symbol);
                        }
                  }
            }
            if (resultSymbols != null) {
                  symbols = resultSymbols.getView();
            }
            HashMap bidSets2 = registerSymbols(symbols, BidAskMode.NO_BID_ASK);
            // Swaps each Subscription for its quote object; the intermediate map from
            // registerSymbols is cleared afterwards because it is not returned.
            HashMap bidSets = new HashMap(bidSets2.size());
            for (Map.Entry entry : ((Set<Map.Entry>) bidSets2.entrySet())) {
                  symbol = (ComContract) entry.getKey();
                  Subscription subscription = (Subscription) entry.getValue();
                  bidSets.put(symbol, subscription.getQuote());
            }
            bidSets2.clear();
            // Only a filtered list built here is released; the caller's view is never released.
            if (resultSymbols != null) {
                  resultSymbols.release();
            }
            return bidSets;
      }

      /**
       * TOP_BID_ASK counterpart of getQuoteSetFor. Perpetual contracts are refused as well, and
       * the caller gets the trade data set after both the top and full counts are raised for it.
       */
      @Override
      public ObservableDataSet getDataSetFor(ComContract symbol) {
            if (symbol.isPerpetual() || !isValidSymbol(symbol)) {
                  return null;
            }
            ObjectList symbols = new ObjectList(1);
            symbols.add(symbol);
            HashMap subscriptions = registerSymbols(symbols.getView(), BidAskMode.TOP_BID_ASK);
            Subscription subscription = (Subscription) subscriptions.get(symbol);
            symbols.release();
            subscriptions.clear();
            if (subscription == null) {
                  return null;
            }
            return subscription.getTradeData();
      }

      /**
       * TOP_BID_ASK counterpart of getBidMap. It also leaves out perpetual contracts and returns a
       * map from contract to trade data set.
       */
      @Override
      public HashMap getTradeMap(ObjectListView symbols) {
            ObjectList resultSymbols = null;
            ComContract symbol;
            for (int i = 0; i < symbols.size(); i++) {
                  symbol = (ComContract) symbols.get(i);
                  // Uses the same valid-prefix filtering as getBidMap, with perpetual contracts
                  // also counted as excluded.
                  if (symbol.isPerpetual() || !isValidSymbol(symbol)) {
                        if (resultSymbols == null) {
                              resultSymbols = new ObjectList(symbols.size() - i);
                              for (int j = 0; j < i; j++) {
                                    resultSymbols.add((ComContract) symbols.get(j));
                              }
                        }
                  } else {
                        if (resultSymbols != null) {
                              resultSymbols.add(symbol);
                        }
                  }
            }
            if (resultSymbols != null) {
                  symbols = resultSymbols.getView();
            }
            HashMap tradeSets2 = registerSymbols(symbols, BidAskMode.TOP_BID_ASK);
            HashMap tradeSets = new HashMap(tradeSets2.size());
            for (Map.Entry entry : ((Set<Map.Entry>) tradeSets2.entrySet())) {
                  symbol = (ComContract) entry.getKey();
                  Subscription subscription = (Subscription) entry.getValue();
                  tradeSets.put(symbol, subscription.getTradeData());
            }
            tradeSets2.clear();
            if (resultSymbols != null) {
                  resultSymbols.release();
            }
            return tradeSets;
      }

      /**
       * Adds one holder per symbol at mode and returns a map from symbol to Subscription for each
       * symbol it could serve. Under lock, each symbol falls into one of five groups: same-caller
       * tagged, tagged elsewhere, already served, present but at too low a level, or new. Each
       * group is then handled in turn, and counts are raised only for subscriptions stored in
       * entries.
       */
      private HashMap registerSymbols(ObjectListView symbols, BidAskMode mode) {
            // Begins a registration pass; endRegister at the end of the method closes it.
            updateGate.register();
            if (debugEnabled) {
                  StringBuilder reg = StringBuilderPool.borrow();
                  reg.append("[........]COM-CVS-DS:@");
                  reg.append(mode);
                  reg.append(" registering: ");
                  for (int k = 0; k < symbols.size(); k++) {
                        if (k > 0) {
                              reg.append(", ");
                        }
                        reg.append(symbols.get(k));
                  }
                  ConsoleLogger.println(reg.toString());
                  StringBuilderPool.recycle(reg);
            }
            // Result map. A requested symbol absent from it got nothing, and the single-symbol
            // callers return null in that case.
            HashMap activeEntries = new HashMap(symbols.size());
            try {
                  ObjectList pendingOld = null;
                  ObjectList pendingNew = null;
                  ObjectList pendingClsd = null;
                  ObjectList currentThreads = null;
                  // Classification and tagging happen in one lock hold, so two callers asking for
                  // the same new symbol cannot both decide to subscribe it.
                  synchronized (lock) {
                        for (int i = 0; i < symbols.size(); i++) {
                              ComContract symbol = (ComContract) symbols.get(i);
                              if (symbol == null) {
                                    continue;
                              }
                              // Symbols for which isTaggedHere is true (the log calls these
                              // same-thread calls) get a plain snapshot below instead of joining
                              // the wait group.
                              if (pendingSymbols.isTaggedHere(symbol)) {
                                    if (currentThreads == null) {
                                          currentThreads = new ObjectList(symbols.size() - i);
                                    }
                                    currentThreads.add(symbol);
                              } else {
                                    // Tagged by someone else, so a subscribe or upgrade is in
                                    // flight; the symbol is deferred to the waiting branch.
                                    if (pendingSymbols.isTagged(symbol)) {
                                          if (pendingClsd == null) {
                                                pendingClsd = new ObjectList(symbols.size() - i);
                                          }
                                          pendingClsd.add(symbol);
                                    } else {
                                          Subscription item = (Subscription) entries.get(symbol);
                                          if (item != null) {
                                                // An existing subscription already serves this mode
                                                // when its top count is positive for NO_BID_ASK, or
                                                // its full count is positive for TOP_BID_ASK; then
                                                // only counts change and nothing is sent. For
                                                // example, an item with top 2 and full 0 asked at
                                                // NO_BID_ASK becomes top 3; asked at TOP_BID_ASK it
                                                // goes to pendingOld instead.
                                                if (mode == BidAskMode.NO_BID_ASK && item.getTopCount() > 0 ||
                                                      mode == BidAskMode.TOP_BID_ASK && item.getFullCount() > 0) {
                                                      activeEntries.put(symbol, item);
                                                      item.addTop();
                                                      if (mode == BidAskMode.TOP_BID_ASK) {
                                                            item.addFull();
                                                      }
                                                } else {
                                                      // The entry exists but lacks the level. It is tagged
                                                      // so others wait, and is upgraded later with a
                                                      // set_level request.
                                                      if (pendingOld == null) {
                                                            pendingOld = new ObjectList(symbols.size() - i);
                                                      }
                                                      pendingOld.add(symbol);
                                                      pendingSymbols.tag(symbol);
                                                }
                                          } else {
                                                // No entry yet; the symbol is tagged and queued for
                                                // an added request.
                                                if (pendingNew == null) {
                                                      pendingNew = new ObjectList(symbols.size() - i);
                                                }
                                                pendingNew.add(symbol);
                                                pendingSymbols.tag(symbol);
                                          }
                                    }
                              }
                        }
                  }

                  // Same-caller symbols get a one-off server snapshot. The Subscriptions built
                  // here go into the result only, not into entries, and no count is raised, so
                  // nothing later has to unregister them.
                  if (currentThreads != null) {
                        if (debugEnabled) {
                              StringBuilder reg = StringBuilderPool.borrow();
                              reg.append("[........]COM-CVS-DS:@");
                              reg.append(mode);
                              reg.append(" registering calls in the same thread: ");
                              for (int k = 0; k < currentThreads.size(); k++) {
                                    if (k > 0) {
                                          reg.append(", ");
                                    }
                                    reg.append(currentThreads.get(k));
                              }
                              ConsoleLogger.println(reg.toString());
                              StringBuilderPool.recycle(reg);
                        }
                        ObjectList qNodes = snapshotFromServer(currentThreads.getView(), mode);
                        if (qNodes != null) {
                              for (int i = 0; i < qNodes.size(); i++) {
                                    XmlNode node = (XmlNode) qNodes.get(i);
                                    String symbolStr = node.getAttribute("I");
                                    if (symbolStr != null) {
                                          ComContract s = ContractConverter.fromServerString(TextUtils.copyString(symbolStr));
                                          if (s != null) {
                                                Subscription item = new Subscription(this, s);
                                                LevelOneQuote quote = (LevelOneQuote) item.getQuote();
                                                quote.initialize(node);
                                                // Trade data is filled only when the caller asked
                                                // for TOP_BID_ASK; at NO_BID_ASK only the quote is
                                                // initialised.
                                                if (mode == BidAskMode.TOP_BID_ASK) {
                                                      CommodityQuoteSource trades = (CommodityQuoteSource) item.getTradeData();
                                                      trades.applyInitialQuote(node);
                                                }
                                                activeEntries.put(s, item);
                                          }
                                    }
                              }
                              qNodes.release();
                        }
                        currentThreads.release();
                  }

                  // New symbols are subscribed outside the lock; the lock is taken only to store
                  // what came back.
                  if (pendingNew != null) {
                        ObjectList qNodes = subscribeOnServer(pendingNew.getView(), mode);
                        synchronized (lock) {
                              if (qNodes != null) {
                                    for (int i = 0; i < qNodes.size(); i++) {
                                          XmlNode node = (XmlNode) qNodes.get(i);
                                          String symbolStr = node.getAttribute("I");
                                          if (symbolStr != null) {
                                                symbolStr = TextUtils.copyString(symbolStr);
                                                ComContract s = ContractConverter.fromServerString(symbolStr);
                                                if (s != null) {
                                                      Subscription item = new Subscription(this, s);
                                                      LevelOneQuote quote = (LevelOneQuote) item.getQuote();
                                                      quote.initialize(node);
                                                      if (mode == BidAskMode.TOP_BID_ASK) {
                                                            CommodityQuoteSource trades = (CommodityQuoteSource) item.getTradeData();
                                                            trades.applyInitialQuote(node);
                                                      }
                                                      symbolNames.put(symbolStr, s);
                                                      entries.put(s, item);
                                                      activeEntries.put(s, item);
                                                      // The creating caller becomes the first holder: top
                                                      // count 1, plus full count 1 at TOP_BID_ASK.
                                                      item.addTop();
                                                      if (mode == BidAskMode.TOP_BID_ASK) {
                                                            item.addFull();
                                                      }
                                                      // replay updates that arrived while the subscription was pending
                                                      ObjectList pendings = pendingSymbols.takePending(s);
                                                      if (pendings != null) {
                                                            for (int j = 0; j < pendings.size(); j++) {
                                                                  node = (XmlNode) pendings.get(j);
                                                                  handleQuote(node);
                                                            }
                                                            pendings.release();
                                                      }
                                                }
                                          }
                                    }
                                    qNodes.release();
                              }
                              // Every requested symbol is untagged, including those the server
                              // sent no row for. Those stay without an entry and are missing from
                              // the result, and waiting callers also find no entry.
                              for (int i = 0; i < pendingNew.size(); i++) {
                                    ComContract s = (ComContract) pendingNew.get(i);
                                    pendingSymbols.untag(s);
                              }
                        }
                        pendingNew.release();
                  }

                  if (pendingOld != null) {
                        // Upgrades are always sent at TOP_BID_ASK, whatever mode is. Only trade
                        // data is initialised from the reply; the existing entry's quote data is
                        // not touched here.
                        ObjectList qNodes = resetLevelOnServer(pendingOld.getView(), BidAskMode.TOP_BID_ASK);
                        if (qNodes != null) {
                              synchronized (lock) {
                                    for (int i = 0; i < qNodes.size(); i++) {
                                          XmlNode node = (XmlNode) qNodes.get(i);
                                          String symbolStr = node.getAttribute("I");
                                          if (symbolStr != null) {
                                                // The reply is matched back through symbolNames,
                                                // which holds the string recorded when the entry was
                                                // first created.
                                                ComContract s = (ComContract) symbolNames.get(symbolStr);
                                                if (s != null) {
                                                      Subscription item = (Subscription) entries.get(s);
                                                      if (item != null) {
                                                            CommodityQuoteSource trades = (CommodityQuoteSource) item.getTradeData();
                                                            trades.applyInitialQuote(node);
                                                            activeEntries.put(s, item);
                                                            item.addTop();
                                                            if (mode == BidAskMode.TOP_BID_ASK) {
                                                                  item.addFull();
                                                            }
                                                      }
                                                }
                                          }
                                    }
                              }
                              qNodes.release();
                        }
                        // Untagging comes only after the counts were raised under lock, so a
                        // waiting caller that wakes up sees the upgraded counts.
                        if (pendingOld != null) {
                              for (int i = 0; i < pendingOld.size(); i++) {
                                    ComContract s = (ComContract) pendingOld.get(i);
                                    pendingSymbols.untag(s);
                              }
                        }
                        pendingOld.release();
                  }

                  if (pendingClsd != null) {
                        // wait until other threads finish registering these symbols
                        boolean hasProcessing = false;
                        // Polls every 10 ms until none of these symbols is tagged. An interrupt,
                        // or any other Throwable from sleep, ends the wait early, and the symbols
                        // are re-checked as they stand.
                        do {
                              try {
                                    Thread.sleep(10);
                              } catch (Throwable e) {
                                    break;
                              }
                              hasProcessing = false;
                              for (int i = 0; i < pendingClsd.size(); i++) {
                                    ComContract s = (ComContract) pendingClsd.get(i);
                                    if (pendingSymbols.isTagged(s)) {
                                          hasProcessing = true;
                                          break;
                                    }
                              }
                        } while (hasProcessing);
                        // pendingOld is reused here for symbols that still need an upgrade after
                        // the wait.
                        pendingOld = null;
                        synchronized (lock) {
                              for (int i = 0; i < pendingClsd.size(); i++) {
                                    ComContract s = (ComContract) pendingClsd.get(i);
                                    Subscription item = (Subscription) entries.get(s);
                                    // A symbol whose subscribe by the other caller produced no
                                    // entry is left out of the result.
                                    if (item != null) {
                                          // Same level test as in the first pass; the other caller
                                          // may have subscribed at a different mode than this one.
                                          if (mode == BidAskMode.NO_BID_ASK && item.getTopCount() > 0 ||
                                                mode == BidAskMode.TOP_BID_ASK && item.getFullCount() > 0) {
                                                activeEntries.put(s, item);
                                                item.addTop();
                                                if (mode == BidAskMode.TOP_BID_ASK) {
                                                      item.addFull();
                                                }
                                          } else {
                                                if (pendingOld == null) {
                                                      pendingOld = new ObjectList(symbols.size() - i);
                                                }
                                                pendingOld.add(s);
                                          }
                                    }
                              }
                              // Tagging happens in the same lock hold that found the level
                              // lacking, so no third caller can start the same upgrade between the
                              // check and the tag.
                              if (pendingOld != null) {
                                    for (int i = 0; i < pendingOld.size(); i++) {
                                          ComContract s = (ComContract) pendingOld.get(i);
                                          pendingSymbols.tag(s);
                                    }
                              }
                        }
                        if (pendingOld != null) {
                              // Same upgrade as for pendingOld above: sent at TOP_BID_ASK, and
                              // only the trade data is reinitialised.
                              ObjectList qNodes = resetLevelOnServer(pendingOld.getView(), BidAskMode.TOP_BID_ASK);
                              if (qNodes != null) {
                                    synchronized (lock) {
                                          for (int i = 0; i < qNodes.size(); i++) {
                                                XmlNode node = (XmlNode) qNodes.get(i);
                                                String symbolStr = node.getAttribute("I");
                                                if (symbolStr != null) {
                                                      ComContract s = (ComContract) symbolNames.get(symbolStr);
                                                      if (s != null) {
                                                            Subscription item = (Subscription) entries.get(s);
                                                            if (item != null) {
                                                                  CommodityQuoteSource trades = (CommodityQuoteSource) item.getTradeData();
                                                                  trades.applyInitialQuote(node);
                                                                  activeEntries.put(s, item);
                                                                  item.addTop();
                                                                  if (mode == BidAskMode.TOP_BID_ASK) {
                                                                        item.addFull();
                                                                  }
                                                            }
                                                      }
                                                }
                                          }
                                    }
                                    qNodes.release();
                              }
                              if (pendingOld != null) {
                                    for (int i = 0; i < pendingOld.size(); i++) {
                                          ComContract s = (ComContract) pendingOld.get(i);
                                          pendingSymbols.untag(s);
                                    }
                              }
                              pendingOld.release();
                        }
                        pendingClsd.release();
                  }

                  // Logs each requested symbol with TD as the top count and BA as the full count
                  // after this pass, or null when it got nothing. A plus always precedes TD and
                  // precedes BA only at TOP_BID_ASK.
                  if (debugEnabled) {
                        for (int i = 0; i < symbols.size(); i++) {
                              ComContract symbol = (ComContract) symbols.get(i);
                              Subscription item = (Subscription) activeEntries.get(symbol);
                              StringBuilder reg = StringBuilderPool.borrow();
                              reg.append("[.........]COM-CVS-DS: ");
                              reg.append(symbol);
                              if (item != null) {
                                    reg.append(" (+TD=");
                                    reg.append(item.getTopCount());
                                    reg.append(", ");
                                    if (mode == BidAskMode.TOP_BID_ASK) {
                                          reg.append('+');
                                    }
                                    reg.append("BA=");
                                    reg.append(item.getFullCount());
                                    reg.append(')');
                              } else {
                                    reg.append(" null");
                              }
                              ConsoleLogger.println(reg.toString());
                              StringBuilderPool.recycle(reg);
                        }
                  }
            } catch (Throwable e) {
                  // Any failure is reported, and the entries collected before it are still
                  // returned.
                  ErrorReporter.report(e, getClass(), "register");
            }
            // Reached after any failure caught above, so the registration pass is always closed.
            updateGate.endRegister();
            return activeEntries;
      }

      /**
       * Iterates the live key set without taking the lock. Hashtable's key set iterator is
       * fail-fast, so a register or unregister that changes entries during iteration can make it
       * throw ConcurrentModificationException.
       */
      public Iterator getSymbols() {
            return entries.keySet().iterator();
      }

      /**
       * Returns a point-in-time quote per valid symbol without adding a holder. A symbol already
       * subscribed with a nonzero top count gets a new LevelOneQuote built from its live
       * quoteData; every other valid symbol is fetched with a snapshot request.
       */
      @Override
      public HashMap getAskMap(ObjectListView symbols) {
            updateGate.register();
            if (debugEnabled) {
                  StringBuilder reg = StringBuilderPool.borrow();
                  reg.append("[........]COM-CVS-DS:@");
                  reg.append(BidAskMode.NO_BID_ASK);
                  reg.append(" snapshoting: ");
                  for (int i = 0; i < symbols.size(); i++) {
                        if (i > 0) {
                              reg.append(", ");
                        }
                        reg.append(symbols.get(i));
                  }
                  ConsoleLogger.println(reg.toString());
                  StringBuilderPool.recycle(reg);
            }
            HashMap quoteMap = new HashMap(symbols.size());
            try {
                  ObjectList noUpdates = null;
                  synchronized (lock) {
                        for (int i = 0; i < symbols.size(); i++) {
                              ComContract symbol = (ComContract) symbols.get(i);
                              if (!isValidSymbol(symbol)) {
                                    continue;
                              }
                              Subscription item = (Subscription) entries.get(symbol);
                              // A nonzero top count means the entry is being updated from the
                              // feed; otherwise, including when there is no entry, the server is
                              // asked.
                              if (item != null && item.getTopCount() != 0) {
                                    quoteMap.put(symbol, new LevelOneQuote(item.quoteData));
                              } else {
                                    if (noUpdates == null) {
                                          noUpdates = new ObjectList(symbols.size());
                                    }
                                    noUpdates.add(symbol);
                              }
                        }
                  }

                  if (noUpdates != null) {
                        ObjectList qNodes = snapshotFromServer(noUpdates.getView(), BidAskMode.NO_BID_ASK);
                        if (qNodes != null) {
                              for (int i = 0; i < qNodes.size(); i++) {
                                    XmlNode node = (XmlNode) qNodes.get(i);
                                    String str = node.getAttribute("I");
                                    if (str != null) {
                                          ComContract symbol = ContractConverter.fromServerString(str);
                                          if (symbol != null) {
                                                LevelOneQuote quote = new LevelOneQuote(symbol);
                                                quote.initialize(node);
                                                quoteMap.put(symbol, quote);
                                          }
                                    }
                              }
                              qNodes.release();
                        }
                        noUpdates.release();
                  }
            } catch (Throwable e) {
                  // The report names this as a snapshot failure; quotes gathered before it are
                  // still returned.
                  ErrorReporter.report(e, getClass(), "snapshot");
            }
            updateGate.endRegister();
            return quoteMap;
      }

      /**
       * TOP_BID_ASK counterpart of getAskMap. It skips perpetual contracts, reuses a live entry
       * only when its full count is nonzero, and returns CommodityQuoteSource trade sets.
       */
      @Override
      public HashMap getVolumeMap(ObjectListView symbols) {
            updateGate.register();
            if (debugEnabled) {
                  StringBuilder reg = StringBuilderPool.borrow();
                  reg.append("[........]COM-CVS-DS:@");
                  reg.append(BidAskMode.TOP_BID_ASK);
                  reg.append(" snapshoting: ");
                  for (int i = 0; i < symbols.size(); i++) {
                        if (i > 0) {
                              reg.append(", ");
                        }
                        reg.append(symbols.get(i));
                  }
                  ConsoleLogger.println(reg.toString());
                  StringBuilderPool.recycle(reg);
            }
            HashMap quoteMap = new HashMap(symbols.size());
            try {
                  ObjectList noUpdates = null;
                  synchronized (lock) {
                        for (int i = 0; i < symbols.size(); i++) {
                              ComContract symbol = (ComContract) symbols.get(i);
                              if (symbol.isPerpetual() || !isValidSymbol(symbol)) {
                                    continue;
                              }
                              Subscription item = (Subscription) entries.get(symbol);
                              // Trade data is updated only while a TOP_BID_ASK holder exists,
                              // hence the test on the full count rather than the top count.
                              if (item != null && item.getFullCount() != 0) {
                                    quoteMap.put(symbol, new CommodityQuoteSource(item.tradeData));
                              } else {
                                    if (noUpdates == null) {
                                          noUpdates = new ObjectList(symbols.size());
                                    }
                                    noUpdates.add(symbol);
                              }
                        }
                  }

                  if (noUpdates != null) {
                        ObjectList qNodes = snapshotFromServer(noUpdates.getView(), BidAskMode.TOP_BID_ASK);
                        if (qNodes != null) {
                              for (int i = 0; i < qNodes.size(); i++) {
                                    XmlNode node = (XmlNode) qNodes.get(i);
                                    String str = node.getAttribute("I");
                                    if (str != null) {
                                          ComContract symbol = ContractConverter.fromServerString(str);
                                          if (symbol != null) {
                                                CommodityQuoteSource quote = new CommodityQuoteSource(symbol);
                                                quote.applyInitialQuote(node);
                                                quoteMap.put(symbol, quote);
                                          }
                                    }
                              }
                              qNodes.release();
                        }
                        noUpdates.release();
                  }
            } catch (Throwable e) {
                  ErrorReporter.report(e, getClass(), "snapshot");
            }
            updateGate.endRegister();
            return quoteMap;
      }

      /**
       * Removes one NO_BID_ASK holder for a single symbol, mirroring getQuoteSetFor; an invalid
       * symbol is ignored.
       */
      @Override
      public void addQuote(ComContract symbol) {
            if (!isValidSymbol(symbol)) {
                  return;
            }
            ObjectList quotes = new ObjectList(1);
            quotes.add(symbol);
            unregisterSymbols(quotes.getView(), BidAskMode.NO_BID_ASK);
            quotes.release();
      }

      /**
       * Bulk NO_BID_ASK removal mirroring getBidMap, with the same valid-prefix filtering before
       * unregisterSymbols.
       */
      @Override
      public void loadFields(ObjectListView symbols) {
            ObjectList resultSymbols = null;
            ComContract symbol;
            for (int i = 0; i < symbols.size(); i++) {
                  symbol = (ComContract) symbols.get(i);
                  if (!isValidSymbol(symbol)) {
                        if (resultSymbols == null) {
                              resultSymbols = new ObjectList(symbols.size() - i);
                              for (int j = 0; j < i; j++) {
                                    resultSymbols.add((ComContract) symbols.get(j));
                              }
                        }
                  } else {
                        if (resultSymbols != null) {
                              resultSymbols.add(symbol);
                        }
                  }
            }
            if (resultSymbols != null) {
                  symbols = resultSymbols.getView();
            }
            unregisterSymbols(symbols, BidAskMode.NO_BID_ASK);
            if (resultSymbols != null) {
                  resultSymbols.release();
            }
      }

      /**
       * Removes one TOP_BID_ASK holder for a single symbol, mirroring getDataSetFor. It returns
       * early when there is no entry or the full count is already 0, so it never unregisters a
       * symbol that has no TOP_BID_ASK holder.
       */
      @Override
      public void removeQuote(ComContract symbol) {
            if (!isValidSymbol(symbol)) {
                  return;
            }
            Subscription item = (Subscription) entries.get(symbol);
            if (item == null) {
                  return;
            }
            if (item.getFullCount() == 0) {
                  return;
            }
            ObjectList quotes = new ObjectList(1);
            quotes.add(symbol);
            unregisterSymbols(quotes.getView(), BidAskMode.TOP_BID_ASK);
            quotes.release();
      }

      /**
       * Bulk TOP_BID_ASK removal. Symbols with no entry or a zero full count are left out of the
       * list passed on. The first such symbol, at index i, starts the filtered list by copying
       * indexes 0 to i - 1 without re-checking them. Symbols failing isValidSymbol are skipped by
       * continue, so they are left out only once the filtered list exists.
       */
      @Override
      public void removeFields(ObjectListView symbols) {
            ObjectList resultSymbols = null;
            ComContract symbol;
            for (int i = 0; i < symbols.size(); i++) {
                  symbol = (ComContract) symbols.get(i);
                  if (!isValidSymbol(symbol)) {
                        continue;
                  }
                  Subscription item = (Subscription) entries.get(symbol);
                  if (item == null || item.getFullCount() == 0) {
                        if (resultSymbols == null) {
                              resultSymbols = new ObjectList(symbols.size() - i);
                              for (int j = 0; j < i; j++) {
                                    resultSymbols.add((ComContract) symbols.get(j));
                              }
                        }
                  } else {
                        if (resultSymbols != null) {
                              resultSymbols.add(symbol);
                        }
                  }
            }
            if (resultSymbols != null) {
                  symbols = resultSymbols.getView();
            }
            unregisterSymbols(symbols, BidAskMode.TOP_BID_ASK);
            if (resultSymbols != null) {
                  resultSymbols.release();
            }
      }

      /**
       * Removes one holder per symbol at mode. Under lock each symbol is counted down, or set
       * aside when it is marked mid-change. Symbols left with no holder are removed from entries
       * and released; those that lost their last TOP_BID_ASK holder but keep others are
       * downgraded. Both groups are tracked before the lock is released and untracked only after
       * their server request.
       */
      private void unregisterSymbols(ObjectListView symbols, BidAskMode mode) {
            // Begins an unregistration pass; endUnregister at the end of the method closes it.
            updateGate.unregister();
            if (debugEnabled) {
                  StringBuilder unreg = StringBuilderPool.borrow();
                  unreg.append("[........]COM-CVS-DS:@");
                  unreg.append(mode);
                  unreg.append(" unregistering: ");
                  for (int i = 0; i < symbols.size(); i++) {
                        if (i > 0) {
                              unreg.append(", ");
                        }
                        unreg.append(symbols.get(i));
                  }
                  ConsoleLogger.println(unreg.toString());
                  StringBuilderPool.recycle(unreg);
            }
            try {
                  ObjectList minCntSymbols = null;
                  ObjectList unsbSymbols = null;
                  ObjectList pendingClsd = null;
                  ObjectList currentThreads = null;
                  synchronized (lock) {
                        for (int i = 0; i < symbols.size(); i++) {
                              ComContract symbol = (ComContract) symbols.get(i);
                              if (symbol == null) {
                                    continue;
                              }
                              // Symbols the current caller already tracks are only logged later;
                              // their counts are not changed.
                              if (subscriptions.isOwnedByCurrentThread(symbol)) {
                                    if (currentThreads == null) {
                                          currentThreads = new ObjectList(symbols.size() - i);
                                    }
                                    currentThreads.add(symbol);
                              } else {
                                    // Tracked by another caller, so its unsubscribe or downgrade
                                    // request is still in flight; the symbol is deferred until
                                    // that mark clears.
                                    if (subscriptions.isTracked(symbol)) {
                                          if (pendingClsd == null) {
                                                pendingClsd = new ObjectList(symbols.size() - i);
                                          }
                                          pendingClsd.add(symbol);
                                    } else {
                                          Subscription item = (Subscription) entries.get(symbol);
                                          // A symbol without an entry is ignored, so extra
                                          // removals for it do nothing.
                                          if (item == null) {
                                                continue;
                                          }
                                          item.removeTop();
                                          if (mode == BidAskMode.TOP_BID_ASK) {
                                                item.removeFull();
                                          }
                                          // After a TOP_BID_ASK removal with no full holder left,
                                          // zero top holders means a full unsubscribe; otherwise
                                          // the subscription drops to NO_BID_ASK. For example, top
                                          // 2 and full 1 become top 1 and full 0, which is a
                                          // downgrade; top 1 and full 1 become top 0 and full 0,
                                          // which is an unsubscribe.
                                          if (mode == BidAskMode.TOP_BID_ASK && item.getFullCount() == 0) {
                                                if (item.getTopCount() == 0) {
                                                      if (unsbSymbols == null) {
                                                            unsbSymbols = new ObjectList(symbols.size() - i);
                                                      }
                                                      unsbSymbols.add(symbol);
                                                } else {
                                                      if (minCntSymbols == null) {
                                                            minCntSymbols = new ObjectList(symbols.size() - i);
                                                      }
                                                      minCntSymbols.add(symbol);
                                                }
                                          }
                                          // After a NO_BID_ASK removal the subscription goes only
                                          // when the top count reaches 0; any remaining
                                          // TOP_BID_ASK holder keeps it above 0.
                                          if (mode == BidAskMode.NO_BID_ASK && item.getTopCount() == 0) {
                                                if (unsbSymbols == null) {
                                                      unsbSymbols = new ObjectList(symbols.size() - i);
                                                }
                                                unsbSymbols.add(symbol);
                                          }
                                    }
                              }
                        }
                        // Entries are removed and released inside the same lock hold that counted
                        // them to zero, so no registration can pick up a Subscription about to be
                        // released. symbolNames is left as it is.
                        if (unsbSymbols != null) {
                              for (int i = 0; i < unsbSymbols.size(); i++) {
                                    ComContract s = (ComContract) unsbSymbols.get(i);
                                    Subscription item = (Subscription) entries.remove(s);
                                    if (item != null) {
                                          item.release();
                                    }
                              }
                        }
                        // Both groups are tracked before the lock is released, so another
                        // unregisterSymbols call that meets them waits for the server request
                        // below.
                        if (unsbSymbols != null) {
                              for (int i = 0; i < unsbSymbols.size(); i++) {
                                    ComContract s = (ComContract) unsbSymbols.get(i);
                                    subscriptions.track(s);
                              }
                        }
                        if (minCntSymbols != null) {
                              for (int i = 0; i < minCntSymbols.size(); i++) {
                                    ComContract s = (ComContract) minCntSymbols.get(i);
                                    subscriptions.track(s);
                              }
                        }
                  }

                  // Same-caller symbols are only logged and the list released; no count or server
                  // state changes for them.
                  if (currentThreads != null) {
                        if (debugEnabled) {
                              StringBuilder unreg = StringBuilderPool.borrow();
                              unreg.append("[........]COM-CVS-DS:@");
                              unreg.append(mode);
                              unreg.append(" unregistering calls in the same thread: ");
                              for (int k = 0; k < currentThreads.size(); k++) {
                                    if (k > 0) {
                                          unreg.append(", ");
                                    }
                                    unreg.append(currentThreads.get(k));
                              }
                              ConsoleLogger.println(unreg.toString());
                              StringBuilderPool.recycle(unreg);
                        }
                        currentThreads.release();
                  }

                  // The unsubscribe request is sent before untracking, so waiting callers resume
                  // only after it has gone out.
                  if (unsbSymbols != null) {
                        unsubscribeFromServer(unsbSymbols.getView(), mode);
                        for (int i = 0; i < unsbSymbols.size(); i++) {
                              ComContract s = (ComContract) unsbSymbols.get(i);
                              subscriptions.untrack(s);
                        }
                        unsbSymbols.release();
                  }
                  if (minCntSymbols != null) {
                        // Downgrades to NO_BID_ASK with set_level; the reply list is released
                        // unread.
                        resetLevelOnServer(minCntSymbols.getView(), BidAskMode.NO_BID_ASK).release();
                        for (int i = 0; i < minCntSymbols.size(); i++) {
                              ComContract s = (ComContract) minCntSymbols.get(i);
                              subscriptions.untrack(s);
                        }
                        minCntSymbols.release();
                  }

                  if (pendingClsd != null) {
                        // wait until other threads finish unregistering these symbols
                        boolean hasProcessing = false;
                        // Polls every 10 ms until no symbol here is tracked by anyone; an
                        // interrupt or other Throwable from sleep ends the wait early.
                        do {
                              try {
                                    Thread.sleep(10);
                              } catch (Throwable e) {
                                    break;
                              }
                              hasProcessing = false;
                              for (int i = 0; i < pendingClsd.size(); i++) {
                                    ComContract s = (ComContract) pendingClsd.get(i);
                                    if (subscriptions.isTracked(s)) {
                                          hasProcessing = true;
                                          break;
                                    }
                              }
                        } while (hasProcessing);
                        // Both lists are reused with their roles swapped in this second pass:
                        // minCntSymbols collects symbols to remove and unsubscribe, and
                        // unsbSymbols collects those to downgrade.
                        minCntSymbols = null;
                        unsbSymbols = null;
                        synchronized (lock) {
                              for (int i = 0; i < pendingClsd.size(); i++) {
                                    ComContract symbol = (ComContract) pendingClsd.get(i);
                                    if (symbol == null) {
                                          continue;
                                    }
                                    Subscription item = (Subscription) entries.get(symbol);
                                    if (item == null) {
                                          continue;
                                    }
                                    // Counts are taken down only now, after the other caller's
                                    // request has finished, using the same rules as the first
                                    // pass.
                                    item.removeTop();
                                    if (mode == BidAskMode.TOP_BID_ASK) {
                                          item.removeFull();
                                    }
                                    if (mode == BidAskMode.TOP_BID_ASK && item.getFullCount() == 0) {
                                          if (item.getTopCount() == 0) {
                                                if (minCntSymbols == null) {
                                                      minCntSymbols = new ObjectList(symbols.size() - i);
                                                }
                                                minCntSymbols.add(symbol);
                                          } else {
                                                if (unsbSymbols == null) {
                                                      unsbSymbols = new ObjectList(symbols.size() - i);
                                                }
                                                unsbSymbols.add(symbol);
                                          }
                                    }
                                    if (mode == BidAskMode.NO_BID_ASK && item.getTopCount() == 0) {
                                          if (minCntSymbols == null) {
                                                minCntSymbols = new ObjectList(symbols.size() - i);
                                          }
                                          minCntSymbols.add(symbol);
                                    }
                              }
                              // As in the first pass, entries with no holder left are removed and
                              // released inside the lock.
                              if (minCntSymbols != null) {
                                    for (int i = 0; i < minCntSymbols.size(); i++) {
                                          ComContract s = (ComContract) minCntSymbols.get(i);
                                          Subscription item = (Subscription) entries.remove(s);
                                          if (item != null) {
                                                item.release();
                                          }
                                    }
                              }
                              if (minCntSymbols != null) {
                                    for (int i = 0; i < minCntSymbols.size(); i++) {
                                          ComContract s = (ComContract) minCntSymbols.get(i);
                                          subscriptions.track(s);
                                    }
                              }
                              if (unsbSymbols != null) {
                                    for (int i = 0; i < unsbSymbols.size(); i++) {
                                          ComContract s = (ComContract) unsbSymbols.get(i);
                                          subscriptions.track(s);
                                    }
                              }
                        }
                        // Full unsubscribe for the symbols with no holder left, then untracking so
                        // later callers can proceed.
                        if (minCntSymbols != null) {
                              unsubscribeFromServer(minCntSymbols.getView(), mode);
                              for (int i = 0; i < minCntSymbols.size(); i++) {
                                    ComContract s = (ComContract) minCntSymbols.get(i);
                                    subscriptions.untrack(s);
                              }
                              minCntSymbols.release();
                        }
                        if (unsbSymbols != null) {
                              // Downgrade to NO_BID_ASK for symbols that still have top holders;
                              // the reply is released unread.
                              resetLevelOnServer(unsbSymbols.getView(), BidAskMode.NO_BID_ASK).release();
                              for (int i = 0; i < unsbSymbols.size(); i++) {
                                    ComContract s = (ComContract) unsbSymbols.get(i);
                                    subscriptions.untrack(s);
                              }
                              unsbSymbols.release();
                        }
                        pendingClsd.release();
                  }
            } catch (Throwable e) {
                  // Failures are reported; counts already changed before the failure stay changed.
                  ErrorReporter.report(e, getClass(), "unregister");
            }
            // Reached after any failure caught above, so the unregistration pass is always closed.
            updateGate.endUnregister();
      }

      /**
       * Sends added requests in SUBSCRIBE_CHUNK batches and collects every reply child whose code
       * processQuote accepts. It always returns a list, which is empty for empty input or when
       * every reply is missing or invalid.
       */
      private ObjectList subscribeOnServer(ObjectListView symbols, BidAskMode mode) {
            ObjectList result = new ObjectList(symbols.size());
            if (symbols.size() == 0) {
                  return result;
            }
            if (debugEnabled) {
                  ConsoleLogger.print("[.........]COM-CVS-DS:@" + mode + " registering to server: ");
                  for (int k = 0; k < symbols.size(); k++) {
                        if (k > 0) {
                              ConsoleLogger.print(", ");
                        }
                        ConsoleLogger.print(symbols.get(k));
                  }
                  ConsoleLogger.flushLog();
            }
            ContractValidator guard = ContractValidator.getInstance();
            // s and e bound one batch; for 650 symbols the batches are 0 to 300, 300 to 600 and
            // 600 to 650.
            for (int i = 0; i < symbols.size(); i += SUBSCRIBE_CHUNK) {
                  int s = i;
                  int e = Math.min(i + SUBSCRIBE_CHUNK, symbols.size());
                  XmlNode subscribeAdd = new XmlNode("added");
                  for (int k = s; k < e; k++) {
                        ComContract symbol = (ComContract) symbols.get(k);
                        if (symbol != null) {
                              XmlNode subscribeQ = new XmlNode("Q");
                              // Null symbols are skipped, so a batch may hold fewer Q children
                              // than its range.
                              subscribeQ.setAttribute("I", ContractConverter.toServerString(symbol));
                              // The level attribute is the ordinal of mode, so the number sent
                              // follows BidAskMode's declaration order.
                              subscribeQ.setAttribute("level", String.valueOf(mode.ordinal()));
                              // isContractAllowed selects delayed; otherwise isExchangeValidated
                              // selects realtime; if neither is true, no overwrite attribute is
                              // sent.
                              if (guard.isContractAllowed(symbol)) {
                                    subscribeQ.setAttribute("overwrite", "delayed");
                              } else {
                                    if (guard.isExchangeValidated(symbol)) {
                                          subscribeQ.setAttribute("overwrite", "realtime");
                                    }
                              }
                              subscribeAdd.addChild(subscribeQ);
                        }
                  }
                  ConnectableQuoteSource connection = getConnection();
                  // The request node is converted with parseQuote and sent under the connection's
                  // own name.
                  XmlNode response = connection.requestQuote(connection.getName(), connection.parseQuote(subscribeAdd));
                  // A null or invalid reply adds nothing for this batch, and the remaining batches
                  // are still sent.
                  if (response != null && connection.isQuoteValid(response)) {
                        Vector vector = response.getChildren();
                        if (vector != null) {
                              Vector elements = vector;
                              for (int k = 0; k < elements.size(); k++) {
                                    XmlNode node = (XmlNode) elements.elementAt(k);
                                    if (processQuote(node)) {
                                          result.add(node);
                                    }
                              }
                        }
                  }
            }
            return result;
      }

      /**
       * Same batching and attributes as subscribeOnServer but with a snapshot root. It is used
       * where a caller needs values without raising any holder count.
       */
      private ObjectList snapshotFromServer(ObjectListView symbols, BidAskMode mode) {
            ObjectList result = new ObjectList(symbols.size());
            if (symbols.size() == 0) {
                  return result;
            }
            if (debugEnabled) {
                  ConsoleLogger.print("[.........]COM-CVS-DS:@" + mode + " snapshoting from server: ");
                  for (int k = 0; k < symbols.size(); k++) {
                        if (k > 0) {
                              ConsoleLogger.print(", ");
                        }
                        ConsoleLogger.print(symbols.get(k));
                  }
                  ConsoleLogger.flushLog();
            }
            ContractValidator guard = ContractValidator.getInstance();
            for (int i = 0; i < symbols.size(); i += SUBSCRIBE_CHUNK) {
                  int s = i;
                  int e = Math.min(i + SUBSCRIBE_CHUNK, symbols.size());
                  XmlNode subscribeAdd = new XmlNode("snapshot");
                  for (int k = s; k < e; k++) {
                        ComContract symbol = (ComContract) symbols.get(k);
                        if (symbol != null) {
                              XmlNode subscribeQ = new XmlNode("Q");
                              subscribeQ.setAttribute("I", ContractConverter.toServerString(symbol));
                              subscribeQ.setAttribute("level", String.valueOf(mode.ordinal()));
                              if (guard.isContractAllowed(symbol)) {
                                    subscribeQ.setAttribute("overwrite", "delayed");
                              } else {
                                    if (guard.isExchangeValidated(symbol)) {
                                          subscribeQ.setAttribute("overwrite", "realtime");
                                    }
                              }
                              subscribeAdd.addChild(subscribeQ);
                        }
                  }
                  ConnectableQuoteSource connection = getConnection();
                  XmlNode response = connection.requestQuote(connection.getName(), connection.parseQuote(subscribeAdd));
                  if (response != null && connection.isQuoteValid(response)) {
                        Vector vector = response.getChildren();
                        if (vector != null) {
                              Vector elements = vector;
                              for (int k = 0; k < elements.size(); k++) {
                                    XmlNode node = (XmlNode) elements.elementAt(k);
                                    if (processQuote(node)) {
                                          result.add(node);
                                    }
                              }
                        }
                  }
            }
            return result;
      }

      private void unsubscribeFromServer(ObjectListView symbols, BidAskMode mode) {
            if (debugEnabled) {
                  ConsoleLogger.print("[.........]COM-CVS-DS:@" + mode + " unregistering from server: ");
                  for (int k = 0; k < symbols.size(); k++) {
                        if (k > 0) {
                              ConsoleLogger.print(", ");
                        }
                        ConsoleLogger.print(symbols.get(k));
                  }
                  ConsoleLogger.flushLog();
            }
            int i = 0;
            // Because the loop condition is checked after the body, one request is sent even for
            // an empty list.
            do {
                  int s = i;
                  int e = Math.min(i + SUBSCRIBE_CHUNK, symbols.size());
                  XmlNode subscribeRemove = new XmlNode("removed");
                  for (int k = s; k < e; k++) {
                        ComContract symbol = (ComContract) symbols.get(k);
                        if (symbol != null) {
                              XmlNode unsubscribeQ = new XmlNode("Q");
                              unsubscribeQ.setAttribute("I", ContractConverter.toServerString(symbol));
                              subscribeRemove.addChild(unsubscribeQ);
                        }
                  }
                  ConnectableQuoteSource connection = getConnection();
                  connection.requestQuote(connection.getName(), connection.parseQuote(subscribeRemove));
                  i += SUBSCRIBE_CHUNK;
            } while (i < symbols.size());
      }

      /**
       * Changes the level of existing subscriptions with set_level requests, batched and
       * attributed as in subscribeOnServer. The reply rows are returned so callers can
       * reinitialise trade data from them.
       */
      private ObjectList resetLevelOnServer(ObjectListView symbols, BidAskMode mode) {
            ObjectList result = new ObjectList(symbols.size());
            if (symbols.size() == 0) {
                  return result;
            }
            if (debugEnabled) {
                  ConsoleLogger.print("[.........]COM-CVS-DS:@" + mode + " reset level to server: ");
                  for (int k = 0; k < symbols.size(); k++) {
                        if (k > 0) {
                              ConsoleLogger.print(", ");
                        }
                        ConsoleLogger.print(symbols.get(k));
                  }
                  ConsoleLogger.flushLog();
            }
            ContractValidator guard = ContractValidator.getInstance();
            for (int i = 0; i < symbols.size(); i += SUBSCRIBE_CHUNK) {
                  int s = i;
                  int e = Math.min(i + SUBSCRIBE_CHUNK, symbols.size());
                  XmlNode subscribeAdd = new XmlNode("set_level");
                  for (int k = s; k < e; k++) {
                        ComContract symbol = (ComContract) symbols.get(k);
                        if (symbol != null) {
                              XmlNode subscribeQ = new XmlNode("Q");
                              subscribeQ.setAttribute("I", ContractConverter.toServerString(symbol));
                              subscribeQ.setAttribute("level", String.valueOf(mode.ordinal()));
                              if (guard.isContractAllowed(symbol)) {
                                    subscribeQ.setAttribute("overwrite", "delayed");
                              } else {
                                    if (guard.isExchangeValidated(symbol)) {
                                          subscribeQ.setAttribute("overwrite", "realtime");
                                    }
                              }
                              subscribeAdd.addChild(subscribeQ);
                        }
                  }
                  ConnectableQuoteSource connection = getConnection();
                  XmlNode response = connection.requestQuote(connection.getName(), connection.parseQuote(subscribeAdd));
                  if (response != null && connection.isQuoteValid(response)) {
                        Vector vector = response.getChildren();
                        if (vector != null) {
                              Vector elements = vector;
                              for (int k = 0; k < elements.size(); k++) {
                                    XmlNode node = (XmlNode) elements.elementAt(k);
                                    if (processQuote(node)) {
                                          result.add(node);
                                    }
                              }
                        }
                  }
            }
            return result;
      }

      /**
       * Re-sends the subscription for every entry inside a reload pass, TOP_BID_ASK entries first
       * and then NO_BID_ASK entries. A control whose isEnabled returns true stops the pass.
       */
      @Override
      public void applyFilter(TimedFlag control) {
            updateGate.reload();
            try {
                  reloadLevel(BidAskMode.TOP_BID_ASK, control);
                  reloadLevel(BidAskMode.NO_BID_ASK, control);
            } catch (Throwable e) {
                  ErrorReporter.report(e, getClass(), "reload");
            }
            updateGate.endReload();
      }

      /**
       * Same as applyFilter, with the stop condition built from request through TimedStatusCheck.
       */
      @Override
      public void applyOptions(Completable request) {
            updateGate.reload();
            try {
                  TimedFlag control = new TimedStatusCheck(request);
                  reloadLevel(BidAskMode.TOP_BID_ASK, control);
                  reloadLevel(BidAskMode.NO_BID_ASK, control);
            } catch (Throwable e) {
                  ErrorReporter.report(e, getClass(), "synch");
            }
            updateGate.endReload();
      }

      /**
       * Collects the entries belonging to mode, subscribes them again, and pushes each reply into
       * updateBuffer marked INIT=T, so dispatchUpdate rebuilds both quote and trade data from it.
       * A full count above 0 puts an entry in the TOP_BID_ASK pass, and a full count of exactly 0
       * puts it in the NO_BID_ASK pass.
       */
      private void reloadLevel(BidAskMode mode, TimedFlag control) {
            Object details = null;
            ObjectList symbols;
            synchronized (lock) {
                  // The stop flag is checked before and after building the list, so a stop set
                  // meanwhile skips the server call.
                  if (control != null && control.isEnabled()) {
                        return;
                  }
                  symbols = new ObjectList(entries.size());
                  for (Map.Entry entry : ((Set<Map.Entry>) entries.entrySet())) {
                        ComContract symbol = (ComContract) entry.getKey();
                        Subscription item = (Subscription) entry.getValue();
                        if (mode == BidAskMode.TOP_BID_ASK && item.getFullCount() > 0) {
                              symbols.add(symbol);
                        } else {
                              if (mode == BidAskMode.NO_BID_ASK && item.getFullCount() == 0) {
                                    symbols.add(symbol);
                              }
                        }
                  }
                  if (control != null && control.isEnabled()) {
                        return;
                  }
            }
            if (symbols.size() > 0) {
                  // The subscribe runs outside the lock; the lock is taken again only to match
                  // replies to entries.
                  ObjectList qNodes = subscribeOnServer(symbols.getView(), mode);
                  symbols.release();
                  synchronized (lock) {
                        for (int i = 0; i < qNodes.size(); i++) {
                              XmlNode node = (XmlNode) qNodes.get(i);
                              String symbolStr = node.getAttribute("I");
                              if (symbolStr != null) {
                                    ComContract s = (ComContract) symbolNames.get(symbolStr);
                                    if (s != null) {
                                          Subscription item = (Subscription) entries.get(s);
                                          if (item != null) {
                                                // A stop seen mid-loop returns at once, and the
                                                // remaining replies are not pushed.
                                                if (control != null && control.isEnabled()) {
                                                      return;
                                                }
                                                // mark as a full (initial) quote for the dispatcher
                                                node.setAttribute("INIT", "T");
                                                // The reply goes into updateBuffer directly rather
                                                // than through handleQuote, so it is queued even
                                                // while a simulated feed is installed.
                                                updateBuffer.push(node);
                                          }
                                    }
                              }
                        }
                        qNodes.release();
                  }
            }

      }

      @Override
      public boolean processQuote(XmlNode node) {
            String code = node.getCode();
            if (code.equals("Q")) {
                  return true;
            }
            if (code.equals("E")) {
                  return true;
            }
            if (code.equals("I")) {
                  return true;
            }
            if (code.equals("R")) {
                  return true;
            }
            return false;
      }

      /**
       * Entry point for incoming server messages. While setFeed's dispatcher is installed they are
       * dropped; otherwise they are queued for dispatchUpdate.
       */
      @Override
      public void handleQuote(XmlNode message) {
            if (suspendSink != null) {
                  return;
            }
            updateBuffer.push(message);
      }

      private void dispatchUpdate(XmlNode message) {
            String symbolStr = message.getAttribute("I");
            if (symbolStr == null) {
                  return;
            }
            ComContract symbol = (ComContract) symbolNames.get(symbolStr);
            if (symbol == null) {
                  return;
            }
            Subscription item = (Subscription) entries.get(symbol);
            // With no entry, the message is stored for replay if the symbol is tagged
            // mid-subscribe; otherwise the entry is looked up again under lock in case it was
            // added meanwhile. This path needs a name already in symbolNames, which holds for
            // contracts subscribed before, because unregisterSymbols removes entries but not
            // names.
            if (item == null) {
                  synchronized (lock) {
                        if (pendingSymbols.isTagged(symbol)) {
                              pendingSymbols.addPending(symbol, message);
                              return;
                        }
                        item = (Subscription) entries.get(symbol);
                        if (item == null) {
                              return;
                        }
                  }
            }
            String code = message.getCode();
            if (code.equals("Q")) {
                  String marker = message.getAttribute("INIT");
                  // reloadLevel sets INIT=T. Such a Q rebuilds both quote and trade data; any
                  // other Q is applied as an increment to both.
                  if (marker != null && marker.equals("T")) { // initial
                        item.quoteData.initialize(message);
                        item.tradeData.applyInitialQuote(message);
                  } else {
                        item.quoteData.updateFromMessage(message);
                        item.tradeData.applyQuoteUpdate(message);
                  }
            } else if (code.equals("I")) {
                  // I, E and R messages change only the quote data; trade data follows Q messages
                  // only.
                  item.quoteData.applyUpdate(message);
            } else if (code.equals("E")) {
                  item.quoteData.applyOriginalQuote(message);
            } else if (code.equals("R")) {
                  item.quoteData.applyDelta(message);
            }
      }

      /**
       * Every server request goes through the ServerAPI singleton, fetched again for each batch
       * rather than kept in a field.
       */
      private ConnectableQuoteSource getConnection() {
            return ServerAPI.getInstance();
      }

      /**
       * Simulated updates replace the live ones (handleQuote drops them) until clearFeed; any
       * previous dispatcher is released first.
       */
      public void setFeed(QuoteSnapshot snapshot) {
            clearFeed();
            suspendSink = new UpdateDispatcher(this, snapshot, entries);
      }

      /**
       * Nulling suspendSink lets handleQuote queue live messages again; messages dropped while it
       * was set are not replayed by this class.
       */
      public void clearFeed() {
            if (suspendSink != null) {
                  suspendSink.release();
                  suspendSink = null;
            }
      }

      /**
       * Stops updateBuffer, then releases every Subscription and clears both tables under lock,
       * then disables pendingSymbols. A failure while releasing is reported, and pendingSymbols is
       * disabled anyway.
       */
      @Override
      public void close() {
            updateBuffer.stop();
            try {
                  synchronized (lock) {
                        for (Map.Entry entry : ((Set<Map.Entry>) entries.entrySet())) {
                              Subscription item = (Subscription) entry.getValue();
                              item.release();
                        }
                        entries.clear();
                        symbolNames.clear();
                  }
            } catch (Throwable e) {
                  ErrorReporter.report(e, getClass(), "clear commodities DS provider");
            }
            pendingSymbols.disable();
      }

      /**
       * close runs first, so opening a provider that is already open discards every subscription;
       * the buffer and pendingSymbols are then restarted.
       */
      @Override
      public void open() {
            close();
            updateBuffer.start();
            pendingSymbols.enable();
      }

      /**
       * Asks updateBuffer to skip its queued updates; subscriptions and holder counts are left as
       * they are.
       */
      @Override
      public void reset() {
            updateBuffer.skipUpdates();
      }

      /**
       * Writes the buffer's queue to com_updates_buffer.que in LogManager2's current directory.
       */
      @Override
      public void flush() {
            File file = new File(LogManager2.getInstance().getCurrentDirectory() +
                  File.separator + "com_updates_buffer.que");
            updateBuffer.dumpQueue(file);
      }

      /**
       * Sink handed to updateBuffer. push forwards each delivered message to dispatchUpdate, so
       * dispatchUpdate runs on whatever thread the buffer delivers from.
       */
      private class ChartStyle implements UpdateSink {
            private CommodityQuotesProvider dataFeed;

            private ChartStyle(CommodityQuotesProvider dataFeed) {
                  this.dataFeed = dataFeed;
            }

            public void push(XmlNode update) {
                  dataFeed.dispatchUpdate(update);
            }

      }

}
