package CVS.A.logs;

import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

/**
 * Releases a client on a background context once its pending requests are done, then drops the
 * reference so a rerun does nothing.
 */
class DisconnectTask extends RunnableTask {
    private LogsServerClient client;

    public DisconnectTask(LogsServerClient connection) {
        client = connection;
    }

    @Override
    protected void execute() {
        if (client == null) {
            return;
        }
        if (client.isReleased2()) {
            client = null;
            return;
        }
        try {
            // Let pending requests finish before releasing the client
            if (client.isConnected()) {
                // Polls every 10 ms with no time limit, and stops early if the client is released
                // elsewhere or the thread is interrupted.
                while (!client.isReleased2() && client.hasPendingRequests()) {
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException ignored) {
                        break;
                    }
                }
            }
            client.release();
            client = null;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass());
        }
    }
}
