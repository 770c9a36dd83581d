/*
 * Orders XmlNode objects ascending by the integer in their "index" attribute; Scenario.loadFromXml
 * uses it to sort sequence children. A missing or non-numeric index makes parseInt throw, and the
 * scenario argument is only null-checked.
 */
package CVS.scenario.test;

import CVS.util.ObjectComparator;
import CVS.xml.XmlNode;

import java.util.Objects;

class IndexComparator implements ObjectComparator {
	IndexComparator(final Scenario scenario) {
		Objects.requireNonNull(scenario);
	}

	@Override
	public int compare(final Object a, final Object b) {
		final XmlNode na = (XmlNode) a;
		final XmlNode nb = (XmlNode) b;
		final Integer ia = Integer.valueOf(Integer.parseInt(na.getAttribute("index")));
		final Integer ib = Integer.valueOf(Integer.parseInt(nb.getAttribute("index")));
		return ia.compareTo(ib);
	}
}
