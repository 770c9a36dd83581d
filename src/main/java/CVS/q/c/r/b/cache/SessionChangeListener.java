/*
 * Receives the new trading session, which may be null, after a pool switches accounts.
 */
package CVS.q.c.r.b.cache;

public interface SessionChangeListener {
	
	public void onSessionChanged(TradingSession session);
	
}
