package CVS.A.logs;

import CVS.quotes.LoadKey;
import CVS.util.RunnableTask;
import CVS.xml.XmlNode;

import java.util.Objects;

/**
 * Runs a deferred saveFile for LogsServer. The owner must be non-null, so a missing owner fails at
 * construction.
 */
class EventTask extends RunnableTask {
    private LoadKey file;
    private XmlNode content;
    final LogsServer owner;

    public EventTask(LogsServer outer, LoadKey loadKey, XmlNode data) {
        super();
        Objects.requireNonNull(outer);
        owner = outer;
        file = loadKey;
        content = data;
    }

    @Override
    public void execute() {
        owner.saveFile(file, content);
    }
}
