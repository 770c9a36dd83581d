/*
 * Writes an "hb" node through the owning Connection's writer each time the scheduler runs it,
 * locking that writer so a heartbeat never interleaves with a request being written.
 */
package CVS.connection2;

import CVS.util.ScheduledTask;
import CVS.xml.XmlNode;

import java.util.Objects;

class HeartbeatTask extends ScheduledTask
{
  HeartbeatTask(Connection owner) {
    this.owner = Objects.requireNonNull(owner);
  }

  XmlNode heartbeatMessage = new XmlNode("hb");
  final Connection owner;

  @Override
  public void execute()
  {
    try
    {
      // A failed write causes disconnection.
      synchronized(owner.writer)
      {
        owner.writer.writeNode(heartbeatMessage);
      }
    }
    catch (Throwable t)
    {
      // Any write failure marks the owner disconnected and stops further heartbeats.
      owner.connected = false;

      // cancel the heartbeat
      if (owner.heartbeat != null)
      {
        owner.heartbeat.cancelSafely();
      }

      owner.notifyDisconnected();
    }
  }
}
