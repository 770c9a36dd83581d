/*
 * Keeps one CqgExchangeValidator connection, its ONLINE or OFFLINE state and the listeners told
 * about state changes. connect logs in under a private lock and creates the connection and a
 * ValidatorStatusListener on first use; that listener later updates the state from session events.
 * getEnablements returns the validated exchanges only while the state is ONLINE. release detaches
 * the listener before releasing the connection.
 */
package CVS.exchange.validator;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.cqg.nonoe.validation.CqgExchangeValidator;
import CVS.quotes.ExchangeValidationSettings;
import CVS.r.api.SessionException;
import CVS.order.FeedSource;
import CVS.util.DebugLogger;
import CVS.util.ErrorReporter;

import java.util.Iterator;

/**
 * Establishes a connection to the exchange in order to validate the access rights for each exchange.
 */
class ExchangeValidator extends LifecycleObject
{
  /**
   * Package-visible so that ValidatorStatusListener can set it from connection events; it starts
   * as OFFLINE.
   */
  ConnectionState state;
  private ObjectList listeners;
  CqgExchangeValidator connection;
  private ValidatorStatusListener connectionListener;
  private ExchangeValidationSettings loginRequest;
  private Object lock;

  public ExchangeValidator(ConnectionSettings settings)
  {
    lock = new Object();
    // Copies the settings into a login request set to FeedSource.CQG. The request is kept and
    // reused by every connect attempt.
    ExchangeValidationSettings loginRequest = new ExchangeValidationSettings();

    loginRequest.server = settings.getHost();
    loginRequest.port = settings.getPort();
    loginRequest.senderSubId = settings.getUser();
    loginRequest.firmId = settings.getPassword();
    loginRequest.username = settings.getSender();
    loginRequest.password = settings.getFirmId();
    loginRequest.provider = FeedSource.CQG;

    this.loginRequest = loginRequest;
    state = ConnectionState.OFFLINE;
    listeners = new ObjectList(1);
  }

  @Override
  public void release()
  {
    if(isReleased2())
      return;

    if(connection != null)
    {
      // Removing the listener before releasing the connection stops further session events from
      // reaching this released object.
      if(connectionListener != null)
      {
        connection.removeListener(connectionListener);
        connectionListener = null;
      }
      connection.release();
    }
    listeners.release();
    super.release();
  }

  public ConnectionState getState()
  {
    return state;
  }

  final void notifyStateChanged(ConnectionState newState)
  {
    int index = 0;
    // Listeners are called in list order on the thread that reports the change.
    while(index < listeners.size())
    {
      ConnectionStatusListener listener = (ConnectionStatusListener)listeners.get(index);
      listener.onStateChanged(newState);
      index += 1;
    }
  }

  /** Connect */
  public void connect()
  {
    synchronized(lock)
    {
      if(isReleased2())
        return;

      // Only an OFFLINE validator tries to log in, so calling connect while ONLINE does nothing.
      if(state == ConnectionState.OFFLINE)
      {
        DebugLogger.archiveLog("EXTExchangeValidator: connecting;");
        // The connection and its listener are built once and kept for later attempts, even when a
        // login fails.
        if(connection == null)
        {
          connection = new CqgExchangeValidator();

          connectionListener = new ValidatorStatusListener(this);
          connection.addListener(connectionListener);
        }

        try
        {
          // A false login leaves the state OFFLINE and notifies no one. A SessionException is
          // reported and also leaves the state unchanged.
          if(connection.login(loginRequest))
          {
            state = ConnectionState.ONLINE;
            notifyStateChanged(state);
            DebugLogger.archiveLog("EXTExchangeValidator: connected succesfully;");
          }
          else
          {
            DebugLogger.archiveLog("EXTExchangeValidator: connection failed;");
          }
        }
        catch(SessionException ex)
        {
          ErrorReporter.report(ex, getClass(), "Lite-EXT - connect validator");
          ex.printStackTrace();
        }
      }
    }
  }

  public Iterator getEnablements()
  {
    // Local copy, so the field cannot change between the null check and the call.
    CqgExchangeValidator connection = this.connection;
    if(connection != null && state == ConnectionState.ONLINE)
      return connection.getValidatedExchanges();
    else
      return null;
  }

}
