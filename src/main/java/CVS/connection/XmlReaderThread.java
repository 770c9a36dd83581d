/*
 * Worker thread that starts itself in its constructor at priority 7 and repeatedly pulls the next
 * root node from an XmlStreamReader, handing each node to a ResultSink. A null node is passed to
 * the sink as well and then ends the loop. markFinished also ends it by dropping the reader and
 * the sink. running and started show whether the loop has begun and whether it is still active.
 */
package CVS.connection;

import CVS.test.InstanceMonitor;
import CVS.util.WorkerThread;
import CVS.xml.XmlNode;
import CVS.xml.XmlStreamReader;

class XmlReaderThread extends WorkerThread {

	private boolean finished2;
	
	private String name;
	
	private XmlStreamReader reader;
	
	private ResultSink listener;
		
	private boolean running;
	
	private boolean started;
		
	public XmlReaderThread( String n, XmlStreamReader r, ResultSink l ) {
		super( "XML-Reader: " + n );
		
		InstanceMonitor.getInstance().onInstanceCreated( getClass() );
		
		finished2 = false;
		name = n; 
		reader = r;
		listener = l;
		running = true;
		started = false;
		setPriority( 7 );
		start();
	}

	@Override
	public void markFinished() {
		if( finished2 ) return;
		listener = null;
		reader = null;
		finished2 = true;
	}

	@Override
	public boolean isFinished() {
		return finished2;
	}
	
	@Override
	protected void finalize() throws Throwable {
		InstanceMonitor.getInstance().onInstanceReleased( getClass() );
		super.finalize();
	}

	@Override
	public void doWork() {		
		running = true;
		started = true;
		
		for(;;) {
			// The loop copies the fields to locals because markFinished may null them between the
			// check and the use.
			XmlStreamReader r = reader;
			ResultSink l = listener;
			if( finished2 || r == null ) break;
			
			XmlNode message = r.getRoot();			
			if( l != null ) l.consume( message );
			
			// A null root signals the end of input; the sink has already received it, so it can
			// react to the end.
			if( message == null ) break;
						
		}
		
		running = false; 
	}

	public boolean isRunning() {
		return running;
	}
	
	public boolean hasStarted() {
		return started;
	}
	
}
