package CVS.quotes;

import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ErisContractFactory;
import CVS.contract.ErisGuiContract;
import CVS.dom.DomDataSource;
import CVS.dom.SubscriptionManager;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.StringBuilderPool;
import CVS.util.TextUtils;
import CVS.xml.XmlNode;

import java.io.File;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Central controller for the ERIS quotes API.
 * <p>
 * Registers and unregisters ERIS contracts with the server, keeps
 * reference-counted {@link QuoteTagHandler} instances keyed by
 * {@link ErisGuiContract}, and routes updates received via
 * {@link #routeUpdate(XmlNode)}.
 * <p>
 * Data map mutations are serialized via {@code syncLock}.
 * 
 * @see QuoteTagHandler
 * @see UpdateBuffer
 * @see ErisContractFactory
 */
public class ErisQuotesApi extends EventSourceBase {

	// Master kill switch
	private boolean enabled;

	// Toggle for verbose logging (enabled only in GUI mode).
	private boolean debug = CVSApplication.isGuiMode();

	/** Buffers incoming IRS updates. */
	private UpdateBuffer updateBuffer;

	/** Listener handed to the update buffer. */
	private BufferListener bufferListener;

	/** Handles non-IRS update messages and reloads. */
	private IrsRegistry quoteRegistry;
	
	private ErisDataFeed snapshotCache;
	
	private SubscriptionManager feedTable;

	/** Brackets register, snapshot, unregister and reload calls. */
	private RegistrationGate gate;

	/** Contracts by key. */
	private Hashtable contractsById;
	
	/**
	 * Live quotes. An entry exists only after a server registration returned a snapshot for the
	 * contract, and it is removed once the contract's reference count reaches zero.
	 */
	private ContractQuoteMap quoteMap;

	private Object syncLock; // Locks lifecycle data maps (quoteMap, contractsById, pending maps); NOT a method-level gate.

	/** Buffer of updates that arrived while registration was in progress. */
	private ContractRegistry3 pendingRegistrations;

	/**
	 * Contracts being unregistered whose removal from the server is not finished yet.
	 */
	private ThreadOwnershipTracker pendingUnregistrations;

	/** Listeners notified after server register/unregister requests. */
	private ObjectList listeners3;

	/** Becomes {@code true} after {@link #doOpen()}; gates public registration API. */
	private boolean ready;

	/**
	 * Every member is created even when the feature is off, so release() can run in every case.
	 * Only the lifecycle and routing methods check enabled.
	 */
	ErisQuotesApi() {
		super("ERISQuotesAPI");
		
		// Nothing in this class changes enabled after this point, so a disabled instance stays
		// inert for its whole life.
		enabled = FeatureGate.isDevOrEclipseFeatureK();

		quoteRegistry = new IrsRegistry();
		quoteMap = new ContractQuoteMap();
		contractsById = new Hashtable();

		snapshotCache = new ErisDataFeed();

		feedTable = new SubscriptionManager();

		// updateBuffer is handed bufferListener, so it is created first
		bufferListener = new BufferListener(this);
		updateBuffer = new UpdateBuffer("ERIS Quotes Updates Buffer", bufferListener);

		gate = new RegistrationGate();
		pendingRegistrations = new ContractRegistry3();
		pendingUnregistrations = new ThreadOwnershipTracker();

		syncLock = new Object();

		listeners3 = new ObjectList(1);
	}

	@Override
	protected void release() {
		// Once released, further calls do nothing.
		if (isReleased2())
			return;

		listeners3.release();

		pendingUnregistrations.release();
		pendingRegistrations.release();
		gate.release();
		updateBuffer.release();
		bufferListener = null;
		feedTable.release();
		snapshotCache.release();		
		
		contractsById.clear();
		// This clears the map's table and list; the QuoteTagHandler instances it held are not
		// released here.
		quoteMap.release();
		quoteRegistry.release();

		super.release();
	}

	/**
	 * Starts the registry, the update buffer and the pending registration
	 * tracker, then enables the public registration API.
	 */
	@Override
	protected void doOpen() {
		if (!enabled)
			return;

		// ready is set last, so public calls are refused until the registry, buffer and pending
		// tracker are running.
		quoteRegistry.init();
		updateBuffer.start();
		pendingRegistrations.enable();

		ready = true;
	}

	/**
	 * Disables the public registration API, stops update delivery and clears
	 * pending, registry and quote state.
	 */
	@Override
	protected void doStart() {
		if (!enabled)
			return;
		
		// 1. Disable public API
		ready = false;

		// 2. Drain pending registrations
		pendingRegistrations.disable();

		// 3. Stop updateBuffer processing
		updateBuffer.stop();

		// 4. Forget IRS mappings
		quoteRegistry.clearTable();

		// 5. Drop all contract → quote maps
		contractsById.clear();
		quoteMap.clearAll();
	}
	
	void clearOfflineDescriptors() {
		try {
			// Iteration stops at the first handler that throws; the handlers after it are left as
			// they were.
			Iterator itr = quoteMap.quoteIterator();
			while (itr.hasNext()) {
				QuoteTagHandler quoteTagHanlder = (QuoteTagHandler) itr.next();
				quoteTagHanlder.reset2();
			}

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "clear offline descriptors");
		}
	}

	/** Makes the update buffer skip pending updates. */
	@Override
	protected void doStop() {
		if (!enabled)
			return;

		updateBuffer.skipUpdates();		
	}

	/**
	 * Reloads the IRS registry inside a reload bracket of the registration gate.
	 */
	@Override
	protected void applySettings(TimedFlag event) {
		if (!enabled) return;
		
		// endReload() is always reached because reload failures are caught and reported, which
		// keeps the gate's bracket balanced.
		gate.reload();
		
		try {
			quoteRegistry.reload();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "reload");
		}

		gate.endReload();
	}

	/**
	 * Currently a no-op.
	 */
	@Override
	protected void applyProperties(Completable request) {
	}

	/**
	 * Returns the IRS registry.
	 * 
	 * @return the ERIS quote registry
	 */
	public IrsRegistry getQuoteRegistry() {
		return quoteRegistry;
	}
	
	public MdpFactory getSnapshotCache() {
		return snapshotCache;
	}

	/**
	 * Checks whether a message is an ERIS/IRS update.
	 * 
	 * @param msg the XML node wrapping the message
	 * @return {@code true} if it is an ERIS message
	 */
	boolean acceptsUpdate(XmlNode msg) {
		// Any message coded "IRS" is accepted before the registry is consulted.
		return msg.getCode().equals("IRS")
				|| quoteRegistry.isIrsMessage(msg);
	}

	/**
	 * Routes an ERIS quote update to the appropriate handler: "IRS" messages go
	 * to the update buffer, all others to the IRS registry.
	 */
	void routeUpdate(XmlNode msg) {
		if (!enabled)
			return;

		// acceptsUpdate is not checked again here, so every message not coded "IRS" goes to the
		// registry.
		if (msg.getCode().equals("IRS")) {
			// Routed through UpdateBuffer
			updateBuffer.push(msg);
		} else {
			quoteRegistry.applyUpdate(msg);
		}
	}

	/**
	 * Applies an incoming update from the server to a contract's quote. Updates
	 * for contracts whose registration is still pending are kept until the
	 * registration completes.
	 */
	void handleUpdate(XmlNode msg) {
		try {
			// Updates without an "I" key, or for a contract missing from contractsById, are
			// dropped.
			String key = msg.getAttribute("I");
			if (key == null)
				return;

			ErisGuiContract contract = (ErisGuiContract) contractsById.get(key);
			if (contract == null)
				return;

			QuoteTagHandler tagHandler = quoteMap.getQuote(contract);
			if (tagHandler == null) {
				// This is checked twice. Between the unlocked lookup and taking the lock,
				// registration may have finished, so the quote now exists. Or it may still be
				// pending, so the message is buffered and replayed in step 6.5 of
				// registerContracts.
				synchronized (syncLock) {
					if (pendingRegistrations.isTagged(contract)) {
						pendingRegistrations.addPending(contract, msg);
						return;
					}

					tagHandler = quoteMap.getQuote(contract);
					if (tagHandler == null) {
						return;
					}
				}
			}
			// The update is applied outside syncLock.
			tagHandler.updateFromMessage(msg);

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "ERIS: update received");
		}
	}

	// ---- Quick Registration/Unregistration -----------

	/**
	 * Checks whether a quote already exists for the contract at the requested level.
	 */
	public boolean hasQuoteFor(ErisGuiContract contract, BidAskMode level) {

		// Any existing quote satisfies NO_BID_ASK. Any other requested level is satisfied only
		// when the stored handler's level is TOP_BID_ASK.
		QuoteTagHandler tagHandler = quoteMap.getQuote(contract);
		if (tagHandler == null)
			return false;

		if (level == BidAskMode.NO_BID_ASK)
			return true;

		if (tagHandler.getLevel() == BidAskMode.TOP_BID_ASK)
			return true;
		return false;
	}

	// ---- Registration/Unregistration -----------

	/**
	 * Registers a list of ERIS contracts, subscribing for streaming updates.
	 */
	public ContractQuoteMap registerContracts(ObjectListView contracts, BidAskMode level) {

		// Returns an empty map, never null, when not ready or on failure.
		ContractQuoteMap retval = new ContractQuoteMap(contracts.size());

		// 1. External Gatekeeper
		if (!ready)
			return retval;

		// Every path past this point reaches endRegister(), because all throwables are caught
		// below. The not-ready return above skips both calls.
		gate.register();

		try {
			// 2. Debug logging
			if (debug) {
				StringBuilder sb = StringBuilderPool.borrow();
				sb.append("[........]ERIS:@").append(level).append(" registering: ");
				for (int i = 0; i < contracts.size(); i++) {
					if (i > 0)
						sb.append(", ");
					sb.append(contracts.get(i));
				}
				ConsoleLogger.println(sb.toString());
				StringBuilderPool.recycle(sb);
			}

			// 3. Identify contracts needing server registration
			HashSet contractsNeedingServerReg = null;
			ObjectList pendingDuplicates = null;
			ObjectList otherThreadContracts = null;
			ObjectList contractsInProduction = null;

			// Each contract falls into one of four buckets. It is pending in this thread, pending
			// in another thread (wait for it), already live (reuse it and add a reference), or new
			// (send it to the server).
			synchronized (syncLock) {
				for (int i = 0; i < contracts.size(); i++) {
					ErisGuiContract contract = (ErisGuiContract) contracts.get(i);
					if (contract == null)
						continue;

					if (pendingRegistrations.isTaggedHere(contract)) {
						if (contractsInProduction == null) {
							// The capacity hint is the number of contracts still to scan. With 10
							// contracts and the first hit at i = 3, the list reserves 7.
							contractsInProduction = new ObjectList(contracts.size() - i);
						}
						contractsInProduction.add(contract);
					} else if (pendingRegistrations.isTagged(contract)) {
						if (otherThreadContracts == null) {
							otherThreadContracts = new ObjectList(contracts.size() - i);
						}
						otherThreadContracts.add(contract);
					} else {
						QuoteTagHandler existingQuote = quoteMap.getQuote(contract);
						if (existingQuote != null) {
							retval.putQuote(contract, existingQuote);
							existingQuote.increaseLevelRef(level);
						} else {
							// A contract listed more than once is sent to the server only once
							if (contractsNeedingServerReg == null) {
								contractsNeedingServerReg = new HashSet(contracts.size() - i);
							}
							// A contract listed twice is sent once. Its extra reference is added
							// in step 7, once the quote exists.
							if (contractsNeedingServerReg.contains(contract)) {
								if (pendingDuplicates == null) {
									pendingDuplicates = new ObjectList(2);
								}
								pendingDuplicates.add(contract);
							} else {
								contractsNeedingServerReg.add(contract);
								// The contract is put in contractsById before the server call, so
								// handleUpdate can find it and buffer its updates while it is
								// pending.
								contractsById.put(contract.getInstrument().getKey(), contract);
							}
						}
					}
				}

				if (contractsNeedingServerReg != null) {
					// 4. Mark contracts as Pending via registry
					Iterator iterator = contractsNeedingServerReg.iterator();
					while (iterator.hasNext()) {
						ErisGuiContract contract = (ErisGuiContract) iterator.next();
						// Pending marks are set under the same lock as the classification, so no
						// other caller sees a new contract as neither live nor pending.
						pendingRegistrations.tag(contract);
					}
				}
			}

			// Contracts whose registration is already in progress in this thread get a snapshot
			if (contractsInProduction != null) {
				if (debug) {
					StringBuilder sb = StringBuilderPool.borrow();
					sb.append("[........]ERIS:@").append(level).append(" registering calls in the same thread: ");
					for (int i = 0; i < contractsInProduction.size(); i++) {
						if (i > 0)
							sb.append(", ");
						sb.append(contractsInProduction.get(i));
					}
					ConsoleLogger.println(sb.toString());
					StringBuilderPool.recycle(sb);
				}

				// A call made while this thread's own registration is pending cannot wait for it,
				// so it gets a fresh snapshot instead. These handlers go only into retval: they
				// are not stored in quoteMap and get no level reference.
				ObjectList snapshots = snapshotToServer(contractsInProduction.getView());
				if (snapshots != null) {
					for (int i = 0; i < snapshots.size(); i++) {
						XmlNode snapshot = (XmlNode) snapshots.get(i);
						String garbage = snapshot.getAttribute("I");
						if (garbage != null) {
							// 1. Retrieve or create contract instance
							ErisGuiContract contract = (ErisGuiContract) contractsById.get(garbage);
							if (contract == null) {
								String key = TextUtils.copyString(garbage);
								contract = ErisContractFactory.createSrv(key);
								if (contract == null)
									continue; // Skip unparsable contracts
								contractsById.put(key, contract);
							}

							// 2. Quote construction
							QuoteTagHandler tagHandler = new QuoteTagHandler(contract);
							tagHandler.loadInitial(snapshot);
		
							retval.putQuote(contract, tagHandler);
						}
					}
					snapshots.release();
				}
				contractsInProduction.release();
			}

			if (contractsNeedingServerReg != null) {
				// 5. Register with server
				ObjectList contractsList = new ObjectList(contractsNeedingServerReg.size());
				contractsList.addAll(contractsNeedingServerReg.iterator());

				// Called without syncLock, so the server round trip does not block updates or
				// other callers. Returns null on failure, in which case no quote is stored.
				ObjectList snapshots = registerWithServer(contractsList.getView(), level);

				// 6. Store the results
				synchronized (syncLock) {
					// Process snapshots received from server
					if (snapshots != null) {
						for (int i = 0; i < snapshots.size(); i++) {
							XmlNode snapshot = (XmlNode) snapshots.get(i);
							String garbage = snapshot.getAttribute("I");
							if (garbage != null) {
								// 6.1 Retrieve or create contract instance
								ErisGuiContract contract = (ErisGuiContract) contractsById.get(garbage);
								if (contract == null) {
									String key = TextUtils.copyString(garbage);
									contract = ErisContractFactory.createSrv(key);
									if (contract == null)
										continue;
									contractsById.put(key, contract);
								}

								// 6.2 Quote construction
								QuoteTagHandler tagHandler = new QuoteTagHandler(contract);
								tagHandler.loadInitial(snapshot);

								// 6.3 Database record
								quoteMap.putQuote(contract, tagHandler);

								retval.putQuote(contract, tagHandler);

								// 6.4 Increment reference level
								tagHandler.increaseLevelRef(level);

								// 6.5 Apply updates that arrived while registration was pending
								ObjectList pendingUpdates = pendingRegistrations.takePending(contract);
								if (pendingUpdates != null) {
									for (int j = 0; j < pendingUpdates.size(); j++) {
										tagHandler.updateFromMessage((XmlNode) pendingUpdates.get(j));
									}
									pendingUpdates.release();
								}
							}
						}
						snapshots.release();
					}

					// 7. Duplicates in the request
					if (pendingDuplicates != null) {
						for (int i = 0; i < pendingDuplicates.size(); i++) {
							ErisGuiContract contract = (ErisGuiContract) pendingDuplicates.get(i);
							// Only duplicates whose registration produced a quote get the extra
							// reference.
							QuoteTagHandler tagHandler = quoteMap.getQuote(contract);
							if (tagHandler != null) {
								tagHandler.increaseLevelRef(level);
							}
						}
						pendingDuplicates.release();
					}

					// 8. Clear pending entries for all contracts in this request
					for (int i = 0; i < contractsList.size(); i++) {
						ErisGuiContract contract = (ErisGuiContract) contractsList.get(i);
						pendingRegistrations.untag(contract);
					}
				}
				contractsList.release();
				contractsNeedingServerReg.clear();
			}

			if (otherThreadContracts != null) {
				// Wait for other threads to finish their registrations
				for (;;) {
					// Polls every 10 ms without holding syncLock, which the registering thread
					// needs in order to finish. An interrupt ends the wait early.
					try {
						Thread.sleep(10);
					} catch (Throwable t) {
						break;
					}
					boolean stillPending = false;
					for (int i = 0; i < otherThreadContracts.size(); i++) {
						ErisGuiContract contract = (ErisGuiContract) otherThreadContracts.get(i);
						if (pendingRegistrations.isTagged(contract)) {
							stillPending = true;
							break;
						}
					}
					if (!stillPending)
						break;
				}

				synchronized (syncLock) {
					for (int i = 0; i < otherThreadContracts.size(); i++) {
						ErisGuiContract contract = (ErisGuiContract) otherThreadContracts.get(i);

						// A registration that failed in the other thread leaves no quote, so that
						// contract is left out of retval.
						QuoteTagHandler tagHandler = quoteMap.getQuote(contract);
						if (tagHandler != null) {
							retval.putQuote(contract, tagHandler);
							// Increment reference level
							tagHandler.increaseLevelRef(level);
						}
					}
				}
				otherThreadContracts.release();
			}

			// Example line after a NO_BID_ASK call: "[.........]ERIS: X (+TD=2, BA=0)". The '+'
			// marks the level this call added to; TD counts NO_BID_ASK references and BA counts
			// TOP_BID_ASK ones.
			if (debug) {
				for (int i = 0; i < contracts.size(); i++) {
					ErisGuiContract contract = (ErisGuiContract) contracts.get(i);
					QuoteTagHandler current = retval.getQuote(contract);

					StringBuilder sb = StringBuilderPool.borrow();
					sb.append("[.........]ERIS: ").append(contract);
					if (current != null) {
						sb.append(" (");
						if (level == BidAskMode.NO_BID_ASK)
							sb.append('+');
						sb.append("TD=").append(current.getLevelRef(BidAskMode.NO_BID_ASK)).append(", ");
						if (level == BidAskMode.TOP_BID_ASK)
							sb.append('+');
						sb.append("BA=").append(current.getLevelRef(BidAskMode.TOP_BID_ASK)).append(')');
					} else {
						sb.append(" null");
					}
					ConsoleLogger.println(sb.toString());
					StringBuilderPool.recycle(sb);
				}
			}

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "ERIS: register contracts");
		}
		gate.endRegister();

		return retval;
	}

	/**
	 * Sends an "addedIRS" request and returns the snapshot nodes of the response,
	 * or {@code null} on failure.
	 */
	private ObjectList registerWithServer(ObjectListView contracts, BidAskMode level) {
		// ready is checked again because doStart can clear it after the caller's own check.
		if (!ready)
			return null;

		try {
			// 1. req
			XmlNode request = new XmlNode("addedIRS");
			for (int i = 0; i < contracts.size(); i++) {
				// 1.1 Construct contract node
				ErisGuiContract c = (ErisGuiContract) contracts.get(i);
				XmlNode n = new XmlNode("IRS");
				n.setAttribute("I", c.getInstrument().getKey());
				request.addChild(n);
			}

			// 2. rsp
			ServiceLocator loc = ServiceLocator.getInstance();
			XmlNode response = loc.sendMessage(loc.wrapRequest(request));
			if (!loc.isSuccessful(response))
				return null;

			// 3. Extract snapshots
			response = loc.parseResponse(response);
			// The children of the parsed response are the per-contract snapshots. Listeners are
			// notified only after a successful response.
			ObjectList snapshots = new ObjectList(contracts.size());
			snapshots.addAll(response.getChildren().iterator());

			// 4. Notify listeners
			for (int i = 0; i < listeners3.size(); i++) {
				ErisListener listener = (ErisListener) listeners3.get(i);
				listener.onRegister(contracts, level);
			}

			return snapshots;

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "ERIS: register to server");
			return null;
		}
	}

	// ---- Snapshot -----------

	public QuoteTagHandler snapshotContract(ErisGuiContract contract, BidAskMode level) {
		ObjectList single = new ObjectList(1);
		single.add(contract);
		// snapshotContracts always returns a map. The one-entry map is released after the handler
		// has been taken from it.
		ContractQuoteMap result = snapshotContracts(single.getView(), level);
		QuoteTagHandler retval = (result == null) ? null : result.getQuote(contract);
		single.release();
		result.release();
		return retval;
	}

	/**
	 * Fetches a one-time snapshot of quotes for a given list of ERIS contracts.
	 */
	public ContractQuoteMap snapshotContracts(ObjectListView contracts, BidAskMode level) {

		// Returns an empty map, never null, when not ready or on failure. Snapshots never change
		// reference counts.
		ContractQuoteMap retval = new ContractQuoteMap(contracts.size());
		// 1. External Gatekeeper
		if (!ready)
			return retval;

		gate.register();

		try {
			// 2. Debug logging
			if (debug) {
				StringBuilder sb = StringBuilderPool.borrow();
				sb.append("[........]ERIS:@").append(level).append(" snapshoting: ");
				for (int i = 0; i < contracts.size(); i++) {
					if (i > 0)
						sb.append(", ");
					sb.append(contracts.get(i));
				}
				ConsoleLogger.println(sb.toString());
				StringBuilderPool.recycle(sb);
			}

			// Identify contracts not in database
			HashSet contractsNotInDB = null;
			ObjectList otherThreadContracts = null;

			synchronized (syncLock) {
				for (int i = 0; i < contracts.size(); i++) {
					ErisGuiContract contract = (ErisGuiContract) contracts.get(i);
					if (contract == null)
						continue;

					if (pendingRegistrations.isTagged(contract) && !pendingRegistrations.isTaggedHere(contract)) {
						if (otherThreadContracts == null) {
							otherThreadContracts = new ObjectList(contracts.size() - i);
						}
						otherThreadContracts.add(contract);
					} else {
						QuoteTagHandler currentQuote = quoteMap.getQuote(contract);
						if (currentQuote != null) {
							// Callers receive copy() of a live quote rather than the handler
							// stored in quoteMap.
							retval.putQuote(contract, (QuoteTagHandler) currentQuote.copy());
						} else {
							if (contractsNotInDB == null) {
								contractsNotInDB = new HashSet(contracts.size() - i);
							}
							contractsNotInDB.add(contract);
						}
					}
				}
			}

			if (contractsNotInDB != null) {
				ObjectList contractsList = new ObjectList(contractsNotInDB.size());
				contractsList.addAll(contractsNotInDB.iterator());

				// Called without syncLock.
				ObjectList snapshots = snapshotToServer(contractsList.getView());

				// Process snapshots received from server
				if (snapshots != null) {
					for (int i = 0; i < snapshots.size(); i++) {
						XmlNode snapshot = (XmlNode) snapshots.get(i);
						String garbage = snapshot.getAttribute("I");
						if (garbage != null) {

							// Create contract instance
							ErisGuiContract contract = ErisContractFactory.createSrv(TextUtils.copyString(garbage));
							if (contract == null)
								continue;

							// Quote construction
							QuoteTagHandler tagHandler = new QuoteTagHandler(contract);
							tagHandler.loadInitial(snapshot);
							retval.putQuote(contract, tagHandler);
						}
					}
					snapshots.release();
				}
				contractsList.release();
				contractsNotInDB.clear();
			}

			// ---------------------------------------------------------------------
			// Handle case where contract registration is pending in *other thread*
			// ---------------------------------------------------------------------
			if (otherThreadContracts != null) {

				for (;;) {
					try {
						Thread.sleep(10);
					} catch (Throwable t) {
						break;
					}
					boolean stillPending = false;
					for (int i = 0; i < otherThreadContracts.size(); i++) {
						ErisGuiContract contract = (ErisGuiContract) otherThreadContracts.get(i);
						if (pendingRegistrations.isTagged(contract)) {
							stillPending = true;
							break;
						}
					}
					if (!stillPending)
						break;
				}

				synchronized (syncLock) {
					for (int i = 0; i < otherThreadContracts.size(); i++) {
						ErisGuiContract contract = (ErisGuiContract) otherThreadContracts.get(i);
						QuoteTagHandler tagHandler = quoteMap.getQuote(contract);
						if (tagHandler != null) {
							retval.putQuote(contract, (QuoteTagHandler) tagHandler.copy());
						}
					}
				}

				otherThreadContracts.release();
			}

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "ERIS: snapshot contracts");
		}
		gate.endRegister();

		return retval;
	}

	/**
	 * Sends a "snapshotIRS" request and returns the snapshot nodes of the
	 * response, or {@code null} on failure.
	 */
	private ObjectList snapshotToServer(ObjectListView contracts) {
		if (!ready)
			return null;

		try {
			// 1. req
			XmlNode request = new XmlNode("snapshotIRS");
			for (int i = 0; i < contracts.size(); i++) {
				// 1.1 Construct contract node
				ErisGuiContract c = (ErisGuiContract) contracts.get(i);
				XmlNode n = new XmlNode("IRS");
				n.setAttribute("I", c.getInstrument().getKey());
				request.addChild(n);
			}

			// 2. rsp
			ServiceLocator loc = ServiceLocator.getInstance();
			XmlNode response = loc.sendMessage(loc.wrapRequest(request));
			if (!loc.isSuccessful(response))
				return null;

			// 3. Extract snapshots
			response = loc.parseResponse(response);
			ObjectList snapshots = new ObjectList(contracts.size());
			snapshots.addAll(response.getChildren().iterator());
			return snapshots;

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "ERIS: snapshot to server");
			return null;
		}
	}
	// -------------------------------------------------------------------------

	/**
	 * Unregisters a single ERIS contract from the quote database.
	 */
	public void unregisterContract(ErisGuiContract contract, BidAskMode level) {
		ObjectList single = new ObjectList(1);
		single.add(contract);
		unregisterContracts(single.getView(), level);
		single.release();
	}

	/**
	 * Unregister a list of ERIS contracts, unsubscribing streams & removing quote data
	 * when reference counts reach zero.
	 */
	public void unregisterContracts(ObjectListView contracts, BidAskMode level) {
		// There is no ready check, so unregistration proceeds even after the public API is
		// disabled.
		gate.unregister();

		try {
			// Debug logging
			if (debug) {
				StringBuilder sb = StringBuilderPool.borrow();
				sb.append("[........]ERIS:@").append(level).append(" unregistering: ");
				for (int i = 0; i < contracts.size(); i++) {
					if (i > 0)
						sb.append(", ");
					sb.append(contracts.get(i));
				}
				ConsoleLogger.println(sb.toString());
				StringBuilderPool.recycle(sb);
			}

			ObjectList contractsToUnregister = null;
			ObjectList sameThreadContracts = null;
			ObjectList otherThreadContracts = null;

			synchronized (syncLock) {
				for (int i = 0; i < contracts.size(); i++) {
					ErisGuiContract contract = (ErisGuiContract) contracts.get(i);
					if (contract == null)
						continue;

					// Contracts already being removed by this thread are only logged below; their
					// reference is not decreased. Those being removed by another thread are waited
					// for, and then decreased.
					if (pendingUnregistrations.isOwnedByCurrentThread(contract)) {
						if (sameThreadContracts == null) {
							sameThreadContracts = new ObjectList(contracts.size() - i);
						}
						sameThreadContracts.add(contract);
					} else if (pendingUnregistrations.isTracked(contract)) {
						if (otherThreadContracts == null) {
							otherThreadContracts = new ObjectList(contracts.size() - i);
						}
						otherThreadContracts.add(contract);
					} else {
						QuoteTagHandler tagHandler = quoteMap.getQuote(contract);
						if (tagHandler != null) {
							tagHandler.decreaseLevelRef(level);
							// A count of zero across all levels drops the quote locally, under the
							// lock. The server request follows outside the lock.
							if (tagHandler.getLevelCount() == 0) {
								if (contractsToUnregister == null) {
									contractsToUnregister = new ObjectList(contracts.size() - i);
								}
								contractsToUnregister.add(contract);
							}
						}
					}
				}

				// Drop quotes whose reference count reached zero
				if (contractsToUnregister != null) {
					for (int i = 0; i < contractsToUnregister.size(); i++) {
						ErisGuiContract contract = (ErisGuiContract) contractsToUnregister.get(i);
						QuoteTagHandler tagHandler = quoteMap.removeQuote(contract);
						if (tagHandler != null) {
							tagHandler.release();
						}
						contractsById.remove(contract.getInstrument().getKey());
					}
				}

				if (contractsToUnregister != null) {
					for (int i = 0; i < contractsToUnregister.size(); i++) {
						ErisGuiContract contract = (ErisGuiContract) contractsToUnregister.get(i);
						// The contract is tracked before the lock is released. A concurrent call
						// then sees it as being removed and waits, instead of looking up a quote
						// that is gone.
						pendingUnregistrations.track(contract);
					}
				}
			} // synch

			// ---------------------------------------------------------------------
			// Handle case where contracts are being unregistered in *same thread*
			// ---------------------------------------------------------------------
			if (sameThreadContracts != null) {
				if (debug) {
					StringBuilder sb = StringBuilderPool.borrow();
					sb.append("[........]ERIS:@").append(level).append(" unregistering calls in the same thread: ");
					for (int i = 0; i < sameThreadContracts.size(); i++) {
						if (i > 0)
							sb.append(", ");
						sb.append(sameThreadContracts.get(i));
					}
					ConsoleLogger.println(sb.toString());
					StringBuilderPool.recycle(sb);
				}

				sameThreadContracts.release();
			}
			// ---------------------------------------------------------------------

			if (contractsToUnregister != null) {
				// removeFromServer catches everything, so untrack is always reached after the
				// request, and this releases any waiting callers.
				removeFromServer(contractsToUnregister.getView(), level);

				for (int i = 0; i < contractsToUnregister.size(); i++) {
					ErisGuiContract contract = (ErisGuiContract) contractsToUnregister.get(i);
					pendingUnregistrations.untrack(contract);
				}

				contractsToUnregister.release();
			}

			// ---------------------------------------------------------------------
			// Handle case where contracts are being unregistered in *other thread*
			// ---------------------------------------------------------------------
			if (otherThreadContracts != null) {

				// Wait for other threads to finish their unregistrations
				for (;;) {
					// Same 10 ms poll as in registration; an interrupt ends the wait early.
					try {
						Thread.sleep(10);
					} catch (Throwable t) {
						break;
					}
					boolean stillPending = false;
					for (int i = 0; i < otherThreadContracts.size(); i++) {
						ErisGuiContract contract = (ErisGuiContract) otherThreadContracts.get(i);
						if (pendingUnregistrations.isTracked(contract)) {
							stillPending = true;
							break;
						}
					}
					if (!stillPending)
						break;
				}

				ObjectList contractsToUnregister2 = null;
				synchronized (syncLock) {
					for (int i = 0; i < otherThreadContracts.size(); i++) {
						ErisGuiContract contract = (ErisGuiContract) otherThreadContracts.get(i);
						if (contract == null)
							continue;

						// Once the other thread has finished, the quote is absent unless the
						// contract was registered again in the meantime. Only in that case is a
						// reference decreased here.
						QuoteTagHandler tagHandler = quoteMap.getQuote(contract);
						if (tagHandler != null) {
							tagHandler.decreaseLevelRef(level);
							if (tagHandler.getLevelCount() == 0) {
								if (contractsToUnregister2 == null) {
									contractsToUnregister2 = new ObjectList(contracts.size() - i);
								}
								contractsToUnregister2.add(contract);
							}
						}
					}

					if (contractsToUnregister2 != null) {
						for (int i = 0; i < contractsToUnregister2.size(); i++) {
							ErisGuiContract contract = (ErisGuiContract) contractsToUnregister2.get(i);
							QuoteTagHandler tagHandler = quoteMap.removeQuote(contract);
							if (tagHandler != null) {
								tagHandler.release();
							}
							contractsById.remove(contract.getInstrument().getKey());
						}
					}

					if (contractsToUnregister2 != null) {
						for (int i = 0; i < contractsToUnregister2.size(); i++) {
							ErisGuiContract contract = (ErisGuiContract) contractsToUnregister2.get(i);
							pendingUnregistrations.track(contract);
						}
					}
				}

				if (contractsToUnregister2 != null) {
					removeFromServer(contractsToUnregister2.getView(), level);

					for (int i = 0; i < contractsToUnregister2.size(); i++) {
						ErisGuiContract contract = (ErisGuiContract) contractsToUnregister2.get(i);
						pendingUnregistrations.untrack(contract);
					}

					contractsToUnregister2.release();
				}

				otherThreadContracts.release();
			}
			// ---------------------------------------------------------------------

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "ERIS: unregister contracts");
		}
		gate.endUnregister();
	}

	/**
	 * Sends unsubscription request to the server and notifies listeners of
	 * subscription changes.
	 * 
	 * @param contracts the contracts to unregister from the server
	 * @param level     the bid-ask mode of the subscriptions
	 */
	private void removeFromServer(ObjectListView contracts, BidAskMode level) {
		try {
			// 1. req
			XmlNode bid = new XmlNode("removedIRS");
			for (int i = 0; i < contracts.size(); i++) {
				ErisGuiContract c = (ErisGuiContract) contracts.get(i);
				XmlNode n = new XmlNode("IRS");
				n.setAttribute("I", c.getInstrument().getKey());
				bid.addChild(n);
			}

			// 2. Send
			ServiceLocator loc = ServiceLocator.getInstance();
			// The response is not checked, and listeners are notified whatever the server replied.
			loc.sendMessage(loc.wrapRequest(bid));

			// 3. Notify listeners
			for (int i = 0; i < listeners3.size(); i++) {
				ErisListener listener = (ErisListener) listeners3.get(i);
				listener.onUnregister(contracts, level);
			}

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "ERIS: unregister from server");
		}
	}

	/**
	 * Prints all currently held ERIS quotes to the console. Intended for
	 * diagnostic/debugging purposes only.
	 */
	public void dumpQuotes() {
		ConsoleLogger.println("*****************************************");
		ConsoleLogger.println("*       QuotesAPI - ERIS Quotes         *");
		ConsoleLogger.println("*****************************************");
		ContractList2 contractList = quoteMap.getContractList();
		for (int i = 0; i < contractList.size(); i++) {
			ErisGuiContract erisContract = contractList.getContract(i);
			QuoteTagHandler quoteTagHandler = quoteMap.getQuote(erisContract);
			ConsoleLogger.println("contract = " + erisContract);
			// Prints each quote's identity hash and its total reference count.
			ConsoleLogger.println(
					"quote @ " + Integer.toHexString(quoteTagHandler.hashCode()) + " : " + quoteTagHandler.getLevelCount()
							+ " : " + quoteTagHandler);
			ConsoleLogger.flushLog();
		}
		ConsoleLogger.flushLog();
	}

	/**
	 * Hands the update buffer its queue file in the current directory.
	 */
	void loadUpdateBuffer() {
		LogManager2 logMgr = LogManager2.getInstance();
		// For example, <current directory>/eris_updates_buffer.que, using the platform separator.
		String markFile = logMgr.getCurrentDirectory() + File.separator + "eris_updates_buffer.que";
		updateBuffer.dumpQueue(new File(markFile));
	}

	/**
	 * Filters a list of contracts, returning only those that are ERIS instances.
	 * 
	 * @param contracts the list of contracts to filter
	 * @return a new ObjectList containing only ERIS contracts, or {@code null} if there are none
	 */
	public ObjectList filterContracts(ObjectListView contracts) {
		// Returns null, not an empty list, when there is no ERIS contract. With 5 contracts and
		// the first ERIS one at i = 2, the list reserves 3.
		ObjectList retval = null;
		for (int i = 0; i < contracts.size(); i++) {
			Contract contract = (Contract) contracts.get(i);

			if (contract instanceof ErisGuiContract) {
				if (retval == null)
					retval = new ObjectList(contracts.size() - i);
				retval.add((ErisGuiContract) contract);
			}
		}
		return retval;
	}
	
	public DomDataSource getFeedTable() {
		return feedTable;
	}
}
