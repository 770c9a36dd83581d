/*
 * Extends the DoM data-source contract with lifecycle, request handling, messaging and polling
 * calls, plus access to the server configuration.
 */
package CVS.dom;

import CVS.quotes.ServerConfig2;
import CVS.xml.XmlNode;

public interface DomServerApi extends DomDataSource {
	public void start();

	public void release();

	public void stop();

	public void reload();

	public void flush();

	public void resetState();

	public void sync();

	public boolean handleRequest(XmlNode request);

	public void sendMessage(XmlNode request);

	public void poll();

	public ServerConfig2 getServerConfig();

}
