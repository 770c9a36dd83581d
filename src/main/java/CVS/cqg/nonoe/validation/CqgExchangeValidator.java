/*
 * Runs a FIX 4.2 session to CQG only to learn which exchanges the user may receive market data
 * for. login connects, starts the UnsolicitedMessageHandler thread, sends a logon and waits for
 * the reply, then schedules a HeartbeatTask and an ActivityCheckTask and requests market data
 * enablements, collecting exchange short codes into validatedExchanges. isContractValidated
 * answers from that set, loading it lazily if needed, and NonOeMarketDataSource builds on it.
 * logout sends a logout message, cancels the connection, removes both timer tasks and stops the
 * listener thread; the tasks, the listener and callers share the connection, logger and sequence
 * counter held here.
 */
package CVS.cqg.nonoe.validation;

import CVS.collections.ObjectList;
import CVS.r.api.ErrorCode;
import CVS.r.api.SessionEventListener;
import CVS.r.api.SessionException;
import CVS.codec.EventDispatcher;
import CVS.order.FeedSource;
import CVS.contract.Contract;
import CVS.contract.Security;
import CVS.quotes.DataSetAccess;
import CVS.quotes.ExchangeValidationSettings;
import CVS.cqg.adapter.CQGLongSymbol;
import CVS.cqg.adapter.CqgOrderEntryConfig;
import CVS.cqg.adapter.CqgReceptionist;
import CVS.fix.codes.FixLogger;
import CVS.fix.codes.FixMessageBase;
import CVS.fix.codes.FixResponse;
import CVS.fix.codes.FixTag;
import CVS.fix.codes.FixVersion;
import CVS.fix.codes.MsgType;
import CVS.fix.codes.NameValuePair;
import CVS.fix.codes.SequenceCounter;
import CVS.util.DebugLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.TimerRegistry;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Iterator;

public class CqgExchangeValidator {

	/**
	 * Set by login and read by every outgoing message for its username and firm id.
	 */
	ExchangeValidationSettings connectionParams;
	CqgReceptionist connection;
	/**
	 * Connection status events go to listeners registered here; each new connection is built with
	 * it too.
	 */
	EventDispatcher listenerRegistry = new EventDispatcher("CQG");
	FixLogger logger;
    static
    FixVersion fixVersion = FixVersion.FIX_4_2; 
	private final int responseTimeoutMs = 300000;
	private final int loginTimeoutMs = 35 * 1000;
	private final long inactivityLimitMs = 300005; // 5 minutes
	private final int heartbeatIntervalSeconds = 45;
	private final String heartbeatTimerName = "CQG Send Heartbeat Timmer";
	private final String activityTimerName = "CQG Activity Check Timmer";
	private final boolean autoLogin = true;
	/**
	 * Shared counter for outgoing messages; it is reset just before each logon, and that logon
	 * also carries the reset-sequence flag.
	 */
	SequenceCounter sequenceNumbers = new SequenceCounter();
	private Object heartbeatLock = new Object();
	private Object activityLock = new Object();
	/**
	 * Held around each request that waits for a reply, so the logon and enablement round trips do
	 * not overlap.
	 */
	private Object sendLock = new Object();
	/**
	 * True after a completed logout or a failed login; while it is set, logout returns at once.
	 */
	private boolean loggedOut;
	/**
	 * Read by the UnsolicitedMessageHandler loop; clearing it ends that thread.
	 */
	boolean listening = true;
	private boolean listenerStarted = true;

	public CqgExchangeValidator() {
	}

	/**
	 * Builds a heartbeat from the shared sequence counter and sends it; send errors are reported,
	 * and the result is true in every case.
	 */
	final boolean sendHeartbeat() {
		final FixMessageBase tmpHeartbeatMsg = new FixMessageBase(fixVersion, MsgType.HEARTBEAT,
				connectionParams.username, connectionParams.firmId, sequenceNumbers);
		try {
			connection.send(tmpHeartbeatMsg);
		} catch (IOException ex) {
			ErrorReporter.report(ex, getClass(), "CQGExchangeValidator-sendHeartbeat");
		} catch (SessionException ex) {
			ErrorReporter.report(ex, getClass(), "CQGExchangeValidator-sendHeartbeat");
		}
		return true;
	}

