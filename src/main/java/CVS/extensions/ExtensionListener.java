package CVS.extensions;

import ws.bridge.WSData;

/**
 * Extension listener to receive data from a web server, and 
 * send data to a given consumers 
 */
public interface ExtensionListener {

	/**
	 * called when a new channel has been opened
	 */
	public abstract void addChannel(String key);

	/**
	 * called when a new channel has been closed
	 */
	public abstract void removeChannel(String key);

	/**
	 * send data to a specific channel
	 */
	public abstract void sendData(WSData data, String key);

}
