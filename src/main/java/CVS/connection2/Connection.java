package CVS.connection2;

import CVS.util.WorkerThread;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;
import CVS.util.SwingUtils;
import CVS.connection.ZlibOutputStream;
import CVS.connection.InflatingInputStream;
import CVS.connection.EventsThreadException;
import CVS.collections.ObjectList;
import CVS.order.text.OeLogger;
import CVS.xml.XmlNode;
import CVS.xml.XmlStreamReader;
import CVS.xml.XmlStreamWriter;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 *  This is the TCP/IP connection that sends and receives XML messages to/from a server.
 */

public class Connection
{
  // hooks to XML streams
  XmlStreamReader reader;
  XmlStreamWriter writer;

  // the socket
  private Socket socket;

  // are we connected
  boolean connected;
  
  // request counter
  private int requestCounter;

  // shared listener list for all types
  private ObjectList listeners = new ObjectList();

  // our scheduler
  private TimerGroup scheduler = TimerRegistry.getInstance().getDefaultGroup();
  
  // we use this to ensure that we are continually sending data to the other side
  // of the line; a heartbeat is sent every 30 seconds.
  HeartbeatTask heartbeat;
  
  // Optional logger
  OeLogger logger;
  
  public boolean connect(String host, int port)
  {
    // A second connect while connected returns false and keeps the existing socket.
    if (connected)
    {
      return false;
    }

    try
    {
      // Request ids restart at 0 on each new connection.
      requestCounter = 0;
      socket = new Socket(host, port);
      String name = socket.getInetAddress() + ":" + socket.getPort();
      writer = new MessageWriter(new BufferedOutputStream(new ZlibOutputStream(socket.getOutputStream())));
      reader = new XmlStreamReader(name, new InflatingInputStream(socket.getInputStream()), null);
      if (socket.isConnected())
      {
        connected = true;

        // start the thread serving this connection
        new ComponentsContingency(this, name).start();

        // create and execute a heartbeat
        heartbeat = new HeartbeatTask(this);
        // The first heartbeat is due at once (delay 0), then every 30000 ms.
        scheduler.scheduleRepeating(heartbeat, 0, 30000);

        // notify we connected
        notifyConnected();
        
        return true;
      }
      else
      {
        return false;
      }
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
      return false;
    }
  }

  public boolean disconnect()
  {
    // Returns false when not connected, so a repeated disconnect notifies no listener.
    if (!connected)
    {
      return false;
    }
    try
    {
      socket.close();
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();      
    }
    // notify we disconnected
    connected = false;
    
    // cancel the heartbeat
    if (heartbeat != null)
    {
      // The heartbeat is cancelled after connected is cleared and before listeners are notified.
      heartbeat.cancelSafely();
    }
    
    notifyDisconnected();
    
    return true;
  }
  
  public boolean isConnected()
  {
    return connected;
  }

  /**
   * Sends a request to the server.
   * @param request a single Xml structure
   * @param timeout time in milliseconds to wait for a response.
   * @return the response to the request, null if failed to get a response.
   */
  public XmlNode sendRequest(XmlNode request, long timeout)
  {
    if (request == null || !connected)
    {
      return null;
    }
    
    // Only a stack trace is printed, and the call still blocks this thread for up to timeout ms.
    if (SwingUtils.isOnEventThread())
    {
      new EventsThreadException().printStackTrace(System.err);
    }

    // build the request message
    XmlNode requestMessage = new XmlNode("request");
    requestMessage.addChild(request);
    // The id is the counter value before the increment, so the first request gets "0" and the next
    // "1".
    String id;
    synchronized(this)
    {
      id = String.valueOf(requestCounter++);
    }
    requestMessage.setAttribute("id", id);

    // create and add waiter to listeners
    ResponseWaiter waiter = new ResponseWaiter(id);
    // The waiter is registered before writing so that a reply arriving right after the write is
    // not missed.
    addListener(waiter);
    try
    {
      // send request
      synchronized(writer)
      {
        // Locking on the writer keeps heartbeats and other requests from interleaving with this
        // message.
        writer.writeNode(requestMessage);
      }
      
      // log?
      if (logger != null)
      {
				logger.logLine("REQUEST\n" + requestMessage.toString(), true);
      }
      
      // wait for response
      long waitStopTime = System.currentTimeMillis() + timeout;
      // Polls every 1 ms; with a timeout of 1000 it gives up about a second after the write,
      // leaving the response null.
      while (waiter.getResponse() == null && System.currentTimeMillis() <= waitStopTime)
      {
        WorkerThread.sleep(1);
      }
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }

    // remove us from listeners
    removeListener(waiter);

    // return response
    return waiter.getResponse();
  }

  public void addListener(MessageListener listener)
  {
    listeners.add(listener);
  }

  public void removeListener(MessageListener listener)
  {
    // Removes by reference, so only this exact listener object is dropped.
    listeners.removeIdentity(listener);
  }
  
  final void notifyMessage(XmlNode message)
  {
    synchronized(listeners)
    {
      // A throwing listener is only printed, and the remaining listeners still receive the
      // message.
      for (MessageListener listener : (Iterable<MessageListener>)listeners)
      {
        try
        {
          listener.onMessage(message);
        }
        catch (Throwable t)
        {
          t.printStackTrace();
        }
      }
    }
  }
  
  private void notifyConnected()
  {
    synchronized(listeners)
    {
      for (MessageListener listener : (Iterable<MessageListener>)listeners)
      {
        try
        {
          listener.onConnected();
        }
        catch (Throwable t)
        {
          t.printStackTrace();
        }
      }
    } 
  }
  
  // Package access because the heartbeat task calls it.
  final void notifyDisconnected()
  {
    synchronized(listeners)
    {
      for (MessageListener listener : (Iterable<MessageListener>)listeners)
      {
        try
        {
          listener.onDisconnected();
        }
        catch (Throwable t)
        {
          t.printStackTrace();
        }
      }
    }
  }
  
  public void setLogger(OeLogger logger)
  {
    this.logger = logger;
  }
	
}
