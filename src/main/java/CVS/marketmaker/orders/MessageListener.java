/*
 * Single-method callback that receives a text message to log.
 */
package CVS.marketmaker.orders;

public interface MessageListener {
	public void log(String message);
}
