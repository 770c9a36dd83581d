package CVS.charts.primitives;

/**
 * Receives a result together with two accompanying texts.
 */
public interface ResultListener {
	
	/**
	 * 
	 * @param result whether the result is positive (true) or not (false)
	 */
	void onResult( boolean result, String message, String msg );
}
