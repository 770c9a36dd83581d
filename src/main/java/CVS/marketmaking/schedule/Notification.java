package CVS.marketmaking.schedule;

/** Interface to notifications to be processed by worker thread.
 */
public interface Notification {
	/** Execute the notification.
	 */
	void execute() ;
}
