package app.connection;

import CVS.quotes.IsrcLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Type 2 stream: a streaming HTTP request to the connection's address and port, with the group as
 * the path. The pending data is posted as the body; the response is read as framed messages.
 */
class HttpListener extends ConnectionThread {

    private HttpURLConnection   http                    = null;

    public HttpListener(Connection connection) {
        super(connection);
    }

    public void run() {
        this.running = true;
        do {
            HttpURLConnection c = null;
            try {
                String path = this.connection.group.startsWith("/") ? this.connection.group : "/" + this.connection.group;
                URL url = new URL("http", this.connection.address.getHostAddress(), this.connection.port, path);
                c = (HttpURLConnection)url.openConnection();
                this.http = c;
                c.setConnectTimeout((int)this.connection.getTimeout());
                c.setReadTimeout((int)this.connection.getTimeout());
                if (this.pendingData.length() > 0) {
                    c.setDoOutput(true);
                    c.setRequestMethod("POST");
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(this.pendingData.getBytes());
                    }
                }
                IsrcLogger.log("[INF] HttpListener connected to " + url);
                try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()))) {
                    readMessages(in);
                }
            } catch (Exception x) {
                IsrcLogger.log("[ERR] HttpListener.run(" + this.connection.address + ":" + this.connection.port + "): " + x);
            } finally {
                if (c!=null)
                    c.disconnect();
                this.http = null;
            }
        } while (waitRetry());
    }

    public void halt() {
        this.running = false;
        HttpURLConnection c = this.http;
        if (c!=null)
            c.disconnect();
        this.interrupt();
    }
}
