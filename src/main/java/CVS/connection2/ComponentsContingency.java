package CVS.connection2;

import CVS.util.WorkerThread;
import CVS.xml.XmlNode;
import CVS.xml.XmlStreamReader;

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
    // the reader of the connection this thread serves: a later connect gives the owner another
    XmlStreamReader reader = owner.reader;
    while (owner.connected && owner.reader == reader)
    {
      XmlNode message = reader.getRoot();
      if (message == null)
      {
        // the server closed the line, unless this line was closed by disconnect and another opened
        if (owner.reader == reader)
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
