package port;

/**
 * receives signal event
 */
public interface SignalListener {

	/**
	 * called with the name of the signalling port
	 */
	void notify(String what);

}
