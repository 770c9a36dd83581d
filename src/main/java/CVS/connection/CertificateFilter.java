/*
 * Contract by which an XML element can be queried as accepted or rejected, and marked as either.
 */
package CVS.connection;

import CVS.xml.XmlNode;

public interface CertificateFilter {
	
	public boolean isAccepted( XmlNode element );
	
	public void accept( XmlNode element );
	
	public boolean isRejected( XmlNode element );
	
	public void reject( XmlNode element );
	
}
