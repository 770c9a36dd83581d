/*
 * Status panel for a quote source that can reconnect: reset and the Reconnect command each run a
 * task that shows the reconnecting status, clears a pending login on the primary token provider,
 * resets the source and refreshes status. The constructor starts a wait task while the source is
 * ready, and dispose clears the volatile source so later tasks do nothing.
 */
package CVS.workspace;

import CVS.auth2.TokenManager;
import CVS.util.SwingUtils;
import CVS.i18n.Messages;
import CVS.quotes.ConnectableQuoteSource;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A reconnection panel that responds to reconnection requests.
 */
class ReconnectActionHandler extends ConnectionStatusPanel implements ActionListener
{
  private volatile ConnectableQuoteSource connection3;

  public ReconnectActionHandler(StatusPanel owner3, String connectionName, ConnectableQuoteSource connection)
  {
    super(owner3, connectionName, connection, connection);
    this.connection3=connection;

    if (connection.isReady())
    {
      SwingUtils.runLargeOperation(new ActionWaitTask(this));
    }
  }

  @Override
  public void dispose()
  {
    if (canClose())
      return; //already called
    connection3 = null;
    super.dispose();
  }

  @Override
  public void reset()
  {
    SwingUtils.runLargeOperation(new ActionCloseTask(this));
  }

  @Override
  public void actionPerformed(ActionEvent evt)
  {
    String action=evt.getActionCommand();
    // Only the Reconnect command starts a task; other commands are ignored.
    if (action.equals("Reconnect"))
    {
      SwingUtils.runLargeOperation(new ActionRetryTask(this));
    }
  }

  final void onReconnecting()
  {
    setStatus(ConnectionStatus.RECONNECTING,  Messages.getMessage("General","Reconnecting"));
  }

  final void refreshState()
  {
    if (connection3 != null)
      refreshStatus();
  }

  final void releaseConnection()
  {
    ConnectableQuoteSource conn = connection3;
    if (conn == null)
      return;

    // When no primary provider is registered, that step is skipped and the source is still reset.
    TokenManager tokenManager=CVS.auth2.ProviderRegistry.getInstance().getProvider("primary");

    if (tokenManager!=null)
    	tokenManager.resetLoginPending();
    
    conn.reset();
  }

  final void waitForConnecting()
  {
    while (true)
    {
      ConnectableQuoteSource conn = connection3;
      // Checks every 100 ms. Any throwable from sleep, such as an interrupt, ends the wait.
      if (conn == null || !conn.isReady())
        return;
      try
      {
        Thread.sleep(100);
      }
      catch (Throwable t)
      {
        return;
      }
    }
  }
}
