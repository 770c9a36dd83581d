package CVS.marketmaking.schedule;

import CVS.collections.Queue2;
import CVS.util.WorkerThread;

/** Notifications worker thread.
 */
class NotificationWorker extends WorkerThread {
	private Queue2 queue ;
	private long lastActivity ;

	@SuppressWarnings( "unused" )
	public NotificationWorker( NotificationDispatcher dispatcher ){
		super( "MM Notifications" ) ;

		queue = new Queue2() ;
		lastActivity = System.currentTimeMillis() ;
	}

	/** Release internal queue.
	 */
	@Override
	public void markFinished(){
		// Idempotent; the queue is destroyed before the finished flag is set.
		if( isFinished() ) return ;

		queue.destroy() ;

		super.markFinished() ;
	}

	private Notification poll(){
		Object item = queue.pop() ;
		if( item != null ) return (Notification) item ;

		return null ;
	}

	/** Do work caused by event.
	 */
	@Override
	public void doWork(){
		// After 60000 ms without an enqueue, the shared pool is shut down from this thread.
		long timeout = 60000l ; // 60 sec

		while( !isFinished() ){
			Object o = null ;
			Notification task ;


			// Drains the whole queue before sleeping. Tasks run on this thread in pop order.
			while( (task = poll()) != null ){
				task.execute() ;
			}

			try {
				// Polls every millisecond instead of blocking, and an interrupt ends the loop.
				Thread.sleep( 1l ) ; // wait for a millisecond
			}
			catch( Throwable e ){
				break ;
			}

			// release the shared dispatchers when no notification arrived within the timeout
			synchronized( this ){
				if( System.currentTimeMillis() - lastActivity > timeout ){
					NotificationDispatcher.shutdown() ;
				}
			}
		}
	}

	public synchronized void enqueue( Notification task ){
		queue.push( task ) ;
		lastActivity = System.currentTimeMillis() ;
	}
}
