package CVS.auth2;

/**
 * Called after a new non-null token is stored, on the thread that stored it.
 */
public interface TokenListener {
	
	/**
	 * Inform about the newly assigned/updated token.
	 */
	void onTokenChanged(JwtToken token);

}
