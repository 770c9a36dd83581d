/*
 * Detects dead connections by pinging when idle and tracks deadlines of outstanding requests. A
 * HeartbeatThread calls checkConnection every five seconds; if nothing was recorded through touch
 * for timeoutMillis and no request is pending, it sends a request holding an hb node and closes
 * the connection when no response comes back. Callers register requests with addPendingRequest,
 * query isRequestTimedOut and drop them with removePendingRequest; delayPendingRequests shifts
 * every deadline, and an active RequestDelayGate makes isRequestTimedOut report false. release
 * stops the thread and detaches the node listener.
 */
package CVS.connection;

import CVS.LifecycleObject;
import CVS.quotes.ServerTime;
import CVS.test.InstanceMonitor;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.xml.XmlNode;
import CVS.collections.ObjectList;

/**
 * Implements timeout logic for the back channel requests used by this connection.
 * 
 * The main idea is to send "ping" (during idle connection time) to the opposite 
 * side and verify that it will respond.
 * 
 * The user is able to check what are the timed out requests - a request that is
 * still pending after its deadline.
 */
public class HeartbeatMonitor extends LifecycleObject
{  
  /**
   * Idle time in ms before a ping, also used as the ping's deadline; configure and setEnabled
   * never set it below DEFAULT_TIMEOUT_MILLIS.
   */
  private long timeoutMillis;

  private HeartbeatThread monitorThread;
  private HeartbeatListener heartbeatListener;

  /**
   * Epoch ms of the last touch, or of the last enable or configure call.
   */
  private long lastActivity;
  private boolean enabled;

  /**
   * Additions, removals and scans are done while holding this list's own monitor.
   */
  private ObjectList pendingRequests;
  private RequestDelayGate delayGate;

  private XmlConnection connection;
  
  /*
   * creates a monitor for a specific connection
   */
  public HeartbeatMonitor(XmlConnection connection)
  {
    timeoutMillis = DEFAULT_TIMEOUT_MILLIS;
    
    InstanceMonitor.getInstance().onInstanceCreated(getClass());

    this.connection = connection;

    lastActivity = System.currentTimeMillis();

    pendingRequests = new ObjectList(1);
    heartbeatListener = new HeartbeatListener(this);

    // Incoming nodes on the connection now reach the monitor through this listener.
    connection.addNodeListener(heartbeatListener);
    
    enabled = true;
    
    // The thread starts in its own constructor and begins calling checkConnection.
    monitorThread = new HeartbeatThread(this, "Monitor for connection [" + connection.getId() + "]");
    
    delayGate = new RequestDelayGate(this);
  }
  
  @Override       
  public void release()
  {
    // A second release has no effect.
    if(isReleased2())
      return;
    
    delayGate.release();
    
    monitorThread.markFinished();
    
    if(connection != null)
      connection.removeNodeListener(heartbeatListener);
    
    heartbeatListener = null;  
    
    pendingRequests.release();

    connection = null;
    
    super.release();
  }
  
  @SuppressWarnings("deprecation")
  @Override
  protected void finalize() throws Throwable 
  {
    InstanceMonitor.getInstance().onInstanceReleased(getClass());
    super.finalize();
  }
  
  final void checkConnection() 
  {
    try
    {
      if(enabled)
      {
        // Any outstanding request, including an earlier ping, suppresses the heartbeat.
        if (pendingRequests.size() > 0) 
          return;

        long now = System.currentTimeMillis();
        if (now - lastActivity < timeoutMillis)
          return;
                
        // A local copy keeps this check working even if release nulls the field meanwhile.
        XmlConnection connection = this.connection;
        if(connection == null)
          return;
        
        XmlNode res = null;
        synchronized(connection)
        {          
          // Checked again under the lock, since activity may have been recorded while waiting for
          // it.
          now = System.currentTimeMillis();
          if (now - lastActivity < timeoutMillis)
            return;
          
          if(this.isReleased2())
            return;

          String ping = connection.requestIdString();

          // The ping is tracked like any request, with deadline now plus timeoutMillis, so
          // isRequestTimedOut can report it.
          PendingRequest req = new PendingRequest(this);

          req.requestId = ping;
          req.deadline = System.currentTimeMillis() + timeoutMillis;

          synchronized (pendingRequests) 
          {
            pendingRequests.add(req);
          }

          XmlNode heartbeat = new XmlNode("hb");
          heartbeat.setAttribute("timestamp", String.valueOf(ServerTime.getInstance().toServerSeconds(System.currentTimeMillis())));

          XmlNode xml = new XmlNode("request");
          xml.setAttribute("id", ping);
          xml.addChild(heartbeat);

          // A null result is treated as no answer to the ping.
          res = connection.sendRequest(ping, xml, null);

          // The ping entry is removed whether or not a response came.
          synchronized (pendingRequests) 
          {
            pendingRequests.removeIdentity(req);
          }
        }

        // Example: timeout 5000, last activity at t, a check at t+6000 with nothing pending sends
        // a ping; a null response while still connected and not released closes the connection.
        if(res == null && connection.isConnected() && !isReleased2())
        {
          connection.closeByMonitor();
        }
      }
    }
    catch(Exception any)
    {
      ErrorReporter.report(any, getClass(), "Monitor check connection");        
    }
  }
  
