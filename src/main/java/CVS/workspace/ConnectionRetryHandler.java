/*
 * Status panel for an account profile: reset and any action event each run a task that marks it
 * reconnecting, resets the profile and refreshes status. The constructor starts a wait task while
 * the profile is ready. The volatile profile field is cleared on dispose, so each step rereads it
 * once and does nothing when it is null.
 */
package CVS.workspace;

import CVS.contract.ExchangesData;
import CVS.util.SwingUtils;
import CVS.quotes.AccountProfile;
import CVS.quotes.MdpConnection;
import CVS.quotes.ServerAPI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Status panel for an account connection that reconnects on request.
 */
class ConnectionRetryHandler extends ConnectionStatusPanel implements ActionListener
{
  private volatile AccountProfile connection2;

  public ConnectionRetryHandler(StatusPanel owner2, String connectionName, AccountProfile connection)
  {
    super(owner2, connectionName, connection, connection);
    this.connection2 = connection;

    if (connection.isReady())
    {
      SwingUtils.runLargeOperation(new RetryWaitTask(this));
    }
  }

  @Override
  public void reset()
  {
    SwingUtils.runLargeOperation(new RetryCloseTask(this));
  }

  @Override
  public void dispose()
  {
    if (canClose())
      return; //already called
    connection2 = null;
    super.dispose();
  }

  @Override
  public void actionPerformed(ActionEvent evt)
  {
    SwingUtils.runLargeOperation(new RetryActionTask(this));
  }

  final void onReconnecting()
  {
    setStatus(ConnectionStatus.RECONNECTING, "Reconnecting");
  }

  final void refreshState()
  {
    if (connection2 != null)
      refreshStatus();
  }

  final void closeConnection()
  {
    AccountProfile conn = connection2;
    if (conn == null)
      return;

    // The profile is reset first. MdpConnection profiles then reload their exchange data, and both
    // MdpConnection and DdfServerApi profiles reset the quote handler's data source. Other kinds
    // stop after the reset.
    conn.reset();

    ServerAPI function=ServerAPI.getInstance();
    if (conn instanceof MdpConnection)
    {
      MdpConnection mdp=(MdpConnection)conn;
      ExchangesData.getInstance().loadMdpExchange(mdp);

      function.getQuoteHandler().resetDataSource();
    }
    else if (conn instanceof CVS.quotes.DdfServerApi)
      function.getQuoteHandler().resetDataSource();
  }

  final void waitForConnecting()
  {
    while (true)
    {
      AccountProfile conn = connection2;
      // Polls every 100 ms. An interrupt, or any other throwable from sleep, ends the wait just as
      // a disposed panel does.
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
