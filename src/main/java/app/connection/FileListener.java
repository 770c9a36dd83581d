package app.connection;

import CVS.quotes.IsrcLogger;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Type 1 stream: replays the messages of the file named by the connection's group, then stops.
 */
class FileListener extends ConnectionThread {

    public FileListener(Connection connection) {
        super(connection);
    }

    public void run() {
        this.running = true;
        splitMessages(this.pendingData);
        try (BufferedReader in = new BufferedReader(new FileReader(this.connection.group))) {
            IsrcLogger.log("[INF] FileListener reading " + this.connection.group);
            readMessages(in);
        } catch (Exception x) {
            IsrcLogger.log("[ERR] FileListener.run(" + this.connection.group + "): " + x);
        }
        this.running = false;
    }

    public void halt() {
        this.running = false;
    }
}
