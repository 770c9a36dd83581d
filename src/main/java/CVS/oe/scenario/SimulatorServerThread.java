/*
 * Accept loop for a Simulator. It binds a ServerSocket on the simulator's port and publishes it in
 * simulator.serverSocket so that stop can close it. For each client it replaces
 * simulator.connection with a new connection and runs it through setSocket, init and start.
 */
package CVS.oe.scenario;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

class SimulatorServerThread extends Thread {
 
    
    public SimulatorServerThread(Simulator parent) {
        super();
        simulator = parent;
        this.setName("OE Scenario Test Server");
    }
    
    @Override
    public void run() {
        try {
            ServerSocket server = new ServerSocket(simulator.getPort());
            simulator.serverSocket = server;
            // The flag is volatile so a requestStop from another thread is seen. It is checked
            // only between accepts, so closing the socket is what breaks a blocked accept.
            while (!stopRequested) {
                try {
                Socket socket = simulator.serverSocket.accept();
                // Each new client overwrites the previous connection reference, while older
                // connections keep running on their own IO threads.
                simulator.connection = simulator.createConnection();
                simulator.connection.setSocket(socket);
                simulator.connection.init();
                simulator.connection.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            server.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public void requestStop() {
        stopRequested = true;
    }
    
    private volatile boolean stopRequested = false;
    final Simulator simulator;
}
