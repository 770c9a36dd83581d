/*
 * Request interface: sends an XML request or fetches the portfolio, returning the response.
 */
package CVS.infoline.server;

import CVS.xml.XmlNode;

public interface InfolineRequester {

	XmlNode sendRequest(XmlNode request);
	XmlNode getPortfolio();
	
}
