/*
 * Runs the handling side of a ClientConnection, taking the next queued message and handling it
 * while the socket is connected and the connection is active. An interruption or a handler
 * exception is reported and ends the loop.
 */
package CVS.k.server;

import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

import java.util.Objects;

class ClientProcessor extends WorkerThread
{
	final ClientConnection client;
	
	ClientProcessor(ClientConnection client)
	{
		super("QEL Client Processor Thread");
		Objects.requireNonNull(client);
		
		this.client = client;
	}
	
	@Override
	protected void doWork()
	{
		try
		{
			while(client.socket != null && client.socket.isConnected() && client.active) 
			{
				Message2 message = client.takeMessage();
				client.handleMessage(message);
			}
		} 
		catch (Exception error) 
		{
			ErrorReporter.report(error, getClass());
		}
	}
}
