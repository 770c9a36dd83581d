package CVS.algo.tester;

import CVS.xml.XmlNode;

/**
 * 
 * Defines a component that loads the algorithm from the XML node
 * 
 * 
 */
public interface AlgorithmLoader
{
	/**
	 * Load the algorithm from the supplied node
	 * 
	 * @param n The algorithm XML node to load
	 */
	void loadAlgorithm(XmlNode n);
}
