package CVS.r.api;

import CVS.connection2.MessageListener;
import CVS.order.ConnectionState;
import CVS.order.FeedSource;
import CVS.r.order.Security;
import CVS.xml.XmlNode;

/**
 * Listens on the AdminClient's connection: a dropped connection and the notices the server sends
 * on its own reach the client's AdminListeners.
 */
class ConnectionListener implements MessageListener
{
  private final AdminClient owner;

  ConnectionListener(AdminClient owner)
  {
    this.owner = owner;
  }

  public void onMessage(XmlNode message)
  {
    // Replies carry the request id and are taken by the request's own waiter.
    String id = message.getAttribute("id");
    if (id != null && !id.equals(""))
      return;

    String code = message.getCode();
    if ("accountLoaded".equals(code))
      owner.notifyAccountLoaded(toSecurity(message));
    else if ("accountChanged".equals(code))
      owner.notifyAccountChanged(toSecurity(message));
    else if ("message".equals(code))
      owner.notifyError(message.getAttribute("header"), message.getValue());
  }

  /**
   * The status is set by login itself, once the login reply is in.
   */
  public void onConnected()
  {
  }

  public void onDisconnected()
  {
    if (owner.status == ConnectionState.DISCONNECTED)
      return;
    owner.status = ConnectionState.DISCONNECTED;
    owner.notifyStatusChanged(owner.status);
  }

  // The account is named as in getAccountData's reply.
  private static Security toSecurity(XmlNode message)
  {
    return new Security(FeedSource.PTS, "CVS", message.getAttribute("account"));
  }
}
