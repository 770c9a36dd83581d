/*
 * Listens as a TCP server on the connection's port and address and serves one client at a time,
 * reading SOH..ETX framed messages and passing each to the connection's handleMessage. After the
 * client disconnects or any error occurs, including a read pause longer than 7.5 seconds, it
 * closes both sockets, waits half a second and binds a new server socket. run never returns, and
 * failures to open the server socket are logged and retried after 500 ms.
 */
package app.connection;

import CVS.quotes.IsrcLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

class TcpListener extends ConnectionThread {

    public TcpListener(Connection connection) {
        super(connection);
    }

    public void run() {
        for ( ; ; ) {
            try {
                BufferedReader      in              = null;
                Socket              socket          = null;
                ServerSocket        serverSocket    = null;

                do {
                    IsrcLogger.log("[INF] Starting DDFTCPListener on port " + this.connection.port);
                    // Backlog 0 lets the platform pick its default queue length.
                    serverSocket = new ServerSocket(this.connection.port, 0, connection.address);
                    socket = null;
                    try {
                        socket = serverSocket.accept();
                        IsrcLogger.log("[INF] DDFTCPListener: Accepted connection from " + socket.getInetAddress() + ":" + socket.getPort());
                        socket.setSoTimeout(7500);
                        in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        int                 ch              = 0;
                        StringBuffer        sb              = new StringBuffer();
                        // ch becomes -1 at end of stream, which ends the loop; a read timeout
                        // throws instead and lands in the catch below.
                        while (ch > -1) {
                            if ((ch=in.read()) > -1) {
                                // An SOH discards any partial message, so each delivered frame
                                // starts at its last SOH.
                                if (ch==(char)1) {
                                    sb = new StringBuffer();
                                }
                                sb.append((char)ch);
                                if (ch==(char)3) {
                                    this.connection.handleMessage(sb.toString());
                                    sb = new StringBuffer();
                                }
                            }
                        }
                        IsrcLogger.log("[INF] DDFTCPListener: Closed connection from " + socket.getInetAddress() + ":" + socket.getPort());
                    } catch (Exception x) {
                        IsrcLogger.log("[ERR] DDFTCPListener.run(): " + x);
                    } finally {
                        if (socket != null) {
                            socket.close();
                        }
                    }
                    serverSocket.close();
                    Thread.sleep(500);
                } while (true);
            } catch (Exception x) {
                IsrcLogger.log("[ERR] DDFTCPListener.run(): " + x);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {;}
            }
        }
    }

    public void halt() {
    }
}