	/**
	 * Returns false for null settings or when a SessionException ends the attempt; each failing
	 * step first calls cleanupFailedLogin to stop the listener and cancel the connection.
	 */
	public boolean login(ExchangeValidationSettings ps) throws SessionException {
		if (ps == null) {
			DebugLogger.archiveLog("CQGExchangeValidator: no params -> false");
			return false;
		}
		// 1 init
		logger = new FixLogger(ps);
		this.connectionParams = ps;
		marketDataRejected = false;
		// A fresh connection is built for each login, replacing any earlier one.
		this.connection = new CqgReceptionist(this.listenerRegistry, logger, FeedSource.CQG, null, null);
		try {
			
			String hostAddress = connectionParams.server;
			int port = connectionParams.port;
			String senderSubId = connectionParams.senderSubId;
			String pwd = connectionParams.password;
			InetSocketAddress address = null;
			try {
				// InetSocketAddress throws for a null host or a port outside 0-65535, and leaves
				// getAddress null when the name cannot be resolved, which the check below catches.
				address = new InetSocketAddress(hostAddress, port);
			} catch (Exception ex) {
				DebugLogger.archiveLog("CQGExchangeValidator: cannot contact OE server");
				cleanupFailedLogin();
				throw new SessionException(ErrorCode.ACCESS_DENIED, "Cannot contact the Order Entry server"  + " - Incorrect IP/DNS address");
			}

			{
				try {
					this.listening = true;
					// The handler thread starts in its constructor, so it is already reading when
					// the logon is sent.
					this.messageHandler = new UnsolicitedMessageHandler(this);
					this.listenerStarted = true;
				} catch (Throwable t) {
					ErrorReporter.report(t, getClass(), "CQGExchangeValidator - login");
				}
			}
			if (address == null || address.getAddress() == null) {
				DebugLogger.archiveLog("CQGExchangeValidator: cannot contact OE server, 2");
				cleanupFailedLogin();
				throw new SessionException(ErrorCode.ACCESS_DENIED, "Cannot contact the Order Entry server"  + " - Incorrect IP/DNS address");
			}
			// Connects by the resolved numeric address, so the name is not looked up again.
			hostAddress = address.getAddress().getHostAddress();
			try {
				logger.logEntry(0, "CQGNonOEValidation:connecting to ", " Host:" + hostAddress + "; Port:" + address.getPort());
				this.connection.connect(hostAddress, address.getPort());
			} catch (IOException ex) {
				DebugLogger.archiveLog("CQGExchangeValidator: cannot connect to " + hostAddress	+ ":" + address.getPort());
				cleanupFailedLogin();
				throw new SessionException(ErrorCode.ACCESS_DENIED, "Cannot contact the Order Entry server");
			}

			FixResponse resp;
			try {
				// 2 send logon msg
				FixMessageBase logonMsg;
				{
					logonMsg = new FixMessageBase(fixVersion, MsgType.LOGON,
								this.connectionParams.username, this.connectionParams.firmId, sequenceNumbers);
					logonMsg.setField(FixTag.TAG_SENDER_SUBID, (Object) senderSubId);
					logonMsg.setField(FixTag.TAG_RAW_DATA, (Object) pwd);
					logonMsg.setField(FixTag.TAG_ENCRYPT_METHOD, (Object) "0");
					logonMsg.setField(FixTag.TAG_HEARTBT_INT, heartbeatIntervalSeconds);
					logonMsg.setField(FixTag.TAG_RESET_SEQ_NUM, true);
					sequenceNumbers.reset();
				}
				// 3 wait for response
				synchronized (sendLock) {
					this.connection.setLogoutInitiated(true);
					// Blocks up to loginTimeoutMs (35 s) for the reply; a null result is treated
					// as no response.
					resp = this.connection.sendAndWait(logonMsg, loginTimeoutMs);
				}
				if (resp == null) {
					DebugLogger.archiveLog("CQGExchangeValidator: no response");
					cleanupFailedLogin();
					throw new SessionException(ErrorCode.ACCESS_DENIED, "Cannot login to Order"
							+ " Entry server. \n No response received from CQG.");
				} else if (!resp.getMsgType().equals(MsgType.LOGON)) {
					if (resp.getMsgType().equals(MsgType.LOGOUT)) {
						DebugLogger.archiveLog("CQGExchangeValidator: response = logout");
						cleanupFailedLogin();
						throw new SessionException(ErrorCode.ACCESS_DENIED, "Cannot login to Order"
								+ " Entry server:\n" + resp.getString(FixTag.TAG_TEXT));
					}
					DebugLogger.archiveLog("CQGExchangeValidator: response = cannot login");
					cleanupFailedLogin();
					throw new SessionException(ErrorCode.ACCESS_DENIED, "Cannot login to Order"
							+ " Entry server:\nwrong response to login request");
				}
			} catch (IOException ex) {
				DebugLogger.archiveLog("CQGExchangeValidator: access denied, 1");
				cleanupFailedLogin();
				this.connection.setLogoutInitiated(false);
				throw new SessionException(ErrorCode.ACCESS_DENIED, "Cannot connect to Order Entry server");
			} catch (SessionException ex) {
				DebugLogger.archiveLog("CQGExchangeValidator: access denied, 2");
				cleanupFailedLogin();
				this.connection.setLogoutInitiated(false);
				throw new SessionException(ErrorCode.ACCESS_DENIED, ex.getMessage());
			} catch (InterruptedException ex) {
				DebugLogger.archiveLog("CQGExchangeValidator: access denied, 3");
				cleanupFailedLogin();
				ErrorReporter.report(ex, getClass(), "CQGExchangeValidator - login");
				this.connection.setLogoutInitiated(false);
			}
			this.connection.setLogoutInitiated(false);
			// 4 load config options
			CqgOrderEntryConfig.loadConfig();
			// 5 start heartbeat timer
			synchronized (heartbeatLock) {
				if (heartbeatTask != null) {
					TimerRegistry.getInstance().
						getGroup(heartbeatTimerName).remove(heartbeatTask);
				}
				heartbeatTask = new HeartbeatTask(this);
				TimerRegistry.getInstance().getGroup(heartbeatTimerName).
				attachRepeating(heartbeatTask, heartbeatIntervalSeconds * 1000, 40000);
			}
			synchronized (activityLock) {
				if (activityTask != null) {
					TimerRegistry.getInstance().getGroup(activityTimerName).remove(activityTask);
				} 
				// Same remove-then-attach step for the inactivity check, attached with 60000 and
				// 60000.
				activityTask = new ActivityCheckTask(this);
				TimerRegistry.getInstance().getGroup(activityTimerName).
					attachRepeating(activityTask, 60000, 60000);
			}
			// 6 load exchange enablements
			try {
				// A failure here is reported but does not fail the login; isContractValidated
				// retries the load later if it did not complete.
				loadMarketDataEnablements();
			}catch (Exception e) {
				ErrorReporter.report(e, getClass(), "Exception when calling Market Data Enablements from CQG");
			}
			// 7 success
			loggedOut = false;
		} catch (SessionException ex) {
			DebugLogger.archiveLog("CQGExchangeValidator: exception");
			DebugLogger.logThrowable(ex);
			loggedOut = true;
			return false;
		}
		return !loggedOut;
	}

