package CVS.K.algo;

import CVS.xml.XmlNode;

/**Implemented by an object that can load its configuration from xml
 * and provide its configuration and registry.
 */
public interface AlgoConfigurable 
{
	/**Load the configuration for this object from the given xml.
	 * @param config the xml to assign values from
	 */
	void loadConfig(XmlNode config);
	
	/**Return the configuration of this object.
	 * @return the configuration of this object
	 */
	public ValidationStatus getConfig();
	
	
	/**Return the registry of this object.
	 * @return the registry
	 */
	public Result getRegistry();
}
