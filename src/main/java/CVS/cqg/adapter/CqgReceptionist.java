package CVS.cqg.adapter;

import CVS.AppVersion;
import CVS.connection.ProxySettings;
import CVS.connection.SslSocketFactoryHolder;
import CVS.connection.auth.SocksSocket;
import CVS.i18n.Messages;
import CVS.r.api.ErrorCode;
import CVS.r.api.ErrorOrigin;
import CVS.r.api.SessionException;
import CVS.codec.EventDispatcher;
import CVS.codec.OrderFilter;
import CVS.order.event.RequestState;
import CVS.order.event.StatusHolder;
import CVS.order.ConnectionState;
import CVS.order.DisconnectReason;
import CVS.order.FeedSource;
import CVS.r.order.AccountDescriptor;
import CVS.fix.codes.ExecType;
import CVS.fix.codes.FixLogger;
import CVS.fix.codes.FixMessageBase;
import CVS.fix.codes.FixReader;
import CVS.fix.codes.FixResponse;
import CVS.fix.codes.FixTag;
import CVS.fix.codes.MsgType;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.SwingUtils;
import CVS.util.WorkerThread;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class CqgReceptionist extends WorkerThread
{
	private Socket socket;
	private DataOutputStream output;
	private DataInputStream input;
	
	/**
	 * Responses handed to the thread waiting in waitForResponse().
	 */
	private final LinkedList pendingResponses = new LinkedList();

	private final LinkedList messages = new LinkedList();
	private EventDispatcher listener;
	
	public HashMap pendingHeartbeats = new HashMap();
	
	private final Object cancelLock = new Object();
	
	/**
	 * Flag indicating a close operation has been requested 
	 * of this object
	 */
	private Boolean cancelled = Boolean.FALSE;
		
	private FeedSource connectionContext;
	private FixLogger logger = null;

	/**
	 * When set, a lost connection is reported as a disconnect without a reason.
	 */
	public boolean disconnectNotified = false;
	
	/**
	 * Flag that indicates that a logout is in progress; the logout response
	 * and a broken connection are then not reported as a disconnect.
	 */
	private boolean logoutInitiated = false;
	
	/**
	 * Current connection state.
	 */
	private volatile ConnectionState connectionState;
	
	/**
	 * Client order ids whose cancel reports are expected as responses.
	 */
	private Vector pendingOrderIds = new Vector();
	
	/**
	 * Client order ids whose new/rejected/replaced reports are expected
	 * as responses.
	 */
	private Vector pendingCancelIds = new Vector();
	
	private Vector listStatusIds = new Vector();
	
	/**
	 * Fill care request ids whose fill reports are expected as responses.
	 */
	private Vector fillCareIds = new Vector();
	
    private HashMap sessionMap = new HashMap();
    
    private final Object queueLock = new Object();

    private int retryCount = 0;
    
    private boolean running = true;
	private FixReader reader;
	private CqgConnectionHandler connectionHandler;
	private OrderFilter settings;
	private long lastActivityTime;

	private boolean fullStatusMode = false;
    
	public CqgReceptionist(EventDispatcher listener, FixLogger logger,
			FeedSource connectionContext, CqgConnectionHandler connectionHandler,
			OrderFilter settings) 
	{
		super("CQGReceptionist");
		this.connectionHandler = connectionHandler;
		this.settings = settings;
		this.logger = logger;
	    this.listener = listener;		
		this.connectionContext = connectionContext;
		lastActivityTime = System.currentTimeMillis();
		connectionState = ConnectionState.DISCONNECTED;
	}
    
    public long getLastActivityTime()
    {
    	synchronized (timeLock)
    	{
            return lastActivityTime;			
		}
    }

	public void connect(String host, int port) throws IOException
	{
		try
		{
		    ProxySettings proxy = ProxySettings.load();
		    
		    if (proxy != null && proxy.isEnabled())
		    {
		    	socket = new SocksSocket(host,port);
		    }
		    else
		    {
		    	socket = new Socket(host, port);
		    }
		    
			output = new DataOutputStream(socket.getOutputStream());
			input = new DataInputStream(socket.getInputStream());
			reader = new FixReader(input, logger, settings);
			reader.start();
		    start();
		}
		catch (Throwable th) 
		{
			throw rethrow(th);
		}
	}
	
    public void connectSsl(String host, int port, String username) 
    {
        try
        {
            ProxySettings proxy = ProxySettings.load();
            SSLSocketFactory ssf = SslSocketFactoryHolder.getInstance().getSocketFactory();
            	
            if (proxy != null && proxy.isEnabled())
            {
                socket = new SocksSocket(host,port);
            }
            else
            {
                try
                {
                    socket = ssf.createSocket(host, port);
                    ((SSLSocket) socket).startHandshake();
                }
                catch(Throwable t)
                {
                    ErrorReporter.report(t, this.getClass(), "exception for SSLSocket on " + host + ":" + port);
                    
                    if (t instanceof IOException)
                        throw (IOException) t;
                }
                
                BufferedWriter writer = null;
                try
                {
                    Certificate[] serverCerts = ((SSLSocket) socket).getSession().getPeerCertificates();
                    
                    String filenamePeerCerts = LogManager2.getInstance().getCurrentDirectory() + File.separatorChar + "PeerCerts_"+ username +".txt";
                    FileWriter unbufferedwriter = new FileWriter(filenamePeerCerts);
                    writer = new BufferedWriter(unbufferedwriter);
                    
                    for (int i = 0; i < serverCerts.length; i++)
                        writer.write(serverCerts[i].toString());
                    
                    writer.flush();
                }
	            catch(Throwable t)
	            {
	                ErrorReporter.report(t, this.getClass(), "exception writing peers certs for username " + username);
	            }
	            finally
	            {
	                try { writer.close(); } catch (Throwable t) { }
	            }
                
            }    
        
            output = new DataOutputStream(socket.getOutputStream());
            input = new DataInputStream(socket.getInputStream());
            reader = new FixReader(input, logger, settings);
            reader.start();
            start();
        }
        catch (Throwable th) 
        {
            throw rethrow(th);
        }
    }
    
	public boolean isConnected() 
	{
		if (socket == null) 
		{
			return false;
		}
		return socket.isConnected() && !socket.isClosed();
	}
	
	public void cancel()
	{
		logger.logEntry(0, "CQGReceptionist", "->Cancel");
		
        try
        {
    		synchronized (cancelLock)
    		{
    			cancelled = Boolean.TRUE;
    			if (reader != null)
    			{
    			    reader.stop();
    			}
    			socket.close();
    		}
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, this.getClass(), "CQGReceptionist->cancel()");
        }

        // Notify any blocks in waitForResponse().
        try
        {
    		synchronized (pendingResponses)
    		{
    			pendingResponses.notifyAll();
    		}
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
	}
		
	public void addPendingOrder(String clientOrderId)
	{
		if(!pendingOrderIds.contains(clientOrderId))    	
			pendingOrderIds.add(clientOrderId);
	}
	
	public void addPendingCancel(String clientOrderId)
	{
		pendingCancelIds.add(clientOrderId);
	}
	
	public void addListStatusId(String listId)
	{
		listStatusIds.add(listId);
	}
    
    public void addFillCareId( String fillCareId )
    {
        fillCareIds.add(fillCareId);
    }
    
    public void removeFillCareId( String fillCareId )
    {
        fillCareIds.remove(fillCareId);
    }
    
    public void setFullStatusMode(boolean val)
    {
    	fullStatusMode = val;
    }
    
    private String maskSensitiveData(String message)
    {
    	try
    	{
    		int separator = 1;//default
    		if (message.contains("|"))
    		{
    			if (message.endsWith("|"))
    				separator = '|';
    		}
    		
			String sensitiveAttribute = (char)separator + FixTag.TAG_RAW_DATA.toString() + "=";
			
			int sensitiveAttrIdx = message.indexOf(sensitiveAttribute);
			
			int sensitiveAttrEndIdx = message.indexOf(separator,(sensitiveAttrIdx + 1));
			
			String sensitivePartOriginal = message.substring(sensitiveAttrIdx, sensitiveAttrEndIdx);
			String sensitivePartMasked = sensitiveAttribute + "******";
			
			String maskedMessage = message.replace(sensitivePartOriginal, sensitivePartMasked);
			
			return maskedMessage;
    	}
    	catch(Throwable th)
    	{
    		return message;
    	}
    }

	/**
	 * Writes the message to the server and logs it; logon messages are
	 * logged with the raw data masked.
	 * @param fixMessage
	 */
	public synchronized void send(FixMessageBase fixMessage) throws IOException, SessionException
	{
		try 
		{
			String rawMessage = fixMessage.encode();
			output.writeBytes(rawMessage);
			output.flush();

			boolean isHeartBeat = false;
			boolean isLogon = false;
			
			if (fixMessage.getMsgType() == MsgType.HEARTBEAT)
				isHeartBeat = true;
			
			if (fixMessage.getMsgType() == MsgType.LOGON)
				isLogon = true;
			
			if (isLogon)
			{
				String newStrMessage = new String(rawMessage);
				
				String transformedMessage = maskSensitiveData(newStrMessage);
				
				if(transformedMessage != null)
					logger.logEntry(0, "Request", transformedMessage.replace('\u0001','|'), !isHeartBeat);
				else
					logger.logEntry(0, "Request", rawMessage.replace('\u0001','|'), !isHeartBeat);
			}
			else
				logger.logEntry(0, "Request", rawMessage.replace('\u0001','|'), !isHeartBeat);
		}
		catch (Throwable th) 
		{
			throw rethrow(th);
		}
	}
	
	public FixResponse waitForResponse(FixMessageBase request, long timeout) throws SessionException, InterruptedException
	{
		try 
		{
			synchronized (pendingResponses) 
			{
				long startTime = System.currentTimeMillis();
				while (pendingResponses.isEmpty() 
						&& startTime + timeout > System.currentTimeMillis()) 
				{
					pendingResponses.wait(timeout);
					if (socket.isClosed()) 
					{
						break;
					}
				}
				if (pendingResponses.isEmpty()) 
				{
					listener.fireCommunicationEventOccurred(
							new StatusHolder(RequestState.RESPONSE_RECEIVED,
									null));
					
					// No response because the receptionist has been
					// cancelled.  Just terminate.
                    if (cancelled) 
					{
						return null;
					}
										
					ConsoleLogger.println(" !!!!!!------!!!!!! timeout=" + timeout + " for the request: "
							+ (request != null && request.getMsgType() == MsgType.LOGON
									? maskSensitiveData(request.toString()) : request));
					StringBuffer sb = new StringBuffer();
					sb.append("An error occurred while loading data from the order entry server. \n");
					sb.append("The operation has timed out. The status of your operation \n");
					sb.append("cannot be determined by this program. You must call either \n");
					sb.append("your broker or help desk to determine the status of this \n");
					sb.append("operation. Your connection to the order entry server will be reset at this time. \n");
					
                    if (request != null)
                    {
                    	boolean isLogon = false;
                    	
                    	if (request.getMsgType() == MsgType.LOGON)
                    		isLogon = true;
            		
						if (isLogon)
						{
							String transformedMessage = maskSensitiveData(request.toString());
							
							if(transformedMessage != null)
								logger.logEntry(0, "Timeout waiting for ", transformedMessage.replace('\u0001','|'));
							else
								logger.logEntry(0, "Timeout waiting for ", request.toString());
						}
						else
							logger.logEntry(0, "Timeout waiting for ", request.toString());
                    }
                    else
                        logger.logEntry(0, "Timeout waiting for ", "multiple response request.");
                    
                    if(connectionHandler != null)
                    	connectionHandler.handleDisconnect(
                    	    DisconnectReason.TIMEOUT);
                    else
					    notifyConnectionState(ConnectionState.DISCONNECTED, 
					        DisconnectReason.TIMEOUT, connectionContext, 
					        sb.toString());
					
					throw new SessionException(ErrorOrigin.ADAPTER,
                                               connectionContext,
                                               ErrorCode.RESPONSE_TIMEOUT,
											   sb.toString());
				}
				listener.fireCommunicationEventOccurred(
						new StatusHolder(RequestState.RESPONSE_RECEIVED, null));
				return (FixResponse) pendingResponses.removeFirst();
			}
		}
		catch (Throwable th) 
		{
			throw rethrow(th);
		}
	}

	public FixResponse sendAndWait(FixMessageBase request, long timeout) throws IOException, SessionException, InterruptedException
	{
		if(AppVersion.isDevelOrTest() && SwingUtils.isOnEventThread())
			System.err.println("Request in events thread in CQGReceptionist: " 
			    + request.toString());
		
		disposePendingResponses();

		send(request);
		String sRequest = "";
		try
		{
			sRequest = request.toString();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		listener.fireCommunicationEventOccurred(
				new StatusHolder(RequestState.REQUEST_SENT, sRequest));
		return waitForResponse(request, timeout);
	}
		
	private Object timeLock = new Object();

	@Override
	public void doWork()
	{
		logger.logEntry(2, "CQGReceptionist", "Started successfuly!");
		while (running && reader.isActive())
		{
			try
			{
				FixResponse response = reader.read();
				if (response != null && response.getMsgType() != null)
				{
					synchronized(timeLock)
					{
						lastActivityTime = System.currentTimeMillis();		
					}
				 	
				 	if( response.getMsgType().equals(MsgType.RESEND_REQUEST) ) 
				 		logger.logEntry( 0, "CQGResponse", "Resend request received." );
				 	if( response.getMsgType().equals(MsgType.REJECT) )
				 		logger.logEntry( 0, "CQGResponse", "Reject request received." );
					
					// Responses flagged async go to the thread waiting in
					// waitForResponse(), all others to receiveMessage().
					boolean async = true;
					
					MsgType mt = response.getMsgType();
					// Handle orders, cancels, rejects and refusals
					if( mt.matchesCode(MsgType.EXECUTION_REPORT.toString()) )
					{
						String execType = response.getString(FixTag.TAG_EXEC_TYPE);
						// Handle partial/full fills
						if( execType.equals(ExecType.EXEC_TYPE_FILLED.toString()) ||
						    execType.equals(ExecType.EXEC_TYPE_PARTIALLY_FILLED.toString()) )
						{
                            String fillCareOrderRequestId = response.getString( FixTag.CQG_TAG_FILL_CARE_ORDER_REQUEST_ID );
                            if( fillCareOrderRequestId != null )
                            {
                                int indexOf = fillCareIds.indexOf( fillCareOrderRequestId );
                                if( indexOf >= 0 )
                                {
                                    async = true;
                                    fillCareIds.remove(indexOf);
                                }
                                else
                                {
                                    async = false;
                                }
                            }
                            else
                            {
                                async = false;
                            }
						}
						// Handle cancels
						else if( execType.equals(ExecType.EXEC_TYPE_CANCELLED.toString()) ||
						    execType.equals(ExecType.EXEC_TYPE_PENDING_CANCEL.toString()) )
						{
							String clientOrderId = null;
							if( response.hasTag(FixTag.TAG_CLIENT_ORDERID) )
								clientOrderId = response.getString(FixTag.TAG_CLIENT_ORDERID);
							if( pendingOrderIds.contains(clientOrderId) )
							{
								pendingOrderIds.remove(clientOrderId);
								async = true;
							}
							else
								async = false;
						}
						// Handle order book, child error/rejects
						else if( execType.equals(ExecType.EXEC_TYPE_NEW.toString()) || 
								 execType.equals(ExecType.EXEC_TYPE_REJECTED.toString()) || 
								 execType.equals(ExecType.EXEC_TYPE_REPLACED.toString()) || 
								 execType.equals(ExecType.EXEC_TYPE_SUSPENDED.toString()) || 
								 execType.equals(ExecType.EXEC_TYPE_PENDING_NEW.toString()) )
						{
							
							String clientOrderId = null;
							if( response.hasTag(FixTag.TAG_CLIENT_ORDERID) )
								clientOrderId = response.getString(FixTag.TAG_CLIENT_ORDERID);
							if( pendingCancelIds.contains(clientOrderId) )
							{
								pendingCancelIds.remove(clientOrderId);
								async = true;
							}
							else
								async = false;
						}
						// Handle generic ExecType
						else if(execType.equals(ExecType.EXEC_TYPE_PENDING_REPLACE.toString()))
						{
				        	if(!fullStatusMode)
				        	{
				            	ConsoleLogger.println("CQGReceptionist disposing message: " 
				                	            + response.toString());
				        		continue;
				        	}
				        	else
				        	{
				        		String targetCompId = response.getString(FixTag.TAG_TARGET_COMPID);
				        		String deliverToSubId = response.getString(FixTag.TAG_DELIVER_TO_SUB_ID);
				        		if (targetCompId.equalsIgnoreCase(deliverToSubId))
				        			async = true;
				        	}
						}
						else if(execType.equals(ExecType.EXEC_TYPE_RESTATED.toString()))
						{
							if("Response to Order Status Request".equals(response.getString(FixTag.TAG_TEXT)))
								async = true;
							else
								async = false;
						}
						else if(execType.equals(ExecType.EXEC_TYPE_EXPIRED.toString()))
							async = false;
						else if(execType.equals(ExecType.EXEC_TYPE_ORDER_STATUS.toString()) && !fullStatusMode)
							async = false;
						else
							async = true;
					}
					// Handle order cancel rejects
					else if( mt.equals(MsgType.ORDER_CANCEL_REJECT) )
					{
						String clientOrderId = null;
						if( response.hasTag(FixTag.TAG_CLIENT_ORDERID) )
							clientOrderId = response.getString(FixTag.TAG_CLIENT_ORDERID);
						if( pendingOrderIds.contains(clientOrderId) )
						{
							pendingOrderIds.remove(clientOrderId);
							async = true;
						}
						else if( pendingCancelIds.contains(clientOrderId) )
						{
							pendingCancelIds.remove(clientOrderId);
							async = true;
						}
						else if( fillCareIds.contains( clientOrderId ) )
						{
							async = true;
                            fillCareIds.remove(clientOrderId);
						}
						else
							async = false;
					}
					else if( mt.equals(MsgType.LIST_STATUS) )
					{
						if(fullStatusMode)
							async = true;
						else
						{
							String listId = response.getString(FixTag.TAG_LIST_ID);
							if( listStatusIds.contains(listId) )
							{
								async = true;
								listStatusIds.remove(listId);
							}
							else
								async = false;
						}
					}
					// Handle heartbeat
					else if( mt.equals(MsgType.HEARTBEAT) )
					{
						String reqId = response.getString(FixTag.TAG_TEST_REQUESTID);
						synchronized(pendingHeartbeats)
						{
							if( pendingHeartbeats.containsKey(reqId) )
							{
								pendingHeartbeats.remove(reqId);
								async = true;
							}
							else
								async = false;
						}
					}
					
					// Handle news
					if( mt.equals(MsgType.NEWS) )
					{
						async = false;
					}
					
					// Handle test request
					else if( mt.equals(MsgType.TEST_REQUEST) )
					{
						async = false;
					}
					// Handle cfi security defs
					else if( mt.equals(MsgType.SECURITY_DEFINITION) )
					{
						async = true;
					}
					// Handle user defined messages
					else if( mt.equals(MsgType.UD_POSITION_REPORT) )
					{
						pendingHeartbeats.containsKey("ID1");
						async = true;
					}
					// handle market data
					else if( mt.equals(MsgType.MARKET_DATA_INCREMENTAL_REFRESH) )
					{
						async = false;
					}
					
					// Handle resend request
					if( mt.equals(MsgType.RESEND_REQUEST) )
					{
						async = false;
					}
					
					// Handle logout
					if( mt == MsgType.LOGOUT)
					{
						if(logoutInitiated)
							async = true;
						else
						{
							String retText = response.getString(FixTag.TAG_TEXT);
							if(retText != null && CqgOrderEntryConfig.isConcurrentSessionText(retText))				
							{
								StringBuffer buffer = new StringBuffer();
					            HashMap params = new HashMap();	
					            params.put("lineSeparator", "\n");
					            buffer.append(Messages.getMessage("RANAdapter", "message_disconect", params)); 
								String customMessage = buffer.toString();
								notifyConnectionState(ConnectionState.DISCONNECTED, DisconnectReason.SERVER_ACTION_CONNECTED_FROM_SOMEWHERE_ELSE, connectionContext, customMessage);
							}
							else
							    notifyConnectionState(ConnectionState.DISCONNECTED, DisconnectReason.SERVER_ACTION_UNKNOWN_REASON, connectionContext, response.getString(FixTag.TAG_TEXT));                        
						}								
					}
					
					// Pass off to the correct handler
					if( async )
					{
						synchronized (pendingResponses) 
						{
							pendingResponses.addLast(response);
							pendingResponses.notify();
						}
					}
					else
					{
						synchronized (messages) 
						{
							messages.addLast(response);
							messages.notify();
						}
					}
				}
			}
			catch (IOException e) 
			{
				ErrorReporter.report(e, this.getClass(), "CQGReceptionist: IOException");
				
				// Have to set the cancelled flag and
				// notify anyone waiting.
				synchronized(cancelLock)
				{
					cancelled = Boolean.TRUE;
				}
                
                if (disconnectNotified)
                {
                    DisconnectReason disconnectReso = null;                    
                    notifyConnectionState(ConnectionState.DISCONNECTED, disconnectReso, connectionContext, null);
                    logger.logException(0, "CQGReceptionist- disconnected", e);
                }
                else
                {
                	if(logoutInitiated)
                	{
                		synchronized (pendingResponses) 
						{
							pendingResponses.notify();
						}
                	}
                	else if(connectionHandler != null)
                		connectionHandler.handleDisconnect(
                		    DisconnectReason.CONNECTION_LOST);
                	else
					    notifyConnectionState(ConnectionState.DISCONNECTED, 
					        DisconnectReason.CONNECTION_LOST, 
					        connectionContext, null);	


					logger.logException(0, "CQGReceptionist - IOException", e);
                }
				break;
			}
			catch (Throwable th) 
			{
				logger.logEntry(0, "CQGReceptionist: unknown exception", th.toString());
		        ErrorReporter.report(th, this.getClass(), "CQGReceptionist: unknown exception");
			}
		}
		if( socket.isConnected() )
		{
			try {
				socket.close();
				synchronized (pendingResponses) 
				{
					pendingResponses.notifyAll();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		logger.logEntry(0, "CQGReceptionist", "Terminating ... ");
	}
	
	public FixResponse receiveMessage() throws InterruptedException
	{
		synchronized (messages)
		{
			while (messages.isEmpty() && running)
			{
				messages.wait();
			}
			if (running)
			{
				return (FixResponse) messages.removeFirst();
			}
			else
			{
				return null;
			}
		}
	}
	
	private void notifyConnectionState( ConnectionState connectionState, 
		    							DisconnectReason reason, 
		    							FeedSource feedSource, 
		    							String errText )
	{
		this.connectionState = connectionState;
		AccountDescriptor acc = new AccountDescriptor( 
								connectionState, 
								reason, 
								connectionHandler==null?null:connectionHandler.getFeedSource(),
								errText );
		listener.fireConnectionStatusUpdated(acc);
	}
	
	private void disposePendingResponses()
	{
		FixResponse response;
		synchronized (pendingResponses) 
        {
            while (!pendingResponses.isEmpty()) 
            {
            	response = (FixResponse) pendingResponses.removeFirst();
                ConsoleLogger.println("CQGReceptionist Disposed message: " + response.toString() );
            	logger.logEntry(0, "CQGReceptionist", "Disposed message: " + response.toString() );
            }
        }
	}
	
	public void shutdown()
	{
		running = false;
		synchronized (messages)
		{
			if( messages != null )
				messages.notify();
		}
	}
	
	public void setLogoutInitiated(boolean val)
	{
		logoutInitiated = val;
	}
	
	public void setConnectionState(ConnectionState conState)
	{
		connectionState = conState;
	}
	
	public ConnectionState getConnectionState()
	{
		return connectionState;
	}
	
	public boolean isExecReportAsync( FixResponse response )
	{
		boolean async = true;
		try
		{
			if( response.getMsgType().matchesCode(MsgType.EXECUTION_REPORT.toString()) )
			{
				String execType = response.getString(FixTag.TAG_EXEC_TYPE);
				// Handle partial/full fills
				if( execType.equals(ExecType.EXEC_TYPE_FILLED.toString()) ||
				    execType.equals(ExecType.EXEC_TYPE_PARTIALLY_FILLED.toString()) )
				{
					async = false;
				}
				// Handle cancels
				else if( execType.equals(ExecType.EXEC_TYPE_CANCELLED.toString()) ||
				    execType.equals(ExecType.EXEC_TYPE_PENDING_CANCEL.toString()) )
				{
					String clientOrderId = null;
					if( response.hasTag(FixTag.TAG_CLIENT_ORDERID) )
						clientOrderId = response.getString(FixTag.TAG_CLIENT_ORDERID);
					if( pendingOrderIds.contains(clientOrderId) )
						async = true;
					else
						async = false;
				}
				// Handle order book, child error/rejects
				else if( execType.equals(ExecType.EXEC_TYPE_NEW.toString()) || 
						 execType.equals(ExecType.EXEC_TYPE_REJECTED.toString()) || 
						 execType.equals(ExecType.EXEC_TYPE_REPLACED.toString()) || 
						 execType.equals(ExecType.EXEC_TYPE_SUSPENDED.toString()) || 
						 execType.equals(ExecType.EXEC_TYPE_PENDING_NEW.toString()) )
				{
					String clientOrderId = null;
					if( response.hasTag(FixTag.TAG_CLIENT_ORDERID) )
						clientOrderId = response.getString(FixTag.TAG_CLIENT_ORDERID);
					if( pendingCancelIds.contains(clientOrderId) )
						async = true;
					else
						async = false;
				}
				else if(execType.equals(ExecType.EXEC_TYPE_PENDING_REPLACE.toString()))
				{
		        	if(fullStatusMode)
		        	{
		        		String targetCompId = response.getString(FixTag.TAG_TARGET_COMPID);
		        		String deliverToSubId = response.getString(FixTag.TAG_DELIVER_TO_SUB_ID);
		        		if (targetCompId.equalsIgnoreCase(deliverToSubId))
		        			async = true;
		        	}
				}
				else if(execType.equals(ExecType.EXEC_TYPE_RESTATED.toString()))
				{
					if("Response to Order Status Request".equals(response.getString(FixTag.TAG_TEXT)))
						async = true;
					else
						async = false;
				}
				else if(execType.equals(ExecType.EXEC_TYPE_EXPIRED.toString()))
					async = false;
				else if(execType.equals(ExecType.EXEC_TYPE_ORDER_STATUS.toString()) && !fullStatusMode)
					async = false;
				else
					async = true;
			}
			// Anything other than an execution report
			else 
				async = true;
		}
		catch( Exception ex)
		{
            ErrorReporter.report(ex, this.getClass(), "CQGReceptionist.isExecReportAsynch() exception for " 
                + "response: " + response);
		}
		return !async;				
	}
	
	/**
	 * Rethrows any throwable unchanged without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
	
}
