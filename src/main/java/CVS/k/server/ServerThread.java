/*
 * Binds the QEL server socket on the loopback address and accepts clients until stopped. Binding
 * starts at port 27015 and moves up one port per failure, publishing the chosen port through
 * ExcelRegistry. Each accepted socket becomes an opened ClientConnection added to the server's
 * connections list. requestStop takes effect only between accepts, so QelServer.stopServer also
 * closes the socket to end a blocked accept.
 */
package CVS.k.server;

import CVS.util.ErrorReporter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Objects;

class ServerThread extends Thread
{
	private volatile boolean stopRequested = false;
	final QelServer server;
	
	public ServerThread(QelServer server)
	{
		super();
		Objects.requireNonNull(server);
		
		this.server = server;
		
		setName("QEL Server Thread");
	}
	
	public void run()
	{
		try
		{		
			int port = 27015;
			boolean serverCreated;
			InetAddress loopBackAddress = null;
			
			do 
			{
			    serverCreated = true;
				try 
				{
				    loopBackAddress = InetAddress.getByName("localhost");
				    // A backlog of 0 lets ServerSocket use its default queue length, and binding
				    // to localhost keeps the port off other network interfaces.
				    server.serverSocket = new ServerSocket(port, 0, loopBackAddress);
					server.serverSocket.setReuseAddress(true);
					CVS.excel.ExcelRegistry.setQelPort(port);
					
					EventLog.logEvent("QEL Server is running on port: " + port);
				} 
				catch (Exception error) 
				{
					ErrorReporter.report(error, getClass());
					serverCreated = false;
					port++;
				}
				
				// give up once ports 27015 through 27025 have all failed
				if(port > 27025)
				{
					EventLog.logEvent("QEL COM Adaptor is NOT available: Probably Firewall Issue");
					return;					
				}
			} while(!serverCreated);
					
			while(!stopRequested)
			{
				try
				{
					// blocks until an incoming connection comes in
					Socket socket = server.serverSocket.accept();
					
					// open starts the connection's threads before the connection is added to the
					// list, so a client can already be served before broadcast reaches it.
					ClientConnection connection = new ClientConnection(server, socket);
					connection.open();
					
					synchronized(server.connections) 
					{
						server.connections.add(connection);
					}
				}
				catch(IOException e)
				{
					// Errors after requestStop come from the socket being closed and are not
					// reported.
					if(!stopRequested)
					{
						ErrorReporter.report(e, this.getClass());
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			ErrorReporter.report(e, this.getClass());
		}
	}
	
	public void requestStop()
	{
		stopRequested = true;
	}
}
