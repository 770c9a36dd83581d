/*
 * Runs a worker thread that owns one FIX socket session. It opens a plain or SSL connection,
 * optionally through a SOCKS proxy, starts a FixReader on the input stream, and then loops reading
 * responses. Each response goes to one of two places: responseBuffer, where a caller blocked in
 * sendAndWait or waitForResponse picks it up, or messageQueue, which takeMessage drains. The
 * choice depends on the message type and on whether its request id was first registered through
 * one of the addPending methods. A connect method must run before any send, because sendMessage
 * writes to the stream that startSession creates. Timeouts, lost connections and server logouts
 * are reported through the EventDispatcher or the TradingSession callback.
 */
package CVS.fix.orderentry;

import CVS.AppVersion;
import CVS.connection.EventsThreadException;
import CVS.connection.ProxySettings;
import CVS.connection.SslSocketFactoryHolder;
import CVS.remote.certificates.CertificateValidator;
import CVS.remote.certificates.ValidationError;
import CVS.remote.certificates.ValidationResult;
import CVS.remote.certificates.ValidationStatus;
import CVS.connection.auth.SocksSocket;
import CVS.dom.connection.TradingSession;
import CVS.fix.codes.ExecType;
import CVS.fix.codes.FixLogger;
import CVS.fix.codes.FixMessageBase;
import CVS.fix.codes.FixReader;
import CVS.fix.codes.FixResponse;
import CVS.fix.codes.FixTag;
import CVS.fix.codes.MsgType;
import CVS.fix.codes.NegotiationAction;
import CVS.i18n.Messages;
import CVS.r.api.ErrorCode;
import CVS.r.api.SessionException;
import CVS.order.ConnectionState;
import CVS.order.DisconnectReason;
import CVS.order.FeedSource;
import CVS.codec.EventDispatcher;
import CVS.order.event.RequestState;
import CVS.order.event.StatusHolder;
import CVS.r.order.AccountDescriptor;
import CVS.order.text.OeDefaults;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;
import CVS.util.WorkerThread;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import lombok.SneakyThrows;

public class FixReceptionist extends WorkerThread {
	private Socket socket;

	private DataOutputStream out;

	private DataInputStream input;

	/**
	 * Holds responses meant for a synchronous caller, oldest first. It is also the monitor that
	 * doWork, cancel and the cleanup at the end of doWork notify to wake a thread blocked in
	 * waitForResponse.
	 */
	private final LinkedList responseBuffer = new LinkedList();
	
	/**
	 * Holds responses no synchronous caller asked for, oldest first. It has its own monitor, which
	 * takeMessage waits on and doWork and shutdown notify.
	 */
	private final LinkedList messageQueue = new LinkedList();

	private EventDispatcher notificationDispatcher;

	/**
	 * Guards the cancelled flag and the reader stop and socket close in cancel.
	 */
	private final Object stateLock = new Object();

	/**
	 * Set by cancel or by a read IOException in doWork. When it is set, waitForResponse returns
	 * null on an empty buffer instead of throwing a timeout.
	 */
	private Boolean cancelled = Boolean.FALSE;

	private FeedSource sessionType;

	private String logPrefix = "CVSFIX";

	private FixLogger logger = null;

	/**
	 * Public flag that doWork checks when a read fails, to choose how the failure is reported.
	 */
	public boolean loggingIn = false;

	/**
	 * When true, a read failure only logs and wakes a response waiter, and a LOGOUT goes to the
	 * caller without any connection-state update.
	 */
	private boolean disableDisconnectNotify = false;

	/**
	 * Client order ids for cancel-type requests. addPendingOrderId skips duplicates, and a cancel,
	 * pending cancel or cancel reject consumes an id from here before trying pendingOrderRequests.
	 */
	private Vector pendingOrderIds = new Vector();

	/**
	 * Client order ids for new-order-type requests. Duplicates are allowed, and each matching
	 * response removes one occurrence, so an id added twice lets two responses reach the caller.
	 */
	private Vector pendingOrderRequests = new Vector();

	private Vector pendingListIds = new Vector();

	private HashSet pendingSecurityReqIds = new HashSet();

	private HashSet pendingQuoteReqIds = new HashSet();
	
	private HashMap sessionAttributes = new HashMap();

	private Object bufferLock = new Object();

	private int counter = 0;

	/**
	 * Volatile because doWork and takeMessage read it on their own threads while shutdown writes
	 * it from another.
	 */
	private volatile boolean running = true;

	private volatile ConnectionState connectionState;

