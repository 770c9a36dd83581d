/*
 * Receives a validated XML message, either alone or with a ValidationContext.
 */
package CVS.connection;

import CVS.xml.XmlNode;

public interface ValidationCallback {
	
	public void onValidated( XmlNode message );
	
	public void onValidationWithContext( XmlNode message, ValidationContext context );

}