	/**
	 * Sends a logout if connected and cancels that connection in a finally, removes both timer
	 * tasks, stops the listener, then releases the logger. ActivityCheckTask and release call it
	 * as well as outside callers.
	 */
	public void logout() {
		try {
			if (this.loggedOut) {
				// logging out only once
				return;
			}
			logger.logEntry(0, "CQGNonOEValidation:Logout", "Initiating Logout from CQG Exchange Validatior Server.");			
			if(connection != null && connection.isConnected()) {
				try {
					connection.disconnectNotified = true;
					connection.send(new FixMessageBase(fixVersion, MsgType.LOGOUT, connectionParams.username, connectionParams.firmId, sequenceNumbers));
				} catch(Throwable t) {
					ErrorReporter.report(t, getClass(),  "CQGExchangeValidator - logout");
				} finally {
					connection.cancel();
				}
			}
			
			synchronized (heartbeatLock) {
				try {
					if (heartbeatTask != null) {
						TimerRegistry.getInstance().getGroup(heartbeatTimerName).remove(heartbeatTask);
						heartbeatTask = null;
					}
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}

			synchronized (activityLock) {
				try {
					if (activityTask != null) {
						TimerRegistry.getInstance().getGroup(activityTimerName).remove(activityTask);
					}
					activityTask = null;
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			stopMessageListener();
			loggedOut = true;			
		} catch(Exception ex) {
			ErrorReporter.report(ex, getClass(),  "CQGExchangeValidator - logout");
		}
		// 6 release FIX logger
		logger.release();
	}
	private boolean released;
	/**
	 * Logs out once if still connected.
	 */
	public void release() {
		if(released) {
			return;
		}
		try {
			if(connection != null && connection.isConnected()) {
				logout();
			}
		} catch(Exception ex) {
			ErrorReporter.report(ex, getClass(),  "CQGExchangeValidator - release");
		}
		// Set even when logout was skipped or failed, so later calls do nothing.
		released = true;
	}

	/**
	 * Undoes a partial login: stops the listener thread if it was created and cancels the
	 * connection if it got connected; listener errors are reported so that the cancel still runs.
	 */
	private void cleanupFailedLogin() {
		try {
			if (messageHandler != null) {
				stopMessageListener();
			}
		} catch (Exception e) {
			ErrorReporter.report(e, getClass(), "CQGExchangeValidator - cleanGarbageAtFailedLogin");
		}
		if (connection != null && connection.isConnected()) {
			connection.cancel();
		}
	}
	
	/**
	 * The flag is cleared before the connection is stopped, so the handler thread, once its
	 * blocking receive returns, sees listening false and exits instead of processing.
	 */
	private void stopMessageListener() {
		listening = false;
		try {
			connection.stop();
		} catch (Exception e){
			ErrorReporter.report(e, getClass(), "Exception when terminating CQG unsolicited msg listener");
		}	
	}

	/**
	 * Appended to the request id, giving Request1, Request2 and so on; login does not reset it.
	 */
	private int requestCounter = 1;
	private UnsolicitedMessageHandler messageHandler;
	private HeartbeatTask heartbeatTask;
	private ActivityCheckTask activityTask;
	private NonOeMarketDataSource marketDataSource;
	/**
	 * Set when an enablement request is rejected with password-expired text, after which no
	 * further enablement request is sent; volatile so the write is seen across threads.
	 */
	private volatile boolean marketDataRejected = false;
	private String revisionTag = null;
	/**
	 * Exchange short codes the user may receive market data for; filled by
	 * loadMarketDataEnablements and cleared only when the connection is down at load time.
	 */
	private HashSet validatedExchanges = new HashSet();
	/**
	 * True once a load has walked the reply or hit an exception in it; a rejected or unanswered
	 * request leaves it false, so the load is tried again.
	 */
	private boolean marketDataLoaded = false;
	
	/**
	 * Asks CQG for the user's market data enablements and adds each reported exchange to
	 * validatedExchanges. Without a live connection it empties the set and marks nothing loaded;
	 * once marked rejected it does nothing.
	 */
	private void loadMarketDataEnablements() {
		if(connection == null || !connection.isConnected()) {
			marketDataLoaded = false;
			validatedExchanges.clear();
			return;
		}
		
		if(marketDataRejected) {
			return;
		}
		
		FixMessageBase req = new FixMessageBase(fixVersion, 
					MsgType.UD_MARKET_DATA_ENABLEMENTS_REQUEST, 
					connectionParams.username, 
					connectionParams.firmId,
					sequenceNumbers);	
		req.setField(FixTag.TAG_REQUEST_ID, (Object) ("Request" + requestCounter));
		requestCounter++;
		if(revisionTag != null) {
			req.setField(FixTag.TAG_REVISION_TAG, (Object) revisionTag);
		}
		synchronized(sendLock) {
			try {
				FixResponse resp = connection.sendAndWait(req, responseTimeoutMs);
				// A reject ends the load without marking it loaded; only password-expired text, as
				// judged by CqgOrderEntryConfig, blocks later attempts.
				if (resp != null && (resp.getMsgType() == MsgType.BUSSINESS_MESSAGE_REJECT ||
						resp.getMsgType() == MsgType.REJECT)) {
					String msgText = resp.getString(FixTag.TAG_TEXT);
					if(!marketDataRejected && CqgOrderEntryConfig.isPasswordExpiredText(msgText)) {
						marketDataRejected = true;
					}
					return;
				}
				// The first pass uses the reply already in hand; later passes wait for the next
				// fragment of the same request, up to responseTimeoutMs (300000 ms) each.
				boolean firstLoop = true;
				while (true) {
					if (firstLoop) {
						firstLoop = false;
					} else {
						resp = connection.waitForResponse(req, responseTimeoutMs);
					}
					if (resp == null) {
						return;
					}
					if (resp.getMsgType().equals(MsgType.UD_ALLOWED_MARKET_DATA_REPORT)) {
						if(resp.hasTag(FixTag.TAG_SYMBOL)) {
							// Fields are scanned by position from index 3 up to the checksum
							// field, so every repeated symbol field in the report is seen, not
							// just the first. Each symbol is parsed and its exchange short code
							// kept; a report listing two contracts on one exchange adds one entry,
							// since the set holds each code once.
							for(int index = 3; ; ++index) {
								NameValuePair nvp = resp.getField(index);
								if(nvp.getTag().equals(FixTag.TAG_CHECKSUM)) {
									break;
								}
								if(nvp.getTag().equals(FixTag.TAG_SYMBOL)) {
									Security sec = CQGLongSymbol.parseCQGSymbol(nvp.getValueString());
									if(sec != null) {
										String exchange = sec.getShortCode();
										if(!validatedExchanges.contains(exchange)) {
											validatedExchanges.add(exchange);
										}
									}
								}
							}
						}
					}
					// Without the last-fragment flag more fragments follow; a null wait result
					// returns before the load is marked done.
					if(resp.getBoolean(FixTag.CQG_TAG_LAST_FRAGMENT)) {
						break;
					}
				}
			} catch (Exception ex) {
				ErrorReporter.report(ex, getClass(), "Exception when calling Market Data Enablements from CQG");
			}
		}
		try {
			// Logs the codes as one comma-separated line; two codes X and Y give X,Y, with a
			// trailing comma.
			StringBuilder sb = StringBuilderPool.borrow();
			ObjectList exchangeList = new ObjectList();
			exchangeList.addAll(validatedExchanges.iterator());
			for(String name : (Iterable<String>)exchangeList) {
				sb.append(name);
				sb.append(",");
			}
			logger.logEntry(0, "CQG market data validation (" + connectionParams.username + ") -> Validated Exchanges:",
					sb.toString());
			StringBuilderPool.recycle(sb);
		} catch (Exception ex) {
			ErrorReporter.report(ex, getClass(), "CQGExchangeValidator - getMarketDataEnablements");
		}
		// Also reached after an exception in the request loop, so a partly read reply still counts
		// as loaded.
		marketDataLoaded = true;
	}
	
	/**
	 * Answers by looking up the short code of the contract instrument's exchange in
	 * validatedExchanges, loading enablements first when they are neither loaded nor rejected;
	 * false whenever the connection is down. Each answer is logged.
	 */
	public boolean isContractValidated(Contract c) {
		if(connection == null || !connection.isConnected()) {
			return false;
		}
		if(!marketDataLoaded && !marketDataRejected) {
			try {
				loadMarketDataEnablements();
			} catch (Exception e) {
                ErrorReporter.report(e, getClass(), "Exception when loading CQG market data enablements");
			}
		}
		String exchange = c.getInstrument().getShortCode();
		boolean enabled = this.validatedExchanges.contains(exchange);
		logger.logEntry(0, "CQG RealTime MarketData validation (" + connectionParams.username + ");",
				" contract " + c + "; RT validation result = " + ((enabled)?"ENABLED":"DISABLED"));
		return enabled;
	}
	
	/**
	 * Null, not an empty iterator, until a load has completed; the iterator runs over the live
	 * set.
	 */
	public Iterator getValidatedExchanges() {
		if(!this.marketDataLoaded) {
			return null;
		}
		return this.validatedExchanges.iterator();
	}
	
	/**
	 * Synchronized so concurrent callers share one lazily built source.
	 */
	public synchronized DataSetAccess getMarketDataSource() {
		if(marketDataSource == null) {
			marketDataSource = new NonOeMarketDataSource(this);
		}
		return marketDataSource;
	}
	public void addListener(SessionEventListener l) {
		listenerRegistry.addListener(l);
	}

	public void removeListener(SessionEventListener l) {
		listenerRegistry.removeListener(l);
	}
}