	private TradingSession callback;

	private FixReader reader = null;
	
	private final Object timestampLock = new Object();
	
	/**
	 * Time of the latest return from reader.read, guarded by timestampLock. It starts at
	 * construction time.
	 */
	private long lastActivityTime;

	public FixReceptionist(
			EventDispatcher notificationDispatcher,
			FixLogger logger, 
			FeedSource sessionType, 
			TradingSession callback) {
		// The thread name and logPrefix both come from the provider code for sessionType, so every
		// log line names the feed.
		super(OeDefaults.BuySellCodec.encodeProvider(sessionType) + "Receptionist");
		this.logger = logger;
		this.notificationDispatcher = notificationDispatcher;
		this.sessionType = sessionType;
		this.logPrefix = OeDefaults.BuySellCodec.encodeProvider(sessionType);
		this.callback = callback;
		this.connectionState = ConnectionState.DISCONNECTED;
		lastActivityTime = System.currentTimeMillis();
	}
	
	public long getLastActivityTime() {
		synchronized (timestampLock) {
			return lastActivityTime;
		}
	}
	
	@SneakyThrows
	private void startSession(Socket socket) {
		this.socket = socket;
		out = new DataOutputStream(socket.getOutputStream());
		input = new DataInputStream(socket.getInputStream());
		reader = new FixReader(input, logger);
		reader.start();
		this.start();
	}
	
	/**
	 * Leaves the connected socket in the socket field. For SSL with a proxy, TLS is layered over a
	 * SOCKS socket to the target. Without a proxy, the socket connects directly with a 5000 ms
	 * timeout. For plain connections with a proxy, the SOCKS socket itself is used. An IOException
	 * is rethrown unchanged, and any other Throwable is wrapped in an IOException.
	 */
	@SneakyThrows
	private void createAndConnectSocket(InetAddress address, int port, boolean ssl) {
		long now = System.currentTimeMillis();
		Throwable problem = null;
		try {
			if(ssl) {
				
				SSLSocketFactory factory = SslSocketFactoryHolder.getInstance().getSocketFactory();
				ProxySettings proxySettings = ProxySettings.load();
				if(proxySettings != null && proxySettings.isEnabled()) {
					String actualHost = address.getHostAddress();
					Socket pSocket = new SocksSocket(address.getHostAddress(), port);
					// The last argument, true, makes closing the SSL socket also close the
					// underlying SOCKS socket.
					socket = factory.createSocket(pSocket, actualHost, port, true);
				} else {
					socket = factory.createSocket();
					socket.connect(new InetSocketAddress(address, port), 5000);
				}				
			} else {
				ProxySettings proxySettings = ProxySettings.load();
				if(proxySettings != null && proxySettings.isEnabled()) {					
					Socket pSocket = new SocksSocket(address.getHostAddress(), port);
					socket = pSocket;
				} else {
					socket = new Socket();
					socket.connect(new InetSocketAddress(address, port), 5000);
				}
			}
		} catch(IOException e) {
			problem = e;
			throw e;
		} catch(Throwable t) {
			problem = t;
			throw new IOException(t);
		} finally {
			// log the socket creation time for diagnosis
			try {
				long diff = System.currentTimeMillis() - now;
				if(logger != null) {
					logger.logEntry(
							0,
							logPrefix + "Receptionist",
							(ssl ? " SSL " : " ") + "Socket.connect() took " + diff + "(ms)" + (problem != null ? " with exception " + problem : ""));
				}
			} catch(Throwable t) {
				ErrorReporter.report(t, getClass(), logPrefix + "Receptionist.createAndConnectSocket - exception logging connect duration");
			}
		}
	}
	
	/**
	 * startSession receives the socket field that createAndConnectSocket has just set.
	 */
	public void connect(InetAddress address, int port) throws IOException {				
		createAndConnectSocket(address, port, false);
		startSession(socket);
	}
	
