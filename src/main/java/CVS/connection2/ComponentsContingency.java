package CVS.connection2;

import CVS.util.WorkerThread;
import CVS.xml.XmlNode;

import java.util.Objects;

/**
 * The thread serving one connection: reads each message the server sends and hands it to the
 * connection's listeners, until the connection closes. The end of the stream disconnects.
 */
class ComponentsContingency extends WorkerThread
{
  private final Connection owner;

  ComponentsContingency(Connection owner, String name)
  {
    super("Connection " + name);
    this.owner = Objects.requireNonNull(owner);
    setDaemon(true);
  }

  @Override
  protected void doWork()
  {
    while (owner.connected)
    {
      XmlNode message = owner.reader.getRoot();
      if (message == null)
      {
        // the server closed the line
        owner.disconnect();
        break;
      }

      if (owner.logger != null)
      {
        owner.logger.logLine("RESPONSE\n" + message.toString(), true);
      }

      owner.notifyMessage(message);
    }
  }
}
