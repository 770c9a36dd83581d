package CVS.marketmaking.schedule;

/** Shared object that fulfills all schedule notifications. This class encapsulates internal worker thread and notifications
 * queue.
 */
class NotificationDispatcher {
	/**
	 * A single dispatcher is created lazily through the pool and shared by all callers.
	 */
	private static NotificationPool pool = new NotificationPool() ;

	/** Get the shared dispatcher instance.
	 * @return instance of the dispatcher.
	 */
	public static NotificationDispatcher getInstance(){
		return (NotificationDispatcher) pool.getOrCreate() ;
	}

	/** Release the shared dispatcher pool.
	 */
	public static void shutdown(){
		pool.release() ;
	}

	private NotificationWorker worker ;
	/**
	 * The worker thread starts on construction, so each dispatcher owns one running thread.
	 */
	NotificationDispatcher(){
		worker = new NotificationWorker( this ) ;
		worker.start() ;
	}

	/** Stop internal worker.
	 */
	final void stopWorker(){
		worker.markFinished() ;
	}

	/** Append notification to execution queue.
	 * @param task notification to fulfill.
	 */
	public void addNotification( Notification task ){
		worker.enqueue( task ) ;
	}
}