	/**
	 * The handshake is forced here so the peer certificates can be read and validated before the
	 * reader thread starts. Any failure up to that point is reported and turned into one generic
	 * IOException.
	 */
	@SneakyThrows
	public void connectSsl(InetAddress address, int port) throws IOException {
		X509Certificate[] certs = null;
		String hostname = null;
				
		try {
			hostname = address.getHostName();
			createAndConnectSocket(address, port, true);
			((SSLSocket)socket).startHandshake();
			certs = (X509Certificate[])((SSLSocket)socket).getSession().getPeerCertificates();
			
		} catch(Exception e) {
			ErrorReporter.report(e, getClass(), "exception for SSL connection to " + address + ":" + port);
			throw new IOException("Can't connect to the server or can't obtain the server certificate.");
		}
		
		if (!address.getHostAddress().equals("127.0.0.1") || !AppVersion.isDevelOrTest()) {
			ValidationResult validationResult = CertificateValidator.validate(
					certs, hostname);			
			
			if (validationResult.getStatus() != ValidationStatus.SUCCESSFUL) {
				String errorInfo = "Certificate validation failed:\n";
				// Builds one line per ValidationError, ending with the server and port, as the
				// exception text.
				for (Iterator iterator = validationResult.getErrors().iterator(); iterator.hasNext();) {
					errorInfo += ((ValidationError) iterator.next()) + "\n";
				}
				throw new IOException(errorInfo + "Server: " + address + " port: " + port);
			}			
		}
		
		// Reached only after the certificate passed validation or the local-test exemption
		// applied.
		startSession(socket);
	}

