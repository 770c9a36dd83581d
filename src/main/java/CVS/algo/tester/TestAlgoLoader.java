/*
 * Resolves an algorithm name to XML by loading the file test_algo, api, name joined with
 * XmlFile.SEPARATOR, and prints each attempt to standard error.
 */
package CVS.algo.tester;

import CVS.LifecycleObject;
import CVS.K.algo.XmlLookup;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

class TestAlgoLoader extends LifecycleObject implements XmlLookup {
	public TestAlgoLoader() {
	}

	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		super.release();
	}

	@Override
	public XmlNode lookup(String argAlgo) {
		System.err.println("Attempt to load: " + argAlgo);
		return new XmlFile("test_algo" + XmlFile.SEPARATOR + "api" + XmlFile.SEPARATOR + argAlgo).load();
	}
}
