/*
 * Receives datagrams on the connection's address and port, joining a multicast group when the
 * address is multicast and otherwise binding a datagram socket with address reuse enabled. Each
 * datagram's text goes to a UdpDispatcher, so reception is not held up by message splitting. Any
 * IO error, including 30 seconds without data, closes the socket, and the loop opens a new one at
 * once.
 */
package app.connection;

import CVS.quotes.IsrcLogger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;

class UdpListener extends ConnectionThread {

    private UdpDispatcher         dispatcher              = null;

    public UdpListener(Connection connection) {
        super(connection);
        this.dispatcher = new UdpDispatcher(this, this);
    }

    public void run() {
        DatagramSocket socket = null;
        // The 32 KB buffer is reused for every packet; each datagram is copied into a new String,
        // using the platform charset, before the next receive overwrites it.
        byte[] buffer = new byte[32*1024];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        for ( ; ; ) {
            try {
                if (this.connection.address.isMulticastAddress()) {
                    socket = new MulticastSocket(this.connection.port);
                    if (this.connection.interfaceAddress!=null)
                        ((MulticastSocket)socket).setInterface(this.connection.interfaceAddress);
                    ((MulticastSocket)socket).joinGroup(this.connection.address);
                } else {
                    socket = new DatagramSocket(null);
                    socket.setReuseAddress(true);
                    socket.bind(new InetSocketAddress(this.connection.address, this.connection.port));
                }
                // Asks for about 1 MB of kernel receive buffer; the granted size is printed
                // because the system may grant less.
                socket.setReceiveBufferSize(1000*1024);
                System.out.println("DDFUDPListener getReceiveBufferSize(): " + socket.getReceiveBufferSize());
                IsrcLogger.log("[INF] DDFUDPListener @ " + this.connection.address + ":" + connection.port  + " started.");
                socket.setSoTimeout(30000);
                do {
                    socket.receive(packet);
                    this.dispatcher.enqueue(new String(buffer, 0, packet.getLength()));
                } while (true);
            } catch (IOException x) {
                IsrcLogger.log("[ERR] DDFUDPListener @ " + this.connection.address + ":" + connection.port  + " stopped. " + x);
                try {
                    socket.close();
                } catch (Exception ignored) {;}
            }
        }
    }

    public void halt() {
    }
}
