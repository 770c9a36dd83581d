package CVS.oak;

import CVS.AppVersion;
import CVS.connection.ProxySettings;
import CVS.connection.auth.SocksSocket;
import CVS.r.order.AccountDescriptor;
import CVS.r.api.ErrorCode;
import CVS.r.api.SessionException;
import CVS.codec.EventDispatcher;
import CVS.order.event.RequestState;
import CVS.order.event.StatusHolder;
import CVS.order.ConnectionState;
import CVS.order.DisconnectReason;
import CVS.order.FeedSource;
import CVS.dom.connection.TradingSession;
import CVS.fix.codes.ExecType;
import CVS.fix.codes.FixLogger;
import CVS.fix.codes.FixMessageBase;
import CVS.fix.codes.FixReader;
import CVS.fix.codes.FixResponse;
import CVS.fix.codes.FixTag;
import CVS.fix.codes.MsgType;
import CVS.fix.codes.OrderStatus;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.WorkerThread;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Reads FIX messages on its own thread. Answers to requests go to pendingResponses for the single
 * sender waiting in awaitResponse, and everything else goes to incomingMessages for takeMessage.
 */
public final class OakReceptionist extends WorkerThread {

	/**
	 * Connection to the order entry server
	 */
	private Socket socket;

	/**
	 * Output stream to the order entry server
	 */
	private DataOutputStream outputStream;

	/**
	 * Input stream from the order entry server
	 */
	private DataInputStream inputStream;

	/**
	 * Responses awaited by the thread that sent a request
	 */
	private final LinkedList pendingResponses = new LinkedList();

	/**
	 * Messages handed to the listeners through takeMessage
	 */
	private final LinkedList incomingMessages = new LinkedList();


	/**
	 * the observer class
	 */
	private EventDispatcher listener;

	/**
	 * Store of test request ids for heart beat messages. If a heart beat
	 * message is received from the server and it matches an entry in this
	 * store then it is reported to the calling thread.
	 */
	public HashMap pendingHeartbeats = new HashMap();

	private final Object stateLock = new Object();

	/**
	 * Shows if the receptionist has been cancelled or lost its connection.
	 */
	private boolean cancelled = false;

	/**
	 * Feed source of this receptionist.
	 */
	private FeedSource config;

	/**
	 * For debugging and tracing
	 */
	private FixLogger logger = null;

	/**
	 * Session notified when the connection is lost or times out.
	 */
	private TradingSession connectionCallback;

	/**
	 * Shows if the connection is being closed on purpose.
	 */
	public boolean closing = false;

	/**
	 * True while a response is awaited, for example the logon response.
	 */
	public boolean waitingForResponse = false;

	/**
	 * Order ids of cancels and modifies sent from here, whose execution reports are expected.
	 */
	private Vector pendingOrderIds = new Vector();
	/**
	 * May hold duplicates. Each matching report removes one entry.
	 */
	private Vector pendingClientOrderIds = new Vector();

	volatile boolean active = false;

	/**
	 * Guards writes to the output stream
	 */
	private Object writeLock = new Object();

	/**
	 * Guards the last activity time
	 */
	private Object timeLock = new Object();
	private FixReader messageReader = null;

	private volatile ConnectionState connectionState;
	/**
	 * Guarded by timeLock because reads and writes of a non-volatile long need not be atomic.
	 */
	private long lastActivityTime;

	/**
	 * Create a new instance of <code>OakReceptionist</code>.
	 *
	 * @param listener
	 *            the listener to report back to
	 */
	public OakReceptionist(final EventDispatcher listener, final FixLogger logger, final FeedSource config,
			final TradingSession connectionCallback) {
		super("OAKReceptionist");
		this.logger = logger;
		this.listener = listener;
		this.config = config;
		lastActivityTime = System.currentTimeMillis();
		this.connectionCallback = connectionCallback;
		connectionState = ConnectionState.DISCONNECTED;
	}

	public long getLastActivityTime() {
		synchronized (timeLock) {
			return lastActivityTime;
		}

	}