	/**
	 * 
	 * @return local address 
	 * 
	 * Returns the local address of the socket, or null if there is no socket
	 * or the address can't be obtained.
	 */
	InetAddress getLocalAddress() {
		if(socket == null) return null;
		try {
			return socket.getLocalAddress();
		} 
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), " exception for socket.getLocalAddress() for " + socket);
		}		
		
		return null;
	}
	
	/**
	 * The isClosed check is needed because Socket.isConnected stays true after a socket that once
	 * connected is closed.
	 */
	public boolean isConnected() {
		if (socket == null)
			return false;
		else
			return socket.isConnected() && !socket.isClosed();
	}

	/**
	 * Marks the session cancelled, stops the reader and closes the socket under stateLock. It then
	 * wakes every waitForResponse caller, which sees the closed socket and stops waiting. Errors
	 * are reported, not thrown.
	 */
	public void cancel() {
		logger.logEntry(0, logPrefix + "Receptionist", "->Cancel");
		try {
			synchronized (stateLock) {
				cancelled = Boolean.TRUE;
				if (reader != null) {
					reader.stop();
				}
				socket.close();
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), logPrefix + "Receptionist - cancel");
		}
		try {
			synchronized (responseBuffer) {
				responseBuffer.notifyAll();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void addPendingOrderId(String orderId) {
		if (!pendingOrderIds.contains(orderId))
			pendingOrderIds.add(orderId);
	}
		
	public void addPendingOrderRequest(String requestId) {
		pendingOrderRequests.add(requestId);		
	}
	
	public void addPendingListId(String listId) {
		pendingListIds.add(listId);
	}

	public void addPendingSecurityReqId(String securityReqId) {
		pendingSecurityReqIds.add(securityReqId);
	}
	
	public void addPendingQuoteReqId(String quoteReqId) {
		pendingQuoteReqIds.add(quoteReqId);
	}

	/**
	 * Synchronized so concurrent senders cannot interleave bytes on the stream. writeBytes keeps
	 * only the low byte of each char. The logged copy replaces the SOH separator with '|', and the
	 * last logEntry argument is false only for heartbeats.
	 */
	@SneakyThrows
	public synchronized void sendMessage(FixMessageBase message) throws IOException, SessionException {
		String messageString = message.encode();

		out.writeBytes(messageString);
		out.flush();
		
		boolean isHeartbeat = (message.getMsgType() == MsgType.HEARTBEAT);		
		
		// log the messages
		if(sessionType == FeedSource.RTH) {
			// mask password in the log for logon request
			boolean isLogonRequest = (message.getMsgType() == MsgType.LOGON);
			boolean logged = false;
			// now mask the passwords in the RTH request
			if(isLogonRequest) {					
				// For RTH logons, the raw-data field is masked before logging. If masking returns
				// null, the unmasked message is logged instead.
				String maskedLogonRequest = maskPassword(new String(messageString));
				if(maskedLogonRequest != null) {
					logger.logEntry(0, "Request", maskedLogonRequest.replace('\001', '|'), !isHeartbeat);
					logged = true;
				}
			}
			// masked request was not logged - log regular request then
			if(!logged) {
				logger.logEntry(0, "Request", messageString.replace('\001', '|'), !isHeartbeat);
			}								
		} else {
			logger.logEntry(0, "Request", messageString.replace('\001', '|'), !isHeartbeat);
		}
	}
	
	/**
	 * The separator is SOH unless the text both contains '|' and ends with '|'. It finds
	 * "<sep><raw-data tag>=" and the next separator after it, then replaces that slice with the
	 * same prefix plus "******". For example, "<SOH><tag>=secret<SOH>" becomes
	 * "<SOH><tag>=******<SOH>". If any exception is thrown, the input is returned unchanged.
	 */
	private String maskPassword(String logRequest) {
		try {
			int separator = '\001';
						
			if(logRequest.indexOf("|") != -1 && logRequest.endsWith("|")) {
				separator = '|';
			}
			String str = ((char)separator) + FixTag.TAG_RAW_DATA.toString() + "=";			
			int begin = logRequest.indexOf(str);
						
			int end = logRequest.indexOf(separator, begin + 1);
			
			String newStr = logRequest.substring(begin, end);
			
			return logRequest.replace(newStr, str + "******");
		} catch(Throwable t) {
			return logRequest;
		}		
	}

	/**
	 * Waits on responseBuffer in slices of responseTimeout. The loop ends when a response arrives,
	 * the deadline passes, or the socket is found closed after a wake-up. RESPONSE_RECEIVED is
	 * dispatched with null data on every path that returns or throws.
	 */
	@SneakyThrows
	public FixResponse waitForResponse(FixMessageBase message, long responseTimeout) {
		synchronized (responseBuffer) {
			long timeStarted = System.currentTimeMillis();				
			
			while (responseBuffer.isEmpty() && (timeStarted + responseTimeout > System.currentTimeMillis())) {
				responseBuffer.wait(responseTimeout);
				if (socket.isClosed()) {
					break;
				}
            }
			
			if (responseBuffer.isEmpty()) {
				dispatchEvent(
						RequestState.RESPONSE_RECEIVED, 
				        null);
				
				// Returns null after a cancel, so callers must handle a null result as well as an
				// exception.
				if (cancelled)
					return null;

				ConsoleLogger.println(" !!!!!!------!!!!!! timeout=" + responseTimeout + " for the request: " + message);

				StringBuffer errorMessage = new StringBuffer();
				errorMessage.append("An error occurred while loading data from the order entry server. \n");
				errorMessage.append("The operation has timed out. The status of your operation \n");
				errorMessage.append("cannot be determined by this program. You must call either \n");
				errorMessage.append("your broker or help desk to determine the status of this \n");
				errorMessage.append("operation. Your connection to the order entry server will be reset at this time. \n");
				
				logger.logEntry(0, "Timeout out waiting for", message == null ? " multiple response request" : message.toString());

				// On a timeout, the session is reset either through the callback's disconnect or
				// directly through updateState with the explanatory text. A RESPONSE_TIMEOUT
				// SessionException is then thrown.
				if (callback != null) {
					callback.disconnect(DisconnectReason.TIMEOUT);
				}
				else {
					updateState(
							ConnectionState.DISCONNECTED, 
							DisconnectReason.TIMEOUT,
							errorMessage.toString());
				}
				throw new SessionException(ErrorCode.RESPONSE_TIMEOUT, null);
			}
			else {
				dispatchEvent(
						RequestState.RESPONSE_RECEIVED, 
				        null);
				// Hands out only the oldest buffered response. Any further responses stay for
				// later calls or for disposePendingMessages.
				return (FixResponse) responseBuffer.removeFirst();
			}
		}
	}
	
	/**
	 * In devel or test builds, calling this on the Swing event thread is reported, since it blocks
	 * for up to responseTimeout. The order of steps matters: stale responses are discarded before
	 * sending, so a fast reply to this request cannot be thrown away, and the reply that is read
	 * belongs to this request.
	 */
	public FixResponse sendAndWait(FixMessageBase message, long responseTimeout) throws IOException, SessionException {
		if(AppVersion.isDevelOrTest()) {
			if(SwingUtils.isOnEventThread()) {
				// request in events thread
				ErrorReporter.report(
						new EventsThreadException(),
						getClass(),
						"CVSFIXReceptionst[" + getId() + "] - request in events thread: " + message);
			}
		}
		
		disposePendingMessages();
		
		sendMessage(message);

		String requestDescriptor = "";
		try {
			// If toString throws, the descriptor stays "" and REQUEST_SENT is still dispatched.
			requestDescriptor = message.toString();
		} catch (Exception ex) {
			// ignore - it is only descriptor
		};
		
		dispatchEvent(RequestState.REQUEST_SENT, requestDescriptor);

		return waitForResponse(message, responseTimeout);
	}

	@Override
	public void doWork() {
		logger.logEntry(2, logPrefix + "Receptionist", " Started successfuly!");
 
		while (running) {
			FixResponse response = null;
			boolean readingFailed = false;
			try {
				if(!reader.isActive()) {
					break;
				}
				
				response = reader.read();
								
				// Updated after every read, even when the read returns null or a message that will
				// be discarded.
				synchronized(timestampLock) {
					lastActivityTime = System.currentTimeMillis();
				}

				if (response != null && response.getMsgType() != null) {
					if (response.getMsgType().equals(MsgType.RESEND_REQUEST)) {
						logger.logEntry(0, logPrefix + "Response", "Resend request received.");
					}

					if (response.getMsgType().equals(MsgType.REJECT)) {
						logger.logEntry(0, logPrefix + "Response", "Reject request received.");
					}
					boolean reportToCaller = true;
					MsgType msgType = response.getMsgType();
					
					if (msgType.matchesCode(MsgType.EXECUTION_REPORT.toString())) {
						String execType = response.getString(FixTag.TAG_EXEC_TYPE);
						
						// Pending-replace execution reports are dropped before the unsolicited
						// check and are put in neither queue.
						if (execType != null && execType.equals(ExecType.EXEC_TYPE_PENDING_REPLACE.toString())) {
							ConsoleLogger.println("disposing message: (" + logPrefix + "): " + response.toString());
							continue; // don't allow pending replace messages reached the client
						} else if (response.hasTag(FixTag.TAG_UNSOLICITED_INDICATOR)) {
							// With the unsolicited tag present, a report reaches the caller only
							// when the flag is false. It then consumes its client order id from
							// pendingOrderRequests, or failing that from pendingOrderIds.
							reportToCaller = !response.getBoolean(FixTag.TAG_UNSOLICITED_INDICATOR);

							if (reportToCaller) {
								String clientOrderID = null;

								if (response.hasTag(FixTag.TAG_CLIENT_ORDERID))
									clientOrderID = response.getString(FixTag.TAG_CLIENT_ORDERID);

								if (pendingOrderRequests.contains(clientOrderID))
									pendingOrderRequests.remove(clientOrderID);
								else if (pendingOrderIds.contains(clientOrderID))
									pendingOrderIds.remove(clientOrderID);
							}
						} else {
							String execTypeStr = response.getString(FixTag.TAG_EXEC_TYPE);

							// fill types - reported to the caller only for pending order requests
							if (execTypeStr.equals(ExecType.EXEC_TYPE_TRADE.toString())
									|| execTypeStr.equals(ExecType.EXEC_TYPE_FILLED.toString())
									|| execTypeStr.equals(ExecType.EXEC_TYPE_PARTIALLY_FILLED.toString())
									) {
								String clientOrderID = null;

								if (response.hasTag(FixTag.TAG_CLIENT_ORDERID))
									clientOrderID = response.getString(FixTag.TAG_CLIENT_ORDERID);

								if (pendingOrderRequests.contains(clientOrderID))
									pendingOrderRequests.remove(clientOrderID);
								else
									reportToCaller = false;
							}
							else if(execTypeStr.equals(ExecType.EXEC_TYPE_TRADE_CANCEL.toString())
									|| execTypeStr.equals(ExecType.EXEC_TYPE_TRADE_CORRECT.toString())
									) {
								reportToCaller = false;
							} else if (execTypeStr.equals(ExecType.EXEC_TYPE_CANCELLED.toString())
									|| execTypeStr.equals(ExecType.EXEC_TYPE_PENDING_CANCEL.toString())
									) {

								String clientOrderID = null;
								if (response.hasTag(FixTag.TAG_CLIENT_ORDERID))
									clientOrderID = response.getString(FixTag.TAG_CLIENT_ORDERID);

								if (pendingOrderIds.contains(clientOrderID)) {
									pendingOrderIds.remove(clientOrderID);
								} else if (pendingOrderRequests.contains(clientOrderID)) {
									pendingOrderRequests.remove(clientOrderID);
								} else
									reportToCaller = false;
							} else if (execTypeStr.equals(ExecType.EXEC_TYPE_PENDING_REPLACE.toString())) {
								ConsoleLogger.println("disposing message: (" + logPrefix + "): " + response.toString());
								continue;
							} else if (execTypeStr.equals(ExecType.EXEC_TYPE_NEW.toString())
									|| execTypeStr.equals(ExecType.EXEC_TYPE_REJECTED.toString())
									|| execTypeStr.equals(ExecType.EXEC_TYPE_REPLACED.toString())
									|| execTypeStr.equals(ExecType.EXEC_TYPE_SUSPENDED.toString())
									|| execTypeStr.equals(ExecType.EXEC_TYPE_PENDING_NEW.toString())
									|| execTypeStr.equals(ExecType.EXEC_TYPE_EXPIRED.toString())
							) {
								String clientOrderID = null;

								if (response.hasTag(FixTag.TAG_CLIENT_ORDERID))
									clientOrderID = response.getString(FixTag.TAG_CLIENT_ORDERID);

								if (pendingOrderRequests.contains(clientOrderID))
									pendingOrderRequests.remove(clientOrderID);
								else
									reportToCaller = false;
							} else if (execTypeStr.equals(ExecType.EXEC_TYPE_RESTATED.toString())) {
								String text = response.getString(FixTag.TAG_TEXT);

								if ("Response to Order Status Request".equals(text))
									reportToCaller = true;
								else
									reportToCaller = false;
							}
						}
					} else if (msgType.equals(MsgType.LIST_STATUS)) {
						// A list status is delivered once per registered list id, and the id is
						// removed when it matches.
						String listID = response.getString(FixTag.TAG_LIST_ID);

						if (pendingListIds.contains(listID)) {
							reportToCaller = true;
							pendingListIds.remove(listID);
						} else
							reportToCaller = false;
					} else if (msgType.equals(MsgType.ORDER_CANCEL_REJECT)) {
						String clientOrderID = null;

						if (response.hasTag(FixTag.TAG_CLIENT_ORDERID)) {
							clientOrderID = response.getString(FixTag.TAG_CLIENT_ORDERID);
						}

						if (pendingOrderIds.contains(clientOrderID)) {
							pendingOrderIds.remove(clientOrderID);
						} else if (pendingOrderRequests.contains(clientOrderID)) {
							pendingOrderRequests.remove(clientOrderID);
						} else
							reportToCaller = false;
					} else if (msgType.equals(MsgType.HEARTBEAT)) {
						reportToCaller = false;
					} else if (msgType.equals(MsgType.TEST_REQUEST)) {
						reportToCaller = false;
					} else if (msgType.equals(MsgType.NEWS)) {
						reportToCaller = false;
					} else if (msgType.equals(MsgType.SECURITY_DEFINITION)) {
						// A security definition reaches the caller only for a registered request
						// id, which is then consumed.
						String requestID = response.getString(FixTag.TAG_SECURITY_REQ_ID);

						if (pendingSecurityReqIds.contains(requestID)) {
							reportToCaller = true;
							pendingSecurityReqIds.remove(requestID);
						} else
							reportToCaller = false;
					} else if (msgType.equals(MsgType.UD_CURRENCY_RATE_REPORT)) {
						reportToCaller = false;
					} else if (msgType.equals(MsgType.UD_POSITION_REPORT)) {
						reportToCaller = true;
					} else if (msgType.equals(MsgType.MARKET_DATA_INCREMENTAL_REFRESH)) {
						reportToCaller = false;
					} else if (msgType.equals(MsgType.RESEND_REQUEST)) {
						reportToCaller = false;
					} else if (msgType == MsgType.LOGOUT) {
						if (disableDisconnectNotify) {
							reportToCaller = true;
						} else {
							String reason = null;
							
							if (response.hasTag(FixTag.TAG_TEXT)) {
								reason = response.getString(FixTag.TAG_TEXT);
							}
							boolean isLoginElsewhere = false;
							if(reason != null){
								// Text containing "someone else logged" selects the
								// connected-elsewhere reason with a localized message. Otherwise a
								// true forced-logout tag selects forced logout, and anything else
								// gives the unknown-reason code.
								isLoginElsewhere = reason.contains("someone else logged");
							}
							
							if (isLoginElsewhere) {
								// The builder is borrowed from a pool and must be recycled once
								// its text has been copied out.
								StringBuilder buf = StringBuilderPool.borrow();
								HashMap<String, String> parameters = new HashMap<String, String>();
								parameters.put("lineSeparator", "\n");

								buf.append(Messages.getMessage("RANAdapter", "message_disconect", parameters));								
								
								String message = buf.toString();
								StringBuilderPool.recycle(buf);
								
								updateState(
										ConnectionState.DISCONNECTED, 
										DisconnectReason.SERVER_ACTION_CONNECTED_FROM_SOMEWHERE_ELSE,
										message);
							} else {
								DisconnectReason disconnectReason = DisconnectReason.SERVER_ACTION_UNKNOWN_REASON;
								
								if(response.hasTag(FixTag.CVS_TAG_IS_FORCED_LOGOUT) && 
										response.getBoolean(FixTag.CVS_TAG_IS_FORCED_LOGOUT)) {								
									disconnectReason = DisconnectReason.SERVER_ACTION_FORCED_LOGOUT;
								}

								updateState(
										ConnectionState.DISCONNECTED, 
										disconnectReason,
										reason);
							}
						}
					} else if (msgType.equals(MsgType.UD_ACCOUNT_DATA_REPORT)) {
						// Account data goes to messageQueue when the unsolicited flag reads true,
						// and to the caller otherwise.
						if (response.getBoolean(FixTag.TAG_UNSOLICITED_INDICATOR)) {
							reportToCaller = false;
						}
					} else if (msgType.equals(MsgType.QUOTE) || msgType.equals(MsgType.QUOTE_ACKNOWLEDGMENT)) {
						String requestID = response.getString(FixTag.TAG_QUOTE_REQ_ID);

						// A null or unregistered quote request id sends the quote to messageQueue.
						// A registered id is consumed by its first match.
						if (requestID != null && pendingQuoteReqIds.contains(requestID)) {
							pendingQuoteReqIds.remove(requestID);
						} else {
							reportToCaller = false;
						}
					} else if (msgType.equals(MsgType.TRADE_CAPTURE_REPORT)) {
						if (response.hasTag(FixTag.TAG_UNSOLICITED_INDICATOR)) {
							reportToCaller = !response.getBoolean(FixTag.TAG_UNSOLICITED_INDICATOR);
						} else {
							reportToCaller = false;
						}
						// Trade captures not meant for the caller that are alleged trades, as
						// given by the trade report type, are logged and dropped entirely.
						if(reportToCaller == false  && NegotiationAction.fromCode(response.getString(FixTag.TAG_TRADE_REPORT_TYPE)) == NegotiationAction.ALLEGED) {
							if(logger != null){
								logger.logEntry(0, logPrefix + "Receptionist", " Disposing asynch contra trade: " + response);
							}
							// dispose asynch contra trade confirmations (alleged trades)
							continue;						
						}					
					} else if (msgType.equals(MsgType.UD_CVSFIX_MARK_FILL_AS_REPORTED_RESPONSE)) {
						// These custom responses reach the caller only when they carry their
						// request-id tag.
						reportToCaller = response.hasTag(FixTag.CVS_TAG_MARK_FILL_REPORTED_REQ_ID);
					} else if (msgType.equals(MsgType.UD_CVSFIX_UPDATE_ORDER_ATTRIBUTE_RESPONSE)) {
						reportToCaller = response.hasTag(FixTag.CVS_TAG_UPDATE_ORDER_ATTRIB_REQ_ID);
					}

					if (reportToCaller) {
						
						synchronized(responseBuffer) {
							responseBuffer.addLast(response);
							// notify wakes one waiter per response, matching the one response that
							// each waitForResponse call removes.
							responseBuffer.notify();
						}
						
					} else {
						synchronized(messageQueue) {
							messageQueue.addLast(response);	
							messageQueue.notify();
						}					
					}
				}

			} catch (IOException ex) {
				// A read failure ends the loop and sets cancelled, so a waiter that then times out
				// returns null instead of throwing. The remaining handling depends on loggingIn
				// and disableDisconnectNotify: it either only logs and wakes a waiter, or reports
				// a disconnect through updateState or the callback.
				ErrorReporter.report(ex, getClass(), logPrefix + "Receptionist - IOException");
				readingFailed = true;
				synchronized (stateLock) {
					cancelled = Boolean.TRUE;
				}
				if (loggingIn) {
					if (disableDisconnectNotify) {
						logger.logException(
								0, logPrefix + "Receptionist- " + "IOException while isLoggingIn with disableDisconnectNotify ",
								ex);

						synchronized (responseBuffer) {
							responseBuffer.notify();
						}
					} else {
						updateState(
								ConnectionState.DISCONNECTED, 
								null,
								null);
						logger.logException(0, logPrefix + "Receptionist- disconnected", ex);
					}
				} else {
					if (disableDisconnectNotify) {
						logger.logException(
								0, logPrefix + "Receptionist- "
										+ "IOException while isLoggingIn without disableDisconnectNotify ",
								ex);

						synchronized (responseBuffer) {
							responseBuffer.notify();
						}
					} else if (callback != null) {
						callback.disconnect(DisconnectReason.CONNECTION_LOST);
					} else {
						updateState(
								ConnectionState.DISCONNECTED, 
								DisconnectReason.CONNECTION_LOST,
								null);
					}

					logger.logException(0, logPrefix + "Receptionist - IOException", ex);
				}
			}
			catch(Throwable t) {
				// Any other Throwable is logged and reported, and the loop goes on to the next
				// read.
				logger.logEntry(0, logPrefix + "Receptionist: unknown exception", t.toString());
				ErrorReporter.report(t, getClass(), logPrefix + "Receptionist: unknown exception");
			}

			if (readingFailed)
				break;
		}

		// Cleanup after the loop: the socket is closed and response waiters are woken only if the
		// socket had connected. Both streams are closed in every case, and close errors are
		// ignored.
		if (socket.isConnected()) {
			try {
				socket.close();
			} catch (IOException ex2) {
				// ignore socket close exception when failing
			}
			
			try {
				synchronized (responseBuffer) {
					responseBuffer.notifyAll();
				}
			} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), logPrefix + "Receptionist -> responseBuffer.notifyAll()");
			}
		}

		try {
			input.close();
		} catch (IOException ex1) {
			// ignore input close exception when failing
		}

		try {
			out.close();
		} catch (IOException ex) {
			// ignore out close exception when failing
		}

		logger.logEntry(0, logPrefix + "Receptionist", "Terminating ... ");
	}
	
	/**
	 * Blocks until a message arrives or shutdown clears running. Once running is false it returns
	 * null even if messages remain queued. For example, two queued messages after shutdown yield
	 * null, not the first message.
	 */
	public FixResponse takeMessage() throws InterruptedException {
		synchronized(messageQueue) {
			while(messageQueue.isEmpty() && running) {				
				messageQueue.wait();				
			}
			if(running) {
				return (FixResponse) messageQueue.removeFirst();
			} else {
				// if stopped
				return null;
			}
		}
	}
	
	/**
	 * Wraps the state and data in a StatusHolder for the dispatcher. Without a dispatcher it only
	 * logs that none is set.
	 */
	private void dispatchEvent(RequestState requestState, Object dataToSend) {
		if (notificationDispatcher != null) {
			StatusHolder status = new StatusHolder(requestState, dataToSend);
			notificationDispatcher.fireCommunicationEventOccurred(status);
		} else {
			logger.logEntry(0, logPrefix + "Receptionist", "Notification dispatcher is not set");
		}
	}

	/**
	 * The new state is stored before any dispatch, so getConnectionState reflects it even when no
	 * dispatcher is set. The account settings come from the callback, or null if there is none.
	 */
	private void updateState(ConnectionState newState, DisconnectReason reason, String message) {
		this.connectionState = newState;

		if (notificationDispatcher != null) {
			AccountDescriptor msg = new AccountDescriptor(newState, 
					reason, 
					callback == null ? null : callback.getAccountSettings(),
					message);
			notificationDispatcher.fireConnectionStatusUpdated(msg);
		} else {
			logger.logEntry(0, logPrefix + "Receptionist", "Notification dispatcher is not set");
		}
	}

	/**
	 * Empties responseBuffer under its monitor, logging each discarded response to the console and
	 * the FIX log.
	 */
	private void disposePendingMessages() {
		synchronized (responseBuffer) {
			
			while(responseBuffer.isEmpty() == false) {				
				FixResponse removedMessage = (FixResponse)responseBuffer.removeFirst();
				ConsoleLogger.println("Disposed message: " + removedMessage.toString());
				logger.logEntry(0, logPrefix + "Receptionist", "Disposed message: " + removedMessage.toString());
			}			
		}
	}
	
	/**
	 * Clears running, which doWork checks only after the current read returns, and wakes a thread
	 * blocked in takeMessage so it can return null. The socket is not closed here.
	 */
	public void shutdown() {
		this.running = false;
		
		synchronized(messageQueue) {
			if(messageQueue != null) {
				messageQueue.notify();
			}
		}
	}
	
	/**
	 * Changes how later LOGOUT messages and read failures in doWork are handled, as described for
	 * the field.
	 */
	public void setDisableDisconnectNotify(boolean disableDisconnectNotify) {
		this.disableDisconnectNotify = disableDisconnectNotify;
	}

	
	/**
	 * Stores into the volatile field, so a later getConnectionState on another thread sees the
	 * value.
	 */
	void setConnectionState(final ConnectionState connectionState) {
		this.connectionState = connectionState;
	}


	ConnectionState getConnectionState() {
		return connectionState;
	}
}
