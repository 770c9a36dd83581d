package CVS.platform.log;

import CVS.collections.Queue2;
import CVS.util.StringBuilderPool;
import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * worker thread for the FileLogger
 * Takes items from the log queue and writes them in batches to the logger.
 */
class LogWorker extends WorkerThread {

	/**
	 * queue holding strings to write to log file
	 */
	private Queue2 queue = new Queue2();

	/**
	 * marker to signify flush operation
	 */
	private String flushMarker = new String("flush");

	/**
	 * string to emit if passed object is null on append
	 */
	private String nullText = new String("null");

	/**
	 * marker to signify new-line
	 */
	private String newline;

	/**
	 * marker to signify a shutdown request
	 */
	private String closeMarker = new String("close");

	/**
	 * time of last activity for the worker thread
	 */
	private long lastActivity;

	/**
	 * parent application logger
	 */
	final FileLogger owner;

	/**
	 * instantiates a LogWorker and associates with a parent logger object
	 * @param owner
	 * 			parent logger
	 */
	public LogWorker(FileLogger owner) {
		super("XL Logger");
		Objects.requireNonNull(owner);
		this.owner = owner;
		newline = new String("\n");
		lastActivity = System.currentTimeMillis();
	}
	
	/**
	 * forces the worker thread to shutdown
	 */
	@Override
	public void markFinished() {
		// Repeated calls do nothing once finished.
		if(isFinished())
			return;
		
		queue.destroy();
		super.markFinished();
	}

	/**
	 * main worker method.  Maintains the queue by emptying the queue, condensing string, and
	 * writing to the output stream.
	 */
	@Override
	public void doWork(){
		// 60,000 ms of no queued or emitted output shuts the logger down.
		final long timeout = 1000 * 60;
		// Text not yet followed by a flush marker stays in the buffer for the next drain.
		final StringBuilder buffer = StringBuilderPool.borrow();
		while(!isFinished()){
			String data = null;
			
			while((data = (String)queue.pop()) != null){
				// Markers are compared by identity. They were built with new String, so logged
				// text such as "flush" or "close" is appended as ordinary data and never taken as
				// a marker.
				if(data == flushMarker){
					emit(buffer.toString());
					buffer.setLength(0);
				} else if(data == closeMarker){
					// shutdown() stops this worker and ends the outer loop. Text gathered in the
					// buffer since the last flush marker is not emitted.
					FileLogger.shutdown();
					break;
				} else{
					buffer.append(data);
				}
			}
			
			try{
				// Polling interval between queue drains. An interrupt ends the worker loop.
				Thread.sleep(10);
			} catch(Throwable shutdown){
				break;
			}
			/*
			 * check to see if this is time to close out.
			 */
			if((System.currentTimeMillis() - lastActivity) > timeout){
				FileLogger.shutdown();
			}
		}
		StringBuilderPool.recycle(buffer);
	}

	/**
	 * writes string value of object into the queue.
	 * @param object
	 * 			object to stringify into queue
	 */
	public void write( Object object ){
		lastActivity = System.currentTimeMillis();
		// A null object is queued as "null".
		queue.push(object == null ? nullText : object.toString());
	}

	/**
	 * writes string value of object, with line feed, onto queue.
	 * @param object
	 * 			object to stringify onto queue with line feed
	 */
	public void writeLine( Object object ){
		write(object);
		writeNewline();
	}

	/**
	 * writes a line feed.
	 */
	public void writeNewline(){
		lastActivity = System.currentTimeMillis();
		queue.push(newline);
	}

	/**
	 * writes the flush marker to the queue, forcing a flush of the current queue.
	 */
	public void writeFlush(){
		lastActivity = System.currentTimeMillis();
		queue.push(flushMarker);
	}

	/**
	 * adds the close marker to the queue.  Forces a shutdown of the worker thread.
	 */
	public void writeClose(){
		lastActivity = System.currentTimeMillis();
		queue.push(closeMarker);
	}

	/**
	 * writes the string into the parent logger stream.  This method forces a write to occur, external to the queue writing.
	 * @param data
	 * 			string to write to the stream
	 */
	private void emit(String data){
		lastActivity = System.currentTimeMillis();
		owner.writeToStream(data);
	}
}
