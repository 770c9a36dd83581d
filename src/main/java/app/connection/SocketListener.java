package app.connection;

import CVS.quotes.IsrcLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Type 3 stream: a client socket to the connection's address and port. The pending data is sent
 * once connected; a lost connection is opened again after the retry delay.
 */
class SocketListener extends ConnectionThread {

    private Socket              socket                  = null;

    public SocketListener(Connection connection) {
        super(connection);
    }

    public void run() {
        this.running = true;
        do {
            try (Socket s = new Socket()) {
                this.socket = s;
                s.connect(new InetSocketAddress(this.connection.address, this.connection.port), (int)this.connection.getTimeout());
                s.setSoTimeout((int)this.connection.getTimeout());
                IsrcLogger.log("[INF] SocketListener connected to " + this.connection.address + ":" + this.connection.port);
                if (this.pendingData.length() > 0) {
                    OutputStream out = s.getOutputStream();
                    out.write(this.pendingData.getBytes());
                    out.flush();
                }
                readMessages(new BufferedReader(new InputStreamReader(s.getInputStream())));
                IsrcLogger.log("[INF] SocketListener: " + this.connection.address + ":" + this.connection.port + " closed");
            } catch (Exception x) {
                IsrcLogger.log("[ERR] SocketListener.run(" + this.connection.address + ":" + this.connection.port + "): " + x);
            } finally {
                this.socket = null;
            }
        } while (waitRetry());
    }

    public void halt() {
        this.running = false;
        Socket s = this.socket;
        try {
            if (s!=null)
                s.close();
        } catch (Exception ignored) {;}
        this.interrupt();
    }
}
