package CVS.connection;

import CVS.xml.XmlNode;

import java.util.Objects;

/**
 * Feeds the connection's traffic to its heartbeat monitor: every node read from the server
 * touches the monitor, which postpones the next heartbeat.
 */
class HeartbeatListener implements ElementListener
{
  final HeartbeatMonitor owner;

  HeartbeatListener(HeartbeatMonitor owner)
  {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  /** A node written to the server. */
  @Override
  public void onElementAdded(XmlNode node)
  {
    owner.onNode(node);
  }

  /** A node read from the server. */
  @Override
  public void onElementRemoved(XmlNode node)
  {
    owner.touch(node);
  }
}
