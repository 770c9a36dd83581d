/*
 * Serves one local client socket with two threads: run reads messages into a queue, and a
 * ClientProcessor takes them through takeMessage and passes each to handleMessage. The
 * subscriptions map holds the latest value of each symbol the client asked for, null until the
 * first update. getOrRequest and unsubscribe keep this map in step with QelServer's reference
 * counts. open must be called once to create the streams and start both threads; close gives back
 * the server subscriptions and shuts the socket.
 */
package CVS.k.server;

import CVS.k.b.a.functions.dom.DomSubscriptionManager;
import CVS.k.b.a.a.quote.QuoteEstimationRegistry;
import CVS.util.ErrorReporter;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ClientConnection extends Thread
{
	Socket socket;
	private QelServer server;
	private BufferedWriter writer;
	private DataInputStream reader;
	/**
	 * Symbol to last sent value; a key present with a null value means requested but not yet
	 * updated.
	 */
	private HashMap subscriptions; 
	private String clientVersion = null;
	private String clientSender = null;
	/**
	 * Set by open and cleared by close; the read loop, the processor loop, takeMessage and send
	 * all stop once it is false.
	 */
	boolean active;
	
	/**
	 * Messages read by run and waiting for the processor thread; run and takeMessage both lock on
	 * this list.
	 */
	private LinkedList incomingMessages;
	/**
	 * Guards the test-and-clear of active in close, so only the first caller goes on to release
	 * subscriptions and close the streams.
	 */
	private Object incomingLock;
	
	public ClientConnection(QelServer server, Socket socket) 
	{
		incomingLock = new Object();
		incomingMessages = new LinkedList();
		
		subscriptions = new HashMap();
		this.socket = socket;
		this.server = server;
		
		setName("QEL Client");
	}
	
	/**
	 * The streams must exist before either thread starts, since run reads while handleMessage may
	 * write at the same time. If the streams cannot be opened, the error is reported and active
	 * stays false.
	 */
	public void open()
	{
		try {
			reader = new DataInputStream(socket.getInputStream());
			writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
			
			active = true;
			
			new ClientProcessor(this).start();
			start();
		} 
		catch (Throwable error) 
		{
			ErrorReporter.report(error, getClass());
		}
	}
	
	public void close()
	{
		synchronized(incomingLock)
		{
			if(!active) return;
			
			active = false;
			incomingLock.notifyAll();
		}
		
		// Wakes a processor blocked in takeMessage so it sees active is false and returns null.
		synchronized(incomingMessages)
		{
			incomingMessages.notifyAll();
		}
		
		synchronized(subscriptions)
		{
			// Each symbol this connection still holds gives back one server reference. The local
			// map is not cleared; the active check above keeps this from running twice.
			Set keys = subscriptions.keySet();
			for(Iterator itr = keys.iterator();  itr.hasNext();)
			{
				String symbol = (String)itr.next();
				server.releaseSubscription(symbol);
			}
		}
		
		// Pushes out the unregistrations caused by the releases above.
		QuoteEstimationRegistry.getInstance().flushUnregistrations(); 
		DomSubscriptionManager.getInstance().flushPendingUnsubscriptions();
			
		try 
		{
			writer.close();
		} 
		catch (IOException error) 
		{
			ErrorReporter.report(error, getClass());
		}
		
		try 
		{
			reader.close();
		} 
		catch (IOException error) 
		{
			ErrorReporter.report(error, getClass());
		}
		
		try 
		{
			socket.close();
		} 
		catch (IOException error) 
		{
			ErrorReporter.report(error, getClass());
		}
	}
		
	/**
	 * Each changed key is checked against this client's subscriptions. A held key updates the
	 * stored value and gets its own "upd" message, so three subscribed keys in changes send three
	 * messages. The messages are written only after the subscriptions lock is released.
	 */
	public void sendUpdates(Map changes)
	{
		if(!active) return;
		if(changes == null || changes.size() == 0) return;
		Message2 messages[] = new Message2[changes.size()];
		
		synchronized(subscriptions)
		{
			int index = 0;
			Set updateKeys = changes.entrySet();
			for(Iterator itr = updateKeys.iterator(); itr.hasNext();)
			{
				Map.Entry entry = (Map.Entry)itr.next();
				String key = (String)entry.getKey();
				String value = (String)entry.getValue();
				
				if(subscriptions.containsKey(key))
				{				
					subscriptions.put(key, value);
					if(messages[index] == null)
						messages[index] = new Message2();
					
					messages[index].put("#f", "upd");
					messages[index].put(key, value);
				}
					
				// The index moves for every entry, subscribed or not, so unsubscribed keys leave
				// null slots that the send loop below skips.
				index++;
			}
			
		}
		
		for(int i = 0; i < messages.length; i++)
        {
            if(messages[i] == null || messages[i].isEmpty())
                continue;    
                    	
            send(messages[i].toString());
        }
	}
	
	/**
	 * Returns the stored value if the symbol is already tracked. Otherwise it records a null
	 * placeholder and acquires one server subscription, so repeated requests from one client
	 * acquire only once.
	 */
	public String getOrRequest(String symbol)
	{
		synchronized(subscriptions)
		{
			if(subscriptions.containsKey(symbol))
			{
				return (String)subscriptions.get(symbol);
			}
			else
			{
				subscriptions.put(symbol, null);
				server.acquireSubscription(symbol);
				
				return null; 
			}
		}
	}
	
	public void unsubscribe(String symbol)
	{
		synchronized(subscriptions)
		{
			if(subscriptions.containsKey(symbol))
			{
				subscriptions.remove(symbol);
				server.releaseSubscription(symbol);
			}
		}
	}
	
	/**
	 * Per-connection prefix string, also used as the lock for writes.
	 */
	private static int id = 0;
	private String logPrefix = "[" + id++ + "] ";
	
	
	/**
	 * Writes and flushes under the per-connection lock, so replies from the processor thread and
	 * broadcasts from other threads do not interleave. Any failure drops the whole connection
	 * through the server.
	 */
	public void send(String message)
	{
		if(!active) return;
		
		try 
		{
			synchronized(logPrefix)
			{
				writer.write(message);
				
				writer.flush();
			}
				
		} 
		catch (Throwable error) 
		{
			ErrorReporter.report(error, getClass());
			server.removeConnection(this);
		}
	}
	
	/**
	 * The first message fixes the client's version and sender for logging, defaulting to
	 * "unknown". A "ping" is answered with a ping. For "req" and "rel" each field name is
	 * subscribed or released, the values are ignored, and the registries are flushed once for the
	 * whole batch. "bye" removes the connection.
	 */
	public synchronized void handleMessage(Message2 message)
	{
    	if(message == null)
    		return;
		
		if(clientVersion == null)
		{
			clientVersion = message.getVersion();
			if(clientVersion == null)
				clientVersion = "unknown";
			
			EventLog.logEvent("Client version set to " + clientVersion);
		}
		
		if(clientSender == null)
		{
			clientSender = message.getSender();
			if(clientSender == null)
				clientSender = "unknown";
			
			EventLog.logEvent("Client sender set to " + clientSender);
		}
		
		if(message.getType().equals("ping"))
        {
            Message2 pong = new Message2();
            pong.setType("ping");

            send(pong.toString());
        }
    	
    	if(message.getType().equals("req"))
    	{
    	   	Message2 response = new Message2();
    		response.setType("upd");
    		    		
    		Vector keys = message.getKeyNames();
    		
    		for(int i = 0; i < keys.size(); i++)
    		{
        		String key = (String)keys.get(i);
        		this.getOrRequest(key);
    		}
    		
    		QuoteEstimationRegistry.getInstance().flushRegistrations();
    		DomSubscriptionManager.getInstance().flushPendingSubscriptions();
		}
    	if(message.getType().equals("rel"))
    	{
    		Vector keys = message.getKeyNames();
    		
    		for(int i = 0; i < keys.size(); i++)
    		{
        		String key = (String)keys.get(i);
        		this.unsubscribe(key);
    		}
    		
    		QuoteEstimationRegistry.getInstance().flushUnregistrations(); 
    		DomSubscriptionManager.getInstance().flushPendingUnsubscriptions();
    	}
		if(message.getType().equals("bye"))
		{
			server.removeConnection(this);
			
			QuoteEstimationRegistry.getInstance().flushUnregistrations();
			DomSubscriptionManager.getInstance().flushPendingUnsubscriptions();
		}
	}
	
	/**
	 * Blocks until a message arrives or the connection closes. Returns null once closed with
	 * nothing left queued, and handleMessage ignores a null.
	 */
	public Message2 takeMessage() throws InterruptedException
	{
		if(!active) return null;
		
		synchronized(incomingMessages)
		{
			while(incomingMessages.isEmpty() && active)
			{			
				incomingMessages.wait();
			}
			
			if(!active && incomingMessages.isEmpty())
				return null;
				
			return (Message2)incomingMessages.removeFirst();
		}
		
	}
	
	/**
	 * Keeps reading until active goes false; a read error, such as the stream ending, is reported
	 * and the connection is removed.
	 */
	public void run()
	{
		try 
		{
			while(socket.isConnected() && active)
			{
				Message2 message = Message2.read(reader);
				
				synchronized(incomingMessages)
				{
					incomingMessages.addLast(message);
					// Wakes the processor thread waiting in takeMessage.
					incomingMessages.notify();
				}
			}
			
			server.removeConnection(this);
		} 
		catch (Throwable error) 
		{
			ErrorReporter.report(error, getClass());
			server.removeConnection(this);
		}
	}
}
