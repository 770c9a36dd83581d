/*
 * Central singleton for the local QEL socket server. startServer launches a ServerThread that
 * accepts clients into connections, and broadcast pushes changed values to every connection.
 * Symbol topics live in subscriptions, reference-counted through acquireSubscription and
 * releaseSubscription, which connections call as clients request and release symbols.
 * SubscriptionListeners hear when a topic is created or dropped. Chart subscriptions and their
 * attribute listeners sit in separate maps keyed by the upper-cased chart title.
 */
package CVS.k.server;

import CVS.chart.AttributeSource;
import CVS.chart.ColumnSource;
import CVS.excel.ExcelRegistry;
import CVS.excel.chart.ChartManager;
import app.rtd.topic.Topic;
import app.rtd.topic.TopicFactory;
import app.rtd.topic.TopicUpdater;
import CVS.util.ErrorReporter;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public class QelServer
{
	protected ServerSocket serverSocket;
	protected LinkedList connections;
	protected ServerThread acceptor;
	protected Vector listeners;
	protected TopicUpdater subscriptionManager; 
	
	protected HashMap subscriptions;			// topics by symbol
	protected HashMap chartSubscriptions;		// chart subscriptions by chart name
	protected HashMap chartListeners;			// attribute sources per chart name, keyed by attribute name
	
	private ChartManager requestFactory = ChartManager.getInstance();
	private static volatile QelServer instance = null;
	
	private QelServer()
	{
	    super();
	    
	    subscriptionManager = new TopicUpdater(this);
	    subscriptions = new HashMap();
		chartSubscriptions = new HashMap();
		chartListeners = new HashMap();
		
		connections = new LinkedList();
		listeners = new Vector();
	}
		
	/**
	 * Creates the single instance on the first call.
	 */
	public static QelServer getInstance()
	{
	    if(instance == null)
	        instance = new QelServer();
		
		return instance;
	}
	
	private void notifySubscribed(String symbol)
	{
		for(int i = 0; i < listeners.size(); i++)
			((SubscriptionListener)listeners.get(i)).onSubscribe(symbol);
	}
	
	private void notifyUnsubscribed(String symbol)
	{
		for(int i = 0; i < listeners.size(); i++)
			((SubscriptionListener)listeners.get(i)).onUnsubscribe(symbol);
	}
	
	/**
	 * The COM adaptor's availability is only logged, and startup continues either way. stopServer
	 * runs first, so a restart drops the old acceptor, connections and socket before the new
	 * acceptor binds a port.
	 */
	public void startServer()
	{	
		try 
		{
			if(ExcelRegistry.isRtdRegistered())
			{
				EventLog.logEvent("QEL COM Adaptor is available");
			}
			else
			{
				EventLog.logEvent("QEL COM Adaptor is NOT available");
			}
		}
		catch (Throwable error) 
		{
			ErrorReporter.report(error, getClass(), "QELServer.serverStart()");
		}
		
		stopServer();
		
		acceptor = new ServerThread(this);

      subscriptionManager.execute();
		acceptor.start();
	}
	
	/**
	 * requestStop is set before the server socket is closed. The accept call that the close
	 * interrupts then ends without the acceptor reporting an error, and its loop exits.
	 */
	public void stopServer()
	{
	    subscriptionManager.stop();
	    if(acceptor != null)
		{
			acceptor.requestStop();
			acceptor = null;
		}
	    
	    // Each close releases that client's subscriptions, so topics can be dropped here before
	    // the list is cleared.
	    synchronized (connections)
		{
			for (ClientConnection connection : (LinkedList<ClientConnection>) connections) {
				connection.close();
			}
			connections.clear();
		}
			
		if (serverSocket != null) {
			try {
				serverSocket.close();
				serverSocket = null;
			} catch (IOException error) {
				error.printStackTrace();
			}
		}
	}
	
	/**
	 * Connections are copied under the lock and sent to outside it. A failed send calls
	 * removeConnection, which would otherwise change the list during iteration. An exception from
	 * one client is reported without stopping delivery to the rest.
	 */
	public void broadcast(Hashtable changes)
	{  
		try
		{
			LinkedList snapshot;
			synchronized (connections)
			{
				snapshot = new LinkedList(connections);
			}
			for(Iterator itr = snapshot.iterator();  itr.hasNext();)
			{
				ClientConnection connection = (ClientConnection)itr.next();
				
				try
				{
					connection.sendUpdates(changes);
				}
				catch(Exception e)
				{
					ErrorReporter.report(e, this.getClass());
				}
			}
		}
		catch(Throwable e)
		{
			ErrorReporter.report(e, this.getClass());
		}
	}
	
	/**
	 * Closing first releases the client's subscriptions; a repeated call returns early inside
	 * close because active is already false.
	 */
	public void removeConnection(ClientConnection connection)
	{
		connection.close();
		synchronized (connections)
		{
			connections.remove(connection);
		}
	}
	
	public Iterator connectionIterator()
	{
		return connections.iterator();
	}
	
	public TopicUpdater getSubscriptionManager()
	{
		return subscriptionManager;
	}
	
	public ChartManager getRequestFactory()
	{
		return requestFactory; 
	}
	
	/**
	 * Keys by upper-cased title, so titles differing only in case share one entry, and a later
	 * source with the same title replaces the earlier entry.
	 */
	public void addChartSubscription(ColumnSource source)
	{
		if(source == null) return;
		String chartName = source.getTitle();
		if(chartName == null) return;
		chartName = chartName.toUpperCase();
		
		chartSubscriptions.put(chartName, new ChartSubscription(this, source));		
	}

	/**
	 * Disposes the subscription, which strips its handlers' topics from subscriptions, before
	 * dropping the map entry.
	 */
	public void removeChartSubscription(ColumnSource source)
	{
		if(source == null) return;
		String chartName = source.getTitle();
		if(chartName == null) return;
		chartName = chartName.toUpperCase();
		
		if(chartSubscriptions.containsKey(chartName))
		{
			ChartSubscription subscription = (ChartSubscription)chartSubscriptions.get(chartName);
			subscription.dispose();			
			chartSubscriptions.remove(chartName);
		}			
	}
	
	/**
	 * chartListeners maps a chart name to an inner map from attribute name to source. The inner
	 * map is created with the first listener, and a second source with the same attribute name
	 * replaces the first.
	 */
	public void addListener(ColumnSource source, AttributeSource attrSource)
	{
		if(source == null || attrSource == null) return;
		String chartName = source.getTitle();
		if(chartName == null) return;
		chartName = chartName.toUpperCase();
		
		HashMap listeners = null;
		if(chartListeners.containsKey(chartName))
			listeners = (HashMap)chartListeners.get(chartName);
		else
		{
			listeners = new HashMap();
			chartListeners.put(chartName, listeners);
		}
		
		listeners.put(attrSource.getName(), attrSource);		
	}
	
	/**
	 * When the last attribute listener goes, the chart's inner map is removed too.
	 */
	public void removeListener(ColumnSource source, AttributeSource attrSource)
	{
		if(source == null || attrSource == null) return;
		String chartName = source.getTitle();
		if(chartName == null) return;
		chartName = chartName.toUpperCase();
		
		HashMap listeners = (HashMap)chartListeners.get(chartName);
		if(listeners != null)
		{
			listeners.remove(attrSource.getName());
			
			if(listeners.size() == 0)
				chartListeners.remove(chartName);
		}				
	}
	
	/**
	 * Gives back one reference; only when the topic reports itself unused is it closed, forgotten
	 * and announced to listeners. An unknown symbol is ignored, and listeners run while
	 * subscriptions is locked.
	 */
	public void releaseSubscription(String symbol)
	{
		synchronized(subscriptions)
		{
			if(subscriptions.containsKey(symbol))
			{
				Topic topic = (Topic)subscriptions.get(symbol);

				topic.release();
				if(topic.isUnused())
				{
					topic.markClosed();
					
					subscriptions.remove(symbol);
					
					notifyUnsubscribed(symbol);
				}
			}
		}
	}
	
	/**
	 * A known symbol gains a reference, while an unknown one gets a new topic from TopicFactory,
	 * stored only when non-null. Listeners hear of the subscription even when no topic could be
	 * created, and all of this runs while subscriptions is locked.
	 */
	public void acquireSubscription(String symbol)
	{
			synchronized(subscriptions)
		{
			if(subscriptions.containsKey(symbol))
			{
				Topic topic = (Topic)subscriptions.get(symbol);
				topic.acquire();
			}
			else
			{
				Topic topic = null;
				topic = TopicFactory.getInstance().createTopic(symbol, this);
				if(topic != null) 
				{
					subscriptions.put(symbol, topic);
					RtdLinks.logTopicServerSide(symbol);
				}
				
				notifySubscribed(symbol);
			}
		}
	}
}