	/**
	 * Sets the socket of the receptionist and starts reading from it.
	 */
	public void attachSocket(final Socket socket) throws IOException {
		// Streams and reader are created before start(), because doWork calls
		// messageReader.isActive() as soon as the thread runs.
		this.socket = socket;
		outputStream = new DataOutputStream(socket.getOutputStream());
		inputStream = new DataInputStream(socket.getInputStream());
		messageReader = new FixReader(inputStream, logger);
		messageReader.start();
		start();

	}

	/**
	 * Connects to the given host and port, through the proxy when it is enabled.
	 */
	public void connect(final String url, final int port) {
		try {

			final ProxySettings p = ProxySettings.load();
			if (p != null && p.isEnabled()) {
				socket = new SocksSocket(url, port);
			}

			else {
				socket = new Socket(url, port);

			}
			attachSocket(socket);
		}

		catch (final Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Is the receptionist ready to receive/send messages?
	 */
	public boolean isConnected() {
		if (socket == null) {
			return false;
		} else {
			// Socket.isConnected stays true after close, so both checks are needed.
			return socket.isConnected() && !socket.isClosed();
		}
	}

	/**
	 * Cancel the receptionist.
	 */
	public void cancel() {
		logger.logEntry(0, "OAKReceptionist", "->Cancel");
		try {
			// cancelled is set before the waiter is woken, so awaitResponse returns null instead
			// of throwing a timeout.
			synchronized (stateLock) {
				cancelled = true;
				if (messageReader != null) {
					messageReader.stop();
				}
				socket.close();
			}
		} catch (final Throwable t) {
			ErrorReporter.report(t, this.getClass(), "OakReceptionist - cancel");
		}

		try {
			synchronized (pendingResponses) {
				// Wakes awaitResponse, which sees the closed socket and leaves its wait loop.
				pendingResponses.notifyAll();
			}
		} catch (final Throwable ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Has the receptionist been cancelled?
	 *
	 * @return <code>true</code> If the receptionist has been cancelled,
	 *         <code>false</code> otherwise
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Track the specified order id (because in the oak such a message is
	 * expected) Remember this order id in the pending existing orderids, if it
	 * is not there yet
	 *
	 * @param orderId
	 *            the order id
	 */
	public void trackOrderId(final String orderId) {
		// An order id is tracked at most once.
		if (!pendingOrderIds.contains(orderId)) {
			pendingOrderIds.add(orderId);
		}
	}

	/**
	 * Track the specified client order id, whose response is expected.
	 *
	 * @param orderId
	 *            the client order id
	 */
	public void trackClientOrderId(final String orderId) {
		pendingClientOrderIds.add(orderId);
	}

	/**
	 * Send a FIX message to the server and do not wait for any incoming
	 * <code>FixResponse</code>.
	 *
	 * @param message
	 *            the message to send
	 */
	public void sendMessage(final FixMessageBase message) {
		try {

			// Holding writeLock keeps messages from concurrent senders from interleaving on the
			// stream. writeBytes sends only the low eight bits of each char.
			synchronized (writeLock) {
				final String logout = message.encode();

				outputStream.writeBytes(logout);

				outputStream.flush();


				boolean heartBeat = false;
				if (message.getMsgType() == MsgType.HEARTBEAT) {
					heartBeat = true;
				}
				boolean logon = false;
				if (message.getMsgType() == MsgType.OAK_LOGON) {
					logon = true;
				}



				// Logon messages are logged with the password masked. SOH delimiters are shown as
				// '|', and heartbeats are passed a false flag.
				if (logon) {
					final String user = new String(logout);
					final String safeUser = maskPassword(user);
					if (safeUser != null) {

						logger.logEntry(0, "Request", safeUser.replace((char) 1, '|'), !heartBeat);
					} else {
						logger.logEntry(0, "Request", logout.replace((char) 1, '|'), !heartBeat);
					}
				}

				else {
					logger.logEntry(0, "Request", logout.replace((char) 1, '|'), !heartBeat);
				}

			}
		} catch (final Throwable t) {
			throw rethrow(t);
		}

	}

	/**
	 * Awaits for response for the given message.
	 */
	public FixResponse awaitResponse(final FixMessageBase message, final long timeout) {
		try {

			synchronized (pendingResponses) {
				final long cTime = System.currentTimeMillis();
				// Each wait may last the full timeout, but the loop condition bounds the total to
				// one timeout. The loop also absorbs spurious wakeups.
				while (pendingResponses.isEmpty() && cTime + timeout > System.currentTimeMillis()) {
					pendingResponses.wait(timeout);
					// if we're in the process of closing and we woke up then
					// break
					if (socket.isClosed()) {
						break;
					}
				} // while we don't have a response yet

				if (pendingResponses.isEmpty()) {

					// RESPONSE_RECEIVED is fired on a timeout too, before the cancelled check.
					listener.fireCommunicationEventOccurred(new StatusHolder(RequestState.RESPONSE_RECEIVED, null));
					// After cancel or a lost connection the caller gets null. Otherwise the
					// session is told of the timeout and SessionException is thrown.
					if (cancelled) {
						return null;
					} else {
						ConsoleLogger.println(" !!!!!!------!!!!!! timeout=" + timeout + " for the request: "
								+ (message != null && message.getMsgType() == MsgType.OAK_LOGON
										? maskPassword(message.toString()) : message));

						final StringBuffer buffer = new StringBuffer();
						buffer.append("An error occurred while loading data from the order entry server. \n");
						buffer.append("The operation has timed out. The status of your operation \n");
						buffer.append("cannot be determined by this program. You must call either \n");
						buffer.append("your broker or help desk to determine the status of this \n");
						buffer.append("operation. Your connection to the order entry server will be reset at this time. \n");

						if (message != null) {
							boolean logon = false;
							if (message.getMsgType() == MsgType.OAK_LOGON) {
								logon = true;
							}

							if (logon) {
								final String user = message.toString();
								final String safeUser = maskPassword(user);
								if (safeUser != null) {

									logger.logEntry(0, "Timeout waiting for ", safeUser.replace((char) 1, '|'));
								} else {
									logger.logEntry(0, "Timeout waiting for ", message.toString());
								}
							} else {
								logger.logEntry(0, "Timeout waiting for ", message.toString());
							}
						} else {
							logger.logEntry(0, "Timeout waiting for ", "multiple response request");
						}

						if (connectionCallback != null) {
							this.connectionCallback.disconnect(DisconnectReason.TIMEOUT);
						} else {
							fireStateChange(new AccountDescriptor(ConnectionState.DISCONNECTED, DisconnectReason.TIMEOUT,
									connectionCallback == null ? null : connectionCallback.getAccountSettings(), buffer
											.toString()));
						}

						throw new SessionException(ErrorCode.RESPONSE_TIMEOUT, null);
					}
				} else {

					listener.fireCommunicationEventOccurred(new StatusHolder(RequestState.RESPONSE_RECEIVED, null));
				}

				// Only reached with at least one response queued.
				return (FixResponse) pendingResponses.removeFirst();

			} // synchronized block for pendingResponses
		} catch (final Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Replaces the value of the password tag in a FIX message with asterisks.
	 *
	 * @param url
	 *            the message, delimited by SOH or by '|'
	 * @return the masked message, or the message itself if it cannot be masked
	 */
	private String maskPassword(final String url) {
		try {
			char delim1 = 1;// 0x001

			// Messages ending in '|' have already had SOH replaced, so '|' becomes the delimiter.
			if (url.contains("|") && url.endsWith("|")) {
				delim1 = '|';

			}
			final String msgTag = delim1 + FixTag.TAG_PASSWORD.toString() + "=";
			final String msg = url;
			final int start = msg.indexOf(msgTag);
			// The text from the delimiter before the password tag up to the next delimiter is
			// replaced by the tag and six asterisks. Without the tag, substring throws and the
			// message comes back unchanged.
			final int end = msg.indexOf(delim1, start + 1);
			final String passwordVal = msg.substring(start, end);// this will have
			// the password value
			// in it
			return msg.replace(passwordVal, msgTag + "******");
		} catch (final Throwable t) {
		}

		return url;
	}

	/**
	 * Send a FIX message to the server and wait for its response.
	 *
	 * @param message
	 *            the message to send
	 */
	public FixResponse sendRequest(final FixMessageBase message, final long timeout) {
		if (AppVersion.isDevelOrTest() && SwingUtils.isOnEventThread()) {
			System.err.println("Request in events thread in OakReceptionst: " + message.toString());
		}
		// Leftovers from earlier, possibly timed-out requests are dropped so they are not returned
		// as the answer to this one.
		disposePendingResponses();

		// Send message and return the response, in a time-out safe manner
		sendMessage(message);
		String request = "";
		try {
		    request = message.toString();
		} catch (Exception e) {
		    // we will ignore this exception
		}
		listener.fireCommunicationEventOccurred(new StatusHolder(RequestState.REQUEST_SENT, request));

		return awaitResponse(message, timeout);
	}

	/**
	 * The combined connection/messageProcessing thread.
	 */
	@Override
	public void doWork() {
		logger.logEntry(2, "OAKReceptionist", " Started successfuly!");

		while (messageReader.isActive()) {
			try {
				// keeps the IOException handler valid when read() does not declare it
				if (false) {
					throw (IOException) null;
				}
				final FixResponse response = messageReader.read();
				// reset the last activity time stamp
				synchronized (timeLock) {
					// Updated after every read, including reads that return null.
					lastActivityTime = System.currentTimeMillis();
				}

				if (response != null && response.getMsgType() != null) {

					if (response.getMsgType().equals(MsgType.RESEND_REQUEST)) {
						logger.logEntry(0, "OAKResponse", "Resend request received.");
					}

					if (response.getMsgType().equals(MsgType.REJECT)) {
						logger.logEntry(0, "OAKResponse", "Reject request received.");
					}

					// responses to requests go to pendingResponses, all other
					// messages to incomingMessages
					boolean storeResponse = true;

					final MsgType msgType = response.getMsgType();
					// Execution reports carrying a mass status request id always answer a request.
					// Fills, partial fills and trade cancels always go to the listeners.
					if (msgType.matchesCode(MsgType.EXECUTION_REPORT.toString())) {

						if (response.hasTag(FixTag.TAG_MASS_STATUS_REQ_ID)) {
							storeResponse = true;
						} else {
						final String execType = response.getString(FixTag.TAG_EXEC_TYPE);
						if (execType.equals(ExecType.EXEC_TYPE_FILLED.toString())
								|| execType.equals(ExecType.EXEC_TYPE_PARTIALLY_FILLED.toString())
								|| execType.equals(ExecType.EXEC_TYPE_TRADE_CANCEL.toString())) {
							// fills go to the listeners

							storeResponse = false;

						} else {

							if (execType.equals(ExecType.EXEC_TYPE_CANCELLED.toString())
									|| execType.equals(ExecType.EXEC_TYPE_PENDING_CANCEL.toString())) {

								// check to see if this corresponds to a modify
								// or cancel of an order that was initiated
								// here.

								String oakOrderId = null;
								if (response.hasTag(FixTag.TAG_ORDER_ID)) {

									oakOrderId = response.getString(FixTag.TAG_ORDER_ID);
								}

								// A cancel or pending cancel answers a request only when its order
								// id is tracked, and that answer consumes the entry.
								if (pendingOrderIds.contains(oakOrderId)) {
									// this was a cancel or modify that was
									// initiated here: it answers the request
									// and is removed from the pendingOrderIds
									// collection
									pendingOrderIds.remove(oakOrderId);
								} else {
									storeResponse = false;
								}
							} else if (execType.equals(ExecType.EXEC_TYPE_REJECTED.toString())) {
								String clientOrderId = null;
								if (response.hasTag(FixTag.TAG_CLIENT_ORDERID)) {

									clientOrderId = response.getString(FixTag.TAG_CLIENT_ORDERID);
								}
								if (pendingClientOrderIds.contains(clientOrderId)) {
									// this was a new that was sent from here.

									pendingClientOrderIds.remove(clientOrderId);

								} else {

									// not a valid rejection
									storeResponse = false;

								}

							} else if (execType.equals(ExecType.EXEC_TYPE_PENDING_REPLACE.toString())) {

								// pending replace reports are discarded
								ConsoleLogger.println("disposing message: " + response.toString());

								// Pending replace reports reach neither queue.
								continue;

							} else if (execType.equals(ExecType.EXEC_TYPE_RESTATED.toString())) {

								// restated reports answering an order status
								// request go to the waiting request, the
								// others to the listeners
								if (!"Response to Order Status Request".equals(response.getString(FixTag.TAG_TEXT))) {

									storeResponse = false;
								}
							} else if (execType.equals(ExecType.EXEC_TYPE_NEW.toString())) {

								OrderStatus os = null;
								if (response.hasTag(FixTag.TAG_ORDER_STATUS)) {

									os = OrderStatus.fromCode(response.getString(FixTag.TAG_ORDER_STATUS));
								}

								// New reports whose status is not in transit go to the listeners.
								// A new report without a status tag answers a request.
								if (os != null && !os.equals(OrderStatus.STATUS_IN_TRANSIT)) {
									storeResponse = false;
								}

								if (os != null && os.equals(OrderStatus.STATUS_IN_TRANSIT)) {
									if (response.hasTag(FixTag.TAG_CLIENT_ORDERID)) {
										final String clientOrderId = response.getString(FixTag.TAG_CLIENT_ORDERID);

										if (pendingClientOrderIds.contains(clientOrderId)) {
											// this was a new that was sent
											// from here.
											pendingClientOrderIds.remove(clientOrderId);
											storeResponse = true;

										}

										else {
											storeResponse = false;
										}
									} else if (response.hasTag(FixTag.TAG_OAK_ORIG_ORDER_ID)) {

										// oak uses this for modify orders
										final String oakOrigOrderId = response.getString(FixTag.TAG_OAK_ORIG_ORDER_ID);
										if (!pendingOrderIds.contains(oakOrigOrderId)) {
											if (logger != null) {
												logger.logEntry(0,
														"OAKReceptionist",
														"disposing message: " + response.toString());
											}

											// In-transit modifies for untracked original order ids
											// are dropped without being queued.
											continue;
										}
										// this was a modify that was
										// initiated here: remove it from
										// the pendingOrderIds collection
										pendingOrderIds.remove(oakOrigOrderId);
										storeResponse = true;
									}
								}
							}

						}
						}

					}

					// heartbeats answering a test request sent from here go to
					// the waiting request
					else if (msgType.equals(MsgType.HEARTBEAT)) {
						final String ts = response.getString(FixTag.TAG_TEST_REQUESTID);
						synchronized (pendingHeartbeats) {
							// A heartbeat answers a request only if its test request id is
							// registered. The entry is consumed.
							if (pendingHeartbeats.containsKey(ts)) {
								pendingHeartbeats.remove(ts);
							} else {
								storeResponse = false;

							}
						}
					} else if (msgType.equals(MsgType.TEST_REQUEST)) {
						storeResponse = false;
					} else if (msgType.equals(MsgType.SECURITY_DEFINITION)) {
						storeResponse = true;
					} else if (msgType.equals(MsgType.UD_POSITION_REPORT)) {
						storeResponse = true;
					} else if (msgType.equals(MsgType.MARKET_DATA_INCREMENTAL_REFRESH)) {
						storeResponse = false;
					}

					// Message types not matched above default to pendingResponses.
					if (storeResponse) {

						synchronized (pendingResponses) {
							pendingResponses.addLast(response);
							// notify rather than notifyAll, since only one request waits at a
							// time.
							pendingResponses.notify();

						}
					} else {

						synchronized (incomingMessages) {
							incomingMessages.addLast(response);
							incomingMessages.notify();

						}
					}
				}
			}

			catch (final IOException ex) {
				ErrorReporter.report(ex, getClass(), "OAKReceptionist: IOException");
				synchronized (stateLock) {
					// Marks the receptionist dead so a woken awaitResponse returns null.
					cancelled = Boolean.TRUE;
				}
				// During a deliberate close the state becomes DISCONNECTED with no reason.
				if (closing) {
					this.fireStateChange(new AccountDescriptor(ConnectionState.DISCONNECTED, null,
							connectionCallback == null ? null : connectionCallback.getAccountSettings()));

					logger.logException(0, "OAKReceptionist - disconnected", ex);

				}

				else {

					// While a request waits, that request is woken instead of a disconnect being
					// reported.
					if (this.waitingForResponse) {

						synchronized (pendingResponses) {
							pendingResponses.notify();
						}
					}

					else {
						if (connectionCallback != null) {

							connectionCallback.disconnect(DisconnectReason.CONNECTION_LOST);

						}

						else {

							fireStateChange(new AccountDescriptor(ConnectionState.DISCONNECTED,
									DisconnectReason.CONNECTION_LOST,
									connectionCallback == null ? null : connectionCallback.getAccountSettings()));

						}

					}

					logger.logException(0, "OAKReceptionist - IOException", ex);

				}
				break;

			}

			catch (final Throwable ex) {
				logger.logEntry(0, "OAKReceptionist: unknown exception", ex.toString());

				ErrorReporter.report(ex, getClass(), "OAKReceptionist: unknown exception");
			}
		}

		// Closing the socket before notifyAll lets waiters see isClosed and stop waiting.
		if (socket.isConnected()) {
			try {
				socket.close();
				synchronized (pendingResponses) {
					pendingResponses.notifyAll();
				}
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		try {
			inputStream.close();
		} catch (final IOException e1) {
			e1.printStackTrace();
		}

		try {
			outputStream.close();
		} catch (final IOException e1) {
			e1.printStackTrace();
		}

		logger.logEntry(0, "OAKReceptionist", "Terminating ...");

	}

	/** Takes the next received message or blocks if there is none.
	 * <p>
	 * <pre>
	 *  Precondition: None.
	 *  Postcondition: Removes a received message from the queue and returns it.
	 *  </pre>
	 *
	 * @return     The received message at the head of the queue.
	 * @throws InterruptedException
	 *             if interrupted while waiting
	 */
	public FixResponse takeMessage() throws InterruptedException {
		synchronized (incomingMessages) {

			while (incomingMessages.isEmpty()) {
				// Blocks with no time limit. The loop absorbs spurious wakeups.
				incomingMessages.wait();
			}
			return (FixResponse) incomingMessages.removeFirst();
		}
	}

	/**
	 * Discards the responses left over from earlier requests.
	 */
	private void disposePendingResponses() {
		synchronized (pendingResponses) {
			while (!pendingResponses.isEmpty()) {
				final FixResponse disposedMessage = (FixResponse) pendingResponses.removeFirst();
				ConsoleLogger.println("OAKReceptionist Disposed message: " + disposedMessage.toString());
				logger.logEntry(0, "OAKReceptionist", "Disposed message: " + disposedMessage.toString());
			} // while
		} // synchronized (pendingResponses)
	}

	/**
	 * Fire a state change from this conversation.
	 */
	private void fireStateChange(final AccountDescriptor ad) {
		// The state is stored before listeners are told, so they read the new value from
		// getConnectionState.
		this.connectionState = ad.getKind();
		listener.fireConnectionStatusUpdated(ad);
	}

	/**
	 * @param connectionState the connectionState to set
	 */
	public void setConnectionState(final ConnectionState connectionState) {
		this.connectionState = connectionState;
	}
	/**
	 * @return the connectionState
	 */
	public ConnectionState getConnectionState() {
		return this.connectionState;
	}

	/**
	 * T is inferred as RuntimeException at each call, and the cast is erased, so checked
	 * exceptions pass through unchanged without being declared. The return type lets callers write
	 * "throw rethrow(t)".
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
