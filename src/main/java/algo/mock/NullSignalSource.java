/*
 * XmlLookup that resolves every id to null; DefaultMockAlgo uses it as its lookup source.
 */
package algo.mock;

import CVS.K.algo.XmlLookup;
import CVS.xml.XmlNode;

class NullSignalSource implements XmlLookup {

	@Override
	public XmlNode lookup(String id) {
		return null;
	}
}
