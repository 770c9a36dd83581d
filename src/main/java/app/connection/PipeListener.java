package app.connection;

import CVS.quotes.IsrcLogger;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Type 4 stream: reads the named pipe given by the connection's group. When the writer closes
 * the pipe it is opened again after the retry delay, until the thread is halted.
 */
class PipeListener extends ConnectionThread {

    public PipeListener(Connection connection) {
        super(connection);
    }

    public void run() {
        this.running = true;
        splitMessages(this.pendingData);
        do {
            try (BufferedReader in = new BufferedReader(new FileReader(this.connection.group))) {
                IsrcLogger.log("[INF] PipeListener opened " + this.connection.group);
                readMessages(in);
                IsrcLogger.log("[INF] PipeListener: " + this.connection.group + " closed");
            } catch (Exception x) {
                IsrcLogger.log("[ERR] PipeListener.run(" + this.connection.group + "): " + x);
            }
        } while (waitRetry());
    }

    public void halt() {
        this.running = false;
        this.interrupt();
    }
}
