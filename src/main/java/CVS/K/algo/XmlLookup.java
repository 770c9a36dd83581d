package CVS.K.algo;

import CVS.xml.XmlNode;

/**An object that can lookup for xml nodes based on their id.
 */
	public 	interface XmlLookup {	
		
		/**Lookup for the node with specified id. 
		 * @param id the id of the node to be searched.
		 * @return the node with specified id.
		 */
		XmlNode lookup(String id);	
		
	}