  /** 
   * Adjusts the pending requests deadlines by the provided delay
   */
  void delayPendingRequests(int delayMillis)
  {
    EventReporter.report("Connection - delay requests timeout with: " + delayMillis + "ms", getClass(), 
        "Avoid requests timeout due to the identifiable performance issues. " + 
        "Current requests: " + pendingRequests.size());
    
    synchronized(pendingRequests)
    {
      for(int i = 0; i < pendingRequests.size(); i++) 
      {
        PendingRequest pr = (PendingRequest) pendingRequests.get(i);
        // Example: a deadline of t+120000 delayed by 3000 becomes t+123000.
        pr.deadline += delayMillis;
      }       
    }    
  }
  
  void onNode(XmlNode node)
  {
  }
  
  /**
   * Notifies the object that the connection was "touched", which postpones the next heartbeat
   */
  final void touch(XmlNode node) 
  {
    // The node is ignored; only the time of contact matters.
    lastActivity = System.currentTimeMillis();
  }

  public void setEnabled(boolean isEnabled) 
  {
    // Enabling again resets the timeout to the default, discarding a configured value; resetting
    // activity stops an immediate ping.
    timeoutMillis = DEFAULT_TIMEOUT_MILLIS;
    lastActivity = System.currentTimeMillis();
    enabled = isEnabled;
  }
  
  public void configure(boolean isEnabled, long timeout)
  {
    // Example: a timeout of 3000 becomes 5000, while 8000 is kept.
    if(timeout <= DEFAULT_TIMEOUT_MILLIS)
      timeoutMillis = DEFAULT_TIMEOUT_MILLIS;
    else
      timeoutMillis = timeout;
    
    this.lastActivity = System.currentTimeMillis();
    this.enabled = isEnabled;
  }

  /** 
   * Registers a pending request with a normal or a long deadline
   */
  void addPendingRequest(String requestId, boolean longTimeout)
  {
    PendingRequest pr = new PendingRequest(this);
    pr.requestId = requestId;
    
    // Deadline is now plus 120000 ms, or 300000 ms for a long request.
    pr.deadline = System.currentTimeMillis() + 
    (longTimeout ? LONG_REQUEST_TIMEOUT_MILLIS : DEFAULT_REQUEST_TIMEOUT_MILLIS);
    
    synchronized(pendingRequests)
    {
      pendingRequests.add(pr);
    }
  }
  
  void removePendingRequest(String requestId)
  {
    synchronized(pendingRequests)
    {
      for(int i = 0; i < pendingRequests.size(); i++)
      {
        PendingRequest pr = (PendingRequest)pendingRequests.get(i);
        // Only the first entry with this id is removed; duplicates stay.
        if(pr.requestId.equals(requestId))
        {
          pendingRequests.removeIdentity(pr);
          return;
        }
      }
    }
  }

  boolean isRequestTimedOut(String requestId) 
  {
    // While the gate is active no request is reported as timed out.
    if (delayGate.isActive()) 
      return false;
    
    long now = System.currentTimeMillis();

    synchronized (pendingRequests) 
    {
      for (int i = 0; i < pendingRequests.size(); i++) 
      {
        PendingRequest pr = (PendingRequest) pendingRequests.get(i);
        if (pr.requestId.equals(requestId)) 
        {
          // Strict comparison: at exactly the deadline the request is not yet timed out.
          return now > pr.deadline;
        }
      }

      // Unknown or already removed ids never time out.
      return false;
    }
  }

  // *****************************************************
  // CONSTANTS

  private static final long DEFAULT_TIMEOUT_MILLIS = 5000;
  
  private static final int DEFAULT_REQUEST_TIMEOUT_MILLIS = 120000;
  private static final int LONG_REQUEST_TIMEOUT_MILLIS = 300000;  
}
